/*
 * Runs a comment or reply editor on top of PostStatusActivity, in two modes chosen by whether the
 * intent carries a comment to edit. With no such comment it opens as a compact editor in a
 * transparent window, 134dp tall, and resizes rootView itself as lines, the cursor panel and the
 * emotion panel change. onDataLoaded animates to the full layout and turns isNewComment off, after
 * which those resizing hooks return early. Drafts are Comment objects in a JSON array in
 * preferences, keyed by the replied-to comment id or else the status id. Backing out hands a draft
 * to CommentDraftHelper, submitting or publishing removes the matching entry, and
 * handleImageDeleted restores it for new comments.
 */
package com.sollenex.android.community;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.business.community.model.PaidMention;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PostCommentActivity extends PostStatusActivity {

    @BindView(R.id.editor_shadow) View editorShadowView;
    @BindView(R.id.root_container) View rootContainer;

    @BindView(R.id.enter_fullscreen) ImageView enterFullscreen;
    @BindView(R.id.send_comment) TextView sendComment;
    @BindView(R.id.mini_editor_bg) View miniEditorBackground;
    @BindView(R.id.mini_actions) View miniActions;
    @BindView(R.id.editor_wrapper) View editorWrapper;

    /**
     * True while the compact editor is showing; onDataLoaded sets it false, which turns off the
     * height hooks and lets showServiceTip through.
     */
    private boolean isNewComment = true;
    /**
     * Line count that rootView's height was last sized for; onEditorProgress measures growth and
     * shrink against it.
     */
    private int editorLines = 1;

    /**
     * Comment passed in the intent for editing; null means a new comment, which decides compact
     * mode, draft restore and back behaviour.
     */
    protected Comment editComment;

    /**
     * Height added to rootView by onEditorCursorChanged and subtracted again when start returns to
     * 0; while positive it lowers onEditorProgress's line threshold from 3 to 1.
     */
    int extraHeight = 0;

    @Override
    protected void onPreInit() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // isNewComment is derived here, so it is fixed by the intent until onDataLoaded clears it.
        editComment = getIntent().getParcelableExtra("extra_edit_comment");
        isNewComment = editComment == null;
    }

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }

    @Override
    public void reportPageOpen() {
        TrackEvent event = new TrackEvent(3100, 0);
        event.addProperty("type", "comment");
        event.addProperty("source", source);
        EventFacade.report(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void applyStatusBar(boolean hideStatusBar) {
        // Only the compact editor gets a transparent window; the light status bar applies in both
        // modes.
        if (isNewComment) {
            StatusBarUtil2.applyTransparentWindow(this, true);
        }
        StatusBarUtil2.setStatusBarLightMode(getWindow());
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // A new comment gets the compact layout; editing keeps the full layout and only colours
        // the status bar.
        if (editComment == null) {
            initActivity();
        } else {
            setStatusBarColorSet(true);
            StatusBarUtil2.setStatusBarColor(this, ResourceUtil.getThemeColor(R.attr.attr_nav_color, this));
        }
    }

    @Override
    public void restoreEditStatus() {
        if (editComment != null) {
            editor.setText(editComment.getText(), true);
            if (!TextUtils.isEmpty(editComment.getCommentPicture())) {
                ArrayList<String> list = new ArrayList<>();
                // Every "!thumb.jpg" is removed from the stored picture path, e.g.
                // "p/a.png!thumb.jpg" becomes "p/a.png".
                list.add(editComment.getCommentPicture().replace("!thumb.jpg", ""));
                editor.setImages(list);
            }
        }
    }

    @Override
    protected void refreshMenus() {
        editorMenu.hideMore();
    }

    /**
     * Sets up the compact layout: rounded dialog background, a top margin of the status bar
     * height, no action bar, a fixed height, and the shadow, mini background and mini actions
     * shown.
     */
    public void initActivity() {
        rootView.setBackground(DensityUtils.getThemeDrawable(R.attr.attr_common_dialog_white_radius, this));
        DensityUtils.setMargins(rootContainer, 0, StatusBarUtil2.getStatusBarHeight(this), 0, 0);
        setStatusBarColorSet(true);
        actionBarLayout.setVisibility(View.GONE);
        // 134dp is the starting height; the resize hooks add to and subtract from it.
        checkPickerResult((int) DensityUtils.dpToPx(134));
        DensityUtils.setPadding(rootView, 0, 0, 0, 0);
        DensityUtils.setPadding(payToAnswerHint, 10, 0, 10, 0);
        editorShadowView.setVisibility(View.VISIBLE);
        miniEditorBackground.setVisibility(View.VISIBLE);
        miniActions.setVisibility(View.VISIBLE);
        editor.setCompactLayout();
        editorMenu.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_bg_color, this));
        // enterFullscreen switches to the full layout, sendComment submits, and a tap on
        // rootContainer closes the compact editor.
        enterFullscreen.setOnClickListener(v -> onPayTipCloseClick(v));
        sendComment.setOnClickListener(v -> onServiceTipClose(v));
        rootContainer.setOnClickListener(v -> showDraftBoxTip(v));
        DensityUtils.setPadding(editorWrapper, 12, 10, 0, 0);
    }

    private void onPayTipCloseClick(View v) {
        // Switches from the compact to the full layout and reports event 3100/6.
        onDataLoaded();
        EventFacade.report(new TrackEvent(3100, 6));
    }

    private void onServiceTipClose(View v) {
        // The button is enabled by onTextLengthChanged only when there is text or an image.
        if (sendComment.isEnabled()) {
            TrackEvent event = new TrackEvent(3100, 12);
            event.addProperty("form", "mini");
            event.addProperty("type", getAnswerType());
            event.addProperty("source", source);
            EventFacade.report(event);
            submitAnswer();
        }
    }

    private void showDraftBoxTip(View v) {
        // Taps on the container close the editor only while it is compact.
        if ( isNewComment) {
            onBackPressed();
        }
    }

    /**
     * 发布，同时清空草稿
     */
    @Override
    public void submitAnswer() {
        // Draft saving is turned off on the presenter and the cached draft removed before the
        // presenter submits.
        presenter.setDraftSaveDisabled(true);
        clearCachedDraft();
        setResult(RESULT_OK);
        presenter.submit();
    }

    @Override
    public void onBackPressed() {
        // A new comment is cached as a draft and the screen closes; an edit asks before
        // discarding.
        if (editComment == null) {
            updateEditorMode();
            finish();
        } else {
            showDiscardDialog();
        }
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK; the transition is overridden after super.finish so the
        // editor slides out at the bottom.
        setResult(RESULT_OK);
        super.finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
    }

    /**
     * Fills a draft Comment from the current state; its keys match those clearCachedDraft and
     * findDraft look up.
     */
    private void broadcastAnswerComplete(Comment comment) {
        // The draft key is the replied-to comment id when replying, else the status id. clearCachedDraft
        // and findDraft match on the same key.
        Comment rid = presenter.getComment();
        if (rid != null) {
            comment.setReplyCommentId(rid.getId());
        } else {
            comment.setStatusId(presenter.getStatusId());
        }
        comment.setTimestamp(System.currentTimeMillis());
        comment.setText(getContent(false));
        // The refused flag carries freeAnswer, and restoreDraft reads it back.
        comment.setRefused(freeAnswer);
        if (presenter.getPaidAsk() != null) {
            // The paid ask is kept as JSON in the description, and restoreDraft parses it back as
            // PaidAskData.
            comment.setDescription(GsonHolder.GsonProvider.getGson().toJson(presenter.getPaidAsk()));
        }
        // Only the first image path is kept; with no images the picture is set to null, so an
        // older image is not carried over.
        if ( getImageFilePathList().size() > 0) {
            comment.setCommentPicture(getImageFilePathList().get(0));
        } else {
            comment.setCommentPicture(null);
        }
    }

    /**
     * 清空草稿
     */
    private void clearCachedDraft() {
        // A missing cache defaults to "[]", so parsing gives an empty list and nothing is written.
        // Example: replying to comment 42, the first entry with replyCommentId 42 is removed;
        // status-keyed entries are skipped, and ids of 0 never match.
        String json = PreferenceHelper.getCommentCache("[]");
        ArrayList<Comment> list = GsonHolder.GsonProvider.getGson().fromJson(json,
                new TypeToken<ArrayList<Comment>>(){}.getType());
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            Comment comment = list.get(i);
            if (presenter.getComment() != null) {
                if (comment.getReplyCommentId() > 0 && presenter.getComment() != null) {
                    if (comment.getReplyCommentId() == presenter.getComment().getId()) {
                        index = i;
                        break;
                    }
                }
            } else {
                if (comment.getStatusId() > 0 && comment.getStatusId() ==  presenter.getStatusId()) {
                    index = i;
                    break;
                }
            }
        }
        // Only the first match is removed per call, and the cache is rewritten only when something
        // was removed.
        if (index > -1) {
            list.remove(index);
            PreferenceHelper.setCommentCache(GsonHolder.GsonProvider.getGson().toJson(list));
        }
    }

    private Comment loadCachedDraft() {
        // Same default as clearCachedDraft, so an empty cache yields no draft.
        String json = PreferenceHelper.getCommentCache("[]");
        ArrayList <Comment> list = GsonHolder.GsonProvider.getGson().fromJson(json,
                new TypeToken<ArrayList<Comment>>(){}.getType());
        return findDraft(list);
    }

    /**
     * Uses the same match rule as clearCachedDraft but does not stop early, so the last matching entry
     * wins. Returns null for an empty list or no match.
     */
    private Comment findDraft(ArrayList<Comment> list) {
        Comment comment = null;
        if (list.size() > 0) {
            for (Comment temp : list) {
                if (presenter.getComment() != null) {
                    if (temp.getReplyCommentId() > 0 && presenter.getComment() != null) {
                        if (temp.getReplyCommentId() == presenter.getComment().getId()) {
                            comment = temp;
                        }
                    }
                } else {
                    if (temp.getStatusId() > 0 && temp.getStatusId() == presenter.getStatusId()) {
                        comment = temp;
                    }
                }
            }
        }
        return comment;
    }

    /**
     * 缓存草稿
     */
    private void updateEditorMode() {
        // Builds the draft from the editor's current state; it is called from onBackPressed for
        // new comments.
        Comment comment = new Comment();
        broadcastAnswerComplete(comment);
        CommentDraftHelper.INSTANCE.cacheComment(comment);
    }

    @Override
    void handleImageDeleted() {
        super.handleImageDeleted();
        // Special write types keep their own hint and skip draft restore.
        if (isSpecialWriteType())
            return;
        // A reply shows "回复@name"; an UNANSWERED paid mention whose userId equals AccountSession's
        // getTokenTime() gets the answer hint; anything else gets the default hint.
        if (presenter.getComment() != null && presenter.getComment().getUser() != null) {
            editor.setHint(String.format(Locale.CHINA, "回复@%s", presenter.getComment().getUser().getScreenName()));
        } else if (presenter.getPaidMention() != null && presenter.getPaidMention().getUserId() == AccountSession.getInstance().getTokenTime()
                && "UNANSWERED".equals(presenter.getPaidMention().getState())) {
            editor.setHint("请输入你的回复，避谈买卖建议和操作指导。");
        } else {
            editor.setHint("说说你的看法...");
        }
        // Only new comments restore a draft; an edit keeps the text restoreEditStatus set.
        if (editComment == null) {
            restoreDraft();
        }
    }

    @Override
    public void setEditorToolsVisible(boolean value) {
        // The pay-at menu is hidden when editing or when tools are hidden; nothing is shown again
        // here.
        if (editComment != null || !value) {
            editorMenu.hidePayAt();
        }
    }

    @Override
    public void onPublishSuccess() {
        // Publishing clears the draft again under the same key, after submitAnswer already removed
        // it once.
        clearCachedDraft();
    }

    private void restoreDraft() {
        // Restores freeAnswer and the paid ask first, then sends the text to parseText; success
        // uses its "parseText" field and failure falls back to the raw text, and the picture is
        // applied either way.
        Comment comment = loadCachedDraft();
        if (comment != null) {
            freeAnswer = comment.isRefused();
            presenter.setPaidAnswerRefused(freeAnswer);
            if (!TextUtils.isEmpty(comment.getDescription())) {
                PaidAskData data = GsonHolder.GsonProvider.getGson().fromJson(comment.getDescription(), PaidAskData.class);
                presenter.setPaidAskAndRefresh(data, false);
            }
            final String text = comment.getText();
            final String picture = comment.getCommentPicture();
            ApiManager.getHttpClient().parseText(text, new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    onTextParsed((JsonObject) response);
                }

                public void onTextParsed(JsonObject o) {
                    String parsedText = JsonHelper.getStringOrNull(o, "parseText");
                    applyParsedText(parsedText , picture);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    applyParsedText(text , picture);
                }
            });
        }
    }

    private void applyParsedText(String text, String picture) {
        editor.setText(text, true);
        // The line count is read 100 ms later, after the new text has been laid out.
        editor.postDelayed(() -> notifyEditorClosed(picture), 100);
    }

    private void notifyEditorClosed(String picture) {
        // Counts above 3 reset editorLines to 3 so onEditorProgress grows from there. Example: 6
        // lines restored gives editorLines 3, then onEditorProgress(6) clamps the change to 2
        // lines and sets editorLines to 6.
        int lines = editor.getEditTextLineCount();
        if (lines > 3) {
            editorLines = 3;
        }
        onEditorProgress(lines);
        if ( !TextUtils.isEmpty(picture)) {
            editor.setImages(Arrays.asList(picture));
        }
    }

    @Override
    public void applyTitleAndState(String title, String userName, PaidAskData paidAsk, PaidMention paidMention, boolean multiPaid) {
        super.applyTitleAndState(title, userName,  paidAsk, paidMention, multiPaid);
        // An unanswered paid mention addressed to the current session needs a taller editor,
        // 170dp.
        if ( paidMention != null && "UNANSWERED".equals(paidMention.getState()) &&
                AccountSession.getInstance().getTokenTime() == paidMention.getUserId()) {
            checkPickerResult((int) DensityUtils.dpToPx(170));
        }
    }

    private void checkPickerResult(int value) {
        // Sets an absolute height, dropping any earlier line or panel additions.
        rootView.getLayoutParams().height = value;
        rootView.requestLayout();
    }

    @Override
    protected void onEditorProgress(int lines) {
        // The full layout sizes itself, so only the compact editor is resized here.
        if (isNewComment == false) {
            return;
        }
        int height = editor.getEditTextLineHeight();
        // The threshold is 3 lines normally and 1 while the cursor panel's extra height is in
        // place.
        int base = extraHeight > 0 ? 1 : 3;
        if (lines > base && editorLines < lines && editorLines < 5) {
            int changed = lines - editorLines;
            if (changed > 2) {
                changed = 2;
            } else if (changed < -2) {
                changed = -2;
            }
            rootView.getLayoutParams().height += (changed * height);
            editorLines = lines;
            rootView.requestLayout();
        } else {
            // At more than 4 lines, and not growing, only the count is recorded and the height
            // stays.
            if (lines > 4) {
                editorLines = lines;
                rootView.requestLayout();
            } else {
                if (editorLines > lines && (editorLines > base)) {
                    // shrink the editor by at most two lines
                    int changed = lines - editorLines;
                    if (changed > 2) {
                        changed = 2;
                    } else if (changed < -2) {
                        changed = -2;
                    }
                    rootView.getLayoutParams().height += (changed * height);
                    editorLines = lines;
                    rootView.requestLayout();
                } else {
                    // No size change; the count is recorded so the next call compares against it.
                    editorLines = lines;
                    rootView.requestLayout();
                }
            }
        }
    }

    @Override
    protected void onEditorCursorChanged(int start, int end) {
        if (isNewComment == false) {
            return;
        }
        // The send button state is refreshed from the content length before resizing.
        int length = editor.getContentLength();
        onTextLengthChanged(length);
        // The panel adds 80dp; below 3 lines it adds the editor height plus 80dp minus 66dp
        // instead. Example at density 1 with a 100px editor: 100 + 80 - 66 = 114.
        int panelHeight = (int) DensityUtils.dpToPx(80);
        int value = panelHeight;
        if (editorLines < 3) {
            value = (int) (editor.getEditTextHeight() + panelHeight - DensityUtils.dpToPx(66));
        }
        // The added amount is stored in extraHeight so the start == 0 branch can remove it; with 4
        // or more lines that branch removes 80dp instead.
        if (start > 0 && end == 0) {
            rootView.getLayoutParams().height += value;
            extraHeight = value;
        } else if (start == 0) {
            if (editorLines >= 1 && editorLines < 4) {
                rootView.getLayoutParams().height -= extraHeight;
            } else {
                rootView.getLayoutParams().height -= panelHeight;
            }
            extraHeight = 0;
            editor.collapseImageGrid();
        }
        rootView.requestLayout();
    }

    @Override
    protected void showEmotionPanel() {
        // super runs in both modes; only the compact editor grows by the panel's layout height,
        // measured from rootView's current size.
        super.showEmotionPanel();
        if (isNewComment == false) {
            return;
        }
        rootView.getLayoutParams().height = rootView.getMeasuredHeight() + emotionWidget.getLayoutParams().height;
        rootView.requestLayout();
    }

    @Override
    protected void hideEmotionPanel() {
        super.hideEmotionPanel();
        if (isNewComment == false) {
            return;
        }
        // Shrinks by the panel's measured height, after super has hidden it.
        rootView.getLayoutParams().height = rootView.getMeasuredHeight() - emotionWidget.getMeasuredHeight();
        rootView.requestLayout();
    }

    @Override
    protected void onDataLoaded() {
        // Leaves compact mode for good; the resize hooks return early from here on and service
        // tips show.
        isNewComment = false;
        super.onDataLoaded();
        rootView.setBackground(DensityUtils.getThemeDrawable(R.attr.attr_bg_color, this));
        DensityUtils.setPadding(payToAnswerHint, 16, 0, 16, 0);
        actionBarLayout.setVisibility(View.VISIBLE);
        editorShadowView.setVisibility(View.GONE);
        DensityUtils.setMargins(rootView, 0, (int) ResourceUtil.getDimension(R.dimen.custom_action_bar_height), 0, 0);
        updateRetweetMenu(!presenter.canAnswerPaid());
        DensityUtils.setPadding(editorWrapper, 0,0,0,0);
        editorMenu.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_tool_bar_bg, this));
        // The container height is read before the animations start; rootView animates from its
        // current height to it.
        int rootHeight = findViewById(R.id.root_container).getHeight();
        miniActions.setVisibility(View.INVISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        // Three 500ms animations run together: rootView's height, miniActions' width down to 0,
        // and the mini background's alpha down to 0.
        animatorSet.playTogether(createHeightAnimator(rootHeight),
                isPaidAskEnabled(),
                updateSendButton()
        );
        animatorSet.start();
        editor.setFullLayout();
        StatusBarUtil2.setStatusBarColor(this, ResourceUtil.getThemeColor(R.attr.attr_nav_color, this));
        StatusBarUtil2.setStatusBarLightMode(getWindow());
    }

    @Override
    protected void onTextLengthChanged(int length) {
        super.onTextLengthChanged(length);
        // With no text and no image the button is disabled in the empty style; otherwise it is
        // enabled in the paid or normal style, depending on canAnswerPaid.
        if (length <= 0 && getImageFilePathList().size() <= 0) {
            StatusUtil.applyState(StatusUtil.STATE_EMPTY, sendComment, this);
            sendComment.setEnabled(false);
        } else {
            StatusUtil.applyState(presenter.canAnswerPaid() ? StatusUtil.STATE_PAID : StatusUtil.STATE_NORMAL, sendComment, this);
            sendComment.setEnabled(true);
        }
    }

    @Override
    public void showServiceTip(String text) {
        // Service tips are suppressed while the compact editor shows.
        if (isNewComment == false) {
            super.showServiceTip(text);
        }
    }

    private ValueAnimator createHeightAnimator(int endValue) {
        ValueAnimator valueAnim = ValueAnimator.ofInt(rootView.getHeight(), endValue);
        valueAnim.setDuration(500);
        valueAnim.setInterpolator(new DecelerateInterpolator());
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                rootView.getLayoutParams().height = value;
                // On the last frame the height becomes MATCH_PARENT, so rootView then follows its
                // parent instead of a fixed pixel value.
                if (value == endValue) {
                    rootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                rootView.requestLayout();
            }
        });
        return valueAnim;
    }

    private ValueAnimator isPaidAskEnabled() {
        ValueAnimator valueAnim = ValueAnimator.ofInt(miniActions.getWidth(), 0);
        valueAnim.setDuration(500);
        valueAnim.setInterpolator(new DecelerateInterpolator());
        valueAnim.addUpdateListener(animation -> updateActionsWidth(animation));
        return valueAnim;
    }

    private void updateActionsWidth(ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();
        miniActions.getLayoutParams().width = value;
        miniActions.requestLayout();
        // At width 0 the actions are set to GONE, so they no longer take part in layout.
        if ( value == 0) {
            miniActions.setVisibility(View.GONE);
        }
    }

    private ValueAnimator updateSendButton() {
        ValueAnimator valueAnim = ValueAnimator.ofFloat(1, 0);
        valueAnim.setDuration(500);
        valueAnim.setInterpolator(new DecelerateInterpolator());
        valueAnim.addUpdateListener(animation -> updateBackgroundAlpha(animation));
        return valueAnim;
    }

    private void updateBackgroundAlpha(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        miniEditorBackground.setAlpha(value);
        // At alpha 0 the background is set to GONE.
        if (value == 0) {
            miniEditorBackground.setVisibility(View.GONE);
        }
    }

}
