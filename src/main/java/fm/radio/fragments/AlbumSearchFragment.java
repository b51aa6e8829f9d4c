/*
 * Shows the server's album search results in a two-column grid and opens a tapped album's songs.
 * Submitting a query in the action-bar search view resets the page to 1, cancels any running task,
 * stores the lowercased text in AppState.searchText, empties the list and calls loadAlbums.
 * loadAlbums runs an AlbumListTask whose callback appends results, advances the page and attaches
 * the adapter through showAlbums. An empty or failed reply sets errorMessage, and setEmpty swaps
 * in a matching error layout whose try-again button calls loadAlbums again. Grid taps go to
 * PlaybackHelper.performItemClick, and the SongPlayListener given to that helper opens
 * SongByCatActivity.
 */
package fm.radio.fragments;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.AlbumsAdapter;
import fm.radio.task.AlbumListTask;
import fm.radio.callback.SongPlayListener;
import fm.radio.callback.SongsLoadListener;
import fm.radio.kannadasongs.MainActivity;
import fm.radio.kannadasongs.R;
import fm.radio.kannadasongs.SongByCatActivity;
import fm.radio.model.Album;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumSearchFragment extends Fragment {

    public AlbumSearchFragment() {
    }

    //Views
    RecyclerView albumsRecycler;
    //Adapters
    AlbumsAdapter albumAdapter;
    //Array Lists
    ArrayList<Album> albums;
    //String
    String searchTitle = "search";
    //Int
    int page = 1;
    //Boolean
    Boolean noAlbumsFound = false, refreshing = false, loading = false;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    String errorMessage;
    SearchView searchView;
    /**
     * Checks the network, builds the search request and routes grid taps to the SongPlayListener
     * created in onCreateView.
     */
    PlaybackHelper adLoader;
    /**
     * Holds the latest task so that a new submit can cancel it.
     */
    AlbumListTask downloadSongsTask;

    /**
     * Attached to the search view in onCreateOptionsMenu, and only a submit starts a load.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (adLoader.isNetworkAvailable()) {
                // A new query restarts from page 1 with an empty list, so onStarted shows the
                // progress bar again.
                page = 1;
                refreshing = false;
                // A reply still due for the last query would land in the new results.
                if (downloadSongsTask != null) downloadSongsTask.cancel(true);
                AppState.searchText = query.toLowerCase();
                //Clear Albums
                albums.clear();
                // The adapter stays null until the first successful load, so the notify is skipped
                // before then.
                if (albumAdapter != null)
                    albumAdapter.notifyDataSetChanged();
                loadAlbums();

            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            // Returning true marks the submit as handled, so SearchView does not run its default
            // search action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves text edits to SearchView, so typing alone loads nothing.
            return false;
        }
    };

    /**
     * The request is built here, so it captures page and AppState.searchText as they are at call
     * time.
     */
    private void loadAlbums() {
        if (adLoader.isNetworkAvailable()) {


            downloadSongsTask = new AlbumListTask(new SongsLoadListener() {
                @Override
                public void onStarted() {
                    // The progress bar replaces the grid only while the list is still empty, as on
                    // page 1 after a submit.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSongsLoaded(String success, ArrayList<Album> result) {

                    // Skips work once the fragment is detached, since getString would then throw.
                    if (getActivity() != null && getActivity() != null) {
                        // Only the status "1" counts as success, so for example "0" leads to the
                        // server-error layout.
                        if (success.equals("1")) {
                            if (result.size() != 0) {
                                // The page advances only when albums arrived, so page 1 with
                                // results makes the next request ask for page 2, while an empty
                                // reply leaves it unchanged.
                                page = page + 1;
                                albums.addAll(result);
                                showAlbums();
                            } else {
                                errorMessage = getString(R.string.err_no_albums_found);
                                noAlbumsFound = true;
                                setEmpty();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            setEmpty();
                        }

                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, adLoader.getApiRequest("song_search", page, "", "", AppState.searchText, "album", "", "", "", "", "", "", "", "", "", "", "", null));

            downloadSongsTask.execute();
        } else {
            // Offline, no task starts, and this text makes setEmpty pick the internet layout.
            errorMessage = getString(R.string.err_internet_not_conn);
            setEmpty();
        }

    }

    /**
     * Because a submit always resets refreshing to false, each load builds a new adapter over the
     * shared albums list and then lets setEmpty reveal the grid.
     */
    private void showAlbums() {
        if (!refreshing) {
            albumAdapter = new AlbumsAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(albumAdapter);
            setEmpty();
        } else
            albumAdapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The position indexes the current adapter's albums. The playFrom value is ignored here,
        // since this screen holds only albums.
        adLoader = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String playFrom) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                String name = "";
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", albumAdapter.getAlbum(position).getId());
                name = albumAdapter.getAlbum(position).getName();
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));

        albums = new ArrayList<>();
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);

        albumsRecycler = (RecyclerView) view.findViewById(R.id.rv_albums);
        // The 2 sets the column count of the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumsRecycler.setLayoutManager(gridLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        //Handle Recycler View Item Click
        albumsRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adLoader.performItemClick(position, "");
            }
        }));
        // Runs after the views are bound, because onStarted and setEmpty use them.
        loadAlbums();
        // Needed so that onCreateOptionsMenu runs and installs the search view.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * With albums present this shows the grid. Otherwise it matches errorMessage by string
     * equality against three resource strings to choose an error layout, so errorMessage must hold
     * one of them.
     */
    public void setEmpty() {

        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears the previous error view so that repeated failures don't stack layouts.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;

            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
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
                    // A retry reuses the current page and AppState.searchText.
                    loadAlbums();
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
