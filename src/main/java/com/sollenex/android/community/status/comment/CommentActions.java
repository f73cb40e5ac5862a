/*
 * Handles what a user can do with a comment under a status from inside a host Activity: liking,
 * rewarding, browsing the comment image, ad reporting, and opening profile, detail, talk,
 * reward-list and reply screens. Each public method is called on its own from UI code and shares
 * only the activity and status given at construction, which supply the launch context and the
 * status extras. Some screens start for a result with request code 9 (comment detail) or 6
 * (reward), so the host's onActivityResult has to handle those codes. toggleLike changes the
 * comment model right away, broadcasts it locally and rebinds the view without waiting for the
 * server reply.
 */
package com.sollenex.android.community.status.comment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.util.CommentRewardHelper;
import com.sollenex.android.base.util.StatusRetweetHelper;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.ad.AdEngine;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.community.CommentActionListener;
import com.sollenex.android.community.CommentTalksActivity;
import com.sollenex.android.community.PhoneBindingHelper;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.fragment2.RewardListFragment;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.comment.inner.CommentBinder;
import com.sollenex.android.community.status.commentdetail.CommentDetailDialogActivity;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import kotlin.Unit;

public class CommentActions {

    /**
     * Host activity that every intent, dialog and helper here uses as its Context; donateComment
     * also casts it to Liveness.
     */
    private Activity activity;

    /**
     * Status the comments belong to, used for the profile, talks and reward-reply extras; methods
     * that take their own Status argument use that one instead.
     */
    private Status status;

    public CommentActions(Activity activity, Status status) {
        this.activity = activity;
        this.status = status;
    }

    /**
     * Routes to the comment's source URL, then reports a tracking event keyed by the comment's
     * status id. Afterwards it either records an ad impression with the donate count or, when ads
     * are disabled, reports a click.
     */
    public void donateComment(Comment comment) {
        UrlRouter.route(comment.getSourceUrl(), activity);
        TrackEvent trackEvent = new TrackEvent(1000, 18);
        trackEvent.addProperty("ad_id", String.valueOf(comment.getStatusId()));
        trackEvent.addProperty("pos_name", "0x03");
        EventFacade.report(trackEvent);

        if (AdEngine.INSTANCE.isAdEnabled()) {
            AdEngine.INSTANCE.trackAdImpression(2, 3,
                    6, comment.getDonateCount());
        } else {
            // When ads are disabled the cast needs the activity to implement Liveness, or it
            // throws ClassCastException.
            AdClickReporter.getInstance().reportClick(comment.getStatusId(), (Liveness) activity);
        }
    }

