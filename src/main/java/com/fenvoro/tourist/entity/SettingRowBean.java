/*
 * One settings-list row for BaseMulTypeAdapter: its layout id item_setting_row also serves as the
 * row's view type, and onBind writes the icon resource and title into that layout's views.
 */
package com.fenvoro.tourist.entity;

import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.rv.ViewHolder;
import com.fenvoro.tourist.rv.mul.IMulTypeHelper;

/**
 * A settings row: icon and title.
 */
public class SettingRowBean implements IMulTypeHelper
{
    private int icon;
    private String title;

    public SettingRowBean(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_setting_row;
    }

    @Override
    public void onBind(ViewHolder viewHolder) {
        // Views come through the holder's cache, so a recycled row finds each view only on its
        // first bind.
        ImageView ivIcon = viewHolder.getView(R.id.iv_setting_icon);
        ivIcon.setImageResource(icon);
        TextView tvTitle = viewHolder.getView(R.id.tv_setting_title);
        tvTitle.setText(title);
    }
}
