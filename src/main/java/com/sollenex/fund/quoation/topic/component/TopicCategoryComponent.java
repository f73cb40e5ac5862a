/*
 * Displays a category heading row that shows only a name. It extends ItemDelegate rather than
 * UrlClickDelegate like its siblings, so nothing here binds a click or link. createHolder inflates
 * item_topic_category, and bindItem writes TopicCategoryData.name into the name TextView.
 */
package com.sollenex.fund.quoation.topic.component;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.ItemDelegate;

public class TopicCategoryComponent extends ItemDelegate {

    public TopicCategoryComponent() {
        super(TopicCategoryData.class);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        return createHolder(viewGroup);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The cast assumes the item is a TopicCategoryData, the class handed to the superclass
        // constructor.
        bindItem((TopicCategoryHolder) holder, (TopicCategoryData) item);
    }

    public TopicCategoryHolder createHolder(ViewGroup parent) {
        View contentView =  ViewInflater.inflate(R.layout.item_topic_category,parent,false);
        return new TopicCategoryHolder(contentView);
    }

    public void bindItem(TopicCategoryHolder holder, TopicCategoryData item) {
        holder.nameText.setText(item.name);
    }

    public static class TopicCategoryHolder extends RecyclerView.ViewHolder {

        /**
         * This field is package-private, so only code in this package reads it directly.
         */
        TextView nameText;

        public TopicCategoryHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
        }
    }

    public static class TopicCategoryData {
        public String name;
    }
}
