/*
 * Polls a hot-events endpoint on an IO worker while the app is in the foreground. The first item
 * it returns is shown as a notice window pinned to the top of the current activity. start and
 * onVisibilityChanged drive startPolling, whose periodic task calls fetchNotice; a non-empty
 * response reaches showNotice. showNotice builds one of two layouts, attaches a gesture listener,
 * adds the view through the activity's WindowManager and schedules an auto-hide on the shared
 * handler. Timer, swipe, fling, tap and visibility loss all end in hideNotice, which removes the
 * view, clears that handler and resets the view fields and the companion isShowing flag.
 */
package com.sollenex.android.community

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.os.Handler
import android.provider.Settings
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewOutlineProvider
import android.view.ViewStub
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sollenex.android.R
import com.sollenex.android.base.ActivityTracker as ActivityLifecycleManger
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.common.splash.SplashActivity
import com.sollenex.android.commonui.theme2.FontManager
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.community.model.HotEventPushData
import com.sollenex.android.community.topic.TopicWordActivity
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.biz.home.LivePlayActivity
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.android.stockmodule.util.DisplayUtils
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import com.rensara.framework.log.debug.LogManager

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import rx.Subscription
import rx.functions.Action0

/**
 * Singleton with a private constructor; callers reach it through companion instance, which
 * InstanceHolder creates the first time the holder class is touched.
 */
class StationNoticeManager private constructor() {

    /**
     * Handle to the running periodic poll; startPolling cancels the previous one before replacing
     * it, so only one poll runs at a time.
     */
    private var pollSubscription: Subscription? = null
    /**
     * noticeView, layoutParams, windowManager, gestureDetector and gestureListener are filled
     * together in showNotice; all but layoutParams are nulled together in hideNotice.
     */
    private var noticeView: View? = null
    private var layoutParams: LayoutParams? = null
    private var windowManager: WindowManager? = null
    private var gestureDetector: GestureDetector? = null
    private var gestureListener: StationNoticeGestureListener? = null
    /**
     * Set only by start; until then onVisibilityChanged ignores visibility changes, so polling
     * never begins on its own.
     */
    private var started = false
    /**
     * Seconds between polls; the current value is passed as the fallback to StockPreferences and
     * then overwritten with the stored one on every startPolling, starting from 300.
     */
    private var pollIntervalSeconds = 300
    /**
     * How long a notice stays up; showNotice rereads it from the "station_notice_delay_time"
     * preference on each show, so the default 5 becomes 5000 ms in postAutoHide.
     */
    private var displayDelaySeconds = 5
    /**
     * Shared by the auto-hide timer and the gesture listener; every clear uses
     * removeCallbacksAndMessages(null), which drops everything posted here, not just one runnable.
     */
    private val handler = Handler()

    fun start() {
        this.started = true
        startPolling()
    }

    fun stop() {
        cancelPolling()
    }

