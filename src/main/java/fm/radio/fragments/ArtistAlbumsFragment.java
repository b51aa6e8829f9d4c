/*
 * Shows one artist's albums in a paged two-column grid, under the artist's name and an all-songs
 * row. The artist comes from the "item" argument, and its id goes into every album_list request.
 * Loading, paging and error panels work as in the plain album list: onCreateView starts the first
 * load, scroll events request further pages, and the AlbumListTask callbacks grow the shared list.
 * The PlaybackHelper listener opens SongByCatActivity for either the tapped album or all of the
 * artist's songs, depending on the category each play call passes.
 */
package fm.radio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import fm.radio.adapter.AlbumsAdapter;
import fm.radio.callback.SongPlayListener;
import fm.radio.callback.SongsLoadListener;
import fm.radio.kannadasongs.R;
import fm.radio.kannadasongs.SongByCatActivity;
import fm.radio.model.Album;
import fm.radio.model.Artist;
import fm.radio.task.AlbumListTask;
import fm.radio.utils.AppState;
import fm.radio.utils.EndlessScrollListener;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistAlbumsFragment extends Fragment {

    PlaybackHelper locationHelper;

    SearchView searchView;
    String errorText;
    /**
     * Page sent in the next artist_album_list request. It advances only when a successful reply
     * carries albums.
     */
    int page = 1;
    /**
     * Becomes true after an empty successful page and stops onLoadMore from loading again.
     */
    Boolean endReached = false;
    /**
     * Decides whether showAlbums creates the adapter (first load) or only notifies it (loads
     * started by scrolling).
     */
    Boolean adapterReady = false;
    /**
     * Guards against a second scroll-triggered load while one is pending. It is cleared when a
     * result is handled or when no network is found.
     */
    Boolean loadingPage = false;
    EndlessScrollListener scrollListener;

    FrameLayout emptyContainer;
    ArrayList<Album> albums;
    AlbumsAdapter albumsAdapter;
    RecyclerView albumsView;
    GridLayoutManager layoutManager;
    CircularProgressBar progressBar;

    /**
     * Read from the arguments in onCreateView. It must be set before loadAlbums runs, because the
     * request uses its id.
     */
    Artist artist;
    TextView artistName;
    LinearLayout allSongsLayout;

    public ArtistAlbumsFragment() {

    }

    /**
     * With a network, it runs one AlbumListTask for this artist and the current page. Without one,
     * it shows the no-connection panel and clears loadingPage.
     */
    private void loadAlbums() {
        if (locationHelper.isNetworkAvailable()) {
            AlbumListTask albumListTask = new AlbumListTask(
                    new SongsLoadListener() {
                        @Override
                        public void onStarted() {
                            // Only an empty list, as on the first load, swaps the grid and the
                            // empty panel for the spinner.
                            if (albums.size() == 0) {
                                albums.clear();
                                emptyContainer.setVisibility(View.GONE);
                                albumsView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSongsLoaded(String status,
                                                  ArrayList<Album> items) {
                            // A result that arrives while getActivity() is null is ignored, and loadingPage
                            // stays as it was.
                            if (getActivity() != null) {
                                // A status of "1" with albums appends them and moves page on, for
                                // example from 3 to 4. A status of "1" with none sets endReached,
                                // and any other status shows the server-error panel.
                                if (status.equals("1")) {
                                    if (items.size() != 0) {
                                        page++;
                                        albums.addAll(items);
                                        showAlbums();
                                    } else {
                                        errorText = getString(R.string.err_no_albums_found);
                                        endReached = true;
                                        // Once albums are already listed, this keeps the grid
                                        // visible. The no-albums panel shows only if the first
                                        // page is empty.
                                        showEmptyState();
                                    }
                                } else {
                                    errorText = getString(R.string.err_server);
                                    showEmptyState();
                                    // page is unchanged after a failure, so a retry requests the
                                    // same page.
                                    scrollListener.resetState();
                                }
                                progressBar.setVisibility(View.GONE);
                                loadingPage = false;
                            }
                        }
                    },
                    locationHelper
                            .buildRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The same page number is both in the request body and the task argument.
            albumListTask.execute(String.valueOf(page));
        } else {
            // This string is later matched in showEmptyState to choose the no-connection layout.
            errorText = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loadingPage = false;
            scrollListener.resetState();
        }
    }

    private void showAlbums() {
        if (!adapterReady) {
            // Built only on the first successful load. Later pages reach the grid through
            // notifyDataSetChanged.
            albumsAdapter = new AlbumsAdapter(getActivity(), albums, true);
            albumsView.setAdapter(albumsAdapter);
            // The list is not empty here, so this only makes the grid visible.
            showEmptyState();
        } else
            // refresh the adapter's items
            albumsAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums_by_art, container, false);

        locationHelper = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String category) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                // The album tile taps pass "" and the all-songs row passes "all". Any other
                // category starts the activity with no extras.
                switch (category) {
                    case "":
                        intent.putExtra("type", getString(R.string.albums));
                        intent.putExtra("id", albumsAdapter.getAlbum(position).getId());
                        intent.putExtra("name", albumsAdapter.getAlbum(position).getName());
                        break;
                    case "all":
                        // For "all", the position is not used; the artist itself supplies the id
                        // and name.
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getName());
                        break;
                }
                startActivity(intent);
            }
        });

        albums = new ArrayList();
        // Throws if the fragment was created without arguments, so the caller must supply an
        // Artist under "item".
        artist = (Artist) getArguments().getSerializable("item");

        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        artistName = rootView.findViewById(R.id.tv_artist);
        allSongsLayout = rootView.findViewById(R.id.ll_artist_all_songs);
        albumsView = rootView.findViewById(R.id.rv_albums);

        // Two columns; placeholder items span both through the lookup below.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // placeholder items take the full row
                return albumsAdapter.isPlaceholder(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        // Turns off the grid's part in nested scrolling with enclosing scrolling views.
        albumsView.setNestedScrollingEnabled(false);
        albumsView.setLayoutManager(layoutManager);
        albumsView.setItemAnimator(new DefaultItemAnimator());
        albumsView.setHasFixedSize(true);

        artistName.setText(artist.getName());

        // The all-songs row always passes position 0 with category "all".
        allSongsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationHelper.play(0, "all");
            }
        });

        albumsView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                locationHelper.play(position, "");
            }
        }));

        // The listener's own page argument is not used; the field page picks the request.
        albumsView.addOnScrollListener(scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if ((!endReached) && (!loadingPage)) {
                    loadingPage = true;
                    // A zero delay still runs the load after this scroll callback returns. Setting
                    // adapterReady first means the result refreshes the existing adapter instead
                    // of replacing it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            adapterReady = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // Starts the first page directly, without setting loadingPage.
        loadAlbums();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Shows the grid when any albums are held. Otherwise it rebuilds the empty panel with the
     * error layout that errorText selects, its message, and a retry button that calls loadAlbums.
     */
    public void showEmptyState() {
        if (albums.size() > 0) {
            albumsView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old panels are removed first so that repeated errors don't pile up.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            // errorText must equal one of these three strings when the list is empty, because the
            // chosen layout is used right below.
            if (errorText.equals(getString(R.string.err_no_albums_found)))
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorText.equals(getString(R.string.err_internet_not_conn)))
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorText.equals(getString(R.string.err_server)))
                layout = inflater.inflate(R.layout.layout_err_server, null);

            TextView errorMsg = layout.findViewById(R.id.tv_empty_msg);
            errorMsg.setText(errorText);
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyContainer.addView(layout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already present, so only the search action appears.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    /**
     * A submitted query opens AlbumSearchFragment over this fragment; text changes are left to
     * SearchView's default handling.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The lowercased query reaches AlbumSearchFragment through AppState.searchText. The
            // search is not limited to this artist.
            AppState.searchText = query.toLowerCase();
            AlbumSearchFragment albumSearchFragment = new AlbumSearchFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment at the index equal to the back-stack depth; for example, with one
            // back-stack entry it hides index 1.
            fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, albumSearchFragment, ArtistAlbumsFragment.this.getString(R.string.search_albums));
            // On the back stack, so Back closes the search and shows the hidden fragment again.
            fragmentTransaction.addToBackStack(ArtistAlbumsFragment.this.getString(R.string.search_albums));
            fragmentTransaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

}
