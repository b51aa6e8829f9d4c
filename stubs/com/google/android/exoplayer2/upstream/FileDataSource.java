// Stands in for ExoPlayer's FileDataSource; only its FileDataSourceException is used.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class FileDataSource {
    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
