/*
 * Adds nothing to widget.ClearEditText; the two constructors only forward, so the view can be
 * built from code or inflated from a layout under this package name.
 */
package com.fenvoro.tourist.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自定义View:带清除图标的输入框, 与 widget.ClearEditText 相同
 */
public class ClearEditText extends com.fenvoro.tourist.widget.ClearEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
