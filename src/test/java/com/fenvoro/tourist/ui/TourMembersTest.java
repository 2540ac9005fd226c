/*
 * Robolectric tests of the visitor list and the member forms of team 1001, run against the stub
 * server started in setUp. Each test works the screens as a user would, through taps, text,
 * slides, dialogs and activity results. It then reads the team back through the server's
 * AourMemberList and GetMember calls, via members and member, to confirm what was stored. The stub
 * team starts with three members, and the search box filters the list before rows are acted on.
 */
package com.fenvoro.tourist.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import stubserver.TourServer;

import static com.fenvoro.tourist.TestServer.text;
import static com.fenvoro.tourist.TestServer.toast;
import static com.fenvoro.tourist.TestServer.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team's visitors: list, add by form or scan, delete by sliding, dismiss the team, edit a member. */
@RunWith(RobolectricTestRunner.class)
public class TourMembersTest {
    private TourServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        MyApp.getInstance().setTsn("1001");
        MyApp.getInstance().setTourTsn("guide01");
    }

    /**
     * The team's current members straight from the server, in the order the server lists them.
     */
    private JsonArray members() {
        HashMap<String, String> p = new HashMap<>();
        p.put("teamID", "1001");
        return server.data().call("AourMemberList", p).getAsJsonArray("retObj");
    }

    /**
     * One field of a member, looked up by ID and read as a string.
     */
    private String member(int id, String key) {
        HashMap<String, String> p = new HashMap<>();
        p.put("memberID", "" + id);
        return server.data().call("GetMember", p).getAsJsonObject("retObj").get(key).getAsString();
    }

    private static void dialogButton(int id) {
        // Clicks a button of the most recent dialog by view ID, finding it in that dialog's
        // content.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String name(ListView list, int row) {
        // Builds a fresh row from the adapter, so a row's name can be read even if the list has
        // not laid that row out.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_visitor_name)).getText().toString();
    }

    @Test
    public void slidingARowDeletesTheVisitorAndTheTeamCanBeDismissed() {
        VisitorsManagerAty a = Robolectric.buildActivity(VisitorsManagerAty.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.slideCutListView);
        assertTrue(TestServer.waitFor(() -> list.getChildCount() == 3));
        ((EditText) a.findViewById(R.id.et_search)).setText("陈");
        assertTrue(TestServer.waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1));
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A leftward drag on that row, from x 300 to x 150, reveals a delete popup, and clicking
        // its content sends the delete.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y + 2, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, y + 2, 0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        // Two members remain, while the list stays empty because the filter is still set. The
        // remaining second member is the one whose serial is checked next.
        assertTrue(TestServer.waitFor(() -> members().size() == 2 && list.getCount() == 0));
        assertEquals("860000000000002", members().get(1).getAsJsonObject().get("Tsn").getAsString());
        // Cancel clears the search, which brings back the two remaining rows.
        a.findViewById(R.id.tv_cancel).performClick();
        assertTrue(TestServer.waitFor(() -> list.getCount() == 2));
        assertEquals("刘洋", name(list, 1));

        // The action button dismisses the team after confirmation, which empties both the server's
        // list and the screen's.
        a.findViewById(R.id.tv_action).performClick();
        dialogButton(R.id.sweet_confirm_button);
        assertTrue(TestServer.waitFor(() -> members().size() == 0 && list.getCount() == 0));
        assertTrue(toastShows("解散成功"));
    }

    @Test
    public void aVisitorIsAddedByFormOrByScanning() {
        VisitorsManagerAty a = Robolectric.buildActivity(VisitorsManagerAty.class).setup().get();
        // In the add dialog, the cancel button opens the form for a result and the confirm button
        // opens the scanner.
        a.findViewById(R.id.btn_add_visitor).performClick();
        dialogButton(R.id.sweet_cancel_button);
        Intent form = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MemberAty.class.getName(), form.getComponent().getClassName());

        MemberAty m = Robolectric.buildActivity(MemberAty.class, form).setup().get();
        ((EditText) m.findViewById(R.id.et_tsn)).setText("860000000000004");
        ((EditText) m.findViewById(R.id.et_username)).setText("孙丽");
        ((EditText) m.findViewById(R.id.et_phonenum)).setText("123");
        // A three-digit phone is rejected with invalid_num. Next, an empty serial with a valid
        // phone gets invalid_tour_num. Only the complete form is saved.
        m.findViewById(R.id.tv_action).performClick();
        assertEquals(m.getString(R.string.invalid_num), toast());
        ((EditText) m.findViewById(R.id.et_tsn)).setText("");
        ((EditText) m.findViewById(R.id.et_phonenum)).setText("13800138004");
        m.findViewById(R.id.tv_action).performClick();
        assertEquals(m.getString(R.string.invalid_tour_num), toast());
        ((EditText) m.findViewById(R.id.et_tsn)).setText("860000000000004");
        m.findViewById(R.id.tv_action).performClick();
        // Saving closes the form with RESULT_OK and appends the new visitor as the fourth member.
        assertTrue(TestServer.waitFor(m::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertEquals(4, members().size());
        assertEquals("孙丽", members().get(3).getAsJsonObject().get("Name").getAsString());

        // Member 1 is removed so that its watch can be added back by scanning.
        server.data().call("DelAourMember", new HashMap<String, String>() {{ put("teamID", "1001"); put("MemberID", "1"); }});
        a.findViewById(R.id.btn_add_visitor).performClick();
        dialogButton(R.id.sweet_confirm_button);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's reply arrives with request code 40 and the code under result, and the team
        // is back to four members.
        shadowOf(a).receiveResult(scan, 40, new Intent().putExtra("result", "860000000000001"));
        assertTrue(TestServer.waitFor(() -> members().size() == 4));
        assertTrue(toastShows("添加成功"));
    }

    @Test
    public void aMemberWithoutCertificateIsEditedWithoutTheTextNull() {
        HashMap<String, String> p = new HashMap<>();
        p.put("teamID", "1001");
        p.put("tsn", "860000000000004");
        p.put("Name", "孙丽");
        p.put("Phone", "13800138004");
        // Added without any certificate keys, so the server holds no certificate for this member.
        int id = server.data().call("AddAourMember", p).getAsJsonObject("retObj").get("ID").getAsInt(); // no certificate
        final UpdateMemberAty a = Robolectric.buildActivity(UpdateMemberAty.class,
                new Intent().putExtra("MemberID", id)).setup().get();
        assertTrue(TestServer.waitFor(() -> text(a, R.id.et_username).equals("孙丽")));
        // The form shows empty fields rather than a null text, and saving keeps both certificate
        // values empty on the server.
        assertEquals("", text(a, R.id.et_cert_type));
        assertEquals("", text(a, R.id.et_cert_num));
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(TestServer.waitFor(a::isFinishing));
        assertEquals("", member(id, "Certificate"));
        assertEquals("", member(id, "CertificateNumber"));
    }

    @Test
    public void aMemberIsEditedAndSaved() {
        ActivityController<VisitorsManagerAty> screen = Robolectric.buildActivity(VisitorsManagerAty.class).setup();
        VisitorsManagerAty list = screen.get();
        final ListView rows = (ListView) list.findViewById(R.id.slideCutListView);
        assertTrue(TestServer.waitFor(() -> rows.getChildCount() == 3));
        ((EditText) list.findViewById(R.id.et_search)).setText("刘");
        assertTrue(TestServer.waitFor(() -> rows.getCount() == 1 && rows.getChildCount() == 1));
        // Filtering to one row and tapping it starts the editor with that member's ID, 2.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(2, edit.getIntExtra("MemberID", 0));

        final UpdateMemberAty a = Robolectric.buildActivity(UpdateMemberAty.class, edit).setup().get();
        assertTrue(TestServer.waitFor(() -> text(a, R.id.et_username).equals("刘洋")));
        assertEquals("860000000000002", text(a, R.id.et_tsn));
        ((EditText) a.findViewById(R.id.et_phonenum)).setText("1380013");
        a.findViewById(R.id.btn_save).performClick();
        // A seven-digit phone is refused before anything is sent.
        assertEquals(a.getString(R.string.invalid_num), toast());
        ((EditText) a.findViewById(R.id.et_username)).setText("刘洋洋");
        ((EditText) a.findViewById(R.id.et_phonenum)).setText("13800138022");
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(TestServer.waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("刘洋洋", member(2, "Name"));
        assertEquals("13800138022", member(2, "Phone"));
        // Pausing and resuming reloads the list, which is still filtered and now shows the new
        // name.
        screen.pause().resume();
        assertTrue(TestServer.waitFor(() -> rows.getCount() == 1 && name(rows, 0).equals("刘洋洋")));
    }
}
