/*
 * Feeds a RecyclerView with songs, keeping a shown list songs and a full list allSongs that start
 * as the same list; SongFilter swaps songs for a title-matched copy or back. Each row shows the
 * title, a cover resolved from a resource name and the category, with an equalizer in place of the
 * cover for the song PlayerService is playing. Taps report the song's index in the full list
 * through ItemClickListener, and the options button opens a popup that adds to a playlist, removes
 * from playlistId when source is "playlist", or downloads the stream. Removing the last song calls
 * onUpdate on the listener.
 */
package fm.radio.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import fm.radio.callback.ItemClickListener;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.SecureFileStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecentSongsAdapter extends RecyclerView.Adapter {
    private SongFilter filter;
    private ArrayList<Song> songs;
    private ArrayList<Song> allSongs;
    private Context context;
    /**
     * Only the value "playlist" changes behaviour: the popup's first item then removes from
     * playlistId instead of adding.
     */
    private String source;
    private ItemClickListener listener;
    /**
     * Used here only for the network check and for adding a song to a playlist.
     */
    private PlaybackHelper imageSizeCalculator;
    private PlaylistStore playlistStore;
    /** Set by a "playlist" source's screen: the playlist shown, the only one a removal touches. */
    public String playlistId;
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    public RecentSongsAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String source) {
        this.songs = songs;
        this.allSongs = songs;
        this.context = context;
        this.source = source;
        this.listener = listener;
        this.imageSizeCalculator = new PlaybackHelper(context);
        this.playlistStore = new PlaylistStore(context);
    }

    // Position of the first song with this id in the unfiltered list, 0 if none matches.
    private int indexOfSong(String id) {
        int b = 0;
        // Example: with full ids [a, b, c] and a filter showing only c, tapping row 0 looks up c
        // and returns 2, so the listener receives 2, not 0.
        for (int i = 0; i < this.allSongs.size(); i++) {
            if (id.equals(this.allSongs.get(i).getId())) {
                b = i;
                break;
            }
        }
        return b;
    }

    /**
     * Fetches the song's stream in the background and saves it encrypted in the cache's temp
     * folder, where the downloads screen lists it, then says how it went.
     */
    private void download(final Song song) {
        // Returns early with a short toast (0 is Toast.LENGTH_SHORT) when offline, so no request
        // is made.
        if (!this.imageSizeCalculator.isNetworkAvailable()) {
            Toast.makeText(this.context, this.context.getString(R.string.err_internet_not_conn), 0).show();
            return;
        }
        // The player service, which also sets up the store, may not have run yet.
        SecureFileStore.getInstance().init(this.context.getApplicationContext(), "YOUR_SECRET_KEY");
        // The file name depends only on the song id, so downloading the same song again writes to
        // the same path.
        final File file = new File(this.context.getExternalCacheDir(), "temp/song_" + song.getId() + ".mp3");
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Creates the temp folder before writing; mkdirs just returns false when it
                // already exists.
                file.getParentFile().mkdirs();
                // execute blocks until the response arrives, which is why this runs in
                // doInBackground; try-with-resources closes the response on every path, including
                // the early returns.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(song.getPath()).build()).execute()) {
                    // Any unsuccessful status reports the server error and skips saving.
                    if (!response.isSuccessful()) {
                        return R.string.err_server;
                    }
                    SecureFileStore.getInstance().saveStreamEncrypted(file.getPath(), response.body().source(), song);
                    // Returns a string resource id rather than text so onPostExecute can build the
                    // toast from resources.
                    return R.string.downloaded;
                } catch (IOException e) {
                    return R.string.err_server;
                }
            }

            @Override
            protected void onPostExecute(Integer message) {
                // Runs on the main thread after doInBackground, where a toast may be shown.
                Toast.makeText(RecentSongsAdapter.this.context, RecentSongsAdapter.this.context.getString(message), 0).show();
            }
        }.execute();
    }

    private void showPopupMenu(ImageView view, final int position) {
        final PopupMenu popupMenu = new PopupMenu(this.context, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        menuInflater.inflate(R.menu.popup_song, menu);
        // The same menu item serves both cases: on a playlist screen it is relabelled, and the
        // click handler branches on source the same way.
        if (this.source.equals("playlist")) {
            popupMenu.getMenu().findItem(R.id.popup_add_song).setTitle(this.context.getString(R.string.remove));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.popup_add_song) {
                    if (!RecentSongsAdapter.this.source.equals("playlist")) {
                        RecentSongsAdapter.this.imageSizeCalculator.addToPlaylist((Song) RecentSongsAdapter.this.songs.get(position), (Boolean) true);
                    } else {
                        RecentSongsAdapter.this.playlistStore.removeFromPlaylist(RecentSongsAdapter.this.songs.get(position).getId(), playlistId, true);
                        // Removes the entry at the position captured when the menu opened, so that
                        // position must still point at this song.
                        // A filtered list is a copy, so the song leaves the full list as well.
                        if (RecentSongsAdapter.this.songs != RecentSongsAdapter.this.allSongs) {
                            RecentSongsAdapter.this.allSongs.remove(RecentSongsAdapter.this.songs.get(position));
                        }
                        // remove(int) removes by index; when songs and allSongs are the same list
                        // this also takes the song out of the full list, which is why the copy
                        // case is handled just above.
                        RecentSongsAdapter.this.songs.remove(position);
                        // Only this row is animated out instead of rebinding the whole list.
                        RecentSongsAdapter.this.notifyItemRemoved(position);
                        Toast.makeText(RecentSongsAdapter.this.context, RecentSongsAdapter.this.context.getString(R.string.remove_from_playlist), 0).show();
                        // Emptiness is judged on the full list, so a filter that merely hides
                        // every song does not trigger onUpdate.
                        if (RecentSongsAdapter.this.allSongs.size() == 0) {
                            RecentSongsAdapter.this.listener.onUpdate();
                        }
                    }
                }
                if (itemId == R.id.popup_download) {
                    // Reads from the shown list, so position refers to the row the user tapped.
                    RecentSongsAdapter.this.download(RecentSongsAdapter.this.songs.get(position));
                }
                // true marks the click as handled for every menu item.
                return true;
            }
        });
        popupMenu.show();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.songs.size();
    }

    // A null entry stands for the loading row.
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        return this.songs.get(position) != null ? 1 : 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_songs, parent, false);
            return new SongViewHolder(v);
        }
        View progressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
        return new ProgressViewHolder(progressView);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SongViewHolder) {
            final SongViewHolder holder = (SongViewHolder) viewHolder;
            holder.title.setText(this.songs.get(position).getTitle());
            String imagePath = this.songs.get(position).getImage();
            Resources resources = this.context.getResources();
            String packageName = this.context.getPackageName();
            // With a null type, getIdentifier needs the type inside the name, for example
            // "drawable/cover"; it returns 0 when no such resource exists.
            int imgId = resources.getIdentifier(imagePath, null, packageName);
            if (imgId != 0) {
                Picasso.get().load(imgId).placeholder(R.drawable.ic_launcher).into(holder.cover);
            } else {
                // Songs whose image names no resource get the launcher icon.
                Picasso.get().load(R.drawable.ic_launcher).into(holder.cover);
            }
            // The song that is playing shows the equalizer instead of its cover.
            if (!PlayerService.isPlaying() || !AppState.stations.get(AppState.selectedIndex).getId().equals(this.songs.get(position).getId())) {
                // 0 is View.VISIBLE and 8 is View.GONE; stopping the bars keeps a recycled row
                // from still animating for a song that is not playing.
                holder.cover.setVisibility(0);
                holder.equalizer.setVisibility(8);
                holder.equalizer.stopBars();
            } else {
                holder.cover.setVisibility(8);
                holder.equalizer.setVisibility(0);
                holder.equalizer.animateBars();
            }
            // Prefers the category name and falls back to the raw category value when the name is
            // null.
            if (this.songs.get(position).getCategoryName() != null) {
                holder.category.setText(this.songs.get(position).getCategoryName());
            } else {
                holder.category.setText(this.songs.get(position).getCategory());
            }
            // Listeners are set again on every bind, replacing those of the previous song on a
            // recycled row, and read the position at click time rather than using the bound
            // position.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    int max = RecentSongsAdapter.this.songs.size();
                    int i = holder.getAdapterPosition();
                    // The tapped row may no longer exist in a shortened list, so its position is
                    // checked against the current size; a row whose removal is still animating has
                    // no position at all.
                    if (max > i && i != RecyclerView.NO_POSITION) {
                        ItemClickListener itemClickListener = RecentSongsAdapter.this.listener;
                        RecentSongsAdapter recentSongsAdapter = RecentSongsAdapter.this;
                        itemClickListener.onItemClick(recentSongsAdapter.indexOfSong(recentSongsAdapter.songs.get(holder.getAdapterPosition()).getId()));
                    }
                }
            });
            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // The position is read when tapped, not when bound, so the popup acts on the
                    // row's current place after earlier removals.
                    int i = holder.getAdapterPosition();
                    RecentSongsAdapter.this.showPopupMenu(((SongViewHolder) holder).optionsButton, i);
                }
            });
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        // Ids are positions, so they shift after a removal or a filter.
        return position;
    }

    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new SongFilter();
        }
        return this.filter;
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView cover;
        EqualizerView equalizer;
        ImageView optionsButton;
        TextView category;
        TextView title;

        SongViewHolder(View itemView) {
            super(itemView);
            this.container = (RelativeLayout) itemView.findViewById(R.id.ll_songlist);
            this.title = (TextView) itemView.findViewById(R.id.tv_songlist_name);
            this.equalizer = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
            this.category = (TextView) itemView.findViewById(R.id.tv_songlist_cat);
            this.cover = (ImageView) itemView.findViewById(R.id.iv_songlist);
            this.optionsButton = (ImageView) itemView.findViewById(R.id.iv_songlist_option);
        }
    }

    private class SongFilter extends Filter {
        private SongFilter() {
        }

        @Override // android.widget.Filter
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            ArrayList<Song> simpleList;
            CharSequence charSequence = constraint.toString().toLowerCase();
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // Same rule as the album filter but on titles: the query "Love" becomes "love" and
            // matches "Endless Love".
            if (charSequence.toString().length() > 0) {
                ArrayList<Song> filteredList = new ArrayList<>();
                int size = RecentSongsAdapter.this.allSongs.size();
                for (int i = 0; i < size; i++) {
                    // A loading row has no title to match.
                    if (RecentSongsAdapter.this.allSongs.get(i) == null) continue;
                    if (((Song) RecentSongsAdapter.this.allSongs.get(i)).getTitle().toLowerCase().contains(charSequence)) {
                        filteredList.add(RecentSongsAdapter.this.allSongs.get(i));
                    }
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            } else {
                synchronized (this) {
                    // An empty query gives back allSongs itself, so songs and allSongs become the
                    // same list again, which the removal code checks by reference.
                    filterResults.values = RecentSongsAdapter.this.allSongs;
                    simpleList = RecentSongsAdapter.this.allSongs;
                    filterResults.count = simpleList.size();
                }
            }
            return filterResults;
        }

        @Override // android.widget.Filter
        protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
            // Per android.widget.Filter this runs on the main thread after performFiltering has
            // finished on a worker thread.
            RecentSongsAdapter.this.songs = (ArrayList) filterResults.values;
            RecentSongsAdapter.this.notifyDataSetChanged();
        }
    }
}
