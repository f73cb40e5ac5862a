/*
 * Shows a company's managers as a list section built from F10CNContorllerDetail records in a
 * RecyclerView. setData either switches to the empty state or stores the records and calls
 * initRecyclerView. initRecyclerView builds a new adapter, fills it with the collapsed list (the
 * first five entries) and wires the expand control only when there are more than five records.
 * Inside the adapter, each record's show flag is the state both classes share: the adapter sets it
 * when a name row is tapped, and the view holder reads it to open or close that row's detail
 * panel.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.cn.F10CNContorllerDetail
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import java.util.ArrayList
import java.util.Date

class F10CNCompanyManagerIntroView : FrameLayout {

    /**
     * These views are looked up by id in the layout inflated in the constructors, and are used
     * only after that inflation.
     */
    private val mRecyclerView by bindView<RecyclerView>(R.id.manager_intro_rl)
    private val tabTitle by bindView<TabTitleView>(R.id.tab_title)
    private val expandView by bindView<F10CNExpandView>(R.id.expand_view)
    private val emptyView by bindView<StockEmptyView>(R.id.empty_view)
    private val managerIntroTitle by bindView<LinearLayout>(R.id.manager_intro_title)
    private val controller by bindView<LinearLayout>(R.id.controller)

    /**
     * This is assigned only in initRecyclerView, so calling updateList before setData has passed a
     * non-empty list throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ManagerIntroAdapter
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Starts empty and is replaced only by the non-empty lists that setData accepts.
     */
    private var detailList: List<F10CNContorllerDetail> = ArrayList()

    /**
     * Each constructor inflates the same layout into this view before binding the title, because
     * tabTitle exists only after inflation.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.widget_f10_cn_manager_intro_view, this@F10CNCompanyManagerIntroView)
        tabTitle.bind("高管简介", "", false, null)

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_f10_cn_manager_intro_view, this@F10CNCompanyManagerIntroView)
        tabTitle.bind("高管简介", "", false, null)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_f10_cn_manager_intro_view, this@F10CNCompanyManagerIntroView)
        tabTitle.bind("高管简介", "", false, null)

    }

    /**
     * An empty list shows the empty state and returns without touching detailList or the adapter.
     */
    fun setData(mData: List<F10CNContorllerDetail>) {
        if (mData.isEmpty()) {
            showEmptyState()
            return
        }
        detailList = mData
        initRecyclerView()
    }

    /**
     * Each call creates a fresh layout manager and adapter, and the first render is always the
     * collapsed list.
     */
    fun initRecyclerView() {
        layoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = layoutManager
        adapter = ManagerIntroAdapter(context)
        mRecyclerView.adapter = adapter
        updateList(false)
        bindExpandListeners()
    }

    /**
     * With five or fewer records there is nothing to expand, so the control is hidden and no
     * listeners are set. With eight, both the controller row and expandView flip the state, and
     * the value returned by toggleExpanded decides which list is rendered.
     */
    private fun bindExpandListeners() {
        if (detailList.size <= 5) {
            expandView.visibility = View.GONE
            return
        }
        expandView.visibility = View.VISIBLE
        controller.setOnClickListener {
            updateList(expandView.toggleExpanded())
        }
        expandView.setOnClickListener {
            updateList(expandView.toggleExpanded())
        }
    }

    // Only the first five managers are shown until the list is expanded.
    fun updateList(expanded: Boolean) {
        // Undoes what showEmptyState hid, so the list can come back after an empty state.
        emptyView.visibility = View.GONE
        managerIntroTitle.visibility = View.VISIBLE
        mRecyclerView.visibility = View.VISIBLE
        // For eight records while collapsed, subList(0, 5) passes the first five. It is a view
        // backed by detailList, so the show resets in setItems change the same record objects.
        if (expanded || detailList.size <= 5) {
            this.adapter.setItems(detailList)
        } else {
            this.adapter.setItems(detailList.subList(0, 5))
        }
    }

    /**
     * Only the empty view, the title row and the list are switched; expandView keeps its current
     * visibility.
     */
    fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
        managerIntroTitle.visibility = View.GONE
        mRecyclerView.visibility = View.GONE
    }

    /**
     * items holds the rendered rows. selectedPosition and expanded track the one row whose detail
     * panel was last toggled.
     */
    inner class ManagerIntroAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        /**
         * -1 means no row has been tapped since the last setItems.
         */
        private var selectedPosition = -1
        private var expanded = false
        private var items: List<F10CNContorllerDetail> = ArrayList()

        /**
         * Uses the outer view's context rather than the constructor parameter.
         */
        init {
            this.inflater = LayoutInflater.from(this@F10CNCompanyManagerIntroView.context)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            this.bindItem(holder as ManagerIntroViewHolder, position)
        }

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return this.createItemViewHolder(group, viewType)
        }

        fun createItemViewHolder(parent: ViewGroup, viewType: Int): ManagerIntroViewHolder {
            val view = inflater.inflate(
                    R.layout.item_manager_intro_view, parent, false)
            return ManagerIntroViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The click handlers capture the position at bind time. A tap on the name row toggles that
         * row's detail, while a tap anywhere else on the row expands or collapses the whole list,
         * the same as the controller.
         */
        fun bindItem(holder: ManagerIntroViewHolder, position: Int) {
            holder.bind(items[position])
            holder.itemView.findViewById<LinearLayout>(R.id.name_ll)!!.setOnClickListener {
                toggleExpanded(position)
                selectedPosition = position
            }
            holder.itemView.setOnClickListener {
                updateList(expandView.toggleExpanded())
            }
        }

        /**
         * Every incoming record has its show flag cleared and the selection state reset, so a
         * re-rendered list starts with all panels closed.
         */
        fun setItems(mData: List<F10CNContorllerDetail>) {
            items = mData
            for (i in mData.indices) {
                mData[i].show = false
            }
            selectedPosition = -1
            expanded = false
            this.notifyDataSetChanged()
        }

        // Expands the tapped item and collapses all others; tapping the same item again toggles it.
        private fun toggleExpanded(i: Int) {
            for (j in items.indices) {
                items[j].show = false
            }

            // selectedPosition is updated in bindItem only after this call, so the comparison sees
            // the previous tap. Trace: tapping row 2 first (selectedPosition -1) opens it. Tapping
            // row 2 again flips expanded to false and closes it. Tapping row 3 next opens row 3.
            if (selectedPosition == i) {
                expanded = !expanded
                items[i].show = expanded
            } else {
                expanded = true
                items[i].show = true
            }
            this.notifyDataSetChanged()
        }
    }

    /**
     * Child views are looked up once per holder, and the !! throws if the item layout lacks any of
     * these ids.
     */
    inner class ManagerIntroViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView: DINTextView
        private val arrowView: ImageView
        private val positionView: DINTextView
        private val salaryView: DINTextView
        private val holdNumView: DINTextView
        private val timeView: DINTextView
        private val introView: DINTextView
        private val expandLayout: LinearLayout

        init {
            this.nameView = itemView.findViewById<DINTextView>(R.id.name)!!
            this.arrowView = itemView.findViewById<ImageView>(R.id.arrow)!!
            this.positionView = itemView.findViewById<DINTextView>(R.id.position)!!
            this.salaryView = itemView.findViewById<DINTextView>(R.id.salary)!!
            this.holdNumView = itemView.findViewById<DINTextView>(R.id.hold_num)!!
            this.timeView = itemView.findViewById<DINTextView>(R.id.time)!!
            this.introView = itemView.findViewById<DINTextView>(R.id.intro_content)!!
            this.expandLayout = itemView.findViewById<LinearLayout>(R.id.manager_intro_expand)!!
        }

        fun bind(data: F10CNContorllerDetail) {
            // A missing name shows "--".
            val name = if (TextUtils.isEmpty(data.personalName)) "--" else {
                arrowView.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_controller_arrow_down, context.theme))
                data.personalName
            }
            nameView.setText(name)
            // Holders are recycled, so both branches set the arrow and the panel visibility;
            // otherwise a reused row could keep an earlier row's state.
            if (data.show) {
                arrowView.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_controller_arrow_up, context.theme))
                expandLayout.visibility = View.VISIBLE
            } else {
                arrowView.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_controller_arrow_down, context.theme))
                expandLayout.visibility = View.GONE
            }
            val position = if (TextUtils.isEmpty(data.positionName)) "--" else data.positionName
            positionView.setText(position)
            // Missing salary and holding values show "--"; present ones go through TextFormatter.
            val salary = if (data.annualSalary == null) "--" else {
                TextFormatter.formatLargeNumber(data.annualSalary)
            }
            salaryView.setText(salary)
            val holdNum = if (data.heldNum == null) "--" else {
                TextFormatter.formatLargeCount(data.heldNum)
            }
            holdNumView.setText(holdNum)
            // Both values go to the Date(long) constructor, which reads them as epoch
            // milliseconds, and are formatted as yyyy-MM-dd. A missing end value yields the label,
            // the start date, the joining character and then "--".
            val timeStart = if (data.employDate == null) "--" else {
                DateUtil.format(Date(data.employDate), "yyyy-MM-dd")
            }
            val timeEnd = if (data.employEd == null) "--" else {
                DateUtil.format(Date(data.employEd), "yyyy-MM-dd")
            }
            val time = "任职时间：" + timeStart + "至" + timeEnd
            timeView.setText(time)
            // An empty resume leaves the text blank instead of showing "--" as the other fields
            // do.
            val intro = if (TextUtils.isEmpty(data.resumeCn)) "" else data.resumeCn
            introView.setText(intro)
        }
    }
}
