/*
 * Lets every item pick its own layout: getItemViewType returns the item's layout id, which
 * CommonAdapter inflates as the view type, and binding is delegated to the item. The 0 layout id
 * passed to the super constructor is never read, because the only place CommonAdapter uses it is
 * the getItemViewType overridden here.
 */
package com.fenvoro.tourist.rv.mul;

import android.content.Context;

import com.fenvoro.tourist.rv.CommonAdapter;
import com.fenvoro.tourist.rv.ViewHolder;

import java.util.List;

/**
 * 多种布局的rv适配器: 每一项由IMulTypeHelper给出布局并填充
 */
public class BaseMulTypeAdapter extends CommonAdapter<IMulTypeHelper>
{
    public BaseMulTypeAdapter(Context context, List<IMulTypeHelper> datas)
    {
        super(context, datas, 0);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Items sharing a layout id share recycled holders, so each item's onBind must set every
        // view it relies on.
        return mDatas.get(position).getItemLayoutId();
    }

    @Override
    public void convert(ViewHolder holder, IMulTypeHelper iMulTypeHelper)
    {
        iMulTypeHelper.onBind(holder);
    }
}
