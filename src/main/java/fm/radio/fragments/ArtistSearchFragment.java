/*
 * Searches artists on the server and shows them in a three-column grid; tapping an artist opens an
 * ArtistAlbumsFragment for it. The SearchView in the options menu calls onQueryTextSubmit, which
 * resets paging and the list, writes the query to AppState.searchText and calls searchArtists.
 * searchArtists builds a "song_search" request through the PlaybackHelper and runs it on an
 * ArtistListTask, whose listener appends results and advances page. showArtists and showEmptyState
 * choose between the grid and an error panel by whether artists is empty, and errorMessage picks
 * the error layout. onCreateView must run before any search, because it creates artists, the views
 * and connectionHelper, which the other methods read.
 */
package fm.radio.fragments;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import fm.radio.adapter.CategoryAdapter;
import fm.radio.callback.SongListLoadListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.MainActivity;
import fm.radio.kannadasongs.R;
import fm.radio.model.Artist;
import fm.radio.task.ArtistListTask;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistSearchFragment extends Fragment {


    SearchView searchView = null;
    String categoryTag = "search";
    CircularProgressBar progressBar;
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    /**
     * Request page sent by buildRequest. It starts at 1, is reset to 1 on each submitted query,
     * and goes up by one after each successful non-empty reply.
     */
    int page = 1;
    /**
     * Holds one of three localized strings. showEmptyState compares it to those strings to choose
     * a layout, so it must be set before showEmptyState runs with an empty list.
     */
    String errorMessage;
    Boolean noArtistFound = false;
    /**
     * When false, showArtists builds a fresh adapter. onQueryTextSubmit sets it false so each new
     * query gets a new adapter.
     */
    Boolean adapterAttached = false;
    Boolean loading = false;


    /**
     * Attached to the menu SearchView in onCreateOptionsMenu. Only a submit starts a search.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {

        @Override
        public boolean onQueryTextChange(String paramAnonymousString)
        {
            // Returning false leaves text changes to the SearchView's default handling, so typing
            // alone never searches.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // A new query resets paging, stores the lowercased query in AppState.searchText for
            // searchArtists to send, and empties the results before fetching.
            if (connectionHelper.isOnline()) {
                page = 1;
                adapterAttached = false;
                // A reply still due for the last query would land in the new results.
                if (searchTask != null) searchTask.cancel(true);
                AppState.searchText = query.toLowerCase();
                artists.clear();
                if (artistAdapter!=null) {
                    artistAdapter.notifyDataSetChanged();
                }
                searchArtists();
            }else{
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }

            // Returning true marks the submit as handled, whether a search started or only the
            // offline toast was shown.
            return true;
        }

    };


    /**
     * The one list shared by the adapter, the tap handler and showEmptyState. It is cleared in
     * place, never replaced, so an adapter built over it keeps seeing its contents.
     */
    ArrayList<Artist> artists;
    CategoryAdapter artistAdapter = null;
    PlaybackHelper connectionHelper;
    /**
     * The latest search request, kept so that the next submit can cancel it.
     */
    ArtistListTask searchTask;

    /**
     * Requests the current page for AppState.searchText. When offline, it shows the internet error
     * state and sends no request.
     */
    private void searchArtists(){
        if (connectionHelper.isOnline()) {
            // The request carries page, AppState.searchText and the type "artist". execute()
            // starts the task, and the listener below then updates this fragment's views.
            searchTask = (ArtistListTask) new ArtistListTask(new SongListLoadListener() {
                @Override
                public void onStarted() {
                    // The spinner replaces both panels only for the first page of a query, while
                    // artists is still empty. Later pages leave the current grid on screen.
                    if(artists.size()==0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSongListLoaded(String status, ArrayList<Artist> albums1) {
                    // Nothing below runs when getActivity() returns null.
                    if(getActivity()==null || getActivity()==null){
                        return;
                    }
                    // Status "1" means success. Success with zero artists means no match, and any
                    // other status shows the server error. Both paths hide the spinner and clear
                    // loading afterwards.
                    if(status.equals("1")){
                        if(albums1.size()!=0){
                            // page advances only when results arrive. For example, the first reply
                            // with artists moves page from 1 to 2.
                            page++;
                            artists.addAll(albums1);
                            showArtists();
                        }else{
                            errorMessage = getString(R.string.err_no_artist_found);
                            noArtistFound = true;
                            showEmptyState();
                        }
                    }else{
                        errorMessage = getString(R.string.err_server);
                        showEmptyState();
                    }
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            },connectionHelper.buildRequest("song_search",page,"","",AppState.searchText,"artist","","","","","","","","","","","",null)).execute();
        }else{
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * The first call after a reset creates a CategoryAdapter over artists. It then calls
     * showEmptyState, which shows the grid because artists is non-empty at this point. Later calls
     * only notify the adapter.
     */
    private void showArtists(){
        if(!adapterAttached) {
            artistAdapter = new CategoryAdapter(getActivity(),artists,true);
            recyclerView.setAdapter(artistAdapter);
            showEmptyState();
        }else{
            artistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // connectionHelper serves for isOnline and buildRequest and also routes taps. The grid's
        // touch listener passes the tapped position to play, and onPlay reads artists at that
        // index.
        connectionHelper = new PlaybackHelper(getActivity(),new SongPlayListener(){

            @Override
            public void onPlay(int index, String tag) {
                ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();
                Bundle b = new Bundle();
                // The chosen Artist goes to ArtistAlbumsFragment as a Serializable under the key
                // "item".
                b.putSerializable("item",artists.get(index));
                fragment.setArguments(b);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The current fragment is hidden, not replaced, and the albums fragment is added
                // on top. Because of addToBackStack, Back reverses both the hide and the add.
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment,  fragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }

        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        artists = new ArrayList<>();

        emptyContainer = (FrameLayout)rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar)rootView.findViewById(R.id.pb_cat);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_cat);

        // Three columns per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                connectionHelper.play(position,"");
            }
        }));


        // Searches once right away with whatever AppState.searchText already holds, before the
        // user types anything.
        searchArtists();

        // Needed so that onCreateOptionsMenu runs and wires the SearchView to queryListener.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * A non-empty list shows the grid. Otherwise the error panel is rebuilt, and removeAllViews
     * keeps repeated calls from stacking panels.
     */
    public void showEmptyState(){
        if(artists.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;

            // The layout is chosen by comparing text. For example, a success reply with zero
            // artists sets errorMessage to err_no_artist_found, which selects the no-data layout.
            if(errorMessage.equals(getString(R.string.err_no_artist_found))){
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            }else if(errorMessage.equals(getString(R.string.err_server))){
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }


            TextView messageView = (TextView)errorView.findViewById(R.id.tv_empty_msg);
            messageView.setText(errorMessage);

            View button = errorView.findViewById(R.id.btn_empty_try);
            // Retry reruns searchArtists with the same query and the current page.
            button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    searchArtists();
                }
            });

            emptyContainer.addView(errorView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu, so only the search menu inflated next remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        // Shows the search item in the bar if there is room, and lets its action view collapse
        // into the icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

}
