/*
 * Robolectric tests of the tour leader's screens against the stub server. They cover the team map
 * with its member markers and locate command, the safe-zone list and map, the alarm list with
 * member editing, and the background alarm puller with its notification. setUp sets team 1001 and
 * guide guide01, which every screen and server call here uses. Map state is read from the AMap
 * object's private markers and overlays lists by reflection. Helpers tap the map centre, where the
 * first watch's marker sits after the camera move.
 */
package com.fenvoro.tourist.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.fenvoro.tourist.services.PullVisitorsMsgService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

import stubserver.TourServer;

import static com.fenvoro.tourist.TestServer.team;
import static com.fenvoro.tourist.TestServer.text;
import static com.fenvoro.tourist.TestServer.toast;
import static com.fenvoro.tourist.TestServer.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team on the map, its safe zones, its alarms and the alarm puller. */
@RunWith(RobolectricTestRunner.class)
public class TourMapsAndAlarmsTest {
    private TourServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        MyApp.getInstance().setTsn("1001");
        MyApp.getInstance().setTourTsn("guide01");
    }

    /**
     * A down and then an up at the same point 50 ms later, dispatched through the view so the map
     * handles it as a tap.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void membersAreOnTheMapAndAllAreLocatedNow() {
        TourLocateAty a = Robolectric.buildActivity(TourLocateAty.class).setup().get();
        MapView mapView = (MapView) a.findViewById(R.id.map);
        final AMap map = mapView.getMap();
        // Centres the camera on the coordinate the test expects for the first watch, so a tap at
        // the view's centre hits that marker.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.5430, 114.0595)));
        // The marker list is private and read by reflection; three is the team's size in the stub
        // data.
        assertTrue(TestServer.waitFor(() -> ((List<?>) ReflectionHelpers.getField(map, "markers")).size() == 3));
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.infoboard).getVisibility());
        assertEquals("张伟", text(a, R.id.tv_name));

        // Locate sends SetTeamHandGps for team 1001 and disables its button. The server's command
        // log and the tips toast show that the command went through.
        a.findViewById(R.id.iv_map_locate).performClick();
        assertFalse(a.findViewById(R.id.iv_map_locate).isEnabled());
        assertTrue(TestServer.waitFor(() -> server.data().commands().toString().contains("SetTeamHandGps 1001")));
        assertTrue(toastShows(a.getString(R.string.tour_tips)));
    }

    /** The watch of member 1 scanned into the team again, as the scan adds it: its code as the name, no phone. */
    private void rescanFirstWatch() {
        // Deletes member 1 and adds the same watch back with its serial as the name and an empty
        // phone and certificate, so both map screens must handle a member without a phone.
        HashMap<String, String> p = new HashMap<>();
        p.put("teamID", "1001");
        p.put("MemberID", "1");
        server.data().call("DelAourMember", p);
        p.put("tsn", "860000000000001");
        p.put("Name", "860000000000001");
        p.put("Sex", "1");
        p.put("Certificate", "");
        p.put("CertificateNumber", "");
        p.put("Phone", "");
        server.data().call("AddAourMember", p);
    }

    /** Taps the marker of the watch at the map's centre, once the team's three markers are on the map. */
    private static void tapFirstWatch(Activity a) {
        MapView mapView = (MapView) a.findViewById(R.id.map);
        final AMap map = mapView.getMap();
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.5430, 114.0595)));
        assertTrue(TestServer.waitFor(() -> ((List<?>) ReflectionHelpers.getField(map, "markers")).size() == 3));
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.infoboard).getVisibility());
    }

    @Test
    public void aMemberWithoutAPhoneIsShownOnTheTeamMap() {
        rescanFirstWatch();
        TourLocateAty a = Robolectric.buildActivity(TourLocateAty.class).setup().get();
        tapFirstWatch(a);
        // Both map screens label the marker with the stored name, which here is the serial itself.
        assertEquals("860000000000001", text(a, R.id.tv_name));
    }

    @Test
    public void aMemberWithoutAPhoneIsShownOnTheSafeZoneMap() {
        rescanFirstWatch();
        TourSafezoneActivity a = Robolectric.buildActivity(TourSafezoneActivity.class).setup().get();
        tapFirstWatch(a);
        assertEquals("860000000000001", text(a, R.id.tv_name));
    }

    @Test
    public void theMembersReplyAfterTheTeamMapIsClosedIsLeftAlone() {
        // The member list reply is held until the screen is destroyed and only then released; the
        // late reply must be handled without an error.
        server.hold("GettTerminalViewList");
        ActivityController<TourLocateAty> screen = Robolectric.buildActivity(TourLocateAty.class).setup();
        screen.pause().stop().destroy();
        server.release("GettTerminalViewList");
        assertTrue(TestServer.waitFor(() -> true));
    }

    @Test
    public void theTeamMapKeepsItsTilesWhenItPolls() {
        TourLocateAty a = Robolectric.buildActivity(TourLocateAty.class).setup().get();
        AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
        final List<?> markers = ReflectionHelpers.getField(map, "markers");
        List<?> overlays = ReflectionHelpers.getField(map, "overlays");
        assertTrue(TestServer.waitFor(() -> markers.size() == 3));
        // Keeps the first marker object so that a poll's redraw, which replaces the markers, can
        // be told apart from the start-up draw.
        final Object first = markers.get(0);
        // the screen polls first 30 s after it opens, then every 10 s: longer than one wait
        TestServer.waitFor(() -> !markers.contains(first) && markers.size() == 3);
        // The assert follows a second wait so that the two waits together cover the first poll;
        // the tile overlay must then still be the map's first overlay.
        assertTrue(TestServer.waitFor(() -> !markers.contains(first) && markers.size() == 3));
        assertTrue(!overlays.isEmpty() && overlays.get(0) instanceof TileOverlayOptions);
    }

    @Test
    public void aFenceIsMadeActiveAndShownOnTheMap() {
        SafeZoneListAty a = Robolectric.buildActivity(SafeZoneListAty.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.list);
        // The stub team has two fences. Row 1's checkbox makes that fence the active one, which
        // the server then reports as 2.
        assertTrue(TestServer.waitFor(() -> list.getChildCount() == 2));
        assertEquals("莲花山", ((TextView) list.getChildAt(1).findViewById(R.id.tv_efname)).getText().toString());
        list.getChildAt(1).findViewById(R.id.id_checkBox).performClick();
        assertTrue(TestServer.waitFor(() -> team("GetElectronicFenceNow").equals("2")));
        assertTrue(toastShows(a.getString(R.string.set_success)));

        // Tapping a row opens that fence on the safe-zone map, where it is drawn as the last
        // overlay, a polygon.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TourSafezoneActivity.class.getName(), next.getComponent().getClassName());
        TourSafezoneActivity zone = Robolectric.buildActivity(TourSafezoneActivity.class, next).setup().get();
        AMap map = ((MapView) zone.findViewById(R.id.map)).getMap();
        List<?> overlays = ReflectionHelpers.getField(map, "overlays");
        assertTrue(overlays.get(overlays.size() - 1) instanceof PolygonOptions);

        // Opened with no fence in the intent, the safe-zone map shows the no-safe-zone toast.
        Robolectric.buildActivity(TourSafezoneActivity.class).setup();
        assertEquals(a.getString(R.string.no_safezone), toast());
    }

    @Test
    public void anAlarmsMemberIsEditedAndSaved() {
        TourMsgAty msgs = Robolectric.buildActivity(TourMsgAty.class).setup().get();
        final ListView list = (ListView) msgs.findViewById(R.id.list);
        // The stub data has three alarms, and the first row's serial view opens the member behind
        // that alarm.
        assertTrue(TestServer.waitFor(() -> list.getCount() == 3));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_tsn).performClick();
        Intent next = shadowOf(msgs).getNextStartedActivity();
        assertEquals(TourAlarmUserInfoAty.class.getName(), next.getComponent().getClassName());

        final TourAlarmUserInfoAty a = Robolectric.buildActivity(TourAlarmUserInfoAty.class, next).setup().get();
        // Waits for the member's name to load before editing it. Saving must then finish with
        // RESULT_OK and store the new name for member 1.
        assertTrue(TestServer.waitFor(() -> text(a, R.id.et_username).equals("张伟")));
        ((EditText) a.findViewById(R.id.et_username)).setText("张大伟");
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(TestServer.waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        HashMap<String, String> p = new HashMap<>();
        p.put("memberID", "1");
        assertEquals("张大伟", server.data().call("GetMember", p).getAsJsonObject("retObj").get("Name").getAsString());

        // A serial that is not in the team is refused with the invalid-scan toast and is not
        // saved.
        TourAlarmUserInfoAty none = Robolectric.buildActivity(TourAlarmUserInfoAty.class,
                new Intent().putExtra("tsn", "860000000000004")).setup().get();
        ((EditText) none.findViewById(R.id.et_username)).setText("孙丽");
        ((EditText) none.findViewById(R.id.et_phonenum)).setText("13800138004");
        none.findViewById(R.id.btn_save).performClick();
        assertEquals(none.getString(R.string.invalid_num_scan), toast());
    }

    @Test
    public void newAlarmsGiveANotificationThatOpensTheAlarmsAndAreAcknowledged() {
        Context app = RuntimeEnvironment.getApplication();
        // actionStart only requests the service, so its start intent is fetched and run by hand.
        // That first command schedules an alarm, and the alarm's saved intent is then run as the
        // second command, which does the pull.
        PullVisitorsMsgService.actionStart(app);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PullVisitorsMsgService.class, start).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent pull = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(PullVisitorsMsgService.class, pull).create().startCommand(0, 2);

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted for the stub's three alarms. Its title is the count between
        // two strings, and its content intent opens the alarm list.
        assertTrue(TestServer.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.alarm_visitor_msg1) + 3 + app.getString(R.string.alarm_msg2),
                shadowOf(n).getContentTitle().toString());
        assertEquals(TourMsgAty.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The pulled alarms are acknowledged to the server, which afterwards reports the value
        // checked here.
        assertTrue(TestServer.waitFor(() -> team("GetAlarmTripForAndrios").equals("[{\"ID\":0}]")));
    }
}
