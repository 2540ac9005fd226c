/*
 * Feeds a ListView with one row per AccountEntity, showing its relation TSN and an online or
 * offline label, and sends each row's two buttons back to the hosting AccountsActivity. getView
 * recycles rows through a ViewHolder kept as the view's tag, then rebinds the texts and both click
 * listeners for the current position on every call. Deleting asks for confirmation in a dialog
 * before calling decoupleAccount with the TSN and position. The switch-login button calls
 * alterLogin at once with the TSN and password.
 */
package com.fenvoro.tourist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.bean.AccountEntity;
import com.fenvoro.tourist.ui.AccountsActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Description: 绑定的账号列表
 */
public class AccountsAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not by itself keep the activity reachable; every use calls
     * get() at that moment.
     */
    private WeakReference<AccountsActivity> mContext;
    /**
     * Shared by reference with the caller; a null list makes getCount report zero rows.
     */
    private List<AccountEntity> dataSource = null;

    public AccountsAdapter(AccountsActivity context, List<AccountEntity> dataSource) {
        super();
        this.mContext = new WeakReference<>(context);
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return dataSource != null ? dataSource.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataSource != null ? dataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext.get());
        ViewHolder holder;
        // Only a freshly inflated row gets a new holder; a recycled row already carries one from
        // an earlier call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_account, null, false);
            holder = new ViewHolder();
            holder.tv_accout = (TextView) convertView.findViewById(R.id.tv_accout);
            holder.tv_onlinestatus = (TextView) convertView.findViewById(R.id.tv_onlinestatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AccountEntity info = dataSource.get(position);
        if (info != null) {
            holder.tv_accout.setText(info.getRelationTsn());
            // Any status other than 0 reads as online, so 1 and -1 both show the online string.
            if (info.getOnlineStatus() == 0)
                holder.tv_onlinestatus.setText(mContext.get().getString(R.string.offline));
            else
                holder.tv_onlinestatus.setText(mContext.get().getString(R.string.online));
            // Listeners are reassigned on every bind so a recycled row acts on its current
            // position, not the one it was first inflated for.
            convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SweetAlertDialog(mContext.get(), 0)
                            .setTitleText(mContext.get().getString(R.string.tip))
                            .setContentText(mContext.get().getString(R.string.sure2_decoupling))
                            .setCancelText(mContext.get().getString(R.string.cancel))
                            .setConfirmText(mContext.get().getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Reads the entity again by position when the user confirms,
                                    // so it uses whatever sits at that index at that moment.
                                    mContext.get().decoupleAccount(dataSource.get(position).getRelationTsn(), position);
                                    sDialog.dismiss();
                                }
                            }).show();
                }
            });
            convertView.findViewById(R.id.btn_alter_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.get().alterLogin(dataSource.get(position).getRelationTsn(), dataSource.get(position).getPassWord());
                }
            });

        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_accout, tv_onlinestatus;
    }

}
