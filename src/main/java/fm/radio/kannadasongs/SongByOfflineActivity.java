package fm.radio.kannadasongs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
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

import fm.radio.adapter.OfflineSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.model.Song;
import fm.radio.utils.AppState;

import java.util.ArrayList;

/**
 * The device songs of one album or artist ("type" is the albums or artist string, "id" the
 * MediaStore id), read from MediaStore. A tap plays them from their files.
 */
public class SongByOfflineActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    FrameLayout emptyLayout;
    OfflineSongsAdapter adapter;
    ArrayList<Song> songs;
    String type;
    String id;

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
     * Each song keeps its file path as the path and its album id as the image, which the adapter
     * turns into album art.
     */
    private void loadSongs() {
        String column = type.equals(getString(R.string.albums)) ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
        };
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                column + " = ?", new String[]{id}, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String songId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String duration = DateUtils.formatElapsedTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);
            songs.add(new Song(songId, albumId, songId,
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                    albumId, albumId,
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                    duration,
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                    "0", "0", "0", "0"));
        }
        cursor.close();
    }

    private void play(int position) {
        AppState.isVisible = false;
        String listKey = "off" + type + id;
        if (!AppState.selectedLanguage.equals(listKey)) {
            AppState.stations.clear();
            AppState.stations.addAll(songs);
            AppState.selectedLanguage = listKey;
            AppState.notificationsEnabled = true;
        }
        AppState.selectedIndex = position;
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");

        toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyLayout = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        songs = new ArrayList<>();
        loadSongs();
        adapter = new OfflineSongsAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                play(position);
            }

            @Override
            public void onUpdate() {
            }
        }, type);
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
