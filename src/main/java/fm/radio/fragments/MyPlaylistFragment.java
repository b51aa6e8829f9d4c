/*
 * Lists the user's own playlists from PlaylistStore in a two-column grid, with an add button and a
 * search box. The add button opens a dialog; a valid name is stored through
 * PlaylistStore.addPlaylist, and the returned playlists replace the contents of the grid's list.
 * Taps go to PlaybackHelper, whose listener opens SongByMyPlaylistActivity for the item at that
 * adapter position. The adapter's onUpdate callback and each successful add re-run
 * updateEmptyState, so the no-playlist panel tracks the current count.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.radio.adapter.PlaylistAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.R;
import fm.radio.kannadasongs.SongByMyPlaylistActivity;
import fm.radio.model.Playlist2;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {
    /**
     * This is the same instance given to PlaylistAdapter. It is cleared and refilled in place,
     * never reassigned after creation.
     */
    ArrayList<Playlist2> playlists;
    Button addButton;
    RecyclerView playlistRecycler;
    PlaylistAdapter playlistAdapter;
    FrameLayout emptyView;
    PlaylistStore localStore;
    PlaybackHelper playHelper;
    SearchView searchView;

    public MyPlaylistFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        localStore = new PlaylistStore(getActivity());
        playHelper = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String source) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // The extra "item" is read from the adapter at the tapped position, not from the
                // playlists field.
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });
        playlists = new ArrayList<>();
        // Filled from the store each time the view is created. Afterwards it changes only through
        // the add dialog.
        playlists.addAll(localStore.getPlaylists(true));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyView = view.findViewById(R.id.fl_empty);
        playlistRecycler = view.findViewById(R.id.rv_myplaylist);
        // Two columns per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        playlistRecycler.setHasFixedSize(true);
        playlistRecycler.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onUpdate() {
                // Each onUpdate from the adapter re-checks the empty panel against the current
                // size of playlists.
                updateEmptyState();

            }

            @Override
            public void onItemClick(int position) {
                playHelper.handleItemClick(position, "");
            }
        }, true);
        playlistRecycler.setAdapter(playlistAdapter);
        updateEmptyState();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * With zero playlists, the no-data layout is rebuilt with the no-playlist message and its
     * retry button hidden. Otherwise the grid is shown.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistRecycler.setVisibility(View.GONE);
            // Old children are removed first so repeated calls do not stack panels.
            emptyView.removeAllViews();
            LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = infalInflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv_msg = view1.findViewById(R.id.tv_empty_msg);
            tv_msg.setText(getString(R.string.err_no_playlist_found));
            View try_button = view1.findViewById(R.id.btn_empty_try);
            try_button.setVisibility(View.GONE);
            emptyView.addView(view1);
        }


    }

    private void showAddPlaylistDialog() {
        // imm and the dialog are final so the click handlers and the posted runnable below can
        // capture them.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText et_text = dialog.findViewById(R.id.et_dialog_addplay);

        ImageView imgCancel = dialog.findViewById(R.id.iv_addplay_close);

        Button addPlay = dialog.findViewById(R.id.button_addplay_add);
        addPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name is ignored and the dialog stays open. A valid
                // name is stored trimmed.
                if (!(et_text.getText().toString().trim().isEmpty())) {
                    // The list is replaced with what addPlaylist returns rather than appended with
                    // one entry, so the grid reflects what the store reports after the add.
                    playlists.clear();
                    playlists.addAll(localStore.addPlaylist(et_text.getText().toString().trim(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    // Re-checked after adding, so the first playlist hides the empty panel.
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing discards any typed name without storing it.
                dialog.dismiss();

            }
        });
        // A transparent window background leaves only the dialog layout's own background visible.
        // The animation style is set before show().
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // After show(), the width is stretched to match the parent and the height wraps the
        // content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        // open the keyboard once the dialog is shown
        Handler handler = new Handler();
        // Handler() binds to the current thread's looper, so the runnable runs after the current
        // message, once the show() call above has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                et_text.requestFocus();
                imm.showSoftInput(et_text, 0);
            }
        });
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
            // Filtering is passed to PlaylistAdapter only while the search box is expanded.
            // Returning true marks the change as handled.
            if (playlistAdapter != null) {
                if (!searchView.isIconified()) {
                    playlistAdapter.getFilter().filter(s);
                    playlistAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

}
