/*
 * Callback types for dialog buttons and list items; each hands back a value of type T and the
 * clicked view, and the item variant also gives the clicked position.
 */
package com.fenvoro.tourist.d3dialog;

import android.view.View;

public interface DialogInterface {
    /**
     * 左右点击事件
     */
    interface OnLeftAndRightClickListener<T> {
        /**
         * 点击左边按钮
         */
        void clickLeftButton(T t, View view);

        /**
         * 点击右边按钮
         */
        void clickRightButton(T t, View view);
    }

    /**
     * 单个按钮点击事件
     */
    interface OnSingleClickListener<T> {
        /**
         * 点击按钮
         */
        void clickSingleButton(T t, View view);
    }

    interface OnItemClickListener<T> {
        void onItemClick(T t, View view, int position);
    }

}
