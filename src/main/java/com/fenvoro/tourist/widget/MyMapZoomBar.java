/*
 * Wraps an AMap MapView inflated from a layout, along with a button that switches between normal
 * and satellite map types, and draws a single marker plus an optional circular or polygon safe
 * zone, or a route, on it. Construction inflates the layout and sets up the map once. The hosting
 * Activity must forward its lifecycle calls through the onActivity methods. The drawing methods
 * share aMap, the one reused markerOptions and the saved zone options. Most of them clear the
 * whole map first and then re-add what they need, so the last call decides what is shown.
 */
package com.fenvoro.tourist.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

/**
 * 自定义View：高德地图
 */

public class MyMapZoomBar extends RelativeLayout {

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 布局构建器
     */
    private LayoutInflater inflater;
    /**
     * 地图组件
     */
    private MapView mapView;
    /**
     * 地图对象
     */
    private AMap aMap;
    /**
     * 地图标记
     */
    private MarkerOptions markerOptions;
    /**
     * 安全区域(多边形)
     */
    private PolygonOptions polygonSafezone;
    /**
     * 安全区域(圆形)
     */
    private CircleOptions circleSafezone;
    /**
     * 地图放大等级
     */
    private static final float ZOOM_LEVEL = 15.0f;
    /**
     * 图片
     */
    private ImageView btn_maptype;
    /**
     * 在线地图的URL
     */
    private static final String url = "https://files.tiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png";

    /**
     * Code-only constructor; both constructors store the context and inflater before init(), which
     * needs the inflater.
     */
    public MyMapZoomBar(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        init();
    }

