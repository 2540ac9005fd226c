/*
 * Shows up to three guardian name and phone pairs for the current team and lets the user edit and
 * save them. On create it posts two separate lookups keyed by teamID; one returns comma-separated
 * phones and the other comma-separated names, and each fills slots 1 to 3 in order. isEditing
 * switches between a read-only view that shows the action bar's action and an editable view with
 * clear buttons and a save button; setViewsVisibility applies that state to every widget. Saving
 * leaves edit mode and then posts the phones and the names as two independent requests.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.MyActionBar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改监护人
 */
public class TourGuardianActivity extends BaseActivity {
	private MyActionBar myActionbar;

	private EditText txt_name1, txt_name2, txt_name3, txt_phone1, txt_phone2,
			txt_phone3;
	private ImageButton btn_close1, btn_close2, btn_close3;
	private Button btn_save;

	/**
	 * The clear buttons check this flag, so a click on one does nothing while the screen is
	 * read-only.
	 */
	private boolean isEditing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_tour_guardian);

		initViews();
		initData();
		// Both lookup callbacks call dismissDialog, so whichever reply arrives first closes this
		// dialog.
		loadingDialog();
	}

	private void initViews() {
		myActionbar = (MyActionBar) findViewById(R.id.myActionbar);
		myActionbar.setActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setViewsVisibility(true) hides the action itself, so in practice this toggle
				// only enters edit mode; the save button is what leaves it.
				isEditing = !isEditing;
				setViewsVisibility(isEditing);
				// txt_name1 is assigned further down in initViews, but this listener only runs on
				// a later click, after the whole method has finished.
				txt_name1.requestFocus();
				txt_name1.setSelection(txt_name1.getText().toString().trim()
						.length());
			}
		});

		isEditing = false;

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is left before the requests are sent, whatever their replies turn out
				// to be.
				isEditing = false;
				setViewsVisibility(isEditing);

				// 保存紧急联系人
				saveGuardians();

				// 保存监护人
				saveGuardianNames();
			}
		});

		txt_name1 = (EditText) findViewById(R.id.txt_name1);
		txt_name2 = (EditText) findViewById(R.id.txt_name2);
		txt_name3 = (EditText) findViewById(R.id.txt_name3);
		txt_phone1 = (EditText) findViewById(R.id.txt_phone1);
		txt_phone2 = (EditText) findViewById(R.id.txt_phone2);
		txt_phone3 = (EditText) findViewById(R.id.txt_phone3);

		btn_close1 = (ImageButton) findViewById(R.id.btn_close1);
		btn_close1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditing) {
					txt_name1.setText("");
					txt_phone1.setText("");
				}
			}
		});
		btn_close2 = (ImageButton) findViewById(R.id.btn_close2);
		btn_close2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditing) {
					txt_name2.setText("");
					txt_phone2.setText("");
				}
			}
		});
		btn_close3 = (ImageButton) findViewById(R.id.btn_close3);
		btn_close3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditing) {
					txt_name3.setText("");
					txt_phone3.setText("");
				}
			}
		});

		// The initial read-only state is applied last because it touches every view found above.
		setViewsVisibility(false);
	}

	private void initData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamID", MyApp.getInstance().getTsn());

		// 获取紧急联系人手机号码
		MyApp.post("GetSosTourByTSN", "gettourguardian", params,
				new MyResponseListener(TourGuardianActivity.this,
						new VolleyCallback() {
							@Override
							public void onResponse(JSONObject response) {
								dismissDialog();
								if (response != null) {
									String str = response.optString("d");
									// The literal text "null" means no numbers.
									if (str != null && !str.equals("null")) {
										// String.split drops trailing empty entries, so "111,,"
										// gives one entry, only txt_phone1 is set, and slots 2 and
										// 3 keep their text; entries past the third are ignored.
										String[] nums = str.split(",");
										for (int i = 0; i < nums.length; i++) {
											if (i == 0) {
												txt_phone1.setText(nums[0]);
											} else if (i == 1) {
												txt_phone2.setText(nums[1]);
											} else if (i == 2) {
												txt_phone3.setText(nums[2]);
											}
										}
									}
								}
							}
						}));

		// 获取监护人名称
		MyApp.post("GetSosTourName", "gettourguardianame", params,
				new MyResponseListener(TourGuardianActivity.this,
						new VolleyCallback() {
							@Override
							public void onResponse(JSONObject response) {
								dismissDialog();
								if (response != null) {
									String str = response.optString("d");
									// As with the phone reply, the literal text "null" is skipped
									// here, so it never appears as a name.
									if (null != str && !str.equals("null")) {
										// Names are split the same way as phones, so a reply of
										// "A,B" fills only slots 1 and 2.
										String[] names = str.split(",");
										for (int i = 0; i < names.length; i++) {
											if (i == 0) {
												txt_name1.setText(names[0]);
											} else if (i == 1) {
												txt_name2.setText(names[1]);
											} else if (i == 2) {
												txt_name3.setText(names[2]);
											}
										}
									}
								}
							}
						}));

	}

	/**
	 * 控制 相关输入框的可编辑状态
	 */
	private void setViewsVisibility(boolean isEditing) {
		// Enabled and focusable-in-touch-mode are switched together so read-only fields cannot be
		// edited or take focus by touch.
		if (isEditing) {
			myActionbar.setActionVisibility(View.GONE);

			txt_name1.setEnabled(true);
			txt_name1.setFocusableInTouchMode(true);
			txt_name2.setEnabled(true);
			txt_name2.setFocusableInTouchMode(true);
			txt_name3.setEnabled(true);
			txt_name3.setFocusableInTouchMode(true);

			txt_phone1.setEnabled(true);
			txt_phone1.setFocusableInTouchMode(true);
			txt_phone2.setEnabled(true);
			txt_phone2.setFocusableInTouchMode(true);
			txt_phone3.setEnabled(true);
			txt_phone3.setFocusableInTouchMode(true);

			btn_close1.setVisibility(View.VISIBLE);
			btn_close2.setVisibility(View.VISIBLE);
			btn_close3.setVisibility(View.VISIBLE);

			btn_save.setVisibility(View.VISIBLE);
		} else {
			myActionbar.setActionVisibility(View.VISIBLE);

			txt_name1.setEnabled(false);
			txt_name1.setFocusableInTouchMode(false);
			txt_name2.setEnabled(false);
			txt_name2.setFocusableInTouchMode(false);
			txt_name3.setEnabled(false);
			txt_name3.setFocusableInTouchMode(false);

			txt_phone1.setEnabled(false);
			txt_phone1.setFocusableInTouchMode(false);
			txt_phone2.setEnabled(false);
			txt_phone2.setFocusableInTouchMode(false);
			txt_phone3.setEnabled(false);
			txt_phone3.setFocusableInTouchMode(false);

			btn_close1.setVisibility(View.GONE);
			btn_close2.setVisibility(View.GONE);
			btn_close3.setVisibility(View.GONE);

			btn_save.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存紧急联系人
	 */
	private void saveGuardians() {
		// Empty slots are sent as empty strings, so clearing a pair removes that number on save.
		String sos1 = txt_phone1.getText().toString().trim();
		String sos2 = txt_phone2.getText().toString().trim();
		String sos3 = txt_phone3.getText().toString().trim();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamID", MyApp.getInstance().getTsn());
		params.put("sos1", sos1);
		params.put("sos2", sos2);
		params.put("sos3", sos3);

		// The phone save shows no message of its own; the user sees only the toast from
		// saveGuardianNames.
		MyApp.post("NewsTripSOSPhone", "savetripguardian", params,
				new MyResponseListener(TourGuardianActivity.this,
						new VolleyCallback() {
							@Override
							public void onResponse(JSONObject response) {
								dismissDialog();
								if (response != null) {
									response.optString("d");
								}
							}
						}));

	}

	/**
	 * 保存监护人名称
	 */
	private void saveGuardianNames() {
		String[] names = new String[3];
		names[0] = txt_name1.getText().toString().trim();
		names[1] = txt_name2.getText().toString().trim();
		names[2] = txt_name3.getText().toString().trim();

		StringBuilder sb = new StringBuilder();
		// The three names are joined with commas and the last comma is removed: "A", "", "C"
		// becomes "A,,C". The builder always holds at least three characters, so deleteCharAt has
		// something to remove.
		for (int i = 0; i < 3; i++) {
			sb.append(names[i]).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamID", MyApp.getInstance().getTsn());
		params.put("strSosName", sb.toString());

		MyApp.post("SetTripSosName", "savetripguardianames", params,
				new MyResponseListener(TourGuardianActivity.this,
						new VolleyCallback() {
							@Override
							public void onResponse(JSONObject response) {
								dismissDialog();
								if (response != null) {
									String str = response.optString("d");
									// optString returns "" rather than null when "d" is absent, so
									// isEmpty can be called here without a null check.
									if (!str.isEmpty()) { // an empty or missing reply is a failure
										String msg = getString(R.string.edit_success);
										ToastUtils.show(TourGuardianActivity.this, msg);
									} else {
										String msg = getString(R.string.generic_error);
										ToastUtils.show(TourGuardianActivity.this, msg);
									}
								}
							}
						}));
	}
}
