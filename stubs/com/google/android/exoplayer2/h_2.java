// Stands in for ExoPlayer's player factory (shrunk h).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.j.c;

public final class h_2 {
    public static g_2 a(Context context, c trackSelector) {
        Looper looper = Looper.myLooper();
        return new g_2(looper != null ? looper : Looper.getMainLooper());
    }
}
