/*
 * Builds the main screen's shell once in onCreate: the toolbar with the drawer toggle, the drawer
 * header's sign-in link, and the player panel, which starts hidden. Panel buttons become action
 * Intents started on PlayerService through sendAction, while the shuffle and repeat boxes write
 * straight to AppState flags. Between onStart and onStop the activity is registered on
 * StationJsonParser's event bus, and Song, CheckedValue and Playlist2 events refresh the panel on
 * the main thread. Every path that shows a song ends in updateSong, which fills the panel and
 * lifts it out of HIDDEN.
 */
package fm.radio.kannadasongs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import fm.radio.model.CheckedValue;
import fm.radio.model.Playlist2;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.StationJsonParser;
import fm.radio.utils.UserPrefs;

/**
 * The shell of the main screen: the drawer with its header, the toolbar, and the sliding player
 * panel that follows PlayerService's events and sends it the panel's actions.
 */
public class BaseActivity extends AppCompatActivity {
    NavigationView navigationView;
    SlidingUpPanelLayout slidingPanel;
    PopupWindow popup;
    DrawerLayout drawer;
    TextView playerName, playerArtist, navUser;
    ImageView playerImage, playButton;
    View bufferView;
    CheckBox favourite;
    /**
     * The song the panel shows, which the favourite box toggles; it stays null until the first
     * updateSong.
     */
    Song song;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Set again in onResume, so AppState.appContext follows whichever of these activities came
        // to the front last.
        AppState.appContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // Both accessibility strings are app_name, and syncState makes the toolbar icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        // Header 0 is the navigation view's first header, where the user label sits.
        navUser = navigationView.getHeaderView(0).findViewById(R.id.tv_nav_user);
        navUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is chosen at click time, so signing in or out while the activity
                // lives is honoured without rebuilding the listener.
                startActivity(new Intent(BaseActivity.this, AppState.currentUser != null ? ProfileActivity.class : LoginActivity.class));
            }
        });

        slidingPanel = findViewById(R.id.sliding_layout);
        // Hidden until a song is known; updateSong raises it to COLLAPSED.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        playerName = findViewById(R.id.tv_player_name);
        playerArtist = findViewById(R.id.tv_player_artist);
        playerImage = findViewById(R.id.iv_player);
        playButton = findViewById(R.id.iv_player_play);
        bufferView = findViewById(R.id.pb_player);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is prepared before the first play, so that one starts the station.
                sendAction(PlayerService.player == null ? "action.ACTION_PLAY" : "action.ACTION_TOGGLE");
            }
        });
        findViewById(R.id.iv_player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction("action.ACTION_NEXT");
            }
        });
        findViewById(R.id.iv_player_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction("action.ACTION_PREVIOUS");
            }
        });
        CheckBox shuffle = findViewById(R.id.cb_player_shuffle);
        // Each box starts from the shared flag, so a recreated activity shows the current choice;
        // its listener only writes the flag back.
        shuffle.setChecked(AppState.isShuffle);
        shuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppState.isShuffle = isChecked;
            }
        });
        CheckBox repeat = findViewById(R.id.cb_player_repeat);
        repeat.setChecked(AppState.isRepeat);
        repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppState.isRepeat = isChecked;
            }
        });
        // Marks the panel's song a favourite, or unmarks it.
        favourite = findViewById(R.id.cb_player_favourite);
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh PlaylistStore is made per click and works on the song field, whatever
                // the panel last showed.
                new PlaylistStore(BaseActivity.this).toggleFavourite(song);
            }
        });
        findViewById(R.id.button_player_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, ReportActivity.class));
            }
        });
    }

    private void sendAction(String action) {
        // startService starts PlayerService if it is not running and delivers the action string to
        // it either way.
        startService(new Intent(this, PlayerService.class).setAction(action));
    }

    @Override
    protected void onStart() {
        super.onStart();
        StationJsonParser.getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop to balance the register in onStart; events posted while
        // stopped are missed, apart from sticky ones redelivered on the next register.
        StationJsonParser.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.appContext = this;
        // Refreshed on every resume, so coming back from LoginActivity shows the email at once;
        // signed-out users see the login label.
        navUser.setText(AppState.currentUser != null ? new UserPrefs(this).getEmail() : getString(R.string.login));
    }

    /** Shows the player panel with the selected station of the queue. */
    public void showPlayerView() {
        // Guards an index at or past the end: with 3 stations and selectedIndex 3 nothing happens,
        // and an empty list never shows the panel.
        if (AppState.selectedIndex < AppState.stations.size()) {
            // The empty source string is not read by updateSong.
            updateSong(AppState.stations.get(AppState.selectedIndex), "");
        }
    }

    public void showPlayer() {
        showPlayerView();
    }

    public void onPlaybackStarted() {
        showPlayerView();
    }

    public void updateSong(Song song, String source) {
        this.song = song;
        // An index of 0 or more means the song is among the favourites; a negative one leaves the
        // box unchecked.
        favourite.setChecked(new PlaylistStore(this).favouriteIndex(song) >= 0);
        playerName.setText(song.getTitle());
        playerArtist.setText(song.getArtist());
        // Stations name their image as "@drawable/<name>"; an unknown one shows the launcher icon.
        int imageId = getResources().getIdentifier(song.getImage(), null, getPackageName());
        playerImage.setImageResource(imageId != 0 ? imageId : R.drawable.ic_launcher);
        // Only HIDDEN is changed, so a panel the user has expanded or collapsed keeps its state
        // when the song changes.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    public void setPlayIcon(boolean playing) {
        // The icon shows the action a tap would take: pause while playing, play otherwise.
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Sticky, so the last Song posted, even before this activity registered, is delivered on
     * onStart and the panel catches up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSongChanged(Song song) {
        updateSong(song, "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlayerState(CheckedValue value) {
        // The value string says which indicator the flag drives: "playicon" switches play and
        // pause, "buffer" shows or hides the progress view, and any other key is ignored.
        if (value.value.equals("playicon")) {
            setPlayIcon(value.checked);
        } else if (value.value.equals("buffer")) {
            bufferView.setVisibility(value.checked ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onQueueChanged(Playlist2 queue) {
        // Removing the sticky event stops it being redelivered on every later onStart, which would
        // redraw the panel from the selected index each time.
        StationJsonParser.getEventBus().removeStickyEvent(queue);
        showPlayerView();
    }

    public void rating(View view) {
    }

    public Boolean checkStoragePermission() {
        // Always true, so openDownloads always carries on to the permission result.
        return true;
    }

    /** The drawer's downloads item: opens them once the storage permission is there. */
    public void openDownloads(MenuItem item) {
        // The drawer is closed first so the downloads screen is not covered.
        drawer.closeDrawer(GravityCompat.START);
        if (checkStoragePermission()) {
            // Enters onRequestPermissionsResult with request code 1 and a granted result, the same
            // path a real grant of that request takes.
            onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }
}
