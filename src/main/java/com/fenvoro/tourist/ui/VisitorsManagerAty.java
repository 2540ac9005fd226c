/*
 * Shows the members of the current team, whose id comes from MyApp's getTsn, and lets the user
 * filter them, delete one, dissolve the team or add members. Each server call goes through
 * MyApp.post, and its reply is read from the JSON field "d". mTourTeams is the full list handed to
 * the adapter. After each change to it the adapter is notified and re-filtered with the current
 * search text, so the visible rows match the data. onResume and returns from the add screens
 * reload the list from the server.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.adapter.TourManageAdapter;
import com.fenvoro.tourist.entity.VisitorEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.MyActionBar;
import com.fenvoro.tourist.widget.SlideCutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VisitorsManagerAty extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private EditText et_search;
	private TextView tv_cancel;
	private TourManageAdapter mTourAdapter;
	private SlideCutListView mSlideCutListView;
	/**
	 * Full, unfiltered member list, passed to the adapter when it is built. Rows shown after a
	 * search come from the adapter's filter, not from this list.
	 */
	private List<VisitorEntity> mTourTeams;
	/**
	 * Request code for both add routes. onActivityResult acts only when it arrives with result
	 * code 40.
	 */
	private final static int REQUEST_VISITOR = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_visitor_manager);
		loadingDialog();
		getTourMemberList();
		init();
		intiEditView();
	}

	private void init() {
		MyActionBar myActionbar = (MyActionBar) findViewById(R.id.myTitle);
		myActionbar.setActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss dialog is offered only when members are loaded; with an empty list
				// the action button does nothing.
				if(mTourTeams.size()!=0){
				new SweetAlertDialog(VisitorsManagerAty.this)
						.setTitleText(
								getString(R.string.dismiss_team_title))
						.setContentText(
								getString(R.string.dismiss_team_content))
						.setCancelText(getString(R.string.cancel))
						.setConfirmText(getString(R.string.ok))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								// Only the confirm button dissolves the team; cancel just closes
								// the dialog.
								delTeam();
							}
						}).show();
				}
			}
		});
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		mSlideCutListView = (SlideCutListView) findViewById(R.id.slideCutListView);
		mTourTeams = new ArrayList<VisitorEntity>();
		mTourAdapter = new TourManageAdapter(this, mTourTeams);
		mSlideCutListView.setAdapter(mTourAdapter);
		mSlideCutListView.setOnItemClickListener(this);
		View emptyView = findViewById(R.id.emptyview);
		mSlideCutListView.setEmptyView(emptyView);
		mSlideCutListView.setDelButtonClickListener(new SlideCutListView.DelButtonClickListener() {
			@Override
			public void clickHappend(final int position) {
				delVisitor(position);
			}
		});
	}

	private void delTeam() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamId", MyApp.getInstance().getTsn());
		MyApp.post("DelGrpTeam", "DelGrpTeam", params,
				new MyResponseListener(VisitorsManagerAty.this,
						new VolleyCallback() {
					@Override
					public void onResponse(JSONObject obj) {
						if (obj != null) {
							String result = obj.optString("d");
							if (result != null) {
								// On the exact success string the local list is emptied. Any other
								// text from the server is shown as it is.
								if ("解散成功".equals(result)) {
									mTourTeams.clear();
									mTourAdapter.notifyDataSetChanged();
									// Re-applying the filter makes the filtered rows follow the
									// now-empty list.
									mTourAdapter.getFilter().filter(et_search.getText());
									ToastUtils.show(VisitorsManagerAty.this, result);
								} else {
									ToastUtils.show(
											VisitorsManagerAty.this, result);
								}
							} else {
								String msg = getString(R.string.generic_error);
								ToastUtils.show(VisitorsManagerAty.this, msg);
							}
						}
					}
				}));
	}

	private void intiEditView() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit turns the cancel label blue; cancel() sets it back to grey.
				tv_cancel.setTextColor(getResources().getColor(
						R.color.blue));
				// Filters on every change, using the whole current text.
				mTourAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Replaces the whole list with the server's copy. It is called from onCreate, onResume and
	 * after a scanned add.
	 */
	private void getTourMemberList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamID", MyApp.getInstance().getTsn());
		MyApp.post("AourMemberList", "AourMemberList", params,
				new MyResponseListener(VisitorsManagerAty.this,
						new VolleyCallback() {
							@Override
							public void onResponse(JSONObject obj) {
								// Closes the loading dialog opened in onCreate.
								dismissDialog();
								if (obj != null) {
									String result = obj.optString("d");
									if (result != null) {
										// "d" carries the member array as JSON text, which Gson
										// turns into VisitorEntity objects.
										ArrayList<VisitorEntity> temp = new Gson()
												.fromJson(
														result,
														new TypeToken<List<VisitorEntity>>() {
														}.getType());
										// If parsing gives null, the list already shown is kept.
										if (temp != null) {
											mTourTeams.clear();
											mTourTeams.addAll(temp);
											mTourAdapter.notifyDataSetChanged();
											mTourAdapter.getFilter().filter(et_search.getText());
										}
									} else {
										String msg = getString(R.string.generic_error);
										ToastUtils.show(VisitorsManagerAty.this, msg);
									}
								}
							}
						}));
	}

	private void delVisitor(final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamID", MyApp.getInstance().getTsn());
		// Position is the row index from the list widget, so the member is the adapter's row,
		// which after a search is the filtered one.
		final VisitorEntity member = (VisitorEntity) mTourAdapter.getItem(position);
		params.put("MemberID", member.getId() + "");
		MyApp.post("DelAourMember", "DelAourMember", params,
				new MyResponseListener(this, new VolleyCallback() {
					@Override
					public void onResponse(JSONObject obj) {
						if (obj != null) {
							String result = obj.optString("d");
							Log.e("delVisitor===>>>", result);
							Log.e("tsn===>>>"+ member.getTsn(),"Id==>>"+ member.getId());
							if (result != null) {
								if ("删除成功".equals(result)) {
									// The member is removed only when the reply text equals
									// the exact success string. Any other reply leaves the list
									// unchanged and shows no message.
									mTourTeams.remove(member);
									mTourAdapter.notifyDataSetChanged();
									mTourAdapter.getFilter().filter(et_search.getText());
									ToastUtils.show(VisitorsManagerAty.this, result);
								}
							} else {
								String msg = getString(R.string.generic_error);
								ToastUtils.show(VisitorsManagerAty.this, msg);
							}
						}
					}
				}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads whenever the screen returns, which covers edits made in UpdateMemberAty and adds
		// made in MemberAty. On first launch the list is requested from both onCreate and here.
		getTourMemberList();
	}

	/**
	 * The dialog's cancel button opens the normal add form and its confirm button opens the
	 * scanner. The shared intent is given one target per click.
	 */
	public void addVisitor(View v) {
		final Intent intent = new Intent();
		new SweetAlertDialog(this)
				.setTitleText(getString(R.string.add_team_title))
				.setContentText(getString(R.string.sel_add_team_title))
				.setCancelText(getString(R.string.add_normal))
				.setConfirmText(getString(R.string.add_fast))
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						intent.setClass(VisitorsManagerAty.this, MemberAty.class);
						startActivityForResult(intent, REQUEST_VISITOR);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						intent.setClass(VisitorsManagerAty.this, BarcodeScanActivity.class);
						startActivityForResult(intent, REQUEST_VISITOR);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extras must hold a non-empty "result" string, or nothing is added.
		if (requestCode == REQUEST_VISITOR && resultCode == 40) {
			Bundle bundle = data.getExtras();
			String barcode = bundle.getString("result");
			if (barcode != null && !barcode.isEmpty()) {
				// The scanned text is posted as the new member, and the list is requested again
				// right after.
				addMember(barcode);
				getTourMemberList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addMember(String barcode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tsn", barcode);
		params.put("teamID", MyApp.getInstance().getTsn());
		params.put("teamUerName", MyApp.getInstance().getTourTsn());
		// The scanned code fills both tsn and Name.
		params.put("Name", barcode);
		// Fixed defaults: sex "1", and empty certificate and phone fields.
		params.put("Sex", "1");
		params.put("Certificate", "");
		params.put("CertificateNumber", "");
		params.put("Phone", "");
		MyApp.post("AddAourMember", "AddAourMember", params,
				new MyResponseListener(VisitorsManagerAty.this,
						new VolleyCallback() {
							@Override
							public void onResponse(JSONObject obj) {
								dismissDialog();
								if (obj != null) {
									String result = obj.optString("d");
									if (result != null) {
										// Both branches show the server's reply text.
										if ("添加成功".equals(result)) {
											ToastUtils.show(VisitorsManagerAty.this, result);
										} else {
											ToastUtils.show(VisitorsManagerAty.this, result);
										}
									} else {
										String msg = getString(R.string.generic_error);
										ToastUtils.show(VisitorsManagerAty.this, msg);
									}
								}
							}
						}));
	}

	public void cancel(View v) {
		if (v.getId() == R.id.tv_cancel) {
			// Clearing the text fires the TextWatcher, which resets the filter and turns the label
			// blue. The grey set below runs afterwards, so grey is the final colour.
			et_search.setText("");
			et_search.clearFocus();
			tv_cancel.setTextColor(getResources().getColor(R.color.color_999));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		Intent intent = new Intent(this, UpdateMemberAty.class);
		// The row is the adapter's, which after a search is the filtered one.
		VisitorEntity member = (VisitorEntity) mTourAdapter.getItem(position);
		// The screen is started without a result. The changed data is picked up by the reload in
		// onResume.
		intent.putExtra("tsn",member.getTsn());
		intent.putExtra("MemberID",member.getId());
		startActivity(intent);
	}
}
