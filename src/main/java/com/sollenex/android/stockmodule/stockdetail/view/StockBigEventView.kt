/*
 * Compact row that shows the first big event of a stock and opens StockBigEventDialogFragment when
 * tapped. Callers set the quote with setStockType and the host with setParentFragment, then pass
 * events to setBigEventDataAndSymbol; the dialog opens only once both quote and host are set. The
 * first event's ext.type picks the layout: type 1 shows an event count or a calendar-reminder
 * button, and type 2 links ext.name inside the message to that stock's detail page. Adding a
 * reminder posts a Placeholder on the EventBus, and registered views refresh their calendar icon,
 * so registerBus and unregisterBus should bracket the view's lifetime.
 */
package com.sollenex.android.stockmodule.stockdetail.view

import android.content.Context
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.BigEvent
import com.sollenex.android.stockmodule.stockdetail.calendar.CalendarReminderHelper
import com.sollenex.android.stockmodule.stockdetail.model.Placeholder
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.util.DisplayUtils
import com.sollenex.gear.util.TextFormatter
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StockBigEventView : LinearLayout {

    private lateinit var tvDetailContext: TextView

    private lateinit var tvContent: TextView

    private lateinit var ivCalendar: ImageView

    private var parentFragment: Fragment? = null
    private var stockQuote: StockQuote? = null
    private var bigEventData: List<BigEvent>? = null
    private lateinit var contextField: Context
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * All three constructors route here; the layout must contain tv_content, tv_detail_context and
     * iv_calendar, or the !! throws.
     */
    fun initView(context: Context) {
        contextField = context
        View.inflate(contextField, R.layout.view_big_event, this)
        tvContent = this.findViewById<TextView>(R.id.tv_content)!!
        tvDetailContext = this.findViewById<TextView>(R.id.tv_detail_context)!!
        ivCalendar = this.findViewById<ImageView>(R.id.iv_calendar)!!
        setOnClickListener {
            openEventDialog()
        }
    }

    private fun openEventDialog() {
        // The fields are copied into locals so the null checks smart-cast, because mutable
        // properties cannot be smart-cast.
        val stockQuote = this.stockQuote
        val parentFragment = this.parentFragment
        if (stockQuote != null && parentFragment != null) {
            val stockEvent = StockBigEventDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("arg_param_stock", stockQuote)
            stockEvent.arguments = bundle
            stockEvent.show(parentFragment.childFragmentManager, "StockBigEventDialogFragment")
            // The tap is reported with the quote's type, or an empty string when the type is null.
            EventFacade.report(TrackEvent(1600, 138).apply {
                addProperty("type", stockQuote.type?.toString() ?: "")
            })
        }
    }

    fun setStockType(quote: StockQuote) {
        this.stockQuote = quote
    }

    fun setParentFragment(parentFragment: Fragment) {
        this.parentFragment = parentFragment
    }

    /**
     * Only the first event is shown, and the list size becomes the count; an empty list throws
     * IndexOutOfBoundsException on bigEventData[0].
     */
    fun setBigEventDataAndSymbol(bigEventData: List<BigEvent>) {
        this.bigEventData = bigEventData
        bindEvent(bigEventData[0], bigEventData.size)
    }

    private fun bindEvent(event: BigEvent, eventCount: Int) {
        // A null or empty message is shown as an empty string.
        var message = if (event.message.isNullOrEmpty()) "" else event.message
        tvContent.text = message
        // The row can be rebound, so the previous reminder listener is cleared first; only the
        // single type-1 case sets it again.
        ivCalendar.setOnClickListener(null)
        // Example: three events whose first has type 1 show "3条" and hide the calendar, while
        // exactly one such event shows the calendar button instead.
        if (event.ext?.type == 1) {
            if (eventCount > 1) {
                tvDetailContext.visibility = View.VISIBLE
                ivCalendar.visibility = View.GONE
                tvDetailContext.text = "${eventCount}条"
            } else {
                ivCalendar.visibility = View.VISIBLE
                tvDetailContext.visibility = View.GONE
                setIvCalendarClick(event)
            }
            tvContent.setPadding(0, 0, 0, 0)
        } else if (event.ext?.type == 2) {
            tvDetailContext.visibility = View.GONE
            ivCalendar.visibility = View.GONE
            // Non-type-1 layouts reserve 16 dp of right padding; type 1 clears it.
            tvContent.setPadding(0, 0, DisplayUtils.dpToPx(context, 16f), 0)
            val str = message + " "
            // result is the text carrying the click span for event.ext.name, which opens that
            // stock's detail page and is drawn in primary blue without an underline.
            val result = TextFormatter.clickSubstring(str, event.ext.name, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    StockDetailNavigator.openStockDetail(contextField, Stock(event.ext.name, event.ext.name), "extra_come_from_type",
                            StockCodeMapper.getPortfolioCode("portfolio_big_event"), null)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, R.color.primary_blue)
                    // 去掉下划线
                    ds.isUnderlineText = false
                }
            })
            // Setting its own listener makes tvContent clickable, so it would absorb taps meant
            // for the row; this keeps a tap on the text opening the dialog as well.
            tvContent.setOnClickListener {
                openEventDialog()
            }
            tvContent.text = result
            // ClickableSpan only receives taps when the TextView uses a movement method such as
            // LinkMovementMethod.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
        } else {
            tvContent.setPadding(0, 0, DisplayUtils.dpToPx(context, 16f), 0)
            tvDetailContext.visibility = View.GONE
            ivCalendar.visibility = View.GONE
        }
    }

    /**
     * The icon is drawn from the current reminder state before any click, and the click adds a
     * reminder titled with the quote's name plus the event title.
     */
    private fun setIvCalendarClick(event: BigEvent) {
        updateCalendarState(event, false)
        ivCalendar.setOnClickListener {
            if (bigEventData?.isNotEmpty() == true && stockQuote != null) {
                CalendarReminderHelper.setCalendarReminder(context, event.ext.id,
                        "${stockQuote?.name}${event.title}", event.message, event.ext.time, parentFragment)
                updateCalendarState(event, true)
                // The post makes every registered view, this one included, redraw its calendar
                // icon through notifyDataSetChanged.
                EventBus.getDefault().post(Placeholder())
            }
        }
    }

    /**
     * state is "0" when a reminder for this event id and time already exists and "1" when it does
     * not. When AppRouter.isAppReady() is true, the _night icons are used.
     */
    private fun updateCalendarState(event: BigEvent, fromClick: Boolean) {
        var state = "0"
        if (CalendarReminderHelper.hasCalendarReminder(context, event.ext.id, event.ext.time)) {
            if (AppRouter.isAppReady()) {
                ivCalendar.setImageResource(R.drawable.icon_calendar_added_night)
            } else {
                ivCalendar.setImageResource(R.drawable.icon_calendar_added)
            }
        } else {
            state = "1"
            if (AppRouter.isAppReady()) {
                ivCalendar.setImageResource(R.drawable.icon_calendar_add_night)
            } else {
                ivCalendar.setImageResource(R.drawable.icon_calendar_add)
            }
        }

        // Only click-triggered updates are reported, and only when calendar permission is granted,
        // with page "1".
        if (fromClick) {
            if (CalendarReminderHelper.hasCalendarPermission(context)) {
                EventFacade.report(TrackEvent(1600, 139).apply {
                    addProperty("type", stockQuote?.type?.toString() ?: "")
                    addProperty("state", state)
                    addProperty("page", "1")
                })
            }
        }
    }

    /**
     * The isRegistered checks make repeated register or unregister calls do nothing.
     */
    fun registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * This runs on the main thread and redraws the icon only when the first stored event is type
     * 1, the only layout that shows the calendar button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyDataSetChanged(stateChange: Placeholder) {
        if (bigEventData?.isNotEmpty() == true && bigEventData!![0].ext?.type == 1) {
            updateCalendarState(bigEventData!![0], false)
        }
    }
}
