/*
 * Builds the right-hand slide menu for the device account. It inflates right_menu once. After the
 * activity exists, it fetches the device's last location to record its online status, then wires
 * each menu row to a screen or to a confirm dialog. The status that getLocate stores in MyApp is
 * what the find-device row reads later, so that row acts on whatever status was last stored.
 * Find-device and exit each go through a SweetAlertDialog whose confirm button calls findDev or
 * exitApp, and exitApp clears login state and returns to LoginActivity.
 */
package com.fenvoro.tourist.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.bean.LocationEntity;
import com.fenvoro.tourist.ui.AboutActivity;
import com.fenvoro.tourist.ui.AccountsActivity;
import com.fenvoro.tourist.ui.ChangePwdActivity;
import com.fenvoro.tourist.ui.LoginActivity;
import com.fenvoro.tourist.ui.UserInfoActivity;
import com.fenvoro.tourist.utils.DataCleanManager;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MenuRightFragment extends Fragment {
    /**
     * Cast once in onCreate; the click handlers use it to open screens through goToActivity.
     */
    private MyApp application;
    private TextView tv_userinfos;
    private TextView tv_about;
    private TextView tv_find_device;
    private TextView tv_change_pwd;
    private TextView tv_accouts;
    private TextView tv_cache;
    private TextView tv_exit;
    /**
     * Kept after the first inflation, so later onCreateView calls on this instance return the same
     * view instead of inflating right_menu again.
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
            mView = inflater.inflate(R.layout.right_menu, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs in this callback rather than in onCreateView because initView finds the rows
        // through the activity's view tree, which holds this fragment's view only once it is
        // attached. The location request starts first but its answer arrives asynchronously,
        // possibly after the rows are wired.
        getLocate();
        initView();
    }

    /**
     * Asks the server for the last location of the device whose tsn MyApp holds. When the reply's
     * "d" field parses into a LocationEntity with a non-null isOnline, that value is stored in
     * MyApp for the find-device row to read.
     */
    private void getLocate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tsn", MyApp.getInstance().getTsn());
        MyApp.post("GetLoactionLastNyTsn", "getlocation", params,
                new MyResponseListener(getActivity(), new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj != null) {
                            String result = obj.optString("d");
                            if (result != null) {
                                // A missing "d" arrives as an empty string, which Gson turns into
                                // null, so the locationInfo check below is what stops that case.
                                LocationEntity locationInfo = new Gson().fromJson(result, LocationEntity.class);
                                if (locationInfo != null && locationInfo.getIsOnline() != null) {
                                    String onlineStatus = locationInfo.getIsOnline();
                                    MyApp.getInstance().setOnlineStatus(onlineStatus);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Binds each menu row by id from the activity's views. It must run after the fragment view is
     * attached, or findViewById returns null and the following setOnClickListener call throws.
     */
    public void initView() {
        // 用户信息
        tv_userinfos = (TextView) getActivity().findViewById(R.id.btn_userinfo);
        tv_userinfos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                application.goToActivity(getActivity(),
                        UserInfoActivity.class, null);
                // Called right after starting the screen, so that transition uses the
                // in_from_right and out_to_left animations.
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 关于
        tv_about = (TextView) getActivity().findViewById(R.id.btn_about);
        tv_about.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application.goToActivity(getActivity(), AboutActivity.class,
                        null);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 声光报警
        tv_find_device = (TextView) getActivity().findViewById(R.id.btn_find_dev);
        tv_find_device.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the status last stored by getLocate; when nothing has been stored and this
                // is null, the tap does nothing at all.
                String onlineStatus = MyApp.getInstance().getOnlineStatus();
                if (onlineStatus != null) {
                    // Only this exact status string blocks the request, and it shows the
                    // unable_set_find_dev toast instead. Any other value, even a stale one, goes
                    // on to the confirm dialog.
                    if (onlineStatus.equals("离线")) {
                        String info = getString(R.string.unable_set_find_dev);
                        ToastUtils.show(getActivity(), info);
                    } else {
                        String mCode = MyApp.getInstance().getTsn();
                        // The question is the find_dev text, then the tsn, then " ?"; for tsn "A1"
                        // it ends in "A1 ?".
                        String dev = getString(R.string.find_dev) + mCode + " ?";
                        new SweetAlertDialog(getActivity())
                                .setTitleText(getString(R.string.find_device))
                                .setContentText(dev)
                                .setCancelText(getString(R.string.cancel))
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Dismisses first; findDev only sends the request, and its
                                        // outcome shows up later as a toast.
                                        sDialog.dismiss();
                                            findDev();
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // 修改密码
        tv_change_pwd = (TextView) getActivity().findViewById(R.id.btn_changepwd);
        tv_change_pwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application
                        .goToActivity(getActivity(), ChangePwdActivity.class,
                                null);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 账号管理
        tv_accouts = (TextView) getActivity().findViewById(R.id.btn_accouts);
        tv_accouts.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                application
                        .goToActivity(getActivity(), AccountsActivity.class,
                                null);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 清除缓存
        tv_cache = (TextView) getActivity().findViewById(R.id.btn_cache);
        tv_cache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SweetAlertDialog sDialog = new SweetAlertDialog(getActivity());
                // If getCacheSize throws, the stack trace is printed and no dialog appears, so
                // nothing is deleted.
                try {
                    String cache = DataCleanManager.getCacheSize(getActivity().getCacheDir());
                    // The message reads cache_size, then the size string from getCacheSize, then
                    // ", " and clean_cache.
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
                                    // Concatenating with "" turns the cache File into its path
                                    // string. The deletion runs only on confirm, and the success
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
                // exitApp is reached only from this dialog's confirm button.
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

    // 设置语言
    public void switchLanguage(Locale locale) {
        Resources resources = getActivity().getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率,像素
        config.locale = locale; // 语言
        resources.updateConfiguration(config, dm);
    }

    // 查找设备
    private void findDev() {
        HashMap<String, String> params = new HashMap<>();
        params.put("CodeMachine", MyApp.getInstance().getTsn());
        MyApp.post("TourFind", "TourFind", params, new MyResponseListener(
                getActivity(), new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    String result = obj.optString("d");
                    // optString returns "" rather than null, so a missing "d" is caught as empty
                    // and shows generic_error.
                    if (!result.isEmpty()) {
                        ToastUtils.show(getActivity(), result);
                    } else {
                        String msg = getString(R.string.generic_error);
                        ToastUtils.show(getActivity(), msg);
                    }
                }
            }
        }));
    }

    /**
     * Ends the device-account session in this order: MyApp.exit, autologin off in "options",
     * locate.xml deleted, then LoginActivity opened.
     */
    private void exitApp() {
        MyApp.getInstance().exit();
        SharedPreferences perferences = getActivity().getSharedPreferences(
                "options", Context.MODE_PRIVATE);
        // Logging out turns "autologin" off, so the login screen's remember box starts unticked.
        perferences.edit().putBoolean("autologin", false).apply();
        // Path of the "locate" preferences file, built from the package name under the app's data
        // directory; that single file is removed.
        String path = "/data/data/" + getActivity().getPackageName()
                + "/shared_prefs/locate.xml";
        DataCleanManager.deleteFolderFile(path, true);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // CLEAR_TOP finishes any activities above an existing LoginActivity in the task, so back
        // navigation cannot return to this menu; EXIT set to true is passed for LoginActivity to
        // read.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

}
