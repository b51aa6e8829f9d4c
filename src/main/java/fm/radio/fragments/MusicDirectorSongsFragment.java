/*
 * Shows music director songs restored from a JSON string saved in the app's SharedPreferences, in
 * a vertical list with a search box, without any network request. onCreateView reads the saved
 * string. loadCachedSongs parses it with StationJsonParser.parseStations, fills songs, and shows
 * either the list or the no-songs panel. Taps go to PlaybackHelper, whose listener copies songs
 * into AppState.stations under the "lat_md" key, starts PlayerService and notifies the
 * BaseActivity host. While started, the fragment listens for sticky Album events on the
 * StationJsonParser bus.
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
import fm.radio.model.Playlist2;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.StationJsonParser;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicDirectorSongsFragment extends Fragment {
    RecyclerView songRecycler;
    RecentSongsAdapter songAdapter;
    CircularProgressBar progressBar;
    String listType = "lat_md";
    ArrayList<Song> songs;
    int pageNumber = 1;
    Boolean noSongsFound = false;
    String errorMessage;
    FrameLayout emptyView;
    PlaybackHelper playHelper;
    Boolean isCached = false;
    Boolean isLoading = false;
    SearchView searchView;
    /**
     * Preferences file named after the package. It is opened in onCreateView.
     */
    SharedPreferences preferences = null;
    /**
     * Raw saved JSON read from the key arrayListMusicDirectorSongs. It stays an empty string when
     * nothing was saved.
     */
    String cachedSongs = "";

    public MusicDirectorSongsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        preferences = getActivity()
                .getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE);
        // This value must be read before loadCachedSongs runs, because that method parses it.
        cachedSongs = preferences.getString("arrayListMusicDirectorSongs", "");
        playHelper = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String source) {
                //play the songs
                AppState.isOnlineQueue = true;
                // Example: with queueKey "lat", the shared list is replaced with these songs and
                // the key becomes "lat_md". A second tap here only moves selectedIndex.
                if (!AppState.queueKey.equals(listType) || !AppState.stations.equals(songs)) {
                    AppState.stations.clear();
                    AppState.stations.addAll(songs);
                    AppState.queueKey = listType;
                    AppState.notificationsEnabled = true;

                }
                AppState.selectedIndex = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                // After starting the service, the host is cast to BaseActivity and told playback
                // began, so the cast fails in any other host.
                getActivity().startService(intent);
                ((BaseActivity) getActivity()).onPlaybackStarted();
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
        // Loading runs directly during view creation, since the data is local.
        loadCachedSongs();
        return view;
    }

    private void loadCachedSongs() {
        // Resets songs and shows the spinner. Parsing below runs synchronously on this thread, so
        // the spinner is hidden again before the method returns.
        songs.clear();
        emptyView.setVisibility(View.GONE);
        songRecycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<Song> songs1 = new ArrayList<>();
        songs1 = StationJsonParser.parseStations(cachedSongs);
        // A null or an empty parse result both lead to the no-songs panel. errorMessage is set
        // first because updateEmptyState compares against it.
        if (songs1 != null && songs1.size() > 0) {
            songs.addAll(songs1);
            // This runs only when isCached is true and the player's queue key is "lat_md". The
            // shared queue is rebuilt from songs and a sticky Playlist2 with empty fields is
            // posted. A posting error is printed and otherwise ignored.
            if (isCached && AppState.queueKey.equals(listType)) {
                AppState.stations.clear();
                AppState.stations.addAll(songs);
                try {
                    StationJsonParser.getEventBus().postSticky(new Playlist2("", "", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Advanced after a non-empty load: 1 becomes 2 on the first load.
            pageNumber++;
            showSongAdapter();
        } else {
            errorMessage = getString(R.string.err_no_songs_found);
            noSongsFound = true;
            updateEmptyState();
        }
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    private void showSongAdapter() {
        // When isCached is false, a new adapter is created and attached and the empty state is
        // recomputed. Otherwise the existing adapter is only notified.
        if (!isCached) {
            songAdapter = new RecentSongsAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onUpdate() {

                }

                @Override
                public void onItemClick(int position) {
                    playHelper.handleItemClick(position, "");
                }
            }, "online");
            songRecycler.setAdapter(songAdapter);
            updateEmptyState();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyState() {
        // If songs has entries, the list is shown. Otherwise the container is rebuilt with the
        // panel chosen from errorMessage.
        if (songs.size() > 0) {
            songRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = null;
            // In this class errorMessage is only set to the no-songs string, so this first branch
            // is the one reached.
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
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // songAdapter stays null when the saved list was empty, so searching does nothing
            // then. It also does nothing while the box is collapsed.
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
        // Registering here delivers any pending sticky Album event at once. onStop undoes the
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
        // songAdapter stays null when nothing was restored, so the check prevents a null call when
        // a sticky event is delivered.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        StationJsonParser.getEventBus().removeStickyEvent(obj);
    }


}
