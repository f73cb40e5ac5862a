/*
 * Shows a timeline entry inside a FrameLayout as a large cover picture with the topic text laid
 * over part of it, plus a tag row and a footer. bindTimeline starts an asynchronous cover load
 * through ImageLoader and fills the other views immediately; the loaded bitmap arrives in an inner
 * CoverPicTarget. Each bind replaces currentCoverTarget, and a target acts only while it is still
 * the current one, so after a rebind a late result from an earlier load is ignored. Once the
 * bitmap is applied, the topic text height is set from the cover's laid-out height.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.sollenex.android.R;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

import org.jetbrains.annotations.NotNull;

public class TimeLineItemLayoutCase5 extends FrameLayout {

    @BindView(R.id.topic_tag_layout)
    LinearLayout topicTagLayout;
    @BindView(R.id.topic_tag)
    TextView topicTagText;
    @BindView(R.id.topic_text)
    SnowBallTextView topicText;
    @BindView(R.id.iv_cover_pic)
    ImageView coverPic;
    @BindView(R.id.time_line_topic_footer)
    TimeLineItemFooter topicFooter;
    protected View contentView;
    /**
     * The observer created by the latest bindTimeline call; older observers compare themselves
     * against it and stop.
     */
    private CoverPicTarget currentCoverTarget;

    public TimeLineItemLayoutCase5(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemLayoutCase5(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayoutCase5(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void inflateView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case5, null);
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

        // Subscribing a fresh observer for each bind lets the identity check in onBitmap tell this
        // load apart from any earlier one still in flight.
        ImageRequest2 request = new ImageRequest2()
                .url(publicTimelineStatus.getCoverPic());
        CoverPicTarget coverPicTarget = new CoverPicTarget();
        currentCoverTarget = coverPicTarget;
        ImageLoader.INSTANCE.load(request).subscribeWith(coverPicTarget);
        topicFooter.bind(publicTimeline, publicTimelineStatus, publicTimelineCategory, false);
        topicFooter.messageDispatcher = messageHandler;
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(textSize));
        topicText.setTypeface(null, textStyle);
        topicText.setText(spanned);
        topicText.setMaxLines(maxLines);
        topicText.setBackgroundResource(R.drawable.bg_timeline_bigimage_title);
    }


    public MessageDispatcher messageHandler;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    class CoverPicTarget extends BitmapObserver {

        @Override
        public void onBitmap(@NotNull Bitmap resource) {
            // A stale observer from an earlier bind stops here, so a slow earlier load cannot
            // overwrite the current cover.
            if (this != currentCoverTarget) {
                return;
            }
            coverPic.setImageBitmap(resource);
            coverPic.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // the cover's height is known only after layout
            coverPic.post(this::adjustTopicTextHeight);
        }

        private void adjustTopicTextHeight() {
            // LayoutParams resolves to FrameLayout.LayoutParams here, so topic_text must sit
            // directly in a FrameLayout in the layout, or this cast throws.
            LayoutParams layoutParams = (LayoutParams) topicText.getLayoutParams();
            // The text takes five sevenths of the cover's laid-out height: a 700 px cover gives
            // 500 px. The int cast truncates, so a 100 px cover gives 71.
            layoutParams.height = (int) (coverPic.getHeight() * 5.0 / 7);
            topicText.setLayoutParams(layoutParams);
            // The text is made visible here, only after its height has been set from the cover.
            topicText.setVisibility(VISIBLE);
        }
    }

}
