/*
 * Builds a device info panel by inflating the custom_window layout into this RelativeLayout, and
 * exposes setters that fill its text and battery views. Both constructors cast the context to
 * Activity, so the panel must be created from an Activity. That Activity is held only weakly and
 * is used for inflation and string lookups. Most text setters ignore null and keep the earlier
 * text; setOnlineStatus passes its value straight through.
 */
package com.fenvoro.tourist.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.tourist.R;

import java.lang.ref.WeakReference;

public class InfoCustomWindow extends RelativeLayout {

    /**
     * Weak so that the panel does not keep its Activity alive; init and setLocateType call get()
     * directly.
     */
    private WeakReference<Activity> mActivity;

    private TextView tv_name;
    private TextView tv_status;
    private TextView tv_locatetype;
    private TextView tv_lastlocate;
    private TextView tv_address;
    private ImageView iv_battery;
    private TextView tv_battery;
    private TextView tv_lastonline;
    private TextView tv_phone;

    public InfoCustomWindow(Context context) {
        super(context);
        mActivity = new WeakReference<>((Activity) context);
        init();
    }

    public InfoCustomWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = new WeakReference<>((Activity) context);
        init();
    }

    private void init() {
        View infoboard = LayoutInflater.from(mActivity.get()).inflate(R.layout.custom_window, this, true);
        tv_name = (TextView) infoboard.findViewById(R.id.tv_name);
        tv_status = (TextView) infoboard.findViewById(R.id.tv_status);
        iv_battery = (ImageView) infoboard.findViewById(R.id.iv_battery);
        tv_battery = (TextView) infoboard.findViewById(R.id.tv_battery);
        tv_lastonline = (TextView) infoboard.findViewById(R.id.tv_lastonline);
        tv_phone = (TextView) infoboard.findViewById(R.id.tv_phone);
        tv_lastlocate = (TextView) infoboard.findViewById(R.id.tv_lastlocate);
        // Looked up on this layout rather than on the inflated view; inflate attaches to this and
        // returns this, so both find the same child.
        tv_locatetype = (TextView) findViewById(R.id.tv_locatetype);
        tv_address = (TextView) infoboard.findViewById(R.id.tv_address);
    }

    public void setName(String name) {
        if(null != name )
            tv_name.setText(name);
    }

    public void setPhoneClickListener(OnClickListener listener) {
        tv_phone.setOnClickListener(listener);
    }

    public void setLocateType(String type) {
        if(null != type) {
            // Any type string that contains the RFID text shows the rfid label; every other
            // non-null string, empty included, shows the gps label.
            if(type.contains("RFID定位")) {
                tv_locatetype.setText(mActivity.get().getString(R.string.rfid));
            } else {
                tv_locatetype.setText(mActivity.get().getString(R.string.gps));
            }
        }
    }

    public void setOnlineStatus(String status) {
        tv_status.setText(status);
    }

    public void setLastOnlineTime(String time) {
        if(null != time) {
            tv_lastonline.setText(time);
        }
    }

    public void setLastLocateTime(String time) {
        if(null != time) {
            tv_lastlocate.setText(time);
        }
    }

    public void setAddress(String address) {
        if(null != address) {
            tv_address.setText(address);
        }
    }

    /**
     * The text always shows the number with a percent sign, so 35 gives "35%". The icon is picked
     * by range: 1–20 low, 21–50 half, 51–99 normal, 100 full, 0 empty. -1 shows the charging icon
     * and replaces the text with the charging string. Other values, such as 150 or -5, keep the
     * earlier icon.
     */
    public void setBattery(int battery) {
        tv_battery.setText(String.format("%d%%", battery));

        if(battery > 0 && battery <= 20){
            iv_battery.setImageResource(R.drawable.ic_battery_low);
        }else if(battery > 20 && battery <= 50){
            iv_battery.setImageResource(R.drawable.ic_battery_half);
        }else if(battery > 50 && battery < 100){
            iv_battery.setImageResource(R.drawable.ic_battery);
        }else if(battery == 100){
            iv_battery.setImageResource(R.drawable.ic_battery_full);
        }else if(battery == -1){    //充电中
            iv_battery.setImageResource(R.drawable.ic_battery_charging);
            tv_battery.setText(R.string.charging);
        }else if(battery == 0){     //未充电
            iv_battery.setImageResource(R.drawable.ic_battery_empty);
        }
    }
}
