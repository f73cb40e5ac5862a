/*
 * Base list adapter that keeps its items in an ArrayList and answers count, item lookup and
 * emptiness from it. getView here only returns a row, reused or inflated from layoutResId, and
 * leaves binding item data to subclasses. Item ids are simply positions.
 */
package com.sollenex.gear.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseGroupAdapter<T> extends BaseAdapter {
    protected ArrayList<T> items = null;
    protected int layoutResId;
    protected boolean loaded = false;

    private Context context;

    public BaseGroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * The one-argument constructor leaves layoutResId at 0, so a subclass using it must set the
     * field before getView inflates.
     */
    public BaseGroupAdapter(Context context, int layoutResId) {
        this(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        // A recycled view is reused only when it carries a tag; an untagged one is dropped and a
        // new row inflated, so a subclass that never tags rows inflates on every call.
        if (convertView != null && convertView.getTag() != null) {
            result = convertView;
        } else {
            result = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            return items.get(position);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public boolean isEmpty() {
        return items == null ? true : items.isEmpty();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear after the next
     * notifyDataSetChanged; null is allowed and counts as empty.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** 返回一个不为null的ArrayList */
    public ArrayList<T> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        return this.items;
    }

    /** Adds a page of items after the ones shown. */
    public void appendData(ArrayList<T> data) {
        // getItems creates the list when none is set, so appending also works before setItems.
        getItems().addAll(data);
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }
}
