/*
 * Builds a single-button notice dialog from the d3_alert_dialog layout through Builder: title
 * visibility and text, content text, optional colour resources, the single button and the cancel
 * behaviour. The constructor applies every builder field once, while the button's listener is read
 * from the captured builder at click time. Unlike D3AlertDialog, the button closes the dialog only
 * when no listener is set; a listener gets the dialog and must dismiss it itself.
 */
package com.fenvoro.tourist.d3dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvoro.tourist.R;

/**
 * 普通提示对话框: 标题, 内容, 单个按钮; 由 Builder 设置后 build()
 */
public class NormalAlertDialog extends Dialog {

    private NormalAlertDialog(final Builder builder) {
        super(builder.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d3_alert_dialog);
        TextView title = (TextView) findViewById(R.id.d3_title);
        // mTitleVisible defaults to false, so setting title text alone does not show the title;
        // setTitleVisible(true) is also needed.
        title.setVisibility(builder.mTitleVisible ? View.VISIBLE : View.GONE);
        title.setText(builder.mTitleText);
        TextView content = (TextView) findViewById(R.id.d3_content);
        content.setText(builder.mContentText);
        // The colour fields hold colour resource ids resolved through ContextCompat.getColor; 0
        // keeps the layout's colour, and a raw ARGB value would not resolve as a resource.
        if (builder.mTitleTextColor != 0) {
            title.setTextColor(ContextCompat.getColor(builder.mContext, builder.mTitleTextColor));
        }
        if (builder.mContentTextColor != 0) {
            content.setTextColor(ContextCompat.getColor(builder.mContext, builder.mContentTextColor));
        }
        Button single = (Button) findViewById(R.id.d3_single_button);
        // mSingleMode defaults to false, which hides this button, so a dialog that should offer it
        // must call setSingleMode(true).
        single.setVisibility(builder.mSingleMode ? View.VISIBLE : View.GONE);
        if (builder.mSingleButtonText != null) {
            single.setText(builder.mSingleButtonText);
        }
        if (builder.mSingleButtonTextColor != 0) {
            single.setTextColor(ContextCompat.getColor(builder.mContext, builder.mSingleButtonTextColor));
        }
        single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.mSingleListener != null) {
                    // The listener is handed the dialog so it can dismiss it or leave it open.
                    builder.mSingleListener.clickSingleButton(NormalAlertDialog.this, v);
                } else {
                    dismiss();
                }
            }
        });
        // Both flags default to true, so unless the builder changes them the back key and a touch
        // outside both close the dialog.
        setCancelable(builder.mCancelable);
        setCanceledOnTouchOutside(builder.mCanceledOnTouchOutside);
    }

    public static class Builder {
        private Context mContext;
        private boolean mTitleVisible;
        private String mTitleText;
        private int mTitleTextColor;
        private String mContentText;
        private int mContentTextColor;
        private boolean mSingleMode;
        private String mSingleButtonText;
        private int mSingleButtonTextColor;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        /**
         * A listener typed to this dialog class, so its callback gets a NormalAlertDialog without
         * a cast.
         */
        private DialogInterface.OnSingleClickListener<NormalAlertDialog> mSingleListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitleVisible(boolean visible) {
            mTitleVisible = visible;
            return this;
        }

        public Builder setTitleText(String text) {
            mTitleText = text;
            return this;
        }

        /**
         * color: a colour resource id
         */
        public Builder setTitleTextColor(int color) {
            mTitleTextColor = color;
            return this;
        }

        public Builder setContentText(String text) {
            mContentText = text;
            return this;
        }

        public Builder setContentTextColor(int color) {
            mContentTextColor = color;
            return this;
        }

        public Builder setSingleMode(boolean singleMode) {
            mSingleMode = singleMode;
            return this;
        }

        public Builder setSingleButtonText(String text) {
            mSingleButtonText = text;
            return this;
        }

        public Builder setSingleButtonTextColor(int color) {
            mSingleButtonTextColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            mCanceledOnTouchOutside = canceled;
            return this;
        }

        public Builder setSingleListener(DialogInterface.OnSingleClickListener<NormalAlertDialog> listener) {
            mSingleListener = listener;
            return this;
        }

        public NormalAlertDialog build() {
            return new NormalAlertDialog(this);
        }
    }
}
