/*
 * Feeds a RecyclerView with albums: each non-null entry becomes a row with a square cover, a bold
 * name and optionally the artist, and each null entry becomes a progress row. albums is the list
 * currently shown and allAlbums the full one; both start as the same list, and AlbumFilter swaps
 * albums for a name-matched copy or back to allAlbums and then redraws. getAlbum and isPlaceholder
 * index the shown list, so positions taken from the view line up with them.
 */
package fm.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fm.radio.kannadasongs.R;
import fm.radio.model.Album;
import fm.radio.utils.PlaybackHelper;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter {
    private AlbumFilter filter;
    private ArrayList<Album> albums;
    private ArrayList<Album> allAlbums;
    private Context context;
    private Boolean hideArtist;
    /**
     * Side length of every cover, used as both width and height of its layout params; set once in
     * the constructor.
     */
    private int imageSize = 0;
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    public AlbumsAdapter(Context context, ArrayList<Album> albums, Boolean hideArtist) {
        this.context = context;
        this.albums = albums;
        this.hideArtist = hideArtist;
        // Shares the caller's list rather than copying it, so both fields point at the same object
        // until a filter replaces albums.
        this.allAlbums = albums;
        PlaybackHelper imageSizeCalculator = new PlaybackHelper(context);
        this.imageSize = imageSizeCalculator.getColumnWidth(2, 5);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.albums.size();
    }

    // A null entry stands for the loading row.
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        return this.albums.get(position) != null ? 1 : 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 from getItemViewType is an album row; any other value gets the progress layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
            return new AlbumViewHolder(v);
        }
        View progressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
        return new ProgressViewHolder(progressView);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows have nothing to bind.
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder holderMoviePhoto = (AlbumViewHolder) holder;
            // Layout params are set on every bind so a recycled cover comes back square at
            // imageSize by imageSize.
            holderMoviePhoto.cover.setLayoutParams(new RelativeLayout.LayoutParams(this.imageSize, this.imageSize));
            holderMoviePhoto.albumName.setText(this.albums.get(position).getName());
            holderMoviePhoto.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get().load(this.albums.get(position).getImage()).placeholder(R.drawable.placeholder_song).into(holderMoviePhoto.cover);
            TextView nameView = holderMoviePhoto.albumName;
            TextView typefaceSource = holderMoviePhoto.albumName;
            // Style 1 is Typeface.BOLD, applied on top of the view's current typeface.
            nameView.setTypeface(typefaceSource.getTypeface(), 1);
            // With hideArtist true the artist view keeps whatever visibility the layout gives it.
            if (!this.hideArtist.booleanValue()) {
                // 0 is View.VISIBLE.
                holderMoviePhoto.artistName.setVisibility(0);
                holderMoviePhoto.artistName.setText(this.albums.get(holder.getAdapterPosition()).getArtist());
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever filtering shifts rows.
        return position;
    }

    public Filter getFilter() {
        // One filter is created on first use and the same instance is returned afterwards.
        if (this.filter == null) {
            this.filter = new AlbumFilter();
        }
        return this.filter;
    }

    public Album getAlbum(int position) {
        return this.albums.get(position);
    }

    public boolean isPlaceholder(int position) {
        return this.albums.get(position) == null;
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView artistName;
        TextView albumName;
        RoundedImageView cover;

        AlbumViewHolder(View itemView) {
            super(itemView);
            this.artistName = (TextView) itemView.findViewById(R.id.tv_album_artist);
            this.albumName = (TextView) itemView.findViewById(R.id.tv_album_name);
            this.cover = (RoundedImageView) itemView.findViewById(R.id.iv_albums);
        }
    }

    private class AlbumFilter extends Filter {
        private AlbumFilter() {
        }

        @Override // android.widget.Filter
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            ArrayList<Album> simpleList;
            CharSequence charSequence = constraint.toString().toLowerCase();
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // Matching is a case-insensitive substring test: the query "ROCK" becomes "rock" and
            // matches an album named "Classic Rock Hits".
            if (charSequence.toString().length() > 0) {
                ArrayList<Album> filteredList = new ArrayList<>();
                int size = AlbumsAdapter.this.allAlbums.size();
                for (int i = 0; i < size; i++) {
                    // A loading row has no name to match.
                    if (AlbumsAdapter.this.allAlbums.get(i) == null) continue;
                    if (((Album) AlbumsAdapter.this.allAlbums.get(i)).getName().toLowerCase().contains(charSequence)) {
                        filteredList.add(AlbumsAdapter.this.allAlbums.get(i));
                    }
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            } else {
                synchronized (this) {
                    // An empty query restores the full list itself, not a copy, so albums and
                    // allAlbums become the same object again.
                    filterResults.values = AlbumsAdapter.this.allAlbums;
                    simpleList = AlbumsAdapter.this.allAlbums;
                    filterResults.count = simpleList.size();
                }
            }
            return filterResults;
        }

        @Override // android.widget.Filter
        protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
            // Per android.widget.Filter this runs on the main thread after performFiltering has
            // finished on a worker thread, so the list swap and redraw happen together.
            AlbumsAdapter.this.albums = (ArrayList) filterResults.values;
            AlbumsAdapter.this.notifyDataSetChanged();
        }
    }
}
