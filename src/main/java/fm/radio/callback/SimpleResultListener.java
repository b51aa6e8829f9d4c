package fm.radio.callback;

/**
 * Receives a status and message, plus a signal that the work has started.
 */
public interface SimpleResultListener {
    void onStarted();
    void onResult(String status, String message);
}
