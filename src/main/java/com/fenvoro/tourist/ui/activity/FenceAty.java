/*
 * Shows a map of team terminals and a safe-zone polygon, using a custom tile layer over the AMap
 * SDK map. onCreate sets up the map and starts getData, whose server callback parses a JSON list
 * of LocationEntity with Gson, adds one marker per entry and then passes the "verticesStr" intent
 * extra to initSurface. initSurface centers the camera on the first vertex and draws the closed
 * polygon. The activity is also the map's LocationSource: activate starts a location client,
 * onLocationChanged forwards fixes and recenters once, and deactivate destroys the client on
 * pause. Tapping a marker opens an info window built from the bound entity, whose phone field can
 * place a call once CALL_PHONE is granted.
 */
package com.fenvoro.tourist.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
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
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.d3dialog.D3AlertDialog;
import com.fenvoro.tourist.entity.LocationEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 地图
 */
public class FenceAty extends BaseActivity implements LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener {
    /**
     * Receives every lifecycle call forwarded by the activity (onCreate, onResume, onPause,
     * onSaveInstanceState, onDestroy); the map does not work without them.
     */
    private MapView mapView;
    private AMap aMap;
    /**
     * mListener is the map's sink for location fixes and is null while deactivated; mSavedListener
     * keeps the listener captured when a client was last built, so onResume can hand it back to
     * activate after onPause cleared mListener.
     */
    private OnLocationChangedListener mListener, mSavedListener;
    /**
     * Null between deactivate and the next activate; ivLoc and onLocationChanged both restart or
     * stop it.
     */
    public AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Marker whose info window was last opened by a tap, kept so onMapClick can close it.
     */
    Marker mMarker;
    /**
     * After getData's loop this holds the last entity in the list; setAnim reads its online
     * status.
     */
    private LocationEntity mTourLocate;
    /**
     * Zoom used both when recentering on the device's own fix and when framing the safe zone.
     */
    private static final float zoomLevel = 17;
    /**
     * Set on the UI thread by getCenterPoint from the first vertex; initSurface draws the fence
     * only when it is non-null.
     */
    private LatLng centerPoint;
    private Marker marker;
    /**
     * One options object is reused for every marker; each addMarker call takes whatever position,
     * title, snippet and icon it holds at that moment.
     */
    private MarkerOptions markerOptions;
    /**
     * The three placeholders are filled by getTileUrl in the order zoom, x, y.
     */
    private static final String url = "https://tiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png";
    private PolygonOptions polygonSafezone;
    /**
     * Semicolon-separated "longitude,latitude" pairs; may be null when the extra is absent.
     */
    private String mVerticesStr;
    private ArrayList<LocationEntity> mTourLocEntity;
    private AppCompatImageView ivLoc;
    private AppCompatImageView ivRefresh;
    /**
     * Overwritten each time render builds an info window, so a call always uses the number from
     * the most recently rendered window.
     */
    String phone;

