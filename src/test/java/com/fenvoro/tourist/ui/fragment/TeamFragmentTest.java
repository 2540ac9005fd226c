package com.fenvoro.tourist.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.ui.activity.Guide;
import com.fenvoro.tourist.ui.activity.MainActivity;
import com.fenvoro.tourist.ui.activity.SetRouteAty;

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
        controller = Guide.open(MainActivity.class, null);
        main = controller.get();
        ((BottomNavigationBar) main.findViewById(R.id.bottomBar)).selectTab(MainFragment.ROUTE_REL);
        list = (RecyclerView) main.findViewById(R.id.rv_route_list);
        Guide.await(() -> list.getAdapter().getItemCount() == 1);
    }

    private int trips() {
        return Guide.call("GetTrip").getAsJsonArray("retObj").size();
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void deletingOneAndClearingAllEmptyTheServersTrips() {
        Guide.call("CrateTrip", "title", "SY", "content", "14:00 返程");
        controller.pause().resume();
        Guide.await(() -> list.getAdapter().getItemCount() == 2);
        Guide.row(list, 0).findViewById(R.id.btnDelete).performClick();
        Guide.confirm();
        Guide.await(() -> trips() == 1);
        controller.pause().resume();
        Guide.await(() -> list.getAdapter().getItemCount() == 1);
        Guide.click(MainFragmentTest.tab(main, TeamFragment.class).getView().findViewById(R.id.iv_map_locate));
        Guide.confirm();
        Guide.await(() -> trips() == 0 && list.getAdapter().getItemCount() == 0);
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
        controller.pause().resume();
        Guide.await(() -> list.getAdapter().getItemCount() == 2);
        TextView newest = (TextView) Guide.row(list, 0).findViewById(R.id.tv_route_content);
        assertEquals("15:00 世界之窗", newest.getText().toString());
        assertTrue(trips() == 2);
    }
}
