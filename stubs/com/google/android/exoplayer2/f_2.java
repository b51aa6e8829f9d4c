// Stands in for ExoPlayer's playback error (shrunk f).
package com.google.android.exoplayer2;

public class f_2 extends Exception {
    public f_2(Throwable cause) {
        super(cause);
    }
}
