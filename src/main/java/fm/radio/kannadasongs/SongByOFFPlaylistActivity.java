package fm.radio.kannadasongs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.OfflineSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.model.Playlist2;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaylistStore;

import java.util.ArrayList;

/**
 * The songs of one offline playlist (the "item" extra). The row menu removes a song, the toolbar
 * item opens Add2OfflinePlaylistActivity to add some, and a tap plays the playlist.
 */
public class SongByOFFPlaylistActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    FrameLayout emptyLayout;
    OfflineSongsAdapter adapter;
    ArrayList<Song> songs;
    Playlist2 playlist;
    PlaylistStore playlistStore;

    private void updateEmptyState() {
        if (songs.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_err_nodata, null);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
        view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        emptyLayout.addView(view);
    }

    /**
     * Songs are added and removed here, so the queue is always replaced with the list as it is
     * now.
     */
    private void play(int position) {
        AppState.isVisible = false;
        AppState.stations.clear();
        AppState.stations.addAll(songs);
        AppState.selectedLanguage = "offplaylist" + playlist.getId();
        AppState.notificationsEnabled = true;
        AppState.selectedIndex = position;
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        playlist = (Playlist2) getIntent().getSerializableExtra("item");
        playlistStore = new PlaylistStore(this);

        toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(playlist.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyLayout = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        songs = new ArrayList<>();
        adapter = new OfflineSongsAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                play(position);
            }

            @Override
            public void onUpdate() {
                updateEmptyState();
            }
        }, getString(R.string.playlist));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so songs added in Add2OfflinePlaylistActivity show on return.
        songs.clear();
        songs.addAll(playlistStore.getPlaylistSongs(playlist.getId(), false));
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_songs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.item_add_songs) {
            Intent intent = new Intent(this, Add2OfflinePlaylistActivity.class);
            intent.putExtra("pid", playlist.getId());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
