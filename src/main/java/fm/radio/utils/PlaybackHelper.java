/*
 * Gathers small helpers that the screens call: connectivity checks, handing item taps to a
 * SongPlayListener, the form body of API calls, status-bar colouring, drawables and pixel sizes,
 * album-art Uris, image download, sharing, the banner ad, logout and a playlist picker dialog.
 * Many public methods are aliases that forward unchanged to one implementation, so a change to
 * that implementation reaches every alias. The window methods remember the last Window they were
 * given, and setEnabled acts on that stored Window.
 */
package fm.radio.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import fm.radio.adapter.PlaylistDialogAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.R;
import fm.radio.model.Playlist2;
import fm.radio.model.Song;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Shared helpers of the screens: network state, item clicks, the signed API request body, window
 * styling, backgrounds, sizes, album art, sharing, the banner ad and the playlist chooser.
 */
public class PlaybackHelper {
    /**
     * Used for system services, resources and starting activities. addToPlaylist also builds an
     * AlertDialog on it, and that needs an Activity context.
     */
    private Context context;
    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * so item taps must not be routed through such an instance.
     */
    private SongPlayListener listener;
    /**
     * Remembered by setupWindow so that setEnabled can toggle the same window later.
     */
    private Window window;

    public PlaybackHelper(Context context) {
        this.context = context;
    }

