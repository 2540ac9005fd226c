/*
 * Shows the settings screen and, while it opens, fetches the device's last location so it can
 * cache the device's online status in MyApp. The work-mode entry opens WorkModeActivity. The
 * shutdown entry reads that cached status. It refuses when the status is the literal 离线, and
 * otherwise asks for confirmation before turnOffWatch posts the shutdown request.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.bean.LocationEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingAty extends BaseActivity {
	private MyApp application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_setting);
		// The activity registers itself with the application's activity list.
		application = (MyApp) getApplication();
		application.addActivity(this);
		getLocate();
	}

	/** 判断是否在线 */
	private void getLocate() {
		// Only isOnline is used from the location reply; a "null" reply makes Gson return null,
		// and then the cached status is left unchanged.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tsn", MyApp.getInstance().getTsn());
		MyApp.post("GetLoactionLastNyTsn", "getlocation", params,
				new MyResponseListener(this, new VolleyCallback() {
					@Override
					public void onResponse(JSONObject obj) {
						if (obj != null) {
							String result = obj.optString("d");
							if (result != null) {
								LocationEntity locationInfo = new Gson().fromJson(result, LocationEntity.class);
								if (locationInfo != null && locationInfo!= null) {
									if(locationInfo.getIsOnline()!=null){
										String onlineStatus= locationInfo.getIsOnline();
										MyApp.getInstance().setOnlineStatus(onlineStatus);
									}
									
								}
							}

						}
					}

				}));
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_workmode:
			application.goToActivity(this, WorkModeActivity.class, null);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.tv_shutdown_watch:
			// Tapping does nothing while the status is null, which is the case until a reply with
			// isOnline has arrived.
			String onlineStatus = MyApp.getInstance().getOnlineStatus();
			if (onlineStatus != null) {
				if (onlineStatus.equals("离线")) {
					String msg=getString(R.string.unable_shutdown);
					ToastUtils.show(this, msg);
				} else {
					final String codeMachine = MyApp.getInstance().getTsn();
					String title=getString(R.string.tip);
					new SweetAlertDialog(this).setTitleText(title + codeMachine)
							.setContentText(getString(R.string.sure2_turnoff))
							.setCancelText(getString(R.string.cancel)).
							setConfirmText(getString(R.string.ok))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									// The device number is read when the dialog opens, so an empty
									// one shows an error instead of sending the request; the
									// dialog then stays open.
									if (TextUtils.isEmpty(codeMachine)) {
										String msg=getString(R.string.invalid_shut_down);
										ToastUtils.show(SettingAty.this, msg);
									} else {
										turnOffWatch();
										sDialog.dismiss();
									}

								}

							}).show();
				}
			}

			break;

		default:
			break;
		}
	}

	private void turnOffWatch() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tsn", MyApp.getInstance().getTsn());
		// The status is always sent as "true", and the server's "d" text is shown to the user as
		// it is.
		params.put("status", "true");

		MyApp.post("SetCloseWatch", "turnoffwatch", params, new MyResponseListener(this, new VolleyCallback() {
			@Override
			public void onResponse(JSONObject obj) {
				dismissDialog();
				if (obj != null) {
					String result = obj.optString("d");
					if (!TextUtils.isEmpty(result)) {
						ToastUtils.show(SettingAty.this, result);
					} else {
						String msg=getString(R.string.generic_error);
						ToastUtils.show(SettingAty.this, msg);
					}
				}
			}

		}));
	}

}
