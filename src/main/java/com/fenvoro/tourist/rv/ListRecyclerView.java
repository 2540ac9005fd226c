/*
 * RecyclerView that swaps itself with an empty view: an observer on the current adapter calls
 * checkIfEmpty after a full change, an insert or a removal. setAdapter moves the observer from the
 * old adapter to the new one, and both setAdapter and setEmptyView recheck at once. Until an empty
 * view is set, the list's visibility is never touched.
 */
package com.fenvoro.tourist.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带空视图的RecyclerView: 适配器没有数据时显示空视图, 隐藏列表
 */
public class ListRecyclerView extends RecyclerView
{
    private View mEmptyView;

    /**
     * Only changes that can alter the item count are overridden; range-changed and moved events
     * keep the count, so they need no recheck.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver()
    {
        @Override
        public void onChanged()
        {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            checkIfEmpty();
        }
    };

    public ListRecyclerView(Context context)
    {
        this(context, null);
    }

    public ListRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter)
    {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null)
        {
            // Unregistering stops the old adapter's changes from flipping this view's visibility.
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null)
        {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // A new adapter may already be empty or filled without sending any event, so the state is
        // checked right after the swap.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView)
    {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty()
    {
        if (mEmptyView != null)
        {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
            // Example: with 0 items the empty view is VISIBLE and the list GONE; inserting 1 item
            // fires onItemRangeInserted and the two flip.
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
