/*
 * Shows the user's trips in a pull-to-refresh list and lets them delete one trip, clear all trips
 * or open the screen that adds one. All three server calls (GetTrip, DeleTrip, DeleAllTrip) post
 * the token and user name held by MyApp. Each reply is handled the same way: retCode -1 shows the
 * server's message, 0 is success, -2 opens a blocking dialog that leads to the login screen, and
 * any other code is ignored. After a successful delete or clear the list is fetched again with
 * getTrip, and mRouteList is the one list that the fetch handler fills and the adapter shows.
 */
package com.fenvoro.tourist.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.RouteListAdapter;
import com.fenvoro.tourist.base.BaseFragment;
import com.fenvoro.tourist.d3dialog.D3AlertDialog;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.entity.RouteListEntity;
import com.fenvoro.tourist.rv.ListRecyclerView;
import com.fenvoro.tourist.ui.activity.LoginActivity;
import com.fenvoro.tourist.ui.activity.SetRouteAty;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Trip list tab; its bound views come from TeamFragment_ViewBinding, which also routes the clear
 * and publish icon clicks to cleanRoute and pubTrip.
 */
public class TeamFragment extends BaseFragment {
    @BindView(R.id.tv_content)
    AppCompatTextView tvContent;
    @BindView(R.id.iv_map_locate)
    ImageView ivMapLocate;
    @BindView(R.id.rv_route_list)
    ListRecyclerView rvRouteList;
    @BindView(R.id.swipe_refresh)
    TwinklingRefreshLayout mSwipeRefresh;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.iv_pub)
    ImageView ivPub;

    /**
     * Created once in init and given mRouteList; it must exist before onCreateView attaches the
     * delete listener to it.
     */
    private RouteListAdapter mRouteListAdapter;
    /**
     * Shared with the adapter and only changed in place with clear and addAll, followed by a
     * notify on that adapter; delRoute reads trip ids from it by adapter position.
     */
    private List<RouteListEntity> mRouteList;
    /**
     * Set when the views are bound and used in onDestroyView to null the view fields again.
     */
    Unbinder unbinder;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_team, container, false);
        // Binding has to happen before init, because init reads tvContent, ivMapLocate,
        // mSwipeRefresh, rvRouteList and mEmptyView right away.
        unbinder = ButterKnife.bind(this, view);
        init();
        // The loading dialog opened here is closed by dismissDialog at the start of the GetTrip
        // reply.
        loadingDialog();
        getTrip();
        // init has already built mRouteListAdapter, so the listener can be attached here; moving
        // this above init would hit a null adapter.
        mRouteListAdapter.setOnDelListener(new RouteListAdapter.onSwipeListener() {
            @Override
            public void onDel(final int pos) {
                // Asks for confirmation first; the left button closes the dialog without sending
                // anything.
                new D3AlertDialog
                        .Builder(_mActivity)
                        .setTitleText(getString(R.string.tip))
                        .setContentText(getString(R.string.del_team_cont))
                        .setRightButtonText(getString(R.string.ok))
                        .setTopIcon(R.mipmap.ic_del)
                        .setOnclickListener(new D3AlertDialog.DialogOnClickListener() {
                            @Override
                            public void clickLeftButton(View view) {

                            }

                            @Override
                            public void clickRightButton(View view) {
                                // delRoute reads mRouteList.get(pos), so an empty list would
                                // throw. Its reply reloads the list.
                                if (mRouteList != null && mRouteList.size() > 0) {
                                    delRoute(pos);
                                }
                            }
                        })
                        .build()
                        .show();
            }

            @Override
            public void onTop(int pos) {

            }
        });
        return view;
    }

    private void init() {
        // The shared header text and icon are set for this tab: the title shows the route list
        // string and the right icon becomes the clear-routes icon.
        tvContent.setText(R.string.route_list);
        ivMapLocate.setImageResource(R.mipmap.ic_clear_route);
        //加载进度条样式,类似于miui下拉刷新效果
        ProgressLayout header = new ProgressLayout(_mActivity);
        mSwipeRefresh.setHeaderView(header);
        //下拉尺寸代替下拉全部模式
        mSwipeRefresh.setFloatRefresh(true);
        //定义头部高度
        mSwipeRefresh.setHeaderHeight(100);
        //头部可展示的最大高度
        mSwipeRefresh.setMaxHeadHeight(150);
        // The refresh layout drives pull gestures on the route list.
        mSwipeRefresh.setTargetView(rvRouteList);

        //头部进度条动画的颜色
        header.setColorSchemeResources(R.color.colorAccent);
        //进入自动刷新
        mSwipeRefresh.startRefresh();
        //禁止上拉
        mSwipeRefresh.setEnableLoadmore(false);

        // A pull-down sends a new GetTrip; its reply calls finishRefreshing to stop the header
        // spinner.
        mSwipeRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getTrip();
            }
        });
        // The list and adapter are created here, and the empty view is shown by the list while
        // mRouteList has no items.
        mRouteList = new ArrayList<>();
        mRouteListAdapter = new RouteListAdapter(_mActivity, mRouteList);
        rvRouteList.setAdapter(mRouteListAdapter);
        rvRouteList.setEmptyView(mEmptyView);
    }

    @OnClick(R.id.iv_map_locate)
    void cleanRoute() {
        // With no trips there is nothing to clear, so no dialog opens; getTrip also disables this
        // icon in that case.
        if (mRouteList.size() == 0) return;
        new D3AlertDialog
                .Builder(_mActivity)
                .setTitleText(getString(R.string.team_title))
                .setContentText(getString(R.string.sel_route))
                .setRightButtonText(getString(R.string.ok))
                .setTopIcon(R.mipmap.ic_del)
                .setOnclickListener(new D3AlertDialog.DialogOnClickListener() {
                    @Override
                    public void clickLeftButton(View view) {

                    }

                    @Override
                    public void clickRightButton(View view) {
                        // As with delete, the clear's reply reloads the list.
                        clearTrip();
                    }
                })
                .build()
                .show();
    }

    @OnClick(R.id.iv_pub)
    void pubTrip() {
        // No result is read back; when the user returns, onResume fetches the trips again, so a
        // newly added trip appears.
        Intent intent = new Intent(_mActivity, SetRouteAty.class);
        _mActivity.startActivity(intent);
    }

    /***
     * 获取行程
     */
    private void getTrip() {
        HashMap<String, String> params = new HashMap<>();
        // The same two identity fields are sent with every request in this fragment.
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("GetTrip", "GetTrip",
                params, new MyResponseListener(_mActivity,
                        new VolleyCallback() {
                            @Override
                            public void onResponse(JSONObject obj) {
                                // The loading dialog is dismissed before any check, so it closes
                                // even for a null reply or after the view is gone.
                                dismissDialog();
                                // getView() is null once onDestroyView has run, so late replies
                                // change nothing.
                                if (obj != null && getView() != null) {
                                    // optInt yields 0 when "retCode" is missing or not a number,
                                    // so such a reply takes the success branch.
                                    int result = obj.optInt("retCode");
                                    String msgFailed;
                                    switch (result) {
                                        case -1:
                                            msgFailed = obj.optString("retMsg");
                                            ToastUtils.show(_mActivity, msgFailed);
                                            break;
                                        case 0:
                                            // An absent or null "retObj" is read as no trips.
                                            JSONArray jsonArray = obj.optJSONArray("retObj");
                                            // A missing array becomes "[]", which Gson parses into
                                            // an empty list and sends down the empty-list branch
                                            // below.
                                            String resObj = jsonArray == null ? "[]" : jsonArray.toString();
                                            if (!TextUtils.isEmpty(resObj)) {
                                                Gson gson = new Gson();
                                                ArrayList<RouteListEntity> temp = gson.fromJson(resObj, new TypeToken<List<RouteListEntity>>() {
                                                }.getType());
                                                // No trips: the clear icon is faded to 40% opacity
                                                // and disabled, the list is emptied and the refresh
                                                // header stops.
                                                if (temp.size() == 0) {
                                                    _mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ivMapLocate.setAlpha(0.4f);
                                                            ivMapLocate.setEnabled(false);
                                                            mRouteList.clear();
                                                            mSwipeRefresh.finishRefreshing();
                                                            mRouteListAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                    // Returning here skips the fill and sort below,
                                                    // which only apply when trips came back.
                                                    return;
                                                } else {
                                                    _mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Trips exist, so the clear icon is restored to full
                                                            // opacity and re-enabled.
                                                            ivMapLocate.setAlpha(1.0f);
                                                            ivMapLocate.setEnabled(true);
                                                        }
                                                    });
                                                }
                                                // Replaces the whole contents, so trips deleted on
                                                // the server drop out and no entry appears twice
                                                // across reloads.
                                                mRouteList.clear();
                                                mRouteList.addAll(temp);
                                                // newest first, by add time
                                                Collections.sort(mRouteList, new Comparator<RouteListEntity>() {
                                                    // Worked cases: o1 empty and o2 set gives 1 - 0 = 1,
                                                    // so o1 sorts after o2; both empty gives 0, keeping
                                                    // their relative order.
                                                    @Override
                                                    public int compare(RouteListEntity o1, RouteListEntity o2) {
                                                        // Routes with no add time go last, in their
                                                        // server order.
                                                        if (TextUtils.isEmpty(o2.getAddTime()) || TextUtils.isEmpty(o1.getAddTime())) {
                                                            return (TextUtils.isEmpty(o1.getAddTime()) ? 1 : 0) - (TextUtils.isEmpty(o2.getAddTime()) ? 1 : 0);
                                                        }
                                                        // Compares the add-time strings character by
                                                        // character in reverse, so for "b" and "a" the "b"
                                                        // trip comes first; this matches time order only
                                                        // when the strings share one fixed-width format.
                                                        return o2.getAddTime().compareTo(o1.getAddTime());
                                                    }
                                                });
                                                mSwipeRefresh.finishRefreshing();
                                                mRouteListAdapter.notifyDataSetChanged();
                                            }
                                            break;
                                        case -2:
                                            // Not cancelable by back or an outside tap, so the
                                            // user must press OK, which opens LoginActivity with
                                            // FLAG_ACTIVITY_CLEAR_TOP.
                                            new NormalAlertDialog.Builder(_mActivity)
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
                                                            Intent intent = new Intent(_mActivity, LoginActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                        }
                                                    })
                                                    .build()
                                                    .show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }));
    }

    /**
     * 删除单条行程
     */
    private void delRoute(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        // The trip is looked up by list position when the request is built; the id is turned into
        // a string by concatenating it with an empty string.
        params.put("tripID", mRouteList.get(position).getID() + "");
        MyApp.post("DeleTrip", "DeleTrip",
                params, new MyResponseListener(_mActivity,
                        new VolleyCallback() {
                            @Override
                            public void onResponse(JSONObject obj) {
                                // Unlike the other two replies, this one does not call
                                // dismissDialog; the delete flow opens no loading dialog of its
                                // own.
                                if (obj != null && getView() != null) {
                                    int result = obj.optInt("retCode");
                                    String msgFailed;
                                    switch (result) {
                                        case -1:
                                            msgFailed = obj.optString("retMsg");
                                            ToastUtils.show(_mActivity, msgFailed);
                                            break;
                                        case 0:
                                            // The list is reloaded once the trip is gone, so it
                                            // shows exactly the trips the server holds.
                                            getTrip();
                                            // Shown as soon as the delete succeeds, before the
                                            // reload's reply arrives.
                                            ToastUtils.show(_mActivity, getString(R.string.del_success));
                                            break;
                                        case -2:
                                            new NormalAlertDialog.Builder(_mActivity)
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
                                                            Intent intent = new Intent(_mActivity, LoginActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                        }
                                                    })
                                                    .build()
                                                    .show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }));
    }

    /**
     * 清空行程
     */
    private void clearTrip() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("DeleAllTrip", "DeleAllTrip",
                params, new MyResponseListener(_mActivity,
                        new VolleyCallback() {
                            @Override
                            public void onResponse(JSONObject obj) {
                                // Closes any loading dialog still open; clearing itself opens
                                // none.
                                dismissDialog();
                                if (obj != null && getView() != null) {
                                    int result = obj.optInt("retCode");
                                    String msgFailed;
                                    switch (result) {
                                        case -1:
                                            msgFailed = obj.optString("retMsg");
                                            ToastUtils.show(_mActivity, msgFailed);
                                            break;
                                        case 0:
                                            // The list is cleared locally, but the clear button is
                                            // not disabled here; the reply of the getTrip sent now
                                            // handles that.
                                            mRouteList.clear();
                                            mRouteListAdapter.notifyDataSetChanged();
                                            getTrip();
                                            ToastUtils.show(_mActivity, getString(R.string.clear_success));
                                            break;
                                        case -2:
                                            new NormalAlertDialog.Builder(_mActivity)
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
                                                            Intent intent = new Intent(_mActivity, LoginActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                        }
                                                    })
                                                    .build()
                                                    .show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the fragment resumes, so on first display both onCreateView and
        // this method send a GetTrip.
        getTrip();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This drops the view references. Network callbacks that arrive after this point find no
        // view and do nothing.
        unbinder.unbind();
    }

    /**
     * Takes no arguments; everything the fragment needs comes from MyApp and the server.
     */
    public static TeamFragment newInstance() {
        return new TeamFragment();
    }
}
