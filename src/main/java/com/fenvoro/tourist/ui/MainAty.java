/*
 * Main screen, built as a SlidingMenu: aty_main is the content and menu_frame the right-hand menu,
 * and the menu button toggles that menu. ISUSER picks the user or the tourist-group versions of
 * the home and menu fragments, and it also decides which message-pulling service starts. The
 * sliding menu has to exist before the menu layout is attached, and both before it becomes the
 * content view.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.fragment.MainFirstFragment;
import com.fenvoro.tourist.fragment.MainFirstTourFragment;
import com.fenvoro.tourist.fragment.MenuRightFragment;
import com.fenvoro.tourist.fragment.MenuRightTourFragment;
import com.fenvoro.tourist.services.PullMsgService;
import com.fenvoro.tourist.services.PullVisitorsMsgService;
import com.fenvoro.tourist.slidingmenu.SlidingMenu;
import com.fenvoro.tourist.slidingmenu.app.SlidingActivityBase;

/**
 * 主界面: ISUSER 为 true 时显示用户的首页和右侧菜单, 否则显示游客(团队)的; 并启动拉取消息的服务
 */
public class MainAty extends BaseActivity implements SlidingActivityBase {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to true, so the screen opens in user mode.
        boolean isUser = getIntent().getBooleanExtra("ISUSER", true);
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.aty_main, mSlidingMenu, false));
        // This passes through the override below, which needs mSlidingMenu already created.
        setBehindContentView(R.layout.menu_frame);
        setContentView(mSlidingMenu);
        // The button lives in aty_main inside the sliding menu, so it can only be found after
        // setContentView.
        findViewById(R.id.btn_main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // On recreation the fragment manager restores the fragments it had, so replacing them
        // again only happens on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, isUser ? new MainFirstFragment() : new MainFirstTourFragment())
                    .replace(R.id.menu_frame, isUser ? new MenuRightFragment() : new MenuRightTourFragment())
                    .commit();
        }
        if (isUser) {
            PullMsgService.actionStart(this);
        } else {
            PullVisitorsMsgService.actionStart(this);
        }
    }

    @Override
    public void setBehindContentView(int id) {
        // The menu is inflated against the sliding menu for its layout params but not attached,
        // because setMenu adds it itself.
        setBehindContentView(getLayoutInflater().inflate(id, mSlidingMenu, false));
    }

    @Override
    public void setBehindContentView(View v) {
        mSlidingMenu.setMenu(v);
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        // The passed params are ignored; setMenu applies its own width and gravity.
        mSlidingMenu.setMenu(v);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void toggle() {
        mSlidingMenu.toggle();
    }

    @Override
    public void showContent() {
        mSlidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        // There is only one menu, so the secondary menu is the same view as showMenu.
        mSlidingMenu.showMenu();
    }

    @Override
    public void setSlidingActionBarEnabled(boolean b) {
    }
}
