/*
 * Shows a horizontal, scrollable row of labels, each with a name and a bracketed count, and
 * highlights one of them. Construction inflates the layout and attaches a horizontal
 * LinearLayoutManager and the inner adapter to the recycler view. setLabels hands a list to the
 * adapter, and selectLabel moves the highlight. The highlight is carried only by each item's
 * changeColor flag, which bindLabel reads whenever a row is bound. Tapping a row reports that
 * row's adapter position to the ItemClickListener, if one has been set.
 */
package com.sollenex.android.community.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.UserProfileHotLabelInfo

class UserProfileHotLabelView : FrameLayout {
    interface ItemClickListener {
        fun onLabelClick(position: Int)
    }

    private val mRecyclerView: HotLabelRecyclerView by bindView(R.id.user_profile_hot_label_rv)

    private lateinit var layoutManager: LinearLayoutManager

    private var adapter: UserProfileHotLabelAdapter? = null

    /**
     * Stays null until setItemClickInterface is called, and taps do nothing while it is null.
     */
    private var itemClickListener: ItemClickListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setItemClickInterface(itemClickInterface: ItemClickListener) {
        this.itemClickListener = itemClickInterface
    }

    init {
        // The layout must be inflated into this frame before mRecyclerView is read on the lines
        // below.
        View.inflate(context, R.layout.widget_user_profile_hot_label, this)
        layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        adapter = UserProfileHotLabelAdapter()
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = adapter
    }

    /**
     * Rows come out highlighted only where an item's changeColor is already true.
     */
    fun setLabels(data: ArrayList<UserProfileHotLabelInfo>) {
        adapter?.setNewData(data)
    }

    fun selectLabel(data: ArrayList<UserProfileHotLabelInfo>, position: Int) {
        adapter?.selectLabel(data, position)
    }

    inner class UserProfileHotLabelAdapter :
            BaseQuickAdapter<UserProfileHotLabelInfo, UserProfileHotLabelHolder>(R.layout.user_profile_hot_label_item){
        override fun convert(helper: UserProfileHotLabelHolder, item: UserProfileHotLabelInfo) {
            bindLabel(helper, item)
        }

        @SuppressLint("SetTextI18n")
        protected fun bindLabel(holder: UserProfileHotLabelHolder, item: UserProfileHotLabelInfo) {
            val viewContext = this@UserProfileHotLabelView.context
            // Rows are recycled, so each branch resets every attribute the other branch sets
            // (colour, bold, background), or a reused row would keep the old look.
            if (item.changeColor) {
                holder.labelNameView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_color_user_profile_label,viewContext.theme))
                holder.labelNumView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_color_user_profile_label,viewContext.theme))
                holder.itemRootLayout.background = ResourceUtil.getThemeDrawable(R.attr.attr_bg_user_profile_tab_label,viewContext.theme)
                holder.labelNumView.paint?.isFakeBoldText = true
                holder.labelNameView.paint?.isFakeBoldText = true
            } else {
                holder.labelNameView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_company_title, viewContext.theme))
                holder.labelNumView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_company_title, viewContext.theme))
                holder.labelNumView.paint?.isFakeBoldText = false
                holder.labelNameView.paint?.isFakeBoldText = false
                holder.itemRootLayout.setBackgroundResource(0)
            }

            // A null or empty name leaves the text view's current text unchanged.
            if (!item.name.isNullOrEmpty()) {
                holder.labelNameView.text = item.name
            }

            // For example, a count of 0 shows an empty string, 42 shows "(42)", and 1000 or more
            // shows "(999+)".
            if (item.count != 0) {
                if (item.count >= 1000) {
                    holder.labelNumView.text = "(999+)"
                } else {
                    holder.labelNumView.text = "(${item.count})"
                }
            } else {
                holder.labelNumView.text = ""
            }

            // layoutPosition is read when the tap happens, not when the row is bound, so it
            // reflects the row's current place.
            holder.itemView.setOnClickListener {
                if (itemClickListener != null) {
                    itemClickListener?.onLabelClick(holder.layoutPosition)
                }
            }
        }

        /**
         * Clears the flag on every item and then sets it on one, so at most one item in mData is
         * highlighted. position must lie in 0 until mData.size, otherwise the index throws, and
         * that includes an empty list.
         */
        fun selectLabel(mData: ArrayList<UserProfileHotLabelInfo>, position: Int) {
            val N = mData.size
            for (i in 0 until N) {
                mData[i].changeColor = false
            }
            mData[position].changeColor = true
            // Rebinds all visible rows so that both the old and the new highlight are redrawn.
            this.notifyDataSetChanged()
        }
    }

    /**
     * Looks up each child view once per holder, and the !! makes a missing id throw as soon as the
     * holder is created.
     */
    class UserProfileHotLabelHolder(view: View?) : BaseViewHolder(view) {
        val labelNameView: TextView
        val labelNumView: TextView
        val itemRootLayout: RelativeLayout
        init {
            labelNameView = view!!.findViewById<TextView>(R.id.label_name)!!
            labelNumView = view.findViewById<TextView>(R.id.label_num)!!
            itemRootLayout = view.findViewById<RelativeLayout>(R.id.hot_label_item_rl)!!
        }
    }
}
