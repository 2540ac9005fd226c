// Stand-in for FlycoTabLayout's CommonTabLayout: a row of text tabs, the current one marked (selected, bold, coloured), whose clicks go to an OnTabSelectListener.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {

    /**
     * Tab colours are fixed in this stub, while FlycoTabLayout reads them from XML attributes and
     * also draws an indicator under the current tab.
     */
    private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int UNSELECTED_COLOR = Color.rgb(0x61, 0x61, 0x61);

    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Makes one tab per entity; the current tab stays where it was if it still exists. */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        // An empty list leaves an empty row here, whereas FlycoTabLayout throws
        // IllegalStateException when given a null or empty list.
        tabs = new ArrayList<>(tabEntities);
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) {
                            listener.onTabReselect(position);
                        }
                    } else {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(Math.min(currentTab, Math.max(tabs.size() - 1, 0)));
    }

    /** Marks the tab at that position as the current one (the listener is not called). */
    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            int icon = selected ? tabs.get(i).getTabSelectedIcon() : tabs.get(i).getTabUnselectedIcon();
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
