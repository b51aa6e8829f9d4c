package fm.radio.callback;

/**
 * Receives a status and message, plus a separate completion signal.
 */
public interface SimpleResultListener {
    void onComplete();
    void onResult(String status, String message);
}
