package fm.radio.kannadasongs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.RecentSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.model.Playlist2;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaylistStore;

import java.util.ArrayList;

/**
 * The songs of one online playlist (the "item" extra), read from the store. The row menu removes
 * a song from the playlist; a tap plays the playlist.
 */
public class SongByMyPlaylistActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    FrameLayout emptyLayout;
    RecentSongsAdapter adapter;
    ArrayList<Song> songs;
    Playlist2 playlist;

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
     * Songs can be removed here, so the queue is always replaced with the list as it is now.
     */
    private void play(int position) {
        AppState.isVisible = true;
        AppState.stations.clear();
        AppState.stations.addAll(songs);
        AppState.selectedLanguage = "playlist" + playlist.getId();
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
        songs.addAll(new PlaylistStore(this).getPlaylistSongs(playlist.getId(), true));
        adapter = new RecentSongsAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                play(position);
            }

            @Override
            public void onUpdate() {
                updateEmptyState();
            }
        }, "playlist");
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
