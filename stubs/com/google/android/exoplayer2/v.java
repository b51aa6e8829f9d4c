// Stands in for ExoPlayer's player interface (shrunk v); only its event listener a_2 is used.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.h.p;
import com.google.android.exoplayer2.j.g;

public interface v {
    interface a_2 {
        void a(ad timeline, Object manifest, int reason);

        void a(p trackGroups, g trackSelections);

        void a(boolean isLoading);

        /** State change: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void a(boolean playWhenReady, int playbackState);

        void a_(int reason);

        void a(u parameters);

        void a(f_2 error);

        void a();
    }
}
