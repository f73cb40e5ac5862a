/*
 * RecyclerView adapter that picks a delegate for each item by the item's exact class and hands it
 * holder creation and binding. Delegates are searched in registration order, with
 * EmptyComponentDelegate first, and the first match wins. Items whose class has no delegate get
 * type 9999 and show the empty component row unbound.
 */
package com.sollenex.fund.commonlib.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ItemDelegate> delegates = new ArrayList<>();
    private List<Object> items = new ArrayList<>();
    ItemDelegate emptyDelegate;

    public MultiTypeAdapter() {
        emptyDelegate = new EmptyComponentDelegate();
        this.addDelegate(emptyDelegate);
    }

    public void addDelegate(ItemDelegate delegate) {
        delegates.add(delegate);
    }


    /**
     * Copies into the adapter's own list without notifying RecyclerView, so use updateItems or
     * notify afterwards. A null list throws from addAll.
     */
    public void setItems(List<Object> itemList) {
        items.clear();
        items.addAll(itemList);
    }

    public void updateItems(List<Object> itemList) {
        setItems(itemList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Iterator<ItemDelegate> iterator = delegates.iterator();
        // 9999 goes straight to the fallback delegate, before the loop searches by type.
        if (viewType == 9999 && emptyDelegate != null) {
            return emptyDelegate.createViewHolder(parent);
        }
        while (iterator.hasNext()) {
            ItemDelegate delegate = iterator.next();
            if (delegate.getViewType() == viewType) {
                return delegate.createViewHolder(parent);
            }
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        ItemDelegate delegate = findDelegate(item);
        if (holder != null) {
            delegate.bindViewHolder(holder, item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        Object item = items.get(position);
        if(item == null){
            com.logging.core.Logger.log(position+"");
        }
        ItemDelegate delegate = findDelegate(item);
        if (delegate != null) {
            delegate.bindViewHolder(holder, item, payloads);
        }
    }

    @NonNull
    public ItemDelegate findDelegate(Object item) {
        Iterator<ItemDelegate> iterator = delegates.iterator();
        while (iterator.hasNext()) {
            ItemDelegate delegate = iterator.next();
            //noinspection unchecked
            Class dataType = delegate.getDataType();
            if (item.getClass().equals(dataType)) {
                return delegate;
            }
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // An empty list gives 9998 and a position past the end gives -1. Example: a String item
        // has no delegate, so this returns 9999.
        if (items.size() <= 0){
            return 9998;
        }
        if (position >= items.size()){
            return -1;
        }
        Object item = items.get(position);
        if (item == null){
            com.logging.core.Logger.debug(position+"");
        }
        ItemDelegate delegate = findDelegate(item);
        if(delegate == null){
            com.logging.core.Logger.debug(position+"");
            return 9999;
        }
        int viewType = delegate.getViewType();
        return viewType;
    }
}
