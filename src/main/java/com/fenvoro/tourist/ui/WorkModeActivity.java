/*
 * Lets the user view and change a terminal's working mode and GPS upload interval through server
 * calls keyed by the terminal number held in MyApp. onCreate shows a loading dialog, requests the
 * current mode, binds the views, then requests the interval and the last location. The response
 * callbacks dismiss the dialog, fill the toggles and the minute field, and store the online status
 * in MyApp. Toggle clicks go through onClick, which redraws the three toggles with setToggleButton
 * and, when a toggle is turned on, sends the mode with setWorkMode. Interval edits are saved only
 * through the save button, which gets its listener when the third mode is shown and the status
 * does not block changes.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.LocationEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for the three toggles; the save button gets a separate listener in
 * setToggleButton.
 */
public class WorkModeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Their order matches mode indices 0, 1 and 2, and each setToggleButton call leaves exactly
     * one of them checked.
     */
    private ToggleButton tgl_emergency, tgl_normal, tgl_custom;
    /**
     * Holds the interval in whole minutes; it is converted from seconds on load and to seconds on
     * save.
     */
    private EditText txt_intervel;
    private Button btn_save;

    // 上传间隔最小值（秒）
    private final int MIN_INTERVAL = 180;

    /**
     * Read once, when the activity object is built. The location callback in getGpsInterval writes
     * MyApp's stored status, not this field, so every check below uses the value from construction
     * time.
     */
    String onlineStatus = MyApp.getInstance().getOnlineStatus();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workmode);

        // The response callbacks for the mode, interval, mode-change and save requests each call
        // dismissDialog, which closes this dialog.
        loadingDialog();
        // The mode request goes out before initViews, and its callback reaches the view fields
        // through setToggleButton.
        getTourModes();
        initViews();

        getGpsInterval();

    }

    /**
     * Asks the server for the terminal's mode state and splits the reply field "d" on commas. For
     * example, "x,1" gives two parts, so 1 is stored as the work index and the normal toggle is
     * checked. Any other part count leaves the stored index unchanged.
     */
    private void getTourModes() {

        HashMap<String, String> params = new HashMap<>();
        params.put("CodeMachine", MyApp.getInstance().getTsn());
        MyApp.post("TourGetTerminalDetailState",
                "getmodes", params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (obj != null) {
                            String result = obj.optString("d");

                            Log.e("GET_MODES==>>",result);

                            if (result != null) {
                                String[] resArr = result.split(",");
                                if (resArr.length == 2) {
                                    MyApp.getInstance().setWorkIndex(Integer.parseInt(resArr[1]));
                                }

                                // The index is read back from MyApp, so a reply that did not split
                                // into two parts still shows the mode stored earlier, and only
                                // indices 0 to 2 redraw the toggles.
                                int index = MyApp.getInstance().getWorkIndex();
                                if (index >= 0 && index < 3) {
                                    setToggleButton(index);
                                }



                            }
                        }
                    }
                }));

    }

    /**
     * This must run before any callback that touches these fields. Only the toggles get this
     * activity as their listener here.
     */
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

    /**
     * Sends two requests, one for the upload interval and one for the last known location. The
     * interval reply is in seconds, raised to at least 180 and shown in whole minutes by integer
     * division: 300 gives 5, 250 gives 4, and 100 is raised to 180 and gives 3. A reply that does
     * not parse keeps the default of 180 and shows 3.
     */
    private void getGpsInterval() {

        HashMap<String, String> params = new HashMap<>();
        params.put("CodeMachine", MyApp.getInstance().getTsn());
        MyApp.post("TourGetUploadingIntervalByTSN",
                "get_gps_interval", params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (obj != null) {
                            String result = obj.optString("d");

                            int interval = 180;
                            try {
                                interval = Integer.parseInt(result);
                                if (interval < MIN_INTERVAL) {
                                    interval = MIN_INTERVAL;
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // 服务器以秒为单位，界面以分钟显示
                            txt_intervel.setText(interval / 60 + "");

                        }
                    }
                }));

        // Adds to the map used by the first request, so this request carries both CodeMachine and
        // tsn with the same terminal number.
        params.put("tsn", MyApp.getInstance().getTsn());
        MyApp.post("GetLoactionLastNyTsn",
                "getlocation", params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj != null) {
                            String result = obj.optString("d");
                            if (result != null) {
                                // Gson parses the reply text into LocationEntity. Only a non-null
                                // IsOnline value replaces the status stored in MyApp.
                                LocationEntity locationInfo = new Gson().fromJson(result, LocationEntity.class);
                                if (locationInfo != null) {
                                    if (locationInfo != null && locationInfo.getIsOnline() != null) {
                                        String onlineStatus = locationInfo.getIsOnline();
                                        MyApp.getInstance().setOnlineStatus(onlineStatus);
                                    }
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Reads the minute field, converts it to seconds and sends it. For example, "5" sends 300,
     * while "2" gives 120, which is below MIN_INTERVAL, so only a message is shown. Empty text
     * shows a prompt. Text that is not an integer returns after printing the stack trace, with no
     * message and no request.
     */
    private void setGpsInterval() {

        String interval = txt_intervel.getText().toString();
        if (TextUtils.isEmpty(interval)) {

            String msg = getString(R.string.input_interval);
            ToastUtils.show(this, msg);
        } else {

            int result = 0;
            try {
                result = Integer.parseInt(interval) * 60;
                if (result < MIN_INTERVAL) {
                    String msg = getString(R.string.should_gt_3);
                    ToastUtils.show(this, msg);
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("CodeMachine", MyApp.getInstance().getTsn());
            params.put("uploadingInterval", result + "");
            MyApp.post("TourUpdateUploadingIntervalByTSN",
                    "UpdateUploadingIntervalByTrip", params, new MyResponseListener(this, new VolleyCallback() {

                        @Override
                        public void onResponse(JSONObject obj) {
                            dismissDialog();
                            if (obj != null) {
                                String result = obj.optString("d");

                                if (result != null) {
                                    // The server's reply text itself is shown as the message.
                                    ToastUtils.show(WorkModeActivity.this, result);
                                } else {
                                    ToastUtils.show(WorkModeActivity.this, getString(R.string.generic_error));
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Checks only the toggle at index and unchecks the other two; indices outside 0 to 2 change
     * nothing. When onlineStatus equals "离线", every control is disabled. Otherwise the toggles and
     * the minute field are enabled, and the save button is enabled only for index 2.
     */
    private void setToggleButton(int index) {
        if (index == 0) {

            if (onlineStatus != null && (onlineStatus.equals("离线"))) {
                tgl_emergency.setEnabled(false);
                tgl_normal.setEnabled(false);
                tgl_custom.setEnabled(false);
                txt_intervel.setEnabled(false);
                btn_save.setEnabled(false);
                tgl_emergency.setChecked(true);
                tgl_normal.setChecked(false);
                tgl_custom.setChecked(false);

            } else {
                tgl_emergency.setEnabled(true);
                tgl_normal.setEnabled(true);
                tgl_custom.setEnabled(true);
                txt_intervel.setEnabled(true);
                btn_save.setEnabled(false);
                tgl_emergency.setChecked(true);
                tgl_normal.setChecked(false);
                tgl_custom.setChecked(false);
            }


        } else if (index == 1) {

            if (onlineStatus != null && (onlineStatus.equals("离线"))) {
                tgl_emergency.setEnabled(false);
                tgl_normal.setEnabled(false);
                tgl_custom.setEnabled(false);
                txt_intervel.setEnabled(false);
                btn_save.setEnabled(false);
                tgl_emergency.setChecked(false);
                tgl_normal.setChecked(true);
                tgl_custom.setChecked(false);
            } else {
                tgl_emergency.setEnabled(true);
                tgl_normal.setEnabled(true);
                tgl_custom.setEnabled(true);
                txt_intervel.setEnabled(true);
                btn_save.setEnabled(false);
                tgl_emergency.setChecked(false);
                tgl_normal.setChecked(true);
                tgl_custom.setChecked(false);
            }

        } else if (index == 2) {

            if (onlineStatus != null && (onlineStatus.equals("离线"))) {

                tgl_emergency.setEnabled(false);
                tgl_normal.setEnabled(false);
                tgl_custom.setEnabled(false);
                txt_intervel.setEnabled(false);
                btn_save.setEnabled(false);
                tgl_emergency.setChecked(false);
                tgl_normal.setChecked(false);
                tgl_custom.setChecked(true);
            } else {

                tgl_emergency.setEnabled(true);
                tgl_normal.setEnabled(true);
                tgl_custom.setEnabled(true);
                txt_intervel.setEnabled(true);
                btn_save.setEnabled(true);
                tgl_emergency.setChecked(false);
                tgl_normal.setChecked(false);
                tgl_custom.setChecked(true);

                // The save listener is attached only here, so the button does nothing until index
                // 2 has been shown in this state. Each visit replaces the previous listener.
                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setGpsInterval();
                    }
                });
            }

        }

    }

    /**
     * When onlineStatus equals "离线", this shows a message and disables every control without
     * sending anything. Otherwise it sends the index together with a name: 0 is emergency, 1 is
     * normal, 2 is dormant, and any other index gets an empty name.
     */
    private void setWorkMode(int index) {

        if (onlineStatus != null && (onlineStatus.equals("离线"))) {

            String msg = getString(R.string.unable_set_workmode);
            ToastUtils.show(this, msg);
            tgl_emergency.setEnabled(false);
            tgl_normal.setEnabled(false);
            tgl_custom.setEnabled(false);
            txt_intervel.setEnabled(false);
            btn_save.setEnabled(false);

        } else {

            HashMap<String, String> params = new HashMap<>();
            params.put("CodeMachine", MyApp.getInstance().getTsn());
            params.put("workingModeType", index + "");

            String name = "";
            if (index == 0) {
                name = "emergency";
            } else if (index == 1) {
                name = "normal";
            } else if (index == 2) {
                name = "dormant";
            }

            params.put("workingModeName", name);

            MyApp.post("TourSetWorkingMode",
                    "set_work_modes", params, new MyResponseListener(this, new VolleyCallback() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            dismissDialog();
                            if (obj != null) {
                                String result = obj.optString("d");
                                if (result != null) {
                                    // Only the reply text "设置成功" stores the new index in MyApp.
                                    // Any other text is shown but leaves the stored index as it
                                    // was, even though the toggles already show the new choice
                                    // from onClick.
                                    if ("设置成功".equals(result)) {
                                        MyApp.getInstance().setWorkIndex(index);
                                    }
                                    ToastUtils.show(WorkModeActivity.this, result);
                                } else {
                                    ToastUtils.show(WorkModeActivity.this, getString(R.string.generic_error));
                                }

                            }
                        }
                    }));
        }
    }

    @Override
    public void onClick(View view) {
        // A click on a checked ToggleButton unchecks it, so the else branches call setToggleButton
        // to check it again. Only a click that turns a toggle on sends a mode. In both cases the
        // toggles are redrawn before the server replies.
        switch (view.getId()) {
            case R.id.tgl_emergency:
                if (tgl_emergency.isChecked()) {
                    setToggleButton(0);
                    setWorkMode(0);
                }else {
                    setToggleButton(0);
                }
                break;
            case R.id.tgl_normal:
                if (tgl_normal.isChecked()) {
                    setToggleButton(1);
                    setWorkMode(1);
                } else {
                    setToggleButton(1);
                }
                break;
            case R.id.tgl_custom:
                if (tgl_custom.isChecked()) {
                    setToggleButton(2);
                    setWorkMode(2);
                } else {
                    setToggleButton(2);
                }
                break;
        }
    }
}
