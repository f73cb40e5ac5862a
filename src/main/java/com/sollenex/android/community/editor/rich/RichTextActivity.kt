/*
 * Hosts a hybrid rich-text editor that writes a new post or edits an existing status, chosen by
 * intent extras. When the editor reports init complete, content comes from the edited status, an
 * online draft or a local JSON draft kept in preferences. For new posts, each title or text change
 * schedules a local draft save one second later through saveDraftTask. Publishing checks title,
 * text, image uploads and the width rule for state 2, runs a server content check, then posts or
 * updates and finishes a second later. Visibility lives in editState (0, 1 or 2), and isPrivate
 * mirrors state 1.
 */
package com.sollenex.android.community.editor.rich

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.rensara.design.dialog.ListItem
import com.rensara.design.dialog.SnowballListBottomSheet
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.DialogHelper
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.base.util.KeyboardAdjustHelper
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.TextEllipsisUtils
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.client.HostBoundListener as ActivityResponseListener
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.widget.SNBScrollView
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.community.EditorRichRangeActivity
import com.sollenex.android.community.SearchStockCubeActivity
import com.sollenex.android.community.TopicSearchActivity
import com.sollenex.android.community.draftbox.event.DraftDeleteEvent
import com.sollenex.android.community.draftbox.event.DraftSaveSuccessEvent
import com.sollenex.android.community.draftbox.view.DraftBoxActivity
import com.sollenex.android.community.editor.rich.draft.RichTextDraft
import com.sollenex.android.community.editor.view.SNBHybridEditor
import com.sollenex.android.community.event.StatusEditSuccess
import com.sollenex.android.community.home.event.ShowEvent
import com.sollenex.android.community.model.Draft
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.post.PostUserSearchActivity
import com.sollenex.android.community.widget.CommentPrivatePublicSwitchView
import com.sollenex.android.community.widget.EmotionWidget
import com.sollenex.android.community.widget.SNBEditorTextStyleMenu
import com.sollenex.android.community.widget.richtext.model.TextRange
import com.sollenex.android.community.widget.richtext.model.TextStyle
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.stock.Stock
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.sollenex.android.common.multiImageSelector.MultiImageSelectorActivity
import me.nereo.multi_image_selector.edit.ui.IMGEditActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Subscriber

class RichTextActivity : AppBaseActivity() {

    /**
     * A non-null value means an existing status is being edited. This changes back handling,
     * rewires the send button in fillEditStatus and turns off local draft saving.
     */
    private var editStatus: Status? = null
    /**
     * Online draft, from the intent or from the draft box (request 6). Its id comes first in
     * draftId.
     */
    private var draft: Draft? = null
    /**
     * Set only by restoreLocalDraft. draftId uses its id when there is no online draft.
     */
    private var localDraft: RichTextDraft? = null
    private var isOriginal: Boolean = false
    /**
     * Set in onCreate. finish reports the elapsed milliseconds as "duration".
     */
    private var editorStartTime: Long = 0
    /**
     * Cursor top from the editor, run through DensityUtils.dp. scrollToCursor compares it with the
     * visible scroll window.
     */
    private var cursorY: Int = 0
    /**
     * Blocks publish from running again. It is set before the content check and reset only on the
     * error paths, so after a successful post it stays true until the activity finishes.
     */
    private var isPosting: Boolean = false

    private val scrollView: SNBScrollView by bindView(R.id.editor_scroll_container)
    private val fakeEditor: EditText by bindView(R.id.fake_editor)
    /**
     * Public because ParsedTextCallback writes content into it through the activity.
     */
    val hybridEditor: SNBHybridEditor by bindView(R.id.hybrid_editor)
    private val privacyView: CommentPrivatePublicSwitchView by bindView(R.id.private_public_view)
    private val emotionWidget: EmotionWidget by bindView(R.id.emotion_widget)
    private val styleMenu: SNBEditorTextStyleMenu by bindView(R.id.editor_text_style)
    private val toolBar: LinearLayout by bindView(R.id.edit_tool_bar)
    private val sendButton: TextView by bindView(R.id.tv_action_send)
    private val saveStateView: TextView by bindView(R.id.draft_save_state)
    private val moreMenu: LinearLayout by bindView(R.id.action_more_menu)

