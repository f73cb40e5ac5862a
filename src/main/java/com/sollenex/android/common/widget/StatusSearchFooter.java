/*
 * A search result footer showing a status's author and counts line, its time, an optional hashtag
 * card and a controversial marker. The constructor inflates the layout and binds the views.
 * bindStatus then fills them from one status, and setHashTag can highlight a hashtag in the card.
 * The author line is built from segments, each followed by two spaces, with different segments for
 * statuses without a positive user id.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.common.search.view.TimeLineCardHashTag;
import com.sollenex.business.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.gear.util.DateUtil;

import java.util.Locale;

public class StatusSearchFooter extends FrameLayout {

    private View contentView;

    @BindView(R.id.topic_card)
    TimeLineCardHashTag topicCard;

    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.controversial_tag)
    XmlCustomTextView controversialTag;

    public StatusSearchFooter(@NonNull Context context) {
        this(context, null);
    }

    public StatusSearchFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusSearchFooter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentView = layoutInflater.inflate(R.layout.search_status_footer, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindStatus(Status status) {
        tvAuthor.setText(buildAuthorText(status));
        tvTime.setText(formatTime(status));
        // The topic card is shown only for cards of type 'hashtag'; any other card, or none, hides
        // it.
        if (status.card != null && "hashtag".equals(status.card.type)) {
            topicCard.setVisibility(VISIBLE);
            topicCard.bind(status.card, status.getStatusId());
        } else {
            topicCard.setVisibility(GONE);
        }
        if (status.isControversial()) {
            controversialTag.setVisibility(VISIBLE);
        } else {
            controversialTag.setVisibility(GONE);
        }
    }

    /**
     * Forwards to the topic card whether or not it is currently shown.
     */
    public void setHashTag(String mHashTag) {
        topicCard.highlightText(mHashTag);
    }

    private String buildAuthorText(Status status) {
        StringBuilder footText = new StringBuilder();
        if (status.getUser() != null && !TextUtils.isEmpty(status.getUser().getScreenName())) {
            footText.append((status.getUser().getScreenName()));
            footText.append("  ");
        }

        // Without a user or with a non-positive user id, the line shows the source host and a
        // plain comment count instead of comment and like counts.
        if (status.getUser() == null || status.getUser().getUserId() <= 0) {

            if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
                // Only the host part of the first quote card's address is shown; a missing host
                // adds nothing.
                Uri uri = Uri.parse(((QuoteCards) status.getQuoteCards().get(0)).getHost());
                String title = uri.getHost();
                if (!TextUtils.isEmpty(title)) {
                    footText.append(title);
                    footText.append("  ");
                }
            }

            int commentNum = status.getCommentsCount();
            if (commentNum > 0) {
                // This count is never shortened, so 25000 comments read '25000评'.
                footText.append(String.format(Locale.CHINA, "%s评", commentNum));
                footText.append("  ");
            }
        } else {
            String commentCount = String.valueOf(status.getCommentsCount());
            // Counts above 10000 are shown in units of 10000 with one decimal: 12345 becomes
            // '1.2万', while exactly 10000 stays '10000'.
            if (status.getCommentsCount() > 10000) {
                commentCount = String.format(Locale.CHINA, "%.1f万", status.getCommentsCount() / 10000.0);
            }
            if (status.getCommentsCount() > 0) {
                footText.append(String.format(Locale.CHINA, "%s评", commentCount));
                footText.append("  ");
            }
            String likeCount = String.valueOf(status.getLikeCount());
            if (status.getLikeCount() > 10000) {
                likeCount = String.format(Locale.CHINA,
                        "%.1f万", status.getLikeCount() / 10000.0);
            }
            if (status.getLikeCount() > 0) {
                footText.append(String.format(Locale.CHINA, "%s赞", likeCount));
                footText.append("  ");
            }
        }
        // The result keeps its last segment's two trailing spaces, and is empty when no segment
        // applies.
        return footText.toString();
    }

    private String formatTime(Status status) {
        // A missing creation time gives an empty time without calling DateUtil.
        if (status.getCreatedAt() == null) {
            return "";
        }
        return DateUtil.formatTime(status.getCreatedAt(),this.getContext());
    }
}