    /**
     * The constructor Android calls when this view is declared in an XML layout.
     */
    public MyMapZoomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        init();
    }

    private void init() {
        // With attachToRoot true the layout is added under this view and the returned view is this
        // layout itself, so both lookups search inside it.
        View mapzoombar = inflater.inflate(R.layout.mapzoombar, this, true);
        btn_maptype = (ImageView) mapzoombar.findViewById(R.id.btn_maptype);
        mapView = (MapView) mapzoombar.findViewById(R.id.map);
        // Runs before the click listener is set, because the listener reads aMap and would fail on
        // a null map.
        initMap();

        btn_maptype.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than normal switches back to normal, so clicks alternate between
                // normal and satellite.
                if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
            }
        });
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // The null check keeps an existing map, so a later init() does not add a second tile
        // layer.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setCompassEnabled(true);
            aMap.getUiSettings().setScaleControlsEnabled(true);
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.setMapTextZIndex(2);
            // Adds a layer of 256x256 tiles loaded from a remote server, cached both in memory and
            // on disk under a fixed external-storage path.
            aMap.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int zoom) {
                    Log.e("getTileUrl ", "X: " + x + "; Y: " + y + "; Zoom:" + zoom);
                    URL url = null;
                    try {
                        // The path takes zoom, then x, then y: zoom 15, x 26700, y 14250 gives a
                        // path ending in 15/26700/14250.png.
                        url = new URL(String.format("https://files.tiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png", zoom, x, y));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the URL cannot be built, null is returned and the exception is only
                    // printed.
                    return url;
                }
            }).diskCacheEnabled(true).diskCacheDir("/storage/emulated/0/amap/cache").diskCacheSize(100000)
                    .memoryCacheEnabled(true).memCacheSize(100000));
            // This single MarkerOptions instance is reused by every drawing method, which changes
            // its icon and position in place.
            if (markerOptions == null) {
                markerOptions = new MarkerOptions();
            }
        }
    }

    /**
     * 设置地图的初始位置
     */
    public void setUpMap() {
        // Rebuilds the view and map when aMap was dropped, for example after onActivityDestroy.
        if (aMap == null) {
            init();
        }

        //深圳
        LatLng mLatLng = new LatLng(22.6155056019, 114.0390397786);
        // CameraPosition takes the target, zoom 15, tilt 30 and bearing 0, the same view used by
        // updateMark and the polygon safe zone.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, ZOOM_LEVEL, 30, 0)));
    }

    /**
     * 更新地图标记
     *
     * @param position    标记的位置
     * @param onlineStatus 在线状态
     * @param type        地图中心点设置标志(0-地图中心点不变，1-设置地图中心点为标记)
     */
    public void updateMark(LatLng position, String onlineStatus, int type) {
        // A null position leaves the map untouched, including any earlier marker.
        if (position == null) {
            return;
        }
        if (aMap == null) {
            init();
        }
        if (aMap != null) {
            // Clearing removes what earlier calls drew, which is why the saved safe zones are
            // added again below.
            aMap.clear();
        }
        Log.e("updateMark: ", position + "onlineStatus:" + onlineStatus + ";aMap" + aMap);

        // Only 1 recentres the camera on the marker; 0 and every other value keep the current
        // camera.
        if (type == 1) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, ZOOM_LEVEL, 30, 0)));
        }

        //开始在地图上标点
        if (onlineStatus != null && onlineStatus.equals("在线")) {
            // Only the exact string 在线 selects the online icon; null or any other text gets the
            // offline icon.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_online_mark));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_offline_mark));
        }
        // The shared options are changed in place, so later redraws by clearSafezone and the
        // polygon drawSafeZone reuse this position and icon.
        markerOptions.position(position);
        aMap.addMarker(markerOptions);

        //设置安全区域
        if (circleSafezone != null) {
            // Zones saved by drawSafeZone stay until clearSafezone nulls them, and a circle and a
            // polygon can both be shown if both were drawn.
            aMap.addCircle(circleSafezone);
        }
        if (polygonSafezone != null) {
            aMap.addPolygon(polygonSafezone);
        }
    }

    /**
     * 地图Activity的生命周期函数onCreate
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        // Each onActivity method forwards one Activity lifecycle call to the MapView, which needs
        // these calls to create, show, pause, save and release the map.
        mapView.onCreate(savedInstanceState);

    }

    /**
     * 地图Activity的生命周期函数onResume
     */
    public void onActivityResume() {
        mapView.onResume();
    }

    /**
     * 地图Activity的生命周期函数onPause
     */
    public void onActivityPause() {
        mapView.onPause();
    }

    /**
     * 地图Activity的生命周期函数onSaveInstanceState
     */
    public void onActivitySaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 地图Activity的生命周期函数onDestroy
     */
    public void onActivityDestroy() {
        mapView.onDestroy();
        // With the references dropped, setUpMap, updateMark and the polygon drawSafeZone rebuild
        // through init, while clear and drawRoute do nothing.
        mapView = null;
        aMap = null;
        markerOptions = null;
        polygonSafezone = null;
        circleSafezone = null;
    }

    /**
     * 根据中心点和范围画安全区域
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param radius    半径
     */
    public void drawSafeZone(double latitude, double longitude, int radius) {
        // Draws only the new circle, whose radius is in metres, plus its centre marker; a polygon
        // saved earlier is not redrawn here but returns on the next updateMark.
        if (aMap != null) {
            aMap.clear();
        }

        //中心点
        LatLng centerPoint = new LatLng(latitude, longitude);

        //设置安全区域(圆形)
        circleSafezone = new CircleOptions()
                .center(centerPoint)
                .radius(radius)
                .fillColor(Color.argb(200, 209, 223, 239))
                .strokeColor(Color.argb(255, 113, 16, 52))
                .strokeWidth(3);

        //绘制地图安全区域
        aMap.addCircle(circleSafezone);

        //标记中心点
        aMap.addMarker(markerOptions.position(centerPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_safezone)));
        // markerOptions now carries the safe-zone icon and the centre, and later clearSafezone or
        // polygon redraws reuse them until updateMark sets its own icon.
        if (markerOptions != null) {
            aMap.addMarker(markerOptions);
        }
    }

    /**
     * 画安全区域(多边形)
     *
     * @param verticesStr 顶点集合
     */
    public void drawSafeZone(String verticesStr) {

        //顶点集合验证
        if (verticesStr == null || verticesStr.length() == 0) {
            // Null or empty input returns before the map is cleared, so whatever was drawn stays.
            return;
        }

        if (aMap == null) {
            init();
        }
        if (aMap != null) {
            // Puts back the last marker from markerOptions, set by updateMark or the circle safe
            // zone, before the polygon is built.
            aMap.clear();
            if (markerOptions != null) {
                aMap.addMarker(markerOptions);
            }
        }

        //顶点集合转换
        String vertices[] = verticesStr.split(";");

        //顶点个数验证
        if (vertices.length < 3) {
            // With fewer than three vertices the method returns after the clear, leaving only the
            // marker and keeping any polygon saved earlier.
            return;
        }

        //设置安全区域(多边形)
        polygonSafezone = new PolygonOptions()
                .fillColor(Color.argb(200, 209, 223, 239))
                .strokeColor(Color.argb(255, 113, 16, 52))
                .strokeWidth(3);

        // Each vertex is "lng,lat", with latitude taken from index 1:
        // "114.03,22.61;114.05,22.61;114.04,22.63" gives three points. A non-numeric part prints
        // the error and returns, and the already replaced polygonSafezone keeps only the vertices
        // parsed so far.
        for (int i = 0; i < vertices.length; i++) {
            try {
                double lat = Double.parseDouble(vertices[i].split(",")[1]);
                double lng = Double.parseDouble(vertices[i].split(",")[0]);
                polygonSafezone.add(new LatLng(lat, lng));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
        }

        //地图中心点坐标
        try {
            // The first vertex, already parsed in the loop, is used both as the closing point and
            // as the camera target, so "114.03,22.61" gives the target (22.61, 114.03).
            double lat = Double.parseDouble(vertices[0].split(",")[1]);
            double lng = Double.parseDouble(vertices[0].split(",")[0]);

            //闭合多边形
            polygonSafezone.add(new LatLng(lat, lng));

            Log.e("drawSafeZone: ", "aMap: " + aMap + "; lng" + lng);
            //设置地图中心点和放大级别
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), ZOOM_LEVEL, 30, 0)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        //绘制地图安全区域
        aMap.addPolygon(polygonSafezone);
    }

    /**
     * 清除安全区域
     */
    public void clearSafezone() {
        // The saved zones go too, so that updateMark does not draw them again.
        polygonSafezone = null;
        circleSafezone = null;
        // Only the marker is put back after clearing; any route or zone drawn earlier is gone.
        if (aMap != null) {
            aMap.clear();
            if (markerOptions != null) {
                aMap.addMarker(markerOptions);
            }
        }
    }

    /**
     * 清空对象
     */
    public void clear() {
        // Unlike clearSafezone, this keeps the saved zones and marker options, so the next
        // updateMark draws the zones again.
        if (aMap != null) {
            aMap.clear();
        }
    }

    /**
     * 绘制经过的路线图
     */
    public void drawRoute(List<LatLng> points) {

        // A null or empty list leaves the map as it is.
        if (points == null || points.size() == 0) {
            return;
        }

        // Width 5 in a light blue at alpha 100 out of 255, so the base map shows through.
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(5)
                .color(Color.argb(100, 129, 201, 248));

        for (LatLng point : points) {
            polylineOptions.add(point);
        }

        // The route replaces everything on the map, including the marker and zones; when aMap is
        // null nothing is drawn.
        if (aMap != null) {
            aMap.clear();
            aMap.addPolyline(polylineOptions);
        }
    }

    /**
     * 地图点击监听器
     *
     * @param listener 监听器
     */
    public void setMapOnClickListener(AMap.OnMapClickListener listener) {
        // Setting a listener also clears the map; without a map nothing happens and the listener
        // is not kept.
        if (aMap != null) {
            aMap.clear();
            aMap.setOnMapClickListener(listener);
        }
    }
}
