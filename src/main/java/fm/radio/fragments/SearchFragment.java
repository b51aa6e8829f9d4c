/*
 * Builds one search screen from a local title filter over stations and two server searches for
 * artists and albums. onCreateView reads the "fmURLs" JSON from the package-named shared
 * preferences, parses it once with parseSongs into allSongs, sets up three horizontal lists and
 * the buttons that open the full search screens, then calls loadSongs. loadSongs filters allSongs
 * by AppState.searchText into songs, then starts an ArtistListTask and an AlbumListTask whose
 * callbacks refill artists and albums and call showResults. showResults rebuilds all three
 * adapters, and setEmpty shows each section only when its list has items. Tapping a station queues
 * the filtered list in AppState and starts PlayerService.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.HomeAlbumsAdapter;
import fm.radio.adapter.HomeArtistAdapter;
import fm.radio.adapter.HomeSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.SongListLoadListener;
import fm.radio.callback.SongsLoadListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.MainActivity;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.kannadasongs.SongByCatActivity;
import fm.radio.model.Album;
import fm.radio.model.Artist;
import fm.radio.model.Song;
import fm.radio.task.AlbumListTask;
import fm.radio.task.ArtistListTask;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen that filters the stations stored in shared preferences by title. Its artist and
 * album sections show the server's search for the query.
 */
public class SearchFragment extends Fragment {

    public SearchFragment() {
    }

    //Views
    RecyclerView songsRecycler, artistsRecycler, albumsRecycler;
    /**
     * Each section wraps a header and a list, and setEmpty toggles them one by one.
     */
    LinearLayout songsSection, artistsSection, albumsSection, searchContainer;
    //Adapters
    HomeSongsAdapter songAdapter;
    HomeArtistAdapter artistAdapter;
    HomeAlbumsAdapter albumAdapter;
    //Array Lists
    ArrayList<Song> songs;
    ArrayList<Artist> artists;
    ArrayList<Album> albums;
    //String
    String searchTitle = "search";
    /**
     * The three count views show list sizes in parentheses, and the other three open the full
     * artist, song and album search screens.
     */
    TextView artistCountView, albumCountView, songCountView, artistMoreButton, allSongsButton, albumsMoreButton;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    String errorMessage;
    SearchView searchView;
    /**
     * Used for network checks, the banner ad, building the server requests and routing artist and
     * album taps.
     */
    PlaybackHelper adLoader;
    LinearLayout adContainer;
    /**
     * Set in onCreateView. allSongs is parsed from fmUrlsJson once per view creation and is the
     * source every local filter reads.
     */
    SharedPreferences preferences = null;
    String fmUrlsJson = "";
    ArrayList<Song> allSongs = null;
    /**
     * Both callbacks store the query in AppState.searchText, which loadSongs reads. They also clear
     * all three lists and refresh any existing adapters before filtering again.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (adLoader.isNetworkAvailable()) {
                AppState.searchText = query.toLowerCase();

                //Clear Songs, Artists and Albums
                songs.clear();
                artists.clear();
                albums.clear();
                if (songAdapter != null)
                    songAdapter.notifyDataSetChanged();
                if (albumAdapter != null)
                    albumAdapter.notifyDataSetChanged();
                if (artistAdapter != null)
                    artistAdapter.notifyDataSetChanged();

                loadSongs();
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Only text of two or more characters triggers a search, so "a" does nothing and "ab"
            // runs one.
            if (query.length() > 1) {
                // Each qualifying keystroke starts a new pair of server tasks alongside the local
                // filter.
                if (adLoader.isNetworkAvailable()) {
                    AppState.searchText = query.toLowerCase();
                    //Clear Songs, Artists and Albums
                    songs.clear();
                    artists.clear();
                    albums.clear();
                    if (songAdapter != null)
                        songAdapter.notifyDataSetChanged();
                    if (albumAdapter != null)
                        albumAdapter.notifyDataSetChanged();
                    if (artistAdapter != null)
                        artistAdapter.notifyDataSetChanged();

                    loadSongs();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }

            // Returning true marks the change as handled by this listener.
            return true;
        }
    };

    /**
     * The station filter runs synchronously on allSongs, so the progress bar is shown and hidden
     * within this call before either server task starts.
     */
    private void loadSongs() {

        songs.clear();
        emptyContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        /*Filter the stored stations by the search text*/

        ArrayList<Song> tSongs = new ArrayList<>();
        // The match is a case-insensitive substring test on the title, so the query "fm" keeps any
        // title containing "FM".
        for (int i = 0; i < allSongs.size(); i++) {
            Song kTSong = allSongs.get(i);
            if (kTSong.getTitle().toLowerCase().contains(AppState.searchText.toLowerCase())) {
                tSongs.add(kTSong);
            }
        }
        songs.addAll(tSongs);
        // The count shows the number of local matches, for example "(3)" for three stations.
        if (tSongs.size() > 0) {
            songCountView.setText("(" + tSongs.size() + ")");
            showResults();
        } else {
            // With no local matches the empty layout appears at once. A server callback that later
            // brings artists or albums calls showResults, which hides it again.
            errorMessage = getString(R.string.err_no_data_found);
            setEmpty();
        }

        progressBar.setVisibility(View.GONE);

        // The artist and album sections: page 1 of the server's search for the query, as
        // ArtistSearchFragment and AlbumSearchFragment send it. Results arrive in query order, and
        // each replaces its section.
        new ArtistListTask(new SongListLoadListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onSongListLoaded(String status, ArrayList<Artist> found) {
                // Skips the update once the fragment is detached.
                if (getActivity() != null) {
                    // The status isn't checked, and the list is replaced rather than appended so
                    // that a repeated query doesn't duplicate entries.
                    artists.clear();
                    artists.addAll(found);
                    // Counts only this first page, for example "(10)" when page 1 returns ten
                    // artists.
                    artistCountView.setText("(" + found.size() + ")");
                    showResults();
                }
            }
        }, adLoader.buildRequest("song_search", 1, "", "", AppState.searchText, "artist", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        new AlbumListTask(new SongsLoadListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onSongsLoaded(String status, ArrayList<Album> found) {
                if (getActivity() != null) {
                    albums.clear();
                    albums.addAll(found);
                    albumCountView.setText("(" + found.size() + ")");
                    showResults();
                }
            }
        }, adLoader.buildRequest("song_search", 1, "", "", AppState.searchText, "album", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Called after the local filter and again after each server reply. Each call recreates all
     * three adapters over the shared lists and then lets setEmpty decide which sections show.
     */
    private void showResults() {
        emptyContainer.setVisibility(View.GONE);

        /*Show Songs*/
        songAdapter = new HomeSongsAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onUpdate() {

            }

            @Override
            public void onItemClick(int position) {
                // The queue fields in AppState are filled before the service is started: the
                // filtered songs, the tapped index and the "search" key.
                AppState.isOnlineQueue = true;
                AppState.stations.clear();
                AppState.stations.addAll(songs);
                AppState.queueKey = "search";
                AppState.notificationsEnabled = true;
                AppState.selectedIndex = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);

            }
        });
        songsRecycler.setAdapter(songAdapter);


        /*Show Artists*/
        artistAdapter = new HomeArtistAdapter(getActivity(), artists);
        artistsRecycler.setAdapter(artistAdapter);


        /*Show Albums*/
        albumAdapter = new HomeAlbumsAdapter(getActivity(), albums);
        albumsRecycler.setAdapter(albumAdapter);

        setEmpty();
    }

