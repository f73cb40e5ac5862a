/*
 * Binds a list of Comment items into reply rows. Each row shows the author, a verification badge,
 * the time, the comment text and image, a like control, and a preview of what the comment answers:
 * another comment or a status. getView reuses a ViewHolder stored as the row's tag, rebuilds the
 * display data through prepareShowObj on every bind, and then calls helpers for the image, the
 * reply target and the like state. Tapping like flips the view's selected flag, changes the
 * Comment's count and liked flag locally, sends the request, broadcasts the comment, and redraws
 * through updateLikeState. Other taps open the image browser, the author's profile, a reply editor
 * after phone verification, or the replied-to item.
 */
package com.sollenex.android.community.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.base.util.CommentRewardHelper;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.PhoneBindingHelper;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.business.community.model.PicSize;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The row view comes from BaseGroupAdapter.getView, which this adapter sets up with the
 * cmy_list_item_comment_reply layout. This class only fills the row in.
 */
public class CommentReplyListAdapter extends BaseGroupAdapter<Comment> {


    /**
     * Used for login, the reply editor and the detail screens; most resource and view work goes
     * through getContext() instead.
     */
    private AppBaseActivity activity;

    public CommentReplyListAdapter(AppBaseActivity activity) {
        super(activity, R.layout.cmy_list_item_comment_reply);
        this.activity = activity;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // The row may be recycled, so every view state set below is set on both branches.
        // Otherwise a row could keep leftovers from a comment it showed earlier.
        convertView = super.getView(i, convertView, viewGroup);
        final Comment comment = (Comment) this.getItem(i);

        final ViewHolder h;
        // A row with no tag is new: its holder is built and its like animation asset is chosen
        // once. A recycled row keeps the asset picked for the theme that was active at that time.
        if (null == convertView.getTag()) {
            h = new ViewHolder(convertView);
            convertView.setTag(h);
            setLikeAnimation(h.likeView);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // When the comment has no user, the name is cleared and the remark hidden.
        if (comment.getUser() != null) {
            User user = comment.getUser();
            // The row's width is passed in, and it is 0 before the row's first layout.
            String screenNameStr = TextEllipsisUtils.formatScreenName(user, comment.getCreatedAt(), convertView.getWidth());
            // The friend suffix is added only when following is mutual, that is, when both flags
            // are true.
            if (comment.getUser().isFollowing() && comment.getUser().isFollowMe()) {
                screenNameStr += CommentRewardHelper.friendPostfix();
            }
            h.commentUserName.setText(SNBHtmlUtil.fromHtml(screenNameStr, this.getContext()));
            if (!TextUtils.isEmpty(user.getRemark())) {
                // For example, a remark of "Bob" is shown as "(Bob)".
                h.commentUserRemark.setText(String.format(Locale.CHINA, "(%s)", user.getRemark()));
                h.commentUserRemark.setVisibility(View.VISIBLE);
            } else {
                h.commentUserRemark.setVisibility(View.GONE);
            }
        } else {
            h.commentUserName.setText("");
            h.commentUserRemark.setVisibility(View.GONE);
        }

        // The display data is rebuilt on every bind, so the time and text are formatted again each
        // time the row is shown.
        prepareShowObj(comment);
        Comment.PreparedShowObj preparedShowObj = comment.getPreparedShowObj();

        // The badge is hidden first so a recycled row never keeps an old one. It is shown only
        // when the first verified flag loads successfully.
        h.verifiedType.setVisibility(View.GONE);
        List<UserVerifiedType> vs = comment.getUser() != null ? comment.getUser().getVerifiedFlags() : null;
        if(vs != null && vs.size() > 0) {
            if (ImageLoader.loadVerifiedType(h.verifiedType, vs.get(0), 14.0F)) {
                h.verifiedType.setVisibility(View.VISIBLE);
            }
        }

        h.commentCreatedAt.setText(preparedShowObj.createdAtFormated);
        if (TextUtils.isEmpty(preparedShowObj.textFromHtml)) {
            h.commentText.setVisibility(View.GONE);
        } else {
            h.commentText.setVisibility(View.VISIBLE);
            h.commentText.setText(preparedShowObj.textFromHtml);
        }

        if (TextUtils.isEmpty(StatusUtil.getCommentImageUrl(comment))) { // 无图片
            h.commentImage.setVisibility(View.GONE);
            h.commentImageGif.setVisibility(View.GONE);
        } else {
            h.commentImage.setVisibility(View.VISIBLE);
            // The GIF marker appears over the image only for GIF urls; the image itself loads the
            // same way in both cases.
            if (StatusUtil.isGifUrl(StatusUtil.getCommentImageUrl(comment))) {
                h.commentImageGif.setVisibility(View.VISIBLE);
            } else {
                h.commentImageGif.setVisibility(View.GONE);
            }
            loadCommentImage(h.commentImage, StatusUtil.getCommentImageUrl(comment), comment.getPicSizes());
        }

        // Listeners are set again on every bind so that they capture the current comment, not the
        // one the recycled row showed last.
        h.commentImage.setOnClickListener((v) -> {
            openImageBrowser(comment, h, v);
        });

        h.replyComment.setOnClickListener((v) -> {
            onReplyClick(comment, v);
        });

        // 设置赞状态
        updateLikeState(h.likeView, comment);

        // 点赞
        bindLikeClick(h.likeView, comment);

        // The width-100 url is used only when the user exists and has a default profile image url.
        // Otherwise loadAvatar receives an empty string.
        String profileImageWidth100 = "";
        if (comment.getUser() != null && !TextUtils.isEmpty(comment.getUser().getProfileDefaultImageUrl())) {
            profileImageWidth100 = comment.getUser().getProfileImageWidth_100();
        }
        ImageLoader.loadAvatar(h.commentUserProfile, profileImageWidth100);
        h.commentUserProfile.setOnClickListener((v) -> openUserProfile(comment, v));

        // A replied-to comment takes priority over a status. With neither, the preview container
        // is hidden.
        if (comment.getReplyComment() != null) {
            bindCommentReply(comment, h);
        } else if (comment.getStatus() != null) {
            bindStatusReply(comment, h);
        } else {
            h.replyContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Opens the browser on the single comment image. The url serves as both the list and the
     * current item, and the position carries the image's on-screen bounds.
     */
    private void openImageBrowser(Comment comment, ViewHolder h, View v) {
        String url = StatusUtil.getCommentImageUrl(comment);
        ArrayList<ImageViewPosition> positions = new ArrayList<>();
        positions.add(buildImagePosition(StatusUtil.getCommentImageUrl(comment), h.commentImage));
        ImageBrowse.Companion.fromContext(getContext()).builder().setCurrentUrl(url).setUrl(url).setPositions(positions).start();
        EventFacade.report(new TrackEvent(1000, 44));

    }

    /**
     * Acts only when the context is an Activity; otherwise the tap does nothing. The reply editor
     * opens and the event is reported only inside the callback given to verifyPhoneThen, which
     * returns null as its result.
     */
    private void onReplyClick(Comment comment, View v) {
        if (this.getContext() instanceof Activity) {
            new PhoneBindingHelper("uc_se_app_comment_action").verifyPhoneThen(
                    (Activity) this.getContext(),
                    () -> {
                        CommentRewardHelper.openPostReply(comment, comment.getStatus(), activity);
                        EventFacade.report(new TrackEvent(1804, 2));
                        return null;
                    }
            );
        }
    }

    /**
     * Passes the comment's User object as extra_user to the profile screen.
     */
    private void openUserProfile(Comment comment, View v) {
        Intent intent = new Intent();
        intent.setClass(getContext(), UserProfileActivity.class);
        intent.putExtra("extra_user", comment.getUser());
        getContext().startActivity(intent);
    }

    /**
     * Picks the night or day Lottie asset from the theme at call time. For example, night mode
     * loads lottie/comment/like_comment_night.json.
     */
    private void setLikeAnimation(View v) {
        boolean isNight = ThemeManager.getInstance().isNightModeLegacy(v.getContext());
        String animationAssetName = isNight ? "like_comment_night" : "like_comment";
        LottieAnimationView animationView = v.findViewById(R.id.like_animation_view);
        animationView.setAnimation(String.format("lottie/comment/%s.json", animationAssetName));
    }

    /**
     * Bound again on every getView, so the lambda holds the comment currently shown in the row.
     */
    private void bindLikeClick(View v, Comment comment) {
        v.setOnClickListener((view) -> {
            onLikeClick(comment, view);
        });
    }


    /**
     * Anonymous users are sent to login and nothing else changes. Otherwise playLikeAnimation runs
     * before the flag flips, because it reads the old liked state to choose between playing and
     * stopping.
     */
    private void onLikeClick(Comment comment, View v) {
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.launchLogin(activity);
            return;
        }
        playLikeAnimation(v, comment);

        // The view's toggled selected flag decides whether this tap is a like or an unlike.
        v.setSelected(!v.isSelected());
        boolean isLiked = v.isSelected();

        // The listener only shows toasts, for a failed result or a client error. It does not
        // change the comment or the view.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                RequestResult2 requestResult = (RequestResult2) response;
                handleResult(requestResult);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            public void handleResult(RequestResult2 result) {
                if (!result.getSuccess()) {
                    ToastUtils.showToast(R.string.operation_failed);
                }
            }
        };
        // The count changes locally before any reply arrives. For example, 4 likes become 5 on a
        // like and go back to 4 on an unlike.
        if (isLiked) {
            ApiManager.getHttpClient().likeComment(comment.getId(), listener);
            comment.setLikeCount(comment.getLikeCount() + 1);
            comment.setLiked(true);
            StatusUtil.onLikeAction();
        } else {
            ApiManager.getHttpClient().unlikeComment(comment.getId(), listener);
            comment.setLikeCount(comment.getLikeCount() - 1);
            comment.setLiked(false);
        }

        // The updated comment is sent as a local broadcast under the likeComment action.
        Intent intent = new Intent("com.sollenex.android.action.likeComment");
        intent.putExtra("extra_comment", comment);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);

        // Redraws from the comment, which also sets selected to the new liked value.
        updateLikeState(v, comment);
    }

