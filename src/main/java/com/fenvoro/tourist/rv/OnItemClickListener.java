package com.fenvoro.tourist.rv;

import android.view.View;
import android.view.ViewGroup;

/**
 * rv点击监听
 */

public interface OnItemClickListener<T>
{
    //单击
    void onItemClick(ViewGroup parent, View view, T o, int position);

    //长按事件
    boolean onItemLongClick(ViewGroup parent, View view, T o, int position);
}