    /**
     * showSavingDraft posts this with a 1000 ms delay and removes any pending copy first, so a
     * burst of edits leads to one save one second after the last change. Passing 0L keeps the
     * current draftId on the local copy.
     */
    private val saveDraftTask = object : Runnable {
        override fun run() {
            saveStateView.text = "草稿保存成功"
            saveDraft(0L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.cmy_new_rich_text_activity)
        KeyboardAdjustHelper.assistActivity(this, false)
        // Unregistered in onDestroy, which makes the @Subscribe handler live for the activity's
        // lifetime.
        EventBus.getDefault().register(this)

        // The extras are read before setupClickListeners because the network callbacks it starts
        // read editStatus and archiveToColumn.
        editStatus = intent.getParcelableExtra("extra_edit_status")
        draft = intent.getParcelableExtra("extra_online_draft")
        archiveToColumn = intent.getBooleanExtra("extra_archive_to_column", false)

        setupClickListeners()

        editorStartTime = System.currentTimeMillis()
        EventFacade.report(TrackEvent(3102, 1))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDraftDeleteEvent(event: DraftDeleteEvent) {
        // Only delete events whose source is 1 refresh the draft count label.
        if (event.source == 1) {
            loadDraftCount()
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 21 and 22 the override configuration is dropped, and super is never called.
        if (Build.VERSION.SDK_INT in 21..22) {
            return
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onResume() {
        super.onResume()
        // On API 23 and lower, focus goes to the placeholder first. hideFakeEditor hands focus to
        // the hybrid editor one second later, and onPause shows the placeholder again so each
        // resume repeats the cycle.
        if (Build.VERSION.SDK_INT <= 23) {
            // Hold focus on a placeholder editor first, then hand it to the hybrid editor
            showFakeEditor()
            RxSchedulers.mainWorker.schedule({ hideFakeEditor() }, 1, TimeUnit.SECONDS)
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT <= 23) {
            showFakeEditor()
        }
    }

    private fun showFakeEditor() {
        fakeEditor.visibility = View.VISIBLE
        fakeEditor.requestFocus()
    }

    private fun hideFakeEditor() {
        fakeEditor.visibility = View.GONE
        hybridEditor.focusEditor()
    }

    private fun setupClickListeners() {
        // Back here goes through onBackPressed, so the unsaved-content prompts apply.
        findViewById<RelativeLayout>(R.id.rl_action_back)!!.setOnClickListener { onBackPressed() }

        // For new posts, the top send button only opens or closes the rights section and flips its
        // arrow. fillEditStatus later replaces this listener so that it publishes the edit.
        sendButton.setOnClickListener { view ->
            toggleOriginSection(view as TextView)
            EventFacade.report(TrackEvent(3102, 3))
        }

        findViewById<TextView>(R.id.send_article)!!.setOnClickListener {
            // Passing null toggles the section without touching any arrow drawable. Publishing
            // then starts as a new post that does not force past failed uploads.
            toggleOriginSection(null)
            publish(false, false)
            EventFacade.report(TrackEvent(3102, 4))
        }

        // loadPrivacyState and setupDraftBox (through loadDraftCount) start network requests whose
        // callbacks update views later.
        loadPrivacyState()
        setupScrollListeners()
        setupEditorListeners()
        setupToolbarButtons()
        setupStyleMenu()
        setupDraftBox()
    }

    private fun setupDraftBox() {
        moreMenu.findViewById<TextView>(R.id.draft_box)!!.setOnClickListener {
            val intent = Intent(this@RichTextActivity, DraftBoxActivity::class.java)
            intent.putExtra("extra_from_editor", true)
            intent.putExtra("extra_type", 1)
            // Request code 6. The chosen draft comes back in onActivityResult and is loaded with
            // restoreOnlineDraft.
            startActivityForResult(intent, 6)
            hideMoreMenu()
        }
        loadDraftCount()
    }

    /**
     * Also called when a matching DraftDeleteEvent arrives. On error the label keeps its old text,
     * and only a log entry is written.
     */
    private fun loadDraftCount() {
        ApiManager.getHttpClient().fetchDraftCount(object : ResponseListener<JsonObject> {
            override fun onResponse(response: JsonObject) {
                val count = JsonFieldReader.getInt(response, "count")
                val title = "草稿 ($count)"
                moreMenu.findViewById<TextView>(R.id.draft_box)!!.text = title
            }

            override fun onErrorResponse(e: SNBFClientException) {
                LogManager.getInstance().error(e)
            }
        })
    }

    private fun loadPrivacyState() {
        // "is_original_user" picks which rights checkbox setup runs, and "is_private_fund_user"
        // picks the privacy switch mode. On error the user is treated as neither, with repost
        // rights and the plain private toggle.
        ApiManager.getHttpClient().fetchUserPermissions(object : ActivityResponseListener<JsonObject>(this@RichTextActivity) {
            override fun onResponse(response: JsonObject) {
                isOriginal = JsonFieldReader.getBoolean(response, "is_original_user", false)
                if (isOriginal) {
                    setupOriginalRights()
                } else {
                    setupRepostRights()
                }
                val isPrivateFundUser = JsonFieldReader.getBoolean(response, "is_private_fund_user", false)
                setupPrivacySwitch(isPrivateFundUser)
            }

            override fun onErrorResponse(e: SNBFClientException) {
                setupRepostRights()
                setupPrivacySwitch(false)
            }
        })
    }

    /**
     * Private fund users get a range picker. Everyone else gets a plain private toggle that
     * changes only isPrivate and the title icon and leaves editState as it was.
     */
    private fun setupPrivacySwitch(isLegalUser: Boolean) {
        privacyView.setLimitNumberVisibility(true)
        privacyView.setEdit(editStatus != null)
        if (isLegalUser) {
            privacyView.setLimitInvestor(true)
            privacyView.setOnLimitInvestorListener(object : CommentPrivatePublicSwitchView.OnLimitInvestorListener {
                override fun onClick() {
                    val intent = Intent(this@RichTextActivity, EditorRichRangeActivity::class.java)
                    // The current editState goes in. The chosen state comes back under request 5
                    // and is applied with the notice turned on.
                    intent.putExtra("status_state", editState)
                    startActivityForResult(intent, 5)
                    EventFacade.report(TrackEvent(3102, 15))
                }
            })
            val limitTip = findViewById<View>(R.id.limit_tip)!!
            // Posted so that the tip runs after the current layout pass. LimitTipRunnable shows it
            // only while its preference flag is unset.
            privacyView.post(LimitTipRunnable(limitTip))
        } else {
            val listener = object : CommentPrivatePublicSwitchView.OnPrivacyStateChangeListener {
                override fun onStateChange(isPrivate: Boolean) {
                    this@RichTextActivity.isPrivate = isPrivate
                    updateTitleIcon()
                    EventFacade.report(TrackEvent(3102, 15))
                }
            }
            privacyView.setOnPrivacyStateChangeListener(listener)
        }
    }

    private fun setupScrollListeners() {
        // The layout listener is attached one second after setup, so layout changes during the
        // first second are not seen.
        RxSchedulers.mainWorker.schedule({
            scrollView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                when {
                    bottom > oldBottom -> LogManager.getInstance().debug("键盘收起$bottom $oldBottom")
                    bottom < oldBottom -> {
                        LogManager.getInstance().debug("键盘展开$bottom $oldBottom")
                        // The bottom edge shrinks when the keyboard opens. For example, oldBottom
                        // 1800 and bottom 1100 give 700. An open emotion panel whose measured
                        // height is not 700 is then hidden, and 700 above the toolbar height
                        // triggers a cursor scroll.
                        val keyBoardHeight = oldBottom - bottom
                        if (keyBoardHeight != emotionWidget.measuredHeight && emotionWidget.visibility == View.VISIBLE) {
                            RxSchedulers.mainWorker.schedule({
                                emotionWidget.visibility = View.GONE
                                findViewById<ImageButton>(R.id.emoji)!!.isSelected = false
                            }, 1, TimeUnit.MILLISECONDS)
                        }
                        if (keyBoardHeight > toolBar.measuredHeight) {
                            scrollToCursor(true)
                        }
                    }
                }
            }
        }, 1, TimeUnit.SECONDS)

        // The keyboard is dismissed as soon as the user starts scrolling the container.
        scrollView.setStartScrollListener(object : SNBScrollView.OnStartScrollListener {
            override fun onStartScroll() {
                hideKeyboard()
            }
        })
    }

    /**
     * With the title focused, the title width is measured against 50. For example, 56 hides the
     * counter and shows an over-limit text with 6. Otherwise the counter shows the body's
     * pure-text width.
     */
    private fun updateTitleLimit(isTitleFocused: Boolean) {
        if (isTitleFocused) {
            val width = TextEllipsisUtils.countWidth(hybridEditor.editorTitle)
            if (width > 50) {
                privacyView.setLimitNumberVisibility(false)
                privacyView.setLimitText("标题已超出${width - 50}字")
            } else {
                privacyView.clearLimitText()
                privacyView.setLimitNumberVisibility(true)
                privacyView.setLimitNumber(width)
            }
        } else {
            privacyView.clearLimitText()
            privacyView.setLimitNumberVisibility(true)
            val width = TextEllipsisUtils.countWidth(hybridEditor.pureText)
            privacyView.setLimitNumber(width)
        }
    }

    private fun scrollToCursor(isKeyboardEvent: Boolean) {
        // Runs only when the editor asks for cursor scrolling and the title is not focused. The
        // title-focus handler turns that flag off.
        if (hybridEditor.needScrollToCursor && !hybridEditor.focusTitle) {
            val scrollHeight = scrollView.measuredHeight
            // A 40 dp margin below the cursor. For example, cursorY 1500 plus 120 gives 1620. With
            // scrollY 200 and height 1200 the visible bottom is 1400, so the view scrolls by 220.
            val tempY = cursorY + DensityUtils.dp(40f).toInt()
            if (tempY > scrollView.scrollY + scrollHeight) {
                val delta = tempY - scrollHeight - scrollView.scrollY
                // Keyboard-driven scrolls wait 100 ms, and other scrolls wait 10 ms.
                val delay = if (isKeyboardEvent) 100L else 10L
                RxSchedulers.mainWorker.schedule({ scrollView.smoothScrollBy(0, delta) },
                        delay, TimeUnit.MILLISECONDS)
                LogManager.getInstance().debug(delta.toString())
            }
        }
    }

    private fun showSavingDraft() {
        saveStateView.visibility = View.VISIBLE
        saveStateView.text = "草稿保存中..."
        // Removing the pending task before posting again is what restarts the one-second window on
        // every change.
        saveStateView.removeCallbacks(saveDraftTask)
        saveStateView.postDelayed(saveDraftTask, 1000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending draft save so that it cannot run after the activity is destroyed.
        saveStateView.removeCallbacks(saveDraftTask)
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // A new post gets the save-or-discard sheet, and an edit of an existing status gets the
        // discard confirmation.
        if (editStatus == null) {
            handleBackPress()
        } else {
            confirmDiscard()
        }
    }

    private val hasContent: Boolean
        get() = !TextUtils.isEmpty(hybridEditor.editorTitle) || !TextUtils.isEmpty(hybridEditor.editorText)

    private fun handleBackPress() {
        if (!hasContent) {
            // An empty editor closes right away without a prompt.
            finish()
            return
        }
        val isNightMode = AppEngine.getInstance().isNightMode
        val textColor = ResourceUtil.getColor(if (isNightMode) R.color.design_blk_194 else R.color.design_blk_51)
        SnowballListBottomSheet.create(this@RichTextActivity)
                .addItem(ListItem(getString(R.string.save_draft), 0))
                .addItem(ListItem(getString(R.string.no_save_draft), ResourceUtil.getColor(R.color.red_warning)))
                .setOnItemClickListener(object : SnowballListBottomSheet.OnItemClickListener {
                    override fun onItemClick(sheet: SnowballListBottomSheet, position: Int) {
                        sheet.dismiss()
                        // Position 0 saves the online draft, and any other position discards the
                        // local and server drafts. In both cases finish runs right after the
                        // request starts, without waiting for its response.
                        if (position == 0) {
                            saveOnlineDraft()
                        } else {
                            discardDraft()
                        }
                        finish()
                    }
                })
                .setTextColor(textColor)
                .setTextSize(18f)
                .setNightMode(AppEngine.getInstance().isNightMode)
                .build()
                .show()
    }

    private fun confirmDiscard() {
        // Only the positive button closes the screen. The negative button just dismisses the
        // dialog and keeps the edits.
        MaterialDialog.Builder(this@RichTextActivity)
                .title("确定放弃修改？")
                .content("取消后，你修改的内容将不被保存")
                .positiveText(R.string.confirm)
                .negativeText("再想想")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        finish()
                    }
                })
                .show()
    }

    private fun setupStyleMenu() {
        // Taps in the menu set the format in the editor, and onFormatChange in
        // setupEditorListeners pushes the editor's current format back to the menu.
        styleMenu.setOnStyleChangeListener(object : SNBEditorTextStyleMenu.OnStyleChangeListener {
            override fun onHeaderChange(header: Boolean) {
                hybridEditor.setHeaderFormat(header)
                EventFacade.report(TrackEvent(3102, 19))
            }

            override fun onBoldChange(bold: Boolean) {
                hybridEditor.setBoldFormat(bold)
                EventFacade.report(TrackEvent(3102, 17))
            }

            override fun onItalicChange(italic: Boolean) {
                hybridEditor.setItalicFormat(italic)
                EventFacade.report(TrackEvent(3102, 18))
            }

            override fun onLinkClick() {
                hybridEditor.openAddLinkDialog()
                EventFacade.report(TrackEvent(3102, 20))
            }
        })
    }

    private fun setupEditorListeners() {
        hybridEditor.setOnEditorChangeListener(object : SNBHybridEditor.OnEditorChangeListener {
            // Content is loaded only here, after the editor finishes initialising. An edited
            // status wins over any draft.
            override fun onInitComplete() {
                hybridEditor.focusEditor()
                if (editStatus != null) {
                    fillEditStatus()
                } else {
                    restoreDraft()
                }
            }

            override fun onTitleChange(title: String) {
                // Only new posts save drafts. Edits of an existing status are never written
                // locally.
                if (editStatus == null) {
                    showSavingDraft()
                }
                updateTitleLimit(true)
            }

            override fun onTextChange(text: String) {
                if (editStatus == null) {
                    showSavingDraft()
                }
                updateTitleLimit(false)
            }

            override fun onFormatChange(format: TextStyle) {
                styleMenu.setBold(format.bold)
                styleMenu.setItalic(format.italic)
                // Any header level above 0 marks the header button as on.
                styleMenu.setHeader(format.header > 0)
            }

            override fun onEditorFocusChange(focus: Boolean) {
                if (focus) {
                    emotionWidget.visibility = View.GONE
                    updateTitleLimit(false)

                    // On API 23 and lower, focus on the body also scrolls to the cursor, following
                    // the fake-editor focus handoff in onResume.
                    if (Build.VERSION.SDK_INT <= 23) {
                        scrollToCursor(false)
                    }
                }
            }

            override fun onTitleFocusChange(focus: Boolean) {
                // Focus on the title hides the toolbar, style menu, more menu and emotion panel,
                // and turns off cursor scrolling. Losing title focus calls hideTitle on the
                // editor.
                toolBar.visibility = if (focus) View.GONE else View.VISIBLE
                if (focus) {
                    styleMenu.hide()
                    hideMoreMenu()
                    emotionWidget.visibility = View.GONE
                    updateTitleLimit(true)
                    hybridEditor.setNeedScrollToCursor(false)
                } else {
                    hybridEditor.hideTitle()
                }
            }

            override fun onEditImage(src: String) {
                IMGEditActivity.start(this@RichTextActivity, src, 4)
                EventFacade.report(TrackEvent(3102, 22))
            }

            override fun onDeleteImage() {
                EventFacade.report(TrackEvent(3102, 23))
            }

            override fun onPayDelete() {}

            override fun onCursorTopChange(cursorTop: Int) {
                // The value goes through dp conversion before it is stored. Only a changed value
                // triggers a scroll, so repeated reports of the same top do nothing.
                val dp = DensityUtils.dp(cursorTop.toFloat()).toInt()
                if (cursorY != dp) {
                    cursorY = dp
                    scrollToCursor(false)
                }
            }

            override fun onHeightChange(height: Int) {}

            override fun onRangeChange(range: TextRange) {}
        })

        hybridEditor.setOnOpenPageListener(object : SNBHybridEditor.OnOpenPageListener {
            override fun openUserSelectPage() {
                openUserSearch()
            }

            override fun openStockSelectPage() {
                openStockSearch()
            }

            override fun openTopicSelectPage() {
                onShown()
            }

            override fun openImageSelectPage() {}

            override fun onDescDialogShown() {
                EventFacade.report(TrackEvent(3102, 21))
            }
        })
    }

    fun onShown() {
        // Request code 2. A non-empty "result_keyword" comes back and is inserted as a topic.
        val intent = Intent(this@RichTextActivity, TopicSearchActivity::class.java)
        startActivityForResult(intent, 2)
    }

    private fun openUserSearch() {
        PostUserSearchActivity.startForResult(this@RichTextActivity, 0, 1)
        overridePendingTransition(R.anim.function_no_anim, R.anim.function_no_anim)
    }

    private fun openStockSearch() {
        val intent = Intent(this, SearchStockCubeActivity::class.java)
        // Request code 0. The returned stock is formatted and inserted in onActivityResult.
        startActivityForResultWithAnim(intent, 0, R.anim.function_no_anim, R.anim.function_no_anim)
    }

    /**
     * Used for original users. The checkbox starts from the archiveToColumn extra, and its state
     * feeds both the column flag and the original flag in publishNewStatus and saveOnlineDraft.
     */
    private fun setupOriginalRights() {
        findViewById<CheckBox>(R.id.origin_right_checkbox)!!.apply {
            setOnCheckedChangeListener(OriginalRightsCheckListener)
            isChecked = archiveToColumn
        }

        findViewById<TextView>(R.id.origin_right_desc_line2)!!.apply {
            visibility = View.VISIBLE
            text = TextFormatter.createColoredSuffix("授权蓝鲸协助维权", "及同意", "#666666")
            setOnClickListener { UrlRouter.open("http://community.example/law/authrights", this@RichTextActivity) }
        }
        findViewById<TextView>(R.id.origin_right_desc)!!.apply {
            text = TextFormatter.createColoredSuffix("蓝鲸专栏协议", "勾选即代表同意", "#666666")
            setOnClickListener { UrlRouter.open("http://community.example/law/column", this@RichTextActivity) }
        }
        findViewById<TextView>(R.id.origin_right_title)!!.apply {
            text = "收录到我的专栏"
        }
        findViewById<View>(R.id.origin_right_faq)!!.setOnClickListener {
            UrlRouter.open("http://community.example/productintroduce/column", this@RichTextActivity)
        }
    }

    /**
     * Used for all other users and when the permission request fails. The checkbox keeps its
     * default state and is still sent as the column flag, but isOriginal is false, so the original
     * flag is always false.
     */
    private fun setupRepostRights() {
        findViewById<CheckBox>(R.id.origin_right_checkbox)!!.apply {
            setOnCheckedChangeListener(RepostRightsCheckListener)
        }

        findViewById<TextView>(R.id.origin_right_title)!!.apply {
            text = "授权蓝鲸协助维权"
        }
        findViewById<TextView>(R.id.origin_right_desc)!!.apply {
            text = TextFormatter.createColoredSuffix("蓝鲸协助维权协议", "勾选即代表同意", "#666666")
            setOnClickListener { UrlRouter.open("http://community.example/law/authrights", this@RichTextActivity) }
        }

        findViewById<View>(R.id.origin_right_faq)!!.setOnClickListener {
            UrlRouter.open("http://community.example/productintroduce/authrights", this@RichTextActivity)
        }
    }

    private fun toggleOriginSection(switchView: TextView?) {
        val section = findViewById<RelativeLayout>(R.id.origin_section)!!
        // Visibility flips on each call. The arrow shows the state after the flip, pointing up
        // when the section opens.
        val isShowing = section.visibility == View.VISIBLE
        section.visibility = if (isShowing) View.GONE else View.VISIBLE

        val drawableId = if (isShowing) R.drawable.editor_icon_arrow_down_gray else R.drawable.editor_icon_arrow_up_gray
        switchView?.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ResourceUtil.getDrawable(drawableId), null)

        // Reported only when the section opens, with key 5 for original users and 7 otherwise.
        if (!isShowing) {
            val key = if (isOriginal) 5 else 7
            EventFacade.report(TrackEvent(3102, key))
        }
    }

    /**
     * Online draft id first, then local draft id. 0 means no draft exists yet, and discardDraft
     * then skips the server delete.
     */
    private val draftId: Long
        get() = draft?.id ?: localDraft?.id ?: 0L

    /**
     * statusId is the server draft id from saveOnlineDraft's response, or 0 from the delayed local
     * save. With 0 the copy takes the current draftId, so later saves keep pointing at the same
     * draft.
     */
    private fun saveDraft(statusId: Long) {
        if (editStatus == null) {
            val text = hybridEditor.editorText
            val title = hybridEditor.editorTitle
            // If both title and text are empty, nothing is written, and any earlier saved JSON
            // stays in preferences.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) return

            val richDraft = RichTextDraft(statusId, title, text, editState)
            if (statusId == 0L) {
                val id = draftId
                richDraft.id = id
            }
            PreferenceHelper.putString("rich_draft", GsonHolder.getGson().toJson(richDraft))
        }
    }

    private fun saveOnlineDraft() {
        val isOriginalChecked = findViewById<CheckBox>(R.id.origin_right_checkbox)!!.isChecked
        // The draft is marked original only when the user is an original user and the checkbox is
        // ticked.
        val isOriginalDraft = isOriginal && isOriginalChecked
        ApiManager.getHttpClient().saveDraft(draftId,
                hybridEditor.editorTitle,
                hybridEditor.editorText,
                isOriginalDraft,
                isPrivate,
                editState == 2,
                object : ResponseListener<JsonObject> {
                    override fun onResponse(response: JsonObject) {
                        EventBus.getDefault().post(DraftSaveSuccessEvent(1))
                        // After a server save, the local JSON copy is rewritten with the returned
                        // id.
                        saveDraft(JsonFieldReader.getLong(response, "id"))
                    }

                    override fun onErrorResponse(e: SNBFClientException) {
                    }
                })
    }

    private fun discardDraft() {
        val id = draftId
        // The server delete runs only for an existing draft id, and the delete event is posted
        // only when an online draft was loaded.
        if (id > 0) {
            ApiManager.getHttpClient().deleteDraft(id, object : ResponseListener<JsonObject> {
                override fun onResponse(response: JsonObject) {
                    val deletedDraft = draft ?: return
                    EventBus.getDefault().post(DraftDeleteEvent(deletedDraft, 0))
                }

                override fun onErrorResponse(e: SNBFClientException?) {}
            })
        }
        // The local copy is cleared in every case, and restoreLocalDraft treats the empty string
        // as no draft.
        PreferenceHelper.putString("rich_draft", "")
    }

    /**
     * Comes from the intent and only sets the checkbox's starting state for original users.
     */
    private var archiveToColumn = false
    /**
     * 1 means private and 2 means legal-user visible. Any other value, normally 0, means neither.
     * The value goes into drafts, into the range picker and into the publish checks.
     */
    private var editState: Int = 0
    private var isPrivate: Boolean = false

    private fun updateTitleIcon() {
        // Private posts show a themed icon to the left of the action bar title. Other posts clear
        // it.
        val sendIcon = if (isPrivate) {
            ResourceUtil.getThemeDrawable(R.attr.attr_icon_editor_private, theme)
        } else {
            null
        }
        findViewById<TextView>(R.id.tv_action_bar_title)!!.setCompoundDrawablesWithIntrinsicBounds(sendIcon, null, null, null)
    }

    private fun fillEditStatus() {
        // The send button loses its arrow and now publishes as an edit, replacing the
        // rights-section toggle set in setupClickListeners.
        sendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        sendButton.setOnClickListener { publish(true, false) }

        if (TextUtils.isEmpty(editStatus!!.title)) {
            hybridEditor.removeTitle()
        }
        hybridEditor.setContent(editStatus!!.title, editStatus!!.text, true)

        // Legal-user visibility wins over private when both flags are set on the status.
        editState = when {
            editStatus!!.isLegalUserVisible -> 2
            editStatus!!.isPrivate -> 1
            else -> 0
        }
        applyEditorState(editState, false)
    }

    private fun restoreDraft() {
        // An online draft passed in wins over the local preference copy.
        if (draft != null) {
            restoreOnlineDraft()
        } else {
            restoreLocalDraft()
        }
    }

    /**
     * Also called after a draft is picked in the draft box (request 6). In that case it replaces
     * the current editor content, and any state 2 draft shows the compliance notice.
     */
    private fun restoreOnlineDraft() {
        val onlineDraft = draft ?: return

        val title = onlineDraft.title
        val text = onlineDraft.text
        hybridEditor.setContent(title, text)
        val status = when {
            onlineDraft.isLegalUserVisible -> 2
            onlineDraft.isPrivate -> 1
            else -> 0
        }

        applyEditorState(status, true)
        findViewById<CheckBox>(R.id.origin_right_checkbox)!!.isChecked = onlineDraft.isOriginal
    }

    private fun restoreLocalDraft() {
        val draftJson = PreferenceHelper.getString("rich_draft", "")
        if (TextUtils.isEmpty(draftJson)) return

        localDraft = GsonHolder.getGson().fromJson(draftJson, RichTextDraft::class.java)
        if (localDraft == null) return

        // The privacy state is applied before content. Non-empty text goes to the server for
        // parsing, and ParsedTextCallback fills the editor later.
        applyEditorState(localDraft!!.privacyState, false)

        if (TextUtils.isEmpty(localDraft!!.text)) {
            hybridEditor.setContent(localDraft!!.title, localDraft!!.text)
        } else {
            val callback = ParsedTextCallback(localDraft!!, this)
            ApiManager.getHttpClient().parseText(localDraft!!.text, callback)
        }
    }

    /**
     * editState, isPrivate, the switch label and the title icon all change together here. Other
     * code should set state through this method so that they stay in step.
     */
    private fun applyEditorState(state: Int, showNotice: Boolean) {
        isPrivate = state == 1
        editState = state
        privacyView.setSwitchViewText(state)

        updateTitleIcon()
        if (state == 2 && showNotice) {
            SNBNoticeManager.showToast(this, 3, "正文前40字将作为公开内容展示\n请确保合规")
        }
    }

    private fun showLimitDialog() {
        val dialog = AlertDialogBuilder.create(this)
                .setTitle("正文未满40字无法发布")
                .setCancelText("继续编辑")
                .show()
        // Only new posts get the button that switches to state 0. Edits just offer to keep
        // editing.
        if (editStatus == null) {
            dialog.setPositiveButton("公开", OnViewClickListener { applyEditorState(0, false) })
                    .setMessage("建议切换权限为“公开”状态发布")
        }
    }

    private fun showUploadFailDialog() {
        AlertDialogBuilder.create(this)
                .setTitle("有图片未上传成功")
                .setMessage("继续发布会导致图片丢失")
                .setPositiveButton("去重试", OnViewClickListener { })
                .setNegativeButton("仍然发布", OnViewClickListener { publish(editStatus != null, true) })
                .show()
    }

    private fun publish(isEdit: Boolean, forceUpload: Boolean) {
        // The checks run in order: title (only when shown), text, uploads, then the width rule for
        // state 2. The first check that fails stops publishing.
        if (isPosting) return
        val title = hybridEditor.editorTitle
        val text = hybridEditor.editorText
        if (hybridEditor.showTitle && TextUtils.isEmpty(title)) {
            ToastUtils.show("标题不能为空")
            return
        }
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("内容不能为空")
            return
        }
        if (hybridEditor.imageUploadingCount > 0 || (hybridEditor.imageUploadFailCount > 0 && !forceUpload)) {
            showUploadFailDialog()
            return
        }

        // For example, state 2 with a pure-text width of 35 opens the limit dialog, because 35 is
        // under 40.
        if (editState == 2 && TextEllipsisUtils.countWidth(hybridEditor.pureText) < 40) {
            showLimitDialog()
            return
        }
        // Set before the network call so that taps during the request are ignored.
        isPosting = true

        showRequestingDialog()
        ApiManager.getHttpClient().checkContent(text, title, 0, 0L, object : ActivityResponseListener<Boolean>(this@RichTextActivity) {
            override fun onResponse(response: Boolean) {
                // isEdit decides whether the existing status is updated or a new one is posted.
                if (isEdit) {
                    updateEditedStatus(title, text)
                } else {
                    publishNewStatus(title, text)
                }
            }

            override fun onErrorResponse(e: SNBFClientException) {
                isPosting = false
                dismissLoadingDialog()
                DialogHelper.showErrorDialog(e, this@RichTextActivity)
            }
        })
    }

