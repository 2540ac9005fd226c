package com.fenvoro.tourist;

import android.app.Activity;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import device.AndroidKeyStore;
import stubserver.TourServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the web-service stand-in (stubserver.TourServer), started once per JVM, and a wait for the
 * app's Volley replies, which reach the app through the (paused) main looper.
 */
public final class TestServer {
    /**
     * Requests the current app has queued and not yet finished. The listener may fire off the test
     * thread, hence a synchronized set.
     */
    private static final Set<Request<?>> IN_FLIGHT = Collections.synchronizedSet(new HashSet<Request<?>>());
    private static TourServer server;
    private static MyApp app;

    private TestServer() {
    }

    /**
     * Call in @Before: installs the phone's key store (device.AndroidKeyStore), starts the stand-in once, points
     * the app at it (system property tourist.ws, read by HttpConfig.WS_ADDR) and reloads its seed data, so each
     * test starts from the same data. The requests that an earlier test's app still has in flight are cancelled,
     * so that their replies don't reach this test.
     */
    public static synchronized TourServer start() {
        AndroidKeyStore.install();
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = TourServer.start(0);
            // The address is set only once; every later test reuses this server.
            System.setProperty("tourist.ws", server.base());
        }
        // Robolectric makes a new application for each test, so the listener must be hooked onto
        // each new app's queue.
        if (app != MyApp.getInstance()) {
            if (app != null) {
                app.getRequestQueue().cancelAll(request -> true);
                app.getRequestQueue().stop();
            }
            app = MyApp.getInstance();
            // The old app's requests would never finish here and would stall waitFor until it
            // timed out.
            IN_FLIGHT.clear();
            app.getRequestQueue().addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    IN_FLIGHT.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    IN_FLIGHT.remove(request);
                }
            });
        }
        server.reset();
        return server;
    }

    /**
     * Idles the main looper until done holds and the app has had the replies of the requests it was waiting for
     * then (but those the stand-in holds), or 30 s pass (a loaded machine is slow); returns whether done held.
     */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        Set<Request<?>> pending = null;
        while (true) {
            shadowOf(getMainLooper()).idle();
            // The pending set is taken once, when done first holds; requests queued after that are
            // not waited for.
            if (pending == null && done.getAsBoolean()) {
                synchronized (IN_FLIGHT) {
                    // Copying iterates the set, so it is done under the set's lock.
                    pending = new HashSet<>(IN_FLIGHT);
                }
            }
            if (pending != null) {
                // Drops the requests that have finished since the snapshot.
                pending.retainAll(IN_FLIGHT);
                // Cancelled requests and those the server holds back would never finish. The key
                // is the URL's last path segment, so a URL ending in /GetBluetooth is checked as
                // GetBluetooth.
                pending.removeIf(r -> r.isCanceled()
                        || server.holds(r.getUrl().substring(r.getUrl().lastIndexOf('/') + 1)));
                if (pending.isEmpty()) {
                    return true;
                }
            }
            if (System.currentTimeMillis() > end) {
                // On timeout the result is true if done held at some point, even with replies
                // still pending.
                return pending != null;
            }
            try {
                // The short sleep gives Volley's threads time to post replies before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports done as it stands now.
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
        }
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the latest toast says text. */
    public static boolean toastShows(String text) {
        // Only the latest toast counts; a match later replaced by another toast does not.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest toast's text, once the main looper is idle. */
    public static String toast() {
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the stand-in holds for team 1001, read the older app's way (its "d"). */
    public static String team(String method) {
        HashMap<String, String> p = new HashMap<>();
        p.put("teamID", "1001");
        // The reply's "d" member holds the value as a string.
        return server.data().call(method, p).get("d").getAsString();
    }
}
