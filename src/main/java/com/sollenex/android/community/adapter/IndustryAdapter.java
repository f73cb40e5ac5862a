/*
 * Backs a list widget of industry names, showing at most nine entries from a list that can be
 * swapped through setItems, which logs the new data and triggers a redraw. getView reuses recycled
 * rows through a holder kept in the row's tag, so each row's TextView is looked up only once.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.community.model.IndustryOfUser;

import java.util.ArrayList;

/**
 * 推荐达人界面之行业Adapter
 */
public class IndustryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<IndustryOfUser> items;

    public IndustryAdapter(Context context, ArrayList<IndustryOfUser> items) {
        this.context = context;
        this.items = items;

        notifyDataSetChanged();
    }

    public void setItems(ArrayList<IndustryOfUser> items) {
        LogManager.instance.debug("refresh data = " + items);
        this.items = items;

        notifyDataSetChanged();
    }

    public ArrayList<IndustryOfUser> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, and the count is capped at 9, so a list of 12
        // industries shows only its first nine.
        return items != null ? Math.min(items.size(), 9) : 0;
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns a boxed Integer 0 rather than an IndustryOfUser.
        return items != null ? items.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Not reached in normal use, because getCount is zero when the list is null.
        if (items == null) {
            return null;
        }
        IndustryViewHolder viewHolder;
        // A fresh row is inflated and its holder is stored in the tag. A recycled row returns that
        // holder, so the cast on the else branch relies on every row coming from this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_talent, parent, false);
            viewHolder = new IndustryViewHolder();
            viewHolder.industryName = (TextView) convertView.findViewById(R.id.tv_industry);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (IndustryViewHolder) convertView.getTag();
        }
        viewHolder.industryName.setText(items.get(position).getName());
        return convertView;
    }

    private static class IndustryViewHolder {
        TextView industryName;
    }
}
