/*
 * Hosts the app's main screen: a navigation drawer swaps content fragments in one container, and a
 * sliding player panel sits over them. replaceFragment is the single path for changing screens and
 * relies on fragmentManager, which onCreate assigns before showDashboard runs. onCreate also
 * starts ads after any consent step, subscribes to push messages, and may open a web page passed
 * in the launch extras. Back presses unwind the drawer, popup, panel and fragment stack in turn.
 * The storage permission answer leads to the downloads screen.
 */
package fm.radio.kannadasongs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fm.radio.callback.CompletionListener;
import fm.radio.fragments.DashboardFragment;
import fm.radio.fragments.DownloadsFragment;
import fm.radio.fragments.FavouriteSongsFragment;
import fm.radio.fragments.MyPlaylistFragment;
import fm.radio.fragments.SongByCategoryFragment;
import fm.radio.utils.AppState;
import fm.radio.utils.ConsentManager;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.UserPrefs;

import java.util.EventListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, EventListener {
    /**
     * Title of the last screen shown through replaceFragment; only that method writes it.
     */
    String currentTitle = "";
    FragmentManager fragmentManager;

    /**
     * Created in onCreate for this activity, given the window, then enabled.
     */
    PlaybackHelper statusBarHelper;
    /**
     * Sent with the web page launch; onActivityResult does not branch on it.
     */
    int requestCode = 100;
    int minPanelHeight = 400;

    /**
     * Puts the page address in the "url" extra, routed through a lite proxy only when isLite
     * equals "true" exactly, so "TRUE" or "false" pass the raw address; isLite must not be null,
     * which onCreate ensures.
     */
    private void startUrlActivity(Intent intent, String url, String isLite) {
        intent.putExtra("url",isLite.equals("true") ? "http://googleweblight.com/?lite_url="+url : url);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Needs fragmentManager already assigned, so onCreate calls this last.
     */
    private void showDashboard() {

        replaceFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);

    }

    /**
     * Uses the themed dialog style on API 21 and above. Exit finishes this activity; Cancel has an
     * empty handler because the dialog closes itself.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


            }
        });
        builder.show();
    }

    /**
     * Every screen change starts from an empty back stack, so after the commit runs the stack
     * holds one entry named by the title. The title also serves as the fragment tag and the action
     * bar text, and an expanded player panel is collapsed so the new screen is visible.
     */
    public void replaceFragment(Fragment fragment, String title, FragmentManager fragmentManager){
        currentTitle = title;
        final FragmentManager manager = fragmentManager;
        // Clear the back stack before showing the new fragment
        while (manager.getBackStackEntryCount() > 0) {
            // The immediate pop runs synchronously, so the count falls on each pass; a deferred
            // pop would leave the count unchanged and the loop would never end.
            manager.popBackStackImmediate();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Detects the dashboard by comparing the localized title string. Other screens are added
        // over the existing fragment, which is hidden rather than removed.
        if (!title.equals(getString(R.string.dashboard))) {
            // The loop above leaves the count at 0, so this hides the fragment at index 0 of the
            // manager's list; at least one fragment must already be attached, which the startup
            // dashboard provides.
            transaction.hide((Fragment) manager.getFragments().get(manager.getBackStackEntryCount()));
            transaction.add(R.id.fragment, fragment, title);

        } else {
            transaction.replace(R.id.fragment, fragment, title);
        }
        transaction.addToBackStack(title);
        transaction.commit();
        getSupportActionBar().setTitle(title);

        if(slidingPanel.getPanelState()== SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * The home, all songs, favourite and playlist items rebuild the content through
     * replaceFragment. Settings, suggestion and music library start their own activities and leave
     * the fragments as they are, and any other id does nothing but close the drawer. Returning
     * true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Fragment newfragment;
        int tittle ;

        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.nav_home:
                newfragment = new DashboardFragment();
                tittle = R.string.dashboard;
                replaceFragment(newfragment, getString(tittle), fragmentManager);


                break;
            case R.id.nav_allsongs:
                newfragment = new SongByCategoryFragment();
                tittle = R.string.all_songs;
                replaceFragment(newfragment, getString(tittle), fragmentManager);
                break;
            case R.id.nav_favourite:
                newfragment = new FavouriteSongsFragment();
                tittle = R.string.favourite;
                replaceFragment(newfragment, getString(tittle), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                newfragment = new MyPlaylistFragment();
                tittle = R.string.myplaylist;
                replaceFragment(newfragment, getString(tittle), fragmentManager);

                break;

            case R.id.nav_settings:

                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);

                break;

            case R.id.nav_suggest:

                intent = new Intent(MainActivity.this, SuggestionActivity.class);
                startActivity(intent);

                break;
            case R.id.nav_music_library:
                intent = new Intent(this, OfflineMusicActivity.class);
                startActivity(intent);
                break;

        }

        // The drawer is closed for every item, including those that open another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // 8388611 is the start gravity
        drawer.closeDrawer(8388611);
        return true;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        // Any exception from delivering a result is printed and swallowed so it cannot crash the
        // activity.
        try {
            super.onActivityResult(i, i2, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Each press handles only the topmost layer: the drawer first, then a showing popup, then an
     * expanded panel, then the fragment stack.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(8388611)) {
            drawer.closeDrawer(8388611);
        }else if(popup != null && popup.isShowing()){
            popup.dismiss();
        }
        else if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }


        else if (fragmentManager.getBackStackEntryCount() == 1 && (fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount())==null || !((Fragment)fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount())).getTag().equals(getString(R.string.app_name)))) {
            replaceFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
        } else if (fragmentManager.getBackStackEntryCount() <= 1) {
            showExitDialog();
            return;
        }else {
            // On deeper stacks the home item and app title are restored before the default pop.
            navigationView.setCheckedItem(R.id.nav_home);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, contentFrameLayout);

        navigationView.getMenu();


        // Set true while this activity exists and cleared in onDestroy.
        AppState.isMainActivityRunning = true;

        statusBarHelper = new PlaybackHelper(MainActivity.this);
        statusBarHelper.setupWindow(getWindow());

        // Runs exactly once on either branch below, so ads start either straight away or only
        // after the consent form closes.
        CompletionListener startAds = new CompletionListener() {
            @Override
            public void onComplete() {
                MobileAds.initialize(MainActivity.this, getString(R.string.admob_app_id));
            }
        };
        // In the EEA the ads start once the consent form has closed.
        ConsentManager consentManager = new ConsentManager(this, startAds);
        if (consentManager.isInEea()) {
            consentManager.showConsentForm();
        } else {
            startAds.onComplete();
        }

        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(MainActivity.this);

        statusBarHelper.setEnabled(true);

        // Subscribes to the topic only when the user preference is on; nothing here unsubscribes.
        if (new UserPrefs(this).isNotificationsEnabled()) {
            FirebaseMessaging.getInstance().subscribeToTopic(getApplicationContext().getString(R.string.notication_topic));
        }
        NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(this);
        int SDK_INT = Build.VERSION.SDK_INT;

        notificationBuilder.setSmallIcon(R.drawable.notificatn);

        // A launch carrying a non-empty "url" extra opens the web view activity. A missing isLite
        // becomes "false" so startUrlActivity never compares a null.
        if(getIntent().getExtras()!=null){

            String url = getIntent().getStringExtra("url");
            String isLite = getIntent().getStringExtra("isLite") == null ? "false" : getIntent().getStringExtra("isLite");
            Intent intent = new Intent(getApplicationContext(), TopNewspaperWebViewActivity.class);
            if (url != null && !url.isEmpty()) {
                startUrlActivity(intent, url, isLite);

            }

        }

        // The dashboard is still set up when a page was opened, so returning from it lands here.
        showDashboard();


    }

        @Override
        protected void onDestroy () {

            // If a player exists but is idle, the service is told to stop; one that is still
            // playing keeps running after the activity is gone.
            AppState.isMainActivityRunning = false;

            if(PlayerService.player != null && !PlayerService.player.isPlaying()) {
                Intent intent = new Intent(getApplicationContext(), PlayerService.class);
                intent.setAction("action.ACTION_STOP");
                startService(intent);
            }
            super.onDestroy();

        }

        /**
         * The market URI opens a store app; if none can handle it, the ActivityNotFoundException
         * falls back to the store web page. A length of 1 makes this a long toast.
         */
        public void rateus (MenuItem item){
            Toast.makeText(this, "Huge Thanks, Please rate 5 Star if you like our APP. Thanks", 1).show();
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }

        /**
         * Unlike rateus, the thanks toast appears only when the market intent starts without
         * throwing.
         */
        @Override
        public void rating (View view){

            String appPackageName = getPackageName();

            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.rating_thanks), 1).show();
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        }

        /**
         * Returns true when write storage permission is granted (0 means granted). Otherwise it
         * returns false, and on API 23 and above it also requests write storage and phone state
         * under code 1. The answer arrives in onRequestPermissionsResult.
         */
        @Override
        public Boolean checkStoragePermission () {
            Boolean permission = true;
            if ((ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)) {

                permission = false;
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, 1);
                }
            }

            return permission;
        }

        /**
         * For code 1, only the first result, write storage, is checked: if it is granted, the
         * downloads screen opens. An empty or denied result shows a short toast instead. Other
         * request codes are ignored.
         */
        @Override
        public void onRequestPermissionsResult (int requestCode, String[] permissions, int[]
        grantResults){
            boolean result = false;
            switch (requestCode) {
                case 1:
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        result = true;
                        replaceFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);

                    }

                    if (!result) {
                        Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), 0).show();
                        return;
                    }
                    break;
            }


        }

        /**
         * Does nothing beyond the default resume.
         */
        @Override
        protected void onResume () {
            super.onResume();


        }

    }
