/*
 * Shows a list of users as single-line text rows holding each user's screen name, rendered as HTML
 * when parsing succeeds. Each row is inflated once and given the theme's default text colour, then
 * reused through a holder stored in the view's tag.
 */
package com.sollenex.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.User;

public class SearchAllUserAdapter extends BaseAdapter {

	private Activity mActivity;
	private Group<User> mList;
	private int mTheme;
	public SearchAllUserAdapter(Activity activity, Group<User> list, int theme){
		mActivity = activity;
		mList = list;
		mTheme=theme;
	}
	public int getCount() {
		// A null list is reported as zero rows rather than failing.
		return mList==null?0:mList.size();
	}
	public Object getItem(int position) {
		return mList==null?null:mList.get(position);
	}
	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if(null == convertView){
			holder = new Viewholder();
			convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.simple_text_cell, null);
			holder.mTextView = (TextView)convertView.findViewById(R.id.text);
			
			Context context = convertView.getContext();
	    	// The colour is resolved in two steps: the theme attribute gives a colour resource id,
	    	// and that id is looked up in the resources. Reused rows keep the colour, so this runs
	    	// only for new rows.
	    	TypedArray typedArray = mActivity.getTheme().obtainStyledAttributes( new int[] {R.attr.default_text_color});
	        holder.mTextView.setTextColor(context.getResources().getColor(typedArray.getResourceId(0, 0)));
	        
			convertView.setTag(holder);
		}
		else{
			holder = (Viewholder)convertView.getTag();
		}
		String t = ((User)getItem(position)).getScreenName();
		
		// If HTML parsing throws, the screen name is shown as raw text instead.
		try {
			holder.mTextView.setText(Html.fromHtml(t));
		} catch (Exception e) {
			holder.mTextView.setText(t);
		}
		return convertView;
	}

	class Viewholder {
		TextView mTextView;
	}
}
