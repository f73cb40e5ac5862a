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
import com.sollenex.android.model.FriendshipGroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the groups a followed user can be put in, with a checkbox each. Toggles go into
 * mChanageMap and reach mIsChecked only when isChange runs; mIncluded holds the state to compare
 * against (the groups the user was in when loaded, or after the last saved change).
 */
public class UserGroupInfoAdapter extends BaseAdapter {

	private List<FriendshipGroupInfo> mList;
	private LayoutInflater mInflater;

	/** Group id to the last checked state set for it. */
	Map<Long, Boolean> mChanageMap;

	/** Group id to whether the user is in it as saved. */
	private Map<Long, Boolean> mIncluded;

	public UserGroupInfoAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<FriendshipGroupInfo>();
		mChanageMap = new HashMap<Long, Boolean>();
		mIncluded = new HashMap<Long, Boolean>();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.stockgroup_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		final CheckBox box = (CheckBox) convertView.findViewById(R.id.checkbox);
		final FriendshipGroupInfo item = (FriendshipGroupInfo) getItem(position);

		text.setText(item.mName);
		box.setOnCheckedChangeListener(null);
		box.setChecked(mChanageMap.containsKey(item.mId) ? mChanageMap.get(item.mId) : included(item));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				box.performClick();
			}
		});
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mChanageMap.put(item.mId, isChecked);
			}
		});
		return convertView;
	}

	private boolean included(FriendshipGroupInfo info) {
		Boolean included = mIncluded.get(info.mId);
		return included != null && included;
	}

	/**
	 * Replaces the rows; the groups checked in the answer are the ones the user is in.
	 */
	public void addItemData(List<FriendshipGroupInfo> list) {
		mList.clear();
		mIncluded.clear();
		if (list != null && list.size() > 0) {
			mList.addAll(list);
			for (FriendshipGroupInfo info : list) {
				mIncluded.put(info.mId, info.mIsChecked);
			}
		}
	}

	/**
	 * Copies pending toggles into mIsChecked, then tells whether any group differs from the saved
	 * state. With no toggles it returns false.
	 */
	public boolean isChange() {
		if (mChanageMap.size() > 0) {
			for (FriendshipGroupInfo info : mList) {
				Boolean newvalue = mChanageMap.get(info.mId);
				if (newvalue != null) {
					info.mIsChecked = newvalue;
				}
			}
			for (FriendshipGroupInfo info : mList) {
				if (included(info) != info.mIsChecked) {
					return true;
				}
			}
		}
		return false;
	}

	/** Discards pending edits. */
	public void resetValue() {
		for (FriendshipGroupInfo info : mList) {
			info.mIsChecked = included(info);
		}
		clearCheckValue();
	}

	/** Keeps the edits as the saved state. */
	public void changeValue() {
		for (FriendshipGroupInfo info : mList) {
			mIncluded.put(info.mId, info.mIsChecked);
		}
		clearCheckValue();
	}

	public void clearCheckValue() {
		mChanageMap.clear();
		notifyDataSetChanged();
	}

	/** The live list of rows. */
	public List<FriendshipGroupInfo> getData() {
		return mList;
	}
}
