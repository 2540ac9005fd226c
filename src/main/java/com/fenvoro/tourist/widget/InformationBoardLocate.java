/*
 * Shows the locating details for one user, inflated from the infoboard_locate layout. Construction
 * stores a weak activity reference and then runs init, which caches the child views that the
 * setters write into. The locate-type label is built from the locate_type string resource in both
 * of its setters. setDefLocType shows that string alone, and setLocateType appends the reported
 * type to it.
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
 * 定位信息板类，用于显示对应的用户信息<br>
 * 该信息板继承{@link android.widget.RelativeLayout}<br>
 * 其视图元素可以是任意view元素内容
 * */
public class InformationBoardLocate extends RelativeLayout {
	/** 上下文成员 */
	private WeakReference<Activity> mActivity;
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
	/** 定位类型文本视图 */
	private TextView tv_locatetype;
	/** 关联的用户当前地址 */
	private TextView tv_address;
	/** 上次定位时间文本视图 */
	private TextView tv_lastlocate;

	/**
	 * 构造函数，传入上下文对象参数
	 * 
	 * @param context
	 *            父Activity对象
	 * */
	public InformationBoardLocate(Context context) {
		super(context);

		// The context has to be an Activity; any other type fails this cast with
		// ClassCastException.
		mActivity = new WeakReference<Activity>((Activity) context);

		// init inflates through mActivity.get(), so it runs only after the reference is stored.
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
	public InformationBoardLocate(Context context, AttributeSet attrs) {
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
				R.layout.infoboard_locate, this, true);

		// 获取内部赋值的各个元素
		tv_status = (TextView) infoboard.findViewById(R.id.tv_status);
		tv_lastonline = (TextView) infoboard.findViewById(R.id.tv_lastonline);
		tv_battery = (TextView) infoboard.findViewById(R.id.tv_battery);
		tv_lastlocate = (TextView) infoboard.findViewById(R.id.tv_lastlocate);
		tv_locatetype = (TextView) findViewById(R.id.tv_locatetype);
		tv_address = (TextView) infoboard.findViewById(R.id.tv_address);
		iv_battery = (ImageView) infoboard.findViewById(R.id.iv_battery);
		// Here the drawn battery uses the id battery_view, while InformationBoard looks it up by
		// bv_battery, so the two layouts need different ids.
		bv_battery = (BatteryView) infoboard.findViewById(R.id.battery_view);
	}

	public void setOnlineStatus(String status) {
		tv_status.setText(status);
	}

	public void setLastOnlineTime(String time) {
		if (time != null) {
			tv_lastonline.setText(time);
		}
	}

	/**
	 * Only -1 and 0 to 100 act. For example, 42 shows "42%" with the drawn battery, -1 shows the
	 * charging image and text, and 200 changes nothing.
	 */
	public void setBattery(int battery) {
		// Values 0-100 show the drawn battery again, in case an earlier -1 showed charging.
		if (battery >= 0 && battery <= 100) {
			// 显示的电量值取决于百分比值
			tv_battery.setText(String.format("%d%%", battery));
			bv_battery.setVisibility(View.VISIBLE);
			iv_battery.setVisibility(View.GONE);
		} else if (battery == -1) {
			// 显示充电图标和字符串
			bv_battery.setVisibility(View.GONE);
			iv_battery.setVisibility(View.VISIBLE);
			// The charging drawable is assigned on every -1, so iv_battery shows it whatever image
			// it held before.
			iv_battery.setImageResource(R.drawable.ic_battery_charging);
			tv_battery.setText(R.string.charging);
		}
	}

	public void setLastLocateTime(String time) {
		if (time != null) {
			tv_lastlocate.setText(time);
		}
	}

	public void setDefLocType() {
		// Shows the locate_type string with nothing appended; setLocateType uses the same string
		// as its prefix.
		tv_locatetype.setText(mActivity.get().getString(R.string.locate_type));
	}

	public void setLocateType(String type) {
		if (type != null) {
			// The type is appended right after the prefix with no separator. A null type leaves
			// the previous label untouched.
			tv_locatetype.setText(mActivity.get().getString(R.string.locate_type) + type);
		}
	}

	public void setAddress(String address) {
		if (address != null) {
			tv_address.setText(address);
		}
	}
}
