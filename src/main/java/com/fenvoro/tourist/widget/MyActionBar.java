/*
 * Provides a title bar with a title text that may carry a left icon, an action view on the right
 * showing either text or an image, and a back button. The back button finishes the hosting
 * activity with a slide transition. Both constructors store a weak activity reference and call
 * init, which inflates the views and wires the back button. The XML constructor then reads the
 * MyActionBar styleable attributes to set the title and to configure or hide the action. The
 * public setters replace the title, the action content and its click listener at run time.
 */
package com.fenvoro.tourist.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.tourist.R;

import java.lang.ref.WeakReference;

/**
 * 自定义的标题栏控件，继承Android中的相对布局窗体
 * 
 * */
public class MyActionBar extends RelativeLayout {
	/** 上下文对象成员 */
	private WeakReference<Activity> mActivity;

	/** 标题文本视图对象 */
	private TextView tv_title;
	/** 标题操作视图：包含文本视图或者图片 */
	private TextView tv_action;
	/** 返回键视图对象 */
	private ImageButton btn_back;

	/**
	 * 标题操作的类型：文本或者图片
	 * 
	 * */
	public enum ActionBarType {
		/**
		 * The XML actionType integer is compared against these ordinals (IMAGE 0, TEXT 1), so
		 * reordering the constants changes which XML value selects which type.
		 */
		IMAGE, TEXT
	}

	/**
	 * 构造函数，获取上下文对象
	 * 
	 * @param context
	 *            父Activity对象
	 * */
	public MyActionBar(Context context) {
		super(context);

		mActivity = new WeakReference<Activity>((Activity) context);

		init();
	}

	/**
	 * 构造函数，在通过XML引入定义的标题栏控件时调用，可以获取XML中设置的内容信息
	 * 
	 * @param context
	 *            父Activity对象
	 * @param attrs XML中的内容信息
	 * */
	public MyActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mActivity = new WeakReference<Activity>((Activity) context);

		// init runs before the attributes are read so that tv_title and tv_action exist when they
		// are configured.
		init();

		// 获取XML中设置的控件各项内容
		TypedArray ta = mActivity.get().obtainStyledAttributes(attrs,
				R.styleable.MyActionBar);
		// 分别获取其中的各项
		String titleName = ta.getString(R.styleable.MyActionBar_titleName);
		Drawable titleImage = ta.getDrawable(R.styleable.MyActionBar_titleImage);
		// showAction defaults to false, so a layout that omits it gets the action view hidden.
		boolean showAction = ta.getBoolean(R.styleable.MyActionBar_showAction, false);