    private fun publishNewStatus(title: String, text: String) {
        // The checkbox value is always sent as the column flag. The original flag also requires an
        // original user.
        val archiveToColumn = findViewById<CheckBox>(R.id.origin_right_checkbox)!!.isChecked
        val isOriginalStatus = isOriginal && archiveToColumn
        StatusUtil.postStatus(this, ApiManager.getHttpClient(),
                null, title, text, false, null, null, archiveToColumn, isOriginalStatus, isPrivate,
                editState == 2, null).subscribe(object : Subscriber<Status>() {
            override fun onCompleted() {}

            override fun onError(e: Throwable) {
                isPosting = false
                dismissLoadingDialog()
                ToastUtils.show(e)
            }

            override fun onNext(status: Status) {
                dismissLoadingDialog()
                EventBus.getDefault().post(ShowEvent())
                // After a successful post, discardDraft clears the local copy and deletes any
                // server draft. isPosting stays true until the activity finishes.
                discardDraft()
                SNBNoticeManager.showToast(AppBaseActivity.getCurrentActivity(),
                        3, getString(R.string.status_post_success))
                finishDelayed()
            }
        })
    }

    private fun finishDelayed() {
        // Finishes 1000 ms later on the main worker, after the success toast is shown.
        RxSchedulers.mainWorker.schedule({
            this@RichTextActivity.finish()
        }, 1000, TimeUnit.MILLISECONDS)
    }

