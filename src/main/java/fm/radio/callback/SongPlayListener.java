package fm.radio.callback;

/**
 * Receives the position to play together with a url string.
 */
public interface SongPlayListener {
    void onPlay(int position, String url);
}
