/*
 * Hosts a rich-text post editor that either creates a new post, with an automatic local draft, or
 * edits an existing status passed in the launch intent. Every user action on the hybrid editor,
 * toolbar, emoji panel and style menu is routed here and forwarded to SNBHybridEditor, while
 * editor callbacks update the counters, the style menu and the scroll position. Publishing runs
 * local checks first, then a server content check, and then either posts a new status or edits the
 * existing one, finishing one second after success. Shared state such as editStatus, privacyState
 * and the publishing flag decides which of these paths each callback takes. Content can only be
 * loaded after the editor reports it is ready.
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
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.rensara.design.dialog.BottomSheetItem
import com.rensara.design.dialog.SnowballListBottomSheet
import com.rensara.framework.base.GsonHolder.GsonProvider
import com.rensara.framework.log.debug.DebugLog
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.storage.prefs.AppPrefs
import com.sollenex.android.base.storage.prefs.UserPrefs
import com.sollenex.android.base.util.ActivityUtil
import com.sollenex.android.base.util.DisplayUtil
import com.sollenex.android.base.util.ErrorUtil
import com.sollenex.android.base.util.SchedulerUtil
import com.sollenex.android.base.util.SpanUtil
import com.sollenex.android.base.util.StatusPublisher
import com.sollenex.android.base.util.TextLengthUtil
import com.sollenex.android.base.util.ToastUtil
import com.sollenex.android.base.util.WaterMarkHelper
import com.sollenex.android.client.ActivityResponseHandler
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.json.JsonUtil
import com.sollenex.android.common.widget.SNBScrollView
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.community.EditorRichRangeActivity
import com.sollenex.android.community.SearchStockCubeActivity
import com.sollenex.android.community.TopicSearchActivity
import com.sollenex.android.community.editor.rich.model.RichDraft
import com.sollenex.android.community.editor.view.SNBHybridEditor
import com.sollenex.android.community.event.StatusEditSuccess
import com.sollenex.android.community.home.event.ShowEvent
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.post.PostUserSearchActivity
import com.sollenex.android.community.widget.CommentPrivatePublicSwitchView
import com.sollenex.android.community.widget.EmotionWidget
import com.sollenex.android.community.widget.SNBEditorTextStyleMenu
import com.sollenex.android.community.widget.rich.format.TextFormat
import com.sollenex.android.community.widget.rich.format.TextRange
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFRequestListener
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.stock.Stock

import java.util.Locale
import java.util.concurrent.TimeUnit

import me.nereo.multi_image_selector.MultiImageSelector
import me.nereo.multi_image_selector.edit.ui.IMGEditActivity

import org.greenrobot.eventbus.EventBus

import rx.Subscriber

class NewRichTextActivity : AppBaseActivity() {
    private val scrollView: SNBScrollView by bindView(R.id.editor_scroll_container)
    private val fakeEditor: EditText by bindView(R.id.fake_editor)
    private val hybridEditor: SNBHybridEditor by bindView(R.id.hybrid_editor)
    private val privacyView: CommentPrivatePublicSwitchView by bindView(R.id.private_public_view)
    private val emotionWidget: EmotionWidget by bindView(R.id.emotion_widget)
    private val styleMenu: SNBEditorTextStyleMenu by bindView(R.id.editor_text_style)
    private val toolBar: LinearLayout by bindView(R.id.edit_tool_bar)
    private val sendButton: TextView by bindView(R.id.tv_action_send)
    private val saveStateView: TextView by bindView(R.id.draft_save_state)
    /**
     * Debounced by showDraftSaving: each edit removes the pending run and posts it again one
     * second later, so the draft is written once, a second after the last change. If a user types
     * steadily for five seconds, a single save happens once they pause.
     */
    private val savedTipRunnable = object : Runnable {
        override fun run() {
            saveStateView.text = "草稿保存成功"
            saveDraft()
        }
    }

    /**
     * Non-null means an existing status is being edited: drafts are neither shown as saving nor
     * written, back asks to discard, and publish goes through updateStatus. Null means a new post.
     */
    private var editStatus: Status? = null
    /**
     * Initial checked state of the column checkbox, applied only when the user turns out to be an
     * original user.
     */
    private var archiveToColumn = false
    /**
     * 0 public, 1 private, 2 visible to legal users; set by setPrivacyState, by loadEditStatus and
     * from the range picker result.
     */
    private var privacyState = 0
    /**
     * True only for privacyState 1 or after the plain privacy switch is turned on; drives the
     * title-bar icon and the private flag sent on publish.
     */
    private var isPrivate = false
    /**
     * Filled by loadUserPermissions; false until the permission response arrives and on error.
     */
    private var isOriginalUser = false
    /**
     * Set in onCreate and used by finish to report how long the screen was open.
     */
    private var startTime = 0L
    /**
     * Cursor Y position in pixels, converted from the dp value the editor reports.
     */
    private var cursorOffset = 0
    /**
     * Guards against double publishing; set before the network check and cleared on every error
     * path, but left set after success because the screen then finishes.
     */
    private var publishing = false

    /**
     * Reads the edit target and column flag from the intent before binding listeners, because
     * setupPrivacySwitch and the editor-ready callback both look at editStatus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.cmy_new_rich_text_activity)
        ActivityUtil.setup(this, false)
        editStatus = intent.getParcelableExtra(EXTRA_EDIT_STATUS)
        archiveToColumn = intent.getBooleanExtra(EXTRA_ARCHIVE_TO_COLUMN, false)
        bindClickListeners()
        startTime = System.currentTimeMillis()
        EventTracker.track(TrackEvent(3102, 1))
    }

    /**
     * On API 21 and 22 the override configuration is dropped and never reaches the base class; on
     * every other level it is applied normally.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
            return
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Only on API 23 and below, the fake editor is shown and focused on each resume, and one
     * second later hideFakeEditor hides it and focuses the hybrid editor.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // The fake editor holds the focus for a second, then the hybrid editor takes it back
            showFakeEditor()
            SchedulerUtil.uiWorker.schedule({ hideFakeEditor() }, 1, TimeUnit.SECONDS)
        }
    }

    /**
     * On API 23 and below, the fake editor takes the focus again when leaving, matching the
     * hand-off done in onResume.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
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

    /**
     * The send button only opens or closes the rights section; the separate send_article view is
     * the one that publishes. loadEditStatus later replaces the send button's listener so that,
     * when editing, it publishes directly.
     */
    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.rl_action_back)!!.setOnClickListener { onBackPressed() }
        sendButton.setOnClickListener {
            toggleColumnSection(it as TextView)
            EventTracker.track(TrackEvent(3102, 3))
        }
        findViewById<TextView>(R.id.send_article)!!.setOnClickListener(View.OnClickListener {
            toggleColumnSection(null)
            publish(false)
            EventTracker.track(TrackEvent(3102, 4))
        })
        loadUserPermissions()
        setupKeyboardListener()
        setupEditorListeners()
        setupToolbar()
        setupStyleMenu()
    }

    /**
     * Decides which rights section is shown and how the privacy switch behaves. On error the code
     * falls back to the auth-rights section and a plain privacy switch, the same as a non-original
     * user without the limit flag.
     */
    private fun loadUserPermissions() {
        ApiManager.getClient().fetchEditorPermission(object : ActivityResponseHandler<JsonObject>(this) {
            override fun onResponse(response: JsonObject) {
                isOriginalUser = JsonUtil.getBoolean(response, "is_original_user", false)
                if (isOriginalUser) showColumnRights() else showAuthRights()
                val limitInvestor = JsonUtil.getBoolean(response, "is_private_fund_user", false)
                setupPrivacySwitch(limitInvestor)
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                showAuthRights()
                setupPrivacySwitch(false)
            }
        })
    }

    /**
     * Two modes. With limitInvestor, tapping the switch opens EditorRichRangeActivity with the
     * current privacyState, and the chosen state comes back through onActivityResult under
     * REQUEST_CODE_EDITOR_STATE. Without it, the switch only toggles isPrivate and the icon.
     */
    private fun setupPrivacySwitch(limitInvestor: Boolean) {
        privacyView.setLimitNumberVisibility(true)
        privacyView.setEdit(editStatus != null)
        if (limitInvestor) {
            privacyView.setLimitInvestor(true)
            privacyView.setOnLimitInvestorListener(object : CommentPrivatePublicSwitchView.OnLimitInvestorListener {
                override fun limitInvestorListener() {
                    val intent = Intent(this@NewRichTextActivity, EditorRichRangeActivity::class.java)
                    intent.putExtra("status_state", privacyState)
                    startActivityForResult(intent, REQUEST_CODE_EDITOR_STATE)
                    EventTracker.track(TrackEvent(3102, 15))
                }
            })
            val limitTip = findViewById<View>(R.id.limit_tip)!!
            // Posted so the check runs after layout. The tip shows at most once, because the flag
            // is written as soon as it is shown, and it hides itself after five seconds.
            privacyView.post {
                if (!UserPrefs.getInstance().getBoolean(KEY_FIRST_RICH_EDIT_TIPS_SHOW, false)) {
                    limitTip.visibility = View.VISIBLE
                    SchedulerUtil.uiWorker.schedule({ limitTip.visibility = View.GONE }, 5000, TimeUnit.MILLISECONDS)
                    UserPrefs.getInstance().putBoolean(KEY_FIRST_RICH_EDIT_TIPS_SHOW, true)
                }
            }
        } else {
            privacyView.setOnPrivacyStateChangeListener(object : CommentPrivatePublicSwitchView.OnPrivacyStateChangeListener {
                override fun onStateChange(isPrivate: Boolean) {
                    this@NewRichTextActivity.isPrivate = isPrivate
                    updatePrivateIcon()
                    EventTracker.track(TrackEvent(3102, 15))
                }
            })
        }
    }

    /**
     * The layout listener is attached one second later, so layout changes during the first second
     * are ignored. A shrinking bottom is treated as the keyboard opening and a growing one as it
     * closing. Scrolling the container hides the keyboard.
     */
    private fun setupKeyboardListener() {
        SchedulerUtil.uiWorker.schedule({
            scrollView.addOnLayoutChangeListener(View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                when {
                    bottom > oldBottom -> DebugLog.d("键盘收起" + bottom + " " + oldBottom)
                    bottom < oldBottom -> {
                        DebugLog.d("键盘展开" + bottom + " " + oldBottom)
                        val diff = oldBottom - bottom
                        // A keyboard opening while the emoji panel is visible hides the panel
                        // unless the height lost equals the panel's own height. Example: the
                        // bottom goes from 1800 to 1000, so the difference is 800; with an 600px
                        // panel showing, the panel is hidden on the next tick.
                        if (diff != emotionWidget.measuredHeight && emotionWidget.visibility == View.VISIBLE) {
                            SchedulerUtil.uiWorker.schedule({
                                emotionWidget.visibility = View.GONE
                                findViewById<ImageButton>(R.id.emoji)!!.isSelected = false
                            }, 1, TimeUnit.MILLISECONDS)
                        }
                        // Only a shrink taller than the toolbar counts as a keyboard worth
                        // following, and then the cursor scroll uses the longer 100 ms delay.
                        if (diff > toolBar.measuredHeight) scrollToCursor(true)
                    }
                }
            })
        }, 1, TimeUnit.SECONDS)
        scrollView.setStartScrollListener(object : SNBScrollView.OnStartScrollListener {
            override fun onStartScroll() {
                hideKeyboard()
            }
        })
    }

    /**
     * Title mode hides the content counter and shows an overflow tip only past LIMIT_LINE counted
     * characters. A title counting 53 shows that it is 3 over. Content mode hides the tip and
     * shows the counted length of the plain text.
     */
    private fun updateLimitNumber(isTitle: Boolean) {
        if (isTitle) {
            privacyView.setLimitNumberVisibility(false)
            val titleLength = TextLengthUtil.count(hybridEditor.editorTitle)
            if (titleLength > LIMIT_LINE) {
                privacyView.showOverLimitTip("标题已超出${titleLength - LIMIT_LINE}字")
            } else {
                privacyView.hideOverLimitTip()
            }
        } else {
            privacyView.hideOverLimitTip()
            privacyView.setLimitNumberVisibility(true)
            val contentLength = TextLengthUtil.count(hybridEditor.pureText)
            privacyView.setLimitNumber(contentLength)
        }
    }

    /**
     * Scrolls only when the editor asks for it and the title is not focused, and only downward,
     * when the cursor plus a 40dp margin falls below the visible window. Example: cursor 1200px
     * plus 120px margin (at density 3) is 1320, with a view height of 1000 and scrollY 200, so it
     * scrolls by 120.
     */
    private fun scrollToCursor(isKeyBoard: Boolean = false) {
        if (hybridEditor.needScrollToCursor && !hybridEditor.focusTitle) {
            val scrollHeight = scrollView.measuredHeight
            val cursorLocation = cursorOffset + DisplayUtil.dp2px(40F).toInt()
            if (cursorLocation > scrollHeight + scrollView.scrollY) {
                val scrollDiff = cursorLocation - scrollHeight - scrollView.scrollY
                SchedulerUtil.uiWorker.schedule({
                    scrollView.smoothScrollBy(0, scrollDiff)
                }, if (isKeyBoard) 100L else 10L, TimeUnit.MILLISECONDS)
                DebugLog.d(scrollDiff.toString())
            }
        }
    }

    /**
     * Called on each title or text change of a new post; it restarts the one-second timer of
     * savedTipRunnable instead of saving at once.
     */
    private fun showDraftSaving() {
        saveStateView.visibility = View.VISIBLE
        saveStateView.text = "草稿保存中..."
        saveStateView.removeCallbacks(savedTipRunnable)
        saveStateView.postDelayed(savedTipRunnable, 1000)
    }

    /**
     * Removes a pending draft save so it cannot run after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        saveStateView.removeCallbacks(savedTipRunnable)
    }

    /**
     * New posts get the save or discard sheet; edits get a confirmation dialog that never writes a
     * draft.
     */
    override fun onBackPressed() {
        if (editStatus == null) showExitSheet() else showDiscardDialog()
    }

    private fun hasEditorContent(): Boolean {
        return !TextUtils.isEmpty(hybridEditor.editorTitle) || !TextUtils.isEmpty(hybridEditor.editorText)
    }

    /**
     * An empty title and body finishes at once with no sheet. Otherwise position 0 saves the
     * draft, and any other position clears the stored draft before finishing.
     */
    private fun showExitSheet() {
        if (!hasEditorContent()) {
            finish()
            return
        }
        val textColor = ResourceUtil.getColor(if (AppEngine.getInstance().isNightMode()) R.color.design_blk_194 else R.color.design_blk_51)
        SnowballListBottomSheet.newBuilder(this)
                .addItem(BottomSheetItem(getString(R.string.save_draft), 0))
                .addItem(BottomSheetItem(getString(R.string.no_save_draft), ResourceUtil.getColor(R.color.red_warning)))
                .setOnItemClickListener(object : SnowballListBottomSheet.OnItemClickListener {
                    override fun onItemClick(sheet: SnowballListBottomSheet, position: Int) {
                        sheet.dismiss()
                        if (position == 0) saveDraft() else clearDraft()
                        finish()
                    }
                })
                .setTextColor(textColor)
                .setTextSize(18f)
                .setNightMode(AppEngine.getInstance().isNightMode())
                .build()
                .show()
    }

    private fun showDiscardDialog() {
        MaterialDialog.Builder(this)
                .a("确定放弃修改？")
                .b("取消后，你修改的内容将不被保存")
                .f(R.string.confirm)
                .d("再想想")
                .a(MaterialDialog.SingleButtonCallback { _, _ -> finish() })
                .c()
    }

    /**
     * Each style toggle is applied to the hybrid editor; the menu's own checked state is later
     * synced back through onFormatChanged.
     */
    private fun setupStyleMenu() {
        styleMenu.setOnStyleChangeListener(object : SNBEditorTextStyleMenu.OnStyleChangeListener {
            override fun onBoldChanged(open: Boolean) {
                hybridEditor.setBoldFormat(open)
                EventTracker.track(TrackEvent(3102, 17))
            }

            override fun onItalicChanged(open: Boolean) {
                hybridEditor.setItalicFormat(open)
                EventTracker.track(TrackEvent(3102, 18))
            }

            override fun onHeaderChanged(open: Boolean) {
                hybridEditor.setHeaderFormat(open)
                EventTracker.track(TrackEvent(3102, 19))
            }

            override fun onBlockFormatClick() {
                hybridEditor.toggleBlockFormat()
                EventTracker.track(TrackEvent(3102, 20))
            }
        })
    }

    private fun setupEditorListeners() {
        hybridEditor.setOnEditorChangeListener(object : SNBHybridEditor.OnEditorChangeListener {
            // Content can only be set once the editor is ready, so the choice between loading the
            // edited status and restoring the draft happens here.
            override fun onEditorReady() {
                hybridEditor.focusEditor()
                if (editStatus != null) {
                    loadEditStatus()
                } else {
                    restoreDraft()
                }
            }

            // Draft saving is only triggered for new posts; edits still update the counters.
            override fun onTitleChanged(title: String) {
                if (editStatus == null) showDraftSaving()
                updateLimitNumber(true)
            }

            override fun onTextChanged(content: String) {
                if (editStatus == null) showDraftSaving()
                updateLimitNumber(false)
            }

            override fun onSelectionChanged(range: TextRange) {
            }

            // Keeps the style menu in step with the format at the cursor; any header level above
            // zero shows the header toggle as on.
            override fun onFormatChanged(format: TextFormat) {
                styleMenu.setBold(format.isBold)
                styleMenu.setItalic(format.isItalic)
                styleMenu.setHeader(format.headerLevel > 0)
            }

            override fun onContentFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    emotionWidget.visibility = View.GONE
                    updateLimitNumber(false)
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) scrollToCursor()
                }
            }

            // Focusing the title hides the toolbar, style menu and emoji panel and turns off
            // cursor scrolling. Losing title focus moves the focus into the content.
            override fun onTitleFocusChanged(hasTitle: Boolean) {
                toolBar.visibility = if (hasTitle) View.GONE else View.VISIBLE
                if (hasTitle) {
                    styleMenu.hide()
                    emotionWidget.visibility = View.GONE
                    updateLimitNumber(true)
                    hybridEditor.setNeedScrollToCursor(false)
                } else {
                    hybridEditor.focusContent()
                }
            }

            // The editor reports the cursor in dp. At density 3, a reported 400 becomes 1200px
            // before the scroll check.
            override fun onCursorYChanged(offset: Int) {
                cursorOffset = DisplayUtil.dp2px(offset.toFloat()).toInt()
                scrollToCursor()
            }

            override fun onImageClick(localPath: String) {
                IMGEditActivity.a.a(this@NewRichTextActivity, localPath, REQUEST_IMAGE_EDIT)
                EventTracker.track(TrackEvent(3102, 22))
            }

            override fun onImageRemoved() {
                EventTracker.track(TrackEvent(3102, 23))
            }

            override fun onContentLoaded() {}
            override fun onScrollYChanged(screenY: Int) {}
        })
        hybridEditor.setOnOpenPageListener(object : SNBHybridEditor.OnOpenPageListener {
            override fun onOpenUserSearch() = openUserSearch()
            override fun onOpenStockSearch() = openStockSearch()
            override fun onOpenTopicSearch() = openTopicSearch()
            override fun onOpenLink() {
                EventTracker.track(TrackEvent(3102, 21))
            }

            override fun onOpenImage() {}
        })
    }

    fun openTopicSearch() {
        val topicIntent = Intent(this, TopicSearchActivity::class.java)
        startActivityForResult(topicIntent, REQUEST_TOPIC)
    }

    private fun openUserSearch() {
        PostUserSearchActivity.start(this, 0, 1)
        this.overridePendingTransition(R.anim.function_no_anim, R.anim.function_no_anim)
    }

    private fun openStockSearch() {
        val searchStockCube = Intent(this, SearchStockCubeActivity::class.java)
        startActivityForResultWithAnim(searchStockCube, 0, R.anim.function_no_anim, R.anim.function_no_anim)
    }

    /**
     * For original users: wires the checkbox to the column listener, pre-checks it from
     * archiveToColumn, and shows the extra description line with its agreement link.
     */
    private fun showColumnRights() {
        findViewById<CheckBox>(R.id.origin_right_checkbox)!!.apply {
            setOnCheckedChangeListener(ColumnRightCheckListener)
            isChecked = archiveToColumn
        }
        findViewById<TextView>(R.id.origin_right_desc_line2)!!.apply {
            visibility = View.VISIBLE
            text = SpanUtil.buildLinkText("授权云帆协助维权", "及同意", "#666666")
            setOnClickListener {
                UrlRouter.open("http://portal.example/law/authrights", this@NewRichTextActivity)
            }
        }
        findViewById<TextView>(R.id.origin_right_desc)!!.apply {
            text = SpanUtil.buildLinkText("云帆专栏协议", "勾选即代表同意", "#666666")
            setOnClickListener {
                UrlRouter.open("http://portal.example/law/column", this@NewRichTextActivity)
            }
        }
        findViewById<TextView>(R.id.origin_right_title)!!.apply { text = "收录到我的专栏" }
        findViewById<View>(R.id.origin_right_faq)!!.setOnClickListener {
            UrlRouter.open("http://portal.example/productintroduce/column", this@NewRichTextActivity)
        }
    }

    /**
     * For other users the same checkbox is reused for rights authorisation; it is not pre-checked
     * and the second description line keeps its layout visibility.
     */
    private fun showAuthRights() {
        findViewById<CheckBox>(R.id.origin_right_checkbox)!!.setOnCheckedChangeListener(AuthRightCheckListener)
        findViewById<TextView>(R.id.origin_right_title)!!.apply { text = "授权云帆协助维权" }
        findViewById<TextView>(R.id.origin_right_desc)!!.apply {
            text = SpanUtil.buildLinkText("云帆协助维权协议", "勾选即代表同意", "#666666")
            setOnClickListener {
                UrlRouter.open("http://portal.example/law/authrights", this@NewRichTextActivity)
            }
        }
        findViewById<View>(R.id.origin_right_faq)!!.setOnClickListener {
            UrlRouter.open("http://portal.example/productintroduce/authrights", this@NewRichTextActivity)
        }
    }

    /**
     * Flips the rights section. The arrow icon is only updated when a TextView is passed, and the
     * tracking event fires only when the section opens, with a different id for original users.
     */
    private fun toggleColumnSection(count: TextView?) {
        val originSection = findViewById<RelativeLayout>(R.id.origin_section)!!
        val isVisible = originSection.visibility == View.VISIBLE
        originSection.visibility = if (isVisible) View.GONE else View.VISIBLE
        val drawable = if (isVisible) R.drawable.editor_icon_arrow_down_gray else R.drawable.editor_icon_arrow_up_gray
        count?.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getDrawable(drawable), null)
        if (!isVisible) EventTracker.track(TrackEvent(3102, if (isOriginalUser) 5 else 7))
    }

    /**
     * Writes the current title, body and privacyState as JSON under KEY_RICH_DRAFT. It does
     * nothing when editing, and when both fields are empty the stored draft is left as it is.
     */
    private fun saveDraft() {
        if (editStatus != null) return
        val content = hybridEditor.editorText
        val title = hybridEditor.editorTitle
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) return
        val article = RichDraft(title, content, privacyState)
        AppPrefs.putString(KEY_RICH_DRAFT, GsonProvider.getGson().toJson(article))
    }

    /**
     * Stores an empty string, which restoreDraft treats as no draft.
     */
    private fun clearDraft() {
        AppPrefs.putString(KEY_RICH_DRAFT, "")
    }

    private fun updatePrivateIcon() {
        val drawable = if (isPrivate) ResourceUtil.getAttrDrawable(R.attr.attr_icon_editor_private, theme) else null
        findViewById<TextView>(R.id.tv_action_bar_title)!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Switches the send button into a direct publish button for edits, hides the title editor when
     * the status had no title, and loads the existing content.
     */
    private fun loadEditStatus() {
        sendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        sendButton.setOnClickListener { publish(true) }
        if (TextUtils.isEmpty(editStatus!!.title)) {
            hybridEditor.hideTitle()
        }
        hybridEditor.setEditContent(editStatus!!.title, editStatus!!.text, true)

        // 0: public, 1: private, 2: visible to legal users
        privacyState = when {
            editStatus!!.isLegalUserVisible -> 2
            editStatus!!.isPrivate -> 1
            else -> 0
        }
        setPrivacyState(privacyState)
    }

    /**
     * Body text in a draft is sent to the server for parsing before it is shown. If parsing fails
     * the stored text is shown as it is, and a draft with an empty body skips the request.
     */
    private fun restoreDraft() {
        val article = AppPrefs.getString(KEY_RICH_DRAFT, "")
        if (!TextUtils.isEmpty(article)) {
            val richArticle = GsonProvider.getGson().fromJson(article, RichDraft::class.java)
            setPrivacyState(richArticle.privacyState)
            if (TextUtils.isEmpty(richArticle.text)) {
                hybridEditor.setContent(richArticle.title, richArticle.text)
            } else {
                ApiManager.getClient().parseRichText(richArticle.text, object : SNBFRequestListener<JsonObject> {
                    override fun onResponse(response: JsonObject) {
                        val content = JsonUtil.getString(response, "parseText")
                        hybridEditor.setContent(richArticle.title, content)
                    }

                    override fun onErrorResponse(exception: SNBFClientException?) {
                        hybridEditor.setContent(richArticle.title, richArticle.text)
                    }
                })
            }
        }
    }

    /**
     * editorState defaults to false, so the compliance notice for state 2 only appears when the
     * state comes from the range picker in onActivityResult.
     */
    private fun setPrivacyState(state: Int, editorState: Boolean = false) {
        this.isPrivate = state == 1
        this.privacyState = state
        privacyView.setSwitchViewText(state)
        updatePrivateIcon()
        if (state == 2 && editorState) {
            SNBNoticeManager.show(this, 3, "正文前40字将作为公开内容展示\n请确保合规")
        }
    }

    /**
     * Choosing the positive button switches the post to public (state 0); the other button just
     * closes the dialog.
     */
    private fun showPublicRequiredDialog() {
        CommonDialog.builder(this)
                .setTitle("正文未满40字无法发布")
                .setMessage("建议切换权限为“公开”状态发布")
                .setPositiveButton("公开", View.OnClickListener { setPrivacyState(0) })
                .setNegativeText("继续编辑")
                .show()
    }

    /**
     * The second button calls publish again with failed images ignored. Uploads still in progress
     * block publishing regardless of that flag.
     */
    private fun showImageUploadDialog() {
        CommonDialog.builder(this)
                .setTitle("有图片未上传成功")
                .setMessage("继续发布会导致图片丢失")
                .setPositiveButton("去重试", View.OnClickListener { })
                .setNegativeButton("仍然发布", View.OnClickListener { publish(editStatus != null, true) })
                .show()
    }

    /**
     * Checks run in this order, each returning early: already publishing, empty title while the
     * title is shown, empty body, images uploading or failed, and fewer than 40 counted characters
     * when the post is limited to legal users (39 shows the dialog, 40 passes). Only then is
     * publishing set and the server content check started.
     */
    private fun publish(isEdit: Boolean, ignoreUploadFailedImage: Boolean = false) {
        if (publishing) return
        val title = hybridEditor.editorTitle
        val content = hybridEditor.editorText
        if (hybridEditor.showTitle && TextUtils.isEmpty(title)) {
            ToastUtil.showToast("标题不能为空")
            return
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("内容不能为空")
            return
        }
        if (hybridEditor.imageUploadingCount > 0 || (hybridEditor.imageUploadFailCount > 0 && !ignoreUploadFailedImage)) {
            showImageUploadDialog()
            return
        }
        if (privacyState == 2) {
            val pureText = TextLengthUtil.count(hybridEditor.pureText)
            if (pureText < 40) {
                showPublicRequiredDialog()
                return
            }
        }
        publishing = true

        showLoading()
        ApiManager.getClient().checkContent(content, title, 0, 0, object : ActivityResponseHandler<Boolean>(this) {
            // A passing content check continues to edit or post; the loading state stays on until
            // that second request ends.
            override fun onResponse(response: Boolean) {
                if (isEdit) updateStatus(title, content)
                else postNewStatus(title, content)
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                publishing = false
                hideLoading()
                ErrorUtil.handle(exception, this@NewRichTextActivity)
            }
        })
    }

    /**
     * The checkbox value is sent as the genuine flag for both kinds of user, but column archiving
     * is only requested when the user is also an original user.
     */
    private fun postNewStatus(title: String, content: String) {
        val genuine = findViewById<CheckBox>(R.id.origin_right_checkbox)!!.isChecked
        val archive = isOriginalUser && genuine
        StatusPublisher.publish(
                this,
                ApiManager.getClient(),
                null,
                title,
                content,
                false,
                null,
                null,
                genuine,
                archive,
                isPrivate,
                privacyState == 2,
                null
        ).subscribe(object : Subscriber<Status>() {
            override fun onCompleted() {}
            override fun onError(e: Throwable) {
                publishing = false
                hideLoading()
                ToastUtil.showError(e)
            }

            // On success the stored draft is cleared and the notice is shown on whatever activity
            // is on top, since this one finishes a second later.
            override fun onNext(status: Status) {
                hideLoading()
                EventBus.getDefault().post(ShowEvent())
                clearDraft()
                SNBNoticeManager.show(AppBaseActivity.getTopActivity(), 3, getString(R.string.status_post_success))
                finishDelayed()
            }
        })
    }

    private fun finishDelayed() {
        SchedulerUtil.uiWorker.schedule({
            this@NewRichTextActivity.finish()
        }, 1000, TimeUnit.MILLISECONDS)
    }

    /**
     * Every exit, including the exit sheet, the discard dialog and finishDelayed, passes through
     * here, so the duration event and keyboard hiding happen exactly once per finish call.
     */
    override fun finish() {
        val callback = TrackEvent(3102, 2)
        callback.addProperty("duration", (System.currentTimeMillis() - startTime).toString())
        EventTracker.track(callback)
        hideKeyboard()
        super.finish()
    }

    /**
     * Sends the new title and body together with the status's existing cover picture and flags; on
     * success StatusEditSuccess carries the server's returned Status to listeners.
     */
    private fun updateStatus(title: String?, content: String?) {
        ApiManager.getClient().editStatus(editStatus!!.statusId, title, content, editStatus!!.mark == 5, editStatus!!.coverPic, editStatus!!.showCoverPic(), false, object : SNBFRequestListener<Status> {
            override fun onResponse(response: Status) {
                hideLoading()
                SNBNoticeManager.show(AppBaseActivity.getTopActivity(), 3, getString(R.string.status_edit_success))
                EventBus.getDefault().post(StatusEditSuccess(response))
                finishDelayed()
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                publishing = false
                hideLoading()
                ToastUtil.showError(exception)
            }
        })
    }

    /**
     * The font button closes an open emoji panel before toggling the style menu; the emoji button
     * hides the style menu before toggling the panel. This keeps at most one of the two open from
     * these buttons.
     */
    private fun setupToolbar() {
        findViewById<ImageButton>(R.id.font)!!.setOnClickListener {
            if (emotionWidget.visibility == View.VISIBLE) {
                toggleEmojiPanel()
            }
            styleMenu.toggle()
            EventTracker.track(TrackEvent(3102, 16))
        }
        findViewById<ImageButton>(R.id.image)!!.setOnClickListener {
            // With the watermark preference on, a tip is shown first, but both of its outcomes go
            // on to the image picker.
            if (AppPrefs.getBoolean(ResourceUtil.getString(R.string.key_water_mark))) {
                WaterMarkHelper.showTip(this, object : WaterMarkHelper.Callback {
                    override fun onCancel() {
                        pickImage()
                    }

                    override fun onConfirm() {
                        pickImage()
                    }
                })
            } else {
                pickImage()
            }
            EventTracker.track(TrackEvent(3102, 9))
        }
        findViewById<ImageButton>(R.id.topic)!!.setOnClickListener {
            openTopicSearch()
            EventTracker.track(TrackEvent(3102, 10))
        }
        findViewById<ImageButton>(R.id.at)!!.setOnClickListener {
            openUserSearch()
            EventTracker.track(TrackEvent(3102, 11))
        }
        findViewById<ImageButton>(R.id.stock)!!.setOnClickListener {
            openStockSearch()
            EventTracker.track(TrackEvent(3102, 12))
        }
        findViewById<ImageButton>(R.id.emoji)!!.setOnClickListener {
            styleMenu.hide()
            // Read before toggling, so the tracking id matches what the tap did.
            val opening = emotionWidget.visibility == View.GONE
            toggleEmojiPanel()
            EventTracker.track(TrackEvent(3102, if (opening) 14 else 13))
        }
        emotionWidget.setEmotionClickListener(object : EmotionWidget.OnEmotionClickListener {
            override fun onEmotionClick(emotion: String) {
                hybridEditor.insertEmoji(emotion)
            }

            override fun onDeleteClick() {
                hybridEditor.deleteText()
            }
        })
    }

    /**
     * Multi-select with camera, up to 9 images; paths come back under REQUEST_IMAGE.
     */
    private fun pickImage() {
        MultiImageSelector.create().showCamera(true).count(9).multi().start(this, REQUEST_IMAGE)
    }

    private fun toggleEmojiPanel() {
        if (emotionWidget.visibility == View.GONE) showEmojiPanel() else hideEmojiPanel()
    }

    /**
     * The keyboard is hidden first and the panel is shown 100 ms later, followed by a cursor
     * scroll, so the panel does not appear while the keyboard is still open.
     */
    private fun showEmojiPanel() {
        hideKeyboard()
        (findViewById<View>(R.id.emoji) as ImageButton).isSelected = true
        SchedulerUtil.uiWorker.schedule({
            emotionWidget.visibility = View.VISIBLE
            scrollToCursor()
        }, 100, TimeUnit.MILLISECONDS)
    }

    /**
     * Uses toggle rather than show, so the keyboard comes back only if it was hidden at this
     * point.
     */
    private fun hideEmojiPanel() {
        toggleKeyboard()
        (findViewById<View>(R.id.emoji) as ImageButton).isSelected = false
        emotionWidget.visibility = View.GONE
    }

    private fun hideKeyboard() {
        val systemService = getSystemService(Context.INPUT_METHOD_SERVICE)
        (systemService as InputMethodManager).hideSoftInputFromWindow(hybridEditor.windowToken, 0)
    }

    private fun toggleKeyboard() {
        val systemService = getSystemService(Context.INPUT_METHOD_SERVICE)
        (systemService as InputMethodManager).toggleSoftInputFromWindow(hybridEditor.windowToken, 0, 0)
    }

    /**
     * Results are handled whenever data is present; resultCode is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            when (requestCode) {
                REQUEST_STOCK -> {
                    val stock = data.getParcelableExtra<Stock>("extra_stock")!!
                    // Wraps name and symbol as $name(symbol)$; a stock named A with symbol B
                    // becomes $A(B)$.
                    val stockType = String.format(Locale.CHINA, "\$%s(%s)\$", stock.name, stock.symbol)
                    hybridEditor.insertStock(stockType)
                }
                REQ_AT -> {
                    val who = data.getStringExtra("extra_select")!!
                    hybridEditor.insertMention(who)
                }
                REQUEST_TOPIC -> {
                    val topic = data.getStringExtra("result_keyword")!!
                    if (!TextUtils.isEmpty(topic)) {
                        hybridEditor.insertTopic(topic)
                    }
                }

                REQUEST_IMAGE -> {
                    val path = data.getStringArrayListExtra("select_result")!!
                    if (!path.isEmpty()) {
                        hybridEditor.insertImages(path)
                    }
                }
                REQUEST_IMAGE_EDIT -> {
                    val path = data.getStringExtra("image_path")
                    if (!TextUtils.isEmpty(path)) {
                        hybridEditor.replaceEditedImage(path!!)
                    }
                }
                // A missing extra falls back to state 0, public; passing true shows the compliance
                // notice when state 2 is chosen.
                REQUEST_CODE_EDITOR_STATE -> setPrivacyState(data.getIntExtra("status_editor_state", 0), true)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun applyTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            setTheme(R.style.SNB_Theme)
        }
    }

    /**
     * The request codes 0 to 5 are all distinct so onActivityResult can tell results apart.
     * REQUEST_STOCK matches the 0 passed by openStockSearch.
     */
    companion object {
        private const val EXTRA_EDIT_STATUS = "extra_edit_status"
        private const val EXTRA_ARCHIVE_TO_COLUMN = "extra_archive_to_column"
        private const val REQUEST_TOPIC = 2
        private const val REQUEST_IMAGE_EDIT = 4
        private const val REQUEST_IMAGE = 3
        private const val REQUEST_STOCK = 0
        private const val REQ_AT = 1
        /**
         * Maximum title length as counted by TextLengthUtil; anything above it shows the overflow
         * tip.
         */
        private const val LIMIT_LINE = 50
        /**
         * Holds the JSON draft, or an empty string once it has been cleared.
         */
        private const val KEY_RICH_DRAFT = "rich_draft"
        private const val RIGHT_CLICK_ID = 6
        private const val NO_RIGHT_CLICK_ID = 8
        private const val KEY_FIRST_RICH_EDIT_TIPS_SHOW = "first_rich_edit_tips_show"
        private const val REQUEST_CODE_EDITOR_STATE = 5

        /**
         * Stateless singleton that only reports the column checkbox toggle; the checked value
         * itself is read from the view in postNewStatus.
         */
        private object ColumnRightCheckListener : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                EventTracker.track(TrackEvent(3102, RIGHT_CLICK_ID))
            }
        }

        private object AuthRightCheckListener : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                EventTracker.track(TrackEvent(3102, NO_RIGHT_CLICK_ID))
            }
        }
    }
}
