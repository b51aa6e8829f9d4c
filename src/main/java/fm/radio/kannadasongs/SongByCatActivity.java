package fm.radio.kannadasongs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fm.radio.adapter.RecentSongsAdapter;
import fm.radio.callback.PageLoadListener;
import fm.radio.model.Song;
import fm.radio.task.FmListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The songs of one album, artist, category or banner, titled with the "name" extra. A banner
 * hands its songs over in the "songs" extra; the others show the stored station list, as the
 * all-songs list does. A tap plays the list.
 */
public class SongByCatActivity extends SongListActivity {
    CircularProgressBar progressBar;
    RecentSongsAdapter adapter;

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
    public void onBackPressed() {
        // A push opens this screen on its own, after the splash has closed: going back leads
        // into the app.
        if (getIntent().getBooleanExtra("isPush", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }
}
