/*
 * Runs SmoothMarker on the stub AMap and records each distance it reports as still to go. The test
 * advances Robolectric's main looper clock by hand. Half-way through a one-second move, about half
 * the route should remain. After the full second the distance should be zero, and further idling
 * should bring no more reports.
 */
package com.fenvoro.tourist.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmoothMarkerTest {

    @Test
    public void movesAlongThePointsOverTheDurationAndEndsAtZero() {
        AMap aMap = new MapView(RuntimeEnvironment.getApplication()).getMap();
        final List<Double> left = new ArrayList<>();
        SmoothMarker smoothMarker = new SmoothMarker(aMap);
        smoothMarker.setMoveListener(new SmoothMarker.SmoothMarkerMoveListener() {
            @Override
            public void move(double distance) {
                left.add(distance);
            }
        });
        // two legs due north, about 1112 m each
        smoothMarker.setPoints(Arrays.asList(new LatLng(30, 120), new LatLng(30.01, 120), new LatLng(30.02, 120)));
        smoothMarker.setTotalDuration(1000);
        smoothMarker.startSmoothMove();

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // The first report comes at the start, with the whole route still to go: twice about 1112
        // m.
        assertTrue(left.get(0) > 2200 && left.get(0) < 2250);
        double half = left.get(left.size() - 1);
        assertTrue(half > 1000 && half < 1250);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, left.get(left.size() - 1), 0);
        int moves = left.size();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once the move has ended, no further reports arrive.
        assertEquals(moves, left.size());

        smoothMarker.remove();
    }
}
