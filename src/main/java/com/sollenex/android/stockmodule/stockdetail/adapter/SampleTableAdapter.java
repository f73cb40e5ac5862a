/*
 * Abstract base for table adapters on top of ObservableListAdapter. For each child cell it
 * inflates a new view from the layout the subclass picks, sets the text1 view to the subclass's
 * getText and then hands the view to bindChildView for the rest.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class SampleTableAdapter extends ObservableListAdapter {

    private final LayoutInflater inflater;
    private final Context context;

    public SampleTableAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView,
                             ViewGroup parent) {
        // convertView is ignored, so bindChildView always receives a newly inflated view.
        convertView = inflater.inflate(getLayoutId(groupPosition, childPosition), parent, false);
        bindTextView(convertView, groupPosition, childPosition);
        bindChildView(convertView, groupPosition, childPosition);
        return convertView;
    }

    public void bindTextView(View convertView, int groupPosition, int childPosition) {
        // Every layout from getLayoutId must hold a TextView with id text1; without one, tv is
        // null and setText throws a NullPointerException.
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(getText(groupPosition, childPosition));
    }

    public abstract CharSequence getText(int groupPosition, int childPosition);

    /**
     * @return layout resource used to create the view at the given position
     */
    public abstract int getLayoutId(int groupPosition, int childPosition);

    /**
     * Runs after the text is set, so subclasses can change it or add more.
     */
    public abstract void bindChildView(View childView, int groupPosition, int childPosition);

}
