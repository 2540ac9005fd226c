/*
 * Tests LoginActivity on its own: setUp starts the server without logging in and opens the screen,
 * and type fills the account and password fields. The tests cover the login button's enabled state
 * and a rejected password that leaves the screen in place. They also cover a successful login that
 * starts MainActivity, stores a token the server accepts, and keeps the password in preferences in
 * a form that does not contain it.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Context;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;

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

/** The newer app's entry: the guide logs in with the team account and reaches MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        // Only the server is started here, because logging in is what these tests exercise;
        // Guide.call later relies on Guide.server being set.
        Guide.server = TestServer.start();
        login = Guide.open(LoginActivity.class);
    }

    private void type(String account, String password) {
        ((EditText) login.findViewById(R.id.et_acc)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
    }

    @After
    public void tearDown() {
        Guide.close();
    }

    @Test
    public void loginStaysDisabledWhileAFieldIsEmpty() {
        Button button = (Button) login.findViewById(R.id.btn_login);
        // With both fields empty the button starts disabled, and each single empty field must keep
        // it that way.
        assertFalse(button.isEnabled());
        type(Guide.USER, "");
        assertFalse(button.isEnabled());
        type("", Guide.PWD);
        assertFalse(button.isEnabled());
        type(Guide.USER, Guide.PWD);
        assertTrue(button.isEnabled());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() {
        type(Guide.USER, "000000");
        Guide.click(login.findViewById(R.id.btn_login));
        // The failure toast is polled because the login reply arrives asynchronously; after it, no
        // activity may have been started.
        Guide.await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensMainActivityWithATokenTheServerKnows() {
        type(Guide.USER, Guide.PWD);
        ((CompoundButton) login.findViewById(R.id.cb_pwd)).setChecked(true);
        // cb_pwd is ticked before the click so the password is remembered; the last two assertions
        // depend on that.
        Guide.click(login.findViewById(R.id.btn_login));
        Guide.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), Guide.target(shadowOf(login).getNextStartedActivity()));
        assertEquals(Guide.USER, MyApp.getInstance().getTsn());
        // GetTrip is sent with the token MyApp now holds, so retCode 0 shows the server knows that
        // token.
        assertEquals(0, Guide.call("GetTrip").get("retCode").getAsInt());
        String kept = login.getSharedPreferences("tour", Context.MODE_PRIVATE).getString("pwd", "");
        // The kept value must be non-empty and must not contain the plain password, yet a freshly
        // opened LoginActivity must refill et_pwd with the real password from it.
        assertFalse(kept.isEmpty() || kept.contains(Guide.PWD));
        assertEquals(Guide.PWD, ((EditText) Guide.open(LoginActivity.class).findViewById(R.id.et_pwd)).getText().toString());
    }
}
