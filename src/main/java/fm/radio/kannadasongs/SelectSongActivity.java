/*
 * Shows a checkable list of songs and either adds the checked ones to a playlist or removes them
 * from it. The intent's "type" extra picks the source in onCreate: recent songs, a playlist's
 * songs, a list passed in for editing, or the device's songs cached in AppState.deviceSongs.
 * SelectableSongsAdapter keeps the selection. The toolbar title shows its count, refreshed on each
 * tap and by the select-all checkbox in the menu. The add button sends the selection to
 * PlaylistStore against the "pid" playlist and then closes the screen.
 */
package fm.radio.kannadasongs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.SelectableSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;

import java.util.ArrayList;

public class SelectSongActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView songList;
    FrameLayout emptyContainer;
    SelectableSongsAdapter songAdapter;
    PlaylistStore songStore;
    PlaybackHelper apiHelper;
    ArrayList<Song> songs;
    TextView addButton;
    CheckBox selectAllBox;
    /**
     * Target of every add or remove, read from the "pid" extra.
     */
    String parentId = "";
    /**
     * Read from the "type" extra and compared with string resources to pick the list source and
     * the button mode.
     */
    String listType = "";
    /**
     * Set only in playlist mode, from the "play_id" extra; it names the playlist whose songs are
     * listed.
     */
    String playlistId = "";

    /**
     * Switches between the list and an empty message, depending on whether songs holds anything.
     * The empty view is inflated again on each call, so removeAllViews first keeps copies from
     * stacking. The retry button is hidden because reloading would give the same result.
     */
    private void updateEmptyState() {

        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) SelectSongActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView empMsg = view.findViewById(R.id.tv_empty_msg);
            empMsg.setText(getString(R.string.err_no_songs_found));
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyContainer.addView(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);

        // The "type" extra must be present, because equals is called on it at once and would throw
        // on null.
        parentId = getIntent().getStringExtra("pid");
        listType = getIntent().getStringExtra("type");
        if (listType.equals(getString(R.string.playlist))) {
            playlistId = getIntent().getStringExtra("play_id");
        }

        songStore = new PlaylistStore(SelectSongActivity.this);
        apiHelper = new PlaybackHelper(SelectSongActivity.this);

        apiHelper = new PlaybackHelper(SelectSongActivity.this);

        apiHelper.applyWindowSettings(getWindow());
        apiHelper.applyWindowTheme(getWindow());

        toolbar = findViewById(R.id.toolbar_select);
        // The title starts at zero; the adapter's click callback and the select-all box rewrite it
        // with the real count.
        toolbar.setTitle("0 " + getString(R.string.selected));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addButton = findViewById(R.id.tv_select_add);
        addButton.setTypeface(addButton.getTypeface(), Typeface.BOLD);
        emptyContainer = findViewById(R.id.fl_empty);

        songs = new ArrayList<>();
        if (listType.equals(getString(R.string.recent))) {
            // Recent songs are capped at AppState.recentSongsLimit.
            songs.addAll(songStore.getRecentSongs(false, AppState.recentSongsLimit));
        } else if (listType.equals(getString(R.string.playlist))) {
            songs.addAll(songStore.getPlaylistSongs(playlistId, false));
        } else if (listType.equals(getString(R.string.edit))) {
            // Edit mode lists what the caller passed; the cast requires "array" to hold an
            // ArrayList of Song, and the button text switches to remove.
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("array"));
            addButton.setText(getString(R.string.remove));
        } else {
            // The device's songs, read once like the albums and artists of the music library.
            if (AppState.deviceSongs.isEmpty()) {
                AppState.deviceSongs.addAll(SongByOfflineActivity.loadSongs(this, null, null));
            }
            songs.addAll(AppState.deviceSongs);
        }
        songList = findViewById(R.id.rv_select);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SelectSongActivity.this);
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);

        // The adapter shares the songs list, and the selection and its count are read back from
        // the adapter.
        songAdapter = new SelectableSongsAdapter(SelectSongActivity.this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Re-reads the count from the adapter after each tap, so the title matches the
                // current selection.
                getSupportActionBar().setTitle(songAdapter.getSelectedCount() + " " + getString(R.string.selected));
            }

            @Override
            public void onUpdate() {

            }
        }, "");

        // Add mode copies each selected song into parentId. Edit mode removes them from parentId. An
        // empty selection shows a hint and keeps the screen open.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Song> selectedSongs = songAdapter.getSelectedSongs();
                if (selectedSongs.size() > 0) {
                    for (int i = 0; i < selectedSongs.size(); i++) {
                        if (!listType.equals(getString(R.string.edit))) {
                            songStore.addSongToPlaylist(selectedSongs.get(i), parentId, false);
                        } else {
                            songStore.removeSongFromPlaylist(selectedSongs.get(i).getId(), parentId, false);
                        }
                    }
                    // The screen closes only after every selected song has been handled.
                    finish();
                } else {
                    Toast.makeText(SelectSongActivity.this, getString(R.string.select_song), Toast.LENGTH_SHORT).show();
                }
            }
        });

        songList.setAdapter(songAdapter);
        // Runs after the adapter is set; it shows the empty message when no source gave any songs.
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkbox, menu);

        // The checkbox is the action view of a menu item; songAdapter is already assigned in
        // onCreate, so the listener can use it.
        selectAllBox = (CheckBox) menu.findItem(R.id.menu_cb).getActionView();
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking selects every song and unchecking clears the selection; the title is
                // then rebuilt from the adapter's count.
                songAdapter.selectAll(isChecked);
                getSupportActionBar().setTitle(songAdapter.getSelectedCount() + " " + getString(R.string.selected));
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back, leaving playlists unchanged; super still runs for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
