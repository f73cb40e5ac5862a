/*
 * Draws a valuation header: a value line and a percentile line from the first entry of a bean, an
 * info icon that opens an explanation dialog and reports a tracking event, and a period label that
 * opens a popup list of periods. The label flow runs in a loop. updateTimeText sets the label and
 * a down arrow. A tap switches to an up arrow and calls showFilterPopup. Picking a row stores
 * selectedIndex, dismisses the popup and notifies onSwitchListener. Dismissal calls updateTimeText
 * again. bind must have received a non-null activity before the label is tapped.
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
import android.widget.TextView
import com.rensara.framework.AppContext
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme2.DisplayUtils as DipUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockchart.util.DisplayUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.FinanceVoluationBean
import com.sollenex.gear.util.TextFormatter

class F10CNFinanceValuationHeaderView : FrameLayout {
    private val peTTMTv: TextView by bindView(R.id.ttm_text)
    private val percentileTv: TextView by bindView(R.id.percentile_text)
    private val infoIconIv: ImageView by bindView(R.id.info_icon)
    private val timeTv: TextView by bindView(R.id.time_text)

    /**
     * Read only by showFilterPopup to find the window's content root; stored on every bind, even
     * when the bean is null.
     */
    private var activity: Activity? = null

    private val periods = arrayOf("1年", "5年", "10年", "全部")
    /**
     * Index into periods, written only by a popup row click and read for the label and the checked
     * row.
     */
    private var selectedIndex = 2 //默认选中10年

    private var onSwitchListener: OnSwitchListener? = null

    /**
     * Each showFilterPopup replaces this with a new popup, and row clicks dismiss whichever one is
     * current.
     */
    private var popupWindow: PopupWindowWithMask? = null

    interface OnSwitchListener {
        fun onSwitch(name: String, index: Int)
    }

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.widget_f10_cn_finance_valuation_header, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.widget_f10_cn_finance_valuation_header, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.widget_f10_cn_finance_valuation_header, this)
    }

    fun bind(bean: FinanceVoluationBean?, tabInfoName: String, activity: Activity?) {
        this.activity = activity

        bean ?: return
        // Only the first entry is read; a null value or percentile shows "--", otherwise it is
        // fixed to two decimals.
        val item = bean.items[0]
        val value = item.value?.let { TextFormatter.formatFixed(it, 2) } ?: "--"
        val s1 = String.format(context.resources.getString(R.string.stock_f10_cn_finance_valuation_tips_one),
                tabInfoName, value)
        val percentile = item.percentile?.let { TextFormatter.formatFixed(it, 2) } ?: "--"
        val s2 = String.format(context.resources.getString(R.string.stock_f10_cn_finance_valuation_tips_two), percentile)

        peTTMTv.text = s1
        percentileTv.text = s2

        infoIconIv.setOnClickListener {

            AlertDialogBuilder.newBuilder(context)
                    .withTitle(context.resources.getString(R.string.stock_f10_cn_finance_valuation_tips_title))
                    .withMessage(context.resources.getString(R.string.stock_f10_cn_finance_valuation_tips_content))
                    .withPositiveButton("已了解")


            EventFacade.report(TrackEvent(1600, 237))
        }

        // Resets the label and arrow and attaches the click that opens the period popup.
        updateTimeText()
    }

    fun setOnSwitchListener(listener: OnSwitchListener?) {
        this.onSwitchListener = listener
    }

    private fun showFilterPopup() {
        val layoutInflater = LayoutInflater.from(getContext())
        val view = layoutInflater.inflate(R.layout.menu_finance_indicator_list, null) as ViewGroup
        val container = view.findViewById<ViewGroup>(R.id.finance_filter_container)
        val popupUpIcon = view.findViewById<ImageView>(R.id.iv_up)
        val popupDownIcon = view.findViewById<ImageView>(R.id.iv_down)

        for (i in periods.indices) {
            val item = LayoutInflater.from(getContext()).inflate(R.layout.item_finance_indicator, view, false) as ViewGroup
            // The tag carries the row's index, so the shared click code knows which period was
            // chosen.
            item.tag = i
            val textView = item.findViewById<CheckedTextView>(R.id.tv_finance_indicator)
            textView!!.text = periods[i]
            textView!!.isChecked = i == selectedIndex
            // Only the last row hides its divider line.
            if (i == (periods.size - 1)) {
                val line = item.findViewById<View>(R.id.line)
                line!!.visibility = GONE
            }
            container!!.addView(item)
            item.setOnClickListener {
                // The index is saved before dismiss, so the dismiss listener's updateTimeText
                // already shows the new period before the listener is notified.
                selectedIndex = it.tag as Int

                popupWindow?.dismiss()

                onSwitchListener?.onSwitch(periods[selectedIndex], selectedIndex)
            }
        }
        popupWindow = PopupWindowWithMask(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(0))
            isFocusable = true
            isOutsideTouchable = false
            // NoOpTouchListener consumes nothing, so touches keep the popup's default handling.
            setTouchInterceptor(NoOpTouchListener)
            // Also runs when the popup closes without a choice, swapping the up arrow back to
            // down.
            setOnDismissListener {
                updateTimeText()
            }
        }

        // Estimated list height is 44dp per row plus 9dp; at density 2 this is 88*4 + 18 = 370 px.
        val contentHeight = DisplayUtils.dpToPx(AppContext.app, 44f) * periods.size +
                DipUtils.dipToPxFloat(9f).toInt()

        val screenHeight1 = com.sollenex.android.stockchart.util.DisplayUtils.getWindowLocation(timeTv)
        // Anchors the popup to the first child of the activity's content view, so a null activity
        // fails here.
        val parent = (activity?.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        val margin = DisplayUtils.dpToPx(AppContext.app, 15f)
        val screenHeight = DipUtils.getScreenHeightCompat(context)
        // Show below the time text when there is room for the list, otherwise above it
        if (screenHeight - screenHeight1[1] > contentHeight) {
            popupUpIcon!!.visibility = VISIBLE
            popupDownIcon!!.visibility = GONE
            // Below: the popup's top sits one margin under the label's y.
            popupWindow!!.showAtLocation(parent, Gravity.TOP or Gravity.LEFT,
                    screenHeight1[0], screenHeight1[1] + margin)

        } else {
            popupUpIcon!!.visibility = GONE
            popupDownIcon!!.visibility = VISIBLE
            // Above: with screen height 2000, label y 1700 and margin 30 px, 300 < 370, so the
            // popup's top is at 1700 - 370 - 30 = 1300.
            popupWindow!!.showAtLocation(parent, Gravity.TOP or Gravity.LEFT,
                    screenHeight1[0], screenHeight1[1] - contentHeight - margin)
        }

    }

    private fun updateTimeText() {
        timeTv.text = periods[selectedIndex]
        timeTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ResourceUtil.getDrawable(R.drawable.icon_big_blue_arrow_down), null)
        // Each call sets this listener again, replacing the one set before.
        timeTv.setOnClickListener {
            timeTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ResourceUtil.getDrawable(R.drawable.icon_big_blue_arrow_up), null)

            showFilterPopup()
        }
    }

}
