/*
 * A ListView that shows a delete button in a popup over the right end of a row dragged leftward,
 * and reports that row's position when the button is tapped. ACTION_DOWN records the start point
 * and the row under it, and ACTION_MOVE decides whether the drag is a swipe. While the popup
 * shows, the next down only dismisses it. mSelectedPosition is set on each down and is the
 * position the button reports.
 */
package com.fenvoro.tourist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvoro.tourist.R;

/**
 * 自定义View:向左滑动一行时在这行右边显示删除按钮, 点击按钮回调这一行的位置
 */
public class SlideCutListView extends ListView {

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /** 按下的那一行 */
    private int mSelectedPosition = INVALID_POSITION;
    private Button mDelButton;
    private PopupWindow mPopupWindow;
    private DelButtonClickListener mListener;

    public interface DelButtonClickListener {
        void clickHappend(int position);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDelButton = (Button) LayoutInflater.from(context).inflate(R.layout.slide_del_button, null);
        mDelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (mListener != null) {
                    mListener.clickHappend(mSelectedPosition);
                }
            }
        });
        mPopupWindow = new PopupWindow(mDelButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDelButtonClickListener(DelButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 删除按钮显示时, 按下别处只是收起按钮
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    return false;
                }
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSelectedPosition = pointToPosition((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = mDownX - ev.getX();
                // This needs a row under the down point and a leftward drag that passes the touch
                // slop and exceeds the vertical drift. For example, with slop 16, a move from x
                // 300 to 270 with 10 of drift gives dx 30, so the button shows.
                if (!mPopupWindow.isShowing() && mSelectedPosition != INVALID_POSITION
                        && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    showDelButton();
                    // 滑动不算点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Sending a cancel to ListView ends its press handling for the row, so the
                    // swipe does not also fire an item click.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void showDelButton() {
        View item = getChildAt(mSelectedPosition - getFirstVisiblePosition());
        mDelButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mPopupWindow.setHeight(item.getHeight());
        // The x offset puts the button's right edge at the row's right edge. The y offset of minus
        // the row height lifts the dropdown from below the row onto the row itself.
        mPopupWindow.showAsDropDown(item, item.getWidth() - mDelButton.getMeasuredWidth(), -item.getHeight());
    }
}
