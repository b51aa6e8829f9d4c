package fm.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.t;

import fm.radio.kannadasongs.R;
import fm.radio.model.Album;

import java.util.ArrayList;

/**
 * Home-screen album strip: every entry is a real album, with no loading row and only one view
 * type.
 */
public class HomeAlbumsAdapter extends RecyclerView.a_2 {
    private Context context;
    private ArrayList<Album> albums;

    public HomeAlbumsAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.a_2
    public int a() {
        return this.albums.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.a_2
    public RecyclerView.x a(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the home album layout.
        return createViewHolder(parent, viewType);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.a_2
    public void a(RecyclerView.x holder, int position) {
        bindAlbum((HomeAlbumViewHolder) holder, position);
    }

    public void bindAlbum(HomeAlbumViewHolder holder, int position) {
        TextView titleView = holder.title;
        TextView typefaceSource = holder.title;
        // Style 1 keeps the current typeface and makes it bold.
        titleView.setTypeface(typefaceSource.getTypeface(), 1);
        holder.title.setText(this.albums.get(position).getName());
        // The placeholder is shown while the image loads.
        t.b().a(this.albums.get(position).getImage()).a(R.drawable.placeholder_song).a(holder.cover);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.a_2
    public long b(int position) {
        // Ids follow position.
        return position;
    }

    public HomeAlbumViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_home, parent, false);
        return new HomeAlbumViewHolder(layoutView);
    }

    class HomeAlbumViewHolder extends RecyclerView.x {
        RoundedImageView cover;
        TextView title;

        HomeAlbumViewHolder(View itemView) {
            super(itemView);
            this.cover = (RoundedImageView) itemView.findViewById(R.id.iv_albums);
            this.title = (TextView) itemView.findViewById(R.id.tv_album_name);
        }
    }
}