    /**
     * Expects a JSON array whose first element is an array of objects, each with a "propertyMap"
     * holding "uniqueId", "FMName" and "FMURL1". On a JSONException the stations parsed before the
     * error are kept and the rest are dropped.
     */
    private ArrayList parseSongs(String json) {
        JSONArray jArr = new JSONArray();
        ArrayList tSongs = new ArrayList();

        try {
            JSONArray songArr = new JSONArray(json);
            // Only the first element of the outer array is read.
            jArr = (JSONArray) songArr.get(0);
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject obj1 = jArr.getJSONObject(i);
                JSONObject propertyMap = obj1.getJSONObject("propertyMap");
                // The id and uid are the position in the array, so the third station gets "2".
                String id = "" + i;
                String uid = "" + i;
                String fmId = propertyMap.getString("uniqueId");
                String fmName = propertyMap.getString("FMName");
                String imageName = propertyMap.getString("FMName");
                // The drawable name comes from FMName lowercased with spaces turned into
                // underscores, so "Big Hits" becomes "@drawable/big_hits".
                String imageUrl = "@drawable/" + imageName.toLowerCase().replaceAll(" ", "_");
                String fmUrl = propertyMap.getString("FMURL1");
                String artist = propertyMap.getString("FMName");
                String likes = "100000";
                String category = "5";
                String description = "5";
                String visitor = "0";
                String statID = "0";

                // FMName serves as the title, the image name and the artist, and imageUrl fills
                // both image arguments. The remaining fields are fixed placeholders.
                Song kannadaRadioFm = new Song(id, uid, fmId, fmName, fmUrl, imageUrl, imageUrl, imageName, likes, artist, description, category, visitor, statID);

                tSongs.add(kannadaRadioFm);
            }


        } catch (JSONException e) {
            e.printStackTrace();

        }

