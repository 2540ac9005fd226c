/*
 * Robolectric tests for the rv package's RecyclerView helpers: ListRecyclerView's empty view,
 * CommonAdapter's item click callback and BaseMulTypeAdapter's per-row layouts. textAdapter builds
 * a CommonAdapter that binds each string into simple_list_item_1, and laidOut attaches a vertical
 * ListRecyclerView to the activity. layout forces a 480 by 800 measure and layout, so child views
 * exist before they are read by index.
 */
package com.fenvoro.tourist.rv;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvoro.tourist.rv.mul.BaseMulTypeAdapter;
import com.fenvoro.tourist.rv.mul.IMulTypeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RvTest {

    private static CommonAdapter<String> textAdapter(Activity activity, List<String> items) {
        // Each row is simple_list_item_1, whose root is the TextView text1, so a row can be cast
        // straight to TextView.
        return new CommonAdapter<String>(activity, items, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, String s) {
                ((TextView) holder.getView(android.R.id.text1)).setText(s);
            }
        };
    }

    private static ListRecyclerView laidOut(Activity activity) {
        ListRecyclerView list = new ListRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        return list;
    }

    private static void layout(View view) {
        // EXACTLY specs fix the size without a real window pass, so the layout manager binds as
        // many rows as fit, and two short rows both fit in 800 pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void emptyViewShowsWhileTheAdapterHasNoItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This list is neither attached nor laid out, because only visibility is checked, straight
        // after setAdapter and after each notify call.
        ListRecyclerView list = new ListRecyclerView(activity);
        View empty = new FrameLayout(activity);
        List<String> items = new ArrayList<>();
        CommonAdapter<String> adapter = textAdapter(activity, items);
        // The empty view goes in before the adapter, so setAdapter itself must apply the empty
        // state.
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        items.add("fence");
        // An insert notification, not only a full data change, must switch the views back.
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        items.clear();
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void clickedRowHandsItsItemAndPositionToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListRecyclerView list = laidOut(activity);
        CommonAdapter<String> adapter = textAdapter(activity, Arrays.asList("a", "b"));
        final List<Object> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, String o, int position) {
                clicked.add(o);
                clicked.add(position);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, String o, int position) {
                return false;
            }
        });
        list.setAdapter(adapter);
        layout(list);
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        // The listener receives the bound item and its adapter position, here row 1 holding "b".
        assertEquals("[b, 1]", clicked.toString());
    }

    @Test
    public void mulTypeRowsUseTheirOwnLayoutAndBinding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListRecyclerView list = laidOut(activity);
        List<IMulTypeHelper> rows = new ArrayList<>();
        // Two rows are built, one per layout, and each helper supplies its own layout id and its
        // own binding.
        for (final int layout : new int[]{android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_2}) {
            rows.add(new IMulTypeHelper() {
                @Override
                public int getItemLayoutId() {
                    return layout;
                }

                @Override
                public void onBind(ViewHolder viewHolder) {
                    ((TextView) viewHolder.getView(android.R.id.text1)).setText("row" + layout);
                }
            });
        }
        list.setAdapter(new BaseMulTypeAdapter(activity, rows));
        layout(list);
        // simple_list_item_1 inflates to a bare TextView, so a first row of exactly that class
        // shows it got the first helper's layout.
        assertEquals(TextView.class, list.getChildAt(0).getClass());
        TextView second = (TextView) list.getChildAt(1).findViewById(android.R.id.text1);
        assertEquals("row" + android.R.layout.simple_list_item_2, second.getText().toString());
        // text2 exists only in simple_list_item_2, so finding it visible shows that the second row
        // used its own layout.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(android.R.id.text2).getVisibility());
    }
}
