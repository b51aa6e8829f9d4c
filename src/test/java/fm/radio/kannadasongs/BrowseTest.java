/*
 * Robolectric tests of the browsing screens: the home rows and their "see all" lists, paged album
 * grids, artist albums, search with replies arriving in any order, the device music tabs and the
 * suggestion form. main() sets up MainActivity as the splash screen would leave it, top() reads
 * the screen currently in front, and laidOut, tap, count and emptyMessage read what that screen
 * shows and act on it. Server replies run as async tasks, so several tests hold them with
 * ShadowPausedAsyncTask.overrideExecutor to control their order. AppState is static and shared
 * with the app, so tests clear its lists and restore any static value they change.
 */
package fm.radio.kannadasongs;

import static fm.radio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import fm.radio.TestSupport;
import fm.radio.fragments.AlbumsFragment;
import fm.radio.fragments.ArtistAlbumsFragment;
import fm.radio.fragments.HomeFragment;
import fm.radio.model.Artist;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The station list lives in static AppState, so it is cleared to keep one test's stations
        // out of the next.
        AppState.stations.clear();
    }

    /** MainActivity as SplashActivity leaves it: the station list stored, the home screen loaded. */
    static MainActivity main(Application app) throws Exception {
        // The station list is fetched from the test server with an empty fmVersionInApp, and the
        // body is stored under "fmURLs" in the app's own shared preferences, where MainActivity
        // reads it as if the splash screen had saved it.
        String body = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix + app.getString(R.string.language) + "&fmVersionInApp=", null);
        // commit() writes synchronously, so the value is in place before MainActivity is created
        // on the next line.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("fmURLs", body).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen counts as loaded once its songs list has at least one row.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_home_songs)).getChildCount() > 0);
        return activity;
    }

    /**
     * The screen in front is the last fragment in the manager's list; an empty list throws.
     */
    static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
    }

    static RecyclerView list(Fragment fragment, int id) {
        return laidOut(fragment.getView().findViewById(id));
    }

    /**
     * Measures and lays the list out at 480x800, so its rows are bound and positioned;
     * findViewHolderForAdapterPosition and scrollBy need this.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    static int count(Fragment fragment, int id) {
        RecyclerView list = fragment.getView().findViewById(id);
        // A list with no adapter or not visible counts as 0, so a stale adapter behind an
        // empty-state view never shows up as results.
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
    }

    /** A finger's tap on the row, as the screens' RecyclerItemTouchListener sees it. */
    static void tap(RecyclerView list, int position) {
        // The row must already be laid out, or the view holder is null and this throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre, in the list's own coordinates, which are the ones its touch listener
        // receives.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point 10 ms later, so the list sees a short press
        // rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String emptyMessage(Fragment fragment) {
        // Null when the empty-state layout has no message view.
        TextView message = fragment.getView().findViewById(R.id.fl_empty).findViewById(R.id.tv_empty_msg);
        return message == null ? null : message.getText().toString();
    }

    static void search(Activity activity, String text) {
        // Idling first lets the toolbar menu, and with it the search view, be created; setQuery
        // with true submits the text, and the second idle runs what the submit posted.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a view the user sees. */
    static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
    }

    /** Only the top screen is drawn: no other screen, nor the dashboard's bottom bar, shows through it. */
    static void assertShownAlone(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // For every fragment, its view is shown if and only if it is the top one; the
            // fragment's tag is the failure message.
            assertEquals(fragment.getTag(), fragment == top(activity), fragment.getView() != null && fragment.getView().isShown());
        }
    }

    private void assertOpens(Activity activity, String type, String id, String name) {
        // Takes the next started intent off the queue, so each check consumes one launch.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(name, intent.getStringExtra("name"));
    }

    @Test
    public void albumsPageInOnScrollStopAtTheEndOpenAnAlbumAndSearchByName() throws Exception {
        MainActivity activity = main(app);
        // The home's albums row holds page 1 of the server's albums; its "see all" opens them all.
        assertEquals(10, count(top(activity), R.id.rv_home_albums));
        click(activity.findViewById(R.id.tv_home_albums_all));
        // The grid's first layout shows page 1 and, its 10 rows being within the threshold, asks for page 2.
        waitFor(() -> top(activity).getView() != null && count(top(activity), R.id.rv_albums) == 20);
        Fragment albums = top(activity);
        assertEquals(app.getString(R.string.albums), activity.getSupportActionBar().getTitle());
        // Offline the scroll to the end loads nothing; back online, the next scroll loads the rest.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A scroll of 5000 px reaches the end of the grid; with no network the end must load
        // nothing, so the count stays at 20.
        list(albums, R.id.rv_albums).scrollBy(0, 5000);
        waitFor(() -> true);
        assertEquals(20, count(albums, R.id.rv_albums));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A small scroll back up fires the scroll listener again, which this time loads page 3: 20
        // + 5 = 25.
        list(albums, R.id.rv_albums).scrollBy(0, -100);
        waitFor(() -> count(albums, R.id.rv_albums) == 25);
        // Past the end page 4 comes back empty: the grid stays, with no "no albums" view over it.
        list(albums, R.id.rv_albums).scrollBy(0, 5000);
        // Gives a page request started by the scroll time to reply before the count is checked
        // again.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(View.GONE, albums.getView().findViewById(R.id.fl_empty).getVisibility());
        assertEquals(25, count(albums, R.id.rv_albums));
        // Position 24 is the 25th and last album, whose id is "25".
        tap(list(albums, R.id.rv_albums), 24);
        assertOpens(activity, app.getString(R.string.albums), "25", "Bisilu Kudure");

        // The upper-case query still finds the two albums with "Haadu" in their names.
        search(activity, "HAADU");
        waitFor(() -> top(activity).getView() != null && count(top(activity), R.id.rv_albums) == 2);
        assertEquals(app.getString(R.string.search_albums), top(activity).getTag());
        tap(list(top(activity), R.id.rv_albums), 1);
        assertOpens(activity, app.getString(R.string.albums), "24", "Kanneera Haadu");

        search(activity, "zzz");
        waitFor(() -> app.getString(R.string.err_no_albums_found).equals(emptyMessage(top(activity))));
    }

    @Test
    public void theHomesArtistsRowOpensAnArtistsAlbums() throws Exception {
        MainActivity activity = main(app);
        Fragment home = top(activity);
        assertTrue(home.getView().findViewById(R.id.ll_artist).isShown());
        assertEquals(5, count(home, R.id.rv_home_artist));
        tap(list(home, R.id.rv_home_artist), 1);
        waitFor(() -> top(activity).getView() != null && count(top(activity), R.id.rv_albums) == 4);
        assertEquals("Sunitha Prakash", ((TextView) top(activity).getView().findViewById(R.id.tv_artist)).getText().toString());
    }

    @Test
    public void screensOpenedFromTheHomeShowAloneAndBackOrADrawerItemLeavesThem() throws Exception {
        // An artist of the artists row, then each kind of "see all"; the Devotional list opens in the dashboard, above its bottom bar.
        for (int id : new int[]{R.id.rv_home_artist, R.id.tv_home_artist_all, R.id.tv_home_albums_all, R.id.tv_home_songs_all, R.id.devotion_sellall}) {
            // Each entry gets a new MainActivity and is opened twice: the first pass leaves by
            // Back, the second by the Favourite drawer item.
            MainActivity activity = main(app);
            for (boolean drawer : new boolean[]{false, true}) {
                Fragment home = top(activity);
                if (id == R.id.rv_home_artist) {
                    tap(list(home, id), 0);
                } else {
                    click(home.getView().findViewById(id));
                }
                // The lambda holds this pass's home, so the wait ends only when a different
                // fragment is on top and its view exists.
                waitFor(() -> top(activity) != home && top(activity).getView() != null);
                if (id != R.id.devotion_sellall) {
                    assertShownAlone(activity);
                }
                if (drawer) {
                    activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_favourite));
                    waitFor(() -> app.getString(R.string.favourite).equals(top(activity).getTag()));
                    assertShownAlone(activity);
                } else {
                    activity.onBackPressed();
                    // After Back the home screen must be in front with its songs loaded, and it is
                    // shown together with the space view.
                    waitFor(() -> top(activity) instanceof HomeFragment && count(top(activity), R.id.rv_home_songs) > 0);
                    assertTrue(top(activity).getView().isShown() && activity.findViewById(R.id.space).isShown());
                }
            }
        }
    }

    @Test
    public void searchShowsTheSectionsWithResultsOrNoDataFoundAloneInAnyReplyOrder() throws Exception {
        MainActivity activity = main(app);
        // The server's replies are held: those for "ab" (one album) come after "abc" is typed, those for "ra" in reverse.
        List<Runnable> replies = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(replies::add);
        search(activity, "ab");
        Fragment search = top(activity);
        for (String query : new String[]{"abc", "ra"}) {
            search(activity, query);
            if (query.equals("ra")) {
                // Reversed, the replies for "ra" run in the opposite order from the one they were
                // sent in.
                Collections.reverse(replies);
            }
            for (Runnable reply : replies) {
                reply.run();
            }
            replies.clear();
            // Runs on the main thread the results the replies posted back before the screen is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (query.equals("abc")) {
                assertTrue(search.getView().findViewById(R.id.fl_empty).isShown());
                assertEquals(app.getString(R.string.err_no_data_found), emptyMessage(search));
                assertFalse(search.getView().findViewById(R.id.ll_search).isShown());
            }
        }
        assertFalse(search.getView().findViewById(R.id.fl_empty).isShown());
        int[] totals = {R.id.tv_search_songs_tot, R.id.tv_search_artist_tot, R.id.tv_search_albums_tot};
        for (int i = 0; i < totals.length; i++) {
            TextView total = search.getView().findViewById(totals[i]);
            assertTrue(total.isShown());
            assertEquals("(" + (i + 3) + ")", total.getText().toString());
        }
    }

    @Test
    public void artistSearchOpensTheArtistsAlbumsAndAllTheirSongs() throws Exception {
        // Typing here uses setQuery(..., false), which changes the text without submitting; "rag"
        // and then "ra" must end with the search screen listing the 4 artists and 5 albums that
        // match "ra".
        MainActivity activity = main(app);
        // Typed on the home screen: "rag", then back to "ra", part of four artists' names and of five albums'.
        shadowOf(Looper.getMainLooper()).idle();
        SearchView box = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        box.setQuery("rag", false);
        box.setQuery("ra", false);
        waitFor(() -> app.getString(R.string.search).equals(top(activity).getTag()) && count(top(activity), R.id.rv_search_artist) == 4 && count(top(activity), R.id.rv_search_albums) == 5);
        Fragment search = top(activity);
        assertShownAlone(activity);
        click(search.getView().findViewById(R.id.tv_search_albums));
        waitFor(() -> top(activity).getView() != null && count(top(activity), R.id.rv_albums) == 5);
        assertEquals(app.getString(R.string.search_albums), top(activity).getTag());
        assertShownAlone(activity);
        // Each results screen runs its own search: "ra" finds 5 albums here and 4 artists below.
        assertANewSearchShowsItsOwnResults(activity, R.id.rv_albums, "jyothi", "ra", 5);
        activity.onBackPressed();
        waitFor(() -> top(activity) == search);
        click(search.getView().findViewById(R.id.tv_search_artist));
        waitFor(() -> top(activity).getView() != null && count(top(activity), R.id.rv_cat) == 4);
        assertEquals(app.getString(R.string.search_artist), activity.getSupportActionBar().getTitle());
        assertShownAlone(activity);
        assertANewSearchShowsItsOwnResults(activity, R.id.rv_cat, "vijay", "ra", 4);

        tap(list(top(activity), R.id.rv_cat), 0);
        // Artist 1 has 12 albums: page 1, then page 2 as the grid is laid out.
        waitFor(() -> top(activity).getView() != null && count(top(activity), R.id.rv_albums) == 12);
        Fragment artist = top(activity);
        assertEquals("Raghu Ramesh", ((TextView) artist.getView().findViewById(R.id.tv_artist)).getText().toString());
        assertShownAlone(activity);
        tap(list(artist, R.id.rv_albums), 0);
        // The album row opens SongByCatActivity with the albums type; the all-songs row opens it
        // with the artist type and the artist's id and name.
        assertOpens(activity, app.getString(R.string.albums), "1", "Male Bille");
        click(artist.getView().findViewById(R.id.ll_artist_all_songs));
        assertOpens(activity, app.getString(R.string.artist), "1", "Raghu Ramesh");
    }

    /** Submits first and then, while its reply is still due, second: only second's results show. */
    private static void assertANewSearchShowsItsOwnResults(FragmentActivity activity, int listId, String first, String second, int found) {
        // Requests for both queries are held while they are submitted, then the executor is reset
        // and the held requests run in the order they were sent; the list must show second's
        // count, not first's.
        List<Runnable> replies = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(replies::add);
        search(activity, first);
        search(activity, second);
        ShadowPausedAsyncTask.overrideExecutor(null);
        replies.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(found, count(top(activity), listId));
    }

    @Test
    public void albumListsShowNoNetworkServerErrorAndNoData() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A plain AppCompatActivity hosts the fragment, so only AlbumsFragment's own loading and
        // empty-state handling is tested.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlbumsFragment albums = new AlbumsFragment();
        // commitNow builds the fragment's view at once, so its empty message can be read on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, albums).commitNow();
        assertEquals(app.getString(R.string.err_internet_not_conn), emptyMessage(albums));

        String prefix = AppState.fmListUrlPrefix;
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The list prefix is changed to a local address that the test expects to fail, which must
        // produce the server-error message; the finally block restores the static prefix for later
        // tests.
        AppState.fmListUrlPrefix = "http://127.0.0.1:1/fmController/androidListFMURLByLanguage?fmLanguage=";
        try {
            albums.getView().findViewById(R.id.btn_empty_try).performClick();
            waitFor(() -> app.getString(R.string.err_server).equals(emptyMessage(albums)));
        } finally {
            AppState.fmListUrlPrefix = prefix;
        }
        // With the network back and the real prefix restored, the retry button loads the first
        // page of at least 10 albums.
        albums.getView().findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> count(albums, R.id.rv_albums) >= 10);

        ArtistAlbumsFragment none = new ArtistAlbumsFragment();
        Bundle args = new Bundle();
        // An artist id the server has no albums for must end in the no-albums message rather than
        // an empty grid.
        args.putSerializable("item", new Artist("99", "Nobody", "", ""));
        none.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, none).commitNow();
        waitFor(() -> app.getString(R.string.err_no_albums_found).equals(emptyMessage(none)));
    }

    @Test
    public void deviceArtistsOpenTheirSongsAndADeviceWithoutAlbumsSaysSo() throws Exception {
        AppState.deviceAlbums.clear();
        AppState.deviceArtists.clear();
        // A media store that can't answer yet (its query gives no cursor) has no albums either.
        Robolectric.setupContentProvider(NoMedia.class, "media");
        OfflineMusicActivity bare = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        waitFor(() -> app.getString(R.string.err_no_albums_found).equals(emptyMessage(tab(bare, 0))));
        Robolectric.setupContentProvider(SongScreensTest.Media.class, "media");
        SongScreensTest.Media.tables.put("albums", Collections.emptyList());
        // Two device artists and no albums; the second artist's numeric _id 8 reaches the started
        // intent as the string "8".
        SongScreensTest.Media.tables.put("artists", Arrays.asList(Map.of("_id", 7L, "artist", "Raju"), Map.of("_id", 8L, "artist", "Geetha")));
        OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        waitFor(() -> app.getString(R.string.err_no_albums_found).equals(emptyMessage(tab(activity, 0))));
        ((ViewPager) activity.findViewById(R.id.vp_offline_music)).setCurrentItem(1);
        waitFor(() -> count(tab(activity, 1), R.id.rv_cat) == 2);
        tap(list(tab(activity, 1), R.id.rv_cat), 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByOfflineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getString(R.string.artist), intent.getStringExtra("type"));
        assertEquals("8", intent.getStringExtra("id"));
        assertEquals("Geetha", intent.getStringExtra("name"));
    }

    @Test
    public void aSuggestionIsMailedAndOneWithoutTitleIsNot() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_suggest));
        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        File outbox = new File(TestSupport.serverState, "outbox.txt");
        // The outbox may already hold mail from other tests, so only the text after its earlier
        // length is read as this test's mail.
        String before = outbox.exists() ? Files.readString(outbox.toPath()) : "";

        ((TextView) activity.findViewById(R.id.et_sugg_desc)).setText("please add it");
        activity.findViewById(R.id.button_sugg_submit).performClick();
        // A suggestion without a title is refused with a toast, and nothing is sent.
        assertEquals(app.getString(R.string.enter_song_title), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.et_sugg_title)).setText("Male Haadu");
        activity.findViewById(R.id.button_sugg_submit).performClick();
        waitFor(() -> outbox.exists() && Files.readString(outbox.toPath()).length() > before.length());
        String mail = Files.readString(outbox.toPath()).substring(before.length());
        // The first mail the server got is this one: the untitled form sent nothing.
        assertTrue(mail, mail.startsWith("Subject: UserSuggestion " + app.getString(R.string.app_name) + "\nBody: App Name:"));
        assertTrue(mail, mail.contains("Male Haadu please add it packageID: " + app.getPackageName() + "\n"));
    }

    /**
     * A media provider whose query always returns null, as a media store does when it cannot
     * answer; everything else comes from SongScreensTest.Media.
     */
    public static class NoMedia extends SongScreensTest.Media {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }
    }

    static Fragment tab(FragmentActivity activity, int position) {
        // Picks a tab's fragment by its index in the fragment manager's list; the tests read index
        // 0 as the albums tab and 1 as the artists tab.
        return activity.getSupportFragmentManager().getFragments().get(position);
    }
}
