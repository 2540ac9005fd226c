/*
 * Shows the user's electronic fences in a pull-to-refresh list, marks the one the server reports
 * as active, and lets the user switch the active fence or open a fence's map screen. Loading
 * chains two requests: getFenceList parses the fences into mSafezoneEntity, then getId fetches the
 * active fence ID, and only then are the fences copied into mSafezone, the list the adapter draws.
 * The row binder compares each fence ID with the shared id field, so id must be set before the
 * adapter is notified. A successful switch reruns the same chain, so the checkboxes follow the
 * server.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.entity.SafezoneEntity;
import com.fenvoro.tourist.rv.CommonAdapter;
import com.fenvoro.tourist.rv.ListRecyclerView;
import com.fenvoro.tourist.rv.OnItemClickListener;
import com.fenvoro.tourist.rv.ViewHolder;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 说明： 电子栅栏管理页面
 */

public class FenceListAty extends BaseActivity {
    private ListRecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; it is only changed through clear/addAll followed by
     * notifyDataSetChanged, so the adapter keeps the same list object.
     */
    private List<SafezoneEntity> mSafezone;
    private CommonAdapter mSafeZoneAdapter;
    /**
     * Fences parsed by the latest list request, held here until getId has the active ID and copies
     * them into mSafezone.
     */
    private List<SafezoneEntity> mSafezoneEntity;
    private View mEmptyView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * ID of the fence the server reports as active; it is 0 until getId gets a reply, and also 0
     * when the reply's "d" is not a number, since optInt falls back to 0.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_fence_list);
        initView();
        // The first load goes through the same request chain as pull-to-refresh.
        getFenceList();
    }

    private void initView() {
        recyclerView = (ListRecyclerView) findViewById(R.id.rv_zone);
        mEmptyView = findViewById(R.id.empty_view);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // A pull reloads through getFenceList; the spinner is stopped in the response handlers
        // once the list has been replaced.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFenceList();
            }
        });
        mSafezone = new ArrayList<>();
        // Binds one fence per row: the name, an alarm-type label and a checkbox ticked only for
        // the active fence.
        mSafeZoneAdapter = new CommonAdapter<SafezoneEntity>(this, mSafezone, R.layout.item_fence) {
            @Override
            public void convert(ViewHolder holder, final SafezoneEntity safezoneEntity) {
                TextView tv_efname = holder.getView(R.id.tv_efname);
                TextView tv_eftype = holder.getView(R.id.tv_eftype);
                CheckBox mCheckBox = holder.getView(R.id.id_checkBox);
                final String sName = safezoneEntity.getEFNAME();
                final String type = safezoneEntity.getEPState();
                final String vertice = safezoneEntity.getLoandLastr();
                final int sId = safezoneEntity.getID();
                tv_efname.setText(sName);
                // The state code picks the label: "0" gives the out label, "1" the in label, and
                // any other value the both label.
                switch (type) {
                    case "0":
                        tv_eftype.setText(R.string.safezone_alarm_out);
                        break;
                    case "1":
                        tv_eftype.setText(R.string.safezone_alarm_in);
                        break;
                    default:
                        tv_eftype.setText(R.string.safezone_alarm_both);
                        break;
                }
                // The values are captured as finals, so a click sends the fence this row was bound
                // to.
                mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //发送请求 切换生效的电子栅栏
                        UpdateFenceid(type, sName, vertice, sId);
                    }
                });
                // The checkbox is set on every bind because holders are reused; without the else
                // branch a recycled row could keep another fence's tick.
                if (sId == id) {
                    mCheckBox.setChecked(true);
                } else {
                    mCheckBox.setChecked(false);
                }
            }
        };
        recyclerView.setEmptyView(mEmptyView);
        recyclerView.setAdapter(mSafeZoneAdapter);
        recyclerView.setHasFixedSize(true);
        // A row tap opens FenceAty with that fence's coordinate string under "verticesStr";
        // position indexes mSafezone, the adapter's list.
        mSafeZoneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                Intent intent = new Intent(FenceListAty.this, FenceAty.class);
                intent.putExtra("verticesStr", mSafezone.get(position).getLoandLastr());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    /**
     * 设置生效的电子栅栏
     * loandlastr 坐标集合
     * listID 电子栅栏ID
     */
    private void UpdateFenceid(String type, String sName, String vertice, int sId) {

        // Sends the chosen fence's state code, name, coordinates and ID as text (ID 7 becomes
        // "7"), together with the token and user name kept in MyApp.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        params.put("type", type);
        params.put("title", sName);
        params.put("loandlastr", vertice);
        params.put("listID", sId + "");
        MyApp.post("UpdateRailAllAour", "UpdateRailAllAour", params,
                new MyResponseListener(FenceListAty.this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj != null) {
                            String result = obj.optString("d");
                            // Only a "d" of "成功" is acted on; other replies change nothing on
                            // screen.
                            switch (result) {
                                case "成功":
                                    String msg = FenceListAty.this.getString(R.string.set_success);
                                    ToastUtils.show(FenceListAty.this, msg);
                                    // The reload fetches both the list and the active ID again, so
                                    // the checkboxes now mirror the server's choice.
                                    getFenceList();
                                    break;
                            }
                        }
                    }
                }));
    }

    /**
     * 获取电子栅栏列表
     */
    private void getFenceList() {
        // Requests the user's fences; "d" carries the list as JSON text, which Gson turns into
        // SafezoneEntity objects.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GetElectronicFenceList", "GetElectronicFenceList", params,
                new MyResponseListener(FenceListAty.this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj != null) {
                            String result = obj.optString("d");
                            Log.e("GET_FENCE_LIST===>>>", result + "");

                            if (null != result) {
                                mSafezoneEntity = new Gson().fromJson(
                                        result, new TypeToken<List<SafezoneEntity>>() {
                                        }.getType());
                                // An empty list, or a null from Gson, clears the screen at once,
                                // as there is no active fence to look up; otherwise showing the
                                // list waits on getId.
                                if (mSafezoneEntity == null || mSafezoneEntity.size() == 0) {
                                    mSafezone.clear();
                                    mSafeZoneAdapter.notifyDataSetChanged();
                                    mSwipeRefresh.setRefreshing(false);
                                } else {
                                    getId();
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Fetches the active fence ID and then publishes mSafezoneEntity; it is called only after
     * getFenceList has parsed a non-empty list.
     */
    private void getId() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GetElectronicFenceNow", "GetElectronicFenceNow", params,
                new MyResponseListener(FenceListAty.this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj != null) {
                            // id is written before notifyDataSetChanged so the rebinds tick the
                            // right row.
                            id = obj.optInt("d");
                            mSafezone.clear();
                            mSafezone.addAll(mSafezoneEntity);
                            mSafeZoneAdapter.notifyDataSetChanged();
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSafezone.clear();
        mSafeZoneAdapter = null;
    }

}
