/*
 * Lets a logged-in tourist change their password. changePwd checks the inputs locally in a fixed
 * order: all three filled, old password equal to the one cached in MyApp, new password at least 6
 * characters, confirmation equal to the new password, and new password different from the old one.
 * Each failure shows a toast, focuses the relevant field and stops before any request. When every
 * check passes, it posts the user name with the old and new passwords, and a success reply updates
 * the cached password and clears the form.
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

public class TourChangePwdActivity extends BaseActivity {

	private EditText txt_old_pwd, txt_new_pwd, txt_confirm_newpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);

		txt_old_pwd = (EditText) this.findViewById(R.id.txt_old_pwd);
		txt_new_pwd = (EditText) this.findViewById(R.id.txt_new_pwd);
		txt_confirm_newpwd = (EditText) this
				.findViewById(R.id.txt_confirm_newpwd);

		// Focus starts on the old-password field with the cursor after any text already in it.
		txt_old_pwd.requestFocus();
		txt_old_pwd
				.setSelection(txt_old_pwd.getText().toString().trim().length());
	}

	/**
	 * Only btn_save is acted on; clicks from any other view id fall through and are ignored.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			changePwd();
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePwd() {
		// Declared final so the response callback can write confirm_new_pwd into the cache.
		final String old_pwd = txt_old_pwd.getText().toString().trim();
		final String new_pwd = txt_new_pwd.getText().toString().trim();
		final String confirm_new_pwd = txt_confirm_newpwd.getText().toString()
				.trim();
		// 验证非空
		if (!TextUtils.isEmpty(old_pwd) && !TextUtils.isEmpty(new_pwd)
				&& !TextUtils.isEmpty(confirm_new_pwd)) {
			// 验证密码是否正确
			if (!MyApp.getInstance().getTourPwd().equals(old_pwd)) {
				// The typed old password is compared with the copy cached in MyApp, so a mismatch
				// stops here without contacting the server.
				String msg = getString(R.string.old_pwd_incorrect);
				ToastUtils.show(this, msg);
				txt_old_pwd.requestFocus();
				return;
			}

			// 验证密码
			if (confirm_new_pwd.length() < 6) {
				// The length is measured on the trimmed confirmation; because equality is checked
				// next, any password that gets past both checks has at least 6 characters, so
				// "abc12" is stopped here.
				String msg = getString(R.string.new_pwd_must_gt6);
				ToastUtils.show(this, msg);
				txt_new_pwd.requestFocus();
				return;
			}

			// 验证密码输入是否一致
			if (!confirm_new_pwd.equals(new_pwd)) {
				String msg = getString(R.string.info_inconformity);
				ToastUtils.show(this, msg);
				txt_confirm_newpwd.requestFocus();
				return;
			}

			// 验证新密码是否等于旧密码
			if (confirm_new_pwd.equals(old_pwd)) {
				// By this point confirmation and new password are equal, so this compares the new
				// password with the old one.
				String msg = getString(R.string.newpwd_should_notequal_oldpwd);
				ToastUtils.show(this, msg);
				txt_new_pwd.requestFocus();
				return;
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", MyApp.getInstance().getTourTsn());
			params.put("formerpassword", old_pwd);
			params.put("newspassword", new_pwd);

			MyApp.post("AourMemberPassword", "tourchangepwd", params,
					new MyResponseListener(TourChangePwdActivity.this,
							new VolleyCallback() {
								@Override
								public void onResponse(JSONObject response) {
									if (response != null) {
										String str = response.optString("d");
										if (!TextUtils.isEmpty(str)
												&& str != null) {
											// On the success text the cached password is replaced,
											// so the next change must enter the new one as old;
											// the reply text is toasted whether or not it matched.
											if ("更新成功".equals(str)) {
												MyApp.getInstance().setTourPwd(
														confirm_new_pwd);
												txt_old_pwd.setText("");
												txt_new_pwd.setText("");
												txt_confirm_newpwd.setText("");
											}
											ToastUtils.show(TourChangePwdActivity.this, str);
										} else {
											String msg = getString(R.string.generic_error);
											ToastUtils.show(TourChangePwdActivity.this, msg);
										}

									}
								}
							}));
		} else if (TextUtils.isEmpty(old_pwd)) {
			// This chain runs only when some field is empty; the first empty one in the order old,
			// new, confirm gets the message and the focus.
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
	}
}
