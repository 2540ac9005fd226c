/*
 * RecyclerView adapter for route entries that binds add time, area name and content into item_team
 * rows, each with a delete button. Delete clicks are passed to an onSwipeListener together with
 * the row's position; the adapter itself removes nothing, so the listener must update the list and
 * notify.
 */
package com.fenvoro.tourist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.entity.RouteListEntity;

import java.util.List;

public class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.VH> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<RouteListEntity> mDatas;
    /**
     * Receives delete clicks; while it is null, the delete button does nothing.
     */
    private onSwipeListener mOnSwipeListener;

    public RouteListAdapter(Context context, List<RouteListEntity> mDatas) {
        mContext = context;
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(mInflater.inflate(R.layout.item_team, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if (mDatas == null || mDatas.size() <= 0) return;
        RouteListEntity mRoute = mDatas.get(position);
        holder.tv_route_time.setText(mRoute.getAddTime());
        holder.tv_route_area.setText(mRoute.getAourName());
        holder.tv_route_content.setText(mRoute.getContent());
        // A new click listener is attached on every bind, replacing the one left from the holder's
        // previous item.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    // The position is read when clicked, so it follows later inserts and removals;
                    // it can be RecyclerView.NO_POSITION (-1) while the item is being removed.
                    mOnSwipeListener.onDel(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null-safe: a null list yields an empty view instead of a crash.
        return mDatas != null ? mDatas.size() : 0;
    }

    class VH extends RecyclerView.ViewHolder {
        private TextView tv_route_time;
        private TextView tv_route_area;
        private TextView tv_route_content;
        private Button btnDelete;

        public VH(View itemView) {
            super(itemView);
            tv_route_time = (TextView) itemView.findViewById(R.id.tv_route_time);
            tv_route_area = (TextView) itemView.findViewById(R.id.tv_route_area);
            tv_route_content = (TextView) itemView.findViewById(R.id.tv_route_content);
            btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
        }
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }

    /**
     * onDel receives the adapter position of the row whose delete button was pressed.
     */
    public interface onSwipeListener {
        void onDel(int pos);

        void onTop(int pos);
    }
}