    override fun finish() {
        // Every close path goes through this override, so each one reports the session duration
        // and hides the keyboard.
        val event = TrackEvent(3102, 2)
        event.addProperty("duration", (System.currentTimeMillis() - editorStartTime).toString())
        EventFacade.report(event)

        hideKeyboard()
        super.finish()
    }

    private fun updateEditedStatus(title: String, text: String) {
        // Status mark 5 is sent as the paid-content flag. The cover picture and its visibility are
        // passed on unchanged from the status.
        val hasPaidContent = editStatus!!.mark == 5

        ApiManager.getHttpClient().updateStatus(editStatus!!.statusId, title, text, hasPaidContent,
                editStatus!!.coverPic, editStatus!!.showCoverPic(), false, object : ResponseListener<Status> {
            override fun onResponse(response: Status) {
                dismissLoadingDialog()
                SNBNoticeManager.showToast(AppBaseActivity.getCurrentActivity(),
                        3, getString(R.string.status_edit_success))
                EventBus.getDefault().post(StatusEditSuccess(response))
                finishDelayed()
            }

            override fun onErrorResponse(e: SNBFClientException) {
                isPosting = false
                dismissLoadingDialog()
                ToastUtils.show(e)
            }
        })
    }

    private fun setupToolbarButtons() {
        findViewById<ImageButton>(R.id.font)!!.setOnClickListener {
            // An open emotion panel is closed first through the toggle, which also brings the
            // keyboard back.
            if (emotionWidget.visibility == View.VISIBLE) {
                toggleEmotionPanel()
            }
            styleMenu.show()
            EventFacade.report(TrackEvent(3102, 16))
        }
        findViewById<ImageButton>(R.id.image)!!.setOnClickListener {
            // Confirm and cancel both open the selector, so the dialog only records the watermark
            // choice.
            val watermarkEnabled = PreferenceHelper.isWaterMarkEnabled(ResourceUtil.getString(R.string.key_water_mark))
            if (watermarkEnabled) {
                ImageLoader.showWatermarkDialog(this, object : ImageLoader.WatermarkCallback {
                    override fun onConfirm() {
                        openImageSelector()
                    }

                    override fun onCancel() {
                        openImageSelector()
                    }
                })
            } else {
                openImageSelector()
            }
            EventFacade.report(TrackEvent(3102, 9))
        }
        findViewById<ImageButton>(R.id.topic)!!.setOnClickListener {
            onShown()
            EventFacade.report(TrackEvent(3102, 10))
        }
        findViewById<ImageButton>(R.id.at)!!.setOnClickListener {
            openUserSearch()
            EventFacade.report(TrackEvent(3102, 11))
        }
        findViewById<ImageButton>(R.id.stock)!!.setOnClickListener {
            openStockSearch()
            EventFacade.report(TrackEvent(3102, 12))
        }
        findViewById<ImageButton>(R.id.emoji)!!.setOnClickListener {
            styleMenu.hide()
            // This is read before toggling, so key 14 is reported when the panel opens and 13 when
            // it closes.
            val showEmotion = emotionWidget.visibility == View.GONE
            toggleEmotionPanel()
            val key = if (showEmotion) 14 else 13
            EventFacade.report(TrackEvent(3102, key))
        }
        findViewById<ImageButton>(R.id.more)!!.setOnClickListener { view ->
            if (emotionWidget.visibility == View.VISIBLE) {
                toggleEmotionPanel()
            }
            if (moreMenu.visibility == View.VISIBLE) {
                hideMoreMenu()
            } else {
                showMoreMenu(view)
            }
        }

        // Emoji taps insert text into the editor, and the delete key removes text there instead of
        // in a native field.
        emotionWidget.setEmotionClickListener(object : EmotionWidget.EmotionClickListener {
            override fun onEmotionClick(emotionText: String) {
                hybridEditor.insertEmoji(emotionText)
            }

            override fun onDeleteClick() {
                hybridEditor.deleteText()
            }
        })
    }

