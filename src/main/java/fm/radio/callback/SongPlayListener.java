package fm.radio.callback;

/**
 * Receives the position to play together with the tag of the list it was tapped in.
 */
public interface SongPlayListener {
    void onPlay(int position, String tag);
}
