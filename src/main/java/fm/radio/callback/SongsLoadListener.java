package fm.radio.callback;

import fm.radio.model.Album;

import java.util.ArrayList;

/**
 * Receives a status with albums, plus a separate start signal.
 */
public interface SongsLoadListener {
    void onStarted();
    void onSongsLoaded(String status, ArrayList<Album> albums);
}
