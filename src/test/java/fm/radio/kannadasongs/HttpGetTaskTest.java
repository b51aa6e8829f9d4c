package fm.radio.kannadasongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpGetTaskTest {
    @Test
    public void getsTheUrlAndHandsTheBodyToTheCallback() throws Exception {
        AtomicReference<String> query = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            byte[] body = "line1\nline2".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        try {
            AtomicReference<String> result = new AtomicReference<>();
            HttpGetTask task = new HttpGetTask();
            task.callback = result::set;
            task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/mail?subject=s");
            task.get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("subject=s", query.get());
            assertEquals("line1line2", result.get());
        } finally {
            server.stop(0);
        }
    }
}
