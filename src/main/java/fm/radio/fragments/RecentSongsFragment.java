/*
 * Shows recently played songs from PlaylistStore, loaded on a background AsyncTask, with a search
 * box that filters the list, and starts playback when a row is tapped. onCreateView wires the
 * RecyclerView and starts the task; doInBackground fills songs and onPostExecute builds the
 * adapter and toggles the empty view through updateEmptyState. A tap goes through
 * PlaybackHelper.play to onPlay, which copies songs into AppState's shared queue when the source
 * or contents differ, records the index and starts PlayerService. Between onStart and onStop the
 * fragment listens on the StationJsonParser event bus and refreshes its rows on Album events.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.RecentSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.BaseActivity;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.model.Album;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.StationJsonParser;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {

    PlaylistStore storage;
    PlaybackHelper playbackController;
    RecyclerView recyclerView;
    ArrayList<Song> songs;
    /**
     * Marks the shared AppState queue as holding this history list; onPlay compares
     * AppState.queueKey against it.
     */
    String sourceName = "recent";
    RecentSongsAdapter adapter;
    FrameLayout emptyView;
    SearchView searchView;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String q) {
            return false;
        }
        @Override
        public boolean onQueryTextChange(String q) {
            // No filtering until the background load has created the adapter, or while the search
            // view is collapsed.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(q);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        setHasOptionsMenu(true);
        storage = new PlaylistStore(getActivity());

        playbackController = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int i, String mode) {
                AppState.isOnlineQueue = true;

                // The tapped index points into songs. It matches AppState.stations only because
                // the list is copied whenever the source changes or the history was reloaded.
                if (!AppState.queueKey.equals(sourceName) || !AppState.stations.equals(songs)) {
                    AppState.stations.clear();
                    AppState.stations.addAll(songs);
                    AppState.queueKey = sourceName;
                    AppState.notificationsEnabled = true;
                }
                // Set on every tap, whether or not the queue was replaced just above.
                AppState.selectedIndex = i;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
                ((BaseActivity)getContext()).showPlayer();
            }
        });
        songs = new ArrayList<>();
        emptyView  = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        AsyncTask loadTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... voids) {
                // Fetches the history, capped by AppState.recentSongsLimit, off the main thread;
                // results go straight into songs, so nothing is returned.
                songs.addAll(storage.getRecentSongs(true, AppState.recentSongsLimit));
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // The fragment may have lost its activity while the task ran; in that case no
                // adapter is made and the list stays empty.
                if (getActivity() != null) {
                    adapter = new RecentSongsAdapter(getActivity(), songs, new ItemClickListener() {
                        @Override
                        public void onUpdate() { }
                        @Override
                        public void onItemClick(int i) { playbackController.play(i, ""); }
                    }, "online");
                    recyclerView.setAdapter(adapter);
                    updateEmptyState();
                }
                super.onPostExecute(result);
            }
        };
        // Runs once per onCreateView, so each new view reloads the history into a fresh songs
        // list.
        loadTask.execute(new String[0]);

        return view;
    }


    /**
     * With no songs, shows the no-data layout with its btn_empty_try view hidden; otherwise shows
     * the list.
     */
    public void updateEmptyState() {
        if (songs.size()>0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Cleared first so repeated calls leave a single no-data layout in the container.
            emptyView.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            this.emptyView.addView(emptyView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from adding a second search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // ifRoom | collapseActionView
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers the latest Album event posted while the fragment was
        // stopped.
        StationJsonParser.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        StationJsonParser.getEventBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album event) {
        // the adapter is only created once the background load has finished
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it being delivered again on the next onStart.
        StationJsonParser.getEventBus().removeStickyEvent(event);
    }
}
