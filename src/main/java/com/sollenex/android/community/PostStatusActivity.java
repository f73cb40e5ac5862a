/*
 * Composes a new status, repost or answer in a rich-text editor that has an image grid, an emoji
 * panel and a menu bar. The menu buttons launch search and picker screens, and onActivityResult
 * feeds each result back into the editor by its request code. Setup waits until app initialization
 * is done, then reads the launch extras. The main extra is an integer write type, defaulting to 3,
 * which decides the image limit, the menu buttons, the privacy switch, the image grid and the pay
 * features. Submission, draft restore and saving, and paid-ask state go through
 * PostStatusPresenter. Outcomes go out as local broadcasts, including one whose action is the
 * JSBridge extra, and leaving with unsaved content goes through a discard or save-draft prompt.
 */
package com.sollenex.android.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.rensara.design.dialog.ListItem;
import com.rensara.design.dialog.SnowballListBottomSheet;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.message.MessageBus;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.InitCompleteEvent;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.UserPrivilegePrefs;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.KeyboardAdjustHelper;
import com.sollenex.android.base.util.MessageCallback;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.service.ServiceTipHelper;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.common.splash.SplashActivity;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.business.community.model.PaidMention;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.post.PostUserSearchActivity;
import com.sollenex.android.community.presenter.PostStatusPresenter;
import com.sollenex.android.community.widget.CommentPrivatePublicSwitchView;
import com.sollenex.android.community.widget.EmotionWidget;
import com.sollenex.android.community.widget.PostStatusTips;
import com.sollenex.android.community.widget.SNBEditor;
import com.sollenex.android.community.widget.SNBEditorMenu;
import com.sollenex.android.community.widget.SNBEditorMoreActionMenu;
import com.sollenex.android.community.widget.SNBEditorTextStyleMenu;
import com.sollenex.android.community.home.event.ShowEvent;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.data.draft.local.manager.DraftBoxManager;
import com.sollenex.android.stockmodule.stockdetail.helper.KeyboardHeightWatcher;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import rx.android.content.ContentObservable;

/**
 * The inherited presenter field is cast to PostStatusPresenter at each use. Fields bound with
 * BindView stay null until initActivity runs ButterKnife.bind, and that can wait for app
 * initialization, so paths that may run earlier check editor for null first.
 */
public class PostStatusActivity extends MVPBaseActivity<PostStatusPresenter> implements MessageCallback {

    protected String[] draftValues = new String[] {"", "", "", "", "", "", ""};
    @BindView(R.id.editor_text_style)
    SNBEditorTextStyleMenu textStyleMenu;
    @BindView(R.id.editor_more_action)
    SNBEditorMoreActionMenu moreAction;
    @BindView(R.id.rl_pay_at_author_tips)
    RelativeLayout payTip;
    @BindView(R.id.iv_close_tip)
    ImageView closePayTip;
    @BindView(R.id.private_public_view)
    CommentPrivatePublicSwitchView privatePublicSwitchView;
    @BindView(R.id.editor_menu)
    SNBEditorMenu editorMenu;
    @BindView(R.id.emotion_widget)
    EmotionWidget emotionWidget;
    @BindView(R.id.editor_draft_box_tip)
    ImageView draftBoxTip;
    @BindView(R.id.status_actions)
    PostStatusTips statusActions;
    @BindView(R.id.editor_service_close)
    ImageView serviceCloseTipIcon;
    @BindView(R.id.editor_service_text)
    TextView serviceTipText;
    @BindView(R.id.editor_service_container)
    RelativeLayout serviceTipContainer;
    protected ViewGroup rootView;
    protected RelativeLayout actionBarLayout;
    protected TextView payToAnswerHint;
    protected SNBEditor editor;
    /**
     * Launch mode from extra_write_type, default 3. Types 3, 5 and 7 count as special: they get
     * the topic button and a more menu that can hold the pay button. Type 2 carries a retweet and
     * may send with empty content. Types 1, 2, 4 and 6 are capped at one image.
     */
    protected int writeType;
    /**
     * Set from the answer-type popup; initAnswerTypeMenu reads it when the popup is first built to
     * highlight the free option.
     */
    protected boolean freeAnswer;
    protected String source;
    /**
     * Last privacy choice. refreshMenus hides the pay button while it is true, and
     * updatePrivacyView pushes it back into the switch view.
     */
    private boolean isPrivate;
    private RelativeLayout animLayout;
    private RelativeLayout payToAnswerHintLayout;
    private View backButton;
    private TextView sendButton;
    private LinearLayout titleContainer;
    private PopupWindow answerTypePopup;
    private AutoResizeTextView titleView;
    /**
     * Status from extra_edit_status. When non-null, an existing post is being edited: the pay
     * button is hidden, the privacy switch is put in edit mode, and back press offers discard
     * instead of a draft.
     */
    private Status editStatus;

    /**
     * Created in initActivity; delivers delayed what-codes to onMessage, where 114 hides the
     * service tip and 120 opens the image picker.
     */
    private WeakHandler<PostStatusActivity> messageHandler;
    /**
     * Set in onCreate; finish reports the open time as now minus this value, in milliseconds.
     */
    private long startTime;

    /**
     * Goes through createPresenter, which constructs a new PostStatusPresenter on each call.
     */
    public Presenter getPresenter() {
        return createPresenter();
    }

