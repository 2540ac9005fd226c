/*
 * Base activity that offers one lazily created progress dialog per activity and a static helper
 * that hides the soft keyboard. loadingDialog and dismissDialog share mDialog, so repeated
 * loadingDialog calls reuse the same dialog instead of stacking new ones.
 */
package com.fenvoro.tourist.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.tourist.R;

/**
 * 新版界面的基类: 提供加载对话框和收起软键盘
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mDialog;

    public void loadingDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage(getString(R.string.loading));
        }
        // Showing a dialog on an activity that is finishing can fail with a bad window token, so
        // the show is skipped then.
        if (!isFinishing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard against, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
