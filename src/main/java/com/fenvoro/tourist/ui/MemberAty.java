/*
 * Shows a form for adding one member to a tour team, and places a phone call to the number typed
 * in it. The action-bar button flips the edit state, sets the fields' enabled state to match,
 * changes the title and action text, then submits through addMember. addMember checks the phone
 * number and the tour number, then posts every field with the team values held by MyApp. On the
 * exact success reply it returns RESULT_OK to the caller and closes. doClick handles the gender
 * picker dialog and the call button.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PhoneUtils;
import com.fenvoro.tourist.utils.StringUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.MyActionBar;

import java.util.HashMap;

import org.json.JSONObject;

public class MemberAty extends BaseActivity {

    private MyActionBar myActionbar;
    private EditText et_tsn;
    private EditText et_username;
    private TextView tv_gender;
    private EditText et_cert_type;
    private EditText et_cert_num;
    private EditText et_phonenum;

    /**
     * Starts false in initViews and flips on every action-bar click; setEnable uses the new value
     * to turn the form fields on or off.
     */
    private boolean isEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_member);
        initViews();
    }

    private void initViews() {
        isEditing = false;
        et_tsn = (EditText) findViewById(R.id.et_tsn);
        et_username = (EditText) findViewById(R.id.et_username);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        et_cert_type = (EditText) findViewById(R.id.et_cert_type);
        et_cert_num = (EditText) findViewById(R.id.et_cert_num);
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        // Puts the cursor at the end of the trimmed text. The trimmed length never exceeds the
        // real length, so the index stays in range. For example, "AB " gives selection 2, before
        // the trailing space.
        et_tsn.requestFocus();
        et_tsn.setSelection(et_tsn.getText().toString().trim().length());
        myActionbar = (MyActionBar) findViewById(R.id.myActionbar);
        myActionbar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first so setEnable gets the new state. addMember still runs on every click,
                // whatever the new state is.
                isEditing = !isEditing;
                setEnable(isEditing);
                myActionbar.setTitle(R.string.customer_info);
                myActionbar.setAction(MyActionBar.ActionBarType.TEXT, R.string.save);
                addMember();
            }
        });
    }

    /**
     * Turns all six inputs on or off together. The gender TextView changes clickability rather
     * than enabled state, because doClick opens the picker when it is clicked.
     */
    private void setEnable(boolean isEditing) {
        if (isEditing) {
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
     * Reads the fields as strings. Only a phone number that passes PhoneUtils.isMobileNO and a
     * non-empty tour number lead to a request. Any other input shows a toast and sends nothing.
     */
    private void addMember() {
        String barcode = StringUtils.getETString(et_tsn);
        String name = StringUtils.getETString(et_username);
        String gender = StringUtils.getTxtString(tv_gender);
        String cert_type = StringUtils.getETString(et_cert_type);
        String cert_num = StringUtils.getETString(et_cert_num);
        String phone = StringUtils.getETString(et_phonenum);

        // The phone number is checked first, so a bad phone and an empty tour number together show
        // only the phone message.
        if (!PhoneUtils.isMobileNO(phone)) {
            String msg = getString(R.string.invalid_num);
            ToastUtils.show(this, msg);
        } else if (TextUtils.isEmpty(barcode)) {
            String msg = getString(R.string.invalid_tour_num);
            ToastUtils.show(this, msg);
        } else {

            loadingDialog(getString(R.string.add_dialog));
            HashMap<String, String> params = new HashMap<>();
            params.put("tsn", barcode);
            // The team fields come from application-wide state held by MyApp, not from this form.
            params.put("teamID", MyApp.getInstance().getTsn());
            params.put("teamUerName", MyApp.getInstance().getTourTsn());
            params.put("Name", name);
            params.put("Sex", gender);
            params.put("Certificate", cert_type);
            params.put("CertificateNumber", cert_num);
            params.put("Phone", phone);

            // The loading dialog shown just above is dismissed inside the callback on every reply
            // that reaches it, so it only closes once a response arrives.
            MyApp.post("AddAourMember", "AddAourMember", params, new MyResponseListener(this, new VolleyCallback() {
                @Override
                public void onResponse(JSONObject obj) {
                    dismissDialog();
                    if (obj != null) {
                        String result = obj.optString("d");
                        if (result != null) {
                            // Only an exact match with this reply text counts as success.
                            // setResult must come before finish so the caller receives RESULT_OK
                            // and the intent. The transition call after finish sets the exit
                            // animation.
                            if ("添加成功".equals(result)) {
                                Intent mIntent = new Intent(MemberAty.this, VisitorsManagerAty.class);
                                mIntent.putExtra("MemberID", "26");
                                setResult(RESULT_OK, mIntent);
                                finish();
                                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                            }
                            // The server text is shown as a toast on success and on any other
                            // reply alike.
                            ToastUtils.show(MemberAty.this, result);
                        } else {
                            String msg = MemberAty.this.getString(R.string.generic_error);
                            ToastUtils.show(MemberAty.this, msg);
                        }
                    }
                }
            }));
        }
    }

    /**
     * Dispatches on the id of the clicked view. Ids other than the gender field and the call
     * button do nothing.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gender:
                // The cancel button is labelled male and the confirm button female. Each one
                // closes the dialog and writes its label into the gender field, which addMember
                // later sends as the sex.
                new SweetAlertDialog(this).setTitleText(getString(R.string.sex))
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
                }).show();
                break;
            case R.id.tv_call:
                String phone = et_phonenum.getText().toString();
                // ACTION_CALL dials directly instead of opening the dialer, which on Android needs
                // the CALL_PHONE permission: it is asked for first, and the call starts once granted.
                if (PhoneUtils.isMobileNO(phone) && !TextUtils.isEmpty(phone)) {
                    Intent mIntent = new Intent(Intent.ACTION_CALL);
                    Uri uri = Uri.parse("tel:" + phone);
                    mIntent.setData(uri);
                    startCall(mIntent);
                } else {
                    String msg = getString(R.string.invalid_num);
                    ToastUtils.show(MemberAty.this, msg);
                }
                break;
            default:
                break;
        }
    }
}
