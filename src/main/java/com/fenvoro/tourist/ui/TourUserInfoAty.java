/*
 * Shows the current tour member's profile in fields that start disabled, filled from a
 * GetMemberForTour reply keyed by the tour certificate number. A SharedPreferences file named
 * after the team id remembers the last phone number that passed the mobile check, under
 * "monitorNum". When the server's phone fails that check, the remembered number is shown in its
 * place. isEditing controls both whether setEnable turns the fields on and whether tapping gender
 * opens the picker.
 */
package com.fenvoro.tourist.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.VisitorsEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PhoneUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.ContextMenuPopWindow;

import java.util.HashMap;

import org.json.JSONObject;

public class TourUserInfoAty extends BaseActivity {
    /**
     * A separate preferences file for each team id, so each team keeps its own saved monitor
     * number.
     */
    private SharedPreferences sp;
    private EditText et_tsn;
    private EditText et_username;
    private TextView tv_gender;
    private EditText et_cert_type;
    private EditText et_cert_num;
    private EditText et_phonenum;
    private Button btn_shutdown;
    private boolean isEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_tour_userinfo);
        String prefName = MyApp.getInstance().getTsn();
        sp = getSharedPreferences(prefName, MODE_PRIVATE);
        initViews();
        loadingDialog();
        getMember();
    }

    private void initViews() {
        isEditing = false;
        et_tsn = (EditText) findViewById(R.id.et_tsn);
        et_username = (EditText) findViewById(R.id.et_username);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        et_cert_type = (EditText) findViewById(R.id.et_cert_type);
        et_cert_num = (EditText) findViewById(R.id.et_cert_num);
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        btn_shutdown = (Button) findViewById(R.id.btn_shutdown);
        btn_shutdown.setVisibility(View.GONE);
        setEnable(isEditing);
    }

    /**
     * Text fields are enabled or disabled as a group, while gender is a TextView handled through
     * doClick, so only its clickability changes.
     */
    private void setEnable(boolean enable) {
        if (enable) {
            et_tsn.setEnabled(true);
            et_username.setEnabled(true);
            tv_gender.setClickable(true);
            et_cert_type.setEnabled(true);
            et_cert_num.setEnabled(true);
            et_phonenum.setEnabled(true);
        } else {
            et_tsn.setEnabled(false);
            et_username.setEnabled(false);
            tv_gender.setClickable(false);
            et_cert_type.setEnabled(false);
            et_cert_num.setEnabled(false);
            et_phonenum.setEnabled(false);
        }
    }

    /**
     * Performs the same lookup as the settings screen, but fills every profile field and tolerates
     * a "d" that is not member JSON.
     */
    public void getMember() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("CertificateNumber", MyApp.getInstance().getTourTsn());
        MyApp.post("GetMemberForTour", "GetMemberForTour", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    Log.e("GetMemberForTsn-->>>>>", result);
                    if (result != null) {
                        VisitorsEntity user = null;
                        try {
                            user = new Gson().fromJson(result, VisitorsEntity.class);
                        } catch (JsonSyntaxException e) { // "d" holds a message, not a member
                            ToastUtils.show(TourUserInfoAty.this, getString(R.string.generic_error));
                        }
                        // When parsing fails, user stays null, so after the toast nothing is
                        // filled in.
                        if (user != null) {
                            // The tsn field is always cleared here and is never filled from the
                            // member record.
                            et_tsn.setText("");
                            et_username.setText(user.getName() == "" ? "" : user.getName());
                            tv_gender.setText(user.getSex());
                            // The certificate fields show empty text when the value is null;
                            // otherwise + "" turns the value into a string.
                            et_cert_type.setText(user.getCertificate() == null ? "" : user
                                    .getCertificate() + "");
                            et_cert_num.setText(user.getCertificateNumber() == null ? "" : user
                                    .getCertificateNumber() + "");
                            // A null or empty phone leaves the phone field as it was. A phone that
                            // fails the mobile check shows the last saved valid number instead, or
                            // empty text if none was saved.
                            String phone = user.getPhone();
                            if (phone != null && !phone.equals("") && (phone != null || !phone.equals(""))) {
                                if (PhoneUtils.isMobileNO(phone)) {
                                    et_phonenum.setText(phone);
                                    // commit writes synchronously, so the number is stored before
                                    // the callback returns and a later failing reply can fall back
                                    // to it.
                                    sp.edit().putString("monitorNum", phone).commit();//保存监控号码
                                } else {
                                    String savedPhone = sp.getString("monitorNum", "");
                                    et_phonenum.setText(savedPhone);
                                }
                            }
                        }
                    } else {
                        String msg = getString(R.string.generic_error);
                        ToastUtils.show(TourUserInfoAty.this, msg);
                    }
                }
            }
        }));
    }

    /**
     * Layout click handler; the soft keyboard is hidden first so that it is closed before the
     * gender picker opens at the bottom of the screen.
     */
    public void doClick(View v) {

        switch (v.getId()) {
            case R.id.tv_gender:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (isEditing) {
                    // Three listeners are passed: the first sets male, the second sets female, and
                    // the third only dismisses the popup.
                    final ContextMenuPopWindow genderPopwindow = new ContextMenuPopWindow(this);
                    genderPopwindow.setButtonOneText(getString(R.string.male));
                    genderPopwindow.setButtonTwoText(getString(R.string.female));
                    genderPopwindow.setButtonsOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_gender.setText(getString(R.string.male));
                            genderPopwindow.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_gender.setText(getString(R.string.female));
                            genderPopwindow.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            genderPopwindow.dismiss();
                        }
                    });
                    genderPopwindow.setAnimationStyle(R.style.popWindow_animation);
                    // Anchored to the root layout at bottom centre, with no offset.
                    genderPopwindow.showAtLocation(findViewById(R.id.layout_userinfo),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
        }
    }
}
