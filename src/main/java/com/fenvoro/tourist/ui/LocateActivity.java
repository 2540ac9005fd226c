/*
 * Shows a tracked device's last reported position on a map, with an information board and a
 * battery gauge, and runs a timed manual-location cycle. onCreate fetches location and battery
 * once through getData. Tapping the locate button sends a GPS request through setGPS and starts
 * getPosition's timer, which posts to mHandler so map refreshes and the end of the cycle run on
 * the main thread. The "status" key of the "locate" preferences holds the cycle state across
 * visits: 1 after a tap starts a cycle, 2 once the cycle ends or the screen is destroyed
 * mid-cycle.
 */
package com.fenvoro.tourist.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.bean.LocationEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PhoneUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.BatteryView;
import com.fenvoro.tourist.widget.InformationBoard;
import com.fenvoro.tourist.widget.MyMapZoomBar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocateActivity extends BaseActivity {

    /**
     * 最大定时时间
     */
    private static final int MAX_TIME = 90;

    private static final String TAG = LocateActivity.class.getSimpleName();

    private MyMapZoomBar myMap;
    private BatteryView mBatteryView;
    private ImageView iv_map_locate;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds into the current cycle; it is written by the timer thread and reset to 30 by
     * getPosition.
     */
    private int count;
    private InformationBoard infoBoard;


    /**
     * Created during activity construction, so it hands timer work back to the main thread. what 1
     * refreshes the location and battery; what 2 ends the cycle and re-arms the button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getMyLoc();
                    break;
                case 2:
                    // Both are cancelled and nulled so that the next getPosition call builds and
                    // schedules a fresh timer instead of skipping because mTimer is still set.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if (mTimerTask != null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                    SharedPreferences alarm_staus = getSharedPreferences("locate", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = alarm_staus.edit();
                    // Status 2 marks the cycle as over, so onCreate shows an enabled button on the
                    // next visit.
                    edit.putInt("status", 2).apply();

                    setLocation();
                    break;
            }
        }
    };


    /**
     * Runs on each what-1 tick: the map is cleared, then getData fetches both location and battery
     * again.
     */
    private void getMyLoc() {
        myMap.clear();
        getData();
    }

    /**
     * 恢复状态
     */
    private void setLocation() {
        // Replaces the listener set in onCreate. This one rechecks the online status on every tap;
        // when the status is null or "离线" it only shows the pressed icon and sends nothing.
        iv_map_locate.setEnabled(true);
        iv_map_locate.setImageResource(R.drawable.ic_location);
        iv_map_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String onlineStatus = MyApp.getInstance().getOnlineStatus();
                if (onlineStatus != null && !onlineStatus.equals("离线")) {
                    setGPS();
                    iv_map_locate.setEnabled(false);
                    iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
                    getPosition();
                    // Status 1 keeps the button disabled if the screen is reopened while the cycle
                    // runs.
                    getSharedPreferences("locate", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("status", 1)
                            .apply();
                } else {
                    iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate);
        myMap = (MyMapZoomBar) findViewById(R.id.myMap);
        // The map view receives each lifecycle callback of this activity: create, resume, pause,
        // save and destroy.
        myMap.onActivityCreate(savedInstanceState);
        init();
        // The loading dialog opens before getData, and each of getData's two replies calls
        // dismissDialog.
        loadingDialog();
        getData();
        // Reads the status cached in MyApp, which the location reply in getData updates.
        String onlineStatus = MyApp.getInstance().getOnlineStatus();
        if (onlineStatus != null && !onlineStatus.equals("离线")) {
            iv_map_locate.setEnabled(true);
            iv_map_locate.setImageResource(R.drawable.ic_location);
            SharedPreferences locate = getSharedPreferences("locate", Context.MODE_PRIVATE);
            // Reads 0 when nothing was stored; only 1 leaves the button disabled.
            int type = locate.getInt("status", 0);
            Log.e(TAG, "Type --> " + type);
            if (type == 1) {
                iv_map_locate.setEnabled(false);
                iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
            } else {
                iv_map_locate.setEnabled(true);
                iv_map_locate.setImageResource(R.drawable.ic_location);
            }
            iv_map_locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGPS();
                    iv_map_locate.setEnabled(false);
                    iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
                    getSharedPreferences("locate", MODE_PRIVATE)
                            .edit()
                            .putInt("status", 1)
                            .apply();
                    getPosition();
                }
            });
        } else {
            // Offline or unknown status: only the pressed icon is shown, and no click listener is
            // attached here.
            iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
        }

    }

    private void init() {
        TextView tv_map_title = (TextView) findViewById(R.id.tv_map_title);
        tv_map_title.setText(R.string.locate);

        iv_map_locate = (ImageView) findViewById(R.id.iv_map_locate);

        infoBoard = (InformationBoard) findViewById(R.id.infoboard);

        mBatteryView = (BatteryView) findViewById(R.id.bv_battery);
    }

    /**
     * The first tick comes 30 s after the call, then one every 10 s. Trace from count 30: ticks at
     * 30, 40, 50, 60 and 70 s raise it to 40 through 80 and each posts what 1. The tick at 80 s
     * raises it to 90 and posts nothing. The tick at 90 s finds 90, resets it to 30 and posts what
     * 2, which ends the cycle. A call while mTimer is set only resets count to 30, so the running
     * timer starts the sequence over.
     */
    private void getPosition() {
        count = 30;
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (count < MAX_TIME) {
                        count += 10;
                        Log.e("count ", "" + count);
                        if (count != MAX_TIME) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        count = 30;
                        Log.e("count2 ", "" + count);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, 30000, 10000);
        }
    }

    /**
     * Sends two independent requests for the device id from MyApp.getTsn, one for the last
     * location and one for the battery level. Either reply may arrive first.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tsn", MyApp.getInstance().getTsn());
        MyApp.post("GetLoactionLastNyTsn", "getlocation", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    if (result == null) {
                        myMap.setUpMap();
                    } else {
                        LocationEntity locationInfo = null;
                        try {
                            locationInfo = new Gson().fromJson(result, LocationEntity.class);
                        } catch (JsonSyntaxException e) {
                            // A reply that is not JSON counts as no location.
                            e.printStackTrace();
                        }
                        // Null when Gson threw, or when the text held no object.
                        if (locationInfo == null) {
                            myMap.setUpMap();
                            String msg = getString(R.string.no_loc_data);
                            ToastUtils.show(LocateActivity.this, msg);
                        } else {
                            // A location without an online flag is neither cached nor drawn.
                            if (locationInfo.getIsOnline() != null) {
                                String onlineStatus = locationInfo.getIsOnline();
                                MyApp.getInstance().setOnlineStatus(onlineStatus);
                                setLocation(locationInfo, onlineStatus);
                            }
                        }
                    }
                }
            }
        }));

        HashMap<String, String> batteryParams = new HashMap<>();
        batteryParams.put("CodeMachine", MyApp.getInstance().getTsn());
        MyApp.post("TourGetBatteryBytsnCode", "getbattery", batteryParams, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    // A missing value reads as 0.
                    int result = obj.optInt("d", 0);
                    // Levels 0 to 20 inclusive draw red on white; every other value draws green.
                    // The size arguments are the same in both branches.
                    if (result >= 0 && result <= 20) {
                        mBatteryView.setLength(30, 13, 5, 10, 1);
                        mBatteryView.setColor(Color.WHITE, Color.RED);
                    } else {
                        mBatteryView.setLength(30, 13, 5, 10, 1);
                        mBatteryView.setColor(Color.WHITE, Color.GREEN);
                    }
                    // The gauge never gets a value below 0, while infoBoard.setBattery receives
                    // the raw value.
                    if (result < 0) {
                        mBatteryView.setPower(0);
                    } else {
                        mBatteryView.setPower(result);
                    }

                    infoBoard.setBattery(result);
                }
            }
        }));
    }

    /**
     * 设置坐标
     */
    public void setLocation(LocationEntity locationInfo, String onlineStatus) {
        // Each missing text field falls back to empty text after its label. The phone button is
        // wired next, and the marker moves last.
        if (locationInfo != null) {
            LatLng latLng = new LatLng(locationInfo.getGLa(), locationInfo.getGLo());
            String str = locationInfo.getGPSTime() == null ? "" : locationInfo.getGPSTime();
            infoBoard.setLastLocateTime(getString(R.string.lastlocatetime) + str);
            if (locationInfo.getStatus() != null) {
                infoBoard.setLocateType(locationInfo.getStatus());
            }
            str = locationInfo.getOnlineTime() == null ? "" : locationInfo.getOnlineTime();
            infoBoard.setLastOnlineTime(getString(R.string.lastonlinetime) + str);
            str = locationInfo.getGeoInfo() == null ? "" : locationInfo.getGeoInfo();
            infoBoard.setAddress(getString(R.string.locate_prefix) + str);
            str = locationInfo.getIsOnline() == null ? "" : locationInfo.getIsOnline();
            infoBoard.setOnlineStatus(str);
            String member_name = "";
            String member_phone = "";
            // TName holds a name part and a member phone joined by a comma; the name part is the
            // visitor name and the visitor phone joined by "|". Example: "x|111,222" gives visitor
            // name "x" and dial number "111". Any split count other than two leaves both parts
            // empty.
            String[] resArr = (locationInfo.getTName() == null ? "" : locationInfo.getTName()).split(",");
            if (resArr.length == 2) {
                member_name = resArr[0];
                member_phone = resArr[1];
            }
            // A name part without "|" is all name and carries no phone.
            if (!member_name.contains("|")) {
                member_name = member_name + "|";
            }
            // An empty member_name has become "|" by this point, so both substrings give empty
            // text and the phone falls back to 无游客号码.
            String visitor_name = member_name.trim().isEmpty() ? "" : member_name.substring(0, member_name.indexOf("|"));
            infoBoard.setName(visitor_name);
            String vPhone = member_name.trim().isEmpty() ? "" : member_name.substring(member_name.indexOf("|") + 1);
            if (vPhone.trim().isEmpty()) {
                vPhone = "无游客号码";
            }
            String phone = member_phone.trim().isEmpty() ? "" : member_phone;
            // The dialog dials the visitor phone from the name part, not the member phone after
            // the comma.
            final String telNum = vPhone;
            infoBoard.setPhoneClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel slot is labelled dial and carries the call listener; the confirm
                    // slot, labelled cancel, has no listener here.
                    new SweetAlertDialog(LocateActivity.this)
                            .setTitleText(getString(R.string.call_num_title))
                            .setContentText(getString(R.string.call_num) + telNum)
                            .setCancelText(getString(R.string.dial))
                            .setConfirmText(getString(R.string.cancel))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    callPhone(telNum);
                                }
                            })
                            .show();
                }
            });
            // The online status passed in is the one from the reply, which getData also caches in
            // MyApp.
            myMap.updateMark(latLng, onlineStatus, 1);
        }
    }

    /**
     * 拨打电话
     */
    private void callPhone(String phone) {
        // ACTION_CALL places the call directly rather than opening the dialer.
        if (PhoneUtils.isMobileNO(phone) && !TextUtils.isEmpty(phone)) {
            Intent mIntent = new Intent(Intent.ACTION_CALL);
            Uri uri = Uri.parse("tel:" + phone);
            mIntent.setData(uri);
            startActivity(mIntent);
        } else {
            ToastUtils.show(LocateActivity.this, getString(R.string.invalid_num));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myMap.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        myMap.onActivityPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        myMap.onActivitySaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myMap.onActivityDestroy();
        // Leaving mid-cycle stops the timer and ends the cycle, so the next visit can locate again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            getSharedPreferences("locate", Context.MODE_PRIVATE).edit().putInt("status", 2).apply();
        }
        // Drops any what 1 or what 2 messages still queued, so no refresh or cycle end runs
        // against the destroyed map.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The back button closes the screen with a slide-out-to-right animation; any other view id
     * that reaches here throws AssertionError.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.btn_map_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            default:
                throw new AssertionError("无效参数");
        }
    }

    /**
     * 设置GPS
     */
    private void setGPS() {
        // Asks the server to start a GPS fix on the device. Only the exact reply 发送成功 shows the
        // tip toast.
        HashMap<String, String> params = new HashMap<>();
        params.put("CodeMachine", MyApp.getInstance().getTsn());
        MyApp.post("TourHandGPS", "TourHandGPS", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    if (result != null) {
                        if ("发送成功".equals(result)) {
                            String msg = getString(R.string.tour_tips);
                            ToastUtils.show(LocateActivity.this, msg);
                        }
                    } else {
                        String msg = getString(R.string.generic_error);
                        ToastUtils.show(LocateActivity.this, msg);
                    }
                }
            }
        }));
    }

}
