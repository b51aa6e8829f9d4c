/*
 * Robolectric tests of online and offline playlists, which PlaylistStore keeps apart through a
 * boolean flag. Tests build playlists either through the UI (the add dialog, a row's ⋮ menu, the
 * select-songs screens) or directly through the store. They then open the playlist screens and
 * check both the rows shown and what the store holds. Helpers find views inside popups and
 * dialogs, tap rows, filter through the toolbar search and render titles as strings; find, filter
 * and songs are also used by DownloadsTest. Two tests run their steps once for online and once for
 * offline playlists.
 */
package fm.radio.kannadasongs;

import static fm.radio.TestSupport.waitFor;
import static fm.radio.kannadasongs.BrowseTest.count;
import static fm.radio.kannadasongs.BrowseTest.emptyMessage;
import static fm.radio.kannadasongs.BrowseTest.laidOut;
import static fm.radio.kannadasongs.BrowseTest.list;
import static fm.radio.kannadasongs.BrowseTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import fm.radio.TestSupport;
import fm.radio.fragments.MyPlaylistFragment;
import fm.radio.model.Playlist2;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaylistStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store is built from the application, so tests read and write the same data the screens
     * use.
     */
    private final PlaylistStore store = new PlaylistStore(app);

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // SongScreensTest's media provider is registered under the "media" authority, giving the
        // local-songs screen a source to query.
        Robolectric.setupContentProvider(SongScreensTest.Media.class, "media");
    }

    private static Song song(String id, String title) {
        // The path is /music/<id>.mp3 and the other fields are fixed filler, so only id and title
        // vary between songs.
        return new Song(id, "5", id, title, "/music/" + id + ".mp3", "5", "5", "Malenadu", "3:05", "Raju", "0", "0", "0", "0");
    }

    /**
     * This is a depth-first search in child order. It returns the root when the root already has
     * the type, otherwise the first match below it, or null. The instanceof test in the loop
     * condition ends the loop at once for a view with no children.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view with this id in the row at position of the list. */
    private static void tapIn(RecyclerView list, int position, int id) {
        // The row's own view is clicked when its id is the one asked for; otherwise the child view
        // with that id is clicked.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        BrowseTest.click(row.getId() == id ? row : row.findViewById(id));
    }

    /** Picks the only item of the popup menu that the row's ⋮ opened. */
    private void pickPopupItem() {
        // Position 0 is clicked, for menus whose wanted item comes first.
        find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class).performItemClick(null, 0, 0);
    }

    /** Picks the item titled title of the popup menu that the row's ⋮ opened. */
    private void pickPopupItem(String title) {
        ListView items = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        // Every item whose title matches is clicked, since the loop does not stop at the first
        // match.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(null, i, 0);
            }
        }
    }

    /** The add-playlist dialog: an empty name is refused, then the name is added. */
    private void addPlaylist(Fragment fragment, String name) {
        // Precondition: the playlist list is empty. A tap on Add with no name must leave the
        // dialog open and add no row.
        fragment.getView().findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, ((RecyclerView) fragment.getView().findViewById(R.id.rv_myplaylist)).getAdapter().getItemCount());
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, count(fragment, R.id.rv_myplaylist));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.fl_empty).getVisibility());
    }

    /** Opens the toolbar's search, as a tap on its icon does, and types text into it. */
    static void filter(Activity activity, String text) {
        // Pending main-looper tasks are run before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        // Expanding the action view stands in for a tap on the search icon. setQuery with false
        // then sets the text without submitting it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, false);
    }

    /** The list of SongByCatActivity opened for this album or category, once its songs are loaded. */
    static RecyclerView songs(Application app, int type, String id) throws Exception {
        // The extras give the list's type (the albums or categories title), the id, and the id
        // again as the name.
        Activity songs = Robolectric.buildActivity(SongByCatActivity.class, new Intent(app, SongByCatActivity.class)
                .putExtra("type", app.getString(type)).putExtra("id", id).putExtra("name", id)).setup().get();
        // The test waits for the first rows. laidOut then returns the list with its rows laid out,
        // so view holders exist.
        waitFor(() -> ((RecyclerView) songs.findViewById(R.id.rv_song_by_cat)).getAdapter().getItemCount() > 0);
        return laidOut(songs.findViewById(R.id.rv_song_by_cat));
    }

    /** A song list's row ⋮: "add to playlist", then the first playlist picked; returns the row's title. */
    private String addToPlaylist(RecyclerView rows, int position) {
        String title = ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_songlist_name)).getText().toString();
        tapIn(rows, position, R.id.iv_songlist_option);
        // The first item of the row's popup is add to playlist. The dialog that follows lists
        // playlists in a RecyclerView, and its first row is tapped.
        pickPopupItem();
        tapIn(laidOut(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class)), 0, R.id.textView_playlist_dialog);
        return title;
    }

    @Test
    public void aPlaylistIsCreatedGivenASongFromAListAndRemoved() throws Exception {
        MainActivity activity = BrowseTest.main(app);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_myplaylist));
        waitFor(() -> top(activity) instanceof MyPlaylistFragment && top(activity).getView() != null);
        // With no playlists, the screen shows the no-playlist message.
        assertEquals(app.getString(R.string.err_no_playlist_found), emptyMessage(top(activity)));
        addPlaylist(top(activity), "Drive");

        // The second row of album 1 goes into Drive. Its title is kept to compare with the
        // playlist screen.
        String title = addToPlaylist(songs(app, R.string.albums, "1"), 1);

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_myplaylist));
        waitFor(() -> top(activity) instanceof MyPlaylistFragment && top(activity).getView() != null);
        Fragment mine = top(activity);
        // Tapping the tile starts SongByMyPlaylistActivity, which is built from that intent to
        // check its single row.
        tapIn(list(mine, R.id.rv_myplaylist), 0, R.id.rl_myplaylist);
        Intent open = shadowOf(activity).getNextStartedActivity();
        Activity playlist = Robolectric.buildActivity(SongByMyPlaylistActivity.class, open).setup().get();
        RecyclerView shown = laidOut(playlist.findViewById(R.id.rv_song_by_cat));
        assertEquals(1, shown.getAdapter().getItemCount());
        assertEquals(title, ((TextView) shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_songlist_name)).getText().toString());

        tapIn(list(mine, R.id.rv_myplaylist), 0, R.id.iv_more_myplaylist);
        // The tile's more menu has removal first. After it, the empty message returns and the
        // store holds no online playlists.
        pickPopupItem();
        assertEquals(app.getString(R.string.err_no_playlist_found), emptyMessage(mine));
        assertTrue(store.getPlaylists(true).isEmpty());
    }

    @Test
    public void aSongInTwoPlaylistsRemovedFromOneOnItsScreenStaysInTheOther() {
        for (boolean online : new boolean[]{true, false}) {
            // addPlaylist returns the list as it stands after the add, so after "Two" it holds
            // both playlists and the song goes into each.
            store.addPlaylist("One", online);
            ArrayList<Playlist2> playlists = store.addPlaylist("Two", online);
            for (Playlist2 playlist : playlists) {
                store.addSongToPlaylist(song("21", "Hoovu"), playlist.getId(), online);
            }
            Class<? extends Activity> screen = online ? SongByMyPlaylistActivity.class : SongByOFFPlaylistActivity.class;
            // Only the first playlist's screen is opened. Removing the row there must leave the
            // second playlist's copy in place.
            Activity one = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("item", playlists.get(0))).setup().get();
            RecyclerView rows = laidOut(one.findViewById(R.id.rv_song_by_cat));
            View option = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(online ? R.id.iv_songlist_option : R.id.iv_off_songlist_option);
            assertTrue(option.isShown());
            option.performClick();
            pickPopupItem(app.getString(R.string.remove));
            assertEquals(0, rows.getAdapter().getItemCount());
            // titles renders a list as "[a, b]", so "[]" means empty.
            assertEquals("[]", titles(store.getPlaylistSongs(playlists.get(0).getId(), online)));
            assertEquals("[Hoovu]", titles(store.getPlaylistSongs(playlists.get(1).getId(), online)));
        }
    }

    @Test
    public void aPlaylistRemovedFromASearchOfMyPlaylistsStaysGoneWhenTheSearchIsCleared() throws Exception {
        store.addPlaylist("Drive", true);
        store.addPlaylist("Walk", true);
        MainActivity activity = BrowseTest.main(app);
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_myplaylist));
        waitFor(() -> top(activity) instanceof MyPlaylistFragment && top(activity).getView() != null);
        Fragment mine = top(activity);
        filter(activity, "walk");
        waitFor(() -> count(mine, R.id.rv_myplaylist) == 1);
        // The row view is kept before the removal, so it can still be tapped while its removal
        // animates.
        View removed = list(mine, R.id.rv_myplaylist).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_myplaylist);
        tapIn(list(mine, R.id.rv_myplaylist), 0, R.id.iv_more_myplaylist);
        pickPopupItem();
        // A tap on the tile while its removal animates opens nothing.
        BrowseTest.click(removed);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Clearing the search must not bring back the removed playlist: exactly one row, Drive.
        filter(activity, "");
        waitFor(() -> count(mine, R.id.rv_myplaylist) > 0);
        assertEquals(1, count(mine, R.id.rv_myplaylist));
        assertEquals("Drive", ((TextView) list(mine, R.id.rv_myplaylist).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_myplaylist)).getText().toString());
    }

    @Test
    public void aTapOnASongRowWhileItsRemovalAnimatesPlaysNothing() {
        for (boolean online : new boolean[]{true, false}) {
            Playlist2 playlist = store.addPlaylist("Bus", online).get(0);
            store.addSongToPlaylist(song("31", "Kere"), playlist.getId(), online);
            store.addSongToPlaylist(song("32", "Nadi"), playlist.getId(), online);
            Class<? extends Activity> screen = online ? SongByMyPlaylistActivity.class : SongByOFFPlaylistActivity.class;
            Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("item", playlist)).setup().get();
            RecyclerView rows = laidOut(activity.findViewById(R.id.rv_song_by_cat));
            int row = online ? R.id.ll_songlist : R.id.ll_off_songlist;
            // Both the removed song's row view and the kept row are taken before the removal.
            View removed = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(row);
            View kept = rows.findViewHolderForAdapterPosition(1).itemView;
            tapIn(rows, 0, online ? R.id.iv_songlist_option : R.id.iv_off_songlist_option);
            pickPopupItem(app.getString(R.string.remove));
            // The stations are cleared so that any play from the removed row would show up as a
            // nonempty queue.
            AppState.stations.clear();
            BrowseTest.click(removed);
            assertTrue(AppState.stations.isEmpty());
            // After layout, the kept song sits at position 0, and its tap plays it.
            tapIn(laidOut(rows), 0, row);
            assertEquals(((TextView) kept.findViewById(online ? R.id.tv_songlist_name : R.id.tv_off_songlist_name)).getText().toString(),
                    AppState.stations.get(AppState.selectedIndex).getTitle());
        }
    }

    @Test
    public void anOnlinePlaylistOfAStationAndAlbumSongsPlaysEachRowsSongAndRemovesOneAlone() throws Exception {
        BrowseTest.main(app);
        Playlist2 evening = store.addPlaylist("Evening", true).get(0);
        String[] titles = {addToPlaylist(songs(app, R.string.categories, "actor"), 0),
                addToPlaylist(songs(app, R.string.albums, "1"), 0), addToPlaylist(songs(app, R.string.albums, "2"), 0)};
        Activity screen = Robolectric.buildActivity(SongByMyPlaylistActivity.class, new Intent(app, SongByMyPlaylistActivity.class).putExtra("item", evening)).setup().get();
        RecyclerView rows = laidOut(screen.findViewById(R.id.rv_song_by_cat));
        // The store keeps the three songs in the order they were added: the actor category's first
        // song, then the first song of album 1, then of album 2.
        assertEquals(Arrays.asList(titles).toString(), titles(store.getPlaylistSongs(evening.getId(), true)));
        for (int i = 0; i < titles.length; i++) {
            tapIn(rows, i, R.id.ll_songlist);
            assertEquals(titles[i], AppState.stations.get(AppState.selectedIndex).getTitle());
        }
        // Removing the third row leaves the first two, in order.
        tapIn(rows, 2, R.id.iv_songlist_option);
        pickPopupItem(app.getString(R.string.remove));
        assertEquals(Arrays.asList(titles).subList(0, 2).toString(), titles(store.getPlaylistSongs(evening.getId(), true)));
    }

    /** The SelectSongActivity that a tap on this view of from opens. */
    private static SelectSongActivity select(Activity from, View row) {
        // The tapped row starts SelectSongActivity, and the test builds it from the started
        // intent.
        row.performClick();
        return Robolectric.buildActivity(SelectSongActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String selected(SelectSongActivity activity) {
        // The action bar title counts the picks, e.g. "2 selected".
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void anOfflinePlaylistGetsSongsPickedFromRecentAndAnotherPlaylistAndEditRemovesOne() {
        OfflineMusicActivity music = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        ((ViewPager) music.findViewById(R.id.vp_offline_music)).setCurrentItem(2);
        // Tab 2 of the pager holds the offline playlists, and Road is created there through the
        // dialog.
        addPlaylist(BrowseTest.tab(music, 2), "Road");
        // Road is the only offline playlist so far, so its id is at index 0.
        String pid = store.getPlaylists(false).get(0).getId();
        store.addRecentSong(song("11", "Kere Haadu"), false);
        store.addRecentSong(song("12", "Male Haadu"), false);
        // After Old is added, it sits at index 1 of the returned list.
        Playlist2 old = store.addPlaylist("Old", false).get(1);
        store.addSongToPlaylist(song("13", "Nadi"), old.getId(), false);

        Activity add = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class,
                new Intent(app, Add2OfflinePlaylistActivity.class).putExtra("pid", pid)).setup().get();
        // The toolbar's checkbox action selects every recent song, two here. Add then saves them
        // and closes the screen.
        SelectSongActivity recent = select(add, add.findViewById(R.id.ll_recent));
        ((Toolbar) recent.findViewById(R.id.toolbar_select)).getMenu().findItem(R.id.menu_cb).getActionView().performClick();
        assertEquals("2 " + app.getString(R.string.selected), selected(recent));
        recent.findViewById(R.id.tv_select_add).performClick();
        assertTrue(recent.isFinishing());

        // The local row lists the device's songs.
        AppState.deviceSongs.clear();
        // With the cached device songs cleared, the local screen lists the single row the media
        // provider returns.
        SongScreensTest.Media.tables.put("media", Arrays.asList(SongScreensTest.row("_id", "14", "title", "Kadalu",
                "_data", "/music/kadalu.mp3", "album_id", "6", "album", "Kaveri", "duration", 90000L, "artist", "Geetha")));
        SelectSongActivity local = select(add, add.findViewById(R.id.ll_local));
        assertEquals(1, laidOut(local.findViewById(R.id.rv_select)).getAdapter().getItemCount());
        local.finish();

        RecyclerView playlists = laidOut(add.findViewById(R.id.rv_add_2_offplay));
        // Row 1 of the playlist list opens Old's songs. Add with nothing picked toasts and keeps
        // the screen open.
        SelectSongActivity fromOld = select(add, playlists.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_myplaylist));
        fromOld.findViewById(R.id.tv_select_add).performClick();
        assertEquals(app.getString(R.string.select_song), ShadowToast.getTextOfLatestToast());
        assertFalse(fromOld.isFinishing());
        tapIn(laidOut(fromOld.findViewById(R.id.rv_select)), 0, R.id.ll_select);
        assertEquals("1 " + app.getString(R.string.selected), selected(fromOld));
        fromOld.findViewById(R.id.tv_select_add).performClick();
        // The recent songs come newest first, followed by Nadi from Old.
        assertEquals("[Male Haadu, Kere Haadu, Nadi]", titles(store.getPlaylistSongs(pid, false)));

        // Edit mode gets the playlist's songs and removes the ones picked from it alone.
        SelectSongActivity edit = Robolectric.buildActivity(SelectSongActivity.class, new Intent(app, SelectSongActivity.class)
                .putExtra("pid", pid).putExtra("type", app.getString(R.string.edit)).putExtra("array", store.getPlaylistSongs(pid, false))).setup().get();
        // In edit mode the screen is given the playlist's songs. Checking row 2 and pressing Add
        // removes that song from Road only.
        tapIn(laidOut(edit.findViewById(R.id.rv_select)), 2, R.id.cb_select);
        edit.findViewById(R.id.tv_select_add).performClick();
        assertEquals("[Male Haadu, Kere Haadu]", titles(store.getPlaylistSongs(pid, false)));
        assertEquals("[Nadi]", titles(store.getPlaylistSongs(old.getId(), false)));
    }

    @Test
    public void theOfflinePlaylistsTabShowsPlaylistsChangedElsewhereWhenShownAgain() {
        ActivityController<OfflineMusicActivity> controller = Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.vp_offline_music);
        pager.setCurrentItem(2);
        Fragment tab = BrowseTest.tab(controller.get(), 2);
        assertEquals(app.getString(R.string.err_no_playlist_found), emptyMessage(tab));
        // a playlist added while the library is left, then shown on the return
        controller.pause().stop();
        // The store is changed while the activity is stopped. The tab must show the playlist after
        // restart and resume, without being rebuilt.
        String id = store.addPlaylist("Road", false).get(0).getId();
        controller.restart().start().resume();
        assertEquals(1, count(tab, R.id.rv_myplaylist));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.fl_empty).getVisibility());
        // removed while another tab shows, then the tab shown again
        pager.setCurrentItem(0);
        // After the removal the tab must reload: no rows, and the empty frame visible again.
        store.removePlaylist(id, false);
        pager.setCurrentItem(2);
        assertEquals(0, count(tab, R.id.rv_myplaylist));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.fl_empty).getVisibility());
    }

    private static String titles(ArrayList<Song> songs) {
        // Titles are joined in list order in ArrayList's "[a, b]" form, to compare with the
        // expected strings.
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles.toString();
    }
}
