/*
 * Binds Topic items to list rows that show a rounded topic image, the topic name, and either an
 * add label for new topics or a detail link and status count for existing ones. getView caches
 * child views in a ViewHolder kept as the row's tag and rebinds every child on each call. Tapping
 * the detail link opens TopicWordActivity for that topic's tag and records a tracking event.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.image.RoundedCornerDisplayer;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.android.community.model.Topic;

import java.util.Locale;

public class TopicListAdapter extends BaseGroupAdapter<Topic>{

    private Context context;

    /**
     * The layout must contain topic_image, topic_name, status_count, topic_detail and topic_add,
     * because getView casts each of them without checks.
     */
    public TopicListAdapter(Context context, int layout) {
        super(context, layout);
        this.context=context;
    }

    /**
     * Uses the default topic row layout.
     */
    public TopicListAdapter(Context context){
        this(context,R.layout.cmy_list_item_topic);
    }

    static class ViewHolder {

        ImageView topicImage;

        TextView topicName;

        TextView statusCountText;

        TextView topicDetail;

        TextView topicAdd;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
       view =super.getView(i,view,viewGroup);

        // 为控件初始化
        TopicListAdapter.ViewHolder viewHolder;
        // First bind of this row view: look up the children once and store them as its tag.
        if (view.getTag()==null){
            viewHolder =new TopicListAdapter.ViewHolder();
            viewHolder.topicImage=(ImageView) view.findViewById(R.id.topic_image);
            viewHolder.topicName=(TextView) view.findViewById(R.id.topic_name);
            viewHolder.statusCountText=(TextView)view.findViewById(R.id.status_count);
            viewHolder.topicDetail=(TextView) view.findViewById(R.id.topic_detail);
            viewHolder.topicAdd=(TextView) view.findViewById(R.id.topic_add);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //为控件赋值
        final Topic topic =(Topic) getItem(i);
        // Options are rebuilt on each bind. RGB_565 stores 2 bytes per pixel instead of the 4 used
        // by ARGB_8888, halving bitmap memory. One round default avatar covers loading, an empty
        // URL and failure, so a recycled row does not keep the previous topic's image.
        DisplayImageOptions options = ImageCacheUtil.getCachedOptionsBuilder().bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.default_topic_avatar_round)
                .showImageForEmptyUri(R.drawable.default_topic_avatar_round)
                .showImageOnLoading(R.drawable.default_topic_avatar_round)
                .displayer(new RoundedCornerDisplayer((int) DensityUtil.dp2px(40.0F), 1.0F)).build();
        ImageLoader.getInstance().displayImage(topic.getImageUrl(),viewHolder.topicImage,options);

        String tag = topic.getTag();
        String topicName = tag.replaceAll("","$1");
        viewHolder.topicName.setText(topicName);

        // All three views get a visibility in both branches, so a recycled row does not keep the
        // state of the topic it showed before.
        if (topic.isNew()){
            viewHolder.statusCountText.setVisibility(View.GONE);
            viewHolder.topicAdd.setVisibility(View.VISIBLE);
            viewHolder.topicDetail.setVisibility(View.GONE);
        }else{
            //不是新建的话topic_add应该为gone
            viewHolder.topicAdd.setVisibility(View.GONE);

            viewHolder.topicDetail.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a recycled row opens the topic it now shows,
            // which is captured as the final topic. New topics keep any older listener, but their
            // detail view is GONE and cannot be tapped.
            viewHolder.topicDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The constructor's context starts the activity; Android requires
                    // FLAG_ACTIVITY_NEW_TASK when that context is not an Activity.
                    Intent intent = new Intent(context, TopicWordActivity.class);
                    // Passes the raw tag, not the display name set on topicName.
                    intent.putExtra("extra_tag",topic.getTag());
                    context.startActivity(intent);
                    Topic top= topic;
                    // The event is tracked after startActivity and carries the topic tag under
                    // topic_name.
                    SNBEvent event = new SNBEvent(3600, 2);
                    event.addProperty("topic_name", top.getTag());
                    EventTracker.getInstance().track(event);

                }

            });

            viewHolder.statusCountText.setVisibility(View.VISIBLE);
            viewHolder.statusCountText.setText(String.format(Locale.CHINA,
                    "", topic.getStatusCount()));

        }


        return view;
    }



}
