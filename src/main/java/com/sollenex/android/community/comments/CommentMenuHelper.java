/*
 * Builds and shows an action sheet for one comment (reply, copy, report, delete, edit, reward,
 * reward list, sharing) and carries out the chosen action. Callers pass the activity, post and
 * comment through withParams, may set a listener, then call show. showMenu hides items based on
 * how the current user relates to the comment and the post, and gives each direct child of the
 * layout a click handler. Each handler either does the work itself (copy, report, delete
 * confirmation, fetching the comment for editing) or forwards it to the listener. Deletion shares
 * the progressDialog field with showProgress and dismissProgress, and on success broadcasts the
 * deleted comment.
 */
package com.sollenex.android.community.comments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.community.PostCommentActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.ClipboardUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import rx.Observable;

public class CommentMenuHelper {

    /**
     * Recreated on every showMenu call and dismissed by the click handler after any item is
     * handled.
     */
    private ShareActionSheet menuDialog;
    private Activity activity;
    /**
     * Holds the one loading dialog that is currently shown, so a new one can replace it and the
     * delete callbacks can close it.
     */
    private LoadingDialog progressDialog;
    private Status status;
    private Comment comment;
    private CommentActionListener listener;

    /**
     * Must run before show. The listener is not part of the params, and requestCommentAction later
     * casts this activity to Liveness.
     */
    public CommentMenuHelper withParams(CommentMenuParams args) {
        this.activity = args.activity;
        this.status = args.status;
        this.comment = args.comment;
        return this;
    }

    public void show() {
        showMenu();
    }

    /**
     * onMenuItemClicked fires after every click and receives the item's title; onCommentRequest
     * fires just before a share request is sent.
     */
    public interface CommentActionListener {
        void onReply(Comment comment);

        void onCopy(Comment comment);

        void onRewardList(Comment comment);

        void onReward(Comment comment);

        void onTalks(Comment comment);

        void onCommentDeleted(Comment comment);

        void onCommentRequest(long id);

        void onMenuItemClicked(long commentId, String title);
    }

    /**
     * 设置菜单操作回调
     */
    public CommentMenuHelper setListener(CommentActionListener listener) {
        // The listener is optional, and each callback site checks it for null first.
        this.listener = listener;
        return this;
    }

    /**
     * Returns without showing anything when no comment was given; status is dereferenced below to
     * read its author.
     */
    public void showMenu() {
        if (comment == null) {
            return;
        }
        menuDialog = new ShareActionSheet(activity);
        ViewGroup parent = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.comment_more_action, null, false);
        // The view-talk item is hidden every time, so its case in the click handler is reached
        // only if the layout changes.
        parent.findViewById(R.id.menu_view_talk).setVisibility(View.GONE);
        // The reward list is offered only when at least one user has rewarded the comment.
        if (comment.getRewardUserCount() == 0) {
            parent.findViewById(R.id.menu_reward_list).setVisibility(View.GONE);
        }
        // This value stands for the current user's id in every comparison below.
        long currentUserId = AccountSession.getInstance().getTokenTime();
        // Delete stays visible for the comment's author or the post's author. For example, with
        // current id 42, comment author 7 and post author 42, authorsType is true.
        boolean authorsType = currentUserId == comment.getUser().getUserId()
                || currentUserId == status.getUser().getUserId();
        if (!authorsType) {
            parent.findViewById(R.id.menu_delete_comment).setVisibility(View.GONE);
        }
        // Users cannot report their own comments.
        if (currentUserId == comment.getUser().getUserId()) {
            parent.findViewById(R.id.menu_report_comment).setVisibility(View.GONE);
        }
        // Edit needs both conditions: the comment is editable, and the current user wrote it.
        if (!comment.isEditable() || comment.getUserId() != AccountSession.getInstance().getTokenTime()) {
            parent.findViewById(R.id.menu_edit_comment).setVisibility(View.GONE);
        }

