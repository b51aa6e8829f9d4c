/*
 * Feeds a RecyclerView with albums in a single row type: createHolder inflates layout_albums_home
 * whatever the view type, and bindAlbum sets the bold name and loads the cover with Picasso,
 * showing a placeholder until the image arrives. There is no filter and no progress row here, so
 * every entry must be non-null for bindAlbum to read its name and image.
 */
package fm.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fm.radio.kannadasongs.R;
import fm.radio.model.Album;

import java.util.ArrayList;

public class HomeAlbumsAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Album> albums;

    public HomeAlbumsAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.albums.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever makes HomeAlbumViewHolder instances.
        bindAlbum((HomeAlbumViewHolder) holder, position);
    }

    public void bindAlbum(HomeAlbumViewHolder holder, int position) {
        TextView titleView = holder.title;
        TextView typefaceSource = holder.title;
        // Style 1 is Typeface.BOLD, applied on top of the view's current typeface.
        titleView.setTypeface(typefaceSource.getTypeface(), 1);
        holder.title.setText(this.albums.get(position).getName());
        Picasso.get().load(this.albums.get(position).getImage()).placeholder(R.drawable.placeholder_song).into(holder.cover);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        // The position doubles as the id; this adapter never changes the list, so ids only move if
        // the caller changes it.
        return position;
    }

    public HomeAlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_home, parent, false);
        return new HomeAlbumViewHolder(layoutView);
    }

    class HomeAlbumViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView cover;
        TextView title;

        HomeAlbumViewHolder(View itemView) {
            super(itemView);
            this.cover = (RoundedImageView) itemView.findViewById(R.id.iv_albums);
            this.title = (TextView) itemView.findViewById(R.id.tv_album_name);
        }
    }
}