    /**
     * After start, becoming visible restarts polling and becoming hidden stops it and removes any
     * notice on screen; exceptions are swallowed so the caller's visibility handling continues.
     */
    fun onVisibilityChanged(visible: Boolean) {
        try {
            if (this.started) {
                if (visible) {
                    startPolling()
                } else {
                    cancelPolling()
                    hideNotice()
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun startPolling() {
        cancelPolling()
        // First poll waits 8 s when the splash screen is current, otherwise 1 s.
        val initialDelay: Long = if (ActivityLifecycleManger.getInstance().getCurrentActivity() is SplashActivity) 8L else 1L
        pollIntervalSeconds = StockPreferences.getStationNoticeIntervalTime(pollIntervalSeconds)
        // Runs first after initialDelay and then every pollIntervalSeconds; while the app is in
        // the background the task stays scheduled but skips the fetch.
        pollSubscription = ThreadPools.ioWorker.schedulePeriodically(object : Action0 {
            override fun call() {
                if (AppEngine.getInstance().isForeground()) {
                    fetchNotice()
                }
            }
        }, initialDelay, pollIntervalSeconds.toLong(), TimeUnit.SECONDS)
    }

    /**
     * Skips the request entirely while the splash or live-play screen is current, so no notice
     * covers them.
     */
    private fun fetchNotice() {
        val currentActivity = ActivityLifecycleManger.getInstance().getCurrentActivity()
        if (currentActivity is SplashActivity || currentActivity is LivePlayActivity) {
            return
        }
        ApiManager.getHttpClient().requestHotEvents(object : ResponseListener<List<HotEventPushData>> {
            override fun onResponse(obj: List<HotEventPushData>?) {
                val responseList = obj as List<HotEventPushData>?
                handleNotices(responseList)
            }

            fun handleNotices(list: List<HotEventPushData>?) {
                // Only the first item is shown and the rest are dropped; null or empty lists do
                // nothing, and the foreground check is repeated because the response arrives after
                // the app may have gone to the background.
                if (list != null && list.isNotEmpty() && AppEngine.getInstance().isForeground()) {
                    showNotice(list[0])
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                LogManager.debug(exception.toString())
            }
        })
    }

    /**
     * The field is not cleared, so a later cancel unsubscribes the same handle again.
     */
    private fun cancelPolling() {
        pollSubscription?.unsubscribe()
    }

    /**
     * Replaces any notice already on screen, then builds, wires and adds the new view, reports a
     * display event and starts the auto-hide timer; it does nothing on the splash screen or when
     * no activity is current.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun showNotice(data: HotEventPushData) {
        val currentActivity = ActivityLifecycleManger.getInstance().getCurrentActivity()
        if (currentActivity is SplashActivity) {
            return
        }
        if (currentActivity != null) {
            if (this.noticeView != null && isShowing) {
                hideNotice()
            }
            isShowing = true
            // The window manager comes from the current activity, so the notice is added to the
            // window of whichever activity is in front.
            this.windowManager = currentActivity.getSystemService("window") as WindowManager?
            val view = createNoticeView(currentActivity, data, data.type)
            this.noticeView = view
            // The listener gets the singleton so its fling and tap handlers can call hideNotice
            // and reach the handler.
            val stationNoticeGestureListener = StationNoticeGestureListener(instance, view, data)
            this.gestureListener = stationNoticeGestureListener
            this.gestureDetector = GestureDetector(currentActivity, stationNoticeGestureListener)
            // Every touch goes to the gesture detector first, which updates scrollOffset and
            // isPressed; the release is then judged here from those values.
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    if (gestureDetector != null) {
                        gestureDetector!!.onTouchEvent(event)
                    }
                    // Worked threshold: a notice 180 px tall gives 180*2/3 = 120, so an offset of
                    // 130 on release hides it and 100 scrolls it back to 0.
                    if (noticeView != null && event.action == MotionEvent.ACTION_UP) {
                        // Dismiss once swiped up past two thirds of the notice height, otherwise snap back
                        if (abs(gestureListener?.scrollOffset ?: 0) > noticeView!!.height.times(2) / 3 && isNoticeShowing) {
                            hideNotice()
                        } else {
                            noticeView?.scrollTo(0, 0)
                        }
                        // onShowPress cleared the timer while the finger was held, so the timer is
                        // posted again on release and the full delay restarts.
                        if (gestureListener?.isPressed == true) {
                            postAutoHide()
                            gestureListener?.isPressed = false
                        }
                    }
                    // Consuming every event keeps the whole gesture coming to this view and the
                    // detector.
                    return true
                }
            })
            this.layoutParams = createLayoutParams(currentActivity)
            this.windowManager?.addView(view, layoutParams)
            // Display report; the tap report in onSingleTapUp sends the same four properties but
            // passes 2 instead of 1.
            val trackEvent = TrackEvent(4000, 1)
            trackEvent.addProperty("uid", SNBAccountManager.getInstance().tokenTime.toString())
            trackEvent.addProperty("name", data.title)
            trackEvent.addProperty("type", data.type.toString())
            trackEvent.addProperty("device", "Android")
            EventFacade.report(trackEvent)
            displayDelaySeconds = SnowballPrefs.getEditor().getInt("station_notice_delay_time", 5)
            // Pending callbacks from an earlier notice are cleared before posting, so only one
            // auto-hide timer is live.
            handler.removeCallbacksAndMessages(null)
            postAutoHide()
        }
    }


    /**
     * Posts a hide after displayDelaySeconds; the check runs when the timer fires, so a notice
     * already hidden by a swipe or tap is left alone.
     */
    private fun postAutoHide() {
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (noticeView != null && isNoticeShowing) {
                    hideNotice()
                }
            }
        }, displayDelaySeconds * 1000L)
    }


    /**
     * Any exception from removeView is ignored, so the reset below always runs; resetting
     * isShowing last lets later timers, flings and touches see that nothing is shown.
     */
    private fun hideNotice() {
        try {
            windowManager?.removeView(noticeView)
        } catch (e: Exception) {
        }
        handler.removeCallbacksAndMessages(null)
        noticeView = null
        windowManager = null
        gestureDetector = null
        gestureListener = null
        isShowing = false
    }

    /**
     * Types 1 and 2 get the live layout; 0 and any other type get the default layout.
     */
    private fun createNoticeView(context: Context, data: HotEventPushData, type: Int): View {
        return when (type) {
            1, 2 -> createLiveNoticeView(context, data, type)
            else -> createDefaultNoticeView(context, data)
        }
    }

    /**
     * Colours the card for night or day mode and rounds its corners to 12 dp, then fills in the
     * read count, title and description. The percent badge is hidden when quotes is exactly 0.0. A
     * recommend footer is inflated when stockName is set, otherwise a stock footer when stocks is
     * non-empty. With neither set, no footer stub is inflated.
     */
    private fun createDefaultNoticeView(context: Context, data: HotEventPushData): View {
        var layoutInflate= View.inflate(context, R.layout.dialog_station_notice, null)
        var llBg  = layoutInflate?.findViewById<XmlCustomLinearLayout>(R.id.ll_bg)
        var tvStationNumber = layoutInflate?.findViewById<TextView>(R.id.tv_station_number)
        var tvTitle = layoutInflate?.findViewById<TextView>(R.id.tv_title)
        var tvPercent = layoutInflate?.findViewById<XmlCustomTextView>(R.id.tv_percent)
        var tvContext = layoutInflate?.findViewById<TextView>(R.id.tv_context)
        var tvStockName:TextView?= null
        var tvTime:TextView?= null
        var tvDivider:View?= null
        if (AppEngine.getInstance().isNightMode()) {
            llBg?.setDefaultBackgroundColor(ContextCompat.getColor(context, R.color.color_1E232E))
        } else {
            llBg?.setDefaultBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
        var outLineProvider = RoundOutlineProvider(DisplayUtils.dpToPx(context, 12.0f).toFloat())
        llBg?.setClipToOutline( true)
        llBg?.outlineProvider= outLineProvider
        tvStationNumber?.text=data.readCount
        // Every '#' is stripped from the title before display.
        tvTitle?.text=data.title.replace("#","")
        tvContext?.text=data.desc
        var privilege= PrivilegeConfig.getInstance()
        if (data.quotes == 0.0) {
            tvPercent?.visibility=View.GONE
        }else{
            tvPercent?.visibility=View.VISIBLE
            tvPercent?.text=StockUtils.format(data.quotes,2)
            tvPercent?.typeface=FontManager.getMediumTypeface(context)
            // Text and badge both take their colour from resolveCode on the same quote, so they
            // always match.
            tvPercent?.setTextColor(privilege.resolveCode(data.quotes))
            tvPercent?.setDefaultBackgroundColor(privilege.resolveCode(data.quotes))
            // mutate() gives this badge its own drawable state, so setting alpha 10 of 255 leaves
            // other views using that drawable untouched.
            tvPercent?.background?.mutate()?.alpha=10
        }
        if (!data.stockName.isNullOrEmpty()) {
            val mFooter = layoutInflate?.findViewById<ViewStub>(R.id.recommend_footer)
            val inflated = mFooter?.inflate()
            tvTime = inflated?.findViewById(R.id.tv_time)
            if (inflated != null) {
                tvStockName = inflated.findViewById(R.id.tv_stock_name)
            }

            tvTime?.text=data.pushTime
            if (tvStockName != null) {
                // Recommend-footer names are capped at 8 characters.
                tvStockName?.text=ellipsize(data.stockName!!,8)
            }
        } else if (!data.stocks.isNullOrEmpty()) {
            val sFooter = layoutInflate?.findViewById<ViewStub>(R.id.stock_footer)
            val mView = sFooter?.inflate()
            val mStockName1 = mView?.findViewById<TextView>(R.id.tv_footer_stock_name)
            val mStockPrecent1 = mView?.findViewById<TextView>(R.id.tv_footer_stock_percent)
            val mStockName2 = mView?.findViewById<TextView>(R.id.tv_footer_stock_name2)
            val mStockPrecent2 = mView?.findViewById<TextView>(R.id.tv_footer_stock_percent2)
            if (mView != null) {
                tvDivider = mView.findViewById<View>(R.id.divider)
            }
            // Only the first two stocks are displayed; names are capped at 7 characters.
            mStockName1?.text = ellipsize(data.stocks[0].name, 7)
            mStockPrecent1?.text = StockUtils.format(data.stocks[0].percentage, 2)
            mStockPrecent1?.setTextColor(privilege.resolveCode(data.stocks[0].percentage))
            // The divider and second row show only when there are at least two stocks, and
            // collapse with GONE when there is one.
            if (data.stocks.size >= 2) {
                tvDivider?.visibility = View.VISIBLE
                mStockName2?.visibility = View.VISIBLE
                mStockPrecent2?.visibility = View.VISIBLE
                mStockName2?.text = ellipsize(data.stocks[1].name, 7)
                mStockPrecent2?.text = StockUtils.format(data.stocks[1].percentage, 2)
                mStockPrecent2?.setTextColor(privilege.resolveCode(data.stocks[1].percentage))
            } else {
                tvDivider?.visibility = View.GONE
                mStockName2?.visibility = View.GONE
                mStockPrecent2?.visibility = View.GONE
            }
        }


        return layoutInflate
    }

    /**
     * Same card styling as the default view; the status label depends on type, and a recommend
     * footer shows the prefix text with a stock name capped at 10 characters while its time field
     * is hidden.
     */
    private fun createLiveNoticeView(context: Context, data: HotEventPushData, type: Int): View {
        var layoutInflate= View.inflate(context, R.layout.dialog_station_notice_type_live, null)
        var ll_bg  = layoutInflate?.findViewById<XmlCustomLinearLayout>(R.id.ll_bg)
        var mTvStatus = layoutInflate?.findViewById<TextView>(R.id.tv_status)
        var mStocks = layoutInflate?.findViewById<TextView>(R.id.tv_title)
        var mLiveName = layoutInflate?.findViewById<TextView>(R.id.tv_context)
        if (AppEngine.getInstance().isNightMode()) {
            ll_bg?.setDefaultBackgroundColor(ContextCompat.getColor(context, R.color.color_1E232E))
        } else {
            ll_bg?.setDefaultBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
        var outLineProvider = RoundOutlineProvider(DisplayUtils.dpToPx(context, 12.0f).toFloat())
        ll_bg?.setClipToOutline( true)
        ll_bg?.outlineProvider= outLineProvider
        mStocks?.text = data.title
        mLiveName?.text = data.subtitleTwo
        when (type) {
            1 -> mTvStatus?.text = "直播中"
            2 -> mTvStatus?.text = "访谈中"
            else -> {}
        }

        if (!data.stockName.isNullOrEmpty()) {
            val mFooter = layoutInflate?.findViewById<ViewStub>(R.id.recommend_footer)
            val inflate = mFooter?.inflate()
            val mStockName= inflate?.findViewById<TextView>(R.id.tv_stock_name)
            var tvPrefix:TextView?=null
            if (inflate != null) {
                tvPrefix = inflate.findViewById(R.id.tv_prefix)
            }
            if (inflate != null) {
                val tvTime = inflate.findViewById<TextView>(R.id.tv_time)
                tvTime?.visibility=View.GONE
            }
           tvPrefix?.text="根据你可能感兴趣的 "
            mStockName?.text=ellipsize(data.stockName!!,10)
        }
        return layoutInflate
    }

    /**
     * Full-width, content-height window at the top; NOT_FOCUSABLE with NOT_TOUCH_MODAL lets
     * touches outside the notice and key input go to the activity beneath.
     */
    private fun createLayoutParams(context: Context): LayoutParams {
        val params = LayoutParams().apply {
            this.height = LayoutParams.WRAP_CONTENT
            this.width = LayoutParams.MATCH_PARENT
            this.format = -3
            this.gravity = Gravity.TOP
            this.flags = LayoutParams.FLAG_FORCE_NOT_FULLSCREEN or
                    LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    LayoutParams.FLAG_NOT_FOCUSABLE
            this.type = LayoutParams.TYPE_APPLICATION
            // With overlay permission on API 23+, the window becomes an overlay type
            // (TYPE_APPLICATION_OVERLAY on 26+, TYPE_SYSTEM_ALERT below); otherwise it stays
            // TYPE_APPLICATION.
            if (android.os.Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(context)) {
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    this.type = LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    this.type = LayoutParams.TYPE_SYSTEM_ALERT
                }
            }
            windowAnimations = R.style.station_notice_animation
        }
        return params
    }


    /**
     * Keeps length-1 characters and appends "...", so with length 8 "ABCDEFGHIJ" becomes
     * "ABCDEFG..."; strings at or under length are returned unchanged.
     */
    private fun ellipsize(stockName: String, length: Int): String {
        return if (stockName.length > length) {
            stockName.substring(0, length - 1) + "..."
        } else {
            stockName
        }
    }

    /**
     * Clips the card to a rounded rectangle over the view's full current size, using a radius
     * already converted to pixels.
     */
    class RoundOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }


    /**
     * Translates gestures on one notice view into scrolling, dismissal and navigation, exposing
     * scrollOffset and isPressed to the touch listener in showNotice.
     */
    class StationNoticeGestureListener(manager:StationNoticeManager, contentView: View?, data: HotEventPushData)
        : GestureDetector.OnGestureListener {

        private val manager: StationNoticeManager? = manager
        private val contentView: View? = contentView
        private val data: HotEventPushData? = data
        private val context: Context? = contentView?.getContext()

        /**
         * Minimum fling speed from the platform's scaled configuration for this view's context;
         * slower upward flings fall back to the swipe threshold on release.
         */
        private val flingMinVelocity: Int = ViewConfiguration.get(context).scaledMinimumFlingVelocity

        /**
         * Vertical scroll accumulated over one gesture, reset in onDown and never negative.
         */
        var scrollOffset: Int = 0
            private set
        var isPressed: Boolean = false

        override fun onDown(event: MotionEvent?): Boolean {
            this.scrollOffset = 0
            return false
        }

        /**
         * velocityY is negative for an upward fling; one faster than the minimum hides the notice
         * immediately.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            // An upward fling fast enough dismisses the notice
            if (velocityY < 0.0f && Math.abs(velocityY) > flingMinVelocity.toFloat() && isNoticeShowing) {
                manager?.hideNotice()
            }
            return false
        }

        override fun onLongPress(event: MotionEvent?) {
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            // distanceY is positive when the finger moves up, so upward drags grow the offset;
            // from 40, a downward step of -60 gives -20, clamped to 0, so the card cannot be
            // pulled below its resting place.
            val sum = (scrollOffset + distanceY).toInt()
            scrollOffset = sum
            if (sum < 0) {
                scrollOffset = 0
            }
            contentView?.scrollTo(0, scrollOffset)
            return true
        }

        /**
         * Holding the finger stops the auto-hide timer; the touch listener reposts it on release
         * when isPressed is set.
         */
        override fun onShowPress(event: MotionEvent?) {
            manager?.handler?.removeCallbacksAndMessages(null)
            isPressed = true
        }


        /**
         * Type 0 opens TopicWordActivity with the title as "extra_tag"; types 1 and 2 open jumpUrl
         * through UrlRouter; any other type only hides. Every tap then hides the notice and
         * reports a tap event.
         */
        override fun onSingleTapUp(event: MotionEvent?): Boolean {
            val currentContext = context
            if (currentContext != null) {
                val type = data?.type
                if (type?.equals(0) == true) {
                    val intent = Intent(currentContext, TopicWordActivity::class.java)
                    intent.putExtra("extra_tag", data?.title)
                    currentContext.startActivity(intent)
                } else if (type?.equals(1) == true || type?.equals(2) == true) {
                    UrlRouter.open(data?.jumpUrl, currentContext)
                }
                manager?.hideNotice()
                val trackEvent = TrackEvent(4000, 2)
                trackEvent.addProperty("uid", SNBAccountManager.getInstance().tokenTime.toString())
                trackEvent.addProperty("name", data?.title)
                trackEvent.addProperty("type", data?.type.toString())
                trackEvent.addProperty("device", "Android")
                EventFacade.report(trackEvent)
            }
            return true
        }
    }

    /**
     * isShowing is set true in showNotice and false in hideNotice; the timer, touch and fling
     * paths check it through isNoticeShowing before hiding.
     */
    companion object {
        val instance: StationNoticeManager = InstanceHolder.instance

        private var isShowing=false

        val isNoticeShowing:Boolean
            get() {return isShowing}
    }

    /**
     * Holds the single StationNoticeManager, which the JVM creates on first access to this object.
     */
    private object InstanceHolder {
        val instance: StationNoticeManager=StationNoticeManager()
    }

}
