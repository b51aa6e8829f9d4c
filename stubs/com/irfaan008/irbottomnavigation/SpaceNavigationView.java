// Stands in for SpaceNavigationView: a bottom bar of the items added, with a centre button in the
// middle; taps go to its SpaceOnClickListener.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {
    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int current;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
    }

    /** Nothing to restore: the app saves none of the bar's state into the bundle. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        showItems();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /** Selects the item at index as a tap on it does; an index out of range does nothing. */
    public void changeCurrentItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        current = index;
        showItems();
        listener.onItemClick(index, items.get(index).name);
    }

    private void showItems() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2) {
                ImageView centre = new ImageView(getContext());
                centre.setImageResource(android.R.drawable.ic_media_play);
                centre.setOnClickListener(v -> listener.onCentreButtonClick());
                addView(centre, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(items.get(i).name);
            item.setCompoundDrawablesWithIntrinsicBounds(0, items.get(i).icon, 0, 0);
            item.setGravity(Gravity.CENTER);
            item.setAlpha(i == current ? 1f : 0.5f);
            item.setOnClickListener(v -> changeCurrentItem(index));
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
