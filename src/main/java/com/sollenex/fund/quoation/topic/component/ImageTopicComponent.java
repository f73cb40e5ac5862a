/*
 * Shows a topic banner row: a cover image, a title, and a link on the whole row. createHolder
 * inflates item_topic, and ImageTopicHolder looks up the SimpleDraweeView and the TextView.
 * bindItem fills them from the ImageTopicData that bindViewHolder casts the item to.
 */
package com.sollenex.fund.quoation.topic.component;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.djbasiclib.utils.ImageUtils;

public class ImageTopicComponent extends UrlClickDelegate {
    public ImageTopicComponent() {
        super(ImageTopicData.class);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        return createHolder(viewGroup);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((ImageTopicHolder) holder, (ImageTopicData) item);
    }

    public ImageTopicHolder createHolder(ViewGroup parent) {
        View contentView =  ViewInflater.inflate(R.layout.item_topic,parent,false);
        return new ImageTopicHolder(contentView);
    }

    public void bindItem(ImageTopicHolder holder, ImageTopicData item) {
        // The cover URL is passed with the display width of the screen to
        // ImageUtils.appendSizeSuffix, and the SimpleDraweeView loads the returned string.
        holder.coverImage.setImageURI(ImageUtils.appendSizeSuffix(item.imageUrl, FundViewUtils.getDisplayWidth(holder.itemView.getContext())));
        holder.titleText.setText(item.title);
        // The click target is the whole itemView, bound to jumpUrl through the inherited bindUrl.
        bindUrl(holder.itemView,item.jumpUrl);
    }

    public static class ImageTopicData{
        public String imageUrl;
        public String jumpUrl;
        public String title;
    }

    public static class ImageTopicHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView coverImage;
        public TextView titleText;

        public ImageTopicHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img);
            titleText = itemView.findViewById(R.id.title);
        }
    }
}
