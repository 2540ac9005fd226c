/*
 * Lists the device's stored tracks and lets the user replay one or delete one on the server. At
 * start the list holds the last day's tracks, and the action bar opens a calendar that reloads one
 * whole day. Each query fills mRouteRecords, the same list the adapter shows, and then calls
 * notifyDataSetChanged, so the rows and the list change together. A tap asks for confirmation and
 * then starts RouteReplayActivity with that row's coordinates. A long press asks for confirmation,
 * posts the row's start and end times for deletion and, on success, removes the row.
 */
package com.fenvoro.tourist.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.RouteAdapter;
import com.fenvoro.tourist.bean.RouteEntity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.TimeUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.CalendarPopWindow;
import com.fenvoro.tourist.widget.MyActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RouteActivity extends BaseActivity {
    private ListView list;
    private RouteAdapter adapter;
    private MyActionBar myActionbar;
    /**
     * Shared with the adapter: rows are changed here in place and the adapter is then told to
     * refresh; the field is assigned only once, in initViews.
     */
    private List<RouteEntity> mRouteRecords;
    /**
     * Row index of the latest long press, read by the delete reply to pick the row to remove; -1
     * until the first long press.
     */
    private int currentSelectedIndex=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        // Called before initViews starts the first query; each query reply calls dismissDialog.
        loadingDialog();
        initViews();
    }

    private void initViews() {
        myActionbar = (MyActionBar) findViewById(R.id.myActionbar);
        myActionbar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickRouteDate();
            }
        });
        list = (ListView) findViewById(R.id.list);
        View emptyView=findViewById(R.id.emptyview);
        mRouteRecords = new ArrayList<RouteEntity>();
        // The adapter gets this very list, so the later clear and addAll calls are what it
        // displays.
        adapter = new RouteAdapter(this, mRouteRecords);
        list.setAdapter(adapter);
        // The empty view takes the list's place whenever the adapter reports no rows, for example
        // after a "d" of "null".
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Replay goes through a confirmation; position is final so the dialog's button can
                // still use it after onItemClick has returned.
                new AlertDialog.Builder(RouteActivity.this)
                        .setIcon(R.drawable.ic_info)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.replay_tip)
                        .setPositiveButton(R.string.replay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                routeReplay(position);
                            }
                        })
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create().show();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true marks the long press as handled, so the tap listener does not
                // also fire and open the replay dialog.
                do_delete(position);
                return true;
            }
        });

        // 24*60*60*1000 is 86,400,000 ms, one day, so the first query covers the last 24 hours up
        // to now.
        long start= TimeUtils.getCurrentTimeInLong()-24*60*60*1000;
        String starttime=TimeUtils.getTime(start,TimeUtils.DEFAULT_DATE_FORMAT);
        String endtime= TimeUtils.getCurrentTimeInString();
        searchRouteRecord(starttime,endtime);
    }

    private void pickRouteDate(){
        final CalendarPopWindow cw =new CalendarPopWindow(this);
        cw.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned day is widened to one second past midnight through 23:59:59, so a
                // day D is queried as "D 00:00:01" to "D 23:59:59".
                String selectDate=cw.getSelectedDay();
                String starttime=selectDate+" 00:00:01";
                String endtime=selectDate+" 23:59:59";
                searchRouteRecord(starttime, endtime);
                cw.dismiss();
            }
        });
        cw.setAnimationStyle(R.style.popWindow_animation);
        // Shown at the bottom of the route layout, centered horizontally, with no offset.
        cw.showAtLocation(findViewById(R.id.layout_route),
                Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
    }

    //查询历史轨迹记录
    private void searchRouteRecord(String starttime,String endtime){
        // Sends the device id and the time range; the reply's "d" is expected to be JSON text for
        // a list of RouteEntity.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tsn", MyApp.getInstance().getTsn());
        params.put("starttime", starttime);
        params.put("endtime", endtime);
        MyApp.post("GetTrajectoryLocation", "getRoute", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                // Dismissed before any check, so a null reply also ends the loading state and
                // leaves the rows untouched.
                dismissDialog();
                if (obj != null) {
                    String result = obj.optString("d");
                    Log.e("searchRouteRecord:", result);
                    if (!TextUtils.isEmpty(result)) {
                        // The rows are cleared before parsing, so a "d" of "null" leaves an empty
                        // list and the empty view.
                        mRouteRecords.clear();
                        // Gson returns null for the text "null", so that "d" reaches the null
                        // branch below; a missing or empty "d" shows the error instead. Malformed
                        // JSON would throw.
                        ArrayList<RouteEntity> temp = new Gson().fromJson(result, new TypeToken<List<RouteEntity>>() {}.getType());
                        if(temp==null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        mRouteRecords.addAll(temp);
                        // An empty array parses to an empty list: the rows stay empty and a
                        // no-data toast explains why.
                        if(mRouteRecords.size()==0){
                            String msg =getString(R.string.no_route_data);
                            ToastUtils.show(RouteActivity.this,msg);
                        }
                    } else {
                        // A missing or empty "d" keeps the previous rows and only reports the
                        // error.
                        String msg =getString(R.string.generic_error);
                        ToastUtils.show(RouteActivity.this, msg);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }

    /**
     * Starts the replay screen with the row's coordinates in the "route" string of a "routeReplay"
     * bundle and the device id as "tsn", the extras RouteReplayActivity reads; a row without
     * coordinates opens nothing.
     */
    private void routeReplay(int position){
        Intent intent=new Intent(this,RouteReplayActivity.class);
        Bundle bundle=new Bundle();
        String coordinates=mRouteRecords.get(position).getCoordinates();
        if(coordinates==null||coordinates.isEmpty())
            return;
        bundle.putString("route", coordinates);
        intent.putExtra("routeReplay", bundle);
        intent.putExtra("tsn", MyApp.getInstance().getTsn());
        startActivity(intent);
    }

    //删除路线
    private void do_delete(final int index) {
        // Kept in a field for the delete reply, which arrives after this method and its dialog are
        // gone.
        currentSelectedIndex=index;
        new AlertDialog.Builder(this).setTitle(R.string.tip)
                .setIcon(R.drawable.ic_warning)
                .setMessage(R.string.sure2_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The row's start and end times are what identify the track to the server.
                        String starttime = mRouteRecords.get(index).getStartTime();
                        String endtime = mRouteRecords.get(index).getEndTime();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("tsn", MyApp.getInstance().getTsn());
                        params.put("starttime", starttime);
                        params.put("endtime", endtime);
                        MyApp.post("DeleteTrack", "deleteroute", params, new MyResponseListener(RouteActivity.this, new VolleyCallback() {
                            @Override
                            public void onResponse(JSONObject obj) {
                                dismissDialog();
                                if (obj != null) {
                                    String result = obj.optString("d");
                                    // Only this exact reply text counts as success; any other
                                    // text, including an empty "d", shows the failure toast and
                                    // keeps the row.
                                    if(TextUtils.equals("删除成功",result)) {
                                        mRouteRecords.remove(currentSelectedIndex);
                                        adapter.notifyDataSetChanged();
                                        // The server's own success text is the toast shown after
                                        // the row is removed.
                                        ToastUtils.show(RouteActivity.this,result);
                                    }
                                    else{
                                        String msg =getString(R.string.failure);
                                        ToastUtils.show(RouteActivity.this, msg);
                                    }
                                }
                            }
                        }));
                        // The dialog closes right after the post; the delete result arrives later
                        // through the callback.
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }
}
