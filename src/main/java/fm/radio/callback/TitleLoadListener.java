package fm.radio.callback;

/**
 * Receives a status with two titles, plus a finish signal.
 */
public interface TitleLoadListener {
    void onTitleLoaded(String status, String title, String titleEn);
    void onFinished();
}
