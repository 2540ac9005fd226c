/*
 * Shows the logged-in user's profile with every field locked. It displays the TSN held by MyApp,
 * then posts GetMemberForTour with that TSN as the certificate number. The reply carries its
 * payload as a JSON string under "d", which Gson parses into a VisitorsEntity to fill the fields.
 * Text that does not parse to an entity is shown as a toast instead.
 */
package com.fenvoro.tourist.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.bean.VisitorsEntity;
import com.fenvoro.tourist.ui.view.ClearEditText;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户资料页（只读）
 */
public class UserInfoAty extends BaseActivity {

    private ClearEditText et_user_name;
    private ClearEditText et_cert_type;
    private ClearEditText et_cert_num;
    private ClearEditText et_phone;

    private TextView tv_gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_userinfo);

        initViews();
        loadingDialog();
        getMember();
    }

    private void initViews() {
        //后退
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //TSN
        AppCompatTextView tv_tsn = (AppCompatTextView) findViewById(R.id.tv_tsn);
        // The header shows the TSN stored in MyApp, the same value that is sent below as the
        // lookup key.
        tv_tsn.setText(MyApp.getInstance().getTsn());

        et_user_name = (ClearEditText) findViewById(R.id.et_user_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        et_cert_type = (ClearEditText) findViewById(R.id.et_cert_type);
        et_cert_num = (ClearEditText) findViewById(R.id.et_cert_num);
        et_phone = (ClearEditText) findViewById(R.id.et_phone);

        setEnable();
    }

    /**
     * Locks every input and makes the gender text unclickable; nothing on this page unlocks them
     * again.
     */
    private void setEnable() {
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

    /**
     * 获取用户资料
     */
    public void getMember() {
        HashMap<String, String> pp = new HashMap<>();
        // The TSN goes under the key CertificateNumber, and no token is sent, unlike the visitor
        // lookup request.
        pp.put("CertificateNumber", MyApp.getInstance().getTsn());

        MyApp.post("GetMemberForTour", "GetMemberForTour", pp, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");//GetMemberForTour方法返回是d不是retCode
                    // Logs the raw payload at error level on every reply.
                    Log.e("GetMemberForTsn-->>>>>", result);
                    // optString returns an empty string, not null, when "d" is missing, so such a
                    // reply still reaches the parse and ends in the toast branch with empty text.
                    if (result != null) {
                        // The value of "d" is itself a JSON string that is parsed a second time
                        // into the entity. Gson returns null for an empty string, and a plain-text
                        // message in "d" is no entity either; both show "d" as a toast.
                        VisitorsEntity user = null;
                        try {
                            user = new Gson().fromJson(result, VisitorsEntity.class);
                        } catch (JsonSyntaxException e) {
                            // user stays null: the message is shown below
                        }
                        if (user != null) {
                            et_user_name.setText(user.getName());
                            tv_gender.setText(user.getSex());
                            et_cert_type.setText(user.getCertificate());
                            et_cert_num.setText(user.getCertificateNumber());
                            et_phone.setText(user.getPhone());
                        } else {
                            // Shows the raw "d" text, such as a server message, when it did not
                            // parse to an entity.
                            ToastUtils.show(UserInfoAty.this, result);
                        }
                    }
                }
            }
        }));
    }

}
