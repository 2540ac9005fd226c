/*
 * Lets a signed-in user change their password: three text fields are checked as they are typed and
 * focused, and a save button posts the old and new password to the server. Every text watcher sets
 * inline errors on its TextInputLayout and then calls getLen, which decides whether the save
 * button is enabled. After any edit, the button is enabled only when all three fields hold at
 * least six non-blank characters and the new and confirmation values are equal. The old password
 * is compared with the copy kept by MyApp, and confPwd mirrors the confirmation text so its focus
 * listener can tell whether that field is still too short to judge. A success reply replaces the
 * stored password and sends the user to the login screen.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.StringUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePwdAty extends BaseActivity {
    private TextInputLayout til_old,til_new,til_confirm;
    private AppCompatEditText txt_old_pwd,txt_new_pwd,txt_confirm_newpwd;
    private AppCompatButton btn_save;
    /**
     * Latest raw text of the confirmation field, written on every change by its watcher; it stays
     * null until the first edit, which TextUtils.isEmpty treats as empty.
     */
    private String confPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_change_pwd);

        // Must run after setContentView, since every lookup in initView searches the layout set
        // there.
        initView();
    }

    private void initView(){
        til_old = (TextInputLayout)findViewById(R.id.til_old);
        til_new = (TextInputLayout)findViewById(R.id.til_new);
        til_confirm = (TextInputLayout)findViewById(R.id.til_confirm);
        txt_old_pwd = (AppCompatEditText)findViewById(R.id.txt_old_pwd);
        txt_new_pwd = (AppCompatEditText)findViewById(R.id.txt_new_pwd);
        txt_confirm_newpwd = (AppCompatEditText)findViewById(R.id.txt_confirm_newpwd);
        btn_save = (AppCompatButton)findViewById(R.id.btn_save);

        txt_old_pwd.requestFocus();
        // The cursor goes to the trimmed length, so for "abc  " it lands after "abc", before the
        // trailing spaces.
        txt_old_pwd.setSelection(txt_old_pwd.getText().toString().trim().length());
        txt_old_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text also counts as under six here, so clearing the old password shows the
                // error, unlike the new-password field.
                if(s.length()<6){
                    String msg = getString(R.string.pwd_not_six);
                    til_old.setErrorEnabled(true);
                    til_old.setError(msg);
                    txt_old_pwd.requestFocus();
                }else{
                    til_old.setErrorEnabled(false);
                }
                // Recomputed after every change so the button state follows the current text of
                // all three fields.
                getLen();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txt_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the new field gains focus; the old password must match MyApp's
                // stored copy exactly, as a case-sensitive string comparison.
                if(hasFocus){
                    String old_pwd = StringUtils.getETString(txt_old_pwd);
                    if(!MyApp.getInstance().getPwd().equals(old_pwd)) {
                        String msg = getString(R.string.old_pwd_incorrect);
                        til_old.setErrorEnabled(true);
                        til_old.setError(msg);
                    }else{
                        til_old.setErrorEnabled(false);
                    }
                }
            }
        });

        txt_new_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged runs before each edit of the new field, so the old-password
                // check repeats on every keystroke as well as on focus. The old field's own
                // watcher turns the error off once its length reaches six, so the mismatch message
                // returns on the next focus or edit here.
                String old_pwd = StringUtils.getETString(txt_old_pwd);
                if(!MyApp.getInstance().getPwd().equals(old_pwd)) {
                    String msg = getString(R.string.old_pwd_incorrect);
                    til_old.setErrorEnabled(true);
                    til_old.setError(msg);
                }else{
                    til_old.setErrorEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty new field shows no error, so deleting everything clears the message.
                if(TextUtils.isEmpty(s)){
                    til_new.setErrorEnabled(false);
                }else if(s.length()<6){
                    String msg = getString(R.string.pwd_not_six);
                    til_new.setErrorEnabled(true);
                    til_new.setError(msg);
                    // Keeps the cursor in this field while its text is shorter than six
                    // characters.
                    txt_new_pwd.requestFocus();
                }else{
                    til_new.setErrorEnabled(false);
                }
                getLen();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txt_confirm_newpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    String new_pwd = StringUtils.getETString(txt_new_pwd);
                    String confirm_new_pwd = StringUtils.getETString(txt_confirm_newpwd);
                    // No comparison is made until the confirmation holds six characters: with
                    // "abc" against "abcdef" the error is simply cleared.
                    if(TextUtils.isEmpty(confPwd) || confPwd.length()<6){
                        til_confirm.setErrorEnabled(false);
                        return;
                    }
                    if(!confirm_new_pwd.equals(new_pwd)) {
                        String msg = getString(R.string.info_inconformity);
                        til_confirm.setErrorEnabled(true);
                        til_confirm.setError(msg);
                        txt_confirm_newpwd.requestFocus();
                    }else{
                        til_confirm.setErrorEnabled(false);
                    }

                }else{
                    // On losing focus a short or empty confirmation loses its error, while a
                    // mismatch error from a full-length entry stays visible.
                    if(TextUtils.isEmpty(confPwd) || confPwd.length()<6){
                        til_confirm.setErrorEnabled(false);
                    }
                }
            }
        });

        txt_confirm_newpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored before the comparison so the focus listener always sees the latest
                // confirmation text.
                confPwd = s.toString();
                String new_pwd = StringUtils.getETString(txt_new_pwd);
                String confirm_new_pwd = StringUtils.getETString(txt_confirm_newpwd);
                // Below six characters the error state is left as it was, so a mismatch shown at
                // seven characters stays visible after deleting back to five.
                if(s.length()>=6) {
                    if (!confirm_new_pwd.equals(new_pwd)) {
                        String msg = getString(R.string.info_inconformity);
                        til_confirm.setErrorEnabled(true);
                        til_confirm.setError(msg);
                        txt_confirm_newpwd.requestFocus();
                    } else {
                        til_confirm.setErrorEnabled(false);
                    }
                }
                getLen();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePwd();
            }
        });
    }

    /**
     * Enables saving only when every trimmed length is at least six and the two new-password
     * values are equal: old "123456", new "abcdef", confirm "abcdef" enables it, while confirm
     * "abcdeg" disables it. Trimming means "     a" counts as one character.
     */
    private void getLen(){
        int oldLen = txt_old_pwd.getText().toString().trim().length();
        int newLen = txt_new_pwd.getText().toString().trim().length();
        int confirmLen = txt_confirm_newpwd.getText().toString().trim().length();
        String new_pwd = StringUtils.getETString(txt_new_pwd);
        String conf_new_pwd = StringUtils.getETString(txt_confirm_newpwd);
        if(oldLen>=6 && newLen>=6 && confirmLen>=6 && conf_new_pwd.equals(new_pwd)){
            btn_save.setEnabled(true);
            // The background is swapped together with the enabled flag so the button's look
            // matches whether it can be pressed.
            btn_save.setBackgroundResource(R.drawable.btn_enabled);
        }else{
            btn_save.setEnabled(false);
            btn_save.setBackgroundResource(R.drawable.btn_unabled);
        }
    }

    //修改密码
    private void changePwd(){
        // Field values are read fresh at click time. The confirmation is not sent to the server
        // and is kept final only for use inside the callback.
        String old_pwd = StringUtils.getETString(txt_old_pwd);
        String new_pwd = StringUtils.getETString(txt_new_pwd);
        final String confirm_new_pwd = StringUtils.getETString(txt_confirm_newpwd);
        HashMap<String,String> params = new HashMap<>();
        // Session token and the value from getTsn come from the application object and go into the
        // same parameter map as both passwords.
        params.put("token", MyApp.getInstance().getToken());
        params.put("username", MyApp.getInstance().getTsn());
        params.put("formerpassword", old_pwd);
        params.put("newspassword", new_pwd);
        // The reply is handled through MyResponseListener, which is given this activity along with
        // the callback.
        MyApp.post("AourMemberPassword", "tourchangepwd", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                // A null reply is ignored. optInt returns 0 when retCode is absent or not numeric,
                // which takes the success branch.
                if (obj != null) {
                    int result = obj.optInt("retCode");
                    switch (result) {
                        // 修改成功
                        case 0:
                            // This value is the same as the new password that was sent, because
                            // getLen enables the button only when the two fields are equal.
                            MyApp.getInstance().setPwd(confirm_new_pwd);
                            new  NormalAlertDialog.Builder(ChangePwdAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.pwd_update_success))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(ChangePwdAty.this,LoginActivity.class);
                                            // With CLEAR_TOP, if LoginActivity is already in the
                                            // task, every activity above it, this one included, is
                                            // finished; otherwise a new LoginActivity starts on
                                            // top.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build()
                                    .show();
                            break;
                        // 修改失败
                        case -1:
                            // The server's retMsg is shown as-is in a toast, and the user stays on
                            // this screen to try again.
                            String msgFailed = obj.optString("retMsg");
                            ToastUtils.show(ChangePwdAty.this, msgFailed);
                            break;
                        // This dialog cannot be dismissed with Back or by touching outside it, so
                        // its only exit is the button that opens the login screen.
                        case -2:
                            new NormalAlertDialog.Builder(ChangePwdAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.msg_invalid))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(ChangePwdAty.this,LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .build()
                                    .show();
                            break;
                        // Any other retCode leaves the screen unchanged with no message.
                        default:
                            break;
                    }
                }
            }
        }));
    }
}
