/*
 * Builds the main menu screen for a device user. It inflates a fixed layout once, wires nine tiles
 * to their screens, and fetches the member record for the current tsn in the background. The
 * fetched phone number is kept in a field that the call tile reads later, so until that request
 * succeeds only a number saved in preferences can be dialled. Most tiles open another screen
 * through the application object with a slide-in transition. The history tile first asks which
 * kind of track to replay, and the call tile confirms the number before dialling.
 */
package com.fenvoro.tourist.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.bean.VisitorsEntity;
import com.fenvoro.tourist.ui.BaseActivity;
import com.fenvoro.tourist.ui.FeedBackAty;
import com.fenvoro.tourist.ui.FenceActivity;
import com.fenvoro.tourist.ui.GuardianActivity;
import com.fenvoro.tourist.ui.LocateActivity;
import com.fenvoro.tourist.ui.MessageActivity;
import com.fenvoro.tourist.ui.PathReplayAty;
import com.fenvoro.tourist.ui.RouteListAty;
import com.fenvoro.tourist.ui.SettingAty;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PhoneUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class MainFirstFragment extends Fragment {

	/**
	 * Inflated once and then reused, so later onCreateView calls return the same view instead of
	 * inflating it again.
	 */
	private View mView;
	
	private LinearLayout btn_locate, btn_safearea, btn_guardian_list, btn_call,
			btn_history, btn_routelist, btn_feedback, btn_settings, btn_alarm_info;
	private MyApp application;
	/**
	 * Member phone from the GetMemberForTsn reply, used as the fallback number in call(). It stays
	 * null until that reply arrives and parses.
	 */
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be MyApp. This reference drives every tile's
		// navigation.
		application = (MyApp) getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.frag_main_first, container, false);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs here rather than in onCreateView because initView finds the tiles through the
		// activity. The activity can see them only once this fragment's view has been added to its
		// hierarchy.
		initView();
		
		// The request is asynchronous, and its result only fills phone; nothing is shown on
		// success.
		getUserInfo();
	}

	private void getUserInfo() {
		String tsn = MyApp.getInstance().getTsn();
		// The device serial held by the application is the only request parameter.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tsn", tsn);

		// The result arrives in the callback below. A null JSON object is ignored without any
		// message.
		MyApp.post("GetMemberForTsn", "GetMemberForTsn", params, new MyResponseListener(
		        getActivity(), new VolleyCallback() {

			@Override
			public void onResponse(JSONObject obj) {
				if (obj != null) {
					String result = obj.optString("d");
					Log.e("GetMember-->>>>>", result);

					// An empty or missing "d" is a failure too.
					if (!TextUtils.isEmpty(result)) {
						VisitorsEntity user = null;
						try {
							// Gson returns null for a literal JSON null. The check below then
							// leaves phone as it was, but without a toast.
							user = new Gson().fromJson(result, VisitorsEntity.class);
						} catch (JsonSyntaxException e) { // "d" holds a message, not a member
							ToastUtils.show(getActivity(), getString(R.string.generic_error));
						}
						if (user != null) {
							phone = user.getPhone();
						}
					} else {
						String msg = getString(R.string.generic_error);
	                    ToastUtils.show(getActivity(), msg);
					}
				}
			}
		}));
	}
	
	private void initView() {

		// Ids are resolved against the activity's whole view tree, so each must be unique there. A
		// missing id yields null, and the setOnClickListener call below would throw.
		btn_locate = (LinearLayout) getActivity().findViewById(
				R.id.btn_locate);
		
		btn_safearea = (LinearLayout) getActivity().findViewById(
				R.id.btn_safearea);
		
		btn_guardian_list = (LinearLayout) getActivity().findViewById(
				R.id.btn_guardian_list);

		btn_call = (LinearLayout) getActivity().findViewById(
				R.id.btn_call);

		btn_history = (LinearLayout) getActivity().findViewById(
				R.id.btn_history);
		
		btn_routelist = (LinearLayout) getActivity().findViewById(
				R.id.btn_routelist);
		
		btn_feedback = (LinearLayout) getActivity().findViewById(
				R.id.btn_feedback);
		
		btn_settings = (LinearLayout) getActivity().findViewById(
				R.id.btn_settings);
		
		btn_alarm_info = (LinearLayout) getActivity().findViewById(
				R.id.btn_alarm_info);		

		btn_locate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The transition override comes right after the navigation call so that it applies
				// to the screen being opened.
				application.goToActivity(getActivity(),
						LocateActivity.class, null);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		btn_safearea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    application.goToActivity(getActivity(), FenceActivity.class, null);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		btn_guardian_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				application.goToActivity(getActivity(), GuardianActivity.class, null);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		btn_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				call();
			}
		});
		
		btn_history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tsn is read when the tile is tapped. One Intent is shared by all three
				// dialog buttons, and each button dismisses the dialog before using it.
				final String tsn = MyApp.getInstance().getTsn();
				final Intent intent = new Intent();
				
				// The cancel, confirm and neutral buttons map to GPS, RFID and hybrid replay.
				// Unlike the other tiles, these start PathReplayAty directly with no custom
				// transition.
				new SweetAlertDialog(getActivity())
				.setTitleText(getString(R.string.routes_title))
				.setContentText(getString(R.string.sel_routes_title))
				.setCancelText(getString(R.string.routes_gps))
				.setConfirmText(getString(R.string.routes_rfid))
				.setNeutralText(getString(R.string.routes_hybrid))
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						intent.setClass(getActivity(),
								PathReplayAty.class);
						intent.putExtra("tsn",
								tsn);
						intent.putExtra("type",
								"1"); //"1"gps
						getActivity().startActivity(
								intent);
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						intent.setClass(getActivity(),
								PathReplayAty.class);
						intent.putExtra("tsn",
								tsn);
						intent.putExtra("type",
								"3"); //"3"rfid
						getActivity().startActivity(
								intent);
					}
				})
				.setNeutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						intent.setClass(getActivity(),
								PathReplayAty.class);
						intent.putExtra("tsn",
								tsn);
						intent.putExtra("type",
								"0"); //"0"hybrid
						getActivity().startActivity(
								intent);
					}
				}).show();
			}
		});
		
		btn_routelist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				application.goToActivity(getActivity(), RouteListAty.class, null);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		btn_feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				application.goToActivity(getActivity(), FeedBackAty.class, null);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		btn_settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				application.goToActivity(getActivity(), SettingAty.class, null);
   				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		btn_alarm_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				application.goToActivity(getActivity(), MessageActivity.class, null);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	
	/**
	 * A monitorNum saved in preferences takes priority; if it is empty, the phone value from the
	 * member fetch is used. For example, with no saved value and no reply yet, the number is null
	 * and confirming does nothing.
	 */
	public void call() {
		String tsn = MyApp.getInstance().getTsn();
	    // The preferences file is named by the device tsn, so each device keeps its own monitor
	    // number.
	    SharedPreferences preference = getActivity().getSharedPreferences(tsn, getActivity().MODE_PRIVATE);
	    String monitorNum = preference.getString("monitorNum", "");
		String number = "";
		String title = "";
		
		if (monitorNum.equals("")) {
			number = phone;
		} else {
			number = monitorNum;
		}
        
        // Talk index 1 gives the monitor title, and any other value gives the plain call title.
        // Only the dialog text changes, not the number dialled.
        if (MyApp.getInstance().getTalkIndex() == 1) {
        	title = getString(R.string.call_dialog_title) + getString(R.string.monitor);
        } else {
        	title = getString(R.string.call_dialog_title) + getString(R.string.str_call);
        }
        
        final String telNum = number;
        new SweetAlertDialog(getActivity(),
				0)
				.setTitleText(title)
				.setContentText(number)
				.setCancelText(getString(R.string.cancel))
				.setConfirmText(getString(R.string.ok))
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(
									SweetAlertDialog sDialog) {
								sDialog.dismiss();
								// Guards the case where neither a saved number nor a fetched phone
								// exists.
								if (telNum != null) {
		            				callPhone(telNum);
		            			}
							}
						})
                .show();
	}
	
	/**
	 * Dials directly with ACTION_CALL, only when the number passes PhoneUtils.isMobileNO and is
	 * not empty; otherwise it shows the invalid-number toast. ACTION_CALL needs the call-phone
	 * permission, asked for first at runtime; the call starts once it is granted.
	 */
	private void callPhone(String telPhone) {

		// Both checks must pass before dialling; anything else ends in the invalid-number toast.
		boolean flag = PhoneUtils.isMobileNO(telPhone);
		if (flag && !TextUtils.isEmpty(telPhone)) {
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + telPhone));
			// NEW_TASK lets the call screen start as its own task, separate from this activity's
			// stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((BaseActivity) getActivity()).startCall(intent);

		} else {
			String msg = getString(R.string.invalid_num);
			ToastUtils.show(getActivity(), msg);
		}

	}
}
