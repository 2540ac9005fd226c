/*
 * Binds one MessageEntity to a message list row for the kale adapter: bindViews looks up the three
 * TextViews once per row, then handleData runs for each position bound to that row. It colours the
 * alarm text by the keywords it contains and shows the tsn, which opens AlarmUserInfoAty with that
 * tsn when tapped, except for RFID alarms, whose tsn view is blanked and disabled.
 */
package com.fenvoro.tourist.item;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.MessageEntity;
import com.fenvoro.tourist.ui.AlarmUserInfoAty;

import kale.adapter.item.AdapterItem;

public class TextItem implements AdapterItem<MessageEntity> {

    private TextView tv_msg, tv_msg_time, tv_tsn;

    /**
     * Values from the latest handleData call; the click listener captures tour as a final
     * parameter, so later bindings don't change what an earlier listener opens.
     */
    private String alarmStr;
    private String tour;

    @Override
    public int getLayoutResId() {
        return R.layout.listitem_message;
    }

    @Override
    public void bindViews(View root) {
        tv_msg_time = (TextView) root.findViewById(R.id.tv_msg_time);
        tv_msg = (TextView) root.findViewById(R.id.tv_msg);
        tv_tsn = (TextView) root.findViewById(R.id.tv_tsn);
    }

    @Override
    public void setViews() {
    }

    @Override
    public void handleData(MessageEntity model, int position) {
        tour = model.getTsn();
        // A null alarm text binds as "", so a recycled row gets this row's colour, tsn and click.
        alarmStr = model.getAlarmStr() == null ? "" : model.getAlarmStr();

        if (alarmStr != null) {
            // The first matching keyword wins in this order; text with none of them, including the
            // empty string, falls back to dark grey.
            if (alarmStr.contains("呼救地址")) {
                tv_msg.setTextColor(Color.RED);
            } else if (alarmStr.contains("进出电子围栏")) {
                tv_msg.setTextColor(Color.BLUE);
            } else if (alarmStr.contains("RFID发射源")) {
                tv_msg.setTextColor(Color.RED);
            } else {
                tv_msg.setTextColor(Color.DKGRAY);
            }
        }

        if (alarmStr != null) {
            if (alarmStr.contains("RFID发射源")) {
                // Disabling the view stops a listener left by an earlier binding of this recycled
                // row from firing for an RFID alarm.
                tv_tsn.setText(tv_tsn.getContext().getString(R.string.empty));
                tv_tsn.setEnabled(false);
            } else {
                tv_tsn.setText(tour);
                tv_tsn.setEnabled(true);
                // A new listener is set on every non-RFID bind, so a recycled row opens this row's
                // tsn and not the one it showed before.
                gotoAty(tour);
            }
        }

        tv_msg_time.setText(model.getGpsTime());
        tv_msg.setText(alarmStr);
    }

    private void gotoAty(final String tour) {
        tv_tsn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(tv_tsn.getContext(), AlarmUserInfoAty.class);
                mIntent.putExtra("tsn", tour);
                tv_tsn.getContext().startActivity(mIntent);
            }
        });
    }
}
