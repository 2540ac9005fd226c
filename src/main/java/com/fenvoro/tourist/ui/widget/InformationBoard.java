/*
 * Inflates the infoboard layout into this RelativeLayout and offers setters that fill the name,
 * status, phone, location and battery views. The context given to either constructor must be an
 * Activity, because it is cast and held weakly for inflation. One battery slot switches between a
 * BatteryView and a charging icon, and setBattery decides which of the two is visible. Apart from
 * setName and setOnlineStatus, the text setters skip null and keep the earlier text.
 */
package com.fenvoro.tourist.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.widget.BatteryView;

import java.lang.ref.WeakReference;

public class InformationBoard extends RelativeLayout {

    private WeakReference<Activity> mActivity;

    private TextView tv_name;
    private TextView tv_status;
    private ImageView iv_phone;
    private TextView tv_locatetype;
    private TextView tv_lastlocate;
    private TextView tv_address;
    private BatteryView bv_battery;
    private TextView tv_battery;
    private TextView tv_lastonline;
    private TextView tv_phone;
    private ImageView iv_battery;

    public InformationBoard(Context context) {
        super(context);
        mActivity = new WeakReference<>((Activity) context);
        init();
    }

    public InformationBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = new WeakReference<>((Activity) context);
        init();
    }

    private void init() {
        View infoboard = LayoutInflater.from(mActivity.get()).inflate(R.layout.infoboard, this, true);
        tv_name = (TextView) infoboard.findViewById(R.id.tv_name);
        tv_status = (TextView) infoboard.findViewById(R.id.tv_status);
        tv_lastonline = (TextView) infoboard.findViewById(R.id.tv_lastonline);
        tv_battery = (TextView) infoboard.findViewById(R.id.tv_battery);
        bv_battery = (BatteryView) infoboard.findViewById(R.id.bv_battery);
        iv_battery = (ImageView) infoboard.findViewById(R.id.iv_battery);
        tv_phone = (TextView) infoboard.findViewById(R.id.tv_phone);
        tv_lastlocate = (TextView) infoboard.findViewById(R.id.tv_lastlocate);
        // Found on this layout directly; inflate attached the layout to this, so the lookup
        // reaches the same child as the others.
        tv_locatetype = (TextView) findViewById(R.id.tv_locatetype);
        tv_address = (TextView) infoboard.findViewById(R.id.tv_address);
    }

    public void setName(String name) {
        // A null or empty name shows a dashed placeholder instead of leaving a previous name on
        // screen.
        if(null != name && !name.equals("")) {
            tv_name.setText(name);
        }else {
            tv_name.setText(" -  -  - ");
        }
    }

    public void setOnlineStatus(String status) {
        // No null check here, unlike the other text setters.
        tv_status.setText(status);
    }

    public void setLastOnlineTime(String time) {
        if(null != time) {
            tv_lastonline.setText(time);
        }
    }

    public void setCallPhone(String phone) {
        if(null != phone) {
            tv_phone.setText(phone);
        }
    }

    public void setPhoneClickListener(OnClickListener listener) {
        tv_phone.setOnClickListener(listener);
    }

    /**
     * 0 to 100 sets percentage text, so 80 gives "80%"; -1 swaps in the charging icon and the
     * charging string. Any other value, such as 101 or -2, changes nothing. The level is written
     * only to the text; the BatteryView is only shown or hidden.
     */
    public void setBattery(int battery) {

        // 0 to 100 shows the BatteryView again in place of an earlier charging icon.
        if(battery >= 0 && battery <= 100) {
            bv_battery.setVisibility(VISIBLE);
            iv_battery.setVisibility(GONE);
            tv_battery.setText(String.format("%d%%", battery));
        }else if(battery == -1){    //充电中
            bv_battery.setVisibility(GONE);
            iv_battery.setVisibility(VISIBLE);
            tv_battery.setText(R.string.charging);
        }
    }

    public void setLastLocateTime(String time) {
        if(null != time) {
            tv_lastlocate.setText(time);
        }
    }

    public void setLocateType(String type) {
        if(null != type) {
            tv_locatetype.setText(type);
        }
    }

    public void setAddress(String address) {
        if(null != address) {
            tv_address.setText(address);
        }
    }
}
