/*
 * Wraps an AMap MapView in a RelativeLayout that shows a device marker, a polygon safe zone and a
 * route, over an extra tile layer fetched from a URL template. The hosting screen must forward its
 * lifecycle to the onActivity* methods; onActivityDestroy drops the map and the stored options.
 * Each drawing call starts with aMap.clear(), so drawing replaces what was shown rather than
 * adding to it. updateMark redraws the stored safe zone and drawSafeZone redraws the stored
 * marker, so each survives the other's clear; drawRoute keeps neither.
 */
package com.fenvoro.tourist.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.fenvoro.tourist.R;

import java.net.URL;
import java.util.List;

public class MyMapZoomBar extends RelativeLayout {

    /**
     * Template filled by getTileUrl with zoom, x and y, in that order.
     */
    private static final String url = "https://files.tiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png";

    private Context mContext;
    private LayoutInflater inflater;

    private MapView mapView;
    private AMap aMap;

    /**
     * One object reused for every marker: updateMark sets its icon and position, and drawSafeZone
     * and clearSafezone add it again after clearing.
     */
    private MarkerOptions markerOptions;

    /**
     * Last polygon built by drawSafeZone; updateMark draws it again after each of its clears.
     */
    private PolygonOptions polygonSafezone;
    private CircleOptions circleSafezone;

    /**
     * Zoom used whenever the camera moves; each camera position also uses tilt 30 and bearing 0.
     */
    private static final float ZOOM_LEVEL = 15f;

    public MyMapZoomBar(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(mContext);

        init();
    }

    public MyMapZoomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = LayoutInflater.from(mContext);

