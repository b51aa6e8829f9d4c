/*
 * Shows a song list parsed from JSON cached in the activity's shared preferences, with a search
 * box that filters it, and starts playback when a row is tapped. onCreateView builds a
 * PlaybackHelper, wires the RecyclerView and calls loadSongs, which parses the cached JSON into
 * songs and then either builds the adapter through setupAdapter or shows an error layout through
 * updateEmptyState. A tap goes from the adapter's click listener to PlaybackHelper.play and back
 * into onPlay, which copies songs into the shared AppState queue when another source owns it,
 * records the index and starts PlayerService. Between onStart and onStop the fragment listens on
 * the StationJsonParser event bus and refreshes its rows on Album events.
 */
package fm.radio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import fm.radio.adapter.RecentSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.BaseActivity;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.model.Album;
import fm.radio.model.Playlist2;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.StationJsonParser;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OldSongsFragment extends Fragment {

    PlaybackHelper playbackController;
    ArrayList<Song> songs;
    /**
     * Marks the shared AppState queue as owned by this list; onPlay and loadSongs compare
     * AppState.queueKey against it.
     */
    String sourceName = "lat_old";
    RecentSongsAdapter adapter;
    RecyclerView songList;
    int pageNumber = 1;
    FrameLayout emptyView;
    Boolean hasError = false;
    /**
     * When true, loadSongs refreshes AppState.stations and setupAdapter only notifies the existing
     * adapter instead of creating one; it starts false, so the first load builds a new adapter.
     */
    Boolean useCache = false;
    Boolean loading = false;
    SharedPreferences prefs = null;
    String cachedJson = "";
    String errorMessage;
    SearchView searchView;
    CircularProgressBar progressBar;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String q) {
            // Returning false leaves submit to the SearchView's default handling, since filtering
            // already follows each text change.
            return false;
        }
        @Override
        public boolean onQueryTextChange(String q) {
            // Skips filtering before a load has created the adapter and while the search view is
            // collapsed (iconified).
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(q);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);
        // Reads the list cached under arrayListOld from the preferences file named after the app
        // package; a missing key yields the empty default.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        cachedJson = prefs.getString("arrayListOld", "");
        playbackController = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int i, String mode) {
                AppState.isOnlineQueue = true;

                    // The shared queue is replaced only when another source owns it; if this
                    // source already owns it the queue is kept, so index i relies on it still
                    // matching songs.
                    if (!AppState.queueKey.equals(sourceName)) {
                        AppState.stations.clear();
                        AppState.stations.addAll(songs);
                        AppState.queueKey = sourceName;
                        AppState.notificationsEnabled = true;
                    }
                    // Set before the play intent is sent, so the queue and index are already in
                    // place when the service is started.
                    AppState.selectedIndex = i;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
                ((BaseActivity)getActivity()).showPlayer();
            }
        });
        songs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        songList = view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        emptyView  = view.findViewById(R.id.fl_empty);
        loadSongs();

        return view;
    }

    private void loadSongs() {
        // Clears before reparsing so a reload does not append duplicates, and resets the views so
        // only the progress bar shows.
        songs.clear();
        emptyView.setVisibility(View.GONE);
        songList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<Song> temp = new ArrayList<>();
        temp = StationJsonParser.parseStations(cachedJson);
        // A null or empty parse result is treated as no songs and leads to the no-data error
        // layout.
        if(temp != null && temp.size()>0) {
            songs.addAll(temp);
            // Refreshes the shared queue only when this list already owns it, then posts a sticky
            // Playlist2 for other subscribers; a failure to post is printed and otherwise ignored.
            if (useCache && AppState.queueKey.equals(sourceName)) {
                AppState.stations.clear();
                AppState.stations.addAll(songs);
                try {
                    StationJsonParser.getEventBus().postSticky(new Playlist2("", "", null));
                } catch (Exception e) { e.printStackTrace(); }
            }
            pageNumber++;
                setupAdapter();
        } else {
            errorMessage = getString(R.string.err_no_songs_found);
            hasError = true;
            updateEmptyState();
        }

        // Parsing runs synchronously, so the progress bar is hidden again before onCreateView
        // returns.
        progressBar.setVisibility(View.GONE);
        loading = false;

    }

    private void setupAdapter() {
        // On the first load the adapter is built over songs, with taps routed to
        // playbackController.play and mode online; with useCache set, the existing adapter is only
        // told its data changed.
        if (!useCache) {
            adapter = new RecentSongsAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onUpdate() { }
                @Override
                public void onItemClick(int i) { playbackController.play(i, ""); }
            }, "online");
            songList.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list when songs is non-empty; otherwise refills the empty container with the
     * layout matching errorMessage and puts that message in its text, e.g. err_internet_not_conn
     * inflates layout_err_internet.
     */
    public void updateEmptyState() {
        if (songs.size()>0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removes any earlier error layout so repeated calls leave a single child.
            emptyView.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This local shadows the field, which is reached below as this.emptyView.
            View emptyView;
            if(errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = layoutInflater.inflate(R.layout.layout_err_server, null);
            } else {
                emptyView = null;
            }
            TextView sub = emptyView.findViewById(R.id.tv_empty_msg);
            sub.setText(errorMessage);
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
        // Kept in a field because queryListener checks isIconified on it.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; because the subscriber is sticky, the latest Album event
        // posted while stopped is delivered on the next registration.
        StationJsonParser.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        StationJsonParser.getEventBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album event) {
        // no adapter exists when nothing could be loaded
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it being delivered again when the fragment registers
        // next time.
        StationJsonParser.getEventBus().removeStickyEvent(event);
    }
}
