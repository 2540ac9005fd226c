package com.fenvoro.tourist;

import java.util.function.BooleanSupplier;

import stubserver.TourServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the web-service stand-in (stubserver.TourServer), started once per JVM, and a wait for the
 * app's Volley replies, which reach the app through the (paused) main looper.
 */
public final class TestServer {
    private static TourServer server;
    private static MyApp app;

    private TestServer() {
    }

    /**
     * Call in @Before: starts the stand-in once, points the app at it (system property tourist.ws, read by
     * HttpConfig.WS_ADDR) and reloads its seed data, so each test starts from the same data. The requests that
     * an earlier test's app still has in flight are cancelled, so that their replies don't reach this test.
     */
    public static synchronized TourServer start() {
        if (server == null) {
            server = TourServer.start(0);
            System.setProperty("tourist.ws", server.base());
        }
        if (app != null && app != MyApp.getInstance()) {
            app.getRequestQueue().cancelAll(request -> true);
            app.getRequestQueue().stop();
        }
        app = MyApp.getInstance();
        server.reset();
        return server;
    }

    /** Idles the main looper until done holds or 10 s pass; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
        }
    }
}
