// Stands in for SpaceNavigationView's SpaceOnClickListener.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {
    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);

    void onCentreButtonClick();
}
