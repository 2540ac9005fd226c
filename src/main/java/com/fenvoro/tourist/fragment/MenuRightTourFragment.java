/*
 * Builds the right-hand slide menu for the tourist account from tour_right_menu. After the
 * activity exists, initView wires the user info, about, white list and password rows to their
 * screens and hides the accounts row together with view_accouts. Cache clearing and exit sit
 * behind confirm dialogs. Unlike the device menu, it fetches no location and has no find-device
 * row. Exit clears the "tour" autologin flag and visitor.xml before returning to LoginActivity.
 */
package com.fenvoro.tourist.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.ui.AboutActivity;
import com.fenvoro.tourist.ui.LoginActivity;
import com.fenvoro.tourist.ui.TourChangePwdActivity;
import com.fenvoro.tourist.ui.TourUserInfoAty;
import com.fenvoro.tourist.ui.WhitelistActivity;
import com.fenvoro.tourist.utils.DataCleanManager;
import com.fenvoro.tourist.utils.ToastUtils;

public class MenuRightTourFragment extends Fragment {
    /**
     * Set in onCreate from the hosting activity; every navigation row uses it through
     * goToActivity.
     */
    private MyApp application;
    private TextView tv_userinfos;
    private TextView tv_about;
    private TextView tv_white_list;
    private TextView tv_change_pwd;
    private TextView tv_accouts;
    private TextView tv_cache;
    private TextView tv_exit;
    /**
     * Kept after the first inflation, so later onCreateView calls return the same view instead of
     * inflating tour_right_menu again.
     */
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.tour_right_menu, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to this callback because the rows are found through the activity, whose view
        // tree holds this fragment's view only once it is attached.
        initView();
    }

    /**
     * Every lookup goes through getActivity().findViewById, so each id used here must exist in the
     * attached layout; a missing id returns null and the next call on it throws.
     */
    public void initView() {
        // 用户信息
        tv_userinfos = (TextView) getActivity().findViewById(R.id.btn_userinfo);
        tv_userinfos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                application.goToActivity(getActivity(), TourUserInfoAty.class, null);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        // 关于
        tv_about = (TextView) getActivity().findViewById(R.id.btn_about);
        tv_about.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application.goToActivity(getActivity(), AboutActivity.class, null);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 白名单
        tv_white_list = (TextView) getActivity().findViewById(R.id.btn_white_list);
        tv_white_list.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application.goToActivity(getActivity(),
                        WhitelistActivity.class, null);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 修改密码
        tv_change_pwd = (TextView) getActivity().findViewById(R.id.btn_changepwd);
        tv_change_pwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application
                        .goToActivity(getActivity(), TourChangePwdActivity.class,
                                null);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 账号管理（游客菜单中隐藏）
        View view_accouts = getActivity().findViewById(R.id.view_accouts);
        // Both the row and the view with id view_accouts are set to GONE so they take no space;
        // the accounts row gets no click listener in this menu.
        view_accouts.setVisibility(View.GONE);
        tv_accouts = (TextView) getActivity().findViewById(R.id.btn_accouts);
        tv_accouts.setVisibility(View.GONE);
        // 清除缓存
        tv_cache = (TextView) getActivity().findViewById(R.id.btn_cache);
        tv_cache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SweetAlertDialog sDialog = new SweetAlertDialog(getActivity());
                // A failure in getCacheSize is caught and printed, and then no dialog is shown, so
                // the cache stays untouched.
                try {
                    String cache = DataCleanManager.getCacheSize(getActivity().getCacheDir());
                    // The message reads cache_size, then the size from getCacheSize, then ", " and
                    // clean_cache.
                    String caches = getString(R.string.cache_size) + cache + ", "
                            + getString(R.string.clean_cache);
                    sDialog.setTitleText(getString(R.string.cache))
                            .setContentText(caches)
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    // Runs only after confirmation. Concatenating with "" turns
                                    // the cache directory File into a path string, and the success
                                    // toast follows without checking the result.
                                    DataCleanManager.deleteFolderFile(getActivity().getCacheDir() + "", false);
                                    ToastUtils.show(getActivity(), getString(R.string.clean_cache_success));
                                }
                            })
                            .show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 退出
        tv_exit = (TextView) getActivity().findViewById(R.id.btn_exit);
        tv_exit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // exitApp is reached only through this dialog's confirm button.
                new SweetAlertDialog(getActivity())
                        .setTitleText(getString(R.string.exit))
                        .setContentText(getString(R.string.exit_message))
                        .setCancelText(getString(R.string.cancel))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                exitApp();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Same steps as the device menu's exit, but on the tourist state: MyApp.exit, autologin off in
     * "tour", visitor.xml deleted, then LoginActivity opened.
     */
    private void exitApp() {
        MyApp.getInstance().exit();
        SharedPreferences perferences = getActivity().getSharedPreferences(
                "tour", Context.MODE_PRIVATE);
        // Logging out turns "autologin" off under the "tour" prefs, separate from the "options"
        // prefs that the device menu writes to.
        perferences.edit().putBoolean("autologin", false).apply();
        // Path of the "visitor" preferences file, built from the package name under the app's data
        // directory; that single file is removed.
        String path = "/data/data/" + getActivity().getPackageName()
                + "/shared_prefs/visitor.xml";
        DataCleanManager.deleteFolderFile(path, true);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // CLEAR_TOP drops any activities stacked above an existing LoginActivity, and the EXIT
        // extra set to true is handed to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }


}
