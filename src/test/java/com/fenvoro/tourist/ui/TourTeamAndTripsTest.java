/*
 * Tests the leader's team list and trip list against a TourServer. setUp logs in directly through
 * the server's AourMemberLogin call and puts the token and ids into MyApp, so screens start
 * already signed in. The member test reaches a row's views through the ListView's adapter and
 * follows each click to the screen it starts. The trip test runs the publish screen for a result
 * and hands that result back to the list by hand.
 */
package com.fenvoro.tourist.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.fenvoro.tourist.rv.ListRecyclerView;
import com.fenvoro.tourist.ui.activity.SetRouteAty;
import com.fenvoro.tourist.ui.activity.VisitorLocateAty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import stubserver.TourServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team list (a member's edit, track and locate) and the team's trips (publish, the list reloads). */
@RunWith(RobolectricTestRunner.class)
public class TourTeamAndTripsTest {
    private TourServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Logging in through the server's data rather than the login screen yields the token the
        // app needs. It is read from the retObj of the reply.
        HashMap<String, String> p = new HashMap<>();
        p.put("userName", "guide01");
        p.put("psw", "123456");
        MyApp.getInstance().setToken(server.data().call("AourMemberLogin", p).getAsJsonObject("retObj").get("token").getAsString());
        MyApp.getInstance().setTsn("1001");
        MyApp.getInstance().setTourTsn("guide01");
    }

    @Test
    public void aMembersRowOpensItsEditItsTrackAndItsLocation() {
        // The controller is kept so that the screen can later be paused and resumed to trigger a
        // reload.
        ActivityController<TourTeamAty> screen = Robolectric.buildActivity(TourTeamAty.class).setup();
        TourTeamAty a = screen.get();
        final ListView list = (ListView) a.findViewById(R.id.list);
        // Three members come from the server; the wait covers the list filling after the reply.
        assertTrue(TestServer.waitFor(() -> list.getCount() == 3));
        // getView with a null convertView builds row 1, the second member, outside the list's own
        // layout, so its child views can be clicked directly.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("刘洋", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());

        row.findViewById(R.id.tv_user_name).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(UpdateMemberAty.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives this member's id, 2, as MemberID.
        assertEquals(2, edit.getIntExtra("MemberID", 0));

        row.findViewById(R.id.tv_tour_name).performClick();
        // The track click asks for confirmation before starting the replay.
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
        Intent track = shadowOf(a).getNextStartedActivity();
        assertEquals(PathReplayAty.class.getName(), track.getComponent().getClassName());
        assertEquals("860000000000002", track.getStringExtra("tsn"));
        // A member's replay passes type 3, while the device user's history replay passes 1.
        assertEquals("3", track.getStringExtra("type"));

        row.findViewById(R.id.iv_user_locate).performClick();
        Intent locate = shadowOf(a).getNextStartedActivity();
        assertEquals(VisitorLocateAty.class.getName(), locate.getComponent().getClassName());
        final Activity where = Robolectric.buildActivity(VisitorLocateAty.class, locate).setup().get();
        // the name shows in the marker's window, which opens once the position has come
        assertTrue(TestServer.waitFor(() -> where.findViewById(R.id.tv_name) != null
                && ((TextView) where.findViewById(R.id.tv_name)).getText().toString().equals("刘洋")));

        ((EditText) a.findViewById(R.id.et_search)).setText("陈");
        // Typing into the search field narrows the list to the one member whose name matches.
        assertTrue(TestServer.waitFor(() -> list.getCount() == 1));
        // a reload while searching shows the reloaded members the search finds
        HashMap<String, String> p = new HashMap<>();
        p.put("teamID", "1001");
        p.put("tsn", "860000000000004");
        p.put("Name", "陈明");
        server.data().call("AddAourMember", p);
        // Pausing and resuming makes the screen reload from the server. The new member also
        // matches the search, so the filtered count goes from 1 to 2.
        screen.pause().resume();
        assertTrue(TestServer.waitFor(() -> list.getCount() == 2));
    }

    @Test
    public void aPublishedTripReloadsTheList() {
        TourRouteListAty a = Robolectric.buildActivity(TourRouteListAty.class).setup().get();
        final ListRecyclerView list = (ListRecyclerView) a.findViewById(R.id.list);
        // One trip is listed before publishing.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1));
        a.findViewById(R.id.tv_action).performClick();
        ShadowActivity.IntentForResult publish = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SetRouteAty.class.getName(), publish.intent.getComponent().getClassName());
        // 30 is the request code the list uses when starting the publish screen for a result.
        assertEquals(30, publish.requestCode);

        final SetRouteAty s = Robolectric.buildActivity(SetRouteAty.class, publish.intent).setup().get();
        ((EditText) s.findViewById(R.id.et_content)).setText("明天 08:00 酒店门口集合");
        s.findViewById(R.id.btn_save).performClick();
        // Saving opens a confirmation whose right button sends the trip.
        ShadowDialog.getLatestDialog().findViewById(R.id.d3_right_button).performClick();
        // The publish screen finishes only after the server accepts the trip.
        assertTrue(TestServer.waitFor(s::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Screens built separately do not pass results to each other here, so the publish screen's
        // RESULT_OK is handed to the list by hand. The list then reloads to two trips.
        shadowOf(a).receiveResult(publish.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2));
    }
}
