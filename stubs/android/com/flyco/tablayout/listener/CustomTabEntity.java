// Stand-in for FlycoTabLayout's CustomTabEntity: the title and icons of one tab of a CommonTabLayout.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    /** A drawable resource, or 0 for none. */
    int getTabSelectedIcon();

    /** A drawable resource, or 0 for none. */
    int getTabUnselectedIcon();
}
