/*
 * Loads the trips tied to this device and shows them in a recycler list, with an empty view when
 * there are none. onCreate wires the adapter to mRouteList, shows the loading dialog and posts the
 * query. The reply dismisses the dialog and, when "d" parses to a list, replaces the rows in
 * place.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.support.v7.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.RouteListAdapter;
import com.fenvoro.tourist.entity.RouteListEntity;
import com.fenvoro.tourist.rv.ListRecyclerView;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RouteListAty extends BaseActivity {
    private RouteListAdapter mRouteListAdapter;
    private ListRecyclerView list;
    /**
     * The adapter holds this same list, so rows are replaced with clear and addAll followed by a
     * refresh.
     */
    private List<RouteListEntity> mRouteList;
    private static final int REQUEST_TRIP = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_route_publish);
        mRouteList =new ArrayList<RouteListEntity>();
        mRouteListAdapter=new RouteListAdapter(this,mRouteList);
        list=(ListRecyclerView)findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mRouteListAdapter);
        View emptyView=findViewById(R.id.emptyview);
        list.setEmptyView(emptyView);
        // Called before the query starts; the query's reply calls dismissDialog.
        loadingDialog();
        getTrip();
    }

    private void getTrip() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The device id from MyApp is sent under the key "CodeMachine", not "tsn" as in the route
        // queries.
        params.put("CodeMachine", MyApp.getInstance().getTsn());
        MyApp.post("TourGetTrip", "TourGetTrip", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                // Dismissed first, so a null reply still ends the loading state and changes
                // nothing else.
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    Log.e("result===>>>", ""+result);
                    if (!result.isEmpty()) { // an empty or missing "d" is a failure
                        ArrayList<RouteListEntity> temp = new Gson().fromJson(result, new TypeToken<List<RouteListEntity>>() {}.getType());
                        // The current rows are replaced only when parsing yields a list. A null
                        // result, such as from a "d" of "null", leaves the previous rows on screen
                        // without a refresh.
                        if (temp != null) {
                            mRouteList.clear();
                            mRouteList.addAll(temp);
                            mRouteListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg =getString(R.string.generic_error);
                        ToastUtils.show(RouteListAty.this, msg);
                    }
                }
            }
        }));
    }
}
