/*
 * Draws a device's track on an AMap map over a custom tile layer, as a polyline with a marker at
 * each point. The track comes either from a list row's coordinates in the launching Intent or from
 * a server query for one day: today at first, and later a day picked in the calendar. Coordinate
 * text is parsed on a worker thread into a new list that becomes routeRecordList, and that list
 * returns to the main thread in a DRAW_LINE message. The handler draws only if that list is still
 * the current one and the map still exists. The activity also acts as the map's location source
 * and feeds network positions into the my-location layer while the map keeps it active.
 */
package com.fenvoro.tourist.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.amap.api.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.RouteEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.SdCacheDirUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.CalendarPopWindow;
import com.fenvoro.tourist.widget.MyActionBar;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RouteReplayActivity extends BaseActivity implements LocationSource,
        AMapLocationListener {
    /**
     * The list of the latest query: filled on a worker thread and handed to the main thread with
     * DRAW_LINE. addPath clears it after drawing.
     */
    protected ArrayList<LatLng> routeRecordList;
    /**
     * The last entity of the latest accepted reply; its coordinates are the ones drawn.
     */
    private RouteEntity mRouteEntity;
    private MapView mapView;
    private AMap aMap;
    /**
     * Coordinates of the last entity in the latest accepted reply; null before any reply and again
     * after each new day is picked.
     */
    private String coordinates;
    /** The parameters of the latest query. */
    private HashMap<String, String> routeQuery;
    /**
     * Zoom used when following a location update and when the camera moves to the track's last
     * point.
     */
    private float zoomLevel=15.0f;
    /**
     * The last point parsed, written on the worker thread and read on the main thread by
     * addMarkersToMap to decide whether the camera must move.
     */
    private LatLng currentLatLng;
    /**
     * The map's location callback, set by activate and cleared by deactivate; positions are passed
     * on only while it is set.
     */
    private OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Device id from the Intent extra "tsn", sent as "tsn" in each query.
     */
    private String tour;
    /**
     * Route type from the Intent extra "type", sent as "type" in each query.
     */
    private String route_type;
    /**
     * One options object reused for every marker, created on first use and dropped in onDestroy.
     */
    MarkerOptions markerOptions ;
    /**
     * Tile URL pattern whose three %d placeholders take zoom, x and y in that order.
     */
    private static final String url = "https://files.maptiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png";
    /**
     * Message code the worker thread uses to hand a parsed list to the handler.
     */
    private static final int DRAW_LINE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routereplay);

        // 设置离线地图缓存目录
        MapsInitializer.sdcardDir = SdCacheDirUtils.getSdCacheDir("offlineMap");

        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive the activity's lifecycle calls; this one also restores the
        // state that onSaveInstanceState stored.
        mapView.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The map is set up only once per activity instance: aMap is null only before this first
        // call and after onDestroy.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        MyActionBar myActionbar = (MyActionBar) findViewById(R.id.myActionbar);
        myActionbar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickRouteDate();
            }
        });

        // The device and route type both come from the launching Intent, under the extras "tsn"
        // and "type"; a list row hands its own track in the "route" of the "routeReplay" bundle.
        tour = getIntent().getStringExtra("tsn");
        route_type = getIntent().getStringExtra("type");
        Bundle replay = getIntent().getBundleExtra("routeReplay");
        // With a bundle, the row's track is drawn straight away and no query is sent; without one,
        // today's track is queried.
        if (replay != null) parseCoordinates(replay.getString("route"));
        else initDate();
    }

    private void setUpMap() {
        // 设置地图中心点
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(30.875667, 103.596452),15,30,0)));
        aMap.setMapTextZIndex(2);
        // Adds a layer of 256 by 256 pixel tiles whose URLs come from the pattern, cached both on
        // disk and in memory.
        aMap.addTileOverlay(new TileOverlayOptions().tileProvider(
                new UrlTileProvider(256, 256) {

                    @Override
                    public URL getTileUrl(int x, int y, int zoom) {
                        Log.e("getTileUrl ", "X: " + x + "; Y: " + y + "; Zoom:"
                                + zoom);

                        URL url = null;
                        try {
                            // For zoom 12, x 3000 and y 1500 the pattern yields a path ending in
                            // "/12/3000/1500.png"; if building the URL throws, the stack trace is
                            // printed and null is returned for that tile.
                            url = new URL(String.format(
                                    RouteReplayActivity.url, zoom, x, y));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return url;
                    }
                }).diskCacheEnabled(true)
// 设置磁盘缓存目录
                .diskCacheDir("/storage/emulated/0/amap/cache")
// 设置磁盘缓存大小
                .diskCacheSize(100000)
// 打开内存缓存
                .memoryCacheEnabled(true)
                .memCacheSize(100000));

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_marker));// 设置小蓝点的图标
        // An alpha of 0 makes the accuracy circle's border and fill fully transparent, so only the
        // icon shows.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        // Registers this activity as the location source; enabling the layer on the next line
        // leads the map to call activate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE); // 定位一次，且将视角移动到地图中心点。

        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);// 设置是否显示缩放按钮
        aMap.getUiSettings().setCompassEnabled (true);//设置指南针
        aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例尺
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止地图旋转手势

    }

    private void pickRouteDate() {
        final CalendarPopWindow cw = new CalendarPopWindow(this);
        cw.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A day D becomes the range "D 00:00:01" to "D 23:59:59".
                String selectDate = cw.getSelectedDay();
                String starttime = selectDate + " 00:00:01";
                String endtime = selectDate + " 23:59:59";
                // The coordinates and the list are reset and the map is cleared before the new
                // query, so that tracks from different days do not stack up (an earlier day's draw
                // still on its way no longer matches the list); the clear also takes the tile
                // layer and the location layer, which setUpMap adds again.
                coordinates=null;
                routeRecordList = null;
                aMap.clear();
                setUpMap();
                searchRouteRecord(starttime, endtime);
                cw.dismiss();
            }
        });
        cw.setAnimationStyle(R.style.popWindow_animation);
        cw.showAtLocation(findViewById(R.id.layout_route_replay), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Builds today's date as year-month-day from the default-locale calendar; Calendar.MONTH
     * counts from 0, hence the + 1, so a MONTH value of 8 becomes "09", and Locale.US keeps the
     * digits ASCII.
     */
    private void initDate(){
        Calendar calendar =Calendar.getInstance(Locale.getDefault());
        String date=String.format(Locale.US, "%04d-%02d-%02d",calendar.get(Calendar.YEAR),
                (calendar.get(Calendar.MONTH) + 1),calendar.get(Calendar.DAY_OF_MONTH));
        String starttime = date + " 00:00:01";
        String endtime = date + " 23:59:59";
        searchRouteRecord(starttime, endtime);
    }
    private void searchRouteRecord(String starttime, String endtime) {
        final HashMap<String, String> params = new HashMap<String, String>();
        // Stored so that the reply can tell whether it still answers the latest query; each call
        // makes a new map, so comparing identity is enough.
        routeQuery = params;
        params.put("tsn", tour);
        params.put("starttime", starttime);
        params.put("endtime", endtime);
        params.put("type", route_type);
        MyApp.post("GetTrajectoryLocation", "getRoute", params,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // A reply to an earlier query than the latest is left alone.
                        if (obj != null && params == routeQuery) {
                            String result = obj.optString("d");
                            if (!TextUtils.isEmpty(result)) {
                                ArrayList<RouteEntity> list = new Gson().fromJson(result, new TypeToken<List<RouteEntity>>() {}.getType());
                                if (list != null) {
                                    // Every entity is visited but only the last one's coordinates
                                    // remain; an empty list leaves coordinates unchanged, which is
                                    // null for a query started by initDate or pickRouteDate.
                                    for(RouteEntity temp:list){
                                        mRouteEntity=temp;
                                        coordinates = mRouteEntity.getCoordinates();
                                    }
                                    if(coordinates==null||coordinates.isEmpty())
                                    {
                                        String msg = getString(R.string.no_track_data);
                                        ToastUtils.show(RouteReplayActivity.this, msg);
                                    }
                                    else{
                                        Log.e("searchRouteRecord==>>", getAvailMemory());
                                        parseCoordinates(coordinates);

                                    }

                                }
                            } else {
                                String msg = getString(R.string.generic_error);
                                ToastUtils.show(RouteReplayActivity.this, msg);
                            }
                        }
                    }
                }));
    }
    /**
     * Splits the text at ";" into records and parses them off the main thread; a null or empty
     * text does nothing and leaves routeRecordList as it was.
     */
    private void parseCoordinates(String coordinates){
        if (!TextUtils.isEmpty(coordinates)) {
            final String[] routeRecords = coordinates.split(";");

            // Each query parses into a list of its own, so a later query cannot clear or fill a
            // list that an earlier one is still filling or drawing.
            final ArrayList<LatLng> records = new ArrayList<>();
            // The new list is published before the thread starts, so a draw still pending for an
            // older list fails the handler's identity check.
            routeRecordList = records;
            Log.e("parseCoordinates==>>", getAvailMemory());
            new Thread() {
                @Override
                public void run() {

                    double lat, lng;
                    String[] latLngData;

                    int len = routeRecords.length;
                    for (int i = 0; i < len; i++) {
                        try {
                            // 每条记录形如 "经度,纬度:..."
                            latLngData = routeRecords[i].split(":")[0].split(",");
                            // A record with fewer than two fields, or with a field that is not a
                            // number, throws and is skipped by the catch below.
                            lat = Double.parseDouble(latLngData[1]);
                            lng = Double.parseDouble(latLngData[0]);

                            currentLatLng = new LatLng(lat, lng);
                            // A record with more than two comma fields is parsed but not added to
                            // the list, although currentLatLng still takes its value.
                            if (latLngData.length == 2) {
                                records.add(currentLatLng);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The message is bound to the handler, which was created on the main thread,
                    // so the drawing runs there once parsing is done.
                    handler.obtainMessage(DRAW_LINE, records).sendToTarget();

                }
            }.start();

            Log.e("addPath==>>", getAvailMemory());
        }
    }

    /**
     * Adds one polyline of width 5 through all the points in order, then empties the list; because
     * that list is routeRecordList itself, a second DRAW_LINE for it would fail the size check.
     */
    private void addPath(ArrayList<LatLng> points, int color) {
        PolylineOptions polylineOptions = new PolylineOptions().width(5).color
                (color).addAll(points);
        aMap.addPolyline(polylineOptions);
        points.clear();
        Log.e("addPath2==>>", getAvailMemory());
    }

//绘制marker和轨迹线
    private Handler handler = new Handler() {
        // The handler is created while the activity is constructed on the main thread, so its
        // messages are handled there.
        public void handleMessage(Message msg) {
            Log.e("handleMessage==>>", getAvailMemory());
            // The aMap check stops drawing after onDestroy has set the map to null; a list that
            // a later query has replaced is not drawn.
            if (msg.what == DRAW_LINE && msg.obj == routeRecordList && routeRecordList.size() != 0
                    && aMap != null) { // 避免 activity 已经不存在，handler 还没被回收
                // Markers go first, because addPath clears the list that both calls use.
                addMarkersToMap(routeRecordList);
                addPath(routeRecordList, Color.rgb(9, 129, 240));
            }
        }
    };

    /**
     * Places a marker at each point, centered on it by the 0.5, 0.5 anchor; the single options
     * object is repositioned and given its icon before every addMarker call.
     */
    private void addMarkersToMap(ArrayList<LatLng> mlatLng) {

        int size = mlatLng.size();
        if(size!=0){
            if (markerOptions == null) {
                markerOptions = new MarkerOptions().anchor(0.5f, 0.5f);
            }
            Log.e("markerOptions: "+ markerOptions, "AMap: "+ aMap);

            for (int i = 0; i < size; i++) {
                markerOptions.position(mlatLng.get(i))
                        .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_tracking_points));
                            aMap.addMarker(markerOptions);
            }

            // The visible bounds are read after the markers are added and are tested against
            // currentLatLng, the last record parsed.
            VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;
            boolean isContain = latLngBounds.contains(currentLatLng);
            if (!isContain){
                // 最后一个点不在可视区域内时移动视角，倾角30
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        currentLatLng, zoomLevel,30, 0)));
            }
        }
    }

    /**
     * Reports the system's available memory as a readable size string; each caller in this class
     * only writes it to the log.
     */
    private String getAvailMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(getBaseContext(), mi.availMem);
    }

    /**
     * These four callbacks come with the listener interface and are left empty; positions arrive
     * through the AMapLocation overload below.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A position is passed on only while the map's listener is set; error code 0 marks a good
        // result, which updates the my-location layer and zooms to zoomLevel, and any other code
        // is only logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
            } else {
                String errText = "定位失败," + amapLocation.getAMapException().getErrorCode() + ": " + amapLocation.getAMapException().getErrorMessage();
                Log.e("AmapErr", errText);

            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // Stores the map's listener; a manager that already exists is kept, so repeated calls do
        // not register for updates twice.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 网络定位，间隔60秒、10米
            mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 60 * 1000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first stops onLocationChanged from passing on any position that
        // still arrives.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        // Nulled so that the next activate builds a new manager.
        mAMapLocationManager = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates stop whenever the activity pauses; onResume only resumes the map view.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Nulled after mapView.onDestroy, so that a DRAW_LINE still sent by a running parse thread
        // draws nothing.
        aMap=null;
        mapView=null;
        markerOptions=null;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map view's state; onCreate passes it back to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
