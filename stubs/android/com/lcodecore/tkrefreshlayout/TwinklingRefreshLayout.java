// Stand-in for TwinklingRefreshLayout: a FrameLayout around a list; pulling the list down past the header height, or startRefresh, shows the header and calls the listener's onRefresh (posted); finishRefreshing hides it.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private View headerView;
    private float headerHeight;
    private View targetView;
    private RefreshListenerAdapter listener;
    private boolean refreshing;
    private float startY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = 60;
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /** The header shows over the list. */
    public void setFloatRefresh(boolean floatRefresh) {
    }

    /** How far (dp) the list must be pulled down to refresh. */
    public void setHeaderHeight(float headerHeightDp) {
        headerHeight = headerHeightDp;
    }

    /**
     * Ignored here; the library limits how far the header can be pulled with this.
     */
    public void setMaxHeadHeight(float maxHeadHeightDp) {
    }

    /** The list whose top decides whether a pull down refreshes (default: the first child). */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /** There is no load-more here. */
    public void setEnableLoadmore(boolean enable) {
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** Shows the header and calls onRefresh through the message queue, so a listener set after this call still gets it. */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshing && listener != null) {
                    listener.onRefresh(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    public void finishRefreshing() {
        refreshing = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - startY > touchSlop && !listCanScrollUp();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !listCanScrollUp()
                && event.getY() - startY >= headerHeight * getResources().getDisplayMetrics().density) {
            startRefresh();
        }
        return true;
    }

    private boolean listCanScrollUp() {
        View list = targetView != null ? targetView : getChildAt(0);
        return list != null && list.canScrollVertically(-1);
    }
}
