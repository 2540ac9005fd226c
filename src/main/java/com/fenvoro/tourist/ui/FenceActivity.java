/*
 * Shows one tracked device on a map with its safe-zone outline, battery level, last location and
 * contact details. getData fetches these through three separate server calls, keyed by the device
 * code held in MyApp. The locate button asks the server for a GPS fix (setGPS), then getPosition
 * starts a timer whose ticks reach mHandler on the UI thread; the handler refreshes the map five
 * times and then ends the cycle. The int "status" in the "locate" shared preferences records
 * whether a cycle is running, so reopening the screen mid-cycle keeps the button disabled until
 * the cycle ends or onDestroy stops the timer.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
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
import com.fenvoro.tourist.bean.SafezoneEntity;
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

/**
 * Forwards each lifecycle callback it overrides to myMap, so the map view follows the activity's
 * state.
 */
public class FenceActivity extends BaseActivity {

    private static final String TAG = FenceActivity.class.getSimpleName();

    private MyMapZoomBar myMap;
    private ImageView iv_map_locate;
    private LatLng lastPosition;

    /**
     * Holds the last parsed fence reply; the location reply in getData reads it to decide whether
     * there is nothing at all to show.
     */
    private SafezoneEntity safezone;

    private InformationBoard infoBoard;
    private BatteryView mBatteryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myMap must receive onActivityCreate with the saved state before anything is drawn on it.
        setContentView(R.layout.activity_locate);
        myMap = (MyMapZoomBar) findViewById(R.id.myMap);
        myMap.onActivityCreate(savedInstanceState);
        init();
        // The loading dialog opens before getData, and each of the three replies calls
        // dismissDialog, so whichever reply arrives first closes it.
        loadingDialog();
        getData();

