/*
 * Lets the user choose a source of songs for the playlist whose id arrives as the "pid" extra:
 * local songs, recent songs, or one of the stored playlists shown in a two-column grid. Each
 * choice opens SelectSongActivity with the same pid and a "type" extra naming the source, plus
 * "play_id" when a playlist was picked. The playlists are read from PlaylistStore in onCreate and
 * read again on every resume after the first, so the grid reflects changes made while the activity
 * was covered. updateEmptyView switches between the grid and a no-playlist message.
 */
package fm.radio.kannadasongs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import fm.radio.adapter.PlaylistAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.model.Playlist2;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {
    Toolbar toolbar;
    PlaybackHelper windowHelper;
    FrameLayout emptyLayout;
    LinearLayout localLayout;
    LinearLayout recentLayout;
    PlaylistAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Null when the launching intent carries no "pid" extra, since getStringExtra replaces the
     * empty default.
     */
    String playlistId = "";
    /**
     * The adapter keeps this same list, so onResume refills it in place rather than assigning a
     * new one.
     */
    ArrayList<Playlist2> playlists;
    PlaylistStore playlistStore;
    /**
     * False until the first onResume, which directly follows onCreate and would otherwise reload
     * data that was just read.
     */
    Boolean resumed = Boolean.valueOf(false);

    /**
     * With no playlists, a no-data layout with the no-playlist message replaces the grid; its
     * retry button is hidden, so the message offers no action.
     */
    private void updateEmptyView() {
        if (this.playlists.size() > 0) {
            this.emptyLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        // Cleared first because onResume can call this many times, and each call adds a new view.
        this.emptyLayout.removeAllViews();
        View emptyStateView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.layout_err_nodata, null);
        ((TextView) emptyStateView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
        emptyStateView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        this.emptyLayout.addView(emptyStateView);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_add_2_off_playlist);
        this.playlistId = getIntent().getStringExtra("pid");
        this.playlistStore = new PlaylistStore(this);
        this.windowHelper = new PlaybackHelper(this);
        this.windowHelper.configureWindow(getWindow());
        this.windowHelper.styleWindow(getWindow());
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_add_2_offplay);
        this.toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.playlists = new ArrayList();
        // Same store call and argument as the reload in onResume, so both paths show the same set
        // of playlists.
        this.playlists.addAll(this.playlistStore.getPlaylists(Boolean.valueOf(false)));
        this.emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
        this.localLayout = (LinearLayout) findViewById(R.id.ll_local);
        this.recentLayout = (LinearLayout) findViewById(R.id.ll_recent);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_add_2_offplay);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.localLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The local and recent rows differ only in the "type" extra they send.
                Intent songsIntent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                songsIntent.putExtra("pid", Add2OfflinePlaylistActivity.this.playlistId);
                songsIntent.putExtra("type", Add2OfflinePlaylistActivity.this.getString(R.string.songs));
                Add2OfflinePlaylistActivity.this.startActivity(songsIntent);
            }
        });
        this.recentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent songsIntent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                songsIntent.putExtra("pid", Add2OfflinePlaylistActivity.this.playlistId);
                songsIntent.putExtra("type", Add2OfflinePlaylistActivity.this.getString(R.string.recent));
                Add2OfflinePlaylistActivity.this.startActivity(songsIntent);
            }
        });
        this.adapter = new PlaylistAdapter(this, this.playlists, new ItemClickListener() {
            public void onItemClick(int position) {
                Intent songsIntent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                songsIntent.putExtra("pid", Add2OfflinePlaylistActivity.this.playlistId);
                songsIntent.putExtra("type", Add2OfflinePlaylistActivity.this.getString(R.string.playlist));
                // position indexes playlists, the list the adapter displays, so the tapped
                // playlist's id is sent as "play_id".
                songsIntent.putExtra("play_id", ((Playlist2) Add2OfflinePlaylistActivity.this.playlists.get(position)).getId());
                Add2OfflinePlaylistActivity.this.startActivity(songsIntent);
            }

            public void onUpdate() {
            }
        }, false);
        this.recyclerView.setAdapter(this.adapter);
        updateEmptyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the one item id compared here acts like the back button; any other item goes to the
        // superclass.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        // After the first resume, the list is reloaded, the adapter refreshed and the empty view
        // re-evaluated before super.onResume.
        if (this.resumed.booleanValue()) {
            this.playlists.clear();
            this.playlists.addAll(this.playlistStore.getPlaylists(Boolean.valueOf(false)));
            this.adapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            this.resumed = Boolean.valueOf(true);
        }
        super.onResume();
    }
}
