/*
 * Drives two comment flows: splitting a post's reward among commenters, and opening the comment
 * editor after a server permission check. For the reward, showDispenseDialog fetches the remaining
 * amount in cents, showDispenseInputDialog asks for a yuan value, and requestDispense sends it
 * and, on success, broadcasts the result and opens a result screen. For commenting,
 * openPostComment and openPostReply pick the reviewed user and the first paid mention, and
 * launchPostComment builds the editor intent up front. It starts that intent only if
 * checkCommentPermission reports success, and otherwise showCommentPermissionError shows a
 * message. The static attentionFollowed flag is set when the user chooses to follow from that
 * error dialog, and the four postfix getters pick day or night strings.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.view.InputSettingDialog;
import com.sollenex.android.community.PostCommentActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.business.community.model.PaidMention;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.commentdetail.CommentDetailDialogActivity;
import com.sollenex.android.community.widget.CommonActionResultActivity;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.JsonFieldReader;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.math.BigDecimal;
import java.util.Locale;

public class CommentRewardHelper {

    //用户在评论权限对话框中选择加关注时置为true
    public static boolean attentionFollowed = false;


    /**
     * Fetches the remaining reward amount for statusId and, on success, opens the input dialog
     * with it; on error only a toast is shown. The activity is cast to Liveness for
     * HostBoundListener, so an activity that does not implement Liveness causes a
     * ClassCastException here.
     */
    public static void showDispenseDialog(final long statusId,
            final Comment comment, final Activity activity) {

        // The return value of getInstance is discarded; the client comes from the static
        // getApiClient.
        ApiManager.getInstance();
        ApiManager.getApiClient().
                getOfferAmount(statusId, new HostBoundListener<Long>(
                        (Liveness)activity) {
                    /**
                     * Called when a response is received.
                     *
                     * @param response response
                     */
                    @Override
                    public void onResponse(Long response) {
                        onAmountLoaded(response);
                    }

                    /**
                     * Callback method that an error has been occurred with the provided error code and optional
                     * user-readable message.
                     *
                     * @param e exception
                     */
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ToastUtils.showToast("未取到总金额,请稍后再试.");
                    }

                    // The amount is passed on unchanged; showDispenseInputDialog treats it as
                    // cents and divides by 100 for display.
                    public void onAmountLoaded(Long amount) {
                        CommentRewardHelper.showDispenseInputDialog(comment, amount, statusId,
                                activity);
                    }
                });

    }

    /**
     * Shows an input dialog asking how much of the remaining reward to give this comment. amount
     * is in cents and amountYuan is its yuan value, e.g. 1234 becomes 12.34, shown in the subtitle
     * with two decimals.
     */
    private static void showDispenseInputDialog(final Comment comment, final long amount,
            final long statusId,
            final Activity activity) {
        final float amountYuan = amount / 100f;
        final InputSettingDialog dialog = new InputSettingDialog(activity);
        dialog.setTitle("确定要分配的金额");
        dialog.setSubTitle(String.format(Locale.CHINA, "剩余悬赏金额%.2f元", amountYuan));
        // Starts empty so the user types the whole amount.
        dialog.setInputText("");
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确认");
        dialog.setListener(new InputSettingDialog.InputSettingDialogListener() {

            @Override
            public void onLeftClick() {
                // Cancel only closes the dialog; no request is made.
                dialog.dismiss();
            }

            @Override
            public void onRightClick(String input) {
                // Here only the format is checked again. The range check against the remaining
                // amount is in isValid.
                if (input.matches("^[0-9]+(\\.[0-9]{0,2})?$")) {
                    //输入格式正确(允许两位小数)
                    float inputFloat = Float.parseFloat(input);
                    // Converts yuan to cents exactly from the typed decimal text, which has at
                    // most two decimal places.
                    long dispense = new BigDecimal(input).movePointRight(2).longValue();
                    // Example: with amount 1234 and input "5.5", BigDecimal gives 550 cents, so
                    // remain is 684. remain is computed locally and is not read back from the
                    // server.
                    long remain = amount - dispense;
                    CommentRewardHelper
                            .requestDispense(comment, dispense, remain, statusId,
                                    activity);
                    // The dialog is dismissed only after a well-formed input; a malformed one
                    // leaves it open and sends nothing.
                    dialog.dismiss();
                }
            }

            // Accepts only digits with an optional point and at most two decimals, whose value
            // lies between 0.01 and the remaining yuan inclusive, compared as floats. "0" and
            // "0.00" fail the lower bound, and with 12.34 remaining, "20" fails the upper one.
            @Override
            public boolean isValid(String input) {
                if (input.matches("^[0-9]+(\\.[0-9]{0,2})?$")) {
                    //输入格式正确(允许两位小数)
                    float inputFloat = Float.parseFloat(input);
                    if (inputFloat < 0.01f || inputFloat > amountYuan) {
                        return false;
                    }
                    return true;
                }
                return false;
            }

            // Checks only the decimal part while typing. Text without a point always passes. With
            // a point it passes when split gives one piece, as for "12." where the trailing empty
            // piece is dropped, or two pieces whose second has at most two characters; "1.234" and
            // "1.2.3" fail.
            @Override
            public boolean isWithinLimit(String input) {
                //只允许包含一个 "." 字符，且小数不超过两位
                if (input.contains(".")) {
                    String[] ins = input.split("\\.");
                    if (ins.length == 1 || (ins.length == 2 && ins[1].length() <= 2)) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Posts the dispensed cents for this comment. Only a true response has an effect: a false one
     * does nothing, and an error only shows a toast. As in showDispenseDialog, the activity must
     * implement Liveness.
     */
    private static void requestDispense(final Comment comment, final long dispense,
            final long remain,
            final long statusId,
            final Activity activity) {
        ApiManager.getInstance();
        ApiManager.getApiClient().dispenseOffer(statusId, comment.getId(),
                        dispense, new HostBoundListener<Boolean>((Liveness)activity) {
                            /**
                             * Called when a response is received.
                             *
                             * @param response response
                             */
                            @Override
                            public void onResponse(Boolean response) {
                                onDispenseResult(response);
                            }

                            /**
                             * Callback method that an error has been occurred with the provided error code and optional
                             * user-readable message.
                             *
                             * @param e exception
                             */
                            @Override
                            public void onErrorResponse(SNBFClientException e) {
                                ToastUtils.showToast("分钱失败,请稍后再试.");
                            }

                            public void onDispenseResult(Boolean response) {
                                if (response) {
                                    // The action intent carries the comment id plus the dispensed
                                    // and remaining cents. It is sent as a local broadcast with the
                                    // application context, not the activity.
                                    Intent i = new Intent(
                                            "com.sollenex.android.action.statusOfferDispense");
                                    i.putExtra("extra_comment_id", comment.getId());
                                    i.putExtra("extra_offer_dispense_amount", dispense);
                                    i.putExtra("extra_offer_remain_amount", remain);
                                    LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(i);

                                    // After the broadcast, the result screen is started from the
                                    // activity with the dispensed cents, the status id, the
                                    // comment and a from code of 2.
                                    Intent intent = new Intent(activity,
                                            CommonActionResultActivity.class);
                                    intent.putExtra("extra_amount", dispense);
                                    intent.putExtra("extra_status_id", statusId);
                                    intent.putExtra("extra_comment", comment);
                                    intent.putExtra(
                                            "extra_from",
                                            2);
                                    activity.startActivity(intent);
                                }
                            }
                        }
                );
    }

    /**
     * Opens the editor for a top-level comment on status. The status author is the reviewed user,
     * and only the first paid mention is passed, or null when the list is null or empty. The offer
     * write type is chosen whenever the status has an offer.
     */
    public static void openPostComment(Status status, Context context) {
        User reviewedUser = status.getUser();
        PaidMention paidMention = status.getPaidMention() != null
                && status.getPaidMention().size() > 0
                ? status.getPaidMention().get(0) : null;
        launchPostComment(null, status,
                paidMention, reviewedUser, context,
                status.getOffer() != null);
    }

    /**
     * Opens the editor for a reply to comment. The comment's author is the reviewed user and the
     * first of its paid mentions is passed. forOffer is always false here, so replies use write
     * type 1 even on a status with an offer.
     */
    public static void openPostReply(Comment comment, Status status, Context context) {
        User reviewedUser = comment.getUser();
        PaidMention paidMention =
                comment.getPaidMention() != null && comment.getPaidMention()
                        .size() > 0
                        ? comment.getPaidMention().get(0) : null;
        launchPostComment(comment, status, paidMention, reviewedUser, context,
                false);
    }

    /**
     * Builds the PostCommentActivity intent. extra_write_type is 6 for an offer comment and 1
     * otherwise. extra_forbidden_retweet is true when the status forbids retweets or
     * isLegalUserVisible is true.
     */
    private static Intent buildPostCommentIntent(Comment comment, Status status,
            PaidMention paidMention, User reviewedUser,
            boolean forOffer, Context context) {
        // Values used for these three extras if status is null: id 0, not private, empty from.
        long statusId = 0;
        boolean isStatusPrivate = false;
        String from = "";
        if (status != null) {
            from = status.getFrom();
            statusId = status.getStatusId();
            isStatusPrivate = status.isPrivate();
        }
        Intent intent = new Intent(context, PostCommentActivity.class);
        intent.putExtra("extra_comment", comment);
        if (forOffer) {
            intent.putExtra("extra_write_type",
                    6);
        } else {
            intent.putExtra("extra_write_type",
                    1);
        }
        intent.putExtra("extra_status_id", statusId);
        intent.putExtra("extra_paid_mention", paidMention);
        intent.putExtra("extra_paid_to_user", reviewedUser);
        // reviewedUser must be non-null, because getScreenName is called on it.
        intent.putExtra("extra_comment_somebody",
                reviewedUser.getScreenName());
        intent.putExtra("extra_status_is_private",
                isStatusPrivate);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_forbidden_retweet", status.getForbiddenRetweet()
                || status.isLegalUserVisible());
        return intent;
    }

    /**
     * Turns a failed permission check into a message chosen by the integer value field. Values 1
     * and 4 each show a toast with their own string, and 3 shows a dialog offering to follow
     * reviewedUser. Any other value shows the close message.
     */
    private static void showCommentPermissionError(JsonObject jsonObject, User reviewedUser,
            Context context) {
        final int value = JsonFieldReader.getInt(jsonObject, "value");
        // closeMsg is read up front but used only by the final else branch.
        String closeMsg = context
                .getString(R.string.comment_config_close_msg);
        if (value == 1) {
            ToastUtils.showToast(context.getString(R.string.comment_config_following_msg));
        } else if (value == 3) {
            new MaterialDialog.Builder(context)
                    .content(R.string.comment_config_fans_msg)
                    .positiveText(
                            R.string.add_attention)
                    .negativeText(
                            R.string.cancel).positiveColor(
                            context
                                    .getResources()
                                    .getColor(
                                            R.color.org))
                    .onPositive(
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    // Set on every positive click; nothing in this class resets
                                    // it.
                                    CommentRewardHelper.attentionFollowed = true;
                                    // For any other context the intent keeps no action but is
                                    // still sent as a local broadcast.
                                    Intent i = new Intent();
                                    // The action depends on the screen: status detail and comment
                                    // detail screens get the statusAddAttention action, and the
                                    // user profile screen gets the profile action. The user id
                                    // goes in user_id in every case.
                                    if (context instanceof StatusDetailActivity
                                            || context instanceof CommentDetailDialogActivity) {
                                        i = new Intent(
                                                "com.sollenex.android.action.statusAddAttention");
                                    } else if (context instanceof UserProfileActivity) {
                                        i = new Intent(
                                                "com.sollenex.android.acition.userProfileAddAttention");
                                    }
                                    i.putExtra("user_id", reviewedUser.getUserId());
                                    LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(i);
                                }
                            }).show();
        } else if (value == 4) {
            ToastUtils.showToast(context.getString(R.string.comment_config_following_3days_msg));
        } else {
            ToastUtils.showToast(closeMsg);
        }
    }

    /**
     * Builds the intent before the network call so that the callback only has to start it. The
     * permission check result decides between opening the editor and calling
     * showCommentPermissionError.
     */
    private static void launchPostComment(Comment comment, final Status status,
            PaidMention paidMention,
            User reviewedUser, final Context context, boolean forOffer) {
        final Intent intent = buildPostCommentIntent(comment, status, paidMention, reviewedUser,
                forOffer,
                context);
        long statusId = status == null ? 0 : status.getStatusId();

        // Unlike the dispense calls, this listener is a plain ResponseListener with no Liveness
        // cast, so context may be any Context.
        ApiManager.getApiClient().checkCommentPermission(statusId,
                new ResponseListener<JsonObject>() {
                    /**
                     * Called when a response is received.
                     *
                     * @param response response
                     */
                    @Override
                    public void onResponse(JsonObject response) {
                        onCheckResult(response);
                    }

                    /**
                     * Callback method that an error has been occurred with the provided error code and optional
                     * user-readable message.
                     *
                     * @param e error
                     */
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ToastUtils.showError(e, true);
                    }

                    public void onCheckResult(JsonObject jsonObject) {
                        // On success the editor opens. From StatusDetailActivity it uses
                        // startActivityForResult with request code 3, so that activity receives a
                        // result; other contexts use startActivity.
                        if (JsonFieldReader.getBoolean(jsonObject, "success", true)) {
                            if (context instanceof StatusDetailActivity) {
                                ((Activity) context).startActivityForResult(intent,
                                        3);
                            } else {
                                context.startActivity(intent);
                            }
                            // The slide-from-bottom transition is applied only when context is an
                            // Activity, since overridePendingTransition exists only there.
                            if (context instanceof Activity) {
                                ((Activity) context).overridePendingTransition(
                                        R.anim.push_bottom_in,
                                        R.anim.push_bottom_out);
                            }
                        } else {
                            // The follow offered by the error dialog targets status.getUser(), not
                            // the reviewedUser passed in, so for a reply it is the post's author.
                            showCommentPermissionError(jsonObject, status.getUser(), context);
                        }
                    }
                });

    }

    /**
     * Each of the four postfix getters returns the night or day variant of its string resource,
     * according to AppEngine's night mode flag read on every call.
     */
    public static String authorPostfix() {
        return AppEngine.getInstance().isNightMode() ? ResourceUtil.getString(R.string.author_postfix_night)
                : ResourceUtil.getString(R.string.author_postfix_day);
    }

    public static String friendPostfix() {
        return AppEngine.getInstance().isNightMode() ? ResourceUtil.getString(R.string.friend_postfix_night)
                : ResourceUtil.getString(R.string.friend_postfix_day);
    }

    public static String childAuthorPostfix() {
        return AppEngine.getInstance().isNightMode() ? ResourceUtil.getString(
                R.string.child_comment_author_postfix_night)
                : ResourceUtil.getString(R.string.child_comment_author_postfix_day);
    }

    public static String childFriendPostfix() {
        return AppEngine.getInstance().isNightMode() ? ResourceUtil.getString(
                R.string.child_comment_friend_postfix_night)
                : ResourceUtil.getString(R.string.child_comment_friend_postfix_day);
    }


}
