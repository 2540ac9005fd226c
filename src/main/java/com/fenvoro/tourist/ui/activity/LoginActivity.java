/*
 * Logs a user in with account and password, keeps the session in MyApp for later screens, and can
 * remember the credentials in the "tour" preferences. On start it runs a silent update check and
 * restores saved credentials into the fields, while one shared text watcher enables the login
 * button only while both fields hold non-blank text. A successful login stores account, password
 * and token in MyApp, which other screens send as "userName" and "token", and then opens
 * MainActivity.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.ui.view.ClearEditText;
import com.fenvoro.tourist.utils.AllCapTransformationMethod;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PwdCipher;
import com.fenvoro.tourist.utils.StringUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Title: LoginActivity
 * 说明：登录页面
 */

public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_acc)
    ClearEditText etAcc;
    @BindView(R.id.et_pwd)
    ClearEditText etPwd;
    @BindView(R.id.btn_login)
    AppCompatButton btnLogin;
    @BindView(R.id.cb_pwd)
    AppCompatCheckBox cbPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_login);
        // Binding must come first, since the annotated fields stay null until ButterKnife fills
        // them.
        ButterKnife.bind(this);
        etAcc.clearFocus();
        checkUpdateSilent();
        init();
    }

    /**
     * Starts the update helper's automatic check for this app's own package; a missing package
     * entry is only logged.
     */
    private void checkUpdateSilent() {
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String packageName = packInfo.packageName;
            UpdateHelper.getInstance().init(getApplicationContext(), Color.parseColor("#5dbc3c"));
            UpdateHelper.getInstance().setDebugMode(false);
            // 1 * 1000 milliseconds, one second, passed as the interval argument.
            long intervalMillis = 1 * 1000;
            UpdateHelper.getInstance().autoUpdate(packageName, false, intervalMillis);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        etAcc.setTransformationMethod(new AllCapTransformationMethod());

        // Both fields share one watcher, so editing either one rechecks the pair.
        etAcc.addTextChangedListener(textWatcher);
        etPwd.addTextChangedListener(textWatcher);

        SharedPreferences sp = getSharedPreferences("tour", MODE_PRIVATE);
        boolean isAuto = sp.getBoolean("isAuto", false);
        String un = sp.getString("acc", "");
        // The saved password was written through PwdCipher.encrypt and goes back through
        // PwdCipher.decrypt before it is shown.
        String pwd = PwdCipher.decrypt(sp.getString("pwd", ""));
        // The watcher is attached before these setText calls, so restoring non-blank values
        // already enables the login button.
        etAcc.setText(un);
        etPwd.setText(pwd);
        cbPwd.setChecked(isAuto);
    }

    @OnClick(R.id.btn_login)
    void onLogin() {
        // The loading dialog is closed at the top of the response handler.
        loadingDialog();
        final String acc = StringUtils.getETString(etAcc);
        final String pwd = StringUtils.getETString(etPwd);
        final boolean remPwd = cbPwd.isChecked();

        HashMap<String, String> params = new HashMap<>();
        params.put("userName", acc);
        params.put("psw", pwd);
        MyApp.post("AourMemberLogin","AourMemberLogin", params, new MyResponseListener(LoginActivity.this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    // Only retCode 0 counts as success; any other code shows a failure toast and
                    // leaves the stored session as it was.
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0:
                            JSONObject retObject = obj.optJSONObject("retObj");
                            String token = retObject.optString("token");
                            // With the box ticked the password is saved through PwdCipher.encrypt
                            // and the flag set; unticked, the account is kept but the saved
                            // password is blanked and the flag cleared.
                            if (remPwd) {
                                putAcc(acc, PwdCipher.encrypt(pwd), true);
                            } else {
                                putAcc(acc, "", false);
                            }
                            // These values back the "userName" and "token" parameters that other
                            // screens' requests read from MyApp.
                            MyApp.getInstance().setTsn(acc);
                            MyApp.getInstance().setPwd(pwd);
                            MyApp.getInstance().setToken(token);

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            ToastUtils.show(LoginActivity.this, "登录成功");
                            break;
                        default:
                            ToastUtils.show(LoginActivity.this, "登录失败");
                            break;
                    }
                }
            }
        }));
    }

    /**
     * The three values are written in one edit, and apply() commits them in the background.
     */
    private void putAcc(String acc, String pwd, boolean isAuto) {
        getSharedPreferences("tour", MODE_PRIVATE)
                .edit()
                .putString("acc", acc)
                .putString("pwd", pwd)
                .putBoolean("isAuto", isAuto)
                .apply();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Lengths are taken after trim, so fields holding only spaces keep the button
            // disabled.
            int lenAcc = etAcc.getText().toString().trim().length();
            int lenPwd = etPwd.getText().toString().trim().length();

            if (lenAcc > 0 && lenPwd > 0) {
                btnLogin.setEnabled(true);
                btnLogin.setBackgroundResource(R.drawable.btn_enabled);
            } else {
                btnLogin.setEnabled(false);
                btnLogin.setBackgroundResource(R.drawable.btn_unabled);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
