// Stands in for ExoPlayer's ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    /**
     * The context and track selector are ignored here.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        Looper looper = Looper.myLooper();
        return new SimpleExoPlayer(looper != null ? looper : Looper.getMainLooper());
    }
}
