/*
 * Extends SimpleAdapter so that new rows are inflated here with the list as parent, while
 * SimpleAdapter still binds each map value under a "from" key to the view with the matching "to"
 * id. It also keeps a theme number for subclasses.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;
import com.sollenex.android.R;

/**
 * 带主题标记的SimpleAdapter
 * 
 */
public class SBSimpleAdapter extends SimpleAdapter {
    protected final int mResource;
    protected static final int TAG_KEY_THEME = R.string.view_tag_key_theme;
    /**
     * The constructor always overwrites the initial 2 with its theme argument, so only the passed
     * value counts.
     */
    protected int mTheme = 2;
    private LayoutInflater mInflater;

    public SBSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to, int theme) {
        super(context, data, resource, from, to);
        mResource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTheme = theme;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false keeps the row's layout parameters and
        // leaves adding it to the list. Because convertView is then non-null, SimpleAdapter binds
        // data into this view instead of creating another.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }
        return super.getView(position, convertView, parent);
    }
}
