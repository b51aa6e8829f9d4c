/*
 * Shows the splash screen, fetches the FM station list and then routes the user to the main screen
 * or to a song list named by a push message. onCreate opens the preferences and starts loadFmUrls,
 * then records the push flags from the launch intent in AppState. With auto-login off it opens the
 * start screen at once; with it on, a saved-credential login is scheduled after 20 seconds. In
 * that case the start screen opens from the station-list callback instead, once the list is
 * stored. A missing network or a refused list request ends in a dialog that offers exit and, for
 * some titles, a retry of loadFmUrls.
 */
package fm.radio.kannadasongs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import fm.radio.callback.InfoLoadListener;
import fm.radio.callback.SimpleResultListener;
import fm.radio.model.UserProfile;
import fm.radio.task.InitTask;
import fm.radio.task.LoginTask;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.UserPrefs;

public class SplashActivity extends AppCompatActivity {

    /**
     * Its clearData runs when UserPrefs still reports a first open at the time the station list
     * arrives.
     */
    PlaylistStore dataCleaner;

    PlaybackHelper deviceHelper;

    /**
     * Opened in onCreate on the file named after the package; holds "fmURLs" and the
     * "appFMURLVersion" read by loadFmUrls.
     */
    SharedPreferences sharedPrefs = null;

    /**
     * Overwritten in loadFmUrls with a URL built from AppState.fmListUrlPrefix, so this starting
     * value is not what gets requested.
     */
    String fmListUrl = "https://fm-backend.example/fmController/androidListFMURLByLanguage?fmLanguage=";

    UserPrefs appSettings;

