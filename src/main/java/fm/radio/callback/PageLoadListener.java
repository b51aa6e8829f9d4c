package fm.radio.callback;

import fm.radio.model.Song;

import java.util.ArrayList;

/**
 * Receives a status with one page of songs, plus a start signal.
 */
public interface PageLoadListener {
    void onStarted();
    void onPageLoaded(String status, ArrayList<Song> songList);
}
