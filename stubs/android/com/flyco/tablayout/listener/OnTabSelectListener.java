// Stand-in for FlycoTabLayout's OnTabSelectListener: told when a tab of a CommonTabLayout is clicked.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
