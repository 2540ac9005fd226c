package com.fenvoro.tourist.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.TileOverlayOptions;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.TourServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team leader's session on the web-service stand-in, kept in MyApp the way LoginActivity keeps it. */
public final class Guide {
    public static final String USER = "guide01";
    public static final String PWD = "123456";
    public static TourServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Guide() {
    }

    /** Builds the screen as the app shows it; close() ends it after the test. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Every built screen is kept so that close() can end it, whichever test opened it.
        opened.add(controller);
        return controller;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null).get();
    }

    /** Destroys the screens the test opened, so that no timer or location update of theirs outlives it. */
    public static void close() {
        for (ActivityController<?> controller : opened) {
            // Steps run in lifecycle order; destroying a resumed screen directly would skip
            // onPause and onStop.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Starts the stand-in, logs the guide in and keeps user name, password and token in MyApp. */
    public static void login() {
        server = TestServer.start();
        // Cleared first so that call() sends no earlier token or user name with the login.
        MyApp.getInstance().setToken(null);
        JsonObject reply = call("AourMemberLogin", "userName", USER, "psw", PWD);
        MyApp.getInstance().setTsn(USER);
        MyApp.getInstance().setPwd(PWD);
        // A failed login has no retObj, so login() throws here.
        MyApp.getInstance().setToken(reply.getAsJsonObject("retObj").get("token").getAsString());
    }

    /** A call straight to the stand-in, with the session's token and user name when there is one. */
    public static JsonObject call(String method, String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        if (MyApp.getInstance().getToken() != null) {
            params.put("token", MyApp.getInstance().getToken());
            params.put("userName", MyApp.getInstance().getTsn());
        }
        // Pairs are name then value; an odd count throws. Later pairs overwrite token or userName.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return server.data().call(method, params);
    }

    /** Idles the main looper until done holds; fails the test after 10 s. */
    public static void await(BooleanSupplier done) {
        assertTrue("timed out", TestServer.waitFor(done));
    }

    /** Clicks the right ("ok") button of the D3 dialog on top. */
    public static void confirm() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View single = dialog.findViewById(R.id.d3_single_button);
        // Dialogs with one button show only d3_single_button; otherwise the right button confirms.
        boolean one = single != null && single.getVisibility() == View.VISIBLE;
        (one ? single : dialog.findViewById(R.id.d3_right_button)).performClick();
        // Unlike await, a timeout here does not fail the test.
        TestServer.waitFor(() -> false == dialog.isShowing());
    }

    /** Clicks the view and lets the main looper run, so that ButterKnife's debounced clicks are enabled again. */
    public static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The row at position of a laid-out list, after it shows at least that many rows. */
    public static View row(RecyclerView list, int position) {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Without measure and layout the list binds no rows, and findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // 4000 px tall, so rows below it are not bound and their lookup throws.
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The tile layers on the map (the stand-in AMap keeps them with its other overlays). */
    public static long tiles(AMap map) throws ReflectiveOperationException {
        Field overlays = AMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        // Only TileOverlayOptions entries count; markers and other overlays are skipped.
        return ((List<?>) overlays.get(map)).stream().filter(o -> o instanceof TileOverlayOptions).count();
    }

    /** The component of the intent, or null. */
    public static String target(Intent intent) {
        // getNextStartedActivity gives null when nothing was started, so this gives null then too.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
