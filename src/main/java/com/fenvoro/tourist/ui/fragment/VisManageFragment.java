/*
 * Shows the current team's visitors, lets the user search them, remove one, dismiss the whole
 * team, or add one by scanning a code. The list is fetched from the server with the
 * "AourMemberList" request on view creation, pull-to-refresh, each resume, clearing the search box
 * and a successful scan. Deletions and the team dismissal are also server posts, and the local
 * list changes only in their success branches. mVisitor holds the loaded members, while
 * filterDateList holds what the search shows and is what delete positions refer to once a search
 * has run. Every server reply is switched on retCode: 0 is success, -1 toasts retMsg, and -2 shows
 * a blocking dialog that leads to LoginActivity.
 */
package com.fenvoro.tourist.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.VisitorAdapter;
import com.fenvoro.tourist.base.BaseFragment;
import com.fenvoro.tourist.d3dialog.D3AlertDialog;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.entity.VisitorEntity;
import com.fenvoro.tourist.rv.ListRecyclerView;
import com.fenvoro.tourist.ui.activity.CaptureActivity;
import com.fenvoro.tourist.ui.activity.LoginActivity;
import com.fenvoro.tourist.ui.view.ClearEditText;
import com.fenvoro.tourist.utils.CharacterParser;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PinyinComparator;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisManageFragment extends BaseFragment {
    @BindView(R.id.iv_map_locate)
    ImageView ivMapLocate;
    @BindView(R.id.tv_content)
    AppCompatTextView tvContent;
    @BindView(R.id.list_vis)
    ListRecyclerView mRvVisitor;
    @BindView(R.id.swipe_refresh)
    TwinklingRefreshLayout mSwipeRefresh;
    /**
     * Bound to the list below through setEmptyView in init, so it appears whenever the list has no
     * rows.
     */
    @BindView(R.id.empty_view)
    View mEmptyView;//空列表视图
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; the bound view
     * fields must not be used after that.
     */
    Unbinder unbinder;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.et_search)
    ClearEditText etSearch;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    private VisitorAdapter mAdapter;
    /**
     * Members as last loaded from the server. It is created once in init and only changed in place
     * (clear, addAll, remove, sort), so the adapter built over it and the notify calls keep
     * referring to the same list object.
     */
    private List<VisitorEntity> mVisitor;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Rows shown after the last search. It is null until the search text first changes, and for an
     * empty query it is the very same list object as mVisitor, not a copy.
     */
    private List<VisitorEntity> filterDateList;
    /**
     * Request code for the scanner activity, matched in onActivityResult.
     */
    private static final int REQUEST_VISITOR = 1;


    public VisManageFragment() {
    }

    public static VisManageFragment newInstance() {
        return new VisManageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment framework attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_tab_vis,
                container, false);
        // Binding must happen before init() and intiEditView(), which use the bound views at once;
        // the Unbinder is kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        init();
        intiEditView();
        // Shows the loading dialog that the first list reply closes through dismissDialog.
        loadingDialog();
        getTourMemberList();
        // The adapter reports a swipe-delete by row position, and this listener confirms it in a
        // dialog before any server call.
        mAdapter.setOnDelListener(new VisitorAdapter.onSwipeListener() {
            @Override
            public void onDel(final int pos) {

                // 删除游客
                new D3AlertDialog.Builder(_mActivity)
                        .setTitleText(getString(R.string.del_dev_title))
                        .setContentText(getString(R.string.del_dev_cont))
                        .setRightButtonText(getString(R.string.ok))
                        .setTopIcon(R.mipmap.ic_del_dev)
                        .setOnclickListener(new D3AlertDialog.DialogOnClickListener
                                () {
                            @Override
                            public void clickLeftButton(View view) {
                            }

                            @Override
                            public void clickRightButton(View view) {
                                // Once any text has been typed, filterDateList is non-null, and
                                // clearing the box makes it the same object as mVisitor, so this
                                // branch is also taken for deletes in the unfiltered list.
                                // delfilterVisitor reads the member ID from filterDateList before
                                // the search text is cleared, and clearing the text then runs the
                                // TextWatcher, which rebuilds the filter and reloads the list.
                                if (filterDateList != null && filterDateList.size() > 0) {
                                    delfilterVisitor(pos);
                                    etSearch.setText("");
                                    etSearch.clearFocus();
                                } else if (mVisitor.size() > 0) {
                                    delVisitor(pos);
                                }
                            }
                        }).build().show();
            }
        });
        return view;

    }

    private void init() {
        // The title and the top-right icon are set in code; that icon is the dismiss-team button
        // handled by dismiss().
        tvContent.setText("游客管理");
        ivMapLocate.setImageResource(R.mipmap.ic_clear_dev);
        ProgressLayout header = new ProgressLayout(_mActivity);
        mSwipeRefresh.setHeaderView(header);
        mSwipeRefresh.setFloatRefresh(true); // 浮动刷新 . 不加这句话视图会跟随列表一起滚动
        // Header height 50 with a maximum pull of 100, in the units TwinklingRefreshLayout uses.
        mSwipeRefresh.setHeaderHeight(50);
        mSwipeRefresh.setMaxHeadHeight(100);
        mSwipeRefresh.setTargetView(mRvVisitor); // 设置跟随返回头部的视图
        header.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefresh.startRefresh(); //一开始自动刷新
        // Only pull-down is used, since the server returns the whole list in one reply.
        mSwipeRefresh.setEnableLoadmore(false);// 关闭加载模式
        mSwipeRefresh.setOnRefreshListener(new RefreshListenerAdapter() { // 下拉刷新
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-down reloads the full list; the success reply calls finishRefreshing to
                // stop the indicator.
                getTourMemberList();
            }
        });
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // 初始化数据
        mVisitor = new ArrayList<>();
        java.util.Collections.sort(mVisitor, pinyinComparator);// 根据a-z进行排序源数据
        // The adapter is built over mVisitor. Loads and deletes later change mVisitor and then
        // call notifyDataSetChanged or notifyItemRemoved on this adapter.
        mAdapter = new VisitorAdapter(_mActivity, mVisitor);
        mRvVisitor.setHasFixedSize(true);
        mRvVisitor.setAdapter(mAdapter);
        //列表为空时显示的view
        mRvVisitor.setEmptyView(mEmptyView);


    }

    /**
     * Bound to the top-right icon set in init. getTourMemberList dims and disables it when the
     * server returns no members.
     */
    @OnClick(R.id.iv_map_locate)
    void dismiss() {
        // With no members loaded, the tap does nothing and no dialog appears.
        if (mVisitor.size() != 0) {

            // 解散当前组队
            new D3AlertDialog.Builder(_mActivity)
                    .setTitleText(getString(R.string.dismiss_team_title))
                    .setContentText(getString(R.string.dismiss_team_content))
                    .setRightButtonText(getString(R.string.ok))
                    .setTopIcon(R.mipmap.ic_dismiss)
                    .setOnclickListener(new D3AlertDialog.DialogOnClickListener
                            () {
                        @Override
                        public void clickLeftButton(View view) {
                        }

                        @Override
                        public void clickRightButton(View view) {
                            // Runs only after the user confirms with the right button; the left
                            // button does nothing.
                            disMissTeam();
                        }
                    }).build().show();


        }
    }

    @OnClick(R.id.iv_add)
    void addVisitor() {
        // The scanner is started by onSucceed once the camera permission is granted (at once when
        // it already is); a refusal only shows a hint.
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA)
                .callback(permissionListener)
                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 这样避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(_mActivity, rationale).show();
                    }
                }).start();

    }

    /**
     * Asks the server to dismiss the whole team for the logged-in user. The token and user name
     * come from the application object, as in the other requests here.
     */
    private void disMissTeam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("DelGrpTeam", "DelGrpTeam", params, new MyResponseListener(_mActivity,
                new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // The reply can arrive after the view is destroyed. getView() is then null
                        // and the reply is ignored, so no bound view is touched after unbind.
                        if (obj != null && getView() != null) {
                            // optInt gives 0 when retCode is missing or not a number, so such a
                            // reply takes the success branch. Codes other than -2, -1 and 0 fall
                            // through and are ignored.
                            int result = obj.optInt("retCode");
                            switch (result) {
                                case -2:
                                    // -2 is treated as an invalid session. The dialog can't be
                                    // cancelled or dismissed by touching outside, so its only way
                                    // out is the button that opens LoginActivity.
                                    new NormalAlertDialog.Builder(_mActivity)
                                            .setTitleVisible(true).setTitleText(getString(R.string.safe_tip))
                                            .setTitleTextColor(R.color.dia_title_color)
                                            .setContentText(getString(R.string.msg_invalid))
                                            .setContentTextColor(R.color.dia_content_color)
                                            .setSingleMode(true).setSingleButtonText(getString(R.string.ok))
                                            .setSingleButtonTextColor(R.color.white)
                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                            .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                                @Override
                                                public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(_mActivity, LoginActivity.class);
                                                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing
                                                    // LoginActivity, if one is already in the task,
                                                    // instead of stacking a second one.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                            }).build().show();

                                    break;

                                case -1:
                                    String msgFailed = obj.optString("retMsg");
                                    ToastUtils.show(_mActivity, msgFailed);
                                    break;

                                case 0:
                                    // Only the local list is emptied; the locate button stays
                                    // enabled until the next list load disables it.
                                    mVisitor.clear();
                                    mAdapter.notifyDataSetChanged();
                                    ToastUtils.show(_mActivity, getString(R.string.dismiss_success));
                                    break;
                            }
                        }
                    }
                }));
    }

    /**
     * Filters as the user types and resets everything when the box becomes empty.
     */
    private void intiEditView() {
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The cancel text turns the accent colour on any change and goes back to gray only
                // in the empty-text branch below.
                tvCancel.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorAccent));
                filterData(s.toString());
                // The cancel click listener is set again on every keystroke; setOnClickListener
                // replaces the previous one, so only one is ever active.
                onCancel();
                String tsn = s.toString();
                // An empty box, whether from the user deleting text or from setText(""), hides the
                // keyboard and reloads the full list from the server.
                if (TextUtils.isEmpty(tsn)) {
                    hideSoftInput(_mActivity);
                    getTourMemberList();
                    etSearch.clearFocus();
                    tvCancel.setTextColor(ContextCompat.getColor(_mActivity, R.color.gray_light));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Cancel reloads from the server and then clears the box. Clearing the box runs the
     * TextWatcher above, whose empty-text branch loads the list once more.
     */
    private void onCancel() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTourMemberList();
                etSearch.setText("");
                etSearch.clearFocus();
                tvCancel.setTextColor(ContextCompat.getColor(_mActivity, R.color.gray_light));
            }
        });
    }

    // 根据输入框中的值来过滤数据并更新ListView
    private void filterData(String filterStr) {
        // A new list object is made on each call, so the list from the previous search is never
        // changed by this one.
        filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty query makes filterDateList the same object as mVisitor, so the sort below
            // reorders mVisitor itself by pinyin. That replaces the newest-located-first order
            // until the next load.
            filterDateList = mVisitor;
        } else {
            filterDateList.clear();
            for (VisitorEntity sortModel : mVisitor) {
                // Matching is case-insensitive: both the query and the name are lowercased.
                String filterString = filterStr.toLowerCase();
                String tsn = sortModel.getAourTsn().toLowerCase();
                // A member matches when the string characterParser.getSelling gives for its
                // lowercased name starts with the query, or when the name contains the query. For
                // example, the query "Ab" becomes "ab" and matches the name "xAbc" through
                // contains.
                if (characterParser.getSelling(tsn).startsWith(filterString)
                        || tsn.contains(filterString)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        java.util.Collections.sort(filterDateList, pinyinComparator);
        // The adapter is handed the filtered list, so row positions from the swipe listener now
        // index filterDateList.
        mAdapter.updateListView(filterDateList);
    }

    // 获取游客列表
    private void getTourMemberList() {
        // The same token and user name parameters are sent by every request in this class.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        MyApp.post("AourMemberList", "AourMemberList", params, new MyResponseListener(_mActivity,
                new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // Called before the view check, so the loading dialog is closed even when
                        // the view is already gone.
                        dismissDialog();
                        // Replies that arrive after onDestroyView are dropped, because the bound
                        // views are unbound by then.
                        if (obj != null && getView() != null) {
                            int result = obj.optInt("retCode");

                            switch (result) {
                                case 0:
                                    // When retCode is 0, an absent or null retObj is read as
                                    // no members.
                                    JSONArray jsonArray = obj.optJSONArray("retObj");
                                    String resObj = jsonArray == null ? "[]" : jsonArray.toString();
                                    Log.e("resObj ===>> ", resObj);
                                    if (!TextUtils.isEmpty(resObj)) {
                                        // Gson builds the VisitorEntity list from the JSON array
                                        // text; a "[]" reply gives an empty list.
                                        ArrayList<VisitorEntity> temp = new Gson().fromJson(resObj,
                                                new TypeToken<List<VisitorEntity>>() {
                                                }.getType()); //解析json

                                        // An empty team disables the dismiss button at 40%
                                        // opacity, so dismiss() can't be reached through it until
                                        // members exist again.
                                        if (temp.size() == 0) {
                                            // 列表为空时禁用定位按钮
                                            _mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ivMapLocate.setAlpha((float) 0.4);
                                                    ivMapLocate.setEnabled(false);
                                                    mVisitor.clear();
                                                    mSwipeRefresh.finishRefreshing();
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        } else {
                                            // Only the button change is posted here; the list is
                                            // replaced and sorted on the thread running this
                                            // callback.
                                            _mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ivMapLocate.setAlpha((float) 1.0);  //设置不透明度
                                                    ivMapLocate.setEnabled(true);
                                                }
                                            });
                                            // The old members are cleared first, so a reload
                                            // replaces the list instead of adding duplicate
                                            // entries.
                                            mVisitor.clear(); //添加数据前清空数据
                                            mVisitor.addAll(temp);
                                            // Orders by last location time, newest first, by
                                            // comparing the strings in reverse. Entries with no
                                            // time go last and keep their relative order, since
                                            // Collections.sort is stable.
                                            Collections.sort(mVisitor, new Comparator<VisitorEntity>() {
                                                @Override
                                                public int compare(VisitorEntity o1, VisitorEntity o2) {
                                                    if (!TextUtils.isEmpty(o2.getLastLocTime()) && !TextUtils.isEmpty(o1.getLastLocTime())) {
                                                        return o2.getLastLocTime().compareTo(o1.getLastLocTime());
                                                    }
                                                    // When at least one time is empty, the result is (o1
                                                    // empty ? 1 : 0) minus (o2 empty ? 1 : 0). If o1 has
                                                    // a time and o2 has none, that is 0 - 1 = -1, so o1
                                                    // sorts first; if both are empty, it is 0 and their
                                                    // order is kept.
                                                    return (TextUtils.isEmpty(o1.getLastLocTime()) ? 1 : 0) - (TextUtils.isEmpty(o2.getLastLocTime()) ? 1 : 0);
                                                }
                                            });
                                            // The refresh indicator is stopped only in the success
                                            // branch; for -1 and -2 replies this method doesn't
                                            // stop it.
                                            mSwipeRefresh.finishRefreshing(); //关闭下拉刷新
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    break;

                                // The server's own message is toasted as is.
                                case -1:
                                    String msgFailed = obj.optString("retMsg");
                                    ToastUtils.show(_mActivity, msgFailed);
                                    break;

                                // Same invalid-session handling as in disMissTeam: a dialog that
                                // can't be cancelled, whose button opens LoginActivity.
                                case -2:

                                    new NormalAlertDialog.Builder(_mActivity)
                                            .setTitleVisible(true).setTitleText(getString(R.string.safe_tip))
                                            .setTitleTextColor(R.color.dia_title_color)
                                            .setContentText(getString(R.string.msg_invalid))
                                            .setContentTextColor(R.color.dia_content_color)
                                            .setSingleMode(true).setSingleButtonText(getString(R.string.ok))
                                            .setSingleButtonTextColor(R.color.white)
                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                            .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                                @Override
                                                public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(_mActivity, LoginActivity.class);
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

    /**
     * 删除游客
     */

    private void delVisitor(final int position) {
        // Deletes the member at a position in mVisitor. It is used only before any search has run.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        // The member ID is read when the request is sent, not when the reply arrives, so it names
        // the row the user swiped. The "+ \"\"" turns the ID into a String for the parameter map.
        params.put("MemberID", mVisitor.get(position).getId() + "");
        MyApp.post("DelAourMember", "DelAourMember", params, new MyResponseListener(_mActivity,
                new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj != null && getView() != null) {
                            int result = obj.optInt("retCode");
                            switch (result) {
                                case 0:
                                    // The index is checked again because the list can be cleared
                                    // or reloaded by another request while this one is in flight.
                                    // If it is now out of range, the failure toast is shown even
                                    // though the server reported success.
                                    if (position >= 0 && position < mVisitor.size()) {
                                        mVisitor.remove(position);
                                        // notifyItemRemoved animates the removal of just this row,
                                        // without rebinding the whole list.
                                        mAdapter.notifyItemRemoved(position);//通知演示更新
                                        ToastUtils.show(_mActivity, getString(R.string.del_success));

                                    } else {
                                        String msg = getString(R.string.del_failed);
                                        ToastUtils.show(_mActivity, msg);

                                    }
                                    break;

                                case -1:
                                    String msgFailed = obj.optString("retMsg");
                                    ToastUtils.show(_mActivity, msgFailed);
                                    break;

                                case -2:

                                    new NormalAlertDialog.Builder(_mActivity)
                                            .setTitleVisible(true).setTitleText(getString(R.string.safe_tip))
                                            .setTitleTextColor(R.color.dia_title_color)
                                            .setContentText(getString(R.string.msg_invalid))
                                            .setContentTextColor(R.color.dia_content_color)
                                            .setSingleMode(true).setSingleButtonText(getString(R.string.ok))
                                            .setSingleButtonTextColor(R.color.white)
                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                            .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                                @Override
                                                public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(_mActivity, LoginActivity.class);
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


    /**
     * Deletes the member at a position in the filtered list that the adapter was last given.
     */
    private void delfilterVisitor(final int pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        // The ID is taken from filterDateList at call time. The caller clears the search box right
        // after this call, which points filterDateList at mVisitor before the reply arrives.
        params.put("MemberID", filterDateList.get(pos).getId() + "");
        MyApp.post("DelAourMember", "DelAourMember", params, new MyResponseListener(_mActivity,
                new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj != null && getView() != null) {
                            int result = obj.optInt("retCode");
                            switch (result) {
                                case 0:
                                    // The same index re-check as in delVisitor, applied to
                                    // whatever list filterDateList refers to when the reply
                                    // arrives.
                                    if (pos >= 0 && pos < filterDateList.size()) {
                                        filterDateList.remove(pos);
                                        mAdapter.notifyItemRemoved(pos);//通知演示更新
                                        ToastUtils.show(_mActivity, getString(R.string.del_success));
                                        // A full reload follows so that mVisitor matches the
                                        // server after a delete made from the filtered list.
                                        getTourMemberList();

                                    } else {
                                        String msg = getString(R.string.del_failed);
                                        ToastUtils.show(_mActivity, msg);

                                    }
                                    break;


                                case -1:
                                    String msgFailed = obj.optString("retMsg");
                                    ToastUtils.show(_mActivity, msgFailed);
                                    break;

                                case -2:

                                    new NormalAlertDialog.Builder(_mActivity)
                                            .setTitleVisible(true).setTitleText(getString(R.string.safe_tip))
                                            .setTitleTextColor(R.color.dia_title_color)
                                            .setContentText(getString(R.string.msg_invalid))
                                            .setContentTextColor(R.color.dia_content_color)
                                            .setSingleMode(true).setSingleButtonText(getString(R.string.ok))
                                            .setSingleButtonTextColor(R.color.white)
                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                            .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                                @Override
                                                public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(_mActivity, LoginActivity.class);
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
    /**
     * 权限回调
     */
    private static final int REQ_CODE_PERMISSION_CAMERA = 2;
    /**
     * Request code for the app settings screen that AndPermission opens after a permanent refusal;
     * this class doesn't check its result.
     */
    private static final int REQ_CODE_SETTING = 4;

    /**
     * Receives the outcome of the camera request made in addVisitor; the request code tells which
     * request it was.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_CAMERA:
                    //二维码扫描
                    Intent intent = new Intent(_mActivity, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_VISITOR);
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_CAMERA:
                    // Shown whenever camera permission is refused; the scanner is not started.
                    ToastUtils.show(_mActivity, getString(R.string.msg_camera_failed));
                    break;
            }
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(_mActivity, deniedPermissions)) {
                // The settings dialog appears only when the refusal is permanent, after the toast
                // above has been shown.
                AndPermission.defaultSettingDialog(_mActivity, REQ_CODE_SETTING).show();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so on first display it is requested both from
        // onCreateView and from here.
        getTourMemberList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are no longer usable; the network callbacks rely on
        // their getView() check to avoid them.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed scan (RESULT_OK) with a returned Intent is handled; a cancelled scan
        // changes nothing.
        if (requestCode == REQUEST_VISITOR && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The scanned text is only checked for being non-empty. It isn't sent from here;
                // the list is simply reloaded from the server.
                String barcode = bundle.getString("result");
                if (!TextUtils.isEmpty(barcode)) {
                    getTourMemberList();
                }

            }
        }
        // super is called for every result, so results meant for other request codes still reach
        // the base classes.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
