/*
 * RecyclerView adapter for recommended topics. Each row loads a remote head image, shows a title
 * and a recommendation reason, and opens the topic's URL through the app router when tapped. The
 * list is held by reference, so its size and contents decide what is shown.
 */
package com.sollenex.android.community.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.TopicRecommend;

import java.util.List;

public class TopicRecommendAdapter extends RecyclerView.Adapter<TopicRecommendAdapter.TopicRecommendHolder> {
    private Context context;
    private List<TopicRecommend> topicList;
    private LayoutInflater inflater;

    public TopicRecommendAdapter(Context context, List<TopicRecommend> topicList) {
        this.context = context;
        this.topicList = topicList;

        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public TopicRecommendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicRecommendHolder(inflater.inflate(R.layout.item_public_topic_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopicRecommendHolder holder, final int position) {
        final TopicRecommend topic = topicList.get(position);
        // NetImageView takes the URL directly, and loading is left to that view.
        holder.headImage.setImageUrl(topic.getImgUrl());
        holder.titleView.setText(topic.getTitle());
        holder.descView.setText(topic.getReason());
        // The listener is bound to this position's topic on each bind, so recycled rows open the
        // right URL.
        holder.pagerLayout.setOnClickListener((view) -> openTopicUrl(topic, view));
    }

    //打开主题
    private void openTopicUrl(TopicRecommend topic, View view) {
        // Routing goes through UrlRouter with the adapter's context.
        UrlRouter.openUrl(topic.getUrl(), context);
    }

    @Override
    public int getItemCount() {
        // Reflects the caller's list, so the caller must notify the adapter after changing it.
        return topicList.size();
    }

    class TopicRecommendHolder extends RecyclerView.ViewHolder {
        NetImageView headImage;
        TextView titleView;
        TextView descView;
        RelativeLayout pagerLayout;

        public TopicRecommendHolder(View itemView) {
            super(itemView);

            // The IDs must exist in item_public_topic_recommend, or the fields stay null and
            // binding fails.
            headImage = itemView.findViewById(R.id.image_head);
            titleView = itemView.findViewById(R.id.topic_title);
            descView = itemView.findViewById(R.id.topic_desc);
            pagerLayout = itemView.findViewById(R.id.rl_pager);
        }
    }
}
