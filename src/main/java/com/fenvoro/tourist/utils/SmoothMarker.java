/*
 * Moves one map marker along a polyline at constant speed on the main Handler. setPoints builds
 * the running distances and places the marker at the first point; startSmoothMove then reposts
 * step every 40 ms. Each step interpolates the position from the elapsed time and reports the
 * distance left. remove() cancels pending steps and takes the marker off the map.
 */
package com.fenvoro.tourist.utils;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 平滑移动的 Marker: moves one marker along the points at an even speed over the total duration,
 * telling the listener the distance (metres) still to go after each step; 0 means it has arrived.
 * PathReplayAty cuts the points with PointsUtil first.
 */
public class SmoothMarker {
    private static final long STEP_MILLIS = 40;

    private final AMap aMap;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitmapDescriptor descriptor;
    private SmoothMarkerMoveListener moveListener;
    private List<LatLng> points = new ArrayList<>();
    // distance along the track from the first point to each point
    private double[] distances = new double[0];
    /**
     * Milliseconds for the whole track, 5000 unless setTotalDuration is called.
     */
    private long totalDuration = 5000;
    private long startTime;
    private Marker marker;

    public interface SmoothMarkerMoveListener {
        void move(double distance);
    }

    public SmoothMarker(AMap aMap) {
        this.aMap = aMap;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setMoveListener(SmoothMarkerMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * The track to follow; the marker stands at its first point.
     */
    public void setPoints(List<LatLng> points) {
        // The list is copied, and distances[0] stays 0.
        this.points = new ArrayList<>(points);
        distances = new double[points.size()];
        float[] result = new float[1];
        for (int i = 1; i < points.size(); i++) {
            LatLng from = points.get(i - 1);
            LatLng to = points.get(i);
            // One result array is reused for every segment; result[0] holds that segment's metres.
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
            distances[i] = distances[i - 1] + result[0];
        }
        if (points.isEmpty()) {
            return;
        }
        if (marker == null) {
            // The icon is set only when the marker is created, so setDescriptor must be called
            // before the first setPoints.
            marker = aMap.addMarker(new MarkerOptions().position(points.get(0)).icon(descriptor));
        } else {
            marker.setPosition(points.get(0));
        }
    }

    public void startSmoothMove() {
        if (marker == null) {
            return;
        }
        // Cancels a running move so a restart does not run two steps at once.
        handler.removeCallbacks(step);
        startTime = SystemClock.uptimeMillis();
        handler.post(step);
    }

    public void remove() {
        handler.removeCallbacks(step);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            double total = distances[distances.length - 1];
            boolean arrived = elapsed >= totalDuration || total == 0;
            // For example, with 1000 m in total, 5000 ms and 2000 ms elapsed, travelled is 400 and
            // the listener gets 600. With one point, or all points equal, total is 0 and the move
            // ends at once.
            double travelled = arrived ? total : total * elapsed / totalDuration;
            marker.setPosition(positionAt(travelled));
            if (moveListener != null) {
                moveListener.move(total - travelled);
            }
            // After arrival no step is reposted, and the listener's last value is 0.
            if (!arrived) {
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    };

    // the point the given distance along the track
    private LatLng positionAt(double travelled) {
        int i = 1;
        // Finds the first point whose running distance reaches travelled, stopping at the last
        // point. For example, with distances {0,100,300} and travelled 200, i is 2.
        while (i < distances.length - 1 && distances[i] < travelled) {
            i++;
        }
        if (i >= distances.length) {
            // Reached only when the track has a single point.
            return points.get(0);
        }
        double length = distances[i] - distances[i - 1];
        // A zero-length segment takes its end point. In the example, the ratio is (200-100)/200 =
        // 0.5, the midpoint of points 1 and 2, interpolated straight in latitude and longitude.
        double ratio = length == 0 ? 1 : (travelled - distances[i - 1]) / length;
        LatLng from = points.get(i - 1);
        LatLng to = points.get(i);
        return new LatLng(from.latitude + (to.latitude - from.latitude) * ratio,
                from.longitude + (to.longitude - from.longitude) * ratio);
    }
}
