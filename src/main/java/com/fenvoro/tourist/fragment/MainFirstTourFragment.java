/*
 * Builds the main menu for a tour team account. It inflates a fixed layout once and wires nine
 * tiles, eight of which open a team screen through the application object with a slide-in
 * transition. The reset-password tile instead asks for confirmation, then sends a request keyed by
 * the tsn held in the application and shows the server's reply text in a toast. No data is loaded
 * when the screen opens, so the tiles work without waiting for any network reply.
 */
package com.fenvoro.tourist.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.ui.SafeZoneListAty;
import com.fenvoro.tourist.ui.TourGuardianActivity;
import com.fenvoro.tourist.ui.TourLocateAty;
import com.fenvoro.tourist.ui.TourMsgAty;
import com.fenvoro.tourist.ui.TourRouteListAty;
import com.fenvoro.tourist.ui.TourSettingAty;
import com.fenvoro.tourist.ui.TourTeamAty;
import com.fenvoro.tourist.ui.VisitorsManagerAty;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class MainFirstTourFragment extends Fragment {

	/**
	 * Inflated once and then reused, so repeated onCreateView calls return the same view.
	 */
	private View mView;
	
	private LinearLayout btn_locate, btn_safearea, btn_guardian_list,
	        btn_alarm_info, btn_reset_pwd, btn_tourgroup;	
	private LinearLayout btn_settings, btn_routelist, btn_visitor_device;
	private MyApp application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be MyApp. Every navigating tile goes through
		// this reference.
		application = (MyApp) getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.frag_main_first_tour, 
					container, false);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after the fragment's view is in the activity, because initView looks tiles up
		// through the activity rather than through mView.
		initView();
	}

	private void initView() {
	    // Ids are resolved across the whole activity view tree, so each must be unique there. A
	    // missing id yields null, and the listener call below would throw.
	    btn_locate = (LinearLayout) getActivity().findViewById(
                R.id.btn_locate);
        
        btn_safearea = (LinearLayout) getActivity().findViewById(
                R.id.btn_safearea);
        
        btn_guardian_list = (LinearLayout) getActivity().findViewById(
                R.id.btn_guardian_list);

        btn_visitor_device = (LinearLayout) getActivity().findViewById(
                R.id.btn_visitor_device);

        btn_reset_pwd = (LinearLayout) getActivity().findViewById(
                R.id.btn_reset_pwd);
        
        btn_settings = (LinearLayout) getActivity().findViewById(
                R.id.btn_settings);
        
        btn_alarm_info = (LinearLayout) getActivity().findViewById(
                R.id.btn_alarm_info);
        
        btn_routelist = (LinearLayout) getActivity().findViewById(
                R.id.btn_routelist);
        
        btn_tourgroup = (LinearLayout) getActivity().findViewById(
                R.id.btn_tourgroup);        

        btn_locate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application.goToActivity(getActivity(),
                        TourLocateAty.class, null);
                // The transition override follows the navigation call so that it applies to the
                // screen being opened.
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        btn_safearea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application.goToActivity(getActivity(), SafeZoneListAty.class, null);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        btn_tourgroup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	application.goToActivity(getActivity(),	TourTeamAty.class, null);
            	getActivity().overridePendingTransition(
            			R.anim.in_from_right, R.anim.out_to_left);
			}
		});
        
        btn_guardian_list.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application.goToActivity(getActivity(), TourGuardianActivity.class, null);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        btn_alarm_info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application.goToActivity(getActivity(), TourMsgAty.class, null);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        btn_routelist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application.goToActivity(getActivity(), TourRouteListAty.class, null);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        btn_settings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application.goToActivity(getActivity(), TourSettingAty.class, null);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        btn_visitor_device.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	application.goToActivity(getActivity(), VisitorsManagerAty.class, null);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        btn_reset_pwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Nothing is sent until the user confirms. Cancelling only closes the dialog.
            	new SweetAlertDialog(getActivity(),
        				0)
        				.setTitleText(getString(R.string.tips))
        				.setContentText(getString(R.string.reset_tour_pwd))
        				.setCancelText(getString(R.string.cancel))
        				.setConfirmText(getString(R.string.ok))
        				.setConfirmClickListener(
        						new SweetAlertDialog.OnSweetClickListener() {
        							@Override
        							public void onClick(
        									SweetAlertDialog sDialog) {
        								// The request is queued before the dialog closes. Since it
        								// is asynchronous, the dialog is gone well before the
        								// reply's toast appears.
        								resetPwd();
                                        sDialog.dismiss();
        							}
        						})
                        .show();
            }
        });
	}
	
	private void resetPwd() {
		// The application's tsn serves as the team ID here, sent under the key teamID.
		String teamId = MyApp.getInstance().getTsn();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("teamID", teamId);

        // The reply is handled in the callback below. A null JSON object produces no message at
        // all.
        MyApp.post("AourTeamPassword", "AourTeamPassword", params,
                new MyResponseListener(getActivity(), new VolleyCallback() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj != null) {
                            // The text of "d" is shown to the user exactly as the server returned
                            // it.
                            String result = obj.optString("d");

                            if (result != null) {
                                ToastUtils.show(getActivity(), result);
                            }
                            else {
                                String msg = getString(R.string.generic_error);
                                ToastUtils.show(getActivity(), msg);
                            }
                        }
                    }
                }));
	}
}
