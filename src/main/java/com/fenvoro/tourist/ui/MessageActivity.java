/*
 * Shows a list of messages for this device, fetched from the server and bound to a RecyclerView
 * through a CommonRcvAdapter. The activity owns one list, data, which the adapter shares. getMsg
 * clears and refills that list in place and then notifies the adapter. The first fetch runs one
 * second after setup. A load-more pull fetches again after three seconds, while a pull-to-refresh
 * only stops its spinner after three seconds.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.MessageEntity;
import com.fenvoro.tourist.item.TextItem;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kale.adapter.CommonRcvAdapter;
import kale.adapter.item.AdapterItem;
import kale.adapter.util.IAdapter;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private MaterialRefreshLayout materialRefreshLayout;

    /**
     * Created once in setupRecyclerView and handed to the adapter. Later updates go through
     * clear/addAll rather than a new list, so the adapter keeps seeing the same instance.
     */
    private List<MessageEntity> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_message);
        // Shown before the first request. It is dismissed in getMsg's callback once a reply
        // arrives.
        loadingDialog();
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        setupRecyclerView(mRecyclerView);

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        // Load-more is turned on, and any load-more indicator is stopped at start.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.finishRefreshLoadMore();

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // A refresh only finishes the spinner after three seconds and fetches nothing.
                // onfinish then shows the success toast.
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        materialRefreshLayout.finishRefresh();
                    }
                }, 3000);
            }

            @Override
            public void onfinish() {
                String msg = getString(R.string.refresh_success);
                ToastUtils.show(MessageActivity.this, msg);
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // After three seconds this starts a new fetch, stops the indicator, and shows the
                // no-more-data toast at once, without waiting for the reply.
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMsg();
                        materialRefreshLayout.finishRefreshLoadMore();
                        String msg = getString(R.string.no_more_data);
                        ToastUtils.show(MessageActivity.this, msg);
                    }
                }, 3000);
            }
        });
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getAdapter(null));

        // The adapter is built with null and then given this list through IAdapter.setData. From
        // then on, changes to data show up after notifyDataSetChanged.
        data = new ArrayList<>();
        ((IAdapter)mRecyclerView.getAdapter()).setData(data);
        mRecyclerView.getAdapter().notifyDataSetChanged();

        // Delays the first fetch by one second after setup.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMsg();
            }
        }, 1000);
    }

    private void getMsg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("CodeMachine", MyApp.getInstance().getTsn());

        // The device code sent is MyApp's getTsn value. Replies go to the callback below, which
        // also closes the loading dialog.
        MyApp.post("TourGetAlarm4MNew", "getmessage", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    if (result != null) {
                        Type listType = new TypeToken<List<MessageEntity>>() {
                        }.getType();
                        // The "d" field is parsed as a JSON array of MessageEntity. If the parse
                        // gives null, the list already shown stays as it is. Otherwise its
                        // contents are fully replaced.
                        ArrayList<MessageEntity> temp = new Gson().fromJson(result, listType);
                        if (temp != null) {
                            data.clear();
                            data.addAll(temp);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    } else {
                        String msg = MessageActivity.this.getString(R.string.generic_error);
                        ToastUtils.show(MessageActivity.this, msg);
                    }
                }
            }
        }));
    }

    private CommonRcvAdapter<MessageEntity> getAdapter(List<MessageEntity> data) {
        return new CommonRcvAdapter<MessageEntity>(data) {

            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                // Every row uses a TextItem whatever the type, so the list has a single row
                // layout.
                return new TextItem();
            }
        };
    }

}
