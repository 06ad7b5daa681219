/*
 * Runs FileLoader against a real HTTP server on a free loopback port. The first get downloads and
 * hands the bytes to the response listener, and a second get for the same URL is answered from the
 * cache. A listener that cannot write the file, and a closed port, both reach the error listener.
 * Other tests reuse the await helper to wait for answers posted to the Robolectric main looper.
 */
package com.android.lib.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {

    /**
     * Polls condition for up to 10 s of real time, idling the main looper each round so answers
     * posted there can run. It never fails on timeout, so callers assert the condition again
     * afterwards. The last idle runs anything posted after the condition first held.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsThenAnswersFromCacheAndReportsErrors() throws Exception {
        final byte[] body = "file body".getBytes(StandardCharsets.UTF_8);
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/f.png", exchange -> {
            // Counts the requests that reach the server, so the test can show that the cached get
            // made none.
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            final AtomicReference<byte[]> got = new AtomicReference<>();
            final AtomicReference<VolleyError> error = new AtomicReference<>();
            FileLoader loader = new FileLoader(RuntimeEnvironment.getApplication(),
                    got::set, error::set);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.png";

            // The test expects true when get starts a network request, and false when get answers
            // from the cache.
            assertTrue(loader.get(url));
            await(() -> got.get() != null);
            assertArrayEquals(body, got.get());

            // the second get answers at once from the cache, without the server
            got.set(null);
            assertFalse(loader.get(url));
            assertArrayEquals(body, got.get());
            assertEquals(1, hits.get());

            // a download that cannot be written reaches the error listener, from the network and from the cache
            File blocked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blocked");
            // A plain file now sits at the path passed to FileRequest.getFile below, so writing
            // the download there cannot succeed.
            assertTrue(blocked.createNewFile());
            FileLoader writer = new FileLoader(RuntimeEnvironment.getApplication(),
                    response -> FileRequest.getFile(response, blocked.getPath(), "f.png"), error::set);
            // The query gives this URL its own cache entry, so this loader downloads again instead
            // of reusing the first answer.
            assertTrue(writer.get(url + "?copy"));
            await(() -> error.get() != null);
            assertNotNull(error.get());
            error.set(null);
            assertFalse(writer.get(url + "?copy"));
            assertNotNull(error.get());
            error.set(null);

            int closedPort;
            // Binding port 0 and then closing the socket leaves a port that is free and most
            // likely refuses connections when it is requested.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closedPort = socket.getLocalPort();
            }
            assertTrue(loader.get("http://127.0.0.1:" + closedPort + "/gone.png"));
            await(() -> error.get() != null);
            assertNotNull(error.get());
        } finally {
            // Done in finally so a failing assertion still stops the server; 0 means stop does not
            // wait for open exchanges.
            server.stop(0);
        }
    }
}
