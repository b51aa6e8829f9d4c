/*
 * Shows saved playlists in a RecyclerView as rows with a title, four cover images and a menu
 * button, plus a filter for searching by name. Tapping a row reports its current position to the
 * ItemClickListener. The menu's remove option deletes the playlist through PlaylistStore, drops it
 * from both the shown list and the full list, and calls onUpdate once none are left. The
 * useDirectUrls flag decides whether covers load as URLs or as song ids resolved to album art
 * through PlaybackHelper, and it is also passed on removal. Filtering replaces the shown list,
 * while the full list stays the search source.
 */
package fm.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fm.radio.callback.ItemClickListener;
import fm.radio.kannadasongs.R;
import fm.radio.model.Playlist2;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter {

    /**
     * Full list searched by the filter; it is the caller's list, kept without copying.
     */
    private ArrayList<Playlist2> allPlaylists;
    /**
     * List on screen; it is the same object as allPlaylists until a non-empty search publishes a
     * new list, and again after an empty search.
     */
    private ArrayList<Playlist2> playlists;
    private ItemClickListener listener;
    private Context context;
    private PlaylistStore playlistStore;
    /**
     * Chooses how bindHolder reads covers and is passed to PlaylistStore.removePlaylist.
     */
    private Boolean useDirectUrls;
    private PlaybackHelper imageResolver;
    /**
     * Row height applied on every bind, computed once here.
     */
    private int imageHeight = 0;
    private PlaylistFilter filter;

    public PlaylistAdapter(Context context, ArrayList<Playlist2> playlists, ItemClickListener listener, Boolean useDirectUrls) {
        this.playlists = playlists;
        this.allPlaylists = playlists;
        this.context = context;
        this.useDirectUrls = useDirectUrls;
        this.listener = listener;
        playlistStore = new PlaylistStore(context);
        imageResolver = new PlaybackHelper(context);
        imageHeight = imageResolver.calculateItemSize(2, 5);
    }

    /**
     * position is the adapter position read when the menu button was tapped, and it indexes
     * playlists, the shown list.
     */
    private void showPopupMenu(ImageView view, final int position) {
        // Create a PopupMenu, giving it the clicked view for an anchor
        PopupMenu popup = new PopupMenu(context, view);
        // Inflate our menu resource into the PopupMenu's Menu
        popup.getMenuInflater().inflate(R.menu.popup_playlist, popup.getMenu());
        // Set a click listener for our popup menu item
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_option_playlist) {
                    // The store is updated first, using the id of the playlist still at position.
                    playlistStore.removePlaylist(playlists.get(position).getId(), useDirectUrls);
                    // A filtered list is a copy, so the playlist leaves the full list as well.
                    if (playlists != allPlaylists) allPlaylists.remove(playlists.get(position));
                    // The full list is updated before this line because that step reads
                    // playlists.get(position), which is gone afterwards. Example: with full list
                    // [A, B, C, D] and shown list [B, D], removing position 1 takes D out of the
                    // full list, leaving [A, B, C], and then the shown list becomes [B].
                    playlists.remove(position);
                    // Only the removed row animates out, and the rows below shift up by one.
                    notifyItemRemoved(position);
                    Toast.makeText(context, context.getString(R.string.remove_playlist), Toast.LENGTH_SHORT).show();
                    // onUpdate fires only after a removal empties the list, never for a list
                    // that starts empty.
                    if (allPlaylists.size() == 0)
                        listener.onUpdate();
                }
                // Returning true marks every menu click as handled.
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so a search shrinks the row count.
        return playlists.size();
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView title;
        ImageView moreButton;
        ImageView firstCover;
        ImageView secondCover;
        ImageView thirdCover;
        ImageView fourthCover;

        PlaylistHolder(View view) {
            super(view);

            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_myplaylist);
            title = (TextView) view.findViewById(R.id.tv_myplaylist);
            moreButton = (ImageView) view.findViewById(R.id.iv_more_myplaylist);
            firstCover = (ImageView) view.findViewById(R.id.iv_myplaylist1);
            secondCover = (ImageView) view.findViewById(R.id.iv_myplaylist2);
            thirdCover = (ImageView) view.findViewById(R.id.iv_myplaylist3);
            fourthCover = (ImageView) view.findViewById(R.id.iv_myplaylist4);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PlaylistHolder) holder, position);
    }

    public void bindHolder(final PlaylistHolder holder, final int position) {
        holder.title.setText(playlists.get(position).getName());

        // Covers are either direct URLs or song ids that still need resolving
        if (useDirectUrls) {
            // Covers are used from last to first, so index 3 fills the first image and index 0 the
            // fourth; each playlist needs at least four covers, or get throws.
            Picasso.get().load(playlists.get(position).getCovers().get(3))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.firstCover);
            Picasso.get().load(playlists.get(position).getCovers().get(2))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.secondCover);
            Picasso.get().load(playlists.get(position).getCovers().get(1))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thirdCover);
            Picasso.get().load(playlists.get(position).getCovers().get(0))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.fourthCover);
        } else {
            // Here each cover must be a decimal song id, or Integer.parseInt throws
            // NumberFormatException; the number goes to getAlbumArtUri to get the image source.
            Picasso.get().load(imageResolver.getAlbumArtUri(Integer.parseInt(playlists.get(position).getCovers().get(3))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.firstCover);
            Picasso.get().load(imageResolver.getAlbumArtUri(Integer.parseInt(playlists.get(position).getCovers().get(2))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.secondCover);
            Picasso.get().load(imageResolver.getAlbumArtUri(Integer.parseInt(playlists.get(position).getCovers().get(1))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thirdCover);
            Picasso.get().load(imageResolver.getAlbumArtUri(Integer.parseInt(playlists.get(position).getCovers().get(0))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.fourthCover);
        }


        // Width fills the parent and height is the precomputed imageHeight; both are reset on each
        // bind because holders are recycled.
        holder.itemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so rows that shifted after a removal report
                // their current index. During a removal animation it is NO_POSITION (-1), and the
                // tap opens nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        // Each bind sets new listeners, replacing the ones left from the holder's previous row.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so the menu acts on the row's current index.
                showPopupMenu(holder.moreButton, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a removal.
        return position;
    }

    /**
     * viewType is ignored, since every row uses the playlist layout.
     */
    public PlaylistHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_my_playlist, parent, false);
        return new PlaylistHolder(view);
    }

    public Filter getFilter() {
        // One filter is created on first use and reused for every search.
        if (filter == null) {
            filter = new PlaylistFilter();
        }
        return filter;
    }

    private class PlaylistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing the query and each name makes the match case-insensitive; the constraint
            // and every playlist name must be non-null. Example: the query "MIX" becomes "mix" and
            // matches "Morning Mix".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // A non-empty query builds a new list, so afterwards playlists is a copy, and a
            // removal must also update allPlaylists.
            if (constraint.toString().length() > 0) {
                ArrayList<Playlist2> filteredItems = new ArrayList<>();

                for (int i = 0, l = allPlaylists.size(); i < l; i++) {
                    String filterableString = allPlaylists.get(i).getName();
                    if (filterableString.toLowerCase().contains(constraint))
                        filteredItems.add(allPlaylists.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query hands back allPlaylists itself, so the shown and full lists
                // become one object again and a removal needs only one remove call.
                synchronized (this) {
                    result.values = allPlaylists;
                    result.count = allPlaylists.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread. After a filtered result, removals take the playlist out of
            // allPlaylists separately.
            playlists = (ArrayList<Playlist2>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the shown list, so a position from onItemClick gives the playlist on screen even while
     * a search is active.
     */
    public Playlist2 getItem(int pos) {
        return playlists.get(pos);
    }
}
