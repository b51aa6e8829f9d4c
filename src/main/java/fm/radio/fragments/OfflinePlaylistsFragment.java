/*
 * Shows the user's playlists from PlaylistStore in a two-column grid, adds new ones through a
 * dialog, and opens a tapped playlist in SongByOFFPlaylistActivity. The playlists list backs
 * PlaylistAdapter. It is always refilled in place with clear and addAll from the store, then the
 * adapter is notified and the empty state recomputed. This refresh happens on view creation, after
 * an add, when the page becomes visible, and on every resume except the first. The adapter's
 * onUpdate callback also triggers the empty-state check, and the search action view filters the
 * adapter.
 */
package fm.radio.fragments;

import android.app.Dialog;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.PlaylistAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.R;
import fm.radio.kannadasongs.SongByOFFPlaylistActivity;
import fm.radio.model.Playlist2;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;

import java.util.ArrayList;

public class OfflinePlaylistsFragment extends androidx.fragment.app.Fragment {

    RecyclerView recyclerView;
    PlaylistAdapter playlistAdapter;
    /**
     * The list handed to PlaylistAdapter. Each refresh clears and refills this same object instead
     * of assigning a new list to the field.
     */
    ArrayList<Playlist2> playlists;
    FrameLayout emptyContainer;
    PlaylistStore playlistStore;
    Button addButton;
    /**
     * Stays false until the first onResume. That lets the first resume skip a reload, because
     * onCreateView has just read the store.
     */
    Boolean loaded = false;
    SearchView searchView;
    PlaybackHelper playlistOpener;

    /**
     * Reattached to each new SearchView created in onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // False leaves submit to the SearchView's default handling.
            return false;
        }

        // Filters only once the adapter exists and searchView.isIconified() is false.
        @Override
        public boolean onQueryTextChange(String s) {
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(s);
                playlistAdapter.notifyDataSetChanged();
            }
            // Every text change is reported as handled.
            return true;
        }
    };

    /**
     * Uses the unfiltered playlists size, so an empty search result does not switch to the error
     * view.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Removing the old children first keeps a single error layout in the container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }

    /**
     * Builds a title-less dialog with a name field, an add button and a close icon. Only add with
     * a non-blank name or close dismisses it.
     */
    private void showAddDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText nameInput = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = (ImageView) dialog.findViewById(R.id.iv_addplay_close);

        Button add = (Button) dialog.findViewById(R.id.button_addplay_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so "  Road  " is saved as "Road". A name of only
                // spaces becomes empty, and the click then does nothing, leaving the dialog open.
                String name = nameInput.getText().toString().trim();
                if (!name.isEmpty()) {
                    playlists.clear();
                    // The collection returned by addPlaylist replaces the whole list content, not
                    // just the new entry.
                    playlists.addAll(playlistStore.addPlaylist(name, false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the dialog layout's own background and shape show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Applied after show so the dialog spans the full width and wraps its height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Posted to the current thread's Handler so that focus and the soft keyboard are requested
        // after the dialog has been shown.
        new Handler().post(new Runnable() {

            public void run() {
                nameInput.requestFocus();
                imm.showSoftInput(nameInput, 0);
            }
        });
    }

    /**
     * Position is unused; each call returns a new instance without arguments.
     */
    public static OfflinePlaylistsFragment newInstance(int position) {
        return new OfflinePlaylistsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistStore = new PlaylistStore(getActivity());
        playlistOpener = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String url) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                // The whole Playlist2 row goes into the intent as "item", which compiles only
                // because Playlist2 is Serializable or Parcelable.
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        // The store is read with the false flag here, in setUserVisibleHint and in onResume, so
        // all three refreshes show the same set.
        playlists = new ArrayList<>();
        playlists.addAll(playlistStore.getPlaylists(false));

        addButton = (Button) page.findViewById(R.id.button_add_myplaylist);
        emptyContainer = (FrameLayout) page.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) page.findViewById(R.id.rv_myplaylist);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });
        // onUpdate lets the adapter ask the fragment to re-check the empty state. Item clicks go
        // through playlistOpener.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onUpdate() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                playlistOpener.openItem(position, "");
            }
        },false);
        recyclerView.setAdapter(playlistAdapter);
        // Data was loaded synchronously above, so the grid or empty view can be chosen
        // immediately.
        updateEmptyState();
        setHasOptionsMenu(true);
        return page;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // show if room, collapse action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Each menu creation gives a new SearchView, so the field and its listener are refreshed.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A non-null adapter means onCreateView has run. Each time the page becomes visible, the
        // list is reloaded from the store.
        if (isVisibleToUser && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The first resume after creation only sets loaded. Later resumes reload, so playlists
        // changed in another screen appear when the user returns.
        if (loaded && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            loaded = true;
        }
        super.onResume();
    }
}
