package fm.radio.callback;

/**
 * Receives the parse result, the server status and its message, plus a start signal.
 */
public interface TitleLoadListener {
    void onTitleLoaded(String result, String status, String message);
    void onStarted();
}
