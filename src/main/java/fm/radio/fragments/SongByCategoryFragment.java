/*
 * Shows a paged list of songs fetched over the network, starts playback from it, and opens a
 * search screen from the menu. onCreateView finds the views, builds a PlaybackHelper whose play
 * callback copies the loaded songs into the shared AppState queue and starts PlayerService, then
 * calls loadSongs. loadSongs runs FmListTask for the current page; its callbacks append the
 * results, advance the page and hand off to setupAdapter and showEmptyState, which switch between
 * the list, the spinner and an error view. While the fragment is started, sticky Album events from
 * the shared event bus refresh the adapter.
 */
package fm.radio.fragments;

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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import fm.radio.adapter.RecentSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.PageLoadListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.BaseActivity;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.model.Album;
import fm.radio.model.Playlist2;
import fm.radio.model.Song;
import fm.radio.task.FmListTask;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.StationJsonParser;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SongByCategoryFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Page number sent in the next request; starts at 1 and grows only after a successful,
     * non-empty page.
     */
    int page = 1;
    /**
     * Used only as the queue key: compared with AppState.queueKey to tell whether the shared queue
     * already belongs to this list.
     */
    String category = "all";
    PlaybackHelper songPlayer;
    /**
     * Backing list handed to the adapter; pages are appended to it, and the play callback copies
     * it into AppState.stations.
     */
    ArrayList<Song> songs;
    RecentSongsAdapter adapter;
    CircularProgressBar progressBar;
    FrameLayout emptyLayout;
    String errorMessage;
    Boolean hasError = false;
    /**
     * When true, the last entry of songs is treated as a footer that is removed at the start of
     * each load, and setupAdapter only notifies the existing adapter instead of building a new
     * one.
     */
    Boolean hasLoadingFooter = false;
    SearchView searchView;
    /**
     * Cleared once a page result has been handled.
     */
    Boolean isLoadingPage = false;

    /**
     * Without a network, no task is started and the no-internet error view is shown instead.
     */
    private void loadSongs() {
        if (songPlayer.isNetworkAvailable()) {
            new FmListTask(getContext(), new PageLoadListener() {
                public void onStarted() {
                    // The footer entry is dropped before the new page arrives; the removed index
                    // equals the new size, e.g. with 21 entries index 20 is removed and 20 is
                    // notified.
                    if (SongByCategoryFragment.this.hasLoadingFooter.booleanValue()) {
                        SongByCategoryFragment.this.songs.remove(SongByCategoryFragment.this.songs.size() - 1);
                        SongByCategoryFragment.this.adapter.notifyItemRemoved(SongByCategoryFragment.this.songs.size());
                    }
                    // Only on a first load, with nothing shown yet, are the list and error view
                    // swapped for the spinner; later pages keep the current list on screen.
                    if (SongByCategoryFragment.this.songs.size() == 0) {
                        SongByCategoryFragment.this.songs.clear();
                        SongByCategoryFragment.this.emptyLayout.setVisibility(8);
                        SongByCategoryFragment.this.recyclerView.setVisibility(8);
                        SongByCategoryFragment.this.progressBar.setVisibility(0);
                    }
                }

                public void onPageLoaded(String status, ArrayList<Song> songs) {
                    // When getActivity() returns null the whole result is ignored, including the spinner and
                    // the isLoadingPage reset.
                    if (SongByCategoryFragment.this.getActivity() != null) {
                        // "1" is the only status treated as success; any other value shows the
                        // server error.
                        if (status.equals("1")) {
                            if (songs.size() != 0) {
                                SongByCategoryFragment.this.songs.addAll(songs);
                                // Only while paging with a footer and when this category is the
                                // selected one, the shared station list is replaced by everything
                                // loaded so far. A failure posting the Playlist2 event is
                                // only logged.
                                if (SongByCategoryFragment.this.hasLoadingFooter && AppState.queueKey.equals(SongByCategoryFragment.this.category)) {
                                    AppState.stations.clear();
                                    AppState.stations.addAll(SongByCategoryFragment.this.songs);
                                    try {
                                        StationJsonParser.getEventBus().postSticky(new Playlist2("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The page advances only here, so an empty or failed response
                                // leaves it unchanged and the next loadSongs call asks for the
                                // same page again.
                                SongByCategoryFragment.this.page++;
                                SongByCategoryFragment.this.setupAdapter();
                            } else {
                                // showEmptyState still shows the list when earlier pages exist, so
                                // this error view appears only when nothing has loaded yet.
                                SongByCategoryFragment.this.errorMessage = SongByCategoryFragment.this.getString(R.string.err_no_songs_found);
                                SongByCategoryFragment.this.hasError = true;
                                SongByCategoryFragment.this.showEmptyState();
                            }
                        } else {
                            SongByCategoryFragment.this.errorMessage = SongByCategoryFragment.this.getString(R.string.err_server);
                            SongByCategoryFragment.this.showEmptyState();
                        }
                        // Reached on every branch while the activity exists, so the spinner never
                        // stays up after a handled result.
                        SongByCategoryFragment.this.progressBar.setVisibility(8);
                        SongByCategoryFragment.this.isLoadingPage = false;
                    }
                }
            }, songPlayer.buildRequest("all_songs", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(new String[0]);
        } else {
            // The message must match one of the three error strings checked in showEmptyState to
            // get a matching error layout.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * On the first load, builds a RecentSongsAdapter over songs and routes taps to
     * songPlayer.handleItemClick with an empty tag; in footer mode it only tells the existing
     * adapter that the data changed.
     */
    private void setupAdapter() {
        if (!this.hasLoadingFooter.booleanValue()) {
            adapter = new RecentSongsAdapter(getActivity(), songs, new ItemClickListener() {
                public void onItemClick(int index) {
                    songPlayer.handleItemClick(index, "");
                }

                public void onUpdate() {
                }
            }, "online");
            recyclerView.setAdapter(this.adapter);
            // Called only after a non-empty page was appended, so this makes the list visible and
            // hides the error view.
            showEmptyState();
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Created before loadSongs, which uses it both for the network check and to build the
        // request.
        songPlayer = new PlaybackHelper(getActivity(), new SongPlayListener() {
            public void onPlay(int index, String type) {
                AppState.isOnlineQueue = true;
                // When another category, or an older load of this one, was playing, the station
                // list is replaced with this fragment's songs before the index is stored, so
                // selectedIndex points into the list just copied.
                if (!AppState.queueKey.equals(SongByCategoryFragment.this.category) || !AppState.stations.equals(SongByCategoryFragment.this.songs)) {
                    AppState.stations.clear();
                    AppState.stations.addAll(SongByCategoryFragment.this.songs);
                    AppState.queueKey = SongByCategoryFragment.this.category;
                    AppState.notificationsEnabled = true;
                }
                AppState.selectedIndex = index;
                // Only the action travels in the Intent; the queue and index are left in AppState.
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
                ((BaseActivity) getActivity()).showPlayer();
            }
        });
        // A fresh list on each view creation, so the first load always starts from an empty list
        // and the spinner branch runs.
        songs = new ArrayList();
        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Runs after all views are found, because the load callbacks touch progressBar,
        // emptyLayout and recyclerView.
        loadSongs();
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Any loaded song wins over errorMessage: the list is shown whenever songs is non-empty.
     * Otherwise emptyLayout gets a layout chosen by comparing errorMessage with the no-songs,
     * no-internet and server error strings.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(0);
            emptyLayout.setVisibility(8);
            return;
        }
        View emptyStateView;
        recyclerView.setVisibility(8);
        emptyLayout.setVisibility(0);
        // Cleared first so that repeated calls, such as several retries in a row, leave a single
        // error view.
        emptyLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
        if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
            emptyStateView = inflater.inflate(R.layout.layout_err_nodata, null);
        } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
            emptyStateView = inflater.inflate(R.layout.layout_err_internet, null);
        } else if (errorMessage.equals(getString(R.string.err_server))) {
            emptyStateView = inflater.inflate(R.layout.layout_err_server, null);
        } else {
            emptyStateView = null;
        }
        ((TextView) emptyStateView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        // Retrying reruns loadSongs with the unchanged page number.
        emptyStateView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loadSongs();
            }
        });
        emptyLayout.addView(emptyStateView);
    }

    /**
     * Each text change and each submit stores the lower-cased query in AppState and pushes a new
     * SongSearchFragment onto the back stack under the search tag.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // The query reaches the search fragment through AppState.searchText, not through
            // fragment arguments.
            AppState.searchText = query.toLowerCase();
            SongSearchFragment fragment = new SongSearchFragment();
            FragmentTransaction ft = SongByCategoryFragment.this.getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose list index equals the back-stack count, e.g. with an empty
            // back stack that is the first fragment in the manager.
            ft.hide(SongByCategoryFragment.this.getFragmentManager().getFragments().get(SongByCategoryFragment.this.getFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, SongByCategoryFragment.this.getString(R.string.search));
            ft.addToBackStack(SongByCategoryFragment.this.getString(R.string.search));
            ft.commit();
            // true marks the change as handled.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            AppState.searchText = query.toLowerCase();
            SongSearchFragment fragment = new SongSearchFragment();
            FragmentTransaction ft = SongByCategoryFragment.this.getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.hide(SongByCategoryFragment.this.getFragmentManager().getFragments().get(SongByCategoryFragment.this.getFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, SongByCategoryFragment.this.getString(R.string.search));
            ft.addToBackStack(SongByCategoryFragment.this.getString(R.string.search));
            ft.commit();
            // false leaves SearchView free to run its default submit handling after the fragment
            // has been pushed.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, so only the search item inflated next remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item sits in the bar when there is room, and its view collapses when closed.
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed here and unsubscribed in onStop(), so Album events arrive only between those two
        // calls.
        StationJsonParser.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, matching the registration made after super.onStart.
        StationJsonParser.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread. adapter exists only after a first page has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The sticky Album is removed after one use, so registering again does not redeliver the
        // same event.
        StationJsonParser.getEventBus().removeStickyEvent(event);
    }
}
