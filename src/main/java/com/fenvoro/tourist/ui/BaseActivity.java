package com.fenvoro.tourist.ui;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.widget.AppMsg;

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
}
