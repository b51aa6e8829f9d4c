/*
 * Lists the device's music artists in a three-column grid, and a tap opens that artist's songs in
 * SongByOfflineActivity. Loading waits until the page is visible. setUserVisibleHint starts
 * ArtistLoadTask once the view exists, and the task fills the shared list in the background. Its
 * UI-thread callback then builds the adapter and picks either the grid or the empty view. The
 * search action view sends each query change to the adapter's filter. Taps go from
 * RecyclerItemTouchListener to PlaybackHelper.openItem, and the helper is built with a listener
 * whose onPlay starts the activity.
 */
package fm.radio.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.CategoryAdapter;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.R;
import fm.radio.kannadasongs.SongByOfflineActivity;
import fm.radio.model.Artist;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Lists device artists from MediaStore in a three-column grid. Rows are kept in the shared
 * AppState.deviceArtists list and loaded at most once while it stays non-empty.
 */
public class ArtistsFragment extends androidx.fragment.app.Fragment {

    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    /**
     * Set from a string resource in onCreateView. updateEmptyState shows this text, so it must be
     * set before the first empty-state update.
     */
    String emptyMessage = "";
    CircularProgressBar progressBar;
    /**
     * Becomes true only when setupAdapter creates the adapter. setUserVisibleHint checks it so a
     * later visibility change does not start another load.
     */
    Boolean loaded = false;
    /**
     * Stays null until the first load finishes. Both the query listener and onPlay read it.
     */
    CategoryAdapter artistAdapter;
    SearchView searchView;
    PlaybackHelper songOpener;

    /**
     * Kept in a field so that onCreateOptionsMenu can attach the same listener to each SearchView
     * it creates.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            return false;
        }

        // Filters only once the adapter exists and searchView.isIconified() is false. searchView is set
        // before this listener is ever registered.
        @Override
        public boolean onQueryTextChange(String s) {
            if (artistAdapter != null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(s);
                artistAdapter.notifyDataSetChanged();
            }
            // Returning true marks every text change as handled, even when no filtering happened.
            return true;
        }
    };

    /**
     * Creates the adapter over the shared list and sets loaded only on the first call. It always
     * re-evaluates the empty state, so a repeated call only refreshes visibility.
     */
    private void setupAdapter() {
        if (artistAdapter == null) {
            artistAdapter = new CategoryAdapter(getActivity(), AppState.deviceArtists, false);
            recyclerView.setAdapter(artistAdapter);
            loaded = true;
        }
        updateEmptyState();
    }


    /**
     * The position argument is ignored, and every call returns a new instance with no arguments.
     */
    public static ArtistsFragment newInstance(int position) {
        return new ArtistsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_categories, container, false);


        // onPlay reads id and name from the adapter row at the given position. It relies on
        // artistAdapter having been set by setupAdapter, which happens before the grid has any
        // rows to tap.
        songOpener = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String url) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                // "type" carries the localized artist label, and id and name come from the tapped
                // row.
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(position).getId());
                intent.putExtra("name", artistAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        emptyMessage = getString(R.string.err_no_artist_found);
        progressBar = (CircularProgressBar) page.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) page.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) page.findViewById(R.id.rv_cat);

        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Clicks are detected by this touch listener rather than by the adapter, and they pass
        // only the row position on.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                // An empty url is passed; the onPlay above never reads it.
                songOpener.openItem(position, "");
            }
        }));
        // Without this, onCreateOptionsMenu is never called and no search item appears.
        setHasOptionsMenu(true);
        return page;
    }


    /**
     * Appends to AppState.deviceArtists without clearing. Any exception is only printed, so rows added
     * before the failure stay in the list. That list is then non-empty and will not be queried
     * again.
     */
    public void loadArtists() {
        try {
            Uri musicUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            // Only the id and artist-name columns are read from the Artists table.
            String[] proj = {
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST
            };
            Cursor albumCursor = getActivity().getContentResolver().query(musicUri, proj,
                    null, null, null);
            // An empty cursor makes moveToFirst return false, so nothing is added and
            // updateEmptyState later shows the error layout.
            if (albumCursor != null && albumCursor.moveToFirst()) {
                do {
                    // The numeric _ID is turned into text, so a row with id 42 is stored as "42".
                    String id = String.valueOf(albumCursor.getLong(albumCursor
                            .getColumnIndex(MediaStore.Audio.Artists._ID)));
                    String artistName = albumCursor.getString(albumCursor
                            .getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                    // The last two arguments are the four-letter text "null", not null references.
                    AppState.deviceArtists.add(new Artist(id, artistName, "null", "null"));
                } while (albumCursor.moveToNext());

            }
            albumCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the search item from
        // menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // show if room, collapse action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // A new SearchView comes with each menu creation, so the field is replaced and the
        // listener is attached again.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Decides from the shared list's size, not the adapter's filtered rows, so a search with no
     * matches keeps the grid visible.
     */
    public void updateEmptyState() {
        if (AppState.deviceArtists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old children are removed first so repeated calls do not stack several error layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // The retry button in the error layout is hidden because this screen has no retry
            // action.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A non-null recyclerView means onCreateView has already run. A visibility hint that
        // arrives earlier starts nothing.
        if (isVisibleToUser && recyclerView != null && !loaded) {
            new ArtistLoadTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * AsyncTask runs onPreExecute on the UI thread, then doInBackground on a worker thread, then
     * onPostExecute on the UI thread with its result.
     */
    class ArtistLoadTask extends AsyncTask<String, Integer, String> {

        protected String loadData(String... params) {
            // The query is skipped when the shared list already has rows, for example from an
            // earlier instance of this fragment.
            if (AppState.deviceArtists.size() == 0) {
                loadArtists();
            }
            // The result carries nothing and onLoaded does not use it.
            return null;
        }

        /**
         * Without getActivity() nothing is updated and the progress bar is left showing.
         */
        protected void onLoaded(String result) {
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            return loadData(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onLoaded(s);
        }

        @Override
        protected void onPreExecute() {
            // Both the grid and the empty view are hidden so that only the progress bar shows
            // while loading.
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

}
