package fm.radio.callback;

import fm.radio.model.Artist;

import java.util.ArrayList;

/**
 * Receives a status with artists, plus a separate start signal.
 */
public interface SongListLoadListener {
    void onStarted();
    void onSongListLoaded(String status, ArrayList<Artist> artists);
}
