/*
 * A spacer item in the settings list that only contributes its layout; onBind is empty because the
 * gap carries no data.
 */
package com.fenvoro.tourist.entity;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.rv.ViewHolder;
import com.fenvoro.tourist.rv.mul.IMulTypeHelper;

/**
 * The gap between groups of settings rows.
 */
public class SettingSpaceBean implements IMulTypeHelper
{
    @Override
    public int getItemLayoutId() {
        return R.layout.item_setting_space;
    }

    @Override
    public void onBind(ViewHolder viewHolder) {
    }
}
