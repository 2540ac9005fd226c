/*
 * Settings screen for a tour member's watch. On creation it asks the server (GetMemberForTour,
 * keyed by the tour certificate number from MyApp) for the member record and keeps only its phone
 * number. Tapping tv_call opens a confirm dialog whose title reads as monitoring or calling
 * depending on MyApp's talk index, and confirming dials the stored number directly. doClick sends
 * layout clicks to the work-mode and SOS-mode screens, or confirms and then asks the server to
 * switch the watch off. The phone field is filled only when the reply arrives, so a call dialog
 * opened earlier has no number and its confirm button dials nothing.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.bean.VisitorsEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PhoneUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class TourSettingAty extends BaseActivity {
    private MyApp application;
    /**
     * Member phone number taken from the GetMemberForTour reply; null until that reply arrives.
     */
    private String phone;
    private TextView tv_call;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_tour_setting);
        application = (MyApp) getApplication();
        application.addActivity(this);
        // The member request is sent before tv_call is bound, which is fine because the reply
        // writes only the phone field and touches no view.
        getUserInfo();

        tv_call = (TextView) this.findViewById(R.id.tv_call);
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });
    }

    /**
     * Posts the tour certificate number to GetMemberForTour; the reply's "d" field carries the
     * member as JSON, which Gson maps to VisitorsEntity so its phone number can be kept.
     */
    private void getUserInfo() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("CertificateNumber", MyApp.getInstance().getTourTsn());
        MyApp.post("GetMemberForTour", "GetMemberForTour", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    String result = obj.optString("d");
                    if (result != null) {
                        // An empty "d" makes Gson return null, which leaves phone unchanged.
                        VisitorsEntity user = new Gson().fromJson(result,
                                VisitorsEntity.class);
                        if (user != null) {
                            phone = user.getPhone();
                        }
                    } else {
                        String msg = getString(R.string.generic_error);
                        ToastUtils.show(TourSettingAty.this, msg);
                    }
                }
            }
        }));
    }

    /**
     * A talk index of 1 selects the monitor wording for the title, and any other value uses the
     * call wording; for example, index 1 gives call_dialog_title followed by the monitor string.
     */
    private void call() {
        String mode = null;
        if (MyApp.getInstance().getTalkIndex() == 1) {
            mode = getString(R.string.call_dialog_title) + getString(R.string.monitor);
        } else {
            mode = getString(R.string.call_dialog_title) + getString(R.string.str_call);
        }
        // The number is read from phone when the dialog is built, so a reply that arrives while
        // the dialog is open does not change the text shown.
        new SweetAlertDialog(this, 0).setTitleText(mode)
                .setContentText(phone)
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.dial))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The dialog is dismissed before dialing, so it closes whether or not the
                        // number passes validation.
                        sDialog.dismiss();
                        if (phone != null) {
                            callPhone(phone);
                        }
                    }
                }).show();
    }

    private void callPhone(String telPhone) {
        // A number that PhoneUtils does not accept as mobile, or an empty one, only produces the
        // invalid-number toast and nothing is dialed.
        if (!PhoneUtils.isMobileNO(telPhone) || TextUtils.isEmpty(telPhone)) {
            String msg = getString(R.string.invalid_num);
            ToastUtils.show(TourSettingAty.this, msg);
        } else {
            // ACTION_CALL dials at once without the dialer, which needs the CALL_PHONE permission
            // at runtime: it is asked for first, and the call starts once it is granted.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telPhone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startCall(intent);
        }
    }

    /**
     * Click handler named in the layout for the setting rows; each case is a view id, and ids not
     * listed here are ignored.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.tv_workmode:
                application.goToActivity(TourSettingAty.this, TourWorkModeAty.class, null);
                // The slide-in-from-right transition is applied right after the next screen is
                // started, the same as in the SOS-mode case below.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.tv_shutdown_watch:
                // Captured as final so the dialog listener checks the same certificate number that
                // the title shows.
                final String codeMachine = MyApp.getInstance().getTourTsn();
                String title = getString(R.string.tip) + codeMachine;
                new SweetAlertDialog(this, 0).setTitleText(title)
                        .setContentText(getString(R.string.sure2_turnoff))
                        .setCancelText(getString(R.string.cancel))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // An empty number keeps the dialog open and only shows a toast.
                                // Otherwise the shutdown request is sent, keyed by the team id
                                // from getTsn and not by this number.
                                if (TextUtils.isEmpty(codeMachine)) {
                                    String msg = getString(R.string.invalid_shut_down);
                                    ToastUtils.show(TourSettingAty.this, msg);
                                } else {
                                    turnOffWatch();
                                    sDialog.dismiss();
                                }
                            }
                        }).show();
                break;
            case R.id.tv_SOSmode:
                application.goToActivity(TourSettingAty.this, TourSosModeAty.class, null);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    /**
     * Sends SetTripCloseWatch with the team id and status "true". The server's "d" text is shown
     * as a toast exactly as received, so both success and failure wording come from the server.
     */
    private void turnOffWatch() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("teamID", MyApp.getInstance().getTsn());
        params.put("status", "true");
        MyApp.post("SetTripCloseWatch", "SetTripCloseWatch", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    if (result != null) {
                        ToastUtils.show(TourSettingAty.this, result);
                    } else {
                        String msg = getString(R.string.generic_error);
                        ToastUtils.show(TourSettingAty.this, msg);
                    }
                }
            }
        }));
    }


}
