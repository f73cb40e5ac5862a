/*
 * Runs the compose screen for posts, comments, retweets, edits and paid questions or answers. It
 * reads launch extras from the activity's intent, then restores a draft or an item being edited,
 * and sets the editor's title, hint and text. On submit it first sends the text to checkContent,
 * then picks one posting path from editStatus, editComment, writeType, paidAskData and
 * paidMention. start() waits for InitCompleteEvent when the app is not yet initialized, then reads
 * the extras and starts a draft save every five seconds. The callbacks share mutable fields;
 * submitting and lastSubmitTime block repeat submits, and destroy stops the timers and deletes the
 * session draft unless a failed post marked it finished.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.rensara.framework.message.MessageBus;
import com.sollenex.android.R;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.InitCompleteEvent;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.ImageUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.account.model.FileUploadResult;
import com.sollenex.android.common.splash.SplashActivity;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.CommentDraftHelper;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.draftbox.event.DraftSaveSuccessEvent;
import com.sollenex.android.community.event.CommentEditSuccess;
import com.sollenex.android.community.event.StatusEditSuccess;
import com.sollenex.android.community.home.event.ErrorEvent;
import com.sollenex.android.community.home.event.ShowEvent;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.business.community.model.PaidMention;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.profile.CallbackMarkerBase;
import com.sollenex.android.community.widget.CommonActionResultActivity;
import com.sollenex.android.data.db.dao.client.DraftDaoClient;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Holds the editor state for one PostStatusActivity. Its start() and destroy() overrides, and the
 * calls the activity makes, drive the whole flow.
 */
public class PostStatusPresenter implements CallbackMarkerBase {

    private PostStatusActivity activity;
    /**
     * Text to put into the editor once, taken from an extra, a share intent or a draft.
     * refreshViews hands it to the activity and then sets it back to null, so later refreshes do
     * not insert it again.
     */
    private CharSequence autoText;
    /**
     * Keeps the last non-null autoText. The retweet branch of doSubmit compares the editor text
     * with it to tell whether the user wrote a reply of their own.
     */
    private CharSequence presetText;
    private String hintText;
    private String titleText;
    // 写作类型：1 评论，2 转发，3 发帖，4 回答提问，6 回答悬赏，7 悬赏提问
    private int writeType = 3;
    /**
     * Task id taken from StatusUtil.nextTaskId on each non-edit submit. It is passed to
     * finishWithTaskId and onPostSuccess so the result can be matched to this post.
     */
    private int requestCode = 0;
    /**
     * Id of the target status. It is 0 when neither the extra nor the draft JSON supplies one, and
     * it is also the key for cached comment drafts.
     */
    private long statusId;
    private Comment comment;
    private Status retweet;
    private String mentionText;
    private String cardType;
    private String cardParam;
    private String moduleId;
    /**
     * Sent as the repost flag on comments and as 1 or 0 in paid-ask intents. refreshViews forces
     * it to true for writeType 6, whatever the extra said.
     */
    private boolean isRetweet = false;
    private PaidMention paidMention;
    private PaidAskData paidAskData;
    /**
     * Set by setPaidAnswerRefused. When true, doSubmit sends the paid answer as refused and
     * canAnswerPaid returns false for the paid-mention case.
     */
    private boolean paidAnswerRefused = false;
    private User paidToUser;
    private String title;
    private boolean notifyOnSuccess = false;
    private boolean isFromDraft = false;
    /**
     * Random 64-bit key for the drafts of retweets and plain posts, so each editor session writes
     * over its own draft row. destroy deletes that row and resets this to 0.
     */
    private long sessionId  = UUID.randomUUID().getLeastSignificantBits();
    /**
     * Set only in onPostFailed; while it stays false, destroy deletes the session's draft row.
     */
    private boolean finished = false; // 发送失败后草稿需保留
    /**
     * Checked only by the periodic autosave. The saveDraft call in onPostFailed ignores it, so a
     * failed post still keeps its text.
     */
    private boolean draftSaveDisabled = false;
    /**
     * Holds the InitCompleteEvent subscription, which is disposed in destroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private Status editStatus;
    private Comment editComment;
    /**
     * Periodic autosave task, cancelled in destroy. It stays null until the extras have been read.
     */
    private Subscription timerSubscription;


    public void setDraftSaveDisabled(boolean disabled) {
        draftSaveDisabled = disabled;
    }

