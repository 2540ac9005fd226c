/*
 * Backs the tour team list in TourTeamAty: each VisitorEntity row shows a display name and offers
 * three actions, which are editing the member, replaying a route of a chosen kind, and locating
 * the visitor. The view reads from dataSource, which starts as the same list as mOriginalValues.
 * getFilter returns one lazily created ArrayFilter. Its performFiltering builds a result from a
 * copy of mOriginalValues, and its publishResults installs that result as dataSource. Every
 * listener fetches the activity from the WeakReference when it fires.
 */
package com.fenvoro.tourist.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.SweetAlert.SweetAlertDialog;
import com.fenvoro.tourist.entity.VisitorEntity;
import com.fenvoro.tourist.ui.PathReplayAty;
import com.fenvoro.tourist.ui.TourTeamAty;
import com.fenvoro.tourist.ui.UpdateMemberAty;
import com.fenvoro.tourist.ui.activity.VisitorLocateAty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists tour members and supports filtering by name. The filter swaps in a new dataSource, and
 * mOriginalValues is the caller's full list, by reference.
 */
public class TourAdapter extends BaseAdapter implements Filterable {

    /**
     * Weak reference to the host screen; each listener calls get() at click time rather than
     * keeping a strong reference.
     */
    WeakReference<TourTeamAty> mContext;
    private LayoutInflater mInflater;
    /**
     * The list currently shown. It starts as the caller's list, and publishResults replaces it
     * with a new list after each filter run.
     */
    private List<VisitorEntity> dataSource;
    /**
     * Guards only the copying of mOriginalValues inside performFiltering.
     */
    private final Object mLock = new Object();
    private List<VisitorEntity> mOriginalValues;
    /**
     * Created on the first getFilter call and reused after that, so only one filter instance
     * exists per adapter.
     */
    private ArrayFilter mFilter;

    public TourAdapter(TourTeamAty context, List<VisitorEntity> dataSource) {
        this.mContext = new WeakReference<>(context);
        this.dataSource = dataSource;
        this.mOriginalValues = dataSource;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Gives the size of the current list; a filter that matched nothing gives 0.
        return dataSource.size() > 0 ? dataSource.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return dataSource == null ? null : dataSource.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position in the current, possibly filtered, list, so the same member can
        // have different ids before and after filtering.
        return index;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_tour, null, false);
            holder = new ViewHolder();

            holder.tv_tour_name = (TextView) convertView.findViewById(R.id.tv_tour_name);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.iv_user_locate = (ImageView) convertView.findViewById(R.id.iv_user_locate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VisitorEntity info = dataSource.get(index);
        if (info != null) {
            final String tour = info.getTsn();
            final int MemberID = info.getId();
            final String tour_name;
            // A blank or whitespace-only name is shown as a fixed default label. The TSN and
            // member id still come from the entity.
            if (info.getName().trim().isEmpty()) {
                tour_name = "游客";
            } else {
                tour_name = info.getName();
            }
            holder.tv_user_name.setText(tour_name);

            // Shared by this row's name and locate listeners. Each listener sets its own target
            // class and tsn extra just before launching.
            final Intent mIntent = new Intent();
            // Tapping the name opens UpdateMemberAty with the TSN and member id.
            holder.tv_user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mIntent.setClass(mContext.get(), UpdateMemberAty.class);
                    mIntent.putExtra("tsn", tour);
                    mIntent.putExtra("MemberID", MemberID);
                    mContext.get().startActivity(mIntent);
                }
            });
            // Tapping the tour name opens a three-choice dialog. Each choice starts PathReplayAty
            // with the TSN and a type code: cancel (GPS label) sends "1", confirm (RFID label)
            // sends "3", and neutral (hybrid label) sends "0".
            holder.tv_tour_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new intent for each click, shared by the three dialog buttons; only the
                    // pressed button fills it and launches it.
                    final Intent intent = new Intent();
                    new SweetAlertDialog(mContext.get())
                            .setTitleText(mContext.get().getString(R.string.routes_title))
                            .setContentText(mContext.get().getString(R.string.sel_routes_title))
                            .setCancelText(mContext.get().getString(R.string.routes_gps))
                            .setConfirmText(mContext.get().getString(R.string.routes_rfid))
                            .setNeutralText(mContext.get().getString(R.string.routes_hybrid))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The dialog is closed before the new activity starts.
                                    sDialog.dismiss();
                                    intent.setClass(mContext.get(), PathReplayAty.class);
                                    intent.putExtra("tsn", tour);
                                    intent.putExtra("type", "1");
                                    mContext.get().startActivity(intent);
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    intent.setClass(mContext.get(), PathReplayAty.class);
                                    intent.putExtra("tsn", tour);
                                    intent.putExtra("type", "3");
                                    mContext.get().startActivity(intent);
                                }
                            })
                            .setNeutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    intent.setClass(mContext.get(), PathReplayAty.class);
                                    intent.putExtra("tsn", tour);
                                    intent.putExtra("type", "0");
                                    mContext.get().startActivity(intent);
                                }
                            })
                            .show();
                }
            });
            // The locate icon opens VisitorLocateAty with the TSN only.
            holder.iv_user_locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mIntent.setClass(mContext.get(), VisitorLocateAty.class);
                    mIntent.putExtra("tsn", tour);
                    mContext.get().startActivity(mIntent);
                }
            });

        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_user_name;
        private TextView tv_tour_name;
        private ImageView iv_user_locate;
    }

    @Override
    public Filter getFilter() {
        // Lazy creation means the first caller builds the filter and later callers share it.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Android's Filter runs this method on a worker thread and publishResults on the UI
            // thread, so this method builds its result without touching dataSource.
            FilterResults results = new FilterResults();
            // An empty or null prefix restores a copy of the full list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<VisitorEntity> list;
                synchronized (mLock) {
                    list = new ArrayList<VisitorEntity>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching ignores case because both the prefix and each name are lowercased with
                // the default locale.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<VisitorEntity> values;
                synchronized (mLock) {
                    // The list is copied under the lock so the loop works on a stable list.
                    values = new ArrayList<VisitorEntity>(mOriginalValues);
                }
                final int count = values.size();

                ArrayList<VisitorEntity> newValues = new ArrayList<VisitorEntity>();
                for (int i = 0; i < count; i++) {
                    VisitorEntity value = values.get(i);
                    String valueText = value.getName().toLowerCase();

                    // A name matches when it starts with the prefix or contains it anywhere. For
                    // example, prefix "an" keeps both "Anna" and "Dan".
                    if (valueText.startsWith(prefixString)
                            || valueText.indexOf(prefixString.toString()) != -1) {
                        newValues.add(value);
                    } else {
                        // Otherwise the name is split on single spaces, and it is kept if any word
                        // starts with the prefix; the break stops a name from being added twice.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Only dataSource is replaced; mOriginalValues is untouched, so clearing the prefix
            // later brings back the full list.
            dataSource = (List<VisitorEntity>) results.values;
            // A non-empty result refreshes the list. An empty one invalidates it, so prefix "zz"
            // with no matches leaves getCount at 0.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
