/*
 * Runs radio and song playback as a started service around one shared ExoPlayer, driven by action
 * strings that the notification buttons send to onStartCommand. playSong builds a local-file or
 * HTTP media source for the entry of AppState.stations at AppState.selectedIndex. The player's
 * state callbacks then clear buffering, post the station on the event bus, build or refresh the
 * foreground notification and hold a wake lock while playing. Skips and track ends move
 * AppState.selectedIndex and call playSong again, except repeat, which seeks back to the start.
 * onCreate must run before any action, since it builds the player, receivers and managers that
 * every other method uses.
 */
package fm.radio.kannadasongs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import fm.radio.model.Album;
import fm.radio.model.CheckedValue;
import fm.radio.utils.AppState;
import fm.radio.utils.LocalFileDataSource;
import fm.radio.utils.MediaButtonIntentReceiver;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.SecureFileStore;
import fm.radio.utils.StationJsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Implements Player.EventListener so that the player built in onCreate reports to this class; only
 * state changes and errors are acted on, and the other callbacks are left empty.
 */
public class PlayerService extends IntentService implements Player.EventListener {


    /**
     * Static so that isPlaying can be read without a service reference; it is set in onCreate and
     * set to null by stopPlayback, after which isPlaying returns false.
     */
    static SimpleExoPlayer player;

    @SuppressLint("RestrictedApi")
    NotificationCompat.Builder notificationBuilder;
    /**
     * Holds the station title and URL of the last playSong call and is appended to the body that
     * reportIssue sends; it is empty until the first song.
     */
    String nowPlayingInfo = "";
    DefaultBandwidthMeter bandwidthMeter;
    NotificationManager notificationManager;
    ExtractorsFactory extractorsFactory;
    /**
     * playSong replaces this on every call with a local-file or HTTP factory that matches the
     * source.
     */
    DataSource.Factory dataSourceFactory;
    /**
     * Written by loadAlbumArt on the AsyncTask thread and read in the same task's synchronized
     * block.
     */
    Bitmap albumArt;
    ComponentName mediaButtonReceiver;
    PowerManager.WakeLock wakeLock;
    AudioManager audioManager;

    PlaylistStore historyManager;
    PlaybackHelper internetChecker;
    /**
     * Set by playSong and cleared by the first ready state with playWhenReady true, so that only
     * this ready event counts as a new station starting.
     */
    Boolean preparing = false;



    /**
     * Only getInstance assigns this field, not onCreate.
     */
    static PlayerService instance = null;


    RemoteViews smallNotificationView;
    RemoteViews notificationView;

    /**
     * Passes null to IntentService as the worker-thread name.
     */
    public PlayerService() {
        super(null);
    }

    /**
     * Never receives intents, because onStartCommand is overridden without calling super, and
     * super is what would queue them here; commands run on the main thread instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * The position in milliseconds is narrowed to int before the call, so only values within int
     * range pass through unchanged.
     */
    private void seekTo(long time) {
        player.seekTo((int) time);
    }

