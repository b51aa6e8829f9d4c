// Stands in for ExoPlayer's DefaultDataSourceFactory: its sources read a file path
// with no scheme or a file: URI from the file, and other URIs through java.net.URL (HTTP with the
// given user agent).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private Uri uri;
            private InputStream stream;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                if (uri.getScheme() == null || uri.getScheme().equals("file")) {
                    File file = new File(uri.getScheme() == null ? uri.toString() : uri.getPath());
                    stream = new FileInputStream(file);
                    return file.length();
                }
                URLConnection connection = new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                stream = connection.getInputStream();
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return stream.read(buffer, offset, readLength);
            }

            @Override
            public void close() throws IOException {
                if (stream != null) {
                    stream.close();
                }
            }

            @Override
            public Uri getUri() {
                return uri;
            }
        };
    }
}
