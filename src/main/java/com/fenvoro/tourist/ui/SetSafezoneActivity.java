/*
 * Lets the user pick a tourist safe zone and its alarm type on an AMap map, then sends the zone to
 * the server. A zone passed in the Intent is drawn at once. Otherwise getData asks the server for
 * the stored zone and the tourist's last position, and initSurface, getCenterPoint and
 * drawSafeZone draw whichever replies arrive. Each map tap adds a vertex to points and redraws the
 * polygon. saveSafezone turns those vertices into a "lat,lng;lat,lng" string, posts it with
 * alarmTypeIndex, and returns both to the caller as the activity result.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.LocationEntity;
import com.fenvoro.tourist.bean.SafezoneEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.MyActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SetSafezoneActivity extends BaseActivity implements AMap.OnMapClickListener {
	private MapView mapView;
	private AMap aMap;

	/** 多边形的各个顶点 */
	private List<LatLng> points = new ArrayList<LatLng>();
	/** 多边形的第一个顶点 */
	private LatLng centerPoint;
	/**
	 * Tourist marker built by moveToLocation or updateMark; drawSafeZone adds it to the map again
	 * whenever it is set.
	 */
	private MarkerOptions markerOptions;
	/**
	 * Outline built by drawSafeZone; updateMark adds it again after placing a new marker.
	 */
	private PolygonOptions polygonSafezone;

	private static final LatLng defaltMarker = new LatLng(22.6155056, 114.039039);
	private static final String defaltLoc = "示例地址";
	private RadioGroup radiogroup_alarmtype;
	/**
	 * Stays 0 until a radio button is checked, and is sent as the "type" parameter when saving.
	 */
	private int alarmTypeIndex;// 警戒类型
	/**
	 * Vertex string built by saveSafezone and kept in a field so the save callback can return it
	 * as "newloandlastr".
	 */
	private String latLng;

	private MyActionBar myActionbar;
	private String verticesStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setsafezone);
		// Closed by whichever server reply arrives, or directly below when the Intent already
		// carries a zone.
		loadingDialog();
		myActionbar = (MyActionBar) findViewById(R.id.myActionbar);
		myActionbar.setActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSafezone();
			}
		});

		radiogroup_alarmtype = (RadioGroup) findViewById(R.id.radiogroup_alarmtype);
		// This also fires when initSurface checks a button, so a loaded zone's type sets
		// alarmTypeIndex as well.
		radiogroup_alarmtype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_in:
					alarmTypeIndex = 1;// 进入
					break;
				case R.id.radio_out:
					alarmTypeIndex = 2;// 离开
					break;
				case R.id.radio_both:
					alarmTypeIndex = 3;// 都要
					break;
				default:
					break;
				}
			}
		});

		/* 获取控件实例化通道 */
		mapView = (MapView) findViewById(R.id.map);
		/*
		 * 此方法必须重写，保证地图activity生命周期正常 MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mapView.onCreate(savedInstanceState);
		// 初始化地图
		init();
		/** 通过Intent传递过来的值 */
		String safezoneName = getIntent().getStringExtra("safezoneName");
		String alarmtype = getIntent().getStringExtra("alarmtype");
		// Kept in the field, but initSurface reads the vertex string from the entity it is given.
		verticesStr = getIntent().getStringExtra("vertices");

		// When the caller passes a name or a vertex string, that zone is drawn directly and
		// neither server request is sent, so the tourist marker is not placed and the loading
		// dialog opened above is closed here.
		if ((safezoneName != null && safezoneName.length() != 0) || (verticesStr != null && verticesStr.length() != 0)) {
			dismissDialog();
			SafezoneEntity safezone = new SafezoneEntity();
			safezone.setEfname(safezoneName);
			safezone.setEptype(alarmtype);
			safezone.setLoandlastr(verticesStr);
			initSurface(safezone);
		} else {
			getData();
		}

	}

	/**
	 * The null check makes repeated calls from drawSafeZone and updateMark reuse the same map and
	 * register the click listener only once.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		// Taps on the map feed onMapClick, which collects the vertices to save.
		aMap.setOnMapClickListener(this);
		// 放大地图到的默认缩放级别
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		// 默认中心点
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(defaltMarker));
	}

	/**
	 * Sends two independent requests with the same tsn; either reply may arrive first, and each
	 * closes the loading dialog.
	 */
	private void getData() {
		/** 获取安全区 */
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tsn", MyApp.getInstance().getTsn());
		MyApp.post("TourGetRailBytsn", "getsafezone", params,
				new MyResponseListener(this, new VolleyCallback() {
					@Override
					public void onResponse(JSONObject obj) {
						dismissDialog();
						if (obj != null) {
							String result = obj.optString("d");
							Log.e("GET_SAFEZONE==>>", result);
							if (result != null) {
								try {
									SafezoneEntity safezone = new Gson().fromJson(result, SafezoneEntity.class);
									if (safezone != null) {
										initSurface(safezone);
									}
								} catch (JsonSyntaxException e1) {
									e1.printStackTrace();
								}
							}
						}

					}
				}));
		/** 游客位置信息 */
		MyApp.post("GetLoactionLastNyTsn", "getlocation", params,
				new MyResponseListener(this, new VolleyCallback() {
					@Override
					public void onResponse(JSONObject obj) {
						dismissDialog();
						if (obj != null) {
							String result = obj.optString("d");
							Log.e("GET_LOCATION==>>", result);
							// The server sends the literal text "null" when it has no fix; that, an
							// empty or a non-JSON reply make the map fall back to defaltMarker and
							// defaltLoc.
							LocationEntity locationInfo = null;
							try {
								locationInfo = new Gson().fromJson(result, LocationEntity.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							if (locationInfo != null) {
								// The entity supplies latitude from getGLa and longitude from
								// getGLo, in that order for LatLng.
								LatLng TourlatLng = new LatLng(locationInfo.getGLa(), locationInfo.getGLo());
								String GeoInfo = locationInfo.getGeoInfo();
								moveToLocation(TourlatLng, GeoInfo);
							} else {
								moveToLocation(defaltMarker, defaltLoc);
							}
						}

					}
				}));
	}

	/** 定位到游客点 */
	private void moveToLocation(LatLng latLng, String GeoInfo) {
		markerOptions = new MarkerOptions();
		// Camera target with zoom 15, tilt 30 degrees and bearing 0.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15, 30, 0)));
		this.markerOptions.position(latLng);
		this.markerOptions.title(getString(R.string.tours))
				.snippet(GeoInfo);
		this.markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_online_mark));
		// 设置Marker点不可拖动属性，默认为不可拖动，可通过此方法设置
		this.markerOptions.draggable(false);
		aMap.addMarker(this.markerOptions);

	}

	/** 设置安全区 */
	private void initSurface(SafezoneEntity safezone) {
		// An empty vertex string only shows the no-safe-zone toast; nothing is drawn.
		if (safezone.getLoandlastr() == null || safezone.getLoandlastr().equals("")) {
			String msg="";
			msg=getString(R.string.no_safezone);
			ToastUtils.show(this, msg);
		} else {
			try {
				// A null or non-numeric type throws NumberFormatException and returns before
				// drawing, for example an Intent that carries vertices but no "alarmtype". Any
				// number other than 1 or 2 selects both directions.
				switch (Integer.parseInt(safezone.getEptype())) {
				case 1:
					radiogroup_alarmtype.check(R.id.radio_in);
					break;
				case 2:
					radiogroup_alarmtype.check(R.id.radio_out);
					break;
				default:
					radiogroup_alarmtype.check(R.id.radio_both);
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			String verticesStr = safezone.getLoandlastr();
			if (verticesStr.length() > 0 && verticesStr != null) {
				/** 绘制安全区 */
				getCenterPoint(verticesStr);
				// The zone is drawn only when the first vertex parsed, so it works as a check on
				// the string's format.
				if (centerPoint != null) {
					drawSafeZone(verticesStr);
				}
			}

		}
	}

	/** 取坐标串中的第一个点作为中心点 */
	private void getCenterPoint(String verticesStr) {
		if (verticesStr == null || verticesStr.length() == 0) {
			
			String msg=getString(R.string.pickpoint_todraw_safezone);
			ToastUtils.show(this, msg);
			return;
		} else {
			// Expects "lat,lng;lat,lng;...", latitude first. For example,
			// "22.61,114.03;22.62,114.05" gives centerPoint (22.61, 114.03).
			String[] points = verticesStr.split(";");
			if (points.length > 0) {
				try {
					double lat = Double.parseDouble(points[0].split(",")[0]);
					double lng = Double.parseDouble(points[0].split(",")[1]);
					centerPoint = new LatLng(lat, lng);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}
			} else {
				return;
			}

		}
	}

	/** 根据坐标串绘制安全区 */
	private void drawSafeZone(String verticesStr) {
		if (verticesStr == null || verticesStr.length() == 0) {
			return;
		} else {
			if (aMap == null) {
				init();
			}
			// The tourist marker is added again here, so a zone drawn after the location reply
			// still shows it.
			if (markerOptions != null) {
				aMap.addMarker(markerOptions);
			}
			// Each vertex is parsed on its own; a bad number stops the method before addPolygon,
			// so a partly parsed zone is never shown.
			String[] vertices = verticesStr.split(";");
			if (vertices.length > 0) {
				double lat;
				double lng;
				polygonSafezone = new PolygonOptions().fillColor(Color.argb(200, 209, 223, 239))
						.strokeColor(Color.argb(255, 113, 16, 52)).strokeWidth(3);
				for (int i = 0; i < vertices.length; i++) {
					try {
						lat = Double.parseDouble(vertices[i].split(",")[0]);
						lng = Double.parseDouble(vertices[i].split(",")[1]);
						polygonSafezone.add(new LatLng(lat, lng));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return;
					}
				}
				// 以第一个顶点闭合多边形
				try {
					// The first vertex is added again at the end, which closes the outline.
					lat = Double.parseDouble(vertices[0].split(",")[0]);
					lng = Double.parseDouble(vertices[0].split(",")[1]);
					polygonSafezone.add(new LatLng(lat, lng));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}
				aMap.addPolygon(polygonSafezone);
			}
		}
	}

	/** 根据定位点更改地图状态 */
	public void updateMark(LatLng latLng) {
		// Unlike moveToLocation, this zooms to 15.45, opens the marker's info window at once, and
		// draws the stored zone again.
		if (latLng != null) {
			if (aMap == null) {
				init();
			}

			this.markerOptions = new MarkerOptions();
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15.45f, 30, 0)));
			this.markerOptions.position(latLng);
			this.markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_online_mark));
			this.markerOptions.draggable(false);// 设置Marker不可拖动

			aMap.addMarker(this.markerOptions).showInfoWindow();
			if (polygonSafezone != null) {
				aMap.addPolygon(polygonSafezone);
			}

		}
	}

	/** 保存安全区 */
	private void saveSafezone() {
		// A zone needs three points, as drawMapPoints and the fence screen draw a polygon only
		// from three.
		if (points.size() < 3) {
			String msg="";
			msg=getString(R.string.pickpoint_todraw_safezone);
			ToastUtils.show(this, msg);
			return;
		}
		// With AMap's "lat/lng: (lat,lng)" text, two points give "[lat/lng: (22.6,114.0), lat/lng:
		// (22.7,114.1)]". Removing the brackets, the prefixes and ")" leaves "22.6,114.0,
		// 22.7,114.1". Splitting on "," gives ["22.6","114.0"," 22.7","114.1"], and each latitude
		// after the first keeps a leading space from the list separator.
		String str = points.toString();
		/** 去掉首尾方括号和坐标前缀，按逗号拆分 */
		String[] resArr = str.substring(1, str.length() - 1).replace("lat/lng: (", "").replace(")", "").split(",");
		StringBuilder sb = new StringBuilder();
		Log.e("resArr==>>", resArr.toString());
		// Even indexes are latitudes and get ","; odd indexes are longitudes and end a pair with
		// ";". The example above becomes "22.6,114.0; 22.7,114.1;".
		for (int i = 0; i < resArr.length; i++) {
			if ((i + 1) % 2 != 0) {
				sb.append(resArr[i]);
				sb.append(",");
			} else {
				sb.append(resArr[i]);
				sb.append(";");
			}
			Log.e("sb==>>", sb.toString());
		}
		latLng = sb.toString();
		/** 去掉最后一个分号 */
		if (latLng.endsWith(";")) {
			// This drops the final ";", which gives the same format that getCenterPoint and
			// drawSafeZone parse.
			latLng = latLng.substring(0, latLng.length() - 1);
		}
		Log.e("latLng==>>", latLng);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tsn", MyApp.getInstance().getTsn());
		params.put("AourName", MyApp.getInstance().getTourTsn());
		params.put("title", "");
		params.put("type", alarmTypeIndex + "");
		params.put("loandlastr", latLng);
		// The save counts as successful only when the reply's "d" text is non-empty.
		MyApp.post("InsertRailAour", "savetoursafezone", params,
				new MyResponseListener(this, new VolleyCallback() {
					@Override
					public void onResponse(JSONObject obj) {
						dismissDialog();
						if (obj != null) {
							String result = obj.optString("d");
							Log.e("savetourzone==>>", result);
							if (!TextUtils.isEmpty(result)) {
								Intent data = new Intent(SetSafezoneActivity.this, TourSafezoneActivity.class);
								data.putExtra("newtype", alarmTypeIndex + "");
								data.putExtra("newloandlastr", latLng);
								Log.e("newtype==" + alarmTypeIndex, "newloandlastr==" + latLng);
								// The Intent's target class plays no part here; setResult delivers
								// these extras to whichever activity started this one for a
								// result.
								setResult(RESULT_OK, data);
								finish();
								overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
							} else {
								String msg=getString(R.string.generic_error);
								ToastUtils.show(SetSafezoneActivity.this, msg);
							}
						}
					}
				}));

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// MapView must receive each lifecycle call of the activity to keep rendering and resources
		// in step.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/** 方法必须重写 */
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
		// The map must be destroyed before its fields are released; points is nulled as well, so
		// no tap handler may run after this.
		mapView.onDestroy();
		mapView = null;
		aMap = null;
		markerOptions = null;
		polygonSafezone = null;
		points = null;
	}

	

	public void doClick(View v) {
		switch (v.getId()) {
		
		// Clearing the map also removes the tourist marker and any loaded zone. Nothing happens
		// while no point has been tapped.
		case R.id.btn_clear:
			if (points.size() > 0) {
				points.clear();
				aMap.clear();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Each tap appends a vertex in tap order, and that order becomes the polygon's edge order.
		points.add(latLng);
		Log.e("points==>>", points + "");
		drawMapPoints();
	}

	/** 根据地图上各点绘制 多边形 */
	private void drawMapPoints() {
		// The whole map is cleared on every tap, so the tourist marker and the loaded zone
		// disappear. With fewer than three points nothing is drawn, not even the tapped points.
		aMap.clear();
		if (points.size() > 2) {
			aMap.addPolygon(new PolygonOptions().addAll(points).fillColor(Color.argb(200, 209, 223, 239)) // 设置块颜色为#c8d1dfef
					.strokeColor(Color.argb(255, 113, 16, 52)) // 设置边框颜色为#ff711034
					.strokeWidth(3));
		}

	}

}
