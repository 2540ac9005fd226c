/*
 * Lists alarm messages for the logged-in user with pull-to-refresh and a search box, and opens
 * VisitorLocateAty for a tapped message's tsn. getMsgList is the single loader: its reply refills
 * msgList and passes it to the adapter's setFilter with the current search text, so a reload keeps
 * any filter in place. Typing filters the shown messages; emptying the box or pressing cancel
 * hides the keyboard and reloads. A retCode of -2 ends in a dialog that sends the user back to
 * LoginActivity.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.MsgAdapter;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.entity.MessageEntity;
import com.fenvoro.tourist.rv.ListRecyclerView;
import com.fenvoro.tourist.ui.view.ClearEditText;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAty extends BaseActivity {

    @BindView(R.id.list_msg)
    ListRecyclerView mRvMsg;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.et_search)
    ClearEditText etSearch;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    private MsgAdapter msgAdaper;
    /**
     * Holds the full result of the last successful load and is the source passed to setFilter.
     */
    private List<MessageEntity> msgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_msg);
        ButterKnife.bind(this);
        init();
        intiEditView();
        // The loading dialog is closed at the top of getMsgList's response handler.
        loadingDialog();
        getMsgList();
    }

    private void init() {
        mSwipeRefresh.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMsgList();
            }
        });
        msgList = new ArrayList<>();
        msgAdaper = new MsgAdapter(this, msgList);
        mRvMsg.setHasFixedSize(true);
        mRvMsg.setAdapter(msgAdaper);
        mRvMsg.setEmptyView(mEmptyView);

        // Reads the row from the adapter's own getDatas list rather than msgList, so position is
        // looked up in what the adapter holds; with no data the intent carries a null "tsn".
        msgAdaper.setOnItemClickListener(new MsgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String tsn = null;
                List<MessageEntity> messageEntities = msgAdaper.getDatas();
                if (messageEntities != null && messageEntities.size() > 0) {
                    MessageEntity messageEntity = messageEntities.get(position);
                    tsn = messageEntity.getTsn();
                }
                Intent intent = new Intent(MessageAty.this, VisitorLocateAty.class);
                intent.putExtra("tsn", tsn);
                startActivity(intent);
            }
        });
    }

    private void intiEditView() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change first highlights the cancel text and filters msgList by the new text.
                tvCancel.setTextColor(ContextCompat.getColor(MessageAty.this, R.color.colorAccent));
                String textFilter = s.toString();
                msgAdaper.setFilter(textFilter, msgList);
                // onCancel runs on every change and sets a fresh click listener each time,
                // replacing the previous one.
                onCancel();
                // Deleting the last character counts as leaving search: the keyboard hides, the
                // full list reloads and the cancel text turns gray again.
                if (TextUtils.isEmpty(textFilter)) {
                    BaseActivity.hideSoftInput(MessageAty.this);
                    getMsgList();
                    etSearch.clearFocus();
                    tvCancel.setTextColor(ContextCompat.getColor(MessageAty.this, R.color.gray_light));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onCancel() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMsgList();
                // setText("") fires the watcher, whose empty-text branch also calls getMsgList, so
                // cancel sends two reload requests.
                etSearch.setText("");
                etSearch.clearFocus();
                tvCancel.setTextColor(ContextCompat.getColor(MessageAty.this, R.color.gray_light));
            }
        });
    }

    /**
     * Loads the alarm messages for the session kept in MyApp; every reply first closes the loading
     * dialog and stops the refresh spinner.
     */
    private void getMsgList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GetAlarm4MNewForAour","getalarmmsg", params, new MyResponseListener(MessageAty.this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                mSwipeRefresh.setRefreshing(false);
                if (obj != null) {
                    // 0 carries the list, -1 a message to show, and -2 leads back to login; other
                    // codes are ignored.
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0:
                            JSONArray jsonArray = obj.optJSONArray("retObj");
                            // A missing or non-array retObj becomes "[]", so parsing yields an
                            // empty list rather than failing, and resObj is never empty here.
                            String resObj = jsonArray == null ? "[]" : jsonArray.toString();
                            if (!TextUtils.isEmpty(resObj)) {
                                ArrayList<MessageEntity> temp = new Gson().fromJson(resObj, new TypeToken<List<MessageEntity>>() {
                                }.getType());
                                // the adapter shows the reloaded list through the search typed, if any
                                if (temp.size() == 0) {
                                    // An empty reply still clears msgList and refreshes the
                                    // adapter, so old messages disappear.
                                    msgList.clear();
                                    msgAdaper.setFilter(etSearch.getText().toString(), msgList);
                                    mSwipeRefresh.setRefreshing(false);
                                } else {
                                    msgList.clear();
                                    msgList.addAll(temp);
                                    msgAdaper.setFilter(etSearch.getText().toString(), msgList);
                                    mSwipeRefresh.setRefreshing(false);
                                }
                            }
                            break;
                        case -1:
                            String msg_failed = obj.optString("retMsg");
                            ToastUtils.show(MessageAty.this, msg_failed);
                            break;

                        case -2:
                            // The dialog ignores back presses and outside taps, so its single
                            // button is the only way on.
                            new NormalAlertDialog.Builder(MessageAty.this)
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
                                            Intent intent = new Intent(MessageAty.this, LoginActivity.class);
                                            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an
                                            // existing LoginActivity in the task, if there is one,
                                            // before showing it.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }).build().show();
                            break;
                    }
                }
            }
        }));
    }
}
