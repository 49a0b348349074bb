/*
 * Provides the helpers the Robolectric tests share. Server wraps the JDK HttpServer on loopback:
 * tests register bodies per path, each request is recorded with its headers, and an optional latch
 * can hold answers back. idle and idleUntil alternate advancing the Robolectric main looper with
 * real sleeps, so results posted from real background threads get delivered. writeFile and
 * grantStorage prepare input files and storage permissions.
 */
package com.drarenex.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: a small HTTP server on 127.0.0.1 that records what it is asked, a main-looper
 * pump for background work, and input files.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** The port the build points the remote config at (videoplayer.config.url). */
    public static final int CONFIG_PORT = 18765;

    /**
     * One recorded request: its method, its full URI including any query, and the request headers
     * as received.
     */
    public static final class Served {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;

        Served(String method, String path, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.headers = headers;
        }

        /**
         * Matches names case-insensitively and returns the first value, or null when the header is
         * absent.
         */
        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }
    }

    public static final class Server implements AutoCloseable {
        private final HttpServer mServer;
        /**
         * Bodies and types are keyed by exact path without the query, while requests keep the full
         * URI.
         */
        private final Map<String, byte[]> mBodies = new ConcurrentHashMap<>();
        private final Map<String, String> mTypes = new ConcurrentHashMap<>();
        public final List<Served> requests = new CopyOnWriteArrayList<>();
        /** While set, every answer waits until it is counted down. */
        public volatile CountDownLatch gate;

        Server(int port) throws IOException {
            // Backlog 0 lets the JDK choose its default. Port 0 binds a free port, which url()
            // reads back later.
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            mServer.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // The latch is read once, so setting or clearing gate mid-request does not affect
                // this request. await gives up after 10 s, and the request is answered anyway.
                CountDownLatch held = gate;
                if (held != null) {
                    try {
                        held.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and goes on to answer.
                        Thread.currentThread().interrupt();
                    }
                }
                // Looked up after the gate, so a body registered while a request waits is the one
                // sent.
                byte[] body = mBodies.get(path);
                // Recorded once its body is chosen, so a test that sees the request may change the body.
                requests.add(new Served(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                        exchange.getRequestHeaders()));
                if (body == null) {
                    // A length of -1 sends no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", mTypes.get(path));
                    // A fixed length. With the JDK server, a length of 0 would switch to chunked
                    // transfer, so an empty body is sent chunked.
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            mServer.start();
        }

        /**
         * Registers or replaces the answer for an exact path, and returns this for chaining.
         */
        public Server serve(String path, String contentType, byte[] body) {
            mBodies.put(path, body);
            mTypes.put(path, contentType);
            return this;
        }

        public Server serve(String path, String text) {
            return serve(path, "text/html; charset=utf-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }

        public String url(String path) {
            return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
        }

        /**
         * Searches newest first and matches by prefix, so "/seg0.ts" also finds "/seg0.ts?x=1".
         * Returns null if nothing matches.
         */
        public Served lastRequest(String pathStart) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.startsWith(pathStart)) {
                    return requests.get(i);
                }
            }
            return null;
        }

        @Override
        public void close() {
            // Stops at once, without waiting for exchanges in progress.
            mServer.stop(0);
        }
    }

    /** A server on a free port of 127.0.0.1. */
    public static Server startServer() throws IOException {
        return new Server(0);
    }

    /** The server the remote config is fetched from. */
    public static Server startConfigServer() throws IOException {
        // A fixed port, so creation fails with an IOException when something already holds it,
        // such as a config server left open.
        return new Server(CONFIG_PORT);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper for about millis ms of real time, letting background threads deliver. */
    public static void idle(long millis) {
        // Each round advances looper time by 20 ms and sleeps 20 ms but counts 40, so idle(200)
        // runs 5 rounds.
        for (long waited = 0; waited < millis; waited += 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    /** Runs the main looper until condition holds or timeoutMillis pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // The condition is checked before each round and once more after the loop. idleUntil(c,
        // 10000) runs at most 250 rounds, and a timeout of 0 only checks once, without pumping.
        for (long waited = 0; waited < timeoutMillis; waited += 40) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    public static File writeFile(File dir, String name, byte[] content) throws IOException {
        // Creates missing parent folders and overwrites any existing file of that name.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
