/*
 * Lists safe zones with a name, an alarm-type label and a checkbox, and passes every checkbox
 * click to the Callback the caller supplied. Each checkbox is tagged with its row position so the
 * callback can tell which zone was clicked from the view alone.
 */
package com.fenvoro.tourist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.SafezoneEntity;

import java.util.ArrayList;
import java.util.List;

public class SafeZoneAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;
	/**
	 * Public and shared with the caller by reference; the constructor replaces the initial empty
	 * list with its argument.
	 */
	public List<SafezoneEntity> dataSource = new ArrayList<>();
	private Callback mCallback;

	public SafeZoneAdapter(Context context, List<SafezoneEntity> dataSource, Callback callback) {
		this.dataSource = dataSource;
		mInflater = LayoutInflater.from(context);
		mCallback = callback;
	}

	private class ViewHolder {
		TextView tv_efname;
		TextView tv_eftype;
		CheckBox mCheckBox;
	}

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public SafezoneEntity getItem(int position) {
		return dataSource == null ? null : dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_safezone, null);
			holder.tv_efname = (TextView) convertView.findViewById(R.id.tv_efname);
			holder.tv_eftype = (TextView) convertView.findViewById(R.id.tv_eftype);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.id_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SafezoneEntity info = dataSource.get(position);
		if (info != null) {
			// A null name is shown as an empty string.
			String efname = info.getEFNAME() == null ? "" : info.getEFNAME();
			String type = info.getEPState();

			holder.tv_efname.setText(efname);
			// EPState "1" maps to the in-alarm label and "0" to the out-alarm label; any other
			// value gets the label for both.
			if(type.equals("1")){
				holder.tv_eftype.setText(R.string.safezone_alarm_in);
			}else if(type.equals("0")){
				holder.tv_eftype.setText(R.string.safezone_alarm_out);
			}else{
				holder.tv_eftype.setText(R.string.safezone_alarm_both);
			}
		}

		// The adapter is the single listener for every checkbox. The position tag is refreshed on
		// each bind, because a recycled checkbox would otherwise report the row it was first shown
		// at.
		holder.mCheckBox.setOnClickListener(this);
		holder.mCheckBox.setTag(position);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Forwards the clicked view unchanged; the receiver reads getTag() to get the position.
		mCallback.click(v);
	}

	public interface Callback {
		void click(View v);
	}
}
