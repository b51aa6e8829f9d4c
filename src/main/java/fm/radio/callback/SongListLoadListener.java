package fm.radio.callback;

import fm.radio.model.Artist;

import java.util.ArrayList;

/**
 * Receives a status with artists, plus a separate finish signal.
 */
public interface SongListLoadListener {
    void onFinished();
    void onSongListLoaded(String status, ArrayList<Artist> artists);
}