    /**
     * Keeps a reference to the activity only; no intent data is read until start() runs.
     */
    public PostStatusPresenter(PostStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {

        // Reading extras and starting autosave must wait for app init. Before init completes, the
        // work is deferred to the first InitCompleteEvent from MessageBus.
        if(!AppInitializer.initialized) {
            disposables.add(MessageBus.INSTANCE.observe(InitCompleteEvent.class).subscribe(event -> onAccountChanged(event)));
        } else {
            setPaidAskAndRefreshInternal();
        }
    }
    /**
     * The event content is not used. Any InitCompleteEvent simply triggers the deferred setup.
     */
    private void onAccountChanged(InitCompleteEvent event) throws Exception {
        setPaidAskAndRefreshInternal();
    }

    private void setPaidAskAndRefreshInternal() {
        readIntentExtras();
        // The first autosave runs 5000 ms after start and then every 5000 ms on
        // RxSchedulers.mainWorker. The subscription is kept so destroy can cancel it.
        timerSubscription = RxSchedulers.mainWorker.schedulePeriodically(() -> autoSaveDraft(), 5000L, 5000L, TimeUnit.MILLISECONDS);
    }

    private void autoSaveDraft() {
        if (!draftSaveDisabled) {
            saveDraft();
        }
    }

    /**
     * Restoring a draft wins over edit mode. Edit mode applies only when the screen did not come
     * from a draft or the draft extra is missing; refreshViews runs in every case.
     */
    public void setupView() {

        Draft draft = activity.getIntent().getParcelableExtra("extra_draft");

        if (isFromDraft && draft != null) {
            restoreDraft(draft);
        } else if (editStatus != null || editComment != null) {
            if (editStatus != null) {
                // An edited status with a retweeted status becomes a retweet (2), otherwise a post
                // (3). An edited comment becomes type 1, replacing any extra_write_type.
                writeType = editStatus.getRetweetedStatus() == null ? 3 : 2;
            } else {
                writeType = 1;
            }
            activity.restoreEditStatus();
        }

        refreshViews();
    }

    /**
     * Overwrites every launch field from the activity's intent, so values set earlier are replaced
     * by the extras or by their defaults (false, 0, null).
     */
    public void readIntentExtras() {
        isFromDraft = activity.getIntent().getBooleanExtra("extra_is_from_draft", false);
        autoText =  activity.getIntent().getCharSequenceExtra("extra_auto_text");
        hintText =  activity.getIntent().getStringExtra("extra_hint_text");
        titleText = activity.getIntent().getStringExtra("extra_title_text");
        cardParam = activity.getIntent().getStringExtra("extra_card_param");
        cardType = activity.getIntent().getStringExtra("extra_card_type");
        paidMention = activity.getIntent().getParcelableExtra("extra_paid_mention");
        paidAskData = activity.getIntent().getParcelableExtra("extra_paid_ask_data");
        statusId = activity.getIntent().getLongExtra("extra_status_id", 0L);
        comment = activity.getIntent().getParcelableExtra("extra_comment");
        moduleId = activity.getIntent().getStringExtra("extra_module_id");
        paidToUser = activity.getIntent().getParcelableExtra("extra_paid_to_user");
        isRetweet = activity.getIntent().getBooleanExtra("extra_isretweet", false);
        notifyOnSuccess = activity.getIntent().getBooleanExtra("extra_notify_post_success", false);
        editStatus = activity.getIntent().getParcelableExtra("extra_edit_status");
        editComment = activity.getIntent().getParcelableExtra("extra_edit_comment");

        // A share intent forces the plain post type (3) and ignores extra_write_type.
        // handleShareIntent also fills autoText from the shared subject and text.
        if (handleShareIntent(activity.getIntent())) {
            writeType = 3;
        } else {
            writeType = activity.getIntent().getIntExtra("extra_write_type", 3);
        }
        retweet = activity.getIntent().getParcelableExtra("extra_retweet_status");
        String imagePath = activity.getIntent().getStringExtra("extra_image_path");
        // The image path is passed to the activity only when it is non-empty, so an empty extra
        // adds nothing to the editor.
        if (!TextUtils.isEmpty(imagePath)) {
            activity.insertImagePaths(imagePath);
        }
    }

    /**
     * Rebuilds state from a saved Draft. The type, title and image come from the draft's own
     * getters; status id, paid data, privacy, comment id, repost flag and text come from JSON
     * stored in the draft text.
     */
    public void restoreDraft(Draft draft) {
        title = draft.getTitle();
        writeType = draft.getType();

        if (!TextUtils.isEmpty(draft.getRetweetStatus())) {
            retweet = GsonProvider.get().fromJson(draft.getRetweetStatus(), Status.class);
            activity.setRetweetStatus(retweet);
        }

        // draft.getText() must be a JSON object. Missing keys fall back to the JsonFieldReader
        // defaults, for example false for status_is_private as passed below.
        JsonObject textJson = GsonProvider.get().fromJson(draft.getText(), JsonObject.class);
        statusId = JsonFieldReader.getLong(textJson, "status_id");
        String paidMentionString = JsonFieldReader.getString(textJson, "paid_mention");
        if (!TextUtils.isEmpty(paidMentionString)) {
            paidMention = GsonProvider.get().fromJson(paidMentionString, PaidMention.class);
        }
        String paidAskString = JsonFieldReader.getString(textJson, "paid_ask");
        if (!TextUtils.isEmpty(paidAskString)) {
            paidAskData = GsonProvider.get().fromJson(paidAskString, PaidAskData.class);
            // 未指定回答者的提问按悬赏提问处理
            if (paidAskData.getUserId() == 0L) {
                writeType = 7;
            }
        }
        activity.onPrivacyChanged(JsonFieldReader.getBoolean(textJson, "status_is_private", false));
        // For comments and type 6 the draft keeps only the comment id, so a bare Comment is built
        // with no user. refreshViews therefore skips the author-name title for it.
        if (writeType == 1 || writeType == 6) {
            comment = new Comment();
            comment.setId((JsonFieldReader.getLong(textJson, "comment_id")));
            isRetweet = JsonFieldReader.getBoolean(textJson, "is_repost", false);
        }
        // The draft text is not written to the editor here; refreshViews puts it in through
        // autoText.
        autoText = JsonFieldReader.getString(textJson, "draft_text");

        if (!TextUtils.isEmpty(draft.getImageName())) {
            activity.insertImagePaths(draft.getImageName());
        }
    }

    /**
     * Works out the title, the price tip and the menu visibility from writeType and the paid data,
     * then pushes them to the activity. It also consumes autoText and may show a pay tip, and it
     * can run again after paid-ask changes.
     */
    public void refreshViews() {
        String textTitle = null;
        String characterTip = null;
        // The comment title is chosen in order: the comment author's screen name, then the
        // paid-mention title, then the extra_comment_somebody name.
        if (writeType == 1 || writeType == 6) {
            if (comment != null && comment.getUser() != null) {
                textTitle = String.format(ResourceUtil.getString(R.string.comment_add_prefix), comment.getUser().getScreenName());
            } else if (paidMention != null) {
                if (isFromDraft) {
                    textTitle = ResourceUtil.getString(R.string.comment);
                } else {
                    textTitle = "回复" + activity.getIntent().getStringExtra("extra_comment_somebody");
                }
            } else {

                String somebody = activity.getIntent().getStringExtra("extra_comment_somebody");
                String prefix = writeType == 6 ? "回答" : ResourceUtil.getString(R.string.comment);
                if (!TextUtils.isEmpty(somebody)) {
                    // A name that contains "(" gets the generic publish_comment title. Otherwise
                    // the prefix is joined to the name; for example, type 6 with name "X" gives
                    // "回答X".
                    textTitle = somebody.contains("(") ? ResourceUtil.getString(R.string.publish_comment) : prefix + somebody;
                } else {
                    textTitle = prefix;
                }
            }
            // Commenting on a private status hides both the retweet menu and the editor tools.
            boolean isPrivateStatus = activity.getIntent().getBooleanExtra("extra_status_is_private", false);
            activity.updateRetweetMenu(!isPrivateStatus);
            activity.setEditorToolsVisible(!isPrivateStatus);
        } else if (writeType == 2) {
            textTitle = ResourceUtil.getString(R.string.share_to_snowball);

            activity.updateRetweetMenu(false);
        } else if (writeType == 4) {
            textTitle = ResourceUtil.getString(R.string.answer_question);
        } else if (writeType == 6) {
            textTitle = ResourceUtil.getString(R.string.answer_offer_question);
        } else if (writeType == 7) {
            textTitle = ResourceUtil.getString(R.string.offer_reward_question);
            if (paidAskData != null) {
                // The reward amount is shown with a yuan sign and two decimals, so 12.5 becomes
                // "¥12.50". Locale.CHINA keeps the decimal point a dot.
                characterTip = String.format(Locale.CHINA, "\u00a5%.2f", paidAskData.getAmount());
            }
        } else {
            textTitle = ResourceUtil.getString(R.string.write_status);
            if (paidAskData != null) {
                textTitle = "向TA提问";
            }
        }

        // The computed title is stored in the same field that restoreDraft fills from the draft.
        title = textTitle;
        if (writeType == 6) {
            isRetweet = true;
        }
        activity.applyTitleAndState(textTitle, characterTip, paidAskData, paidMention, isRetweet);

        // Type 5 with a named payee inserts a mention tag ending in a space. For example, user "X"
        // and amount 3.0 give "@X[¥3.00] ".
        if (writeType == 5 && paidAskData != null && !TextUtils.isEmpty(paidAskData.getUserName())) {
            String tagText = String.format(Locale.CHINA, "@%s[¥%.2f] ", paidAskData.getUserName(), paidAskData.getAmount());
            activity.insertText(tagText);
        }

        boolean insertAtCursor = true;
        // A fresh retweet passes false for insertAtCursor; drafts and every other type pass true.
        if (!isFromDraft && writeType == 2) {
            insertAtCursor = false;
        }
        activity.setEditorText(autoText, isFromDraft, insertAtCursor);
        // presetText keeps the last inserted auto text for the reply check in doSubmit. autoText
        // is then cleared so repeated refreshes do not insert the same text twice.
        if (autoText != null) {
            presetText = autoText;
        }
        autoText = null;

        // The pay tip needs all of these: a comment or answer, the preference flag (default true),
        // no paid mention, and a payee with a screen name and a positive id that differs from
        // AccountSession.getTokenTime().
        if ((writeType == 1 || writeType == 6) && PreferenceHelper.getFirstPayAtAuthor(true) && paidMention == null && paidToUser != null && !TextUtils.isEmpty(paidToUser.getScreenName()) && paidToUser.getUserId() != AccountSession.getInstance().getTokenTime() && paidToUser.getUserId() > 0) {
            activity.showPayTip(paidToUser.getScreenName());
        }
    }

    /**
     * Switches the hint and subtitle between accepting and refusing a paid answer. paidMention's
     * amount is divided by 100 before formatting, so 250 becomes 2.5; the refused text has no
     * placeholder, so the amount does not appear in it.
     */
    public void setPaidAnswerRefused(boolean refused) {
        paidAnswerRefused = refused;

        float amount = 0;
        if (paidMention != null) {
            amount = paidMention.getAmount() / 100f;
        }
        String fmtReward = "回复成功后将得到对方的红包[¥%s]";
        String answerHint = ResourceUtil.getString(R.string.paid_answer_hint);
        if (refused) {
            fmtReward = "拒绝收取红包,并退还给对方";
            answerHint = ResourceUtil.getString(R.string.refuse_paid_answer_hint);
        }
        activity.setHintAndTitle(answerHint, String.format(Locale.CHINA, fmtReward, TextFormatter.formatFloatTwoDecimals(amount)));
        // Passes the refused flag to the activity's content-changed handler.
        activity.onContentChanged(refused);
    }
    public void setPaidAsk(PaidAskData askData) {
        paidAskData = askData;

        if (paidAskData != null) {
            activity.onContentChanged(false);
            if (writeType != 5) {
                String tagText = String.format(Locale.CHINA, "@%s[¥%.2f]", paidAskData.getUserName(), paidAskData.getAmount());
                activity.insertText(tagText);
            }
        } else {
            activity.onContentChanged(true);
        }
        refreshViews();
    }

    public void setMentionText(String text) {
        mentionText = text;
    }
    /**
     * useHybridText decides whether the mention tag and content-changed handling of setPaidAsk
     * run. With false, only the field is replaced and the views are refreshed.
     */
    public void setPaidAskAndRefresh(PaidAskData askData, boolean useHybridText) {
        if (useHybridText) {
            setPaidAsk(askData);
        } else {
            paidAskData = askData;
            refreshViews();
        }
    }

    /**
     * Only a single local image is checked. It is read into memory in full, and anything over 10 *
     * 1024 * 1024 = 10485760 bytes shows a message and blocks submit.
     */
    private boolean isImageTooLarge() {
        if (activity.getImageName() != null && StatusUtil.isLocalImage(activity.getImageName())) {
            ByteArrayOutputStream bos = ImageUtils.toByteStream(activity.getImageName());
                if (bos != null && bos.size() > 10 * 1024 * 1024) {
                    activity.openLink("超过10M大小限制");
                    return true;
                }
        }
        return false;
    }
    /**
     * Runs the rate check first, which also records the time of each accepted call. Submit needs
     * text, a single image, an image list, or the retweet type; retweets longer than 20000 are
     * rejected, and each passing check with a paid ask reports a tracking event.
     */
    public boolean canSubmit() {
        if (isTooFrequent()) {
            return false;
        }
        if (!TextUtils.isEmpty(activity.getContentText()) || !TextUtils.isEmpty(activity.getImageName()) || writeType == 2 || activity.getImageFilePathList().size() > 0) {
            if (writeType == 2 && activity.getContentLength() > 20000) {
                activity.openLink(String.format(ResourceUtil.getString(R.string.tip_retweet_too_long), 20000));
                return false;
            }
            if (paidAskData != null) {
                EventFacade.report(new TrackEvent(3100, 2));
            }
            return true;
        }
        return false;
    }

    /**
     * Time of the last call that passed isTooFrequent, in epoch milliseconds. It starts at 0, so
     * the first call always passes.
     */
    private long lastSubmitTime;

    /**
     * A call within 500 ms of the last accepted one is rejected and does not move the timestamp.
     * With last = 1000: now = 1300 gives 300, rejected; now = 1600 gives 600, accepted, and last
     * becomes 1600. An elapsed time of 0 or less passes.
     */
    private boolean isTooFrequent() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastSubmitTime;
        if (0 < elapsed && elapsed < 500) {
            return true;
        }

        lastSubmitTime = now;
        return false;
    }

