package com.fenvoro.tourist.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.fenvoro.tourist.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选取弹出菜单，继承Android弹出菜单
 * */
public class CalendarPopWindow extends PopupWindow {
	/** 上下文对象 */
	private Activity mActivity;
	/** 当前对象所在的视图 */
	private View rootView;
	/** 保存按钮 */
	private Button btn_save;
	/** 日期控件 */
	private DatePicker datepicker;
	/** 当前日期值 */
	private String date = null;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            使用的Activity对象
	 * */
	public CalendarPopWindow(Activity activity) {
		super(activity);

		// The date string starts as today, so getSelectedDay returns a value even if the user
		// never touches the picker.
		mActivity = activity;
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// 通过XML设置布局
		rootView = inflater.inflate(R.layout.calendar, null, false);
		// 嵌入窗体布局中的控件
		btn_save = (Button) rootView.findViewById(R.id.btn_save);
		datepicker = (DatePicker) rootView.findViewById(R.id.datepicker);

		// 获取当前日期属性对象
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is zero-based, so one is added for display; on 5 March this gives
		// "2024-03-05" style text, zero-padded to four, two and two digits (ASCII ones: Locale.US).
		date = String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
				(calendar.get(Calendar.MONTH) + 1),
				calendar.get(Calendar.DATE));

		// 不显示日历视图
		datepicker.setCalendarViewShown(false);
		// 设置日历控件的最大查询日期值
		datepicker.setMaxDate(calendar.getTimeInMillis());
		// 设置日历控件的最小查询日期值：30天前
		datepicker.setMinDate(calendar.getTimeInMillis() - 30L * 24 * 3600
				* 1000);
		// 为日历控件指定一个变化事件
		datepicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {

					// The picker reports a zero-based month, so the same +1 is applied here to
					// keep the format identical to the initial value.
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// 根据年月日拼凑出新的日期值
						date = String.format(Locale.US, "%04d-%02d-%02d", year,
								(monthOfYear + 1), dayOfMonth);
					}
				});

		// 设置该弹出窗体的内容
		setContentView(rootView);
		// 设置弹出窗体的宽高
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take touch and key input, including dismissal by the back key.
		setFocusable(true);
	}

	/**
	 * 获取所选中的日期
	 * 
	 * @return 日期值字符串
	 * */
	public String getSelectedDay() {
		return date;
	}

	/**
	 * 给当前弹出窗体内的按钮增加单击监听器处理事件
	 * 
	 * @param btnOneClick
	 *            单击监听器处理事件
	 * */
	public void setButtonOnClickListener(View.OnClickListener btnOneClick) {
		// Only the save button gets a listener; reading the chosen date is left to that listener
		// through getSelectedDay.
		btn_save.setOnClickListener(btnOneClick);
	}
}
