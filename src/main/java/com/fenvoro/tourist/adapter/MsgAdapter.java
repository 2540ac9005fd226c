/*
 * RecyclerView adapter that shows alarm messages, one row per MessageEntity, with the tsn, GPS
 * time and alarm text behind a type prefix. setFilter replaces the displayed list with a filtered
 * copy of a caller-supplied full list, so getDatas afterwards returns the filtered rows, not the
 * original list. Row clicks go to an OnItemClickListener with the holder's current adapter
 * position.
 */
package com.fenvoro.tourist.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.entity.MessageEntity;
import com.fenvoro.tourist.ui.activity.MessageAty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.VH> {
    /**
     * Held weakly so the adapter does not keep the activity from being collected.
     */
    private WeakReference<MessageAty> mContext;
    private LayoutInflater mInflater;
    private List<MessageEntity> mDatas;
    private OnItemClickListener mClickListener;

    public List<MessageEntity> getDatas() {
        return mDatas;
    }

    public MsgAdapter(MessageAty context, List<MessageEntity> mDatas) {
        this.mContext = new WeakReference<>(context);
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(mInflater.inflate(R.layout.item_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if (mDatas == null || mDatas.size() <= 0) return;
        MessageEntity msgEntity = mDatas.get(position);
        String tsn = msgEntity.getTsn();
        String alarmStr = msgEntity.getAlarmStr();
        if (!TextUtils.isEmpty(alarmStr)) {
            // Rows whose alarm text contains either marker string are shown in red; all other
            // non-empty texts are dark gray.
            if (alarmStr.contains("呼救地址") || alarmStr.contains("RFID发射源")) {
                holder.tvMsg.setTextColor(Color.RED);
            } else {
                holder.tvMsg.setTextColor(Color.DKGRAY);
            }
        }
        if (!TextUtils.isEmpty(alarmStr)) {
            // For rows carrying the RFID marker, the tsn cell is blanked instead of showing the
            // device number.
            if (alarmStr.contains("RFID发射源")) {
                holder.tvTsn.setText("");

            } else {
                holder.tvTsn.setText(tsn);
            }
        }
        String date = msgEntity.getGpsTime();
        String type = msgEntity.getAlarmType();

        holder.tvMsgTime.setText(date);
        // Any alarm type containing "sos" gets the SOS prefix; every other type, whatever it is,
        // is labelled as a low-battery alarm.
        if (type.contains("sos")) {
            holder.tvMsg.setText("SOS报警-" + alarmStr);
        } else {
            holder.tvMsg.setText("低电量报警-" + alarmStr);
        }


        // The listener must be set before rows are bound; rows bound earlier get no click handler
        // until they are rebound.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects where the holder is when
                    // tapped rather than where it was when bound.
                    mClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class VH extends RecyclerView.ViewHolder {
        private TextView tvTsn, tvMsgTime, tvMsg;

        public VH(View itemView) {
            super(itemView);
            tvTsn = (TextView) itemView.findViewById(R.id.tv_tsn);
            tvMsgTime = (TextView) itemView.findViewById(R.id.tv_msg_time);
            tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
        }
    }

    /**
     * Matching is a case-insensitive substring test on tsn, GPS time and alarm text, with null
     * fields treated as empty, and an empty query keeps every row. For example, query "AB" keeps a
     * message whose tsn is "xab1".
     */
    public void setFilter(String query, List<MessageEntity> getBeans) {
        List<MessageEntity> filterBeans = new ArrayList<>();
        for (MessageEntity msgBeans : getBeans) {
            String tsn = msgBeans.getTsn() == null ? "" : msgBeans.getTsn().toLowerCase();
            String date = msgBeans.getGpsTime() == null ? "" : msgBeans.getGpsTime().toLowerCase();
            String msg = msgBeans.getAlarmStr() == null ? "" : msgBeans.getAlarmStr().toLowerCase();
            if (tsn.contains(query.toLowerCase()) || date.contains(query.toLowerCase()) || msg.contains(query.toLowerCase())) {
                filterBeans.add(msgBeans);
            }
        }
        // Replaces the adapter's list reference and leaves getBeans unmodified, so calling again
        // with the full list and a shorter query brings rows back.
        mDatas = filterBeans;
        notifyDataSetChanged();

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
