/*
 * Shows, read-only, the member record looked up by the app's current serial. The action bar button
 * opens AlarmUserInfoAty for editing and waits for its result. When that screen returns RESULT_OK
 * with a non-empty "tsn" extra, the record is fetched again so the form shows the edited data.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.VisitorsEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.MyActionBar;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private EditText et_tsn, et_username, et_cert_type, et_cert_num, et_phonenum;
	private TextView tv_gender;
	/**
	 * Request code that matches the result in onActivityResult to the editor launched from the
	 * action bar.
	 */
	private static final int REQUEST_USER = 0x0008;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		initViews();

		loadingDialog();

		getMember();
	}

	private void initViews() {
		et_tsn = (EditText) findViewById(R.id.et_tsn);
		et_username = (EditText) findViewById(R.id.et_username);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		et_cert_type = (EditText) findViewById(R.id.et_cert_type);
		et_cert_num = (EditText) findViewById(R.id.et_cert_num);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);

		// Every input is disabled, so this screen only displays data.
		et_tsn.setEnabled(false);
		et_username.setEnabled(false);
		tv_gender.setClickable(false);
		et_cert_type.setEnabled(false);
		et_cert_num.setEnabled(false);
		et_phonenum.setEnabled(false);

		MyActionBar myActionbar = (MyActionBar)findViewById(R.id.myActionbar);
		myActionbar.setActionClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserInfoActivity.this, AlarmUserInfoAty.class);
				intent.putExtra("tsn", MyApp.getInstance().getTsn());
				startActivityForResult(intent, REQUEST_USER);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
	}


	public void getMember() {
		HashMap<String, String> params = new HashMap<>();
		params.put("tsn", MyApp.getInstance().getTsn());
		MyApp.post("GetMemberForTsn", "GetMemberForTsn", params, new MyResponseListener(this, new VolleyCallback() {
			@Override
			public void onResponse(JSONObject obj) {
				dismissDialog();
				if(obj!=null){
					String result = obj.optString("d");
					Log.e("GetMember-->>>>>", result);
					if(result!=null){
						VisitorsEntity user = new Gson().fromJson(result,VisitorsEntity.class);
						if (user!=null){
							// A record without a device serial falls back to the app's own serial,
							// the same value the lookup used.
							et_tsn.setText(user.getCodeMachine()==null? MyApp.getInstance().getTsn() : user.getCodeMachine());
							et_username.setText(user.getName()==null ? "" : user.getName());
							tv_gender.setText(user.getSex());
							et_cert_type.setText(user.getCertificate()==null ? "" : user.getCertificate()+"");
							et_cert_num.setText(user.getCertificateNumber()==null ? "" : user.getCertificateNumber()+"");
							et_phonenum.setText(user.getPhone() == null ? "" : user.getPhone()+"");
						}
					}else{
						String msg = getString(R.string.generic_error);
						ToastUtils.show(UserInfoActivity.this,msg);
					}
				}
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_USER && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String tsn = bundle.getString("tsn");
			// The value of "tsn" only gates the reload: getMember reads the serial from app-wide
			// state, not from this extra.
			if (tsn != null && !tsn.isEmpty()){
				getMember();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
