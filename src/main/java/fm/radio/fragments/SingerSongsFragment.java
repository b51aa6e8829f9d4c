/*
 * Shows a list that is stored on the device and never fetched. onCreateView reads the preference
 * JSON once, then calls loadSongs, which parses it with StationJsonParser.parseStations into songs
 * and hands off to showSongs or showEmptyState. A tap travels from the adapter's ItemClickListener
 * through connectionHelper.play to onPlay, which writes AppState.stations, queueKey and
 * selectedIndex and then starts PlayerService with "action.ACTION_PLAY". Between onStart and
 * onStop the fragment is registered on the shared event bus, and it redraws its rows when a sticky
 * Album event arrives.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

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

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists songs parsed from the "arrayListSingerSongs" preference, with a search box that filters
 * the shown list. Playing from it makes this list the shared playlist under the tag "lat_singer".
 */
public class SingerSongsFragment extends Fragment {



    CircularProgressBar progressBar;
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    /**
     * The key this list claims in AppState.queueKey. onPlay and loadSongs compare against it to
     * tell whether the player is on this list.
     */
    String categoryTag = "lat_singer";
    int page = 1;
    String errorMessage;
    SearchView searchView;
    Boolean noSongs = false;
    /**
     * When false, showSongs builds a new adapter. loadSongs also refreshes the shared queue only
     * when this is true.
     */
    Boolean adapterAttached = false;
    Boolean loading = false;
    PlaybackHelper connectionHelper;
    ArrayList<Song> songs;
    RecentSongsAdapter songAdapter;

    SharedPreferences prefs = null;
    /**
     * Read once in onCreateView. Later preference changes are not seen until the view is created
     * again.
     */
    String songsJson = "";




    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {

        @Override
        public boolean onQueryTextChange(String paramAnonymousString)
        {
            // Filters on every keystroke through the adapter's filter. This is skipped until the
            // adapter exists and while searchView.isIconified() returns true. Submitting returns false.
            if((songAdapter!=null)) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(paramAnonymousString);
                    songAdapter.notifyDataSetChanged();
                }


            }
            // Returning true marks every text change as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String paramAnonymousString)
        {
            // Returning false leaves submit to the SearchView's default handling; the list is
            // already filtered as the text changes.
            return false;
        }

    };


    private void loadSongs(){
        // Clearing first makes a repeat call replace the list rather than append to it. Parsing
        // runs synchronously inside this call.
        songs.clear();
        emptyContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The empty list is replaced at once by the parse result. A null or empty result counts as
        // no songs.
        ArrayList<Song> list = new ArrayList<>();
        list = StationJsonParser.parseStations(songsJson);




            if(list!=null && list.size()>0){
                songs.addAll(list);

                // Refreshes the shared queue only when an adapter already exists and the player is
                // playing this list. It then posts a sticky Playlist2 with empty fields on the
                // bus, and any exception from posting is only printed.
                if(adapterAttached){
                    if(AppState.queueKey.equals(categoryTag)) {
                        AppState.stations.clear();
                        AppState.stations.addAll(songs);
                        try{
                            StationJsonParser.getEventBus().postSticky(new Playlist2("", "", null));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                page++;
                showSongs();
            }else{
                // This message later selects the no-data layout in showEmptyState.
                errorMessage = getString(R.string.err_no_songs_found);
                noSongs = true;
                showEmptyState();
            }


        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    private void showSongs(){
        if(!adapterAttached) {
            // The adapter in "online" mode reads songs directly. Clicks pass the position to
            // connectionHelper.play, which leads to onPlay, and onUpdate is ignored.
            songAdapter = new RecentSongsAdapter(getActivity(),songs, new ItemClickListener(){

                @Override
                public void onUpdate() {

                }

                @Override
                public void onItemClick(int position) {
                    connectionHelper.play(position, "");
                }
            },"online");
            recyclerView.setAdapter(songAdapter);
            showEmptyState();
        }else{
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        // Private preferences file named after the app package.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        songsJson = prefs.getString("arrayListSingerSongs", "");

        connectionHelper = new PlaybackHelper(getActivity(),new SongPlayListener(){

            @Override
            public void onPlay(int index, String tag) {
                AppState.isOnlineQueue = true;

                // Songs are copied into AppState.stations when switching from another list or from
                // an older read of this one. If this read of "lat_singer" is already active, the
                // existing playlist is kept and only the index changes.
                if(!AppState.queueKey.equals(categoryTag) || !AppState.stations.equals(songs)){
                    AppState.stations.clear();
                    AppState.stations.addAll(songs);
                    AppState.queueKey = categoryTag;
                    AppState.notificationsEnabled = true;
                }
                // The index points into AppState.stations, which matches songs after the block
                // above. For example, index 3 selects songs.get(3).
                AppState.selectedIndex = index;

                // All AppState fields are written above before the service is started.
                Intent startIntent = new Intent(getActivity(), PlayerService.class);
                startIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(startIntent);
                ((BaseActivity)getActivity()).onPlaybackStarted();
            }

        });

        // Created before loadSongs, which fills it and needs the views found below.
        songs = new ArrayList<>();

        progressBar = (CircularProgressBar)rootView.findViewById(R.id.pb_latest);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_latest);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        emptyContainer = (FrameLayout)rootView.findViewById(R.id.fl_empty);

        // Called last, because it uses songs, progressBar, recyclerView and emptyContainer.
        loadSongs();


        return rootView;
    }

    /**
     * Works like the empty state of the other screens, but the panel shows only the message and
     * wires no retry button.
     */
    public void showEmptyState(){
        if(songs.size()>0){

            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;

            // Chooses the layout by comparing text. The no-songs message from loadSongs selects
            // the no-data layout.
            if(errorMessage.equals(getString(R.string.err_no_songs_found))){
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            }else if(errorMessage.equals(getString(R.string.err_server))){
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }


            TextView messageView = (TextView)errorView.findViewById(R.id.tv_empty_msg);
            messageView.setText(errorMessage);

            emptyContainer.addView(errorView);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the existing items before inflating the search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        // Unlike the search screens, this one also calls the superclass after wiring the
        // SearchView.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop().
        StationJsonParser.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        StationJsonParser.getEventBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops the next register in onStart from delivering it again.
        StationJsonParser.getEventBus().removeStickyEvent(album);
    }





}
