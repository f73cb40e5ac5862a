/*
 * Draws the action footer of a feed card for one Status and turns taps into Messages for a
 * MessageDispatcher, some also with tracking events. bindStatus stores the status and source that
 * all click listeners read later. It then shows either the pay-answer layout or the retweet,
 * comment and like counts, and it shows either the feedback button or the more-action button
 * depending on source. The like listener sends the network request first, then flips the liked
 * flag and count on the same Status object and redraws them through updateLikeView. Call
 * setMsgDispatcher and bindStatus before any tap, because the listeners read status and send
 * through msgDispatcher.
 */
package com.sollenex.android.feed.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;

public class FeedCardFoot extends FrameLayout {
    @BindView(R.id.retweet_count_view)
    View retweetCountView;
    @BindView(R.id.comment_count_view)
    View commentCountView;
    /**
     * Bound to the reward_count_view id but used as the like tap target; updateLikeView attaches
     * likeClickListener to it.
     */
    @BindView(R.id.reward_count_view)
    View statusLikeView;
    @BindView(R.id.retweet_count)
    TextView retweetCountTv;
    @BindView(R.id.comment_count)
    TextView commentCountTv;
    @BindView(R.id.reward_snowcoin)
    TextView likeCountTv;
    /**
     * Shows the liked drawable or the theme's unliked icon, and plays the click animation.
     */
    @BindView(R.id.iv_like)
    ImageView likeStatus;
    @BindView(R.id.feedback)
    View feedBack;
    @BindView(R.id.more_action_button)
    ImageView moreAction;
    @BindView(R.id.pay_answer_layout)
    View payAnswerLayout;

