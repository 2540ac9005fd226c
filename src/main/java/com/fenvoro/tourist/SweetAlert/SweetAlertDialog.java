/*
 * Builds a message dialog from a fixed layout whose title, content and three button views are
 * looked up once in the constructor. Every setter writes straight into those views and returns the
 * dialog, so calls can be chained before show(). Setting a button's text or its listener makes
 * that button visible; a button neither is set for keeps the layout's own visibility. All three
 * buttons report to the one onClick below, which picks the stored listener by comparing the
 * clicked view with each button.
 */
package com.fenvoro.tourist.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvoro.tourist.R;

/**
 * 提示对话框: 标题, 内容, 取消/中间/确定三个按钮; 设置了文字或监听的按钮才显示
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    private TextView mTitleText;
    private TextView mContentText;
    private Button mCancelButton;
    private Button mNeutralButton;
    private Button mConfirmButton;
    private OnSweetClickListener mCancelClickListener;
    private OnSweetClickListener mNeutralClickListener;
    private OnSweetClickListener mConfirmClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        this(context, 0);
    }

    /**
     * alertType: the callers pass 0, the plain dialog; it is the only type here
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // The window feature has to be requested before setContentView; Android throws if a
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);
        mTitleText = (TextView) findViewById(R.id.sweet_title_text);
        mContentText = (TextView) findViewById(R.id.sweet_content_text);
        mCancelButton = (Button) findViewById(R.id.sweet_cancel_button);
        mNeutralButton = (Button) findViewById(R.id.sweet_neutral_button);
        mConfirmButton = (Button) findViewById(R.id.sweet_confirm_button);
        // The dialog is the single click listener for all three buttons, which is why onClick
        // tells them apart by identity.
        mCancelButton.setOnClickListener(this);
        mNeutralButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText.setText(text);
        // The content view is made visible only here, so a dialog built without setContentText
        // keeps the layout's visibility for it.
        mContentText.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelButton.setText(text);
        mCancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setNeutralText(String text) {
        mNeutralButton.setText(text);
        mNeutralButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmButton.setText(text);
        mConfirmButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        // A listener alone is enough to reveal its button, which then shows whatever text the
        // layout gives it.
        mCancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setNeutralClickListener(OnSweetClickListener listener) {
        mNeutralClickListener = listener;
        mNeutralButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        mConfirmButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * A button with a listener hands the click to it (which dismisses if it wants to);
     * one without just closes the dialog.
     */
    @Override
    public void onClick(View v) {
        OnSweetClickListener listener;
        if (v == mCancelButton) {
            listener = mCancelClickListener;
        } else if (v == mNeutralButton) {
            listener = mNeutralClickListener;
        } else {
            listener = mConfirmClickListener;
        }
        // Example: a dialog built with only setConfirmText("OK") has no confirm listener, so
        // pressing OK reaches the else branch and the dialog closes.
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }
}
