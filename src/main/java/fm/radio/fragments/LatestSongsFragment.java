/*
 * Shows the latest songs, fetched page by page from the server through FmListTask, in a vertical
 * list with a search box. loadSongs checks the network, builds a "latest" request for pageNumber
 * and starts the task. The task's PageLoadListener appends each non-empty page to songs, advances
 * pageNumber and calls showSongAdapter, or stores an error message for updateEmptyState. Taps go
 * to PlaybackHelper, whose listener copies songs into AppState.stations and starts PlayerService.
 * While started, the fragment listens for sticky Album events on the StationJsonParser bus.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.RecentSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.PageLoadListener;
import fm.radio.callback.SongPlayListener;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestSongsFragment extends Fragment {
    RecyclerView songRecycler;
    RecentSongsAdapter songAdapter;
    CircularProgressBar progressBar;
    String listType = "lat";
    ArrayList<Song> songs;
    /**
     * Next page to request. It starts at 1 and rises by one only after a page that returned songs,
     * so an empty or failed page is requested again on the next load.
     */
    int pageNumber = 1;
    Boolean noSongsFound = false;
    /**
     * Holds the message shown by updateEmptyState. Before that method runs with an empty list,
     * this field must hold one of the three error strings, because the panel layout is chosen by
     * comparing against them.
     */
    String errorMessage;
    FrameLayout emptyView;
    PlaybackHelper playHelper;
    /**
     * When true, a loaded page only notifies the existing adapter instead of creating a new one.
     * It also refreshes AppState.stations when the player is on this list.
     */
    Boolean isCached = false;
    Boolean isLoading = false;
    SearchView searchView;

    public LatestSongsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);
        playHelper = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String source) {
                //play the songs
                AppState.isOnlineQueue = true;
                // The shared station list is replaced when another list, or an older load of this
                // one, was loaded last. Within the same list only the index moves.
                if (!AppState.queueKey.equals(listType) || !AppState.stations.equals(songs)) {
                    // The shared list's contents are swapped in place. Example: with queueKey
                    // "fav", the shared list is refilled with these songs and the key becomes
                    // "lat". Later taps within this list only move selectedIndex.
                    AppState.stations.clear();
                    AppState.stations.addAll(songs);
                    AppState.queueKey = listType;
                    AppState.notificationsEnabled = true;

                }
                AppState.selectedIndex = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                // This listener starts the service but makes no call on the host activity.
                getActivity().startService(intent);

            }
        });

        songs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        songRecycler = view.findViewById(R.id.rv_latest);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songRecycler.setLayoutManager(layoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);
        songRecycler.setNestedScrollingEnabled(false);
        emptyView = view.findViewById(R.id.fl_empty);
        // The first load starts once the views are bound, because the load callbacks use
        // progressBar, songRecycler and emptyView.
        loadSongs();
        return view;
    }

    private void loadSongs() {

        // When offline, no task starts. errorMessage is set to the internet error, and
        // updateEmptyState shows that panel if songs is empty or keeps the list visible if songs
        // already has entries.
        if (playHelper.isNetworkAvailable()) {
            FmListTask task = new FmListTask(getContext(), new PageLoadListener() {
                @Override
                public void onStarted() {
                    // The spinner appears only before the first page. Once songs holds anything,
                    // later loads leave the list on screen.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        songRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageLoaded(String status, ArrayList<Song> songs1) {
                    // A null activity means the fragment is detached, so the result is dropped.
                    // getString and the view updates below need an attached fragment.
                    if (getActivity() != null) {
                        // Status "1" is treated as success, and any other status shows the
                        // server-error panel. A success with zero songs sets the no-songs message
                        // instead of appending.
                        if (status.equals("1")) {
                            if (songs1.size() != 0) {
                                songs.addAll(songs1);
                                // This runs only when isCached is true and the player's queue key
                                // is "lat". The shared queue is rebuilt from all pages loaded so
                                // far, and a sticky Playlist2 with empty fields is posted on the
                                // bus. A failure to post is printed and otherwise ignored.
                                if (isCached && AppState.queueKey.equals(listType)) {
                                    AppState.stations.clear();
                                    AppState.stations.addAll(songs);
                                    try {
                                        StationJsonParser.getEventBus().postSticky(new Playlist2("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Example: page 1 returns 20 songs, songs grows to 20 and
                                // pageNumber becomes 2 for the next request.
                                pageNumber++;
                                showSongAdapter();
                            } else {
                                errorMessage = getString(R.string.err_no_songs_found);
                                noSongsFound = true;
                                updateEmptyState();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs on the success, empty and server-error branches of an attached
                        // callback, so the spinner is hidden after each response.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }

                }

            }, playHelper.buildRequest("latest", pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));

            // Results arrive later through the listener above, not as a return value here.
            task.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }


    }


    private void showSongAdapter() {
        // When isCached is false, a new adapter over songs is created and attached, and the empty
        // state is recomputed. Otherwise the existing adapter is told its data changed.
        if (!isCached) {
            songAdapter = new RecentSongsAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onUpdate() {

                }

                @Override
                public void onItemClick(int position) {
                    // The tap position is forwarded with an empty second argument.
                    playHelper.handleItemClick(position, "");
                }
            }, "online");
            songRecycler.setAdapter(songAdapter);
            updateEmptyState();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If songs has any entry, the list is shown. Otherwise the empty container is rebuilt with the
     * layout that matches errorMessage, and its text is set to that message.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            songRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = null;
            // The three messages set in loadSongs map to the three layouts. errorMessage must be
            // non-null here, or equals throws.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view1 = infalInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view1 = infalInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view1 = infalInflater.inflate(R.layout.layout_err_server, null);
            }
            TextView msg = view1.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);
            emptyView.addView(view1);
        }

    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first leaves only this fragment's search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);

    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Searching is ignored until the first page has created songAdapter and while the
            // search box is collapsed.
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(s);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky Album event immediately. onStop undoes the
        // registration.
        StationJsonParser.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        StationJsonParser.getEventBus().unregister(this);
        super.onStop();
    }

    // refresh the list, then drop the handled sticky event
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album obj) {
        // The null check is needed because a sticky Album can arrive on register in onStart before
        // the first page has created songAdapter.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        StationJsonParser.getEventBus().removeStickyEvent(obj);
    }


}
