/*
 * Loads and edits the member profile for the terminal number passed in the intent extra "tsn".
 * onCreate opens preferences named after the logged-in device's tsn, shows a loading dialog and
 * fetches the member to fill the form. A shared watcher enables the save button only while both
 * name and phone are non-empty. Saving checks the phone, posts every form field and, on the
 * server's success text, returns RESULT_OK with teamID and tsn extras and closes. Gender is chosen
 * through a two-button dialog.
 */
package com.fenvoro.tourist.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

/**
 * 报警界面中渲染用户信息的界面
 */
public class AlarmUserInfoAty extends BaseActivity {
    /**
     * Number of the member being edited, read from the intent; it differs from MyApp's tsn, which
     * names the preferences.
     */
    private String tsn;
    private ClearEditText et_tsn;
    private ClearEditText et_username;
    private TextView tv_gender;
    private ClearEditText et_cert_type;
    private ClearEditText et_cert_num;
    private ClearEditText et_phonenum;
    private Button btn_save;
    /**
     * Per-account preferences holding "monitorNum", the last phone number that passed validation.
     */
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_alarm_userinfo);
        // 获取用户的监护号码
        String prefName = MyApp.getInstance().getTsn();
        // Naming the file after the logged-in tsn keeps a separate monitorNum for each logged-in
        // device.
        sp = getSharedPreferences(prefName, MODE_PRIVATE);
        tsn = getIntent().getStringExtra("tsn");
        initViews();
        loadingDialog();
        // The dialog shown just above is closed in this request's reply.
        getMember();
        // The listener is attached after initViews because btn_save is only assigned there.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMember();
            }
        });
    }

    private void initViews(){
        et_tsn = (ClearEditText) findViewById(R.id.et_tsn);
        // The number cannot be edited, but its text is still sent as CodeMachine when saving.
        et_tsn.setEnabled(false);
        et_username = (ClearEditText) findViewById(R.id.et_username);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        et_cert_type = (ClearEditText) findViewById(R.id.et_cert_type);
        et_cert_num = (ClearEditText) findViewById(R.id.et_cert_num);
        et_phonenum = (ClearEditText) findViewById(R.id.et_phonenum);
        btn_save = (Button) findViewById(R.id.btn_save);

        // Both fields share one watcher, so editing either one re-evaluates the save button.
        et_username.addTextChangedListener(textWatcher);
        et_phonenum.addTextChangedListener(textWatcher);
    }

    /**
     * 获取会员信息
     */
    public void getMember() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tsn", tsn);
        MyApp.post("GetMemberForTsn", "GetMemberForTsn", params,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // The dialog is closed before any parsing, so it closes even if the member
                        // cannot be read.
                        dismissDialog();
                        if (obj != null) {
                            String result = obj.optString("d");
                            Log.e("GetMember-->>>>>", result);
                            if (result != null) {
                                Gson gson = new Gson();
                                // Gson maps the JSON object in "d" onto VisitorsEntity.
                                VisitorsEntity member = gson.fromJson(result, VisitorsEntity.class);
                                if (member != null) {
                                    // 获取会员信息后对视图的操作
                                    et_tsn.setText(member.getCodeMachine()==""?"":member.getCodeMachine());
                                    et_username.setText(member.getName()==""?"":member.getName());
                                    tv_gender.setText(member.getSex());
                                    // Null certificate fields are shown as empty text instead.
                                    et_cert_type.setText(member.getCertificate()==null?"":member.getCertificate());
                                    et_cert_num.setText(member.getCertificateNumber()==null?"":member.getCertificateNumber());
                                    String localphone = member.getPhone();
                                    // The phone field is filled only when the member has a
                                    // non-null, non-empty phone; otherwise it is left as it is.
                                    if (localphone!=null && !localphone.equals("") && !localphone.equals("")){
                                        // A valid mobile number is shown and cached as monitorNum;
                                        // an invalid one is replaced by the cached number, or by
                                        // empty text when none has been cached.
                                        if (PhoneUtils.isMobileNO(localphone)){
                                            et_phonenum.setText(localphone);
                                            sp.edit().putString("monitorNum", localphone).apply();
                                        }else{
                                            localphone = sp.getString("monitorNum","");
                                            et_phonenum.setText(localphone);
                                        }
                                    }
                                }
                            } else {
                                String msg = getString(R.string.generic_error);
                                ToastUtils.show(AlarmUserInfoAty.this, msg);
                            }
                        }
                    }
                })
        );
    }

    /**
     * 修改用户信息
     */
    private void updateMember() {
        String barcode = StringUtils.getETString(et_tsn);
        String name = StringUtils.getETString(et_username);
        String gender = StringUtils.getTxtString(tv_gender);
        String cert_type = StringUtils.getETString(et_cert_type);
        String cert_num = StringUtils.getETString(et_cert_num);
        final String phone = StringUtils.getETString(et_phonenum);
        // An invalid phone shows a toast and sends no request.
        if (!PhoneUtils.isMobileNO(phone)) {
            String msg = getString(R.string.invalid_num);
            ToastUtils.show(this, msg);
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The fields are sent under the server's own names, so barcode is whatever getMember
            // put in the read-only tsn field.
            params.put("CodeMachine", barcode);
            params.put("Name", name);
            params.put("Sex", gender);
            params.put("Certificate", cert_type);
            params.put("CertificateNumber", cert_num);
            params.put("Phone", phone);
            MyApp.post("TourUpdateMember", "TourUpdateMember", params,
                    new MyResponseListener(this, new VolleyCallback() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            dismissDialog();
                            if (obj != null) {
                                String result = obj.optString("d");
                                if (result != null) {
                                    // Only the exact success text returns a result; any other
                                    // reply is just shown as a toast.
                                    if ("更新成功".equals(result)) {
                                        // The result carries teamID (the logged-in device's tsn)
                                        // and tsn (the member that was just edited) back to the
                                        // caller.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("teamID",MyApp.getInstance().getTsn());
                                        bundle.putString("tsn",tsn);
                                        setResult(Activity.RESULT_OK,new Intent().putExtras(bundle));
                                        // The screen finishes with a reverse slide, and the
                                        // success text is then shown as a toast.
                                        finish();
                                        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                                        ToastUtils.show(AlarmUserInfoAty.this, result);
                                    }else{
                                        ToastUtils.show(AlarmUserInfoAty.this,result);
                                    }
                                }else{
                                    String msg = getString(R.string.generic_error);
                                    ToastUtils.show(AlarmUserInfoAty.this, msg);
                                }
                            }
                        }
                    })
            );
        }
    }

    /**
     * 点击事件
     * @param v
     */
    public void doClick(View v) {
        // Only the gender view is expected here; any other id throws AssertionError.
        switch (v.getId()) {
            case R.id.tv_gender:
                // The cancel button sets "male" and the confirm button sets "female"; each closes
                // the dialog and writes tv_gender, whose text updateMember sends as Sex.
                new SweetAlertDialog(this)
                        .setTitleText(getString(R.string.sex))
                        .setContentText(getString(R.string.sel_sex))
                        .setCancelText(getString(R.string.male))
                        .setConfirmText(getString(R.string.female))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                tv_gender.setText(getString(R.string.male));
                            }
                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        tv_gender.setText(getString(R.string.female));
                    }
                })
                        .show();
                break;
            default:
                throw new AssertionError("无效参数");
        }
    }

    /**
     * Shared by the name and phone fields; only onTextChanged acts.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming makes whitespace-only input count as empty, e.g. a name of "  " has length
            // 0 and disables saving.
            int uname = et_username.getText().toString().trim().length();
            int uphone = et_phonenum.getText().toString().trim().length();

            // The background changes with the enabled state, so the button looks different when
            // disabled.
            if (uname > 0 && uphone > 0) {
                btn_save.setEnabled(true);
                btn_save.setBackgroundResource(R.drawable.btn_roundedcorner_whitewithstroke_bg);
            } else {
                btn_save.setEnabled(false);
                btn_save.setBackgroundResource(R.drawable.rounded_input_text_bg);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
