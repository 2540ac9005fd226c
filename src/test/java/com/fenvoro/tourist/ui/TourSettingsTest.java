/*
 * Drives the team leader's settings screens under Robolectric against a TourServer started before
 * each test, with MyApp already holding the team id, guide account and password so that no login
 * is needed. Each test builds a screen and uses TestServer.waitFor until the server's replies
 * reach the views. It then acts through clicks and typed text. Finally it checks the stored values
 * through team(), the server's data or a screen built afresh. Started screens are read from the
 * shadow activity's next started intent, and dialogs are answered by clicking the latest dialog's
 * confirm button.
 */
package com.fenvoro.tourist.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import stubserver.TourServer;

import static com.fenvoro.tourist.TestServer.team;
import static com.fenvoro.tourist.TestServer.text;
import static com.fenvoro.tourist.TestServer.toast;
import static com.fenvoro.tourist.TestServer.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team leader's settings: SOS numbers, white list, work mode and interval, SOS call mode, call, shutdown, password, profile. */
@RunWith(RobolectricTestRunner.class)
public class TourSettingsTest {
    /**
     * Started afresh by setUp for each test; only the call test reads the commands it recorded.
     */
    private TourServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // These three values take the place of a login: screens read the team id, guide account
        // and current password from MyApp. The password test's correct old value 123456 is the one
        // set here.
        MyApp.getInstance().setTsn("1001");
        MyApp.getInstance().setTourTsn("guide01");
        MyApp.getInstance().setTourPwd("123456");
    }

    /**
     * Must come after the click that opens the dialog, since it acts on whichever dialog was
     * created last.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
    }

    @Test
    public void sosNumbersAreReadChangedSavedAndReadBack() {
        final TourGuardianActivity a = Robolectric.buildActivity(TourGuardianActivity.class).setup().get();
        // The second SOS row is filled only once the server's reply arrives, so the test polls
        // instead of reading it at once.
        assertTrue(TestServer.waitFor(() -> text(a, R.id.txt_phone2).equals("13900139001") && text(a, R.id.txt_name2).equals("李强")));
        // Fields stay read-only until tv_action switches the screen into editing.
        assertFalse(a.findViewById(R.id.txt_phone2).isEnabled());
        a.findViewById(R.id.tv_action).performClick();
        ((EditText) a.findViewById(R.id.txt_phone2)).setText("13700137000");
        ((EditText) a.findViewById(R.id.txt_name2)).setText("赵六");
        a.findViewById(R.id.btn_save).performClick();
        // Only the middle entry of each comma-separated list changes: the number and name typed
        // into row two replace the second of three entries, and the first and third keep the
        // server's values.
        assertTrue(TestServer.waitFor(() -> team("GetSosTourByTSN").equals("13900139000,13700137000,13900139002")
                && team("GetSosTourName").equals("王芳,赵六,旅行社")));

        // A second, freshly built screen shows that the save reached the server rather than only
        // the first screen's fields.
        final Activity b = Robolectric.buildActivity(TourGuardianActivity.class).setup().get();
        assertTrue(TestServer.waitFor(() -> text(b, R.id.txt_phone2).equals("13700137000") && text(b, R.id.txt_name2).equals("赵六")));
    }

    @Test
    public void whiteListIsReadChangedSavedAndReadBack() {
        final WhitelistActivity a = Robolectric.buildActivity(WhitelistActivity.class).setup().get();
        assertTrue(TestServer.waitFor(() -> text(a, R.id.txt_phone5).equals("13900139001") && text(a, R.id.txt_name5).equals("李强")));
        // Editing is switched on first, and btn_close4 is clicked before the sixth row is typed
        // into.
        a.findViewById(R.id.tv_action).performClick();
        a.findViewById(R.id.btn_close4).performClick();
        ((EditText) a.findViewById(R.id.txt_phone6)).setText("13700137000");
        ((EditText) a.findViewById(R.id.txt_name6)).setText("赵六");
        a.findViewById(R.id.btn_save).performClick();
        // The white list is saved as ten comma-separated slots. Here the first slot is empty, the
        // row shown in txt_phone5 is in the second and the row typed into txt_phone6 is in the
        // third, with names in the same positions.
        assertTrue(TestServer.waitFor(() -> team("GetWhiteList").equals(",13900139001,13700137000,,,,,,,")
                && team("GetWhiteListName").equals(",李强,赵六,,,,,,,")));

        final Activity b = Robolectric.buildActivity(WhitelistActivity.class).setup().get();
        assertTrue(TestServer.waitFor(() -> text(b, R.id.txt_phone6).equals("13700137000") && text(b, R.id.txt_name6).equals("赵六")));
    }

    @Test
    public void workModeAndIntervalAreReadAndSet() {
        // The work mode screen is reached through the settings entry and built from that exact
        // intent, so any extras it carries reach it.
        TourSettingAty settings = Robolectric.buildActivity(TourSettingAty.class).setup().get();
        settings.findViewById(R.id.tv_workmode).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(TourWorkModeAty.class.getName(), next.getComponent().getClassName());

        final TourWorkModeAty a = Robolectric.buildActivity(TourWorkModeAty.class, next).setup().get();
        final ToggleButton normal = (ToggleButton) a.findViewById(R.id.tgl_normal);
        // Normal mode and an interval of 5 come from the server. Save stays disabled while normal
        // mode is checked.
        assertTrue(TestServer.waitFor(() -> normal.isChecked() && text(a, R.id.txt_intervel).equals("5")));
        assertFalse(a.findViewById(R.id.btn_save).isEnabled());

        // Choosing custom mode is sent at once, with no save: the server then reports state 2,
        // normal is unchecked and a success toast appears.
        a.findViewById(R.id.tgl_custom).performClick();
        assertTrue(TestServer.waitFor(() -> team("GetTourTerminalDetailState").equals("2")));
        assertFalse(normal.isChecked());
        assertTrue(toastShows("设置成功"));

        ((EditText) a.findViewById(R.id.txt_intervel)).setText("2");
        // An interval of 2 is refused on the phone with the should_gt_3 message. toast() is read
        // without waiting, so the check runs before any request.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(a.getString(R.string.should_gt_3), toast());
        ((EditText) a.findViewById(R.id.txt_intervel)).setText("10");
        a.findViewById(R.id.btn_save).performClick();
        // The 10 typed on screen is reported back by the server as 600, sixty times the value
        // shown.
        assertTrue(TestServer.waitFor(() -> team("GetTourUploadingIntervalByTSN").equals("600")));
    }

    @Test
    public void sosCallModeIsReadAndSet() {
        TourSettingAty settings = Robolectric.buildActivity(TourSettingAty.class).setup().get();
        settings.findViewById(R.id.tv_SOSmode).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(TourSosModeAty.class.getName(), next.getComponent().getClassName());

        TourSosModeAty a = Robolectric.buildActivity(TourSosModeAty.class, next).setup().get();
        final ToggleButton once = (ToggleButton) a.findViewById(R.id.tgl_once);
        // Once-mode is the mode the server reports first.
        assertTrue(TestServer.waitFor(once::isChecked));
        a.findViewById(R.id.tgl_cycle).performClick();
        // Choosing cycle sets MyApp's SOS index to 1 and the server's GetSOSPostCall value to 1,
        // and unchecks the once toggle.
        assertTrue(TestServer.waitFor(() -> MyApp.getInstance().getSosIndex() == 1));
        assertEquals("1", team("GetSOSPostCall"));
        assertFalse(once.isChecked());
    }

    @Test
    public void callsTheGuideAndShutsTheWatchesDown() {
        final TourSettingAty a = Robolectric.buildActivity(TourSettingAty.class).setup().get();
        // The screen's phone field is filled from a server reply. A call click before it is set
        // would have no number, so the test waits on the field through reflection.
        assertTrue(TestServer.waitFor(() -> ReflectionHelpers.getField(a, "phone") != null));
        a.findViewById(R.id.tv_call).performClick();
        confirmDialog();
        // the phone asks for the call permission first; once it is granted, the call is made
        assertEquals(PermissionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Without this grant the second click would go to the permission screen again.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.tv_call).performClick();
        confirmDialog();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialed is the one the profile test shows as the leader's phone.
        assertEquals("tel:13900139000", call.getDataString());

        a.findViewById(R.id.tv_shutdown_watch).performClick();
        confirmDialog();
        // The shutdown command is addressed to the team id 1001 set in setUp.
        assertTrue(TestServer.waitFor(() -> server.data().commands().toString().contains("SetTripCloseWatch 1001")));
        assertTrue(toastShows("关机指令已发送"));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheNextLoginTakesTheNewOne() {
        TourChangePwdActivity a = Robolectric.buildActivity(TourChangePwdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txt_old_pwd)).setText("000000");
        ((EditText) a.findViewById(R.id.txt_new_pwd)).setText("654321");
        ((EditText) a.findViewById(R.id.txt_confirm_newpwd)).setText("654321");
        // The old password is compared with the 123456 held in MyApp before anything is sent, so
        // 000000 is refused at once.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(a.getString(R.string.old_pwd_incorrect), toast());
        ((EditText) a.findViewById(R.id.txt_old_pwd)).setText("123456");
        // The three arrays are read by index, one case each: 12345 is too short, 654321 with
        // 654320 does not match its confirmation, and 123456 equals the old password.
        String[] news = {"12345", "654321", "123456"};
        String[] confirms = {"12345", "654320", "123456"};
        int[] refusals = {R.string.new_pwd_must_gt6, R.string.info_inconformity, R.string.newpwd_should_notequal_oldpwd};
        for (int i = 0; i < news.length; i++) {
            ((EditText) a.findViewById(R.id.txt_new_pwd)).setText(news[i]);
            ((EditText) a.findViewById(R.id.txt_confirm_newpwd)).setText(confirms[i]);
            a.findViewById(R.id.btn_save).performClick();
            assertEquals(a.getString(refusals[i]), toast());
        }

        ((EditText) a.findViewById(R.id.txt_new_pwd)).setText("654321");
        ((EditText) a.findViewById(R.id.txt_confirm_newpwd)).setText("654321");
        a.findViewById(R.id.btn_save).performClick();
        // MyApp takes the new password only after the server accepts the change, hence the wait.
        assertTrue(TestServer.waitFor(() -> "654321".equals(MyApp.getInstance().getTourPwd())));
        HashMap<String, String> login = new HashMap<>();
        login.put("userName", "guide01");
        login.put("psw", "654321");
        // Logging in directly through the server with the new password succeeds, and the reply
        // carries team id 1001 after the separator.
        assertEquals("登录成功|1001", server.data().call("AourMemberLogin", login).get("d").getAsString());
    }

    @Test
    public void profileShowsTheLeadersDetails() {
        final TourUserInfoAty a = Robolectric.buildActivity(TourUserInfoAty.class).setup().get();
        assertTrue(TestServer.waitFor(() -> text(a, R.id.et_username).equals("王芳")));
        assertEquals("13900139000", text(a, R.id.et_phonenum));
        assertEquals("D-4403-0001", text(a, R.id.et_cert_num));
        // The profile is read-only: its fields are disabled yet keep the text_dark colour.
        assertFalse(a.findViewById(R.id.et_username).isEnabled());
        assertEquals(a.getResources().getColor(R.color.text_dark),
                ((TextView) a.findViewById(R.id.et_username)).getCurrentTextColor());
    }
}
