/*
 * Shows the first highlighted comment of a status under its card: the comment body rendered from
 * HTML at the chosen text size, a tag for the status author or a mutual follower, the commenter's
 * name and the like count. The constructor inflates the layout and binds the child views, and
 * bindExcellentComment fills them for each status. A tap opens the status detail screen at that
 * comment, then reports a tracking event with the status id, the comment id and the
 * caller-supplied source.
 */
package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.business.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.util.TextFormatter;

import java.util.List;
import java.util.Locale;

public class StatusCardExcellentComment extends FrameLayout {

    @BindView(R.id.status_comment_text)
    TextView commentText;
    @BindView(R.id.comment_user_tag)
    TextView userTag;
    @BindView(R.id.comment_user_name)
    TextView userName;
    @BindView(R.id.reward_snowcoin)
    TextView rewardCount;
    /**
     * Root of the inflated layout; the click listener is set on it, so the whole card is tappable.
     */
    View contentView;
    private Context context;

    public StatusCardExcellentComment(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardExcellentComment(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardExcellentComment(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout is inflated with no parent, so its root layout parameters are dropped; the
        // match-parent parameters passed to addView replace them.
        contentView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_feed_excellent_comment, null);
        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Binding has to come after addView, because the bound fields are looked up by id inside
        // the inflated hierarchy.
        ButterKnife.bind(this);
    }

    public void bindExcellentComment(Status status, int textSizeLevel, String from) {
        List<Comment> comments = status.getExcellentComments();
        // Only the first comment in the list is shown; the group layout calls this only when the
        // list is non-null and non-empty.
        if (comments.size() > 0) {
            Comment excellentComment = comments.get(0);
            commentText.setText(buildCommentText(status, excellentComment, textSizeLevel));
            commentText.setTextSize(TextSizeUtil.getTextSize(textSizeLevel));

            // A new listener is set on each bind and replaces the old one, so a reused card opens
            // the status it currently shows.
            contentView.setOnClickListener(v -> openCommentDetail(status, excellentComment, from, v));

            User user = excellentComment.getUser();
            if (user == null) {
                return;
            }
            // The tag is made visible here and only the last branch hides it; the author check
            // comes first, so it wins when the commenter is also a mutual follower.
            userTag.setVisibility(VISIBLE);

            if (status.getUser().getUserId() == user.getUserId()) {
                userTag.setText("作者");
                userTag.setBackgroundResource(R.drawable.bg_tag_author);
                userTag.setTextColor(ResourceUtil.getColor(R.color.blu_level2));
            } else if (user.isFollowing() && user.isFollowMe()) {
                userTag.setText("好友");
                userTag.setBackgroundResource(R.drawable.bg_tag_friend);
                userTag.setTextColor(ResourceUtil.getColor(R.color.org));
            } else {
                userTag.setVisibility(GONE);
            }
            userName.setText(user.getScreenName());
            rewardCount.setText(String.format(Locale.CHINA, "%s赞", TextFormatter.formatAmount((double) excellentComment.getLikeCount())));
        }
    }

    private void openCommentDetail(Status status, Comment comment, String from, View view) {
        Intent intent = new Intent(context, StatusDetailActivity.class);
        intent.putExtra("extra_long_id", status.getStatusId());
        intent.putExtra("extra_comment_id", comment.getId());
        intent.putExtra("extra_source", "cmtl");
        // The news URL extra is added only when the status has at least one quote card, and it is
        // taken from the first one.
        if (status.getQuoteCards() != null) {
            if (status.getQuoteCards().size() > 0) {
                intent.putExtra("extra_news_url", ((QuoteCards) status.getQuoteCards().get(0)).getTargetUrl());
            }
        }
        context.startActivity(intent);

        TrackEvent trackEvent = new TrackEvent(1000, 62);
        trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
        trackEvent.addProperty("source", from);
        trackEvent.addProperty("comment_id", String.valueOf(comment.getId()));
        EventFacade.report(trackEvent);
    }

    private Spanned buildCommentText(Status status, Comment comment, int textSizeLevel) {
        // With an image URL, the string resource is formatted with that URL and appended to the
        // description; without one, the hint is empty and only the description is rendered.
        String imageHint = !TextUtils.isEmpty(StatusUtil.getImageUrl(comment)) ? String.format(getContext().getString(R.string.view_image), StatusUtil.getImageUrl(comment)) : "";
        String commentText = comment.getDescription() + imageHint;
        // The line height follows the same text size level that bindExcellentComment applies to
        // the text view, so inline content keeps pace with the font size.
        int height = TextSizeUtil.getLineHeight(textSizeLevel);
        return SNBHtmlUtil.fromHtml(commentText, context, true, height);
    }
}
