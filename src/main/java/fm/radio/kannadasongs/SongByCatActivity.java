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
import fm.radio.callback.PageLoadListener;
import fm.radio.model.Song;
import fm.radio.task.FmListTask;
import fm.radio.utils.AppState;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The songs of one album, artist, category or banner, titled with the "name" extra. A banner
 * hands its songs over in the "songs" extra; the others show the stored station list, as the
 * all-songs list does. A tap plays the list.
 */
public class SongByCatActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    FrameLayout emptyLayout;
    CircularProgressBar progressBar;
    RecentSongsAdapter adapter;
    ArrayList<Song> songs;
    /**
     * The queue key of this list: the player keeps its queue while the same key plays.
     */
    String listKey;
    String errorMessage;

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
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        emptyLayout.addView(view);
    }

    private void play(int position) {
        AppState.isVisible = true;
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
        listKey = "cat" + getIntent().getStringExtra("type") + getIntent().getStringExtra("id");
        errorMessage = getString(R.string.err_no_songs_found);

        toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        songs = new ArrayList<>();
        adapter = new RecentSongsAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                play(position);
            }

            @Override
            public void onUpdate() {
            }
        }, "online");
        recyclerView.setAdapter(adapter);

        if (getIntent().hasExtra("songs")) {
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
            updateEmptyState();
        } else {
            new FmListTask(this, new PageLoadListener() {
                @Override
                public void onFinished() {
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageLoaded(String status, ArrayList<Song> songList) {
                    if (status.equals("1")) {
                        songs.addAll(songList);
                        adapter.notifyDataSetChanged();
                    } else {
                        errorMessage = getString(R.string.err_server);
                    }
                    progressBar.setVisibility(View.GONE);
                    updateEmptyState();
                }
            }, null).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A push opens this screen on its own, after the splash has closed: going back leads
        // into the app.
        if (getIntent().getBooleanExtra("isPush", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }
}
