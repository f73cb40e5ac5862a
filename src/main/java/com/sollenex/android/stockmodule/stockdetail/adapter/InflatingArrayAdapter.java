/*
 * Inflates new row views from the given layout without attaching them, then hands them to
 * ArrayAdapter.getView, which reuses the passed view and fills its text view of the given id from
 * the item.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class InflatingArrayAdapter<T> extends ArrayAdapter<T> {

    protected final int layoutResource;
    private LayoutInflater inflater;

    public InflatingArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        this.layoutResource = resource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views skip inflation; only a missing view is built from layoutResource.
        if (convertView == null) {
            convertView = inflater.inflate(this.layoutResource, parent, false);
        }

        return super.getView(position, convertView, parent);
    }

}