        init();
    }

    private void init() {
        View view = inflater.inflate(R.layout.mapzoombar, this, true);
        mapView = (MapView) view.findViewById(R.id.map);
        initMap();
    }

    private void initMap() {
        // The null check means that once a map exists, the settings and tile overlay are not
        // applied a second time.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setCompassEnabled(true);
            aMap.getUiSettings().setScaleControlsEnabled(true);
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.setMapTextZIndex(2);

            // Tiles are 256 by 256 pixels; a URL that fails to build makes getTileUrl return null
            // for that tile.
            aMap.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int zoom) {
                    URL url = null;
                    try {
                        // For example, zoom 15, x 27000 and y 13000 give a path ending in
                        // /15/27000/13000.png.
                        url = new URL(String.format(MyMapZoomBar.url, zoom, x, y));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return url;
                }
            }).diskCacheEnabled(true).diskCacheDir("/storage/emulated/0/amap/cache")
                    .diskCacheSize(100000).memoryCacheEnabled(true)
                    .memCacheSize(100000));

            if (markerOptions == null) {
                markerOptions = new MarkerOptions();
            }
        }
    }

    /**
     * A null latLng does nothing. type 1 also centers the camera on the point; other types leave
     * the view where it is. An onlineStatus equal to the online text picks the online pin, and
     * null or any other value picks the offline pin.
     */
    public void updateMark(LatLng latLng, String onlineStatus, int type) {

        if (latLng != null) {

            // When aMap is null, init inflates the layout and sets up a map before drawing.
            if (aMap == null) {
                init();
            }

            if (aMap != null) {
                aMap.clear();
            }
            Log.e("updateMark: ", latLng + "onlineStatus:" + onlineStatus + ";aMap" + aMap);
            // type 1: move the camera to the marker
            if (type == 1)
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, ZOOM_LEVEL, 30, 0)));

            // 图钉图标
            if (onlineStatus != null && onlineStatus.equals("在线"))
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_online_marker));
            else
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_offline_marker));

            markerOptions.position(latLng);
            // The same options object is added, so its position and icon carry over when
            // drawSafeZone or clearSafezone add it again.
            aMap.addMarker(markerOptions);

            // 电子围栏
            if (circleSafezone != null) {
                aMap.addCircle(circleSafezone);
            }

            if (polygonSafezone != null) {
                aMap.addPolygon(polygonSafezone);
            }
        }
    }

    /**
     * These forward the host's lifecycle to the MapView, which needs the calls to create, render,
     * pause, save and release the map.
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onActivityResume() {
        mapView.onResume();
    }

    public void onActivityPause() {
        mapView.onPause();
    }

    public void onActivitySaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onActivityDestroy() {
        // After this, methods that only check aMap do nothing, while updateMark and drawSafeZone
        // run init again.
        mapView.onDestroy();
        mapView = null;
        aMap = null;
        markerOptions = null;
        polygonSafezone = null;
        circleSafezone = null;
    }

    /**
     * Null or empty input returns before the map is touched. Input with fewer than three vertices
     * returns after the clear and marker re-add, so it still removes the earlier zone from view.
     */
    public void drawSafeZone(String polystring) {

        if(null == polystring || polystring.length() == 0) {
            return;
        }

        if(null == aMap) {
            init();
        }

        if(null != aMap) {
            aMap.clear();
            // 增加图钉
            if(markerOptions != null) {
                aMap.addMarker(markerOptions);
            }
        }

        // vertices as "lng,lat" separated by ';'
        String[] polys = polystring.split(";");
        if(polys.length < 3) {
            return;
        }

        double lat;
        double lng;

        polygonSafezone = new PolygonOptions()
                .fillColor(Color.argb(200, 209, 223, 239))
                .strokeColor(Color.argb(255, 113, 16, 52))
                .strokeWidth(3);

        try {
            for (int i = 0; i < polys.length; i++) {
                // Each vertex is "lng,lat": index 1 is latitude and index 0 is longitude. A vertex
                // without a comma ends the drawing like an unreadable number.
                lat = Double.parseDouble(polys[i].split(",")[1]);
                lng = Double.parseDouble(polys[i].split(",")[0]);
                polygonSafezone.add(new LatLng(lat, lng));
            }

            // The first vertex is added again to close the ring, and the camera centers on it. For
            // example, "120.1,30.2;120.3,30.2;120.2,30.4" gives four points that end at latitude
            // 30.2, longitude 120.1, and the view centers there.
            lat = Double.parseDouble(polys[0].split(",")[1]);
            lng = Double.parseDouble(polys[0].split(",")[0]);
            polygonSafezone.add(new LatLng(lat, lng));
            Log.e("drawSafeZone: ", "aMap: " + aMap + "; lng" + lng);
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), ZOOM_LEVEL, 30, 0)));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }

        aMap.addPolygon(polygonSafezone);
    }

    /**
     * Removes everything and then restores only the marker; polygonSafezone is kept, so the next
     * updateMark draws the zone again.
     */
    public void clearSafezone() {
        if(null != aMap) {
            aMap.clear();
            if(markerOptions != null) {
                aMap.addMarker(markerOptions);
            }
        }
    }

    /**
     * Unlike clearSafezone, this leaves the marker off the map as well.
     */
    public void clear() {
        if(null != aMap) {
            aMap.clear();
        }
    }

    /**
     * Draws the points in list order as one line after removing the marker and the zones. Nothing
     * happens when aMap is null, even though the line is built first.
     */
    public void drawRoute(List<LatLng> latLngs) {
        if(null == latLngs || latLngs.size() == 0) {
            return;
        }

        PolylineOptions polylineOptions = new PolylineOptions().width(5).color(Color.argb(100, 129, 201, 248));
        for (LatLng latLng : latLngs) {
            polylineOptions.add(latLng);
        }

        if(null != aMap) {
            aMap.clear();
            aMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Registering the listener also clears everything drawn on the map; with no map, the listener
     * is not set.
     */
    public void setMapOnClickListener(AMap.OnMapClickListener listener) {
        if (aMap != null) {
            aMap.clear();
            aMap.setOnMapClickListener(listener);

        }
    }
}
