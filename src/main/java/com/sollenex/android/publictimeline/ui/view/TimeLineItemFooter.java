/*
 * Footer for a timeline status row: the constructor inflates ugc_timeline_today_hot_footer into
 * this frame and binds four child views. bind hides both tag cards, then shows the hashtag card or
 * the short-stock card depending on status.card.type. It formats the author line through
 * AuthorInfoFormatter with a card code of 0, 1 or -1, and shows the feedback button only for
 * category 200. A tap on that button sends message 102 through messageDispatcher with the
 * timeline, the button's window y and the own-post flag.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.base.util.ChartScaler;

public class TimeLineItemFooter extends FrameLayout {

    @BindView(R.id.topic_short_stock_tag)
    TimeLineStockTag statusCardStockTag;
    @BindView(R.id.topic_card_hash_id)
    TimeLineCardHashTag statusCardHashTag;
    @BindView(R.id.topic_author)
    TextView topicAuthorInfoTextView;
    @BindView(R.id.feedback)
    FrameLayout feedbackCloseButton;

    private View contentView;

    public MessageDispatcher messageDispatcher;
    private PublicTimelineStatus status;
    private PublicTimeline timeline;
    private boolean isOwnPost;

    public TimeLineItemFooter(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemFooter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_footer, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, params);

        ButterKnife.bind(this);
    }

    public void bind(PublicTimeline timeline, PublicTimelineStatus status, PublicTimelineCategory category,
                     boolean isOwnPost) {
        this.timeline = timeline;
        this.status = status;
        this.isOwnPost = isOwnPost;

        // Both tag cards are hidden first, so a reused footer never shows a card from an earlier
        // status; only a matching type turns one back on.
        statusCardHashTag.setVisibility(View.GONE);
        statusCardStockTag.setVisibility(View.GONE);
        // cardType stays -1 when there is no card or its type is neither hashtag nor short_stock;
        // a short_stock card, for example, gives 1.
        int cardType = -1;

        if (status.card != null) {
            // status.card.type must be non-null when a card is present, since a switch on a null
            // String throws NullPointerException.
            switch (status.card.type) {
                case "hashtag":
                    cardType = 0;
                    statusCardHashTag.setVisibility(VISIBLE);
                    statusCardHashTag.bind(status.card, status.getStatusId());
                    break;
                case "short_stock":
                    cardType = 1;
                    statusCardStockTag.setVisibility(VISIBLE);
                    statusCardStockTag.bind(ChartScaler.getInstance(), status.card, -1);
                    break;
                default:
                    break;
            }
        }

        if (status.getUser() != null) {
            topicAuthorInfoTextView.setVisibility(VISIBLE);
            if (isOwnPost) {
                topicAuthorInfoTextView.setText(AuthorInfoFormatter.formatForOwnPost(timeline, status, cardType));
            } else {
                topicAuthorInfoTextView.setText(AuthorInfoFormatter.format(timeline, status, cardType));
            }
        } else {
            topicAuthorInfoTextView.setVisibility(GONE);
        }

        if (category.getCategory() == 200) {
            feedbackCloseButton.setVisibility(VISIBLE);
            feedbackCloseButton.setOnClickListener(feedbackClickListener);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            feedbackCloseButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Scratch array reused on each click to receive window coordinates; index 1 holds the y
     * position.
     */
    private int[] location = new int[2];
    /**
     * messageDispatcher is public and never assigned in this class, so it must be set from outside
     * before a feedback tap.
     */
    private OnClickListener feedbackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getLocationInWindow(location);
            Message msg = new Message();
            msg.what = 102;
            msg.obj = timeline;
            msg.arg1 = location[1];
            // Message carries only int arguments besides obj, so isOwnPost is encoded as 1 or 0.
            msg.arg2 = isOwnPost ? 1 : 0;
            messageDispatcher.sendMessage(msg);
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            view.getLocationInWindow(location);
            return false;
        }
    };
}
