/*
 * Checks that a session whose token the server no longer accepts ends at LoginActivity. The test
 * logs in, swaps the token, opens MainActivity and waits for the single-button dialog. It then
 * confirms the dialog and reads the intent MainActivity started next.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A token the server no longer knows (retCode -2) brings the relogin dialog, whose button opens LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReloginTest {

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void anExpiredTokenLeadsBackToLogin() {
        Guide.login();
        // The token is replaced after Guide.login, so the replacement is the token in place when
        // MainActivity starts talking to the server.
        MyApp.getInstance().setToken("expired");
        MainActivity main = Guide.open(MainActivity.class);
        // Checking for the single-button id tells the relogin dialog apart from any other dialog
        // that was shown before it.
        Guide.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.d3_single_button) != null);
        Guide.confirm();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), Guide.target(login));
        // The mask keeps only the clear-top bit, so other flags set on the intent cannot fail the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
