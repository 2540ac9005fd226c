package com.fenvoro.tourist.receiver;

import android.content.Intent;
import android.os.Looper;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.fenvoro.tourist.fragment.MainFirstFragment;
import com.fenvoro.tourist.ui.MainAty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchReceiverTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aBroadcastBringsTheHomeScreenToTheFront() {
        MyApp app = MyApp.getInstance();
        app.setTsn("860000000000001");
        app.sendBroadcast(new Intent(app, SwitchReceiver.class));
        // Broadcast delivery is queued on the main looper, so idling the looper runs the receiver
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainAty.class.getName(), started.getComponent().getClassName());
        // An activity started from a non-Activity context such as the Application needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MainAty main = Robolectric.buildActivity(MainAty.class, started).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFirstFragment);
    }
}
