/*
 * Shows the user's drafts of two kinds (draftType 0 or 1), lets them switch kinds through tabs,
 * open a draft, or enter an edit mode to select drafts and delete them. Requests go out through
 * fetchData to DraftPresenter. Results come back on the listData and draftData streams that
 * loadData subscribes to, and they fill draftAdapter or open or return a draft. selectedDraftIds
 * is shared by selection, deletion and the EventBus handlers, and removeDeletedDrafts always
 * empties it after pruning the list. onCreate subscribes to both streams before the first
 * fetchData call.
 */
package com.sollenex.android.community.draftbox.view

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.community.PostStatusActivity
import com.sollenex.android.community.draftbox.adapter.DraftAdapter
import com.sollenex.android.community.draftbox.entity.DraftListEntity
import com.sollenex.android.community.draftbox.event.DraftDeleteEvent
import com.sollenex.android.community.draftbox.event.DraftSaveSuccessEvent
import com.sollenex.android.community.draftbox.presenter.DraftPresenter
import com.sollenex.android.community.editor.rich.RichTextActivity
import com.sollenex.android.community.model.Draft
import com.sollenex.android.community.timeline.SpacingItemDecoration
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.onion.callback.Callback
import com.sollenex.onion.callback.Subscribers
import com.sollenex.temp.AppBaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.functions.Action0
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class DraftBoxActivity : AppBaseActivity() {

    /**
     * Intent extra keys read by readIntent.
     */
    companion object {
        const val EXTRA_TYPE: String = "extra_type"
        const val EXTRA_SHOW_TYPE_INDICATOR: String = "extra_show_indicator"
        const val EXTRA_FROM_EDITOR: String = "extra_from_editor"
    }

    /**
     * When true, a chosen draft is handed back to the caller through setResult and the activity
     * finishes, instead of an editor being opened.
     */
    private var fromEditor: Boolean = false
    /**
     * Decides both the title text and whether the tab bar is shown at all.
     */
    private var showIndicator: Boolean = false
    /**
     * Edit-mode flag: while true, item taps toggle selection, tab switching is refused and both
     * EventBus handlers do nothing.
     */
    private var enableDeleteCheckbox: Boolean = false
    /**
     * Ids waiting to be removed from the list. Edit mode caps it at 10, and the event handler and
     * openDraftEditor also use it as scratch space.
     */
    private val selectedDraftIds = ArrayList<Long>()
    // 0: 讨论草稿, 1: 长文草稿
    private var draftType: Int = -1
    /**
     * One-based page for loadDraftPage. It is reset to 1 on a tab switch and is not used by type
     * 0, which loads everything at once.
     */
    private var pageNumber = 1

    private val draftAdapter: DraftAdapter by lazy {
        DraftAdapter(this, ArrayList())
    }

    private val actionTitle: TextView by bindView(R.id.action_title)
    private val loadingView: SNBShimmerLoadingView by bindView(R.id.draft_loading_view)
    private val backTv: RelativeLayout by bindView(R.id.action_back)
    private val cancelEditTv: TextView by bindView(R.id.cancel_edit)
    private val startEditTv: TextView by bindView(R.id.action_manage)
    private val draftTypeTab: LinearLayout by bindView(R.id.draft_type_tab)
    private val richTab: RelativeLayout by bindView(R.id.rich_tab)
    private val richTabTitle: TextView by bindView(R.id.rich_tab_title)
    private val richTabIndicator: View by bindView(R.id.rich_tab_indicator)
    private val statusTab: RelativeLayout by bindView(R.id.status_tab)
    private val statusTabTitle: TextView by bindView(R.id.status_tab_title)
    private val statusTabIndicator: View by bindView(R.id.status_tab_indicator)
    private val draftRv: RecyclerView by bindView(R.id.draft_list)

    private val repository: DraftPresenter = DraftPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_draft_box)
        // Paired with the unregister in onDestroy so the handlers below stop receiving events once
        // the screen is gone.
        EventBus.getDefault().register(this)

        readIntent()
        setupTitle()
        setupRecyclerView()
        loadData()
        fetchData(true)
    }

    /**
     * 读取外部传递的参数
     */
    private fun readIntent() {
        fromEditor = intent.getBooleanExtra(EXTRA_FROM_EDITOR, false)
        draftType = intent.getIntExtra(EXTRA_TYPE, -1)
        // A missing or negative type falls back to the last saved type preference, which defaults
        // to 1.
        if (draftType < 0) {
            draftType = PreferenceHelper.getInt("key_draft_last_save_type", 1)
        }
        showIndicator = intent.getBooleanExtra(EXTRA_SHOW_TYPE_INDICATOR, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDraftDelete(draftDeleteEvent: DraftDeleteEvent) {
        val context = draftDeleteEvent.source
        // Ignored in edit mode because removeDeletedDrafts clears selectedDraftIds, which would
        // wipe the user's current selection.
        if (context == 0 && !enableDeleteCheckbox) {
            selectedDraftIds.add(draftDeleteEvent.draft.id)
            removeDeletedDrafts()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDraftSaveSuccess(event: DraftSaveSuccessEvent) {
        val source = event.from
        // Refreshes only when the type 0 list is showing, and passes false so the shimmer is not
        // shown during a background reload.
        if (source == 0 && !enableDeleteCheckbox && draftType == 0) {
            fetchData(false)
        }
    }

    /**
     * 根据草稿类型更新action bar title
     */
    private fun setupTitle() {
        if (showIndicator) {
            actionTitle.text = "草稿箱"
        } else {
            actionTitle.text = if (draftType == 0) "讨论草稿箱" else "长文草稿箱"
        }
    }

    private fun setupRecyclerView() {
        draftRv.setLayoutManager(LinearLayoutManager(this))
        draftRv.adapter = draftAdapter
        draftRv.addItemDecoration(SpacingItemDecoration())
        // With no item animator, the frequent notifyDataSetChanged calls redraw rows without
        // change animations.
        draftRv.itemAnimator = null
        draftAdapter.apply {
            setEnableLoadMore(true)
            setLoadMoreView(TimelineLoadMoreView())
            emptyView = SNBEmptyView(this@DraftBoxActivity)
            setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // The page is bumped before fetching. Because it is now above 1, fetchData
                    // shows no shimmer here.
                    pageNumber++
                    fetchData(true)
                }
            }, draftRv)
            setOnItemClickListener { _, _, position ->
                val draft = data[position]
                onDraftClicked(draft)
            }
            // A long press selects only this draft and opens the delete dialog straight away.
            // Returning true consumes the event.
            setOnItemLongClickListener { _, _, position ->
                val draft = data[position]
                this@DraftBoxActivity.selectSingleDraft(draft)
            }
        }
        richTab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Switching is refused in edit mode because the selection belongs to the list
                // currently shown.
                if (enableDeleteCheckbox) {
                    ToastUtils.show("编辑状态下不能切换")
                } else {
                    if (draftType != 1) {
                        draftType = 1
                        updateTabsView()
                        // A new type starts again from its first page.
                        pageNumber = 1
                        fetchData(true)
                    }
                }
            }
        })
        statusTab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (enableDeleteCheckbox) {
                    ToastUtils.show("编辑状态下不能切换")
                } else {
                    if (draftType != 0) {
                        draftType = 0
                        updateTabsView()
                        pageNumber = 1
                        fetchData(true)
                    }
                }
            }
        })
        backTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        startEditTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // One button does two jobs: it enters edit mode, or, once in edit mode, it acts as
                // the delete button.
                if (enableDeleteCheckbox) {
                    confirmDelete()
                } else {
                    enterEditMode()
                }
            }
        })
        cancelEditTv.setOnClickListener { exitEditMode() }
        updateTabsView()
    }

    /**
     * 点击单个草稿事件
     *
     * @param draft 被点击的草稿
     */
    private fun onDraftClicked(draft: Draft) {
        if (enableDeleteCheckbox) {
            // Example: with 10 drafts selected, tapping an unselected one only shows the toast,
            // while tapping a selected one still deselects it.
            if (!draft.isSelected && selectedDraftIds.size == 10) {
                ToastUtils.show("最多选择10个草稿")
                return
            }
            draft.isSelected = !draft.isSelected
            if (draft.isSelected) {
                selectedDraftIds.add(draft.id)
            } else {
                selectedDraftIds.remove(draft.id)
            }
            draftAdapter.notifyDataSetChanged()
            updateConfirmButton()
        } else {
            // Type 0 drafts open directly. Other types are fetched by id, and the result arrives
            // on draftData, which loadData handles.
            if (draftType == 0) {
                openDraftEditor(draft)
            } else {
                repository.loadDraft(draft.id)
            }
        }
    }

    /**
     * @param draft 被点击的草稿
     */
    private fun openDraftEditor(draft: Draft) {
        val ids = longArrayOf(draft.id)
        // The draft is returned to the caller and then deleted from storage. The list is not
        // pruned because the activity is finishing.
        if (fromEditor) {
            returnSelectedDraft(draft)
            repository.deleteDrafts(ids)
        } else {
            // The editor is launched only inside the block passed to verifyPhoneThen.
            PhoneBindingHelper().verifyPhoneThen(this) {
                val intent = Intent(this@DraftBoxActivity, PostStatusActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val args = Bundle()
                args.putParcelable("extra_draft", draft)
                args.putInt("extra_write_type", draft.type)
                args.putBoolean("extra_is_from_draft", true)
                intent.putExtras(args)
                startActivityForResult(intent, 1000)
                // 打开编辑界面1秒后删除草稿
                RxSchedulers.mainWorker.schedule(Action0 {
                    repository.deleteDrafts(ids)
                    selectedDraftIds.add(draft.id)
                    removeDeletedDrafts()
                }, 1L, TimeUnit.SECONDS)
            }
        }
    }

    private fun returnSelectedDraft(draft: Draft) {
        val intent = Intent()
        intent.putExtra("extra_select_draft", draft)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 设置删除按钮文字颜色
     */
    private fun updateConfirmButton() {
        // The delete button's colour shows whether anything is selected: level 1 colour for one or
        // more, level 4 colour for none.
        if (selectedDraftIds.size > 0) {
            startEditTv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, this@DraftBoxActivity))
        } else {
            startEditTv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, this@DraftBoxActivity))
        }
    }

    /**
     * Replaces any selection with this one draft. Rows are marked selected only in edit mode, so
     * outside it every isSelected flag is cleared.
     */
    private fun selectSingleDraft(draft: Draft): Boolean {
        selectedDraftIds.clear()
        selectedDraftIds.add(draft.id)
        for (d in draftAdapter.data) {
            d.isSelected = enableDeleteCheckbox && d.id == draft.id
        }
        draftAdapter.notifyDataSetChanged()
        confirmDelete()
        return true
    }

    /**
     *  进入到编辑模式
     */
    private fun enterEditMode() {
        // Edit mode starts with an empty selection, so the delete text starts in the dimmed level
        // 4 colour.
        selectedDraftIds.clear()
        enableDeleteCheckbox = true
        draftAdapter.checkboxVisible = true  // 显示checkbox
        draftAdapter.notifyDataSetChanged()
        backTv.setVisibility(View.GONE)
        cancelEditTv.setVisibility(View.VISIBLE)
        startEditTv.setText("删除")
        startEditTv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, this@DraftBoxActivity))
    }

    /**
     * 确定删除
     */
    private fun confirmDelete() {
        // Does nothing with an empty selection. After confirmation, type 1 drafts go to
        // deleteRemoteDrafts and others to deleteDrafts, and the list is pruned right after that
        // call without leaving edit mode.
        if (selectedDraftIds.size > 0) {
            val body = "确认删除选中草稿箱中的内容"
            AlertDialogBuilder.factory.create(this@DraftBoxActivity)
                    .setBackgroundClickDismiss()
                    .setTitleText("删除草稿")
                    .setContentText(body)
                    .setLeftButton("取消")
                    .setRightButton("确定", object : OnViewClickListener {
                        override fun onClick(v: View) {
                            if (draftType == 1) {
                                repository.deleteRemoteDrafts(selectedDraftIds.toLongArray())
                            } else {
                                repository.deleteDrafts(selectedDraftIds.toLongArray())
                            }
                            removeDeletedDrafts()
                        }
                    })
        }
    }

    /**
     * 删除草稿之后删除界面上的草稿
     */
    private fun removeDeletedDrafts() {
        // An explicit iterator removes matching items from the adapter's own list in place while
        // it walks it.
        val iterator = draftAdapter.data.iterator()
        while (iterator.hasNext()) {
            val draft = iterator.next()
            if (selectedDraftIds.contains(draft.id)) {
                iterator.remove()
            }
        }
        draftAdapter.notifyDataSetChanged()
        // Cleared so the next selection or event starts from nothing.
        selectedDraftIds.clear()
        if (enableDeleteCheckbox) {
            // Outside edit mode the button shows the manage text, so its colour is left unchanged.
            updateConfirmButton()
        }
    }

    /**
     * 退出编辑状态
     */
    private fun exitEditMode() {
        // Every draft's isSelected is reset as well, so no checkmarks survive into a later edit
        // session.
        enableDeleteCheckbox = false
        selectedDraftIds.clear()
        draftAdapter.checkboxVisible = false
        for (draft in draftAdapter.data) {
            draft.isSelected = false
        }
        draftAdapter.notifyDataSetChanged()
        cancelEditTv.setVisibility(View.GONE)
        backTv.setVisibility(View.VISIBLE)
        startEditTv.setText("管理")
        startEditTv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, this@DraftBoxActivity))
    }

    private fun updateTabsView() {
        // Without the indicator the whole tab bar is hidden. With it, type 1 highlights the rich
        // tab and any other type highlights the status tab.
        if (!showIndicator) {
            draftTypeTab.visibility = View.GONE
        } else {
            if (draftType == 1) {
                selectTab(richTabTitle, richTabIndicator)
                deselectTab(statusTabTitle, statusTabIndicator)
            } else {
                selectTab(statusTabTitle, statusTabIndicator)
                deselectTab(richTabTitle, richTabIndicator)
            }
        }
    }

    /**
     * A selected tab gets bold level 1 text and a visible indicator. deselectTab below reverses
     * both.
     */
    private fun selectTab(tab: TextView, indicator: View) {
        tab.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, this@DraftBoxActivity))
        tab.setTypeface(null, Typeface.BOLD)
        indicator.visibility = View.VISIBLE
    }

    private fun deselectTab(tab: TextView, indicator: View) {
        tab.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, this@DraftBoxActivity))
        tab.setTypeface(null, Typeface.NORMAL)
        indicator.visibility = View.GONE
    }

    private fun loadData() {
        // Both subscriptions are bound to the activity lifecycle through bindLifecycle.
        repository.listData.asObservable()
                .compose(bindLifecycle<DraftListEntity>())
                .subscribe(Subscribers.create(object : Callback<DraftListEntity> {
                    override fun accept(data: DraftListEntity) {
                        val pageNumber = data.page
                        // Page 1 replaces the list and stops the shimmer. Load-more stays on only
                        // for type 1 when the page has more; for example, type 0 always disables
                        // it because it loads all drafts at once.
                        if (pageNumber == 1) {
                            loadingView.stopLoading()
                            draftAdapter.setNewData(data)
                            val hasMore = draftType == 1 && data.hasMore()
                            draftAdapter.setEnableLoadMore(hasMore)
                        } else {
                            // Later pages append, close the load-more footer and keep paging only
                            // while hasMore is true.
                            draftAdapter.addData(data)
                            draftAdapter.loadMoreComplete()
                            draftAdapter.setEnableLoadMore(data.hasMore())
                        }
                    }
                }))
        // Receives the draft loaded by loadDraft for non-type-0 drafts. It is either returned to
        // the editor caller or opened in RichTextActivity.
        repository.draftData.asObservable().compose(bindLifecycle<Draft>()).subscribe(Subscribers.create(object : Callback<Draft> {
            override fun accept(data: Draft) {
                if (fromEditor) {
                    returnSelectedDraft(data)
                } else {
                    val intent = Intent(this@DraftBoxActivity, RichTextActivity::class.java)
                    intent.putExtra("extra_online_draft", data)
                    startActivity(intent)
                }
            }
        }))
    }

    private fun fetchData(showLoading: Boolean) {
        // Example: page 1 with showLoading true shows the shimmer; page 3 from load-more, or a
        // refresh with false, does not.
        if (pageNumber == 1 && showLoading) {
            loadingView.startLoading()
        }
        // Type 0 loads every draft at once; any other type is paged 10 at a time.
        if (draftType == 0) {
            repository.loadAllDrafts()
        } else {
            repository.loadDraftPage(pageNumber, 10)
        }
    }
}
