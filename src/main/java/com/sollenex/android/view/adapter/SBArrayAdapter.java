/*
 * Extends ArrayAdapter so that new item views are inflated here with the list as parent.
 * ArrayAdapter then reuses that view and sets the text of the item on the view named by
 * textViewResourceId.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;
import com.sollenex.android.R;

/**
 * 从布局资源创建条目视图的ArrayAdapter
 * 
 */
public class SBArrayAdapter<T> extends ArrayAdapter<T> {
    protected final int mResource;
    private LayoutInflater mInflater;
    /**
     * A resource id, as View.setTag(int, Object) requires for its key. It is protected so
     * subclasses can tag their views with the theme under one shared key.
     */
    protected static final int TAG_KEY_THEME = R.string.view_tag_key_theme;
    
    public SBArrayAdapter(Context context, int resource, int textViewResourceId,
            List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        mResource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against the parent with attachToRoot false applies the root's layout
        // attributes without adding the view, which the list does itself. Handing a non-null view
        // to super makes ArrayAdapter reuse it instead of inflating its own.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }
        return super.getView(position, convertView, parent);
    }
}
