/*
 * Shows short text on a custom Toast: white centred text on the style's background colour,
 * spanning the screen width at the top. Each Style pairs a Toast duration with a colour resource.
 */
package com.fenvoro.tourist.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.tourist.R;

/**
 * 自定义View:屏幕上方短暂显示的一条消息, 颜色按样式区分
 */
public class AppMsg {

    /**
     * Alerts stay on screen for the long Toast time; info messages use the short one.
     */
    public static final Style STYLE_ALERT = new Style(Toast.LENGTH_LONG, R.color.appmsg_alert);
    public static final Style STYLE_INFO = new Style(Toast.LENGTH_SHORT, R.color.appmsg_info);

    private final Toast mToast;

    private AppMsg(Context context, CharSequence text, Style style) {
        TextView mText = new TextView(context);
        mText.setText(text);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(context.getResources().getColor(R.color.white));
        mText.setBackgroundResource(style.background);
        // 12 dp in pixels; at density 2 this is 24 px on each side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mText.setPadding(padding, padding, padding, padding);
        mToast = new Toast(context);
        mToast.setView(mText);
        mToast.setDuration(style.duration);
        setLayoutGravity(Gravity.TOP);
    }

    public static AppMsg makeText(Context context, CharSequence text, Style style) {
        return new AppMsg(context, text, style);
    }

    public AppMsg setLayoutGravity(int gravity) {
        // FILL_HORIZONTAL is added to any gravity passed in, so the message always spans the
        // width, with no offset.
        mToast.setGravity(gravity | Gravity.FILL_HORIZONTAL, 0, 0);
        return this;
    }

    public void show() {
        mToast.show();
    }

    /**
     * 消息的样式: 显示时长和背景色
     */
    public static class Style {
        private final int duration;
        private final int background;

        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }
}
