/*
 * Lists playlists by name in a RecyclerView, one text row each. Tapping a name passes that row's
 * position at tap time to the ItemClickListener, which resolves the playlist itself. The list
 * given to the constructor is kept by reference in both fields, and rows are read from songs.
 */
package fm.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.radio.callback.ItemClickListener;
import fm.radio.kannadasongs.R;
import fm.radio.model.Playlist2;
import fm.radio.utils.PlaylistStore;

import java.util.ArrayList;

public class PlaylistDialogAdapter extends RecyclerView.Adapter {

    /**
     * The playlists shown; getItemCount and binding both read it.
     */
    private ArrayList<Playlist2> songs;
    private ArrayList<Playlist2> allItems;
    private Context context;

    private ItemClickListener callback;
    private PlaylistStore playlistDatabase;

    public PlaylistDialogAdapter(Context context, ArrayList<Playlist2> songs, ItemClickListener callback) {
        this.songs = songs;
        this.allItems= songs;
        this.context = context;
        this.callback = callback;
        this.playlistDatabase= new PlaylistStore(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaylistHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindPlaylist((PlaylistHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        PlaylistHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.textView_playlist_dialog);

        }

    }

    public void bindPlaylist(final PlaylistHolder holder, int position){

        holder.titleView.setText(songs.get(position).getName());
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the current index, so a row shifted since binding still
                // reports where it now is.
                callback.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if rows before it are added or removed.
        return position;
    }

    public PlaylistHolder createPlaylistHolder(ViewGroup parent, int viewType){

        // attachToRoot is false because RecyclerView adds the row view itself.
        View contentView= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist_dialog,parent,false);
        return new PlaylistHolder(contentView);
    }

}
