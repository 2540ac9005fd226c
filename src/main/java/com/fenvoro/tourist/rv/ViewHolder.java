/*
 * Caches child views of one item by id in a SparseArray, so repeated binds on a recycled holder
 * search the item's views once per id.
 */
package com.fenvoro.tourist.rv;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * rv通用的ViewHolder, 缓存按id找到的子View
 */
public class ViewHolder extends RecyclerView.ViewHolder
{
    private SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView)
    {
        super(itemView);
    }

    //通过viewId获取控件
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        // An id not found in the item stores null, so each later call for it searches again.
        if (view == null)
        {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }
}
