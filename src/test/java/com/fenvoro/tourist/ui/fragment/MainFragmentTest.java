package com.fenvoro.tourist.ui.fragment;

import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.ui.activity.Guide;
import com.fenvoro.tourist.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.yokeyword.fragmentation.SupportFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MainActivity hosts MainFragment, whose bottom bar shows one of the four tabs at a time. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /** The tab fragment of that class inside MainActivity's MainFragment. */
    static <T extends SupportFragment> T tab(MainActivity main, Class<T> tab) {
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
        assertFalse(tab(main, HomeFragment.class).isHidden());
        assertTrue(tab(main, SettingFragment.class).isHidden());
        ((BottomNavigationBar) main.findViewById(R.id.bottomBar)).selectTab(MainFragment.USER);
        Guide.await(() -> tab(main, HomeFragment.class).isHidden());
        assertFalse(tab(main, SettingFragment.class).isHidden());
        View logout = main.findViewById(R.id.btn_logout);
        assertTrue(logout.isShown());
    }
}
