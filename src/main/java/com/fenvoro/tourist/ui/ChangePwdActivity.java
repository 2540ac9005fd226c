/*
 * Changes the user's password. changePwd checks the three fields locally against the password
 * cached in MyApp, then posts the old and new passwords. On the server's success text it caches
 * the new password and clears the fields. Errors are shown as toasts, and focus moves to the field
 * concerned.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {

	private EditText txt_old_pwd;
	private EditText txt_new_pwd;
	private EditText txt_confirm_newpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);

		// Focus goes to the old-password field, with the cursor at the end of its trimmed text.
		txt_old_pwd = ((EditText) findViewById(R.id.txt_old_pwd));
		txt_new_pwd = ((EditText) findViewById(R.id.txt_new_pwd));
		txt_confirm_newpwd = ((EditText) findViewById(R.id.txt_confirm_newpwd));

		// 设置光标位置
		txt_old_pwd.requestFocus();
		txt_old_pwd.setSelection(txt_old_pwd.getText().toString().trim()
				.length());
	}

	/**
	 * Only the save button is handled; any other view routed here does nothing.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			changePwd();
			break;
		}
	}

	private void changePwd() {
		final String old_pwd = txt_old_pwd.getText().toString().trim();
		final String new_pwd = txt_new_pwd.getText().toString().trim();
		final String confirm_new_pwd = txt_confirm_newpwd.getText().toString()
				.trim();
		// Empty fields are reported one at a time in screen order; with the old password filled
		// and the new one empty, only the new-password message appears.
		if (TextUtils.isEmpty(old_pwd) || TextUtils.isEmpty(new_pwd)
				|| TextUtils.isEmpty(confirm_new_pwd)) {
			if (TextUtils.isEmpty(old_pwd)) {
				String msg = getString(R.string.old_pwd_required);
				ToastUtils.show(this, msg);
				txt_old_pwd.requestFocus();
			} else if (TextUtils.isEmpty(new_pwd)) {
				String msg = getString(R.string.new_pwd_required);
				ToastUtils.show(this, msg);
				txt_new_pwd.requestFocus();
			} else if (TextUtils.isEmpty(confirm_new_pwd)) {
				String msg = getString(R.string.confirm_new_pwd_required);
				ToastUtils.show(this, msg);
				txt_confirm_newpwd.requestFocus();
			}
		} else {
			// Checks run in order and stop at the first failure. The old password must match the
			// cached one, the confirmation needs at least 6 characters, it must equal the new
			// password, and it must differ from the old one. Because the length check comes before
			// the equality check, an accepted new password always has 6 or more characters;
			// "abc12" gets the length message.
			if (!MyApp.getInstance().getPwd().equals(old_pwd)) {
				String msg = getString(R.string.old_pwd_incorrect);
				ToastUtils.show(this, msg);
				txt_old_pwd.requestFocus();
			} else if (confirm_new_pwd.length() < 6) {
				String msg = getString(R.string.new_pwd_must_gt6);
				ToastUtils.show(this, msg);
				txt_new_pwd.requestFocus();
			} else if (!confirm_new_pwd.equals(new_pwd)) {
				String msg = getString(R.string.info_inconformity);
				ToastUtils.show(this, msg);
				txt_confirm_newpwd.requestFocus();
			} else if (confirm_new_pwd.equals(old_pwd)) {
				String msg = getString(R.string.newpwd_should_notequal_oldpwd);
				ToastUtils.show(this, msg);
				txt_new_pwd.requestFocus();
			} else {
				// 修改密码
				HashMap<String, String> params = new HashMap<String, String>();
				// The account name sent is the tsn held by MyApp.
				params.put("username", MyApp.getInstance().getTsn());
				params.put("formerpassword", old_pwd);
				params.put("newspassword", new_pwd);
				MyApp.post("TourUserUpdatePassword", "changepwd", params,
						new MyResponseListener(this, new VolleyCallback() {

							@Override
							public void onResponse(JSONObject obj) {
								if (obj != null) {
									String result = obj.optString("d");
									if (TextUtils.isEmpty(result)
											|| result == null) {
										String msg = getString(R.string.generic_error);
										ToastUtils.show(
												ChangePwdActivity.this, msg);
									} else {
										// Only the exact success text updates the cached password,
										// so the next change checks the old password against the
										// new value. Any non-empty reply is shown as a toast.
										if ("更新成功".equals(result)) {
											MyApp.getInstance().setPwd(
													confirm_new_pwd);
											txt_old_pwd.setText("");
											txt_new_pwd.setText("");
											txt_confirm_newpwd.setText("");
										}
										ToastUtils.show(
												ChangePwdActivity.this, result);
									}
								}
							}
						}));
			}
		}// end if
	}
}
