/*
 * Lists nearby Bluetooth devices found by discovery, opens an RFCOMM connection to the one the
 * user picks, and sounds a looping alarm with a dialog when that link drops. A toggle mirrors a
 * server-side setting: initData reads it, setBluetooth writes it, and toggleByMan keeps toggle
 * changes made by code from being sent back. The broadcast receiver, the background ConnectThread
 * and the dialogs report to the UI through MyHandler message codes 1 to 4. They share the device
 * list, the selected row pos and the connectedfail flag. The receiver is registered in initViews
 * and unregistered in onDestroy, which also releases the alarm player.
 */
package com.fenvoro.tourist.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.BTAdapter;
import com.fenvoro.tourist.bean.BTEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.AppMsg;
import com.fenvoro.tourist.widget.CustomProgressDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BluetoothActivity extends BaseActivity {

	/**
	 * Backing data for adapter; every change here is followed by notifyDataSetChanged so the
	 * ListView stays in step.
	 */
	private List<BTEntity> bluetoothDevices = new ArrayList<BTEntity>();
	private Button btn_search_btdevice;
	private ToggleButton tgl_bluetooth;
	private BTAdapter adapter;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Request code passed to the enable-Bluetooth prompt and matched in onActivityResult, so
	 * discovery starts once the user agrees.
	 */
	private final int REQUEST_ENABLE_BT = 20;
	private CustomProgressDialog progressDialog;
	private ConnectThread mConnectThread;
	private ListView list;
	private MyHandler mHandler;
	private MediaPlayer mp;
	/**
	 * Shared by ConnectThread and the receiver: set when socket creation or connect fails, and
	 * after a disconnect has already raised the alarm; an ACL connect clears it. A disconnect
	 * event raises the alarm only while it is false.
	 */
	private boolean connectedfail;
	/**
	 * Index of the row last clicked; the receiver and handler write connection status to this row.
	 */
	private int pos;
	/**
	 * Last device for which a socket was created; the reconnect button of the alarm dialog uses
	 * it.
	 */
	private BluetoothDevice mDevice;
	/**
	 * Stays false until the first server reply in initData, so toggle changes before then are not
	 * posted. After that, each setChecked made by code is wrapped in false/true so it does not
	 * call setBluetooth.
	 */
	private boolean toggleByMan;

	/**
	 * Runs UI work for the receiver and ConnectThread and holds the activity weakly, so queued
	 * messages do not keep it alive. Codes: 1 shows the searching progress, 2 marks a connect
	 * failure, 3 dismisses the progress, 4 starts the alarm and asks whether to stop or reconnect.
	 */
	static class MyHandler extends Handler {
		WeakReference<BluetoothActivity> mActivity;

		MyHandler(BluetoothActivity activity) {
			mActivity = new WeakReference<BluetoothActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mActivity.get().progressDialog = CustomProgressDialog.create(
						mActivity.get(),
						mActivity.get().getResources()
								.getString(R.string.searching), true, null);
				mActivity.get().progressDialog.show();
				break;
			case 2:
				// Marks the row at pos; pos is set on item click before a connect is started. A
				// search started since then may have emptied the list.
				if (mActivity.get().pos < mActivity.get().bluetoothDevices.size())
					mActivity.get().bluetoothDevices.get(mActivity.get().pos).status = mActivity
							.get().getResources()
							.getString(R.string.connect_failure);
				mActivity.get().adapter.notifyDataSetChanged();

				String connect_failure = mActivity.get().getString(
						R.string.connect_failure);
				mActivity.get().showAppMsg(connect_failure, AppMsg.STYLE_ALERT);
				break;
			case 3:
				if (mActivity.get().progressDialog != null)
					mActivity.get().progressDialog.dismiss();
				break;
			case 4:
				// Plays the alarm; both buttons below pause rather than stop it, so a later alarm
				// can start it again.
				mActivity.get().mp.start();
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get());
				builder.setIcon(R.drawable.ic_warning)
						.setMessage(R.string.connect_lost)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (mActivity.get().mp != null) {
											mActivity.get().mp.pause();
										}
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.bt_reconnect,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (mActivity.get().mp != null) {
											mActivity.get().mp.pause();
										}
										// mDevice is assigned only when socket creation succeeded,
										// so reconnect targets the last device that got a socket;
										// with none yet, it reports that no device was found.
										String address = mActivity.get().mDevice == null ? null
												: mActivity.get().mDevice.getAddress();
										if (address == null
												|| address.length() != 17) {
											String msg = mActivity.get()
													.getString(
															R.string.none_found);
											mActivity.get().showAppMsg(msg,
													AppMsg.STYLE_ALERT);
										} else {
											mActivity.get().connectBluetooth(
													mActivity.get().mDevice);
										}
										dialog.dismiss();
									}
								});
				builder.create().show();

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_bluetooth);
		initViews();

		initData();
	}

	private void initViews() {
		// Looping keeps the alarm going after a lost link until a dialog button pauses it.
		mp = MediaPlayer.create(this, R.raw.sos);
		mp.setLooping(true);
		mHandler = new MyHandler(this);

		btn_search_btdevice = (Button) findViewById(R.id.btn_search_btdevice);
		btn_search_btdevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discovery is offered only while the toggle, which reflects the server setting,
				// is on; the toggle does not switch the radio itself.
				if (tgl_bluetooth.isChecked()) {
					initBluetooth();
				} else {
					String msg = getString(R.string.turn_on_bt);
					showAppMsg(msg, AppMsg.STYLE_INFO);
				}
			}
		});
		tgl_bluetooth = (ToggleButton) findViewById(R.id.tgl_bluetooth);
		tgl_bluetooth
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton combtn,
							boolean state) {
						if (toggleByMan == true)
							setBluetooth(state);
					}
				});
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		adapter = new BTAdapter(this, bluetoothDevices);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setEmptyView(findViewById(R.id.emptyview));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// pos is stored at click time, before the dialog, so status updates target this
				// row even if the dialog is cancelled.
				pos = position;
				new AlertDialog.Builder(BluetoothActivity.this)
						.setIcon(R.drawable.ic_info)
						.setTitle(R.string.tip)
						.setMessage(R.string.connect_tip)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// 17 characters is the length of a colon-separated MAC
										// address such as 00:11:22:33:44:55; any other length is
										// treated as no device found.
										String address = bluetoothDevices
												.get(position).address;
										if (address == null
												|| address.length() != 17) {
											String msg = getString(R.string.none_found);
											showAppMsg(msg, AppMsg.STYLE_ALERT);
										} else {
											BluetoothDevice device = mBluetoothAdapter
													.getRemoteDevice(address);
											if (device != null) {
												// Each confirmed click starts a new thread; its
												// constructor creates the socket on this thread, and
												// run does the blocking connect off the UI thread.
												mConnectThread = new ConnectThread(
														device);
												mConnectThread.start();
											}
										}
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).create().show();

			}
		});

		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		// FOUND and DISCOVERY_FINISHED drive the list and the progress dialog; the three ACL
		// actions drive the row status and the alarm.
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		registerReceiver(receiver, filter);
	}

	private void initData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The tsn from MyApp names whose setting is read. A reply d of 1 means on; any other value
		// means off, including a missing d, which optInt reads as 0.
		params.put("tsn", MyApp.getInstance().getTsn());
		MyApp.post("GetBluetooth", "getbluetooth", params,
				new MyResponseListener(this, new VolleyCallback() {

					@Override
					public void onResponse(JSONObject obj) {
						if (obj != null) {
							int result = obj.optInt("d");
							// 1：开启
							if (result == 1) {
								toggleByMan = false;
								tgl_bluetooth.setChecked(true);
								toggleByMan = true;
							} else {
								toggleByMan = false;
								tgl_bluetooth.setChecked(false);
								toggleByMan = true;
							}
						}
					}
				}));
	}

	private void initBluetooth() {
		// With the adapter off, the system enable prompt is shown and discovery waits for
		// onActivityResult; otherwise discovery starts at once.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {

			doDiscovery();
		}
	}

	/**
	 * Creates an RFCOMM socket in its constructor, on the caller's thread, and connects it in run.
	 * Failures post handler code 2; the connected status is set by the receiver on ACL_CONNECTED,
	 * not here.
	 */
	public class ConnectThread extends Thread {

		private final BluetoothSocket mmSocket;

		@SuppressLint("NewApi")
		public ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmp = null;
			// Cleared for each new attempt so that the reflective call below decides it.
			connectedfail = false;

			// Get a BluetoothSocket to connect with the given BluetoothDevice
			try {
				// createRfcommSocket is looked up by reflection and invoked with channel 1. Any
				// exception leaves tmp null and sets connectedfail, and mDevice then keeps its
				// earlier value.
				tmp = (BluetoothSocket) device.getClass()
						.getMethod("createRfcommSocket", new Class[] { int.class })
						.invoke(device, 1);
			} catch (SecurityException e) {
				connectedfail = true;
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				connectedfail = true;
				e.printStackTrace();
			} catch (Exception e) {
				connectedfail = true;
				e.printStackTrace();
			}
			mmSocket = tmp;
			if (!connectedfail)
				mDevice = device;

		}

		public void run() {

			// Discovery is cancelled first because a discovery still running slows down a connect.
			mBluetoothAdapter.cancelDiscovery();

			try {
				if (mmSocket != null)
					mmSocket.connect();
			} catch (IOException connectException) {

				// One retry: a first IOException leads to a second connect, and only a second
				// failure closes the socket and posts code 2.
				try {
					if (mmSocket != null)
						mmSocket.connect();
				} catch (IOException e) {
					connectedfail = true;
					try {
						mmSocket.close();
					} catch (IOException closeException) {
					}
					mHandler.sendEmptyMessage(2);
					return;
				}
			} catch (Exception e) {
				// Any exception other than IOException fails at once, with no retry.
				connectedfail = true;
				try {
					mmSocket.close();
				} catch (IOException closeException) {
				}
				mHandler.sendEmptyMessage(2);
				return;
			}

			// Cleared under the activity lock once connect returns; the UI thread assigns this
			// field elsewhere.
			synchronized (BluetoothActivity.this) {
				mConnectThread = null;
			}
		}

	}

	/**
	 * Used by the reconnect button; repeats the address check of the click path before starting a
	 * new ConnectThread.
	 */
	private void connectBluetooth(BluetoothDevice device) {
		if (device == null || device.getAddress() == null
				|| device.getAddress().length() != 17) {
			String msg = getString(R.string.none_found);
			showAppMsg(msg, AppMsg.STYLE_ALERT);
		} else {
			mConnectThread = new ConnectThread(device);
			mConnectThread.start();
		}
	}

	private void setBluetooth(final boolean state) {

		// When MyApp's online status equals the fixed text compared here, no request is sent and
		// an alert is shown instead.
		String onlineStatus = MyApp.getInstance().getOnlineStatus();
		if (onlineStatus != null && onlineStatus.equals("离线")) {
			String info = getString(R.string.unable_set_antilost);
			showAppMsg(info, AppMsg.STYLE_ALERT, Gravity.CENTER);
		} else {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tsn", MyApp.getInstance().getTsn());
			// The server takes "1" for on and "0" for off; switching the toggle on posts on=1.
			String checked = "0";
			if (state)
				checked = "1";
			params.put("on", checked);
			MyApp.post("setBluetooth", "setbluetooth", params,
					new MyResponseListener(this, new VolleyCallback() {

						@Override
						public void onResponse(JSONObject obj) {
							if (obj != null) {
								String result = obj.optString("d");
								if (result == null) {
									String msg = getString(R.string.generic_error);
									showAppMsg(msg, AppMsg.STYLE_ALERT);
								} else {
									// Any reply other than the fixed success text counts as
									// refused. The toggle is set back to !state with toggleByMan
									// false, so the revert is not posted again. The reply text is
									// shown either way.
									if (!result.equals("设置成功")) {
										toggleByMan = false;
										tgl_bluetooth.setChecked(!state);
										toggleByMan = true;
									}
									showAppMsg(result, AppMsg.STYLE_INFO);
								}
							}
						}
					}));
		}

	}

	// Create a BroadcastReceiver for discovery and connection events
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device already listed (same address) is not added again.
				boolean listed = false;
				for (int i = 0; device != null && i < bluetoothDevices.size(); i++)
					listed |= device.getAddress().equals(bluetoothDevices.get(i).address);
				if (device != null && !listed) {
					bluetoothDevices.add(new BTEntity(device.getName(), device
							.getAddress(), getResources().getString(
							R.string.not_connect)));
				}
				adapter.notifyDataSetChanged();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// Dismisses the searching dialog shown by code 1.
				mHandler.sendEmptyMessage(3);
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				// Resets the flag so that a later disconnect raises the alarm.
				connectedfail = false;
				if (pos < bluetoothDevices.size())
					bluetoothDevices.get(pos).status = getResources().getString(
							R.string.connected);
				adapter.notifyDataSetChanged();

			} else if ((BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
					.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED
					.equals(action)) && !connectedfail) {
				// A lost link (disconnected) or a disconnect request raises the alarm once, until
				// the next connect.
				connectedfail = true;
				// Posts code 4 for the alarm dialog. The flag set just above stops a DISCONNECTED
				// that follows a DISCONNECT_REQUESTED from raising a second alarm.
				mHandler.sendEmptyMessage(4);
				if (pos < bluetoothDevices.size())
					bluetoothDevices.get(pos).status = getResources().getString(
							R.string.disconnected);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Clears the rows of the last search before showing the progress dialog. Any running discovery
	 * is cancelled so that startDiscovery begins a fresh scan.
	 */
	public void doDiscovery() {
		bluetoothDevices.clear();
		adapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(1);
		// If we're already discovering, stop it
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		mBluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A declined prompt leaves the list as it is and starts nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_ENABLE_BT) {
				doDiscovery();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a scan that is still running, and unregisters the receiver to match
		// registerReceiver in initViews.
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery();
		if (mp != null)
			mp.release();
		// Set to null after release so the dialog buttons' null check skips pause.
		mp = null;
		unregisterReceiver(receiver);
	}

}