    /**
     * Runs before the liked state flips, so isLiked being false here means a like is starting.
     */
    private void playLikeAnimation(View v, Comment comment) {
        LottieAnimationView animationView = v.findViewById(R.id.like_animation_view);
        View likeIcon = v.findViewById(R.id.like_icon);

        if (!comment.isLiked()) {
            likeIcon.setVisibility(View.INVISIBLE);

            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
            // Old listeners are removed first so that repeated likes on the same view do not stack
            // end handlers.
            animationView.removeAllAnimatorListeners();
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the animation ends, the static icon takes its place again.
                    animationView.setVisibility(View.INVISIBLE);
                    likeIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // On unlike, the animation view is hidden and the icon shown only while it is still
            // animating.
            if (animationView.isAnimating()) {
                animationView.setVisibility(View.INVISIBLE);
                likeIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置赞图标
     */
    private void updateLikeState(View v, Comment comment) {
        // The selected state mirrors the comment, so the next tap toggles from the right value.
        v.setSelected(comment.isLiked());

        // Index 0 is the themed unliked icon and index 1 the themed count color. Both are read by
        // position below, and the array is recycled before the count is drawn.
        TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_comment_icon_like, R.attr.attr_text_level4_color});
        ImageView likeIcon = v.findViewById(R.id.like_icon);
        TextView likeCount = v.findViewById(R.id.like_count);

        if (comment.isLiked()) {
            likeIcon.setImageResource(R.drawable.comment_icon_like_highlight);
            likeCount.setTextColor(ResourceUtil.getColor(R.color.org));
        } else {
            // getResourceId returns the default 0 when the theme lacks the attribute.
            likeIcon.setImageResource(typedArray.getResourceId(0, 0));
            likeCount.setTextColor(ResourceUtil.getColor(typedArray.getResourceId(1, 0)));
        }

        typedArray.recycle();

        // A count of zero or less hides the number but keeps its space (INVISIBLE, not GONE), e.g.
        // 0 likes show no text.
        if (comment.getLikeCount() > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(String.valueOf(comment.getLikeCount()));
        } else {
            likeCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the replied-to status. A tap opens its detail screen with source cmtl and reports an
     * event of type status.
     */
    private void bindStatusReply(Comment comment, ViewHolder h) {
        Status status = comment.getStatus();
        h.replyContainer.setVisibility(View.VISIBLE);
        h.replyContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, StatusDetailActivity.class);
                        intent.putExtra("status", status);
                        intent.putExtra("extra_source", "cmtl");
                        activity.startActivity(intent);
                        TrackEvent event = new TrackEvent(1804, 0);
                        event.addProperty("type", "status");
                        EventFacade.report(event);
                    }
                });

