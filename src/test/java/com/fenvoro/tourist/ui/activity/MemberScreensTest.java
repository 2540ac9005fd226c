/*
 * Tests the three screens opened for one visitor, each started with an Intent carrying the
 * visitor's tsn, after Guide.login in setUp and Guide.close in tearDown. The details screen must
 * show the member's record with the name field disabled. The track screen must draw the day's
 * points, replay them, and clear the map when a day without data is picked. The position screen
 * must show the watch, fill in its battery once that reply arrives, dial the wearer after a
 * confirm dialog, and disable its controls for an offline watch. One test repeats the track check
 * under a locale with other digits.
 */
package com.fenvoro.tourist.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fenvoro.tourist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens a visitor's row opens: details (UpdateVisitorAty), track (PathReplayAty), position (VisitorLocateAty). */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    /**
     * The visitor used by the track and position tests; the details and offline cases pass other
     * tsn values.
     */
    private static final String TSN = "860000000000001";

    @Before
    public void setUp() {
        Guide.login();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void detailsShowTheMembersRecord() {
        Intent intent = new Intent().putExtra("tsn", "860000000000002");
        UpdateVisitorAty details = Guide.open(UpdateVisitorAty.class, intent).get();
        // The name field is polled because the record loads asynchronously; the other fields are
        // read only after it has arrived.
        Guide.await(() -> text(details, R.id.et_user_name).equals("刘洋"));
        assertEquals("女", text(details, R.id.tv_gender));
        assertEquals("13800138002", text(details, R.id.et_phone));
        // The name is shown but cannot be edited.
        assertFalse(details.findViewById(R.id.et_user_name).isEnabled());
    }

    @Test
    public void trackShowsTodaysGpsPointsReplaysThemAndTheCalendarPicksAnotherDay() {
        Intent intent = new Intent().putExtra("tsn", TSN).putExtra("type", "1");
        PathReplayAty track = Guide.open(PathReplayAty.class, intent).get();
        AMap map = ((MapView) track.findViewById(R.id.map)).getMap();
        TextView replay = (TextView) track.findViewById(R.id.tv_right);
        // Both the three track markers and an enabled replay button are waited for before replay
        // is clicked.
        Guide.await(() -> map.getMapScreenMarkers().size() == 3 && replay.isEnabled());
        replay.performClick();
        // The replay disables its button and adds one marker at once, so the map holds 4, read
        // without waiting.
        assertFalse(replay.isEnabled());
        assertEquals(4, map.getMapScreenMarkers().size());
        track.findViewById(R.id.iv_date).performClick();
        // The calendar is the latest popup window the application showed after the date icon's
        // click.
        PopupWindow calendar = shadowOf(track.getApplication()).getLatestPopupWindow();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ((DatePicker) calendar.getContentView().findViewById(R.id.datepicker)).updateDate(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        // Saving yesterday's date must bring a toast and leave no marker on the map.
        calendar.getContentView().findViewById(R.id.btn_save).performClick();
        // The expected toast is the tsn followed directly by the no_track_data string.
        Guide.await(() -> (TSN + track.getString(R.string.no_track_data)).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, map.getMapScreenMarkers().size());
    }

    @Test
    public void todaysTrackIsFoundWhereTheLocaleWritesOtherDigits() {
        Locale locale = Locale.getDefault();
        // Persian formats digits outside 0-9; with it as the default, the screen must still find
        // today's three points.
        Locale.setDefault(new Locale("fa"));
        try {
            Intent intent = new Intent().putExtra("tsn", TSN).putExtra("type", "1");
            PathReplayAty track = Guide.open(PathReplayAty.class, intent).get();
            // Lets the main looper run so the track request finishes before the markers are
            // counted.
            Guide.await(() -> true);
            assertEquals(3, ((MapView) track.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
        } finally {
            // Restored in finally so a failing assertion cannot leave the locale set for later
            // tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void positionShowsTheWatchWithItsBatteryAndCallsItsWearer() {
        Intent intent = new Intent().putExtra("tsn", TSN);
        // the battery's reply comes after the position's
        Guide.server.hold("GetBatteryBytsnCode");
        // With the battery reply held, the screen first handles only the position reply.
        VisitorLocateAty locate = Guide.open(VisitorLocateAty.class, intent).get();
        Guide.await(() -> locate.findViewById(R.id.tv_name) != null);
        assertEquals("张伟", text(locate, R.id.tv_name));
        // the seed's watch is at latitude 22.5430, longitude 114.0595
        LatLng at = ((MapView) locate.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0).getPosition();
        assertEquals(22.5430, at.latitude, 1e-9);
        assertEquals(114.0595, at.longitude, 1e-9);
        // Refresh must already be usable before the battery has arrived.
        assertTrue(locate.findViewById(R.id.iv_refresh).isEnabled());
        // Releasing the held reply lets the battery text be filled in.
        Guide.server.release("GetBatteryBytsnCode");
        Guide.await(() -> text(locate, R.id.tv_battery).equals("85%"));
        // The call permission is granted before the tap, since dialling needs it.
        shadowOf(locate.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        locate.findViewById(R.id.tv_phone).performClick();
        // Guide.confirm clicks the dialog's ok or single button; the started activity must then
        // carry the wearer's number as a tel: URI.
        Guide.confirm();
        assertEquals("tel:13800138001", shadowOf(locate).getNextStartedActivity().getDataString());

        intent = new Intent().putExtra("tsn", "860000000000003");
        // A second visitor whose watch the test expects to be offline opens in another screen;
        // Guide.close destroys both.
        VisitorLocateAty offline = Guide.open(VisitorLocateAty.class, intent).get();
        Guide.await(() -> offline.findViewById(R.id.tv_status) != null);
        assertEquals(offline.getString(R.string.offline), text(offline, R.id.tv_status));
        // While the watch is offline, both the refresh and the locate buttons are disabled.
        assertFalse(offline.findViewById(R.id.iv_refresh).isEnabled());
        assertFalse(offline.findViewById(R.id.iv_loc).isEnabled());
    }
}