    private fun showMoreMenu(view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewWidth = view.measuredWidth
        val screenWidth = DensityUtils.screenWidth(this@RichTextActivity)
        // This centres the menu arrow under the button. For example, screen 1080, x 900 and width
        // 100 give 1080 − 900 − 50 − 27 dp (81 at 3x), which is 49.
        val marginRight = (screenWidth - location[0] - viewWidth / 2 - DensityUtils.dp(27f)).toInt()
        DensityUtils.setMargin(moreMenu, 0, 0, marginRight, DensityUtils.dp(40f).toInt())
        moreMenu.visibility = View.VISIBLE
    }

    private fun hideMoreMenu() {
        moreMenu.visibility = View.GONE
    }

    private fun openImageSelector() {
        // Request code 3. Up to 9 images with a camera option, and a non-empty result list is
        // inserted.
        val intent = Intent(this@RichTextActivity, MultiImageSelectorActivity::class.java)
        intent.putExtra("show_camera", true)
        intent.putExtra("max_select_count", 9)
        intent.putExtra("select_count_mode", 1)
        startActivityForResult(intent, 3)
    }

    private fun toggleEmotionPanel() {
        if (emotionWidget.visibility == View.GONE) {
            showEmotionPanel()
        } else {
            hideEmotionPanel()
        }
    }

