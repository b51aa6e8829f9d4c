/*
 * Lists the device's albums in a two-column grid, and a tap opens that album's songs in
 * SongByOfflineActivity. The page loads lazily: when it becomes visible and has a view but no
 * adapter yet, setUserVisibleHint starts AlbumLoadTask. The task shows the progress bar, fills
 * AppState.deviceAlbums on a worker thread only if it is empty, then on the UI thread creates the
 * adapter once and chooses between grid and empty view. Search text from the menu's SearchView
 * goes to the adapter's filter. Grid taps reach PlaybackHelper.openItem, whose listener starts the
 * activity with the tapped album's id and name.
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

import fm.radio.adapter.AlbumsAdapter;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.R;
import fm.radio.kannadasongs.SongByOfflineActivity;
import fm.radio.model.Album;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Lists device albums from MediaStore in a two-column grid. Rows are kept in the shared
 * AppState.deviceAlbums list, so they are queried once and reused by later instances of this screen.
 */
public class DeviceAlbumsFragment extends androidx.fragment.app.Fragment {

    RecyclerView recyclerView;
    /**
     * Filled from a resource in onCreateView and displayed by updateEmptyState in the error
     * layout.
     */
    String emptyMessage = "";
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    /**
     * Null until the first load completes. onQueryTextChange checks for that, while onPlay
     * dereferences it directly.
     */
    AlbumsAdapter albumAdapter;
    /**
     * Held in a field although nothing here reads it after setup.
     */
    GridLayoutManager layoutManager;
    SearchView searchView;
    /**
     * Set to true only together with adapter creation. This stops setUserVisibleHint from loading
     * again once the grid is populated.
     */
    Boolean loaded = false;
    PlaybackHelper songOpener;

    /**
     * A single listener instance that is reattached each time onCreateOptionsMenu builds a new
     * SearchView.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false lets the SearchView handle submit in its default way.
            return false;
        }

        // Filters only once the adapter exists and searchView.isIconified() is false. searchView is never
        // null here, because this listener is registered only after searchView is assigned.
        @Override
        public boolean onQueryTextChange(String s) {
            if (albumAdapter != null && !searchView.isIconified()) {
                albumAdapter.getFilter().filter(s);
                albumAdapter.notifyDataSetChanged();
            }
            // Returns true for every change, whether or not a filter ran.
            return true;
        }
    };

    /**
     * The first call creates AlbumsAdapter over the shared list and marks the fragment loaded.
     * Later calls skip creation but still update the empty state.
     */
    private void setupAdapter() {
        if (albumAdapter == null) {
            albumAdapter = new AlbumsAdapter(getActivity(), AppState.deviceAlbums, false);
            recyclerView.setAdapter(albumAdapter);
            loaded = true;
        }
        updateEmptyState();
    }


    /**
     * Ignores position; a fresh, argument-less instance is returned each time.
     */
    public static DeviceAlbumsFragment newInstance(int position) {
        return new DeviceAlbumsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_albums, container, false);

        // The listener looks up the tapped row through albumAdapter.getAlbum, so it needs the
        // adapter that onLoaded creates.
        songOpener = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String url) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", albumAdapter.getAlbum(position).getId());
                intent.putExtra("name", albumAdapter.getAlbum(position).getName());
                // "type" is the localized albums label, so the same activity can tell an album
                // request from an artist one.
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);

        progressBar = (CircularProgressBar) page.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) page.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) page.findViewById(R.id.rv_albums);
        // Two columns per row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView's own size does not depend on how many albums it holds.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                // Only the position matters for this screen; the url argument is left empty.
                songOpener.openItem(position, "");
            }
        }));
        // Enables onCreateOptionsMenu, which is where the search view gets its listener.
        setHasOptionsMenu(true);
        return page;
    }


    /**
     * Runs on the task's background thread. It appends one Album per cursor row to
     * AppState.deviceAlbums and never clears the list, so calling it again would duplicate every
     * album. With no rows, nothing is added and the empty view shows.
     */
    public void loadAlbums() {

        Uri musicUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] proj = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
        };
        Cursor albumCursor = getActivity().getContentResolver().query(musicUri, proj,
                null, null, null);
        // With a null or empty cursor the loop is skipped, and the list stays empty.
        if (albumCursor != null && albumCursor.moveToFirst()) {
            do {
                String id = String.valueOf(albumCursor.getLong(albumCursor
                        .getColumnIndex(MediaStore.Audio.Albums._ID)));
                String albumName = albumCursor.getString(albumCursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String image = "file://" + albumCursor.getString(albumCursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String albumartist = albumCursor.getString(albumCursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST));

                // The same image string is passed for both image arguments of Album.
                AppState.deviceAlbums.add(new Album(id, albumName, image, image, albumartist));

            } while (albumCursor.moveToNext());
        }
        // The cursor is closed only when the query returned one.
        if (albumCursor != null) albumCursor.close();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes whatever the menu already holds before inflating the search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // show if room, collapse action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Each call yields a new SearchView, so searchView always points at the current one.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Shows the grid when AppState.deviceAlbums has any entries, otherwise the error layout with
     * emptyMessage.
     */
    public void updateEmptyState() {
        if (AppState.deviceAlbums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing the container before adding keeps at most one error layout inside it.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // The retry button is hidden, so the user gets only the message.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // recyclerView is non-null only after onCreateView. A hint received before that does not
        // start a task.
        if (isVisibleToUser && recyclerView != null && !loaded) {
            new AlbumLoadTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Lifecycle order is onPreExecute, then doInBackground off the UI thread, then onPostExecute
     * back on the UI thread.
     */
    class AlbumLoadTask extends AsyncTask<String, Integer, String> {

        protected String loadData(String... params) {
            // Reuses albums already held in the shared list instead of querying MediaStore again.
            if (AppState.deviceAlbums.size() == 0) {
                loadAlbums();
            }
            // Always null; nothing downstream reads it.
            return null;
        }

        /**
         * When getActivity() returns null nothing is updated, and the progress bar stays visible.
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
            // During loading only the progress bar is visible.
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

}
