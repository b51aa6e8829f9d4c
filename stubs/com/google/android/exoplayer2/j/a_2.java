// Stands in for ExoPlayer's adaptive track selection (shrunk j.a) and its factory a_3.
package com.google.android.exoplayer2.j;

import com.google.android.exoplayer2.k.k;

public final class a_2 {
    public static final class a_3 {
        public a_3(k bandwidthMeter) {
        }
    }
}
