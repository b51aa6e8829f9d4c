package fm.radio.kannadasongs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fm.radio.adapter.RecentSongsAdapter;
import fm.radio.callback.PageLoadListener;
import fm.radio.model.Song;
import fm.radio.task.FmListTask;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.StationJsonParser;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The songs of one album, artist, category or banner, titled with the "name" extra. A banner
 * hands its songs over in the "songs" extra; a category shows its stations as FmListLoadTask
 * stored them; an album or artist asks the server for its songs by id. A tap plays the list.
 */
public class SongByCatActivity extends SongListActivity {
    CircularProgressBar progressBar;
    RecentSongsAdapter adapter;
    /** The category ids of a push and the preference keys FmListLoadTask stores their stations under. */
    static final List<String> CATEGORIES = Arrays.asList("md", "actor", "devotion", "singer", "old");
    static final String[] CATEGORY_KEYS = {"arrayListMusicDirectorSongs", "arrayListActorSongs", "arrayListDevotionSongs", "arrayListSingerSongs", "arrayListOld"};

    @Override
    String queueKey() {
        return "cat" + getIntent().getStringExtra("type") + getIntent().getStringExtra("id");
    }

    @Override
    boolean isOnline() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.pb_song_by_cat);
        adapter = new RecentSongsAdapter(this, songs, listListener(), "online");
        recyclerView.setAdapter(adapter);

        if (getIntent().hasExtra("songs")) {
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
            updateEmptyState();
        } else if (getString(R.string.categories).equals(getIntent().getStringExtra("type"))) {
            int category = CATEGORIES.indexOf(getIntent().getStringExtra("id"));
            songs.addAll(StationJsonParser.parseStations(getSharedPreferences(getPackageName(), MODE_PRIVATE)
                    .getString(category < 0 ? "" : CATEGORY_KEYS[category], "")));
            updateEmptyState();
        } else {
            String method = getString(R.string.albums).equals(getIntent().getStringExtra("type")) ? "album_songs" : "artist_songs";
            new FmListTask(this, new PageLoadListener() {
                @Override
                public void onStarted() {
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
            }, new PlaybackHelper(this).buildRequest(method, 1, "", getIntent().getStringExtra("id"), "", "", "", "", "", "", "", "", "", "", "", "", "", null))
                    .execute(AppState.fmListUrlPrefix);
        }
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
