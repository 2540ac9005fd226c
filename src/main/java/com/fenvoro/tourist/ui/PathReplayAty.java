/*
 * Replays one day's travel track for the device and type passed in the intent, on an AMap map with
 * a custom tile overlay. On start, and after each date picked in the calendar popup,
 * searchRouteRecord asks the server for that day. It keeps the last returned entity's coordinate
 * string and draws it with markers and a polyline. If the track is empty, it shows a toast and
 * moves to a fixed view instead. The replay button runs movePath, which parses the same string
 * again and animates a SmoothMarker along the points. The button stays disabled until the marker
 * reports a distance of zero. The activity passes its lifecycle calls on to the MapView.
 */
package com.fenvoro.tourist.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.RouteEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PointsUtil;
import com.fenvoro.tourist.utils.SmoothMarker;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.CalendarPopWindow;
import com.fenvoro.tourist.widget.MyActionBar;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class PathReplayAty extends BaseActivity {

    private MapView mapView;

    private String type;
    private String tsn;
    /**
     * Raw track as "lng,lat:…" entries separated by ';'. It is kept only when at least one point
     * parses, and set to null otherwise. movePath relies on this to call points.get(0) safely.
     */
    private String coordinates;
    private AMap aMap;
    private MarkerOptions markerOptions;
    private RouteEntity mRouteEntity;
    private TextView tv_replay;
    private TileOverlayOptions tileOverlay; // the custom tiles, added again after each aMap.clear()

    /**
     * Template filled as zoom, x, y, in that order, by getTileUrl.
     */
    private static final String url = "https://tiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routereplay);
        mapView = (MapView) findViewById(R.id.map);
        // AMap's MapView must receive onCreate with the saved state before getMap is used in
        // initView.
        mapView.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The null check makes setUpMap run only once per map instance.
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
        tv_replay = (TextView) findViewById(R.id.tv_replay);
        // tsn and type must be read before initDate, because searchRouteRecord puts them into the
        // request parameters.
        tsn = getIntent().getStringExtra("tsn");
        type = getIntent().getStringExtra("type");
        initDate();
        tv_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movePath();
                tv_replay.setEnabled(false);
                tv_replay.setTextColor(getResources().getColor(R.color.grays));
            }
        });
    }

    /**
     * 根据地图地址设置手势状态
     */
    private void setUpMap() {
        aMap.setMapTextZIndex(2);
        // Tiles are 256×256 pixels. If building the URL throws, the method returns null and the
        // failure is logged. The options are kept in the tileOverlay field so pickRouteDate can
        // add them again after aMap.clear().
        tileOverlay = new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                URL url = null;
                try {
                    url = new URL(String.format(PathReplayAty.url, z, x, y));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return url;
            }
        }).diskCacheEnabled(true).
                diskCacheDir("/storage/emulated/0/amap/cache").
                diskCacheSize(100000).
                memoryCacheEnabled(true).
                memCacheSize(100000);
        aMap.addTileOverlay(tileOverlay);
        //得到控件
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
    }

    /**
     * 选择日期
     */
    private void pickRouteDate() {
        // The popup's button closes it and turns the selected day into a query window. It then
        // resets the map and the replay button. The replay button's listener is set again here
        // with the same behaviour as in initView.
        final CalendarPopWindow cw = new CalendarPopWindow(this);
        cw.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cw.dismiss();
                String selectDate = cw.getSelectedDay();
                // The window runs from 00:00:01 to 23:59:59 of the chosen day, the same bounds
                // initDate uses.
                String starttime = selectDate + " 00:00:01";
                String endtime = selectDate + " 23:59:59";

                // Drop the previous track and clear the map before the new query, so replay never
                // runs on old coordinates when the new day has none; clear drops the tiles too.
                coordinates = null;
                aMap.clear();
                aMap.addTileOverlay(tileOverlay);
                searchRouteRecord(starttime, endtime);

                tv_replay.setEnabled(true);
                tv_replay.setTextColor(getResources().getColor(R.color.blue));
                tv_replay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        movePath();
                        tv_replay.setEnabled(false);
                        tv_replay.setTextColor(getResources().getColor(R.color.grays));
                    }
                });
            }
        });
        cw.setAnimationStyle(R.style.popWindow_animation);
        cw.showAtLocation(findViewById(R.id.layout_route_replay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 初始化日期，当前日期
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH counts from zero, so 1 is added. For example, January the 5th, 2024
        // becomes "2024-01-05".
        String date = String.format(Locale.US, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));

        String starttime = date + " 00:00:01";
        String endtime = date + " 23:59:59";
        searchRouteRecord(starttime, endtime);
    }

    /**
     * 搜索传入的历史轨迹记录
     *
     * @param starttime
     * @param endtime
     */
    private void searchRouteRecord(String starttime, String endtime) {
        // Sends tsn, the time window and type. The reply's "d" field is expected to be a JSON
        // array of RouteEntity.
        HashMap<String, String> params = new HashMap<>();
        params.put("tsn", tsn);
        params.put("starttime", starttime);
        params.put("endtime", endtime);
        params.put("type", type);

        MyApp.post("GetTrajectoryLocation", "getRoute", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null && aMap != null) { // aMap is null once onDestroy ran before the reply
                    String result = obj.optString("d");
                    if (result != null) {
                        Type listType = new TypeToken<List<RouteEntity>>() {
                        }.getType();
                        ArrayList<RouteEntity> list = new Gson().fromJson(result, listType);
                        if (list != null) {
                            // Each entity overwrites the last, so only the last entity's
                            // coordinates are kept. An empty array leaves coordinates as it was,
                            // and the check below then clears it.
                            for (RouteEntity temp : list) {
                                mRouteEntity = temp;
                                coordinates = mRouteEntity.getCoordinates();
                            }
                            // No point that parses counts as no track, so replay has nothing to move.
                            if (coordinates != null && !readLatLngs(coordinates).isEmpty()) {
                                addPolylineInPlayGround();
                            } else {
                                coordinates = null;
                                String msg = getString(R.string.no_track_data);
                                ToastUtils.show(PathReplayAty.this, msg);
                                // Fallback camera for an empty track: fixed position, zoom 13,
                                // tilt 30, bearing 0.
                                LatLng mLatLng = new LatLng(22.6155056019, 114.0390397786);
                                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, 13.0f, 30, 0)));
                            }
                        }
                    } else {
                        String msg = PathReplayAty.this.getString(R.string.generic_error);
                        ToastUtils.show(PathReplayAty.this, msg);
                    }
                }
            }
        }));
    }

    /**
     * 读取点坐标
     *
     * @param coordinates
     * @return
     */
    private List<LatLng> readLatLngs(String coordinates) {
        // Splits on ';', keeps the text before the first ':' and splits it on ','. The first value
        // is the longitude and the second the latitude. For example, "113.5,22.5:7" gives lat
        // 22.5, lng 113.5. An entry with fewer than two values or a non-number throws and is
        // skipped. An entry with more than two values parses but is not added.
        List<LatLng> points = new ArrayList<LatLng>();
        String[] routerecords = coordinates.split(";");
        for (int i = 0, len = routerecords.length; i < len; i++) {
            try {
                String[] latlngdata = routerecords[i].split(":")[0].split(",");
                double lat = Double.parseDouble(latlngdata[1]);
                double lng = Double.parseDouble(latlngdata[0]);
                LatLng currentLatLng = new LatLng(lat, lng);
                if (latlngdata.length == 2) {
                    points.add(currentLatLng);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return points;
    }

    private void movePath() {
        // Does nothing if no track is loaded.
        if (coordinates != null) {
            List<LatLng> points = readLatLngs(coordinates);
            int size = points.size();
            Log.e("size  ", "" + size);
            // A new marker is made for each replay. The click listener set when the move ends
            // removes the previous marker before calling movePath again.
            final SmoothMarker smoothMarker = new SmoothMarker(aMap);
            smoothMarker.setDescriptor(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_move_marker));
            smoothMarker.setMoveListener(new SmoothMarker.SmoothMarkerMoveListener() {
                @Override
                public void move(double distance) {
                    // A distance of zero re-enables the button. runOnUiThread makes the view
                    // changes run on the main thread, whichever thread reports the move.
                    if (distance == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_replay.setEnabled(true);
                                tv_replay.setTextColor(getResources().getColor(R.color.blue));
                                tv_replay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        smoothMarker.remove();
                                        movePath();
                                        tv_replay.setEnabled(false);
                                        tv_replay.setTextColor(getResources().getColor(R.color.grays));
                                    }
                                });
                            }
                        });
                    }
                }
            });
            // 找出最短距离点的位置，并更新之前的轨迹
            LatLng drivePoint = points.get(0);
            // pair.first is used as the start index: the point there is replaced with the first
            // point, and the marker moves from that index to the end.
            Pair<Integer, LatLng> pair = PointsUtil.calShortestDistancePoint(points, drivePoint);
            points.set(pair.first, drivePoint);
            List<LatLng> subList = points.subList(pair.first, points.size());
            smoothMarker.setPoints(subList);
            // The duration depends on the full parsed point count, not the sublist. Under 50
            // points takes 3 s, 50–99 takes 5 s, and 100 or more takes 8 s. For example, 75 points
            // give 5000 ms.
            if (size < 50) {
                smoothMarker.setTotalDuration(3000);
            } else if (size < 100) {
                smoothMarker.setTotalDuration(5000);
            } else {
                smoothMarker.setTotalDuration(8000);
            }
            smoothMarker.startSmoothMove();
        }
    }

    // 颜色存数据
    // 渐变色数组
    // 渐变色对应数组的索引
    // 分段点
    private void addPolylineInPlayGround() {
        // One MarkerOptions is reused for every point. Its icon and position are reset before each
        // addMarker.
        if(markerOptions == null) {
            markerOptions = new MarkerOptions().anchor(0.5f, 0.5f);
        }
        List<LatLng> list = readLatLngs(coordinates);
        // 添加点
        int size = list.size();
        List<Integer> colorList = new ArrayList<Integer>();
        List<BitmapDescriptor> bitmapDescriptors = new ArrayList<BitmapDescriptor>();

        int[] colors = {Color.argb(255, 0, 255, 0),
                Color.argb(255, 255, 255, 0),
                Color.argb(255, 255, 0, 0)};
        List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
        textureList.add(BitmapDescriptorFactory.fromResource(R.drawable.custtexture));

        List<Integer> texIndexList = new ArrayList<Integer>();
        texIndexList.add(0);
        texIndexList.add(1);
        texIndexList.add(2);

        LatLngBounds.Builder bound = LatLngBounds.builder();
        Random random = new Random();
        // Index 0 gets the start icon, the last index the ending icon, and the rest the tracking
        // icon. A track of one point shows only the start icon.
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start));
            } else if (i == (size - 1)) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_ending));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tracking_points));
            }
            markerOptions.position(list.get(i));
            aMap.addMarker(markerOptions);

            colorList.add(colors[random.nextInt(3)]);
            bitmapDescriptors.add(textureList.get(0));
            bound.include(list.get(i));
        }

        // The line is drawn through every parsed point with the custom texture and a width of 18.
        aMap.addPolyline(new PolylineOptions().
                setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.custtexture)).
                addAll(list)
                .useGradient(true)
                .width(18));

        aMap.getMapScreenMarkers();
        aMap.getProjection().getVisibleRegion();

        LatLngBounds bounds = bound.build();

        // The bounds include every drawn point, so the camera fits the whole track with 100 pixels
        // of padding.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AMap's MapView must get the activity's pause and resume calls to stop and restart its
        // drawing.
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Nulled after the MapView is destroyed. A late server reply sees the null in
        // searchRouteRecord and skips drawing.
        aMap = null;
        mapView = null;
        markerOptions = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