    /**
     * Maps the write type to the status type sent to checkContent: comments (1) give 3, retweets
     * (2) give 2, and every other type gives 0.
     */
    private int getStatusType() {
        if (writeType == 1) {
            return 3;
        }
        return writeType == 2 ? 2 : 0;
    }

    /**
     * Checks run in this order: rate and content, image size, then the in-flight flag. A
     * successful content check continues to doSubmit; an error clears submitting and shows an
     * error dialog.
     */
    public void submit() {
        if (!canSubmit() || isImageTooLarge() || submitting) {
            return;
        }

        submitting = true;
        ApiManager.getHttpClient().checkContent(this.activity.getContentText(), null, getStatusType(), 0L, new HostBoundListener<Boolean>(this.activity) {
            @Override
            public void onResponse(Boolean response) {
                doSubmit();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                submitting = false;
                DialogHelper.showErrorDialog(error, activity);
            }
        });
    }
    /**
     * Set in submit before the content check. It is cleared on error paths and at the end of
     * doSubmit, but stays true after a successful edit so the screen cannot resubmit during the
     * finish delay.
     */
    private boolean submitting = false;

    /**
     * Edits a status: images are uploaded first, their HTML is appended to the editor text, and
     * the result is sent with updateStatus.
     */
    private void updateStatus() {
        activity.showRequestingDialog();
        buildContentHtml().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                submitting = false;
                activity.dismissLoadingDialog();
                ToastUtils.showError(e);

            }

