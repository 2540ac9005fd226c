package com.fenvoro.tourist.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.fenvoro.tourist.slidingmenu.SlidingMenu;

/**
 * Contract for an activity that hosts a SlidingMenu: it sets the behind view, exposes the menu and
 * switches between content, menu and secondary menu.
 */
public interface SlidingActivityBase {

	/**
	 * 设置侧边栏布局
	 * @param id
	 */
	void setBehindContentView(int id);
	/**
	 * 侧边栏布局设置View
	 * @param v
	 */
	void setBehindContentView(View v);
	/**
	 * 侧边栏布局
	 * @param v
	 * @param params
	 */
	void setBehindContentView(View v, ViewGroup.LayoutParams params);

    /**
     * 获取侧滑菜单
     */
	SlidingMenu getSlidingMenu();
	
    /**
     *切换显示
     */
	void toggle();
	
	/**
	 * 显示主要内容
	 */
	void showContent();
	
	/**
	 * 显示侧边栏
	 */
	void showMenu();

	/**
	 * 显示右边栏
	 *
	 */
	void showSecondaryMenu();

	/**
	 * 设置动作栏是否随侧边栏滑动
	 *
	 */
	void setSlidingActionBarEnabled(boolean b);

}
