/*
 * Renders the footer of one timeline status card: retweet, comment and like counts, a like button
 * with a Lottie animation, and either a feedback button or a "more" menu. bind must run before any
 * click, because every listener reads the status, activity and source fields it stores. A like
 * click changes the shared Status object, redraws the like icon and count, calls the like API and
 * posts sticky EventBus events so other screens can sync. The more menu inflates an action sheet
 * whose direct children route through onMoreItemClick to the favorite, pin, copy, delete, edit,
 * report, font-size, promotion, comment-config and subscribe actions.
 */
package com.sollenex.android.community.timeline.view.status;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageRequest2;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.util.RatingPrompt;
import com.sollenex.android.base.util.StatusRetweetHelper;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.community.PromotionActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.PhoneBindingHelper;
import com.sollenex.android.community.widget.CommentPermissionDialog;
import com.sollenex.android.community.home.follow.FollowSubscribeHelper;
import com.sollenex.android.community.model.LikeIcon;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.event.StatusOffsetEvent;
import com.sollenex.android.community.timeline.event.StatusDataEvent;
import com.sollenex.android.community.timeline.event.StatusItemEvent;
import com.sollenex.android.community.timeline.event.StatusActionEvent;
import com.sollenex.android.community.timeline.event.StatusEvent;
import com.sollenex.android.community.timeline.promotion.LikeAnimationManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.ClipboardUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import rx.Observable;