            @Override
            public void onNext(String richText) {
                editWithText(richText);

            }

            private void editWithText(String richText) {
                // Mark 5 is sent as the long-text flag. The cover picture and its visibility come
                // unchanged from the edited status, and more than one image path sets the
                // multi-picture flag.
                boolean isLongText = editStatus.getMark() == 5;
                boolean hasMultiPics = activity.getImageFilePathList().size() > 1;
                ApiManager.getHttpClient().updateStatus(editStatus.getStatusId(), "", activity.getContentText() + richText, isLongText, editStatus.getCoverPic(), editStatus.showCoverPic(),hasMultiPics,new ResponseListener<Status>() {
                    @Override
                    public void onResponse(Status response) {

                        onEditSuccess(response);
                    }

                    // After a successful edit it shows a toast on the current activity, posts
                    // StatusEditSuccess for listeners, and closes the screen one second later.
                    private void onEditSuccess(Status response) {
                        activity.dismissLoadingDialog();
                        SNBNoticeManager.INSTANCE.showToast(AppBaseActivity.getCurrentActivity(), 3, ResourceUtil.getString(R.string.status_edit_success));
                        EventBus.getDefault().post(new StatusEditSuccess(response));
                        scheduleFinish();


                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        activity.dismissLoadingDialog();
                        ToastUtils.showError(error);
                        submitting = false;
                    }
                });
            }
        });
    }

    /**
     * Edits a comment. When a single image is attached it is uploaded first and added to the text;
     * otherwise the text is sent as is.
     */
    private void updateEditedComment() {
        activity.showRequestingDialog();
        if (!TextUtils.isEmpty(activity.getImageName())) {
            StatusUtil.uploadImage(activity, ApiManager.getHttpClient(),activity.getImageName()).subscribe(photoUploadResult -> onPhotoUploaded(photoUploadResult),error -> onUploadError(error));
        }else {
            postCommentWithImage(this.editComment.getId(), activity.getContentText());
        }
    }

    private void onPhotoUploaded(FileUploadResult photoUploadResult) {
            String content = StatusUtil.appendImage(activity.getContentText(), photoUploadResult.getMessage(), photoUploadResult.getUrl());
            postCommentWithImage(this.editComment.getId(), content);
    }

    /**
     * An upload failure clears the in-flight flag so the user can try again.
     */
    private void onUploadError(Throwable t) {
        activity.dismissLoadingDialog();

        submitting = false;
        ToastUtils.showError(t);
    }




    /**
     * Sends the edited comment text, which may already include the appended image, for the comment
     * with this id.
     */
    private void postCommentWithImage(long id, String contentText) {
        ApiManager.getHttpClient().editComment(id, contentText,new ResponseListener<Comment>() {
            @Override
            public void onResponse(Comment response) {
                onCommentEdited(response);
            }

            private void onCommentEdited(Comment comment) {
                activity.dismissLoadingDialog();

                SNBNoticeManager.INSTANCE.showToast(AppBaseActivity.getCurrentActivity(), 3, ResourceUtil.getString(R.string.comment_edit_success));
                EventBus.getDefault().post(new CommentEditSuccess(comment));
                scheduleFinish();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                activity.dismissLoadingDialog();
                submitting = false;
                ToastUtils.showError(error);
            }
        });
    }

    private void finishActivity() {
        activity.finish();
    }

    /**
     * Finishing is delayed by 1000 ms on RxSchedulers.mainWorker.
     */
    private void scheduleFinish() {
        RxSchedulers.mainWorker.schedule(() -> finishActivity(), 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Edits of a status or comment return early. They skip requestCode, finishWithTaskId and the
     * submitting reset, and handle closing in their own callbacks.
     */
    private void doSubmit() {

        if (editStatus!=null) {
            updateStatus();
            return;
        }

        if(editComment!=null){
            updateEditedComment();
            return;
        }



        requestCode = StatusUtil.nextTaskId();

        // Plain posts and type 5 are sent directly unless a paid ask is attached; in that case
        // they go through the paid-ask flow.
        if (writeType == 3 || writeType == 5) {
            if (paidAskData == null) {
                postStatus();
            } else {
                postPaidAskWithImage();
            }
        } else if (writeType == 1 || writeType == 6) {
            if (paidMention == null && paidAskData == null) {
                postComment();
            } else if (paidAskData != null) {
                // The yuan amount becomes whole cents with "%.0f". For example, 12.34 * 100 =
                // 1233.9999999999998 is formatted as "1234".
                String amount = String.format(Locale.CHINA, "%.0f", paidAskData.getAmount() * 100);
                // Upload image first
                if (!TextUtils.isEmpty(activity.getImageName())) {
                    StatusUtil.uploadImage(activity, ApiManager.getHttpClient(),activity.getImageName()).subscribe(photoUploadResult -> postPaidWithImage(amount, photoUploadResult), error -> ToastUtils.showError(error));
                } else {  // Post directly
                    // Without an image the paid-ask comment intent is built at once. A missing
                    // comment gives comment id 0, and isRetweet is passed as 1 or 0.
                    Intent intent = StatusUtil.buildPaidAskCommentIntent(activity, statusId, comment == null ? 0 : comment.getId(), activity.getContentText(), String.valueOf(paidAskData.getUserId()), amount, isRetweet ? 1 : 0);
                    activity.launchIntent(intent);
                }
            } else {
                // via paid mention
                if (paidAnswerRefused) {
                    postPaidAnswer(true, false);
                } else if ("UNANSWERED".equals(paidMention.getState()) && AccountSession.getInstance().getTokenTime() == paidMention.getUserId()) {
                    postPaidAnswer(false, true);
                } else {
                    postPaidAnswer(false, false);
                }
            }
        } else if (writeType == 7) {
            // post reward
            postRewardWithImage();
        } else if (writeType == 2) {
            // For a retweet, an empty text or text still equal to presetText counts as a plain
            // repost (mode 0). Anything else counts as a reply (mode 1), and an empty text is
            // replaced with the repost string.
            String comment = activity.getContentText();
            boolean isReply = true;
            if (comment.length() == 0 || presetText != null && presetText.toString().equals(comment)) {
                isReply = false;
            }
            if (comment.length() == 0) {
                comment = ResourceUtil.getString(R.string.repost);
            }
            if (paidAskData != null) {
                postRetweetWithOptionalImage(comment, isReply ? 1 : 0);
            } else {
                postRetweet(comment, isReply ? 1 : 0);
            }
        }
        // The activity is finished with the task id only when there is no paid ask. Paid-ask paths
        // instead launch a follow-up intent and leave the screen open. The asynchronous posts keep
        // running after this point.
        submitting = false;
        if (paidAskData == null)
            activity.finishWithTaskId(requestCode);
    }

    /**
     * Adds the uploaded image's message and url to the editor text with StatusUtil.appendImage,
     * then launches the paid-ask comment intent with the already converted cent amount.
     */
    private void postPaidWithImage(String amount, FileUploadResult uploadResult) {
        String content = StatusUtil.appendImage(activity.getContentText(), uploadResult.getMessage(), uploadResult.getUrl());
        Intent intent = StatusUtil.buildPaidAskCommentIntent(activity, statusId, comment == null ? 0 : comment.getId(), content, String.valueOf(paidAskData.getUserId()), amount, isRetweet ? 1 : 0);
        activity.launchIntent(intent);
    }

    public void clearPaidAsk() {
        setPaidAsk((PaidAskData) null);
    }

    public User getPaidToUser() {
        return paidToUser;
    }

    /**
     * Returns true only for ACTION_SEND. Without an access token it finishes the activity and
     * starts SplashActivity in a new, cleared task, but it still reads the shared content. Subject
     * "A" and text "B" give autoText "A\nB".
     */
    private boolean handleShareIntent(Intent intent) {
        boolean isShareToSNB = false;
        String action = intent.getAction();
        moduleId = intent.getStringExtra("extra_module_id");

        if (Intent.ACTION_SEND.equals(action)) {
            isShareToSNB = true;

            if (!AccountSession.getInstance().hasAccessToken()) {
                activity.finish();

                Intent loginIntent = new Intent(activity, SplashActivity.class);
                loginIntent.setPackage(activity.getPackageName());
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(loginIntent);
            }

            CharSequence subject = intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(subject)) {
                autoText = subject + "\n";
            }
            if (!TextUtils.isEmpty(text)) {
                autoText = (autoText == null ? "" : autoText.toString()) + text;
            }
        }
        return isShareToSNB;
    }

    /**
     * With no images it emits "" and nothing else. Otherwise it uploads every path and emits one
     * HTML image tag per result, in result order.
     */
    public Observable<String> buildContentHtml() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (activity.getImageFilePathList().size() == 0) {
                    subscriber.onNext("");
                    return;
                }
                StatusUtil.uploadImages(activity, ApiManager.getHttpClient(), activity.getImageFilePathList()).subscribe(
                        multiPhotoUploadResult -> emitResult(subscriber, multiPhotoUploadResult),
                        error -> emitError(subscriber, error));
            }

            private void emitResult(Subscriber<? super String> subscriber, List<FileUploadResult> multiPhotoUploadResult) {
                // If fewer upload results come back than there are image paths, an error is
                // signalled instead of HTML.
                if (multiPhotoUploadResult.size() < activity.getImageFilePathList().size()) {
                    subscriber.onError(null);
                    return;
                }
                final StringBuilder content = new StringBuilder();
                for (FileUploadResult result : multiPhotoUploadResult) {
                    // With url "U" and message "M" this gives <br/><img class="ke_img"
                    // src="U/M!custom.jpg" />.
                    String template = "<br/><img class=\"ke_img\" src=\"%s/%s!custom.jpg\" />";
                    content.append(String.format(Locale.CHINA, template, result.getUrl(), result.getMessage()));
                }
                subscriber.onNext(content.toString());
                subscriber.onCompleted();
            }

            private void emitError(Subscriber<? super String> subscriber, Throwable error) {
                subscriber.onError(error);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Creates a new post: the images are turned into HTML first, then the editor text plus that
     * HTML is posted. A failure at either step saves the draft, sends the failure broadcast and
     * posts ErrorEvent.
     */
    private void postStatus() {
        buildContentHtml().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                onPostFailed(true);

                // 发送广播更新UI状态
                Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_FAILED");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                EventBus.getDefault().post(new ErrorEvent(e));
            }

            @Override
            public void onNext(String content) {
                postWithText(content);
            }

            private void postWithText(String content) {
                ApiManager.getInstance();
                StatusUtil.postStatus(activity, ApiManager.getHttpClient(), moduleId, null, activity.getContentText() + content, false, cardType, cardParam, false, false, activity.isPrivate(), false, null).subscribe(new Subscriber<Status>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onPostFailed(true);

                        // 发送广播更新UI状态
                        Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_FAILED");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                        EventBus.getDefault().post(new ErrorEvent(e));
                    }

                    @Override
                    public void onNext(Status status) {
                        onStatusPosted(status);
                    }

                    // Reports success to the activity with the task id and the notify flag, then
                    // sends the success broadcast and ShowEvent so other screens can update.
                    private void onStatusPosted(Status status) {
                        activity.onPostSuccess(status, requestCode, notifyOnSuccess);

                        // 发送广播更新UI状态
                        Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_SUCCESS");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                        EventBus.getDefault().post(new ShowEvent());
                    }
                });
            }
        });
    }

    private static void ignoreError(Throwable error) {
    }

    /**
     * Converts the amount to cents and rejects questions longer than 500 characters before any
     * upload. It then shows a loading dialog while the images upload.
     */
    private void postPaidAskWithImage() {
        String amount = String.format(Locale.CHINA, "%.0f", paidAskData.getAmount() * 100);
        final String userId = String.valueOf(paidAskData.getUserId());
        if (activity.getContentText() != null && activity.getContentLength() > 500) {
            activity.openLink("提问不得超过500字，请修改后重新提交");
            return;
        }
        activity.showLoadingDialog("图片上传中");
        buildContentHtml().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                activity.dismissLoadingDialog();
                DialogHelper.showMessageDialog(ResourceUtil.getString(R.string.image_upload_failed), activity);
            }

            @Override
            public void onNext(String content) {
                sendWithImage(content);
            }

            private void sendWithImage(String content) {
                // The intent is launched only while the loading dialog is still showing. If it was
                // dismissed during the upload, the result is dropped.
                if (activity.isLoadingShowing()) {
                    activity.dismissLoadingDialog();

                    Intent intent = StatusUtil.buildPaidAskIntent(activity, activity.getContentText() + content, userId, amount);
                    activity.launchIntent(intent);
                }
            }

        });
    }

    /**
     * A repost comment with empty text is sent with a fixed placeholder text, so it is never
     * blank.
     */
    private void postComment() {
        String text = activity.getContentText();
        if(this.isRetweet&& TextUtils.isEmpty(text)) {
            text = "图片评论";
        }

        ApiManager.getInstance();
        StatusUtil.postComment(activity, ApiManager.getHttpClient(), statusId, comment, text, this.isRetweet, activity.getImageName()).subscribe(new Subscriber<Comment>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                activity.onPostError(e);
            }

            @Override
            public void onNext(Comment comment) {
                onCommentPosted(comment);
            }

            public void onCommentPosted(Comment comment) {
                activity.onAnswerSuccess(comment, null);
            }
        });
    }

    private void postPaidAnswer(boolean isRefused, final boolean showResult) {
        ApiManager.getInstance();
        ApiClient client = ApiManager.getHttpClient();
        // The answer targets "COMMENT" when a comment with a non-zero id is set, and "STATUS"
        // otherwise. The single attached image is passed along with the text.
        StatusUtil.postPaidAnswer(activity, client, statusId, comment, activity.getContentText(), isRetweet, activity.getImageName(), true, isRefused, this.comment != null && this.comment.getId() != 0 ? "COMMENT" : "STATUS", showResult).subscribe(new Subscriber<Comment>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                activity.onPostError(e);
            }

            @Override
            public void onNext(Comment comment) {
                onCommentPosted(comment);
            }

            public void onCommentPosted(Comment comment) {
                Intent actionResultIntent = null;
                if (showResult) {
                    actionResultIntent = new Intent(activity, CommonActionResultActivity.class);
                    long amount = 0;
                    if (paidMention != null) {
                        // Here the mention amount is cast to long as is, with no division by 100,
                        // before it goes into the result screen's extras.
                        amount = (long) paidMention.getAmount();
                    }
                    actionResultIntent.putExtra("extra_amount", amount);
                    actionResultIntent.putExtra("extra_from", 1);
                }
                activity.onAnswerSuccess(comment, actionResultIntent);
            }
        });
    }

    /**
     * Reward questions use the same pattern: images are uploaded to HTML while a loading dialog
     * shows, and the reward intent is launched only if that dialog is still showing.
     */
    private void postRewardWithImage() {
        String amount = String.format(Locale.CHINA, "%.0f", paidAskData.getAmount() * 100);
        activity.showLoadingDialog("图片上传中");
        buildContentHtml().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                activity.dismissLoadingDialog();
                DialogHelper.showMessageDialog(ResourceUtil.getString(R.string.image_upload_failed), activity);
            }

            @Override
            public void onNext(String content) {
                sendReward(content);
            }

            private void sendReward(String content) {
                if (activity.isLoadingShowing()) {
                    activity.dismissLoadingDialog();

                    Intent intent = StatusUtil.buildRewardIntent(activity, amount, activity.getContentText() + content);
                    activity.launchIntent(intent);
                }
            }
        });
    }

    /**
     * The mode is 1 for a reply and 0 for a plain repost. The single attached image goes with the
     * retweet, and success is reported through onSendSuccess.
     */
    private void postRetweet(String text, final int mode) {
        StatusUtil.retweet(activity, ApiManager.getHttpClient(), retweet, text, mode, activity.getImageName()).subscribe(new Subscriber<Status>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                activity.onPostError(e);
            }

            @Override
            public void onNext(Status status) {
                onRetweetPosted(status);
            }

            public void onRetweetPosted(Status status) {
                activity.onSendSuccess();
            }
        });
    }

    /**
     * With an image, the body is the editor text plus the uploaded image, not the content
     * argument. Without one, the content argument is used as is, including the default repost
     * text.
     */
    private void postRetweetWithOptionalImage(String content, final int mode) {
        final String amount = String.format(Locale.CHINA, "%.0f", paidAskData.getAmount() * 100);
        if (!TextUtils.isEmpty(activity.getImageName())) {
            ApiManager.getInstance();
            StatusUtil.uploadImage(activity, ApiManager.getHttpClient(), activity.getImageName()).subscribe(new Action1<FileUploadResult>() {
                @Override
                public void call(FileUploadResult photoUploadResult) {
                    onImageUploaded(photoUploadResult);

                }

                public void onImageUploaded(FileUploadResult photoUploadResult) {
                    String finalContent = StatusUtil.appendImage(activity.getContentText(), photoUploadResult.getMessage(), photoUploadResult.getUrl());
                    Intent intent = StatusUtil.buildPaidRetweetIntent(activity, statusId, finalContent, String.valueOf(paidAskData.getUserId()), amount, mode);
                    activity.launchIntent(intent);
                }


            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                    onUploadFailed(throwable);
                }

                public void onUploadFailed(Throwable throwable) {
                    ToastUtils.showError(throwable);
                }

            });
        } else {
            Intent intent = StatusUtil.buildPaidRetweetIntent(activity, statusId, content, String.valueOf(paidAskData.getUserId()), amount, mode);
            activity.launchIntent(intent);
        }
    }

    public void setRetweetFlag(boolean isRetweet) {
        this.isRetweet = isRetweet;
    }

    public boolean hasPaidAsk() {
        return paidAskData != null;
    }

    /**
     * Because && binds tighter than ||, any paid ask is enough. Otherwise the mention must be
     * unanswered, not refused, and owned by the current session's id.
     */
    public boolean canAnswerPaid() {
        return paidAskData != null || paidMention != null && !paidAnswerRefused && "UNANSWERED".equals(paidMention.getState()) && AccountSession.getInstance().getTokenTime() == paidMention.getUserId();
    }

    public PaidAskData getPaidAsk() {
        return paidAskData;
    }

    public PaidMention getPaidMention() {
        return paidMention;
    }

    /**
     * Marks the session finished so destroy keeps the draft, then saves it even when autosave is
     * disabled. It either sets the draft-box tip flag (broadcasting a failure for comments) or
     * posts DraftSaveSuccessEvent(0).
     */
    public void onPostFailed(boolean shouldShowDraftBoxTip) {
        finished = true;
        saveDraft();
        if (shouldShowDraftBoxTip) {
            PreferenceHelper.setShowDraftBoxTip(true);

            if (writeType == 1) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.sollenex.android.action.commentFail"));
            }
        } else {
            EventBus.getDefault().post(new DraftSaveSuccessEvent(0));
        }
    }
    /**
     * Nothing is saved when there is no text and no image. Comments are cached by statusId and
     * comment; retweets and other types are keyed by sessionId, with their image paths joined by
     * commas.
     */
    private void saveDraft() {
        if (writeType == 1) {
            if (TextUtils.isEmpty(activity.getContentText()) && TextUtils.isEmpty(activity.getImageName())) {
                return;
            }
            CommentDraftHelper.INSTANCE.cacheNewComment(statusId, comment, activity.getContentText(), paidAskData, activity.getImageName());
        } else if (writeType == 2) {
            if (TextUtils.isEmpty(activity.getContentText()) && (activity.getImageFilePathList() == null || activity.getImageFilePathList().size() <= 0)) {
                return;
            }
            CommentDraftHelper.INSTANCE.saveRetweetDraft(activity.getContentText(), paidAskData,
                    TextFormatter.join(activity.getImageFilePathList(), ","), activity.isPrivate(),
                    retweet, sessionId);
        } else {
            if (TextUtils.isEmpty(activity.getContentText()) && (activity.getImageFilePathList() == null || activity.getImageFilePathList().size() <= 0)) {
                return;
            }
            CommentDraftHelper.INSTANCE.saveDraft(statusId, activity.getContentText(), paidAskData,
                    TextFormatter.join(activity.getImageFilePathList(), ","), activity.isPrivate(),
                    sessionId);
        }
    }

    /**
     * Stops the init subscription and the autosave timer. An unfinished session also deletes its
     * draft row.
     */
    @Override
    public void destroy() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        if (!finished)  {
            // The delete has to use the real sessionId, because the field is reset to 0 right
            // after it.
            DraftDaoClient.getInstance().delete(sessionId);
            sessionId = 0L;
        }
        if(timerSubscription!=null) {
            timerSubscription.unsubscribe();
        }
    }

    public long getStatusId() {
     return this.statusId;
    }

    public Comment getComment() {
        return this.comment;
    }


    }