    /**
     * Tears down playback for ACTION_STOP: it pauses and posts the stopped state, releases and
     * drops the player, unregisters the audio and broadcast hooks, then stops the service and
     * removes the foreground notification. The notify calls must come before player is set to
     * null, because updateActivityPlayIcon reads player.getPlayWhenReady().
     */
    private void stopPlayback(Intent intent) {

        try {
            AppState.isLoading = false;
            AppState.playbackStarted = false;
            player.setPlayWhenReady(false);
            notifyPlayState(false);
            showBuffering(false);

            player.stop();
            player.release();


            player = null;
            // A separate try, so that a failing unregister still lets the service stop and leave
            // the foreground.
            try {

                audioManager.abandonAudioFocus(focusListener);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(noisyReceiver);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The intent is the ACTION_STOP one aimed at this class, so this call stops this
            // service.
            stopService(intent);
            stopForeground(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the play state three ways, in this order: an empty Album post, then the activity icon
     * through AppState.appContext, then a sticky CheckedValue tagged "playicon". The activity icon
     * reads the player directly, so the player's playWhenReady must already be set before this is
     * called.
     */
    private void notifyPlayState(Boolean isPlaying) {

        try {
            postEmptyEvent();
            updateActivityPlayIcon();
            StationJsonParser.getEventBus().postSticky(new CheckedValue(isPlaying, "playicon"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask thread. When AppState.isOnlineQueue is set, imgURL is fetched over HTTP.
     * Otherwise it is a file path (offline) or an integer id (online). A parse or lookup failure
     * falls back to the placeholder drawable. An IOException on the HTTP path leaves the previous
     * albumArt in place.
     */
    private void loadAlbumArt(String imgURL) {
        try {
            if (AppState.isOnlineQueue) {
                URL url = null;
                url = new URL(imgURL);
                HttpURLConnection connection = null;

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);

                connection.connect();
                // Decodes straight from the response stream; BitmapFactory returns null for a body
                // that is not an image, and that null becomes the art.
                albumArt = BitmapFactory.decodeStream(connection.getInputStream());
                connection.getInputStream().close();
                connection.disconnect();

            } else {
                try {
                    albumArt = AppState.isOffline
                            ? MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(new File(imgURL)))
                            : MediaStore.Images.Media.getBitmap
                                    (this.getContentResolver(), internetChecker.getAlbumArtUri(Integer.parseInt(imgURL)));
                } catch (Exception e) {
                    albumArt = BitmapFactory.decodeResource(this.getResources(), R.drawable.placeholder_song);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Lazily creates one instance with the no-argument constructor and caches it in the static
     * field.
     */
    public static PlayerService getInstance() {
        if (instance == null) {
            instance = new PlayerService();
        }
        return instance;
    }

    /**
     * Registered in onCreate for PHONE_STATE broadcasts; stopPlayback or onDestroy unregisters it.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Acts only while AppState.playbackStarted and only for off-hook or ringing states. Nothing
            // here resumes playback afterwards.
            if (AppState.playbackStarted && (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                    || phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {
                player.setPlayWhenReady(false);
            }
        }
    };
    /**
     * Fires on AUDIO_BECOMING_NOISY, as when wired output is unplugged, and calls togglePlayPause
     * once playback has started, which flips whatever the current state is.
     */
    BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (AppState.playbackStarted)
                togglePlayPause();
        }
    };

    /**
     * Posts the buffering state to the event bus.
     *
     * @param state whether buffering is in progress
     */
    private void showBuffering(Boolean state) {

        // When buffering ends, an empty Album is posted before the flag, in the same order
        // notifyPlayState uses.
        if (!state)
            postEmptyEvent();
        StationJsonParser.getEventBus().postSticky(new CheckedValue(state, "buffer"));
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Reports the requested play state, not whether audio is sounding: it is true while buffering
     * if playWhenReady is set, and false once stopPlayback has cleared player.
     */
    public static Boolean isPlaying() {
        return !(player == null) && player.getPlayWhenReady();
    }



    /**
     * Swaps the play/pause control to match state and reposts notification 101, the id
     * startForeground used, so the shown notification is replaced. On O and later, the action at
     * index 1 is the toggle, because createNotification adds Previous, Pause, Next and Close in
     * that order; removing and reinserting at index 1 keeps that order. This is synchronized with
     * the block in loadNotificationImage, so the builder is not built while the other thread edits
     * it. Before createNotification runs, the builder is null and the exception is caught.
     */
    @SuppressLint("RestrictedApi")
    private synchronized void updateNotification(Boolean state) {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.mActions.remove(1);
                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction(ACTION_TOGGLE);
                // Uses requestCode 0 and the same action as the toggle intent in
                // createNotification, so FLAG_UPDATE_CURRENT matches and reuses that
                // PendingIntent.
                PendingIntent play = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (state) {
                    notificationBuilder.mActions.add(1, new NotificationCompat.Action
                            (R.mipmap.ic_noti_pause, "Pause", play));
                } else {
                    notificationBuilder.mActions.add(1, new NotificationCompat.Action
                            (R.mipmap.ic_noti_play, "Play", play));
                }

            } else {
                // Devices before Android O use the custom notification layout

                if (state)
                    notificationView.setImageViewResource(R.id.imageView_noti_play, android.R.drawable.ic_media_pause);
                else
                    notificationView.setImageViewResource(R.id.imageView_noti_play, android.R.drawable.ic_media_play);
            }
            notificationManager.notify(101, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the station at AppState.selectedIndex from scratch: it marks preparing and buffering,
     * builds a media source, prepares and starts the player, then records nowPlayingInfo and,
     * unless offline, a history entry. Completion is signalled later by onPlayerStateChanged, not
     * here. An out-of-range selectedIndex throws inside the try and is only printed.
     */
    private void playSong() {

        preparing = true;
        showBuffering(true);
        try {
            final String url = AppState.stations.get(AppState.selectedIndex).getPath();
            ExtractorMediaSource mediaSource = null;
            // Only offline playback with AppState.isOnlineQueue unset reads a local file. Every other
            // case streams over HTTP with the "onlinemp3" user agent.
            if (!AppState.isOnlineQueue && AppState.isOffline) {
                dataSourceFactory = new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return new LocalFileDataSource(new File(url).getAbsolutePath());
                    }
                };
                // No event handler or listener is passed, so source events are not observed
                // separately from the player's own callbacks.
                mediaSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory,
                        extractorsFactory, null, null);
            } else {
                dataSourceFactory =
                        new DefaultDataSourceFactory(getApplicationContext(),
                                Util.getUserAgent(getApplicationContext(), "onlinemp3"), bandwidthMeter);
                mediaSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);

            }

            // prepare replaces any earlier source, so a skip does not need a stop first.
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);



            nowPlayingInfo = "FMName: " + AppState.stations
                    .get(AppState.selectedIndex).getTitle()
                    + " URL:" + url;
            // History is kept only when not offline, and the queue type goes along with the entry.
            if (!AppState.isOffline)
                historyManager.addRecentSong(AppState.stations.get
                        (AppState.selectedIndex), AppState.isOnlineQueue);


        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Flips playWhenReady, then reports the new value to the listeners and to the notification. It
     * is called for the notification's ACTION_TOGGLE intent and by noisyReceiver.
     */
    private void togglePlayPause() {
        if (player.getPlayWhenReady())
            player.setPlayWhenReady(false);
        else
            player.setPlayWhenReady(true);
        notifyPlayState(player.getPlayWhenReady());
        updateNotification(player.getPlayWhenReady());

    }

    /**
     * In order mode it steps back one and wraps around: with 5 stations, index 3 goes to 2, and
     * index 0 becomes 5 and then 4. Shuffle may pick the current station again. Buffering is
     * posted here and again inside playSong.
     */
    private void playPrevious() {

        showBuffering(true);
        if (AppState.isShuffle) {
            Random rand = new Random();
            // (size - 1) + 1 is just size, so the draw covers every index from 0 to size - 1; an
            // empty list makes nextInt throw.
            AppState.selectedIndex = rand.nextInt((AppState.stations.size() - 1) + 1);
        } else {

            int index = AppState.selectedIndex;
            index = (index > 0) ? index : AppState.stations.size();
            --index;
            AppState.selectedIndex = index;

        }
        playSong();
    }

    /**
     * In order mode it steps forward and wraps around: with 5 stations, index 2 goes to 3 and
     * index 4 goes to 0.
     */
    private void playNext() {

        showBuffering(true);
        if (AppState.isShuffle) {
            Random rand = new Random();
            AppState.selectedIndex = rand.nextInt((AppState.stations.size() - 1) + 1);
        } else {

            if (AppState.selectedIndex < AppState.stations.size() - 1) {
                ++AppState.selectedIndex;
            } else {
                AppState.selectedIndex = 0;
            }

        }

        playSong();
    }

    /**
     * Runs when the player reaches the ended state. Repeat seeks on the same source with
     * playWhenReady unchanged, so playback resumes; because preparing stays false, the next ready
     * state only refreshes the toggle icon. Shuffle picks a random index and falls through to
     * playSong at the bottom. Plain order goes through playNext and returns early, so playSong
     * does not run twice.
     */
    private void onPlaybackEnded() {

        // With AppState.isRepeat set, the same station is started again from position 0.
        if (AppState.isRepeat) {
            player.seekTo(0L);
            return;
        } else {

            if (AppState.isShuffle) {
                Random rand = new Random();
                AppState.selectedIndex = rand.nextInt((AppState.stations.size() - 1) + 1);
            } else {
                playNext();
                return;
            }
        }

        playSong();
    }

    /**
     * Posts an Album of four empty strings as a sticky event; notifyPlayState and showBuffering
     * send it ahead of their own posts.
     */
    private void postEmptyEvent() {
        StationJsonParser.getEventBus().postSticky(new Album("", "", "", ""));
    }

    /**
     * Casts AppState.appContext to BaseActivity; if it is not one, or player is null, the
     * exception is printed and nothing else changes.
     */
    private void updateActivityPlayIcon() {

        try {
            ((BaseActivity) AppState.appContext).setPlayIcon(player.getPlayWhenReady());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the foreground notification while notificationBuilder is null, on the first ready
     * state. A tap opens SplashActivity with "isnoti" set, and four service intents carry the
     * previous, toggle, next and stop actions. O and later use a channel, a MediaStyle tied to a
     * MediaSession and real actions; older versions wire the same intents into two custom
     * RemoteViews. startForeground posts it as id 101, then the album art loads in the background.
     */
    @SuppressLint("RestrictedApi")
    private void createNotification() {


        notificationView = new RemoteViews(getPackageName(), R.layout.layout_notification);
        smallNotificationView = new RemoteViews(getPackageName(), R.layout.layout_noti_small);
        String channelId = "onlinemp3_ch_1";
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.putExtra("isnoti", true);
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentPrevious = new Intent(this, PlayerService.class);
        intentPrevious.setAction(ACTION_PREVIOUS);
        // The service PendingIntents all share requestCode 0 but differ in action, so each one is
        // a separate PendingIntent.
        PendingIntent pPrevious = PendingIntent.getService(this, 0, intentPrevious, 0);

        Intent intentStartPause = new Intent(this, PlayerService.class);
        intentStartPause.setAction(ACTION_TOGGLE);
        PendingIntent pStartPause = PendingIntent.getService(this, 0, intentStartPause, 0);

        Intent intentNext = new Intent(this, PlayerService.class);
        intentNext.setAction(ACTION_NEXT);
        PendingIntent pNext = PendingIntent.getService(this, 0, intentNext, 0);

        Intent intentStop = new Intent(this, PlayerService.class);
        intentStop.setAction(ACTION_STOP);
        // FLAG_CANCEL_CURRENT drops any earlier stop PendingIntent and creates a new one.
        PendingIntent pStop = PendingIntent.getService(this, 0, intentStop, PendingIntent.FLAG_CANCEL_CURRENT);


        notificationBuilder = new NotificationCompat.Builder(this).setLargeIcon(BitmapFactory.decodeResource
                (getResources(), R.mipmap.app_icon))
                .setContentTitle(getString(R.string.app_name))
                .setColor(Color.WHITE).setContentIntent(intent)
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker(AppState.stations
                        .get(AppState.selectedIndex).getTitle())
                .setChannelId(channelId)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String contentTitle = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel
                    (channelId, contentTitle, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            MediaSessionCompat currentMediaSession = new MediaSessionCompat
                    (getApplicationContext(), getString(R.string.app_name));
            // handles media buttons and transport controls
            currentMediaSession.setFlags(3);


            // The compact view shows actions 0 to 2, which are Previous, the toggle and Next;
            // Close appears only in the expanded view. The toggle starts as Pause because this
            // runs only after playback is ready.
            notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(currentMediaSession.getSessionToken())
                    .setShowCancelButton(true).setShowActionsInCompactView(0, 1, 2)
                    .setCancelButtonIntent(androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(),
                            1L)))
                    .addAction(new NotificationCompat.Action
                            (R.mipmap.ic_noti_previous, "Previous", pPrevious))
                    .addAction(new NotificationCompat.Action
                            (R.mipmap.ic_noti_pause, "Pause", pStartPause))
                    .addAction(new NotificationCompat.Action
                            (R.mipmap.ic_noti_next, "Next", pNext))
                    .addAction(new NotificationCompat.Action
                            (R.mipmap.ic_noti_close, "Close", pStop));


            notificationBuilder.setContentTitle(AppState
                    .stations.get(AppState.selectedIndex).getTitle());
            notificationBuilder.setContentText(AppState
                    .stations.get(AppState.selectedIndex).getArtist());

        } else {
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_play, pStartPause);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_next, pNext);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_prev, pPrevious);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_close, pStop);
            smallNotificationView.setOnClickPendingIntent(R.id.status_bar_collapse, pStop);

            // Starts on the pause icon, since the notification is created while playing.
            notificationView.setImageViewResource(R.id.imageView_noti_play, android.R.drawable.ic_media_pause);
            notificationView.setTextViewText(R.id.textView_noti_name, AppState
                    .stations.get(AppState.selectedIndex).getTitle());
            smallNotificationView.setTextViewText(R.id.status_bar_track_name, AppState
                    .stations.get(AppState.selectedIndex).getTitle());
            notificationView.setTextViewText(R.id.textView_noti_artist, AppState.stations.get(AppState.selectedIndex).getArtist());
            smallNotificationView.setTextViewText(R.id.status_bar_artist_name, AppState.stations.get(AppState.selectedIndex).getArtist());
            notificationBuilder.setCustomContentView(smallNotificationView).setCustomBigContentView(notificationView);

        }
        // Every later notify uses the same id 101, so it updates this foreground notification
        // instead of adding a new one.
        startForeground(101, notificationBuilder.build());

        loadNotificationImage();
    }

    /**
     * Fetches the art for the current station off the main thread and reposts notification 101
     * with it. Each call starts a new task that reads the station when it runs, so after a quick
     * skip the newer station's art is the one shown.
     */
    private void loadNotificationImage() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    loadAlbumArt(AppState.stations
                            .get(AppState.selectedIndex).getImage());

                    // updateNotification changes the builder's actions on the main thread
                    synchronized (PlayerService.this) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationBuilder.setLargeIcon(albumArt);
                        } else {
                            notificationView.setImageViewBitmap(R.id.imageView_noti, albumArt);
                            smallNotificationView.setImageViewBitmap(R.id.status_bar_album_art, albumArt);
                        }
                        notificationManager.notify(101, notificationBuilder.build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Used for later station starts once the notification exists. It rewrites title and artist for
     * the API level in use, starts an art load, and then reposts with the toggle icon right away;
     * the art task reposts again when it finishes.
     */
    private void updateNotificationText() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationBuilder.setContentTitle(AppState.stations.get
                    (AppState.selectedIndex).getTitle());
            notificationBuilder.setContentText(AppState.stations.get
                    (AppState.selectedIndex).getArtist());
        } else {
            notificationView.setTextViewText(R.id.textView_noti_name, AppState.stations.get
                    (AppState.selectedIndex).getTitle());
            notificationView.setTextViewText(R.id.textView_noti_artist, AppState.stations.get(AppState.selectedIndex).getArtist());
            smallNotificationView.setTextViewText(R.id.status_bar_artist_name, AppState.stations.get(AppState.selectedIndex).getArtist());
            smallNotificationView.setTextViewText(R.id.status_bar_track_name, AppState.stations.get(AppState.selectedIndex).getTitle());
        }
        loadNotificationImage();
        updateNotification(player.getPlayWhenReady());
        updateActivityPlayIcon();

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object o, int i) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    /**
     * On a playback error, this stops, clears buffering and, online, files an automatic report. Passing
     * null marks the report as automatic.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {


        player.setPlayWhenReady(false);
        showBuffering(false);
        notifyPlayState(false);
        // Without a connection every station fails alike: it says so and stays, as a skip does.
        if (AppState.isOnlineQueue && !internetChecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        reportIssue(null);
    }

    /**
     * Sends a problem report over HTTP, then skips to the next station. A null v sets the subject
     * prefix to "High" with the automatic-report toast, while a clicked view gives "UserReport".
     * Subject and body are URL-encoded separately and joined with "&body=", so the query reads
     * subject=...&body=...; if encoding fails, url stays empty.
     */
    public void reportIssue(View v) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setPositiveButton("OK", null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        String des = "UserReport";
        if (v == null) {
            des = "High";
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.autoReportReplyStr), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.reportReplyStr), Toast.LENGTH_SHORT).show();
        String url = "";
        String subject = "";
        try {
            subject = URLEncoder.encode(des + "FMNEEDFIX " + getResources().getString(R.string.app_name), "UTF-8");
            String body = "App Name:" + getResources().getString(R.string.app_name) + nowPlayingInfo + " packageID: " + getPackageName();
            subject += "&body=" + URLEncoder.encode(body, "UTF-8");
            url = AppState.server("https://reports.example/sendMailController/sendMailGoogle?") +
                    "subject=" + subject;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // HttpGetTask runs the request off the main thread, and its result is not checked here.
        new HttpGetTask().execute(url);
        // Moves on to the next station once the report names the failed one.
        playNext();

    }


