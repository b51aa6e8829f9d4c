package fm.radio.kannadasongs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import fm.radio.adapter.OfflineSongsAdapter;
import fm.radio.model.Playlist2;
import fm.radio.utils.PlaylistStore;

/**
 * The songs of one offline playlist (the "item" extra). The row menu removes a song, the toolbar
 * item opens Add2OfflinePlaylistActivity to add some, and a tap plays the playlist.
 */
public class SongByOFFPlaylistActivity extends SongListActivity {
    OfflineSongsAdapter adapter;
    Playlist2 playlist;

    @Override
    String queueKey() {
        return "offplaylist" + playlist.getId();
    }

    @Override
    boolean isOnline() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        playlist = (Playlist2) getIntent().getSerializableExtra("item");
        getIntent().putExtra("name", playlist.getName());
        super.onCreate(savedInstanceState);
        adapter = new OfflineSongsAdapter(this, songs, listListener(), getString(R.string.playlist));
        adapter.playlistId = playlist.getId();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so songs added in Add2OfflinePlaylistActivity show on return.
        songs.clear();
        songs.addAll(new PlaylistStore(this).getPlaylistSongs(playlist.getId(), false));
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
        if (item.getItemId() == R.id.item_add_songs) {
            startActivity(new Intent(this, Add2OfflinePlaylistActivity.class).putExtra("pid", playlist.getId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
