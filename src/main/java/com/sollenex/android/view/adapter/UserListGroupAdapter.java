/*
 * Turns a list of (title, people) pairs into section title rows and person rows for
 * SeparatedGroupAdapter. Both kinds of row come from one helper, which inflates a layout or reuses
 * the given view and then sets its single text view.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.User;

import java.util.List;

/**
 * People in titled sections (the search screen's recent contacts and friends): a title row, then
 * one row per person with the screen name.
 */
public class UserListGroupAdapter extends SeparatedGroupAdapter<String, User> {
    private final Context mContext;

    /**
     * The pairs are handed to the base class unchanged. The context is kept only so that row can
     * inflate layouts.
     */
    public UserListGroupAdapter(Context context, List<Pair<String, List<User>>> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getGroupView(int position, View convertView, ViewGroup parent) {
        return row(R.layout.alphabet_list_item, convertView, getGroup(position));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        return row(R.layout.alphabet_list_item_v2, convertView, getChild(groupPosition, childPosition).getScreenName());
    }

    /**
     * A view the list hands back is reused as it is; otherwise the layout is inflated with no
     * parent. Either way the row needs a TextView with id alphabet_content, or the next line
     * throws a NullPointerException.
     */
    private View row(int layout, View convertView, String text) {
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, null);
        ((TextView) view.findViewById(R.id.alphabet_content)).setText(text);
        return view;
    }
}
