/*
 * Shows one tourist's member record, looked up by the "tsn" intent extra, and lets the user edit
 * it and send it back. onCreate reads the extra, binds the views, opens a loading dialog and posts
 * GetMemberForTsn. The reply fills the form and stores the member ID in Id, which updateMember
 * later sends as memberID. One TextWatcher keeps the save button enabled only while both name and
 * phone hold non-blank text. Saving checks the phone and TSN, posts UpdateTourMember, and on the
 * success reply returns RESULT_OK with the team ID and closes; doClick offers a two-choice gender
 * dialog.
 */
package com.fenvoro.tourist.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.bean.VisitorsEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PhoneUtils;
import com.fenvoro.tourist.utils.StringUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.ClearEditText;

import java.util.HashMap;

import org.json.JSONObject;

public class TourAlarmUserInfoAty extends BaseActivity {

	private ClearEditText et_tsn, et_username, et_cert_type, et_cert_num, et_phonenum;
	private TextView tv_gender;
	private Button btn_save;
	/**
	 * TSN taken from the launching intent and used only as the lookup key; if the extra is missing
	 * it stays null and goes into the request map as null.
	 */
	private String tour;
	/**
	 * Member ID from the lookup reply; it keeps its default of 0 until a reply with an entity
	 * arrives, so a save before that sends memberID "0".
	 */
	private int Id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_alarm_userinfo);
		tour = getIntent().getStringExtra("tsn");
		initViews();
		// The dialog opened here is closed by dismissDialog inside the GetMemberForTsn callback.
		loadingDialog();
		getMember();
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateMember();
			}
		});
	}

	private void initViews() {
		et_tsn = (ClearEditText) findViewById(R.id.et_tsn);
		// The TSN field is read-only, so its text can only come from the lookup reply, and
		// updateMember refuses to save while it is empty.
		et_tsn.setEnabled(false);
		et_username = (ClearEditText) findViewById(R.id.et_username);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		et_cert_type = (ClearEditText) findViewById(R.id.et_cert_type);
		et_cert_num = (ClearEditText) findViewById(R.id.et_cert_num);
		et_phonenum = (ClearEditText) findViewById(R.id.et_phonenum);
		btn_save = (Button) findViewById(R.id.btn_save);
		// Both fields share one watcher, and each edit re-reads both lengths, so the button state
		// always reflects the pair.
		et_username.addTextChangedListener(textWatcher);
		et_phonenum.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Lengths are taken after trim, so whitespace-only text counts as empty: a name of "
			// " gives 0 and disables the button.
			int uname = et_username.getText().toString().trim().length();
			int uphone = et_phonenum.getText().toString().trim().length();
			if (uname > 0 && uphone > 0) {
				btn_save.setEnabled(true);
				btn_save.setBackgroundResource(R.drawable.btn_roundedcorner_whitewithstroke_bg);
			} else {
				btn_save.setEnabled(false);
				btn_save.setBackgroundResource(R.drawable.rounded_input_text_bg);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 根据TSN号查询游客信息
	 */
	public void getMember() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tsn", tour);
		MyApp.post("GetMemberForTsn", "GetMemberForTsn", params,
				new MyResponseListener(TourAlarmUserInfoAty.this, new VolleyCallback() {
					@Override
					public void onResponse(JSONObject response) {
						dismissDialog();
						if (response != null) {
							// optString gives "" rather than null when "d" is absent; that is
							// shown as a failure.
							String str = response.optString("d");
							Log.e("GetMember-->>>>>", str);
							// A non-empty "d" is a JSON object string that Gson maps onto
							// VisitorsEntity; an empty one shows the generic error toast.
							if (!TextUtils.isEmpty(str)) {
								Gson gson = new Gson();
								VisitorsEntity entity = gson.fromJson(str,
										VisitorsEntity.class);
								if (entity != null) {
									et_tsn.setText((entity.getCodeMachine()) == "" ? ""
											: (entity.getCodeMachine()));
									et_username.setText((entity.getName()) == "" ? ""
											: (entity.getName()));
									tv_gender.setText(entity.getSex());
									// Null certificate fields show as empty text; otherwise
									// appending "" turns the value into its string form.
									et_cert_type
											.setText((entity.getCertificate()) == null ? ""
													: (entity.getCertificate()
															+ ""));// 类型
									et_cert_num
											.setText((entity
													.getCertificateNumber()) == null ? ""
													: (entity
															.getCertificateNumber() + ""));
									et_phonenum
									.setText((entity.getPhone()) == null ? ""
											: (entity.getPhone() + ""));
									// Kept for updateMember, which sends it back so the server
									// knows which member record to change.
									Id = entity.getID();
								}
							} else {
								String msg = getString(R.string.generic_error);
								ToastUtils.show(TourAlarmUserInfoAty.this, msg);
							}

						}
					}
				}));
	}

	/**
	 * 修改游客信息
	 */
	private void updateMember() {
		// Every field is read at save time, including the read-only TSN and the gender label, so
		// what is on screen is exactly what is sent.
		String tsnString = StringUtils.getETString(et_tsn);
		String nameString = StringUtils.getETString(et_username);
		String sexString = StringUtils.getTxtString(tv_gender);
		String certmbString = StringUtils.getETString(et_cert_type);
		String certnbString = StringUtils.getETString(et_cert_num);
		String phonenumString = StringUtils.getETString(et_phonenum);

		// 验证电话号码是否正确
		if (!PhoneUtils.isMobileNO(phonenumString)) {
			String msg = getString(R.string.invalid_num);
			ToastUtils.show(this, msg);
		} else if (TextUtils.isEmpty(tsnString)) {
			// Reached only after the phone passes, so with both a bad phone and an empty TSN only
			// the phone message is shown.
			String msg = getString(R.string.invalid_num_scan);
			ToastUtils.show(this, msg);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tsn", tsnString);
			// teamID and teamUerName come from the app-wide MyApp instance rather than this
			// screen's fields.
			params.put("teamID", MyApp.getInstance().getTsn());
			params.put("teamUerName", MyApp.getInstance().getTourTsn());
			params.put("Name", nameString);
			params.put("Sex", sexString);
			params.put("Certificate", certmbString);
			params.put("CertificateNumber", certnbString);
			params.put("Phone", phonenumString);
			// Id is sent as its decimal text, for example 42 becomes "42".
			params.put("memberID", Id + "");

			MyApp.post("UpdateTourMember", "UpdateTourMember", params,
					new MyResponseListener(TourAlarmUserInfoAty.this, new VolleyCallback() {
						@Override
						public void onResponse(JSONObject response) {
							dismissDialog();
							if (response != null) {
								String str = response.optString("d");
								if (str != null) {
									// Only this exact success text closes the screen; any other
									// reply text, including an empty one, is toasted and the form
									// stays open for another try.
									if ("更新成功".equals(str)) {
										Bundle bundle = new Bundle();
										bundle.putString("teamID", MyApp
												.getInstance().getTsn());
										// The result is set before finish so the launching
										// activity receives RESULT_OK with the teamID extra.
										TourAlarmUserInfoAty.this.setResult(
												RESULT_OK,
												new Intent().putExtras(bundle));
										TourAlarmUserInfoAty.this.finish();
										overridePendingTransition(
												R.anim.in_from_left,
												R.anim.out_to_right);
										ToastUtils.show(TourAlarmUserInfoAty.this, str);
									} else {
										ToastUtils.show(TourAlarmUserInfoAty.this, str);
									}
								} else {
									String msg = getString(R.string.generic_error);
									ToastUtils.show(TourAlarmUserInfoAty.this, msg);
								}

							}
						}
					}));
		}
	}

	/**
	 * 性别
	 * 
	 * @param view
	 */
	public void doClick(View view) {
		// Only tv_gender is handled; any other view routed here throws AssertionError.
		switch (view.getId()) {
		case R.id.tv_gender: // 性别——————————————————————————————————————————————
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// The cancel button stands for male and the confirm button for female; each writes its
			// localized label into tv_gender, which updateMember later sends as Sex.
			SweetAlertDialog sd = new SweetAlertDialog(this);
			sd.setTitleText(getString(R.string.sex))
					.setContentText(getString(R.string.sel_sex))
					.setCancelText(getString(R.string.male))
					.setConfirmText(getString(R.string.female))
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									// 更改TextView内容
									tv_gender.setText(getString(R.string.male));
								}
							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									// 更改TextView内容
									tv_gender
											.setText(getString(R.string.female));
								}
							}).show();

			break;
		default:
			throw new AssertionError("无效参数");
		}
	}

}
