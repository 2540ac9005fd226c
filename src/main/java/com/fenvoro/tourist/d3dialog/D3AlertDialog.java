/*
 * Shows a confirmation dialog configured through Builder: the builder collects title, content,
 * right button text, an optional top icon and a listener, and build() hands itself to the private
 * constructor. Texts and icon are applied once in the constructor, while the listener is read from
 * the captured builder at click time, so a listener set on the builder after build() is still
 * used. Both buttons close the dialog first and then report the click.
 */
package com.fenvoro.tourist.d3dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.tourist.R;

/**
 * 带顶部图标的确认对话框: 左边取消, 右边确认; 点任一按钮后关闭
 */
public class D3AlertDialog extends Dialog {

    /**
     * Both callbacks receive the clicked button view, and the dialog is already dismissed when
     * they run.
     */
    public interface DialogOnClickListener {
        void clickLeftButton(View view);

        void clickRightButton(View view);
    }

    private D3AlertDialog(final Builder builder) {
        super(builder.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d3_alert_dialog);
        ((TextView) findViewById(R.id.d3_title)).setText(builder.mTitleText);
        ((TextView) findViewById(R.id.d3_content)).setText(builder.mContentText);
        // 0 means no icon was set; the icon view then keeps the layout's visibility.
        if (builder.mTopIcon != 0) {
            ImageView icon = (ImageView) findViewById(R.id.d3_top_icon);
            icon.setImageResource(builder.mTopIcon);
            icon.setVisibility(View.VISIBLE);
        }
        Button left = (Button) findViewById(R.id.d3_left_button);
        Button right = (Button) findViewById(R.id.d3_right_button);
        // Without right button text the layout's default is kept; the left button's text is never
        // changed.
        if (builder.mRightButtonText != null) {
            right.setText(builder.mRightButtonText);
        }
        left.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss comes before the listener, so the dialog closes even with no listener
                // and a listener cannot keep it open.
                dismiss();
                if (builder.mListener != null) {
                    builder.mListener.clickLeftButton(v);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.mListener != null) {
                    builder.mListener.clickRightButton(v);
                }
            }
        });
    }

    public static class Builder {
        private Context mContext;
        private String mTitleText;
        private String mContentText;
        private String mRightButtonText;
        /**
         * A drawable resource id; the default 0 means no icon.
         */
        private int mTopIcon;
        private DialogOnClickListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitleText(String text) {
            mTitleText = text;
            return this;
        }

        public Builder setContentText(String text) {
            mContentText = text;
            return this;
        }

        public Builder setRightButtonText(String text) {
            mRightButtonText = text;
            return this;
        }

        public Builder setTopIcon(int resId) {
            mTopIcon = resId;
            return this;
        }

        public Builder setOnclickListener(DialogOnClickListener listener) {
            mListener = listener;
            return this;
        }

        public D3AlertDialog build() {
            return new D3AlertDialog(this);
        }
    }
}
