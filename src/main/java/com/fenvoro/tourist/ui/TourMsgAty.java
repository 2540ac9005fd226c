/*
 * Lists the team's alarm messages from the server, with an empty view shown while the list has no
 * items. onCreate attaches an adapter over an empty list, shows a loading dialog and posts the
 * team id; the reply dismisses the dialog, parses the "d" field as a JSON array and replaces the
 * list contents in place, so the adapter keeps the same list object.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.MessageAdapter;
import com.fenvoro.tourist.bean.MessageEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TourMsgAty extends BaseActivity {
	private ListView list;
	private List<MessageEntity> data;
	private MessageAdapter adapter;
	int size = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		list = (ListView) findViewById(R.id.list);
		data = new ArrayList<>();
		adapter = new MessageAdapter(TourMsgAty.this, data, 2);
		list.setAdapter(adapter);
		View emptyView = findViewById(R.id.emptyview);
		list.setEmptyView(emptyView);
		loadingDialog();
		loadMessageFromNet();
	}

	private void loadMessageFromNet() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamID", MyApp.getInstance().getTsn());
		MyApp.post("GetAlarm4MNewForAour", "getalarmmessage",
				params, new MyResponseListener(TourMsgAty.this, new VolleyCallback() {
					
					@Override
					public void onResponse(JSONObject obj) {
						dismissDialog();
						if(obj != null) {
							String result = obj.optString("d");
							Log.e("TourMsgAty==>>", result);
							if(result != null) {
								ArrayList<MessageEntity> temp = new Gson().fromJson(result, 
										new TypeToken<List<MessageEntity>>(){}.getType());
								// Gson gives null for an empty or "null" reply; the shown list is
								// then left unchanged.
								if (temp != null) {
									data.clear();
									data.addAll(temp);
									adapter.notifyDataSetChanged();
								}
							} else {
								String msg = getString(R.string.generic_error);
								ToastUtils.show(TourMsgAty.this, msg);
							}
						}
					}
				}));
	}
}
