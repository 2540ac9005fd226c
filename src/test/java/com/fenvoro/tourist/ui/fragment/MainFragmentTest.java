/*
 * Exercises the four-tab MainFragment inside MainActivity: which tab fragment is hidden after a
 * bottom-bar selection, and whether tearing the activity down while server replies are held back
 * causes a crash. The static tab helper is shared with the other fragment tests in this package to
 * reach a tab's fragment.
 */
package com.fenvoro.tourist.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.ui.activity.Guide;
import com.fenvoro.tourist.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.yokeyword.fragmentation.SupportFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MainActivity hosts MainFragment, whose bottom bar shows one of the four tabs at a time. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /** The tab fragment of that class inside MainActivity's MainFragment. */
    static <T extends SupportFragment> T tab(MainActivity main, Class<T> tab) {
        // Finds MainFragment in the activity first, then the tab among its child fragments.
        return main.findFragment(MainFragment.class).findChildFragment(tab);
    }

    @Before
    public void setUp() {
        Guide.login();
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void theBottomBarShowsOneTabAtATime() {
        MainActivity main = Guide.open(MainActivity.class);
        // Home is the tab shown at start and settings is hidden.
        assertFalse(tab(main, HomeFragment.class).isHidden());
        assertTrue(tab(main, SettingFragment.class).isHidden());
        ((BottomNavigationBar) main.findViewById(R.id.bottomBar)).selectTab(MainFragment.USER);
        // The switch is waited for, because the home tab may not be hidden yet right after
        // selectTab returns.
        Guide.await(() -> tab(main, HomeFragment.class).isHidden());
        assertFalse(tab(main, SettingFragment.class).isHidden());
        View logout = main.findViewById(R.id.btn_logout);
        // isShown is true only when the button and all its parents are visible, so this proves the
        // settings tab is really on screen.
        assertTrue(logout.isShown());
    }

    @Test
    public void leavingWhileTheTabsWaitForTheServerIsNoCrash() {
        // Every request the tabs make while loading, plus the one sent by settings row 8, is held
        // so that no reply arrives before the activity is gone.
        String[] calls = {"GettTerminalViewList", "AourMemberList", "GetTrip", "SetTripCloseWatch"};
        for (String call : calls) {
            Guide.server.hold(call);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((BottomNavigationBar) main.findViewById(R.id.bottomBar)).selectTab(MainFragment.USER);
        // Row 8 sends the watch shutdown command after confirmation, which adds a held request of
        // its own.
        Guide.row((RecyclerView) main.findViewById(R.id.rv_settings), 8).performClick();
        Guide.confirm();
        // The activity is destroyed while all four replies are still held.
        controller.pause().stop().destroy();
        for (String call : calls) {
            // The replies are released only after destroy, so they reach tabs that no longer have
            // a live activity.
            Guide.server.release(call);
        }
        // The condition is already true. The test passes as long as nothing throws while the
        // released replies are handled.
        Guide.await(() -> true);
    }
}
