/*
 * Builds a full-width popup, as tall as its content, that holds three buttons inflated from the
 * button_popwindow layout. The constructor sets up the layout and window settings. Callers then
 * relabel the first two buttons and attach click handlers through the setters. This class attaches
 * no handler itself, so dismissing the window on cancel is left to the listener passed in.
 */
package com.fenvoro.tourist.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenvoro.tourist.R;

/**
 * 上下文菜单弹出菜单类，继承Android弹出菜单
 * */
public class ContextMenuPopWindow extends PopupWindow {
	/** 当前对象所在的视图 */
	private View rootView;
	/** 第一个按钮 */
	private Button btn_one;
	/** 第二个按钮 */
	private Button btn_two;
	/** 取消按钮 */
	private Button btn_cancel;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            使用的Activity对象
	 * */
	public ContextMenuPopWindow(Activity activity) {
		super(activity);

		// The inflater comes from the activity, so views take the activity's theme. Inflating with
		// a null root means the layout's own root layout params are dropped, and the width and
		// height set below govern the window instead.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// 通过XML设置布局
		rootView = inflater.inflate(R.layout.button_popwindow, null, false);
		// 嵌入窗体布局中的控件
		btn_one = (Button) rootView.findViewById(R.id.btn_one);
		btn_two = (Button) rootView.findViewById(R.id.btn_two);
		btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);

		// 设置该弹出窗体的内容
		setContentView(rootView);
		// 设置弹出窗体的宽高
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup takes input focus, so key events such as back go to it rather than to
		// the activity underneath.
		setFocusable(true);
	}

	/**
	 * 为弹出菜单中的按钮增加一个处理事件
	 * 
	 * @param btnOneClick
	 *            第一个按钮处理事件
	 * @param btnTwoClick
	 *            第二个按钮处理事件
	 * @param cancelBtnClick
	 *            取消按钮处理事件
	 * */
	public void setButtonsOnClickListener(View.OnClickListener btnOneClick,
			View.OnClickListener btnTwoClick, View.OnClickListener cancelBtnClick) {
		// Passing null for any of the three clears that button's handler.
		btn_one.setOnClickListener(btnOneClick);
		btn_two.setOnClickListener(btnTwoClick);
		btn_cancel.setOnClickListener(cancelBtnClick);
	}

	/**
	 * 设置当前Popuwindow中第一个按钮的名称
	 * 
	 * @param text
	 *            需要设置的名称
	 * 
	 * */
	public void setButtonOneText(String text) {
		// Only the label changes; a listener attached earlier stays in place.
		btn_one.setText(text);
	}

	/**
	 * 设置当前Popuwindow中第二个按钮的名称
	 * 
	 * @param text
	 *            需要设置的名称
	 * 
	 * */
	public void setButtonTwoText(String text) {
		btn_two.setText(text);
	}
}
