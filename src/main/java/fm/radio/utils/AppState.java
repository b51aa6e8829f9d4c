/*
 * Holds process-wide playback, queue, ad, push-launch and user settings as static fields that any
 * class reads and writes directly, with no locking and no change notices. The station list and the
 * device's song, album and artist lists are created once and filled elsewhere. Because every field
 * is static, serializing an instance carries none of this state.
 */
package fm.radio.utils;

import android.content.Context;

import fm.radio.model.Album;
import fm.radio.model.Artist;
import fm.radio.model.RadioPlayer;
import fm.radio.model.Song;
import fm.radio.model.UserProfile;

import java.io.Serializable;
import java.util.ArrayList;

public class AppState implements Serializable{
    /**
     * Resolved once, when the class is first loaded, so the fm.radio.server property has to be set
     * before then to take effect; the address ends with an empty query value that a language is
     * appended to.
     */
    public static String fmListUrlPrefix = server("https://radio-api.example/fmController/androidListFMURLByLanguage?fmLanguage=");

    /**
     * With the system property fm.radio.server set (e.g. http://127.0.0.1:8080), the scheme and
     * host of a server address are replaced by it; otherwise the address is returned as it is.
     */
    public static String server(String url) {
        String base = System.getProperty("fm.radio.server");
        // The pattern is anchored and requires https, so an http address, or one with no https
        // prefix, comes back unchanged even with the property set; the path and query are always
        // kept.
        return base == null ? url : url.replaceFirst("^https://[^/]+", base);
    }


    public static Boolean playOnStart = true;
    public static int selectedIndex;
    public static Boolean notificationsEnabled = true;
    public static String queueKey = "";
    public static ArrayList<Song> stations = new ArrayList<>();
    public static ArrayList<Song> deviceSongs = new ArrayList<>();
    public static ArrayList<Album> deviceAlbums = new ArrayList<>();
    public static ArrayList<Artist> deviceArtists = new ArrayList<>();
    public static Context appContext;
    public static Boolean isRepeat = false;
    public static Boolean isShuffle = false;
    public static Boolean isLoading = false;
    public static Boolean playbackStarted = false;
    public static Boolean launchedFromNotification = false;
    public static Boolean launchedFromPush = false;
    public static Boolean isMuted = false;
    public static Boolean isOnlineQueue = true;
    public static Boolean isOffline = false;
    public static Boolean adsEnabled = true;
    public static Boolean showAds = true;
    public static Boolean isSearching = false;
    public static Boolean profileUpdated = false;
    public static Boolean isMainActivityRunning = false;
    public static String recentSongsLimit = "30",
            currentPosition= "0",
            pushCategoryId= "0",
            pushCategoryName= "",
            packageName,
            pushArtistId="0",
            pushArtistName = "",
            pushAlbumId="0",
            pushAlbumName="",
            searchText="";
    public static int connectTimeout = 25000, retryDelay = 3000, errorCount = 0, maxRetries = 3, maxConnections = 3;
    public static RadioPlayer radioPlayer;
    public static String adMobAppId="",
            bannerAdUnitId="",
            homeBannerAdId = "",
            startupPopupId = "",
            appVersion = "";
    public static UserProfile currentUser;
}
