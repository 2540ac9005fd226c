/*
 * Tests the alarm list screen after a guide login: each test opens MessageAty and waits for its
 * RecyclerView to hold three alarms from the server. Typing in et_search filters the rows at once,
 * and a row click starts VisitorLocateAty for that alarm's tsn. Changes made on the server through
 * Guide.call show only after a pulled refresh or a cancelled search reloads the list.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoro.tourist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bell's screen: the team's alarms, searched, and a row opens the member's position. */
@RunWith(RobolectricTestRunner.class)
public class MessageAtyTest {

    @Before
    public void setUp() {
        Guide.login();
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void alarmsAreListedSearchedAndARowLocatesItsWatch() {
        MessageAty messages = Guide.open(MessageAty.class);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.list_msg);
        Guide.await(() -> list.getAdapter().getItemCount() == 3);
        TextView first = (TextView) Guide.row(list, 0).findViewById(R.id.tv_msg);
        // The row text is compared as a whole, so this assertion fixes its format.
        assertEquals("SOS报警-SOS求救，呼救地址：深圳市福田区市民中心", first.getText().toString());
        ((EditText) messages.findViewById(R.id.et_search)).setText("电量");
        // Filtering is synchronous: the count drops to 1 without waiting.
        assertEquals(1, list.getAdapter().getItemCount());
        Guide.row(list, 0).performClick();
        Intent locate = shadowOf(messages).getNextStartedActivity();
        assertEquals(VisitorLocateAty.class.getName(), Guide.target(locate));
        // The intent carries the matching alarm's member tsn as the extra "tsn".
        assertEquals("860000000000002", locate.getStringExtra("tsn"));
    }

    @Test
    public void aRefreshAfterTheAlarmsAreGoneEmptiesTheList() throws Exception {
        MessageAty messages = Guide.open(MessageAty.class);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.list_msg);
        Guide.await(() -> list.getAdapter().getItemCount() == 3);
        // The team is deleted directly on the server, so the screen keeps its three rows until it
        // reloads.
        Guide.call("DelGrpTeam");
        // the pull on the list
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(messages.findViewById(R.id.swipe_refresh))).onRefresh();
        // Lets the main looper run so the reload's reply is handled.
        Guide.await(() -> true);
        // The reload must replace the old rows, leaving the list empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void cancellingASearchShowsTheReloadedAlarms() {
        MessageAty messages = Guide.open(MessageAty.class);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.list_msg);
        Guide.await(() -> list.getAdapter().getItemCount() == 3);
        ((EditText) messages.findViewById(R.id.et_search)).setText("电量");
        assertEquals(1, list.getAdapter().getItemCount());
        // Member 2 is deleted on the server while the filter shows one row; cancelling must reload
        // instead of restoring the earlier three, so 2 rows remain.
        Guide.call("DelAourMember", "MemberID", "2");
        Guide.click(messages.findViewById(R.id.tv_cancel));
        Guide.await(() -> true);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
