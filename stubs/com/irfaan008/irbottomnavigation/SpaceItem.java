// Stands in for SpaceNavigationView's SpaceItem: a name and a mipmap icon id.
package com.irfaan008.irbottomnavigation;

public class SpaceItem {
    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
