/*
 * Shows a checkable list of songs and records which ones the user picked, by song id. A tap on the
 * row or on the check box toggles the song's id in selectedIds and moves selectedCount by one,
 * then calls the listener with 0. selectAll sets or clears every id at once, and getSelectedSongs
 * maps the stored ids back to Song objects from the same list. Selection lives only in this
 * adapter and is not written into the Song objects.
 */
package fm.radio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fm.radio.kannadasongs.R;
import fm.radio.callback.ItemClickListener;
import fm.radio.model.Song;
import fm.radio.utils.PlaybackHelper;

import java.util.ArrayList;

public class SelectableSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ids are kept in the order they were picked. When a row is rebound, its check box state is
     * read from this list, not from the view.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();
    private Context context = null;
    private ItemClickListener listener = null;
    private PlaybackHelper urlHelper = null;
    /**
     * Changes in step with selectedIds in every toggle and in selectAll, so it equals
     * selectedIds.size() as long as the selection only changes through this class.
     */
    private int selectedCount = 0;

    /**
     * The action argument is accepted but not stored.
     */
    public SelectableSongsAdapter(Context context, ArrayList<Song> results, ItemClickListener listener, String action) {
        this.songs = results;
        this.context = context;
        this.listener = listener;
        urlHelper = new PlaybackHelper(context);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSongViewHolder(viewGroup, i);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions. Since setHasStableIds is never called here, the
        // RecyclerView does not use them to match items.
        return position;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindSongHolder((SelectableSongsAdapter.SongViewHolder) viewHolder, i);
    }

    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_selectable_songs, parent, false);
        return new SongViewHolder(inflatedView);
    }

    public void bindSongHolder(final SongViewHolder holder, final int position) {
        holder.nameText.setText(songs.get(position).getTitle());
        holder.durationText.setText(songs.get(position).getDuration());
        // getImageId() must be a numeric string, or parseInt throws NumberFormatException while
        // the row is being bound.
        Picasso.get().load(urlHelper.getImageUrl(Integer.parseInt(songs.get(position).getImageId()))).
                placeholder(R.drawable.placeholder_song).
                into(holder.songImage);

        holder.categoryText.setText(songs.get(position).getCategory());
        // The checked state comes from selectedIds, so a recycled row shows its own song's state.
        // If two songs share an id, both rows show as checked.
        holder.selectBox.setChecked(selectedIds.contains(songs.get(holder.getAdapterPosition()).getId()));

        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // A row tap toggles the id and then calls notifyItemChanged, so the rebind redraws
                // the check box from the list. remove(Object) drops only the first matching id.
                if (selectedIds.contains(songs.get(holder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    selectedIds.remove(songs.get(holder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedIds.add(songs.get(holder.getAdapterPosition()).getId());
                }
                notifyItemChanged(holder.getAdapterPosition());
                // The listener always receives 0 as its argument.
                listener.onItemClick(0);
            }
        });

        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // By the time this runs, the CheckBox has already flipped its own state, so no
                // rebind is requested. Only the id list and the count change.
                if (selectedIds.contains(songs.get(holder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    selectedIds.remove(songs.get(holder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedIds.add(songs.get(holder.getAdapterPosition()).getId());
                }
                listener.onItemClick(0);
            }
        });

    }

    public void selectAll(Boolean isSelectAll) {
        if (isSelectAll) {
            selectedCount = songs.size();
            // start from an empty selection so no id is added twice
            selectedIds.clear();
            for (int i = 0; i < songs.size(); i++) {
                selectedIds.add(songs.get(i).getId());
            }
        } else {
            selectedIds.clear();
            selectedCount = 0;
        }
        // notifyDataSetChanged rebinds every visible row, so all check boxes follow the new
        // selection.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Walks selectedIds in pick order and, for each id, adds every song with that id. For example,
     * selectedIds [b, a] over songs [a, b, c] gives [b, a]. This costs ids times songs
     * comparisons.
     */
    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> selectedSongs = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            for (int j = 0; j < songs.size(); j++) {
                if (selectedIds.get(i).equals(songs.get(j).getId())) {
                    selectedSongs.add(songs.get(j));
                }
            }
        }
        return selectedSongs;
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout selectLayout;
        TextView nameText;
        TextView durationText;
        TextView categoryText;
        CheckBox selectBox;
        ImageView songImage;

        SongViewHolder(View v) {
            super(v);
            selectLayout = (RelativeLayout) v.findViewById(R.id.ll_select);
            nameText = (TextView) v.findViewById(R.id.tv_songlist_name);
            durationText = (TextView) v.findViewById(R.id.tv_songlist_duration);
            categoryText = (TextView) v.findViewById(R.id.tv_songlist_cat);

            selectBox = (CheckBox) v.findViewById(R.id.cb_select);
            songImage = (ImageView) v.findViewById(R.id.iv_songlist);
        }
    }

}
