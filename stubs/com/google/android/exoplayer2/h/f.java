// Stands in for ExoPlayer's extractor media source (shrunk h.f): the URI and the factory of the
// data source the player reads it through.
package com.google.android.exoplayer2.h;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.e.h_2;
import com.google.android.exoplayer2.k.g;

public final class f {
    public final Uri uri;
    public final g.a_2 dataSourceFactory;

    public f(Uri uri, g.a_2 dataSourceFactory, h_2 extractorsFactory, Handler eventHandler,
             Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
