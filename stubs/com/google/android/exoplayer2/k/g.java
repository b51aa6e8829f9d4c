// Stands in for ExoPlayer's data source (shrunk k.g, also named upstream.DataSource) and its
// factory a_2.
package com.google.android.exoplayer2.k;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface g {
    /** Returns the number of bytes that can be read, or -1 if unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or -1 at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;

    Uri getUri();

    interface a_2 {
        g a();
    }
}
