/*
 * Shows one visitor's profile, chosen by the TSN passed in the launching intent, with every field
 * locked. onCreate reads the TSN, binds and locks the views, then posts GetMemberForTsn with that
 * TSN and the session token from MyApp. On retCode 0, Gson maps the retObj object to a
 * VisitorsEntity whose name, sex, certificate type, certificate number and phone fill the fields.
 * On -1 it shows the server's retMsg, and on -2 it opens a blocking dialog that leads to
 * LoginActivity.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.bean.VisitorsEntity;
import com.fenvoro.tourist.ui.view.ClearEditText;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 游客资料页（只读）
 */
public class UpdateVisitorAty extends BaseActivity {

    private ClearEditText et_user_name;
    private ClearEditText et_cert_type;
    private ClearEditText et_cert_num;
    private ClearEditText et_phone;

    private TextView tv_gender;

    /**
     * TSN of the visitor being shown, taken from the "tsn" intent extra; it is null when the extra
     * is absent. It feeds both the header text and the request.
     */
    private String tsn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_visitor);

        // Read before initViews and getMember, because the first writes it to the header and the
        // second sends it.
        tsn = getIntent().getStringExtra("tsn");

        initViews();
        getMember();
        // The request is already queued when this dialog opens, and the reply callback closes it
        // first thing.
        loadingDialog();
    }

    private void initViews() {
        //后退
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //TSN
        AppCompatTextView tvTsn = (AppCompatTextView) findViewById(R.id.tv_tsn);
        tvTsn.setText(tsn);

        AppCompatTextView tv_edit = (AppCompatTextView) findViewById(R.id.tv_edit);
        // The edit action is hidden, so the page offers no way to change the data.
        tv_edit.setVisibility(View.GONE);

        et_user_name = (ClearEditText) findViewById(R.id.et_user_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        et_cert_type = (ClearEditText) findViewById(R.id.et_cert_type);
        et_cert_num = (ClearEditText) findViewById(R.id.et_cert_num);
        et_phone = (ClearEditText) findViewById(R.id.et_phone);

        setViewsVisibility(false);
    }

    /**
     * Switches enabled, touch-focus and clickable state rather than visibility. With true, the
     * name, certificate type and certificate number become editable and gender becomes clickable.
     * The phone field stays locked in both branches, and with false every field is locked.
     */
    private void setViewsVisibility(boolean b) {
        if (b) {
            et_user_name.setEnabled(true);
            et_user_name.setFocusableInTouchMode(true);
            tv_gender.setClickable(true);
            et_cert_type.setEnabled(true);
            et_cert_type.setFocusableInTouchMode(true);
            et_cert_num.setEnabled(true);
            et_cert_num.setFocusableInTouchMode(true);
            et_phone.setEnabled(false);
            et_phone.setFocusableInTouchMode(false);
        } else {
            et_user_name.setEnabled(false);
            et_user_name.setFocusableInTouchMode(false);
            tv_gender.setClickable(false);
            et_cert_type.setEnabled(false);
            et_cert_type.setFocusableInTouchMode(false);
            et_cert_num.setEnabled(false);
            et_cert_num.setFocusableInTouchMode(false);
            et_phone.setEnabled(false);
            et_phone.setFocusableInTouchMode(false);
        }
    }

    /**
     * 获取用户资料
     */
    public void getMember() {
        HashMap<String, String> pp = new HashMap<>();
        pp.put("tsn", tsn);
        // Unlike the logged-in user's page, the lookup key here is the TSN from the intent, sent
        // together with the token.
        pp.put("token", MyApp.getInstance().getToken());

        MyApp.post("GetMemberForTsn", "GetMemberForTsn", pp, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    // optInt gives 0 for a missing or non-numeric retCode, which takes the success
                    // branch; codes other than 0, -1 and -2 do nothing.
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0://success
                            JSONObject jsonObject = obj.optJSONObject("retObj");
                            // retObj is turned back into text so Gson can map it onto
                            // VisitorsEntity by matching JSON keys to the entity's fields; keys
                            // with no match are ignored.
                            String resObj = jsonObject.toString();
                            if (!TextUtils.isEmpty(resObj)) {
                                VisitorsEntity user = new Gson().fromJson(resObj, VisitorsEntity.class);
                                if (user != null) {
                                    et_user_name.setText(user.getName());
                                    tv_gender.setText(user.getSex());
                                    et_cert_type.setText(user.getCertificate());
                                    et_cert_num.setText(user.getCertificateNumber());
                                    et_phone.setText(user.getPhone());
                                }
                            }
                            break;
                        case -1://failed
                            // Shows the server's own retMsg text, which is empty when retMsg is
                            // missing.
                            String msg_failed = obj.optString("retMsg");
                            ToastUtils.show(UpdateVisitorAty.this, msg_failed);
                            break;
                        case -2://expired
                            // The dialog cannot be closed by back press or outside touch. Its
                            // button opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and leaves
                            // this activity unfinished.
                            NormalAlertDialog invalidDia = new NormalAlertDialog.Builder(UpdateVisitorAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.msg_invalid))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(UpdateVisitorAty.this, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }).build();
                            invalidDia.show();
                            break;
                    }
                }
            }
        }));
    }

}
