/*
 * Shows one user's status card, inflated from the custom_window layout into this RelativeLayout.
 * Both constructors keep the context as a weak activity reference and then call init, which looks
 * up every child view once. The setters afterwards write values into those cached views. Most
 * string setters ignore null so the earlier value stays on screen. setOnlineStatus passes its
 * value straight through, and setBattery turns a number into both a text and an icon.
 */
package com.fenvoro.tourist.widget;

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

/**
 * 信息窗体类，用于显示对应的用户信息<br>
 * 该窗体继承{@link android.widget.RelativeLayout}<br>
 * 其视图元素可以是任意view元素内容
 * */
public class InfoCustomWindow extends RelativeLayout {
	/** 上下文成员 */
	private WeakReference<Activity> mActivity;
	/** 用户名称视图 */
	private TextView tv_name;
	/** 在线状态视图 */
	private TextView tv_status;
	/** 表示电池图标的图片视图 */
	private ImageView iv_battery;
	/** 表示电池电量的文本视图 */
	private TextView tv_battery;
	/** 上次在线时间的文本视图 */
	private TextView tv_lastonline;
	/** 电话号码文本视图 */
	private TextView tv_phone;
	/** 上次定位时间文本视图 */
	private TextView tv_lastlocate;
	/** 定位类型文本视图 */
	private TextView tv_locatetype;
	/** 关联的用户当前地址 */
	private TextView tv_address;

	/**
	 * 构造函数，传入上下文对象参数
	 * 
	 * @param context 父Activity对象
	 * */
	public InfoCustomWindow(Context context) {
		super(context);

		// The cast needs an Activity context; any other Context type throws ClassCastException
		// here.
		mActivity = new WeakReference<Activity>((Activity) context);

		// init inflates through mActivity.get(), so the reference must be stored before this call.
		init();
	}

	/**
	 * 构造函数，传入上下文对象和AttributeSet对象
	 * 
	 * @param context 父Activity对象
	 * @param attrs XML中设置的属性集
	 * */
	public InfoCustomWindow(Context context, AttributeSet attrs) {
		super(context, attrs);

		mActivity = new WeakReference<Activity>((Activity) context);

		init();
	}

	/**
	 * 对视图内容进行初始化
	 * */
	private void init() {
		// 获取绘制用的视图
		View infoboard = LayoutInflater.from(mActivity.get()).inflate(
				R.layout.custom_window, this, true);

		// 获取内部赋值的各个元素
		tv_name = (TextView) infoboard.findViewById(R.id.tv_name);
		tv_status = (TextView) infoboard.findViewById(R.id.tv_status);
		iv_battery = (ImageView) infoboard.findViewById(R.id.iv_battery);
		tv_battery = (TextView) infoboard.findViewById(R.id.tv_battery);
		tv_lastonline = (TextView) infoboard.findViewById(R.id.tv_lastonline);
		tv_phone = (TextView) infoboard.findViewById(R.id.tv_phone);
		tv_lastlocate = (TextView) infoboard.findViewById(R.id.tv_lastlocate);
		// This lookup searches this layout rather than infoboard. Because inflate attached the
		// layout to this and returned this, both searches cover the same view tree.
		tv_locatetype = (TextView) findViewById(R.id.tv_locatetype);
		tv_address = (TextView) infoboard.findViewById(R.id.tv_address);
	}

	/**
	 * 为当前视图中的用户名称视图赋值
	 * 
	 * @param name 需要设置的名称
	 * */
	public void setName(String name) {
		// A null name is skipped and the previous name stays shown; an empty string is still
		// written.
		if (name != null) {
			tv_name.setText(name);
		}
	}

	/**
	 * 设置电话点击监听器
	 * 
	 * @param listener 需要设置的电话点击监听器
	 * */
	public void setPhoneClickListener(View.OnClickListener listener) {
		tv_phone.setOnClickListener(listener);
	}

	/**
	 * 为当前视图中的定位类型视图赋值
	 * 
	 * @param type 需要设置的定位类型
	 * */
	public void setLocateType(String type) {
		if (type != null) {
			// Any type that contains the substring RFID定位 shows the rfid string resource. Every
			// other non-null value, including an empty string, shows the gps string.
			if (type.contains("RFID定位")) {
				tv_locatetype.setText(mActivity.get().getString(R.string.rfid));
			} else {
				tv_locatetype.setText(mActivity.get().getString(R.string.gps));
			}
		}
	}

	/**
	 * 为当前视图中的在线状态赋值
	 * 
	 * @param status 需要设置的状态
	 * */
	public void setOnlineStatus(String status) {
		// Unlike the other text setters, this one has no null check; the value goes straight to
		// setText.
		tv_status.setText(status);
	}

	/**
	 * 为当前视图中的上次在线赋值
	 * 
	 * @param time 需要设置的上次在线时间
	 * */
	public void setLastOnlineTime(String time) {
		if (time != null) {
			tv_lastonline.setText(time);
		}
	}

	/**
	 * 为当前视图中的上次定位赋值
	 * 
	 * @param time 需要设置的上次定位时间
	 * */
	public void setLastLocateTime(String time) {
		if (time != null) {
			tv_lastlocate.setText(time);
		}
	}

	/**
	 * 为当前视图中的定位的地址赋值
	 * 
	 * @param address 需要设置的地址
	 * */
	public void setAddress(String address) {
		if (address != null) {
			tv_address.setText(address);
		}
	}

	/**
	 * 为当前视图中的电池图标和电量值赋值
	 * 
	 * @param battery 电量值在0-100之间时，表示的是剩余电量值，如果是-1，表示当前充电状态
	 * */
	public void setBattery(int battery) {
		// 显示的电量值取决于百分比值
		tv_battery.setText(String.format("%d%%", battery));
		// 根据百分比值设置不同的图标信息
		if (battery > 0 && battery <= 20) {
			// Values 1 to 20 land here; for example, 15 shows the low icon beside "15%".
			iv_battery.setImageResource(R.drawable.ic_battery_low);
		} else if (battery > 20 && battery <= 50) {
			// Values 21 to 50 land here; for example, 35 gives the half icon.
			iv_battery.setImageResource(R.drawable.ic_battery_half);
		} else if (battery > 50 && battery < 100) {
			// Values 51 to 99 land here; exactly 100 is excluded and gets the full icon below.
			iv_battery.setImageResource(R.drawable.ic_battery);
		} else if (battery == 100) {
			iv_battery.setImageResource(R.drawable.ic_battery_full);
		} else if (battery == -1) {
			// For -1, the format above has already written "-1%", and the charging string replaces
			// it here.
			iv_battery.setImageResource(R.drawable.ic_battery_charging);
			tv_battery.setText(R.string.charging);
		} else if (battery == 0) {
			// Zero is tested separately because battery > 0 keeps it out of the low range. Values
			// outside -1 to 100, such as 101 or -5, match no branch: the text shows the raw number
			// and the icon keeps whatever it showed before.
			iv_battery.setImageResource(R.drawable.ic_battery_empty);
		}
	}
}