    /**
     * Reports the same kind of tracking event as donateComment. It then records an ad impression,
     * or sends an ad-action report tied to the session's getTokenTime value and the comment's
     * status id.
     */
    public void tipComment(final Comment comment) {
        TrackEvent trackEvent = new TrackEvent(1000, 19);
        trackEvent.addProperty("ad_id", String.valueOf(comment.getStatusId()));
        trackEvent.addProperty("pos_name", "0x03");
        EventFacade.report(trackEvent);

        if (AdEngine.INSTANCE.isAdEnabled()) {
            AdEngine.INSTANCE.trackAdImpression(5, 3,
                    6, comment.getDonateCount());
        } else {
            // A failed request shows an error toast, and the JSON response goes to
            // handleAdActionResult.
            ApiManager.getHttpClient().reportAdAction(AccountSession.getInstance().getTokenTime(), "0x04", "0x03", comment.getStatusId(), new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    handleAdActionResult((JsonObject) response);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }

                public void handleAdActionResult(JsonObject response) {
                }
            });
        }
    }

    /**
     * Builds a one-entry position list so the browser gets the thumbnail's screen location and
     * size along with the URL, then reports an event.
     */
    public void openImageBrowser(View view, Comment comment) {
        String origUrl = StatusUtil.getCommentImageUrl(comment);
        ArrayList<ImageViewPosition> list = new ArrayList<>();
        list.add(createImagePosition(StatusUtil.getCommentImageUrl(comment), view));
        ImageBrowse.Companion.fromActivity(activity).builder().setPositions(list).setUrl(origUrl).setCurrentUrl(origUrl).start();

        EventFacade.report(new TrackEvent(1000, 44));
    }

    /**
     * Does not open a screen; it passes the target user id and comment to CommentRewardHelper,
     * which shows the dispense dialog.
     */
    public void openCommentDetail(long targetRewardUserId, Comment comment) {
        CommentRewardHelper.showDispenseDialog(targetRewardUserId, comment, activity);
    }

    /**
     * The source status id is passed as a String along with where the status came from.
     */
    public void openUserProfile(User user) {
        Intent profile = new Intent();
        profile.setClass(activity, UserProfileActivity.class);
        profile.putExtra("extra_user", user);
        profile.putExtra("extra_from_status_id", String.valueOf(status.getStatusId()));
        profile.putExtra("extra_from_status_source", status.getFrom());
        activity.startActivity(profile);
    }

    /**
     * Request code 9 is also used by openChildCommentDetail, so the result cannot tell the two
     * apart by code alone. The listener is optional, and the show is tracked after the launch.
     */
    public void openCommentDetailForResult(Status status, Comment comment, CommentActionListener listener) {
        Intent intent = new Intent(activity, CommentDetailDialogActivity.class);
        intent.putExtra("extra_comment", comment);
        intent.putExtra("extra_status", status);
        activity.startActivityForResult(intent, 9);
        if (listener != null) {
            listener.trackCommentShow(status.getStatusId(), comment.getId());
        }
    }

    /**
     * Anonymous users are sent to login and nothing changes. The view's selection flag, not the
     * comment, decides whether this is a like or an unlike, so the two must agree before the call.
     */
    public void toggleLike(View view, Comment comment, CommentActionListener listener) {
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.showLogin(activity);
            return;
        }

        // Must run before the selection flips and before the comment changes. playLikeAnimation() reads
        // comment.isLiked() to decide whether to play the animation.
        playLikeAnimation(view, comment);
        // Flipping here makes the new selection the target state, for example unselected to
        // selected means like.
        view.setSelected(!view.isSelected());
        boolean isAppreciate = view.isSelected();
        // The shared callback only shows a toast for an error or an unsuccessful result; the local
        // count and flag set below stay as they are.
        ResponseListener<RequestResult2> listener2 = new ResponseListener<RequestResult2>() {
            @Override
            public void onResponse(RequestResult2 response) {
                handleLikeResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            public void handleLikeResult(RequestResult2 response) {
                if (!response.getSuccess()) {
                    ToastUtils.showToast(R.string.operation_failed);
                }
            }
        };

        // Example: likeCount 4 on an unselected view sends likeComment, sets the count to 5 and
        // liked to true, and calls StatusUtil.onLikeAction; unliking from 5 gives 4 without that
        // call.
        if (isAppreciate) {
            ApiManager.getHttpClient().likeComment(comment.getId(), listener2);
            comment.setLikeCount(comment.getLikeCount() + 1);
            comment.setLiked(true);
            StatusUtil.onLikeAction();
        } else {
            ApiManager.getHttpClient().unlikeComment(comment.getId(), listener2);
            comment.setLikeCount(comment.getLikeCount() - 1);
            comment.setLiked(false);
        }
        // Sends the updated comment as a local broadcast under this action so any registered
        // receiver can refresh its own copy.
        Intent intent = new Intent("com.sollenex.android.action.likeComment");
        intent.putExtra("extra_comment", comment);
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(intent);
        // Rebinding after the model changes makes the icon and count show the new values.
        CommentBinder.bindLikeState(view, comment);
        if (listener != null) {
            // Tracked with the reply status id and the liked state the comment has now.
            listener.trackLikeToggle(comment.getReplyStatusId(), comment.getId(), comment.isLiked());
        }
    }

    /**
     * Chooses between two cases by comment.isLiked(): an unliked comment hides the static icon and
     * plays the Lottie animation, and an already-liked one being unliked stops a running animation
     * from showing.
     */
    private void playLikeAnimation(View view, Comment comment) {
        final LottieAnimationView animationView = view.findViewById(R.id.like_animation_view);
        final View likeIcon = view.findViewById(R.id.like_icon);
        if (!comment.isLiked()) {
            likeIcon.setVisibility(View.INVISIBLE);
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
            // A listener is added on every play, and each one restores the icon and hides the
            // animation view when the animation ends.
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setVisibility(View.INVISIBLE);
                    likeIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (animationView.isAnimating()) {
            // When the user unlikes during the animation, the icon is shown again at once instead
            // of waiting for the end callback.
            animationView.setVisibility(View.INVISIBLE);
            likeIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the conversation thread for this comment inside the constructor's status.
     */
    public void openCommentTalks(Comment comment) {
        Intent intent = new Intent(activity, CommentTalksActivity.class);
        intent.putExtra("extra_status", status);
        intent.putExtra("extra_comment_id", comment.getId());
        activity.startActivity(intent);
    }

    /**
     * The comment id goes under extra_status_id, and the reward flag is false, so the reward list
     * is for the comment rather than the status.
     */
    public void openCommentFragment(Comment comment) {
        Bundle args = new Bundle();
        args.putLong("extra_status_id", comment.getId());
        args.putBoolean("extra_is_status_reward", false);
        activity.startActivity(SingleFragmentActivity.createIntent(activity, RewardListFragment.class, args));
    }

    /**
     * Blocks anonymous users, then blocks rewarding one's own comment by comparing the comment
     * author id with the session's getTokenTime value. Otherwise it starts the reward screen with
     * request code 6.
     */
    public void requestReward(Comment comment) {
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.showLogin(activity);
            return;
        }

        if (comment.getUserId() == AccountSession.getInstance().getTokenTime()) {
            Toast.makeText(activity, ResourceUtil.getString(R.string.status_detail_comment_forbid_reward_self), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = StatusUtil.getRewardIntent(activity, comment.getId());
        activity.startActivityForResult(intent, 6);
    }

    public void trackAndReward(final Comment comment) {
        // The reward reply opens only after PhoneBindingHelper's phone check passes; the string
        // labels where the check came from.
        new PhoneBindingHelper("uc_se_app_comment_action").verifyPhoneThen(activity, () -> doRewardComment(comment));
    }

    /**
     * Returns kotlin.Unit so the lambda fits the Kotlin function type that verifyPhoneThen
     * expects.
     */
    private Unit doRewardComment(Comment comment) {
        CommentRewardHelper.openPostReply(comment, status, activity);
        return null;
    }

    /**
     * Like openCommentDetailForResult, but the parentComment argument goes under
     * extra_child_comment, and it uses the same request code 9 with no tracking.
     */
    public void openChildCommentDetail(Status status, Comment comment, Comment parentComment) {
        Intent intent = new Intent(activity, CommentDetailDialogActivity.class);
        intent.putExtra("extra_comment", comment);
        intent.putExtra("extra_status", status);
        intent.putExtra("extra_child_comment", parentComment);
        activity.startActivityForResult(intent, 9);
    }

    /**
     * Reads the view's absolute screen coordinates and size so the image browser knows where the
     * thumbnail sits.
     */
    private ImageViewPosition createImagePosition(String url, View imgView) {
        int[] location = new int[2];
        imgView.getLocationOnScreen(location);
        return new ImageViewPosition(url, location[0], location[1], imgView.getWidth(), imgView.getHeight());
    }

    /**
     * 打开转发/回复编辑页面
     *
     * @param comment
     */
    public void openStatusComment(Status status, Comment comment) {
        //打开【回复】页面
        StatusRetweetHelper.Companion.retweetCommentWithCheck(status, comment, null, activity);
    }

    /**
     * 打开转发/回复编辑页面
     *
     * @param parentComment
     * @param comment
     */
    public void openStatusChildComment(Status status, Comment parentComment, Comment comment) {
        // 打开回复页面
        StatusRetweetHelper.Companion.retweetCommentWithCheck(status, parentComment, comment, activity);
    }
}
