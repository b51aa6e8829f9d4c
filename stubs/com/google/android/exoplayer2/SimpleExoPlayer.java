// Stands in for ExoPlayer's SimpleExoPlayer: it plays no sound. It reads the prepared source on a
// background thread and reports ready, ended and errors to its listeners on the thread that made it.
// It takes the stream's own playing time: a WAV stream's data lasts by its header's byte rate, and
// that time passes with the clock only while it plays; a stream without a WAV header plays as it
// arrives, as a live one does.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SimpleExoPlayer {
    private final Handler handler;
    private final ArrayList<Player.EventListener> listeners = new ArrayList<>();
    private volatile boolean playWhenReady;
    // 1 idle, 2 buffering, 3 ready, 4 ended
    private volatile int state = 1;
    private ExtractorMediaSource source;
    private volatile Loader loader;

    SimpleExoPlayer(Looper looper) {
        handler = new Handler(looper);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Prepares: reads the source from its start. */
    public void prepare(ExtractorMediaSource mediaSource) {
        source = mediaSource;
        loader = new Loader(mediaSource);
        loader.start();
        update(playWhenReady, 2);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public boolean isPlaying() {
        return playWhenReady && state == 3;
    }

    /**
     * Without a decoder the byte at a time is unknown, so a seek reads the source again from its
     * start.
     */
    public void seekTo(long positionMs) {
        if (state != 1) {
            prepare(source);
        }
    }

    public void stop() {
        loader = null;
        update(playWhenReady, 1);
    }

    public void release() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void update(boolean playWhenReady, int state) {
        if (playWhenReady == this.playWhenReady && state == this.state) {
            return;
        }
        this.playWhenReady = playWhenReady;
        this.state = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private class Loader extends Thread {
        private final ExtractorMediaSource source;

        Loader(ExtractorMediaSource source) {
            this.source = source;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                DataSource dataSource = source.dataSourceFactory.createDataSource();
                try {
                    dataSource.open(new DataSpec(source.uri, 0, -1));
                    byte[] buffer = new byte[8192];
                    boolean ready = false;
                    long taken = 0;
                    long byteRate = 0;
                    long played = 0;
                    long clock = System.currentTimeMillis();
                    int length;
                    // the first 44 bytes, a WAV header's, stay at the start of the buffer
                    while ((length = dataSource.read(buffer, (int) Math.min(taken, 44), buffer.length - 44)) != -1) {
                        if (!ready && length > 0) {
                            ready = true;
                            post(3, null);
                        }
                        if (taken < 44 && taken + length >= 44) {
                            byteRate = byteRate(buffer);
                        }
                        taken += length;
                        // like a renderer, it takes in more data only while playing
                        // and once what it took has played: its playing time passes with the clock
                        long due = byteRate > 0 ? (taken - 44) * 1000 / byteRate : 0;
                        while (loader == this && (!isPlaying() || played < due)) {
                            Thread.sleep(100);
                            long now = System.currentTimeMillis();
                            played += isPlaying() ? now - clock : 0;
                            clock = now;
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

        /** The byte rate of a WAV header ("RIFF", "WAVE", the rate at 28), 0 for other data. */
        private long byteRate(byte[] header) {
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            return wav.getInt(0) == 0x46464952 && wav.getInt(8) == 0x45564157 ? wav.getInt(28) : 0;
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
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(error));
                    }
                }
            });
        }
    }
}
