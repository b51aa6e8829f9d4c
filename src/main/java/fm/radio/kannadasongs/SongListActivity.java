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

import fm.radio.callback.ItemClickListener;
import fm.radio.model.Song;
import fm.radio.utils.AppState;

import java.util.ArrayList;

/**
 * What the song list screens share: a toolbar titled with the list's name, the list with its
 * empty view, and playing a tapped song of the list.
 */
public abstract class SongListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    FrameLayout emptyLayout;
    ArrayList<Song> songs = new ArrayList<>();
    String errorMessage;

    /** The player's queue key of this list, so that other lists tell it apart. */
    abstract String queueKey();

    /** True for online streams, false for files on the device. */
    abstract boolean isOnline();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        errorMessage = getString(R.string.err_no_songs_found);
        Toolbar toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyLayout = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
    }

    /** Plays a tapped song and shows the empty view once the last song is removed. */
    ItemClickListener listListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                play(position);
            }

            @Override
            public void onUpdate() {
                updateEmptyState();
            }
        };
    }

    void updateEmptyState() {
        if (songs.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_err_nodata, null);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        emptyLayout.addView(view);
    }

    /**
     * Songs can be added to and removed from these lists, so the queue is always replaced with
     * the list as it is now.
     */
    void play(int position) {
        AppState.isOnlineQueue = isOnline();
        AppState.stations.clear();
        AppState.stations.addAll(songs);
        AppState.queueKey = queueKey();
        AppState.notificationsEnabled = true;
        AppState.selectedIndex = position;
        startService(new Intent(this, PlayerService.class).setAction("action.ACTION_PLAY"));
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
