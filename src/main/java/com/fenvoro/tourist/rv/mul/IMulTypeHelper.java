/*
 * Lets each item supply its own layout id and bind itself into a ViewHolder.
 */
package com.fenvoro.tourist.rv.mul;

import com.fenvoro.tourist.rv.ViewHolder;

public interface IMulTypeHelper
{
    //返回多种布局的id
    int getItemLayoutId();

    void onBind(ViewHolder viewHolder);
}
