/*
 * Hosts two chart fragments for the North market in the same container and switches between them
 * through a popup period menu anchored to a select view. The fragments are created or recovered in
 * setupFragments, and the second is added hidden. A debounced click on the select view builds the
 * popup if needed, positions it above or below the anchor, and then highlights the current period.
 * Choosing an option dismisses the popup, stores its tag as the period, updates the label, swaps
 * which fragment is visible and reports a tracking event. The popup and its views live only as
 * long as the fragment view.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockchart.util.DisplayUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment

class PeriodSelectFragment : ThemedFragment() {

    private var popupWindow: PopupWindow? = null
    private var optionView: ViewGroup? = null
    private var upArrow: ImageView? = null
    private var downArrow: ImageView? = null
    private var typeFragment: SouthNorthChartFragment? = null
    private var periodFragment: SouthNorthWeekBusFragment? = null
    /**
     * The selected period, taken from the tag of the clicked menu option; "1m" is the only value
     * that isMinutePeriod treats as the minute period, so the chart fragment is shown.
     */
    private var period = "1m"

    private val selectView: View by bindView(R.id.select_layout)

    private val selectTextView: TextView by bindView(R.id.select_text_view)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_distribution_tong,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFragments()
    }

    fun setupFragments() {
        // Reuses any child fragment the child fragment manager has already restored, so recreation
        // does not add a second copy to fl_container.
        typeFragment = childFragmentManager.fragments.filterIsInstance<SouthNorthChartFragment>().firstOrNull()
        if (typeFragment == null) {
            typeFragment = SouthNorthChartFragment.newInstance(SouthNorthContainerFragment.Type.North.value)
            childFragmentManager.beginTransaction().add(R.id.fl_container, typeFragment!!).commit()
        }
        typeFragment!!.updateDateLabel(SouthNorthContainerFragment.Type.North.value)

        val restoredPeriodFragment = childFragmentManager.fragments.filterIsInstance<SouthNorthWeekBusFragment>().firstOrNull()
        // The restored instance is kept whether it is visible or hidden; only a newly created one
        // is added, in the hidden state below.
        periodFragment = restoredPeriodFragment ?: SouthNorthWeekBusFragment.newInstance(SouthNorthContainerFragment.Period.Day)
        periodFragment!!.marketType = SouthNorthContainerFragment.Type.North
        // 默认隐藏
        if (restoredPeriodFragment == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_container, periodFragment!!).hide(periodFragment!!).commit()
        }

        // showPopup runs before highlightPeriod because optionView stays null until the first
        // showPopup call, and highlightPeriod returns early without it.
        selectView.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                showPopup(selectView)
                highlightPeriod(period)
            }
        })
    }

    private fun highlightPeriod(period: String) {
        // Nothing is highlighted when the menu has not been inflated or its container is empty.
        val viewgroup = optionView?.findViewById<ViewGroup>(R.id.select_container) ?: return
        if (viewgroup.childCount == 0) {
            return
        }
        // 默认全部颜色
        for (i in 0 until viewgroup.childCount) {
            val child = viewgroup.getChildAt(i)
            if (child is TextView) {
                child.setTextColor(resources.getColor(R.color.text_level2_color))
            }
        }

        // 高亮选择颜色
        val selectedView = optionView!!.findViewWithTag<View>(period) as TextView
        selectedView?.setTextColor(resources.getColor(R.color.button_blue_text_color))
    }


    /**
     * The popup and its option listeners are built only once per view lifetime; later calls only
     * reposition and show the existing window.
     */
    fun showPopup(loacationView: View) {
        if (popupWindow == null) {
            optionView = LayoutInflater.from(activity)
                .inflate(R.layout.limit_up_and_down_menu_option, null) as ViewGroup
            upArrow = optionView!!.findViewById<ImageView>(R.id.iv_up)
            downArrow = optionView!!.findViewById<ImageView>(R.id.iv_down)
            // The two -2 arguments are ViewGroup.LayoutParams.WRAP_CONTENT for width and height.
            popupWindow = PopupWindowWithMask(optionView, -2, -2, true).apply {
                // A transparent background together with outside touchability lets a tap outside
                // the window dismiss it.
                setBackgroundDrawable(ColorDrawable(0))
                isFocusable = true
                isOutsideTouchable = true
                setTouchInterceptor(PassThroughTouchListener)
                val viewgroup = optionView!!.findViewById<View>(R.id.select_container) as ViewGroup
                val childnum = viewgroup.childCount
                for (k in 0 until childnum) {
                    val view = viewgroup.getChildAt(k)
                    if (view is TextView) {
                        view.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                (getPopup() as PopupWindowWithMask).dismiss()
                                // The option's tag must be a String period key, because it is
                                // stored directly and later looked up again with findViewWithTag.
                                period = v.tag as String
                                updatePeriodLabel(period)
                                // The "1m" period shows the chart fragment; every other period
                                // shows the hidden second fragment instead.
                                if (isMinutePeriod()) {
                                    childFragmentManager.beginTransaction().show(typeFragment!!)
                                        .hide(periodFragment!!).commit()

                                } else {
                                    childFragmentManager.beginTransaction().hide(typeFragment!!)
                                        .show(periodFragment!!).commit()
                                }

                                val event = TrackEvent(2800, 94).apply {
                                    addProperty("module", "沪深港通")
                                    addProperty("time", period)
                                }
                                EventFacade.report(event)
                            }
                        })
                    }
                }
            }
        }

        //强制计算popupwindow大小
        //measure取值UNSPECIFIED或传0时，是完全展开  如果值取AT_MOST，则子 View 会去控制自己的尺寸，但不能超出最大的给定值，也就是父 View 的大小
        if (popupWindow!!.contentView != null) {
            popupWindow!!.contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )

            val activity = this.activity!!
            val oneElementHeight = DisplayUtils.dpToPx(activity, 88.0f)
            // The popup height is estimated as 88dp plus 9dp and does not use the measured size.
            val popWindowHeight = oneElementHeight + DisplayUtils.dpToPx(9.0f).toInt()
            val locationInfo = DisplayUtils.getWindowLocation(loacationView)
            val activityView = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
            val exceptOffset = DisplayUtils.dpToPx(activity, 27f)
            // show below the anchor when there is room for the whole popup, otherwise above it
            if (DisplayUtils.getScreenHeight(context!!) - locationInfo[1] > popWindowHeight) {
                upArrow?.visibility = View.VISIBLE
                downArrow?.visibility = View.GONE
                // For example, at density 3 the estimate is 264 + 27 = 291px; with a 2000px screen
                // and an anchor top of 1500, 500 > 291, so the popup opens 81px below the anchor
                // top with the up arrow.
                popupWindow!!.showAtLocation(
                    activityView,
                    Gravity.TOP or Gravity.RIGHT,
                    0,
                    locationInfo[1] + exceptOffset
                )
            } else {
                upArrow?.visibility = View.GONE
                downArrow?.visibility = View.VISIBLE
                // With the same screen and an anchor top of 1900, only 100px remain, so the popup
                // is placed at 1900 − 291 = 1609 with the down arrow.
                popupWindow!!.showAtLocation(
                    activityView,
                    Gravity.TOP or Gravity.RIGHT,
                    0,
                    locationInfo[1] - popWindowHeight
                )
            }
        } else {
            // This path is a fallback that opens the window directly below the anchor with no
            // arrow handling.
            popupWindow!!.showAsDropDown(loacationView)
        }
    }

    private fun updatePeriodLabel(period: String) {
        // The label depends only on the stored period field, not on the argument passed in.
        selectTextView.text = if (isMinutePeriod()) "日" else "月"
    }

    protected fun isMinutePeriod(): Boolean {
        return period == "1m"
    }

    override fun onDestroyView() {
        // Dismissing the popup and dropping the references lets the next view build a fresh popup
        // from the current activity instead of holding stale views.
        popupWindow?.dismiss()
        popupWindow = null
        optionView = null
        upArrow = null
        downArrow = null
        super.onDestroyView()
    }

    protected fun getPopup(): PopupWindow? {
        return popupWindow
    }

    companion object {
        fun newInstance(): PeriodSelectFragment {
            return PeriodSelectFragment().apply {
                arguments = Bundle()
            }
        }
    }

}
