/*
 * Walks the team leader from the welcome screen's tourist button through the login to the home
 * screen, its entries and its right menu, with a fresh TourServer for each test. The login helper
 * drives the real login screen. It returns the home screen the login starts, or null when the
 * server refuses, in which case the refusal is left in the latest toast. Tests click each entry
 * and compare the started intent's class with the expected screen. Along the way they check what
 * the login keeps in preferences and in MyApp.
 */
package com.fenvoro.tourist.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.fenvoro.tourist.services.PullVisitorsMsgService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.TourServer;

import static com.fenvoro.tourist.TestServer.text;
import static com.fenvoro.tourist.TestServer.toast;
import static com.fenvoro.tourist.TestServer.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the welcome screen's tourist button to the team leader's home, its entries and its right menu. */
@RunWith(RobolectricTestRunner.class)
public class TourStartTest {
    private TourServer server;

    @Before
    public void setUp() {
        // Each test gets its own server, started before any screen is built.
        server = TestServer.start();
    }

    /** Logs in the way the app does and returns the home screen it opens. */
    private MainAty login(String password) {
        WelcomeAty welcome = Robolectric.buildActivity(WelcomeAty.class).setup().get();
        welcome.findViewById(R.id.btn_wel_tourist).performClick();
        Intent toLogin = shadowOf(welcome).getNextStartedActivity();
        // With a default of true, this passes only when the intent carries ISUSER set explicitly
        // to false, which is how the leader's login is opened.
        assertFalse(toLogin.getBooleanExtra("ISUSER", true));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.txt_username)).setText("guide01");
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.ckb_remenber_password)).setChecked(true);
        // Clears earlier toasts so that the wait below ends on this login's outcome and not on an
        // older message.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda store the started intent, since captured locals must
        // be effectively final. getNextStartedActivity removes the intent it returns, so keeping
        // it here is the only way to use it afterwards.
        final Intent[] home = new Intent[1];
        // Polling stops when either a screen was started or any toast appeared. The wait's result
        // is not asserted, so a timeout also falls through to the null check.
        TestServer.waitFor(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        // Null means no screen was started, as for a refused password.
        return home[0] == null ? null : Robolectric.buildActivity(MainAty.class, home[0]).setup().get();
    }

    @Test
    public void theLeaderLogsInAndTheAccountIsKept() {
        // A wrong password gives no home screen, and the server's refusal text appears as a toast.
        assertEquals(null, login("000000"));
        assertEquals("密码错误", toast());

        MainAty home = login("123456");
        assertFalse(home.getIntent().getBooleanExtra("ISUSER", true));
        SharedPreferences tour = home.getSharedPreferences("tour", Context.MODE_PRIVATE);
        assertEquals("guide01", tour.getString("tourtsn", ""));
        // The kept password is neither empty nor the plain text, yet a new login screen shows
        // 123456 again. The app therefore turns the stored form back into the password.
        String kept = tour.getString("tourpwd", "");
        assertFalse(kept.isEmpty() || kept.contains("123456"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("ISUSER", false)).setup().get();
        assertEquals("123456", text(again, R.id.txt_password));
        assertEquals("123456", MyApp.getInstance().getTourPwd());
        assertEquals("1001", MyApp.getInstance().getTsn());
        // The login leaves a non-empty token in MyApp.
        assertFalse(MyApp.getInstance().getToken().isEmpty());
        // The home screen starts the visitor message service.
        assertEquals(PullVisitorsMsgService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void homeEntriesOpenTheTeamScreensAndResetThePassword() {
        MainAty home = login("123456");
        // buttons and screens are read pairwise by index: the i-th button must start the i-th
        // screen.
        int[] buttons = {R.id.btn_locate, R.id.btn_safearea, R.id.btn_tourgroup, R.id.btn_guardian_list,
                R.id.btn_alarm_info, R.id.btn_routelist, R.id.btn_settings, R.id.btn_visitor_device};
        Class<?>[] screens = {TourLocateAty.class, SafeZoneListAty.class, TourTeamAty.class, TourGuardianActivity.class,
                TourMsgAty.class, TourRouteListAty.class, TourSettingAty.class, VisitorsManagerAty.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // Each click's intent is consumed here, so the next iteration sees only the intent of
            // its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        home.findViewById(R.id.btn_reset_pwd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
        // The reset outcome arrives as a toast only after the server answers, so it is awaited.
        assertTrue(TestServer.waitFor(() -> "密码已重置为123456".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rightMenuOpensProfileAboutWhiteListPasswordAndExits() {
        MainAty home = login("123456");
        // The right menu is opened before its items are clicked.
        home.findViewById(R.id.btn_main_menu).performClick();
        int[] items = {R.id.btn_userinfo, R.id.btn_about, R.id.btn_white_list, R.id.btn_changepwd};
        Class<?>[] screens = {TourUserInfoAty.class, AboutActivity.class, WhitelistActivity.class, TourChangePwdActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        home.findViewById(R.id.btn_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), exit.getComponent().getClassName());
        // EXIT set to true makes the login screen finish itself on creation, which the next line
        // checks.
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(Robolectric.buildActivity(LoginActivity.class, exit).setup().get().isFinishing());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("ISUSER", false)).setup().get();
        // Leaving unchecks remember-password, so the next login screen starts with it unchecked.
        assertFalse(((CheckBox) again.findViewById(R.id.ckb_remenber_password)).isChecked());
    }
}
