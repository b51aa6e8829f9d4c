/*
 * Shows songs as cards with artwork, title and category in a RecyclerView. Each row's artwork is
 * looked up as an app resource named by the song's image field, with the launcher icon as
 * fallback. Tapping the artwork reports the row's current position to the supplied
 * ItemClickListener. The overflow button opens a popup whose one handled item adds the song to a
 * playlist through a PlaybackHelper built from the same context. Rows read straight from the list
 * passed to the constructor, which is kept by reference.
 */
package fm.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fm.radio.callback.ItemClickListener;
import fm.radio.kannadasongs.R;
import fm.radio.model.Song;
import fm.radio.utils.PlaybackHelper;

import java.util.ArrayList;

public class HomeSongsAdapter extends RecyclerView.Adapter {

    private ArrayList<Song> songs;
    private Context context;
    private ItemClickListener callback;

    private PlaybackHelper songActions;

    public HomeSongsAdapter(Context context, ArrayList<Song> songs, ItemClickListener callback) {
        this.context = context;
        this.songs = songs;
        this.callback = callback;
        this.songActions=new PlaybackHelper(context);
    }

    /**
     * The position is fixed when the menu opens, and the item handler reads songs at that index
     * when a choice is made.
     */
    private void showPopupMenu(ImageView view, final int position){

        PopupMenu popupMenu=new PopupMenu(context,view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.popup_add_song:
                        songActions.addToPlaylist(songs.get(position),true);
                        break;
                }
                // Returning true marks every click as handled, including any menu id the switch
                // does not list.
                return true;
            }
        });

        popupMenu.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindRecent((RecentSongHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class RecentSongHolder extends RecyclerView.ViewHolder {

        RoundedImageView artView;
        ImageView optionsButton;
        TextView titleView;
        TextView categoryView;

        RecentSongHolder(View itemView) {
            super(itemView);

            this.artView = itemView.findViewById(R.id.iv_recent);
            this.optionsButton= itemView.findViewById(R.id.iv_recent_more);
            this.titleView= itemView.findViewById(R.id.tv_recent_song);
            this.categoryView = itemView.findViewById(R.id.tv_recent_cat);

        }

    }

    public void bindRecent(final RecentSongHolder holder, int position){

        holder.titleView.setText(songs.get(position).getTitle());
        holder.categoryView.setText(songs.get(position).getCategory());
        // getIdentifier returns 0 when nothing matches, and with no default type passed the image
        // name must carry its own type, as in a type/name form. A 0 makes the load below go
        // straight to the launcher icon; a found resource shows the launcher icon only as a
        // placeholder while it loads.
        int artResource=context.getResources().getIdentifier(songs.get(position).getImage(),null,context.getPackageName());

        (artResource!=0
                ? Picasso.get().load(artResource).placeholder(R.drawable.ic_launcher)
                : Picasso.get().load(R.drawable.ic_launcher)).into(holder.artView);

        holder.artView.setContentDescription(songs.get(position).getTitle());
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, so a row that has moved since it was
                // bound still reports its current index.
                showPopupMenu(holder.optionsButton,holder.getAdapterPosition());
            }
        });

        holder.artView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    public RecentSongHolder createRecentHolder(ViewGroup parent, int viewType){

        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View contentView= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent,parent,false);
        return new RecentSongHolder(contentView);
    }

}