        return tSongs;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_search, container, false);

        // Access the Shared Preferences
        preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        //FM URL's
        fmUrlsJson = preferences.getString("fmURLs", "");

        allSongs = parseSongs(fmUrlsJson);

        //Initialize PlayBackHelper
        adLoader = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String playFrom) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                String name = "";
                // playFrom picks the list that the position indexes, matched against resource
                // strings. Any other value starts the activity without extras.
                if (playFrom.equals(getString(R.string.artist))) {
                    intent.putExtra("type", getString(R.string.artist));
                    intent.putExtra("id", artists.get(position).getId());
                    name = artists.get(position).getName();
                    intent.putExtra("name", name);
                } else if (playFrom.equals(getString(R.string.albums))) {
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    name = albums.get(position).getName();
                    intent.putExtra("name", name);
                }
                startActivity(intent);
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));

        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();

        adContainer = (LinearLayout) view.findViewById(R.id.ll_adView);
        // Loads a banner ad into the ll_adView container.
        adLoader.showBannerAd(adContainer);

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_search);

        //Setup Recycler View Artist
        artistsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_artist);
        // All three result lists scroll horizontally, each with its own layout manager, because a
        // RecyclerView can't share one.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsRecycler.setLayoutManager(horizontalLayoutManagaer);
        artistsRecycler.setItemAnimator(new DefaultItemAnimator());
        artistsRecycler.setHasFixedSize(true);

        //Setup Recycler View Albums
        albumsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_albums);
        LinearLayoutManager horizontalLayoutManagaerA = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(horizontalLayoutManagaerA);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        //Setup Recycler View Songs
        songsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_songs);
        LinearLayoutManager horizontalLayoutManagaerS = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(horizontalLayoutManagaerS);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);


        searchContainer = (LinearLayout) view.findViewById(R.id.ll_search);
        songsSection = (LinearLayout) view.findViewById(R.id.ll_search_song);
        artistsSection = (LinearLayout) view.findViewById(R.id.ll_search_artist);
        albumsSection = (LinearLayout) view.findViewById(R.id.ll_search_albums);
        artistCountView = (TextView) view.findViewById(R.id.tv_search_artist_tot);
        albumCountView = (TextView) view.findViewById(R.id.tv_search_albums_tot);
        songCountView = (TextView) view.findViewById(R.id.tv_search_songs_tot);
        artistMoreButton = (TextView) view.findViewById(R.id.tv_search_artist);
        allSongsButton = (TextView) view.findViewById(R.id.tv_search_songs_all);
        albumsMoreButton = (TextView) view.findViewById(R.id.tv_search_albums);

        //Handle Artist Click
        artistsRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the artist string as playFrom so that onPlay reads from the artists list.
                adLoader.performItemClick(position, getString(R.string.artist));
            }
        }));

        //Handle Album Click
        albumsRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adLoader.performItemClick(position, getString(R.string.albums));
            }
        }));

        allSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SongSearchFragment songsFragment = new SongSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment at the index equal to the back-stack count, so with no
                // entries it hides the first one. It then adds the new screen into R.id.fragment
                // and pushes it so that Back returns here.
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, songsFragment, getString(R.string.search_songs));
                ft.addToBackStack(getString(R.string.search_songs));
                ft.commit();
            }
        });

        artistMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArtistSearchFragment artistFragment = new ArtistSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, artistFragment, getString(R.string.search_artist));
                ft.addToBackStack(getString(R.string.search_artist));
                ft.commit();
            }
        });


        albumsMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumSearchFragment albumFragment = new AlbumSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, albumFragment, getString(R.string.search_albums));
                ft.addToBackStack(getString(R.string.search_albums));
                ft.commit();
            }
        });
        // Runs last because it needs every view above. It filters by whatever AppState.searchText
        // already holds.
        loadSongs();
        // Needed so that onCreateOptionsMenu runs and installs the search view.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * If any list has items, the results container shows, with each section visible only for a
     * non-empty list. Otherwise errorMessage picks an error layout by string equality. In this
     * class errorMessage is assigned only the no-data text.
     */
    public void setEmpty() {
        if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
            searchContainer.setVisibility(View.VISIBLE);
            if (songs.size() > 0)
                songsSection.setVisibility(View.VISIBLE);
            else
                songsSection.setVisibility(View.GONE);
            if (artists.size() > 0)
                artistsSection.setVisibility(View.VISIBLE);
            else
                artistsSection.setVisibility(View.GONE);
            if (albums.size() > 0)
                albumsSection.setVisibility(View.VISIBLE);
            else
                albumsSection.setVisibility(View.GONE);
        } else {
            searchContainer.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;

            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView errorMessageView = (TextView) layout.findViewById(R.id.tv_empty_msg);
            errorMessageView.setText(errorMessage);
            View tryAgain = layout.findViewById(R.id.btn_empty_try);
            tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A retry reruns the local filter and both server searches with the same
                    // AppState.searchText.
                    loadSongs();
                }
            });

            emptyContainer.addView(layout);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops the host's menu items so that only the search item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

}
