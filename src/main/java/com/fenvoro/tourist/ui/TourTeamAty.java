/*
 * Lists the tour team's members, with a search box that filters the list as the user types. Member
 * data comes from the AourMemberList request keyed by the team id. It is requested from onCreate
 * and again on every onResume, so a fresh launch sends two requests. Each reply replaces the
 * contents of the list shared with TourAdapter and applies the current search text again through
 * the adapter's filter. The cancel label turns blue while text changes and grey again once cancel
 * clears the search.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.TourAdapter;
import com.fenvoro.tourist.entity.VisitorEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TourTeamAty extends BaseActivity {
    private ListView list;
    private List<VisitorEntity> mTourTeams;
    private TourAdapter mTourAdapter;
    private ClearEditText et_search;
    private TextView tv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_tour_team);
        initView();
        // The loading dialog opens after initView has already sent the request; dismissDialog in
        // the reply closes it.
        loadingDialog();
    }

    private void initView() {
        et_search = (ClearEditText) findViewById(R.id.et_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        list = (ListView) findViewById(R.id.list);
        mTourTeams = new ArrayList<>();
        mTourAdapter = new TourAdapter(this, mTourTeams);
        list.setAdapter(mTourAdapter);
        // The ListView shows the empty view whenever the adapter reports no rows, including before
        // the first reply arrives.
        View emptyView = findViewById(R.id.emptyview);
        list.setEmptyView(emptyView);
        getTourMemberList();
        intiEditView();
    }

    private void intiEditView() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any text change, even deleting down to empty, turns cancel blue; only cancel()
                // sets it back to grey.
                tv_cancel.setTextColor(getResources().getColor(R.color.blue));
                // The adapter's Filter decides which rows are shown for the typed text.
                mTourAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void getTourMemberList() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("teamID", MyApp.getInstance().getTsn());
        MyApp.post("AourMemberList", "getTourMemberList", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    Log.e("TourMemberList-->>>>>", result);
                    if (result != null) {
                        // The TypeToken gives Gson the generic List<VisitorEntity> type, which a
                        // plain class literal cannot express. An empty "d" gives null and leaves
                        // the current list as it was.
                        ArrayList<VisitorEntity> temp = new Gson().fromJson(result, new TypeToken<List<VisitorEntity>>() {
                        }.getType());
                        if (temp != null) {
                            // The shared list is cleared and refilled in place because the adapter
                            // holds the same list instance; replacing the reference would leave
                            // the adapter stale. The search text, if any, filters it again.
                            mTourTeams.clear();
                            mTourTeams.addAll(temp);
                            mTourAdapter.notifyDataSetChanged();
                            mTourAdapter.getFilter().filter(et_search.getText());
                        }
                    } else {
                        String msg = getString(R.string.generic_error);
                        ToastUtils.show(TourTeamAty.this, msg);
                    }
                }
            }
        }));
    }

    /**
     * Refreshes the list on every return to this screen so that changes made elsewhere appear; on
     * first start this follows the request already sent from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getTourMemberList();
    }

    /**
     * Clearing the text fires onTextChanged, which resets the filter to show all members but also
     * turns cancel blue, so the grey colour is set afterwards to take effect.
     */
    public void cancel(View view) {
        if (view.getId() == R.id.tv_cancel) {
            et_search.setText("");
            et_search.clearFocus();
            tv_cancel.setTextColor(getResources().getColor(R.color.color_999));
        }
    }
}
