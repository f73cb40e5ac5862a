/*
 * Shows fund types as expandable groups in a RecyclerView, where each group's children are a
 * column title row followed by one row per portfolio of that type. The group count comes from the
 * fundTypes list. Each group's rows are found by looking up its FundType in portfoliosByType. The
 * base-class overrides receive generic view holders and cast them to this adapter's
 * GroupViewHolder or ChildViewHolder. Expanding or collapsing a group only swaps the title's arrow
 * drawable. Portfolio rows show name, symbol, logo and two formatted value columns.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.AppContext as App
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.FundType
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.fragment.FundPortfolioListFragment
import com.sollenex.util.PrivilegeConfig as StockColor
import java.util.Locale

class FundPortfolioAdapter(
    private val fundTypes: ArrayList<FundType>,
    private val portfoliosByType: HashMap<FundType, ArrayList<OldPortFolio>>
) : GroupedRecyclerAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {
    /**
     * View type for a child at position 0, the column title row inside a group, not for the group
     * header itself.
     */
    private val viewTypeGroup = 1
    private val viewTypeChild = 2

    override fun getGroupCount(): Int = fundTypes.size

    override fun getChildCount(groupPosition: Int): Int {
        // Adds one for the column title row. For example, 3 portfolios give 4 children. A missing
        // group or fund type gives 0, so not even the title row appears.
        return ensureGroupStates(groupPosition)?.size?.plus(1) ?: 0
    }

    override fun createGroupViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return createGroupTitleViewHolder(viewGroup)
    }

    override fun getChildViewType(childPosition: Int): Int {
        // Every group's first child gets the title layout and all later children get the portfolio
        // row layout.
        return if (childPosition == 0) viewTypeGroup else viewTypeChild
    }

    override fun createChildViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createChildRowViewHolder(viewGroup, viewType)
    }

    override fun onGroupExpand(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // The cast relies on createGroupViewHolder having built every group holder through
        // createGroupTitleViewHolder.
        onGroupExpand(holder as GroupViewHolder, groupPosition)
    }

    override fun onGroupCollapse(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        onGroupCollapse(holder as GroupViewHolder, groupPosition)
    }

    override fun bindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        bindGroupViewHolder(holder as GroupViewHolder, groupPosition)
    }

    override fun bindChildViewHolder(
        holder: RecyclerView.ViewHolder,
        groupPosition: Int,
        childPosition: Int,
        viewType: Int
    ) {
        // The cast holds because both child layouts are wrapped in ChildViewHolder.
        bindChildData(holder as ChildViewHolder, groupPosition, childPosition, viewType)
    }

    fun getFundTypes(): ArrayList<FundType> = fundTypes

    fun createGroupTitleViewHolder(viewGroup: ViewGroup): GroupViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.quote_center_list_title_common,
            viewGroup,
            false
        )
        return GroupViewHolder(view)
    }

    fun createChildRowViewHolder(viewGroup: ViewGroup, viewType: Int): ChildViewHolder {
        // Title rows are built with withColumns false, so all their column fields stay null and
        // bindChildData never fills them.
        return if (viewType == viewTypeGroup) {
            ChildViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.quote_center_list_content_title_common,
                    viewGroup,
                    false
                ),
                withColumns = false
            )
        } else {
            ChildViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.stock_rank_global_list_item,
                    viewGroup,
                    false
                ),
                withColumns = true
            )
        }
    }

    protected fun onGroupExpand(groupVH: GroupViewHolder, groupPosition: Int) {
        setArrowIcon(groupVH.titleView, true)
    }

    protected fun onGroupCollapse(groupVH: GroupViewHolder, groupPosition: Int) {
        setArrowIcon(groupVH.titleView, false)
    }

    /**
     * Puts the arrow in the left drawable slot and clears the top, right and bottom slots by
     * passing 0.
     */
    private fun setArrowIcon(view: TextView?, expanded: Boolean) {
        if (expanded) {
            view?.setCompoundDrawablesWithIntrinsicBounds(
                ResourceUtil.getThemeResourceId(
                    R.attr.attr_arrow_down,
                    view.context.theme
                ),
                0,
                0,
                0
            )
        } else {
            view?.setCompoundDrawablesWithIntrinsicBounds(
                ResourceUtil.getThemeResourceId(
                    R.attr.attr_arrow_right,
                    view.context.theme
                ),
                0,
                0,
                0
            )
        }
    }

    fun bindGroupViewHolder(viewHolder: GroupViewHolder, groupPosition: Int) {
        if (groupPosition < fundTypes.size) {
            viewHolder.titleView?.text = fundTypes[groupPosition].typeName
            // The arrow is drawn from expandedStates only when the right drawable slot is empty.
            // setArrowIcon always leaves that slot empty.
            if (viewHolder.titleView?.compoundDrawables?.get(2) == null) {
                setArrowIcon(viewHolder.titleView, expandedStates[groupPosition])
            }
            // The click opens the detail list for this group's fund type, but the view was set to
            // GONE when the holder was created.
            viewHolder.arrowView?.setOnClickListener {
                openFundTypeDetail(getFundTypes()[groupPosition])
            }
        }
    }

    fun bindChildData(viewHolder: ChildViewHolder, groupPosition: Int, childPosition: Int, viewType: Int) {
        // Returns without binding when the group has no portfolio list.
        val portfolios = ensureGroupStates(groupPosition) ?: return
        // Child 0 of each group is the column title row, so portfolios start at child 1.
        if (viewType != viewTypeChild || childPosition - 1 >= portfolios.size) {
            return
        }
        // For example, child 2 binds portfolios[1].
        val portfolio = portfolios[childPosition - 1]
        viewHolder.nameView?.text = portfolio.name
        viewHolder.codeView?.text = portfolio.symbol
        viewHolder.logoView?.loadImage(buildAvatarUrl(portfolio.symbol))
        // Both columns are filled and coloured by QuoteTextFormatter, keyed by the strings
        // "current" and "percent", and colouring uses the PrivilegeConfig instance.
        QuoteTextFormatter.bindPortfolioValue(viewHolder.column2View, portfolio, "current")
        QuoteTextFormatter.bindPortfolioValue(viewHolder.column3View, portfolio, "percent")
        QuoteTextFormatter.bindPortfolioColor(viewHolder.column2View, StockColor.instance(), portfolio, "current")
        QuoteTextFormatter.bindPortfolioColor(viewHolder.column3View, StockColor.instance(), portfolio, "percent")
    }

    private fun buildAvatarUrl(symbol: String): String {
        // The symbol is inserted unescaped into a fixed image path, so the logo address depends
        // directly on the symbol text.
        return String.format(Locale.CHINA, "https://avatar.images.example/stocks/%s.png", symbol)
    }

    private fun openFundTypeDetail(fundType: FundType) {
        // Starts the fragment with the application-wide context rather than the view's context.
        FundPortfolioListFragment.start(App.INSTANCE, fundType)
    }

    private fun ensureGroupStates(groupPosition: Int): ArrayList<OldPortFolio>? {
        // Both the range check and the key check return null, so callers treat an out-of-range
        // position and an unmapped type the same way.
        if (groupPosition >= fundTypes.size || !portfoliosByType.containsKey(fundTypes[groupPosition])) {
            return null
        }
        return portfoliosByType[fundTypes[groupPosition]]
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView? = itemView.findViewById(R.id.title)
        var arrowView: ImageView? = itemView.findViewById(R.id.show_more)

        init {
            arrowView?.visibility = View.GONE
        }
    }

    /**
     * withColumns decides whether the row's views are looked up. When it is false, every field
     * remains null and the null-safe calls in bindChildData do nothing.
     */
    inner class ChildViewHolder(itemView: View, withColumns: Boolean) : RecyclerView.ViewHolder(itemView) {
        var nameView: TextView? = null
        var codeView: TextView? = null
        var column2View: TextView? = null
        var column3View: TextView? = null
        var logoView: NetImageView? = null

        init {
            if (withColumns) {
                nameView = itemView.findViewById(R.id.stock_name)
                codeView = itemView.findViewById(R.id.stock_code)
                column2View = itemView.findViewById(R.id.column_two)
                column3View = itemView.findViewById(R.id.column_three)
                logoView = itemView.findViewById(R.id.stock_image)
            }
        }
    }
}
