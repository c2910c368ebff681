/*
 * Shared test support. start makes sure the content server process runs and routes the JVM's plain
 * HTTP traffic through it as a proxy. answer replaces the proxy target with an in-process server
 * that always gives one fixed reply. waitFor and settle pump Robolectric's paused main looper, so
 * posted callbacks and async results reach the UI. The port is static, so the server starts once
 * per JVM and later start calls only reset the proxy, undoing any earlier answer.
 */
package ir.norrivel.mh.islamicplaces;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pixplicity.easyprefs.library.Prefs;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCloseGuard;

/**
 * The host's part under Robolectric: starts the content-server stand-in of stubs/ once, points the
 * JVM's HTTP proxy at it and runs the main looper until what is awaited is there.
 */
final class Host {

    /**
     * Zero until the server is launched; it also keeps start from launching a second process.
     */
    private static int port;

    static synchronized void start() throws Exception {
        if (port == 0) {
            // Binding to port 0 and closing the socket picks a free port for the server to take.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // Runs the server as a single-file Java source program with the same JVM, passing the
            // port and the data folder; stderr is merged so one stream carries the readiness line.
            Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/ContentServer.java", String.valueOf(port), "stubs/data").redirectErrorStream(true).start();
            // The hook kills the child process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
            // Blocks on output until a line containing listening appears; a null line means the
            // output ended first, and fail throws, so the loop never spins on end of stream.
            for (String line = out.readLine(); line == null || !line.contains("listening"); line = out.readLine()) {
                if (line == null) {
                    fail("the stand-in did not start");
                }
            }
        }
        proxy(port);
    }

    private static void proxy(int port) {
        // Only the http.* properties are set, so plain HTTP requests through the default proxy
        // selector reach this port whatever host their URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Points the proxy at a server that gives every request this answer; counts the requests. */
    static AtomicInteger answer(int status, String body) throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            // The count rises only after the reply has been written and closed, so a positive
            // count means a full answer went out.
            requests.incrementAndGet();
        });
        server.start();
        proxy(server.getAddress().getPort());
        return requests;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 15 s, idling the main looper before each check so that
        // queued callbacks run, and fails when the time runs out.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Runs the main looper a little longer, for answers that leave no trace. */
    static void settle() throws Exception {
        // Twenty-five rounds of 20 ms, about half a second of idling.
        for (int i = 0; i < 25; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether code of this class left open what closer names, e.g. a Cursor or an SQLiteConnectionPool. */
    static boolean leftOpen(String className, String closer) {
        // ShadowCloseGuard collects CloseGuard reports. A report counts when its message names
        // closer and any of its frames belongs to a class whose name starts with className, so
        // passing Outer$ covers nested and anonymous classes.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                // String.valueOf turns a null message into text, so contains cannot throw.
                if (String.valueOf(open.getMessage()).contains(closer) && frame.getClassName().startsWith(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the launcher activity against the stand-in and waits until its sync is stored. */
    static void sync() throws Exception {
        start();
        // The old stamp is read before Splash starts, and any change counts, so this works whether
        // or not an earlier sync stored one.
        String before = Prefs.getString("LastChange", "0");
        Robolectric.buildActivity(Splash.class).setup();
        waitFor(() -> !before.equals(Prefs.getString("LastChange", "0")));
    }
}
