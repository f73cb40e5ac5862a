/*
 * Adapter for FindPeopleActivity's side list. It shows each Industry's name and marks the row at
 * selectedPos as selected, and the activity's click handler updates that index.
 */
package com.sollenex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.Industry;
import com.sollenex.android.view.adapter.BaseGroupAdapter;

class IndustryListAdapter extends BaseGroupAdapter<Industry>{
	
	final FindPeopleActivity activity;
	
	/**
	 * Index of the highlighted row. The activity changes it and then calls notifyDataSetChanged to
	 * redraw.
	 */
	public int selectedPos = 0;

	public IndustryListAdapter(FindPeopleActivity activity,
			Context context) {
		super(context, R.layout.listview_313_text1_item);
		
		this.activity = activity;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView tv = null;
		// A recycled row keeps its TextView in the tag, so findViewById runs only the first time a
		// row view is used.
		if (v.getTag() == null){
			tv = (TextView)v.findViewById(R.id.textview_text);
			v.setTag(tv);
		}else{
			tv = (TextView)v.getTag();
		}
		
		Industry i = (Industry) getItem(position);
		tv.setText(i.getName());
		
		// Both branches set the state, because a recycled row may still carry the selection from
		// another position.
		if (selectedPos == position) {
			tv.setSelected(true);
		} else {
			tv.setSelected(false);
		}
		
		return v;
	}

}
