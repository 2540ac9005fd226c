/*
 * Logs in one of two account kinds, chosen by the ISUSER extra: user accounts post TourUserLogin
 * and tour accounts post AourMemberLogin. onCreate picks the preferences file for the kind, then
 * does one of three things: finishes at once, logs in with credentials passed in the intent, or
 * refills the fields from saved, encrypted values. login checks both fields, animates the button
 * while waiting, and on a reply starting with 登录成功| stores the credentials in preferences and
 * MyApp before opening MainAty. A barcode scan result can fill the username field.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.AllCapTransformationMethod;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PwdCipher;
import com.fenvoro.tourist.utils.StringUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.TypeTextAnimation;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.ClearEditText;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private TextView tv_title;
    private ClearEditText txt_username, txt_password;
    private CheckBox cbk_remenber_password;
    private Button btn_login;
    private SharedPreferences sp;
    private ImageView iv_scan_barcode;
    private TypeTextAnimation mAnim;
    private MyApp application;

    /**
     * 区分是游客登录还是用户登录
     */
    private boolean isUser;

    /**
     * Request code for the scan screen; onActivityResult also needs result code 40 before it uses
     * the reply.
     */
    private final int REQUEST_BARCODE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        application = (MyApp) getApplication();
        application.addActivity(LoginActivity.this);
        initViews();
        tv_title = (TextView) findViewById(R.id.tv_title);

        // User mode is the default when the extra is missing.
        isUser = getIntent().getBooleanExtra("ISUSER", true);
        if (isUser) {
            tv_title.setText(getResources().getString(R.string.login_user));
            txt_username.setTransformationMethod(new AllCapTransformationMethod());
            // User mode stores under "options" and tour mode under "tour"; sp must be set here
            // because the branches below read it.
            sp = getSharedPreferences("options", MODE_PRIVATE);
            Log.e("User===>>>", sp + "");
        } else {
            // Tour mode hides the scan button.
            if (iv_scan_barcode.getVisibility() == View.VISIBLE) {
                iv_scan_barcode.setVisibility(View.GONE);
            }
            tv_title.setText(getResources().getString(R.string.login_tour));
            sp = getSharedPreferences("tour", MODE_PRIVATE);
            Log.e("Tour===>>>", sp + "");
        }

        // EXIT takes priority over every other extra.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        } else if (getIntent().getBooleanExtra("ALTER_LOGIN", false)) {
            // ALTER_LOGIN fills the fields from the account and password extras and logs in at
            // once when both are non-empty; autologin only sets the checkbox.
            String account = getIntent().getStringExtra("account");
            String password = getIntent().getStringExtra("password");
            boolean autologin = sp.getBoolean("autologin", false);
            txt_username.setText(account);
            txt_password.setText(password);
            cbk_remenber_password.setChecked(autologin);
            if (account.length() > 0 && password.length() > 0) {
                login(account, password);
            }
        } else {
            // The saved password is PwdCipher-encrypted, so it is decrypted before display;
            // autologin only sets the checkbox, and no login is sent.
            boolean autologin = sp.getBoolean("autologin", false);
            String username, password;
            if (isUser) {
                username = sp.getString("tsn", "");
                password = PwdCipher.decrypt(sp.getString("pwd", ""));
            } else {
                username = sp.getString("tourtsn", "");
                password = PwdCipher.decrypt(sp.getString("tourpwd", ""));
            }
            txt_username.setText(username);
            txt_password.setText(password);
            cbk_remenber_password.setChecked(autologin);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        txt_username = (ClearEditText) findViewById(R.id.txt_username);
        txt_password = (ClearEditText) findViewById(R.id.txt_password);
        txt_password.setOnEditorActionListener(this);
        cbk_remenber_password = (CheckBox) findViewById(R.id.ckb_remenber_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        iv_scan_barcode = (ImageView) findViewById(R.id.btn_scan_barcode);
    }

    /**
     * The scan button opens BarcodeScanActivity with extra login=1 and waits for a result; the
     * login button reads both fields through StringUtils.getETString.
     */
    public void doClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_scan_barcode:
                intent.setClass(this, BarcodeScanActivity.class);
                intent.putExtra("login", 1);
                startActivityForResult(intent, REQUEST_BARCODE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.tv_back:
                application.finishActivity(LoginActivity.this);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.btn_login:
                String username = StringUtils.getETString(txt_username);
                String password = StringUtils.getETString(txt_password);
                login(username, password);
                break;
        }
    }


    /**
     * 登录方法
     */
    private void login(final String username, final String password) {
        // The checkbox is read when login starts, not when the reply arrives.
        final boolean remenberPassword = cbk_remenber_password.isChecked();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userName", username);
            params.put("psw", password);
            // The button text animates until a reply arrives; each reply callback stops it.
            mAnim = new TypeTextAnimation(btn_login, getResources().getString(R.string.login), getResources().getStringArray(R.array.login));
            mAnim.startAnimation();
            if (isUser) {
                MyApp.post("TourUserLogin", "login", params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        mAnim.stopAnimation();
                        if (obj != null) {
                            String result = obj.optString("d");
                            // Success means the reply starts with 登录成功| and holds it nowhere else:
                            // "登录成功|A" leaves "A", and the rebuilt text matches. Any other text,
                            // such as an error message, fails the check and is shown as a toast.
                            String visitor = result.replace("登录成功|", "");
                            if (("登录成功|" + visitor).equals(result)) {
                                // The username and autologin flag are saved in both cases; the
                                // password is kept encrypted only when remember is checked and is
                                // otherwise stored as empty text.
                                if (remenberPassword) {
                                    getSharedPreferences("options", MODE_PRIVATE).edit()
                                            .putString("tsn", username)
                                            .putString("pwd", PwdCipher.encrypt(password))
                                            .putBoolean("autologin", true)
                                            .apply();
                                } else {
                                    getSharedPreferences("options", MODE_PRIVATE).edit()
                                            .putString("tsn", username)
                                            .putString("pwd", "")
                                            .putBoolean("autologin", false)
                                            .apply();
                                }
                                // MyApp keeps the username as the tsn that LocateActivity sends in
                                // its requests.
                                MyApp.getInstance().setTsn(username);
                                MyApp.getInstance().setPwd(password);
                                Intent intent = new Intent(LoginActivity.this, MainAty.class);
                                intent.putExtra("ISUSER", true);
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            } else {
                                ToastUtils.show(LoginActivity.this, result);
                            }
                        }
                    }
                }));
            } else {
                MyApp.post("AourMemberLogin", "AourMemberLogin", params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        mAnim.stopAnimation();
                        if (obj != null) {
                            String result = obj.optString("d");
                            Log.e("AourMemberLogin===>>>", result);
                            // In tour mode the text after the prefix is the device id. It is saved
                            // as tsn beside the login name tourtsn and set as MyApp's tsn.
                            String tour = result.replace("登录成功|", "");
                            Log.e("tour===>>>", tour);
                            if (("登录成功|" + tour).equals(result)) {
                                if (remenberPassword) {
                                    getSharedPreferences("tour", MODE_PRIVATE).edit()
                                            .putString("tourtsn", username)
                                            .putString("tsn", tour)
                                            .putString("tourpwd", PwdCipher.encrypt(password))
                                            .putBoolean("autologin", true)
                                            .apply();
                                } else {
                                    getSharedPreferences("tour", MODE_PRIVATE).edit()
                                            .putString("tourtsn", username)
                                            .putString("tsn", tour)
                                            .putString("tourpwd", "")
                                            .putBoolean("autologin", false)
                                            .apply();
                                }
                                MyApp.getInstance().setTourTsn(username);
                                MyApp.getInstance().setTsn(tour);
                                MyApp.getInstance().setTourPwd(password);
                                // The token comes from the retObj object of the reply.
                                MyApp.getInstance().setToken(obj.optJSONObject("retObj").optString("token"));
                                Intent intent = new Intent(LoginActivity.this, MainAty.class);
                                intent.putExtra("ISUSER", false);
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            } else {
                                ToastUtils.show(LoginActivity.this, result);
                            }
                        }
                    }
                }));
            }
        } else {
            // Only the first missing field is reported.
            if (TextUtils.isEmpty(username)) {
                String msg = getString(R.string.user_name_required);
                ToastUtils.show(this, msg);
            } else if (TextUtils.isEmpty(password)) {
                String msg = getString(R.string.pwd_required);
                ToastUtils.show(this, msg);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's done action on the password field logs in with the raw text, without
        // StringUtils.getETString. Returning false leaves the event to default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                String username = txt_username.getText().toString();
                String password = txt_password.getText().toString();
                login(username, password);
                break;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a reply to request 20 with result code 40 is used; a missing or empty result leaves
        // the username unchanged.
        if (requestCode == REQUEST_BARCODE && resultCode == 40) {
            String barcode = data.getExtras().getString("result");
            if (barcode != null && !barcode.isEmpty()) {
                txt_username.setText(barcode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
