// Stands in for ExoPlayer's file data source (shrunk k.p); only its exception a_2 is used.
package com.google.android.exoplayer2.k;

import java.io.IOException;

public final class p {
    public static class a_2 extends IOException {
        public a_2(IOException cause) {
            super(cause);
        }
    }
}
