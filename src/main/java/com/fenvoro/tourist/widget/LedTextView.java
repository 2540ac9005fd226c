/*
 * A TextView that sets a monospace typeface in its constructor, so each digit takes the same width
 * and a changing count does not shift sideways.
 */
package com.fenvoro.tourist.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义View:计数用的 TextView, 等宽字体像数码管那样显示数字
 */
public class LedTextView extends TextView {

    public LedTextView(Context context) {
        this(context, null);
    }

    public LedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
    }
}
