/*
 * Lets the user pick one of three tour working modes and, in the third mode, edit the GPS upload
 * interval. On creation it sends two server requests keyed by the app's current team ID. One
 * fetches the interval in seconds and shows it in minutes; the other fetches the active mode and
 * checks the matching toggle. Toggle clicks go through onClick to setToggleButton, which keeps one
 * toggle checked, and to setWorkMode, which reports the choice to the server. The save button is
 * enabled and wired to setGpsInterval only while the third mode is checked.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class TourWorkModeAty extends BaseActivity implements View.OnClickListener {

	/**
	 * Lowest allowed upload interval in seconds (180, three minutes). Reading raises smaller
	 * server values to it, and saving rejects smaller input.
	 */
	private final int MIN_INTERVAL = 3*60;

	private ToggleButton tgl_emergency, tgl_normal, tgl_custom;
	private EditText txt_intervel;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_workmode);

		initViews();

		// One loading dialog covers both requests below, and each of their callbacks calls
		// dismissDialog.
		loadingDialog();

		getGpsInterval();

		getTourModes();
	}

	private void getTourModes(){
		HashMap<String, String> params = new HashMap<>();
		params.put("teamID", MyApp.getInstance().getTsn());
		MyApp.post("GetTourTerminalDetailState", "gettourmodes", params, new MyResponseListener(this, new VolleyCallback() {
			@Override
			public void onResponse(JSONObject obj) {
				dismissDialog();
				if(obj!=null){
					// The active mode comes back as text in field "d". Only "0", "1" or "2" change
					// the toggles; any other value leaves them as laid out.
					String result = obj.optString("d");
					Log.e("TOUR_MODES==>>",result);
					if(result!=null){
						if(result.equals("0")){
							setToggleButton(0);
						}else if(result.equals("1")){
							setToggleButton(1);
						}else if(result.equals("2")){
							setToggleButton(2);
						}
					}
				}
			}
		}));
	}

	private void initViews() {
		tgl_emergency = (ToggleButton) findViewById(R.id.tgl_emergency);
		tgl_normal = (ToggleButton) findViewById(R.id.tgl_normal);
		tgl_custom = (ToggleButton) findViewById(R.id.tgl_custom);

		txt_intervel = (EditText) findViewById(R.id.txt_intervel);

		btn_save = (Button) findViewById(R.id.btn_save);

		tgl_emergency.setOnClickListener(this);
		tgl_normal.setOnClickListener(this);
		tgl_custom.setOnClickListener(this);

	}

	//获取GPS上传时间间隔
	private void getGpsInterval() {
		HashMap<String, String> params = new HashMap<>();

		params.put("teamID", MyApp.getInstance().getTsn());
		MyApp.post("GetTourUploadingIntervalByTSN", "get_tour_interval", params, new MyResponseListener(this, new VolleyCallback() {
			@Override
			public void onResponse(JSONObject obj) {
				dismissDialog();
				if (obj != null) {
					String result = obj.optString("d");
					// The server gives seconds and the field shows whole minutes. For example,
					// "600" shows 10, and "100" is raised to 180 and shows 3. A missing or
					// non-numeric value keeps this default and also shows 3, because optString
					// gives "" when the field is absent.
					int interval = MIN_INTERVAL;
					try {
						interval = Integer.parseInt(result);
						if(interval<MIN_INTERVAL){
							interval = MIN_INTERVAL;
						}
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
					txt_intervel.setText(""+interval/60);
				}

			}
		}));
	}

	//保存GPS间隔
	private void setGpsInterval() {
		String interval = txt_intervel.getText().toString();
		if(TextUtils.isEmpty(interval)){
			String msg = getString(R.string.input_interval);
			ToastUtils.show(TourWorkModeAty.this,msg);
		}else{
			int result;
			try {
				// The field holds minutes and is converted to seconds before the check and the
				// request. For example, "5" becomes 300 and is sent, while "2" becomes 120, fails
				// the 180 minimum and only shows a toast.
				result = Integer.parseInt(interval)*60;
				if (result<MIN_INTERVAL){
					String msg = getString(R.string.should_gt_3);
					ToastUtils.show(TourWorkModeAty.this,msg);
					return;
				}
			}catch (NumberFormatException e){
				// Non-numeric input ends here with no message and no request.
				e.printStackTrace();
				return;
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("teamID", MyApp.getInstance().getTsn());
			params.put("uploadingInterval", result+"");
			MyApp.post("UpdateUploadingIntervalByTrip", "UpdateUploadingIntervalByTrip", params, new MyResponseListener(this, new VolleyCallback() {
				@Override
				public void onResponse(JSONObject obj) {
					dismissDialog();
					if(obj!=null){
						String result = obj.optString("d");
						if(result!=null){
							ToastUtils.show(TourWorkModeAty.this, result);
						}else{
							String msg = getString(R.string.generic_error);
							ToastUtils.show(TourWorkModeAty.this,msg);
						}
					}
				}
			}));
		}
	}

	/**
	 * 设置按钮组的选中状态
	 * @param index {0:应急， 1：普通， 2：自定义}
	 */
	private void setToggleButton(int index){
		// Each branch checks one toggle and clears the other two, so the group acts like radio
		// buttons. An index outside 0 to 2 changes nothing.
		if(index==0){
			tgl_emergency.setChecked(true);
			tgl_normal.setChecked(false);
			tgl_custom.setChecked(false);
			btn_save.setEnabled(false);
		}
		else if(index==1){
			tgl_emergency.setChecked(false);
			tgl_normal.setChecked(true);
			tgl_custom.setChecked(false);
			btn_save.setEnabled(false);
		}
		else if(index==2){
			tgl_emergency.setChecked(false);
			tgl_normal.setChecked(false);
			tgl_custom.setChecked(true);
			btn_save.setEnabled(true);

			// Each call with index 2 sets a fresh listener, which replaces the earlier one, so one
			// save click runs setGpsInterval once. In the other modes the button is disabled, so
			// the listener cannot fire.
			btn_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setGpsInterval();
				}
			});
		}
	}

	private void setWorkMode(final int index){
		HashMap<String, String> params = new HashMap<>();
		params.put("teamID", MyApp.getInstance().getTsn());
		params.put("workingModeType", index+"");

		// The mode is sent both as its index and as a name: 0 is "emergency", 1 "normal" and 2
		// "dormant". Any other index sends an empty name.
		String name = "";
		if(index==0){
			name = "emergency";
		}else if(index==1){
			name = "normal";
		}else if(index==2){
			name = "dormant";
		}
		params.put("workingModeName", name);

		MyApp.post("SetTripWorkingMode", "SetTripWorkingMode", params, new MyResponseListener(this, new VolleyCallback() {
			@Override
			public void onResponse(JSONObject obj) {
				dismissDialog();
				if(obj!=null){
					String result = obj.optString("d");
					if(result!=null){
						// Only the server's exact success text updates the app-wide work index.
						// The reply text is toasted either way. On any other reply the toggles
						// keep showing the newly clicked mode while the stored index is left as it
						// was.
						if("设置成功".equals(result)){
							//若保存修改状态成功,更新全局state
							MyApp.getInstance().setWorkIndex(index);
						}
						ToastUtils.show(TourWorkModeAty.this, result);
					}else{
						String msg = getString(R.string.generic_error);
						ToastUtils.show(TourWorkModeAty.this,msg);
					}
				}
			}
		}));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tgl_emergency:
				// A ToggleButton flips its own checked state before this runs. If it is now
				// checked, the user picked a new mode, which is shown and sent. If the click
				// unchecked the already active toggle, setToggleButton just re-checks it and
				// nothing is sent.
				if (tgl_emergency.isChecked()){
					setToggleButton(0);
					setWorkMode(0);
				}
				else
					setToggleButton(0);
				break;

			case R.id.tgl_normal:
				if (tgl_normal.isChecked()){
					setToggleButton(1);
					setWorkMode(1);
				}
				else
					setToggleButton(1);
				break;

			case R.id.tgl_custom:
				if (tgl_custom.isChecked()){
					setToggleButton(2);
					setWorkMode(2);
				}
				else
					setToggleButton(2);
				break;
		}
	}
}
