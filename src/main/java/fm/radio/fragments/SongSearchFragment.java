/*
 * Searches a list of stations by name, entirely on the device. onCreateView parses the "fmURLs"
 * preference once with parseSongs into allSongs and then runs filterSongs. Each text change longer
 * than one character, and each submit, writes the lowercased text to AppState.searchText and calls
 * filterSongs, which rebuilds songs from allSongs. Both query callbacks first check
 * connectionHelper.isOnline and only show a toast when it returns false. showSongs and
 * showEmptyState choose between the list and an error panel. A tap copies songs into
 * AppState.stations under the queue key "search" and starts PlayerService.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import fm.radio.adapter.RecentSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.kannadasongs.MainActivity;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.model.Album;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.StationJsonParser;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongSearchFragment extends Fragment {

    PlaybackHelper connectionHelper;
    SearchView searchView = null;
    String categoryTag = "searchsong";
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    int page = 1;
    String errorMessage;
    Boolean searching = false;
    Boolean adapterAttached = false;
    Boolean refreshing = false;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {

        @Override
        public boolean onQueryTextChange(String text)
        {
           // Only texts of two or more characters filter. For example, "a" leaves the list
           // unchanged, "ab" filters, and clearing the box does not reset the list.
           if(text.length()>1){
               if (connectionHelper.isOnline()) {
                   page = 1;
                   adapterAttached = false;
                   AppState.searchText = text.toLowerCase();
                   songs.clear();
                   if(songAdapter!=null) {
                       songAdapter.notifyDataSetChanged();
                   }
                   filterSongs();
               }else{
                   Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
               }
           }


            // Returning true marks every change as handled, including short ones that were
            // skipped.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            if (connectionHelper.isOnline()) {
                page = 1;
                adapterAttached = false;
                AppState.searchText = query.toLowerCase();
                songs.clear();
                if(songAdapter!=null) {
                    songAdapter.notifyDataSetChanged();
                }
                filterSongs();
            }else{
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled, whether it filtered or only showed the
            // toast.
            return true;

        }
    };


    ArrayList<Song> songs;
    /**
     * The full parsed list, built once in onCreateView. filterSongs reads it and never changes it.
     */
    ArrayList<Song> allSongs = null;
    RecyclerView recyclerView;
    RecentSongsAdapter songAdapter;

    SharedPreferences prefs = null;
    String fmUrlsJson = "";

    /**
     * Expects a JSON array whose first element is itself an array of objects. Each object holds a
     * "propertyMap" with "uniqueId", "FMName" and "FMURL1". It returns a raw ArrayList holding
     * Song items.
     */
    static ArrayList parseSongs(String json) {
        JSONArray array = new JSONArray();

        ArrayList<Song> list1 = new ArrayList<>();

        try {
            JSONArray jsonArray31 = new JSONArray(json);
            array = (JSONArray) jsonArray31.get(0);
            for (int i = 0; i < array.length(); i++) {
                // Each entry is read from its "propertyMap" object, not from the entry itself.
                JSONObject obj = array.getJSONObject(i).getJSONObject("propertyMap");
                String index = "" + i;
                String num = "" + i;
                String index1 = obj.getString("uniqueId");
                // FMName fills the name, artist and mrp arguments, and the loop index fills both
                // num and index.
                String name = obj.getString("FMName");
                String artist = obj.getString("FMName");
                String url = obj.getString("FMURL1");
                String mrp = obj.getString("FMName");
                // The image reference comes from the name. For example, "Radio One" gives
                // "@drawable/radio_one", and the same value is passed for both image arguments.
                String img = "@drawable/"+name.toLowerCase().replaceAll(" ", "_");

                // These constant strings are passed to every Song unchanged.
                String mid = "100000";
                String mDuration = "5";
                String mDuration2 = "5";
                String mDuration3 = "0";
                String mDuration4 = "0";

                Song info = new Song(num, index, index1, name, url, img, img, artist, mid, mrp, mDuration, mDuration2, mDuration3, mDuration4);
                list1.add(info);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list1;
    }

    /**
     * Case-insensitive substring match of station names against AppState.searchText. That field is
     * also written by ArtistSearchFragment, so the first filter uses the last query from either
     * screen.
     */
    private void filterSongs() {

                // Cleared in place so that an adapter built over songs sees the new results.
                songs.clear();
                emptyContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                ArrayList<Song> list = new ArrayList<>();

                for(int i=0;i<allSongs.size();i++){
                    Song song = allSongs.get(i);
                    // Both sides are lowercase. For example, searchText "fm" matches a station
                    // named "Big FM".
                    if(song.getName().toLowerCase().contains(AppState.searchText)){
                        list.add(song);
                    }
                }

                songs.addAll(list);


                // An empty match sets the no-data message, which showEmptyState turns into the
                // no-data layout.
                if(list.size()>0){
                    showSongs();
                }else{
                    errorMessage = getString(R.string.err_no_data_found);
                    showEmptyState();
                }

                progressBar.setVisibility(View.GONE);
    }

    private void showSongs(){
        if(!adapterAttached) {
            // Each tap replaces the shared queue with the current matches under the key "search".
            // That key is a literal here, not categoryTag.
            songAdapter = new RecentSongsAdapter(getActivity(),songs, new ItemClickListener(){

                @Override
                public void onItemClick(int position) {
                    AppState.isOnlineQueue = true;
                    AppState.stations.clear();
                    AppState.stations.addAll(songs);
                    AppState.queueKey = "search";
                    AppState.selectedIndex = position;
                    AppState.notificationsEnabled = true;
                    Intent startIntent = new Intent(getActivity(), PlayerService.class);
                    startIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(startIntent);
                }

                @Override
                public void onUpdate() {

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
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);



        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        fmUrlsJson = prefs.getString("fmURLs", "");
        // Parsed once per view. A missing or malformed preference leaves allSongs with whatever
        // parseSongs managed to read.
        allSongs = parseSongs(fmUrlsJson);

        // Built without a play listener, since taps go through the adapter's listener. Here it is
        // used only for isOnline.
        connectionHelper = new PlaybackHelper(getActivity());



        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));
        songs = new ArrayList<>();

        emptyContainer = (FrameLayout)rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar)rootView.findViewById(R.id.pb_song_by_cat);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Filters once before any query is typed, using the stored AppState.searchText.
        filterSongs();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * A non-empty list shows the results. Otherwise the error panel is rebuilt, and its retry
     * button reruns filterSongs with the same searchText.
     */
    public void showEmptyState(){
        if(songs.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;

            // The layout is chosen by comparing text. The no-data message set by filterSongs
            // selects the no-data layout.
            if(errorMessage.equals(getString(R.string.err_no_data_found))){
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            }else if(errorMessage.equals(getString(R.string.err_server))){
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }


            TextView messageView = (TextView)errorView.findViewById(R.id.tv_empty_msg);
            messageView.setText(errorMessage);

            errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    filterSongs();
                }
            });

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

    /**
     * Runs on the main thread. songAdapter is assigned only in showSongs, so it is null until a
     * non-empty result has been shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops the next register in onStart from delivering it again.
        StationJsonParser.getEventBus().removeStickyEvent(album);
    }
}