    /**
     * If app initialization is not yet done, all view setup waits for an InitCompleteEvent on the
     * message bus. addDisposable ties that subscription to the activity. Until the event arrives,
     * editor and the bound views are null, which is why onBackPressed, finish and onPause test
     * editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        if (!AppInitializer.initialized) {
            addDisposable(MessageBus.INSTANCE
                    .observe(InitCompleteEvent.class)
                    .subscribe(this::onAccountReady));
        } else {
            initActivity();
        }
    }

    private void onAccountReady(InitCompleteEvent event) throws Exception {
        initActivity();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Skip the override configuration on API 21 and 22
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Order matters here. onPreInit runs before the layout is set. ButterKnife.bind must come
     * before bindViews, which uses the bound menus. The intent extras and maxImageCount must be
     * read before bindViews, because initEditor passes them to the editor.
     */
    private void initActivity() {
        this.getSupportActionBar().hide();

        onPreInit();

        setContentView(R.layout.cmy_write_status_new);

        ButterKnife.bind(this);

        // The default of 3 falls in the special group, so a launch without this extra gets the
        // topic button and the more menu.
        writeType = getIntent().getIntExtra("extra_write_type", 3);
        source = getIntent().getStringExtra("extra_from");
        forbiddenRetweet = getIntent().getBooleanExtra("extra_forbidden_retweet", false);
        editStatus = getIntent().getParcelableExtra("extra_edit_status");

        // Example: writeType 1, 2, 4 or 6 lets the editor and picker take one image, while the
        // default 3 keeps the limit of 9.
        if (writeType == 1 || writeType == 2 || writeType == 4 || writeType == 6) {
            maxImageCount = 1;
        }
        bindViews();

        messageHandler = new WeakHandler<>(this);

        KeyboardAdjustHelper.assistActivity(this, false);

        // These extras open the picker or the topic search straight away. If that first pick is
        // cancelled while the editor is still empty, checkPickerResult closes the screen.
        if (getIntent().getBooleanExtra("extra_pick_image", false)) {
            openImagePicker();
        }
        if (getIntent().getBooleanExtra("extra_post_topic", false)) {
            openTopicSearch(false);
        }
        reportPageOpen();

        // Each time the soft keyboard appears the emoji panel is closed, so the panel does not
        // stay open under the keyboard.
        KeyboardHeightWatcher.listen(this, new KeyboardHeightWatcher.KeyboardHeightListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                hideEmotionPanel();
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {

            }
        });
    }

    /**
     * Page-open event 3100/0, tagged with the source extra. Every event in this class uses id 3100
     * with a second number per action.
     */
    public void reportPageOpen() {
        TrackEvent event = new TrackEvent(3100, 0);
        event.addProperty("type", "status");
        event.addProperty("source", source);
        EventFacade.report(event);
    }

    /**
     * When initialized, the menus are rebuilt because refreshMenus rereads the draft count and
     * paid-answer state. On API 23 and below a fake editor is shown, then hidden one second later
     * on the main worker; onPause shows it too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AppInitializer.initialized) {
            addDisposable(MessageBus.INSTANCE
                    .observe(InitCompleteEvent.class)
                    .subscribe(this::onAccountChanged));
        } else {
            refreshMenus();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                editor.showFakeEditor();
                RxSchedulers.mainWorker.schedule(() -> {
                    editor.hideFakeEditor();
                }, 1, TimeUnit.SECONDS);
            }
        }
    }

    private void onAccountChanged(InitCompleteEvent event) throws Exception {
        refreshMenus();
    }

    protected boolean forbiddenRetweet = false;

    /**
     * Image cap passed to the editor and the picker. initActivity lowers it to 1 before initEditor
     * reads it.
     */
    private int maxImageCount = 9;

    /**
     * Looks up the action bar views, sets up the editor, then wires the buttons. Mode, menu and
     * privacy updates come after that because they read writeType and the editor. handleSendIntent
     * runs last, since loading a shared image needs the editor.
     */
    protected void bindViews() {
        rootView = findViewById(R.id.root_view);
        actionBarLayout = findViewById(R.id.rl_write_status_action_bar);
        payToAnswerHint = findViewById(R.id.tv_pay_to_answer_hint);
        animLayout = findViewById(R.id.rl_anim_layout);
        payToAnswerHintLayout = findViewById(R.id.rl_pay_to_answer_hint_layout);
        backButton = findViewById(R.id.rl_action_back);
        sendButton = findViewById(R.id.tv_action_send);
        titleView = findViewById(R.id.tv_action_bar_title_1);
        titleContainer = findViewById(R.id.action_bar_title);
        initEditor();
        backButton.setOnClickListener(v -> {
            editor.hideKeyboard();
            onBackPressed();
        });
        // The send tap reports 3100/12 with the answer type and source, then hands off to the
        // presenter.
        sendButton.setOnClickListener(v -> {
            TrackEvent event = new TrackEvent(3100, 12);
            event.addProperty("form", "full");
            event.addProperty("type", getAnswerType());
            event.addProperty("source", source);
            EventFacade.report(event);
            submitAnswer();
        });
        payToAnswerHint.setOnClickListener(v -> showAnswerTypeMenu());
        updateEditorMode();
        updateMenuButtons();
        updatePrivacyView();

        editorMenu.setOnMenuClickListener(menuListener);
        editorMenu.setForbiddenRetweet(forbiddenRetweet);

        editorMenu.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_tool_bar_bg, this));

        refreshMenus();

        textStyleMenu.setAnchorView(editorMenu.getImageButton());
        emotionWidget.setEmotionClickListener(emotionListener);

        handleSendIntent();
    }

    public void setRetweetStatus(Status status) {
        editor.showOrigin(status, this);
    }

    /**
     * The image cap is set before clearing, so the grid starts empty with the right limit. For
     * writeType 2, a retweet from extra_retweet_status is shown unless the JSBridge extra is
     * present. Every other type hides the origin block.
     */
    private void initEditor() {
        editor = findViewById(R.id.editor);
        editor.setMaxImageCount(maxImageCount);
        editor.clearImages();
        boolean isJsBridge = false;
        if (writeType == 2) {
            isJsBridge = getIntent().getStringExtra("JSBridge") != null;
            Status retweet = getIntent().getParcelableExtra("extra_retweet_status");

            // 从js发布分享链接，不需要走这个逻辑
            if (!isJsBridge && retweet != null) {
                setRetweetStatus(retweet);
            }
        } else {
            editor.hideOrigin();
        }

        // Touches on the editor's scroll view close the more-actions menu.
        editor.setOnScrollViewTouchListener(this::onEditorTouch);

        // The focus, blur and tap callbacks open the user, stock and topic searches, with request
        // codes 1002, 1003 and 1001; onActivityResult inserts what they return. The other
        // callbacks keep the send button, the paid ask and the image grid in step with the
        // content.
        editor.setEditorActionListener(new SNBEditor.EditorActionListener() {
            @Override
            public void onEditorFocused() {
                openUserSearch(false);
            }

            @Override
            public void onEditorBlurred() {
                openStockSearch(false);
            }

            @Override
            public void onEditorTapped() {
                openTopicSearch(false);
            }

            @Override
            public void onDragTipHidden() {
                // Hides the emoji panel 10 ms later on the main worker rather than at once, and
                // only when it is showing.
                if (emotionWidget.getVisibility() == View.VISIBLE) {
                    RxSchedulers.mainWorker.schedule(this::hideEmotionPanelDeferred, 10, TimeUnit.MILLISECONDS);
                }
            }

            private void hideEmotionPanelDeferred() {
                hideEmotionPanel();
            }

            @Override
            public void onImageDeleted() {
                handleImageDeleted();
            }

            @Override
            public void onTextInserted(String content) {
                updateSendButton();
                onTextLengthChanged(content.length());
            }

            @Override
            public void onImageCountChanged(int count) {
                // Integer division, so a count of 44 reports 2 and 43 reports 1 to
                // onEditorProgress, which is an empty hook here.
                count /= 22;
                onEditorProgress(count);
            }

            // Any content change drops the presenter's paid ask.
            @Override
            public void onContentChanged() {
                ((PostStatusPresenter) presenter).clearPaidAsk();
            }

            @Override
            public void onImageAdded(int length, int max) {
                onEditorCursorChanged(length, max);
                updateSendButton();
                // When the count reaches zero the grid mode is applied again, so the grid's
                // visibility follows writeType.
                if (length == 0) {
                    updateEditorMode();
                }
            }
        });
    }

    /**
     * Returns false so the touch still reaches the scroll view; closing the more menu is only a
     * side effect.
     */
    private boolean onEditorTouch(View v, MotionEvent ev) {
        if (moreAction != null && moreAction.isShowing()) {
            moreAction.hide();
        }
        return false;
    }

    /** The editor is ready (SNBEditor reports it as onImageDeleted): the presenter fills it. */
    void handleImageDeleted() {
        ((PostStatusPresenter) presenter).setupView();
    }

    /**
     * Fills the editor from editStatus: the text with its format kept, the retweeted status, and
     * the images from the comma-separated pic field with each '!thumb.jpg' marker removed. For
     * example, 'a.jpg!thumb.jpg,b.jpg!thumb.jpg' gives a.jpg and b.jpg. Does nothing when not
     * editing.
     */
    public void restoreEditStatus() {
        Status status = editStatus;
        if (status != null) {
            editor.setText(status.getText(), true);
            if (editStatus.getRetweetedStatus() != null) {
                setRetweetStatus(editStatus.getRetweetedStatus());
            }
            if (!TextUtils.isEmpty(editStatus.getPic())) {
                ArrayList<String> paths = new ArrayList<>();
                String[] pics = editStatus.getPic().split(",");
                for (int index = 0; index < pics.length; index++) {
                    paths.add(pics[index].replace("!thumb.jpg", ""));
                }
                editor.setImages(paths);
            }
        }
    }

    public String getAnswerType() {
        String answerType = "";
        PaidAskData paidAsk = ((PostStatusPresenter) presenter).getPaidAsk();
        switch (writeType) {
            case 3:
            case 5:
                if (paidAsk != null) {
                    answerType = "";
                }
                break;
            case 1:
            case 6:
                answerType = "";
                break;
            case 7:
                answerType = "";
                break;
            case 2:
                answerType = "";
                break;
        }
        return answerType;
    }

    /**
     * Hands the source extra to the presenter as mention text before submitting.
     */
    protected void submitAnswer() {
        ((PostStatusPresenter) presenter).setMentionText(source);
        ((PostStatusPresenter) presenter).submit();
    }

    /**
     * Chooses the send button's look. Text, images or writeType 2, which may send empty, give
     * STATE_PAID or STATE_NORMAL; otherwise the result is STATE_PAID_EMPTY or STATE_EMPTY.
     * getContentText trims and strips newlines, so '  \n' with no images under writeType 3 counts
     * as empty and the button is disabled.
     */
    private void updateSendButton() {
        int length = getContentText().length();
        int imageCount = getImageFilePathList().size();
        int sendState;
        if ((length > 0 || imageCount > 0) || (writeType == 2)) {
            sendState = ((PostStatusPresenter) presenter).canAnswerPaid() ? StatusUtil.STATE_PAID : StatusUtil.STATE_NORMAL;
        } else {
            sendState = ((PostStatusPresenter) presenter).canAnswerPaid() ? StatusUtil.STATE_PAID_EMPTY : StatusUtil.STATE_EMPTY;
        }
        boolean enableSendButton = length > 0 || editor.getImageCount() > 0 || writeType == 2;
        sendButton.setEnabled(enableSendButton);
        StatusUtil.applyState(sendState, sendButton, this);
    }

    /**
     * A post allows one paid ask. If there is none yet, user search opens in mode 1 with the
     * current paid-to user preselected, and request 1004 brings back the chosen PaidAskData.
     */
    private void onPayToAskClick() {
        moreAction.hide();
        if (((PostStatusPresenter) presenter).hasPaidAsk()) {
            ToastUtils.showToast(R.string.only_select_one_to_pay);
        } else {
            //打开用户搜索
            PostUserSearchActivity.startForResultWithUser(PostStatusActivity.this, 1,
                    ((PostStatusPresenter) presenter).getPaidToUser(), 1004);
            EventFacade.report(new TrackEvent(3100, 19));
        }
    }

    /**
     * Most actions close the more menu before opening a search or panel and report a 3100 event.
     * The repost toggle only sets the presenter's retweet flag.
     */
    private SNBEditorMenu.MenuClickListener menuListener = new SNBEditorMenu.MenuClickListener() {

        @Override
        public void onPayAtClick() {
            onPayToAskClick();
        }

        @Override
        public void onAtClick(boolean needInput) {
            moreAction.hide();
            openUserSearch(needInput);
            EventFacade.report(new TrackEvent(3100, 8));
        }

        @Override
        public void onStockClick(boolean needInput) {
            moreAction.hide();
            openStockSearch(needInput);
            EventFacade.report(new TrackEvent(3100, 9));
        }

        @Override
        public void onImageClick() {
            moreAction.hide();
            // With the watermark setting on, a permission check runs first, but the picker opens
            // whether the permission is granted or denied. With the setting off, the picker opens
            // directly.
            if (PreferenceHelper.isWaterMarkEnabled(ResourceUtil.getString(R.string.key_water_mark))) {
                ImageLoader.checkPermission(PostStatusActivity.this, new ImageLoader.Callback() {
                    @Override
                    public void onGranted() {
                        openImagePicker();
                    }

                    @Override
                    public void onDenied() {
                        openImagePicker();
                    }
                });
            } else {
                openImagePicker();
            }

            EventFacade.report(new TrackEvent(3100, 7));
        }

        @Override
        public void onEmojiClick() {
            moreAction.hide();
            // Toggles the panel. If it is hidden, the keyboard closes and the panel is posted to
            // show 100 ms later. If it is showing, the keyboard returns and the panel closes.
            if (emotionWidget.getVisibility() == View.GONE) {
                editor.hideKeyboard();
                editorMenu.setEmojiButtonSelected(true);
                emotionWidget.postDelayed(this::showEmotionPanelLater, 100);
                EventFacade.report(new TrackEvent(3100, 10));
            } else {
                editor.showKeyboard();
                hideEmotionPanel();
            }
        }

        private void showEmotionPanelLater() {
            showEmotionPanel();
        }

        @Override
        public void onRepostClick(boolean checked) {
            ((PostStatusPresenter) presenter).setRetweetFlag(checked);
        }

        @Override
        public void onMoreClick() {
            // An open emoji panel is swapped back for the keyboard before the more menu toggles.
            if (emotionWidget.getVisibility() == View.VISIBLE) {
                hideEmotionPanel();
                editor.showKeyboard();
            }
            moreAction.toggle();
            EventFacade.report(new TrackEvent(3100, 16));
        }

        @Override
        public void onTopicClick() {
            openTopicSearch(false);
        }
    };

    protected void showEmotionPanel() {
        emotionWidget.setVisibility(View.VISIBLE);
    }

    /**
     * Also clears the emoji button's selected look, so each path that closes the panel keeps the
     * menu button in step.
     */
    protected void hideEmotionPanel() {
        emotionWidget.setVisibility(View.GONE);
        editorMenu.setEmojiButtonSelected(false);
    }

    /**
     * Emoji taps insert into the hybrid editor and report 3100/20; the delete key removes text
     * there.
     */
    private EmotionWidget.EmotionClickListener emotionListener = new EmotionWidget.EmotionClickListener() {
        @Override
        public void onEmotionClick(String pic) {
            editor.getHybridEditor().insertEmoji(pic);
            EventFacade.report(new TrackEvent(3100, 20));
        }

        @Override
        public void onDeleteClick() {
            editor.getHybridEditor().deleteText();
        }
    };

    /**
     * Starts topic search for request 1001, passing needInput as extra_has_input_first_char. A
     * cancelled first result can close the screen; see checkPickerResult.
     */
    public void openTopicSearch(boolean needInput) {
        moreAction.hide();
        Intent intent = new Intent(this, TopicSearchActivity.class);
        intent.putExtra("extra_has_input_first_char", needInput);
        startActivityForResult(intent, 1001);
        EventFacade.report(new TrackEvent(3100, 3));
    }

    /**
     * User search in mode 0 with the needInput flag; request 1002 inserts the chosen user as a
     * mention.
     */
    private void openUserSearch(boolean needInput) {
        PostUserSearchActivity.startForResultWithFlag(PostStatusActivity.this, 0,
                needInput, 1002);
    }

    /**
     * Request 1003 returns a Stock parcel, which is then inserted into the editor.
     */
    private void openStockSearch(boolean needInput) {
        Intent intent = new Intent(this, SearchStockCubeActivity.class);
        intent.putExtra("extra_has_input_first_char", needInput);
        startActivityForResult(intent, 1003);
    }

    /**
     * Called from both the privacy switch view and the more menu. Sets the title icon, then reruns
     * the menu, privacy and more-menu setup, because the pay button and the switch depend on
     * isPrivate. Reports 3100/4.
     */
    public void onPrivacyChanged(boolean isPrivate) {
        this.isPrivate = isPrivate;
        if (isPrivate) {
            Drawable drawable = ResourceUtil.getThemeDrawable(R.attr.attr_icon_editor_private, getTheme());
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        updateMenuButtons();
        updatePrivacyView();
        moreAction.setPrivate(isPrivate);
        refreshMenus();
        EventFacade.report(new TrackEvent(3100, 4));
    }

    /**
     * The switch shows only for writeType 3 while paid answering is off; its listener is attached
     * again on each call.
     */
    private void updatePrivacyView() {
        privatePublicSwitchView.setPrivate(this.isPrivate);
        privatePublicSwitchView.setVisibility(writeType == 3 && !isPaidAskEnabled() ? View.VISIBLE : View.GONE);
        privatePublicSwitchView.setEdit(editStatus != null);
        privatePublicSwitchView.setOnPrivacyStateChangeListener(this::onPrivacyChanged);
    }

    /**
     * The image grid shows for every type except 2, 3, 5 and 7. For example, types 1, 4 and 6 get
     * a grid capped at one image.
     */
    private void updateEditorMode() {
        if (writeType != 2 && !isSpecialWriteType()) {
            editor.showImageGrid();
        } else {
            editor.hideImageGrid();
        }
    }

    /**
     * Special types get the topic button instead of pay-at; the other types get the reverse.
     */
    protected void updateMenuButtons() {
        if (isSpecialWriteType()) {
            editorMenu.showTopic();
            editorMenu.hidePayAt();
        } else {
            editorMenu.hideTopic();
            editorMenu.showPayAt();
        }
    }

    protected boolean isSpecialWriteType() {
        return writeType == 3 || writeType == 5 || writeType == 7;
    }

    /**
     * isHidden true brings back all menu buttons; false hides only the repost button.
     */
    public void updateRetweetMenu(boolean isHidden) {
        if (isHidden) {
            editorMenu.showAllButtons();
        } else {
            editorMenu.hideRepost();
        }
    }

    /**
     * Chooses one of three more-menu setups. Special types always show the more button and the
     * draft-box entry even at zero drafts, and show the pay button only for a public, new post
     * that is not type 7. Other types hide the more button when there are no drafts and no privacy
     * entry. Otherwise they show it without a pay button; for example, writeType 1 with two drafts
     * takes that last branch.
     */
    protected void refreshMenus() {
        boolean hasStatusNotice = DraftBoxManager.getInstance().getDraftCount() > 0L;
        boolean isEnabled = isPaidAskEnabled();
        boolean showPrivacy = writeType == 5 && !isEnabled;

        if (isSpecialWriteType()) {
            editorMenu.showMore();
            moreAction.setShowPrivacy(false);
            moreAction.setShowDraftBoxWhenZero(true);

            if (!isPrivate && writeType != 7 && editStatus == null) {
                moreAction.showPayButton();
            } else {
                moreAction.hidePayButton();
            }
            moreAction.setOnPayToAskListener(PostStatusActivity.this::onPayToAskClick);
            moreAction.setAnchorView(editorMenu.getMoreButton());
            // The draft tip is posted to the menu view's queue, so the anchor's screen position is
            // read after the current UI work.
            moreAction.post(this::showDraftTipLater);
        } else if (!hasStatusNotice && !showPrivacy) {
            editorMenu.hideMore();
        } else {
            editorMenu.showMore();
            moreAction.setOnPrivacyStateChangeListener(this::onPrivacyChanged);
            moreAction.setShowPrivacy(showPrivacy);
            moreAction.setShowDraftBoxWhenZero(false);
            moreAction.hidePayButton();
            moreAction.setAnchorView(editorMenu.getMoreButton());
            moreAction.post(this::showDraftTipLaterAlt);
        }
    }

    private void showDraftTipLater() {
        showDraftBoxTip(editorMenu.getMoreButton());
    }

    private void showDraftTipLaterAlt() {
        showDraftBoxTip(editorMenu.getMoreButton());
    }

    /**
     * False while no presenter is attached.
     */
    private boolean isPaidAskEnabled() {
        return presenter != null && ((PostStatusPresenter) presenter).canAnswerPaid();
    }

    /**
     * Skipped when the anchor is gone. The drawable is picked by write type, but the tip appears
     * only once, guarded by the show_editor_draft_tip flag, and it hides itself after 3000 ms.
     */
    private void showDraftBoxTip(View view) {
        if (view.getVisibility() == View.GONE) return;
        boolean alreadyShowed = UserPrivilegePrefs.getPrivilegeBoolean(this, "show_editor_draft_tip", false);
        if (isSpecialWriteType()) {
            draftBoxTip.setImageDrawable(ResourceUtil.getDrawable(R.drawable.editor_draft_box_tip_new));
        } else {
            draftBoxTip.setImageDrawable(ResourceUtil.getDrawable(R.drawable.editor_draft_box_tip));
        }
        if (!alreadyShowed) {
            draftBoxTip.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int buttonWidth = view.getMeasuredWidth();
            // Centers the tip's tail on the button. On a 1080 px screen with the button at x 900
            // and 120 px wide, at density 3: 1080 - 900 - 60 - 81 = 39 px.
            int rightMargin = (int) (DensityUtils.getScreenWidth(this) - location[0] - buttonWidth / 2 - DensityUtils.dpToPx(27));
            int bottomMargin = (int) DensityUtils.dpToPx(44);
            DensityUtils.setViewMargins(draftBoxTip, 0, 0, rightMargin, bottomMargin);
            UserPrivilegePrefs.setPrivilegeBoolean(this, "show_editor_draft_tip", true);
            RxSchedulers.mainWorker.schedule(this::hideDraftTip, 3000, TimeUnit.MILLISECONDS);
        }
    }

    private void hideDraftTip() {
        draftBoxTip.setVisibility(View.GONE);
    }

    /**
     * Puts the image from EXTRA_STREAM into the editor. Any failure, including a missing stream
     * extra, is logged and leaves the editor unchanged. Returns null as its Unit result for the
     * permission helper's lambda.
     */
    private Unit loadSharedImage() {
        try {
            Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            String path = "";
            if (uri.toString().startsWith("file://")) {
                path = uri.toString().substring(7);
                // Paths inside the app's own data directory are dropped.
                if (isInsideAppDataDir(path)) {
                    path = "";
                }
            } else if (uri.toString().startsWith("content://")) {
                // Content URIs are decoded to a bitmap and saved as a new JPEG in the image cache,
                // named by the current time in milliseconds.
                path = PicUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + ".JPEG";
                PicUtil.saveBitmap(path, BitmapFactory.decodeStream(getContentResolver().openInputStream(uri)), 0,
                        false);
            } else {
                // Other schemes are resolved through the _data column of the query's first row.
                String[] projection = {"_data"};
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    cursor.moveToNext();
                    cursor.close();
                }
                if (isInsideAppDataDir(path)) {
                    path = "";
                }
            }
            if (!TextUtils.isEmpty(path)) {
                editor.setImages(Arrays.asList(new String[]{path}));
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
        return null;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the check.
     * The separator suffix stops a sibling directory whose name only starts with the data dir name
     * from matching. An empty path counts as outside. A path that cannot be made canonical counts
     * as inside, so the caller drops it.
     */
    private boolean isInsideAppDataDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Acts only on ACTION_SEND launches. A logged-out user is sent to the splash screen with a
     * cleared task and this screen finishes. A local CANCEL_LOGIN broadcast also closes it. The
     * shared image is loaded through the storage permission helper's callback.
     */
    private void handleSendIntent() {
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            if (!AccountSession.getInstance().isLoggedIn()) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setPackage(getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            addSubscription(ContentObservable.fromLocalBroadcast(this,
                    new IntentFilter("com.sollenex.android.intent.action.CANCEL_LOGIN")).subscribe(new DefaultSubscriber() {
                @Override
                public void onNext(Object value) {
                    onCancelLogin((Intent) value);
                }

                public void onCancelLogin(Intent intent) {
                    PostStatusActivity.this.finish();
                }
            }));
            new StoragePermissionHelper().request(this, () -> loadSharedImage());
        }
    }

    /**
     * Non-empty text is either parsed by the server first or set as is. Empty text just shows the
     * empty send state, except when paid answering is on or writeType is 2.
     */
    public void setEditorText(CharSequence text, boolean needParse, boolean keepFormat) {
        if (!TextUtils.isEmpty(text)) {
            String content = text.toString();
            if (needParse) {
                parseAndSetText(content, keepFormat);
            } else {
                editor.setText(content, keepFormat);
            }
        } else if (!((PostStatusPresenter) presenter).canAnswerPaid() && writeType != 2) {
            StatusUtil.applyState(StatusUtil.STATE_EMPTY, sendButton, this);
        }
    }

    /**
     * Sends the text to the parseText API and shows the response's 'parseText' field. On error the
     * raw text is shown instead, so the editor gets filled either way.
     */
    private void parseAndSetText(String text, boolean keepFormat) {
        ApiManager.getHttpClient().parseText(text, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                onParsed((JsonObject) response);
            }

            public void onParsed(JsonObject object) {
                editor.setText(JsonHelper.getStringOrNull(object, "parseText"), keepFormat);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                editor.setText(text, keepFormat);
            }
        });
    }

    public void insertText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            editor.getHybridEditor().insertText(text.toString());
        }
    }

    /**
     * Keeps the menu's repost check and the presenter's retweet flag equal.
     */
    private void updateRepostState(boolean checked) {
        editorMenu.setRepostChecked(checked);
        ((PostStatusPresenter) presenter).setRetweetFlag(checked);
    }

    /**
     * With no symbol text a single title line is used; otherwise the two-line container shows the
     * status text over the symbol.
     */
    public void applyTitleAndState(String statusText, String symbolText, PaidAskData paidAskData, PaidMention paidMention, boolean forbiddenRetweet) {
        if (TextUtils.isEmpty(symbolText)) {
            titleView.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.GONE);
            titleView.setText(statusText);
        } else {
            titleView.setVisibility(View.GONE);
            titleContainer.setVisibility(View.VISIBLE);
            AutoResizeTextView textView = (AutoResizeTextView) titleContainer.findViewById(R.id.tv_action_bar_title);
            textView.setText(statusText);
            ((TextView) titleContainer.findViewById(R.id.tv_action_bar_subtitle)).setText(symbolText);
        }

        // The forbiddenRetweet argument becomes the repost check state.
        updateRepostState(forbiddenRetweet);
        // Three cases follow: a pending paid ask; an unanswered paid mention addressed to the
        // logged-in user; and an ordinary post.
        if (paidAskData != null) {
            sendButton.setText(R.string.pay_and_send);
            payToAnswerHintLayout.setVisibility(View.GONE);
            onContentChanged(false);
            // A paid ask with user id 0 and no name has no target yet. The paid-empty state is
            // applied after onContentChanged so that it is the state left on the button.
            if (paidAskData.getUserId() == 0L && TextUtils.isEmpty(paidAskData.getUserName())) {
                editorMenu.hidePayAt();
                editor.setHint("");
                StatusUtil.applyState(StatusUtil.STATE_PAID_EMPTY, sendButton, this);
            }
        } else if (paidMention != null && "UNANSWERED".equals(paidMention.getState())
                && AccountSession.getInstance().getUserId() == paidMention.getUserId()) {
            // Answering a paid mention: the hint bar shows, the answer defaults to paid, and
            // repost is checked.
            sendButton.setText(R.string.action_send);
            payToAnswerHintLayout.setVisibility(View.VISIBLE);
            ((PostStatusPresenter) presenter).setPaidAnswerRefused(false);
            editorMenu.hidePayAt();
            updateRepostState(true);
            onContentChanged(false);
            // The flag is set before the dialog shows, so it appears only on the first such
            // answer.
            if (!PreferenceHelper.getFirstAnswerPaidQuestion(false)) {
                PreferenceHelper.setFirstAnswerPaidQuestion(true);
                showPaidHintDialog();
            }
        } else {
            // Ordinary post: the send text is 14 sp and the general hint is shown.
            sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            sendButton.setText(R.string.action_send);
            payToAnswerHintLayout.setVisibility(View.GONE);
            editor.setHint("向大家说说你的看法");
            onContentChanged(true);
        }
    }

    public void insertImagePaths(String imagePaths) {
        List<String> paths = new ArrayList<>();
        String[] imagePathArray = imagePaths.split(",");

        for (String path : imagePathArray) {
            if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
                paths.add(path);
            }
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            paths.add(path);
        }
        editor.setImages(paths);
    }

    public String getContentText() {
        return getContent(true);
    }

    /**
     * With needTrim the ends are trimmed, then every newline is removed anywhere, so ' a\nb '
     * becomes 'ab'. A null editor content stays null.
     */
    public String getContent(boolean needTrim) {
        String content = editor.getContent();
        content = needTrim & content != null ? content.trim() : content;
        return content != null ? content.replaceAll("\n", "") : content;
    }

    public int getContentLength() {
        return editor.getContentLength();
    }

    public String getImageName() {
        return editor.getImageName();
    }

    public ArrayList<String> getImageFilePathList() {
        return editor.getImageFilePathList();
    }

    public void setEditorToolsVisible(boolean visible) {
        if (visible) {
            editorMenu.showPayAt();
        } else {
            editorMenu.hidePayAt();
        }
    }

    public void setHintAndTitle(String hintText, String payToAnswerText) {
        payToAnswerHint.setText(payToAnswerText);
        editor.setHint(hintText);
    }

    /**
     * Only edits send the statusPosted broadcast, carrying the task id and status. Every success
     * then tells a JSBridge caller.
     */
    public void onPostSuccess(Status status, int taskId, boolean isEdit) {
        if (isEdit) {
            Intent intent = new Intent("com.sollenex.android.action.statusPosted");
            intent.putExtra("extra_task_id", taskId);
            intent.putExtra("extra_status", status);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(intent);
        }
        notifyEditorClosed("success");
    }

    /**
     * Shows the error and sends the error state to any JSBridge listener.
     */
    public void onPostError(Throwable error) {
        ToastUtils.showError(error);
        notifyEditorClosed("erro");
    }

    /**
     * Returns RESULT_OK with the task id to the caller, then closes.
     */
    public void finishWithTaskId(int taskId) {
        Intent intent = new Intent();
        intent.putExtra("extra_task_id", taskId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Request 1000 returns result_pay_state: true completes the post and closes, false lets the
     * editor resume.
     */
    public void launchIntent(Intent intent) {
        startActivityForResult(intent, 1000);
    }

    /**
     * The JSBridge caller hears of success first. Then the payment intent, if any, starts without
     * expecting a result, and the answer-complete broadcast follows.
     */
    public void onAnswerSuccess(Comment comment, Intent payIntent) {
        notifyEditorClosed("success");
        if (payIntent != null) {
            startActivity(payIntent);
        }
        broadcastAnswerComplete(comment);
    }

    public void onSendSuccess() {
        notifyEditorClosed("success");
    }

    /**
     * Empty hook for subclasses; the editor listener feeds it image count divided by 22.
     */
    protected void onEditorProgress(int progress) {
    }

    protected void onEditorCursorChanged(int length, int maxImageCount) {

    }

    /**
     * Places the arrow in a post to editorMenu, so the paid button's offset is measured first. The
     * tip hides after 5 seconds or when its close button is tapped.
     */
    public void showPayTip(String tip) {
        ImageView downTag = payTip.findViewById(R.id.iv_down_tag);
        editorMenu.post(() -> positionPayTip(downTag, tip));
        payTip.postDelayed(this::hidePayTipLater, 5 * 1000);
        closePayTip.setOnClickListener(this::onPayTipCloseClick);
    }

    private void positionPayTip(ImageView downTag, String tip) {
        // The arrow's left margin is the paid button offset minus 4 dp; for example, 120 px at
        // density 2 gives 112 px.
        int margin = (int) (editorMenu.getPaidLocationWidth() - DensityUtils.dpToPx(4));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) downTag.getLayoutParams();
        lp.setMargins(margin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        downTag.setLayoutParams(lp);
        // An empty tip leaves the bar hidden.
        payTip.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    private void hidePayTipLater() {
        hidePayTip();
    }

    private void onPayTipCloseClick(View v) {
        hidePayTip();
    }

    /**
     * Hiding, by timer or by tap, clears the first-pay-at preference.
     */
    private void hidePayTip() {
        payTip.setVisibility(View.GONE);
        PreferenceHelper.setFirstPayAtAuthor(false);
    }

    /**
     * Always drops the editor's current image. Then, if the screen was launched with a JSBridge
     * extra, sends a local broadcast whose action is that extra and whose state_key carries the
     * outcome.
     */
    private void notifyEditorClosed(String state) {
        editor.deleteCurrentImage();
        String key = getIntent().getStringExtra("JSBridge");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Intent intent = new Intent(key);
        intent.putExtra("state_key", state);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(intent);
    }

    /**
     * Action-only broadcast with no extras, unlike the one onPostSuccess sends for edits.
     */
    private void broadcastStatusPosted() {
        Intent intent = new Intent();
        intent.setAction("com.sollenex.android.action.statusPosted");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The status and comment ids fall back to 0 when the comment or its status is null; is_refused
     * is false for a null comment.
     */
    private void broadcastAnswerComplete(Comment comment) {
        Intent intent = new Intent("com.sollenex.android.action.statusAnswerComplete");
        long statusId = 0;
        if (comment != null && comment.getStatus() != null) {
            statusId = comment.getStatus().getStatusId();
        }
        long commentId = 0;
        if (comment != null) {
            commentId = comment.getReplyCommentId();
        }
        intent.putExtra("extra_status_id", statusId);
        intent.putExtra("extra_comment_id", commentId);
        intent.putExtra("extra_comment_is_refused", comment != null && comment.isRefused());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(intent);
    }

    protected void onTextLengthChanged(int length) {
    }

    /**
     * Feeds the current length to the hook, then refreshes the send button.
     */
    public void onContentChanged(boolean fromUser) {
        onTextLengthChanged(editor.getContentLength());
        updateSendButton();
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Builds the popup on first use; later calls dismiss the previous one before showing again.
     * The x offset is the hint width minus 62 dp, so 300 px at density 2 gives 176 px, and it sits
     * 10 dp below the hint.
     */
    private void showAnswerTypeMenu() {
        if (answerTypePopup != null) {
            answerTypePopup.dismiss();
        } else {
            initAnswerTypeMenu();
        }

        int offset = (int) (payToAnswerHint.getMeasuredWidth() - DensityUtils.dpToPx(50 + 12));
        int margin = (int) DensityUtils.dpToPx(10);
        answerTypePopup.showAsDropDown(payToAnswerHint, offset, margin);
    }

    /**
     * Inflates the two-option popup. Each option records the choice and restyles both labels. The
     * free option is highlighted up front only when freeAnswer is already true.
     */
    public void initAnswerTypeMenu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.cmy_write_status_popup_menu, null);
        answerTypePopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView payAnswer = (TextView) contentView.findViewById(R.id.tv_pay_answer);
        TextView freeAnswerView = (TextView) contentView.findViewById(R.id.tv_free_answer);
        payAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswerTypeSelected(false, freeAnswerView, payAnswer);
            }
        });
        freeAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswerTypeSelected(true, freeAnswerView, payAnswer);
            }
        });
        // 设置好参数之后再show
        answerTypePopup.setFocusable(true);
        answerTypePopup.setOutsideTouchable(true);
        // Returning false lets every touch go on to the popup's normal handling.
        answerTypePopup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A background drawable, even an empty one, lets a focusable, outside-touchable
        // PopupWindow close on outside taps on older Android releases.
        answerTypePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        if (freeAnswer) {
            setAnswerTypeStyle(freeAnswerView, true);
            setAnswerTypeStyle(payAnswer, false);
        }
    }

    /**
     * Choosing free makes the presenter mark the paid answer as refused. The two labels are
     * restyled as a pair, then the popup closes.
     */
    private void onAnswerTypeSelected(boolean isFree, TextView freeAnswerView, TextView payAnswer) {
        freeAnswer = isFree;
        ((PostStatusPresenter) presenter).setPaidAnswerRefused(isFree);

        setAnswerTypeStyle(freeAnswerView, isFree);
        setAnswerTypeStyle(payAnswer, !isFree);

        answerTypePopup.dismiss();
    }

    private void setAnswerTypeStyle(TextView view, boolean selected) {
        if (selected) {
            view.setTextColor(ResourceUtil.getColor(R.color.gld));
        } else {
            view.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, this));
        }
    }

    /**
     * Opens the multi-image selector with the camera, the image cap and the current images
     * preselected. Request 1005 replaces or appends the selection.
     */
    private void openImagePicker() {
        me.nereo.multi_image_selector.MultiImageSelector.create().showCamera(true).count(maxImageCount).multi().origin(getImageFilePathList()).start(this, 1005);
    }

    /**
     * Used when editing an existing status; confirming closes the screen without keeping the
     * changes.
     */
    protected void showDiscardDialog() {
        new MaterialDialog.Builder(this).title("")
                .content("取消后，你修改的内容将不被保存")
                .positiveText(R.string.confirm).negativeText("").onPositive(
                (dialog, which) -> onDiscardConfirm(dialog, which)).show();
    }

    private void onDiscardConfirm(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    /**
     * With no text and no image name the screen just closes. Otherwise a bottom sheet offers save
     * or don't save, with its text color chosen by night mode.
     */
    private void showSaveDraftSheet() {
        if (TextUtils.isEmpty(getContentText()) && TextUtils.isEmpty(getImageName())) {
            finish();
        } else {
            int bgColor = AppEngine.getInstance().isNightMode() ? getResources().getColor(R.color.design_blk_194)
                    : getResources().getColor(R.color.design_blk_51);
            SnowballListBottomSheet.create(this)
                    .addItem(new ListItem(getString(R.string.save_draft), 0))
                    .addItem(new ListItem(getString(R.string.no_save_draft), 0))
                    .setOnItemClickListener((sheet, position) -> onDraftSheetItem(sheet, position))
                    .setOnCancelListener(sheet -> onDraftSheetDismiss(sheet))
                    .setTextColor(bgColor)
                    .setTextSize(18.0F)
                    .setNightMode(AppEngine.getInstance().isNightMode())
                    .build()
                    .show();
        }
    }

    /**
     * Position 0 is the save-draft item and goes through the presenter's onPostFailed(false); the
     * other item drops the current image. Either way a JSBridge caller hears 'cancel' and the
     * screen closes.
     */
    private void onDraftSheetItem(SnowballListBottomSheet sheet, int position) {
        sheet.dismiss();
        if (position == 0) {
            ((PostStatusPresenter) presenter).onPostFailed(false);
        } else {
            editor.deleteCurrentImage();
        }
        notifyEditorCancelled();
        finish();
    }

    /**
     * Cancelling the sheet keeps the screen open and only closes the emoji panel.
     */
    private void onDraftSheetDismiss(SnowballListBottomSheet sheet) {
        hideEmotionPanel();
    }

    private void notifyEditorCancelled() {
        String key = getIntent().getStringExtra("JSBridge");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Intent intent = new Intent(key);
        intent.putExtra("state_key", "cancel");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(intent);
    }

    /**
     * The dialog is 90% of the display width, e.g. 972 px on a 1080 px screen; its OK button only
     * dismisses it.
     */
    private void showPaidHintDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View content = getLayoutInflater().inflate(R.layout.dialog_answer_paid_hint, null);
        dialog.setContentView(content);

        TextView ok = (TextView) content.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (display.getWidth() * 0.9);
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    /**
     * Hook run by initActivity before the layout is inflated.
     */
    protected void onPreInit() {
    }

    protected void onDataLoaded() {
    }

    /**
     * Checked in order. Before setup, or with an empty editor, back leaves at once; in the empty
     * case a JSBridge caller hears 'cancel'. While answering a paid mention, back also leaves
     * directly. Editing an existing status asks to discard, and any other content offers to save a
     * draft.
     */
    @Override
    public void onBackPressed() {
        if (editor == null) {
            super.onBackPressed();
        } else if (TextUtils.isEmpty(getContentText()) && getImageFilePathList().size() == 0) {
            notifyEditorCancelled();
            super.onBackPressed();
        } else if (payToAnswerHintLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else if (editStatus != null) {
            showDiscardDialog();
        } else {
            showSaveDraftSheet();
        }
    }

    /**
     * Reports 3100/18 with the time since onCreate in milliseconds and hides the keyboard before
     * closing.
     */
    @Override
    public void finish() {
        TrackEvent event = new TrackEvent(3100, 18);
        event.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTime));
        EventFacade.report(event);
        if (editor != null) {
            editor.hideKeyboard();
        }
        super.finish();
    }

    /**
     * Shows the formatted tip. The close icon always hides it; tapping the tip hides it only when
     * ServiceTipHelper.isTipUrl accepts the tip.
     */
    public void showServiceTip(String tip) {
        serviceTipContainer.setVisibility(View.VISIBLE);
        serviceTipText.setText(getString(R.string.tip_to_service, tip));
        serviceCloseTipIcon.setOnClickListener(this::onServiceTipClose);
        serviceTipContainer.setOnClickListener(v -> {
            onServiceTipClick(tip, v);
        });
    }

    private void onServiceTipClose(View view) {
        serviceTipContainer.setVisibility(View.GONE);
    }

    private void onServiceTipClick(String tip, View v) {
        if (ServiceTipHelper.isTipUrl(this, tip)) {
            serviceTipContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }

    /**
     * Only OK results with data are routed by request code: 1006 image edit, 1004 paid ask, 1002
     * mention, 1001 topic, 1003 stock, 1005 picker, 1007 draft, 1000 payment. Anything else goes
     * to checkPickerResult. The base class sees every result at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1006:
                    List list = (List) data.getSerializableExtra("outputList");
                    // The output list replaces the images only when its size differs from the
                    // current list.
                    boolean changed = list.size() != editor.getImageFilePathList().size();
                    if (changed) {
                        editor.setImages(list);
                    }
                    // With more than one image, the keyboard is closed shortly after.
                    if (list.size() > 1) {
                        scheduleHideKeyboard();
                    }
                    break;
                case 1004:
                    PaidAskData paidAskData = data.getParcelableExtra("extra_paid_ask_data");
                    ((PostStatusPresenter) presenter).setPaidAsk(paidAskData);
                    break;
                case 1002:
                    String user = data.getStringExtra("extra_select");
                    editor.getHybridEditor().insertMention(user);
                    if (ServiceTipHelper.isTip(user)) {
                        showServiceTip(ServiceTipHelper.parseTip(user));
                        // Clearing any pending 114 first restarts the 5-second auto-hide for each
                        // new tip.
                        messageHandler.removeMessages(114);
                        messageHandler.sendEmptyMessageDelayed(114, 5000);
                    }
                    break;
                case 1001:
                    String keyword = data.getStringExtra("result_keyword");
                    if (!TextUtils.isEmpty(keyword)) {
                        editor.getHybridEditor().insertTopic(keyword);
                    }
                    break;
                case 1003:
                    Stock stock = data.getParcelableExtra("extra_stock");
                    // Nothing is inserted when no stock came back.
                    if (stock != null) {
                        String stockText = String.format(Locale.CHINA, "", stock.getName(), stock.getSymbol());
                        editor.getHybridEditor().insertStock(stockText);
                    }
                    break;
                case 1005:
                    ArrayList<String> selectedPaths = data.getStringArrayListExtra("select_result");
                    ArrayList<String> selected = editor.getImageFilePathList();
                    // With a one-image cap, the selection replaces the current image. Otherwise it
                    // is appended, so 2 current images plus 3 selected give 5.
                    if (selected == null || maxImageCount == 1) {
                        selected = new ArrayList<>();
                    }
                    if (selectedPaths != null) {
                        selected.addAll(selectedPaths);
                    }
                    editor.setImages(selected);

                    if (selected.size() > 1) {
                        scheduleHideKeyboard();
                    }

                    break;
                case 1007:
                    // The origin block is hidden before the presenter restores the draft and
                    // redraws.
                    editor.hideOrigin();
                    Draft draft = data.getParcelableExtra("extra_select_draft");
                    if (draft != null) {
                        ((PostStatusPresenter) presenter).restoreDraft(draft);
                        ((PostStatusPresenter) presenter).refreshViews();
                    }
                    break;
                case 1000:
                    boolean payResult = data.getBooleanExtra("result_pay_state", false);
                    if (payResult) {
                        onPublishSuccess();
                        finish();
                    } else {
                        editor.notifyEditorAction();
                    }
                    break;
                default:
                    break;
            }
        } else {
            checkPickerResult(requestCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onPublishSuccess() {
        broadcastStatusPosted();
        org.greenrobot.eventbus.EventBus.getDefault().post(new ShowEvent());
        editor.deleteCurrentImage();
    }

    /**
     * Cleared by the first cancelled picker or topic result, so only that first one can close the
     * screen.
     */
    private boolean firstResultPending = true;

    /**
     * For example, with extra_pick_image set, cancelling the picker at once with no text or image
     * closes the screen. A later cancel, or a launch without either extra, leaves it open.
     */
    private void checkPickerResult(int requestCode) {
        boolean isPick = requestCode == 1005 || requestCode == 1001;
        boolean finishOnCancel = getIntent().getBooleanExtra("extra_pick_image", false)
                || getIntent().getBooleanExtra("extra_post_topic", false);
        if (isPick && firstResultPending) {
            firstResultPending = false;
            if (TextUtils.isEmpty(editor.getImageName()) && TextUtils.isEmpty(getContentText()) && finishOnCancel) {
                finish();
            }
        }
    }

    /**
     * Runs hideKeyboard 10 ms later on the io worker.
     */
    private void scheduleHideKeyboard() {
        RxSchedulers.ioWorker.schedule(this::hideKeyboard, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Uses the focused view's window token; with nothing focused, nothing happens.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Flushes pending editor state through notifyEditorAction. On API 23 and below it shows the
     * fake editor, which onResume hides again after one second.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (editor != null) {
            editor.notifyEditorAction();
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (editor != null) {
                editor.showFakeEditor();
            }
        }
    }

    public PostStatusPresenter createPresenter() {
        return new PostStatusPresenter(this);
    }

    /**
     * Night mode picks the night theme, otherwise the day theme.
     */
    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    /**
     * Shows the URL in a message dialog rather than opening it.
     */
    public void openLink(String url) {
        DialogHelper.showMessageDialog(url, this);
    }

    /**
     * Handles the codes sent through messageHandler; other codes are ignored.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 114:
                serviceTipContainer.setVisibility(View.GONE);
                break;
            case 120:
                openImagePicker();
                break;
            default:
                break;
        }
    }
}
