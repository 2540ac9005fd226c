/*
 * Checks SlideCutListView under Robolectric. A leftward swipe on a row should open a PopupWindow.
 * Clicking the popup's content view should report that row's position to the
 * DelButtonClickListener and close the popup.
 */
package com.fenvoro.tourist.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideCutListViewTest {

    @Test
    public void swipingARowLeftShowsADeleteButtonThatReportsTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideCutListView list = new SlideCutListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        activity.setContentView(list);
        // Measuring and laying out the list at 480 × 800 by hand creates the row views, so
        // getChildAt(1) is the second row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        final List<Integer> deleted = new ArrayList<>();
        list.setDelButtonClickListener(new SlideCutListView.DelButtonClickListener() {
            @Override
            public void clickHappend(int position) {
                deleted.add(position);
            }
        });

        View row = list.getChildAt(1);
        // The touch lands at the vertical middle of that row, so it belongs to position 1.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        // The finger moves 100 px left and only 2 px down, so the gesture is a sideways swipe
        // rather than a scroll.
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, y + 2, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, y + 2, 0));

        // Robolectric's shadow application keeps the last PopupWindow that was shown, which lets
        // the test find the popup without a reference from the list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        assertEquals("[1]", deleted.toString());
        assertTrue(!popup.isShowing());
    }
}
