/*
 * Fills a list of hot topic titles for the more-hot-searches page. setHotTopics swaps in the list
 * and redraws, and each row shows one title with every # removed.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.HotTopicNew;

import java.util.List;

/**
 * 搜索综合：今日热搜更多热搜列表页 adapter
 */
public class SearchTodayHotsAdapter extends BaseAdapter {
    private Context context;
    private List<HotTopicNew> hotTopics;

    public SearchTodayHotsAdapter(Context context) {
        this.context = context;
    }

    public void setHotTopics(List<HotTopicNew> hotTopicNews) {
        hotTopics = hotTopicNews;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return hotTopics != null ? hotTopics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return hotTopics != null ? hotTopics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (hotTopics == null) {
            return null;
        }

        // Rows are recycled through a ViewHolder cached as the row's tag.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_search_topic_hots, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_hot);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HotTopicNew hotTopic = hotTopics.get(position);

        // Strips every # rather than only the ends, so #Market# News becomes Market News.
        holder.titleView.setText(hotTopic.getTitle().replace("#", ""));

        return convertView;
    }

    private static class ViewHolder {
        TextView titleView;
        View divider;
    }
}
