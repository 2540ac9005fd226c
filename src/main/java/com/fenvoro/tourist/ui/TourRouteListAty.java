/*
 * Lists a team's trips loaded from the server and opens an editor for adding one. getTrip posts
 * the team id held by MyApp and replaces the contents of the shared mRouteList with the parsed "d"
 * array, which the RecyclerView adapter displays. The action bar button starts SetRouteAty for a
 * result and passes the current list as text. When that screen returns RESULT_OK with a non-empty
 * "mRouteList" extra, getTrip runs again to reload.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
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
import com.fenvoro.tourist.ui.activity.SetRouteAty;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.MyActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TourRouteListAty extends BaseActivity {

    private ListRecyclerView list;            //路线列表
    private List<RouteListEntity> mRouteList; //路线列表数据
    private MyActionBar myActionbar;
    /**
     * This request code identifies the SetRouteAty launch when onActivityResult checks the
     * returned result.
     */
    private static final int REQUEST_TRIP = 30;
    private RouteListAdapter mRouteListAdapter; //路线列表适配器

    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_tour_route_publish);


        myActionbar = (MyActionBar)findViewById(R.id.myTitle);
        myActionbar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent mIntent = new Intent(TourRouteListAty.this,SetRouteAty.class);
               // The list is passed as its toString() text, not as JSON or parcelables.
               mIntent.putExtra("mRouteList",mRouteList.toString());
                startActivityForResult(mIntent, REQUEST_TRIP);
                // Plays the slide animation with the new screen entering from the right.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

         mRouteList = new ArrayList<RouteListEntity>();
         // The adapter shares mRouteList, so getTrip must update that list in place and then
         // notify the adapter.
         mRouteListAdapter = new RouteListAdapter(this, mRouteList);
         list = (ListRecyclerView) findViewById(R.id.list);
         list.setLayoutManager(new LinearLayoutManager(this));
         list.setAdapter(mRouteListAdapter);

        View emptyView = findViewById(R.id.emptyview);
        list.setEmptyView(emptyView);
 
        //从服务器获取行程
        loadingDialog();  
        // The loading dialog opened just above is closed at the start of the response callback,
        // before obj is checked, so a null response still closes it.
        getTrip();
    }

    
    /**
     * 从服务器获取行程
     */
    private void getTrip() {
         HashMap<String, String> params = new HashMap<>();
         // The team id comes from the app-wide MyApp instance, not from the launching Intent.
         params.put("teamID", MyApp.getInstance().getTsn());
         MyApp.post("GetTrip",
                      "GetTrip", params, new MyResponseListener(
                                  this, new VolleyCallback() {
                                       @Override
                                       public void onResponse(JSONObject obj) {
                                               dismissDialog();
                                                  if (obj != null) {
                                                   String result = obj.optString("d");
                                                    Log.e("result===>>>",result);
                                                    // optString never returns null, so a missing "d" is
                                                    // caught as "" and raises the generic error toast.
                                                    if (!result.isEmpty()) {
                                                      ArrayList<RouteListEntity> temp = new Gson().fromJson(result,
                                                               new TypeToken<List<RouteListEntity>>() {
                                                                  }.getType());
                                                         // Existing entries are replaced only when Gson
                                                         // yields a list. A null parse keeps the previously
                                                         // shown trips.
                                                         if (temp != null) {
                                                    mRouteList.clear();
                                                             mRouteList.addAll(temp);
                                                              mRouteListAdapter.notifyDataSetChanged();
                                                         }
                                                    }else {
                                                    String msg = TourRouteListAty.this.getString(R.string.generic_error);
                                                         ToastUtils.show(TourRouteListAty.this, msg);
                                                   }
                                                }
                                             }
                                     }));
                 }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // A cancelled result or any other request code skips the reload.
         if ((requestCode == REQUEST_TRIP) && (resultCode == RESULT_OK)) {
                String trip =  data.getExtras().getString("mRouteList");
                // The returned extra only acts as a signal and its content is never parsed. A
                // missing or empty value means there is nothing to reload.
                if (trip == null || trip.isEmpty()) {
                    return;
                }
               getTrip();
         }
         super.onActivityResult(requestCode, resultCode, data);
    }
}
