/*
 * Renders topic statuses as list rows with an optional large or right-hand image, a title, a
 * description, an author line and an avatar. The constructor computes a content width once: the
 * display width minus 24dp. bind uses that width to size the large image from the status's
 * proportion. getView inflates a row and its holder on first use and otherwise recovers the holder
 * from the recycled view's tag. bind then resets and repopulates each view, so values from a
 * previous row do not carry over.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

public class TopicDetailAdapter extends BaseGroupAdapter<Status> {
    private final Context context;
    private long topicId;

    private int contentWidth = 1;

    public TopicDetailAdapter(Context context, long topicId) {
        super(context);
        this.context = context;
        this.topicId = topicId;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Measured in pixels. For example, a 1080px-wide display at density 3 gives 1080 - 72 =
        // 1008.
        contentWidth = wm.getDefaultDisplay().getWidth() - (int) DensityUtils.dp2px(24);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicDetailViewHolder viewHolder;
        View view = null;

        // A null convertView means a fresh row. Otherwise the holder attached by bindViews is read
        // back from the tag.
        if (convertView == null) {
            viewHolder = new TopicDetailViewHolder();
            view = bindViews(parent, viewHolder);
        } else {
            viewHolder = (TopicDetailViewHolder) convertView.getTag();
            view = convertView;
        }

        viewHolder.bind((Status) getItem(position));

        return view;
    }

    private View bindViews(ViewGroup parent, TopicDetailViewHolder viewHolder) {
        View view = LayoutInflater.from(context).inflate(R.layout.cmy_topic_detail_item, parent, false);

        viewHolder.author = view.findViewById(R.id.topic_author);
        viewHolder.authorProfile = view.findViewById(R.id.topic_author_profile);
        viewHolder.bigImage = view.findViewById(R.id.topic_big_image);
        viewHolder.description = view.findViewById(R.id.topic_description);
        viewHolder.title = view.findViewById(R.id.topic_title);
        viewHolder.rightImage = view.findViewById(R.id.topic_right_image);

        view.setTag(viewHolder);
        return view;
    }

    public class TopicDetailViewHolder {
        NetImageView authorProfile;
        TextView author;
        TextView title;
        TextView description;
        NetImageView bigImage;
        NetImageView rightImage;

        public void bind(Status status) {
            // Both images are hidden first, so a recycled row shows at most the one image this
            // status calls for, or none.
            bigImage.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);
            // Pic type 2 uses the HD picture in the full-width image, and type 1 uses the normal
            // picture on the right. Any other value leaves both images hidden.
            if (status.getPicType() == 2) {
                String picUrl = status.getTopicPicHd();
                bigImage.setTag(picUrl);

                ViewGroup.LayoutParams params = bigImage.getLayoutParams();
                // The height scales the content width by the status proportion. For example,
                // proportion 0.5 with width 1008 gives a height of 504px.
                params.height = (int) (status.proportion() * contentWidth);
                bigImage.setLayoutParams(params);

                // The placeholder and failure drawables are set before loadUrl so that they apply
                // to this load.
                bigImage.setPlaceHolderImage(getContext().getResources().getDrawable(R.drawable.default_logo));
                bigImage.setFailImage(getContext().getResources().getDrawable(R.drawable.default_logo));
                bigImage.loadUrl(picUrl);
                bigImage.setVisibility(View.VISIBLE);
            } else if (status.getPicType() == 1) {
                String picUrl = status.getTopicPic();
                rightImage.setTag(picUrl);
                rightImage.setFailImage(getContext().getResources().getDrawable(R.drawable.default_logo));
                rightImage.setPlaceHolderImage(getContext().getResources().getDrawable(R.drawable.default_logo));
                rightImage.loadUrl(picUrl);
                rightImage.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(status.getTopicTitle())) {
                title.setText(status.getTopicTitle());
            } else {
                title.setText("");
            }
            // The topic description is preferred, with the status description as fallback. If both
            // are empty, the text is cleared.
            if (!TextUtils.isEmpty(status.getTopicDesc())) {
                description.setText(SNBHtmlUtil.formatHtml(status.getTopicDesc(), context, false));
            } else if (!TextUtils.isEmpty(status.getDescription())) {
                description.setText(SNBHtmlUtil.formatHtml(status.getDescription(), context, false));
            } else {
                description.setText("");
            }
            // Reads getUser() without a null check, so every status must carry a user. The author
            // line reads as the screen name, a middle dot, and the comment count followed by "评论".
            if (!TextUtils.isEmpty(status.getUser().getScreenName())) {
                String authorStr = String.format(Locale.CHINA, "%s · %d评论", status.getUser().getScreenName(), status.getCommentsCount());
                author.setText(authorStr);
            } else {
                author.setText("");
            }
            if (!TextUtils.isEmpty(status.getUser().getProfileDefaultImageUrl())) {
                String profileUrl = status.getUser().getProfileDefaultImageUrl();
                authorProfile.loadUrl(profileUrl);
                authorProfile.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the avatar's space, so the row layout does not
                // shift when a user has no image.
                authorProfile.setVisibility(View.INVISIBLE);
            }
        }
    }
}
