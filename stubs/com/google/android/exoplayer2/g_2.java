// Stands in for ExoPlayer's player (shrunk g): it plays no sound. It reads the prepared source on a
// background thread and reports ready, ended and errors to its listeners on the thread that made it.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.ArrayList;

public class g_2 {
    private final Handler handler;
    private final ArrayList<v.a_2> listeners = new ArrayList<>();
    private volatile boolean playWhenReady;
    // 1 idle, 2 buffering, 3 ready, 4 ended
    private int state = 1;
    private f source;
    private volatile Loader loader;

    g_2(Looper looper) {
        handler = new Handler(looper);
    }

    public void a(v.a_2 listener) {
        listeners.add(listener);
    }

    /** Prepares: reads the source from its start. */
    public void a(f mediaSource) {
        source = mediaSource;
        loader = new Loader(mediaSource);
        loader.start();
        update(playWhenReady, 2);
    }

    public void a(boolean playWhenReady) {
        update(playWhenReady, state);
    }

    public boolean a() {
        return playWhenReady;
    }

    public boolean isPlaying() {
        return playWhenReady && state == 3;
    }

    /**
     * Without a decoder the byte at a time is unknown, so a seek reads the source again from its
     * start.
     */
    public void a(long positionMs) {
        if (state != 1) {
            a(source);
        }
    }

    public void b() {
        loader = null;
        update(playWhenReady, 1);
    }

    public void c() {
        b();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void update(boolean playWhenReady, int state) {
        if (playWhenReady == this.playWhenReady && state == this.state) {
            return;
        }
        this.playWhenReady = playWhenReady;
        this.state = state;
        for (v.a_2 listener : listeners) {
            listener.a(playWhenReady, state);
        }
    }

    private class Loader extends Thread {
        private final f source;

        Loader(f source) {
            this.source = source;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                g dataSource = source.dataSourceFactory.a();
                try {
                    dataSource.open(new DataSpec(source.uri, 0, -1));
                    byte[] buffer = new byte[8192];
                    boolean ready = false;
                    int length;
                    while ((length = dataSource.read(buffer, 0, buffer.length)) != -1) {
                        if (!ready && length > 0) {
                            ready = true;
                            post(3, null);
                        }
                        // like a renderer, it takes in more data only while playing
                        while (!playWhenReady && loader == this) {
                            Thread.sleep(100);
                        }
                        if (loader != this) {
                            return;
                        }
                    }
                    post(4, null);
                } finally {
                    dataSource.close();
                }
            } catch (Exception e) {
                post(1, e);
            }
        }

        /** Runs on the player's thread; dropped once this load was replaced or stopped. */
        private void post(final int newState, final Exception error) {
            handler.post(() -> {
                if (loader != this) {
                    return;
                }
                if (newState != 3) {
                    loader = null;
                }
                update(playWhenReady, newState);
                if (error != null) {
                    for (v.a_2 listener : listeners) {
                        listener.a(new f_2(error));
                    }
                }
            });
        }
    }
}
