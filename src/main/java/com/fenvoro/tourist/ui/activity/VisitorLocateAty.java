/*
 * Shows one tracked visitor on an AMap map over a custom tile layer and refreshes their position
 * every 30 seconds. onCreate sets up the map and buttons, then getData sends two server requests
 * keyed by the tsn intent extra: one fills the shared battery field, and the other parses a
 * LocEntity and places a marker whose info window is built by getInfoWindow and render. A Timer
 * posts to mHandler, whose handler clears the map, re-adds the tiles and calls getData again on
 * the main thread. The device's own position comes from an AMapLocationClient that the map starts
 * through activate and that onPause tears down in deactivate.
 */
package com.fenvoro.tourist.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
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
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.google.gson.Gson;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.d3dialog.D3AlertDialog;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.entity.LocEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 游客定位页面
 */
public class VisitorLocateAty extends BaseActivity implements LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
    private MapView mapView;
    private AMap aMap;

    private LocationSource.OnLocationChangedListener mListener;
    public AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Shared zoom for the initial camera, the visitor marker camera and the own-position camera,
     * so all three views open at level 17.
     */
    private float zoomLevel = 17f;
    /**
     * Visitor identifier read from the launching intent; it is sent as Code in the battery request
     * and as both Code and tsn in the location request.
     */
    private String tsn;
    private LocEntity locationInfo;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Only feeds the timer's log line: it is reset to 30 in getRePosition and grows by 30 per
     * tick, so the first tick logs 60.
     */
    private int count;

    /**
     * Starts at 0 until the battery reply arrives, so an info window drawn earlier shows "0%" with
     * the empty icon; render reads it on every draw.
     */
    private int battery;
    private AppCompatImageView ivRefresh;
    private AppCompatImageView ivLoc;
    /**
     * Reused for every marker added; each call to addMarkersToMap overwrites its position, title,
     * snippet and icon before adding.
     */
    MarkerOptions markerOptions;
    /**
     * Points at the most recently added marker; onMapClick and the battery callback use it to hide
     * or redraw its info window.
     */
    private Marker aMarker;

    /**
     * Tile address template filled as zoom, x, y in that order by getTileUrl.
     */
    private static final String url = "https://files.maptiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png";

    /**
     * Created during construction on the main thread, so it runs handleMessage there; this lets
     * the timer's background thread trigger map work safely on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getMyLoc();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * aMap.clear removes the tile overlay along with the markers, so getTile must run again before
     * getData adds the fresh marker.
     */
    private void getMyLoc() {
        if (aMap != null) {
            aMap.clear();
            getTile();
            getData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_visitor_locate);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs its own onCreate with the saved state before getMap is called in init.
        mapView.onCreate(savedInstanceState);
        tsn = getIntent().getStringExtra("tsn");
        init();
        // The loading dialog is closed by dismissDialog in whichever of the two getData replies
        // arrives first.
        loadingDialog();
        getData();
        // The first timed refresh comes 30 seconds after this; the first position comes from the
        // getData call just above.
        getRePosition();
    }

    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        AppCompatTextView tv_title = (AppCompatTextView) findViewById(R.id.tv_content);
        tv_title.setText(getString(R.string.locate));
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
        // Two full turns about the icon centre; with a repeat count of 2 the animation plays three
        // times, one second each, for three seconds of spin.
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 720f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh calls getData without clearing the map first, unlike the timed
                // refresh in getMyLoc.
                getData();
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(2);
                ivRefresh.startAnimation(rotateAnimation);
            }
        });

        ivLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mLocationClient) {
                    // Requests one more own-position fix; onLocationChanged stops the client again
                    // after a successful fix. It does nothing while deactivate has left the client
                    // null.
                    mLocationClient.startLocation();
                }
            }
        });

        if (aMap != null) {
            // Applies the default zoom before any data arrives; later camera moves in
            // addMarkersToMap and onLocationChanged set the zoom again.
            aMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }
    }

    private void setUpMap() {
        getTile();
        setAmap();
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//不显示自带的回到当前位置按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);//不显示自带的放大缩小按钮
        aMap.getUiSettings().setCompassEnabled(true);//指南针
        aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例尺
        aMap.getUiSettings().setRotateGesturesEnabled(false);//不允许旋转

        //设置点击监听事件
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件
        aMap.setOnInfoWindowClickListener(this);// 绑定infowindow监听
        aMap.setOnMapClickListener(this);
    }

    /**
     * 自定义瓦片图层
     */
    private void getTile() {
        // Raises map text labels above the custom tile layer so place names stay readable over the
        // tiles.
        aMap.setMapTextZIndex(2);
        // Tiles are 256 by 256 pixels; each request formats the template, so zoom 17, x 100, y 50
        // yields ".../Tile/10180/17/100/50.png".
        aMap.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
                    @Override
                    public URL getTileUrl(int x, int y, int zoom) {
                        try {
                            return new URL(String.format(url, zoom, x, y));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failure while building the URL is only logged, and null tells the
                        // provider there is no tile for that cell.
                        return null;
                    }
                }).
                diskCacheEnabled(true).
                diskCacheDir("/storage/emulated/0/amap/cache").
                diskCacheSize(100000).
                memoryCacheEnabled(true).
                memCacheSize(100000));
    }

    /**
     * 设置我的位置样式及类型
     */
    private void setAmap() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_point));          //自定义定位蓝点图标
        // Alpha 0 makes the accuracy circle's border and fill fully transparent, so only the
        // custom icon shows.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));          //精度范围的圆形边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));          //精度范围的圆形边框填充色
        aMap.setMyLocationStyle(myLocationStyle);
        // Registering this activity as the location source makes the map call activate and
        // deactivate, which create and destroy mLocationClient.
        aMap.setLocationSource(this);                                // 设置定位监听
        aMap.setMyLocationEnabled(true);                           // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);                     //设置定位类型
    }

    /**
     * 获取数据
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Code", tsn);
        // Both requests share this map. The battery request carries Code and token, and tsn is put
        // into the same map just before the location request is sent.
        params.put("token", MyApp.getInstance().getToken());
        MyApp.post("GetBatteryBytsnCode", "GetBatteryBytsnCode", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    int result = obj.optInt("retCode");
                    // Only retCode 0 is handled here; any other code leaves battery at its
                    // previous value.
                    switch (result) {
                        case 0:
                            JSONObject jsonObject = obj.optJSONObject("retObj");
                            String resObj = jsonObject.optString("Battery");
                            if (!TextUtils.isEmpty(resObj)) {
                                // Kept as a field, not passed along, because render reads it
                                // whenever AMap redraws the info window.
                                battery = Integer.parseInt(resObj);
                                // The location reply may have drawn the window first: draw it again.
                                if (aMarker != null && aMarker.isInfoWindowShown()) {
                                    aMarker.showInfoWindow();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }));
        params.put("tsn", tsn);
        //获取游客位置接口
        MyApp.post("GetLoactionLastNyTsn", "get_location", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0:
                            JSONObject jsonObject = obj.optJSONObject("retObj");
                            // The whole retObj JSON is handed to Gson, so LocEntity field names
                            // must match the server's keys.
                            String resObj = jsonObject.toString();
                            if (!TextUtils.isEmpty(resObj)) {
                                locationInfo = new Gson().fromJson(resObj, LocEntity.class);
                                if (locationInfo == null) {
                                    String msg = getString(R.string.no_loc_data);
                                    // When no entity can be built, both map buttons are dimmed to
                                    // 40% and disabled, since there is no visitor to refresh or
                                    // follow.
                                    ToastUtils.show(VisitorLocateAty.this, msg);
                                    // runOnUiThread runs the block at once if already on the UI
                                    // thread and posts it otherwise, so the button changes always
                                    // happen there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivRefresh.setAlpha(0.4f);
                                            ivRefresh.setEnabled(false);
                                            ivLoc.setAlpha(0.4f);
                                            ivLoc.setEnabled(false);
                                        }
                                    });
                                    break;
                                }

                                if (null != locationInfo.getIsOnline()) {
                                    final String onlineStatus = locationInfo.getIsOnline();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // As with the marker icon, "0" (offline) disables the
                                            // buttons. Any other non-null value re-enables them. A
                                            // null status leaves them as they were.
                                            if (onlineStatus.equals("0")) {
                                                ivRefresh.setAlpha(0.4f);
                                                ivRefresh.setEnabled(false);
                                                ivLoc.setAlpha(0.4f);
                                                ivLoc.setEnabled(false);
                                            } else {
                                                ivRefresh.setAlpha(1f);
                                                ivRefresh.setEnabled(true);
                                                ivLoc.setAlpha(1f);
                                                ivLoc.setEnabled(true);
                                            }
                                        }
                                    });
                                }

                                // Runs whatever the online status, so an offline visitor still
                                // gets a marker, drawn with the offline icon.
                                addMarkersToMap(locationInfo);
                            }
                            break;
                        // -2 is handled as an expired session: the dialog cannot be dismissed by
                        // back or outside taps, so the only way on is its button, which opens
                        // LoginActivity.
                        case -2:
                            new NormalAlertDialog.Builder(VisitorLocateAty.this)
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
                                            Intent intent = new Intent(VisitorLocateAty.this, LoginActivity.class);
                                            // CLEAR_TOP removes activities above an existing
                                            // LoginActivity in the task, so back does not return
                                            // to this screen.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build().show();
                            break;
                        case -1:
                            // -1 shows the server's retMsg text as the error to the user.
                            String msg_failed = obj.optString("retMsg");
                            ToastUtils.show(VisitorLocateAty.this, msg_failed);
                            break;
                        default:
                            break;
                    }
                }
            }
        }));
    }

    /**
     * 往地图上添加标注
     */
    private void addMarkersToMap(LocEntity locationInfo) {
        //地理坐标点
        LatLng latLng = new LatLng(locationInfo.getGLa(), locationInfo.getGLo());
        // An empty status or any value other than "0" gets the online icon; only the exact string
        // "0" counts as offline.
        String status = locationInfo.getIsOnline();

        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
        }
        markerOptions.position(latLng);
        // Shifts the info window 3 pixels upward relative to the marker's anchor.
        markerOptions.setInfoWindowOffset(0, -3);// 设置信息窗口位置
        markerOptions.title(locationInfo.getTName());
        markerOptions.snippet(locationInfo.getGeoInfo());

        //按状态设置不同图标
        if (!TextUtils.isEmpty(status) && "0".equals(status)) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_offline_marker));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_online_marker));
        }

        // Moves the camera to the visitor at zoom 17 with a 30 degree tilt and north up, with no
        // animation.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoomLevel, 30, 0)));
        aMarker = aMap.addMarker(markerOptions);
        // getInfoWindow reads this object back to fill the window, so the marker must carry its
        // LocEntity before showInfoWindow runs.
        aMarker.setObject(locationInfo);// 自定义InfoWindow Object，在自定义当前commonInfoWindow的内容用
        aMarker.showInfoWindow();
    }

    /**
     * 标注点击事件回调接口
     *
     * @param marker
     * @return 点击marker后地图是否移动到marker位置，true=不移动，false=移动
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Toggles rather than always showing, so a second tap on the marker closes its window.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        // Returning true tells AMap the click is consumed, so its default handling is skipped and
        // the animateCamera above is the only camera move.
        return true;
    }


    /**
     * 监听所添加标注的InfoWindow点击事件
     *
     * @param marker
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the window itself closes it, since it is normally showing when tapped.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
    }

    /**
     * 自定义InfoWindow
     *
     * @param marker
     * @return 自定义InfoWindow的外框 view
     */
    @Override
    public View getInfoWindow(final Marker marker) {

        // A new view is inflated on every call, so each redraw (for example after a battery
        // update) reflects the current fields.
        View mInfoWindow = getLayoutInflater().inflate(
                R.layout.custom_window, null);
        LocEntity bean = (LocEntity) marker.getObject();
        render(mInfoWindow, bean);// 对控件进行数据绑定和事件绑定
        return mInfoWindow;
    }

    String phone;

    /**
     * 对InfoWindow内的控件进行数据绑定和事件绑定
     *
     * @param infoWindow 已经渲染的ui view
     * @param bean       位置信息实体对象
     */
    private View render(final View infoWindow, LocEntity bean) {
        TextView tv_name = (TextView) infoWindow.findViewById(R.id.tv_name);
        TextView tv_status = (TextView) infoWindow.findViewById(R.id.tv_status);
        ImageView iv_battery = (ImageView) infoWindow.findViewById(R.id.iv_battery);
        TextView tv_battery = (TextView) infoWindow.findViewById(R.id.tv_battery);
        TextView tv_lastonline = (TextView) infoWindow.findViewById(R.id.tv_lastonline);
        TextView tv_phone = (TextView) infoWindow.findViewById(R.id.tv_phone);
        TextView tv_lastlocate = (TextView) infoWindow.findViewById(R.id.tv_lastlocate);
        TextView tv_locatetype = (TextView) infoWindow.findViewById(R.id.tv_locatetype);
        TextView tv_address = (TextView) infoWindow.findViewById(R.id.tv_address);

        // The server packs name and phone into TName separated by a comma. "Guest,12345" gives
        // name "Guest" and phone "12345", while "Guest" gives phone null. With three or more
        // parts, name stays empty and phone keeps its previous value.
        String name = "";
        String tName = bean.getTName();
        String[] resArr = tName.split(",");
        if (resArr.length > 0 && resArr.length <= 2) {
            name = resArr[0];
            // 名称中可能不带电话
            phone = resArr.length > 1 ? resArr[1] : null;
        }

        if (name == null) {
            tv_name.setText(getString(R.string.visitors));
        } else {
            tv_name.setText(name);
        }

        // The listener reads the phone field at click time, and the permission callback reads it
        // again when placing the call.
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phone)) {
                    String msg = getString(R.string.empty_phone);
                    ToastUtils.show(VisitorLocateAty.this, msg);
                } else {
                    new D3AlertDialog.Builder(VisitorLocateAty.this)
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
                                    //手机权限授权操作
                                    AndPermission.with(VisitorLocateAty.this)
                                            .requestCode(REQ_CODE_PERMISSION_PHONE)
                                            .permission(Manifest.permission.CALL_PHONE)
                                            .callback(permissionListener)
                                            .rationale(new RationaleListener() {
                                                @Override
                                                public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                                    AndPermission.rationaleDialog(VisitorLocateAty.this, rationale).show();
                                                }
                                            }).start();

                                }

                            })
                            .build()
                            .show();
                }
            }
        });

        // Formats the plain percentage: battery 35 shows "35%". The charging case below replaces
        // this text.
        tv_battery.setText(String.format("%d%%", battery));
        // Ranges: 1 to 20 low, 21 to 50 half, 51 to 99 normal, 100 full, -1 charging and 0 empty.
        // Any other value (above 100 or below -1) leaves the layout's default image.
        if (battery > 0 && battery <= 20) {
            //低电量
            iv_battery.setImageResource(R.drawable.ic_battery_low);
        } else if (battery > 20 && battery <= 50) {
            //半电量
            iv_battery.setImageResource(R.drawable.ic_battery_half);
        } else if (battery > 50 && battery < 100) {
            //适量
            iv_battery.setImageResource(R.drawable.ic_battery);
        } else if (battery == 100) {
            //满电
            iv_battery.setImageResource(R.drawable.ic_battery_full);
        } else if (battery == -1) {
            //正在充电中
            iv_battery.setImageResource(R.drawable.ic_battery_charging);
            tv_battery.setText(R.string.charging);
        } else if (battery == 0) {
            //无电量
            iv_battery.setImageResource(R.drawable.ic_battery_empty);
        }

        String type = bean.getStatus();
        if (!TextUtils.isEmpty(type)) {
            // Any status text containing that marker is shown as RFID positioning, and every other
            // non-empty status as GPS. An empty status leaves the layout text unchanged.
            if (type.contains("RFID定位")) {
                tv_locatetype.setText(getString(R.string.rfid));
            } else {
                tv_locatetype.setText(getString(R.string.gps));
            }
        }

        // Null becomes "", so a missing status shows as online, matching the online icon chosen in
        // addMarkersToMap.
        String mStatus = bean.getIsOnline() == null ? "" : bean.getIsOnline();
        if ("0".equals(mStatus)) {
            tv_status.setText(getString(R.string.offline));
        } else {
            tv_status.setText(getString(R.string.online));
        }

        // Empty text fields are set to "" rather than left alone, so the label prefix never
        // appears without a value.
        String geo = bean.getGeoInfo() == null ? "" : bean.getGeoInfo();
        if (TextUtils.isEmpty(geo)) {
            tv_address.setText("");
        } else {
            tv_address.setText(getString(R.string.locate_prefix) + geo);
        }

        String online = bean.getOnlineTime();
        if (TextUtils.isEmpty(online)) {
            tv_lastonline.setText("");
        } else {
            tv_lastonline.setText(getString(R.string.lastonlinetime) + online);
        }

        String locTime = bean.getGPSTime();
        if (TextUtils.isEmpty(locTime)) {
            tv_lastlocate.setText("");
        } else {
            tv_lastlocate.setText(getString(R.string.lastlocatetime) + locTime);
        }

        return infoWindow;
    }

    private void callPhone(String phone) {
        // ACTION_CALL dials at once without a confirmation screen, so it needs the CALL_PHONE
        // permission requested before it is reached.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri uri = Uri.parse("tel:" + phone);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 自定义InfoWindow内容
     *
     * @param marker
     * @return 自定义InfoWindow内的view,通过自定义getInfoWindow自定义InfoWindow的外框 View
     */
    @Override
    public View getInfoContents(Marker marker) {
        // Returning null is fine because getInfoWindow already supplies the whole window, so AMap
        // does not ask for contents.
        return null;
    }

    /**
     * 启动定时器，定时更新游客位置
     */
    private void getRePosition() {
        count = 30;

        // The null check keeps repeated calls from starting a second timer; getStop resets the
        // field so a later call could start a new one.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so no map work happens here; it only posts
                    // message 1 for mHandler to handle on the main thread.
                    count = count + 30;
                    Log.e("visitor ", "" + count);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            };
            // First run after 30 seconds, then every 30 seconds. Fixed-rate scheduling tries to
            // catch up on missed runs after a delay.
            mTimer.scheduleAtFixedRate(mTimerTask, 30 * 1000, 30 * 1000);
        }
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
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Tears down the location client on every pause; mLocationClient stays null until the map
        // calls activate again.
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
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stopping the timer first and then clearing queued messages keeps any pending tick from
        // calling getMyLoc on a destroyed map.
        getStop();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void getStop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Request code matched in both callbacks below to tell this phone permission apart;
     * REQ_CODE_SETTING identifies the settings screen opened after a permanent denial.
     */
    private static final int REQ_CODE_PERMISSION_PHONE = 3;
    private static final int REQ_CODE_SETTING = 4;

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_PHONE:
                    // Uses the phone field last set by render, which is the number shown in the
                    // confirmation dialog.
                    callPhone(phone);
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_PHONE:
                    String msg_phone_failed = getString(R.string.msg_phone_failed);
                    ToastUtils.show(VisitorLocateAty.this, msg_phone_failed);
                    break;
            }

            // When the user has chosen never to be asked again, the system dialog no longer
            // appears, so the settings screen is offered instead.
            if (AndPermission.hasAlwaysDeniedPermission(VisitorLocateAty.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(VisitorLocateAty.this, REQ_CODE_SETTING).show();
            }
        }
    };

    /**
     * 点击地图时隐藏信息窗口
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (aMarker != null && aMarker.isInfoWindowShown()) {
            aMarker.hideInfoWindow();
        }
    }

    /**
     * 定位结果回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // mListener is null after deactivate; the check skips drawing the blue dot while still
            // handling the fix.
            if (mListener != null) {
                //显示系统小蓝点
                mListener.onLocationChanged(aMapLocation);
            }
            // Error code 0 means success. The camera then jumps to the user's own position, which
            // replaces the visitor view set by addMarkersToMap if it arrives later.
            if (aMapLocation.getErrorCode() == 0) {
                LatLng myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                //定位成功回调信息，设置相关消息
                Log.e("myLatLng ===>> ", myLatLng.toString());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoomLevel));

                //接收到定位后停止定位服务
                mLocationClient.stopLocation();
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AMapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 激活定位 相当于显示小蓝点
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The client is built once per activation; a repeated activate only swaps the listener and
        // does not restart positioning.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            //设置定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置返回地址信息
            mLocationOption.setNeedAddress(true);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位 相当于隐藏小蓝点
     */
    @Override
    public void deactivate() {
        //当小蓝点为隐藏时mListener置为空
        mListener = null;
        if (mLocationClient != null) {
            //定位请求停止
            mLocationClient.stopLocation();
            //停止定位后，本地定位服务不会被销毁。如果要销毁定位客户端资源
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }
}
