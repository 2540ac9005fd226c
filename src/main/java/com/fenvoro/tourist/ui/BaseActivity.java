/*
 * Base for the older screens: a reusable progress dialog whose message can change on each call,
 * AppMsg notices, and a call helper that waits for the CALL_PHONE runtime permission.
 */
package com.fenvoro.tourist.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.widget.AppMsg;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 旧版界面的基类: 能放 support 的 Fragment, 提供加载对话框
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mDialog;

    public void loadingDialog() {
        loadingDialog(getString(R.string.loading));
    }

    public void loadingDialog(String msg) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setCanceledOnTouchOutside(false);
        }
        // The message is set on every call, so a reused dialog shows the latest text instead of
        // the first one.
        mDialog.setMessage(msg);
        if (!isFinishing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void showAppMsg(String msg, AppMsg.Style style) {
        AppMsg.makeText(this, msg, style).show();
    }

    public void showAppMsg(String msg, AppMsg.Style style, int gravity) {
        AppMsg.makeText(this, msg, style).setLayoutGravity(gravity).show();
    }

    /** Starts a direct call (ACTION_CALL) once CALL_PHONE is granted; a refusal shows msg_phone_failed. */
    public void startCall(final Intent call) {
        // The permission request is asynchronous: startCall returns at once and the intent is held
        // by the callback until the result arrives.
        AndPermission.with(this).permission(Manifest.permission.CALL_PHONE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                startActivity(call);
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                ToastUtils.show(BaseActivity.this, getString(R.string.msg_phone_failed));
            }
        }).start();
    }
}
