/*
 * Shows artists as round image tiles in a RecyclerView, and draws a loading row for each null list
 * entry. The constructor keeps the caller's list as both the full list and the shown list. The
 * filter from getFilter builds a matching subset off the UI thread, and publishResults swaps it in
 * as the shown list, while the full list stays the source for every later search. Tile size is
 * computed once in the constructor and applied again on every bind. getItem reads the shown list,
 * so its positions match what is on screen.
 */
package fm.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fm.radio.kannadasongs.R;
import fm.radio.model.Artist;
import fm.radio.utils.PlaybackHelper;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Full list that every search runs against; it holds the caller's reference and is never
     * replaced.
     */
    private ArrayList<Artist> allItems;
    /**
     * List currently on screen; it starts as the same object as allItems and is replaced by each
     * published filter result.
     */
    private ArrayList<Artist> items;
    private Context context;
    private Boolean enabled;
    /**
     * Side length of every square tile, computed once from PlaybackHelper and reused for every
     * bind.
     */
    private int imageSize = 0;
    private CategoryFilter filter;

    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_PROGRESS = 0;

    /**
     * No copy is made, so changes the caller later makes to the list appear here once the adapter
     * is notified of them.
     */
    public CategoryAdapter(Context context, ArrayList<Artist> items, Boolean enabled) {
        this.context = context;
        this.items = items;
        this.allItems = items;
        this.enabled = enabled;
        imageSize = new PlaybackHelper(context).calculateItemSize(3, 20);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        TextView title;
        RoundedImageView image;
        ImageView badge;
        CardView card;

        LinearLayout wrapper;
        View content;

        CategoryHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.tv_cat);
            image = (RoundedImageView) view.findViewById(R.id.iv_cat);
            badge = (ImageView) view.findViewById(R.id.iv);
            card = (CardView) view.findViewById(R.id.cv_cat);

            wrapper = (LinearLayout) view.findViewById(R.id.ll);
            content = (View) view.findViewById(R.id.view_cat);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row
        return (items.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_PROGRESS);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so a null entry gets the progress layout and any
        // artist gets the tile layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_cat, parent, false);
            return new CategoryHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows need no data, so only tiles are filled in.
        if (holder instanceof CategoryHolder) {
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            // Every size and visibility is set again on each bind because holders are recycled
            // between rows.
            categoryHolder.badge.setVisibility(View.GONE);
            categoryHolder.content.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            categoryHolder.image.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            categoryHolder.card.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            // Half the side as corner radius turns the square card and image into circles; a side
            // of 240 gives a radius of 120, and integer division drops the half for odd sizes.
            categoryHolder.card.setRadius(imageSize / 2);
            categoryHolder.image.setCornerRadius(imageSize / 2);

            // Reads items rather than allItems, so a position in a filtered list shows the
            // filtered artist.
            categoryHolder.title.setText(items.get(position).getName());
            categoryHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso shows the placeholder while loading, and a new load into a recycled
            // ImageView replaces the earlier request for that view.
            Picasso.get().load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.placeholder_artist)
                    .into(categoryHolder.image);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the shown list changes.
        return position;
    }

    public Filter getFilter() {
        // Created on first use and reused, so all searches go through one filter.
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    private class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both the query and each name makes the match case-insensitive; a null
            // constraint throws here. Example: the query "DRI" becomes "dri" and matches a name
            // "Night Drive", since "night drive" contains it.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Artist> filteredItems = new ArrayList<>();

                for (int i = 0, l = allItems.size(); i < l; i++) {
                    // A loading row has no name to match.
                    if (allItems.get(i) == null) continue;
                    String filterableString = allItems.get(i).getName();
                    if (filterableString.toLowerCase().contains(constraint))
                        filteredItems.add(allItems.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query returns allItems itself rather than a copy, so clearing the
                // search makes items and allItems the same object again.
                synchronized (this) {
                    result.values = allItems;
                    result.count = allItems.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread once performFiltering finishes; the whole list is redrawn
            // because the result can differ at any position.
            items = (ArrayList<Artist>) results.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Reads the shown list, so a position taken from the screen yields the artist shown there, or
     * null for a loading row.
     */
    public Artist getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Holder for the loading row used for null entries; onBindViewHolder leaves it exactly as
     * inflated.
     */
    private static class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
