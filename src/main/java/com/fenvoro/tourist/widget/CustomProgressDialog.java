/*
 * A dialog with no title, inflated from custom_progress_dialog. create builds one, writes the
 * message into its tv_progress_message view, and sets whether it can be cancelled and which
 * listener hears the cancel.
 */
package com.fenvoro.tourist.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.fenvoro.tourist.R;

/**
 * 自定义View:转圈加一行文字的等待对话框
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
        // This must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_dialog);
    }

    public static CustomProgressDialog create(Context context, String message, boolean cancelable,
                                              DialogInterface.OnCancelListener cancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        ((TextView) dialog.findViewById(R.id.tv_progress_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
