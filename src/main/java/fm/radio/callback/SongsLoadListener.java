package fm.radio.callback;

import fm.radio.model.Album;

import java.util.ArrayList;

/**
 * Receives a status with albums, plus a separate finish signal.
 */
public interface SongsLoadListener {
    void onFinished();
    void onSongsLoaded(String status, ArrayList<Album> albums);
}
