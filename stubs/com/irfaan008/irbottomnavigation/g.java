// Stands in for SpaceNavigationView's click listener (shrunk g).
package com.irfaan008.irbottomnavigation;

public interface g {
    /** An item was tapped. */
    void a(int itemIndex, String itemName);

    void b(int itemIndex, String itemName);

    /** The centre button was tapped. */
    void a();
}
