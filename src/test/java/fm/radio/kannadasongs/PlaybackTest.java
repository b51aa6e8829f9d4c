/*
 * Robolectric tests of PlayerService against a local HTTP server of synthetic WAV streams, whose
 * headers fix how long each one plays, so that a station's end, a failure and slow buffering can
 * be timed. Each test fills AppState.stations, starts the service through a ServiceController with
 * ACTION intents, and waits for the service's sticky Song on the event bus to show which station
 * is ready. The test registers itself on that bus to log CheckedValue events, taps notification
 * actions by sending their PendingIntents, and checks recent songs, toasts and the server's outbox
 * file of sent reports. The stream server and its hit counts are static and shared by every test
 * in the class.
 */
package fm.radio.kannadasongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import fm.radio.TestSupport;
import fm.radio.model.CheckedValue;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;
import fm.radio.utils.MediaButtonIntentReceiver;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.StationJsonParser;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The server is created once per test JVM by streams() and never stopped, so its port stays
     * the same across tests.
     */
    private static HttpServer streams;
    /** Requests per stream path: each prepare of a station opens its stream once. */
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private ServiceController<PlayerService> service;
    private String live;

    /**
     * Streams of the test, WAVs that play for as long as their header tells: "/live/.." for 10
     * minutes like a radio station, "/ends/.." for 0.1 s, "/second/.." for 1 s, "/once/.." for 0.1 s
     * the first time and 10 minutes after; "/wait/.." sends its bytes only after 10 s.
     */
    private static synchronized String streams() throws Exception {
        // The method is synchronized so that two callers cannot create two servers.
        if (streams == null) {
            streams = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A cached thread pool lets a "/wait" request sleep 10 s without holding up other
            // streams.
            streams.setExecutor(Executors.newCachedThreadPool());
            streams.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // merge counts this request and returns the new total, so the first request for a
                // path sees 1.
                int hit = hits.merge(path, 1, Integer::sum);
                // A response length of 0 means chunked transfer with no announced length, so the
                // player learns the duration from the WAV header alone.
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    // The sleep sits inside the try, so a client that drops the stream during the
                    // wait only triggers the swallowed exception.
                    Thread.sleep(path.startsWith("/wait") ? 10000 : 0);
                    // && binds tighter than ||, so this means /ends, or /once on its first hit.
                    boolean ends = path.startsWith("/ends") || path.startsWith("/once") && hit == 1;
                    // The data is always 4800 bytes and the byte rate sets the duration: 48000
                    // gives 0.1 s, 4800 gives 1 s, and 8 gives 600 s, the 10 minutes of a live
                    // station.
                    out.write(wav(ends ? 48000 : path.startsWith("/second") ? 4800 : 8, 4800));
                } catch (Exception e) {
                    // the player closed the stream
                }
            });
            streams.start();
        }
        return "http://127.0.0.1:" + streams.getAddress().getPort();
    }

    /** A WAV, 8-bit mono, whose header gives its byte rate: its data plays for length / byteRate seconds. */
    static byte[] wav(int byteRate, int length) {
        // The canonical 44-byte header is followed by length zero bytes of silence. Multi-byte
        // fields are little-endian, as WAV requires.
        ByteBuffer wav = ByteBuffer.allocate(44 + length).order(ByteOrder.LITTLE_ENDIAN);
        // The fields in order: RIFF size 36 + length, a 16-byte format chunk, PCM format 1, one
        // channel, then sample rate and byte rate both set to byteRate, since 8-bit mono has one
        // byte per sample. Block align 1, 8 bits per sample and the data size follow; wav(8,
        // 4800), for example, is 4844 bytes and plays 600 s.
        wav.put("RIFF".getBytes()).putInt(36 + length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(byteRate).putInt(byteRate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(length);
        return wav.array();
    }

    @Before
    public void setUp() throws Exception {
        // The shared test server and the stream server are started, then hits is cleared, because
        // it is static and would otherwise carry counts over from the last test.
        TestSupport.startServer();
        live = streams();
        hits.clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppState.stations.clear();
        // These playback flags are static, so repeat, shuffle or offline mode left by one test
        // would otherwise steer the next.
        AppState.selectedIndex = 0;
        AppState.isOnlineQueue = true;
        AppState.isOffline = false;
        AppState.isShuffle = false;
        AppState.isRepeat = false;
        AppState.appContext = null;
        StationJsonParser.getEventBus().removeAllStickyEvents();
        // Registering lets onPlayerState receive the service's CheckedValue posts. tearDown
        // unregisters, so posts from later tests do not reach this instance.
        StationJsonParser.getEventBus().register(this);
    }

    @After
    public void tearDown() {
        StationJsonParser.getEventBus().unregister(this);
        // A running player is stopped so its stream and foreground state do not leak into the next
        // test. Nothing is stopped when no service was built.
        if (service != null && PlayerService.player != null) {
            command("action.ACTION_STOP");
        }
    }

    @Subscribe
    public void onPlayerState(CheckedValue value) {
        // Each event is logged as "name=flag", e.g. "buffer=true", so tests can compare the
        // sequence as plain strings.
        events.add(value.value + "=" + value.checked);
    }

    /** Stations as the lists set them, shaped as StationJsonParser makes them, streamed from the urls. */
    private void stations(String... urls) {
        // The queue is replaced. Titles run "Station A", "Station B" and on by index, and each
        // Song streams from urls[i].
        AppState.stations.clear();
        for (int i = 0; i < urls.length; i++) {
            String title = "Station " + (char) ('A' + i);
            AppState.stations.add(new Song("" + i, "" + i, title, title, urls[i], "@drawable/x", "@drawable/x",
                    title, "100000", title, "5", "5", "0", "0"));
        }
    }

    private void play(int index) {
        // The index is set before the intent goes out, because the intent carries no index. The
        // controller is built and created only once per test, and every play is delivered with
        // start id 1.
        AppState.selectedIndex = index;
        Intent intent = new Intent(app, PlayerService.class).setAction("action.ACTION_PLAY");
        if (service == null) {
            service = Robolectric.buildService(PlayerService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    private void command(String action) {
        service.withIntent(new Intent(app, PlayerService.class).setAction(action)).startCommand(0, 1);
    }

    /** Waits until the station at index is ready: PlayerService posts it then. */
    private void waitReady(int index) throws Exception {
        // The stations are compared by identity: the wait ends only when the sticky Song is that
        // very station object.
        TestSupport.waitFor(() -> AppState.stations.get(index) == StationJsonParser.getEventBus().getStickyEvent(Song.class));
    }

    private Notification notification() {
        // The service's notification is looked up by its id, 101.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    /** Sends the notification action's PendingIntent and lets the service handle what it started. */
    private void tap(String title) throws Exception {
        // Under Robolectric, sending a PendingIntent for a service records the start instead of
        // running it, so the next started service is then handed to the controller. Every action
        // with the matching title is sent.
        for (Notification.Action action : notification().actions) {
            if (action.title.equals(title)) {
                action.actionIntent.send();
            }
        }
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    private List<String> actions() {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification().actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private List<String> recent() {
        List<String> titles = new ArrayList<>();
        // The true flag and "10" are passed as they stand. The tests read the returned list as
        // newest first.
        for (Song song : new PlaylistStore(app).getRecentSongs(true, "10")) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    private static String outbox() throws Exception {
        // The test server appends sent reports to outbox.txt in its state folder, and a missing
        // file reads as "". A length taken before an action marks where that action's new mail
        // starts.
        File file = new File(TestSupport.serverState, "outbox.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void aPlayedStationIsReadyInTheNotificationWhoseControlsWork() throws Exception {
        stations(live + "/live/a", live + "/live/b", live + "/live/c");
        play(0);
        waitReady(0);
        // One prepare posts buffer=true, then buffer=false once the station is ready.
        assertEquals(Arrays.asList("buffer=true", "buffer=false"), events);
        assertTrue(PlayerService.isPlaying());
        assertEquals("Station A", recent().get(0));
        assertEquals(Arrays.asList("Previous", "Pause", "Next", "Close"), actions());
        assertEquals("Station A", notification().extras.getString(Notification.EXTRA_TITLE));

        // Pause turns the second action into Play and posts playicon=false.
        tap("Pause");
        assertFalse(PlayerService.isPlaying());
        assertEquals(Arrays.asList("Previous", "Play", "Next", "Close"), actions());
        assertEquals("playicon=false", events.get(events.size() - 1));
        tap("Play");
        assertTrue(PlayerService.isPlaying());
        assertEquals("Pause", actions().get(1));

        tap("Next");
        waitReady(1);
        assertEquals("Station B", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Station B", recent().get(0));
        // From station B at index 1, two Previous taps go to 0 and then wrap to 2, the last index.
        // Next from 2 wraps back to 0.
        tap("Previous");
        tap("Previous");
        assertEquals(2, AppState.selectedIndex);
        waitReady(2);
        tap("Next");
        assertEquals(0, AppState.selectedIndex);
        waitReady(0);

        // Without a connection the skip stays where it is.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("Next");
        assertEquals(0, AppState.selectedIndex);
        assertEquals(app.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());

        // Close sets the player to null and takes the service out of the foreground.
        tap("Close");
        assertNull(PlayerService.player);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void anEndedStationIsPreparedOnceAPausedOneDoesNotEndAndAFailedOneIsReportedByItsName() throws Exception {
        String missing = TestSupport.startServer() + "/streams/missing.wav";
        // Station A's stream ends after 0.1 s, so playback moves on to B by itself. B's hit count
        // of 1 shows it was prepared once.
        stations(live + "/ends/a", live + "/live/b", missing, live + "/live/d");
        play(0);
        waitReady(1);
        assertEquals(1, (int) hits.get("/live/b"));
        // Recent songs list the newest first.
        assertEquals(Arrays.asList("Station B", "Station A"), recent());

        // Station C's url does not exist on the test server. Its failure is mailed in a report
        // naming C and that url, playback goes on to D, and the report must not mention D.
        int sent = outbox().length();
        play(2);
        waitReady(3);
        TestSupport.waitFor(() -> outbox().length() > sent);
        String mail = outbox().substring(sent);
        assertTrue(mail, mail.contains("FMName: Station C URL:" + missing));
        assertFalse(mail, mail.contains("Station D"));

        // A paused station does not end: its second passes only while it plays.
        stations(live + "/second/a", live + "/live/b");
        play(0);
        waitReady(0);
        tap("Pause");
        // The pause lasts 1.5 s, longer than the 1 s stream, and the index must still be 0. After
        // Play, the rest of that second plays and B follows.
        long resume = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > resume);
        assertEquals(0, AppState.selectedIndex);
        tap("Play");
        waitReady(1);

        // Repeat-one: the ended station starts again, prepared once.
        AppState.isRepeat = true;
        stations(live + "/once/a", live + "/live/b");
        play(0);
        // The first /once request ends after 0.1 s. Repeat-one replays A, and the second request
        // streams for 10 minutes.
        TestSupport.waitFor(() -> hits.getOrDefault("/once/a", 0) == 2 && PlayerService.player.isPlaying());
        // The extra 300 ms gives a third prepare time to appear; the count must stay 2 and the
        // index 0.
        Thread.sleep(300);
        assertEquals(2, (int) hits.get("/once/a"));
        assertEquals(0, AppState.selectedIndex);
    }

    @Test
    public void aStationFailingWithoutAConnectionStaysAndSaysSoInsteadOfSkippingOn() throws Exception {
        String missing = TestSupport.startServer() + "/streams/missing.wav";
        // Every station fails and there is no network. The service must stay on index 0, show the
        // play icon and toast the no-connection message.
        stations(missing, missing, missing);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play(0);
        TestSupport.waitFor(() -> events.contains("playicon=false"));
        assertEquals(0, AppState.selectedIndex);
        assertFalse(PlayerService.isPlaying());
        assertEquals(app.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCallUnpluggingAndTheMediaButtonControlPlayback() throws Exception {
        stations(live + "/live/a");
        play(0);
        waitReady(0);
        // A ringing phone-state broadcast pauses playback.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        TestSupport.waitFor(() -> !PlayerService.isPlaying());
        // The test expects the first becoming-noisy broadcast after that pause to resume play, and
        // a second one to pause it again.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        TestSupport.waitFor(PlayerService::isPlaying);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        TestSupport.waitFor(() -> !PlayerService.isPlaying());

        // A headset-hook key-down sent to MediaButtonIntentReceiver as an ordered broadcast makes
        // it start the service with ACTION_TOGGLE. The test then delivers that intent, and
        // playback resumes.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals("action.ACTION_TOGGLE", toggle.getAction());
        service.withIntent(toggle).startCommand(0, 1);
        assertTrue(PlayerService.isPlaying());
    }

    @Test
    public void closingWhileAStationBuffersLeavesNoSpinnerOnThePanel() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View spinner = controller.get().findViewById(R.id.pb_player);
        // Station B's stream holds back its bytes for 10 s. After Next, the panel's spinner is
        // therefore still showing when Close is tapped, and Close must hide it.
        stations(live + "/live/a", live + "/wait/b");
        play(0);
        waitReady(0);
        tap("Next");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        tap("Close");
        assertEquals(View.GONE, spinner.getVisibility());
        controller.pause().stop();
    }

    @Test
    public void thePanelShowsThePlayedStationPlaysTheNextAndSendsAReport() throws Exception {
        // The station list is fetched from the test server and saved under fmURLs before
        // MainActivity starts, so the activity finds a stored list.
        String body = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix + app.getString(R.string.language) + "&fmVersionInApp=", null);
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("fmURLs", body).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        stations(live + "/live/a", live + "/live/b");
        play(0);
        waitReady(0);
        assertEquals("Station A", ((TextView) main.findViewById(R.id.tv_player_name)).getText().toString());
        // While a station plays, the panel's play button shows the pause drawable.
        assertEquals(android.R.drawable.ic_media_pause,
                shadowOf(((ImageView) main.findViewById(R.id.iv_player_play)).getDrawable()).getCreatedFromResId());

        // The panel's Next button only starts the service with ACTION_NEXT. The test delivers that
        // intent and expects index 1.
        main.findViewById(R.id.iv_player_next).performClick();
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals("action.ACTION_NEXT", next.getAction());
        service.withIntent(next).startCommand(0, 1);
        assertEquals(1, AppState.selectedIndex);
        waitReady(1);
        assertEquals("Station B", ((TextView) main.findViewById(R.id.tv_player_name)).getText().toString());

        main.findViewById(R.id.button_player_report).performClick();
        // The report screen is built from the intent the panel started. The mail must carry the
        // station's title followed by the typed text.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.et_report)).setText("No sound at all");
        int sent = outbox().length();
        report.findViewById(R.id.button_report_submit).performClick();
        TestSupport.waitFor(() -> outbox().length() > sent);
        assertTrue(outbox().substring(sent), outbox().substring(sent).contains("Station B \n No sound at all"));
        // Pausing and stopping the activity ends it before tearDown stops the player.
        controller.pause().stop();
    }
}
