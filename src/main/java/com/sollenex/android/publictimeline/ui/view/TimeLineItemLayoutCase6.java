/*
 * Shows a reward-style timeline entry inside a FrameLayout. Its text begins with a formatted
 * amount and is followed by either a row of replier heads with a feedback button or the shared
 * footer. bindTimeline stores the timeline, styles and fills the text, and picks one of the two
 * bottom rows from the reply data. A click on the feedback button sends a message through
 * messageHandler carrying the stored timeline and the button's vertical window position, so
 * messageHandler must be set before the button can be clicked.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.status.ui.view.StatusCardOfferHeads;

public class TimeLineItemLayoutCase6 extends FrameLayout {
    @BindView(R.id.tv_content)
    SnowBallTextView content;
    @BindView(R.id.offer_head)
    StatusCardOfferHeads offerHeads;
    @BindView(R.id.feedback)
    FrameLayout feedbackCloseButton;
    @BindView(R.id.time_line_topic_footer)
    TimeLineItemFooter topicFooter;
    protected View contentView;
    /**
     * Reused on every click to receive the button's window coordinates; index 1 is the y value
     * that gets sent.
     */
    private int[] location = new int[2];
    /**
     * The timeline from the last bind; the click message reports this one.
     */
    private PublicTimeline timeline;

    public TimeLineItemLayoutCase6(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemLayoutCase6(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayoutCase6(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
        ButterKnife.bind((View) this);

    }

    protected void inflateView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case6, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
    }

    public void bindTimeline(PublicTimeline publicTimeline, PublicTimelineStatus publicTimelineStatus, PublicTimelineCategory publicTimelineCategory, Spanned spanned, int textSize, int textColor, int textStyle, int maxLines) {
        this.timeline = publicTimeline;
        content.setTextColor(textColor);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(textSize));
        content.setTypeface(null, textStyle);
        content.setMaxLines(maxLines);

        // The amount is divided by 100 and printed with two decimals after a fixed prefix; for
        // example, 1250 becomes ¥12.50.
        CharSequence amount = TextFormatter.createTaggedText(String.format("悬赏¥%.2f", publicTimelineStatus.getOffer().getAmount() / 100.0), null, true);

        // TextUtils.concat keeps the spans of both parts, so the amount and the given rich text
        // both stay styled.
        content.setText(TextUtils.concat(amount, spanned));

        feedbackCloseButton.setOnClickListener(clickListener);
        // A non-empty image list or a non-zero count selects the heads row; a null or empty list
        // together with a zero count falls through to the footer.
        if ((publicTimelineStatus.getReplyUserImages() != null && publicTimelineStatus.getReplyUserImages().size() != 0) || publicTimelineStatus.getReplyUserCount() != 0) {
            offerHeads.setVisibility(VISIBLE);
            feedbackCloseButton.setVisibility(VISIBLE);
            topicFooter.setVisibility(GONE);
            // The footer's dispatcher is assigned only in the other branch, so here messageHandler
            // reaches only the heads view.
            offerHeads.bind(publicTimeline, publicTimelineStatus, messageHandler);
        } else {
            offerHeads.setVisibility(GONE);
            feedbackCloseButton.setVisibility(GONE);
            topicFooter.setVisibility(VISIBLE);
            topicFooter.bind(publicTimeline, publicTimelineStatus, publicTimelineCategory, false);
            topicFooter.messageDispatcher = messageHandler;
        }


    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getLocationInWindow(location);
            Message message = new Message();
            // The receiver identifies this message by what; arg2 is always zero.
            message.what = 102;
            message.obj = timeline;
            message.arg1 = location[1];
            message.arg2 = 0;
            messageHandler.sendMessage(message);
        }
    };

    public MessageDispatcher messageHandler;
}
