package fm.radio.kannadasongs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.squareup.picasso.PicassoProvider;

import fm.radio.TestSupport;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;
import fm.radio.utils.LocalFileDataSource;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.SecureFileStore;
import fm.radio.utils.StationJsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the downloads as MainActivity does once the storage permission is granted. */
    private static View openDownloads(MainActivity main) throws Exception {
        main.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.downloads)) != null
                && main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.downloads)).getView()
                .findViewById(R.id.pb_song_by_cat).getVisibility() == View.GONE);
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.downloads)).getView();
    }

    @Test
    public void aSavedDownloadIsListedPlayedBackAndDeleted() throws Exception {
        String base = TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppState.stations.clear();
        AppState.selectedLanguage = "";
        AppState.isVisible = true;
        StationJsonParser.getEventBus().removeAllStickyEvents();
        // The service is created first, as in the app: it initialises the file store.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        String body = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix + app.getString(R.string.language) + "&fmVersionInApp=", null);
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("fmURLs", body).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        View empty = openDownloads(main);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(app.getString(R.string.err_no_songs_found), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        byte[] audio = new byte[20000];
        new java.util.Random(7).nextBytes(audio);
        // The store drops the extension of the path it is given.
        File file = new File(app.getExternalCacheDir(), "temp/song_dl42");
        file.getParentFile().mkdirs();
        Song song = new Song("dl42", "3", "1", "Male Haadu", "", base + "/images/placeholder.png", "", "1", "3:05", "Raju", "10", "2", "4", "0");
        SecureFileStore.getInstance().saveStreamEncrypted(file.getPath() + ".mp3", Okio.buffer(Okio.source(new ByteArrayInputStream(audio))), song);
        PlaylistStore store = new PlaylistStore(app);
        TestSupport.waitFor(() -> store.getDownloadedSongs().size() == 1);
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains(new String(audio, 0, 64, "ISO-8859-1")));
        // The player reads it back decrypted.
        LocalFileDataSource source = new LocalFileDataSource(file.getPath());
        source.open(new DataSpec(Uri.fromFile(file), 0, -1));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
            read.write(buffer, 0, n);
        }
        assertArrayEquals(audio, read.toByteArray());

        RecyclerView list = openDownloads(main).findViewById(R.id.rv_song_by_cat);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Male Haadu", ((TextView) row.findViewById(R.id.tv_off_songlist_name)).getText().toString());

        row.findViewById(R.id.ll_off_songlist).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertTrue(AppState.isOffline);
        assertFalse(AppState.isVisible);
        assertEquals(file.getPath(), AppState.stations.get(AppState.selectedIndex).getPath());
        service.withIntent(play).startCommand(0, 1);
        TestSupport.waitFor(() -> AppState.stations.get(0) == StationJsonParser.getEventBus().getStickyEvent(Song.class));
        service.withIntent(new Intent(app, PlayerService.class).setAction("action.ACTION_STOP")).startCommand(0, 2);

        row.findViewById(R.id.iv_off_songlist_option).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_off_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !file.exists());
        assertTrue(store.getDownloadedSongs().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
