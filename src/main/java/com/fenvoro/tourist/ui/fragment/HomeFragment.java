/*
 * Shows a tour group's tracked devices on an AMap map with a custom tile layer, along with the
 * phone user's own position and three tabs for online, offline and all devices. Each device
 * refresh posts the same GettTerminalViewList request with the app token and user name. The JSON
 * retObj array is parsed into LocationEntity lists, counted by isOnline to label the tabs, and
 * turned into markers that carry their entity for the info window. Refreshes come from tab
 * selection, the refresh button, a 30-second Timer relayed through mHandler, and a MAP_REFRESH
 * broadcast; these paths clear the map and re-add the tiles first. The timer, location client and
 * receiver run between onResume and onPause, and a marker click pauses the timer until the map is
 * tapped.
 */
package com.fenvoro.tourist.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseFragment;
import com.fenvoro.tourist.d3dialog.D3AlertDialog;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.entity.LocationEntity;
import com.fenvoro.tourist.entity.TabEntity;
import com.fenvoro.tourist.ui.activity.FenceListAty;
import com.fenvoro.tourist.ui.activity.LoginActivity;
import com.fenvoro.tourist.ui.activity.MessageAty;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This one object serves as the map's location source, location listener, marker-click and
 * info-window-click handler, info-window adapter and map-tap handler. setUpMap, setAmap and
 * activate register it, so none of these callbacks fire before init has run.
 */
