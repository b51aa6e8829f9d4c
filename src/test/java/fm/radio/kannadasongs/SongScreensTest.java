/*
 * Robolectric tests that open the app's song-list screens and check what they show and what a row
 * tap starts. Album and artist lists come from the local server that TestSupport.startServer
 * starts, push notifications are delivered and their taps followed, and playlists come from
 * PlaylistStore. Device songs come from the Media provider, which answers queries from the static
 * tables that setUp refills and that some tests edit. Screen helpers open a SongByCatActivity from
 * a started intent and wait for its progress bar to go away, then lay out its list, read row
 * titles or tap a row. assertPlays then checks the PlayerService intent and the shared AppState
 * queue fields, which setUp clears before each test.
 */
package fm.radio.kannadasongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.squareup.picasso.PicassoProvider;

import fm.radio.TestSupport;
import fm.radio.fragments.ArtistAlbumsFragment;
import fm.radio.model.Artist;
import fm.radio.model.Playlist2;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.StationJsonParser;
import fm.radio.utils.UserPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SongScreensTest {
    /**
     * Used for strings and for its shadow, which queues the services and activities the screens
     * start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media: tables named by the last path segment of the MediaStore uri. */
    public static class Media extends ContentProvider {
        /**
         * Static, so rows outlive one test; setUp puts fresh "media" and "albums" lists, whose row
         * maps tests may edit, for example to point "_data" at a real file.
         */
        static Map<String, List<Map<String, Object>>> tables = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, and a table name with no entry gives an
            // empty cursor rather than an error.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : tables.getOrDefault(uri.getLastPathSegment(), Collections.<Map<String, Object>>emptyList())) {
                // Selections here are "column = ?".
                if (selection == null || args[0].equals(row.get(selection.split(" ")[0]))) {
                    // Values go in projection order; a column the row lacks is added as null. With
                    // selection "album_id = ?" and args {"5"}, the first word "album_id" is the
                    // column and rows 11 and 12 match. Matching uses equals, so stored ids must be
                    // Strings like "5" for a String argument to match.
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing: insert gives null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Pairs alternate key then value; an odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * The id fills the first three fields and the path, so song("1", "Onde") gets the path
     * /music/1.mp3.
     */
    private static Song song(String id, String title) {
        return new Song(id, id, id, title, "/music/" + id + ".mp3", "0", "0", "", "3:05", "Singer", "0", "0", "0", "0");
    }

    @Before
    public void setUp() {
        // The Media provider is registered under the authority "media"; its query sees only the
        // last path segment of each uri.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(Media.class, "media");
        // Albums 5 and 6 hold two songs by artist 7 and one by artist 8; durations are
        // milliseconds, so 185000 is 3:05.
        Media.tables.put("media", Arrays.asList(
                row("_id", "11", "title", "Kere Haadu", "_data", "/music/kere.mp3", "album_id", "5", "album", "Malenadu", "duration", 185000L, "artist", "Raju", "artist_id", "7"),
                row("_id", "12", "title", "Male Haadu", "_data", "/music/male.mp3", "album_id", "5", "album", "Malenadu", "duration", 200000L, "artist", "Raju", "artist_id", "7"),
                row("_id", "13", "title", "Nadi", "_data", "/music/nadi.mp3", "album_id", "6", "album", "Kaveri", "duration", 90000L, "artist", "Geetha", "artist_id", "8")));
        Media.tables.put("albums", Arrays.asList(
                row("_id", "5", "album", "Malenadu", "artist", "Raju", "numsongs", 2),
                row("_id", "6", "album", "Kaveri", "artist", "Geetha", "numsongs", 1)));
        // These AppState fields are static and are asserted on by most tests, so leftovers from an
        // earlier test would be read here.
        AppState.stations.clear();
        AppState.queueKey = "";
        AppState.deviceAlbums.clear();
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Taps the row at position in the screen's song list and returns the service it started. */
    private Intent tap(Activity activity, int rowId, int position) {
        // The row is always looked up in rv_song_by_cat; rowId only picks which view inside the
        // row gets the click, as the online and offline rows differ.
        RecyclerView list = list(activity, R.id.rv_song_by_cat);
        // The list is given a 480 by 800 frame because findViewHolderForAdapterPosition finds only
        // bound, laid-out rows; without this the holder is null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(rowId).performClick();
        // Takes the next queued started service, so each call sees the service from its own tap;
        // it is null if the tap started none.
        return shadowOf(app).getNextStartedService();
    }

    private static void assertPlays(Intent service, int position, String title) {
        // Along with the action and target class, the shared queue must point at the tapped
        // position and hold the expected title there.
        assertEquals("action.ACTION_PLAY", service.getAction());
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
        assertEquals(position, AppState.selectedIndex);
        assertEquals(title, AppState.stations.get(position).getTitle());
    }

    /** ArtistAlbumsFragment for the artist, as a tap on an artist opens it, with its first albums shown. */
    private static Fragment artistScreen(String id, String name) throws Exception {
        // A bare AppCompatActivity hosts the fragment; commitNow adds it at once so its view
        // exists before the wait.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", new Artist(id, name, "", ""));
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Three album rows are what the tests below tap, so waiting for them means the server's
        // albums for this artist have loaded.
        TestSupport.waitFor(() -> BrowseTest.count(fragment, R.id.rv_albums) >= 3);
        return fragment;
    }

    /** The SongByCatActivity that from started, once its songs are loaded. */
    private static SongByCatActivity opened(Activity from) throws Exception {
        // Consumes the next activity that from started, so repeated taps each open their own
        // screen.
        return opened(shadowOf(from).getNextStartedActivity());
    }

    /** The SongByCatActivity the intent opens, once its songs are loaded. */
    private static SongByCatActivity opened(Intent intent) throws Exception {
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        // Built with the started intent itself, so the screen gets the extras the tap put on it.
        SongByCatActivity activity = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        // The progress bar going GONE is the sign that loading has ended, with songs or with the
        // empty view.
        TestSupport.waitFor(() -> activity.findViewById(R.id.pb_song_by_cat).getVisibility() == View.GONE);
        return activity;
    }

    /** The titles of the rows the screen's list shows. */
    private static List<String> shownTitles(Activity activity) {
        // The list must be visible; rows are read in adapter order, so all of them must fit the
        // laid-out frame or a holder comes back null.
        RecyclerView list = BrowseTest.laidOut(list(activity, R.id.rv_song_by_cat));
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_songlist_name)).getText().toString());
        }
        return titles;
    }

    @Test
    public void eachAlbumListsItsOwnSongsFromTheServerAndOneWithoutSongsShowsTheEmptyView() throws Exception {
        String server = TestSupport.startServer();
        Fragment artist = artistScreen("1", "Raghu Ramesh");

        BrowseTest.tap(BrowseTest.list(artist, R.id.rv_albums), 0);
        SongByCatActivity maleBille = opened(artist.getActivity());
        assertEquals("Male Bille", maleBille.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Male Hani", "Bille Modagalu"), shownTitles(maleBille));
        // Tapping the second row queues the album's songs with the second selected.
        assertPlays(tap(maleBille, R.id.ll_songlist, 1), 1, "Bille Modagalu");
        assertEquals(server + "/streams/bille_modagalu.wav", AppState.stations.get(1).getPath());
        assertTrue(AppState.isOnlineQueue);
        // The queue key joins "cat", the albums label and the album id, here "1".
        assertEquals("cat" + app.getString(R.string.albums) + "1", AppState.queueKey);

        BrowseTest.tap(BrowseTest.list(artist, R.id.rv_albums), 1);
        assertEquals(Arrays.asList("Hosa Dina", "Belagina Raaga"), shownTitles(opened(artist.getActivity())));

        // The third album has no songs: the screen shows the empty view and message and hides the
        // list.
        BrowseTest.tap(BrowseTest.list(artist, R.id.rv_albums), 2);
        SongByCatActivity none = opened(artist.getActivity());
        assertEquals(View.VISIBLE, none.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.GONE, list(none, R.id.rv_song_by_cat).getVisibility());
        assertEquals(app.getString(R.string.err_no_songs_found), ((TextView) none.findViewById(R.id.tv_empty_msg)).getText().toString());
    }

    @Test
    public void anArtistsAllSongsListTheSongsOfTheirAlbumsAndPlayOne() throws Exception {
        TestSupport.startServer();
        Fragment artist = artistScreen("1", "Raghu Ramesh");
        View allSongs = artist.getView().findViewById(R.id.ll_artist_all_songs);
        assertEquals(View.VISIBLE, allSongs.getVisibility());

        allSongs.performClick();
        SongByCatActivity songs = opened(artist.getActivity());

        // The artist's songs come in album order: the first album's two, then the second's.
        assertEquals(Arrays.asList("Male Hani", "Bille Modagalu", "Hosa Dina", "Belagina Raaga"), shownTitles(songs));
        assertPlays(tap(songs, R.id.ll_songlist, 2), 2, "Hosa Dina");
    }

    /** Delivers a push with the data as the push service would, and taps the notification it shows: returns the launch. */
    private Intent tapPush(String... pairs) throws Exception {
        // Every push carries this title and body, and the pairs add or override keys; an odd count
        // of pairs throws.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Kannada FM");
        data.put("body", "New songs");
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first lets the count below be exactly the notifications this push made.
        manager.cancelAll();
        FirebaseMessagingService.deliver(app, data);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Kannada FM", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("New songs", shadowOf(shown.get(0)).getContentText());
        // Sending the content intent stands for the user's tap; the activity it launches is then
        // queued on the application's shadow.
        shown.get(0).contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensItsScreenOnce() throws Exception {
        TestSupport.startServer();
        // The home screen, shown before any push can come, stores each category's stations.
        BrowseTest.main(app);
        // A push with a url launches MainActivity, which in turn starts the web view screen with
        // that page.
        Activity page = Robolectric.buildActivity(MainActivity.class, tapPush("url", "https://news.example/today")).setup().get();
        Activity web = Robolectric.buildActivity(TopNewspaperWebViewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("https://news.example/today", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Each push names an id and a name; index 3 is always the name, which the opened screen
        // must use as its title.
        String[][] pushes = {{"cat_id", "devotion", "cat_name", "Devotion"}, {"artist_id", "1", "artist_name", "Raghu Ramesh"},
                {"album_id", "1", "album_name", "Male Bille"}};
        List<List<String>> songs = Arrays.asList(Arrays.asList("Bhakti Sudha", "Mangala Naada"),
                Arrays.asList("Male Hani", "Bille Modagalu", "Hosa Dina", "Belagina Raaga"), Arrays.asList("Male Hani", "Bille Modagalu"));
        // Each push is checked with auto login off and on, because the launch from the
        // notification must reach the same screen both ways.
        for (boolean autoLogin : new boolean[]{false, true}) {
            new UserPrefs(app).setAutoLogin(autoLogin);
            for (int i = 0; i < pushes.length; i++) {
                SongByCatActivity screen = opened(StationListTest.startScreen(tapPush(pushes[i])));
                assertEquals(pushes[i][3], screen.getSupportActionBar().getTitle());
                assertEquals(songs.get(i), shownTitles(screen));
                assertPlays(tap(screen, R.id.ll_songlist, 1), 1, songs.get(i).get(1));
            }
            // With no id keys at all, the tap only brings back MainActivity.
            Intent main = StationListTest.startScreen(tapPush());
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        }
    }

    @Test
    public void songByMyPlaylistShowsThePlaylistsSongsAndPlaysOne() {
        PlaylistStore store = new PlaylistStore(app);
        // The true flag marks an online playlist; the offline test below passes false.
        Playlist2 playlist = store.addPlaylist("Mine", true).get(0);
        store.addSongToPlaylist(song("1", "Onde"), playlist.getId(), true);
        store.addSongToPlaylist(song("2", "Eradu"), playlist.getId(), true);

        Activity activity = Robolectric.buildActivity(SongByMyPlaylistActivity.class,
                new Intent(app, SongByMyPlaylistActivity.class).putExtra("item", playlist)).setup().get();

        assertEquals(2, list(activity, R.id.rv_song_by_cat).getAdapter().getItemCount());
        assertPlays(tap(activity, R.id.ll_songlist, 1), 1, "Eradu");
        // The whole playlist is queued, not only the tapped song.
        assertEquals(2, AppState.stations.size());
    }

    @Test
    public void songByOfflineShowsTheAlbumsDeviceSongsAndPlaysOne() throws Exception {
        // The device's song files: a WAV of half a second and one of 10 minutes.
        File male = new File(app.getFilesDir(), "male.wav");
        File kere = new File(app.getFilesDir(), "kere.wav");
        Files.write(male.toPath(), PlaybackTest.wav(9600, 4800));
        Files.write(kere.toPath(), PlaybackTest.wav(8, 4800));
        // Only rows 0 and 1 are in album 5; they now point at the written files so the player can
        // open them.
        Media.tables.get("media").get(1).put("_data", male.getPath());
        Media.tables.get("media").get(0).put("_data", kere.getPath());
        Intent intent = new Intent(app, SongByOfflineActivity.class)
                .putExtra("type", app.getString(R.string.albums)).putExtra("id", "5").putExtra("name", "Malenadu");

        Activity activity = Robolectric.buildActivity(SongByOfflineActivity.class, intent).setup().get();

        assertEquals(2, list(activity, R.id.rv_song_by_cat).getAdapter().getItemCount());
        long start = System.currentTimeMillis();
        // Offline rows use ll_off_songlist as their tap target.
        Intent play = tap(activity, R.id.ll_off_songlist, 1);
        assertPlays(play, 1, "Male Haadu");
        assertEquals(male.getPath(), AppState.stations.get(1).getPath());
        assertFalse(AppState.isOnlineQueue);
        assertFalse(AppState.isOffline);
        // The player plays the file, with no error to report, and after its half second the next song.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        // The sticky Song event names the song now playing; from position 1 of two, the next
        // expected song is the one at index 0, so the queue moves on from the end back to the
        // start.
        TestSupport.waitFor(() -> AppState.stations.get(0) == StationJsonParser.getEventBus().getStickyEvent(Song.class));
        // At least 500 ms must have passed, so the move came after the file actually played.
        assertTrue(System.currentTimeMillis() - start >= 500);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Stopping the service keeps it from playing on into later tests.
        service.withIntent(new Intent(app, PlayerService.class).setAction("action.ACTION_STOP")).startCommand(0, 2);
    }

    @Test
    public void aDeviceSongWhoseFileTellsNoDurationIsSetAsTheAlarm() throws Exception {
        File nadi = new File(app.getFilesDir(), "nadi.mp3");
        // Only zero bytes, so the file gives the player no duration to read.
        Files.write(nadi.toPath(), new byte[64]);
        Media.tables.get("media").get(2).put("_data", nadi.getPath());
        Activity activity = Robolectric.buildActivity(SongByOfflineActivity.class, new Intent(app, SongByOfflineActivity.class)
                .putExtra("type", app.getString(R.string.albums)).putExtra("id", "6").putExtra("name", "Kaveri")).setup().get();
        // Row 0 is Nadi, the only song of album 6; its option icon opens the popup menu.
        BrowseTest.click(BrowseTest.laidOut(list(activity, R.id.rv_song_by_cat)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_off_songlist_option));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.popup_off_setas).isVisible());
        // The menu item's listener is called directly rather than clicking the popup view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_off_setas));
        BrowseTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_alarm));
        assertEquals(app.getString(R.string.alarm_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songByOffPlaylistShowsSongsAddedThroughAdd2OfflinePlaylistAndPlaysOne() {
        PlaylistStore store = new PlaylistStore(app);
        Playlist2 playlist = store.addPlaylist("Offline", false).get(0);
        store.addSongToPlaylist(song("11", "Kere Haadu"), playlist.getId(), false);
        ActivityController<SongByOFFPlaylistActivity> controller = Robolectric.buildActivity(SongByOFFPlaylistActivity.class,
                new Intent(app, SongByOFFPlaylistActivity.class).putExtra("item", playlist)).setup();
        Activity activity = controller.get();
        assertEquals(1, list(activity, R.id.rv_song_by_cat).getAdapter().getItemCount());

        // The add-songs item must open the add screen with this playlist's id as "pid".
        shadowOf(activity).clickMenuItem(R.id.item_add_songs);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Add2OfflinePlaylistActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(playlist.getId(), add.getStringExtra("pid"));
        // The song is stored directly instead of driving the add screen, then the screen is cycled
        // back to resumed so it reloads on return.
        store.addSongToPlaylist(song("12", "Male Haadu"), playlist.getId(), false);
        controller.pause().stop().restart().start().resume();

        assertEquals(2, list(activity, R.id.rv_song_by_cat).getAdapter().getItemCount());
        assertPlays(tap(activity, R.id.ll_off_songlist, 1), 1, "Male Haadu");
        assertFalse(AppState.isOnlineQueue);
    }

    @Test
    public void offlineMusicLoadsTheDeviceAlbumsOnItsFirstTab() throws Exception {
        final Activity activity = Robolectric.buildActivity(OfflineMusicActivity.class,
                new Intent(app, OfflineMusicActivity.class)).setup().get();

        // The albums adapter is set only once loading ends, so waiting for it avoids reading an
        // empty list.
        TestSupport.waitFor(() -> list(activity, R.id.rv_albums).getAdapter() != null);
        assertEquals(2, list(activity, R.id.rv_albums).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list(activity, R.id.rv_albums).getVisibility());
        // AppState.deviceAlbums is filled in the order the albums table gives, with Malenadu
        // first.
        assertEquals("Malenadu", AppState.deviceAlbums.get(0).getName());
    }
}
