package com.fenvoro.tourist.rv;

import android.content.Context;

/**
 * rv分割线: 主题的 listDivider, 由 support 库的 DividerItemDecoration 画出
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration
{
    /**
     * orientation must be HORIZONTAL or VERTICAL; the support class throws
     * IllegalArgumentException for any other value.
     */
    public DividerItemDecoration(Context context, int orientation)
    {
        super(context, orientation);
    }
}
