/*
 * Robolectric tests of the fence screen against the stub server. A triangle tapped onto the map is
 * saved with the out alarm type and read back both from the server and by a fresh screen. A single
 * point is refused with a toast, and a zone handed over in the intent is shown as given. The
 * device serial is set in setUp, so every load and save here is for that device.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.amap.api.maps.MapView;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.TourServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetSafezoneActivityTest {
    private static final String TSN = "860000000000002";
    private TourServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        MyApp.getInstance().setTsn(TSN);
    }

    @Test
    public void aFenceDrawnOnTheMapIsSavedWithItsAlarmTypeAndReadBack() {
        SetSafezoneActivity activity = Robolectric.buildActivity(SetSafezoneActivity.class).setup().get();
        final MapView map = (MapView) activity.findViewById(R.id.map);
        // Taps only once the first marker is on the map, so the screen's start-up load has
        // finished before points are added.
        assertTrue(TestServer.waitFor(() -> !map.getMap().getMapScreenMarkers().isEmpty()));
        // The three taps make a triangle: top left, top right and bottom centre, each 40 px in
        // from the edges.
        tap(map, 40, 40);
        tap(map, map.getWidth() - 40, 40);
        tap(map, map.getWidth() / 2, map.getHeight() - 40);
        // The out option is stored as alarm type 2, which is checked in the result extra newtype
        // and again in the server's EPType.
        activity.findViewById(R.id.radio_out).performClick();
        activity.findViewById(R.id.tv_action).performClick();
        assertTrue(TestServer.waitFor(activity::isFinishing));
        assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("newtype"));

        JsonObject rail = server.data().call("TourGetRailBytsn", Collections.singletonMap("tsn", TSN));
        // The server returns the fence as a JSON string inside d, so it is parsed a second time.
        rail = JsonParser.parseString(rail.get("d").getAsString()).getAsJsonObject();
        assertEquals("2", rail.get("EPType").getAsString());
        // Loandlastr holds the vertices as comma-separated pairs joined by semicolons, one pair
        // per tap.
        String[] vertices = rail.get("Loandlastr").getAsString().split(";");
        assertEquals(3, vertices.length);
        // Vertex 0 was tapped at y 40 and vertex 2 at the height minus 40, and screen y grows
        // downward. The top point having the larger first value therefore holds if each pair
        // starts with the latitude.
        assertTrue(Double.parseDouble(vertices[0].split(",")[0]) > Double.parseDouble(vertices[2].split(",")[0]));

        // A new screen loads the saved fence and must show the out option checked.
        final SetSafezoneActivity again = Robolectric.buildActivity(SetSafezoneActivity.class).setup().get();
        final RadioGroup types = (RadioGroup) again.findViewById(R.id.radiogroup_alarmtype);
        assertTrue(TestServer.waitFor(() -> types.getCheckedRadioButtonId() == R.id.radio_out));
    }

    @Test
    public void aFenceOfLessThanTwoPointsIsNotSent() {
        SetSafezoneActivity activity = Robolectric.buildActivity(SetSafezoneActivity.class).setup().get();
        MapView map = (MapView) activity.findViewById(R.id.map);
        tap(map, 40, 40);
        // With one point the save is refused: the prompt toast shows, the screen stays open, and
        // the server still has no fence, its d reading null.
        activity.findViewById(R.id.tv_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pickpoint_todraw_safezone), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("null", server.data().call("TourGetRailBytsn", Collections.singletonMap("tsn", TSN)).get("d").getAsString());
    }

    @Test
    public void aZoneGivenByTheCallerIsShownWithoutTheLoadingDialog() {
        // Name, alarm type 1 and three vertices all come from the caller, so the screen has the
        // zone without asking the server for it.
        Intent start = new Intent(MyApp.getInstance(), SetSafezoneActivity.class)
                .putExtra("safezoneName", "市民中心").putExtra("alarmtype", "1")
                .putExtra("vertices", "22.5400,114.0550;22.5400,114.0640;22.5460,114.0640");
        SetSafezoneActivity activity = Robolectric.buildActivity(SetSafezoneActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.radio_in, ((RadioGroup) activity.findViewById(R.id.radiogroup_alarmtype)).getCheckedRadioButtonId());
        // Type 1 selects the in option, and no loading dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends a down and an up at the same point and time, which the map handles as a single tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
