// Stand-in for MaterialRefreshLayout: a FrameLayout around a list; pulling its top down refreshes, pulling its bottom up (with setLoadMore) loads more, each with a spinner, until finishRefresh / finishRefreshLoadMore.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    /** How far (dp) the list must be pulled. */
    private static final float PULL_DP = 60;

    private final int touchSlop;
    private ProgressBar refreshSpinner;
    private ProgressBar loadMoreSpinner;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float startY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The spinners go over the list, which stays the first child. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshSpinner = addSpinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        loadMoreSpinner = addSpinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addSpinner(int gravity) {
        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return spinner;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            setShown(refreshSpinner, false);
            if (listener != null) {
                listener.onfinish();
            }
        }
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        setShown(loadMoreSpinner, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            return false;
        }
        float dy = event.getY() - startY;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (dy > touchSlop && !list().canScrollVertically(-1)
                || loadMore && dy < -touchSlop && !list().canScrollVertically(1));
    }

    /**
     * Only the distance from press to release counts here, and nothing moves in between. It must
     * be 60 dp, so 120 px at density 2. The library's header, by contrast, follows the finger as
     * it pulls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && !loadingMore) {
            float pull = PULL_DP * getResources().getDisplayMetrics().density;
            float dy = event.getY() - startY;
            if (dy >= pull && !list().canScrollVertically(-1)) {
                refreshing = true;
                setShown(refreshSpinner, true);
                if (listener != null) {
                    listener.onRefresh(this);
                }
            } else if (loadMore && dy <= -pull && !list().canScrollVertically(1)) {
                loadingMore = true;
                setShown(loadMoreSpinner, true);
                if (listener != null) {
                    listener.onRefreshLoadMore(this);
                }
            }
        }
        return true;
    }

    private View list() {
        return getChildAt(0);
    }

    private static void setShown(View spinner, boolean shown) {
        if (spinner != null) {
            spinner.setVisibility(shown ? VISIBLE : GONE);
        }
    }
}
