/*
 * Shows one row per RouteEntity: elapsed time with start and end times, plus origin and end places
 * taken from a colon-separated coordinates string. A null time field, or the literal text "null"
 * in either coordinate half, is shown as "--". Rows are recycled through a ViewHolder kept as the
 * view's tag.
 */
package com.fenvoro.tourist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.RouteEntity;

import java.util.List;

/**
 * Description: 游客轨迹
 */
public class RouteAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<RouteEntity> dataSource;

    public RouteAdapter(Context context, List<RouteEntity> datasource) {
        this.mContext = context;
        this.dataSource = datasource;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int index) {
        return dataSource == null ? null : dataSource.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the list index, not a value from the entity.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_route, null, false);
            holder = new ViewHolder();
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
            holder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RouteEntity info = dataSource.get(index);
        if(info!=null){
            // The first field is built as duration, a newline, then "start / end". For example,
            // elapsed "01:20" with a null start and end "10:30" gives "01:20\n-- / 10:30".
            String duration = info.getElapsedTime() == null?"--":info.getElapsedTime();
            String startTime = info.getStartTime() == null?"--":info.getStartTime();
            String endTime = info.getEndTime() == null?"--":info.getEndTime();
            holder.tv_duration.setText(duration+"\n"+startTime+" / "+endTime);
            // Coordinates must split into exactly two parts: "A:B" gives origin A and end B. Any
            // other count, such as a value with a second colon, leaves both fields as the recycled
            // row had them.
            String[] arr = info.getCoordinates().split(":");
            if(arr.length == 2){
                holder.tv_origin.setText("null".equals(arr[0])?"--":arr[0]);
                holder.tv_end.setText("null".equals(arr[1])?"--":arr[1]);
            }
        }

        return convertView;
    }

    private class ViewHolder{
        TextView tv_duration,tv_origin,tv_end;
    }

}
