/*
 * Lets the user choose between two SOS modes for the team, shown as a pair of toggle buttons where
 * at most one is checked. On creation it shows a loading dialog and reads the current mode from
 * GetSOSPostCall, checking the matching toggle when the reply is "0" or "1". A tap on a toggle
 * restores the one-checked state of the pair and, only when the tap turned that toggle on, posts
 * the new mode to SetSOSPostCall. MyApp's SOS index is updated only when the server answers with
 * its success text.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class TourSosModeAty extends BaseActivity implements View.OnClickListener {
    private ToggleButton tgl_once;
    private ToggleButton tgl_cycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_sos_mode);
        initViews();
        loadingDialog();
        getTourSosModes();

    }

    private void getTourSosModes() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("teamID", MyApp.getInstance().getTsn());
        MyApp.post("GetSOSPostCall", "GetSOSPostCall", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    Log.e("GetSOSPostCall==>>", result);
                    if (result != null) {
                        // Any reply other than "0" or "1" leaves both toggles in the state the
                        // layout gave them.
                        if (result.equals("0")) {
                            setToggleButton(0);
                        } else if (result.equals("1")) {
                            setToggleButton(1);
                        }
                    }
                }
            }
        }));
    }

    private void initViews() {
        tgl_once = (ToggleButton) findViewById(R.id.tgl_once);
        tgl_cycle = (ToggleButton) findViewById(R.id.tgl_cycle);

        tgl_once.setOnClickListener(this);
        tgl_cycle.setOnClickListener(this);
    }

    /**
     * Makes the pair exclusive by checking the chosen index and clearing the other; any index
     * other than 0 or 1 changes nothing.
     */
    private void setToggleButton(int index) {
        //0   单次求救模式
        //1   循环求救模式

        if (index == 0) {
            tgl_once.setChecked(true);
            tgl_cycle.setChecked(false);
        } else if (index == 1) {
            tgl_once.setChecked(false);
            tgl_cycle.setChecked(true);
        }
    }

    /**
     * The index is sent as the postCall string, so 1 becomes "1". It is final because the callback
     * writes it into MyApp once the server confirms.
     */
    private void setSosMode(final int index) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("teamID", MyApp.getInstance().getTsn());
        params.put("postCall", "" + index);
        MyApp.post("SetSOSPostCall", "SetSOSPostCall", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    if (result != null) {
                        // The local SOS index follows the server only when the reply matches the
                        // success text exactly; every other reply, whether an error or not, is
                        // only shown as a toast.
                        if ("设置成功".equals(result)) {
                            MyApp.getInstance().setSosIndex(index);
                        }
                        ToastUtils.show(TourSosModeAty.this, result);
                    } else {
                        String msg = getString(R.string.generic_error);
                        ToastUtils.show(TourSosModeAty.this, msg);
                    }
                }
            }
        }));
    }


    /**
     * A ToggleButton flips its own checked state before this listener runs, so isChecked reports
     * the state after the tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tgl_once:
                if (tgl_once.isChecked()) {
                    setToggleButton(0);
                    setSosMode(0);
                } else {
                    setToggleButton(0);
                }
                break;
            case R.id.tgl_cycle:
                if (tgl_cycle.isChecked()) {
                    setToggleButton(1);
                    setSosMode(1);
                } else {
                    setToggleButton(1);

                }
                break;
        }
    }
}
