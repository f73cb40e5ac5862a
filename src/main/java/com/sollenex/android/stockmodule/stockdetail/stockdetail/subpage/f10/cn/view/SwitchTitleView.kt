/*
 * Draws a title row with an optional dropdown switch. XML attributes set the starting title and
 * decide whether the switch may show at all. setData updates the title and binds the options.
 * Tapping the switch flips its arrow and builds a fresh popup that checks the current option.
 * Picking an option stores its index and notifies the listener. Dismissing the popup rebinds the
 * switch, which restores the down arrow and the label. The popup opens below the switch when there
 * is room, otherwise above it.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.AppContext
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.stockchart.util.DisplayUtils as ChartScreenUtil
import com.sollenex.android.stockmodule.R

class SwitchTitleView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val titleView: TextView by bindView(R.id.tv_title)
    private val switchView: DINTextView by bindView(R.id.select_text_view)
    private var popupWindow: PopupWindowWithMask? = null
    /**
     * Only the XML attribute sets this. When it is false the switch stays GONE, however many
     * options setData passes.
     */
    private var switchShow = false
    /**
     * Keeps its value across setData calls and is never reset when a new list is shorter.
     */
    private var selectedIndex = 0
    private var onSwitchListener: OnSwitchListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        inflate(context, R.layout.widget_grid_switch_title, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchTitleStyle)
        val titleName = typedArray.getString(R.styleable.SwitchTitleStyle_title_name)

        switchShow = typedArray.getBoolean(R.styleable.SwitchTitleStyle_switch_show, false)
        typedArray.recycle()

        titleView.text = titleName
    }

    fun setData(
        titleName: String,
        switchList: List<String>,
        activity: Activity?,
    ) {
        titleView.text = titleName
        bindSwitchView(switchList, activity)
    }

    fun setOnSwitchListener(listener: OnSwitchListener) {
        onSwitchListener = listener
    }

    private fun bindSwitchView(
        switchList: List<String>,
        activity: Activity?,
    ) {
        //  判断options的个数
        switchView.visibility = if (switchShow && switchList.isNotEmpty()) View.VISIBLE else View.GONE
        if (switchList.isNotEmpty()) {
            //  判断selectedIndex不越界
            switchView.text = if (selectedIndex >= switchList.size) {
                switchList[0]
            } else {
                switchList[selectedIndex]
            }
            switchView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ResourceUtil.getDrawable(R.drawable.icon_big_blue_arrow_down),
                null,
            )
            // Each bind replaces the click listener, so the popup always uses the latest list and
            // activity.
            switchView.setOnClickListener {
                switchView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ResourceUtil.getDrawable(R.drawable.icon_big_blue_arrow_up),
                    null,
                )

                showPopup(switchList, activity)
            }
        }
    }

    private fun showPopup(
        switchList: List<String>,
        activity: Activity?,
    ) {
        //  设置自定义布局
        val layoutRes = R.layout.menu_finance_indicator_list
        // The menu is inflated again on every open, so the checked row always reflects the current
        // selectedIndex.
        val regionView = LayoutInflater.from(context).inflate(layoutRes, null) as ViewGroup
        val financeFilterContainer = regionView.findViewById<ViewGroup>(R.id.finance_filter_container)
        val iv_up = regionView.findViewById<ImageView>(R.id.iv_up)
        val iv_down = regionView.findViewById<ImageView>(R.id.iv_down)

        (0 until switchList.size).forEach {
            val cellLayoutRes = R.layout.item_finance_indicator
            val option =
                LayoutInflater.from(context).inflate(cellLayoutRes, regionView, false) as ViewGroup
            // The tag carries the row index. Inside the click lambda, `it` is the clicked View
            // rather than the loop index.
            option.tag = it

            val selectTextView =
                option.findViewById<CheckedTextView>(R.id.tv_finance_indicator)
            selectTextView!!.text = switchList[it]
            selectTextView!!.setChecked(it == selectedIndex)
            // The last row hides its divider line.
            if (it == switchList.size - 1) {
                val splitLine = option.findViewById<View>(R.id.line)
                splitLine!!.visibility = GONE
            }
            financeFilterContainer!!.addView(option)

            option.setOnClickListener {
                // Dismissing the popup also triggers the dismiss listener, which rebinds the
                // switch to its down-arrow state.
                popupWindow?.dismiss()
                selectedIndex = it.tag as Int
                onSwitchListener?.onSwitch(selectedIndex)
            }
        }

        //  创建popupwindow
        popupWindow = PopupWindowWithMask(
            regionView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            true,
        )
        popupWindow?.let { popup ->
            //  popup背景透明
            popup.setBackgroundDrawable(ColorDrawable(0x00000000))
            //  获取焦点
            popup.isFocusable = true
            //  设置点击事件，点击外部是否能够dismiss
            popup.isOutsideTouchable = false
            popup.setTouchInterceptor(NoOpTouchListener)
            // Every way the popup closes runs this rebind, so the arrow never stays pointing up.
            popup.setOnDismissListener {
                bindSwitchView(switchList, activity)
            }
            //  获取menu条目
            val length = switchList.size
            // The height estimate is 44dp per option plus 9dp. For example, 3 options give 141dp
            // converted to pixels.
            val originH =
                ChartScreenUtil.dpToPx(AppContext.application, 44f) * length + DisplayUtils.dipToPxFloat(9f)
                    .toInt()
            val selectTextViewLocation = ChartScreenUtil.getWindowLocation(switchView)
            // A null activity makes this cast throw, so callers must pass an activity for the
            // popup to open.
            val parentView = activity?.findViewById<View>(android.R.id.content) as ViewGroup
            val attachView = parentView.getChildAt(0)
            val marginLeft = ChartScreenUtil.dpToPx(AppContext.application, 15f)
            val marginBottom = ChartScreenUtil.dpToPx(AppContext.application, 15f)
            // If the distance from the switch's top to the screen bottom exceeds the estimate, the
            // popup goes below the switch, 15dp from the right edge, with the up pointer shown.
            if (DisplayUtils.getScreenHeightCompat(context) - selectTextViewLocation[1] > originH) {
                iv_up!!.visibility = VISIBLE
                iv_down!!.visibility = GONE
                popup.showAtLocation(
                    attachView,
                    Gravity.RIGHT or Gravity.TOP,
                    marginLeft,
                    selectTextViewLocation[1] + marginBottom,
                )
            } else {
                // Otherwise the popup's top is placed its estimated height plus 15dp above the
                // switch, with the down pointer shown.
                iv_up!!.visibility = GONE
                iv_down!!.visibility = VISIBLE
                popup.showAtLocation(
                    attachView,
                    Gravity.RIGHT or Gravity.TOP,
                    marginLeft,
                    selectTextViewLocation[1] - originH - marginBottom,
                )
            }
        }
    }

    interface OnSwitchListener {
        fun onSwitch(position: Int);
    }
}
