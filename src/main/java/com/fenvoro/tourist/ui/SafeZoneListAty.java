/*
 * Lists the team's electronic fences and lets the leader make one of them the active fence. The
 * list is filled from GetElectronicFenceList in onCreate and filled again after each successful
 * UpdateRailAllAour call made by click(), which the adapter calls when a row is checked. Tapping a
 * row instead opens TourSafezoneActivity with that fence's vertex string. Both server calls send
 * the team ID from MyApp.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.SafeZoneAdapter;
import com.fenvoro.tourist.bean.SafezoneEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 团队的电子栅栏列表: 点一行看围栏 (TourSafezoneActivity), 勾选一行设为生效的围栏
 */
public class SafeZoneListAty extends BaseActivity implements SafeZoneAdapter.Callback {
	private List<SafezoneEntity> mSafezone;
	private SafeZoneAdapter mSafeZoneAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_safezone_list);
		ListView list = (ListView) findViewById(R.id.list);
		// Refilled in place rather than reassigned, since this object is the one handed to the
		// adapter's constructor below.
		mSafezone = new ArrayList<>();
		mSafeZoneAdapter = new SafeZoneAdapter(this, mSafezone, this);
		list.setAdapter(mSafeZoneAdapter);
		list.setEmptyView(findViewById(R.id.emptyview));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SafeZoneListAty.this, TourSafezoneActivity.class);
				// The same vertex string that click() sends as "loandlastr".
				intent.putExtra("verticesStr", mSafezone.get(position).getLoandLastr());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// The dialog is closed only in getFenceList's response callback.
		loadingDialog();
		getFenceList();
	}

	/**
	 * 获取电子栅栏列表
	 */
	private void getFenceList() {
		HashMap<String, String> params = new HashMap<>();
		params.put("teamID", MyApp.getInstance().getTsn());
		MyApp.post("GetElectronicFenceList", "GetElectronicFenceList", params,
				new MyResponseListener(this, new VolleyCallback() {
					@Override
					public void onResponse(JSONObject obj) {
						dismissDialog();
						// Gson returns null for an empty string, so a reply without "d" leaves the
						// current rows as they are.
						List<SafezoneEntity> temp = new Gson().fromJson(obj.optString("d"),
								new TypeToken<List<SafezoneEntity>>() {}.getType());
						if (temp != null) {
							// Clearing before adding keeps a reload from appending duplicates of
							// rows already shown.
							mSafezone.clear();
							mSafezone.addAll(temp);
							mSafeZoneAdapter.notifyDataSetChanged();
						}
					}
				}));
	}

	/**
	 * 勾选的一行设为生效的电子栅栏
	 */
	@Override
	public void click(View v) {
		// The view's tag must be an Integer row position, or this cast throws; getItem reads that
		// row from the adapter.
		SafezoneEntity zone = mSafeZoneAdapter.getItem((Integer) v.getTag());
		HashMap<String, String> params = new HashMap<>();
		params.put("teamID", MyApp.getInstance().getTsn());
		params.put("type", zone.getEPState());
		params.put("title", zone.getEFNAME());
		params.put("loandlastr", zone.getLoandLastr());
		// Appending "" turns the ID into the string the parameter map needs.
		params.put("listID", zone.getID() + "");
		MyApp.post("UpdateRailAllAour", "UpdateRailAllAour", params,
				new MyResponseListener(this, new VolleyCallback() {
					@Override
					public void onResponse(JSONObject obj) {
						String result = obj.optString("d");
						// Only the exact text "成功" counts as success; the list is then reloaded so
						// the rows show the new state. Any other reply is shown to the user as it
						// is.
						if ("成功".equals(result)) {
							ToastUtils.show(SafeZoneListAty.this, getString(R.string.set_success));
							getFenceList();
						} else {
							ToastUtils.show(SafeZoneListAty.this, result);
						}
					}
				}));
	}
}