    /**
     * The keyboard is asked to hide first, and the panel becomes visible 100 ms later, followed by
     * a cursor scroll.
     */
    private fun showEmotionPanel() {
        hideMoreMenu()
        hideKeyboard()
        val emotionBtn = findViewById<ImageButton>(R.id.emoji)!!
        emotionBtn.isSelected = true

        RxSchedulers.mainWorker.schedule({
            emotionWidget.visibility = View.VISIBLE
            scrollToCursor(false)
        }, 100, TimeUnit.MILLISECONDS)
    }

    private fun hideEmotionPanel() {
        // This toggles rather than shows the keyboard. It relies on showEmotionPanel having hidden
        // it.
        toggleKeyboard()
        findViewById<ImageButton>(R.id.emoji)!!.isSelected = false
        emotionWidget.visibility = View.GONE
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(hybridEditor.windowToken, 0)
    }

    private fun toggleKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInputFromWindow(hybridEditor.windowToken, 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results without data are ignored, whatever the result code.
        if (data != null) {
            when (requestCode) {
                0 -> {
                    val stock = data.getParcelableExtra<Stock>("extra_stock")!!
                    // For example, name "Foo" and symbol "ABC" become "$Foo(ABC)$".
                    val cubeName = String.format(Locale.CHINA, "$%s(%s)$", stock.name, stock.symbol)
                    hybridEditor.insertStock(cubeName)
                }
                1 -> {
                    val mentionString = data.getStringExtra("extra_select")!!
                    hybridEditor.insertMention(mentionString)
                }
                2 -> {
                    val result = data.getStringExtra("result_keyword")!!
                    if (!TextUtils.isEmpty(result))
                        hybridEditor.insertTopic(result)
                }
                3 -> {
                    val result = data.getStringArrayListExtra("select_result")!!
                    if (!result.isEmpty()) {
                        hybridEditor.insertImages(result)
                    }
                }
                4 -> {
                    // Request 4 returns an edited image's path, which replaces the source of the
                    // image being edited.
                    val src = data.getStringExtra("image_path")
                    if (!TextUtils.isEmpty(src)) {
                        hybridEditor.updateImageSrc(src!!)
                    }
                }
                5 -> {
                    val state = data.getIntExtra("status_editor_state", 0)
                    // Request 5 returns the range picker's choice. A choice of 2 shows the
                    // compliance notice.
                    applyEditorState(state, true)
                }
                6 -> {
                    draft = data.getParcelableExtra("extra_select_draft")
                    restoreOnlineDraft()
                }
                else -> {}
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun applyMethodProviderTheme() {
        // The theme follows the app's night-mode setting.
        if (AppEngine.getInstance().isNightMode) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            setTheme(R.style.SNB_Theme)
        }
    }

    override fun shouldSwipeBack(): Boolean {
        // Swipe-back is turned off for this screen, so it closes only through back handling or
        // finish.
        return false
    }
}
