/*
 * Base RecyclerView adapter for a single row layout: the layout id is returned as the view type,
 * onCreateViewHolder inflates whatever view type it gets, and subclasses fill each row in convert.
 * Click and long-click listeners are attached once per created holder and look up the item at
 * click time through getAdapterPosition, so they still hit the right item after rows move. The
 * data list belongs to the caller, who must notify the adapter after changing it.
 */
package com.fenvoro.tourist.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * rv通用适配器: 一种布局, 子类在convert中填充数据
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder>
{
    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;
    private OnItemClickListener<T> mOnItemClickListener;

    public CommonAdapter(Context context, List<T> datas, int layoutId)
    {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T t);

    //视图类型就是布局id
    @Override
    public int getItemViewType(int position)
    {
        // Because the view type is the layout id, a subclass that returns other ids here gets
        // those layouts inflated with no further code.
        return mLayoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getAdapterPosition is NO_POSITION while the holder is being removed or awaits
                // layout, and the guard keeps mDatas.get from receiving -1.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION)
                {
                    mOnItemClickListener.onItemClick(parent, v, mDatas.get(position), position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION)
                {
                    // The listener's result says whether the long click was consumed; returning
                    // false lets the ordinary click fire on release as well.
                    return mOnItemClickListener.onItemLongClick(parent, v, mDatas.get(position), position);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty rather than failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener)
    {
        mOnItemClickListener = onItemClickListener;
    }
}
