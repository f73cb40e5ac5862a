/*
 * Supplies a static tail row that inflates item_fund_topic_tail for each TailData item. Binding
 * sets nothing, so the layout is shown as inflated.
 */
package com.sollenex.fund.quoation.topic.component;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.ItemDelegate;

public class TopicTailDelegate extends ItemDelegate<TopicTailDelegate.TailHolder, TopicTailDelegate.TailData>
{
    public TopicTailDelegate() {
        super(TailData.class);
    }

    public static class TailHolder extends RecyclerView.ViewHolder {
        public TailHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TailData {
        /**
         * Nothing in this delegate reads viewType; it is a public field left for other code.
         */
        public int viewType;
        public TailData() {
            // Every TailData gets the same constant, so all tail items carry an identical
            // viewType.
            this.viewType = 15536;
        }
    }

    @Override
    public TailHolder createViewHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(R.layout.item_fund_topic_tail, parent, false);
        TailHolder holder = new TailHolder(itemView);
        return holder;
    }

    @Override
    public void bindViewHolder(TailHolder holder, TailData data) {

    }
}
