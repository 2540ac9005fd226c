/*
 * FrameLayout with the main content at index 0 and a menu view laid over it at the end edge.
 * Showing or hiding the menu only switches its visibility, with no sliding or animation. mMenu is
 * the state shared by all the show, hide and toggle methods.
 */
package com.fenvoro.tourist.slidingmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 一个布局, 放主内容和右边的菜单(behind)视图; toggle / showMenu / showContent 显示或隐藏菜单
 */
public class SlidingMenu extends FrameLayout {

    private View mMenu;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * 设置主内容
     */
    public void setContent(View v) {
        // Index 0 keeps the content beneath the menu, which is added later and so drawn above it.
        addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置右边的菜单, 占屏幕宽度的 4/5, 开始时隐藏
     */
    public void setMenu(View v) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = v;
        // Example: on a screen 1080 pixels wide, 1080 * 4 / 5 gives a menu 864 pixels wide;
        // multiplying first means only one integer truncation.
        int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        addView(v, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.END));
        v.setVisibility(GONE);
    }

    public boolean isMenuShowing() {
        return mMenu != null && mMenu.getVisibility() == VISIBLE;
    }

    /**
     * setMenu must have been called first, since showMenu and showContent use mMenu without a null
     * check.
     */
    public void showMenu() {
        mMenu.setVisibility(VISIBLE);
    }

    public void showContent() {
        mMenu.setVisibility(GONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }
}
