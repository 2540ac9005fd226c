/*
 * Displays a user's status board inflated from the infoboard layout; the battery is shown either
 * as a drawn BatteryView or, while charging, as an image. Each constructor stores the context as a
 * weak activity reference before calling init, which caches the child views that the setters then
 * fill. String setters skip null so earlier values stay, with two exceptions. setName shows a
 * dashed placeholder for null or empty input, and setOnlineStatus passes its value through
 * unchecked.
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
 * 信息板类，用于显示对应的用户信息<br>
 * 该信息板继承{@link android.widget.RelativeLayout}<br>
 * 其视图元素可以是任意view元素内容
 * */
public class InformationBoard extends RelativeLayout {
	/** 上下文成员 */
	private WeakReference<Activity> mActivity;
	/** 用户名称视图 */
	private TextView tv_name;
	/** 在线状态视图 */
	private TextView tv_status;
	/** 上次在线时间的文本视图 */
	private TextView tv_lastonline;
	/** 表示电池电量的文本视图 */
	private TextView tv_battery;
	/** 表示电池电量的视图 */
	private BatteryView bv_battery;
	/** 表示电池图标的图片视图 */
	private ImageView iv_battery;
	/** 电话号码文本视图 */
	private TextView tv_phone;
	/** 上次定位时间文本视图 */
	private TextView tv_lastlocate;
	/** 定位类型文本视图 */
	private TextView tv_locatetype;
	/** 关联的用户当前地址 */
	private TextView tv_address;
	/** 计数器文本视图 */
	private LedTextView tv_counter;
	/** 电话视图 */
	private ImageView iv_phone;

	/**
	 * 构造函数，传入上下文对象参数
	 * 
	 * @param context
	 *            父Activity对象
	 * */
	public InformationBoard(Context context) {
		super(context);

		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = new WeakReference<Activity>((Activity) context);

		// init reads mActivity, so the reference has to be set first.
		init();
	}

	/**
	 * 构造函数，传入上下文对象和AttributeSet对象
	 * 
	 * @param context
	 *            父Activity对象
	 * @param attrs
	 *            XML中设置的属性集
	 * */
	public InformationBoard(Context context, AttributeSet attrs) {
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
				R.layout.infoboard, this, true);

		// 获取内部赋值的各个元素
		tv_name = (TextView) infoboard.findViewById(R.id.tv_name);
		tv_status = (TextView) infoboard.findViewById(R.id.tv_status);
		tv_lastonline = (TextView) infoboard.findViewById(R.id.tv_lastonline);
		tv_battery = (TextView) infoboard.findViewById(R.id.tv_battery);
		bv_battery = (BatteryView) infoboard.findViewById(R.id.bv_battery);
		iv_battery = (ImageView) infoboard.findViewById(R.id.iv_battery);
		tv_phone = (TextView) infoboard.findViewById(R.id.tv_phone);
		tv_lastlocate = (TextView) infoboard.findViewById(R.id.tv_lastlocate);
		// This searches this rather than infoboard. The inflate call attached the layout to this
		// and returned this, so the lookup covers the same tree.
		tv_locatetype = (TextView) findViewById(R.id.tv_locatetype);
		tv_address = (TextView) infoboard.findViewById(R.id.tv_address);
		tv_counter = (LedTextView) infoboard.findViewById(R.id.tv_counter);
	}

	public void setName(String name) {
		// Both null and empty names show the dashed placeholder, so a blank name never leaves the
		// previous user's name on screen.
		if (name != null && !name.equals("")) {
			tv_name.setText(name);
		} else {
			tv_name.setText(" -  -  - ");
		}
	}

	public void setOnlineStatus(String status) {
		tv_status.setText(status);
	}

	public void setLastOnlineTime(String time) {
		if (time != null) {
			tv_lastonline.setText(time);
		}
	}

	public void setCallPhone(String phone) {
		if (phone != null) {
			tv_phone.setText(phone);
		}
	}

	public void setPhoneClickListener(View.OnClickListener listener) {
		tv_phone.setOnClickListener(listener);
	}

	/**
	 * Only 0 to 100 and -1 change the board; any other value, such as 150 or -2, leaves the text
	 * and the visibility as they were.
	 */
	public void setBattery(int battery) {
		// The range 0-100 shows the drawn battery again, in case an earlier -1 showed charging.
		if (battery >= 0 && battery <= 100) {
			// 显示的电量值取决于百分比值
			tv_battery.setText(String.format("%d%%", battery));
			bv_battery.setVisibility(View.VISIBLE);
			iv_battery.setVisibility(View.GONE);
		} else if (battery == -1) {
			// 显示充电图标和字符串
			bv_battery.setVisibility(View.GONE);
			// No image resource is assigned here, so the charging view shows whatever image
			// iv_battery already holds.
			iv_battery.setVisibility(View.VISIBLE);
			tv_battery.setText(R.string.charging);
		}
	}

	public void setLastLocateTime(String time) {
		if (time != null) {
			tv_lastlocate.setText(time);
		}
	}

	public void setLocateType(String type) {
		if (type != null) {
			// The type is shown exactly as given, with no RFID or GPS mapping applied.
			tv_locatetype.setText(type);
		}
	}

	public void setAddress(String address) {
		if (address != null) {
			tv_address.setText(address);
		}
	}
}
