/*
 * Lets the user view and change the tracking terminal's working mode (index 0, 1 or 2) and, for
 * mode 2, the upload interval. On start it fetches the current mode from the server and marks it
 * with setToggleButton, which also fetches the stored upload interval. Each toggle tap does the
 * same and, if the tap checked the button, posts the new mode with setWorkMode. The interval is
 * typed in minutes but sent and received in seconds, and never goes below MIN_INTERVAL. Every
 * request carries the app's token and the value of getTsn as userName, and every response handles
 * the retCode values 0, -1 and -2.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 描述：工作模式
 */

public class WorkModeAty extends BaseActivity implements View.OnClickListener {
    /**
     * The three toggles act as a radio group: setToggleButton keeps exactly one checked for
     * indices 0 to 2.
     */
    private ToggleButton tgl_emergency, tgl_normal, tgl_custom;
    private EditText txt_intervel;
    private Button btn_save;

    /**
     * Lower bound in seconds for the upload interval, enforced when reading the server value and
     * when saving user input (180 s = 3 min).
     */
    private final int MIN_INTERVAL = 180;//默认3分钟，最小3分钟


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_work_mode);
        // Views must be bound before getWorkModes runs, because its callback writes to the
        // toggles, the save button and the interval field.
        initViews();
        loadingDialog();
        getWorkModes();
    }

    /**
     * Reads the current working mode and selects the matching toggle; the response callback also
     * dismisses the dialog shown by loadingDialog in onCreate.
     */
    private void getWorkModes() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());

        MyApp.post("GetTourTerminalDetailState", "gettourmodes", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (null != obj) {
                    int result = obj.optInt("retCode");
                    String resObj;
                    switch (result) {
                        case 0:
                            // Only the exact strings "0", "1" and "2" select a toggle; an empty or
                            // other value leaves all toggles unchecked and no interval is fetched.
                            resObj = obj.optJSONObject("retObj").optString("workingModeType");
                            if (!TextUtils.isEmpty(resObj)) {
                                if (resObj.equals("0")) {
                                    setToggleButton(0);
                                } else if (resObj.equals("1")) {
                                    setToggleButton(1);
                                } else if (resObj.equals("2")) {
                                    setToggleButton(2);
                                }
                            }
                            break;
                        case -1:
                            String msg_failed = obj.optString("retMsg");
                            ToastUtils.show(WorkModeAty.this, msg_failed);
                            break;
                        // A -2 code gets a modal dialog that cannot be dismissed by back or an
                        // outside touch, so its single button, which opens the login screen, is
                        // the only way out.
                        case -2:
                            new NormalAlertDialog.Builder(WorkModeAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.msg_invalid))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(WorkModeAty.this, LoginActivity.class);
                                            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities
                                            // above an existing LoginActivity in the task, so that
                                            // instance is shown instead of a second copy stacked
                                            // on top.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build()
                                    .show();
                            break;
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

        txt_intervel.clearFocus();

        // The save button gets no listener here; setToggleButton attaches one only when mode 2 is
        // selected.
        tgl_emergency.setOnClickListener(this);
        tgl_normal.setOnClickListener(this);
        tgl_custom.setOnClickListener(this);
    }

    /**
     * Fetches the stored upload interval in seconds and fills the minutes field only for index 2;
     * for other indices the field is cleared. A retCode of 0 with an empty value leaves the field
     * untouched.
     */
    private void getGpsInterval(final int index) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());

        MyApp.post("GetTourUploadingIntervalByTSN", "get_tour_interval", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (null != obj) {
                    int result = obj.optInt("retCode");
                    String resObj;
                    switch (result) {
                        case 0:
                            resObj = obj.optJSONObject("retObj").optString("uploadingInterval");
                            if (!TextUtils.isEmpty(resObj)) {
                                // Starts at the minimum so a non-numeric value falls back to 180
                                // s. For example "90" is raised to 180 and shown as 3, "600" is
                                // shown as 10, and "250" is shown as 4 because the division by 60
                                // truncates.
                                int interval = MIN_INTERVAL;
                                try {
                                    interval = Integer.parseInt(resObj);
                                    if (interval < MIN_INTERVAL) {
                                        interval = MIN_INTERVAL;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (index == 2) {
                                    txt_intervel.setText((interval / 60) + "");
                                } else {
                                    txt_intervel.setText("");
                                }
                            }
                            break;
                        case -1:
                            String msg_failed = obj.optString("retMsg");
                            ToastUtils.show(WorkModeAty.this, msg_failed);
                            break;
                        case -2:
                            new NormalAlertDialog.Builder(WorkModeAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.msg_invalid))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(WorkModeAty.this, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build()
                                    .show();
                            break;
                    }
                }
            }
        }));
    }

    /**
     * Validates the minutes typed by the user and posts them to the server as seconds. Empty input
     * shows a prompt, and values under three minutes show a warning; in both cases nothing is
     * sent.
     */
    private void setGpsInterval() {
        String interval = txt_intervel.getText().toString();
        if (TextUtils.isEmpty(interval)) {
            String msg = getString(R.string.input_interval);
            ToastUtils.show(WorkModeAty.this, msg);
            return;
        } else {
            int result;
            try {
                // The minutes are converted to seconds before the bound check: "2" gives 120 and
                // is rejected, while "3" gives 180 and is accepted.
                result = Integer.parseInt(interval) * 60;
                if (result < MIN_INTERVAL) {
                    String msg = getString(R.string.should_gt_3);
                    ToastUtils.show(WorkModeAty.this, msg);
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Non-numeric input ends the method with no toast and no request.
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("token", MyApp.getInstance().getToken());
            params.put("userName", MyApp.getInstance().getTsn());
            // The value sent is in seconds, the same unit that getGpsInterval reads back.
            params.put("uploadingInterval", result + "");

            MyApp.post("UpdateUploadingIntervalByTrip", "UpdateUploadingIntervalByTrip", params, new MyResponseListener(this, new VolleyCallback() {
                @Override
                public void onResponse(JSONObject obj) {
                    // The field is not changed on success, so it keeps what the user typed.
                    dismissDialog();
                    if (null != obj) {
                        int result = obj.optInt("retCode");
                        switch (result) {
                            case 0:
                                String msg = getString(R.string.custom_save_success);
                                ToastUtils.show(WorkModeAty.this, msg);
                                break;
                            case -1:
                                String msg_failed = obj.optString("retMsg");
                                ToastUtils.show(WorkModeAty.this, msg_failed);
                                break;
                            case -2:
                                new NormalAlertDialog.Builder(WorkModeAty.this)
                                        .setTitleVisible(true)
                                        .setTitleText(getString(R.string.safe_tip))
                                        .setTitleTextColor(R.color.dia_title_color)
                                        .setContentText(getString(R.string.msg_invalid))
                                        .setContentTextColor(R.color.dia_content_color)
                                        .setSingleMode(true)
                                        .setSingleButtonText(getString(R.string.ok))
                                        .setSingleButtonTextColor(R.color.white)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                            @Override
                                            public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(WorkModeAty.this, LoginActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        })
                                        .build()
                                        .show();
                                break;
                        }
                    }
                }
            }));
        }
    }

    /**
     * Updates the toggles and the save button for the given mode, and starts an interval fetch
     * each time it is called. Only modes 0 to 2 change the UI. For any other index, only the fetch
     * runs.
     */
    private void setToggleButton(final int index) {
        // The fetch is asynchronous, so its callback fills or clears the field after the toggle
        // states below are already set.
        getGpsInterval(index);
        if (index == 0) {
            tgl_emergency.setChecked(true);
            tgl_normal.setChecked(false);
            tgl_custom.setChecked(false);

            // In modes 0 and 1 the save button is disabled and greyed, so a listener left over
            // from an earlier mode-2 selection cannot fire.
            btn_save.setEnabled(false);
            btn_save.setTextColor(getResources().getColor(R.color.gray_666));
        } else if (index == 1) {
            tgl_emergency.setChecked(false);
            tgl_normal.setChecked(true);
            tgl_custom.setChecked(false);

            btn_save.setEnabled(false);
            btn_save.setTextColor(getResources().getColor(R.color.gray_666));
        } else if (index == 2) {
            tgl_emergency.setChecked(false);
            tgl_normal.setChecked(false);
            tgl_custom.setChecked(true);

            btn_save.setEnabled(true);
            btn_save.setTextColor(getResources().getColor(R.color.btn_enabled));
            // A new listener replaces any previous one each time mode 2 is chosen, so save is
            // wired only while this mode is active.
            btn_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setGpsInterval();
                }
            });
        }
    }

    /**
     * Posts the chosen mode as both a numeric type and a name. On success it records the index in
     * the app-wide MyApp instance and shows a mode-specific toast. Unknown indices are sent with
     * an empty name.
     */
    private void setWorkMode(final int index) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        params.put("workingModeType", index + "");

        String name = "";
        if (index == 0) {
            name = "emergency";
        } else if (index == 1) {
            name = "normal";
        } else if (index == 2) {
            // Index 2 is sent with the name "dormant"; the server receives this string, not the
            // custom toggle's id.
            name = "dormant";
        }
        params.put("workingModeName", name);

        MyApp.post("SetTripWorkingMode", "SetTripWorkingMode", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (null != obj) {
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0:
                            // The index is stored only after the server accepts it, so a failed or
                            // expired-session request leaves the saved index unchanged.
                            MyApp.getInstance().setWorkIndex(index);
                            if (index == 2) {
                                String msg = getString(R.string.custom_msg);
                                ToastUtils.show(WorkModeAty.this, msg);
                            } else {
                                ToastUtils.show(WorkModeAty.this, getString(R.string.set_success));
                            }
                            break;
                        case -1:
                            // Unlike the other requests, a -1 here shows a fixed failure string
                            // rather than the server's retMsg.
                            ToastUtils.show(WorkModeAty.this, getString(R.string.set_failed));
                            break;
                        case -2:
                            new NormalAlertDialog.Builder(WorkModeAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.msg_invalid))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(WorkModeAty.this, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build()
                                    .show();
                            break;
                    }
                }
            }
        }));
    }

    /**
     * A ToggleButton flips its own checked state before this listener runs. So isChecked() reports
     * the state after the tap, not before it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tgl_emergency:
                // A true value means the user picked a new mode, so the UI is updated and the mode
                // is posted. A false value means the user tapped the already-selected toggle,
                // which unchecked it; setToggleButton checks it again and no mode is posted.
                if(tgl_emergency.isChecked()) {
                    setToggleButton(0);
                    setWorkMode(0);
                }else{
                    setToggleButton(0);
                }
                break;
            case R.id.tgl_normal:
                if(tgl_normal.isChecked()) {
                    setToggleButton(1);
                    setWorkMode(1);
                }else{
                    setToggleButton(1);
                }
                break;
            case R.id.tgl_custom:
                if(tgl_custom.isChecked()) {
                    setToggleButton(2);
                    setWorkMode(2);
                }else{
                    setToggleButton(2);
                }
                break;
        }
    }
}
