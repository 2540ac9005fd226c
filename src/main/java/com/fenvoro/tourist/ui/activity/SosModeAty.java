/*
 * Shows the SOS signal return mode as one toggle and keeps it in step with the server. On creation
 * it shows a loading dialog and posts GetSOSPostCall with the token and TSN from the MyApp
 * singleton, and the reply's PostCall value sets the toggle. Each tap posts SetSOSPostCall with
 * the new mode and, on success, stores it through MyApp.setSosIndex. Both replies branch on
 * retCode the same way: 0 is success, -1 shows a failure toast, -2 opens a blocking dialog that
 * leads to LoginActivity, and any other code does nothing.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ToggleButton;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class SosModeAty extends BaseActivity implements View.OnClickListener {

    /**
     * Checked means mode 0 (once) and unchecked means mode 1 (cycle); it is written both by the
     * server reply and by the user's taps.
     */
    private ToggleButton tgl_once;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_sos_post_call);
        // Runs before the request so tgl_once is bound by the time the reply calls
        // setToggleButton.
        initViews();
        // The dialog opened here is closed at the top of the reply callback, whatever retCode
        // comes back.
        loadingDialog();
        getSosModes();
    }

    /**
     * 获取信号回传模式：
     * 0：单次，1：循环
     */
    private void getSosModes() {
        HashMap<String, String> pp = new HashMap<>();
        pp.put("token", MyApp.getInstance().getToken());
        pp.put("userName", MyApp.getInstance().getTsn());

        MyApp.post("GetSOSPostCall", "GetSOSPostCall", pp, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String resObj;
                    // optInt gives 0 when retCode is missing or not a number, so such a reply
                    // takes the success branch.
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0://success
                            JSONObject jsonObject = obj.optJSONObject("retObj");
                            // optString gives an empty string for a missing key, which leaves the
                            // toggle unchanged; exactly "0" checks it, and any other text, such as
                            // "1", unchecks it.
                            resObj = jsonObject.optString("PostCall");
                            if (!TextUtils.isEmpty(resObj)) {
                                if (resObj.equals("0")) {
                                    setToggleButton(0);
                                } else {
                                    setToggleButton(1);
                                }
                            }
                            break;
                        case -1://failed
                            String msg_failed = obj.optString("retMsg");
                            ToastUtils.show(SosModeAty.this, msg_failed);
                            break;
                        case -2://expired
                            // The dialog cannot be closed by back press or outside touch, so its
                            // button is the only way out. The button opens LoginActivity with
                            // FLAG_ACTIVITY_CLEAR_TOP, which drops the activities above a login
                            // screen already in the task; this activity is not finished here.
                            NormalAlertDialog invalidDia = new NormalAlertDialog.Builder(SosModeAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.msg_invalid))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(SosModeAty.this, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }).build();
                            invalidDia.show();
                            break;
                    }
                }
            }
        }));
    }


    private void initViews() {
        tgl_once = (ToggleButton) findViewById(R.id.tgl_once);
        tgl_once.setOnClickListener(this);
    }

    /**
     * Maps a mode to the toggle: 0 checks it, 1 unchecks it, and any other value leaves it as it
     * is. It only changes the view and sends nothing.
     */
    private void setToggleButton(int i){
        if (i == 0) {
            tgl_once.setChecked(true);
        } else if (i == 1) {
            tgl_once.setChecked(false);
        }
    }

    /**
     * 设置信号回传模式：
     * 0：单次，1：循环
     */
    private void setSosMode(final int index) {
        HashMap<String, String> pp = new HashMap<>();
        pp.put("token", MyApp.getInstance().getToken());
        pp.put("userName", MyApp.getInstance().getTsn());
        // The int is sent as text, so the server receives "0" or "1".
        pp.put("postCall", index + "");

        MyApp.post("SetSOSPostCall", "SetSOSPostCall", pp, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0://success
                            // The app-wide mode is updated only on retCode 0. On -1 or -2, MyApp
                            // keeps its previous value while the toggle shows the tapped state.
                            MyApp.getInstance().setSosIndex(index);
                            if (index == 0){
                                ToastUtils.show(SosModeAty.this, getString(R.string.once));
                            }else {
                                ToastUtils.show(SosModeAty.this, getString(R.string.cycle));
                            }
                            break;
                        case -1://failed
                            // Shows a fixed string resource rather than the server's retMsg.
                            ToastUtils.show(SosModeAty.this, getString(R.string.set_failed));
                            break;
                        case -2://expired
                            NormalAlertDialog invalidDia = new NormalAlertDialog.Builder(SosModeAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.msg_invalid))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(SosModeAty.this, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }).build();
                            invalidDia.show();
                            break;
                    }
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tgl_once:
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked already gives the new state. Tapping an unchecked toggle gives true
                // and sends mode 0, and tapping a checked one sends mode 1. setToggleButton then
                // reapplies that same state.
                if (tgl_once.isChecked()) {
                    setToggleButton(0);
                    setSosMode(0);
                } else {
                    setToggleButton(1);
                    setSosMode(1);
                }
                break;
        }
    }

}
