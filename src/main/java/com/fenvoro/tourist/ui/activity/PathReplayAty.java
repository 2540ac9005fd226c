/*
 * Shows a device's recorded track for one day on an AMap map and replays it with a moving marker.
 * Opening the screen queries today's track for the device id and type passed in the intent, and
 * the date picker reruns the same query for another day. A successful query stores the raw
 * coordinates string, draws markers and a polyline, and enables the replay button. An empty result
 * switches the map to live location instead. Playback rebuilds the point list from the stored
 * string on every press, and the button stays disabled until the marker reports that it has
 * stopped.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.bean.RouteEntity;
import com.fenvoro.tourist.widget.CalendarPopWindow;
import com.fenvoro.tourist.utils.DensityUtil;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PointsUtil;
import com.fenvoro.tourist.utils.SmoothMarker;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * 轨迹回放 Class
 */

public class PathReplayAty extends BaseActivity implements LocationSource, AMapLocationListener {
    private MapView mapView;
    private AMap aMap;
    /**
     * Raw track from the last query, parsed on demand by readLatLngs. It is null until a query
     * returns a track and is reset to null when a new date is chosen, and movePath does nothing
     * while it is null.
     */
    private String coordinates;
    /**
     * Callback that AMap hands to activate; deactivate sets it to null so later fixes no longer
     * reach the location dot.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed in deactivate, so it is null whenever live location
     * is off.
     */
    public AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private TextView tv_replay;
    private RouteEntity mRouteEntity;
    /**
     * One options object reused for every marker in addPolylineInPlayGround; each loop pass
     * overwrites its icon and position before the marker is added.
     */
    private MarkerOptions markerOptions;
    /**
     * Device id and type read from the launching intent and sent with every track query; they are
     * null if the extras are missing.
     */
    private String tsn, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_path_replay);
        mapView = (MapView) findViewById(R.id.map);
        // The map view must receive the saved state before initView calls getMap.
        mapView.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The guard applies the UI settings only on the first call, when no map has been obtained
        // yet.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(R.string.route_play);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        if (btn_back.getVisibility() == View.GONE) {
            btn_back.setVisibility(View.VISIBLE);
        }
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_replay = (TextView) findViewById(R.id.tv_right);
        ImageView iv_date = (ImageView) findViewById(R.id.iv_date);
        if (tv_replay.getVisibility() == View.GONE) {
            tv_replay.setVisibility(View.VISIBLE);
        }
        tv_replay.setText(R.string.route_replay);
        // The extras must be read before initDate, because the first query sends them.
        tsn = getIntent().getStringExtra("tsn");
        type = getIntent().getStringExtra("type");

        // Starts the query for today; the response decides whether the replay button ends up
        // enabled or greyed out.
        initDate();

        tv_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movePath();
                // Disabled during playback so a second press cannot start another marker; the move
                // listener in movePath re-enables it when the marker stops.
                tv_replay.setEnabled(false);
                tv_replay.setTextColor(getResources().getColor(R.color.grays));
            }
        });

        iv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickRouteDate();
            }
        });

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    /**
     * 选择轨迹日期
     */
    private void pickRouteDate() {
        CalendarPopWindow cw = new CalendarPopWindow(this);
        cw.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cw.dismiss();
                String selectDate = cw.getSelectedDay();
                // Same day window as initDate, built from the picker's selected day string.
                String starttime = selectDate + " 00:00:01";
                String endtime = selectDate + " 23:59:59";
                // Clearing coordinates and the map first means no markers from the previous day
                // remain. A replay press made before the new response arrives finds null and does
                // nothing.
                coordinates = null;
                aMap.clear();
                searchRouteRecord(starttime, endtime);
                tv_replay.setEnabled(true);
                tv_replay.setTextColor(getResources().getColor(R.color.white));
                // Replaces any listener installed by movePath's stop callback, whose marker was
                // already wiped by aMap.clear.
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
        cw.showAtLocation(findViewById(R.id.layout_route_replay),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is zero-based, hence the +1. Zero padding gives yyyy-MM-dd, so month
        // index 0 becomes "01" and day 5 becomes "05"; Locale.US keeps the digits ASCII.
        String date = String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // The window runs from one second past midnight to the last second of the day.
        String starttime = date + " 00:00:01";
        String endtime = date + " 23:59:59";
        searchRouteRecord(starttime,endtime);
    }

    /**
     * 搜索历史轨迹数据
     */
    private void searchRouteRecord(String starttime, String endtime) {
        // Parameter names are the server's; CodeMachine carries tsn.
        HashMap<String, String> params = new HashMap<>();
        params.put("CodeMachine", tsn);
        params.put("starttime", starttime);
        params.put("endtime", endtime);
        params.put("type", type);
        params.put("token", MyApp.getInstance().getToken());
        MyApp.post("TourGetTrajectoryLocation", "getRoute", params, new MyResponseListener(this, new VolleyCallback() {

            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    // retCode 0 is success, -1 is an error with its text in retMsg, and -2 needs a
                    // new login; any other code is ignored.
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0://获取信息成功
                            JSONObject jsonObject = obj.optJSONObject("retObj");
                            String resObj = jsonObject.toString();
                            // An empty or null bean and a coordinates string with no readable
                            // point are all treated as "no track". They show the toast, switch to
                            // live location and grey out the replay button.
                            if (!TextUtils.isEmpty(resObj)) {
                                Gson gson = new Gson();
                                RouteEntity bean = gson.fromJson(resObj, RouteEntity.class);
                                if (bean == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String msg = tsn + getString(R.string.no_track_data);
                                            ToastUtils.show(PathReplayAty.this, msg);
                                            setAmap();
                                            tv_replay.setEnabled(false);
                                            tv_replay.setTextColor(getResources().getColor(R.color.grays));
                                        }
                                    });
                                    return;
                                }
                                coordinates = bean.getCoordinates();
                                if (!TextUtils.isEmpty(coordinates) && !readLatLngs(coordinates).isEmpty()) {
                                    // Live location is stopped so onLocationChanged cannot move
                                    // the camera away from the track bounds that
                                    // addPolylineInPlayGround sets.
                                    if (mLocationClient != null) {
                                        mLocationClient.stopLocation();
                                    }
                                    readLatLngs(coordinates);
                                    // Reparses coordinates itself, draws the markers and polyline,
                                    // and fits the camera to the track.
                                    addPolylineInPlayGround();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_replay.setEnabled(true);
                                            tv_replay.setTextColor(getResources().getColor(R.color.white));
                                        }
                                    });
                                    break;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String msg = tsn + getString(R.string.no_track_data);
                                        ToastUtils.show(PathReplayAty.this, msg);
                                        setAmap();
                                        tv_replay.setEnabled(false);
                                        tv_replay.setTextColor(getResources().getColor(R.color.grays));
                                    }
                                });
                                // With no track bounds to fit, the camera goes to this fixed point
                                // at zoom 13, tilt 30 and bearing 0.
                                LatLng mLatLng = new LatLng(22.61550560190000000000,
                                        114.03903977860000000000);
                                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, 13, 30, 0)));

                            }
                            break;
                        case -1://出错
                            String msg_failed = obj.optString("retMsg");
                            ToastUtils.show(PathReplayAty.this, msg_failed);
                            break;
                        case -2://判断是否需要登录
                            // Shown for retCode -2. It cannot be cancelled, so its button is the
                            // only way out; that button dismisses it and opens LoginActivity with
                            // FLAG_ACTIVITY_CLEAR_TOP.
                            new NormalAlertDialog.Builder(PathReplayAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.msg_invalid))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(PathReplayAty.this, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }).build().show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }));
    }

    /**
     * 设置一些amap的属性
     */
    private void setAmap() {
        // Turns on AMap's my-location layer with a custom icon and a fully transparent stroke and
        // fill, so only the icon shows. This activity becomes the LocationSource, and AMap then
        // calls activate, which starts the location client.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置定位的图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_point));
        //设置圆形的边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        //设置园的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        //将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
        //设置定位监听
        aMap.setLocationSource(this);
        //设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
    }

    /**
     * Splits on ';' into records and keeps the text before the first ':' of each, read as
     * "longitude,latitude". For example "1.5,2.5:a;3.5,4.5" gives the points (2.5,1.5) and
     * (4.5,3.5). A record with one field or a bad number throws and is skipped in the catch, and
     * one with three fields parses but fails the length check. The list can therefore be shorter
     * than the record count, or empty, and a new list is returned on each call.
     */
    private List<LatLng> readLatLngs(String coordinates) {
        List<LatLng> points = new ArrayList<>();
        String[] routeRecords = coordinates.split(";");
        for (int i = 0, len = routeRecords.length; i < len; i++) {
            try {
                String[] latLngData = routeRecords[i].split(":")[0].split(",");
                double lat = Double.parseDouble(latLngData[1]);
                double lng = Double.parseDouble(latLngData[0]);
                LatLng currentLatLng = new LatLng(lat, lng);
                if (latLngData.length == 2) {
                    points.add(currentLatLng);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        return points;
    }

    /**
     * Parses coordinates afresh, builds a new SmoothMarker over the points and starts it; does
     * nothing while coordinates is null. The marker listener treats a reported distance of 0 as
     * the end of playback. It then re-enables the button with a listener that removes the finished
     * marker before the next replay starts.
     */
    private void movePath() {
        if (coordinates != null) {
            final List<LatLng> points = readLatLngs(coordinates);
            final int size = points.size();
            Log.e("size  ", size + "");
            final SmoothMarker smoothMarker = new SmoothMarker(aMap);
            smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.ic_move_marker));
            smoothMarker.setMoveListener(new SmoothMarker.SmoothMarkerMoveListener() {
                @Override
                public void move(double distance) {
                    if (distance == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_replay.setEnabled(true);
                                tv_replay.setTextColor(getResources().getColor(R.color.white));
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
            // The first point is passed with the whole list to
            // PointsUtil.calShortestDistancePoint. The returned index becomes the start of the
            // played sublist, and the point at that index is replaced by the first point so
            // playback begins there. subList is a view, so setPoints receives that replacement.
            LatLng drivePoint = points.get(0);
            Pair<Integer, LatLng> pair = PointsUtil.calShortestDistancePoint(points, drivePoint);
            points.set(pair.first, drivePoint);
            List<LatLng> subList = points.subList(pair.first, points.size());

            smoothMarker.setPoints(subList);
            // The duration depends on size, the full parsed count, not on the sublist length. For
            // example, 120 points fall in the 100 to 499 band and play over 18 seconds, and 4000
            // points play over 188 seconds.
            if (size < 50) {
                smoothMarker.setTotalDuration(3000L);
            } else if (size < 100) {
                smoothMarker.setTotalDuration(5000L);
            } else if (size < 500) {
                smoothMarker.setTotalDuration(18000L);
            } else if (size < 1000) {
                smoothMarker.setTotalDuration(88000L);
            } else if (size < 1500) {
                smoothMarker.setTotalDuration(108000L);
            } else if (size < 3500) {
                smoothMarker.setTotalDuration(158000L);
            } else if (size < 5500) {
                smoothMarker.setTotalDuration(188000L);
            } else if (size < 8500) {
                smoothMarker.setTotalDuration(238000L);
            } else {
                smoothMarker.setTotalDuration(388000L);
            }
            smoothMarker.startSmoothMove();
        }

    }

    /**
     * Adds a marker at every parsed point, draws a textured polyline of width 18 through all of
     * them, and then moves the camera to fit them. Index 0 gets the start icon, the last index
     * gets the ending icon, and every other point gets the point icon. With a single point only
     * the start icon is used, because the i == 0 branch is checked first.
     */
    private void addPolylineInPlayGround() {
        if (markerOptions == null) {
            markerOptions = new MarkerOptions().anchor(0.5f, 0.5f);
        }
        List<LatLng> list = readLatLngs(coordinates);
        int size = list.size();
        List<Integer> colorList = new ArrayList<>();
        List<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
        int[] colors = new int[]{Color.argb(255, 0, 255, 0), Color.argb(255, 255, 255, 0),
                Color.argb(255, 255, 0, 0)};
        List<BitmapDescriptor> textureList = new ArrayList<>();
        textureList.add(BitmapDescriptorFactory.fromResource(R.drawable.custtexture));

        List<Integer> texIndexList = new ArrayList<>();
        texIndexList.add(0);
        texIndexList.add(1);
        texIndexList.add(2);
        LatLngBounds.Builder bound = LatLngBounds.builder();
        Random random = new Random();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start));
            } else if (i == size - 1) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_ending));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_point));
            }
            markerOptions.position(list.get(i));
            aMap.addMarker(markerOptions);

            colorList.add(colors[random.nextInt(3)]);
            bitmapDescriptors.add(textureList.get(0));
            bound.include(list.get(i));
        }
        aMap.addPolyline(new PolylineOptions().
                        setCustomTexture(BitmapDescriptorFactory
                        .fromResource(R.drawable.custtexture)).
                        addAll(list).
                        useGradient(true).
                        width(18));
        aMap.getMapScreenMarkers();
        aMap.getProjection().getVisibleRegion();
        int padding;
        // Padding is 500 only when DensityUtil.getWidthInPx returns exactly 1080, and 250
        // otherwise; newLatLngBounds leaves that margin around the track.
        if (DensityUtil.getWidthInPx(this) == 1080) {
            padding = 500;
        } else {
            padding = 250;
        }
        LatLngBounds bounds = bound.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client on every pause. onResume only resumes the map, so
        // a client exists again only after AMap calls activate.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view tears down while aMap and mapView still point to it; the references are
        // cleared afterwards.
        mapView.onDestroy();
        aMap = null;
        mapView = null;
        markerOptions = null;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards the state so that mapView.onCreate can restore it when the activity is
        // recreated.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Every non-null fix, even one with an error code, goes to AMap's listener to draw the
        // location dot. Only error code 0 recenters the camera at zoom 15; other codes are logged.
        if (aMapLocation != null) {
            if (mListener != null) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            }
            if (aMapLocation.getErrorCode() == 0) {
                LatLng myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15));
            } else {
                Log.e("AMapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The listener is always replaced, but a client is built only when none exists, so
        // repeated calls keep one client. It asks for high-accuracy fixes every 10000 ms, with
        // address data.
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(10000);
            mLocationOption.setNeedAddress(true);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //定位
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // With no client, only the listener is cleared; otherwise the client is stopped and
        // destroyed before the field is nulled.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

}
