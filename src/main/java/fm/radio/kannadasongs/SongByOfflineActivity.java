package fm.radio.kannadasongs;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import fm.radio.adapter.OfflineSongsAdapter;
import fm.radio.model.Song;

/**
 * The device songs of one album or artist ("type" is the albums or artist string, "id" the
 * MediaStore id), read from MediaStore. A tap plays them from their files.
 */
public class SongByOfflineActivity extends SongListActivity {
    String type;
    String id;

    @Override
    String queueKey() {
        return "off" + type + id;
    }

    @Override
    boolean isOnline() {
        return false;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        loadSongs();
        recyclerView.setAdapter(new OfflineSongsAdapter(this, songs, listListener(), type));
        updateEmptyState();
    }
}
