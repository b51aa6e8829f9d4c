/*
 * Shows the devotional song list saved in the app's private SharedPreferences under
 * "arrayListDevotionSongs", with a search box that filters it. onCreateView reads the saved JSON
 * string, builds the RecyclerView and calls loadSongs. loadSongs parses the string with
 * StationJsonParser.parseStations and either fills the adapter or shows an error layout. Tapping a
 * row calls PlaybackHelper.play; the listener given to the helper copies this list into the shared
 * AppState playlist under the key "lat_devotion" and starts PlayerService with the play action.
 * Album events on the EventBus, received between onStart and onStop, redraw the rows.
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

public class DevotionLatestFragment extends Fragment {
    RecentSongsAdapter songAdapter;
    RecyclerView songList;
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    String errorMessage;
    SearchView searchView;

    /**
     * Compared with AppState.queueKey to tell whether the shared playlist already holds
     * this list.
     */
    String category = "lat_devotion";
    int page = 1;
    /**
     * adapterCreated decides in updateAdapter whether a new adapter is built or the existing one
     * is only notified.
     */
    Boolean hasError = false,adapterCreated=false, isLoading = false;

    PlaybackHelper player;
    SharedPreferences prefs = null;
    /**
     * Filled in onCreateView from the preferences, before loadSongs parses it.
     */
    String savedSongs = "";

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering runs only while the search view is expanded and an adapter exists;
            // returning true marks the change as handled.
            if (songAdapter!=null&&!searchView.isIconified()){
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        savedSongs = prefs.getString("arrayListDevotionSongs", "");
        player = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String songUrl) {
                AppState.isOnlineQueue = true;
                // The shared playlist is replaced only when another category is active. If this
                // category is already active, position indexes the AppState.stations already
                // loaded, which loadSongs refreshes for this key.
                if (!AppState.queueKey.equals(category)) {
                    AppState.stations.clear();
                    AppState.stations.addAll(songs);
                    AppState.queueKey = category;
                    AppState.notificationsEnabled = true;
                }
                // Set after the copy, so the index refers to the list just placed in
                // AppState.stations.
                AppState.selectedIndex = position;
                Intent playForService = new Intent(getActivity(), PlayerService.class);
                playForService.setAction("action.ACTION_PLAY");
                getActivity().startService(playForService);
                ((BaseActivity) getActivity()).onPlaybackStarted();
            }
        });
        // The adapter is built over this same list, so loadSongs clears and refills it in place
        // rather than creating a new one.
        songs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        songList = (RecyclerView) view.findViewById(R.id.rv_latest);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);

        loadSongs();

        return view;
    }

    /**
     * Runs on the main thread inside onCreateView, so the progress bar shown here is hidden again
     * before the view is returned.
     */
    private void loadSongs() {
        songs.clear();

        emptyView.setVisibility(View.GONE);
        songList.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        ArrayList<Song> tempList = new ArrayList<>();

        // The list created just above is replaced by the parser's result. Both a null and an empty
        // result lead to the no-songs message.
        tempList = StationJsonParser.parseStations(savedSongs);

        if(tempList!=null&&tempList.size()>0){
            songs.addAll(tempList);
            // If this category is the one playing, the shared playlist is refreshed with the newly
            // read songs. A sticky Playlist2 event is then posted, so subscribers that register
            // later still receive it; an exception from posting is printed and loading goes on.
            if (AppState.queueKey.equals(category)){
                AppState.stations.clear();
                AppState.stations.addAll(songs);
                try {
                    StationJsonParser.getEventBus().postSticky(new Playlist2("","",null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            page++;
            updateAdapter();
        }else{
            // errorMessage is set before updateEmptyState, which picks its layout by comparing
            // this exact string.
            errorMessage =getString(R.string.err_no_songs_found);

            hasError =true;
            updateEmptyState();
        }

        progressBar.setVisibility(View.GONE);

        isLoading = false;
    }

    /**
     * With adapterCreated false, a new RecentSongsAdapter is built over songs and set on the list;
     * otherwise the existing adapter is only told that the data changed. Row taps pass the row
     * position to player.play.
     */
    private void updateAdapter() {
        if (!adapterCreated) {
            songAdapter = new RecentSongsAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    player.play(position,"");
                }

                @Override
                public void onUpdate() {

                }
            },"online") ;
            songList.setAdapter(songAdapter);
            updateEmptyState();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows the list when songs has items. Otherwise it inflates the layout that matches
     * errorMessage: no data, no internet or server error. errorMessage is expected to be set and
     * to equal one of these three resource strings.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Old error layouts are removed first, so repeated calls leave exactly one in the
            // empty view.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyView.addView(emptyLayout);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu.clear drops items added by the activity or other fragments before this fragment's
        // search menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the bar when there is room and collapses to an icon that
        // expands into the SearchView.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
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
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        StationJsonParser.getEventBus().removeStickyEvent(album);
    }
}
