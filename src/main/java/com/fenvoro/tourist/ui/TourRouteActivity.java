/*
 * Shows one tour's recorded track segments for a time window and lets the user replay or delete
 * each one. The tour id and type come from the launching Intent. searchRouteRecord posts them with
 * a start and end time and refills the shared mRouteRecords list that backs the adapter. On open
 * it asks for the last 24 hours, and the action bar's calendar popup narrows the query to one
 * chosen day. A tap on a row leads through a confirm dialog to routeReplay, and a long press leads
 * to do_delete; both look up records by list position.
 */
package com.fenvoro.tourist.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.RouteAdapter;
import com.fenvoro.tourist.bean.RouteEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.TimeUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.AppMsg;
import com.fenvoro.tourist.widget.CalendarPopWindow;
import com.fenvoro.tourist.widget.MyActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TourRouteActivity extends BaseActivity {
	private MyActionBar myActionbar;
	private String tour;
	private ListView list;
	private List<RouteEntity> mRouteRecords;
	private RouteAdapter adapter;
	private String route_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		initViews();
	}
	
	private void initViews(){
		myActionbar = (MyActionBar) findViewById(R.id.myActionbar);
		myActionbar.setActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickRouteDate();
			}
		});
		// The "tour" and "type" extras are sent as the tsn and type parameters of every query, and
		// routeReplay passes them on to the replay screen.
		tour = getIntent().getStringExtra("tour");
		route_type = getIntent().getStringExtra("type");
		Log.e("TourRouteActivity==>>>", tour);
		list = (ListView) findViewById(R.id.list);
		View emptyView = findViewById(R.id.emptyview);

		// init adapter
		mRouteRecords = new ArrayList<RouteEntity>();
		adapter = new RouteAdapter(this,
				mRouteRecords);
		list.setAdapter(adapter);
		list.setEmptyView(emptyView); // 空数据显示

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(TourRouteActivity.this)
						.setIcon(R.drawable.ic_info)
						.setTitle(R.string.tip)
						.setMessage(R.string.replay_tip)
						.setPositiveButton(R.string.replay,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										routeReplay(position);
									}
								})
						.setNeutralButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the item click that opens the replay
				// dialog does not also fire.
				do_delete(position);
				return true;
			}
		});
		
		// The default window ends now and starts 24*3600*1000 = 86,400,000 ms earlier. The start
		// is formatted with DEFAULT_DATE_FORMAT, and the end is the current time as a string.
		long start = TimeUtils.getCurrentTimeInLong() - 24*3600*1000;
		String starttime = TimeUtils.getTime(start, TimeUtils.DEFAULT_DATE_FORMAT);
		String endtime = TimeUtils.getCurrentTimeInString();
		searchRouteRecord(starttime,endtime);
	}
	
	private void pickRouteDate(){
		final CalendarPopWindow cw = new CalendarPopWindow(this);
		cw.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectDate = cw.getSelectedDay();
				// The bounds span the selected day: a picked day d becomes "d 00:00:01" to "d
				// 23:59:59".
				String starttime = selectDate + " 00:00:01";
				String endtime = selectDate + " 23:59:59";
				searchRouteRecord(starttime, endtime);
				cw.dismiss();
			}
		});
		cw.setAnimationStyle(R.style.popWindow_animation);
		cw.showAtLocation(findViewById(R.id.layout_route), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void searchRouteRecord(String starttime, String endtime){
		HashMap<String, String> params = new HashMap<>();
		params.put("tsn", tour);
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		params.put("type", route_type);
		// The "d" field of the response carries a JSON array that Gson parses into RouteEntity
		// objects.
		MyApp.post("GetTrajectoryLocation", "getRoute", params, 
						new MyResponseListener(this, new VolleyCallback() {
							@Override
							public void onResponse(JSONObject obj) {
								if(obj != null){
									String result = obj.optString("d");
									if (result != null) {
										// Old rows are cleared before parsing, so if Gson returns
										// null the adapter is told of the emptied list before the
										// early return.
										mRouteRecords.clear();
										ArrayList<RouteEntity> temp = new Gson().fromJson(
												result, new TypeToken<List<RouteEntity>>() {
												}.getType());
										if (temp != null) {
											mRouteRecords.addAll(temp);
										}else {
											adapter.notifyDataSetChanged();
											return;
										}
										// An empty array leaves the list empty and shows a no-data
										// toast, and the empty view set earlier becomes visible.
										if (mRouteRecords.size() == 0) {
											String msg = TourRouteActivity.this.getString(R.string.no_route_data);
											ToastUtils.show(TourRouteActivity.this, msg);
										}
									} else {
										String msg = TourRouteActivity.this.getString(R.string.generic_error);
										ToastUtils.show(TourRouteActivity.this, msg);
									}
									adapter.notifyDataSetChanged();
								}
							}
						}));
	}
	
	/**
	 * position indexes mRouteRecords directly, so it relies on the adapter showing rows in list
	 * order.
	 */
	private void routeReplay(int position){
		Intent intent = new Intent(this, RouteReplayActivity.class);
		Bundle bundle = new Bundle();
		
		String coordinates = mRouteRecords.get(position).getCoordinates();
		// A record without coordinates opens nothing and gives the user no message.
		if(coordinates == null || coordinates.isEmpty()){
			return;
		}
		// The coordinates travel inside a nested Bundle under "routeReplay", while tsn and type
		// are top-level extras.
		bundle.putString("route", coordinates);
		intent.putExtra("routeReplay", bundle);
		intent.putExtra("tsn", tour);
		intent.putExtra("type", route_type);
		startActivity(intent);
	}

	/**
	 * Holds the position chosen for deletion, so the asynchronous delete response knows which row
	 * to remove. It is -1 until the first long press.
	 */
	private int currentSelectedIndex = -1;

	private void do_delete(final int index) {
		currentSelectedIndex = index;
		new AlertDialog.Builder(this)
				.setTitle(R.string.tip)
				.setIcon(R.drawable.ic_warning)
				.setMessage(R.string.sure2_delete)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The server identifies the track to delete by tour id plus the
								// record's own start and end time, not by list position.
								String starttime = mRouteRecords.get(index).getStartTime();
								String endtime = mRouteRecords.get(index).getEndTime();
								HashMap<String, String> params = new HashMap<>();
								params.put("tsn", tour);
								params.put("starttime", starttime);
								params.put("endtime", endtime);
								MyApp.post("DeleteTrack", "deleteroute", params, 
										new MyResponseListener(TourRouteActivity.this, new VolleyCallback() {
											@Override
											public void onResponse(JSONObject obj) {
												if(obj != null){
													String result = obj.optString("d");
													// The row is removed locally and an info message
													// shown only when "d" exactly matches the expected
													// success text. Any other reply leaves the list
													// untouched and shows a failure toast.
													if (TextUtils.equals("删除成功", result)) {
														mRouteRecords.remove(currentSelectedIndex);
														adapter.notifyDataSetChanged();
														showAppMsg(result, AppMsg.STYLE_INFO);
													} else {
														String msg = TourRouteActivity.this.getString(R.string.failure);
														ToastUtils.show(TourRouteActivity.this, msg);
													}
												}
											}
										}));
								// The dialog closes as soon as the request is queued, before the
								// response arrives.
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
	
	
	
}
