/*
 * RecyclerView adapter for the visitor list, where each row shows a tsn, an online icon and the
 * last location time. Taps on a row open the edit, path replay and locate screens for that tsn,
 * and the delete button is routed to an onSwipeListener. updateListView swaps in a new list and
 * redraws. The SectionIndexer methods key on the first character of each entity's getTsn.
 */
package com.fenvoro.tourist.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.entity.VisitorEntity;
import com.fenvoro.tourist.ui.activity.PathReplayAty;
import com.fenvoro.tourist.ui.activity.UpdateVisitorAty;
import com.fenvoro.tourist.ui.activity.VisitorLocateAty;

import java.util.List;

public class VisitorAdapter extends RecyclerView.Adapter<VisitorAdapter.VH> implements SectionIndexer {
    /**
     * Matches any string that starts with an ASCII letter; getAlpha applies it to one-character
     * strings.
     */
    private static final String PATTERN_LETTER = "^[a-zA-Z].*+";
    private Context mContext;
    private LayoutInflater mInflater;
    private List<VisitorEntity> mDatas;

    /**
     * Leaves mDatas null, so the list shows nothing until updateListView supplies data.
     */
    public VisitorAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    public VisitorAdapter(Context context, List<VisitorEntity> mDatas) {
        this.mContext = context;
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(context);
    }

    private onSwipeListener mOnSwipeListener;

    public void updateListView(List<VisitorEntity> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(mInflater.inflate(R.layout.item_visitor, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if (mDatas == null || mDatas.size() <= 0) return;
        VisitorEntity mTourEntity = mDatas.get(position);
        final String tsn = mTourEntity.getAourTsn();
        String tour_name;
        // A name that is blank after trimming is replaced by a fixed fallback label; the name is
        // only passed to the locate screen and is not shown in the row.
        if (mTourEntity.getName().trim().isEmpty()) {
            tour_name = "游客";
        } else {
            tour_name = mTourEntity.getName();
        }
        String status = mTourEntity.getIsOnline();
        String time = mTourEntity.getLastLocTime();
        holder.tvTsn.setText(tsn);
        holder.tvTsn.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        // 设置在线状态
        if ("0".equals(status)) {
            holder.ivStatus.setImageResource(R.mipmap.ic_offline);
        } else {
            holder.ivStatus.setImageResource(R.mipmap.ic_online);
        }
        // 设置定位时间
        holder.tvTime.setText(time);
        // The tsn and locate listeners of this row share this one Intent. Each click resets its
        // target class and tsn before starting it, but extras put by one click stay on the Intent
        // for the other.
        final Intent intent = new Intent();
        holder.tvTsn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(mContext, UpdateVisitorAty.class);
                intent.putExtra("tsn", tsn);
                mContext.startActivity(intent);
            }
        });
        // 路径回放
        holder.tvTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PathReplayAty.class);
                intent.putExtra("tsn", tsn);
                // A type of "1" is passed to PathReplayAty alongside the tsn.
                intent.putExtra("type", "1");
                mContext.startActivity(intent);
            }
        });
        // 游客定位
        final String finalTourName = tour_name;
        holder.ivlocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(mContext, VisitorLocateAty.class);
                intent.putExtra("tsn", tsn);
                intent.putExtra("tour_name", finalTourName);
                mContext.startActivity(intent);
            }
        });
        // 删除
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    // The adapter position is read at click time, and the listener decides how to
                    // remove the row and refresh.
                    mOnSwipeListener.onDel(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }

    public interface onSwipeListener {
        void onDel(int pos);
    }

    class VH extends RecyclerView.ViewHolder {
        private AppCompatTextView tvTsn, tvTrack, tvTime;
        private AppCompatImageView ivlocate, ivStatus;
        private AppCompatButton btnDelete;

        public VH(View itemView) {
            super(itemView);
            tvTsn = (AppCompatTextView) itemView.findViewById(R.id.tv_tsn);
            tvTrack = (AppCompatTextView) itemView.findViewById(R.id.tv_track);
            ivlocate = (AppCompatImageView) itemView.findViewById(R.id.iv_user_locate);
            btnDelete = (AppCompatButton) itemView.findViewById(R.id.btnDelete);
            ivStatus = (AppCompatImageView) itemView.findViewById(R.id.iv_status);
            tvTime = (AppCompatTextView) itemView.findViewById(R.id.tv_time);
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the uppercased first tsn character; for example, tsn "abc"
        // gives 'A' (65), the same value getPositionForSection compares against.
        return mDatas.get(position).getTsn().toUpperCase().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first row whose uppercased tsn starts with that character. It
        // returns -1 when none does, for example section 'Z' when no tsn starts with z or Z.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mDatas.get(i).getTsn();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private String getAlpha(String str) {
        // Takes the first non-blank character in upper case and returns it if it is a letter,
        // otherwise "#"; for example, " k9" gives "K" and "9k" gives "#".
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches(PATTERN_LETTER)) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
