/*
 * Fragment version of the same loading dialog, built on the hosting activity; the keyboard helper
 * delegates to the static method in BaseActivity.
 */
package com.fenvoro.tourist.base;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fenvoro.tourist.R;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 新版 Fragment 的基类: 提供加载对话框和收起软键盘
 */
public class BaseFragment extends SupportFragment {

    private ProgressDialog mDialog;

    public void loadingDialog() {
        // A detached fragment has no activity to host a dialog, and getString would fail there, so
        // the call does nothing.
        if (getActivity() == null) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage(getString(R.string.loading));
        }
        if (!getActivity().isFinishing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void hideSoftInput(Activity activity) {
        BaseActivity.hideSoftInput(activity);
    }
}
