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

    private TestServer() {
    }

    /**
     * Call in @Before: starts the stand-in once, points the app at it (system property tourist.ws, read by
     * HttpConfig.WS_ADDR) and reloads its seed data, so each test starts from the same data.
     */
    public static synchronized TourServer start() {
        if (server == null) {
            server = TourServer.start(0);
            System.setProperty("tourist.ws", server.base());
        }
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
