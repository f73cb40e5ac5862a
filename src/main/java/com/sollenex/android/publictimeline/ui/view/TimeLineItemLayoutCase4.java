/*
 * Shows a timeline entry inside a FrameLayout: a tag row, line-limited topic text, a strip of
 * three network images and a footer. Construction inflates the layout, then binds the fields
 * through ButterKnife. bindTimeline fills the views and may be called repeatedly on the same
 * instance. Each image view keeps the URL it last loaded as its tag, which lets a rebind skip
 * reloading it. When a status has more than three pictures and no topic title, a cover and a "+N"
 * count are shown with the strip.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

public class TimeLineItemLayoutCase4 extends FrameLayout {
    /**
     * Holds the views image1, image2 and image3 in that order; index i shows picture URL i.
     */
    @BindViews({R.id.image1, R.id.image2, R.id.image3})
    NetImageView[] imageViews;
    @BindView(R.id.topic_tag_layout)
    LinearLayout topicTagLayout;
    @BindView(R.id.topic_tag)
    TextView topicTagText;
    @BindView(R.id.topic_text)
    SnowBallTextView topicText;
    @BindView(R.id.topic_multiple_image_container)
    LinearLayout multipleImageLayout;
    @BindView(R.id.time_line_topic_footer)
    TimeLineItemFooter topicFooter;
    @BindView(R.id.cover)
    View cover;
    @BindView(R.id.more_count)
    TextView moreCount;
    protected View contentView;

    public TimeLineItemLayoutCase4(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemLayoutCase4(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayoutCase4(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
        ButterKnife.bind((View)this);
    }

    protected void inflateView(Context context) {

        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case4, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
    }

    public void bindTimeline(PublicTimeline publicTimeline, PublicTimelineStatus publicTimelineStatus, PublicTimelineCategory publicTimelineCategory, Spanned spanned, int textSize, int color, int textStyle, int maxLines) {
        if (TextUtils.isEmpty(publicTimelineStatus.getTag())) {
            topicTagLayout.setVisibility(GONE);
        } else {
            topicTagLayout.setVisibility(VISIBLE);
            topicTagText.setText(publicTimelineStatus.getTag());
        }
        topicText.setTextColor(color);
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(textSize));
        topicText.setTypeface(null, textStyle);
        topicText.setText(spanned);
        topicText.setMaxLines(maxLines);

        // With fewer than three URLs the strip is hidden and the image views are left untouched;
        // with three or more, only the first three are shown.
        String[] picUrls = publicTimelineStatus.getPic();
        if (picUrls.length >= 3) {
            multipleImageLayout.setVisibility(VISIBLE);
            for (int i = 0; i < 3; i++) {
//                相同图片不再重新设置
                if (!picUrls[i].equals(imageViews[i].getTag())) {
                    imageViews[i].loadImage(picUrls[i]);
                    imageViews[i].setTag(picUrls[i]);
                }
            }
            // Example: five URLs and an empty topic title show the cover with "+2". Exactly three
            // URLs, or any non-empty title, hide both the cover and the count.
            if (picUrls.length > 3 && TextUtils.isEmpty(publicTimelineStatus.getTopicTitle())) {
                cover.setVisibility(VISIBLE);
                moreCount.setVisibility(VISIBLE);
                moreCount.setText("+" + (picUrls.length - 3));
            } else {
                cover.setVisibility(GONE);
                moreCount.setVisibility(GONE);
            }
        } else {
            multipleImageLayout.setVisibility(GONE);
        }
        // Unlike the case-1 family, this class always passes false as the footer flag.
        topicFooter.bind(publicTimeline, publicTimelineStatus, publicTimelineCategory, false);
        topicFooter.messageDispatcher = messageHandler;

    }
    public MessageDispatcher messageHandler;


}
