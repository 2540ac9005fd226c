/*
 * Edits one tour member's details; the member is identified by the integer MemberID passed in the
 * launching intent. On creation it requests the member record, parses the JSON text in the reply's
 * "d" field into a VisitorsEntity with Gson, and fills the form. A text watcher enables the save
 * button only while both name and phone hold non-blank text. A save click validates the phone
 * number before sending the update. A successful update hands RESULT_OK with the team ID back to
 * the caller and closes the screen.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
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

public class UpdateMemberAty extends BaseActivity {
	/**
	 * Read from the "MemberID" intent extra, and 0 when that extra is missing. It is sent under
	 * the memberID key in both the fetch and the update.
	 */
	private int MemberID;

	private ClearEditText et_tsn, et_username, et_cert_type, et_cert_num, et_phonenum;
	private TextView tv_gender;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_alarm_userinfo);

		Intent intent = getIntent();
		MemberID = intent.getIntExtra("MemberID", 0);

		initViews();

		getMember();

		// getMember is sent before the loading dialog is shown; the response callback is what
		// closes the dialog.
		loadingDialog();

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateMember();
			}
		});
	}

	private void initViews() {
		et_tsn = (ClearEditText) findViewById(R.id.et_tsn);
		// The serial field cannot be edited here, but its text is still sent as "tsn" in the
		// update.
		et_tsn.setEnabled(false);
		et_username = (ClearEditText) findViewById(R.id.et_username);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		et_cert_type = (ClearEditText) findViewById(R.id.et_cert_type);
		et_cert_num = (ClearEditText) findViewById(R.id.et_cert_num);
		et_phonenum = (ClearEditText) findViewById(R.id.et_phonenum);

		btn_save = (Button) findViewById(R.id.btn_save);

		// textWatcher is a field initializer, so it already exists when onCreate calls initViews.
		// Filling these two fields from the fetched member also fires the watcher, and that is
		// what enables the save button after loading.
		et_username.addTextChangedListener(textWatcher);
		et_phonenum.addTextChangedListener(textWatcher);
	}


	public void getMember() {
		HashMap<String, String> params = new HashMap<>();
		params.put("memberID", MemberID+"");
		MyApp.post("GetMember", "GetMember", params, new MyResponseListener(this, new VolleyCallback() {
			@Override
			public void onResponse(JSONObject obj) {
				dismissDialog();
				if(obj!=null){
					String result = obj.optString("d");
					Log.e("GetMember-->>>>>", result);
					if(result!=null){
						// Gson maps the JSON text in "d" onto VisitorsEntity. A missing or empty
						// "d" yields "", which Gson turns into null, so the form stays blank.
						VisitorsEntity user = new Gson().fromJson(result,VisitorsEntity.class);
						if (user!=null){
							// The first two are reference comparisons with "", so the actual value is
							// always shown, and setText shows a null as empty text; the fields
							// built with +"" check for null, which would become the text "null".
							et_tsn.setText(user.getCodeMachine()=="" ? "" : user.getCodeMachine());
							et_username.setText(user.getName()=="" ? "" : user.getName());
							tv_gender.setText(user.getSex());
							et_cert_type.setText(user.getCertificate()==null ? "" : user.getCertificate()+"");
							et_cert_num.setText(user.getCertificateNumber()==null ? "" : user.getCertificateNumber()+"");
							et_phonenum.setText(user.getPhone() == null ? "" : user.getPhone()+"");
						}
					}else{
						String msg = getString(R.string.generic_error);
						ToastUtils.show(UpdateMemberAty.this,msg);
					}
				}
			}
		}));
	}

	private void updateMember(){
		String tsn = StringUtils.getETString(et_tsn);
		String username = StringUtils.getETString(et_username);
		String gender = StringUtils.getTxtString(tv_gender);
		String certType = StringUtils.getETString(et_cert_type);
		String certNum = StringUtils.getETString(et_cert_num);
		String phoneNum = StringUtils.getETString(et_phonenum);

		// Nothing is sent unless PhoneUtils accepts the number. The certificate fields are sent as
		// typed, even when empty.
		if(!PhoneUtils.isMobileNO(phoneNum)){
			String msg = getString(R.string.invalid_num);
			ToastUtils.show(UpdateMemberAty.this,msg);
		}else{
			HashMap<String, String> params = new HashMap<>();
			params.put("tsn", tsn);
			// teamID and teamUerName come from app-wide state rather than the form; the edited
			// member itself is identified by memberID.
			params.put("teamID", MyApp.getInstance().getTsn());
			params.put("teamUerName", MyApp.getInstance().getTourTsn());
			params.put("Name", username);
			params.put("Sex", gender);
			params.put("Certificate", certType);
			params.put("CertificateNumber", certNum);
			params.put("Phone", phoneNum);
			params.put("memberID", "" + MemberID);
			MyApp.post("UpdateTourMember", "UpdateTourMember", params, new MyResponseListener(this, new VolleyCallback() {
				@Override
				public void onResponse(JSONObject obj) {
					dismissDialog();
					if(obj!=null){
						String result = obj.optString("d");
						if(result!=null){
							// Only the server's exact success text closes the screen. Any other
							// reply is shown as a toast and the form stays open for another try.
							if("更新成功".equals(result)){
								Bundle bundle = new Bundle();
								bundle.putString("teamID",MyApp.getInstance().getTsn());
								// The caller gets RESULT_OK plus the current team ID under
								// "teamID". finish then closes this screen with a slide-out
								// animation.
								setResult(RESULT_OK,new Intent().putExtras(bundle));
								finish();
								overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
								ToastUtils.show(UpdateMemberAty.this, result);
							}else{
								ToastUtils.show(UpdateMemberAty.this,result);
							}
						}else{
							String msg = getString(R.string.generic_error);
							ToastUtils.show(UpdateMemberAty.this,msg);
						}
					}
				}
			}));
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Both lengths are measured after trimming, so a field holding only spaces counts as
			// empty. Both fields share this listener, and each change rechecks both and swaps the
			// background to match the enabled state.
			int usernameLen = et_username.getText().toString().trim().length();
			int phonenumLen = et_phonenum.getText().toString().trim().length();

			if (usernameLen > 0 && phonenumLen > 0) {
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

	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.tv_gender:
				// The dialog's cancel button is labelled male and its confirm button female. Each
				// one dismisses the dialog and sets the gender text, which updateMember later
				// sends as "Sex".
				new SweetAlertDialog(UpdateMemberAty.this)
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
						})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								tv_gender.setText(getString(R.string.female));
							}
						})
						.show();
				break;
		}
	}
}
