/*
 * Robolectric tests that drive the route screens against the stub server started in setUp, then
 * check the tracks the server holds. Each step waits on replies, a count of finished Volley
 * requests, so the number of loads sent so far tells the test when a screen has its data.
 * pickToday imitates a day pick in the calendar popup, and todaysTrack reads the same day back
 * from the server for comparison.
 */
package com.fenvoro.tourist.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.TileOverlayOptions;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import stubserver.TourServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {
    /**
     * Device serial set as the app's tsn before the route screen opens, and sent both as tsn and
     * as CodeMachine by todaysTrack.
     */
    private static final String TSN = "860000000000001";
    private TourServer server;
    /** Replies handled so far: the first load (last 24 hours) goes out on start. */
    private final int[] replies = {0};

    @Before
    public void setUp() {
        server = TestServer.start();
        // Counts every request the app's Volley queue finishes, whatever its outcome. The array
        // lets the lambda change the count in place, and each test compares it with the number of
        // loads its steps should have sent.
        MyApp.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                replies[0]++;
            }
        });
    }

    @Test
    public void aDayIsListedAndALongPressDeletesItsTrack() {
        MyApp.getInstance().setTsn(TSN);
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Waits for the start-up load before picking, so the pick's reply is the second one and
        // the list then holds only today's row.
        assertTrue(TestServer.waitFor(() -> replies[0] == 1));
        pickToday(activity);
        assertTrue(TestServer.waitFor(() -> replies[0] == 2));
        assertEquals(1, list.getAdapter().getCount());

        // A long press on row 0 opens a confirm dialog, and its positive button sends the delete;
        // after that both the list and the server's record of today are empty.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 0));
        // The old API wraps the day's points in the string field d, which reads as an empty JSON
        // array once the track is gone.
        assertEquals("[]", todaysTrack(null).get("d").getAsString());
    }

    @Test
    public void aTourRowOpensTheReplayOfItsTrackOfTheGivenType() throws InterruptedException {
        // The tour screen takes the tour's serial and the track type from the intent; type 1 is
        // the type todaysTrack later asks for.
        Intent start = new Intent(MyApp.getInstance(), TourRouteActivity.class)
                .putExtra("tour", TSN).putExtra("type", "1");
        TourRouteActivity activity = Robolectric.buildActivity(TourRouteActivity.class, start).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        assertTrue(TestServer.waitFor(() -> replies[0] == 1));
        pickToday(activity);
        assertTrue(TestServer.waitFor(() -> replies[0] == 2));
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the confirm click posted, so the replay start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        Bundle route = replay.getBundleExtra("routeReplay");
        // The replay gets the track inside the routeReplay bundle, as the raw Coordinates string
        // the server holds for type 1.
        assertEquals(todaysTrack("1").get("Coordinates").getAsString(), route.getString("route"));

        Activity replayActivity = Robolectric.buildActivity(RouteReplayActivity.class, replay).setup().get();
        final MapView map = (MapView) replayActivity.findViewById(R.id.map);
        assertTrue(TestServer.waitFor(() -> !map.getMap().getMapScreenMarkers().isEmpty()));
        // Which markers count as on screen depends on the camera, so the count is taken at a fixed
        // zoom of 12, where three are expected.
        map.getMap().moveCamera(CameraUpdateFactory.zoomTo(12));
        assertEquals(3, map.getMap().getMapScreenMarkers().size());

        // another day picked in the replay: its track over the map's own tile layer
        pickToday(replayActivity);
        // Third reply: the replay screen's own load of the picked day.
        assertTrue(TestServer.waitFor(() -> replies[0] == 3));
        assertTrue(TestServer.waitFor(() -> !map.getMap().getMapScreenMarkers().isEmpty()));
        // The map keeps its overlays in a private list, read by reflection to check that a tile
        // layer is still among them after the redraw.
        List<?> overlays = ReflectionHelpers.getField(map.getMap(), "overlays");
        assertTrue(overlays.stream().anyMatch(o -> o instanceof TileOverlayOptions));

        // a day picked while the day before it waits to be drawn: the new day's map shows only its own track
        pickToday(replayActivity);
        // Runs main-looper tasks one at a time until the fourth reply is counted, then stops as
        // soon as a task is queued but not yet run, which leaves that day's draw waiting. For
        // example, with replies at 3 each pass runs one task; at 4, an idle looper makes the loop
        // sleep 5 ms until the reply's work is posted. The 30 s limit ends the loop if neither
        // happens.
        long end = System.currentTimeMillis() + 30000;
        while ((replies[0] < 4 || shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            if (replies[0] < 4 && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
        // Holding the track call keeps the next pick's request unanswered, so the earlier day's
        // pending draw is the only thing that could reach the map.
        server.hold("GetTrajectoryLocation");
        pickToday(replayActivity);
        shadowOf(Looper.getMainLooper()).idle();
        // The map must be empty here, because the earlier day's pending draw is not shown once a
        // newer day is picked.
        assertTrue(map.getMap().getMapScreenMarkers().isEmpty());
        server.release("GetTrajectoryLocation");
        // After the release, the fifth reply brings the newer day, and only its three markers are
        // shown.
        assertTrue(TestServer.waitFor(() -> replies[0] == 5 && !map.getMap().getMapScreenMarkers().isEmpty()));
        map.getMap().moveCamera(CameraUpdateFactory.zoomTo(12));
        assertEquals(3, map.getMap().getMapScreenMarkers().size());
    }

    /** Picks today in the action bar's calendar, as the user does. */
    private static void pickToday(Activity activity) {
        // The action bar's text opens the calendar popup, and its save button confirms the day
        // already selected there, which the test takes to be today.
        activity.findViewById(R.id.tv_action).performClick();
        shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_save).performClick();
    }

    /** The server's route of the device for today ("d" of the old API; the new one's object with type). */
    private JsonObject todaysTrack(String type) {
        // Covers the whole current local day, from 00:00:00 to 23:59:59, in the format of the
        // server's time parameters.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        HashMap<String, String> p = new HashMap<>();
        p.put("tsn", TSN);
        p.put("CodeMachine", TSN);
        p.put("starttime", day + " 00:00:00");
        p.put("endtime", day + " 23:59:59");
        // With no type this uses the old call and returns its whole reply, so callers read d; with
        // a type it uses the newer call and returns its retObj object.
        if (type == null) {
            return server.data().call("GetTrajectoryLocation", p);
        }
        p.put("type", type);
        return server.data().call("TourGetTrajectoryLocation", p).getAsJsonObject("retObj");
    }
}
