/*
 * Implements a date-range filter panel with three quick choices that reach back 7, 30 or 90 days
 * from now. It also has two date-picker fields for a custom range, plus reset and confirm buttons.
 * beginTime, endTime and filterMode are the shared state. Every path writes the dates through
 * updateDateLabels, which stores both times and shows them as yyyy-MM-dd, with zero shown as an
 * empty label. Confirm validates the pair and reports it to listener, together with a title from
 * getFilterLabel. applyFilter lets a caller restore an earlier state from its mode key.
 */
package com.sollenex.xueying.trade.view

import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.xueying.trade.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeFilterView(context: Context?) : LinearLayout(context) {

    companion object {

        /**
         * Modes are compared by string equality. These exact strings are what the listener
         * receives and what applyFilter accepts.
         */
        val noneTimeKey: String = "NONE_TIME"
        val lastWeekKey: String = "LAST_WEEK"
        val lastMonthKey: String = "LAST_MOUNTH"
        val lastThreeMonthKey: String = "LAST_THREE_MOUNTH"
        val customTimeKey: String = "CUSTOMER_TIME"

        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        private val ONE_DAY_TIME = 24L * 60L * 60L * 1000L
    }

    interface FilterListener {
        /**
         * Times are epoch milliseconds, and mode is one of the companion keys.
         */
        fun onFilterChanged(beginTime: Long, endTime: Long, filterTitle: String, mode: String)
    }

    /**
     * The order must match both tiemSectionLabels and the quick-choice child indexes 0, 1 and 2.
     */
    val timeSections: Array<String> = arrayOf(lastWeekKey, lastMonthKey, lastThreeMonthKey)
    var tiemSectionLabels: Array<String> = arrayOf("最近一周", "最近一个月", "最近三个月")
    /**
     * Zero means the date is unset, both for validation and for the labels.
     */
    var beginTime: Long = 0
    var endTime: Long = 0
    var filterMode: String = noneTimeKey
    var listener: FilterListener? = null

    init {
        orientation = VERTICAL
        val containerView = LayoutInflater.from(context).inflate(R.layout.widget_filter_time_container, null, false)
        addView(containerView)
        bindListeners()
    }

    private fun bindListeners() {
        findViewById<View>(R.id.filter_time_one_week)!!.setOnClickListener {
            applyQuickFilter(lastWeekKey)
        }

        findViewById<View>(R.id.filter_time_one_month)!!.setOnClickListener {
            applyQuickFilter(lastMonthKey)
        }

        findViewById<View>(R.id.filter_time_three_month)!!.setOnClickListener {
            applyQuickFilter(lastThreeMonthKey)
        }

        findViewById<View>(R.id.filter_begin_time)!!.setOnClickListener {
            // The picker opens on the stored begin date, or on today if none is set.
            val defaultCal: Calendar = Calendar.getInstance(TimeZone.getDefault())
            if (beginTime > 0) {
                defaultCal.timeInMillis = beginTime
            }
            val year = defaultCal.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog uses.
            val month = defaultCal.get(Calendar.MONTH)
            val dayOfMonth = defaultCal.get(Calendar.DAY_OF_MONTH)
            val dialog = DatePickerDialog(context, { _, yearData, monthOfYearData, dayOfMonthData ->
                val cal = Calendar.getInstance()
                // Begin is midnight at the start of the chosen day.
                cal.set(yearData, monthOfYearData, dayOfMonthData, 0, 0, 0)
                // Only the begin date is replaced; the stored end date is kept.
                updateDateLabels(cal.timeInMillis, endTime)
                // Choosing any date by hand clears the quick-choice highlight and switches the
                // mode to custom.
                highlightQuickChoice(-1)
                filterMode = customTimeKey
            }, year, month, dayOfMonth)
            dialog.show()
        }

        findViewById<View>(R.id.filter_end_time)!!.setOnClickListener {
            val defaultCal: Calendar = Calendar.getInstance(TimeZone.getDefault())
            if (endTime > 0) {
                defaultCal.timeInMillis = endTime
            }
            val year = defaultCal.get(Calendar.YEAR)
            val month = defaultCal.get(Calendar.MONTH)
            val dayOfMonth = defaultCal.get(Calendar.DAY_OF_MONTH)
            val dialog = DatePickerDialog(context, { _, yearData, monthOfYearData, dayOfMonthData ->
                val cal = Calendar.getInstance()
                // End is the last second of the chosen day.
                cal.set(yearData, monthOfYearData, dayOfMonthData, 23, 59, 59)
                // Only the end date is replaced; the stored begin date is kept.
                updateDateLabels(beginTime, cal.timeInMillis)
                highlightQuickChoice(-1)
                filterMode = customTimeKey
            }, year, month, dayOfMonth)
            dialog.show()
        }

        findViewById<View>(R.id.filter_time_reset_button)!!.setOnClickListener {
            resetDates()
        }

        findViewById<View>(R.id.filter_time_confirm_button)!!.setOnClickListener {
            // With no dates set, the listener is called with 0 and 0 and no further checks.
            if (beginTime == 0L && endTime == 0L) {
                listener?.onFilterChanged(beginTime, endTime, getFilterLabel(), filterMode)
                return@setOnClickListener
            }
            if (beginTime == 0L) {
                ErrorNotifier.showToast("请选择开始日期")
                return@setOnClickListener
            }

            if (endTime == 0L) {
                ErrorNotifier.showToast("请选择结束日期")
                return@setOnClickListener
            }

            // Equal times are rejected as well. Picking the same day for both still passes,
            // because begin is 00:00:00 and end is 23:59:59.
            if (beginTime >= endTime) {
                ErrorNotifier.showToast("结束日期不能小于开始日期")
                return@setOnClickListener
            }

            listener?.onFilterChanged(beginTime, endTime, getFilterLabel(), filterMode)
        }

        highlightQuickChoice(-1)
    }

    /**
     * 真正处理日期更新的逻辑
     */
    private fun updateDateLabels(beginTime: Long, endTime: Long) {
        // `this.` is required because the parameters shadow the fields.
        this.beginTime = beginTime
        this.endTime = endTime

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE)

        setBeginTimeText((if (beginTime == 0L) "" else dateFormat.format(Date(beginTime))))

        setEndTimeText((if (endTime == 0L) "" else dateFormat.format(Date(endTime))))
    }

    /**
     * An index of -1 clears every highlight. The selected child gets a 3F stroke, the blue text
     * color and the content background.
     */
    private fun highlightQuickChoice(index: Int) {
        val childCount = findViewById<LinearLayout>(R.id.filter_quick_choice)!!.childCount
        val normalColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme)
        val selectedColor = ResourceUtil.getThemeColor(R.attr.attr_blue, context.theme)
        val normalBgColor = ResourceUtil.getThemeColor(R.attr.attr_xy_trade_filter_disable_bg, context.theme)
        val selectedBgColor = ResourceUtil.getThemeColor(R.attr.attr_bg_content, context.theme)

        for (i in 0 until childCount) {
            // Every child of filter_quick_choice must be an XmlCustomTextView, or this cast
            // throws.
            val view: XmlCustomTextView = findViewById<LinearLayout>(R.id.filter_quick_choice)!!.getChildAt(i) as XmlCustomTextView
            val params = view.xmlCustomViewParams
            if (i == index) {
                params.setStrokeWidth(3F)
                params.setTextColor(selectedColor)
                params.setNormalColor(selectedBgColor)
            } else {
                params.setStrokeWidth(0F)
                params.setTextColor(normalColor)
                params.setNormalColor(normalBgColor)
            }
            // The modified params only take effect once they are applied back to the view.
            view.applyXmlCustomViewParams(params)
        }
    }

    /**
     * 更新开始时间的显示
     */
    private fun setBeginTimeText(timeText: String?) {
        findViewById<XmlCustomTextView>(R.id.filter_begin_time)!!.text = timeText
    }

    /**
     * 筛选器上的结束时间显示更新
     */
    private fun setEndTimeText(timeText: String?) {
        findViewById<XmlCustomTextView>(R.id.filter_end_time)!!.text = timeText
    }

    /**
     * 重置筛选时间日期选择
     */
    private fun resetDates() {
        // The dates and highlight are cleared and the mode returns to no time limit.
        filterMode = noneTimeKey
        // Both times become zero, so both labels show empty.
        updateDateLabels(0, 0)
        highlightQuickChoice(-1)
    }

    /**
     * 应用时间筛选器
     */
    fun applyFilter(beginTime: Long, endTime: Long, mode: String) {
        // The passed times are used only for custom mode. Any unrecognized mode is stored without
        // changing the dates or the highlight.
        filterMode = mode
        if (filterMode == lastWeekKey
                || filterMode == lastMonthKey
                || filterMode == lastThreeMonthKey) {
            // Quick modes are recomputed from the current time, and the passed times are ignored.
            applyQuickFilter(timeSection = filterMode)
        } else if (filterMode == customTimeKey) {
            updateDateLabels(beginTime, endTime)
        } else if (filterMode == noneTimeKey) {
            resetDates()
        }
    }

    /**
     * 应用快速筛选
     */
    fun applyQuickFilter(timeSection: String) {
        // An unknown key returns early and leaves all state unchanged.
        if (timeSection !in timeSections) return
        val currentTime = System.currentTimeMillis()
        val startTime: Long
        var selectIndex = -1

        if (timeSection == lastWeekKey) {
            // 7 × 86,400,000 = 604,800,000 ms before now. The end time is the current instant, not
            // the end of the day.
            startTime = currentTime - 7 * ONE_DAY_TIME
            selectIndex = 0
        } else if (timeSection == lastMonthKey) {
            startTime = currentTime - 30 * ONE_DAY_TIME
            selectIndex = 1
        } else if (timeSection == lastThreeMonthKey) {
            startTime = currentTime - 90 * ONE_DAY_TIME
            selectIndex = 2
        } else {
            startTime = 0L
        }
        filterMode = timeSection
        highlightQuickChoice(selectIndex)
        updateDateLabels(startTime, currentTime)
    }

    /**
     * 通过当前的时间选择状态判定标题
     */
    private fun getFilterLabel(): String {
        // The custom title shows both dates, joined by 至 and a line break. The no-time mode gets
        // an empty title.
        return when (filterMode) {
            lastWeekKey -> tiemSectionLabels[0]
            lastMonthKey -> tiemSectionLabels[1]
            lastThreeMonthKey -> tiemSectionLabels[2]
            customTimeKey -> {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE)
                "${dateFormat.format(Date(beginTime))}至\n${dateFormat.format(Date(endTime))}"
            }
            else -> ""
        }
    }

}