		// 将各项内容添加到视图对象中
		if (titleName != null) {
			tv_title.setText(titleName);
		}
		if (titleImage != null) {
			// setCompoundDrawables draws with the drawable's bounds as they are. Default bounds
			// are zero-sized, so they are set to the drawable's minimum size first.
			titleImage.setBounds(0, 0, titleImage.getMinimumWidth(),
					titleImage.getMinimumHeight());
			tv_title.setCompoundDrawables(titleImage, null, null, null);
		}
		// 根据该参数的设置，选择开启或者关闭标题操作功能
		if (showAction) {
			// 获取操作的功能类型，是文本或者图片
			final int type = ta.getInt(R.styleable.MyActionBar_actionType, ActionBarType.TEXT.ordinal());
			// 根据其类型分别赋值
			if (type == ActionBarType.IMAGE.ordinal()) {
				// A missing actionType defaults to TEXT, so only an explicit image type reaches
				// this branch. A missing actionImage leaves the action empty but still visible.
				Drawable actionImage = ta.getDrawable(R.styleable.MyActionBar_actionImage);
				if (actionImage != null) {
					actionImage.setBounds(0, 0, actionImage.getMinimumWidth(),
							actionImage.getMinimumHeight());
					tv_action.setCompoundDrawables(null, null, actionImage,
							null);
				}
			} else if (type == ActionBarType.TEXT.ordinal()) {
				String actionText = ta.getString(R.styleable.MyActionBar_actionText);
				if (actionText != null) {
					tv_action.setText(actionText);
				} else {
					// A missing actionText clears the text to empty and keeps the view visible.
					tv_action.setText("");
				}
			}
		} else {
			// 隐藏其进行显示
			tv_action.setVisibility(View.GONE);
		}
		// The TypedArray is recycled only after every attribute it supplies, including those read
		// inside the showAction branch, has been fetched.
		ta.recycle();
	}

	/**
	 * 初始化函数，由两个构造函数调用
	 * */
	private void init() {
		// 通过引入的XML作为控件的布局
		View actionbar = LayoutInflater.from(mActivity.get()).inflate(
				R.layout.actionbar, this, true);
		tv_title = (TextView) actionbar.findViewById(R.id.tv_title);
		tv_action = (TextView) actionbar.findViewById(R.id.tv_action);
		btn_back = (ImageButton) actionbar.findViewById(R.id.btn_back);

		// 添加返回键点击之后，关闭界面，返回上层操作
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the activity is the whole back behaviour; this class offers no way to
				// replace the back button's listener.
				mActivity.get().finish();
				// 添加一个关闭界面动画效果，放在finish之后调用
				mActivity.get().overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	/**
	 * 给当前的标题文本视图赋予内容
	 * 
	 * @param resId
	 *            文本内容
	 * @param drawalbeId
	 *            附加的图片信息
	 * */
	public void setTitle(int resId, int drawalbeId) {
		tv_title.setText(getResources().getString(resId));
		// The drawable gets minimum-size bounds before it is placed left of the title, the same
		// steps as in the XML path.
		Drawable titleImage = getResources().getDrawable(drawalbeId);
		titleImage.setBounds(0, 0, titleImage.getMinimumWidth(),
				titleImage.getMinimumHeight());
		tv_title.setCompoundDrawables(titleImage, null, null, null);
	}

	/**
	 * 给当前的标题文本视图赋予内容
	 * 
	 * @param resId
	 *            文本内容
	 * */
	public void setTitle(int resId) {
		tv_title.setText(getResources().getString(resId));
	}

	/**
	 * 给当前的标题操作视图赋予内容，同时添加其点击监听器
	 * 
	 * @param type
	 *            需要设置的标签操作类型：文本或图片
	 * @param resId
	 *            根据设置的类型，为其指定文本内容或者图片
	 * @param listener
	 *            为其操作添加一个点击事件处理类
	 * */
	public void setAction(ActionBarType type, int resId,
			View.OnClickListener listener) {
		// Any type other than TEXT takes the image path, and so does a null type.
		if (type == ActionBarType.TEXT) {
			tv_action.setText(getResources().getString(resId));
		} else {
			// The text is cleared so only the image shows. The TEXT path never removes a compound
			// drawable, so switching from IMAGE to TEXT keeps the old right-hand icon.
			tv_action.setText("");
			Drawable actionImage = getResources().getDrawable(resId);
			actionImage.setBounds(0, 0, actionImage.getMinimumWidth(),
					actionImage.getMinimumHeight());
			tv_action.setCompoundDrawables(null, null, actionImage, null);
		}
		// The listener is attached for both types; passing null clears any earlier one.
		tv_action.setOnClickListener(listener);
	}

	/**
	 * 给当前的标题操作视图赋予内容
	 * 
	 * @param type
	 *            需要设置的标签操作类型：文本或图片
	 * @param resId
	 *            根据设置的类型，为其指定文本内容或者图片
	 * */
	public void setAction(ActionBarType type, int resId) {
		// This does the same content switch as the three-argument version but leaves the current
		// click listener in place.
		if (type == ActionBarType.TEXT) {
			tv_action.setText(getResources().getString(resId));
		} else {
			tv_action.setText("");
			Drawable actionImage = getResources().getDrawable(resId);
			actionImage.setBounds(0, 0, actionImage.getMinimumWidth(),
					actionImage.getMinimumHeight());
			tv_action.setCompoundDrawables(null, null, actionImage, null);
		}
	}

	/**
	 * 为当前的操作控件添加点击监听器
	 * 
	 * @param listener
	 *            点击事件的处理器
	 * */
	public void setActionClickListener(View.OnClickListener listener) {
		tv_action.setOnClickListener(listener);
	}

	/**
	 * 设置当前操作视图的可视化属性
	 * 
	 * @param visibility
	 *            需要设置的属性
	 * */
	public void setActionVisibility(int visibility) {
		// Takes View.VISIBLE, INVISIBLE or GONE. It can show again an action that was hidden
		// because showAction was false in XML.
		tv_action.setVisibility(visibility);
	}
}
