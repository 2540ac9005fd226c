/*
 * Lists alarm messages with their time, text and TSN, colours the text by which marker substring
 * it contains, and makes the TSN open a detail screen. The msg_type fixed at construction picks
 * the target: 1 opens AlarmUserInfoAty with the TSN, and 2 opens TourAlarmUserInfoAty with the TSN
 * and member id. Rows are recycled through a ViewHolder tag. getView reattaches the TSN click
 * listener through gotoAty each time it binds a row that is not an RFID-source message.
 */
package com.fenvoro.tourist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.MessageEntity;
import com.fenvoro.tourist.ui.AlarmUserInfoAty;
import com.fenvoro.tourist.ui.TourAlarmUserInfoAty;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<MessageEntity> mData;
    private LayoutInflater mInflater;
    /**
     * Read only inside the click listener built by gotoAty, to choose which screen to start.
     */
    private int msg_type;

    public MessageAdapter(Activity activity, List<MessageEntity> data, int msg_type) {
        this.mActivity = activity;
        this.mData = data;
        this.msg_type = msg_type;
        // The inflater is created once here and reused for every new row.
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int postion) {
        return mData != null ? mData.get(postion) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_message, null);
            holder = new ViewHolder();
            holder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.tv_tsn = (TextView) convertView.findViewById(R.id.tv_tsn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entity leaves the recycled row showing whatever it was last bound to.
        MessageEntity info = mData.get(postion);
        if (info != null) {
            final String tour = info.getTsn();
            final int MemberID = info.getID();
            String alarmStr = info.getAlarmStr();
            holder.tv_msg_time.setText(info.getGpsTime());
            holder.tv_msg.setText(alarmStr);
            // The first marker that matches sets the colour: the help-call and RFID-source markers
            // give red, the fence marker blue, and anything else dark gray. A null alarmStr leaves
            // the colour the recycled row already had.
            if (alarmStr != null) {
                if (alarmStr.contains("呼救地址")) {
                    holder.tv_msg.setTextColor(Color.RED);
                } else if (alarmStr.contains("进出电子围栏")) {
                    holder.tv_msg.setTextColor(Color.BLUE);
                } else if (alarmStr.contains("RFID发射源")) {
                    holder.tv_msg.setTextColor(Color.RED);
                } else {
                    holder.tv_msg.setTextColor(Color.DKGRAY);
                }
            }
            if (alarmStr != null) {
                // RFID-source messages get the empty string resource in the TSN field, which is
                // disabled so it does not respond to clicks.
                if (alarmStr.contains("RFID发射源")) {
                    holder.tv_tsn.setText(mActivity.getString(R.string.empty));
                    holder.tv_tsn.setEnabled(false);
                } else {
                    holder.tv_tsn.setText(tour);
                    // Re-enabling is needed because a recycled view may have been disabled by an
                    // earlier RFID-source row.
                    holder.tv_tsn.setEnabled(true);
                    gotoAty(holder, tour, MemberID);
                }
            }
        }
        return convertView;
    }

    /**
     * tour and memberID are captured at bind time, so the listener always carries the row the view
     * was last bound to.
     */
    private void gotoAty(ViewHolder holder, final String tour, final int memberID) {
        holder.tv_tsn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                if (msg_type == 1) {
                    mIntent.setClass(mActivity, AlarmUserInfoAty.class);
                    mIntent.putExtra("tsn", tour);
                } else if (msg_type == 2) {
                    mIntent.setClass(mActivity, TourAlarmUserInfoAty.class);
                    mIntent.putExtra("tsn", tour);
                    mIntent.putExtra("MemberID", memberID);
                }
                mActivity.startActivity(mIntent);
            }
        });
    }

    class ViewHolder {
        private TextView tv_msg_time, tv_msg, tv_tsn;
    }
}
