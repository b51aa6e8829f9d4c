/*
 * Drives the app's start from the launcher intent to the first screen it opens. The launcher
 * activity is built and set up, and the test idles until that activity has started another. The
 * recorded intent is then used to build the next activity, because Robolectric only records
 * started activities and does not launch them. Once the home list shows rows, the title and every
 * visible text under ll_home are printed, and the window's decor view is rendered into a bitmap
 * saved as PNG. The server is started first, so the app's server address already points at it when
 * the activities are built.
 */
package fm.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, with Robolectric as its host: the stand-in server on a free
 * port, the launcher intent, then the screen it opens. Prints what that screen shows and draws it
 * to target/app-start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + TestSupport.startServer());
        // Picasso takes its context from this provider; it is set up by hand here so image loading
        // works once the screens are built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The launcher activity is looked up from the manifest and loaded by class name, so the
        // test follows whatever class the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // peekNextStartedActivity leaves the recorded intent in place, so polling does not consume
        // it; getNextStartedActivity then takes it.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The cast to AppCompatActivity is needed for getSupportActionBar when the title is
        // printed.
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View root = screen.getWindow().getDecorView();
        // The id lookup is checked first because the list may not be inflated yet; casting a
        // missing view would throw instead of letting the wait go on.
        TestSupport.waitFor(() -> root.findViewById(fm.radio.kannadasongs.R.id.rv_home_songs) != null
                && ((RecyclerView) root.findViewById(fm.radio.kannadasongs.R.id.rv_home_songs)).getChildCount() > 0);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getSupportActionBar().getTitle() + "\"");
        print(root.findViewById(fm.radio.kannadasongs.R.id.ll_home), "  ");

        // The size comes from the decor view as laid out by setup; these qualifiers give a screen
        // of 360 by 640 dp at the xhdpi factor of 2, so 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing runs the panel's settling; the second pass draws the settled layout.
        for (int pass = 0; pass < 2; pass++) {
            root.draw(new Canvas(bitmap));
            // idleFor moves the looper's clock on by a second, so delayed posts and animations
            // come due; the layout request then applies what they changed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This last draw captures the layout left by the second pass.
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        // The target directory must already exist, or the stream throws FileNotFoundException; PNG
        // is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to " + png.getAbsolutePath());
    }

    /** Prints the visible texts of the screen, one line each, indented by depth. */
    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped with all its children, so nothing inside a hidden
        // or gone group is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Only a RecyclerView deepens the indent: starting with two spaces at ll_home,
                // section labels stay at two spaces and each row's texts print at four, while
                // other nesting keeps the same depth.
                print(((ViewGroup) view).getChildAt(i), view instanceof RecyclerView ? indent + "  " : indent);
            }
        }
    }
}
