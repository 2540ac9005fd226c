/*
 * Hosts the app's four tab screens under a bottom navigation bar and switches between them. On
 * first creation it builds the four child fragments and loads them all into one container with
 * home shown. After recreation it looks up the instances the fragment manager restored instead.
 * The tab listener then shows the fragment at the selected position, so the tab order and the
 * index constants must agree, and selecting home broadcasts MAP_ACTION.
 */
package com.fenvoro.tourist.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class MainFragment extends BaseFragment {

  /**
   * Action of the broadcast sent each time the home tab is selected.
   */
  public static final String MAP_ACTION = "com.fenvoro.tourist.MAP_REFRESH";

  public static final int HOME = 0;

  /**
   * Indices into mFragments and also bottom bar positions; the values 0 to 3 match the order items
   * are added in initView, not the order of these declarations.
   */
  public static final int ROUTE_REL = 2;

  public static final int VIS_MANAGE = 1;
  public static final int USER = 3;
  /**
   * Tab labels, used by position: home, visitor management, team notices, me.
   */
  private String[] mTitles = {"首页", "游客管理", "团队通知", "我的"};

  private SupportFragment[] mFragments = new SupportFragment[4];

  public static MainFragment newInstance() {
    Bundle args = new Bundle();
    MainFragment fragment = new MainFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main, container, false);
    // Building new children on recreation would duplicate the ones the fragment manager restores,
    // so only a fresh start creates them.
    if (savedInstanceState == null) {
      mFragments[HOME] = HomeFragment.newInstance();
      mFragments[VIS_MANAGE] = VisManageFragment.newInstance();
      mFragments[ROUTE_REL] = TeamFragment.newInstance();
      mFragments[USER] = SettingFragment.newInstance();

      loadMultipleRootFragment(R.id.fl_tab_container, HOME, mFragments[HOME],
          mFragments[VIS_MANAGE], mFragments[ROUTE_REL], mFragments[USER]);
    } else {
      mFragments[HOME] = findChildFragment(HomeFragment.class);
      mFragments[VIS_MANAGE] = findChildFragment(VisManageFragment.class);
      mFragments[ROUTE_REL] = findChildFragment(TeamFragment.class);
      mFragments[USER] = findChildFragment(SettingFragment.class);
    }

    initView(view);
    return view;
  }

  private void initView(View view) {
    BottomNavigationBar mBottomBar = (BottomNavigationBar) view.findViewById(R.id.bottomBar);

    mBottomBar.setActiveColor(R.color.colorAccent).setInActiveColor(R.color.grays)
        .setBarBackgroundColor(R.color.white);
    mBottomBar.setMode(BottomNavigationBar.MODE_FIXED);
    mBottomBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

    mBottomBar.addItem(
        new BottomNavigationItem(R.mipmap.ic_tab_home_pressed, mTitles[0]).setInactiveIcon(
            ContextCompat.getDrawable(this._mActivity, R.mipmap.ic_tab_home)))
        .addItem(new BottomNavigationItem(R.mipmap.ic_tab_vis_manage_pressed, mTitles[1])
            .setInactiveIcon(
                ContextCompat.getDrawable(this._mActivity, R.mipmap.ic_tab_vis_manage)))
        .addItem(new BottomNavigationItem(R.mipmap.ic_tab_team_pressed, mTitles[2]).setInactiveIcon(
            ContextCompat.getDrawable(this._mActivity, R.mipmap.ic_tab_team)))
        .addItem(new BottomNavigationItem(R.mipmap.ic_tab_user_pressed, mTitles[3]).setInactiveIcon(
            ContextCompat.getDrawable(this._mActivity, R.mipmap.ic_tab_user)))
        .setFirstSelectedPosition(0)
        .initialise();

    // Position here is the bar position, used directly as the mFragments index; for example,
    // tapping the third item gives 2, ROUTE_REL, the team fragment.
    mBottomBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {

      @Override public void onTabSelected(int position) {
        showHideFragment(mFragments[position]);
        if (position == 0) {
          //通知地图刷新
          Intent intent = new Intent(MAP_ACTION);
          MainFragment.this._mActivity.sendBroadcast(intent);
        }
      }

      // Reselecting or leaving a tab needs no work; only the newly selected tab is shown.
      @Override public void onTabUnselected(int position) {
      }

      @Override public void onTabReselected(int position) {
      }
    });
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }
}
