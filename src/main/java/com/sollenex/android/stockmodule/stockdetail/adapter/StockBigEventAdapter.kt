/*
 * Shows a stock's major events as a timeline grouped under sticky year headers. Each event's
 * timestamp is checked against today's bounds, which are computed once at construction, to choose
 * the state icon, time text and color. The year parsed from a timestamp is the sticky header id
 * and also decides where the connecting lines break between groups. Events whose ext type is 1 get
 * a calendar reminder toggle that reports its state through the selection listener. Type 2
 * highlights ext.name in the message and opens that stock's detail. RecyclerView positions include
 * headerLayoutCount, which is subtracted before indexing data.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.BigEvent
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderAdapter
import com.sollenex.android.stockmodule.stockdetail.calendar.CalendarReminderHelper
import com.sollenex.android.stockmodule.stockdetail.model.Placeholder
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.Date

/**
 * 大事记时间线
 */
class StockBigEventAdapter(context: Context?, targetFragment: Fragment?) :
    BaseQuickAdapter<BigEvent, BaseViewHolder>(R.layout.stock_item_big_event_child_view), StickyHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Must be non-null when rows bind or the calendar icon is clicked, since theme colors and
     * calendar calls read it with !!.
     */
    private var context: Context? = context
    private val colorHelper = PrivilegeConfig.getInstance()
    /**
     * Used only in init to find local midnight.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Both bounds are fixed at construction and not recomputed later.
     */
    private var todayStart: Long = 0
    private var todayEnd: Long = 0
    private var fragment: Fragment? = targetFragment
    /**
     * Receives "0" or "1" from refreshCalendarIcon after a reminder click.
     */
    private var selectionListener: ((String) -> Unit)? = null
    /**
     * Prefixed to the event title to form the reminder title.
     */
    private var stockName:String=""
    fun setStockName(name: String) {
        this.stockName = name
    }

    fun setSelectionListener(linistener: (String) -> Unit) {
        this.selectionListener = linistener
    }

    /**
     * todayEnd is midnight plus 86,400,000 ms minus 1, so the day runs from 00:00:00.000 to
     * 23:59:59.999 inclusive.
     */
    init {
        calendar.setTimeInMillis(Date().time)
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayStart = calendar.timeInMillis
        todayEnd = calendar.timeInMillis + ( 24 * 3600 * 1000) - 1
    }

    /**
     * Positions taken by adapter header views, and an empty list, return -1; any other position
     * maps to its data item's year.
     */
    override fun getHeaderId(position: Int): Long {
        if (position >= headerLayoutCount) {
            if (!data.isNullOrEmpty()) {
                return getChildHeaderId(position - headerLayoutCount)
            }
        }
        return -1
    }

    /**
     * Returns -1 for negative or out-of-range indexes, so neighbour lookups at the list ends stay
     * in bounds.
     */
    fun getChildHeaderId(position: Int): Long {
        if (position >= 0) {
            if (!data.isNullOrEmpty() && data.size > position) {
                val item= data.get(position)
                return parseYear(item.timestamp)
            }
        }
        return -1
    }


    override fun convert(holder: BaseViewHolder, item: BigEvent?) {
        bindEvent(holder, item)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? {
        return createGroupViewHolder(parent)
    }

    /**
     * The cast holds because every header holder comes from onCreateHeaderViewHolder.
     */
    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        bindGroupTime(viewHolder as GroupTimeViewHolder, position)
    }


    protected fun bindEvent(viewHolder: BaseViewHolder, event: BigEvent?) {
        // Converts the layout position into an index into data, for the line checks below.
        val pos = viewHolder.layoutPosition - headerLayoutCount

        val titleView = viewHolder.getView<TextView>(R.id.tv_title)
        val contentDesView = viewHolder.getView<TextView>(R.id.tv_content_des)
        val timeView = viewHolder.getView<TextView>(R.id.tv_time)
        val lineTop = viewHolder.getView<View>(R.id.v_line_top)
        val lineBottom = viewHolder.getView<View>(R.id.v_line_bottom)
        val stateIcon = viewHolder.getView<ImageView>(R.id.iv_states)
        val calendarIcon = viewHolder.getView<ImageView>(R.id.iv_calendar)

        if (event != null) {
            timeView.text = DateUtil.formatDate(event.timestamp)

            val timestamp = event.timestamp
            // Both ends are inclusive, so any event timestamp within the local day counts as today
            // and replaces the formatted date with a fixed label.
            if (todayStart <= timestamp && todayEnd >= timestamp) {
                //今日之内
                stateIcon.setImageResource(R.drawable.bg_gradient_blue_circle)
                timeView.text="今天"
                timeView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context!!.theme))

            }
            else {
                if (event.timestamp < todayStart) {//已达成
                    stateIcon.setImageResource(R.drawable.bg_gradient_primary_circle)

                    timeView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level4, context!!.theme))
                } else if (event.timestamp > todayEnd) {//未达成
                    stateIcon.setImageResource(R.drawable.bg_gradient_yellow_circle)
                    timeView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context!!.theme))
                }

            }

            titleView.text = event.title

            // Takes data years Y, Y, Y-1. Index 0 hides the top line and shows the bottom one.
            // Index 1 shows the top line and hides the bottom one, because Y > Y-1. Index 2 hides
            // both, being the first of its year and the last item. A break is detected only when
            // the year drops, so a rising year keeps the lines joined.
            if (pos == 0 ||getChildHeaderId(pos - 1) > getChildHeaderId(pos)) {
                lineTop.visibility = View.INVISIBLE
                if (pos == data.size-1 || getChildHeaderId(pos) > getChildHeaderId(pos + 1)) {
                    lineBottom.visibility = View.INVISIBLE

                } else {
                    lineBottom.visibility = View.VISIBLE

                }
            } else {
                if (pos == data.size-1 || getChildHeaderId(pos) > getChildHeaderId(pos + 1)) {
                    lineTop.visibility = View.VISIBLE
                    lineBottom.visibility = View.INVISIBLE

                } else {
                    lineTop.visibility = View.VISIBLE
                    lineBottom.visibility = View.VISIBLE
                }
            }

                // Views are recycled, so the icon is hidden and click listeners are cleared first;
                // only the type 1 and type 2 branches add them back.
                calendarIcon.visibility = View.GONE
                calendarIcon.setOnClickListener(null)
                contentDesView.setOnClickListener(null)

                if (event.message.isNullOrEmpty()){
                    contentDesView.visibility=View.GONE
                }
                else{
                    contentDesView.visibility=View.VISIBLE
                    contentDesView.text=event.message
                }
                val ext=event.ext
                // Type 1 offers a calendar reminder. A click does nothing when ext.time is null.
                if (ext != null && ext.type==1) {
                    calendarIcon.visibility = View.VISIBLE
                    // Shows the current reminder state without notifying the listener.
                    refreshCalendarIcon(calendarIcon, event, false)
                        // After the reminder is set, a Placeholder is posted on the default
                        // EventBus. The icon is then refreshed with notification on.
                        calendarIcon.setOnClickListener {
                            val time = ext.time ?: return@setOnClickListener
                            CalendarReminderHelper
                                .setCalendarReminder(context!!, ext.id, stockName+ event.title, event.message,
                                    time, fragment)
                            EventBus.getDefault().post(Placeholder())
                            refreshCalendarIcon(calendarIcon, event, true)


                        }
                }
        else if (ext != null && ext.type==2) {
                    // Overrides the plain message set above, coloring the ext.name part of the
                    // message. LinkMovementMethod lets any spans in that text respond to touches.
                    contentDesView.text= TextFormatter.colorSubstring(
                        event.message,
                        ext.name,
                        ContextCompat.getColor(context!!, R.color.primary_blue)
                    )
                    contentDesView.setMovementMethod(LinkMovementMethod.getInstance());
                    contentDesView.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // The stock is built with ext.name for both constructor arguments.
                            StockDetailNavigator.openStockDetail(
                                mContext,
                                Stock(ext.name, ext.name),
                                "extra_come_from_type",
                                StockCodeMapper.getPortfolioCode("portfolio_big_event"),
                                null
                            )
                        }

                    })

            }
        }
    }


    /**
     * Resolves the child row's views once; the lookups marked !! throw if the layout lacks those
     * ids.
     */
    class ChildBigEventVH(itemView: View) : BaseViewHolder(itemView) {
        private val lineTop: View = itemView.findViewById(R.id.v_line_top)!!
        private val stateIcon: ImageView = itemView.findViewById(R.id.iv_states)!!
        private val lineBottom: View = itemView.findViewById(R.id.v_line_bottom)!!
        private val timeView = itemView.findViewById<TextView>(R.id.tv_time)
        private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        private val calendarIcon = itemView.findViewById<XmlCustomTextView>(R.id.iv_calendar)
        private val contentDesView = itemView.findViewById<TextView>(R.id.tv_content_des)
        private val financeDesView = itemView.findViewById<TextView>(R.id.tv_finan_des)
    }

    fun createGroupViewHolder(parent: ViewGroup): GroupTimeViewHolder {
        // Inflates the view without attaching it, because RecyclerView attaches the holder's view
        // itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.stock_item_big_event_group_time_view, parent, false)
        return GroupTimeViewHolder(view)
    }

    fun bindGroupTime(viewHolder: GroupTimeViewHolder, position: Int) {
        // An index past the data shows an empty label instead of throwing.
        val pos = position - headerLayoutCount

        if (!data.isNullOrEmpty() && data.size > pos) {
            val item = data[pos]
            viewHolder.timeView.text = formatYearLabel(item.timestamp)
        } else {
            viewHolder.timeView.text = ""
        }
    }

    fun formatYearLabel(pubTime: Long): String {
        // The label is the year string followed by the 年 suffix.
        return   DateUtil.formatYear(pubTime) + "年"
    }

    class GroupTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView

        init {
            timeView = itemView.findViewById<TextView>(R.id.tv_time)!!
        }
    }

    /**
     * A year string that does not parse as a number yields 0. That value is lower than any parsed
     * year, so it counts as a drop in the line checks.
     */
    private fun parseYear(pubTime: Long): Long {
        val year = DateUtil.formatYear(pubTime)
        var yearL: Long = 0
        try {
            yearL = java.lang.Long.valueOf(year)
        } catch (e: Exception) {
        }

        return yearL
    }



    /**
     * Requires event.ext to be non-null; it is only called from the type 1 branch. isAdd is "0"
     * when a reminder for the ext id and timestamp already exists, and "1" otherwise.
     * AppRouter.isAppReady() chooses between the two drawable sets.
     */
    private fun refreshCalendarIcon(iv: ImageView, event: BigEvent, trans: Boolean) {
        var isAdd = ""
        if (CalendarReminderHelper.hasCalendarReminder(context!!, event.ext!!.id, event.timestamp)) {
            isAdd = "0"
            if (AppRouter.isAppReady())
                iv.setImageResource(R.drawable.icon_calendar_added_night)
            else
                iv.setImageResource(R.drawable.icon_calendar_added)
        } else {
            isAdd = "1"
            if (AppRouter.isAppReady())
                iv.setImageResource(R.drawable.icon_calendar_add_night)
            else
                iv.setImageResource(R.drawable.icon_calendar_add)
        }
        // The listener hears the state only on a click-driven refresh, and only when calendar
        // permission is granted.
        if (trans && CalendarReminderHelper.hasCalendarPermission(context!!)) {
            selectionListener?.invoke(isAdd)
        }
    }
}
