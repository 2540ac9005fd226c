/*
 * Opens the settings tab after login and checks what its rows do. Some rows start settings
 * screens, read through open. Others ask for confirmation and then act on the watches, the cache
 * or the session.
 */
package com.fenvoro.tourist.ui.fragment;

import android.support.v7.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.ui.activity.AboutActivity;
import com.fenvoro.tourist.ui.activity.ChangePwdAty;
import com.fenvoro.tourist.ui.activity.ContactAty;
import com.fenvoro.tourist.ui.activity.Guide;
import com.fenvoro.tourist.ui.activity.LoginActivity;
import com.fenvoro.tourist.ui.activity.MainActivity;
import com.fenvoro.tourist.ui.activity.SosModeAty;
import com.fenvoro.tourist.ui.activity.WhiteListAty;
import com.fenvoro.tourist.ui.activity.WorkModeAty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab: its rows open the settings screens or act on the watches, the cache and the session. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private MainActivity main;
    private RecyclerView rows;

    @Before
    public void setUp() {
        Guide.login();
        main = Guide.open(MainActivity.class);
        ((BottomNavigationBar) main.findViewById(R.id.bottomBar)).selectTab(MainFragment.USER);
        rows = (RecyclerView) main.findViewById(R.id.rv_settings);
    }

    /**
     * Clicks a row and returns the class name of the activity it started.
     */
    private String open(int row) {
        Guide.row(rows, row).performClick();
        return Guide.target(shadowOf(main).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Rows 2, 5 and 7 are not checked here. Row 8 is covered by the shutdown test and row 9 by
        // the cache test.
        assertEquals(ContactAty.class.getName(), open(0));
        assertEquals(WhiteListAty.class.getName(), open(1));
        assertEquals(WorkModeAty.class.getName(), open(3));
        assertEquals(SosModeAty.class.getName(), open(4));
        assertEquals(ChangePwdAty.class.getName(), open(6));
        assertEquals(AboutActivity.class.getName(), open(10));
    }

    @Test
    public void shuttingDownSendsTheCommandToTheTeamsWatches() {
        Guide.row(rows, 8).performClick();
        Guide.confirm();
        Guide.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first command the server recorded must be the close-watch one.
        assertTrue(Guide.server.data().commands().get(0).startsWith("SetTripCloseWatch"));
    }

    @Test
    public void clearingTheCacheDeletesItsFiles() throws Exception {
        File cached = new File(main.getCacheDir(), "tile.png");
        // Creates an empty file in the cache directory so the clear has something to delete.
        new FileOutputStream(cached).close();
        Guide.row(rows, 9).performClick();
        Guide.confirm();
        // Only this file's removal is checked, and other cache contents are not.
        Guide.await(() -> !cached.exists());
    }

    @Test
    public void loggingOutGoesBackToLogin() {
        Guide.click(main.findViewById(R.id.btn_logout));
        Guide.confirm();
        // Logging out both finishes MainActivity and starts LoginActivity.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), Guide.target(shadowOf(main).getNextStartedActivity()));
    }
}
