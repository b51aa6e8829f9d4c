// Stands in for SpaceNavigationView's item (shrunk f): a name and a mipmap icon id.
package com.irfaan008.irbottomnavigation;

public class f {
    final String name;
    final int icon;

    public f(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