public class HomeFragment extends BaseFragment implements
        LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener {

    // 定义 Map 变量
    private MapView mapView;
    // 声明 AMap 对象
    private AMap aMap;
    // 定位需要的声明
    private LocationSource.OnLocationChangedListener mListener, mSavedListener;
    private AMapLocationClientOption mLocationOption;//定位参数
    /**
     * Null whenever location is inactive. activate creates it, and deactivate destroys and nulls
     * it, which is what lets the next activate build a fresh client with its options.
     */
    public AMapLocationClient mLocationClient = null;
    // 瓦片图地址
    private static final String url = "https://files.tiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png";
    // 缩放倍数
    private static final float zoomLevel = 15;
    /**
     * One MarkerOptions object is reused for every marker. Each adder overwrites position, title,
     * snippet, offset and icon before addMarker, so a new adder must set all of them or it
     * inherits the previous device's values.
     */
    private MarkerOptions markerOptions;
    /**
     * Last marker added by any adder; it is used here only to attach the entity with setObject.
     */
    private Marker marker;
    @BindView(R.id.iv_map_locate)
    ImageView ivMapLocate;
    @BindView(R.id.tv_content)
    AppCompatTextView tvContent;
    /**
     * These lists hold one isOnline value per device only so that their sizes can be read as the
     * online and offline counts. A status of 0 counts as offline and any other value as online.
     */
    private ArrayList<Integer> mOnlineDev = new ArrayList<>();
    private ArrayList<Integer> mOfflineDev = new ArrayList<>();

    @BindView(R.id.iv_fence)
    AppCompatImageView ivFence;
    @BindView(R.id.iv_refresh)
    AppCompatImageView ivRefresh;
    @BindView(R.id.iv_loc)
    AppCompatImageView ivLoc;
    @BindView(R.id.tl_dev)
    CommonTabLayout mTlDev;
    /**
     * Selected tab: 0 online, 1 offline, 2 all. onTabSelect sets it, and the timer, refresh button
     * and broadcast read it, so they redraw the same subset.
     */
    private int index;
    /**
     * Backing list for the tab labels. Every path that calls setTabData first clears it and adds
     * exactly three entries: online, offline, total.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    Unbinder unbinder;
    /**
     * The timer and its task exist only between getRePosition and getStop. getStop nulls both so
     * the next getRePosition creates a new pair, since a cancelled Timer cannot be scheduled
     * again.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds counter that is only written and logged. getRePosition resets it to 30 and each tick
     * adds 30, so after two ticks it reads 90.
     */
    private int count;
    /**
     * Full device list from the latest response. refreshDev, getData, getOnline and getMarkerData
     * each replace it.
     */
    private ArrayList<LocationEntity> mTourLocEntity;//在线、离线、所有
    /**
     * Assigned only in getMarkerData's online branch, from the whole response;
     * addOnlineMarkersToMap applies the online filter per entity.
     */
    private ArrayList<LocationEntity> mOnlineTour; //在线
    /**
     * Assigned by getOffline and getMarkerData's offline branch, also holding every device;
     * addOfflineMarkersToMap applies the filter.
     */
    private ArrayList<LocationEntity> mOfflineTour; //离线
    /**
     * Last entity handed to a marker adder; each drawing loop assigns it just before the call.
     */
    private LocationEntity mTourLocate;
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * A no-argument Handler runs on the looper of the thread that constructed the fragment. The
     * Timer thread therefore only sends message 1 here, and the map work happens in handleMessage
     * rather than on the timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getMyLoc();
                    break;
            }
        }
    };

    /**
     * Timer-driven redraw of the selected tab. aMap.clear removes the tile overlay along with the
     * markers, so getTile must follow it. The null check skips ticks after onDestroy has released
     * the map.
     */
    private void getMyLoc() {
        if (aMap != null) {
            aMap.clear();
            getTile();
            getMarkerData(index);
        }
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        // mapView.onCreate must run before init, because init calls getMap on this view and
        // configures the returned map.
        mapView = (MapView) view.findViewById(R.id.map);

        mapView.onCreate(savedInstanceState);

        init();

        // The loading dialog opened here is closed by dismissDialog at the top of getOnline's
        // response callback, whatever the retCode.
        loadingDialog();

        // The first load draws the online tab, matching index's initial 0. No clear is needed
        // because the map only holds the tile layer from setUpMap.
        getOnline();

        // Starts the 30-second redraw timer. onResume calls getRePosition again, and its null
        // check keeps a single timer.
        getRePosition();
        // Selecting a tab stores its position and redraws the map for that subset; reselecting the
        // current tab does nothing.
        mTlDev.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                index = position;
                onRefresh(index);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        return view;
    }

    /**
     * Clears the map and adds the tile layer again, then sends two requests to the same endpoint.
     * refreshDev only updates the tab counts; the per-tab call draws markers. Nothing is done until
     * the map exists.
     */
    private void onRefresh(int index) {
        if (aMap != null) {

            aMap.clear();
            getTile();
            refreshDev();
            // Each branch posts its own request. getOnline also relabels the tabs and enables or
            // dims the refresh and locate buttons, while getOffline and getData only add markers.
            switch (index) {
                case 0:
                    getOnline();
                    break;
                case 1:
                    getOffline();
                    break;
                case 2:
                    getData();
                    break;
            }
        }
    }

    /**
     * The map is fetched and configured only while aMap is null, so calling init again does not
     * add a second tile layer or register the listeners twice. The header text and bell icon are
     * set on every call.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        tvContent.setText("全团定位");
        ivMapLocate.setImageResource(R.mipmap.ic_bell);
    }


    /**
     * Initial map setup: adds the tiles, configures the location layer, hides the built-in locate
     * and zoom buttons, shows the compass and scale, disables rotation, and registers this
     * fragment for marker, info-window and map-click events.
     */
    private void setUpMap() {

        getTile();
        setAmap();//设置定位区域
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);//控制放大缩小按钮是否显示
        aMap.getUiSettings().setCompassEnabled(true);//显示指南针
        aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例尺
        aMap.getUiSettings().setRotateGesturesEnabled(false);//旋转
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMapClickListener(this);

    }

    /**
     * Adds a 256-by-256 tile layer. The URL pattern's three %d fields are filled in the order
     * zoom, x, y, so tile x=3, y=5 at zoom 15 becomes .../15/3/5.png. If a URL cannot be built,
     * the exception is printed and null is returned for that tile. Tiles are cached in memory and
     * in a fixed external-storage folder, each cache sized 100000.
     */
    private void getTile() {

        aMap.setMapTextZIndex(2);
        aMap.addTileOverlay(new TileOverlayOptions()
                .tileProvider(new UrlTileProvider(256, 256) {
                    @Override
                    public URL getTileUrl(int x, int y, int zoom) {
                        try {
                            return new URL(String.format(url, zoom, x, y));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                })
                .diskCacheEnabled(true)
                .diskCacheDir("/storage/emulated/0/amap/cache")
                .diskCacheSize(100000)
                .memoryCacheEnabled(true)
                .memCacheSize(100000));

    }

    /**
     * Replaces the default location dot with ic_gps_point and gives the accuracy circle a fully
     * transparent stroke and fill (alpha 0), so only the icon shows. Enabling the location layer
     * with this fragment as source makes AMap call activate, which starts the location client.
     */
    private void setAmap() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_gps_point));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式

    }

    @OnClick(R.id.iv_alarm_setting)
    void alarmInfo() {
        // Opens the message screen on top of the host activity.
        Intent intent = new Intent(_mActivity, MessageAty.class);
        _mActivity.startActivity(intent);
    }

    @OnClick(R.id.iv_fence)
    void fence() {
        // Opens the fence list screen on top of the host activity.
        Intent intent = new Intent(_mActivity, FenceListAty.class);
        _mActivity.startActivity(intent);
    }

    @OnClick(R.id.iv_refresh)
    void refresh() {
        // Redraws the selected tab at once, using the same clear, tiles and getMarkerData sequence
        // as the timer.
        if (aMap != null) {

            aMap.clear();
            getTile();
            getMarkerData(index);
        }
        // The rotation runs 0 to 720 degrees in 1000 ms and repeats once, so one tap turns the
        // button four full times over 2 seconds. The animation plays even when the map has been
        // released.
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(1);

        ivRefresh.startAnimation(rotateAnimation);
    }

    @OnClick(R.id.iv_loc)
    void locate() {
        // Restarts positioning on the existing client. onLocationChanged stops it again after the
        // next successful fix and recentres the camera. Does nothing while location is
        // deactivated.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    /**
     * Fetches the device list only to relabel the tabs. It adds no markers and leaves the refresh
     * and locate buttons as they are.
     */
    private void refreshDev() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GettTerminalViewList", "GettTerminalViewList", params, new MyResponseListener(getActivity(), new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                // The loading dialog is closed on any response. The getView check then drops
                // responses that arrive after onDestroyView, when the bound views are unbound.
                dismissDialog();
                if (null != obj && getView() != null) {
                    int result = obj.optInt("retCode");
                    // retCode 0 is success, -1 is a failure whose retMsg is toasted, and -2 opens
                    // a blocking dialog leading to LoginActivity. Any other code is ignored. A
                    // missing retCode reads as 0 through optInt and is handled as success.
                    switch (result) {
                        case 0:
                            JSONArray jsonArray = obj.optJSONArray("retObj");
                            // A missing or non-array retObj becomes "[]", which Gson parses to an
                            // empty list, so the size-zero labels are shown.
                            String resObj = jsonArray == null ? "[]" : jsonArray.toString();
                            if (!TextUtils.isEmpty(resObj)) {
                                if (mTourLocEntity != null) {
                                    mTourLocEntity.clear();
                                }
                                mTourLocEntity = new Gson().fromJson(resObj, new TypeToken<List<LocationEntity>>() {
                                }.getType());

                                int size = mTourLocEntity.size();
                                mOnlineDev.clear();
                                mOfflineDev.clear();
                                // With no devices, all three labels read zero.
                                if (size == 0) {
                                    mTabEntities.clear();
                                    mTabEntities.add(new TabEntity("在线设备[ 0 ]"));
                                    mTabEntities.add(new TabEntity("离线设备[ 0 ]"));
                                    mTabEntities.add(new TabEntity("总设备[ " + size + " ]"));
                                    mTlDev.setTabData(mTabEntities);
                                } else {
                                    // Example: five devices with isOnline 1, 0, 1, 2, 0 give
                                    // online 3, offline 2 and total 5, shown as 在线设备[ 3 ], 离线设备[ 2
                                    // ] and 总设备[ 5 ].
                                    for (int i = 0; i < size; i++) {
                                        LocationEntity entity = mTourLocEntity.get(i);
                                        int status = entity.getIsOnline();
                                        if (status == 0) {//离线
                                            mOfflineDev.add(status);
                                        } else {//在线
                                            mOnlineDev.add(status);
                                        }
                                    }
                                    final int onSize = mOnlineDev.size();
                                    final int offSize = mOfflineDev.size();
                                    // runOnUiThread runs the Runnable immediately when already on
                                    // the UI thread and posts it otherwise. onSize, offSize and
                                    // size are effectively final locals captured by the Runnable.
                                    _mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTabEntities.clear();
                                            mTabEntities.add(new TabEntity("在线设备[ " + onSize + " ]"));
                                            mTabEntities.add(new TabEntity("离线设备[ " + offSize + " ]"));
                                            mTabEntities.add(new TabEntity("总设备[ " + size + " ]"));
                                            mTlDev.setTabData(mTabEntities);
                                        }
                                    });
                                }
                            }
                            break;
                        // On failure, the counts and labels are reset to zero before the server's
                        // message is shown.
                        case -1:
                            mTabEntities.clear();
                            mOnlineDev.clear();
                            mOfflineDev.clear();
                            mTabEntities.add(new TabEntity("在线设备[ 0 ]"));
                            mTabEntities.add(new TabEntity("离线设备[ 0 ]"));
                            mTabEntities.add(new TabEntity("总设备[ 0 ]"));
                            mTlDev.setTabData(mTabEntities);

                            String msgFailed = obj.optString("retMsg");
                            ToastUtils.show(_mActivity, msgFailed);
                            break;
                        case -2:
                            // Non-cancelable single-button dialog showing the msg_invalid text.
                            // Its button dismisses the dialog and starts LoginActivity with
                            // FLAG_ACTIVITY_CLEAR_TOP, which removes any activities stacked above
                            // an existing LoginActivity in the task.
                            new NormalAlertDialog.Builder(_mActivity)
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
                                            Intent intent = new Intent(_mActivity, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build().show();
                            break;
                    }


                }
            }
        }));

    }

    /**
     * 所有设备
     */
    private void getData() {
        // All-devices tab: one marker per device, with the online or offline icon and without the
        // zero-coordinate check the other adders apply. Tabs and buttons are left unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GettTerminalViewList", "GettTerminalViewList", params, new MyResponseListener(getActivity(), new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (null != obj && getView() != null) {
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0:
                            JSONArray jsonArray = obj.optJSONArray("retObj");
                            String resObj = jsonArray == null ? "[]" : jsonArray.toString();
                            if (!TextUtils.isEmpty(resObj)) {
                                mTourLocEntity = new Gson().fromJson(resObj, new TypeToken<List<LocationEntity>>() {
                                }.getType());

                                int size = mTourLocEntity.size();
                                if (size != 0) {
                                    for (LocationEntity entity : mTourLocEntity) {
                                        mTourLocate = entity;
                                        addMarkersToMap(mTourLocate);
                                    }
                                }
                            }
                            break;
                        // Failure here only toasts the message; unlike getOnline and refreshDev,
                        // the labels are not reset.
                        case -1:

                            String msgFailed = obj.optString("retMsg");
                            ToastUtils.show(_mActivity, msgFailed);
                            break;
                        case -2:
                            new NormalAlertDialog.Builder(_mActivity)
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
                                            Intent intent = new Intent(_mActivity, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build().show();
                            break;
                    }
                }
            }
        }));

    }

    /**
     * Used for the online tab and the first load. It counts devices for the labels, enables or
     * dims refresh and locate, then offers every device to addOnlineMarkersToMap. That adder keeps
     * only devices with isOnline above 0 and non-zero coordinates.
     */
    private void getOnline() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GettTerminalViewList", "GettTerminalViewList", params, new MyResponseListener(getActivity(), new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (null != obj && getView() != null) {
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0:
                            JSONArray jsonArray = obj.optJSONArray("retObj");
                            String resObj = jsonArray == null ? "[]" : jsonArray.toString();
                            if (!TextUtils.isEmpty(resObj)) {
                                mTourLocEntity = new Gson().fromJson(resObj, new TypeToken<List<LocationEntity>>() {
                                }.getType());

                                final int size = mTourLocEntity.size();
                                // With no devices, a toast asks for devices to be added, and
                                // refresh and locate are dimmed to alpha 0.4 and disabled. The tab
                                // labels keep their previous text in this branch.
                                if (size == 0) {
                                    String msg = "旅游团无设备，请在游客管理添加设备";
                                    ToastUtils.show(getActivity(), msg);
                                    _mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivRefresh.setAlpha((float) 0.4);
                                            ivRefresh.setEnabled(false);
                                            ivLoc.setAlpha((float) 0.4);
                                            ivLoc.setEnabled(false);
                                        }
                                    });
                                } else {
                                    // When the group has devices, the buttons return to full alpha
                                    // and are enabled again, undoing any earlier dimming.
                                    _mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivRefresh.setAlpha((float) 1);
                                            ivRefresh.setEnabled(true);
                                            ivLoc.setAlpha((float) 1);
                                            ivLoc.setEnabled(true);
                                        }
                                    });
                                    mOfflineDev.clear();
                                    mOnlineDev.clear();
                                    for (int i = 0; i < size; i++) {
                                        LocationEntity entity = mTourLocEntity.get(i);
                                        int status = entity.getIsOnline();
                                        if (status == 0) {//离线
                                            mOfflineDev.add(status);
                                        } else {//在线
                                            mOnlineDev.add(status);
                                        }
                                    }

                                    final int onSize = mOnlineDev.size();
                                    final int offSize = mOfflineDev.size();

                                    _mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTabEntities.clear();
                                            mTabEntities.add(new TabEntity("在线设备[ " + onSize + " ]"));
                                            mTabEntities.add(new TabEntity("离线设备[ " + offSize + " ]"));
                                            mTabEntities.add(new TabEntity("总设备[ " + size + " ]"));
                                            mTlDev.setTabData(mTabEntities);
                                        }
                                    });

                                    // Markers are added on the calling thread right after the
                                    // label update is handed to runOnUiThread.
                                    for (LocationEntity entity : mTourLocEntity) {
                                        mTourLocate = entity;
                                        addOnlineMarkersToMap(mTourLocate);
                                    }
                                }
                            }
                            break;
                        case -1:
                            mTabEntities.clear();
                            mOnlineDev.clear();
                            mOfflineDev.clear();
                            mTabEntities.add(new TabEntity("在线设备[ 0 ]"));
                            mTabEntities.add(new TabEntity("离线设备[ 0 ]"));
                            mTabEntities.add(new TabEntity("总设备[ 0 ]"));
                            mTlDev.setTabData(mTabEntities);
                            // The failure branch also resets the in-memory counts so the zero
                            // labels match them.
                            String msgFailed = obj.optString("retMsg");
                            ToastUtils.show(_mActivity, msgFailed);
                            break;
                        case -2:
                            new NormalAlertDialog.Builder(_mActivity)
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
                                            Intent intent = new Intent(_mActivity, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build().show();
                            break;
                    }
                }
            }
        }));

    }

    /**
     * Offline tab: parses every device into mOfflineTour and lets addOfflineMarkersToMap keep
     * those with isOnline 0 and non-zero coordinates. Tabs, counts and buttons are not touched.
     */
    private void getOffline() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GettTerminalViewList", "GettTerminalViewList", params, new MyResponseListener(getActivity(), new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (null != obj && getView() != null) {
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0:
                            JSONArray jsonArray = obj.optJSONArray("retObj");
                            String resObj = jsonArray == null ? "[]" : jsonArray.toString();
                            if (!TextUtils.isEmpty(resObj)) {
                                mOfflineTour = new Gson().fromJson(resObj, new TypeToken<List<LocationEntity>>() {
                                }.getType());

                                int size = mOfflineTour.size();
                                if (size != 0) {
                                    for (LocationEntity entity : mOfflineTour) {
                                        mTourLocate = entity;
                                        addOfflineMarkersToMap(mTourLocate);
                                    }
                                }
                            }
                            break;
                        case -1:
                            // Failure only toasts retMsg; the labels keep their last values.
                            String msgFailed = obj.optString("retMsg");
                            ToastUtils.show(_mActivity, msgFailed);
                            break;
                        case -2:
                            new NormalAlertDialog.Builder(_mActivity)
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
                                            Intent intent = new Intent(_mActivity, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build().show();
                            break;
                    }
                }
            }
        }));
    }

    /**
     * Marker whose info window the last click opened. onMapClick uses it to close that window and
     * restart the timer.
     */
    Marker mMarker;


    /**
     * 在地图上添加marker，所有设备
     */
    private void addMarkersToMap(LocationEntity entity) {

        // The shared options are created lazily because onDestroy nulls them.
        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
        }

        // The entity's getBaiDuLa and getBaiDuLo values are used directly as latitude and
        // longitude.
        LatLng latLng = new LatLng(entity.getBaiDuLa(), entity.getBaiDuLo());
        String title = entity.getMemberName();
        String snippet = entity.getGeo();

        markerOptions.position(latLng);
        markerOptions.title(title);
        markerOptions.snippet(snippet);
        markerOptions.setInfoWindowOffset(0, -3);

        // isOnline 0 picks the offline icon; any other value picks the online icon.
        int status = entity.getIsOnline();
        if (status == 0) {//离线
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_offline_marker));
        } else {//在线
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_online_marker));
        }
        // setObject stores the entity on the marker; getInfoWindow reads it back with a cast to
        // fill the window.
        marker = aMap.addMarker(markerOptions);
        marker.setObject(entity);
    }

    /**
     * 仅在线设备
     */

    private void addOnlineMarkersToMap(LocationEntity entity) {

        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
        }

        // The entity is skipped if either coordinate is exactly 0.0. For example, (0.0, 116.4)
        // gets no marker.
        if (entity.getBaiDuLa() != 0.0 && entity.getBaiDuLo() != 0.0) {

            LatLng latLng = new LatLng(entity.getBaiDuLa(), entity.getBaiDuLo());

            String title = entity.getMemberName();
            String snippet = entity.getGeo();
            markerOptions.position(latLng);
            markerOptions.title(title);
            markerOptions.snippet(snippet);
            markerOptions.setInfoWindowOffset(0, -3);

            int status = entity.getIsOnline();
            // Only isOnline above 0 is drawn here. A negative value passes neither this check nor
            // the offline adder's == 0 check.
            if (status > 0) {//在线
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_online_marker));
                marker = aMap.addMarker(markerOptions);
                marker.setObject(entity);
            }
        }
    }

    /**
     * 仅离线设备
     */

    private void addOfflineMarkersToMap(LocationEntity entity) {

        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
        }
        // Same zero-coordinate rule as the online adder: a 0.0 in either value means no marker.
        if (entity.getBaiDuLa() != 0.0 && entity.getBaiDuLo() != 0.0) {
            LatLng latLng = new LatLng(entity.getBaiDuLa(), entity.getBaiDuLo());
            String title = entity.getMemberName();
            String snippet = entity.getGeo();
            markerOptions.position(latLng);
            markerOptions.title(title);
            markerOptions.snippet(snippet);
            markerOptions.setInfoWindowOffset(0, -3);

            int status = entity.getIsOnline();
            // Only isOnline exactly 0 is drawn here.
            if (status == 0) {//离线
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_offline_marker));
                marker = aMap.addMarker(markerOptions);
                marker.setObject(entity);
            }
        }
    }


    // 每30秒刷新一次设备位置
    private void getRePosition() {
        // count is reset even when a timer already runs. The null check means the calls from
        // onCreateView, onResume and onMapClick never start a second timer.
        count = 30;
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    count = count + 30;
                    Log.e("Home ", "" + count);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            };
            // The first tick comes after 30 seconds, then one every 30 seconds. Fixed-rate
            // scheduling runs late ticks back to back to catch up after a stall, and each tick
            // only posts message 1 to mHandler.
            mTimer.scheduleAtFixedRate(mTimerTask, 30 * 1000, 30 * 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings. Later network callbacks check getView() != null so
        // they skip these views once the fragment's view is destroyed.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView lifecycle calls mirror the fragment's own, as the map view requires.
        mapView.onResume();
        // Restarts location after onPause's deactivate. It passes mSavedListener because
        // deactivate cleared mListener.
        activate(mSavedListener);
        getRePosition();

        // The MAP_REFRESH receiver is registered here and unregistered in onPause, so broadcasts
        // are handled only while the fragment is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvoro.tourist.MAP_REFRESH");
        receiver = new MapRefreshReceiver();
        _mActivity.registerReceiver(receiver, intentFilter);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops location (destroying the client) and the timer, so no positioning or periodic
        // redraw runs while paused; onResume restarts both.
        mapView.onPause();
        deactivate();
        getStop();
        // receiver is nulled after unregistering, so a later onPause without an onResume in
        // between does not unregister it again.
        if (null != receiver) {
            _mActivity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView writes its own state into the same bundle that a recreated fragment passes
        // to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling aMap makes the checks in getMyLoc, refresh, onRefresh and the receiver skip
        // their work. removeCallbacksAndMessages drops a refresh tick queued before the timer was
        // cancelled.
        mapView.onDestroy();
        mapView = null;
        aMap = null;
        marker = null;
        markerOptions = null;
        getStop();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels and nulls the timer and its task, and does nothing for fields already null. onPause,
     * onDestroy and onMarkerClick can therefore each call it in any order.
     */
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

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Forwarding the location to mListener draws the location dot. A fix with error code 0
        // moves the camera there at zoom 15 and stops the client. With the 1000 ms interval, the
        // client therefore keeps polling only while fixes fail, and each failure is logged.
        if (aMapLocation != null) {
            if (mListener != null) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            }

            if (aMapLocation.getErrorCode() == 0) {
                LatLng myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoomLevel));
                mLocationClient.stopLocation();
            } else {
                Log.e("AMapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 定位激活回调函数
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is stored on every call, but the client is built only when none exists. A
        // second activate therefore swaps the callback without restarting positioning.
        mListener = listener;
        if (mLocationClient == null) {

            mLocationClient = new AMapLocationClient(_mActivity);
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            // High-accuracy mode with reverse geocoding; one update per 1000 ms until
            // onLocationChanged stops the client.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(1000);
            //设置为true，返回逆地理编码信息
            mLocationOption.setNeedAddress(true);
            mLocationClient.setLocationOption(mLocationOption);

            // 启动定位
            mLocationClient.startLocation();
            // mSavedListener is captured only when a client is built, and deactivate leaves it
            // set, so it survives the pause.
            mSavedListener = mListener;
        }

    }

    @Override
    public void deactivate() {
        // Called by AMap and by onPause. It destroys the client rather than only stopping it, so
        // the next activate must rebuild the client and apply the options again.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so this method itself shows the info window and pans
        // to the marker. The timer is stopped because its redraw calls aMap.clear, which would
        // remove the marker and its open window; onMapClick restarts it.
        mMarker = marker;
        marker.showInfoWindow();
        //移动指定的位置到屏幕中心
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        getStop();
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh custom_window is inflated every time a window is shown and is filled from the
        // LocationEntity stored with setObject.
        View mInfoWindow = getActivity().getLayoutInflater().inflate(R.layout.custom_window, null);
        LocationEntity bean = (LocationEntity) marker.getObject();
        render(mInfoWindow, bean);
        return mInfoWindow;
    }

    /**
     * Fills one info window from an entity and stores its phone in the phone field. The call
     * dialog and the permission callback read that field later, so opening another marker's window
     * replaces the number.
     */
    private View render(View infoWindow, final LocationEntity bean) {
        TextView tv_name = (TextView) infoWindow.findViewById(R.id.tv_name);
        TextView tv_status = (TextView) infoWindow.findViewById(R.id.tv_status);
        ImageView iv_battery = (ImageView) infoWindow.findViewById(R.id.iv_battery);
        TextView tv_battery = (TextView) infoWindow.findViewById(R.id.tv_battery);
        TextView tv_lastonline = (TextView) infoWindow.findViewById(R.id.tv_lastonline);
        TextView tv_phone = (TextView) infoWindow.findViewById(R.id.tv_phone);
        TextView tv_lastlocate = (TextView) infoWindow.findViewById(R.id.tv_lastlocate);
        TextView tv_locatetype = (TextView) infoWindow.findViewById(R.id.tv_locatetype);
        TextView tv_address = (TextView) infoWindow.findViewById(R.id.tv_address);

        // 成员名格式为 "姓名,电话"
        String memberName = bean.getMemberName();
        // "A,B" gives name A and phone B; "A" gives name A and a null phone. Three or more parts
        // leave name empty and phone as it was.
        String[] resArr = memberName.split(",");
        String name = "";
        if (resArr.length > 0 && resArr.length <= 2) {
            name = resArr[0];
            phone = resArr.length > 1 ? resArr[1] : null;
        }
        if (name == null) {
            tv_name.setText(getString(R.string.visitors));
        } else {
            tv_name.setText(name);
        }


        // With no phone, tapping the phone line shows a toast. Otherwise a dialog asks for
        // confirmation, and its right button requests CALL_PHONE under request code 3, showing
        // AndPermission's rationale dialog when asked for one. The left button does nothing.
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phone)) {
                    String msg = getString(R.string.empty_phone);
                    ToastUtils.show(_mActivity, msg);
                } else {
                    new D3AlertDialog.Builder(_mActivity)
                            .setTitleText(
                                    getString(R.string.call_num_title))
                            .setContentText(
                                    getString(R.string.call_num) + phone + " ?")
                            .setRightButtonText(getString(R.string.ok))
                            .setTopIcon(R.mipmap.ic_call)
                            .setOnclickListener(
                                    new D3AlertDialog.DialogOnClickListener() {
                                        @Override
                                        public void clickLeftButton(
                                                View view) {
                                        }
                                        @Override
                                        public void clickRightButton(
                                                View view) {
                                            AndPermission.with(_mActivity)
                                                    .requestCode(
                                                            REQ_CODE_PERMISSION_PHONE)
                                                    .permission(
                                                            Manifest.permission.CALL_PHONE)
                                                    .callback(
                                                            permissionListener)
                                                    .rationale(
                                                            new RationaleListener() {
                                                                @Override
                                                                public void showRequestPermissionRationale(
                                                                        int requestCode,
                                                                        Rationale rationale) {
                                                                    AndPermission
                                                                            .rationaleDialog(
                                                                                    _mActivity,
                                                                                    rationale)
                                                                            .show();
                                                                }
                                                            }).start();
                                        }
                                    }).build().show();
                }
            }
        });


        // The text shows the raw value with a percent sign; the icon bands are 1–20 low, 21–50
        // half, 51–99 normal and 100 full. For example, 35 shows "35%" with the half icon. -1
        // shows the charging icon and text, and 0 shows the empty icon. Any other value, such as
        // 150, keeps the layout's default icon.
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


        // A gpsStatus containing "RFID定位" shows the rfid string, and any other non-empty value
        // shows gps. An empty value leaves the layout's text.
        String type = bean.getGpsStatus();
        if (!TextUtils.isEmpty(type)) {
            if (type.contains("RFID定位")) {
                tv_locatetype.setText(getString(R.string.rfid));
            } else {
                tv_locatetype.setText(getString(R.string.gps));
            }
        }
        // isOnline 0 shows offline; every other value shows online.
        if (bean.getIsOnline() == 0) {
            tv_status.setText(getString(R.string.offline));
        } else {
            tv_status.setText(getString(R.string.online));
        }

        // An empty address clears the field; otherwise it is shown after the locate_prefix string.
        // The two time fields below follow the same pattern.
        String geo = bean.getGeo();
        if (TextUtils.isEmpty(geo)) {
            tv_address.setText("");
        } else {
            tv_address.setText(getString(R.string.locate_prefix) + geo);
        }

        String online = bean.getUpdateTime();
        if (TextUtils.isEmpty(online)) {
            tv_lastonline.setText("");
        } else {
            tv_lastonline.setText(getString(R.string.lastonlinetime) + online);
        }

        String locTime = bean.getUplineDatetime();
        if (TextUtils.isEmpty(locTime)) {
            tv_lastlocate.setText("");
        } else {
            tv_lastlocate.setText(getString(R.string.lastlocatetime) + locTime);
        }

        return infoWindow;
    }

    /**
     * Request code 3 ties the permission callback to the phone call; 4 is passed to the settings
     * dialog shown after a permanent denial.
     */
    private static final int REQ_CODE_PERMISSION_PHONE = 3;
    private static final int REQ_CODE_SETTING = 4;
    /**
     * Written by render and read by the call dialog and by permissionListener.onSucceed.
     */
    String phone;
    /**
     * Rotates a view about its own centre (0.5, 0.5 relative to itself) from 0 to 720 degrees.
     * refresh sets the duration and repeat count before each start.
     */
    RotateAnimation rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * AndPermission calls this back for the CALL_PHONE request. Both methods switch on the request
     * code, so other codes cause no call or toast. The always-denied check in onFailed still runs
     * for any code.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {

            switch (requestCode) {
                case REQ_CODE_PERMISSION_PHONE:
                    callPhone(phone);
                    break;
            }

        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            switch (requestCode) {
                case REQ_CODE_PERMISSION_PHONE:
                    ToastUtils.show(_mActivity, getString(R.string.msg_phone_failed));
                    break;
            }

            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(_mActivity, deniedPermissions)) {
                // 用默认的提示语。
                AndPermission.defaultSettingDialog(_mActivity, REQ_CODE_SETTING).show();
            }
        }
    };

    private void callPhone(String phone) {
        // ACTION_CALL starts the call without a dialler step and requires CALL_PHONE, which is why
        // this is reached only from permissionListener.onSucceed.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri uri = Uri.parse("tel:" + phone);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow already returns a complete view, so AMap uses that instead of these
        // contents.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Clicking an open window hides it, and clicking a hidden one shows it again.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map closes the window opened by the last marker click and restarts the timer
        // that onMarkerClick stopped. If no window is showing, the timer is left as it is.
        if (mMarker != null) {
            if (mMarker.isInfoWindowShown()) {
                mMarker.hideInfoWindow();
                getRePosition();
            }
        }
    }

    /**
     * Redraw used by the refresh button, the timer and the broadcast. It refreshes counts, labels
     * and button states, reselects tab index after the labels are rebuilt, and draws the markers
     * for that tab.
     */
    private void getMarkerData(final int index) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GettTerminalViewList", "GettTerminalViewList", params, new MyResponseListener(getActivity(), new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (null != obj && getView() != null) {
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0:
                            JSONArray jsonArray = obj.optJSONArray("retObj");
                            String resObj = jsonArray == null ? "[]" : jsonArray.toString();
                            if (!TextUtils.isEmpty(resObj)) {
                                if (mTourLocEntity != null) {
                                    mTourLocEntity.clear();
                                }
                                mTourLocEntity = new Gson().fromJson(resObj, new TypeToken<List<LocationEntity>>() {
                                }.getType());

                                int size = mTourLocEntity.size();
                                mOnlineDev.clear();
                                mOfflineDev.clear();
                                // With zero devices, the labels all read zero, the current tab is
                                // kept, and refresh and locate are dimmed and disabled.
                                if (size == 0) {
                                    mTabEntities.clear();
                                    mTabEntities.add(new TabEntity("在线设备[ 0 ]"));
                                    mTabEntities.add(new TabEntity("离线设备[ 0 ]"));
                                    mTabEntities.add(new TabEntity("总设备[ " + size + " ]"));
                                    mTlDev.setTabData(mTabEntities);
                                    mTlDev.setCurrentTab(index);
                                    _mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivRefresh.setAlpha((float) 0.4);
                                            ivRefresh.setEnabled(false);
                                            ivLoc.setAlpha((float) 0.4);
                                            ivLoc.setEnabled(false);
                                        }
                                    });
                                } else {
                                    for (int i = 0; i < size; i++) {
                                        LocationEntity entity = mTourLocEntity.get(i);
                                        int status = entity.getIsOnline();
                                        if (status == 0) {//离线
                                            mOfflineDev.add(status);
                                        } else {//在线
                                            mOnlineDev.add(status);
                                        }
                                    }
                                    final int onSize = mOnlineDev.size();
                                    final int offSize = mOfflineDev.size();
                                    _mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTabEntities.clear();
                                            mTabEntities.add(new TabEntity("在线设备[ " + onSize + " ]"));
                                            mTabEntities.add(new TabEntity("离线设备[ " + offSize + " ]"));
                                            mTabEntities.add(new TabEntity("总设备[ " + size + " ]"));
                                            mTlDev.setTabData(mTabEntities);
                                            mTlDev.setCurrentTab(index);
                                            ivRefresh.setAlpha((float) 1);
                                            ivRefresh.setEnabled(true);
                                            ivLoc.setAlpha((float) 1);
                                            ivLoc.setEnabled(true);
                                        }
                                    });
                                    // Tabs 0 and 1 reparse the same JSON into a new list and rely
                                    // on the adder to filter, skipping drawing when that tab's
                                    // count is zero. Any other index draws every device.
                                    if (index == 0) {
                                        if (onSize != 0) {
                                            mOnlineTour = new Gson().fromJson(resObj, new TypeToken<List<LocationEntity>>() {
                                            }.getType());
                                            for (LocationEntity entity : mOnlineTour) {
                                                mTourLocate = entity;
                                                addOnlineMarkersToMap(mTourLocate);
                                            }
                                        }
                                    } else if (index == 1) {
                                        if (offSize != 0) {
                                            mOfflineTour = new Gson().fromJson(resObj, new TypeToken<List<LocationEntity>>() {
                                            }.getType());
                                            for (LocationEntity entity : mOfflineTour) {
                                                mTourLocate = entity;
                                                addOfflineMarkersToMap(mTourLocate);
                                            }
                                        }
                                    } else {

                                        for (LocationEntity entity : mTourLocEntity) {
                                            mTourLocate = entity;
                                            addMarkersToMap(mTourLocate);
                                        }
                                    }
                                }
                            }
                            break;
                        // On failure, labels and counts drop to zero and the selected tab is
                        // restored before the message is toasted.
                        case -1:
                            mTabEntities.clear();
                            mOnlineDev.clear();
                            mOfflineDev.clear();
                            mTabEntities.add(new TabEntity("在线设备[ 0 ]"));
                            mTabEntities.add(new TabEntity("离线设备[ 0 ]"));
                            mTabEntities.add(new TabEntity("总设备[ 0 ]"));
                            mTlDev.setTabData(mTabEntities);
                            mTlDev.setCurrentTab(index);
                            String msgFailed = obj.optString("retMsg");
                            ToastUtils.show(_mActivity, msgFailed);
                            break;
                        case -2:
                            new NormalAlertDialog.Builder(_mActivity)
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
                                            Intent intent = new Intent(_mActivity, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build().show();
                            break;
                    }
                }
            }
        }));

    }

    /**
     * Redraws the selected tab when the MAP_REFRESH action arrives, using the same clear, tiles
     * and getMarkerData sequence. Nothing is done after the map has been released.
     */
    class MapRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.fenvoro.tourist.MAP_REFRESH")) {
                if (aMap != null) {
                    aMap.clear();
                    getTile();
                    getMarkerData(index);
                }
            }
        }

    }

    /**
     * Non-null only between onResume and onPause.
     */
    private MapRefreshReceiver receiver;

}
