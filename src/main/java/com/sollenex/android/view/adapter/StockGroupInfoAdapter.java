/*
 * Backs a checkbox list of stock groups, where each row shows a group name and a checkbox. A
 * checkbox's state comes from the pending edits in mChanageMap, falling back to the group's
 * mInclude flag. Tapping a row or checkbox records the new state by group id and leaves the list
 * untouched. isChange folds those edits into each group's mIsChecked and reports whether any now
 * differs from mInclude. resetValue discards the edits and changeValue adopts them; both then
 * clear the pending map and redraw.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.StockGroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockGroupInfoAdapter extends BaseAdapter {

	private List<StockGroupInfo> mList;
	private LayoutInflater mInflater;

	/**
	 * Pending checkbox edits keyed by group id; when a row is bound, an entry here overrides the
	 * group's mInclude.
	 */
	Map<Long, Boolean> mChanageMap;

	public StockGroupInfoAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<StockGroupInfo>();
		mChanageMap = new HashMap<Long, Boolean>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (null == convertView) {

			convertView = mInflater.inflate(R.layout.stockgroup_item, null);

			final StockGroupInfoViewHolder holder = new StockGroupInfoViewHolder(this);

			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.box = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		}

		final StockGroupInfoViewHolder tag = (StockGroupInfoViewHolder) convertView.getTag();

		final StockGroupInfo item = (StockGroupInfo) getItem(position);

		tag.text.setText(item.mName);

		// On a recycled row, the listener from its previous binding is detached first, so this
		// call does not write to mChanageMap.
		tag.box.setOnCheckedChangeListener(null);
		// Example: group 7 with mInclude true and an entry 7 to false is drawn unchecked.
		tag.box.setChecked(mChanageMap.containsKey(item.mId) ? mChanageMap.get(item.mId) : item.mInclude);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick toggles the checkbox and fires its listener, so a tap anywhere on
				// the row records a change.
				tag.box.performClick();
			}
		});

		tag.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener is replaced on every bind, so a recycled row only records edits for
				// the group it currently shows.
				mChanageMap.put(item.mId, isChecked);
			}
		});

		return convertView;
	}

	/**
	 * Replaces the contents; a null or empty list leaves the adapter empty, and no redraw is
	 * triggered here.
	 */
	public void addItemData(List<StockGroupInfo> list) {
		mList.clear();
		if (list != null && list.size() > 0)
			mList.addAll(list);
	}

	/**
	 * Has a side effect: it copies each pending edit into the matching group's mIsChecked. With no
	 * pending edits it returns false at once. Example: edits {7 to false} and group 7 with
	 * mInclude true give mIsChecked false and a result of true.
	 */
	public boolean isChange() {

		if (mChanageMap.size() > 0) {
			// An edit whose id matches no group in mList is ignored.
			for (long groupid : mChanageMap.keySet()) {
				boolean newvalue = mChanageMap.get(groupid);
				for (StockGroupInfo info : mList) {
					if (groupid == info.mId) {
						info.mIsChecked = newvalue;
						break;
					}
				}
			}

			for (StockGroupInfo g : mList) {
				if (g.mInclude != g.mIsChecked) {
					return true;
				}
			}

		}

		return false;

	}

	public void resetValue() {
		for (StockGroupInfo info : mList) {
			info.mIsChecked = info.mInclude;
		}
		clearCheckValue();
	}
	
	/**
	 * Makes mIsChecked the new baseline; edits reach mIsChecked only through isChange, so that
	 * must be called first.
	 */
	public void changeValue(){
		for (StockGroupInfo info : mList) {
			info.mInclude = info.mIsChecked;
		}
		clearCheckValue();
	}

	public void clearCheckValue() {
		mChanageMap.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike clearCheckValue this does not redraw, so the caller must call notifyDataSetChanged.
	 */
	public void clearStatusAndValue() {
		mChanageMap.clear();
		mList.clear();
	}
	
	/**
	 * Returns mList itself, so callers read the live mIsChecked values.
	 */
	public List<StockGroupInfo> getData(){
		return mList;
	}
	
	
}
