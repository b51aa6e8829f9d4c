// Stands in for ExoPlayer's track selector (shrunk j.c); a player that renders nothing selects nothing.
package com.google.android.exoplayer2.j;

public final class c {
    public c(a_2.a_3 trackSelectionFactory) {
    }
}
