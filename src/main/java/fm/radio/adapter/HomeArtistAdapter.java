/*
 * Lists artists in a RecyclerView, each row showing a name and an image loaded by Picasso.
 * onCreateViewHolder and onBindViewHolder only delegate to the public createHolder and bindHolder,
 * which inflate the one row layout and fill it from the list given to the constructor.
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
import fm.radio.model.Artist;

import java.util.ArrayList;

public class HomeArtistAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, held without a copy; changes to it show only after the adapter is
     * notified.
     */
    private ArrayList<Artist> artists;
    private Context context;

    public HomeArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    class ArtistHolder extends RecyclerView.ViewHolder {

        TextView title;
        RoundedImageView image;

        ArtistHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.tv_home_artist);
            image = (RoundedImageView) view.findViewById(R.id.iv_home_artist);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns an ArtistHolder.
        bindHolder((ArtistHolder) holder, position);
    }

    /**
     * Sets the name and starts the image load; the placeholder shows until the image arrives.
     */
    public void bindHolder(final ArtistHolder holder1, final int position) {
        holder1.title.setText(artists.get(position).getName());

        Picasso.get().load(artists.get(position).getImageUrl())
                .placeholder(R.drawable.placeholder_artist)
                .into(holder1.image);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not tied to a particular artist.
        return position;
    }

    /**
     * viewType is ignored, since every row uses the same layout.
     */
    public ArtistHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_home_artist, parent, false);
        return new ArtistHolder(view);
    }
}
