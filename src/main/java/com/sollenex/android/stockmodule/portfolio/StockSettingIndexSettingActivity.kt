/*
 * Shows a reorderable list of index entries that the user can toggle, drag, move to the top or
 * reset to a default order, and saves the result when the screen stops. At start the stored list
 * is read into a cache, and then either a local list (anonymous user) or a remote fetch is chosen.
 * applyRemoteBeans picks between the remote and cached lists by size and newest updateTime.
 * showBeans sets aside entries that have no label, sorts the rest by orderId and puts a fixed
 * percent header row first. Edits change beanList in place and renumber orderIds, and the reset
 * button is enabled only while the list differs from the default. On stop, saveBeans renumbers
 * every entry, then stores it locally, uploads it and sets it in StockSettingStore.
 */
package com.sollenex.android.stockmodule.portfolio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.IndexBean
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.gear.account.AccountSession

import java.util.Collections

/**
 * The activity is itself the click listener only for the reset button; the back button gets its
 * own listener.
 */
class StockSettingIndexSettingActivity : StockModuleBaseActivity(), View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    private var adapter: IndexAdapter? = null
    /**
     * Drags start only from each row's sort handle, which calls startDrag on this helper.
     */
    var itemTouchHelper: ItemTouchHelper? = null
        private set
    private var resetButton: TextView? = null

    /**
     * Request type for the default list; a response for this type is shown without comparing it to
     * the cache.
     */
    val defaultType = "default"

    /**
     * Rows the adapter reads directly; after showBeans, index 0 is always the percent header row.
     */
    var beanList: ArrayList<IndexBean> = ArrayList()
        private set
    /**
     * Stored list read once at creation; it is copied before being shown, so edits never reach it.
     */
    private var cachedBeans: ArrayList<IndexBean> = ArrayList()
    private var remoteBeans: ArrayList<IndexBean> = ArrayList()
    /**
     * Entries whose type has no label are kept out of the visible list and appended on save so
     * they are not dropped.
     */
    private var unknownBeans: ArrayList<IndexBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_stock_setting_index_setting)

        setupRecyclerView()
        // Must run before loadBeans, because both the local and remote paths compare against
        // cachedBeans.
        loadCachedBeans()
        // An empty type asks for the user's own list; anonymous users skip the request and use
        // local data.
        loadBeans("")
    }

    private fun setupRecyclerView() {

        setupButtons()

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = CommonLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        itemTouchHelper = ItemTouchHelper(ItemDragCallback())
        itemTouchHelper?.attachToRecyclerView(recyclerView)
        adapter = IndexAdapter()
        recyclerView?.adapter = adapter
    }

    private fun setupButtons() {
        findViewById<View>(R.id.action_back)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        resetButton = findViewById(R.id.action_reset)
        resetButton?.setOnClickListener(this)
    }

    /**
     * The disabled theme color marks "already default", and the enabled blue marks that a reset
     * would change something.
     */
    private fun updateResetButton() {
        if (matchesDefaultOrder()) {
            resetButton?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, this))
            resetButton?.isEnabled = false
        } else {
            resetButton?.setTextColor(resources.getColor(R.color.blu_level2))
            resetButton?.isEnabled = true
        }
    }

    /**
     * Only types present in both lists are compared, and any orderId or onOff mismatch fails. A
     * missing or empty default list, or no rows, counts as not matching.
     */
    private fun matchesDefaultOrder(): Boolean {
        val defaultList = StockSettingStore.getDefaultIndexList()
        if (defaultList.isNullOrEmpty() || beanList.isEmpty()) {
            return false
        }

        for (defaultBean in defaultList) {
            for (currentBean in beanList) {
                if (defaultBean.type == currentBean.type) {
                    if (defaultBean.orderId != currentBean.orderId) {
                        return false
                    }
                    if (defaultBean.onOff != currentBean.onOff) {
                        return false
                    }
                }
            }
        }
        return true
    }

    private fun loadCachedBeans() {
        val localList = StockSettingStore.getIndexList()
        if (!localList.isNullOrEmpty()) {
            cachedBeans.clear()
            cachedBeans.addAll(localList)
        }
    }

    /**
     * Failures fall back to local data only when nothing is shown yet, so a later failed request
     * keeps the current rows.
     */
    private fun loadBeans(type: String) {
        val session = AccountSession.getInstance()
        if (session.isAnonymous() && "" == type) {
            loadLocalBeans()
            return
        }

        StockModuleManager.getInstance().getBasicApi().getIndexGroupQuote(type, object : ResponseListener<ArrayList<IndexBean>> {
            override fun onResponse(response: ArrayList<IndexBean>?) {
                applyRemoteBeans(response, defaultType == type)
            }

            override fun onErrorResponse(throwable: SNBFClientException?) {
                ErrorNotifier.showError(throwable)
                if (beanList.isEmpty()) {
                    loadLocalBeans()
                }
            }
        })
    }

    /**
     * The cache is used only for the first display; after that the default list is used. A copy is
     * passed because showBeans removes and sorts in place.
     */
    private fun loadLocalBeans() {
        val localList = if (cachedBeans.isNotEmpty() && beanList.isEmpty()) {
            cachedBeans
        } else {
            StockSettingStore.getDefaultIndexList()
        }
        if (localList != null && localList.size > 0) {
            showBeans(copyBeans(localList))
        }
    }

    /**
     * An empty response falls back to local data only if nothing is shown yet.
     */
    private fun applyRemoteBeans(remoteList: ArrayList<IndexBean>?, isDefault: Boolean) {
        if (remoteList.isNullOrEmpty()) {
            if (beanList.isEmpty()) {
                loadLocalBeans()
            }
            return
        }

        // A default response, or one with more entries than the cache, wins outright: for example,
        // 8 remote against 6 cached shows the remote list.
        if (isDefault || remoteList.size > cachedBeans.size) {
            showBeans(remoteList)
            return
        }

        // Copied into a field because showBeans will strip and reorder the list it is given.
        remoteBeans.clear()
        remoteBeans.addAll(remoteList)

        if (cachedBeans.isNotEmpty()) {
            if (isRemoteNewer(remoteBeans, cachedBeans)) {
                showBeans(remoteBeans)
            } else {
                showBeans(copyBeans(cachedBeans))
            }
        } else {
            showBeans(remoteBeans)
        }
    }

    /**
     * Compares the newest updateTime in each list, with maxima starting at 0. For example, remote
     * 1200 against cache 1000 returns true, and a tie returns false, so the cache wins.
     */
    private fun isRemoteNewer(remote: ArrayList<IndexBean>, cached: ArrayList<IndexBean>): Boolean {
        var remoteMax: Long = 0
        var cacheMax: Long = 0

        for (bean in remote) {
            if (remoteMax < bean.updateTime) {
                remoteMax = bean.updateTime
            }
        }

        for (bean in cached) {
            if (cacheMax < bean.updateTime) {
                cacheMax = bean.updateTime
            }
        }

        return remoteMax > cacheMax
    }

    /**
     * Changes the given list in place. The iterator's remove avoids a concurrent-modification
     * failure while scanning.
     */
    private fun separateUnknownBeans(list: ArrayList<IndexBean>) {
        unknownBeans.clear()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (android.text.TextUtils.isEmpty(StockSettingStore.getIndexLabel(bean.type))) {
                unknownBeans.add(bean)
                iterator.remove()
            }
            // The aside list is re-sorted by orderId as it grows, and sort failures are swallowed.
            if (unknownBeans.size > 1) {
                try {
                    val comparator = OrderIdComparator
                    unknownBeans.sortWith(comparator)
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }

    /**
     * An empty list leaves the current rows untouched. Otherwise the argument itself loses its
     * unlabeled entries and is sorted.
     */
    private fun showBeans(list: ArrayList<IndexBean>) {
        if (list.isEmpty()) {
            return
        }

        separateUnknownBeans(list)
        try {
            val comparator = OrderIdSorter
            list.sortWith(comparator)
        } catch (e: Exception) {
            // ignore
        }

        beanList.clear()
        beanList.addAll(list)
        // The header row is added after sorting so it always stays at position 0.
        beanList.add(0, createPercentItem())

        adapter?.notifyDataSetChanged()
        updateResetButton()
    }

    private fun saveBeans() {
        if (beanList.isEmpty()) {
            return
        }

        // The percent header row is display-only and is not saved.
        val savedList = ArrayList(beanList)
        // Only the first percent row is removed; breaking right after remove avoids iterating a
        // modified list.
        for (bean in savedList) {
            if (percentType == bean.type) {
                savedList.remove(bean)
                break
            }
        }

        // Unlabeled entries go after the visible ones, so they get the highest orderIds.
        savedList.addAll(unknownBeans)

        // Every entry gets the same timestamp, which isRemoteNewer later compares against the
        // remote list.
        val timestamp = System.currentTimeMillis()
        var index = 0
        val size = savedList.size
        // index is incremented before assignment, so orderIds are 1-based: three entries get 1, 2,
        // 3.
        while (index < size) {
            savedList[index].updateTime = timestamp
            val bean = savedList[index]
            index++
            bean.orderId = index
        }

        // ArrayList(beanList) is a shallow copy, so the renumbering above also changes the
        // displayed beans.
        adapter?.notifyDataSetChanged()
        StockSettingStore.saveIndexListLocal(savedList)
        StockSettingStore.uploadIndexList(savedList)
        StockSettingStore.setIndexList(savedList)
    }

    /**
     * Numbering starts at 0 with the header row, so real rows get 1..n, which matches saveBeans
     * when there are no unlabeled entries.
     */
    private fun reassignOrderIds(list: ArrayList<IndexBean>) {
        var position = 0
        val size = list.size
        while (position < size) {
            list[position].orderId = position
            position++
        }
    }

    /**
     * A stored default list is shown at once; otherwise the default is requested from the server.
     */
    private fun resetBeans() {
        val defaultList = StockSettingStore.getDefaultIndexList()
        if (!defaultList.isNullOrEmpty()) {
            showBeans(copyBeans(defaultList))
            resetButton?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, this))
            // Forces the button disabled even if matchesDefaultOrder would not report a match.
            resetButton?.isEnabled = false
        } else {
            loadBeans(defaultType)
        }
    }

    /**
     * Each bean is copied with copy(), so later removals, sorts and edits do not touch the source
     * list.
     */
    private fun copyBeans(source: ArrayList<IndexBean>): ArrayList<IndexBean> {
        val result = ArrayList<IndexBean>()
        for (bean in source) {
            result.add(bean.copy())
        }
        return result
    }

    /**
     * Saving here means every reorder or toggle is persisted whenever the screen leaves the
     * foreground.
     */
    override fun onStop() {
        super.onStop()
        saveBeans()
    }

    /**
     * Returns 9999 when the type is absent, which callers treat as out of range.
     */
    private fun indexOfType(type: String): Int {
        for (index in 0 until beanList.size) {
            if (beanList[index].type == type) {
                return index
            }
        }
        return 9999
    }

    private fun setItemOnOff(type: String, isOn: Boolean) {
        val index = indexOfType(type)
        // Skips the not-found sentinel, as long as the list has fewer than 9999 rows.
        if (index < beanList.size) {
            beanList[index].onOff = if (isOn) 1 else 0
            updateResetButton()
        }
    }

    /**
     * The item is reinserted at 1, just below the header, and the adapter animates a move instead
     * of rebinding.
     */
    private fun moveItemToTop(position: Int) {
        if (position in 0 until beanList.size) {
            val removed = beanList.removeAt(position)
            beanList.add(1, removed)
            adapter?.notifyItemMoved(position, 1)
            reassignOrderIds(beanList)
            updateResetButton()
        }
    }

    /**
     * Called for each step of a drag, so orderIds and the reset state follow every swap.
     */
    private fun swapItems(fromPosition: Int, toPosition: Int) {
        Collections.swap(beanList, fromPosition, toPosition)
        adapter?.notifyItemMoved(fromPosition, toPosition)
        reassignOrderIds(beanList)
        updateResetButton()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.action_reset) {
            resetBeans()
        }
    }

    inner class IndexAdapter : RecyclerView.Adapter<IndexViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.stock_setting_index_setting_list_item, parent, false)
            return IndexViewHolder(view)
        }

        override fun onBindViewHolder(holder: IndexViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun getItemCount(): Int {
            return beanList.size
        }

        private fun bindItem(holder: IndexViewHolder, position: Int) {
            // Guards against a position bound after beanList has shrunk.
            if (position >= itemCount) {
                return
            }

            val bean = beanList[position]
            holder.nameView?.text = StockSettingStore.getIndexLabel(bean.type)
            // State is set before the new listener is attached, so the listener bound below
            // applies to this bean.
            holder.switchButton?.setCheckedImmediatelyNoEvent(bean.onOff == 1)

            // Any touch on the handle starts a drag; returning false leaves the event for normal
            // handling.
            holder.sortButton?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    itemTouchHelper?.startDrag(holder)
                    return false
                }
            })

            holder.topButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reads the holder's position at click time, so rows moved since binding still
                    // move the right item.
                    moveItemToTop(holder.getAdapterPosition())
                }
            })

            holder.switchButton?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Looks the row up by type rather than position, so it stays correct after
                    // moves without rebinding.
                    setItemOnOff(bean.type, isChecked)
                }
            })

            // The header row shows a fixed label and hides every control, so it cannot be toggled,
            // moved or dragged.
            if (percentType == bean.type) {
                holder.nameView?.text = "涨跌幅"
                holder.topButton?.visibility = View.GONE
                holder.switchButton?.visibility = View.GONE
                holder.sortButton?.visibility = View.GONE
            } else {
                // Visibility is restored explicitly because holders are recycled between the
                // header and normal rows.
                holder.topButton?.visibility = View.VISIBLE
                holder.switchButton?.visibility = View.VISIBLE
                holder.sortButton?.visibility = View.VISIBLE
            }
        }
    }

    class IndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView? = itemView.findViewById<TextView>(R.id.item_name)
        val topButton: ImageView? = itemView.findViewById<ImageView>(R.id.item_top)
        val sortButton: ImageView? = itemView.findViewById<ImageView>(R.id.item_sort)
        val switchButton: SwitchButton? = itemView.findViewById<SwitchButton>(R.id.item_switch)
    }

    /**
     * Sorts in ascending orderId order by taking the difference of the two ids.
     */
    private object OrderIdSorter : Comparator<IndexBean> {
        override fun compare(o1: IndexBean, o2: IndexBean): Int {
            return o1.orderId - o2.orderId
        }
    }

    /**
     * Same ascending orderId order, used for the unlabeled entries.
     */
    private object OrderIdComparator : Comparator<IndexBean> {
        override fun compare(o1: IndexBean, o2: IndexBean): Int {
            return o1.orderId - o2.orderId
        }
    }

    inner class ItemDragCallback : ItemTouchHelper.Callback() {
        /**
         * Long-press dragging is off, so only the sort handle can start a drag.
         */
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Only vertical drags are allowed, and swiping is disabled with zero swipe flags.
            return makeMovementFlags(ItemTouchHelper.DOWN or ItemTouchHelper.UP, 0)
        }

        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            if (source.itemViewType != target.itemViewType) {
                return false
            }
            val fromPosition = source.getAdapterPosition()
            val toPosition = target.getAdapterPosition()
            // Blocks any move into or out of position 0, which keeps the header row on top.
            if (fromPosition == 0 || toPosition == 0) {
                return false
            }
            swapItems(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // ignore
        }
    }

    /**
     * The header row carries only its type; its other fields keep IndexBean's defaults.
     */
    private fun createPercentItem(): IndexBean {
        val percentItem = IndexBean()
        percentItem.type = percentType
        return percentItem
    }

    /**
     * Marks the header row, so saveBeans can remove it and bindItem can hide its controls.
     */
    private val percentType = "percent"
}
