/*
 * Shows where each team member was last located on an AMap map drawn over custom URL tiles, with
 * one marker per member, a details panel on marker click and a phone dialog from that panel.
 * onCreate sets up the map and fetches the member list once; the locate button posts a request to
 * the server and starts a Timer whose ticks reach the main thread through mHandler, refreshing the
 * markers every ten seconds for a fixed window. The "status" value in the "data" preferences
 * records whether such a window is running (1) or idle (2), so the button state survives restarts.
 * The activity is also the map's LocationSource, feeding the map's own-position dot from AMap
 * network fixes.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMarkerClickListener;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog.OnSweetClickListener;
import com.fenvoro.tourist.bean.TourLocationEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PhoneUtils;
import com.fenvoro.tourist.utils.TimeUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.InfoCustomWindow;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TourLocateAty extends BaseActivity implements LocationSource,
		AMapLocationListener, OnMarkerClickListener {
	private MapView mapView; // 地图控件
	private AMap aMap; // 地图对象
	private MarkerOptions markerOptions; // 地图标记的参数对象
	private Marker marker = null; // 地图标记
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to the map only
	 * while it is set.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Replaced by each getData reply; mTourLocate ends as the last entity of that list.
	 */
	private ArrayList<TourLocationEntity> mTourLocEntity; // 所有用户实体
	private TourLocationEntity mTourLocate; // 单个用户实体
	private ImageView iv_map_locate;
	private ImageView btn_maptype;// 地图切换

	/**
	 * Applied after every successful fix, so it replaces the 17.45 zoom set in init once the first
	 * fix arrives.
	 */
	private static final float zoomLevel = 15;

	private InfoCustomWindow infoBoard;
	private TileOverlayOptions tileOverlay; // the custom tiles, added again after each aMap.clear()

	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Tick counter for the polling window, written by the Timer thread and reset to 30 by
	 * getPosition.
	 */
	private int count;
	private static final int MAX_TIME = 90;

	/**
	 * The three placeholders are filled in the order zoom, x, y by getTileUrl.
	 */
	private static final String url = "https://tiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png";

	/**
	 * Runs on the main thread: what 1 refreshes the markers, what 2 ends the polling window
	 * started by getPosition.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getMyLoc();
				break;
			case 2:
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				// Status 2 marks the window as over; onCreate reads it to choose the button state.
				SharedPreferences prefs = getSharedPreferences("data",
						MODE_PRIVATE);
				prefs.edit().putInt("status", 2).apply();
				setLocation();
				break;
			}
		}
	};

	private void getMyLoc() {
		if (aMap != null) {
			// Clearing first keeps markers from piling up, since getData adds a fresh marker for
			// every entity on each poll; clear removes the tile layer too, so it is added again.
			aMap.clear();
			aMap.addTileOverlay(tileOverlay);
			getData();
		}
	}

	/**
	 * Re-enables the locate button at the end of a window, with the same click behaviour that init
	 * installs.
	 */
	private void setLocation() {
		iv_map_locate.setEnabled(true);
		iv_map_locate.setImageResource(R.drawable.ic_location);
		iv_map_locate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setGPS();
				iv_map_locate.setEnabled(false);
				iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
				SharedPreferences prefs = getSharedPreferences("data",
						MODE_PRIVATE);
				prefs.edit().putInt("status", 1).apply();
				getPosition();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_tour_locate);

		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		init();
		SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);
		// Defaults to 2 when never written; a stored 1 shows the button disabled until the window
		// begun in onResume sends its end message.
		int type = prefs.getInt("status", 2);
		if (type == 2) {
			iv_map_locate.setEnabled(true);
			iv_map_locate.setImageResource(R.drawable.ic_location);
		} else {
			iv_map_locate.setEnabled(false);
			iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
		}
		// The dialog is dismissed in getData's reply callback.
		loadingDialog();
		getData();
	}

	private void init() {
		TextView tv_title = (TextView) findViewById(R.id.tv_map_title);
		tv_title.setText(getString(R.string.all_tour_locate));
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		infoBoard = (InfoCustomWindow) findViewById(R.id.infoboard);

		iv_map_locate = (ImageView) findViewById(R.id.iv_map_locate);
		iv_map_locate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setGPS();
				iv_map_locate.setEnabled(false);
				iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
				SharedPreferences prefs = getSharedPreferences("data",
						MODE_PRIVATE);
				prefs.edit().putInt("status", 1).apply();
				getPosition();
			}
		});

		// 地图切换
		btn_maptype = (ImageView) findViewById(R.id.btn_maptype);
		if (aMap != null) {
			aMap.animateCamera(CameraUpdateFactory.zoomTo(17.45f));
		}
		btn_maptype.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click toggles between the normal and satellite map types.
				if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
					aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				} else {
					aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				}
			}
		});
	}

	/**
	 * Posts the team id to "SetTeamHandGps"; the reply only dismisses the dialog and shows a
	 * toast.
	 */
	private void setGPS() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamID", MyApp.getInstance().getTsn());
		MyApp.post("SetTeamHandGps", "SetTeamHandGps", params,
				new MyResponseListener(this, new VolleyCallback() {

					@Override
					public void onResponse(JSONObject obj) {
						dismissDialog();
						if (obj != null) {
							String result = obj.optString("d");
							if (result != null) {
								// The tip toast appears only for this exact success text; any
								// other text shows nothing.
								if ("设置成功".equals(result)) {
									String msg = getString(R.string.tour_tips);
									ToastUtils.show(TourLocateAty.this, msg);
								}
							} else {
								String msg = getString(R.string.generic_error);
								ToastUtils.show(TourLocateAty.this, msg);
							}
						}
					}
				}));
	}

	/**
	 * Must run before any marker is added, because it builds tileOverlay, which getMyLoc adds
	 * again after every clear.
	 */
	private void setUpMap() {
		aMap.setMapTextZIndex(2);
		tileOverlay = new TileOverlayOptions()
				.tileProvider(new UrlTileProvider(256, 256) {
					@Override
					public URL getTileUrl(int x, int y, int zoom) {
						Log.e("getTileUrl ", "X: " + x + "; Y: " + y
								+ "; Zoom:" + zoom);
						URL url = null;
						try {
							url = new URL(String.format(
									TourLocateAty.url, zoom, x, y));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return url;
					}
				}).diskCacheEnabled(true).diskCacheDir("/storage/emulated/0/amap/cache").diskCacheSize(100000)
				.memoryCacheEnabled(true).memCacheSize(100000);
		aMap.addTileOverlay(tileOverlay);
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_location_marker));// 设置定位蓝点的Icon图标方法，需要用到transparent的图片
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		aMap.setMyLocationStyle(myLocationStyle);
		// This makes the map call activate and deactivate on this activity.
		aMap.setLocationSource(this);// 设置定位资源
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮
		aMap.getUiSettings().setCompassEnabled(true);// 设置指南针
		aMap.getUiSettings().setScaleControlsEnabled(true);// 设置比例尺
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位类型
		aMap.setOnMarkerClickListener(this);
	}

	// 30秒后开始，每10秒刷新一次位置，计数到MAX_TIME后停止
	private void getPosition() {
		// Trace: the first tick is 30 s after scheduling; ticks at 30, 40, 50, 60 and 70 s raise
		// count to 40 through 80 and send what 1; the tick at 80 s reaches 90 and sends nothing;
		// the tick at 90 s sends what 2, which cancels the timer.
		count = 30;
		// A running timer is kept, so calling again only resets count and extends the current
		// window.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					if (count < MAX_TIME) {
						count = count + 10;
						Log.e("count ", "" + count);
						if (count != MAX_TIME) {
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					} else {
						count = 30;
						Log.e("count2 ", "" + count);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			};
			// 30000 ms initial delay, then a tick every 10000 ms.
			mTimer.scheduleAtFixedRate(mTimerTask, 30000, 10000);
		}
	}

	/**
	 * Posts the team id to "GettTerminalViewList" and adds one marker per returned member.
	 */
	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamID", MyApp.getInstance().getTsn());
		MyApp.post("GettTerminalViewList", "GettTerminalViewList", params,
				new MyResponseListener(this, new VolleyCallback() {
					@Override
					public void onResponse(JSONObject obj) {
						dismissDialog();
						if (obj != null) {
							String result = obj.optString("d");
							if (result != null) {
								Log.e("result==>>>", result);
								// "d" holds a JSON array of members as text.
								mTourLocEntity = new Gson()
										.fromJson(
												result,
												new TypeToken<List<TourLocationEntity>>() {
												}.getType());
								// aMap is null once onDestroy ran before the reply came
								if (mTourLocEntity != null && aMap != null) {
									for (TourLocationEntity locate : mTourLocEntity) {
										mTourLocate = locate;
										addMarkersToMap(mTourLocate);
									}
								}
							}
						}
					}
				}));
	}

	/**
	 * Builds a marker from a member's coordinates, name and address, picking the icon from the
	 * online flag.
	 */
	private void addMarkersToMap(TourLocationEntity locate) {
		LatLng latLng = new LatLng(locate.getBaiDuLa(), locate.getBaiDuLo()); // 使用（纬度、经度）参数构造Latlang类对象
		int status = locate.getIsOnline();
		// One MarkerOptions object is reused, and each call sets position, title, snippet and icon
		// again before addMarker.
		if (markerOptions == null) {
			markerOptions = new MarkerOptions();
		}
		markerOptions.position(latLng);
		markerOptions.title(locate.getMemberName());// 显示的标题内容
		markerOptions.snippet(locate.getGeo());
		// 0 means offline; any other value gets the online icon.
		if (status == 0) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_offline_mark));
		} else {
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_online_mark));
		}
		if (markerOptions != null) {
			marker = aMap.addMarker(markerOptions);
		}
		// Attaching the entity lets onMarkerClick read it back without searching the list.
		marker.setObject(locate);
	}

	/**
	 * Back button handler: closes the screen with a slide-out animation.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_map_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Each resume starts a polling window unless a timer is still running.
		getPosition();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops AMap location updates while the screen is hidden; the map calls activate again
		// when it needs fixes.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

		mapView = null;
		aMap = null;
		marker = null;
		markerOptions = null;
		// Drops queued what 1 and what 2 messages so they do not run after the views and map are
		// released.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Error code 0 means the fix succeeded.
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
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// Built once per activation: network provider, at most one fix per 60 s or per 10 m of
			// movement.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork,
					60 * 1000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			// The proxy is destroyed and set to null so the next activate builds a new one.
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker
				.getPosition()));
		if (infoBoard.getVisibility() == View.GONE) {
			infoBoard.setVisibility(View.VISIBLE);
		}
		TourLocationEntity bean = (TourLocationEntity) marker.getObject();
		getLoc(bean);
		// Returning true marks the click as handled, so AMap skips its default marker handling.
		return true;
	}

	/**
	 * Fills the info panel from one member: name, phone, battery, fix type, online state, address
	 * and two timestamps.
	 */
	private void getLoc(TourLocationEntity mTourLoc) {
		String str = mTourLoc.getMemberName();
		String member_name = "";
		String member_phone = "";
		String locate_time;
		// Expects "name|phone,x" ("name|," when the member has no phone); with any other comma
		// count both parts stay empty.
		String[] resArr = str.split(",", -1);
		if (resArr.length == 2) {
			member_name = resArr[0];
			member_phone = resArr[1];
		}

		// 名称 (all of member_name when it holds no '|')
		int bar = member_name.indexOf("|");
		// Example: "Ann|123,7" splits into "Ann|123" and "7", giving name "Ann" and phone "123".
		String name = bar < 0 ? member_name : member_name.substring(0, bar);
		if (name.trim().isEmpty()) {
			infoBoard.setName(getString(R.string.visitors));
		} else {
			infoBoard.setName(name);
		}

		// 电话号码
		String phone = bar < 0 ? "" : member_name.substring(bar + 1);
		String vPhone;
		String telNum;
		if (phone.trim().isEmpty()) {
			vPhone = "无游客号码";
		} else {
			vPhone = phone;
		}
		if (member_phone.trim().isEmpty()) {
			// telNum is vPhone on either branch, so the number dialed is the part after '|' or the
			// placeholder text.
			telNum = vPhone;
		} else {
			telNum = vPhone;
		}
		final String finalPhone = telNum;
		infoBoard.setPhoneClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new SweetAlertDialog(TourLocateAty.this)
						.setTitleText(getString(R.string.call_num_title))
						.setContentText(getString(R.string.call_num) + finalPhone)
						.setCancelText(getString(R.string.dial))
						.setConfirmText(getString(R.string.cancel))
						.setCancelClickListener(new OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								callPhone(finalPhone);
							}
						}).show();
			}
		});

		// 电量
		int battery = mTourLoc.getBattery();
		infoBoard.setBattery(battery);
		// 定位类型
		String type = mTourLoc.getGpsStatus();
		if (type != null) {
			infoBoard.setLocateType(type);
		}

		// 在线状态
		if (mTourLoc.getIsOnline() == 0) {
			infoBoard.setOnlineStatus(getString(R.string.offline));
		} else {
			infoBoard.setOnlineStatus(getString(R.string.online));
		}

		// 地址
		String address;
		if (mTourLoc.getGeo().trim().isEmpty()) {
			address = "";
		} else {
			address = mTourLoc.getGeo();
		}
		infoBoard.setAddress(getString(R.string.locate_prefix) + address);

		// Example: "/Date(1500000000000)/" loses 6 leading and 2 trailing characters, leaving
		// "1500000000000" for parseLong; any other shape makes substring or parseLong throw.
		String online = mTourLoc.getUpdateTime().substring(6,
				mTourLoc.getUpdateTime().length() - 2);
		Long time = Long.parseLong(online);
		String on_time = TimeUtils.unixTimestampToDate(time);
		infoBoard.setLastOnlineTime(getString(R.string.lastonlinetime)
				+ on_time);

		// 最后定位时间
		String loc_time = mTourLoc.getGpsTime().substring(6,
				mTourLoc.getGpsTime().length() - 2);
		locate_time = TimeUtils.unixTimestampToDate(Long.parseLong(loc_time));
		infoBoard.setLastLocateTime(getString(R.string.lastlocatetime)
				+ locate_time);
	}

	private void callPhone(String phone) {
		// The call intent is only fired for numbers PhoneUtils accepts; anything else shows a
		// toast. It needs the CALL_PHONE permission, asked for first at runtime.
		if (PhoneUtils.isMobileNO(phone) && !TextUtils.isEmpty(phone)) {
			Intent mIntent = new Intent(Intent.ACTION_CALL);
			Uri uri = Uri.parse("tel:" + phone);
			mIntent.setData(uri);
			startCall(mIntent);
		} else {
			ToastUtils.show(this, getString(R.string.invalid_num));
		}
	}
}