    /**
     * Receives every Message this footer sends; it is only set through setMsgDispatcher.
     */
    private MessageDispatcher msgDispatcher;
    private Status status;
    private String source;
    /**
     * Sent as arg2 of the feedback message, 1 for true and 0 for false.
     */
    private boolean feedbackFlag = false;
    /**
     * Sends code 109 with the bound status as obj, with no tracking event.
     */
    private View.OnClickListener payAnswerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Message message = new Message();
            message.what = 109;
            message.obj = status;
            msgDispatcher.sendMessage(message);
        }
    };
    /**
     * Reused buffer: getLocationInWindow writes x into index 0 and y into index 1, and only the y
     * value is sent.
     */
    private int[] location = new int[2];
    private View.OnClickListener feedBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For example, a feedback button whose top is 640 px from the window top sends arg1 =
            // 640.
            view.getLocationInWindow(location);

            Message message = new Message();
            message.what = 107;
            message.obj = status;
            message.arg1 = location[1];
            message.arg2 = feedbackFlag ? 1 : 0;
            msgDispatcher.sendMessage(message);
        }
    };
    /**
     * Sends code 103, then records a tracking event tagged with the status id and the source given
     * to bindStatus.
     */
    private View.OnClickListener retweetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = new Message();
            message.what = 103;
            message.obj = status;
            msgDispatcher.sendMessage(message);

            // The retweet (63), comment (64) and like (65) events all carry the same id and source
            // properties.
            TrackEvent event = new TrackEvent(1000, 63);
            event.addProperty("id", String.valueOf(status.getStatusId()));
            event.addProperty("source", source);
            EventTracker.track(event);
        }
    };
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = new Message();
            message.what = 104;
            message.obj = status;
            msgDispatcher.sendMessage(message);

            TrackEvent event = new TrackEvent(1000, 64);
            event.addProperty("id", String.valueOf(status.getStatusId()));
            event.addProperty("source", source);
            EventTracker.track(event);
        }
    };
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A truncated status can't be liked: the tap only shows a toast and sends no request,
            // message or tracking event.
            if (status.isTruncated()) {
                Toast.makeText(getContext(), R.string.cant_like_deleted_article, Toast.LENGTH_SHORT).show();
            } else {
                // This must run before the toggle below, because sendLikeRequest chooses like or
                // unlike from the current liked flag.
                sendLikeRequest();
                // For a private status the request, animation, message and tracking still happen,
                // but the local flag, count and icon stay unchanged.
                if (!status.isPrivate()) {
                    status.setLiked(!status.isLiked());
                    status.setShowLikeAnim(!status.isShowLikeAnim());
                    // Example: not liked with count 5 toggles to liked and count 6; unliking at
                    // count 0 leaves 0, because the decrement is floored.
                    int likeCount = status.getLikeCount();
                    if (status.isLiked()) {
                        likeCount++;
                    } else {
                        if (likeCount > 0) {
                            likeCount--;
                        }
                    }
                    status.setLikeCount(likeCount);
                    updateLikeView();
                }
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.like_click_anim);
                likeStatus.startAnimation(animation);
                // Listeners get the status after the toggle, so obj already carries the new liked
                // state and count.
                Message message = new Message();
                message.what = 105;
                message.obj = status;
                msgDispatcher.sendMessage(message);

                TrackEvent event = new TrackEvent(1000, 65);
                event.addProperty("id", String.valueOf(status.getStatusId()));
                event.addProperty("source", source);
                EventTracker.track(event);
            }
        }
    };
    private View.OnClickListener moreActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d("show more action status = " + status);
            // Sends code 101 with the status; the log line above is the only other effect.
            Message message = new Message();
            message.what = 101;
            message.obj = status;
            msgDispatcher.sendMessage(message);
        }
    };

    public FeedCardFoot(@NonNull Context context) {
        this(context, null);
    }

    public FeedCardFoot(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCardFoot(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent and then added with MATCH_PARENT params, so the layout's own
        // root params are replaced.
        View contentView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_feed_footer, null);
        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must follow addView, because binding looks up the ids inside this view's hierarchy.
        ButterKnife.bind(this);
    }

    /**
     * Stores status and source for the listeners and sets up visibility, counts and click
     * listeners; it can be called again to rebind the same view.
     */
    public void bindStatus(Status status, String source) {
        this.status = status;
        this.source = source;
        // Pay-answer mode applies only when the answer type is exactly "UNANSWERED" and the status
        // author is the logged-in user.
        if ("UNANSWERED".equals(StatusUtil.getAnswerType(status)) && StatusUtil.getAuthorId(status) == AccountSession.getInstance().getUserId()) {
            retweetCountView.setVisibility(GONE);
            commentCountView.setVisibility(GONE);
            statusLikeView.setVisibility(GONE);
            // In this mode only payAnswerLayout is clickable among the count areas; the count
            // texts and like icon are not refreshed.
            payAnswerLayout.setVisibility(VISIBLE);
            payAnswerLayout.setOnClickListener(payAnswerClickListener);
        } else {
            payAnswerLayout.setVisibility(GONE);
            commentCountView.setVisibility(VISIBLE);
            statusLikeView.setVisibility(VISIBLE);
            int commentCount = status.getCommentsCount();
            int retweetCount = status.getRetweetsCount();
            // Only the comment view gets left padding; the right padding shrinks for counts above
            // 100.
            setCountPadding(commentCountView, commentCount, true);
            setCountPadding(retweetCountView, retweetCount, false);
            // A zero count shows an empty text rather than "0"; other counts go through
            // TextFormatter.formatAmount.
            commentCountTv.setText(commentCount == 0 ? "" : TextFormatter.formatAmount((double) commentCount));
            retweetCountTv.setText(retweetCount == 0 ? "" : TextFormatter.formatAmount((double) retweetCount));
            retweetCountView.setOnClickListener(retweetClickListener);
            commentCountView.setOnClickListener(commentClickListener);
            // Also attaches likeClickListener to the like view.
            updateLikeView();
            // The retweet view is hidden for private statuses, matching the like listener, which
            // skips local updates for them.
            if (status.isPrivate()) {
                retweetCountView.setVisibility(GONE);
            } else {
                retweetCountView.setVisibility(VISIBLE);
            }
        }
        // This choice runs in both modes: source "ptl" shows only feedback, and any other source,
        // including null, shows only more-action.
        if ("ptl".equals(source)) {
            feedBack.setVisibility(VISIBLE);
            moreAction.setVisibility(GONE);
            feedBack.setOnClickListener(feedBackClickListener);
        } else {
            feedBack.setVisibility(GONE);
            moreAction.setVisibility(VISIBLE);
            moreAction.setOnClickListener(moreActionClickListener);
        }
    }

    /**
     * Left padding is 10dp only when paddingLeft is true; right padding is 30dp for counts above
     * 100, otherwise 34dp. For example, 150 gives 30dp and 100 gives 34dp.
     */
    private void setCountPadding(View view, int count, boolean paddingLeft) {
        int left = paddingLeft ? (int) DisplayUtil.dip2px(10f) : 0;
        if (count > 100) {
            view.setPadding(left, 0, (int) DisplayUtil.dip2px(30f), 0);
        } else {
            view.setPadding(left, 0, (int) DisplayUtil.dip2px(34f), 0);
        }
    }

    /**
     * Redraws the like count and icon from the current status and re-attaches the like listener;
     * it is called from bindStatus and after each local toggle.
     */
    private void updateLikeView() {
        likeCountTv.setText(status.getLikeCount() == 0 ? "" : TextFormatter.formatAmount((double) status.getLikeCount()));
        // The theme attribute gives the unliked icon; getResourceId falls back to 0 if the
        // attribute isn't set. The array is recycled after either branch.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_feed_card_foot_like});
        if (status.isLiked()) {
            likeStatus.setImageResource(R.drawable.ic_feed_foot_icon_liked);
        } else {
            likeStatus.setImageResource(typedArray.getResourceId(0, 0));
        }
        typedArray.recycle();
        statusLikeView.setOnClickListener(likeClickListener);
    }

    /**
     * Picks unlike or like from the status's current liked flag, so call it before toggling that
     * flag. The response is ignored and errors are toasted.
     */
    private void sendLikeRequest() {
        final HttpCallback callback = new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                //do nothing
            }

            @Override
            public void onError(SNBFClientException error) {
                // Only shows the error; the liked flag and count already changed by the caller
                // stay as they are.
                ToastUtils.showError(error, true);
            }
        };
        if (status.isLiked()) {
            ApiManager.getHttpClient().unlikeStatus(status.getStatusId(), callback);
        } else {
            // Called only on the like path, before the request is sent.
            StatusUtil.onLikeAction();
            ApiManager.getHttpClient().likeStatus(status.getStatusId(), callback);
        }
    }

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
