/*
 * Robolectric tests of song downloads: a row's ⋮ menu in All songs or an album's list stores the
 * song, and the drawer's Downloads lists it, plays it from an encrypted temp copy and deletes it.
 * Each test starts from a fresh MainActivity with shared AppState cleared. It drives the UI
 * through helpers that open the drawer, wait for lists and pick popup items, then checks
 * PlaylistStore, the toasts and the player's state. Waits poll through TestSupport.waitFor because
 * downloads and list loads complete off the test's own flow.
 */
package fm.radio.kannadasongs;

import static fm.radio.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import fm.radio.TestSupport;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.LocalFileDataSource;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.StationJsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // AppState and the event bus are static and outlive each test, so they are reset before
        // the activity is built. The sticky Song is removed so that a song posted by an earlier
        // test cannot satisfy a later wait on the player.
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppState.stations.clear();
        AppState.queueKey = "";
        AppState.isOnlineQueue = true;
        StationJsonParser.getEventBus().removeAllStickyEvents();
        main = BrowseTest.main(app);
    }

    /** Picks the drawer's item with this title. */
    private void drawer(int title) {
        // Items are matched by their shown title against the string resource. The loop does not
        // stop at a match, so every item with that title is performed.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(app.getString(title))) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
    }

    /** Opens the drawer's Downloads, the storage permission granted, and waits for its list to load. */
    private View openDownloads() throws Exception {
        // The storage and phone-state permissions are granted before the item is picked, so the
        // fragment opens as if the user had allowed them.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        drawer(R.string.downloads);
        // The fragment is found by its tag, which is the Downloads title. Its progress bar turning
        // GONE marks the end of the list's load, whether or not any rows came back.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.downloads)) != null
                && main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.downloads)).getView()
                .findViewById(R.id.pb_song_by_cat).getVisibility() == View.GONE);
        return main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.downloads)).getView();
    }

    /** Opens the drawer's All songs and the ⋮ menu of its second row; returns the row's title and the menu's items. */
    private ListView openRowMenu(String[] title) throws Exception {
        // At least two rows must be loaded because the row at adapter position 1 is used. The
        // title parameter is a one-slot array the caller passes in, to get the row's title back
        // next to the returned menu list.
        drawer(R.string.all_songs);
        waitFor(() -> BrowseTest.count(main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.all_songs)), R.id.rv_song_by_cat) > 1);
        Fragment songs = main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.all_songs));
        View row = BrowseTest.list(songs, R.id.rv_song_by_cat).findViewHolderForAdapterPosition(1).itemView;
        title[0] = ((TextView) row.findViewById(R.id.tv_songlist_name)).getText().toString();
        // The ⋮ icon must be visible, or the click below would press a control the user cannot
        // see.
        assertTrue(row.findViewById(R.id.iv_songlist_option).isShown());
        row.findViewById(R.id.iv_songlist_option).performClick();
        // The popup menu shows its items in a ListView inside the latest popup window. Callers
        // click position 1, which the next assertion pins to Download.
        ListView items = PlaylistsTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals(app.getString(R.string.download), ((MenuItem) items.getAdapter().getItem(1)).getTitle().toString());
        return items;
    }

    @Test
    public void aStationDownloadedFromItsRowIsListedPlayedBackAndDeleted() throws Exception {
        // Before anything is downloaded, the list shows the empty frame with the no-songs message.
        View empty = openDownloads();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(app.getString(R.string.err_no_songs_found), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        // Downloaded before the player service has ever run.
        String[] title = new String[1];
        openRowMenu(title).performItemClick(null, 1, 1);
        PlaylistStore store = new PlaylistStore(app);
        // The wait covers both the Downloaded toast and exactly one stored entry, since the next
        // step reads that entry.
        waitFor(() -> app.getString(R.string.downloaded).equals(ShadowToast.getTextOfLatestToast()) && store.getDownloadedSongs().size() == 1);
        byte[] audio;
        // The stored path is opened as a URL. Its bytes are the reference audio that the decrypted
        // copy must match further down.
        try (InputStream in = new URL(store.getDownloadedSongs().get(0).getPath()).openStream()) {
            audio = in.readAllBytes();
        }

        RecyclerView list = BrowseTest.laidOut(openDownloads().findViewById(R.id.rv_song_by_cat));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title[0], ((TextView) row.findViewById(R.id.tv_off_songlist_name)).getText().toString());

        // The controller is created before the row is tapped. The tap only records the started
        // ACTION_PLAY intent, which the test hands to the controller itself after checking the
        // copy.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        row.findViewById(R.id.ll_off_songlist).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertTrue(AppState.isOffline);
        assertFalse(AppState.isOnlineQueue);
        // Playing a download points the selected station at a file in the temp folder of the
        // external cache.
        File file = new File(AppState.stations.get(AppState.selectedIndex).getPath());
        assertEquals(new File(app.getExternalCacheDir(), "temp"), file.getParentFile());
        // ISO-8859-1 maps each byte to exactly one char, so contains() acts as a byte search here:
        // the copy must not hold the first 64 bytes of the plain audio.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains(new String(audio, 0, 64, "ISO-8859-1")));
        // The player reads it back decrypted.
        LocalFileDataSource source = new LocalFileDataSource(file.getPath());
        // A length of -1 asks the source to read to the end. The loop collects 4096-byte chunks
        // until read returns -1, giving the whole decrypted stream.
        source.open(new DataSpec(Uri.fromFile(file), 0, -1));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
            read.write(buffer, 0, n);
        }
        assertArrayEquals(audio, read.toByteArray());
        // Readiness is the sticky Song becoming the very station object at index 0, compared by
        // identity. The stop command then uses start id 2.
        service.withIntent(play).startCommand(0, 1);
        waitFor(() -> AppState.stations.get(0) == StationJsonParser.getEventBus().getStickyEvent(Song.class));
        service.withIntent(new Intent(app, PlayerService.class).setAction("action.ACTION_STOP")).startCommand(0, 2);

        row.findViewById(R.id.iv_off_songlist_option).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the Delete item, and the confirm
        // dialog's positive button follows.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_off_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the temp copy to vanish, then expects the store and the list both
        // empty.
        waitFor(() -> !file.exists());
        assertTrue(store.getDownloadedSongs().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Downloads the song of the row at position through its ⋮ menu and waits until it is stored. */
    private void download(RecyclerView rows, int position) throws Exception {
        // The count is taken first, so the wait below is for exactly one more stored song.
        // Scrolling first makes the RecyclerView bind the row, so its view holder exists; popup
        // item 1 is Download, as openRowMenu asserts.
        PlaylistStore store = new PlaylistStore(app);
        int stored = store.getDownloadedSongs().size();
        rows.scrollToPosition(position);
        BrowseTest.click(BrowseTest.laidOut(rows).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_songlist_option));
        PlaylistsTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class).performItemClick(null, 1, 1);
        waitFor(() -> store.getDownloadedSongs().size() == stored + 1);
    }

    /** Taps the Downloads row at position and returns the song it plays, after checking it is the one shown. */
    private Song play(RecyclerView list, int position) {
        // The played song is read from AppState right after the tap, without the service being
        // started. The title check ties the tapped row to the song it queued.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        BrowseTest.click(row.findViewById(R.id.ll_off_songlist));
        Song played = AppState.stations.get(AppState.selectedIndex);
        assertEquals(((TextView) row.findViewById(R.id.tv_off_songlist_name)).getText().toString(), played.getTitle());
        return played;
    }

    @Test
    public void songsOfTwoAlbumsAndStationsOfIds1And10DownloadToFilesOfTheirOwnEachPlayedFromItsRow() throws Exception {
        // The first row of album 1 and of album 2 are downloaded, then rows 1 and 10 of All songs.
        // The wait for more than 10 rows makes position 10 reachable.
        download(PlaylistsTest.songs(app, R.string.albums, "1"), 0);
        // played from Downloads before the others are downloaded
        play(BrowseTest.laidOut(openDownloads().findViewById(R.id.rv_song_by_cat)), 0);
        download(PlaylistsTest.songs(app, R.string.albums, "2"), 0);
        drawer(R.string.all_songs);
        waitFor(() -> BrowseTest.count(main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.all_songs)), R.id.rv_song_by_cat) > 10);
        Fragment all = main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.all_songs));
        download(BrowseTest.list(all, R.id.rv_song_by_cat), 1);
        download(BrowseTest.list(all, R.id.rv_song_by_cat), 10);

        RecyclerView list = BrowseTest.laidOut(openDownloads().findViewById(R.id.rv_song_by_cat));
        assertEquals(4, list.getAdapter().getItemCount());
        // Four distinct titles and four distinct paths show that each download got a file of its
        // own. For example, if two downloads shared one file, files.size() would be 3.
        Set<String> titles = new HashSet<>(), files = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            Song played = play(list, i);
            titles.add(played.getTitle());
            files.add(played.getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList("Male Hani", "Hosa Dina", "Sangeetha Dhwani", "Raaga Mane")), titles);
        assertEquals(4, files.size());
    }

    @Test
    public void aSongDeletedFromASearchOfDownloadsStaysGoneWhenTheSearchIsCleared() throws Exception {
        download(PlaylistsTest.songs(app, R.string.albums, "1"), 0);
        download(PlaylistsTest.songs(app, R.string.albums, "2"), 0);
        RecyclerView list = BrowseTest.laidOut(openDownloads().findViewById(R.id.rv_song_by_cat));
        // Filtering for "hosa" narrows the two downloads to a single row.
        PlaylistsTest.filter(main, "hosa");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        BrowseTest.click(BrowseTest.laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_off_songlist_option));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.popup_off_delete).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_off_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlaylistsTest.filter(main, "");
        // Rows are awaited after the filter is cleared, then exactly one is expected: the deleted
        // song must not return in the unfiltered list.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Male Hani", ((TextView) BrowseTest.laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_off_songlist_name)).getText().toString());
    }

    @Test
    public void aDownloadWithoutANetworkSaysSo() throws Exception {
        ListView items = openRowMenu(new String[1]);
        // The network is removed after the menu has opened, so only the Download action meets the
        // missing connection. The toast is checked at once, without a wait.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        items.performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadBrokenOffMidwaySaysSoAndListsNothing() throws Exception {
        // a stream that announces more than it sends and then closes
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler announces a 100000-byte Content-Length but writes only the 44-byte header
        // plus 4800 data bytes, 4844 in all. It then closes the exchange, so the client reaches
        // end of stream early.
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(PlaybackTest.wav(8, 4800));
            exchange.close();
        });
        broken.start();
        // The station list sits in the app's shared preferences as JSON under fmURLs. The stream
        // URL FMURL1 of entry 1 in the first group is pointed at the broken server before the list
        // is opened.
        JSONArray list = new JSONArray(app.getSharedPreferences(app.getPackageName(), 0).getString("fmURLs", ""));
        list.getJSONArray(0).getJSONObject(1).getJSONObject("propertyMap").put("FMURL1", "http://127.0.0.1:" + broken.getAddress().getPort() + "/b.wav");
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("fmURLs", list.toString()).commit();
        try {
            openRowMenu(new String[1]).performItemClick(null, 1, 1);
            // The test waits for any toast, then checks that it is the server error and that
            // nothing was stored.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.err_server), ShadowToast.getTextOfLatestToast());
            assertTrue(new PlaylistStore(app).getDownloadedSongs().isEmpty());
        } finally {
            // Port 0 let the system pick a free port. stop(0) frees it at once, even when an
            // assertion has failed.
            broken.stop(0);
        }
    }
}
