/*
 * Opens the visitors tab after login and waits for the team's three members. The tests then check
 * the list's order, the search, deleting one member and dismissing the team. They also check
 * adding a watch by scanning and the screens each row opens. Members are counted on the server
 * with AourMemberList, and the tests compare that count with the list's row count.
 */
package com.fenvoro.tourist.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.fenvoro.tourist.ui.BarcodeScanActivityTest;
import com.fenvoro.tourist.ui.activity.CaptureActivity;
import com.fenvoro.tourist.ui.activity.Guide;
import com.fenvoro.tourist.ui.activity.MainActivity;
import com.fenvoro.tourist.ui.activity.PathReplayAty;
import com.fenvoro.tourist.ui.activity.UpdateVisitorAty;
import com.fenvoro.tourist.ui.activity.VisitorLocateAty;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visitors tab: the team's members, searched, deleted, dismissed, scanned in, and each member's screens. */
@RunWith(RobolectricTestRunner.class)
public class VisManageFragmentTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        Guide.login();
        main = Guide.open(MainActivity.class);
        ((BottomNavigationBar) main.findViewById(R.id.bottomBar)).selectTab(MainFragment.VIS_MANAGE);
        list = (RecyclerView) main.findViewById(R.id.list_vis);
        // Three members exist at the start of every test, and the counts below start from them.
        Guide.await(() -> list.getAdapter().getItemCount() == 3);
    }

    /**
     * Reads the device number shown in a row.
     */
    private String tsn(int row) {
        return ((TextView) Guide.row(list, row).findViewById(R.id.tv_tsn)).getText().toString();
    }

    private int members() {
        return Guide.call("AourMemberList").getAsJsonArray("retObj").size();
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void membersAreListedLatestFirstAndSearchedByDevice() {
        // The loaded order is by position time, latest first.
        assertEquals("860000000000001", tsn(0));
        assertEquals("860000000000002", tsn(1));
        assertEquals("860000000000003", tsn(2));
        ((EditText) main.findViewById(R.id.et_search)).setText("3");
        // No wait is needed: the filter is applied as soon as the text changes.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("860000000000003", tsn(0));
    }

    @Test
    public void swipingARowAndConfirmingDeletesTheMember() {
        Guide.row(list, 0).findViewById(R.id.btnDelete).performClick();
        Guide.confirm();
        // Both the server and the list drop from 3 to 2.
        Guide.await(() -> members() == 2 && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void dismissingTheTeamRemovesEveryMember() {
        // In this tab the view with the iv_map_locate id dismisses the team.
        Guide.click(MainFragmentTest.tab(main, VisManageFragment.class).getView().findViewById(R.id.iv_map_locate));
        Guide.confirm();
        Guide.await(() -> members() == 0 && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theAddButtonScansAWatchIntoTheTeamAndARefusedOneStaysOut() throws Exception {
        // The camera permission is granted first; without it the scanner is not started, as the
        // last test shows.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Guide.click(main.findViewById(R.id.iv_add));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), Guide.target(scan));
        try {
            // Feeds the scanner a code before the capture screen opens. The server has no such
            // device, so it is refused.
            BarcodeScanActivityTest.camera("860000000000009");
            CaptureActivity refused = Guide.open(CaptureActivity.class, scan).get();
            assertTrue(TestServer.toastShows("设备不存在"));
            // A refused scan leaves the scanner open so another code can be tried.
            assertFalse(refused.isFinishing());

            BarcodeScanActivityTest.camera("860000000000004");
            CaptureActivity scanner = Guide.open(CaptureActivity.class, scan).get();
            Guide.await(scanner::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
            // The scanner's result is passed back to MainActivity by hand, the way the system
            // would deliver it.
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        } finally {
            // Cleared in finally so a failed assertion does not leave the fed code for later
            // tests.
            System.clearProperty("tourist.camera");
        }
        Guide.await(() -> list.getAdapter().getItemCount() == 4 && members() == 4);
        // The added watch is the fourth row, after the three members loaded before it.
        assertEquals("860000000000004", tsn(3));
    }

    @Test
    public void aRowOpensTheMembersDetailsTrackAndPosition() {
        View row = Guide.row(list, 1);
        row.findViewById(R.id.tv_tsn).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateVisitorAty.class.getName(), Guide.target(details));
        // Each screen a row opens is given that row's device number as the tsn extra.
        assertEquals("860000000000002", details.getStringExtra("tsn"));
        row.findViewById(R.id.tv_track).performClick();
        Intent track = shadowOf(main).getNextStartedActivity();
        assertEquals(PathReplayAty.class.getName(), Guide.target(track));
        assertEquals("860000000000002", track.getStringExtra("tsn"));
        row.findViewById(R.id.iv_user_locate).performClick();
        Intent locate = shadowOf(main).getNextStartedActivity();
        assertEquals(VisitorLocateAty.class.getName(), Guide.target(locate));
        assertEquals("860000000000002", locate.getStringExtra("tsn"));
    }

    @Test
    public void membersWithoutAPositionComeAfterTheLatest() {
        // the server lists them in the order 07:50, no position, 09:30
        Guide.call("UpdateTourMember", "memberID", "1", "tsn", "860000000000003");
        Guide.call("UpdateTourMember", "memberID", "2", "tsn", "860000000000004");
        Guide.call("UpdateTourMember", "memberID", "3", "tsn", "860000000000001");
        View tab = MainFragmentTest.tab(main, VisManageFragment.class).getView();
        ((TwinklingRefreshLayout) tab.findViewById(R.id.swipe_refresh)).startRefresh();
        Guide.await(() -> true);
        // Expected order: device 1 at 09:30, then device 3 at 07:50, then device 4 with no
        // position, after both timed entries.
        assertEquals("860000000000001", tsn(0));
        assertEquals("860000000000003", tsn(1));
        assertEquals("860000000000004", tsn(2));
    }

    @Test
    public void theScannerWaitsForTheCameraPermission() {
        // No camera permission is granted in this test, so tapping add must not start the scanner.
        Guide.click(main.findViewById(R.id.iv_add));
        // Drains every started intent, so a scanner started after some other activity would still
        // fail the test.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(CaptureActivity.class.getName(), Guide.target(started));
        }
    }
}
