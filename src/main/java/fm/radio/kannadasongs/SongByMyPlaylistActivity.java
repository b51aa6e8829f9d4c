package fm.radio.kannadasongs;

import android.os.Bundle;

import fm.radio.adapter.RecentSongsAdapter;
import fm.radio.model.Playlist2;
import fm.radio.utils.PlaylistStore;

/**
 * The songs of one online playlist (the "item" extra), read from the store. The row menu removes
 * a song from the playlist; a tap plays the playlist.
 */
public class SongByMyPlaylistActivity extends SongListActivity {
    Playlist2 playlist;

    @Override
    String queueKey() {
        return "playlist" + playlist.getId();
    }

    @Override
    boolean isOnline() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        playlist = (Playlist2) getIntent().getSerializableExtra("item");
        getIntent().putExtra("name", playlist.getName());
        super.onCreate(savedInstanceState);
        songs.addAll(new PlaylistStore(this).getPlaylistSongs(playlist.getId(), true));
        RecentSongsAdapter adapter = new RecentSongsAdapter(this, songs, listListener(), "playlist");
        adapter.playlistId = playlist.getId();
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }
}