        // 描述为空时显示"分享图片"
        String fromMe = String.format(this.getContext().getString(R.string.reply_user_name_receive), status.getUser().getScreenName());

        // The reply_user_name_receive format is filled with the status author's screen name and
        // put in front of the description before HTML parsing.
        String description = status.getDescription();
        if (TextUtils.isEmpty(status.getDescription())) {
            description = "分享图片";
        }
        h.replyContent.setText(SNBHtmlUtil.fromHtml(fromMe + description, this.getContext(), true));

        // The thumbnail url is adjusted with the status's pic sizes before it is loaded.
        String thumbnailPic = status.getThumbnailPic();
        if (TextUtils.isEmpty(thumbnailPic)) {
            h.replyImage.setVisibility(View.GONE);
        } else {
            h.replyImage.setVisibility(View.VISIBLE);
            String url = StatusUtil.getPicUrl(thumbnailPic, status.getPicSizes());
            h.replyImage.setVisibility(View.VISIBLE);
            loadReplyImage(url, h.replyImage);
        }
    }

    /**
     * Unlike the status case, the name prefix is added only when the comment has a reply screen
     * name, and a tap opens the target through CommentNavigator.
     */
    private void bindCommentReply(Comment comment, ViewHolder h) {
        h.replyContainer.setVisibility(View.VISIBLE);
        Comment replyComment = comment.getReplyComment();
        h.replyContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommentNavigator.Companion.openComment(activity, replyComment, "cmtl");
                        TrackEvent event = new TrackEvent(1804, 0);
                        event.addProperty("type", "comment");
                        EventFacade.report(event);
                    }
                });

        String fromMe = this.getContext().getString(R.string.reply_user_name_receive);
        String replyScreenName = "";
        if (!TextUtils.isEmpty(comment.getReplyScreenName())) {
            replyScreenName = String.format(fromMe, comment.getReplyScreenName());
        }
        h.replyContent.setText(SNBHtmlUtil.fromHtml(replyScreenName + replyComment.getText(), this.getContext(), true));

        // The preview image comes from the replied-to comment's own image, not from the current
        // comment's.
        if (TextUtils.isEmpty(StatusUtil.getCommentImageUrl(replyComment))) {
            h.replyImage.setVisibility(View.GONE);
        } else {
            h.replyImage.setVisibility(View.VISIBLE);
            loadReplyImage(StatusUtil.getCommentImageUrl(replyComment), h.replyImage);
        }
    }

    /**
     * The night or day placeholder is used both while the image loads and when it fails.
     */
    private void loadReplyImage(String url, NetImageView imageview) {
        int placeholder = AppEngine.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo;
        imageview.setPlaceHolderImage(getContext().getDrawable(placeholder));
        imageview.setFailImage(this.getContext().getDrawable(placeholder));
        imageview.loadImage(url);
    }

    /**
     * Fills a two-int array with the view's screen x and y and records them with its size. For
     * example, a 200x150 view at (40, 600) gives ImageViewPosition(url, 40, 600, 200, 150).
     */
    private ImageViewPosition buildImagePosition(String url, View imageView) {
        int[] imageLocation = new int[2];
        imageView.getLocationOnScreen(imageLocation);
        return new ImageViewPosition(url,
                imageLocation[0], imageLocation[1], imageView.getWidth(), imageView.getHeight());
    }

    /**
     * Builds the display data: the formatted time, the text with a reply-to prefix and an answer
     * or refusal suffix, parsed as HTML, and the parsed text of the reply target. Child comments
     * are prepared recursively, then the result is stored on the comment for getView to read.
     */
    private void prepareShowObj(Comment comment) {
        Comment.PreparedShowObj preparedShowObj = new Comment.PreparedShowObj();
        preparedShowObj.createdAtFormated = DateUtil.formatDate(comment.getCreatedAt());

        String textToShow = comment.getText();
        // When the text is null, no prefix or suffix is built and textFromHtml is not set here.
        if (textToShow != null) {
            String text = comment.getText();
            String replyScreenName = "";
            if (!TextUtils.isEmpty(comment.getReplyScreenName())) {
                String fromHtml = getContext().getString(R.string.reply_to_html);
                // A non-refused answer uses the mention reply template instead of the plain
                // reply-to template.
                if (comment.isAnswer() && !comment.isRefused()) {
                    fromHtml = getContext().getString(R.string.mention_reply_to_html);
                }
                replyScreenName = String.format(fromHtml, comment.getReplyScreenName());
            }
            textToShow = replyScreenName + text;

            // 回答或拒绝时追加后缀
            if (comment.isRefused() || comment.isAnswer()) {
                // When both flags are set, the refusal postfix wins over the answer postfix.
                String postFix = SnowballPrefs.getPayMentionAnswerPostfix(getContext(), "");
                if (comment.isRefused()) {
                    postFix = SnowballPrefs.getPayMentionRefusePostfix(getContext(), "");
                }
                if (!TextFormatter.isEmpty(postFix)) {
                    // A non-empty postfix is wrapped in a grey font tag, e.g. x becomes <font
                    // color="#aaaaaa">x</font>.
                    postFix = String.format(Locale.CHINA, "<font color=\"#aaaaaa\">%s</font>", postFix);
                }
                textToShow += postFix;
            }

            preparedShowObj.textFromHtml = SNBHtmlUtil.fromHtml(textToShow, this.getContext(), true);
        }

        String replyText = null;
        if (comment.getReplyComment() != null) {
            replyText = comment.getReplyComment().getText();
        } else if (comment.getStatus() != null) {
            replyText = comment.getStatus().getDescription();
        }
        // replyText stays null when there is no reply target, and fromHtml receives it anyway.
        preparedShowObj.replyCommentTextFromHtml = SNBHtmlUtil.fromHtml(replyText, this.getContext(), true);

        // Each nested comment gets its own prepared object, and the recursion goes as deep as the
        // data does.
        if (comment.getChildComments() != null && comment.getChildComments().size() != 0) {
            for (int i = 0; i < comment.getChildComments().size(); i++) {
                prepareShowObj(comment.getChildComments().get(i));
            }
        }

        // The object is attached last, only after it has been fully built.
        comment.setPreparedShowObj(preparedShowObj);
    }

    /**
     * The cast to NetImageView throws ClassCastException if a plain ImageView is passed.
     */
    private void loadCommentImage(ImageView imageView, String imageUrl, List<PicSize> picSizes) {
        int placeHolderResId = AppEngine.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo;
        StatusUtil.loadImage((NetImageView) imageView, imageUrl, picSizes, placeHolderResId);
    }

    static class ViewHolder {

        @BindView(R.id.comment_user_profile)
        NetImageView commentUserProfile;
        @BindView(R.id.verified_type)
        NetImageView verifiedType;
        @BindView(R.id.comment_user_name)
        TextView commentUserName;
        @BindView(R.id.comment_user_remark)
        TextView commentUserRemark;
        @BindView(R.id.comment_created_at)
        TextView commentCreatedAt;
        @BindView(R.id.reply_comment)
        ImageView replyComment;
        @BindView(R.id.comment_text)
        SnowBallTextView commentText;
        @BindView(R.id.comment_image)
        ImageView commentImage;
        @BindView(R.id.comment_image_gif)
        ImageView commentImageGif;
        @BindView(R.id.reply_container)
        View replyContainer;
        @BindView(R.id.reply_content)
        SnowBallTextView replyContent;
        @BindView(R.id.reply_image)
        NetImageView replyImage;
        @BindView(R.id.like_view)
        View likeView;

        ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
