// Stands in for ExoPlayer's DefaultTrackSelector; a player that renders nothing selects nothing.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