    public PlaybackHelper(Context context, SongPlayListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and that case counts as
     * offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Alias of isNetworkAvailable.
     */
    public boolean isOnline() {
        return isNetworkAvailable();
    }

    /** Hands a tapped item's position and tag to the listener given to the constructor. */
    public void handleItemClick(int position, String tag) {
        listener.onPlay(position, tag);
    }

    /**
     * play, performItemClick and openItem each forward unchanged to handleItemClick.
     */
    public void play(int position, String tag) {
        handleItemClick(position, tag);
    }

    public void performItemClick(int position, String tag) {
        handleItemClick(position, tag);
    }

    public void openItem(int position, String tag) {
        handleItemClick(position, tag);
    }

    /**
     * The API request: a form with one field "data", the Base64 of a JSON object holding the
     * signature (salt, sign), the method name and the arguments that carry data.
     */
    public RequestBody buildRequest(String methodName, int page, String unused3, String id, String searchText,
                                    String searchType, String unused7, String unused8, String unused9,
                                    String unused10, String unused11, String email, String password,
                                    String name, String phone, String userId, String unused17, Object unused18) {
        // Only fields of RequestSigner marked @Expose end up in the tree. That tree is the base
        // object that the request fields below are added to.
        JsonObject json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(new RequestSigner()).getAsJsonObject();
        // Callers fill all eighteen positions, but only the ten values written here reach the
        // request. The page number is sent as a string, so page 2 becomes "2".
        json.addProperty("method_name", methodName);
        json.addProperty("page", String.valueOf(page));
        json.addProperty("id", id);
        json.addProperty("search_text", searchText);
        json.addProperty("search_type", searchType);
        json.addProperty("email", email);
        json.addProperty("password", password);
        json.addProperty("name", name);
        json.addProperty("phone", phone);
        json.addProperty("user_id", userId);
        // The whole JSON text is encoded and sent as the single form field "data".
        return new FormBody.Builder().add("data", RequestSigner.base64Encode(json.toString())).build();
    }

    /**
     * getApiRequest and getApiUrl are aliases of buildRequest. Despite its name, getApiUrl also
     * returns a body, not a URL.
     */
    public RequestBody getApiRequest(String methodName, int page, String unused3, String id, String searchText,
                                     String searchType, String unused7, String unused8, String unused9,
                                     String unused10, String unused11, String email, String password,
                                     String name, String phone, String userId, String unused17, Object unused18) {
        return buildRequest(methodName, page, unused3, id, searchText, searchType, unused7, unused8, unused9,
                unused10, unused11, email, password, name, phone, userId, unused17, unused18);
    }

    public RequestBody getApiUrl(String methodName, int page, String unused3, String id, String searchText,
                                 String searchType, String unused7, String unused8, String unused9,
                                 String unused10, String unused11, String email, String password,
                                 String name, String phone, String userId, String unused17, Object unused18) {
        return buildRequest(methodName, page, unused3, id, searchText, searchType, unused7, unused8, unused9,
                unused10, unused11, email, password, name, phone, userId, unused17, unused18);
    }

    /** Reversible encoding of a stored value. */
    public static String encode(String value) {
        // getBytes uses the platform's default charset, and NO_WRAP keeps the output on one line.
        // For example, "abc" becomes "YWJj", and decode turns it back into "abc".
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP));
    }

    /** Colours the status bar with the app's dark primary colour. */
    public void setupWindow(Window window) {
        this.window = window;
        // setStatusBarColor only has an effect while this flag is set, so the flag must be added
        // before the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /** Turns the coloured status bar of the window last given to setupWindow on or off. */
    public void setEnabled(boolean enabled) {
        // Acts on the window stored by setupWindow, so one of the window methods must have run
        // first. Clearing the flag stops the status-bar colour from being drawn.
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * All six window methods here forward to setupWindow, so each one only colours the status bar;
     * none of them touches the navigation bar.
     */
    public void configureWindow(Window window) {
        setupWindow(window);
    }

    public void styleWindow(Window window) {
        setupWindow(window);
    }

    public void applyWindowSettings(Window window) {
        setupWindow(window);
    }

    public void applyWindowTheme(Window window) {
        setupWindow(window);
    }

    public void styleStatusBar(Window window) {
        setupWindow(window);
    }

    public void styleNavigationBar(Window window) {
        setupWindow(window);
    }

    /** A rounded button shape filled with the colour. */
    public Drawable getButtonBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The 20 dp radius is converted to pixels first; at density 2.0 that is a 40 px corner.
        drawable.setCornerRadius(dp(20));
        return drawable;
    }

    public Drawable createButtonBackground(int color) {
        return getButtonBackground(color);
    }

    /** A top-to-bottom gradient from color to color2. */
    public Drawable createBackground(int color, int color2) {
        // The first colour is drawn at the top and the second at the bottom.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color2});
    }

    /** Short count text: 950, 1.2K, 3.4M. */
    public String formatCount(double count) {
        // Counts below 1000 are truncated, not rounded: 950.7 gives "950".
        if (count < 1000) {
            return String.valueOf((long) count);
        }
        // exp counts whole groups of three digits. For 1234, log10 is about 3.09, so exp is 1 and
        // the text is "1.2K". For 3,400,000, exp is 2, which gives "3.4M". Locale.US keeps the dot
        // as the decimal separator.
        int exp = (int) (Math.log10(count) / 3);
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "KMBT".charAt(exp - 1));
    }

    /** The width in px of one tile of a grid with the given columns and dp spacing around them. */
    public int getColumnWidth(int columns, int spacingDp) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Takes the screen width minus one gap per column plus one, then divides by the columns.
        // For 1080 px, 3 columns and 8 dp at density 2.625, each gap is 21 px, so (1080 − 84) / 3
        // = 332 px.
        return (int) ((screenWidth - (columns + 1) * dp(spacingDp)) / columns);
    }

    public int calculateItemSize(int columns, int spacingDp) {
        return getColumnWidth(columns, spacingDp);
    }

    /**
     * Converts dp to pixels with the screen density, for example 8 dp at density 2.625 is 21 px.
     */
    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** The MediaStore album-art Uri of an album id. */
    public Uri getAlbumArtUri(int albumId) {
        // Appends the id as the last path segment of the MediaStore album-art Uri. Song images
        // hold album ids as strings, so callers must parse them to int first.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Alias of getAlbumArtUri.
     */
    public Uri getImageUrl(int albumId) {
        return getAlbumArtUri(albumId);
    }

    /** Downloads an image; blocks, so call it off the main thread. Null on failure. */
    public Bitmap fetchBitmap(String url) {
        // try-with-resources closes the stream on every path. A malformed address throws an
        // IOException subclass, so it also yields null, as does data that BitmapFactory cannot
        // decode.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isYoutubeAvailable() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that case is reported as false.
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shares the song's title; for a file (online false) also its path. */
    public void shareSong(Song song, boolean online) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Online songs share only the title. File songs share the title, a line break and the file
        // path.
        intent.putExtra(Intent.EXTRA_TEXT, online ? song.getTitle() : song.getTitle() + "\n" + song.getPath());
        context.startActivity(Intent.createChooser(intent, song.getTitle()));
    }

    public void showBannerAd(LinearLayout layout) {
        AdView adView = new AdView(context);
        // The ad unit id comes from AppState and is set before the view is added to the layout and
        // the request is loaded.
        adView.setAdUnitId(AppState.bannerAdUnitId);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Forgets the signed-in user and closes the screen. */
    public void logout(Activity activity) {
        // Clears the user in AppState first, then the stored password, and only then closes the
        // activity.
        AppState.currentUser = null;
        new UserPrefs(activity).clearSavedPassword(false);
        activity.finish();
    }

    /** Shows the playlists of the list and adds the song to the one picked. */
    public void addToPlaylist(final Song song, final Boolean online) {
        final PlaylistStore store = new PlaylistStore(context);
        // A snapshot taken once, when the dialog opens. Dialog positions index into this list.
        final ArrayList<Playlist2> playlists = store.getPlaylists(online);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The dialog is created before the adapter, so the click listener can capture it and
        // dismiss it after a pick.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(list).create();
        list.setAdapter(new PlaylistDialogAdapter(context, playlists, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the picked playlist's id is passed on. The store re-reads its playlists,
                // appends the song to the one with that id and writes them back.
                store.addSongToPlaylist(song, playlists.get(position).getId(), online);
                dialog.dismiss();
            }

            @Override
            public void onUpdate() {
            }
        }));
        dialog.show();
    }
}
