/*
 * Supplies an empty spacer row for an ItemDelegate-based list. Each MarginData item inflates
 * item_topics_margin. MarginData carries no fields, so binding has nothing to do.
 */
package com.sollenex.fund.quoation.topic.component;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.ItemDelegate;

public class TopicMarginDelegate extends ItemDelegate<TopicMarginDelegate.MarginHolder, TopicMarginDelegate.MarginData>
{
    public TopicMarginDelegate() {
        // The class object handed to the base constructor names the data type this delegate
        // serves, matching the second type parameter.
        super(MarginData.class);
    }

    public static class MarginHolder extends RecyclerView.ViewHolder {
        public MarginHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MarginData {

    }

    @Override
    public MarginHolder createViewHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(R.layout.item_topics_margin, parent, false);
        MarginHolder holder = new MarginHolder(itemView);
        return holder;
    }

    @Override
    public void bindViewHolder(MarginHolder holder, MarginData data) {
    }
}
