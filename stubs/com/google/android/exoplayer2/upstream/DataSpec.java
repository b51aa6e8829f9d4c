// Stands in for ExoPlayer's DataSpec: the part of a URI a data source is opened for.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    /** Position of the first byte to read. */
    public final long position;
    /** Number of bytes to read; -1 reads to the end. */
    public final long length;

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
