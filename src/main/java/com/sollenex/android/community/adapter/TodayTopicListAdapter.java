/*
 * Shows a list of "today's hot topic" statuses, each row with a title, an optional thumbnail, a
 * comment count and the author's name. BaseGroupAdapter provides the row view from the given
 * layout, and a view holder is cached in the view tag on first use. A placeholder drawable is
 * resolved once from the current theme and is used both while a thumbnail loads and when it fails.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.model.Status;

/**
 * “今日热议”列表页adapter
 */
public class TodayTopicListAdapter extends BaseGroupAdapter<Status> {

    private Drawable placeholderDrawable = null;

    public TodayTopicListAdapter(Context context) {
        super(context, R.layout.cmy_list_item_today_topic);

        // Resolves the theme attribute to a drawable resource id; if the theme does not define it,
        // getResourceId returns the default 0.
        Resources.Theme theme = getContext().getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(new int[]{R.attr.attr_image_no_content});
        int id = typedArray.getResourceId(0, 0);
        // The TypedArray is recycled as soon as the id is read, as its API requires.
        typedArray.recycle();
        this.placeholderDrawable = getContext().getResources().getDrawable(id);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Status status = (Status) getItem(position);
        // The superclass supplies the inflated or reused row; the tag check below tells the two
        // cases apart.
        convertView = super.getView(position, convertView, parent);

        TopicViewHolder viewHolder;
        if (convertView.getTag() == null) {
            viewHolder = new TopicViewHolder();
            viewHolder.username = convertView.findViewById(R.id.username);
            viewHolder.statusImage = convertView.findViewById(R.id.status_image);
            viewHolder.statusTitle = convertView.findViewById(R.id.status_title);
            viewHolder.commentCount = convertView.findViewById(R.id.comment_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopicViewHolder) convertView.getTag();
        }

        // The topic title is preferred, then the plain title; if both are empty, the title stays
        // null and the old text from a reused row is cleared.
        Spanned title = null;
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            title = Html.fromHtml(status.getTopicTitle());
        } else if (!TextUtils.isEmpty(status.getTitle())) {
            title = Html.fromHtml(status.getTitle());
        }
        viewHolder.statusTitle.setText(title);
        // The fail and placeholder images are set before the URL so they are in place when loading
        // starts.
        if (status.getTopicPicThumbnail() != null && !TextUtils.isEmpty(status.getTopicPicThumbnail())) {
            viewHolder.statusImage.setFailImage(placeholderDrawable);
            viewHolder.statusImage.setPlaceHolderImage(placeholderDrawable);
            viewHolder.statusImage.setVisibility(View.VISIBLE);
            viewHolder.statusImage.setImageUrl(status.getTopicPicThumbnail());
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so rows with and without
            // pictures keep the same layout.
            viewHolder.statusImage.setVisibility(View.INVISIBLE);
        }
        // The count is turned into a string before being passed to the format resource.
        viewHolder.commentCount.setText(getContext().getString(R.string.comment_count, status.getCommentsCount() + ""));
        viewHolder.username.setText(status.getUser().getScreenName());

        return convertView;
    }

    static class TopicViewHolder {
        TextView username;
        NetImageView statusImage;
        TextView statusTitle;
        TextView commentCount;
    }
}