public class StatusCardFoot extends FrameLayout {
    @BindView(R.id.retweet_count_view)
    View retweetCountView;
    @BindView(R.id.comment_count_view)
    View commentCountView;
    @BindView(R.id.reward_count_view)
    ViewGroup statusLikeView;
    @BindView(R.id.retweet_count)
    TextView retweetCountTv;
    @BindView(R.id.comment_count)
    TextView commentCountTv;
    @BindView(R.id.reward_snowcoin)
    TextView likeCountTv;
    @BindView(R.id.feedback)
    View feedBack;
    @BindView(R.id.pay_answer_layout)
    View payAnswerLayout;
    @BindView(R.id.like_view)
    ImageView likeView;
    @BindView(R.id.like_animation_view)
    LottieAnimationView likeAnimationView;
    @BindView(R.id.more_action_button)
    ImageView moreAction;
    /**
     * Codes passed to showForbiddenToast; any code other than TOAST_RETWEET_FORBIDDEN and
     * TOAST_RETWEET_RESTRICTED falls to the comment-forbidden message.
     */
    private final int TOAST_RETWEET_FORBIDDEN = 1;
    private final int TOAST_COMMENT_FORBIDDEN = 2;
    private final int TOAST_RETWEET_RESTRICTED = 3;
    /**
     * Set by bind and read by every listener and helper, so clicks before bind would hit a null
     * status.
     */
    private Status status;
    private AppCompatActivity activity;
    /**
     * Source tag copied from the status in bind; it picks feedback versus more button, is sent
     * with every tracking event and steers reportSpam.
     */
    private String from;
    /**
     * Starts false in the constructor and becomes true after the first updateLikeView, so the
     * default like animation is loaded only on that first redraw for this view instance, even when
     * bind later supplies a different status.
     */
    private Boolean animationLoaded;
    private boolean isLikeAnimating = false;
    private boolean isPendingLike = false;
    private View.OnClickListener payAnswerClickListener = view -> onPayAnswerClick(view);
    /**
     * Reused buffer for getLocationInWindow, so no new array is made on each feedback click.
     */
    private int[] location = new int[2];
    /**
     * 反馈按钮点击，发送该帖及按钮在窗口中的纵向位置
     */
    private View.OnClickListener feedBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Index 1 holds the button's y position in the window, which travels with the status
            // in the offset event; a button 640 px from the top posts 640.
            v.getLocationInWindow(location);
            EventBus.getDefault().post(new StatusOffsetEvent(status, location[1]));
        }
    };
    private View.OnClickListener retweetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retweeted original that is restricted to qualified investors blocks the retweet
            // before the outer status is checked, and both cases show the same restricted message.
            if (status.getRetweetedStatus() != null && status.getRetweetedStatus().isLegalUserVisible()) {
                showForbiddenToast(TOAST_RETWEET_RESTRICTED);
                return;
            }
            if (status.isLegalUserVisible()) {
                showForbiddenToast(TOAST_RETWEET_RESTRICTED);
                return;
            }
            // The legal-forbidden flag is checked after the restricted checks, so a status with
            // both flags shows the restricted message.
            if (status.isForbiddenRetweet()) {
                showForbiddenToast(TOAST_RETWEET_FORBIDDEN);
                return;
            }
            // The retweet runs only inside the callback from the phone-binding check, so tracking
            // and the action event are also skipped when that check does not pass.
            new PhoneBindingHelper().verifyPhoneThen(activity, () -> {
                // When the status wraps an inner status, that inner status is the one retweeted
                // instead of the wrapper.
                if (status.getStatus() != null) {
                    StatusRetweetHelper.Companion.startRetweet(status.getStatus(), activity);
                } else {
                    StatusRetweetHelper.Companion.startRetweet(status, activity);
                }
                TrackEvent event = new TrackEvent(1000, 63);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("source", from);
                addRelatedProperties(event);
                EventFacade.report(event);

                EventBus.getDefault().post(new StatusActionEvent(status, "action_forward"));
                return null;
            });
        }
    };
    private View.OnClickListener commentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Comments are blocked only when commenting is forbidden and there are zero comments;
            // a forbidden status that already has comments still opens detail so they can be read.
            if (status.isForbiddenComment() && status.getCommentsCount() == 0) {
                showForbiddenToast(TOAST_COMMENT_FORBIDDEN);
            } else {
                // With zero comments the detail screen opens in write-comment mode; otherwise it
                // scrolls to the existing comments.
                openStatusDetail(status.getCommentsCount() == 0);
                TrackEvent event = new TrackEvent(1000, 64);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("source", from);
                addRelatedProperties(event);
                EventFacade.report(event);

                EventBus.getDefault().post(new StatusActionEvent(status, "action_comment"));
            }
        }
    };
    private View.OnClickListener likeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Anonymous sessions get a login prompt and nothing else: no animation, request, state
            // change or tracking.
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.promptLogin(activity);
                return;
            }

            // The check uses the state before the toggle below, so an unliked status plays the
            // animation and a liked one only cancels any animation still running.
            if (!status.isLiked()) {
                playLikeAnimation();
                if (status.getLikeConfig() != null) {
                    LikeAnimationManager.INSTANCE.showLikeAnimation(activity, statusLikeView, status, false);
                }
            } else {
                if (likeAnimationView.isAnimating()) {
                    likeAnimationView.cancelAnimation();
                }
            }
            // Must run before the local toggle, because requestLikeStatus reads isLiked to choose
            // like or unlike; moving it below would send the opposite request.
            requestLikeStatus();

            // Private statuses send the request but keep their local liked flag and count, so the
            // icon does not change for them.
            if (!status.isPrivate()) {
                status.setLiked(!status.isLiked());
                status.setShowLikeAnim(!status.isShowLikeAnim());
                int likeCount = status.getLikeCount();
                if (status.isLiked()) {
                    likeCount++;
                } else {
                    // Clamped at zero so an unlike never shows a negative count; 0 stays 0, 5
                    // becomes 4.
                    if (likeCount > 0) {
                        likeCount--;
                    }
                    // The sticky data event is posted only on unlike; a like reaches other screens
                    // through the item event below.
                    EventBus.getDefault().postSticky(new StatusDataEvent(status));
                }
                status.setLikeCount(likeCount);
                updateLikeView();
            }
            // Reads the state after the toggle, so the rating prompt is offered only when the
            // status ends up liked.
            if (status.isLiked()) {
                RatingPrompt.maybeShowRatingPrompt(activity);
            }

            // Posted sticky so a screen that subscribes later still receives the latest like
            // state.
            EventBus.getDefault().postSticky(new StatusItemEvent(status));

            TrackEvent event = new TrackEvent(1000, 65);
            event.addProperty("status_id", String.valueOf(status.getStatusId()));
            event.addProperty("source", from);
            addRelatedProperties(event);
            EventFacade.report(event);

            EventBus.getDefault().post(new StatusActionEvent(status, "action_like"));

        }
    };
    private View.OnClickListener moreActionClickListener = view -> onMoreClick(view);

    public StatusCardFoot(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardFoot(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardFoot(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        // The footer layout is inflated with no parent and added filling this FrameLayout, so
        // ButterKnife below can find its children.
        addView(LayoutInflater.from(context).inflate(R.layout.cmy_list_item_feed_footer, null),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Binding has to follow addView; before that the annotated views do not exist in this
        // hierarchy.
        ButterKnife.bind(this);
        animationLoaded = false;
    }

    private String getLikeAnimationFilePath() {
        // Picks the bundled asset by night mode: "lottie/timeline/like_status_night.json" at
        // night, "lottie/timeline/like_status.json" otherwise.
        return String.format("lottie/timeline/%s.json", ThemeManager.getInstance().isNightModeLegacy(getContext()) ? "like_status_night" : "like_status");
    }

    public void bind(Status status, AppCompatActivity activity) {
        this.status = status;
        this.activity = activity;
        from = status.getFrom();
        // An unanswered paid question viewed by its author shows only the pay-answer entry; counts
        // and like are hidden and their listeners are not set.
        if ("UNANSWERED".equals(StatusUtil.getAnswerType(status))
                && StatusUtil.getAuthorId(status) == AccountSession.getInstance().getTokenTime()) {
            retweetCountView.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);
            statusLikeView.setVisibility(View.GONE);
            payAnswerLayout.setVisibility(VISIBLE);
            payAnswerLayout.setOnClickListener(payAnswerClickListener);
        } else {
            payAnswerLayout.setVisibility(GONE);
            commentCountView.setVisibility(View.VISIBLE);
            statusLikeView.setVisibility(View.VISIBLE);

            int commentCount = status.getCommentsCount();
            int retweetCount = status.getRetweetsCount();
            setCountPadding(commentCountView, commentCount, true);
            setCountPadding(retweetCountView, retweetCount, false);
            // A zero count shows blank text instead of "0"; other counts go through formatAmount.
            commentCountTv.setText(commentCount == 0 ? "" : TextFormatter.formatAmount(commentCount));
            retweetCountTv.setText(retweetCount == 0 ? "" : TextFormatter.formatAmount(retweetCount));
            retweetCountView.setOnClickListener(retweetClickListener);
            commentCountView.setOnClickListener(commentClickListener);

            likeView.setVisibility(View.VISIBLE);
            // The animation view stays hidden until a like plays, and the static icon shows
            // meanwhile.
            likeAnimationView.setVisibility(View.INVISIBLE);
            // If a remote animation fails to load, the failure listener falls back to the bundled
            // asset.
            likeAnimationView.setFailureListener(error -> onLikeAnimationFailure(error));

            updateLikeView();

            // Private statuses hide the retweet entry but keep comment and like.
            if (status.isPrivate()) {
                retweetCountView.setVisibility(View.GONE);
            } else {
                retweetCountView.setVisibility(View.VISIBLE);
            }
        }

        // The recommended feed and an empty source show the feedback button; every other source
        // shows the more menu.
        if ("ptl_recommend".equals(from) || "".equals(from)) {
            feedBack.setVisibility(View.VISIBLE);
            moreAction.setVisibility(View.GONE);
            feedBack.setOnClickListener(feedBackClickListener);
        } else {
            feedBack.setVisibility(View.GONE);
            moreAction.setVisibility(View.VISIBLE);
            moreAction.setOnClickListener(moreActionClickListener);
        }
    }

    private void onLikeAnimationFailure(Throwable throwable) {
        // The throwable is ignored; the local asset replaces whatever failed to load.
        likeAnimationView.setAnimation(getLikeAnimationFilePath());
    }

    /**
     * 设置评论和转发区域的 padding
     */
    private void setCountPadding(View view, int count, boolean isCommentLayout) {
        // Only the comment entry gets a 10dp left inset; retweet starts at 0.
        int leftPadding = 0;
        if (isCommentLayout) {
            leftPadding = (int) DensityUtils.dpToPx(10);
        }
        // Counts above 100 get a narrower 30dp right padding so the wider text fits, otherwise
        // 34dp: 100 gives 34dp, 101 gives 30dp.
        if (count > 100) {
            view.setPadding(leftPadding, 0, (int) DensityUtils.dpToPx(30), 0);
        } else {
            view.setPadding(leftPadding, 0, (int) DensityUtils.dpToPx(34), 0);
        }
    }

    private void onPayAnswerClick(View view) {
        openStatusDetail(true);
    }

    /**
     * 更新点赞按钮
     */
    private void updateLikeView() {
        // Resolves the theme's default like icon, read at index 0; the array must be recycled
        // before the method returns, which happens after both branches.
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_feed_card_foot_like});
        likeCountTv.setText(status.getLikeCount() == 0 ? "" : TextFormatter.formatAmount(status.getLikeCount()));
        // A status with like config takes icons from URLs through updateLikeIcons; one without
        // uses local drawables and the bundled animation.
        if (status.getLikeConfig() != null) {
            LikeIcon likeIcon = status.getLikeConfig().getLikeIcon();
            if (likeIcon != null) {
                if (AppEngine.getInstance().isNightMode()) {
                    // Night mode swaps in night before and middle URLs but keeps the same after
                    // (liked) URL.
                    updateLikeIcons(likeIcon.getBeforeNight(), likeIcon.getMiddleNight(), likeIcon.getAfter(), styledAttributes.getResourceId(0, 0));
                } else {
                    updateLikeIcons(likeIcon.getBefore(), likeIcon.getMiddle(), likeIcon.getAfter(), styledAttributes.getResourceId(0, 0));
                }
            } else {
                // Config without an icon passes empty strings, so updateLikeIcons falls back to
                // local drawables and the bundled animation.
                updateLikeIcons("", "", "", styledAttributes.getResourceId(0, 0));
            }
        } else {
            // Loads the animation only on the first call for this view instance, so later redraws
            // do not reload it.
            if (animationLoaded == false) {
                likeAnimationView.setAnimation(getLikeAnimationFilePath());
            }

            if (status.isLiked()) {
                likeView.setImageResource(R.drawable.ic_feed_foot_icon_liked);
                likeCountTv.setTextColor(ResourceUtil.getColor(R.color.org));
            } else {
                likeView.setImageResource(styledAttributes.getResourceId(0, 0));
                likeCountTv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level2, getContext().getTheme()));
            }
        }
        // Recycled here after every branch has read the resource id.
        styledAttributes.recycle();

        statusLikeView.setOnClickListener(likeClickListener);
        // Set after the click listener is attached so both paths of the method share the one-time
        // animation load.
        animationLoaded = true;
    }

    private void updateLikeIcons(String normal, String animation, String selected, int defaultIconResId) {
        if (status.isLiked()) {
            // An empty URL falls back to the local liked drawable; the count turns the accent
            // color in either case.
            if (!TextUtils.isEmpty(selected)) {
                showLikeIconFromUrl(selected);
            } else {
                likeView.setImageResource(R.drawable.ic_feed_foot_icon_liked);
            }
            likeCountTv.setTextColor(ResourceUtil.getColor(R.color.org));
        } else {

            if (!TextUtils.isEmpty(normal)) {
                showLikeIconFromUrl(normal);
            } else {
                likeView.setImageResource(defaultIconResId);
            }
            likeCountTv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level2, getContext().getTheme()));
        }

        // On the first call a non-empty middle URL is loaded as a remote animation, otherwise the
        // bundled asset.
        if (animationLoaded == false) {
            if (!TextUtils.isEmpty(animation)) {
                likeAnimationView.setAnimationFromUrl(animation);
            } else {
                likeAnimationView.setAnimation(getLikeAnimationFilePath());
            }
        }
    }

    public void showLikeIconFromUrl(String url) {
        ImageRequest2 request = new ImageRequest2().url(url);
        // The bitmap loads asynchronously and replaces the icon only when it arrives; until then
        // the view keeps its previous image.
        ImageLoader.INSTANCE.load(request).subscribeWith(new BitmapObserver() {
            @Override
            public void onBitmap(@NotNull Bitmap bitmap) {
                likeView.setImageBitmap(bitmap);
            }
        });
    }

    private void requestLikeStatus() {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                // Forwards the generic response to the typed overload, which does nothing, so
                // success is silent.
                onResponse((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
            }

            public void onResponse(JsonObject response) {
            }
        };
        // Read before the click handler flips the flag, so a liked status sends unlike. On error
        // only a toast shows and the optimistic local change stays.
        if (status.isLiked()) {
            ApiManager.getHttpClient().unlikeStatus(status.getStatusId(), listener);
        } else {
            // The like hook runs only for likes, not unlikes.
            StatusUtil.onLikeAction();
            ApiManager.getHttpClient().likeStatus(status.getStatusId(), listener);
        }
    }

    private void showForbiddenToast(int type) {
        // Chooses the message from the type code; type 2, and any unknown code, ends in the
        // comment-forbidden text.
        String text = type == TOAST_RETWEET_FORBIDDEN ? "根据相关法律法规，本帖无法转发" :
                type == TOAST_RETWEET_RESTRICTED ? "“限合格投资者查看”类型文章暂不支持转发" :
                        "根据相关法律法规，本帖无法评论";
        // Shown as an alert dialog with an empty title rather than as a toast.
        AlertDialogBuilder.INSTANCE.create(activity)
                .setMessage((CharSequence) text).setTitle("").show();
    }

    private void openStatusDetail(boolean hasfoot) {
        Intent intent = new Intent(activity, StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "");
        // True opens detail with the comment box ready; false asks it to scroll to the comment
        // list.
        if (hasfoot) {
            intent.putExtra("extra_write_comment", true);
        } else {
            intent.putExtra("extra_position_to_comment", true);
        }
        // The first quote card's URL is passed as a news page unless the whole URL ends in ".pdf"
        // or ".PDF": "a/b.pdf" is skipped, "a/b.Pdf" is passed.
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0 &&
                !status.getQuoteCards().get(0).getTargetUrl().matches("^.*?\\.(pdf|PDF)$")) {
            intent.putExtra("extra_news_url", status.getQuoteCards().get(0).getTargetUrl());
        }
        activity.startActivity(intent);
    }

    private void addRelatedProperties(TrackEvent event) {
        // Adds the related stock and query id shared by the retweet, comment and like tracking
        // events.
        event.addProperty("source_symbol", status.getRelatedStock());
        event.addProperty("query_id", String.valueOf(status.getQueryId()));
    }

    private void playLikeAnimation() {
        // A config icon with an empty middle URL sets no new animation, so whatever was loaded
        // earlier plays; config without an icon, or no config, uses the bundled asset.
        if (status.getLikeConfig() != null) {
            LikeIcon likeIcon = status.getLikeConfig().getLikeIcon();
            if (likeIcon != null) {
                if (!TextUtils.isEmpty(likeIcon.getMiddle())) {
                    likeAnimationView.setAnimationFromUrl(likeIcon.getMiddle());
                }
            } else {
                likeAnimationView.setAnimation(getLikeAnimationFilePath());
            }
        } else {
            likeAnimationView.setAnimation(getLikeAnimationFilePath());
        }

        // Hides the static icon while the animation plays; both listener callbacks below swap it
        // back.
        likeView.setVisibility(View.INVISIBLE);
        likeAnimationView.setVisibility(View.VISIBLE);
        likeAnimationView.playAnimation();
        // A listener is added on each call; end and cancel both restore the static icon, so a
        // cancel from the unlike path also swaps back.
        likeAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimationView.setVisibility(View.INVISIBLE);
                likeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeAnimationView.setVisibility(View.INVISIBLE);
                likeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void onMoreClick(View view) {
        showMoreDialog();
    }

    private void showMoreDialog() {
        final ShareActionSheet shareActionSheet = new ShareActionSheet(activity);
        // Compares the author id with the session's token-time value to choose the self menu
        // layout, which has pin, edit and delete entries.
        boolean isYourself = status.getUser().getUserId() == AccountSession.getInstance().getTokenTime();

        ViewGroup sharePlatformView = (ViewGroup) LayoutInflater.from(activity).inflate(isYourself ? R.layout.status_more_action_self : R.layout.status_more_action, null, false);
        // Only one of favorite and cancel favorite stays visible, chosen from the current flag.
        if (status.isFavorited()) {
            sharePlatformView.findViewById(R.id.favorite).setVisibility(View.GONE);
        } else {
            sharePlatformView.findViewById(R.id.cancel_favorite).setVisibility(View.GONE);
        }

        // 自己的帖子
        if (isYourself) {
            // 置顶
            if (status.getMark() == 1) {
                // Mark 1 means pinned to the profile, so only the unpin entry stays; any other
                // mark shows only pin.
                sharePlatformView.findViewById(R.id.promotion_profile).setVisibility(View.GONE);
            } else {
                sharePlatformView.findViewById(R.id.cancel_promotion_profile).setVisibility(View.GONE);
            }
            // 私密贴
            if (status.isPrivate()) {
                // Private posts call hide on the sheet and drop copy link, comment config and fan
                // promotion.
                shareActionSheet.hide();
                sharePlatformView.findViewById(R.id.copy_link).setVisibility(View.GONE);
                sharePlatformView.findViewById(R.id.comment_config).setVisibility(View.GONE);
                sharePlatformView.findViewById(R.id.promotion_follower).setVisibility(View.GONE);
            }
            // 编辑按钮
            boolean isEditable = status.isEditable() && status.getUserId() == AccountSession.getInstance().getTokenTime();
            // Edit needs both the editable flag and the status's own user id to match the session
            // value.
            if (!isEditable) {
                sharePlatformView.findViewById(R.id.edit).setVisibility(View.GONE);
            }
            // Posts visible only to qualified investors drop both pin entries and fan promotion,
            // even on the author's own menu.
            if (status.isLegalUserVisible()) {
                sharePlatformView.findViewById(R.id.promotion_follower).setVisibility(View.GONE);
                sharePlatformView.findViewById(R.id.cancel_promotion_profile).setVisibility(View.GONE);
                sharePlatformView.findViewById(R.id.promotion_profile).setVisibility(View.GONE);
            }
        }
        // 是否是合格投资者可见帖子
        if (status.isLegalUserVisible()) {
            // The check applies to any viewer, so others' restricted posts also lose copy link.
            shareActionSheet.hide();
            sharePlatformView.findViewById(R.id.copy_link).setVisibility(View.GONE);
        }

        // Only direct children of the inflated layout get the click handler; nested views rely on
        // their parent row.
        for (int i = 0; i < sharePlatformView.getChildCount(); i++) {
            View child = sharePlatformView.getChildAt(i);
            child.setOnClickListener(clickedView -> onMoreItemClick(shareActionSheet, sharePlatformView, clickedView));
        }
        if (!TextUtils.isEmpty(from) && from.equals("")) {
            FollowSubscribeHelper.showSubscribeButton(sharePlatformView, status.getUserId());
        }
        // The sheet is configured with the custom view, share text and an image loader keyed by
        // share target before show.
        shareActionSheet.setActionType(1);
        shareActionSheet.addCustomView(sharePlatformView);

        shareActionSheet.setShareMessage(StatusUtil.getShareMessage(status));
        shareActionSheet.setImageRepository(i -> getActionObservable(i));
        shareActionSheet.show();
    }

    private void onMoreItemClick(final ShareActionSheet shareActionSheet, ViewGroup sharePlatformView, View v) {
        // Edit and report spam leave this empty, so their tracking event carries an empty option
        // name.
        String optionName = "";
        switch (v.getId()) {
            case R.id.favorite:
                toggleFavorite();
                optionName = ResourceUtil.getString(R.string.add_favorite);
                break;
            case R.id.cancel_favorite:
                toggleFavorite();
                optionName = ResourceUtil.getString(R.string.aleady_favorited);
                break;
            case R.id.promotion_profile:
                togglePromotion();
                optionName = ResourceUtil.getString(R.string.status_promotion_user_profile);
                break;
            case R.id.cancel_promotion_profile:
                togglePromotion();
                optionName = ResourceUtil.getString(R.string.cancel_status_promotion_user_profile);
                break;
            case R.id.copy_link:
                copyLink();
                optionName = ResourceUtil.getString(R.string.copy_link_url);
                break;
            case R.id.delete:
                confirmDelete();
                optionName = ResourceUtil.getString(R.string.del_cal);

                break;
            case R.id.edit:
                // Edit opens the editor directly; no confirmation.
                StatusUtil.openEdit(status.getStatusId(), activity);
                break;
            case R.id.report_spam:
                reportSpam();
                break;
            case R.id.font_size:
                shareActionSheet.dismiss();
                showFontSizeDialog();
                optionName = ResourceUtil.getString(R.string.font_size);

                break;
            case R.id.promotion_follower:
                openPromotion();
                optionName = ResourceUtil.getString(R.string.status_promotion_fans_top);

                break;
            case R.id.comment_config:
                CommentPermissionDialog cd = new CommentPermissionDialog(activity, status.getStatusId());
                cd.fetchConfig();
                optionName = ResourceUtil.getString(R.string.comment_config);

                break;
            case R.id.subscribe:
                TextView subTV = sharePlatformView.findViewById(R.id.tv_subscribe);
                // The label is read before bindSubscribeButton runs, so the logging choice below
                // reflects the state before the tap.
                optionName = subTV.getText().toString();
                FollowSubscribeHelper.bindSubscribeButton(sharePlatformView, status.getUserId());
                // A label still reading subscribe logs a tap; any other label logs a success.
                if (ResourceUtil.getString(R.string.subscribe_news).equals(optionName)) {
                    FollowSubscribeHelper.logSubscribeTap();
                } else {
                    FollowSubscribeHelper.logSubscribeSuccess();
                }
                break;
        }

        // Every item, including unknown ids that match no case, reports tracking and posts the
        // more action event.
        TrackEvent event = new TrackEvent(1000, 58);
        event.addProperty("option_name", optionName);
        event.addProperty("status_id", String.valueOf(status.getStatusId()));
        event.addProperty("source", from);
        EventFacade.report(event);

        EventBus.getDefault().post(new StatusActionEvent(status, "action_more"));

        // Dismisses the sheet after every item; for font size it was already dismissed before the
        // dialog opened.
        shareActionSheet.dismiss();


    }

    private Observable getActionObservable(int which) {
        // Called by the sheet with the chosen share target index; the image Observable comes from
        // StatusUtil.
        return StatusUtil.loadShareImage(status, which, activity);
    }

    private void showFontSizeDialog() {
        ViewGroup customView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.widget_set_font_size, null, false);
        BottomDialog shareDialog = new BottomDialog(getContext());
        shareDialog.setContentView(customView);
        shareDialog.show();
        // The confirm button only closes the dialog.
        customView.findViewById(R.id.confirm).setOnClickListener(view -> dismissDialog(shareDialog, view));
    }

    private static void dismissDialog(BottomDialog shareDialog, View view) {
        shareDialog.dismiss();

    }

    private void copyLink() {
        // Builds the public URL from the status target, copies it and confirms with a toast.
        String url = SnowBall.buildUrl(status.getTarget());
        ClipboardUtils.copyText(activity, url);
        ToastUtils.showToast(ResourceUtil.getString(R.string.copy_successful));
    }

    private void openPromotion() {
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_top_type", 2);
        activity.startActivity(intent);
    }

    /**
     * 动态置顶与取消
     * 0: 取消个人主页置顶
     * 1: 个人主页置顶
     */
    private void togglePromotion() {
        // Requires the activity to be an AppBaseActivity because of the casts below. Unpinning
        // sets mark 0 only when "success" is present and true.
        if (status.getMark() == 1) {//取消置顶
            ApiManager.getHttpClient().cancelTopStatus(1, new HostBoundListener<JsonObject>((AppBaseActivity) activity) {
                @Override
                public void onResponse(JsonObject result) {
                    // Checks isJsonNull before reading, so a JSON null success leaves the mark
                    // unchanged.
                    if (!result.get("success").isJsonNull() && result.get("success").getAsBoolean()) {
                        ToastUtils.showToast(ResourceUtil.getString(R.string.status_promotion_cancel_success));
                        status.setMark(0);
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ToastUtils.showError(exception, true);
                }
            });
        } else {//置顶
            // Pinning sets mark 1 on any response body, without checking a success field.
            ApiManager.getHttpClient().topStatus(1, status.getStatusId(), new HostBoundListener<JsonObject>((AppBaseActivity) activity) {
                @Override
                public void onResponse(JsonObject result) {
                    status.setMark(1);
                    ToastUtils.showToast(ResourceUtil.getString(R.string.status_promotion_success));
                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ToastUtils.showError(exception, true);
                }
            });
        }
    }

    private void toggleFavorite() {
        // Captures the target state, so both toast and flags use the value chosen at click time
        // even if status changes meanwhile.
        final boolean favorite = !status.isFavorited();
        ResponseListener listener = new ResponseListener<Status>() {

            @Override
            public void onResponse(Status updatedStatus) {
                if (favorite) {
                    ToastUtils.showToast(R.string.aleady_favorited);
                } else {
                    ToastUtils.showToast(R.string.aleady_canceled);
                }

                // Updates both the returned object and the bound one, then posts a sticky item
                // event so other lists redraw the favorite state.
                updatedStatus.setFavorited(favorite);
                status.setFavorited(favorite);
                EventBus.getDefault().postSticky(new StatusItemEvent(status));
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);

            }
        };
        if (favorite) {
            ApiManager.getHttpClient().addFavorite(status.getStatusId(), listener);
        } else {
            ApiManager.getHttpClient().removeFavorite(status.getStatusId(), listener);
        }
    }

    private void reportSpam() {
        // Checked in order, so an empty source takes the stock dialog with the related stock
        // before the topic or plain variants are tried.
        boolean isStockTimeline = "".equals(from);
        boolean isAroundTimeline = "".equals(from) || "".equals(from);
        if (isStockTimeline) {
            ReportSpamHelper.showReportDialogWithText(activity, status.getStatusId(), 0, status.getRelatedStock());
        } else {
            if (isAroundTimeline) {
                ReportSpamHelper.showReportDialogWithDetail(activity, status.getStatusId(), 0, status.getRelatedTopic());
            } else {
                ReportSpamHelper.showReportDialog(activity, status.getStatusId(), 0);
            }
        }
    }

    private void confirmDelete() {
        // Unanswered paid questions get a different delete warning; every other status gets the
        // plain confirmation.
        int stringId = "UNANSWERED".equals(StatusUtil.getAnswerType(status)) ? R.string.delete_without_drawback : R.string.confirm_to_delete;
        // The red positive button is the only path to deleteStatus; cancel does nothing.
        AlertDialogBuilder.INSTANCE.create(activity)
                .setMessage(activity.getString(stringId))
                .setNegativeButton(activity.getString(R.string.cancel))
                .setPositiveButton(activity.getString(R.string.confirm), R.color.red, new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteStatus();
                    }
                });
    }

    private void deleteStatus() {
        ResponseListener responseListener = new ResponseListener<RequestResult2>() {

            @Override
            public void onResponse(RequestResult2 result) {
                // Skips the toast and event once the activity is finishing; on success a sticky
                // status event lets lists drop the deleted card.
                if (activity != null && !activity.isFinishing()) {
                    SNBNoticeManager.INSTANCE.showToast(activity, 3, R.string.delete_sccuess);
                    EventBus.getDefault().postSticky(new StatusEvent(status));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.showError(exception, false);
                }
            }
        };

        // Deletes by status id; the listener above handles success and error.
        ApiManager.getHttpClient().deleteStatus(status.getStatusId(), responseListener);
    }

}
