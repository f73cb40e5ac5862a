/*
 * Shows the first excellent comment of a status: its text, with an image link when present, the
 * commenter's avatar, their bold name with an author or friend suffix, and the like count. Tapping
 * the card does three things in order: it sends a dispatcher message, opens the status detail
 * screen at that comment and records a tracking event. setMsgDispatcher may be skipped, since the
 * message is sent only when a dispatcher is set.
 */
package com.sollenex.android.feed.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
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

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.CommentImageUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.base.util.CommentRewardHelper;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

import java.util.List;

public class FeedCardExcellentComment extends FrameLayout {

    @BindView(R.id.status_comment_text)
    TextView commentText;

    @BindView(R.id.comment_user_profile)
    NetImageView userHead;
    @BindView(R.id.comment_user_name)
    TextView userName;
    @BindView(R.id.reward_snowcoin)
    TextView rewardCount;



    /**
     * Root of the inflated layout; it receives the click listener, so the whole card is tappable.
     */
    View commentItemView;
    private Context context;
    private MessageDispatcher msgDispatcher;

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    public FeedCardExcellentComment(@NonNull Context context) {
        this(context, null);
    }

    public FeedCardExcellentComment(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCardExcellentComment(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        LayoutInflater layoutInflater =  LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.cmy_list_item_feed_excellent_comment, null);
        commentItemView = view;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(commentItemView, layoutParams);
        ButterKnife.bind(this);


    }


    public void bindExcellentComment(Status status, int fontSize, String source) {

        List<Comment> excellentComments = status.getExcellentComments();
        // Only the first comment is shown; an empty list returns without touching any view.
        if(excellentComments.size() > 0) {
            final Comment comment = excellentComments.get(0);
            commentText.setText(buildCommentText(status, comment, fontSize));

            // The lambda captures this bind's status, comment and source, so each rebind replaces
            // what a tap opens.
            commentItemView.setOnClickListener(view -> onCommentClick(status, comment, source, view));

            User user = comment.getUser();
            // A missing user returns after the text and click are set, so the avatar, name and
            // like count keep whatever they held before.
            if(user==null) {
                return;
            }

            userHead.loadUrl(user.getProfileImageWidth_100());

            Spanned nameTimeSource;
            // The author suffix wins over the friend suffix; the friend suffix needs both
            // isFollowing and isFollowMe to be true.
            if(status.getUser().getUserId() == user.getUserId()) {
                nameTimeSource = SNBHtmlUtil.fromHtml(user.getScreenName() + CommentRewardHelper.authorPostfix(), context, userName);
            } else if(user.isFollowing()&& user.isFollowMe()) {
                nameTimeSource = SNBHtmlUtil.fromHtml(user.getScreenName() + CommentRewardHelper.friendPostfix(), context, userName);
            } else {
                nameTimeSource = Html.fromHtml(user.getScreenName());
            }

            // 用户名加粗
            SpannableStringBuilder builder = (SpannableStringBuilder) nameTimeSource;
            // The bold span covers as many characters as the raw screen name, so any suffix after
            // it keeps its own style.
            builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                    user.getScreenName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            userName.setText(builder);

            // The like count goes through formatAmount as a double and gets "赞" appended.
            rewardCount.setText(TextFormatter.formatAmount((double) comment.getLikeCount()) + "赞");

        }
    }

    private void onCommentClick(Status status, Comment comment, String source, View v) {

        if (msgDispatcher != null) {
            Bundle data = new Bundle();
            data.putLong("status_id", status.getStatusId());
            Message msg = new Message();
            msg.what = 122;
            msg.setData(data);
            msgDispatcher.sendMessage(msg);
        }

        // The detail screen opens with the status id, the comment id and the fixed source "cmtl",
        // after the optional dispatcher message.
        Intent intent = new Intent(context, StatusDetailActivity.class);
        intent.putExtra("extra_long_id", status.getStatusId());
        intent.putExtra("extra_comment_id", comment.getId());
        intent.putExtra("extra_source", "cmtl");
        context.startActivity(intent);

        // Tracked with event ids 1000 and 62 and the caller's source, after the screen has been
        // started.
        TrackEvent ev = new TrackEvent(1000, 62);
        ev.addProperty("id", String.valueOf(status.getStatusId()));
        ev.addProperty("source", source);
        EventTracker.track(ev);
    }


    /**
     * If the comment has an image, appends the view_image string, formatted with the image URL, to
     * the description. It then converts that HTML at the comment text size, truncated to int, so
     * 15.5 becomes 15.
     */
    private Spanned buildCommentText(Status status, Comment comment, int fontSize) {
        String faceText = "";
        String imgUrl = CommentImageUtil.getImageUrl(comment);
        if(!TextUtils.isEmpty(imgUrl)){
            String imgFmt = getContext().getString(R.string.view_image);
            faceText = String.format(imgFmt, imgUrl);
        }

        String commentText = comment.getDescription() + faceText;

        int  commentSize = (int) TextSizeUtil.getCommentTextSize(fontSize);
        return SNBHtmlUtil.fromHtmlSized((CharSequence)commentText, this.context, true, commentSize);


    }
}
