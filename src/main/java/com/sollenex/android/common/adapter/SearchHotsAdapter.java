/*
 * Fills a list of trending search entries, each row showing the entry key and a price line
 * coloured by its percent change. setHots swaps in the list and triggers a redraw. getView
 * recycles rows through a ViewHolder and builds the price text with formatPriceInfo.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

/**
 * 搜索综合：今日热搜列表页 adapter
 */
public class SearchHotsAdapter extends BaseAdapter {
    private Context context;
    private List<SearchHots> hots;

    private TypedArray typedArray;

    public SearchHotsAdapter(Context context) {
        this.context = context;
        typedArray = context.getTheme().obtainStyledAttributes(new int[]{R.attr.attr_toolbar_icon_color});
        typedArray.recycle();
    }

    public void setHots(List<SearchHots> hotTopicNews) {
        hots = hotTopicNews;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so binding through the list never asks getView for a row
        // then.
        return hots != null ? hots.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return hots != null ? hots.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (hots == null) {
            return null;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_search_hots, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_hot);
            holder.priceView = (DINTextView) convertView.findViewById(R.id.tv_price_info);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Dividers are hidden on even positions (0, 2, and so on) and shown on odd ones.
        holder.divider.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);

        holder.nameView.setText(hots.get(position).getKey());

        holder.priceView.setText(formatPriceInfo(hots.get(position)));
        holder.priceView.setTextColor(PrivilegeConfig.getInstance().resolveCode(hots.get(position).getPercent()));

        return convertView;
    }

    private String formatPriceInfo(SearchHots searchHots) {
        // Both numbers become text through Java's default string conversion, and only a positive
        // percent gets a leading plus, so a percent of 2.5 becomes +2.5. The two strings fill the
        // stock_price_info string resource as its two arguments.
        String price = String.valueOf(searchHots.getCurrent());
        String percent;
        if (searchHots.getPercent() > 0) {
            percent = "+" + searchHots.getPercent();
        } else {
            percent = String.valueOf(searchHots.getPercent());
        }
        return context.getString(R.string.stock_price_info, price, percent);
    }

    private static class ViewHolder {
        TextView nameView;
        DINTextView priceView;
        View divider;
    }
}
