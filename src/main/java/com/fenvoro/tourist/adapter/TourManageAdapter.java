/*
 * Backs a list of visitors, each row showing a name, a tsn and an edit link, and narrows that list
 * by a typed query. The constructor points both the shown list and the filter's source at the same
 * caller list. getFilter lazily builds one ArrayFilter: its performFiltering copies the source
 * under mLock and keeps items matching by name or tsn, and its publishResults swaps the shown list
 * and refreshes the view. getView recycles rows through a ViewHolder tag and wires each row's edit
 * link to open UpdateMemberAty for that visitor.
 */
package com.fenvoro.tourist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.entity.VisitorEntity;
import com.fenvoro.tourist.ui.UpdateMemberAty;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户设备
 */
public class TourManageAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<VisitorEntity> dataSource;
	
	/**
	 * Replaces the shown list by reference; filtering still works from the list given to the
	 * constructor.
	 */
	public void setDatas(List<VisitorEntity> list) {
		// Nothing is redrawn here, so the caller must call notifyDataSetChanged afterwards.
		this.dataSource = list;
	}

	public TourManageAdapter(Context mContext, List<VisitorEntity> dataSource) {
		this.mContext = mContext;
		this.dataSource = dataSource;
		// Same reference as dataSource until a filter result or setDatas replaces dataSource, so
		// later changes to the caller's list are seen by later queries.
		mOriginalValues = dataSource;
		mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource == null ? null : dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so after filtering the same id can name a different
		// visitor.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The three views are looked up once per inflated row and kept in its tag, so a recycled
		// row skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_visitor, null, false);

			holder = new ViewHolder();
			holder.tv_visitor_name = (TextView) convertView.findViewById(R.id.tv_visitor_name);
			holder.tv_visitor_tsn = (TextView) convertView.findViewById(R.id.tv_visitor_tsn);
			holder.tv_visitor_scan = (TextView) convertView.findViewById(R.id.tv_visitor_scan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions index the current dataSource, which after filtering is the filtered copy, not
		// the caller's list.
		VisitorEntity info = dataSource.get(position);
		if(info != null) {
			final String tour = info.getTsn();
			final int MemberID = info.getId();
			// A blank name, e.g. "  ", which trims to "", shows 游客; any other name is shown
			// untrimmed.
			String displayName = info.getName().trim().isEmpty() ? "游客" : info.getName();
			holder.tv_visitor_name.setText(displayName);
			holder.tv_visitor_tsn.setText(tour);
			holder.tv_visitor_scan.setText(mContext.getString(R.string.edit));
			holder.tv_visitor_scan.setTextColor(mContext.getResources().getColor(R.color.blue));
			
			// The listener is set again on each bind, so a recycled row opens the member it now
			// shows, using this item's tsn and MemberID.
			holder.tv_visitor_scan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, UpdateMemberAty.class);
					mIntent.putExtra("tsn", tour);
					mIntent.putExtra("MemberID", MemberID);
					mContext.startActivity(mIntent);
				}
			});
		}
		
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_visitor_name;
		private TextView tv_visitor_tsn;
		private TextView tv_visitor_scan;
	}
	
	/**
	 * Guards the copy of mOriginalValues, since performFiltering runs on the filter's worker
	 * thread.
	 */
	private final Object mLock = new Object();
	private ArrayFilter mFilter;
    /**
     * The unfiltered list, the caller's (by reference): every query filters what it holds then.
     */
    private List<VisitorEntity> mOriginalValues;
	
	@Override
	public Filter getFilter() {
		// Built once, so repeated calls return the same filter instance.
		if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
	}
	
	

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// An empty query gives back a copy of every item.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<VisitorEntity> list;
				synchronized (mLock) {
					list = new ArrayList<VisitorEntity>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Query and fields are both lowered, so "LI" and "li" match the same items.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<VisitorEntity> values;
				synchronized (mLock) {
					values = new ArrayList<VisitorEntity>(mOriginalValues);
				}

				final int count = values.size();
				final ArrayList<VisitorEntity> newValues = new ArrayList<VisitorEntity>();

				for (int i = 0; i < count; i++) {
					final VisitorEntity value = values.get(i);
					final String valueText = value.getName().toLowerCase();
					final String valueTextTsn = value.getTsn().toLowerCase();

					// First match against the whole, non-splitted value
					if (valueText.startsWith(prefixString) || valueText.indexOf(prefixString.toString()) != -1 || valueTextTsn.startsWith(prefixString) || valueTextTsn.indexOf(prefixString.toString()) != -1) {
						newValues.add(value);
					} else {
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case valueText starts with
						// space(s)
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
			// Runs on the UI thread; the shown list becomes the new result list, while
			// mOriginalValues still holds the caller's list.
			dataSource = (List<VisitorEntity>) results.values;
			// An empty result invalidates the view instead of just refreshing it.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
