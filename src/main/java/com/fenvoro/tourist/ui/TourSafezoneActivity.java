/*
 * Shows a team's members and its safe zone on an AMap map layered with server tiles. onCreate
 * builds the map and its tile overlay. getData then requests the member list, adds one marker per
 * member and draws the safe-zone polygon from the "verticesStr" extra, whose vertices are
 * "longitude,latitude" pairs joined by ';'. The locate button posts SetTeamHandGps and starts a
 * Timer whose ticks reach the UI thread through mHandler, clearing and redrawing the map until the
 * polling window ends. The "status" preference in "data" holds 1 while polling and 2 when idle,
 * and decides whether the locate button starts enabled.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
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

/**
 *
 *		全队位置地图
 */
public class TourSafezoneActivity extends BaseActivity implements
		AMap.OnMarkerClickListener {
	private MapView mapView;
	private ImageView iv_map_locate,btn_maptype;
	private AMap aMap;
	private TourLocationEntity mTourLocate;
	private ArrayList<TourLocationEntity> mTourLocEntity;
	/**
	 * One MarkerOptions is shared by all markers; addMarkersToMap overwrites its position, title,
	 * snippet and icon before each addMarker.
	 */
	private MarkerOptions markerOptions;
	private Marker marker;
	private InfoCustomWindow infoBoard;
	private LatLng centerPoint;
	/**
	 * Initial zoom set in setUpMap; init animates to 17.45 right after, so the map settles at
	 * 17.45.
	 */
	private static final float zoomLevel = 15;
	/**
	 * Vertex string from the launching intent, parsed again on each redraw; null or empty means no
	 * safe zone.
	 */
	private String mVerticesStr;
	private PolygonOptions polygonSafezone;
	private TileOverlayOptions tileOverlay; // the custom tiles, added again after each aMap.clear()
	/**
	 * Filled with zoom, x and y in that order, so tile x=3, y=5 at zoom 4 ends in the path
	 * 4/3/5.png.
	 */
	private static final String url = "https://files.tiles.example:8443/Upload/MapFile/Tile/10180/%d/%d/%d.png";
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Starts at 30 and gains 10 per timer tick; reaching MAX_TIME ends the polling window, traced
	 * in getPosition.
	 */
	private int count;
	private static final int MAX_TIME = 90;
	/**
	 * Created on the main thread, so the timer's messages are handled on the UI thread: what 1
	 * redraws the map, while what 2 stops the timer, stores status 2 and re-arms the locate
	 * button.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getMyLoc();
				break;
			case 2:
				if(mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
				if(mTimerTask != null){
					mTimerTask.cancel();
					mTimerTask = null;
				}
				getSharedPreferences("data", MODE_PRIVATE).edit().putInt("status", 2).apply();
				setLocation();
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * clear() also removes the safe-zone polygon and the tile layer. The tile layer is added again
	 * here; getData redraws that polygon along with the markers.
	 */
	private void getMyLoc() {
		if(aMap != null){
			aMap.clear();
			aMap.addTileOverlay(tileOverlay);
			getData();
		}
	}

	/**
	 * Re-enables the locate button after polling ends; the listener it sets does the same as the
	 * one set in init.
	 */
	private void setLocation(){
		iv_map_locate.setEnabled(true);
		iv_map_locate.setImageResource(R.drawable.ic_location);
		iv_map_locate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setGPS();
				iv_map_locate.setEnabled(false);
				iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
				getSharedPreferences("data", MODE_PRIVATE).edit().putInt("status", 1).apply();
				getPosition();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_tour_locate);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		
		
		Intent intent = getIntent();
		mVerticesStr = intent.getStringExtra("verticesStr");
		
		init();
		// Defaults to 2 when nothing is stored; a 1 left from an unfinished polling window keeps
		// the button disabled until message 2 arrives from the timer that onResume starts.
		int type = getSharedPreferences("data", MODE_PRIVATE).getInt("status", 2);
		if(type == 2){
			iv_map_locate.setEnabled(true);
			iv_map_locate.setImageResource(R.drawable.ic_location);
		}else{
			iv_map_locate.setEnabled(false);
			iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
		}
		// The loading dialog is dismissed in the getData response callback.
		loadingDialog();
		getData();
		
	}

	private void init() {
		TextView tv_maptitle = (TextView) findViewById(R.id.tv_map_title);
		tv_maptitle.setText(R.string.fence);
		
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		infoBoard = (InfoCustomWindow) findViewById(R.id.infoboard);
		iv_map_locate = (ImageView) findViewById(R.id.iv_map_locate);
		iv_map_locate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setGPS();
				iv_map_locate.setEnabled(false);
				iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
				getSharedPreferences("data", MODE_PRIVATE).edit().putInt("status", 1).apply();
				getPosition();
			}
		});
		btn_maptype  = (ImageView) findViewById(R.id.btn_maptype);
		if (aMap != null) {
			aMap.animateCamera(CameraUpdateFactory.zoomTo(17.45f));
		}
		btn_maptype.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between normal and satellite; any other current type switches to normal.
				if(aMap.getMapType() == AMap.MAP_TYPE_NORMAL){
					aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				}else{
					aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				}
			}
		});
	}
	
	/**
	 * Asks the server to put the team, identified by MyApp's getTsn value, into hand-held GPS
	 * mode. A toast appears only when the "d" field equals the exact success text; other replies
	 * show nothing.
	 */
	private void setGPS(){
		HashMap<String, String> params = new HashMap<>();
		params.put("teamID", MyApp.getInstance().getTsn());
		MyApp.post("SetTeamHandGps", "SetTeamHandGps", params, new MyResponseListener(TourSafezoneActivity.this, new VolleyCallback() {

			@Override
			public void onResponse(JSONObject result) {
				dismissDialog();
				if (result != null) {
					String resStr = result.optString("d");
					if (resStr != null) {
						if ("设置成功".equals(resStr)) {
							String msg = getString(R.string.tour_tips);
							ToastUtils.show(TourSafezoneActivity.this, msg);
						}
					} else {
						String msg = getString(R.string.generic_error);
						ToastUtils.show(TourSafezoneActivity.this, msg);
					}
				}
			}
		}));
	}
	
	/**
	 * 配置地图属性
	 */
	private void setUpMap() {
		//将地名层置顶
		aMap.setMapTextZIndex(2);
		//添加自定义带服务器图层
		tileOverlay = new TileOverlayOptions()
        // 设置数据源
        .tileProvider(new UrlTileProvider(256, 256) {             
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
            	Log.e("getTileUrl ", "X: "+x+"; Y: "+y+"; Zoom:"+zoom);
               URL url = null;  
               try {
                   url = new URL(String.format(TourSafezoneActivity.url, zoom, x, y));
               } catch (Exception e) {
                   e.printStackTrace();
               }
               return url;
            }

       })
        // 是否让磁盘缓存可用
        .diskCacheEnabled(true)
        // 设置磁盘缓存路径
        .diskCacheDir("/storage/emulated/0/amap/cache")
        // 设置磁盘缓存大小
        .diskCacheSize(100000)
        // 是否让内存缓存可用
        .memoryCacheEnabled(true)
        // 设置内存缓存大小
        .memCacheSize(100000);
		// The options object stays in tileOverlay so getMyLoc can add the same layer back after
		// aMap.clear().
		aMap.addTileOverlay(tileOverlay);
		
		// 地图默认的缩放级别
		aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
		// 设置缩放控件不可用
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 设置指南针可用
		aMap.getUiSettings().setCompassEnabled(true);
		// 设置比例尺可用
		aMap.getUiSettings().setScaleControlsEnabled(true);
		// 设置旋转手势不可用
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		// 监听点击的事件
		aMap.setOnMarkerClickListener(this);
	}

	/**
	 * Sets count to 30, then ticks at 30s and every 10s after. Ticks raise count to 40, 50, 60, 70
	 * and 80 and send message 1 each time. The tick reaching 90 sends nothing, and the next one,
	 * 90s after start, resets count and sends message 2. That gives five redraws. A call while a
	 * timer exists only resets count, extending the window.
	 */
	private void getPosition() {
		count = 30;
		if (mTimer == null) {
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					if (count < MAX_TIME) {
						count += 10;
						Log.e("count ", "" + count);
						if(count != MAX_TIME){
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}else{
						count = 30;
						Log.e("count2 ", "" + count);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			};
			mTimer.scheduleAtFixedRate(mTimerTask, 30 * 1000, 10 * 1000);
		} 
	}
	
	/**
	 * Posts GettTerminalViewList and adds markers in the callback from the "d" field, a JSON array
	 * text parsed into TourLocationEntity objects. initSurface runs right after the post, not in
	 * the callback, so the polygon is drawn before the markers arrive. Each call also repeats the
	 * no-safe-zone toast when verticesStr is empty.
	 */
	private void getData(){
		HashMap<String, String> params = new HashMap<>();
		params.put("teamID", MyApp.getInstance().getTsn());
		MyApp.post("GettTerminalViewList", "GettTerminalViewList", params, new MyResponseListener(TourSafezoneActivity.this, new VolleyCallback() {

			@Override
			public void onResponse(JSONObject result) {
				dismissDialog();
				if(result != null ){
					String resStr = result.optString("d");
					if(resStr != null){
						Log.e("result-->>>>>", resStr);
						mTourLocEntity = new Gson().fromJson(resStr, new TypeToken<List<TourLocationEntity>>() {}.getType()); 
						if(mTourLocEntity != null){							
							for(TourLocationEntity locate : mTourLocEntity){
								mTourLocate = locate;
								addMarkersToMap(mTourLocate);
							}
						}
					}
				}
			}
		}));
		initSurface(mVerticesStr);
	}
	
	/**
	 * 往地图上添加标记
	 */
	private void addMarkersToMap(TourLocationEntity locate) {
		// Latitude comes from getBaiDuLa and longitude from getBaiDuLo.
		LatLng latLng = new LatLng(locate.getBaiDuLa(),locate.getBaiDuLo());
		int status = locate.getIsOnline();//为0则表示掉线，为1则处于在线状态
		if(markerOptions == null){
			markerOptions = new MarkerOptions();			
		}
		markerOptions.position(latLng);
		markerOptions.title(locate.getMemberName());
		markerOptions.snippet(locate.getGeo());
		// Only 0 gets the offline icon; any other value counts as online.
		if(status == 0){
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_offline_mark));
		}else {			
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_online_mark));
		}
		if(aMap != null){
			marker = aMap.addMarker(markerOptions);
			// The entity attached here is what onMarkerClick reads back to fill the info board.
			marker.setObject(locate);
		}
	}
	
	private void initSurface(String verticesStr) {

		if (verticesStr == null || verticesStr.equals("")) {
			String msg = getString(R.string.no_safezone);
			ToastUtils.show(this, msg);
			return;
		}
		int vertices_len = verticesStr.length();
		if (vertices_len > 0 && verticesStr != null) {
			// getCenterPoint sets centerPoint before the check below, because runOnUiThread runs
			// at once on the UI thread and getData is only called from onCreate and mHandler. A
			// first vertex that fails to parse leaves centerPoint null on the first draw, so the
			// polygon is skipped.
			getCenterPoint(verticesStr);
			if(centerPoint != null){
				drawSafeZone(verticesStr);
			}
		}
	}

	/**
	 * Uses the first vertex rather than a computed centre: "116.39,39.90;116.40,39.91" moves the
	 * camera to latitude 39.90, longitude 116.39.
	 */
	private void getCenterPoint(final String verticesStr) {
		
		if (verticesStr == null || verticesStr.length() == 0) {
			String msg = getString(R.string.pickpoint_todraw_safezone);
			ToastUtils.show(this, msg);
			return;
		}
		final String[] points = verticesStr.split(";");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(points.length > 0){
					try {
						double latitude = Double.parseDouble(points[0].split(",")[1]);
						double longitude = Double.parseDouble(points[0].split(",")[0]);
						centerPoint = new LatLng(latitude, longitude);
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}

	/**
	 * Any vertex that fails to parse abandons the whole polygon; otherwise n vertices give n+1
	 * points, the first being repeated.
	 */
	private void drawSafeZone(final String verticesStr) {

		if (verticesStr == null || verticesStr.length() == 0) {
			return;
		}

		if (aMap == null) {
			init();
		}

		final String[] vertices = verticesStr.split(";");

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(vertices.length > 0){
					polygonSafezone = new PolygonOptions()
					.fillColor(Color.argb(200, 209, 223, 239)).strokeColor(Color.argb(255, 113, 16, 52)).strokeWidth(3);
					for (int j = 0; j < vertices.length; j++) {
						try {
							double latitude = Double.parseDouble(vertices[j].split(",")[1]);
							double longitude = Double.parseDouble(vertices[j].split(",")[0]);
							polygonSafezone.add(new LatLng(latitude, longitude));
						} catch (NumberFormatException e) {
							e.printStackTrace();
							return;
						}
					}
					// 闭合多边形：再加入第一个顶点
					try {
						double latitude = Double.parseDouble(vertices[0].split(",")[1]);
						double longitude = Double.parseDouble(vertices[0].split(",")[0]);
						polygonSafezone.add(new LatLng(latitude, longitude));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					aMap.addPolygon(polygonSafezone);					
				}
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true marks the click as handled after centring the camera and filling the
		// board.
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
		if (infoBoard.getVisibility() == View.GONE)
			infoBoard.setVisibility(View.VISIBLE);
		TourLocationEntity bean = (TourLocationEntity) marker.getObject();
		getLoc(bean);
		return true;
	}

	private void getLoc(TourLocationEntity mTourLoc) {
		/** 游客姓名与电话 **/
		String memberInfo = mTourLoc.getMemberName();
		// "name|phone,x" ("name|," when the member has no phone); a name without '|' is all name
		String[] resArr = memberInfo.split(",", -1);
		String member_name = "";
		String member_phone = "";
		if (resArr.length == 2) {
			member_name = resArr[0];
			member_phone = resArr[1];
		}
		int bar = member_name.indexOf("|");
		String name = bar < 0 ? member_name : member_name.substring(0, bar);
		if (name.trim().isEmpty()) {
			infoBoard.setName(getString(R.string.visitors));
		} else {
			infoBoard.setName(name);
		}
		String temp_phone = bar < 0 ? "" : member_name.substring(bar + 1);
		String vPhone;
		// Without a phone, this placeholder text becomes callNumber and is what callPhone receives
		// on dial.
		if (temp_phone.trim().isEmpty()) {
			vPhone = "无游客号码";
		}else{
			vPhone = temp_phone;
		}
		String callNumber = vPhone;
		infoBoard.setPhoneClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel button carries the dial label and is the one wired to callPhone; the
				// confirm button, labelled cancel, gets no listener here.
				new SweetAlertDialog(TourSafezoneActivity.this)
						.setTitleText(getString(R.string.call_num_title))
						.setContentText(getString(R.string.call_num)
								+ callNumber)
						.setCancelText(getString(R.string.dial))
						.setConfirmText(getString(R.string.cancel))
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
										callPhone(callNumber);
									}
								}).show();
			}
		});
		/** 电池电量 **/
		int battery = mTourLoc.getBattery();
		infoBoard.setBattery(battery);
		/** 定位方式 **/
		String type = mTourLoc.getGpsStatus();
		if (type != null) {
			infoBoard.setLocateType(type);
		}
		/** 在线状态 **/
		if (mTourLoc.getIsOnline() == 0) {
			infoBoard.setOnlineStatus(getString(R.string.offline));
		} else {
			infoBoard.setOnlineStatus(getString(R.string.online));
		}
		/** 具体地址 **/
		String address = mTourLoc.getGeo().trim().isEmpty() ? "" : mTourLoc.getGeo();
		infoBoard.setAddress(getString(R.string.locate_prefix) + address);
		/** 最后上线时间 **/
		String online = mTourLoc.getUpdateTime();
		// Drops six leading and two trailing characters before parsing a long, e.g.
		// "/Date(1500000000000)/" becomes "1500000000000".
		online = online.substring(6, online.length() - 2);
		Long time = Long.parseLong(online);
		String on_time = TimeUtils.unixTimestampToDate(time);
		infoBoard.setLastOnlineTime(getString(R.string.lastonlinetime) + on_time);
		/** 最后定位时间 **/
		String loc_time = mTourLoc.getGpsTime();
		// Same trimming as the update time above.
		loc_time = loc_time.substring(6, loc_time.length() - 2);
		String locate_time = TimeUtils
				.unixTimestampToDate(Long.parseLong(loc_time));
		infoBoard.setLastLocateTime(getString(R.string.lastlocatetime)
				+ locate_time);

	}

	private void callPhone(String phone) {

		// The phone number must pass both the mobile-number check and the non-empty check before
		// ACTION_CALL is started. ACTION_CALL dials directly, without the user confirming in a
		// dialer, and needs the CALL_PHONE permission, asked for first at runtime.
		if (!PhoneUtils.isMobileNO(phone) || TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, getString(R.string.invalid_num));
			return;
		}
		Intent mIntent = new Intent(Intent.ACTION_CALL);
		Uri uri = Uri.parse("tel:" + phone);
		mIntent.setData(uri);
		startCall(mIntent);
	}

	/**
	 * Only the back button is handled: it finishes the activity with a left-to-right slide.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.btn_map_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each lifecycle call forwarded to it.
		mapView.onResume();
		// Runs on every resume: it starts the timer if none exists, and otherwise only resets
		// count to 30, restarting the window of the running timer.
		getPosition();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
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
		polygonSafezone = null;
		// Drops queued redraw and end-of-polling messages so they are not handled after the fields
		// above are cleared.
		mHandler.removeCallbacksAndMessages(null);
	}

}