        // Only direct children get a handler, and onClick switches on the clicked view's id. Menu
        // items must therefore be direct children of comment_more_action.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            v.setOnClickListener(new CommentMenuClickListener(comment));
        }

        menuDialog.addCustomView(parent);
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.setComment(comment);
        menuDialog.setShareMessage(shareMessage);
        menuDialog.setActionType(0);
        // The sheet calls back with an action type; requestCommentAction turns it into a share
        // request and returns an observable for the result.
        menuDialog.setImageRepository(actionType -> CommentMenuHelper.this.requestCommentAction(actionType));
        if (status != null && status.isPrivate()) {
            menuDialog.hide();
        }
        if (status != null && status.isLegalUserVisible()) {
            menuDialog.hide();
        }
        menuDialog.show();
    }

    /**
     * Notifies the listener with the comment id, then sends shareComment with that id and the
     * action type. The returned observable is bound to the activity through observeActivity.
     */
    private Observable requestCommentAction(int actionType) {
        if (listener != null) {
            listener.onCommentRequest(comment.getId());
        }
        ObservableCallback<JsonObject> callback = new ObservableCallback<>((Liveness) activity);
        ApiManager.getHttpClient().shareComment(comment.getId(), actionType, callback);
        return callback.observeActivity(activity);
    }


    /**
     * Captures the comment at menu build time, so a later withParams call does not change what a
     * shown menu acts on.
     */
    private class CommentMenuClickListener implements View.OnClickListener {
        Comment comment;

        public CommentMenuClickListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            if (comment == null) {
                return;
            }
            // Stays empty for an id not matched below, so onMenuItemClicked can receive an empty
            // title.
            String title = "";
            switch (v.getId()) {
                case R.id.menu_report_comment:
                    ReportSpamHelper.showReportDialog(activity, comment.getId(), 1);
                    title = ResourceUtil.getString(R.string.reportspam);

                    // Records a tracking event with the post id (taken from getReplyStatusId) and
                    // the comment id, both as strings.
                    TrackEvent event = new TrackEvent(1700, 66);
                    event.addProperty("status_id", String.valueOf(comment.getReplyStatusId()));
                    event.addProperty("comment_id", String.valueOf(comment.getId()));
                    EventFacade.report(event);
                    break;
                case R.id.menu_copy_comment:
                    // For screen name "ann" with no reply target, the copied text is "@ann:"
                    // followed by the text; with a reply target it is "@ann " followed by the
                    // text.
                    String replyText = "@" + comment.getUser().getScreenName();
                    if (TextUtils.isEmpty(comment.getReplyScreenName())) {
                        replyText = replyText + ":";
                    } else {
                        replyText = replyText + " ";
                    }
                    String commentContent = getCommentText(comment);

                    ClipboardUtils.copyText(activity, replyText + commentContent);
                    ToastUtils.showToast("复制成功");
                    if (listener != null) {
                        listener.onCopy(comment);
                    }
                    title = ResourceUtil.getString(R.string.comment_copy);
                    break;
                case R.id.menu_delete_comment:
                    // Only opens the confirmation dialog; the comment is deleted only if the user
                    // confirms.
                    confirmDelete(comment);
                    title = ResourceUtil.getString(R.string.delete_comment);
                    break;
                case R.id.menu_reply_comment:
                    if (listener != null) {
                        listener.onReply(comment);
                    }
                    title = ResourceUtil.getString(R.string.reply_comment);
                    break;
                case R.id.menu_view_talk:
                    if (listener != null) {
                        listener.onTalks(comment);
                    }
                    title = ResourceUtil.getString(R.string.comment_talks);
                    break;
                case R.id.menu_reward_list:
                    if (listener != null) {
                        listener.onRewardList(comment);
                    }
                    title = ResourceUtil.getString(R.string.reward_list);
                    break;
                case R.id.menu_reward_comment:
                    if (listener != null) {
                        listener.onReward(comment);
                    }
                    title = ResourceUtil.getString(R.string.reward_cash);
                    break;
                case R.id.menu_edit_comment:
                    editComment(comment.getId());
                    title = ResourceUtil.getString(R.string.edit_comment);
                    break;
            }
            if (listener != null) {
                listener.onMenuItemClicked(comment.getId(), title);
            }
            // Runs for every click, after any listener callback, so the sheet closes even when the
            // action continues in another dialog.
            menuDialog.dismiss();
        }

    }

    /**
     * Fetches the comment's full detail first and opens the editor with that response rather than
     * the cached object; on failure it only shows an error toast.
     */
    private void editComment(final long commentId) {
        ApiManager.getHttpClient().fetchCommentDetail(commentId, new ResponseListener<Comment>() {
            @Override
            public void onResponse(Comment response) {
                openEditor(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            public void openEditor(Comment comment) {
                Intent intent = new Intent(activity, PostCommentActivity.class);
                intent.putExtra("extra_edit_comment", comment);
                // The editor is opened with retweet forbidden and write type 1.
                intent.putExtra("extra_forbidden_retweet", true);
                intent.putExtra("extra_write_type", 1);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Picks the payment-specific warning when the answer type is "UNANSWERED" and the current user
     * wrote the comment; otherwise it uses the general delete tip.
     */
    private void confirmDelete(final Comment comment) {
        String content;
        if ("UNANSWERED".equals(StatusUtil.getAnswerType(comment))
                && comment.getUserId() == AccountSession.getInstance().getTokenTime()) {
            content = ResourceUtil.getString(R.string.status_detail_comment_payment_delete_tip);
        } else {
            content = ResourceUtil.getString(R.string.status_detail_comment_delete_tip);
        }
        new MaterialDialog.Builder(activity).content(content).positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive((dialog, action) -> deleteComment(comment, dialog, action)).show();
    }

    private void deleteComment(final Comment comment, MaterialDialog dialog, DialogAction action) {
        // The request is sent before showProgress on the last line of this method. Both the
        // success path and the error path call dismissProgress.
        ApiManager.getInstance().getHttpClient().deleteComment(comment.getId(), new ResponseListener<RequestResult2>() {
            @Override
            public void onResponse(RequestResult2 response) {
                handleDeleteResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissProgress();
                ToastUtils.showError(error);
            }

            public void handleDeleteResult(RequestResult2 requestResult2) {
                dismissProgress();
                // A response that arrives but reports failure shows the generic failure toast and
                // does not notify the listener.
                if (requestResult2.getSuccess()) {
                    if (listener != null) {
                        listener.onCommentDeleted(comment);
                    }
                    ToastUtils.showToast(R.string.delete_sccuess);
                    Intent deleteIntent = new Intent("com.sollenex.android.action.deleteComment");
                    deleteIntent.putExtra("extra_comment", comment);
                    if (status != null) {
                        // Fills in the post id from status when the comment has none (0), before
                        // the broadcast goes out.
                        if (comment.getStatusId() == 0) {
                            comment.setStatusId(status.getStatusId());
                        }
                    }
                    // Sends the deleted comment to other components in the same app process
                    // through a local broadcast.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(deleteIntent);
                } else {
                    ToastUtils.showToast(R.string.operation_failed);
                }
            }
        });
        showProgress(activity.getString(R.string.requesting));
    }

    /**
     * Returns null and shows nothing if the activity is finishing. Otherwise it dismisses any
     * previous dialog first, so only one loading dialog exists.
     */
    private Dialog showProgress(String message) {
        if (activity.isFinishing()) {
            return null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new LoadingDialog(activity, message);
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgress() {
        // Acts only on a dialog that is showing. If dismiss throws IllegalArgumentException, the
        // field keeps its reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (IllegalArgumentException e) {
                // the dialog's window may already be detached
            }
        }
    }

    /**
     * Sets the HTML-derived text on a throwaway TextView and reads it back as a plain string for
     * the clipboard.
     */
    private String getCommentText(Comment comment) {
        Comment.PreparedShowObj obj = comment.getPreparedShowObj();
        TextView textView = new TextView(activity);
        textView.setText(obj.textFromHtml);
        return textView.getText().toString();
    }


    /**
     * Holds the three values withParams reads. Its private fields are readable there because the
     * class is nested.
     */
    public static class CommentMenuParams {
        private Activity activity;
        private Status status;
        private Comment comment;

        public CommentMenuParams(Activity activity, Status status, Comment comment) {
            this.activity = activity;
            this.status = status;
            this.comment = comment;
        }
    }
}
