/*
 * Shows the user's favourite songs, read from PlaylistStore each time the view is created, in a
 * vertical list with a search box in the options menu. Item taps go to PlaybackHelper. The
 * SongPlayListener handed to PlaybackHelper copies this list into the shared AppState queue,
 * records the tapped index, starts PlayerService with action.ACTION_PLAY and tells the host
 * activity. While the fragment is started it is registered on the StationJsonParser event bus,
 * where a sticky Album event only redraws the rows. With no favourites, a no-data panel without
 * its retry button replaces the list.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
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
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.StationJsonParser;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavouriteSongsFragment extends Fragment {
    RecyclerView songRecycler;
    RecentSongsAdapter songAdapter;
    CircularProgressBar progressBar;

    FrameLayout emptyView;
    /**
     * Compared with AppState.queueKey to tell whether the player's shared station list
     * already holds this list.
     */
    String listType = "fav";
    /**
     * Created and filled in onCreateView before the adapter receives it. It is also the source
     * copied into AppState.stations when a song is played.
     */
    ArrayList<Song> songs;

    PlaylistStore localStore;
    PlaybackHelper playHelper;
    SearchView searchView;


    public FavouriteSongsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        localStore = new PlaylistStore(getActivity());
        playHelper = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String listType2) {
                //play the songs
                AppState.isOnlineQueue = true;
                // The shared station list is replaced only when it holds another list or an older read of this one.
                // Tapping again within the same list changes just the index, so the queue is not
                // rebuilt on every tap.
                if (!AppState.queueKey.equals(listType) || !AppState.stations.equals(songs)) {
                    // Clearing and then calling addAll keeps the same AppState.stations object
                    // while swapping its contents. Example: if the queue key is "lat", the shared
                    // list is emptied and refilled with every favourite, and the key becomes
                    // "fav". A second tap here finds both checks equal and skips this block.
                    AppState.stations.clear();
                    AppState.stations.addAll(songs);
                    AppState.queueKey = listType;
                    AppState.notificationsEnabled = true;

                }
                // Set after any swap, so the index refers to the list now held in
                // AppState.stations. With position 2 it points at the third favourite.
                AppState.selectedIndex = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                // The play request is sent as a started-service intent. The host is then cast to
                // BaseActivity, so this fragment must sit in such an activity or the cast throws.
                getActivity().startService(intent);
                ((BaseActivity) getActivity()).onPlaybackStarted();
            }
        });


        songs = new ArrayList<>();
        songs.addAll(localStore.getFavouriteSongs());

        emptyView = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        progressBar.setVisibility(View.GONE);

        songRecycler = view.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songRecycler.setLayoutManager(layoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        // Fixed size means adapter changes do not resize the RecyclerView itself. Nested scrolling
        // is off, so the list does not pass scroll events to a scrolling parent.
        songRecycler.setHasFixedSize(true);
        songRecycler.setNestedScrollingEnabled(false);

        // The "fav" argument selects a mode in RecentSongsAdapter. onUpdate is empty, so adapter
        // updates do not re-check the empty state here.
        songAdapter = new RecentSongsAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onUpdate() {

            }

            @Override
            public void onItemClick(int position) {
                // The tap position is forwarded with an empty second argument.
                playHelper.handleItemClick(position, "");
            }
        }, "fav");
        songRecycler.setAdapter(songAdapter);
        // The choice between list and empty panel is made only here, once per view creation.
        if (songs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            songRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            songRecycler.setVisibility(View.GONE);
            // Old children are removed first so a repeated build does not stack panels inside the
            // container.
            emptyView.removeAllViews();
            LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = infalInflater.inflate(R.layout.layout_err_nodata, null);
            View try_button = view1.findViewById(R.id.btn_empty_try);
            try_button.setVisibility(View.GONE);
            emptyView.addView(view1);
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, leaving only the
        // search item from this menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The item shows as an action when there is room and collapses to an icon, which is the
        // state isIconified tests below.
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);

    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default handling. Filtering
            // already happens as the user types.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering runs only while the search box is expanded. Returning true marks the text
            // change as handled.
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
        // Registering in onStart and unregistering in onStop pair up, so events arrive only while
        // started. A sticky Album posted while the fragment was stopped is delivered on the next
        // register.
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
        // songAdapter is built in onCreateView, which runs before onStart, so it is set when this
        // method is called.
        songAdapter.notifyDataSetChanged();
        StationJsonParser.getEventBus().removeStickyEvent(obj);
    }
}
