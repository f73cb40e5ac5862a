/*
 * Supplies a static closing row that inflates item_topics_tail for each TopicsTailData item, with
 * no binding work. Each data instance carries a viewType derived from its own class name.
 */
package com.sollenex.fund.quoation.topic.component;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.ItemDelegate;

public class TopicsTailDelegate extends ItemDelegate<TopicsTailDelegate.TopicsTailHolder, TopicsTailDelegate.TopicsTailData>
{
        public TopicsTailDelegate() {
            // Registers TopicsTailData as the item type this delegate renders.
            super(TopicsTailData.class);
        }

    public static class TopicsTailHolder extends RecyclerView.ViewHolder {
        public TopicsTailHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TopicsTailData {
        public int viewType;

        public TopicsTailData() {
            // String.hashCode is defined by the characters alone, so this value is the same for
            // every instance and across runs. It also differs from the fixed constant that
            // TailData uses, unless the hash happens to match it.
            this.viewType = TopicsTailData.class.getCanonicalName().hashCode();
        }
    }

    @Override
    public TopicsTailHolder createViewHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(R.layout.item_topics_tail, parent, false);
        TopicsTailHolder holder = new TopicsTailHolder(itemView);
        return holder;
    }

    @Override
    public void bindViewHolder(TopicsTailHolder holder, TopicsTailData data) {

    }
}
