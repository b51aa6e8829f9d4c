/*
 * Runs the main screen against the local server and checks, screen by screen, that each list shows
 * the stations expected from the stored list and that tapping a row plays the station that row
 * shows. setUp resets AppState, gives StationJsonParser a new bus, fetches the station list,
 * stores its body under "fmURLs" and keeps its first array in stations, then builds MainActivity
 * and waits for the trending row. Expected rows come from names(), which reads stations, so tests
 * that reorder or drop stations change their own expectations with it. assertTapPlays checks the
 * play request and AppState's selection, and play also runs PlayerService so the station enters
 * the history.
 */
package fm.radio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.PicassoProvider;

import fm.radio.TestSupport;
import fm.radio.kannadasongs.MainActivity;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.kannadasongs.SuggestionActivity;
import fm.radio.model.Album;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;
import fm.radio.utils.StationJsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced or edited by some tests; JUnit makes a new instance for each test, so those changes
     * end with the test.
     */
    private JSONArray stations;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // AppState's fields are static, so values left by an earlier test in the same process
        // could otherwise carry over.
        AppState.stations.clear();
        AppState.queueKey = "";
        AppState.isOffline = false;
        // A bus of its own, as a new start has: screens of earlier tests, still on the old one, take none of its events.
        Field bus = StationJsonParser.class.getDeclaredField("eventBus");
        bus.setAccessible(true);
        bus.set(null, new EventBus());
        // The list is fetched once here and stored verbatim; the app builds its lists from the
        // stored body, and removing it later leaves the home without a list.
        String body = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix + app.getString(R.string.language) + "&fmVersionInApp=", null);
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("fmURLs", body).commit();
        // Element 0 of the outer array holds the stations, each with a propertyMap carrying FMName
        // and category.
        stations = new JSONArray(body).getJSONArray(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // count yields 0 until the home fragment exists and its list has an adapter, so the wait
        // can start before the screen is built.
        TestSupport.waitFor(() -> count(home(), R.id.rv_home_songs) > 0);
    }

    /** The stored station names of a category, or of all stations when it is null. */
    private List<String> names(String category) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i).getJSONObject("propertyMap");
            // Names keep the stored order; a null category matches every station, which is what
            // the trending, latest and all-songs lists are checked against.
            if (category == null || category.equals(station.getString("category"))) {
                names.add(station.getString("FMName"));
            }
        }
        return names;
    }

    private Fragment fragment(int tag) {
        // Screens are found by tag, which is the text of the string resource; the tests also
        // expect that text as the toolbar title.
        return main.getSupportFragmentManager().findFragmentByTag(app.getString(tag));
    }

    private Fragment home() {
        return fragment(R.string.home);
    }

    private static RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    private static int count(Fragment fragment, int id) {
        return fragment == null || list(fragment, id).getAdapter() == null ? 0 : list(fragment, id).getAdapter().getItemCount();
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Taps the view rowId of the row at position and checks that the station title plays. */
    private void assertTapPlays(RecyclerView list, int rowId, int position, String title) {
        // Measuring and laying out at a fixed 1200 by 1600 pixels makes the list bind view holders
        // for its first rows, so findViewHolderForAdapterPosition returns one for the low
        // positions used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(rowId).performClick();
        // getNextStartedService takes the oldest recorded start and removes it from the record.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("action.ACTION_PLAY", service.getAction());
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
        // The played station is read from AppState's list at selectedIndex, not from the intent.
        assertEquals(title, AppState.stations.get(AppState.selectedIndex).getTitle());
    }

    /** Taps as assertTapPlays does, lets a started PlayerService play it (which adds it to the history), then stops it. */
    private void play(RecyclerView list, int rowId, int position, String title) {
        assertTapPlays(list, rowId, position, title);
        // Robolectric runs no started service by itself, so the service is built and driven
        // directly, with start ids 1 and 2.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        service.onStartCommand(new Intent(app, PlayerService.class).setAction("action.ACTION_PLAY"), 0, 1);
        // stopped, so that its player posts nothing into the later steps
        service.onStartCommand(new Intent(app, PlayerService.class).setAction("action.ACTION_STOP"), 0, 2);
    }

    private void back() throws Exception {
        main.onBackPressed();
        // The wait covers both the home becoming visible again and its trending list being filled.
        TestSupport.waitFor(() -> home().isVisible() && count(home(), R.id.rv_home_songs) > 0);
    }

    /** Taps the bottom bar's child at index (the centre button sits at 2) and waits for what it opens. */
    private void bottomBar(int index) {
        // In this bar, index 0 opens the home, 1 recently played, 2 latest and 3 favourites.
        ViewGroup bar = fragment(R.string.dashboard).getView().findViewById(R.id.space);
        bar.getChildAt(index).performClick();
        idle();
    }

    private static boolean showsEmpty(Fragment fragment, int listId) {
        // The empty state counts only when the empty frame is VISIBLE and the list is GONE; an
        // INVISIBLE list does not pass.
        return fragment.getView().findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE
                && fragment.getView().findViewById(listId).getVisibility() == View.GONE;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SearchView searchBox() {
        // Idling first lets the toolbar's menu be in place before the search item's action view is
        // read.
        idle();
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
    }

    @Test
    public void theMainScreenShowsTheDashboardAndItsDrawerOpensScreens() throws Exception {
        assertTrue(fragment(R.string.dashboard) instanceof DashboardFragment);
        // The trending row is expected to stop at 10 stations, while the music-director row holds
        // every md station.
        assertEquals(10, count(home(), R.id.rv_home_songs));
        assertEquals(names("md").size(), count(home(), R.id.ll_music_director_recyyclyView));
        // Back on the home is expected to ask for confirmation with the sure_exit text rather than
        // leave.
        main.onBackPressed();
        assertEquals(app.getString(R.string.sure_exit), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        NavigationView drawer = main.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_allsongs, 0);
        TestSupport.waitFor(() -> count(fragment(R.string.all_songs), R.id.rv_song_by_cat) > 0);
        assertTrue(fragment(R.string.all_songs) instanceof SongByCategoryFragment);
        assertEquals(app.getString(R.string.all_songs), title(main));
        // All songs lists every station in stored order, so the row at position 2 plays the third
        // stored name.
        assertTapPlays(list(fragment(R.string.all_songs), R.id.rv_song_by_cat), R.id.ll_songlist, 2, names(null).get(2));

        drawer.getMenu().performIdentifierAction(R.id.nav_suggest, 0);
        // Suggest starts a separate activity, which Robolectric only records.
        assertEquals(SuggestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            MenuItem item = drawer.getMenu().getItem(i);
            // Downloads is matched by its title rather than by id, and the two permissions are
            // granted before it runs.
            if (item.getTitle().equals(app.getString(R.string.downloads))) {
                ((MenuBuilder) drawer.getMenu()).performItemAction(item, 0);
            }
        }
        idle();
        assertTrue(fragment(R.string.downloads) instanceof DownloadsFragment);
    }

    @Test
    public void eachHomeRowPlaysAStationOfItsOwnList() throws Exception {
        assertEquals(View.VISIBLE, home().getView().findViewById(R.id.ll_actor).getVisibility());
        int trending = R.id.rv_home_songs;
        // rows and categories are read in step, and a trending tap follows each other row's tap,
        // so trending must again play from all stations rather than from the row tapped before it.
        int[] rows = {R.id.ll_old_recyyclyView, trending, R.id.ll_devotion_recyyclyView, trending, R.id.ll_singer_recyyclyView, trending,
                R.id.ll_actor_recyyclyView, R.id.ll_music_director_recyyclyView};
        String[] categories = {"old", null, "devotion", null, "singer", null, "actor", "md"};
        for (int i = 0; i < rows.length; i++) {
            // Each row is expected to hold at most 10: a category of 4 stations gives 4, and one
            // of 15 gives 10. Position 1 must play the category's second name.
            assertEquals(Math.min(10, names(categories[i]).size()), count(home(), rows[i]));
            assertTapPlays(list(home(), rows[i]), R.id.iv_recent, 1, names(categories[i]).get(1));
        }
    }

    @Test
    public void eachListScreenPlaysAStationOfItsOwnList() throws Exception {
        // The four arrays are read in step: each see-all opens the screen with that tag, titled
        // with the same text, and the artist link lists every station.
        int[] seeAll = {R.id.music_director_sellall, R.id.old_sellall, R.id.devotion_sellall, R.id.tv_home_artist_all, R.id.singer_sellall};
        int[] tags = {R.string.music_director, R.string.old, R.string.devotion, R.string.artist, R.string.singer};
        Class<?>[] screens = {MusicDirectorSongsFragment.class, OldSongsFragment.class, DevotionLatestFragment.class, RadioLatestFragment.class, SingerSongsFragment.class};
        String[] categories = {"md", "old", "devotion", null, "singer"};
        for (int i = 0; i < seeAll.length; i++) {
            home().getView().findViewById(seeAll[i]).performClick();
            idle();
            assertTrue(screens[i].isInstance(fragment(tags[i])));
            assertEquals(app.getString(tags[i]), title(main));
            // List screens are not capped; each holds every station of its category.
            assertEquals(names(categories[i]).size(), count(fragment(tags[i]), R.id.rv_latest));
            assertTapPlays(list(fragment(tags[i]), R.id.rv_latest), R.id.ll_songlist, 1, names(categories[i]).get(1));
            // Each see-all link lives on the home, so the test returns there before the next one.
            back();
        }
        // The centre button opens Latest, which lists every station.
        bottomBar(2);
        TestSupport.waitFor(() -> count(fragment(R.string.latest), R.id.rv_latest) > 0);
        assertTrue(fragment(R.string.latest) instanceof LatestSongsFragment);
        assertEquals(names(null).size(), count(fragment(R.string.latest), R.id.rv_latest));
        assertTapPlays(list(fragment(R.string.latest), R.id.rv_latest), R.id.ll_songlist, 2, names(null).get(2));
    }

    /** Opens the list screen with this tag from the home: the bottom bar's centre button, the drawer or a "see all". */
    private Fragment open(int tag, int seeAll) {
        // seeAll is used only for the see-all links; callers pass 0 for Latest and All songs.
        if (tag == R.string.latest) {
            bottomBar(2);
        } else if (tag == R.string.all_songs) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_allsongs, 0);
        } else {
            home().getView().findViewById(seeAll).performClick();
        }
        idle();
        return fragment(tag);
    }

    /** Plays a station from the home, where nothing takes the player's event, then opens the screen, which takes it while its first page loads. */
    private void openAfterAPlay(int tag, int rows) throws Exception {
        // This is the bus setUp installed, read back through the parser.
        EventBus bus = StationJsonParser.getEventBus();
        play(list(home(), R.id.rv_home_songs), R.id.iv_recent, 0, names(null).get(0));
        // After a play from the home, an Album sticky event is left on the bus, since no
        // subscriber there removes it.
        assertNotNull(bus.getStickyEvent(Album.class));
        Fragment screen = open(tag, 0);
        // Opening the screen is expected to remove the sticky event at once, before its list has
        // rows; the tap that follows must still play the screen's own row 1.
        assertNull(bus.getStickyEvent(Album.class));
        TestSupport.waitFor(() -> count(screen, rows) > 0);
        assertTapPlays(list(screen, rows), R.id.ll_songlist, 1, names(null).get(1));
    }

    @Test
    public void aListScreenOpenedWhileItsFirstPageLoadsTakesThePlayersPendingEvent() throws Exception {
        // Latest and All songs are each checked after a play of their own, with back() returning
        // home between them.
        openAfterAPlay(R.string.latest, R.id.rv_latest);
        back();
        openAfterAPlay(R.string.all_songs, R.id.rv_song_by_cat);
    }

    @Test
    public void aListScreenOpenedAgainAfterANewStartStoredOtherStationsPlaysTheRowTapped() throws Exception {
        // The three arrays are read in step; Latest and All songs need no see-all id, so theirs is
        // 0.
        int[] tags = {R.string.music_director, R.string.artist, R.string.singer, R.string.latest, R.string.all_songs};
        int[] seeAll = {R.id.music_director_sellall, R.id.tv_home_artist_all, R.id.singer_sellall, 0, 0};
        String[] categories = {"md", null, "singer", null, null};
        for (int i = 0; i < tags.length; i++) {
            // Each screen is opened twice: first with the list stored in setUp, then after a new
            // MainActivity whose stored list is reversed.
            for (int start = 0; start < 2; start++) {
                if (start == 1) {
                    // a new start, which stores the station list anew: here in the reverse order
                    JSONArray reversed = new JSONArray();
                    for (int j = stations.length() - 1; j >= 0; j--) {
                        reversed.put(stations.get(j));
                    }
                    stations = reversed;
                    String stored = app.getSharedPreferences(app.getPackageName(), 0).getString("fmURLs", "");
                    // put(0, reversed) replaces only the outer array's first element, so the rest
                    // of the stored body stays as fetched.
                    app.getSharedPreferences(app.getPackageName(), 0).edit().putString("fmURLs", new JSONArray(stored).put(0, reversed).toString()).commit();
                    main = Robolectric.buildActivity(MainActivity.class).setup().get();
                    TestSupport.waitFor(() -> count(home(), R.id.rv_home_songs) > 0);
                } else if (i > 0) {
                    back();
                }
                int rows = tags[i] == R.string.all_songs ? R.id.rv_song_by_cat : R.id.rv_latest;
                Fragment screen = open(tags[i], seeAll[i]);
                TestSupport.waitFor(() -> count(screen, rows) > 0);
                // names follows the reversed stations, so row 0 must play the new first station,
                // not the one stored first before.
                assertTapPlays(list(screen, rows), R.id.ll_songlist, 0, names(categories[i]).get(0));
            }
        }
    }

    @Test
    public void favouritesAreEmptyAndRecentShowsThePlayedStationsNewestFirst() throws Exception {
        // Before anything is played, favourites and recently played are both expected to show
        // their empty state; the recent list is waited on until its adapter is set.
        bottomBar(3);
        assertTrue(fragment(R.string.favourite) instanceof FavouriteSongsFragment);
        assertTrue(showsEmpty(fragment(R.string.favourite), R.id.rv_song_by_cat));
        bottomBar(1);
        TestSupport.waitFor(() -> list(fragment(R.string.recently_played), R.id.rv_recent).getAdapter() != null);
        assertTrue(showsEmpty(fragment(R.string.recently_played), R.id.rv_recent));

        bottomBar(0);
        TestSupport.waitFor(() -> count(home(), R.id.rv_home_songs) > 0);
        List<String> all = names(null);
        for (int position = 0; position < 3; position++) {
            play(list(home(), R.id.rv_home_songs), R.id.iv_recent, position, all.get(position));
        }
        bottomBar(1);
        // Newest first: after playing 0, 1 and 2, the top row shows station 2, and position 2 of
        // the recent list is station 0.
        TestSupport.waitFor(() -> count(fragment(R.string.recently_played), R.id.rv_recent) == 3);
        RecyclerView recent = list(fragment(R.string.recently_played), R.id.rv_recent);
        assertEquals(all.get(2), ((TextView) recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_songlist_name)).getText().toString());
        play(recent, R.id.ll_songlist, 2, all.get(0));

        // history is now 0, 2, 1: the home's recent row and then the recent screen play from the reordered list
        bottomBar(0);
        TestSupport.waitFor(() -> count(home(), R.id.rv_home_recent) == 3);
        // Playing position 1, which is station 2, moves it to the front, so the history becomes 2,
        // 0, 1 and the recent screen's position 1 is station 0.
        play(list(home(), R.id.rv_home_recent), R.id.iv_recent, 1, all.get(2));
        bottomBar(1);
        TestSupport.waitFor(() -> count(fragment(R.string.recently_played), R.id.rv_recent) == 3);
        play(list(fragment(R.string.recently_played), R.id.rv_recent), R.id.ll_songlist, 1, all.get(0));
    }

    /** The panel's favourite toggle, once the panel is pulled up. */
    private CheckBox favourite() {
        ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        CheckBox favourite = main.findViewById(R.id.cb_player_favourite);
        // Expanding the panel first lets isShown pass, since isShown needs every ancestor to be
        // visible.
        assertTrue(favourite.isShown());
        return favourite;
    }

    @Test
    public void thePanelMarksPlayedStationsFavouritesWhichFavouritesListsPlaysAndKeeps() throws Exception {
        List<String> all = names(null);
        for (int position = 0; position < 2; position++) {
            // A tap alone, without running the service, is expected to update the panel's name,
            // and each newly played station starts unmarked.
            assertTapPlays(list(home(), R.id.rv_home_songs), R.id.iv_recent, position, all.get(position));
            assertEquals(all.get(position), ((TextView) main.findViewById(R.id.tv_player_name)).getText().toString());
            assertFalse(favourite().isChecked());
            favourite().performClick();
        }
        // the label has room to read on one line beside its box
        CheckBox box = favourite();
        assertTrue(box.getWidth() - box.getCompoundPaddingLeft() - box.getCompoundPaddingRight() >= box.getPaint().measureText(box.getText().toString()));
        bottomBar(3);
        RecyclerView favourites = list(fragment(R.string.favourite), R.id.rv_song_by_cat);
        // Both marked stations are listed, in the order they were marked.
        assertEquals(2, favourites.getAdapter().getItemCount());
        assertTapPlays(favourites, R.id.ll_songlist, 0, all.get(0));
        assertTrue(favourite().isChecked());
        // Unmarks station 0, so only station 1 stays marked.
        favourite().performClick();

        // a new start: the drawer's Favourites lists only the one still marked, and a tap plays it
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> count(home(), R.id.rv_home_songs) > 0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourite, 0);
        idle();
        favourites = list(fragment(R.string.favourite), R.id.rv_song_by_cat);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertTapPlays(favourites, R.id.ll_songlist, 0, all.get(1));
        assertTrue(favourite().isChecked());
    }

    /** The list shows these stations, one a row, and a tap on a row plays the one it shows. */
    private void assertRowsPlay(RecyclerView list, String... titles) {
        // Each row is checked twice: the tap must play titles[i], and the row's name text must
        // show the same title.
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertTapPlays(list, R.id.ll_songlist, i, titles[i]);
            assertEquals(titles[i], ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_songlist_name)).getText().toString());
        }
    }

    @Test
    public void aStationIsOneSongInEveryListTickedAndListedOnceAndPlayedFromItsRow() throws Exception {
        List<String> all = names(null);
        // Stations 0 and 4 are played and marked from the trending row.
        for (int position : new int[]{0, 4}) {
            play(list(home(), R.id.rv_home_songs), R.id.iv_recent, position, all.get(position));
            favourite().performClick();
        }
        // the favourite marked from the trending row is the one played from the devotional list
        home().getView().findViewById(R.id.devotion_sellall).performClick();
        idle();
        // The devotional list is expected to start with station 4, so its row 0 plays that
        // station, which must show as marked though it is now played from another list.
        play(list(fragment(R.string.devotion), R.id.rv_latest), R.id.ll_songlist, 0, all.get(4));
        assertTrue(favourite().isChecked());
        back();
        bottomBar(3);
        // Favourites list each station once, in marking order; recently played lists them newest
        // first, with station 4 only once despite its second play.
        assertRowsPlay(list(fragment(R.string.favourite), R.id.rv_song_by_cat), all.get(0), all.get(4));
        bottomBar(1);
        TestSupport.waitFor(() -> count(fragment(R.string.recently_played), R.id.rv_recent) > 0);
        assertRowsPlay(list(fragment(R.string.recently_played), R.id.rv_recent), all.get(4), all.get(0));
    }

    @Test
    public void aHomeWithoutAStationListSaysSoAndAfterANewListItsScreensPlayTheRowTapped() throws Exception {
        // The first devotional station is played once before the stored list changes.
        home().getView().findViewById(R.id.devotion_sellall).performClick();
        idle();
        assertTapPlays(list(fragment(R.string.devotion), R.id.rv_latest), R.id.ll_songlist, 0, names("devotion").get(0));
        back();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        JSONArray stored = new JSONArray(prefs.getString("fmURLs", ""));
        // Without the stored body, the home is expected to show the empty frame with the
        // err_server text.
        prefs.edit().remove("fmURLs").commit();
        bottomBar(0);
        TestSupport.waitFor(() -> home().getView().findViewById(R.id.fl_empty).isShown());
        assertEquals(app.getString(R.string.err_server), ((TextView) home().getView().findViewById(R.id.tv_empty_msg)).getText().toString());

        // a new list, without the first devotional station, arrives; the retry builds the home from it
        int first = 0;
        // Finds the index of the first station whose category is devotion; there must be one, or
        // getJSONObject throws past the end.
        while (!"devotion".equals(stations.getJSONObject(first).getJSONObject("propertyMap").getString("category"))) {
            first++;
        }
        // Removing it from stations also changes what names returns, so the expected first
        // devotional station becomes the former second.
        stations.remove(first);
        // Only the outer array's first element is replaced, and the retry button then rebuilds the
        // home from the new stored body.
        prefs.edit().putString("fmURLs", stored.put(0, stations).toString()).commit();
        home().getView().findViewById(R.id.btn_empty_try).performClick();
        TestSupport.waitFor(() -> count(home(), R.id.rv_home_songs) > 0);
        assertFalse(home().getView().findViewById(R.id.fl_empty).isShown());
        home().getView().findViewById(R.id.devotion_sellall).performClick();
        idle();
        // The devotional screen must now play the new first devotional station.
        assertTapPlays(list(fragment(R.string.devotion), R.id.rv_latest), R.id.ll_songlist, 0, names("devotion").get(0));
    }

    @Test
    public void searchFindsStationsInAnyCaseAndATapPlaysOne() throws Exception {
        // Submitting "na" is expected to list every station whose name contains it in any case, in
        // stored order.
        searchBox().setQuery("na", true);
        idle();
        List<String> matches = new ArrayList<>();
        for (String name : names(null)) {
            if (name.toLowerCase().contains("na")) {
                matches.add(name);
            }
        }
        assertTrue(fragment(R.string.search) instanceof SearchFragment);
        assertEquals(matches.size(), count(fragment(R.string.search), R.id.rv_search_songs));
        assertTapPlays(list(fragment(R.string.search), R.id.rv_search_songs), R.id.iv_recent, 1, matches.get(1));

        searchBox().setQuery("zzqq", true);
        // A query with no match is expected to show the empty frame and hide the results.
        assertTrue(showsEmpty(fragment(R.string.search), R.id.ll_search));
        // An uppercase query, even unsubmitted, is expected to filter all the same, leaving
        // exactly one match.
        searchBox().setQuery("NAMMA", false);
        assertEquals(1, count(fragment(R.string.search), R.id.rv_search_songs));
        // The see-all link opens the full song search with that one station, whose row plays it.
        fragment(R.string.search).getView().findViewById(R.id.tv_search_songs_all).performClick();
        idle();
        assertTrue(fragment(R.string.search_songs) instanceof SongSearchFragment);
        assertEquals(1, count(fragment(R.string.search_songs), R.id.rv_song_by_cat));
        assertTapPlays(list(fragment(R.string.search_songs), R.id.rv_song_by_cat), R.id.ll_songlist, 0, "Namma Radio");
    }
}
