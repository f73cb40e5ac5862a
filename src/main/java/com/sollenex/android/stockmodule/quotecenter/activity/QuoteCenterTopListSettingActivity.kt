/*
 * Lets the user reorder top-list entries for one market category, switch them on or off, and reset
 * them to a default order. On create, anonymous users get the locally cached list, and signed-in
 * users get a server fetch that falls back to local data on error. Every incoming list passes
 * through showList, which hides items that have no indicator name, sorts the rest by orderId and
 * fills topList for the adapter. Drag, move-to-top and switch changes edit topList in place and
 * refresh the reset button. onStop writes the result back to the cache, persists and uploads it,
 * and broadcasts the change.
 */
package com.sollenex.android.stockmodule.quotecenter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.TopListBean
import com.sollenex.android.stockmodule.model.TopListSettingBean
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.util.RecyclerDecorations
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.gear.account.AccountPreferences
import com.sollenex.gear.account.AccountSession
import java.util.Collections

class QuoteCenterTopListSettingActivity : StockModuleBaseActivity(), View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    private var adapter: TopListAdapter? = null
    /**
     * Readable from outside but assigned only in initViews; the adapter uses it to start a drag
     * from a row's sort handle.
     */
    var itemTouchHelper: ItemTouchHelper? = null
        private set
    private var resetButton: TextView? = null
    /**
     * Comes from the launching intent and may be null if the extra is missing; it keys every
     * TopListCache read and write.
     */
    private var category: String? = null
    private val defaultKey: String = "default"
    /**
     * Visible rows in display order; the adapter reads it directly, so any change must be followed
     * by a matching notify call.
     */
    val topList: ArrayList<TopListBean> = ArrayList()
    /**
     * Holds the items hidden by separateUntypedItems so that saveList can still store them after
     * the visible rows.
     */
    private val untypedList: ArrayList<TopListBean> = ArrayList()
    private val orderStart = 1
    private val minEnabledCount = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_quote_center_top_list_setting)
        // Must run before initViews because the title bar text depends on category.
        readCategory()
        initViews()
        if (AccountSession.getInstance().isAnonymous()) {
            loadLocalList()
        } else {
            fetchTopList("")
        }
    }

    private fun readCategory() {
        category = intent.getStringExtra("KEY_CATEGORY")
    }

    private fun initViews() {
        initTitleBar()
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = CommonLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView?.addItemDecoration(RecyclerDecorations.createDividerDecoration(this))
        itemTouchHelper = ItemTouchHelper(ItemTouchCallback())
        itemTouchHelper?.attachToRecyclerView(recyclerView)
        adapter = TopListAdapter()
        recyclerView?.adapter = adapter
    }

    private fun initTitleBar() {
        val title: TextView = findViewById(R.id.action_title)!!
        title.text = TopListCache.getMarketTitle(category)
        val backButton: View? = findViewById(R.id.action_back)
        backButton?.setOnClickListener {
            finish()
        }
        resetButton = findViewById(R.id.action_reset)
        resetButton?.setOnClickListener(this)
    }

    private fun loadLocalList() {
        // A null or empty cached list falls back to the category's default list.
        val list: ArrayList<TopListBean>? = TopListCache.getCachedMarketList(category)
        val validList =
            if (list == null || list.isEmpty()) TopListCache.getDefaultMarketList(category) else list
        showList(TopListCache.copyList(validList))
    }

    private fun fetchTopList(key: String) {
        StockModuleManager.getInstance().basicApi.getTopListSettings(AccountPreferences.getUserId().toString(), key, category,
                object : ResponseListener<TopListSettingBean> {
                    override fun onResponse(response: TopListSettingBean) {
                        applyNetResult(response, key)
                    }

                    override fun onErrorResponse(error: SNBFClientException) {
                        if (topList.isEmpty()) {
                            loadLocalList()
                        }
                    }
                })
    }

    /**
     * A key equal to defaultKey marks a reset request, so its result becomes the new default list
     * instead of being merged with the local cache.
     */
    private fun applyNetResult(topListSetting: TopListSettingBean, key: String) {
        if (TopListCache.isSettingValid(topListSetting, category)) {
            val list = topListSetting.getList(category)
            if (defaultKey != key) {
                applyLocalList(list)
            } else {
                TopListCache.setDefaultMarketList(TopListCache.copyList(list), category)
                showList(list)
            }
        } else if (defaultKey != key && topList.isEmpty()) {
            loadLocalList()
        }
    }

    // Keeps whichever of the server list and the local list was updated last
    private fun applyLocalList(list: ArrayList<TopListBean>) {
        // When no local list is cached for this category, the server list is cached and shown.
        if (TopListCache.getCachedMarketList(category) == null) {
            TopListCache.setCachedMarketList(TopListCache.copyList(list), category)
            showList(list)
            return
        }
        val diffTime: Long = TopListCache.compareUpdateTime(list, TopListCache.getCachedMarketList(category))
        // A positive difference caches and shows the server list, a negative one shows a copy of
        // the local list, and zero shows the server list without caching it.
        if (diffTime > 0L) {
            TopListCache.setCachedMarketList(TopListCache.copyList(list), category)
            showList(list)
        } else if (diffTime < 0L) {
            val localList = TopListCache.copyList(TopListCache.getCachedMarketList(category))
            showList(localList)
        } else {
            showList(list)
        }
    }

    private fun showList(list: ArrayList<TopListBean>) {
        // An empty list leaves the previous contents and reset-button state untouched.
        if (list.isEmpty()) {
            return
        }
        // Removes unnamed items from the argument itself, so callers pass a list whose mutation is
        // acceptable.
        separateUntypedItems(list)
        try {
            // Sorting by subtracting orderIds puts a list with ids 3, 1, 2 in the order 1, 2, 3;
            // any exception is swallowed and the unsorted order is kept.
            Collections.sort(list) { o1: TopListBean, o2: TopListBean -> o1.orderId - o2.orderId }
        } catch (ignore: Exception) {
        }
        topList.clear()
        topList.addAll(list)
        adapter?.notifyDataSetChanged()
        updateResetButton()
    }

    // Items without a display name are hidden from the list and kept aside
    private fun separateUntypedItems(list: ArrayList<TopListBean>) {
        untypedList.clear()
        val iterator: MutableIterator<TopListBean> = list.iterator()
        while (iterator.hasNext()) {
            val bean: TopListBean = iterator.next()
            if (TextUtils.isEmpty(TopListCache.getIndicatorLongName(bean.type))) {
                untypedList.add(bean)
                iterator.remove()
            }
            // Re-sorts the hidden items after each step so they stay in orderId order among
            // themselves.
            if (untypedList.size > 1) {
                try {
                    Collections.sort(untypedList) { o1: TopListBean, o2: TopListBean -> o1.orderId - o2.orderId }
                } catch (ignore: Exception) {
                }
            }
        }
    }

    private fun updateResetButton() {
        // Unchanged means the reset action has nothing to do, so the button is disabled and shown
        // in the theme's default color.
        if (isListUnchanged()) {
            resetButton?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, this))
            resetButton?.isEnabled = false
        } else {
            resetButton?.setTextColor(resources.getColor(R.color.blu_level2))
            resetButton?.isEnabled = true
        }
    }

    private fun isListUnchanged(): Boolean {
        val defaultList = TopListCache.getDefaultMarketList(category)
        // Without a default list, or with nothing shown, the list counts as changed, which keeps
        // the reset button enabled.
        if (defaultList == null || defaultList.isEmpty()) {
            return false
        }
        if (topList.isEmpty()) {
            return false
        }
        // Compares only types found in both lists, matching on orderId and onOff; an entry present
        // in just one list does not count as a change.
        for (defaultBean in defaultList) {
            for (listBean in topList) {
                if (defaultBean.type == listBean.type) {
                    if (defaultBean.orderId != listBean.orderId) {
                        return false
                    }
                    if (defaultBean.onOff != listBean.onOff) {
                        return false
                    }
                }
            }
        }
        return true
    }

    private fun resetToDefault() {
        // A cached default is shown as a fresh copy; otherwise it is requested from the server
        // with defaultKey and shown when the reply arrives.
        if (TopListCache.getDefaultMarketList(category) != null) {
            val defaultList = TopListCache.copyList(TopListCache.getDefaultMarketList(category))
            showList(defaultList)
        } else {
            fetchTopList(defaultKey)
        }
    }

    override fun onClick(v: View?) {
        val id: Int? = v?.id
        val resetId: Int = R.id.action_reset
        if (id != null && id == resetId) {
            resetToDefault()
        }
    }

    /**
     * Saving on every stop means leaving the screen or backgrounding the app commits the current
     * order without a confirm step.
     */
    override fun onStop() {
        super.onStop()
        saveList()
    }

    private fun saveList() {
        if (topList.isEmpty()) {
            return
        }
        // ArrayList's copy constructor shares the bean objects, so the orderId and updateTime
        // writes below also change the beans in topList.
        val savedBeans = ArrayList(topList)
        savedBeans.addAll(untypedList)
        val now: Long = System.currentTimeMillis()
        val total: Int = savedBeans.size
        // Numbers visible rows first and hidden rows after them; with 3 visible and 2 hidden items
        // the orderIds become 1 to 3 and 4 to 5.
        for (index in 0 until total) {
            savedBeans[index].updateTime = now
            savedBeans[index].orderId = orderStart + index
        }
        val savedList = TopListCache.copyList(savedBeans)
        TopListCache.setCachedMarketList(savedList, category)
        TopListCache.persistCachedSetting()
        TopListCache.uploadMarketList(savedList, category)
        // Lets other quote-center screens reload the list for this category.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("com.sollenex.android.action_QUOTE_CENTER_TOP_LIST_SETTING_MODIFY").putExtra("KEY_CATEGORY", category)
        )
    }

    /**
     * Renumbers from orderStart so orderIds always match positions; index 0 gets 1 and index 4
     * gets 5.
     */
    private fun reassignOrderIds(list: ArrayList<TopListBean>) {
        val total: Int = list.size
        for (index in 0 until total) {
            list[index].orderId = orderStart + index
        }
    }

    /**
     * ItemTouchHelper calls this once for each row the dragged item crosses, so an adjacent swap
     * is enough.
     */
    private fun moveItem(from: Int, to: Int) {
        Collections.swap(topList, from, to)
        adapter?.notifyItemMoved(from, to)
        reassignOrderIds(topList)
        updateResetButton()
    }

    private fun moveItemToTop(position: Int) {
        // The range check rejects the -1 that adapterPosition returns while a holder has no
        // position.
        if (position in 0 until topList.size) {
            val bean: TopListBean = topList.removeAt(position)
            topList.add(0, bean)
            adapter?.notifyItemMoved(position, 0)
            val layoutManager: RecyclerView.LayoutManager? = recyclerView?.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val firstVisiblePosition: Int = layoutManager.findFirstVisibleItemPosition()
                // Scrolls back only when the list was already at the top, so the moved row ends up
                // visible there without jumping a scrolled list.
                if (firstVisiblePosition == 0) {
                    recyclerView?.scrollToPosition(0)
                }
            }
            reassignOrderIds(topList)
            updateResetButton()
        }
    }

    // Returns true when switching off is refused because too few items would stay on
    private fun setItemOnOff(type: String, isOn: Boolean): Boolean {
        val index: Int = indexOfType(type)
        // The index check also filters out the 9999 returned when the type is not found.
        if (index < topList.size) {
            // Refuses when four or fewer items are on, so at least four stay enabled; with five
            // on, one more can still be switched off.
            if (isAtMinimumEnabled() && !isOn) {
                return true
            }
            topList[index].onOff = if (isOn) 1 else 0
            updateResetButton()
        }
        return false
    }

    // Returns 9999 when no item has the given type
    private fun indexOfType(type: String): Int {
        val total: Int = topList.size
        for (index in 0 until total) {
            if (topList[index].type == type) {
                return index
            }
        }
        return 9999
    }

    private fun isAtMinimumEnabled(): Boolean {
        var enabledCount = 0
        for (bean in topList) {
            if (bean.onOff == 1) {
                enabledCount++
            }
        }
        // Counts only onOff equal to 1 as enabled.
        return enabledCount <= minEnabledCount
    }

    inner class ItemTouchCallback : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Rows can be dragged up and down only; swiping is disabled, so onSwiped is never
            // reached.
            val dragFlags: Int = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            val swipeFlags = 0
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // The adapter does not override getItemViewType, so every row shares one type and this
            // check always passes.
            if (source.itemViewType != target.itemViewType) {
                return false
            }
            // Returning true confirms the move, letting the helper keep dragging from the new
            // position.
            moveItem(source.adapterPosition, target.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }

    inner class TopListAdapter : RecyclerView.Adapter<TopListAdapter.TopListViewHolder>() {
        override fun onBindViewHolder(holder: TopListViewHolder, position: Int) {
            if (position < itemCount) {
                val bean: TopListBean = topList[position]
                holder.nameView?.text = TopListCache.getIndicatorLongName(bean.type)
                holder.switchView?.setCheckedImmediatelyNoEvent(bean.onOff == 1)
                // Any touch on the sort handle starts a drag at once; returning false lets the
                // event continue to the view.
                holder.sortView?.setOnTouchListener { _: View?, _: MotionEvent? ->
                    itemTouchHelper?.startDrag(holder)
                    false
                }
                // Listeners read holder.adapterPosition when they fire rather than capturing
                // position, because drags and moves change a row's index after it is bound.
                holder.topView?.setOnClickListener {
                    val adapterPosition: Int = holder.adapterPosition
                    moveItemToTop(adapterPosition)
                }
                holder.switchView?.setOnCheckedChangeListener { _: CompoundButton?, isOn: Boolean ->
                    val adapterPosition: Int = holder.adapterPosition
                    val listBean: TopListBean = topList[adapterPosition]
                    val type: String = listBean.type
                    // A refused switch-off is undone in both the switch and the bean, and a toast
                    // tells the user the minimum count.
                    if (setItemOnOff(type, isOn)) {
                        holder.switchView?.setCheckedNoEvent(true)
                        topList[adapterPosition].onOff = 1
                        ErrorNotifier.showToast("榜单不能少于4个")
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopListViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.quote_center_top_list_setting_list_item, parent, false)
            return TopListViewHolder(view)
        }

        override fun getItemCount(): Int {
            return topList.size
        }

        inner class TopListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView? = itemView.findViewById(R.id.item_name)
            val topView: ImageView? = itemView.findViewById(R.id.item_top)
            val sortView: ImageView? = itemView.findViewById(R.id.item_sort)
            val switchView: SwitchButton? = itemView.findViewById(R.id.item_switch)
        }
    }

    companion object {
        fun start(context: Context, category: String) {
            // An empty category would leave the screen with nothing to load, so no activity is
            // started.
            if (TextUtils.isEmpty(category)) {
                return
            }
            val intent = Intent(context, QuoteCenterTopListSettingActivity::class.java)
            intent.putExtra("KEY_CATEGORY", category)
            context.startActivity(intent)
        }
    }
}
