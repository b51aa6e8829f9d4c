/*
 * Robolectric tests that run the account screens (registration, sign-in, profile viewing and
 * editing, settings, offline suggestion and report forms, the web page screen) against the local
 * test server started before each test. The small helpers fill and read views by id, and register
 * and login drive whole forms so each test can start from a fresh signed-up account.
 * AppState.currentUser is static state shared by the app and every test, so setUp clears it and
 * several tests clear it again to see whether a screen sets it. UserPrefs carries what the
 * settings and remember-me choices write from one screen to the next activity or start.
 */
package fm.radio.kannadasongs;

import static fm.radio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.PicassoProvider;

import fm.radio.TestSupport;
import fm.radio.model.Song;
import fm.radio.model.UserProfile;
import fm.radio.utils.AppState;
import fm.radio.utils.UserPrefs;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The server is started and Picasso's content provider registered before each test, because
     * the screens load data and images as soon as they are set up; currentUser is reset since a
     * static value would otherwise leak from the last test.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppState.currentUser = null;
    }

    /**
     * The cast assumes the id names an EditText; setting text this way does not click anything, so
     * callers still press the form's button.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the inline error that form validation sets on a field; null means the field has no
     * error at present.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Signs up a new account and returns its e-mail, made unique with System.nanoTime so repeated
     * calls never hit an address the server already holds. The password is always "secret", which
     * later logins rely on. It waits until the screen finishes and then checks that the next
     * screen is LoginActivity with an empty "from" extra.
     */
    private static String register(String name, String phone) throws Exception {
        String email = "u" + System.nanoTime() + "@test.example";
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.et_regis_name, name);
        type(activity, R.id.et_regis_email, email);
        type(activity, R.id.et_regis_password, "secret");
        type(activity, R.id.et_regis_cpassword, "secret");
        type(activity, R.id.et_regis_phone, phone);
        activity.findViewById(R.id.button_register).performClick();
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("from"));
        return email;
    }

    /**
     * Fills and submits the login form but does not wait, because callers wait for different
     * outcomes: the screen finishing on success, or a toast on refusal.
     */
    private static LoginActivity login(String email, String password, boolean remember) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_login_email, email);
        type(activity, R.id.et_login_password, password);
        ((CheckBox) activity.findViewById(R.id.cb_login_remember)).setChecked(remember);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    /** Opens the drawer item's screen from the main screen. */
    private static <T extends Activity> T fromDrawer(MainActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The screen is built from the intent the drawer item actually started, so it receives the
        // same extras the app sent.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** A new start: the splash and its 20 s, then the main screen it opens. */
    private static ActivityController<MainActivity> start() throws Exception {
        // Mirrors a cold launch: SplashActivity runs first and then hands over to MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity below
        // can still take it to build MainActivity.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Advances the main looper by 20 s of simulated time so the splash screen's delayed work
        // runs before the main screen is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    @Test
    public void theSettingsTakeEffectAtTheNextStart() throws Exception {
        String email = register("Meena", "555");
        LoginActivity signIn = login(email, "secret", true);
        waitFor(signIn::isFinishing);
        // Cleared so that only the coming start's automatic sign-in can set the user again.
        AppState.currentUser = null;
        // The topics set is kept by reference and emptied, so each start's subscriptions can be
        // read from it afterwards.
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        topics.clear();

        ActivityController<MainActivity> main = start();
        waitFor(() -> AppState.currentUser != null);
        assertEquals("Meena", AppState.currentUser.getName());
        assertTrue(topics.contains(main.get().getString(R.string.notication_topic)));

        // Main is paused while settings is on top and resumed afterwards, as happens when a screen
        // covers it; after resuming, the drawer header must show the signed-in e-mail.
        main.pause();
        SettingActivity settings = fromDrawer(main.get(), R.id.nav_settings, SettingActivity.class);
        // Each switch must be visible before it is clicked, and one click toggles it;
        // SettingActivity writes the new value as soon as the switch is clicked.
        for (int id : new int[]{R.id.switch_noti, R.id.switch_autologin}) {
            assertTrue(settings.findViewById(id).isShown());
            settings.findViewById(id).performClick();
        }
        main.resume();
        TextView header = ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_nav_user);
        assertEquals(email, header.getText().toString());

        AppState.currentUser = null;
        topics.clear();
        start();
        // Every task queued so far has run once this one has.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get();
        // Runs the results the finished tasks posted back to the main thread, so the asserts see
        // their effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppState.currentUser);
        assertTrue(topics.isEmpty());
    }

    @Test
    public void offlineASuggestionAndAReportAreNotThanked() throws Exception {
        // One station with a local stream URL is enough for the player view to open and show its
        // report button; selectedIndex 0 points at it.
        AppState.stations.clear();
        AppState.stations.add(new Song("0", "0", "A", "Station A", "http://127.0.0.1:9/a", "@drawable/x", "@drawable/x",
                "A", "100000", "A", "5", "5", "0", "0"));
        AppState.selectedIndex = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPlayerView();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees being offline; from here both forms should
        // refuse to send.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SuggestionActivity suggestion = fromDrawer(main, R.id.nav_suggest, SuggestionActivity.class);
        type(suggestion, R.id.et_sugg_title, "Male Haadu");
        suggestion.findViewById(R.id.button_sugg_submit).performClick();
        View report = main.findViewById(R.id.button_player_report);
        assertTrue(report.isShown());
        report.performClick();
        ReportActivity reportScreen = Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(reportScreen, R.id.et_report, "No sound");
        reportScreen.findViewById(R.id.button_report_submit).performClick();

        // Both submissions end with the not-connected toast, and neither thank-you toast ever
        // appears.
        assertEquals(main.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Thanks for your valuable feedback"));
        assertFalse(ShadowToast.showedToast(main.getString(R.string.reportReplyStr)));
    }

    @Test
    public void settingSwitchesAreSavedInUserPrefs() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton noti = activity.findViewById(R.id.switch_noti);
        CompoundButton auto = activity.findViewById(R.id.switch_autologin);
        assertTrue(noti.isChecked() && auto.isChecked());
        noti.performClick();
        auto.performClick();
        UserPrefs prefs = new UserPrefs(activity);
        assertFalse(prefs.isNotificationsEnabled());
        assertFalse(prefs.isAutoLogin());
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CompoundButton) activity.findViewById(R.id.switch_autologin)).isChecked());
    }

    @Test
    public void aRegisteredUserSignsInAndAWrongPasswordIsRefused() throws Exception {
        final String email = register("Asha", "98450");

        final LoginActivity wrong = login(email, "wrong", true);
        // The refusal comes after the server's reply, so the test waits for its toast rather than
        // checking straight away.
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertNull(AppState.currentUser);

        final LoginActivity right = login(email, "secret", true);
        waitFor(right::isFinishing);
        assertEquals("Asha", AppState.currentUser.getName());
        assertEquals(email, AppState.currentUser.getEmail());
        UserPrefs prefs = new UserPrefs(right);
        assertTrue(prefs.isRemembered());
        assertEquals(email, prefs.getEmail());
        assertEquals("secret", prefs.getPassword());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, text(again, R.id.et_login_email));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_login_remember)).isChecked());
    }

    @Test
    public void anEmptyLoginFormShowsFieldErrors() {
        // Validation checks the e-mail first: an empty form gets only the e-mail error, and the
        // password error shows only once an e-mail is entered. Neither case closes the screen.
        LoginActivity activity = login("", "", false);
        assertEquals(activity.getString(R.string.enter_email), error(activity, R.id.et_login_email));
        type(activity, R.id.et_login_email, "a@b.c");
        activity.findViewById(R.id.button_login).performClick();
        assertEquals(activity.getString(R.string.enter_password), error(activity, R.id.et_login_password));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theProfileShowsTheUserAndEditsAreKeptByTheServer() throws Exception {
        // This account exists only so that its e-mail is already taken when the edit below tries
        // to use it.
        final String taken = register("Other", "1");
        String email = register("Ravi", "12345");
        final LoginActivity signIn = login(email, "secret", false);
        waitFor(signIn::isFinishing);

        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile fills in after its server reply, so the test waits for the name before
        // reading the e-mail and mobile.
        waitFor(() -> text(profile, R.id.tv_prof_fname).equals("Ravi"));
        assertEquals(email, text(profile, R.id.tv_prof_email));
        assertEquals("12345", text(profile, R.id.tv_prof_mobile));

        final ProfileEditActivity refused = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        type(refused, R.id.editText_profedit_email, taken);
        refused.findViewById(R.id.button_prof_update).performClick();
        waitFor(() -> error(refused, R.id.editText_profedit_email) != null);
        assertEquals(refused.getString(R.string.email_already_regis), error(refused, R.id.editText_profedit_email));
        assertFalse(refused.isFinishing());

        final String newEmail = "n" + System.nanoTime() + "@test.example";
        final ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        type(edit, R.id.editText_profedit_name, "Ravi K");
        type(edit, R.id.editText_profedit_email, newEmail);
        edit.findViewById(R.id.button_prof_update).performClick();
        waitFor(edit::isFinishing);

        // Only the id is kept and the other three fields are emptied, so the reopened profile can
        // show "Ravi K" and the new e-mail only if it fetches them from the server.
        AppState.currentUser = new UserProfile(AppState.currentUser.getId(), "", "", "");
        final ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(reopened, R.id.tv_prof_fname).equals("Ravi K"));
        assertEquals(newEmail, text(reopened, R.id.tv_prof_email));
    }

    @Test
    public void theWebPageScreenLoadsTheUrlAndUpFinishesIt() {
        // The page to load arrives in the "url" extra; the Up button (android.R.id.home) must
        // finish the screen.
        Intent intent = new Intent().putExtra("url", "https://news.example/today");
        TopNewspaperWebViewActivity activity = Robolectric.buildActivity(TopNewspaperWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://news.example/today", shadowOf(webView).getLastLoadedUrl());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