    /**
     * Only the no-internet and server-error titles get a "try again" button that calls loadFmUrls
     * again, matched by exact text against the localized resources. Every dialog gets an exit
     * button that finishes the activity, and setCancelable(false) means one of the buttons must be
     * pressed.
     */
    private void showErrorDialog(String str, String str2) {
        // With auto-login off the start screen has opened already and this activity is finishing.
        if (!this.appSettings.isAutoLogin()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        builder.setTitle(str);
        builder.setMessage(str2);
        builder.setCancelable(false);
        if (str.equals(getString(R.string.err_internet_not_conn)) || str.equals(getString(R.string.server_error))) {
            builder.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SplashActivity.this.loadFmUrls();
                }
            });
        }
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SplashActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Picks the destination from the push fields in AppState, treating an id of "0" as absent. A
     * non-push launch goes to MainActivity; a push checks category, then artist, then album, and
     * the first id that is not "0" opens SongByCatActivity with that type, id and name. For
     * example category "0", artist "12" and album "5" opens the artist list for "12"; all three
     * "0" falls back to MainActivity. The splash activity finishes after starting the destination.
     */
    private void openStartScreen() {
        Intent intent;
        if (!AppState.launchedFromPush) {
            intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (!AppState.launchedFromPush || AppState.pushCategoryId.equals("0")) {
            intent = null;
            if (AppState.launchedFromPush && !AppState.pushArtistId.equals("0")) {
                Intent intent2 = new Intent(this, SongByCatActivity.class);
                intent2.putExtra("isPush", true);
                intent2.putExtra("type", getString(R.string.artist));
                intent2.putExtra("id", AppState.pushArtistId);
                intent2.putExtra("name", AppState.pushArtistName);
                intent = intent2;
            } else if (AppState.launchedFromPush && !AppState.pushAlbumId.equals("0")) {
                Intent intent3 = new Intent(this, SongByCatActivity.class);
                intent3.putExtra("isPush", true);
                intent3.putExtra("type", getString(R.string.albums));
                intent3.putExtra("id", AppState.pushAlbumId);
                intent3.putExtra("name", AppState.pushAlbumName);
                intent = intent3;
            } else {
                intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            Intent intent4 = new Intent(this, SongByCatActivity.class);
            intent4.putExtra("isPush", true);
            intent4.putExtra("type", getString(R.string.categories));
            intent4.putExtra("id", AppState.pushCategoryId);
            intent4.putExtra("name", AppState.pushCategoryName);
            intent = intent4;
        }
        startActivity(intent);
        finish();
    }

    public void loadFmUrls() {
        // Without a network the no-internet dialog is shown straight away and no request is made.
        if (this.deviceHelper.isNetworkAvailable()) {
            InitTask initTask = new InitTask(this, new SimpleResultListener() {

                @Override
                public void onStarted() {
                }

                @Override
                public void onResult(String str, String str2) {
                    // A null or "0" result is treated as refused access and stops here, before
                    // anything is stored or opened.
                    if (str == null || str.equals("0")) {
                        SplashActivity splashActivity = SplashActivity.this;
                        splashActivity.showErrorDialog(splashActivity.getString(R.string.error_unauth_access), SplashActivity.this.getString(R.string.error_unauth_api));
                        return;
                    }
                    // An empty result passes the check above but is not stored, so any list saved
                    // earlier stays in place.
                    if (!(str == null || str.equals(""))) {
                        // commit() writes synchronously, so with auto-login on the list is saved
                        // before the start screen opens.
                        SplashActivity.this.sharedPrefs.edit().putString("fmURLs", str).commit();
                    }
                    // The flag is set to false right after, so clearData runs only on the first
                    // successful load while UserPrefs reports a first open.
                    if (SplashActivity.this.appSettings.isFirstOpen()) {
                        SplashActivity.this.dataCleaner.clearData();
                    }
                    SplashActivity.this.appSettings.setFirstOpen(Boolean.valueOf(false));
                    // With auto-login off the start screen has opened already.
                    if (SplashActivity.this.appSettings.isAutoLogin()) {
                        SplashActivity.this.openStartScreen();
                    }
                }
            });
            String string = getApplicationContext().getString(R.string.language);
            // The request carries the app's language string and the stored list version, which is
            // "" when no version has been saved.
            this.fmListUrl = AppState.fmListUrlPrefix + string + "&fmVersionInApp=" + this.sharedPrefs.getString("appFMURLVersion", "");
            initTask.execute(new String[]{this.fmListUrl});
            return;
        }
        showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.error_connect_net_tryagain));
    }

    // Hides the status bar
    void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(4);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must be set before loadFmUrls, which reads the stored version from it; deviceHelper and
        // appSettings are likewise needed by loadFmUrls and showErrorDialog.
        this.sharedPrefs = getSharedPreferences(getPackageName(), 0);
        setContentView(R.layout.activity_splash);
        hideSystemUi();
        this.deviceHelper = new PlaybackHelper(this);
        this.appSettings = new UserPrefs(this);
        this.dataCleaner = new PlaylistStore(this);
        loadFmUrls();
        // getExtras() returns null when the intent carries no extras, and the resulting exception
        // is caught so the flag falls back to false.
        try {
            AppState.launchedFromPush = getIntent().getExtras().getBoolean("ispushnoti", false);
        } catch (Exception unused) {
            AppState.launchedFromPush = false;
        }
        try {
            AppState.launchedFromNotification = getIntent().getExtras().getBoolean("isnoti", false);
        } catch (Exception unused2) {
            AppState.launchedFromNotification = false;
        }
        // With auto-login on, navigation waits for the station-list callback; the login below runs
        // separately after 20000 ms and does not navigate.
        if (this.appSettings.isAutoLogin()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A user LoginActivity remembered signs in again with the saved email and password.
                    if (appSettings.isRemembered()) {
                        final String email = appSettings.getEmail();
                        new LoginTask(new InfoLoadListener() {
                            @Override
                            public void onStarted() {
                            }

                            @Override
                            public void onInfoLoaded(String result, String status, String message, String userId, String userName) {
                                // Only when both result and status are "1" is the signed-in
                                // profile stored in AppState; any other answer is ignored without
                                // a message.
                                if (result.equals("1") && status.equals("1")) {
                                    AppState.currentUser = new UserProfile(userId, userName, email, "");
                                }
                            }
                        }, deviceHelper.buildRequest("user_login", 0, "", "", "", "", "", "", "", "", "",
                                email, appSettings.getPassword(), "", "", "", "", null)).execute();
                    }
                }
            }, 20000);
        } else {
            openStartScreen();
        }
    }
}