        // The online status comes from MyApp, which the location reply updates; when it is missing
        // or "离线", no click listener is attached here and the button only shows the pressed icon.
        String onlineStatus = MyApp.getInstance().getOnlineStatus();
        if (onlineStatus == null || onlineStatus.equals("离线")) {
            iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
        } else {
            iv_map_locate.setEnabled(true);
            iv_map_locate.setImageResource(R.drawable.ic_location);

            // The status "1" means a locate cycle was started and not yet finished. It is set to 2
            // when the cycle ends or the screen that runs it is destroyed. The button stays
            // disabled until then.
            int type = getSharedPreferences("locate", MODE_PRIVATE).getInt("status", 0);

            Log.e(TAG, "Type --> " + type);
            if (type == 1) {
                iv_map_locate.setEnabled(false);
                iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
            } else {
                iv_map_locate.setEnabled(true);
                iv_map_locate.setImageResource(R.drawable.ic_location);
            }

            // The button is disabled and the flag set to 1 before getPosition starts the timer, so
            // a second tap cannot start another cycle while one runs.
            iv_map_locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGPS();
                    iv_map_locate.setEnabled(false);
                    iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
                    getSharedPreferences("locate", MODE_PRIVATE).edit().putInt("status", 1).apply();
                    getPosition();
                }
            });
        }
    }

    private void init() {
        TextView tv_map_title = (TextView) findViewById(R.id.tv_map_title);
        tv_map_title.setText(R.string.fence);
        iv_map_locate = (ImageView) findViewById(R.id.iv_map_locate);

        infoBoard = (InformationBoard) findViewById(R.id.infoboard);
        mBatteryView = (BatteryView) findViewById(R.id.bv_battery);
    }


    // 取坐标方法
    private int count;//定位时間基数

    /**
     * Cycle length in seconds; count starts at 30 to match the timer's first delay, grows by 10 on
     * each tick on the timer thread, and the cycle ends once it reaches this value.
     */
    private static final int MAX_TIME = 90;

    /**
     * Stays non-null for the whole cycle; getPosition uses that to avoid starting a second timer,
     * and onDestroy uses it to tell whether a cycle was still running.
     */
    private Timer mTimer;//定制GPS的时间频率

    private TimerTask mTimerTask;

    /**
     * Trace: the ticks at 30, 40, 50, 60 and 70 s raise count to 40 through 80, and each sends
     * message 1 (refresh). The tick at 80 s raises count to 90 and sends nothing. The tick at 90 s
     * finds count not below 90, resets it to 30 and sends message 2, which ends the cycle. If a
     * timer already exists, the call only resets count to 30, which stretches the running cycle.
     */
    private void getPosition() {
        count = 30;
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (count < MAX_TIME) {
                        count = count + 10;
                        Log.e("count ", "" + count);
                        if (count != MAX_TIME) {
                            // The timer runs on its own thread, so any work that touches views is
                            // handed to mHandler instead of being done here.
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
            //首次延迟30秒，之后每隔10秒执行一次
            mTimer.scheduleAtFixedRate(mTimerTask, 1000 * 30, 1000 * 10);
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, the UI thread. Message 1 refreshes the map; message 2 ends the cycle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getMyLoc();
                    break;
                case 2:
                    // Timer and task are cancelled and nulled so the next getPosition builds a
                    // fresh pair; a cancelled java.util.Timer cannot be scheduled again.
                    if (null != mTimer) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if (null != mTimerTask) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                    // Flag 2 lets a later onCreate enable the button; setLocation() then enables
                    // it on this screen.
                    getSharedPreferences("locate", MODE_PRIVATE).edit().putInt("status", 2).apply();
                    setLocation();
                    break;
            }
        }
    };

    private void getMyLoc() {
        // Calls myMap.clear before getData requests the fence, battery and location again and
        // redraws from the new replies.
        myMap.clear();
        getData();
    }

    /**
     * No-argument overload, separate from setLocation(LocationEntity, String). It re-enables the
     * button after a cycle and installs a listener that, unlike the one set in onCreate, checks
     * the online status on every tap.
     */
    private void setLocation() {
        iv_map_locate.setEnabled(true);
        iv_map_locate.setImageResource(R.drawable.ic_location);
        iv_map_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String onlineStatus = MyApp.getInstance().getOnlineStatus();
                if (onlineStatus == null || onlineStatus.equals("离线")) {
                    iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
                } else {
                    setGPS();
                    iv_map_locate.setEnabled(false);
                    iv_map_locate.setImageResource(R.drawable.ic_location_pressed);
                    getSharedPreferences("locate", MODE_PRIVATE).edit().putInt("status", 1).apply();
                    getPosition();
                }
            }
        });
    }

    /**
     * Sends three requests one after another and handles each reply on its own; the order in which
     * the replies arrive is not fixed.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The fence and battery calls send the device code under "CodeMachine".
        params.put("CodeMachine", MyApp.getInstance().getTsn());
        MyApp.post("TourGetRailBytsn", "TourGetRailBytsn", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    // "d" holds the fence as a JSON string; a parse error is printed and leaves
                    // the previous safezone in place.
                    String result = obj.optString("d");
                    if (result != null) {
                        try {
                            safezone = new Gson().fromJson(result, SafezoneEntity.class);
                            if (safezone != null) {
                                initSurface(safezone);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }));
        MyApp.post("TourGetBatteryBytsnCode", "getbattery",
                params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (obj != null) {
                            // A missing "d" reads as 0. Values from 0 to 20 draw red and anything
                            // else, negatives included, draws green; a negative value is drawn as
                            // 0 power but passed to infoBoard unchanged. Example: 15 gives red at
                            // 15, and -1 gives green at 0.
                            int result = obj.optInt("d", 0);
                            if (result >= 0 && result <= 20) {
                                mBatteryView.setLength(30, 13, 5, 10, 1);
                                mBatteryView.setColor(Color.WHITE, Color.RED);
                            } else {
                                mBatteryView.setLength(30, 13, 5, 10, 1);
                                mBatteryView.setColor(Color.WHITE, Color.GREEN);
                            }
                            if (result < 0) {
                                mBatteryView.setPower(0);
                            } else {
                                mBatteryView.setPower(result);
                            }
                            infoBoard.setBattery(result);
                        }
                    }
                }));
        // Adds "tsn" to the same map the two earlier calls used, so this request carries both
        // keys.
        params.put("tsn", MyApp.getInstance().getTsn());
        MyApp.post("GetLoactionLastNyTsn", "getlocation", params,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (obj != null) {
                            String result = obj.optString("d");
                            if (result != null) {
                                LocationEntity locationInfo = null;
                                try {
                                    locationInfo = new Gson().fromJson(result, LocationEntity.class);
                                } catch (JsonSyntaxException e) {
                                    // A reply that is not JSON counts as no location.
                                    e.printStackTrace();
                                }
                                // Only when neither a location nor a fence is available does the
                                // map get a default setup and a no-data toast. Whether safezone is
                                // set yet depends on which reply arrived first.
                                if (locationInfo == null && safezone == null) {
                                    myMap.setUpMap();
                                    String msg = getString(R.string.no_loc_data);
                                    ToastUtils.show(FenceActivity.this, msg);
                                } else {
                                    // The online status is stored in MyApp so the locate button's
                                    // checks see it; a location without an online value is not
                                    // shown at all.
                                    if (locationInfo != null && locationInfo.getIsOnline() != null) {
                                        String onlineStatus = locationInfo.getIsOnline();
                                        MyApp.getInstance().setOnlineStatus(onlineStatus);
                                        setLocation(locationInfo, onlineStatus);
                                    }
                                }
                            }
                        }
                    }
                }));

    }

    /**
     * Draws the fence from its vertex string; a fence without that string draws nothing and shows
     * no toast.
     */
    private void initSurface(SafezoneEntity safezone) {
        if (safezone == null) {
            String msg = getString(R.string.no_safezone);
            ToastUtils.show(this, msg);
        } else {
            String verticesStr = safezone.getLoandlastr();
            if (verticesStr != null) {
                myMap.drawSafeZone(verticesStr);
            }
        }
    }

    /**
     * Fills every InformationBoard line, using an empty string for each missing field. It then
     * wires the phone button and moves the map marker to the reported latitude and longitude.
     */
    public void setLocation(LocationEntity locationInfo, String onlineStatus) {
        if (locationInfo != null) {
            LatLng latLng = new LatLng(locationInfo.getGLa(), locationInfo.getGLo());
            String value;
            //显示最后定位时间
            if (locationInfo.getGPSTime() == null) {
                value = "";
            } else {
                value = locationInfo.getGPSTime();
            }
            infoBoard.setLastLocateTime(getString(R.string.lastlocatetime) + value);

            //设置定位类型
            if (locationInfo.getStatus() != null) {
                infoBoard.setLocateType(locationInfo.getStatus());
            }

            //设置最后在线时间
            if (locationInfo.getOnlineTime() == null) {
                value = "";
            } else {
                value = locationInfo.getOnlineTime();
            }
            infoBoard.setLastOnlineTime(getString(R.string.lastonlinetime) + value);

            //设置地址
            if (locationInfo.getGeoInfo() == null) {
                value = "";
            } else {
                value = locationInfo.getGeoInfo();
            }
            infoBoard.setAddress(getString(R.string.locate_prefix) + value);

            //设置在线状态
            if (locationInfo.getIsOnline() == null) {
                value = "";
            } else {
                value = locationInfo.getIsOnline();
            }
            infoBoard.setOnlineStatus(value);

            //设置用户姓名及其联系方式
            String[] resArr = (locationInfo.getTName() == null ? "" : locationInfo.getTName()).split(",");
            // Only a TName that splits into exactly two comma parts is used, and the first part is
            // read as "name|phone". Example: "A|123,456" gives the name "A" and the number "123".
            // "A,456" becomes "A|", giving the name "A" and no number. Any other shape leaves
            // member_name empty, it becomes "|", and both name and number come out empty, so the
            // dial text is "无游客号码".
            String member_name = "";
            String member_phone = "";
            if (resArr.length == 2) {
                member_name = resArr[0];
                member_phone = resArr[1];
            }
            // A name part without "|" is all name and carries no phone.
            if (!member_name.contains("|")) {
                member_name = member_name + "|";
            }
            String visitor_name = member_name.trim().isEmpty() ? "" : member_name.substring(0, member_name.indexOf("|"));
            infoBoard.setName(visitor_name);
            String phone = member_name.trim().isEmpty() ? "" : member_name.substring(member_name.indexOf("|") + 1);
            String vPhone = phone.trim().isEmpty() ? "无游客号码" : phone;
            phone = member_phone.trim().isEmpty() ? "" : member_phone;
            // Held in a final local so the click listener can read it; the dialog text and the
            // call both use this value.
            final String phoneNumber = vPhone;
            infoBoard.setPhoneClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's cancel button carries the dial label and is the one that places
                    // the call; the confirm button, labelled cancel, gets no listener here.
                    new SweetAlertDialog(FenceActivity.this)
                            .setTitleText(getString(R.string.call_num_title))
                            .setContentText(getString(R.string.call_num) + phoneNumber)
                            .setCancelText(getString(R.string.dial))
                            .setConfirmText(getString(R.string.cancel))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    callPhone(phoneNumber);
                                }
                            })
                            .show();
                }
            });
            myMap.updateMark(latLng, onlineStatus, 2);
        }
    }

    private void callPhone(String phoneNum) {
        // The call is made only when PhoneUtils accepts the number; any other value shows the
        // invalid-number toast. ACTION_CALL starts the call directly instead of opening the
        // dialer.
        if (PhoneUtils.isMobileNO(phoneNum) && !TextUtils.isEmpty(phoneNum)) {
            Intent mIntent = new Intent(Intent.ACTION_CALL);
            Uri uri = Uri.parse("tel:" + phoneNum);
            mIntent.setData(uri);
            startActivity(mIntent);
        } else {
            ToastUtils.show(FenceActivity.this, getString(R.string.invalid_num));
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
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
            getSharedPreferences("locate", MODE_PRIVATE).edit().putInt("status", 2).apply();
        }
        // Drops pending handler messages so a queued refresh or cycle end does not run against
        // this screen after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles clicks by view id; any id other than the back button throws AssertionError, so every
     * view routed here must have a case.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.btn_map_back:
                finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;
            default:
                throw new AssertionError("无效参数");
        }
    }

    /**
     * Asks the server to make the device take a GPS fix. Only the exact reply "发送成功" shows the
     * tour-tips toast.
     */
    private void setGPS() {
        HashMap<String, String> params = new HashMap<String, String>();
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
                            ToastUtils.show(FenceActivity.this, msg);
                        }
                    } else {
                        String msg = getString(R.string.generic_error);
                        ToastUtils.show(FenceActivity.this, msg);
                    }
                }
            }
        }));
    }

}
