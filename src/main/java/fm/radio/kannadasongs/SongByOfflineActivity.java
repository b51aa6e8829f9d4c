package fm.radio.kannadasongs;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import fm.radio.adapter.OfflineSongsAdapter;
import fm.radio.model.Song;

import java.util.ArrayList;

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
     * The device's songs that match the selection (all of them for null), by title. Each song
     * keeps its file path as the path and its album id as the image, which the adapters turn into
     * album art.
     */
    static ArrayList<Song> loadSongs(Context context, String selection, String[] selectionArgs) {
        ArrayList<Song> songs = new ArrayList<>();
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                selection, selectionArgs, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return songs;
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
        return songs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        String column = type.equals(getString(R.string.albums)) ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        songs.addAll(loadSongs(this, column + " = ?", new String[]{id}));
        recyclerView.setAdapter(new OfflineSongsAdapter(this, songs, listListener(), type));
        updateEmptyState();
    }
}
