// Stand-in for the AMap map SDK's AMap: keeps the camera, markers and overlays the code gives it, shows info windows in the MapView and calls the listeners on taps; draws no map, fetches no tiles.
package com.amap.api.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int LOCATION_TYPE_LOCATE = 1;

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;
    /** Width of the whole world in pixels at zoom 0 (Web Mercator, 256-pixel tiles). */
    private static final double WORLD_PX = 256;

    final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Object> overlays = new ArrayList<>();

    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;
    private int mapType = MAP_TYPE_NORMAL;

    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocationType == LOCATION_TYPE_LOCATE) {
                        target = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                }
            };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing in this stub, unlike the AMap SDK, which sets the z-index of the map's text
     * labels.
     */
    public void setMapTextZIndex(int zIndex) {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Keeps the options and returns nothing in this stub, unlike the AMap SDK, which returns a
     * TileOverlay object.
     */
    public void addTileOverlay(TileOverlayOptions options) {
        overlays.add(options);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing in this stub, unlike the AMap SDK, which returns a Polygon; addPolyline and
     * addCircle likewise return no Polyline or Circle here.
     */
    public void addPolygon(PolygonOptions options) {
        overlays.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        overlays.add(options);
    }

    public void addCircle(CircleOptions options) {
        overlays.add(options);
    }

    /** Removes every marker, overlay and tile layer, and closes the info window. */
    public void clear() {
        showInfoWindow(null);
        markers.clear();
        overlays.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds, update.padding);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
    }

    /** The camera moves at once: no frames are drawn. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** The markers whose position lies in the part of the map the view shows. */
    public List<Marker> getMapScreenMarkers() {
        LatLngBounds visible = getProjection().getVisibleRegion().latLngBounds;
        List<Marker> onScreen = new ArrayList<>();
        for (Marker marker : markers) {
            if (visible.contains(marker.getPosition())) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /**
     * The style is ignored in this stub, unlike the AMap SDK, which uses it to draw the location
     * marker.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /** Turning the location layer on activates the location source, turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled != myLocationEnabled && locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    /** Used by Marker: shows the marker's info window in the MapView (null closes the open one). */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
        infoWindowMarker = marker;
        if (marker == null || infoWindowAdapter == null) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view != null) {
            final Marker clicked = marker;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInfoWindowClickListener != null) {
                        onInfoWindowClickListener.onInfoWindowClick(clicked);
                    }
                }
            });
            // The window is placed at the top centre of the MapView in this stub, unlike the AMap
            // SDK, which draws it above its marker.
            mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            infoWindow = view;
        }
    }

    /** Used by Marker.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /** Used by Marker. */
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    /** A tap on the MapView at (x, y): the top marker within reach is clicked, else the map. */
    void onTap(float x, float y) {
        float reach = 24 * mapView.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            double[] p = toScreen(marker.getPosition());
            if (Math.hypot(p[0] - x, p[1] - y) <= reach) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** Zooms and centres the camera so that the bounds fit in the view less the padding. */
    private void fit(LatLngBounds bounds, int padding) {
        double[] sw = toWorld(bounds.southwest, 0);
        double[] ne = toWorld(bounds.northeast, 0);
        target = fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0);
        double width = mapView.getWidth() - 2 * padding;
        double height = mapView.getHeight() - 2 * padding;
        if (width > 0 && height > 0) {
            double scale = Math.min(width / Math.max(ne[0] - sw[0], 1e-9),
                    height / Math.max(sw[1] - ne[1], 1e-9));
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        }
    }

    double[] toScreen(LatLng point) {
        double[] p = toWorld(point, zoom);
        double[] c = toWorld(target, zoom);
        return new double[]{p[0] - c[0] + mapView.getWidth() / 2.0, p[1] - c[1] + mapView.getHeight() / 2.0};
    }

    LatLng fromScreen(double x, double y) {
        double[] c = toWorld(target, zoom);
        return fromWorld(c[0] + x - mapView.getWidth() / 2.0, c[1] + y - mapView.getHeight() / 2.0, zoom);
    }

    private static double[] toWorld(LatLng point, double zoom) {
        double size = WORLD_PX * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(point.latitude));
        double x = (point.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private static LatLng fromWorld(double x, double y, double zoom) {
        double size = WORLD_PX * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** Returns true when it handled the click itself (else the marker's info window opens). */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
