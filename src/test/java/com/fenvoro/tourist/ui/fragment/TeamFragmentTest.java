/*
 * Opens the trips tab with a controller kept for pause and resume, which make the list reload from
 * the server. The test compares the list with the server's trips, read with GetTrip. One trip
 * exists at start. Trips are added through CrateTrip or through SetRouteAty, and removed through a
 * row's delete button or the clear button.
 */
package com.fenvoro.tourist.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.ui.activity.Guide;
import com.fenvoro.tourist.ui.activity.MainActivity;
import com.fenvoro.tourist.ui.activity.SetRouteAty;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trips tab: the team's trips, one deleted, all cleared, and a new one published through SetRouteAty. */
@RunWith(RobolectricTestRunner.class)
public class TeamFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        Guide.login();
        // This open overload returns the ActivityController, which the tests need to pause and
        // resume the activity.
        controller = Guide.open(MainActivity.class, null);
        main = controller.get();
        ((BottomNavigationBar) main.findViewById(R.id.bottomBar)).selectTab(MainFragment.ROUTE_REL);
        list = (RecyclerView) main.findViewById(R.id.rv_route_list);
        // One trip exists at the start of every test, and the tests below count from it.
        Guide.await(() -> list.getAdapter().getItemCount() == 1);
    }

    /**
     * Counts the trips the server holds, whatever the list shows.
     */
    private int trips() {
        return Guide.call("GetTrip").getAsJsonArray("retObj").size();
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    private Set<String> shown() {
        Set<String> contents = new HashSet<>();
        // Collects the content text of every row, so the check below does not depend on row order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            contents.add(((TextView) Guide.row(list, i).findViewById(R.id.tv_route_content)).getText().toString());
        }
        return contents;
    }

    @Test
    public void deletingOneAndClearingAllEmptyTheServersTrips() {
        Guide.call("CrateTrip", "title", "SY", "content", "14:00 返程");
        Guide.call("CrateTrip", "title", "SY", "content", "16:00 机场");
        // Pausing and resuming reloads the list, so the two trips added through the server show
        // up: 1 + 2 = 3.
        controller.pause().resume();
        Guide.await(() -> list.getAdapter().getItemCount() == 3);
        // the delete's reply comes last, after any reload sent with it
        Guide.server.hold("DeleTrip");
        Guide.row(list, 0).findViewById(R.id.btnDelete).performClick();
        Guide.confirm();
        // The server has already dropped to 2 while its reply is held, so the list has not yet
        // been told of the delete.
        Guide.await(() -> trips() == 2);
        Guide.server.release("DeleTrip");
        // After the release the list settles at 2 rows.
        Guide.await(() -> list.getAdapter().getItemCount() == 2);
        Set<String> held = new HashSet<>();
        Guide.call("GetTrip").getAsJsonArray("retObj")
                .forEach(t -> held.add(t.getAsJsonObject().get("Content").getAsString()));
        // The rows must show exactly the contents the server still holds.
        assertEquals(held, shown());
        // In this tab the view with the iv_map_locate id is the clear-all button.
        View clear = MainFragmentTest.tab(main, TeamFragment.class).getView().findViewById(R.id.iv_map_locate);
        Guide.click(clear);
        Guide.confirm();
        // the clear button is disabled by a reload that found no trips
        Guide.await(() -> trips() == 0 && list.getAdapter().getItemCount() == 0 && !clear.isEnabled());
    }

    @Test
    public void aPublishedTripShowsInTheList() {
        Guide.click(main.findViewById(R.id.iv_pub));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetRouteAty.class.getName(), Guide.target(intent));
        SetRouteAty publish = Guide.open(SetRouteAty.class, intent).get();
        ((EditText) publish.findViewById(R.id.et_content)).setText("15:00 世界之窗");
        publish.findViewById(R.id.btn_save).performClick();
        Guide.confirm();
        Guide.await(publish::isFinishing);
        // Resuming after the publish screen has finished reloads the list with the new trip.
        controller.pause().resume();
        Guide.await(() -> list.getAdapter().getItemCount() == 2);
        // The newest trip is at row 0, above the trip that was there at start.
        TextView newest = (TextView) Guide.row(list, 0).findViewById(R.id.tv_route_content);
        assertEquals("15:00 世界之窗", newest.getText().toString());
        assertTrue(trips() == 2);
    }
}
