/*
 * Shows the me tab: a settings list whose rows open other screens or confirm an action in a
 * dialog, plus a logout button. onCreateView binds the views with Butter Knife, then init fills
 * the RecyclerView from initDatas and routes row clicks by list position. Shutting the device down
 * posts a request through MyApp and reacts to the returned retCode. Logout finishes the activity
 * and opens the login screen. The binding taken in onCreateView is released in onDestroyView.
 */
package com.fenvoro.tourist.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseFragment;
import com.fenvoro.tourist.d3dialog.D3AlertDialog;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.entity.SettingRowBean;
import com.fenvoro.tourist.entity.SettingSpaceBean;
import com.fenvoro.tourist.rv.DividerItemDecoration;
import com.fenvoro.tourist.rv.OnItemClickListener;
import com.fenvoro.tourist.rv.ViewHolder;
import com.fenvoro.tourist.rv.mul.BaseMulTypeAdapter;
import com.fenvoro.tourist.rv.mul.IMulTypeHelper;
import com.fenvoro.tourist.ui.activity.AboutActivity;
import com.fenvoro.tourist.ui.activity.ChangePwdAty;
import com.fenvoro.tourist.ui.activity.ContactAty;
import com.fenvoro.tourist.ui.activity.LoginActivity;
import com.fenvoro.tourist.ui.activity.SosModeAty;
import com.fenvoro.tourist.ui.activity.WhiteListAty;
import com.fenvoro.tourist.ui.activity.WorkModeAty;
import com.fenvoro.tourist.utils.DataCleanManager;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SettingFragment extends BaseFragment {

  @BindView(R.id.tv_content) AppCompatTextView tvContent;
  @BindView(R.id.rv_settings) RecyclerView rvSettings;
  @BindView(R.id.btn_logout) AppCompatButton btnLogout;
  private List<IMulTypeHelper> mDatas;
  /**
   * Set in onCreateView and released in onDestroyView; holds the view bindings for tvContent,
   * rvSettings and btnLogout.
   */
  Unbinder unbinder;

  public static SettingFragment newInstance() {
    return new SettingFragment();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tab_setting, container, false);
    // Binding must come before init, which reads tvContent and rvSettings.
    unbinder = ButterKnife.bind(this, view);
    init();
    return view;
  }

  private void init() {
    tvContent.setText("我的");
    rvSettings.setLayoutManager(new LinearLayoutManager(_mActivity));
    rvSettings.addItemDecoration(new DividerItemDecoration(_mActivity, LinearLayoutManager.VERTICAL));
    // Kept in a field so the list the adapter shows is the same one whose positions the click
    // switch below relies on.
    mDatas = initDatas();
    BaseMulTypeAdapter settingsAdapter =
        new BaseMulTypeAdapter(_mActivity, mDatas) {
          @Override
          public void convert(ViewHolder holder, IMulTypeHelper iMulTypeHelper) {
            super.convert(holder, iMulTypeHelper);
            switch (iMulTypeHelper.getItemLayoutId()) {
              default:
                break;
            }
          }
        };
    // Tells RecyclerView that adapter changes do not alter its own size; the list here is fixed
    // once init has run.
    rvSettings.setHasFixedSize(true);
    rvSettings.setAdapter(settingsAdapter);
    settingsAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override public void onItemClick(ViewGroup parent, View view, Object o, int position) {
        // Stays null for rows that open a dialog or do nothing, so the check at the end starts an
        // activity only for the navigation rows.
        Intent intent = null;
        // Positions line up with initDatas: 2, 5 and 7 are SettingSpaceBean rows and 7 is not
        // handled, so those three fall to default and do nothing. If entries are added or
        // reordered, these cases must change with them.
        switch (position) {
          case 0:
            intent = new Intent(_mActivity, ContactAty.class);
            break;
          case 1:
            intent = new Intent(_mActivity, WhiteListAty.class);
            break;
          case 3:
            intent = new Intent(_mActivity, WorkModeAty.class);
            break;
          case 4:
            intent = new Intent(_mActivity, SosModeAty.class);
            break;
          case 6:
            intent = new Intent(_mActivity, ChangePwdAty.class);
            break;
          case 8:
            // Confirming the shutdown dialog posts the request and the left button does nothing;
            // intent is not set here, so no activity is started after the dialog opens.
            new D3AlertDialog.Builder(_mActivity).setTitleText(
                getString(R.string.turnoff_title))
                .setContentText(
                    getString(R.string.turnoff_cont))
                .setRightButtonText(getString(R.string.ok))
                .setTopIcon(R.mipmap.ic_turn_off)
                .setOnclickListener(new D3AlertDialog.DialogOnClickListener() {

                  @Override public void clickLeftButton(View view) {

                  }

                  @Override public void clickRightButton(View view) {
                    turnOffWatch();
                  }
                }).build().show();
            break;
          case 9:
            // If reading the cache size throws, the stack trace is printed and no dialog appears.
            try {
              String cache = DataCleanManager.getCacheSize(_mActivity.getCacheDir());
              // The message joins the cache-size label, the size text, a comma and the clean-cache
              // prompt into one string.
              String caches = getString(R.string.cache_size) + cache + ", "+getString(R.string.clean_cache);
              new D3AlertDialog.Builder(_mActivity).setTitleText(
                  getString(R.string.cache))
                  .setContentText(
                      caches)
                  .setRightButtonText(getString(R.string.ok))
                  .setTopIcon(R.mipmap.ic_cache)
                  .setOnclickListener(new D3AlertDialog.DialogOnClickListener() {

                    @Override public void clickLeftButton(View view) {

                    }

                    @Override public void clickRightButton(View view) {
                      // Clears the cache directory by its path and then shows the success toast.
                      DataCleanManager.deleteFolderFile("" + getActivity().getCacheDir(), false);
                      ToastUtils.show(getActivity(), getString(R.string.clean_cache_success));
                    }
                  }).build().show();
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case 10:
            intent = new Intent(_mActivity, AboutActivity.class);
            break;
          default:
            break;
        }
        if (intent != null) {
          startActivity(intent);
        }
      }

      @Override public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
        return false;
      }
    });
  }

  /**
   * Builds the 11 entries in display order at indices 0 to 10, with spacers at 2, 5 and 7; index 8
   * is device shutdown, 9 is clean cache and 10 is about, and these indices are what the click
   * switch matches.
   */
  public List<IMulTypeHelper> initDatas() {
    List<IMulTypeHelper> data = new ArrayList<>();
    data.add(new SettingRowBean(R.mipmap.ic_contact, "紧急联系人"));
    data.add(new SettingRowBean(R.mipmap.ic_white, "白名单"));
    data.add(new SettingSpaceBean());
    data.add(new SettingRowBean(R.mipmap.ic_mode, "工作模式"));
    data.add(new SettingRowBean(R.mipmap.ic_sos, "求救拨打模式"));
    data.add(new SettingSpaceBean());
    data.add(new SettingRowBean(R.mipmap.ic_reset_pwd, "修改密码"));
    data.add(new SettingSpaceBean());
    data.add(new SettingRowBean(R.mipmap.ic_dev_close, "设备关机"));
    data.add(new SettingRowBean(R.mipmap.ic_clear_cache, "清理缓存"));
    data.add(new SettingRowBean(R.mipmap.ic_about,"关于"));
    return data;
  }

  /**
   * 关闭手表
   */
  private void turnOffWatch() {
    // Request fields: the session token, the user name taken from MyApp's getTsn, and status set
    // to the text true.
    HashMap<String, String> params = new HashMap<>();
    params.put("token", MyApp.getInstance().getToken());
    params.put("userName", MyApp.getInstance().getTsn());

    params.put("status", "true");
    // The response is handled by the VolleyCallback below, wrapped in a MyResponseListener that is
    // given the activity.
    MyApp.post("SetTripCloseWatch", "SetTripCloseWatch", params,
        new MyResponseListener(_mActivity, new VolleyCallback() {
          @Override public void onResponse(JSONObject obj) {
            // dismissDialog runs first on every response, before the null and view checks.
            dismissDialog();
            // A null response, or a fragment whose view is already gone, leaves the result
            // unreported.
            if (obj != null && getView() != null) {
              // retCode -1 shows the server's retMsg, 0 shows the send-success text, -2 shows a
              // notice that leads to login, and any other code is ignored; optInt gives 0 when
              // retCode is missing or not a number, so such a response is shown as success.
              switch (obj.optInt("retCode")) {
                case -1:
                  String msg_failed = obj.optString("retMsg");
                  ToastUtils.show(_mActivity, msg_failed);
                  break;
                case 0:
                  String msg = SettingFragment.this.getString(R.string.send_success);
                  ToastUtils.show(_mActivity, msg);
                  break;
                case -2:
                  // Neither cancel nor an outside touch closes this notice, so the only way out is
                  // its button, which opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
                  new NormalAlertDialog.Builder(_mActivity).setTitleVisible(true)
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
                        @Override public void clickSingleButton(NormalAlertDialog dialog, View view) {
                          dialog.dismiss();
                          Intent intent = new Intent(_mActivity, LoginActivity.class);
                          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          startActivity(intent);
                        }
                      }).build().show();
                  break;
                default:
                  break;
              }
            }
          }
        }));
  }

  /**
   * Bound to the logout button by SettingFragment_ViewBinding; only the dialog's right button goes
   * on to exitApp.
   */
  @OnClick(R.id.btn_logout)
  void logOut() {
    new D3AlertDialog.Builder(_mActivity).setTitleText(getString(R.string.exit))
        .setContentText(
            getString(R.string.exit_message))
        .setRightButtonText(getString(R.string.ok))
        .setTopIcon(R.mipmap.ic_exit)
        .setOnclickListener(new D3AlertDialog.DialogOnClickListener() {

          @Override public void clickLeftButton(View view) {

          }

          @Override public void clickRightButton(View view) {
            exitApp();
          }
        }).build().show();
  }

  private void exitApp() {
    ToastUtils.show(this._mActivity, "退出成功");
    // The activity is finished before LoginActivity is started from it; FLAG_ACTIVITY_CLEAR_TOP
    // brings an existing LoginActivity in the task to the top and closes the activities above it.
    _mActivity.finish();
    Intent intent = new Intent(_mActivity, LoginActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // unbind clears the bound view fields and the logout listener, and it throws if called a
    // second time on the same binding.
    unbinder.unbind();
  }
}
