package fm.radio.callback;

/**
 * Delivers a status with four counts passed as strings.
 */
public interface InfoLoadListener {
    void onFinished();

    void onInfoLoaded(String status, String count, String artistsCount, String albumsCount, String playlistCount);
}
