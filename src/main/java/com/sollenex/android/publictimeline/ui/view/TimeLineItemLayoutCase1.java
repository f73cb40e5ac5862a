/*
 * Shows one timeline entry inside a FrameLayout: a tag row, styled topic text, one network image
 * and a footer. The constructor inflates the content layout, then ButterKnife fills the annotated
 * fields from it. bindTimeline then pushes a status's data into those views, and it can be called
 * again on the same instance to rebind. Subclasses swap the layout through inflateView and choose
 * the footer flag through isFooterVisible, so their layouts must contain every id bound here.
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
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

public class TimeLineItemLayoutCase1 extends FrameLayout {

    @BindView(R.id.topic_tag_layout)
    LinearLayout topicTagLayout;
    @BindView(R.id.topic_tag)
    TextView topicTagText;
    @BindView(R.id.topic_text)
    SnowBallTextView topicText;
    @BindView(R.id.topic_right_image)
    NetImageView rightImage;
    @BindView(R.id.time_line_topic_footer)
    TimeLineItemFooter topicFooter;
    protected View contentView;

    public TimeLineItemLayoutCase1(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemLayoutCase1(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayoutCase1(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflateView must run before bind because the binder looks the ids up among the children
        // already added. Because this constructor calls it, an override runs before any subclass
        // field initializer.
        inflateView(context);
        ButterKnife.bind((View)this);
    }

    protected void inflateView(Context context) {
        // With a null root, the inflated layout's own root params are dropped, so explicit
        // MATCH_PARENT params are supplied when adding it.
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case1, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
    }

    public void bindTimeline(PublicTimeline publicTimeline, PublicTimelineStatus publicTimelineStatus, PublicTimelineCategory publicTimelineCategory, Spanned spanned, int textSize, int color, int textStyle) {
        // A null or empty tag hides the whole tag row instead of showing an empty label.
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

        // Only the first picture URL is read, so the status must carry at least one picture.
        rightImage.loadImage(publicTimelineStatus.getPic()[0]);
        topicFooter.bind(publicTimeline, publicTimelineStatus, publicTimelineCategory, isFooterVisible());
        // The handler reference is copied at bind time; assigning messageHandler later reaches the
        // footer only on the next bindTimeline call.
        topicFooter.messageDispatcher = messageHandler;

    }
    protected boolean isFooterVisible(){
        return true;
    }

    public MessageDispatcher messageHandler;



}
