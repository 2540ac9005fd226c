/*
 * Feeds a ListView from a list of BTEntity held by reference, one listitem_bt row per entry
 * showing name, address and status. Changes made to that list show only after the caller calls
 * notifyDataSetChanged. Row views are recycled, and each keeps a ViewHolder in its tag so its
 * three TextViews are found once.
 */
package com.fenvoro.tourist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.BTEntity;

import java.util.List;

/**
 * Description: 搜索到的蓝牙设备列表, 每行显示名称, 地址和连接状态
 */
public class BTAdapter extends BaseAdapter {

    private Context mContext;
    private List<BTEntity> dataSource;

    public BTAdapter(Context context, List<BTEntity> dataSource) {
        this.mContext = context;
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return dataSource != null ? dataSource.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params; the ListView attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_bt, parent, false);
            holder = new ViewHolder();
            holder.tv_bt_name = (TextView) convertView.findViewById(R.id.tv_bt_name);
            holder.tv_bt_address = (TextView) convertView.findViewById(R.id.tv_bt_address);
            holder.tv_bt_status = (TextView) convertView.findViewById(R.id.tv_bt_status);
            // Storing the holder in the tag lets a recycled row skip findViewById on its next use.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BTEntity info = dataSource.get(position);
        holder.tv_bt_name.setText(info.name);
        holder.tv_bt_address.setText(info.address);
        holder.tv_bt_status.setText(info.status);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_bt_name;
        private TextView tv_bt_address;
        private TextView tv_bt_status;
    }
}
