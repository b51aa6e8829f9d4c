package fm.radio.callback;

/**
 * Delivers a sign-in reply: the parse result, the server status, its message and the user.
 */
public interface InfoLoadListener {
    void onStarted();

    void onInfoLoaded(String result, String status, String message, String userId, String userName);
}
