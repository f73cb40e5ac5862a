/*
 * Renders one top-level comment row of a status's comment list, including its inline replies, and
 * routes each tap to a CommentActionListener. The public bind first stores the status, listener
 * and text size in fields. It then fills content, installs click handlers and rebuilds the child
 * reply views; the later steps and the child-comment click handler read those fields, so that
 * order matters. Because RecyclerView reuses holders, most branches set visibility both ways
 * instead of relying on layout defaults. Verified icons depend on measured widths and may be
 * deferred until after layout.
 */
package com.sollenex.android.community.status.comment.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.CommentRewardHelper;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.common.widget.SNBTextViewWithExpand;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.community.model.Comment;
import com.sollenex.business.community.model.PicSize;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.android.community.status.comment.inner.CommentBinder;
import com.sollenex.android.community.status.comment.listener.CommentActions;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentHolder extends RecyclerView.ViewHolder {

    private View screenNameView;
    private RelativeLayout talkLine;
    private SNBTextViewWithExpand contentText;
    private TextView createdAtText;
    private TextView screenNameText;
    private TextView disclaimerText;
    private NetImageView image;
    private ImageView gifBadge;
    private ImageView longBadge;
    private NetImageView avatar;
    private ImageView offerIcon;
    private ImageView replyButton;
    private ImageView retweetButton;
    private View likeView;
    private ImageView moreAction;
    private TextView moreReplyText;
    private View loadMoreView;
    private TextView rewardText;
    private LinearLayout moreLayout;
    private LinearLayout childCommentsLayout;
    private LinearLayout commentLayout;
    private TextView remarkText;
    private UserVerifiedIconsView verifiedIcons;

    /**
     * Set by bind; the child reply views take both their span size and their view text size from
     * this value.
     */
    private int textSize;
    /**
     * These hold the listener and status from the latest bind; the child-comment click handler
     * reads these fields rather than captured values.
     */
    private CommentActions.CommentActionListener listener;
    private Status status;
    /**
     * Chosen once in the constructor from night mode, so a holder keeps the logo it was created
     * with; used for every comment image load.
     */
    private int placeholderRes;

    public CommentHolder(@NonNull View itemView) {
        super(itemView);

        screenNameView = itemView.findViewById(R.id.screenName_view);
        screenNameText = itemView.findViewById(R.id.screen_name);
        createdAtText = itemView.findViewById(R.id.created_at);
        talkLine = itemView.findViewById(R.id.comment_talk_line);
        contentText = itemView.findViewById(R.id.comment_text);
        disclaimerText = itemView.findViewById(R.id.comment_disclaimer_text);
        image = itemView.findViewById(R.id.comment_image);
        gifBadge = itemView.findViewById(R.id.comment_image_gif);
        longBadge = itemView.findViewById(R.id.comment_image_long);
        avatar = itemView.findViewById(R.id.comment_profileImage);
        verifiedIcons = itemView.findViewById(R.id.vImage);
        remarkText = itemView.findViewById(R.id.userRemark);
        offerIcon = itemView.findViewById(R.id.offer_dispense);
        likeView = itemView.findViewById(R.id.like_view);
        moreAction = itemView.findViewById(R.id.more_action);
        moreReplyText = itemView.findViewById(R.id.more_reply);
        loadMoreView = itemView.findViewById(R.id.load_more_common_comment);
        rewardText = itemView.findViewById(R.id.reward_count);
        moreLayout = itemView.findViewById(R.id.more_layout);
        replyButton = itemView.findViewById(R.id.reply_comment);
        retweetButton = itemView.findViewById(R.id.reply_retweet);
        childCommentsLayout = itemView.findViewById(R.id.child_comments);
        commentLayout = itemView.findViewById(R.id.ll_comment);

        placeholderRes = AppEngine.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo;
        bindLikeAnimation(itemView.getContext());
    }

    private void bindLikeAnimation(Context context) {
        // Picks the Lottie asset lottie/comment/like_comment_night.json or
        // lottie/comment/like_comment.json for the like animation inside likeView, once per
        // holder.
        String resourceName = ThemeManager.getInstance().isNightModeLegacy(context) ? "like_comment_night" : "like_comment";
        LottieAnimationView animation = likeView.findViewById(R.id.like_animation_view);
        animation.setAnimation(String.format("lottie/comment/%s.json", resourceName));
    }

    public void bind(RecyclerView.Adapter adapter, CommentActions.CommentActionListener clickListener, Status status,
                     Comment comment, int position, int textSize, boolean canUpdateStatus, boolean showLine) {
        // This overload passes a screenHeight of 0, which takes the branch in bindChildComments
        // that allows 3 or 5 lines per reply.
        bind(adapter, clickListener, status, comment, position, textSize, canUpdateStatus, showLine, 0);
    }

    public void bind(RecyclerView.Adapter adapter, CommentActions.CommentActionListener actionListener, Status status,
                     Comment comment, int position, int textSize, boolean canUpdateStatus, boolean showLine, int screenHeight) {
        this.status = status;
        this.listener = actionListener;
        this.textSize = textSize;
        bindContent(adapter, status, comment, position, textSize, canUpdateStatus, showLine);
        bindActions(comment, position, actionListener);
        bindChildComments(comment, screenHeight);
    }

    private void bindContent(RecyclerView.Adapter adapter, Status status, Comment comment, int position, int textSize,
                             boolean canUpdateStatus, boolean showLine) {
        if (comment.showLoadMore()) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }

        User user = comment.getUser();
        if (user != null) {
            User commentUser = comment.getUser();
            if (status != null && commentUser.getUserId() == status.getUserId()) {
                screenNameText.setText(SNBHtmlUtil.fromHtmlForView(escapeHtml(commentUser.getScreenName()) + CommentRewardHelper.authorPostfix(), itemView.getContext(), screenNameText));
            } else if (commentUser.isFollowMe() && commentUser.isFollowing()) {
                screenNameText.setText(SNBHtmlUtil.fromHtmlForView(escapeHtml(commentUser.getScreenName()) + CommentRewardHelper.friendPostfix(), itemView.getContext(), screenNameText));
            } else {
                // View.getWidth() is 0 before the first layout pass, so the width passed here can
                // be 0 on an initial bind.
                screenNameText.setText(TextEllipsisUtils.formatScreenName(commentUser, comment.getCreatedAt(), itemView.getWidth()));
            }
            if (!TextUtils.isEmpty(commentUser.getRemark())) {
                // A non-empty remark shows in parentheses, e.g. "abc" becomes "(abc)"; otherwise
                // the view is GONE.
                remarkText.setText(String.format(Locale.CHINA, "(%s)", commentUser.getRemark()));
                remarkText.setVisibility(View.VISIBLE);
            } else {
                remarkText.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the icons' space while preventing a previous row's types from
            // showing until one of the paths below fills them.
            verifiedIcons.setVisibility(View.INVISIBLE);
            // 截断需要依赖在UI绘制完成后，所以要获取view的layout信息
            if (screenNameView.getMeasuredWidth() > 0) {
                showVerifiedIcons(comment.getUser().getVerifiedFlags());
            } else {
                // Posting to screenNameText runs bindVerified after the current layout pass, when
                // showVerifiedIcons can compute a non-zero width.
                screenNameText.post(() -> bindVerified(comment));
            }
        }
        Comment.PreparedShowObj prepareShowObj = comment.getPreparedShowObj();
        createdAtText.setText(prepareShowObj.createdAtFormated);
        if (TextUtils.isEmpty(prepareShowObj.disclaimer)) {
            disclaimerText.setVisibility(View.GONE);
        } else {
            disclaimerText.setVisibility(View.VISIBLE);
            disclaimerText.setText(prepareShowObj.disclaimer);
        }

        // Reset to VISIBLE before the emptiness check, so a recycled row that was hidden earlier
        // reappears when it has text.
        contentText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(prepareShowObj.textFromHtml)) {
            contentText.setVisibility(View.GONE);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            // A reply target becomes an HTML prefix "回复" plus an @name link to /n/<escaped name>.
            // This prefix is parsed separately and concatenated in front of the already-parsed
            // body text.
            if (comment.getReplyUser() != null) {
                String replyName = escapeHtml(comment.getReplyUser().getScreenName());
                stringBuilder.append("回复");
                stringBuilder.append("<a href=\"/n/" + replyName + "\" target=\"_blank\">@" + replyName + "</a>:");
            }
            contentText.setText(TextUtils.concat(SNBHtmlUtil.fromHtml(stringBuilder.toString(), contentText.getContext()), prepareShowObj.textFromHtml));
        }

        // Cleared before any image logic, so when picSizes is null or empty the badge stays hidden
        // instead of keeping a previous row's state.
        longBadge.setVisibility(View.GONE);
        String commentImageUrl = StatusUtil.getImageUrl(comment);
        if (TextUtils.isEmpty(commentImageUrl)) {
            image.setVisibility(View.GONE);
            gifBadge.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            if (StatusUtil.isGif(commentImageUrl)) {
                gifBadge.setVisibility(View.VISIBLE);
            } else {
                gifBadge.setVisibility(View.GONE);
            }
            // Only the first PicSize decides the long badge; the same check selects the cropped
            // URL in loadImages.
            if (comment.getPicSizes() != null && comment.getPicSizes().size() > 0) {
                if (StatusUtil.isLongImage(comment.picSizes.get(0))) {
                    longBadge.setVisibility(View.VISIBLE);
                } else {
                    longBadge.setVisibility(View.GONE);
                }
            }

            loadImages(image, commentImageUrl, comment.getPicSizes());
        }

        // The 100-width avatar URL is used only when the default profile image URL is non-empty. A
        // missing user or an empty default yields an empty URL for loadAvatar.
        String url = comment.getUser() != null && !TextUtils.isEmpty(comment.getUser().getProfileDefaultImageUrl())
                ? comment.getUser().getProfileImageWidth_100() : "";
        ImageLoader.loadAvatar(avatar, url);

        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(textSize));

        // Text folds at 6 lines. The expand flag lives on the Comment, so a recycled holder
        // restores each comment's fold state, and the span listeners write changes back to it.
        contentText.setMaxShowLines(6);
        contentText.setExpand(comment.isCommentExpanded());

        contentText.setOnExpandSpanClickListener(view -> expandComment(comment, view));
        contentText.setOnFoldSpanClickListener(view -> collapseComment(comment, view));

        // isSelf compares the comment's user id with AccountSession's getTokenTime(); the same
        // comparison gates the reward-amount text below.
        boolean isSelf = AccountSession.getInstance().getTokenTime() == comment.getUserId();
        // The offer icon appears only when updates are allowed, the comment is not the viewer's
        // and it has no offer amount yet. The adapter's view type at this position must also not
        // be 1.
        if (canUpdateStatus && !isSelf && comment.getOfferAmount() == 0 && adapter.getItemViewType(position) != 1) {
            offerIcon.setVisibility(View.VISIBLE);
        } else {
            offerIcon.setVisibility(View.GONE);
        }

        String descText;
        // Amounts are divided by 100 for display, e.g. an offer amount of 1250 is passed to the
        // string resource as 12.5.
        if (comment.getOfferAmount() > 0) {
            rewardText.setVisibility(View.VISIBLE);
            if (comment.getRewardUserCount() > 0) {
                descText = String.format(Locale.CHINA, ResourceUtil.getString(R.string.status_detail_reward_money_and_user_count),
                        comment.getOfferAmount() / 100d, comment.getRewardUserCount());
            } else {
                descText = String.format(Locale.CHINA, ResourceUtil.getString(R.string.status_detail_reward_money),
                        comment.getOfferAmount() / 100d);
                offerIcon.setVisibility(View.GONE);
            }
            rewardText.setText(descText);
        } else if (comment.getRewardUserCount() > 0) {
            rewardText.setVisibility(View.VISIBLE);
            descText = String.format(Locale.CHINA, ResourceUtil.getString(R.string.status_detail_reward_user_count),
                    comment.getRewardUserCount());
            // When the comment's user id matches getTokenTime(), the text also includes
            // rewardAmount / 100f, e.g. 300 is passed as 3.0.
            if (comment.getUserId() == AccountSession.getInstance().getTokenTime()) {
                descText = String.format(Locale.CHINA, ResourceUtil.getString(R.string.status_detail_reward_user_count_and_money),
                        comment.getRewardUserCount(), comment.getRewardAmount() / 100f);
            }
            rewardText.setText(descText);
        } else {
            rewardText.setVisibility(View.GONE);
        }

        // The connecting line is hidden on the adapter's last item, using INVISIBLE so the row
        // keeps its spacing.
        if (showLine && position != adapter.getItemCount() - 1) {
            talkLine.setVisibility(View.VISIBLE);
        } else {
            talkLine.setVisibility(View.INVISIBLE);
        }

        CommentBinder.bindLikeState(likeView, comment);

        boolean isQuestionAnswer = "UNANSWERED".equals(StatusUtil.getAnswerType(comment)) && StatusUtil.getAuthorId(comment) == AccountSession.getInstance().getTokenTime();
        /*如果消息原文是特殊文章不显示评论的转发按钮 如果是问答的评论，并且当前登录用户是提问者，不显示评论的转发按钮 */
        if (!status.isPrivate() && !isQuestionAnswer) {
            retweetButton.setVisibility(View.VISIBLE);
        } else {
            retweetButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from the posted runnable, re-reading the user's verified flags from the comment.
     */
    private void bindVerified(Comment comment) {
        showVerifiedIcons(comment.getUser().getVerifiedFlags());
    }

    /**
     * Only records the state on the comment, so the next bind passes it to setExpand.
     */
    private static void expandComment(Comment comment, View view) {
        comment.setCommentExpanded(true);
    }

    private static void collapseComment(Comment comment, View view) {
        comment.setCommentExpanded(false);
    }

    /**
     * Every handler is reinstalled on each bind and captures this bind's comment and position. The
     * screen name goes to onMoreClick and the more-action icon to onDeleteClick. A row tap goes to
     * onChildClick with type 1, the reply button to onChildClick with type 2, and the image to
     * onReplyClick with the image view.
     */
    private void bindActions(Comment comment, int position, CommentActions.CommentActionListener actionListener) {
        likeView.setOnClickListener(view -> handleLikeClick(actionListener, comment, view));
        avatar.setOnClickListener(view -> handleAvatarClick(actionListener, comment, view));
        screenNameText.setOnClickListener(view -> handleScreenNameClick(actionListener, comment, view));
        moreAction.setOnClickListener(view -> handleMoreActionClick(actionListener, comment, view));
        moreLayout.setOnClickListener(view -> handleLayoutClick(actionListener, comment, view));
        itemView.setOnClickListener(view -> handleItemClick(actionListener, comment, position, view));
        replyButton.setOnClickListener(view -> handleReplyClick(actionListener, comment, position, view));
        // The load-more view passes only the clicked view, no comment.
        loadMoreView.setOnClickListener(actionListener::onViewClick);
        image.setOnClickListener(view -> handleImageClick(actionListener, comment, view));
        offerIcon.setOnClickListener(view -> handleOfferClick(actionListener, comment, view));
        retweetButton.setOnClickListener(view -> handleRetweetClick(actionListener, comment, view));
    }

    private static void handleLikeClick(CommentActions.CommentActionListener actionListener, Comment comment, View view) {
        actionListener.onLikeClick(view, comment);
    }

    private static void handleAvatarClick(CommentActions.CommentActionListener actionListener, Comment comment, View view) {
        actionListener.onAvatarClick(comment);
    }

    private static void handleScreenNameClick(CommentActions.CommentActionListener actionListener, Comment comment, View view) {
        actionListener.onMoreClick(comment);
    }

    private static void handleMoreActionClick(CommentActions.CommentActionListener actionListener, Comment comment, View view) {
        actionListener.onDeleteClick(comment);
    }

    private static void handleLayoutClick(CommentActions.CommentActionListener actionListener, Comment comment, View view) {
        actionListener.onLayoutClick(comment);
    }

    private static void handleItemClick(CommentActions.CommentActionListener actionListener, Comment comment, int position, View view) {
        actionListener.onChildClick(comment, position, 1);
    }

    private static void handleReplyClick(CommentActions.CommentActionListener actionListener, Comment comment, int position, View view) {
        actionListener.onChildClick(comment, position, 2);
    }

    private void handleImageClick(CommentActions.CommentActionListener actionListener, Comment comment, View view) {
        actionListener.onReplyClick(image, comment);
    }

    private static void handleOfferClick(CommentActions.CommentActionListener actionListener, Comment comment, View view) {
        actionListener.onOfferClick(comment);
    }

    private void handleRetweetClick(CommentActions.CommentActionListener actionListener, Comment comment, View view) {
        // Statuses flagged isLegalUserVisible never reach onRetweetClick; instead a dialog says
        // this kind of article cannot be retweeted.
        if (status.isLegalUserVisible()) {
            AlertDialogBuilder.DialogBuilder.with(retweetButton.getContext())
                    .setMessage((CharSequence) "“限合格投资者查看”类型文章暂不支持转发")
                    .setPositiveText("我知道了").show();
        } else {
            actionListener.onRetweetClick(status, comment);
        }
    }

    /**
     * Long images load a cropped variant at a square quarter-screen size; others go through
     * StatusUtil.loadImage with the original sizes. The first PicSize decides, matching the long
     * badge in bindContent.
     */
    private void loadImages(NetImageView netImageView, String url, List<PicSize> picSizes) {
        if (picSizes != null && picSizes.size() > 0 && StatusUtil.isLongImage(picSizes.get(0))) {
            // Everything from the last '!' onward is dropped before the fixed suffix is added,
            // e.g. "x.jpg!thumb.jpg" becomes "x.jpg!custom660.jpg". A URL with no '!' just gets
            // the suffix.
            String temp = url.contains("!") ? url.substring(0, url.lastIndexOf('!')) : url;
            String commentAdjustUrl = String.format(Locale.CHINA, "%s%s", temp, "!custom660.jpg");
            // On a 1080 px wide screen this requests 270 x 270.
            int width = DisplayUtils.getScreenWidth(netImageView.getContext()) / 4;
            StatusUtil.loadImageWithSize(netImageView, commentAdjustUrl, new PicSize(width, width), placeholderRes);
        } else {
            StatusUtil.loadImage(netImageView, url, picSizes, placeholderRes);
        }
    }

    /**
     * maxns is the line cap for each reply view. A screenHeight of 1 to 9 keeps 5, and 50 or more
     * gives 2. A value of 0, a negative value or 10 to 49 gives 3, unless the list has fewer than
     * 3 replies (then 5); a null list gives 3. The default overload passes 0, so three replies cap
     * at 3 lines and two replies at 5.
     */
    private void bindChildComments(Comment comment, int screenHeight) {
        int maxns = 5;
        if (screenHeight <= 0 || screenHeight >= 10) {
            if (screenHeight < 50) {
                if (!(comment.getChildComments() != null && comment.getChildComments().size() < 3)) {
                    maxns = 3;
                }
            } else {
                maxns = 2;
            }
        }
        // Old reply views are removed first, since the holder may be reused for another comment
        // and addView would otherwise append to them.
        childCommentsLayout.removeAllViews();
        int replyCount = comment.getCommentReplyCount();
        // Reset to VISIBLE on every bind; only the no-replies, zero-count branch hides it.
        commentLayout.setVisibility(View.VISIBLE);
        if (comment.getChildComments() != null && comment.getChildComments().size() != 0) {
            childCommentsLayout.setVisibility(View.VISIBLE);
            for (int index = 0; index < comment.getChildComments().size(); index++) {
                Comment childComment = (Comment) comment.getChildComments().get(index);
                // Each reply gets a freshly inflated text view. Its text is the name link with an
                // author or mutual-follow postfix, then a reply-to segment or a " : " separator,
                // then the prepared body and an optional image link.
                SnowBallTextView childCommentLayout = (SnowBallTextView) View.inflate(childCommentsLayout.getContext(),
                        R.layout.item_child_comment, null);
                childCommentLayout.setMaxLines(maxns);
                String childUserName = escapeHtml(childComment.getUser().getScreenName());
                String userName = "<a href=\"/n/" + childUserName + "\" target=\"_blank\">" + childUserName + "</a>";
                if (status != null && status.getUserId() == childComment.getUserId()) {
                    userName += CommentRewardHelper.childAuthorPostfix();
                } else if (childComment.getUser().isFollowing() && childComment.getUser().isFollowMe()) {
                    userName += CommentRewardHelper.childFriendPostfix();
                }

                StringBuilder replyName = new StringBuilder();
                // The colon separator follows the reply target when there is one; otherwise it
                // goes right after the author's name.
                if (childComment.getReplyUser() != null) {
                    String childreplyName = escapeHtml(childComment.getReplyUser().getScreenName());
                    replyName.append("&nbsp;回复");
                    replyName.append("<a href=\"/n/" + childreplyName + "\" target=\"_blank\">@" + childreplyName + "</a>&nbsp;:&nbsp;");
                } else {
                    userName += "&nbsp;:&nbsp;";
                }

                String pictureUrl = "";
                // The picture URL is escaped and used as both the href and the title of a "查看图片"
                // link.
                if (!TextUtils.isEmpty(childComment.commentPicture)) {
                    String commentPicture = escapeHtml(childComment.commentPicture);
                    pictureUrl = String.format("<a href=\"%1s\" title=\"%2s\" target=\"_blank\" class=\"co-img-link\">查看图片</a>", commentPicture, commentPicture);
                }
                // getChildTextSize sizes the HTML spans, while setTextSize below applies
                // getTextSize to the whole view; both read the same textSize field.
                int sp = TextSizeUtil.getChildTextSize(textSize);
                CharSequence charSequence = TextUtils.concat(
                        SNBHtmlUtil.fromHtmlWithSize(userName, childCommentsLayout.getContext(), true, sp),
                        SNBHtmlUtil.fromHtmlWithSize(replyName.toString(), childCommentsLayout.getContext(), true, sp),
                        childComment.getPreparedShowObj().textFromHtml,
                        SNBHtmlUtil.fromHtmlWithSize(pictureUrl, childCommentsLayout.getContext(), true, sp));
                childCommentLayout.setText(charSequence);
                childCommentLayout.setOnClickListener(view -> onChildCommentClick(comment, childComment, view));
                childCommentLayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(textSize));
                childCommentsLayout.addView(childCommentLayout);
            }
            moreLayout.setVisibility(View.VISIBLE);
            // The more row shows only when fewer replies are loaded than replyCount, e.g. 3 loaded
            // of 8 shows the total 8; when all are loaded it is hidden.
            if (comment.getChildComments().size() < replyCount) {
                childCommentsLayout.setPadding(0, 0, 0, 0);
                moreReplyText.setText(String.format(Locale.CHINA,
                        ResourceUtil.getString(R.string.status_detail_comment_more_comment), replyCount));
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        } else {
            childCommentsLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            // With no loaded replies but a positive count, the more row is still offered. With a
            // count of 0 the entire comment block is hidden.
            if (replyCount > 0) {
                moreReplyText.setText(String.format(Locale.CHINA,
                        ResourceUtil.getString(R.string.status_detail_comment_more_comment), replyCount));
            } else {
                moreLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Notifies the listener, then reports TrackEvent(1700, 63) with the status, comment and child
     * comment ids as strings. Both steps use the status and listener stored by the latest bind.
     */
    private void onChildCommentClick(Comment comment, Comment childComment, View view) {
        listener.onChildRetweetClick(status, comment, childComment);

        TrackEvent event = new TrackEvent(1700, 63);
        event.addProperty("status_id", String.valueOf(status.getStatusId()));
        event.addProperty("comment_id", String.valueOf(comment.getId()));
        event.addProperty("child_comment_id", String.valueOf(childComment.getId()));
        EventFacade.reportEvent(event);
    }

    private static String escapeHtml(String value) {
        // Null passes through unchanged; other values go through TextUtils.htmlEncode so names can
        // sit inside the HTML strings built here.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    private void showVerifiedIcons(ArrayList<UserVerifiedType> types) {
        // Icons may use only the space the name text leaves in its container, e.g. a 600 px
        // container minus a 420 px name gives 180 px.
        int maxWidth = screenNameView.getMeasuredWidth() - screenNameText.getMeasuredWidth();
        verifiedIcons.setMaxWidth(maxWidth);
        verifiedIcons.setVerifiedTypes(types);
        verifiedIcons.setVisibility(View.VISIBLE);
    }

}
