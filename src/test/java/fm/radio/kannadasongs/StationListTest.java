/*
 * Runs the app's splash and main screens under Robolectric against a local test server and checks
 * what they store in shared preferences and what they open or show. setUp fetches the server's
 * station list the way the app requests it for its language. Each test then compares the app's
 * stored data with that body, whose element 0 holds the station entries. Tests that point the app
 * at a rejected language change the static AppState.fmListUrlPrefix and restore it in a finally
 * block, because later tests read the same field. The helpers startScreen, started and dialog wait
 * for the app's background work before any assertion runs.
 */
package fm.radio.kannadasongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import fm.radio.TestSupport;
import fm.radio.callback.PageLoadListener;
import fm.radio.callback.PlaylistDataListener;
import fm.radio.model.Album;
import fm.radio.model.Artist;
import fm.radio.model.Playlist;
import fm.radio.model.Song;
import fm.radio.task.FmListLoadTask;
import fm.radio.task.FmListTask;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;
import fm.radio.utils.StationJsonParser;
import fm.radio.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file in which the app's keys fmURLs, appFMURLVersion and
     * arrayListMusicDirectorSongs are checked, named after the package and opened with mode 0
     * (private).
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
    /**
     * Holds the list prefix as it was before any test changed it, so AppState.fmListUrlPrefix can
     * be restored from it.
     */
    private String listUrl;
    private String body;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        listUrl = AppState.fmListUrlPrefix;
        // Sending an empty fmVersionInApp gets the full list, rather than the empty answer the
        // server gives once a current version is sent.
        body = HttpFetcher.fetchUrl(listUrl + app.getString(R.string.language) + "&fmVersionInApp=", null);
    }

    private static Intent started(SplashActivity splash) throws Exception {
        // Waits until the splash has started an activity, then takes it off the shadow's queue;
        // used for a launch that startScreen does not drive.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Starts the splash with the launch intent and returns the one screen it has opened once its station list arrived. */
    static Intent startScreen(Intent launch) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Every task queued so far has run once this one has.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so get() returns only after
        // the splash's fetch task and anything queued before it have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get();
        // Runs what the finished tasks posted to the main thread, so the splash can start its next
        // screen before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A second poll that finds null shows the splash started exactly one screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        return next;
    }

    private static AlertDialog dialog() throws Exception {
        // Polls until a dialog exists; callers reset ShadowDialog first whenever an earlier dialog
        // could still be the latest one.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The server's station entries, as it sends them. */
    private JSONArray serverStations() throws Exception {
        return new JSONArray(body).getJSONArray(0);
    }

    @Test
    public void splashStoresTheStationListAndOpensTheMainScreenOnceWithAutoLoginOffAndOn() throws Exception {
        // Each pass clears the stored list, so the splash must fetch and store it again under
        // either auto-login setting.
        for (boolean autoLogin : new boolean[]{false, true}) {
            new UserPrefs(app).setAutoLogin(autoLogin);
            prefs.edit().remove("fmURLs").commit();
            Intent next = startScreen(new Intent(app, SplashActivity.class));
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // Only element 0 is compared here; element 1 of the stored list is the version read
            // below.
            assertEquals(serverStations().toString(), new JSONArray(prefs.getString("fmURLs", "")).getJSONArray(0).toString());
        }
        String stored = prefs.getString("fmURLs", "");

        // With the list's version stored, the server answers "" and the stored list stays.
        String version = new JSONArray(stored).getString(1);
        // Builds [[], version]. The empty station array marks this stored list, so if the splash
        // replaced it with the server's full list, the check below would fail.
        String kept = new JSONArray().put(new JSONArray()).put(version).toString();
        prefs.edit().putString("appFMURLVersion", version).putString("fmURLs", kept).commit();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals(kept, prefs.getString("fmURLs", ""));
    }

    @Test
    public void splashShowsARetryDialogOfflineAndAnUnauthorisedDialogForAnUnknownLanguage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog noNet = dialog();
        assertEquals(app.getString(R.string.err_internet_not_conn), title(noNet));
        // The offline dialog keeps its negative button, while the rejected one below hides it. The
        // splash stays open behind it.
        assertEquals(View.VISIBLE, noNet.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(offline.isFinishing());

        // Clears the offline dialog so that dialog() below waits for the next one instead of
        // returning this one.
        ShadowDialog.reset();
        // Restores a connected Wi-Fi network so the request reaches the server again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The app appends its language to this prefix, so the request now names a language the
        // server rejects.
        AppState.fmListUrlPrefix = listUrl + "Unknown";
        try {
            SplashActivity rejected = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog unauthorised = dialog();
            assertEquals(app.getString(R.string.error_unauth_access), title(unauthorised));
            assertEquals(View.GONE, unauthorised.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            // Nothing is opened while the dialog is up; only a click on the positive button ends
            // the splash.
            assertNull(shadowOf(rejected).getNextStartedActivity());
            unauthorised.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(rejected::isFinishing);
        } finally {
            AppState.fmListUrlPrefix = listUrl;
        }
    }

    @Test
    public void withAutoLoginOffTheSplashOpensTheMainScreenRejectedOrOfflineAndShowsNoDialogAsItCloses() throws Exception {
        new UserPrefs(app).setAutoLogin(false);
        // With auto-login off, neither a rejected language nor, below, a missing network stops the
        // splash from opening the main screen.
        AppState.fmListUrlPrefix = listUrl + "Unknown";
        try {
            assertEquals(MainActivity.class.getName(), startScreen(new Intent(app, SplashActivity.class)).getComponent().getClassName());
            // The device is taken offline while the prefix still names the unknown language.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals(MainActivity.class.getName(), startScreen(new Intent(app, SplashActivity.class)).getComponent().getClassName());
        } finally {
            AppState.fmListUrlPrefix = listUrl;
        }
        // Checked after both runs: neither one left a dialog, even though each splash closed.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMainScreenAsksForAdsConsentInTheEeaOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the debug geography still disabled, no consent answer is logged.
        assertTrue(ShadowLog.getLogsForTag("consentStatus_form").isEmpty());
        ConsentInformation consent = ConsentInformation.getInstance(app);
        // The stub ConsentInformation keeps one static instance, so this setting reaches the main
        // screen built next. The finally block resets it for later tests.
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The stand-in's form closes as soon as it is shown, and the app logs the answer.
            assertEquals(1, ShadowLog.getLogsForTag("consentStatus_form").size());
        } finally {
            consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
        }
    }

    @Test
    public void theStoredListIsReadBackByTheCategoryListsAndTheStationTask() throws Exception {
        // Stores the server's body as the stored list, so both tasks below read it from
        // preferences.
        prefs.edit().putString("fmURLs", body).commit();
        JSONArray stations = serverStations();
        List<String> md = new ArrayList<>();
        // Builds the expected music-director list, in server order, as "name url" strings from
        // each entry's propertyMap whose category is md.
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i).getJSONObject("propertyMap");
            if (station.getString("category").equals("md")) {
                md.add(station.getString("FMName") + " " + station.getString("FMURL1"));
            }
        }
        // One slot per task, null until that task's listener reports: index 0 for FmListLoadTask,
        // index 1 for FmListTask.
        final String[] status = new String[2];
        new FmListLoadTask(app, new PlaylistDataListener() {
            public void onRefresh() { }
            public void onDataLoaded(String result, ArrayList<Playlist> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs,
                                     ArrayList<Song> md, ArrayList<Song> actor, ArrayList<Song> devotion, ArrayList<Song> singer, ArrayList<Song> old) {
                status[0] = result;
            }
        }, null).execute();
        final ArrayList<Song> all = new ArrayList<>();
        new FmListTask(app, new PageLoadListener() {
            public void onStarted() { }
            public void onPageLoaded(String result, ArrayList<Song> songs) {
                status[1] = result;
                all.addAll(songs);
            }
        }, null).execute();
        // Both tasks must report before any check, whichever finishes first.
        TestSupport.waitFor(() -> status[0] != null && status[1] != null);

        assertEquals("1", status[0]);
        List<String> read = new ArrayList<>();
        // FmListLoadTask saves the md category under arrayListMusicDirectorSongs; parsing it back
        // must give the same stations in the same order.
        for (Object song : StationJsonParser.parseStations(prefs.getString("arrayListMusicDirectorSongs", ""))) {
            read.add(((Song) song).getTitle() + " " + ((Song) song).getPath());
        }
        assertEquals(md, read);
        assertEquals("1", status[1]);
        // FmListTask reports every station, one Song per entry in server order, with FMName as its
        // title and FMURL1 as its path.
        assertEquals(stations.length(), all.size());
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i).getJSONObject("propertyMap");
            assertEquals(station.getString("FMName"), all.get(i).getTitle());
            assertEquals(station.getString("FMURL1"), all.get(i).getPath());
        }
    }
}
