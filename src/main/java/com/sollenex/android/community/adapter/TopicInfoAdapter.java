/*
 * Displays topics as rows with a background picture, a title and a description. getView reuses or
 * builds a holder. The holder sizes the picture from the screen width and the topic's
 * width-to-height ratio, starts an asynchronous bitmap load that fills the ImageView when the
 * bitmap arrives, and then writes the texts. The adapter's context must be an Activity, because
 * the screen metrics come from its window manager.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.model.TopicInfo;

import org.jetbrains.annotations.NotNull;

public class TopicInfoAdapter extends BaseGroupAdapter<TopicInfo> {


    /**
     * Overwritten on every getView call, so it refers to the holder of whichever row was bound
     * most recently.
     */
    private TopicInfoViewHolder holder;
    private final Context context;

    public TopicInfoAdapter(final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            holder = new TopicInfoViewHolder();
            convertView = inflateItemView(parent, holder);
        } else {
            holder = (TopicInfoViewHolder) convertView.getTag();
        }

        TopicInfo it = (TopicInfo) getItem(position);
        holder.bindTopicInfo(it);

        return convertView;
    }


    /**
     * Looks up the child views once and stores the holder as the view's tag, so later getView
     * calls on the recycled view skip findViewById.
     */
    private View inflateItemView(ViewGroup parent, TopicInfoViewHolder holder) {
        View v;
        v = LayoutInflater.from(context)
                .inflate(R.layout.cmy_topic_list_item, parent, false);
        holder.title = v.findViewById(R.id.topic_detail_title);
        holder.description = v.findViewById(R.id.topic_detail_description);
        holder.background = (ImageView) v.findViewById(R.id.topic_detail_background);
        v.setTag(holder);
        return v;
    }


    private class TopicInfoViewHolder {
        private TextView title;
        private ImageView background;
        private TextView description;

        public void bindTopicInfo(TopicInfo info) {

            // 设置背景图片及其高度，设置文字
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
            if (info.getTopicPicRatio() != 0.0) {
                // E.g. a screen 1080 pixels wide and a ratio of 2.0 give a maximum height of 540
                // pixels. Zero is excluded by the check above, because dividing by 0.0 yields
                // Infinity.
                double mHeight = metric.widthPixels / info.getTopicPicRatio();
                background.setMaxHeight((int) mHeight);
            } else {
                // With no ratio, the height is capped at 160 dp converted to pixels.
                background.setMaxHeight((int) DensityUtils.dpToPx(160.0F));
            }
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageRequest2 request = new ImageRequest2()
                    .url(info.getTopicPic());

            // A local class that captures this holder's background view, so the loaded bitmap is
            // set on this holder's ImageView.
            class TopicBitmapObserver extends BitmapObserver {
                @Override
                public void onBitmap(@NotNull Bitmap bitmap) {
                    background.setImageBitmap(bitmap);
                }
            }
            ImageLoader.INSTANCE.load(request).subscribeWith(new TopicBitmapObserver()).reset();

            // Null texts become empty strings, so a recycled row does not keep the previous
            // topic's title or description.
            if (info.getTopicTitle() != null)
                title.setText(info.getTopicTitle());
            else
                title.setText("");
            if (info.getTopicDescription() != null)
                description.setText(info.getTopicDescription());
            else
                description.setText("");
        }

    }
}
