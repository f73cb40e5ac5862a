/*
 * Base list adapter backed by a Group of SnowBallType items. The group can be replaced with
 * setGroup, which invalidates the list, or read through getGroup, which creates an empty group if
 * none exists. Counts and emptiness read as zero and true while there is no group. getView
 * inflates the layout given to the constructor unless it can reuse a tagged view, and subclasses
 * fill in the rows.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.SnowBallType;

public abstract class BaseGroupAdapter<T extends SnowBallType> extends BaseAdapter {
	
	protected Group<T> group = null;
	private Context mContext = null;
	/**
	 * Set from outside through setScrolling; subclasses can read it while scrolling.
	 */
	protected boolean isScrolling = false;
	/**
	 * Layout used by getView; stays 0 when the one-argument constructor is used.
	 */
	protected int mLayoutToInflate;
	public BaseGroupAdapter(Context context) {
		mContext = context;
	}

	public BaseGroupAdapter(Context context, int layoutToInflate) {
		this(context);
		mLayoutToInflate = layoutToInflate;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A passed-in view is reused only when it has a tag; an untagged view is replaced by a
		// newly inflated layout.
		return (view == null || view.getTag() == null)?
				LayoutInflater.from(getContext()).inflate(mLayoutToInflate, null) 
				: view;
	}

	@Override
	public int getCount() {
		return (group == null)? 0 : group.size();
	}

	@Override
	public Object getItem(int position) {
		T strategie = null;
		
		try {
			// An ArrayIndexOutOfBoundsException from the group is swallowed, so an out-of-range
			// position gives null.
			strategie = group.get(position);
		} catch (ArrayIndexOutOfBoundsException e) { }
		
		return strategie;
	}

	@Override
	public long getItemId(int index) {
		// The position itself is the id.
		return index;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isEmpty() {
		return (group == null)? true : group.isEmpty();
	}
	
	
	public void setGroup(Group<T> group) {
		this.group = group;
		// Invalidates instead of just notifying a change, because the whole data set has been
		// replaced.
		notifyDataSetInvalidated();
	}

	public Group<T> getGroup() {
		
		// Creates an empty group on first access so callers never get null back.
		if(group == null) {
			group = new Group<T>();
		}
		
		return group;
	}

	public interface ItemActionListener {
		public void onPerform(int position);
	}

	public Context getContext() {
		return mContext;
	}
	
	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}
}
