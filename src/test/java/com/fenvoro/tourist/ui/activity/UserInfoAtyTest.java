/*
 * Starts TestServer and builds UserInfoAty for a tsn the server knows and for one it does not. For
 * the known tsn it checks the fields filled from the reply. For the unknown one it checks the
 * toast and the empty form.
 */
package com.fenvoro.tourist.ui.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoAtyTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void showsTheLoggedInMembersProfileReadOnly() {
        // The tsn is set before the activity is built, because the profile request made during
        // setup uses it.
        MyApp.getInstance().setTsn("guide01");
        UserInfoAty activity = Robolectric.buildActivity(UserInfoAty.class).setup().get();
        final EditText name = (EditText) activity.findViewById(R.id.et_user_name);
        // The name field stays empty until the reply arrives, so a non-empty name marks the end of
        // loading.
        assertTrue(TestServer.waitFor(() -> name.getText().length() > 0));
        assertEquals("王芳", name.getText().toString());
        assertEquals("女", ((TextView) activity.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals("D-4403-0001", ((EditText) activity.findViewById(R.id.et_cert_num)).getText().toString());
        assertEquals("13900139000", ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("guide01", ((TextView) activity.findViewById(R.id.tv_tsn)).getText().toString());
        // The fields are shown but cannot be edited.
        assertFalse(name.isEnabled());
    }

    @Test
    public void anUnknownAccountLeavesTheFormEmptyAndSaysSo() {
        MyApp.getInstance().setTsn("nobody");
        UserInfoAty activity = Robolectric.buildActivity(UserInfoAty.class).setup().get();
        assertTrue(TestServer.waitFor(() -> ShadowToast.getLatestToast() != null));
        // For an unknown tsn the toast shows the literal text null, and the name field keeps its
        // empty default.
        assertEquals("null", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_user_name)).getText().toString());
    }
}