    @Override
    public void onPlayerStateChanged(boolean b, int i) {

        // 4: playback ended
        if (i == 4) {
            onPlaybackEnded();
        }

        // 3: ready to play
        if (i == 3 && b) {
            // preparing separates the first ready state after playSong from later ones, such as
            // after a seek or a resume from pause.
            if (preparing) {
                preparing = false;
                AppState.playbackStarted = true;
                showBuffering(false);
                StationJsonParser.getEventBus().postSticky(AppState.stations.get(AppState.selectedIndex));
                // The first station start builds the notification; later starts only rewrite its
                // text and art.
                if (notificationBuilder == null) {
                    createNotification();
                    updateActivityPlayIcon();
                } else
                    updateNotificationText();
            } else
                updateNotification(player.getPlayWhenReady());
        }


        if (b) {
            // The lock is not reference counted, so repeated acquires do not stack and one release
            // frees it. It is held while playing, until a pause, a stop or onDestroy releases it.
            if (!wakeLock.isHeld())
                wakeLock.acquire();
        } else {
            if (wakeLock.isHeld())
                wakeLock.release();
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Focus is requested in onCreate and abandoned on stop, but focus changes trigger nothing
     * here.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Sets up everything the actions rely on before any onStartCommand: the helpers, audio focus,
     * the media button receiver, the phone and noisy receivers, the player with this class as its
     * listener, a non-counted partial wake lock and the notification manager. Nothing is prepared
     * until ACTION_PLAY runs playSong.
     */
    @Override
    public void onCreate() {

        internetChecker = new PlaybackHelper(getApplicationContext());
        historyManager = new PlaylistStore(getApplicationContext());
        // Downloads are decrypted with the secret SecureFileStore encrypts them with.
        SecureFileStore.getInstance().init(getApplicationContext(), "YOUR_SECRET_KEY");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        mediaButtonReceiver = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        // Registration is wrapped so that a failure here still lets the player be built below.
        try {
            registerReceiver(phoneStateReceiver, new IntentFilter
                    ("android.intent.action.PHONE_STATE"));
            registerReceiver(noisyReceiver, new IntentFilter
                    (AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bandwidthMeter = new DefaultBandwidthMeter();


        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // A default HTTP factory; playSong replaces it for each station.
        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                Util.getUserAgent(getApplicationContext(), "onlinemp3"), bandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);

        player.addListener(this);
        PowerManager pm = (PowerManager) getSystemService
                (Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, so streaming
        // continues.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        wakeLock.setReferenceCounted(false);
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        super.onCreate();
    }

    /**
     * Releases the wake lock before touching the player, because the player calls that follow may
     * throw and end the outer try.
     */
    @Override
    public void onDestroy() {
        try {
            if (wakeLock.isHeld())
                wakeLock.release();
            player.stop();
            player.release();
            try {

                audioManager.abandonAudioFocus(focusListener);
                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(noisyReceiver);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The intent actions matched by the switch in onStartCommand; the notification PendingIntents
     * use four of them, and any caller must send these exact strings.
     */
    private static final String ACTION_PLAY = "action.ACTION_PLAY";
    private static final String ACTION_PREVIOUS = "action.ACTION_PREVIOUS";
    private static final String ACTION_STOP = "action.ACTION_STOP";
    private static final String ACTION_NEXT = "action.ACTION_NEXT";
    private static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    private static final String ACTION_SEEKTO = "action.ACTION_SEEKTO";


    /**
     * Dispatches on the intent's action on the main thread. With START_STICKY the system may
     * restart the service with a null intent; getAction then throws and the catch swallows it, as
     * it does for a null action or a missing "seekto" extra. Unknown actions have no effect.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            switch (intent.getAction()) {
                case ACTION_TOGGLE:
                    togglePlayPause();
                    break;
                case ACTION_PLAY:
                    playSong();
                    break;
                case ACTION_SEEKTO:
                    // The extra is a long stored under "seekto".
                    seekTo(intent.getExtras().getLong("seekto"));
                    break;
                case ACTION_STOP:
                    stopPlayback(intent);
                    break;
                case ACTION_PREVIOUS:
                    // Connectivity is checked only when AppState.isOnlineQueue is set. Otherwise the
                    // skip goes ahead without checking.
                    if (AppState.isOnlineQueue) {
                        if (internetChecker.isNetworkAvailable()) {
                            playPrevious();
                        } else
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        playPrevious();
                    }
                    break;
                case ACTION_NEXT:
                    if (AppState.isOnlineQueue) {
                        if (internetChecker.isNetworkAvailable()) {
                            playNext();
                        } else
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        playNext();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }
}
