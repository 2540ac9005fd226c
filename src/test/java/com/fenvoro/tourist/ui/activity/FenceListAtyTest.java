/*
 * Drives the fence list screen under Robolectric against the test server after a guide login.
 * setUp opens FenceListAty and keeps its RecyclerView, and tearDown destroys every screen the test
 * opened. One test checks that ticking a row's checkbox makes the server report that fence as
 * current and moves the tick. The other follows a row click into FenceAty and inspects its map.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fenvoro.tourist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fence button's screen: the team's fences, the active one ticked; a row shows the fence on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1200dp")
public class FenceListAtyTest {
    private FenceListAty fences;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Login must come first: it starts the server and stores the token that the screen's
        // requests use.
        Guide.login();
        fences = Guide.open(FenceListAty.class);
        list = (RecyclerView) fences.findViewById(R.id.rv_zone);
    }

    /**
     * Looks the checkbox up through Guide.row on every call, so each check sees the list as laid
     * out at that moment.
     */
    private CheckBox tick(int row) {
        return (CheckBox) Guide.row(list, row).findViewById(R.id.id_checkBox);
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void theActiveFenceIsTickedAndTickingAnotherSavesIt() {
        assertTrue(tick(0).isChecked());
        assertFalse(tick(1).isChecked());
        tick(1).performClick();
        // The server is polled rather than read once because the click's save completes
        // asynchronously; the test expects field d of GetElectronicFenceNow to read 2 once the
        // tick on row 1 is saved.
        Guide.await(() -> Guide.call("GetElectronicFenceNow").get("d").getAsInt() == 2);
        // The screen must also move the tick itself: row 1 checked and row 0 cleared.
        Guide.await(() -> tick(1).isChecked() && !tick(0).isChecked());
    }

    @Test
    public void aRowOpensTheFenceDrawnWithTheMembers() throws Exception {
        Guide.row(list, 0).performClick();
        Intent intent = shadowOf(fences).getNextStartedActivity();
        assertEquals(FenceAty.class.getName(), Guide.target(intent));
        FenceAty fence = Guide.open(FenceAty.class, intent).get();
        AMap map = ((MapView) fence.findViewById(R.id.map)).getMap();
        // Waits for the three markers the test expects when the fence is drawn with its members.
        Guide.await(() -> map.getMapScreenMarkers().size() == 3);
        assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(22.5400, 114.0550)));
        fence.findViewById(R.id.iv_refresh).performClick();
        // An always-true condition just lets the main looper run, so the refresh click's work is
        // done before tiles are counted.
        Guide.await(() -> true);
        // Exactly one tile layer must be present after the refresh, so refreshing must not stack a
        // second one.
        assertEquals(1, Guide.tiles(map));
    }
}
