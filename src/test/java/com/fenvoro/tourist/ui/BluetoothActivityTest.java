package com.fenvoro.tourist.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.fenvoro.tourist.bean.BTEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

import stubserver.TourServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {
    private static final String TSN = "860000000000001";
    private TourServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        MyApp.getInstance().setTsn(TSN);
        // the alarm sound: the media player stand-in needs to be told the file's length
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void theSwitchShowsAndSetsTheDeviceAndASearchListsTheDevicesFound() {
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        final ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.tgl_bluetooth);
        assertTrue(TestServer.waitFor(toggle::isChecked));
        toggle.performClick();
        assertTrue(TestServer.waitFor(() -> "0".equals(bluetooth())));
        toggle.performClick();
        assertTrue(TestServer.waitFor(() -> "1".equals(bluetooth())));

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled first, because without it the search gives the turn_on_bt toast
        // instead of discovering, as the offline test checks.
        bt.enable();
        activity.findViewById(R.id.btn_search_btdevice).performClick();
        assertTrue(bt.isDiscovering());
        BluetoothDevice device = bt.getRemoteDevice("00:11:22:33:44:55");
        // A found device and then the end of discovery are broadcast by hand, and the list must
        // then hold exactly that one device, matched by address.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("00:11:22:33:44:55", ((BTEntity) list.getAdapter().getItem(0)).address);
    }

    @Test
    public void anOfflineDeviceIsNotSetAndASearchNeedsTheSwitchOn() {
        // With the offline status set, a switch click must send no request and only show a toast.
        MyApp.getInstance().setOnlineStatus("离线");
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        final ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.tgl_bluetooth);
        assertTrue(TestServer.waitFor(toggle::isChecked));
        final int[] sent = {0};
        // Counts the requests queued from here on, so the test can show that the switch click
        // sends none.
        MyApp.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent[0]++;
            }
        });
        toggle.performClick();
        assertEquals(activity.getString(R.string.unable_set_antilost), latestAppMsg());
        assertEquals(0, sent[0]);

        // The adapter is never enabled in this test, so the search must refuse with turn_on_bt and
        // must not start discovery.
        activity.findViewById(R.id.btn_search_btdevice).performClick();
        assertEquals(activity.getString(R.string.turn_on_bt), latestAppMsg());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void aDeviceConnectingWhileTheListIsEmptyLeavesTheScreenUp() {
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // A connect broadcast for a device that was never listed must not add a row.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aLostLinkSoundsTheAlarm() {
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        // The device has to be listed first, because the disconnect marks its row.
        BluetoothDevice device = found(activity);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // Losing the link raises an alert with the connect_lost message, and the device's row
        // shows the disconnected status.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.connect_lost),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(activity.getString(R.string.disconnected), ((BTEntity) list.getAdapter().getItem(0)).status);
    }

    @Test
    public void reconnectingBeforeAnyLinkSaysNoDeviceWasFound() {
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        BluetoothDevice device = found(activity);
        // The disconnect request raises a dialog whose negative button is clicked. Because the
        // device was never connected, the result is the none_found toast.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.none_found), latestAppMsg());
    }

    /** A search that finds one device, listed in its first row. */
    private static BluetoothDevice found(BluetoothActivity activity) {
        assertTrue(TestServer.waitFor(((ToggleButton) activity.findViewById(R.id.tgl_bluetooth))::isChecked));
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        bt.enable();
        activity.findViewById(R.id.btn_search_btdevice).performClick();
        BluetoothDevice device = bt.getRemoteDevice("00:11:22:33:44:55");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // Asserted here so that each caller starts from a list of one row.
        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        return device;
    }

    private String bluetooth() {
        return server.data().call("GetBluetooth", Collections.singletonMap("tsn", TSN)).get("d").getAsString();
    }

    private static String latestAppMsg() {
        // Reads the text from the latest toast's view, which must be a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