    /**
     * Request code for the app-settings dialog opened after a permanent denial.
     */
    private static final int REQ_CODE_SETTING = 4;
    /**
     * Tags the CALL_PHONE request so permissionListener can tell its result apart.
     */
    private static final int REQ_CODE_PERMISSION_PHONE = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_fence);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mVerticesStr = getIntent().getStringExtra("verticesStr");
        init();
        loadingDialog();
        getData();
    }

    /**
     * Fetches and configures the map only while aMap is null, so a second call from drawSafeZone
     * does not add another tile layer or listener set.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(R.string.fence);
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
        ivRefresh = (AppCompatImageView) findViewById(R.id.iv_refresh);
        ivLoc = (AppCompatImageView) findViewById(R.id.iv_loc);
        // Spins the refresh icon 720 degrees about its center; with a 1000 ms duration and one
        // repeat it plays twice, about two seconds in all.
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the GPS request alongside the reload below; both callbacks dismiss the
                // loading dialog.
                setGPS();
                if (aMap != null) {
                    // Removes earlier markers and the fence so the reload that follows does not
                    // add duplicates; clear() removes the tile layer too, so it is added again.
                    aMap.clear();
                    getTile();
                    getData();
                }
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(1);
                ivRefresh.startAnimation(rotateAnimation);
            }
        });
        // Restarts the location client; the next successful fix recenters the camera and stops the
        // client again in onLocationChanged.
        ivLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationClient != null) {
                    mLocationClient.startLocation();
                }
            }
        });

    }

    /**
     * Posts SetTeamHandGps with the stored token and user name; its callback dismisses the loading
     * dialog.
     */
    private void setGPS() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("SetTeamHandGps",
                "SetTeamHandGps",
                params,
                new MyResponseListener(FenceAty.this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (null != obj) {
                            obj.optString("d");
                        }
                    }
                }));
    }

    /**
     * Adds the tile layer before the location style, then registers this activity as marker,
     * info-window and map-click handler.
     */
    private void setUpMap() {
        getTile();
        setAmap();

        aMap.getUiSettings().setZoomControlsEnabled(false);// 设置地图缩放控件显示隐藏
        aMap.getUiSettings().setCompassEnabled(true);// 设置指南针显示隐藏
        aMap.getUiSettings().setScaleControlsEnabled(true);// 设置比例尺显示隐藏
        aMap.getUiSettings().setRotateGesturesEnabled(false);// 设置旋转手势显示隐藏
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMapClickListener(this);
    }

    private void getTile() {
        // Sets the z-index of the base map's text layer.
        aMap.setMapTextZIndex(2);
        aMap.addTileOverlay(new TileOverlayOptions()
                .tileProvider(new UrlTileProvider(256, 256) {
                    @Override
                    public URL getTileUrl(int x, int y, int z) {
                        URL url = null;
                        try {
                            url = new URL(String.format(FenceAty.url, z, x, y));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return url;
                    }
                }).diskCacheEnabled(true)//开启磁盘缓存
                .diskCacheDir("/storage/emulated/0/amap/cache")//磁盘缓存的位置
                .diskCacheSize(100000)//磁盘缓存的大小
                .memoryCacheEnabled(true)//开启内存缓存
                .memCacheSize(100000));//内存缓存的大小
    }

    /**
     * Both accuracy-circle colors have alpha 0, so only the custom icon shows.
     * setLocationSource(this) is called before setMyLocationEnabled(true), which lets the map
     * drive activate and deactivate on this class; LOCATION_TYPE_LOCATE locates once and moves the
     * view there.
     */
    private void setAmap() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_point));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    /**
     * Posts GettTerminalViewList; the "d" field of the response holds a JSON array of
     * LocationEntity.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GettTerminalViewList",
                "GettTerminalViewList",
                params,
                new MyResponseListener(FenceAty.this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (null != obj) {
                            // optString returns an empty string rather than null when "d" is
                            // missing; Gson parses an empty string to null, which lands in the
                            // empty-list branch below.
                            String result = obj.optString("d");
                            Log.e("fence ===>> ", result);
                            if (result != null) {
                                mTourLocEntity = new Gson().fromJson(result, new TypeToken<List<LocationEntity>>() {
                                }.getType());
                                // With no terminals, both map buttons are dimmed to 40% and
                                // disabled, and neither markers nor fence are drawn.
                                if (mTourLocEntity == null || mTourLocEntity.size() == 0) {
                                    // View changes are posted to the UI thread because they touch
                                    // widgets.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivRefresh.setAlpha(0.4f);
                                            ivRefresh.setEnabled(false);
                                            ivLoc.setAlpha(0.4f);
                                            ivLoc.setEnabled(false);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivRefresh.setAlpha(1.0f);
                                            ivRefresh.setEnabled(true);
                                            ivLoc.setAlpha(1f);
                                            ivLoc.setEnabled(true);
                                        }
                                    });
                                    // Each entity becomes its own marker, so mTourLocate ends as
                                    // the last entity in the list.
                                    for (LocationEntity locate : mTourLocEntity) {
                                        mTourLocate = locate;
                                        addMarkersToMap(mTourLocate);
                                    }
                                    // The fence is drawn only when at least one terminal came
                                    // back.
                                    initSurface(mVerticesStr);
                                }
                            }

                        }
                    }
                }));
    }

    /**
     * 根据定位结果在地图上添加图标
     */
    private void addMarkersToMap(LocationEntity locate) {

        LatLng latLng = new LatLng(locate.getBaiDuLa(),
                locate.getBaiDuLo());
        final int status = locate.getIsOnline();
        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
        }
        markerOptions.position(latLng);  // 设置marker的坐标
        markerOptions.title(locate.getMemberName());  // 设置marker的标题
        markerOptions.snippet(locate.getGeo());  // 设置marker的详细信息
        markerOptions.setInfoWindowOffset(0, -3);
        if (status == 0) {
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_offline_marker));
        } else {
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_online_marker));
        }
        marker = aMap.addMarker(markerOptions);
        marker.setObject(locate);  // 将自定义对象与标识绑定, 之后可以直接从标识中取出所绑定的对象。
    }

    /**
     * A null or empty string only shows the no-safe-zone toast. Otherwise getCenterPoint runs
     * first, and drawSafeZone follows only if centerPoint is non-null at that point. Called on the
     * UI thread, runOnUiThread parses immediately, so on first load a first vertex that fails to
     * parse leaves centerPoint null and no fence is drawn.
     */
    private void initSurface(String LoandLastr) {
        if (TextUtils.isEmpty(LoandLastr)) {
            String msg = getString(R.string.no_safezone);
            ToastUtils.show(this, msg);
            return;
        } else {
            int length = LoandLastr.length();
            if (length > 0) {
                getCenterPoint(LoandLastr);
                if (centerPoint != null) {
                    drawSafeZone(LoandLastr);
                }

            }
        }
    }

    /**
     * Uses only the first vertex as the center, not an average. For example
     * "120.1,30.2;120.3,30.4" gives centerPoint latitude 30.2, longitude 120.1, and the camera
     * moves there without changing zoom.
     */
    private void getCenterPoint(final String verticesStr) {
        if (TextUtils.isEmpty(verticesStr) || verticesStr.length() == 0) {
            String msg = getString(R.string.pickpoint_todraw_safezone);
            ToastUtils.show(this, msg);
            return;
        }
        final String[] points = verticesStr.split(";");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Splitting a non-empty string on ";" yields at least one element, so this branch
                // is taken whenever the method gets here.
                if (points.length > 0) {
                    try {
                        // Index 1 is latitude and index 0 is longitude. A pair without a comma
                        // is skipped like an unreadable number.
                        double lat = Double.parseDouble(points[0].split(",")[1]);
                        double lng = Double.parseDouble(points[0].split(",")[0]);
                        centerPoint = new LatLng(lat, lng);
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Parses every "lng,lat" vertex into the polygon, then appends the first vertex again to close
     * the ring. For example "120.1,30.2;120.3,30.2;120.3,30.4" yields four points, the last equal
     * to the first, before the polygon is added.
     */
    private void drawSafeZone(final String verticesStr) {
        if (TextUtils.isEmpty(verticesStr) || verticesStr.length() == 0) {
            return;
        } else {
            if (aMap == null) {
                init();
            }
            final String[] vertices = verticesStr.split(";");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int len = vertices.length;
                    if (len > 0) {
                        polygonSafezone = new PolygonOptions()
                                .fillColor(Color.argb(66, 249, 249, 103))
                                .strokeColor(Color.argb(80, 254, 134, 24)).
                                        strokeWidth(5);
                        for (int i = 0; i < len; i++) {
                            try {
                                double lat = Double.parseDouble(vertices[i].split(",")[1]);
                                double lng = Double.parseDouble(vertices[i].split(",")[0]);
                                polygonSafezone.add(new LatLng(lat, lng));
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                                // A single unreadable vertex abandons the whole polygon; the
                                // options built so far are never added to the map.
                                return;
                            }
                        }
                        //结束点
                        try {
                            // Vertex 0 has already parsed in the loop, so this parse succeeds. The
                            // camera frames it at zoom 17, tilt 30 and bearing 0.
                            double lat = Double.parseDouble(vertices[0].split(",")[1]);
                            double lng = Double.parseDouble(vertices[0].split(",")[0]);
                            polygonSafezone.add(new LatLng(lat, lng));
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                    new LatLng(lat, lng), zoomLevel, 30, 0
                            )));
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                        aMap.addPolygon(polygonSafezone); //围栏

                    }
                }
            });
        }

    }

    /**
     * Remembers the marker for onMapClick and pans to it. Returning true consumes the tap, so the
     * SDK's default marker handling does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        mMarker = marker;
        mMarker.showInfoWindow();
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        return true;
    }

    /**
     * Grows the marker from 1.0 to 1.2 scale over 600 ms. When the animation ends, it adds a new
     * marker with the "_2" icon variant chosen by mTourLocate's status, built from the shared
     * markerOptions, so it sits at the position of the last marker added.
     */
    private void setAnim(final Marker marker) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f);
        scaleAnimation.setDuration(600);
        //设置动画
        marker.setAnimation(scaleAnimation);
        marker.startAnimation();
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                int status = mTourLocate.getIsOnline();
                if (status == 0) {
                    aMap.addMarker(markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_offline_marker_2)));
                } else {
                    aMap.addMarker(markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_online_marker_2)));
                }

            }
        });

    }

    /**
     * Inflates a fresh layout on every call and fills it from the LocationEntity bound in
     * addMarkersToMap; it supplies the whole window, so getInfoContents is not used.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View mInfoWindow = getLayoutInflater().inflate(R.layout.custom_window, null);
        LocationEntity bean = (LocationEntity) marker.getObject();
        render(mInfoWindow, bean);
        return mInfoWindow;
    }

    /**
     * memberName is read as comma-separated parts whose first part is "name|phone". For example
     * "Ann|555,x" gives name "Ann" and phone "555". The first part must contain "|": without it
     * indexOf returns -1 and substring(0, -1) throws. A blank name shows the visitors label
     * instead.
     */
    private View render(View infoWindow, LocationEntity bean) {

        TextView tv_name = (TextView) infoWindow.findViewById(R.id.tv_name);
        TextView tv_status = infoWindow.findViewById(R.id.tv_status);
        ImageView iv_battery = infoWindow.findViewById(R.id.iv_battery);
        TextView tv_battery = infoWindow.findViewById(R.id.tv_battery);
        TextView tv_lastonline = infoWindow.findViewById(R.id.tv_lastonline);
        TextView tv_phone = infoWindow.findViewById(R.id.tv_phone);
        TextView tv_lastlocate = infoWindow.findViewById(R.id.tv_lastlocate);
        TextView tv_locatetype = infoWindow.findViewById(R.id.tv_locatetype);
        TextView tv_address = infoWindow.findViewById(R.id.tv_address);

        String memberName = bean.getMemberName();
        String member_name = "";
        String[] resArr = memberName.split(",");
        if (resArr.length > 0) {
            member_name = resArr[0];
        }
        String name = member_name.substring(0, member_name.indexOf("|"));
        if (name.trim().isEmpty()) {
            tv_name.setText(getString(R.string.visitors));
        } else {
            tv_name.setText(name);
        }
        phone = member_name.substring(member_name.indexOf("|") + 1);
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phone)) {
                    String msg = getString(R.string.empty_phone);
                    ToastUtils.show(FenceAty.this, msg);
                    return;
                }
                // Confirming asks for CALL_PHONE with code 3. AndPermission shows its rationale
                // dialog when one is needed, and the outcome arrives in permissionListener.
                new D3AlertDialog.Builder(FenceAty.this)
                        .setTitleText(getString(R.string.call_num_title))
                        .setContentText(getString(R.string.call_num) + phone + " ?")
                        .setRightButtonText(getString(R.string.ok))
                        .setTopIcon(R.mipmap.ic_call)
                        .setOnclickListener(new D3AlertDialog.DialogOnClickListener() {
                            @Override
                            public void clickLeftButton(View view) {

                            }

                            @Override
                            public void clickRightButton(View view) {
                                AndPermission.with(FenceAty.this)
                                        .requestCode(REQ_CODE_PERMISSION_PHONE)
                                        .permission(Manifest.permission.CALL_PHONE)
                                        .callback(permissionListener)
                                        .rationale(new RationaleListener() {
                                            @Override
                                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                                AndPermission.rationaleDialog(FenceAty.this, rationale).show();
                                            }
                                        }).start();
                            }
                        }).build().show();
            }
        });

        // The percentage text is set first. Then 1–20 shows low, 21–50 half, 51–99 normal, 100
        // full and 0 empty, while -1 shows the charging icon and replaces the text. For example 35
        // shows "35%" with the half icon. Other values keep the layout's default icon.
        int battery = bean.getBattery();
        tv_battery.setText(String.format("%d%%", battery));
        if (battery > 0 && battery <= 20) {
            iv_battery.setImageResource(R.drawable.ic_battery_low);
        } else if (battery > 20 && battery <= 50) {
            iv_battery.setImageResource(R.drawable.ic_battery_half);
        } else if (battery > 50 && battery < 100) {
            iv_battery.setImageResource(R.drawable.ic_battery);
        } else if (battery == 100) {
            iv_battery.setImageResource(R.drawable.ic_battery_full);
        } else if (battery == -1) {
            iv_battery.setImageResource(R.drawable.ic_battery_charging);
            tv_battery.setText(R.string.charging);
        } else if (battery == 0) {
            iv_battery.setImageResource(R.drawable.ic_battery_empty);
        }
        // Any status containing the literal RFID marker text shows the RFID label and any other
        // non-empty status shows GPS; an empty status leaves the layout text.
        String type = bean.getGpsStatus();
        if (!TextUtils.isEmpty(type)) {
            if (type.contains("RFID定位")) {
                tv_locatetype.setText(getString(R.string.rfid));
            } else {
                tv_locatetype.setText(getString(R.string.gps));
            }
        }
        if (bean.getIsOnline() == 0) {
            tv_status.setText(getString(R.string.offline));
        } else {
            tv_status.setText(getString(R.string.online));
        }
        // A blank address becomes an empty string after the prefix; getGeo must not be null, since
        // trim is called on it directly.
        String geo = bean.getGeo().trim().isEmpty() ? "" : bean.getGeo();
        tv_address.setText(new StringBuilder().append(getString(R.string.locate_prefix)).append(geo).toString());
        String online = bean.getUpdateTime();
        tv_lastonline.setText(new StringBuilder().append(getString(R.string.lastonlinetime)).append(online).toString());
        String loc_time = bean.getGpsTime();
        tv_lastlocate.setText(new StringBuilder().append(getString(R.string.lastlocatetime)).append(loc_time).toString());
        return infoWindow;
    }

    /**
     * A grant for code 3 dials the phone field as it stands at that moment; results for other
     * codes are ignored.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_PHONE:
                    callPhone(phone);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_PHONE:
                    ToastUtils.show(FenceAty.this, getString(R.string.msg_phone_failed));
                    break;

                default:
                    break;
            }
            // Once the user has permanently denied the permission, a dialog sends them to app
            // settings, tagged with REQ_CODE_SETTING.
            if (AndPermission.hasAlwaysDeniedPermission(FenceAty.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(FenceAty.this, REQ_CODE_SETTING).show();
            }
        }
    };

    /**
     * ACTION_CALL dials immediately instead of opening the dialer, so it is reached only after
     * CALL_PHONE is granted in permissionListener.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri uri = Uri.parse("tel:" + phone);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Returns null because getInfoWindow already provides the complete window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Tapping an open info window closes it, and tapping a closed one opens it.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
    }

    /**
     * Closes only the info window opened by the last marker tap; windows opened through
     * onInfoWindowClick on other markers stay open.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mMarker != null && mMarker.isInfoWindowShown()) {
            mMarker.hideInfoWindow();
        }

    }

    /**
     * onPause destroyed the location client, so activate with the saved listener builds and starts
     * a new one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        activate(mSavedListener);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * References are dropped after mapView.onDestroy so no map objects are used once the map is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mapView = null;
        aMap = null;
        marker = null;
        markerOptions = null;
        polygonSafezone = null;
    }

    /**
     * Every fix, including failed ones, is forwarded to the map's listener. Only error code 0
     * recenters the camera at zoom 17 and then stops the client, so the 1000 ms interval yields
     * one recentering per start. Other codes are only logged.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (mListener != null) {
                mListener.onLocationChanged(aMapLocation);
            }
            if (aMapLocation.getErrorCode() == 0) {
                LatLng myLatLng = new LatLng(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoomLevel));
                mLocationClient.stopLocation();
            } else {
                Log.e("AMapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Always stores the incoming listener, but builds a client only when none exists: high
     * accuracy, 1000 ms interval, address lookup, started at once. While a client is alive, later
     * calls only swap mListener.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(1000);
            mLocationOption.setNeedAddress(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
            mSavedListener = mListener;
        }
    }

    /**
     * Clears mListener, then stops and destroys the client and nulls it, so the next activate
     * builds a fresh client.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

}
