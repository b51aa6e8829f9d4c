/*
 * Lists the downloaded songs that PlaylistStore records and whose files still exist in the temp
 * folder of external cache storage, with a search box that filters them. onCreateView builds the
 * views and starts LoadDownloadsTask. The task clears the list and shows progress first, matches
 * stored songs to files off the main thread, and then builds the adapter and the empty state.
 * Tapping a row calls PlaybackHelper.play; the listener given to the helper puts this list into
 * the shared AppState playlist under the key "download", marks it offline and starts
 * PlayerService. Album events between onStart and onStop redraw the rows.
 */
package fm.radio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.OfflineSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.model.Album;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.StationJsonParser;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {
    RecyclerView songList;
    ArrayList<Song> songs;
    OfflineSongsAdapter adapter;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    /**
     * Set to the no-songs message in onCreateView; updateEmptyState shows no other message.
     */
    String errorMessage = "";
    SearchView searchView;

    String category = "download";

    PlaylistStore downloadHelper;
    PlaybackHelper player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        downloadHelper = new PlaylistStore(getActivity());
        player = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String songUrl) {
                // Unlike the online lists, isOnlineQueue is set false here and no activity callback
                // follows the service start.
                AppState.isOnlineQueue = false;
                // The shared playlist is replaced when another category is active or when it no
                // longer equals songs, for example after a reload found a different set of files.
                // When both key and contents match, only selectedIndex changes.
                if (!AppState.queueKey.equals(category) || !AppState.stations.equals(songs)) {
                    AppState.stations.clear();
                    AppState.stations.addAll(songs);
                    AppState.queueKey = category;
                    AppState.notificationsEnabled = true;
                }
                AppState.selectedIndex = position;
                Intent playForService = new Intent(getActivity(), PlayerService.class);
                playForService.setAction("action.ACTION_PLAY");
                getActivity().startService(playForService);
            }
        });
        // Set once here, because the empty state for downloads uses only this message.
        errorMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        songList = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // doInBackground ignores its arguments, so an empty array is passed.
        new LoadDownloadsTask().execute(new String[0]);
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Fills songs in the order listFiles returns the files, not in the store's order. For example,
     * with files song_3 and song_1 listed in that order and stored ids 1, 2 and 3, songs gets the
     * song with id 3, then id 1; id 2, which has no file, is left out. Each matched Song is given
     * the file's absolute path, and files that match no stored id are skipped.
     */
    private void loadDownloadedSongs() {
        ArrayList<Song> downloads = downloadHelper.getDownloadedSongs();
        // Keep only the stored songs whose file is present in the cache's temp folder
        // (there is none without external storage, or once the screen is gone: songs stays empty)
        Context context = getActivity();
        if (context == null || context.getExternalCacheDir() == null) {
            return;
        }
        File myDir = new File(context.getExternalCacheDir().getAbsolutePath() + File.separator + "temp");
        // listFiles returns null when the folder does not exist or cannot be read, which leaves
        // songs empty.
        File[] files = myDir.listFiles();
        if (files != null) {
            for (File f : files) {
                for (int i = 0; i < downloads.size(); i++) {
                    File songFile = new File(f.getAbsolutePath());
                    // A download is saved as "song_<id>": the file of id "10" is no match for id "1".
                    if (songFile.getName().equals("song_" + downloads.get(i).getId())) {
                        Song song = downloads.get(i);
                        song.setFilePath(f.getAbsolutePath());
                        songs.add(song);
                        // break stops at the first stored song with this id, so each file adds at
                        // most one song.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs loadDownloadedSongs on a background thread between two main-thread steps; the String
     * result is always null.
     */
    class LoadDownloadsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Clearing here, on the main thread before the background step, means the background
            // step adds to an empty list on each reload.
            songs.clear();

            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            loadDownloadedSongs();
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns.
         */
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String result) {
            // UI work is skipped when getActivity() returns null.
            if (getActivity() != null) {
                DownloadsFragment.this.updateAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new adapter is built on each call, replacing any previous one, and the empty state is then
     * updated to match songs.
     */
    private void updateAdapter() {

        adapter = new OfflineSongsAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                player.play(position,"");
            }

            @Override
            public void onUpdate() {

            }
        },"downloads");
        songList.setAdapter(adapter);
        updateEmptyState();
    }



    /**
     * Shows the list when songs has items. Otherwise it clears the empty view, inflates the
     * no-data layout with errorMessage and hides its btn_empty_try button.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = null;
            emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(emptyLayout);
        }

    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering runs only while the search view is expanded and an adapter exists;
            // returning true marks the change as handled.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu.clear drops items added by the activity or other fragments before the search menu
        // is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the bar when there is room and collapses to an icon that
        // expands into the SearchView.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers any pending sticky Album event at once; unregistering in
        // onStop stops updates while the fragment is stopped.
        StationJsonParser.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        StationJsonParser.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Called on the main thread for each Album event. The rows are redrawn and the sticky event is
     * removed, so it is not delivered again on the next registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        StationJsonParser.getEventBus().removeStickyEvent(album);
    }

}
