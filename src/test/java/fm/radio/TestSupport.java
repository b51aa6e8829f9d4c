package fm.radio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fm.radio.server.StandInServer;
import fm.radio.utils.AppState;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** What the tests share: the stand-in server the app is pointed at, and waiting for async work. */
public final class TestSupport {
    private static StandInServer server;
    public static File serverState;

    /** Starts the stand-in server once and points the app's server addresses at it. */
    public static synchronized String startServer() throws Exception {
        if (server == null) {
            serverState = Files.createTempDirectory("fm-server").toFile();
            server = StandInServer.start(0, new File("stubs/server-data"), serverState);
        }
        System.setProperty("fm.radio.server", server.baseUrl());
        AppState.fmListUrlPrefix = AppState.server(AppState.fmListUrlPrefix);
        return server.baseUrl();
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
