/*
 * Drives each settings screen through its own view ids, then reads the saved values back from the
 * server with Guide.call. Each test first waits for the screen to load the team's current values
 * and then edits them. After that it waits until the matching query on the server returns the new
 * values. Guide.login runs before every test and Guide.close after it, so each test starts from a
 * fresh login.
 */
package com.fenvoro.tourist.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.ui.widget.MyActionBar;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the settings tab opens, each saving to the stand-in what the guide enters. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() {
        Guide.login();
    }

    /**
     * Casts to TextView so the same helper both reads and writes the EditText fields, which extend
     * TextView.
     */
    private static TextView view(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    /**
     * Reads one string field from the retObj of a server query; any of these steps throws if the
     * reply lacks retObj or the field.
     */
    private static String team(String method, String field) {
        return Guide.call(method).getAsJsonObject("retObj").get(field).getAsString();
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void emergencyContactsAreEditedAndSaved() {
        ContactAty contacts = Guide.open(ContactAty.class);
        // The third contact name is the first value loaded from the server, so the edits below
        // start only after the loaded list is on screen.
        Guide.await(() -> view(contacts, R.id.txt_name3).getText().toString().equals("旅行社"));
        assertEquals("13900139000", view(contacts, R.id.txt_phone1).getText().toString());
        // The action view is clicked once before the edits and once after them; the test expects
        // the first click to allow editing and the second to save.
        view(contacts, R.id.tv_action).performClick();
        view(contacts, R.id.txt_name2).setText("赵敏");
        view(contacts, R.id.txt_phone2).setText("13700137000");
        view(contacts, R.id.tv_action).performClick();
        // Both lists are comma-joined in slot order, so only the middle entry changes and the
        // first and third keep their loaded values.
        Guide.await(() -> team("GetSosTourByTSN", "sos").equals("13900139000,13700137000,13900139002")
                && team("GetSosTourName", "strSosName").equals("王芳,赵敏,旅行社"));
    }

    @Test
    public void whiteListIsEditedAndSaved() {
        WhiteListAty white = Guide.open(WhiteListAty.class);
        // The fifth slot's loaded name marks the end of loading, as on the contacts screen.
        Guide.await(() -> view(white, R.id.txt_name5).getText().toString().equals("李强"));
        view(white, R.id.tv_action).performClick();
        view(white, R.id.txt_name5).setText("赵敏");
        view(white, R.id.txt_phone5).setText("13700137000");
        view(white, R.id.tv_action).performClick();
        // Only the first two entries are checked with startsWith, so the slots after the edited
        // one may hold anything.
        Guide.await(() -> team("GetWhiteList", "whiteList").startsWith("13900139000,13700137000,")
                && team("GetWhiteListName", "whiteListName").startsWith("王芳,赵敏,"));
    }

    @Test
    public void workModeAndCustomIntervalAreSaved() {
        WorkModeAty mode = Guide.open(WorkModeAty.class);
        // Normal mode is checked when the screen opens, which shows the server's current mode has
        // been applied.
        Guide.await(() -> ((ToggleButton) mode.findViewById(R.id.tgl_normal)).isChecked());
        mode.findViewById(R.id.tgl_emergency).performClick();
        // Tapping emergency saves at once, with no save button, and the server then reports
        // workingModeType 0.
        Guide.await(() -> team("GetTourTerminalDetailState", "workingModeType").equals("0"));
        mode.findViewById(R.id.tgl_custom).performClick();
        // Choosing custom fills the interval field with 5, and the test overwrites that value.
        Guide.await(() -> view(mode, R.id.txt_intervel).getText().toString().equals("5"));
        view(mode, R.id.txt_intervel).setText("2");
        mode.findViewById(R.id.btn_save).performClick();
        // An interval of 2 is refused with the should_gt_3 toast instead of being saved.
        Guide.await(() -> mode.getString(R.string.should_gt_3).equals(ShadowToast.getTextOfLatestToast()));
        view(mode, R.id.txt_intervel).setText("10");
        mode.findViewById(R.id.btn_save).performClick();
        // The entered 10 comes back from the server as 600, which is 10 × 60.
        Guide.await(() -> team("GetTourUploadingIntervalByTSN", "uploadingInterval").equals("600"));
    }

    @Test
    public void sosCallModeIsSaved() {
        SosModeAty sos = Guide.open(SosModeAty.class);
        ToggleButton once = (ToggleButton) sos.findViewById(R.id.tgl_once);
        // The once option starts checked, so the first click below turns it off and the second
        // turns it back on.
        Guide.await(once::isChecked);
        once.performClick();
        // Each click is saved on its own: the first sets PostCall to 1 and the second back to 0.
        Guide.await(() -> team("GetSOSPostCall", "PostCall").equals("1"));
        once.performClick();
        Guide.await(() -> team("GetSOSPostCall", "PostCall").equals("0"));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheNextLoginTakesTheNewOne() {
        ChangePwdAty change = Guide.open(ChangePwdAty.class);
        TextInputLayout old = (TextInputLayout) change.findViewById(R.id.til_old);
        view(change, R.id.txt_old_pwd).setText("12345");
        // Five characters are enough to get the length error; no other field is filled yet.
        assertEquals(change.getString(R.string.pwd_not_six), String.valueOf(old.getError()));
        view(change, R.id.txt_old_pwd).setText("000000");
        view(change, R.id.txt_new_pwd).setText("6");
        // The wrong old password is only flagged here, after the new-password field has been
        // filled in.
        assertEquals(change.getString(R.string.old_pwd_incorrect), String.valueOf(old.getError()));
        view(change, R.id.txt_old_pwd).setText(Guide.PWD);
        view(change, R.id.txt_new_pwd).setText("654321");
        view(change, R.id.txt_confirm_newpwd).setText("654321");
        // The save button is enabled only once the correct old password and two matching new ones
        // have been entered.
        assertTrue(change.findViewById(R.id.btn_save).isEnabled());
        change.findViewById(R.id.btn_save).performClick();
        Guide.confirm();
        // Confirming the change sends the user back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), Guide.target(shadowOf(change).getNextStartedActivity()));
        // This calls the server's own data directly, without the app, to prove the new password
        // now logs in; a retCode of 0 is success.
        JsonObject login = Guide.server.data().call("AourMemberLogin",
                new java.util.HashMap<String, String>() {{ put("userName", Guide.USER); put("psw", "654321"); }});
        assertEquals(0, login.get("retCode").getAsInt());
    }

    @Test
    public void aboutShowsTheVersionFindsNoUpdateAndItsIntroOpensTheGuide() {
        AboutActivity about = Guide.open(AboutActivity.class);
        // The version label is the app_version string followed by V1.0.
        assertEquals(about.getString(R.string.app_version) + "V1.0", view(about, R.id.tv_appverion).getText().toString());
        about.findViewById(R.id.tv_update).performClick();
        // The update check finds nothing newer and reports it with a toast.
        Guide.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        about.findViewById(R.id.tv_intro).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), Guide.target(intent));
        // The intro extra is 1 when the guide is opened from About, and the default 0 would mean
        // it was not set.
        assertEquals(1, intent.getIntExtra("intro", 0));
        GuideActivity guide = Guide.open(GuideActivity.class, intent).get();
        guide.findViewById(R.id.btn_guide_enter).performClick();
        // Opened with that extra, the guide's enter button only finishes the guide and starts no
        // other activity.
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void theTitleBarsIconsAreDrawn() {
        ContactAty contacts = Guide.open(ContactAty.class);
        MyActionBar bar = (MyActionBar) contacts.findViewById(R.id.myActionbar);
        bar.setTitle(R.string.edit, R.mipmap.ic_contact);
        // Index 0 of getCompoundDrawables is the left drawable. Non-empty bounds show the icon was
        // given a size, not just attached.
        assertFalse(view(contacts, R.id.tv_title).getCompoundDrawables()[0].getBounds().isEmpty());
        bar.setAction(MyActionBar.ActionBarType.IMAGE, R.mipmap.ic_del);
        // Index 2 is the right drawable, where the action icon is placed.
        assertFalse(view(contacts, R.id.tv_action).getCompoundDrawables()[2].getBounds().isEmpty());
        // The three-argument setAction is given null as its last argument and must still size the
        // icon.
        bar.setAction(MyActionBar.ActionBarType.IMAGE, R.mipmap.ic_del, null);
        assertFalse(view(contacts, R.id.tv_action).getCompoundDrawables()[2].getBounds().isEmpty());
    }
}
