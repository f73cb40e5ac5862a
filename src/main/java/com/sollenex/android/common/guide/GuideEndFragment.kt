/*
 * Shows the closing guide page for one stock and hands control back through the inherited
 * listener, either when the user taps next or when a countdown runs out. When the host activity is
 * created, configurable texts and the countdown length are read first, then the quote request and
 * the timer start. A successful quote fills the stock views and then triggers a second request for
 * the follow count, so that count appears only after a quote arrives. Pausing cancels the timer.
 */
package com.sollenex.android.common.guide

import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensara.design.util.ResourceUtils
import com.rensara.framework.AppContext as App
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.common.format.JsonHelper
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.widget.AutoResizeTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.StockFollowInfo
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

class GuideEndFragment : GuideBaseFragment() {

    private val tvTitle: TextView by bindView(R.id.tv_title)
    private val tvStock: AutoResizeTextView by bindView(R.id.tv_stock)
    private val tvStockCode: TextView by bindView(R.id.tv_stock_code)
    private val tvStockPrice: TextView by bindView(R.id.tv_stock_price)
    private val tvStockValue: TextView by bindView(R.id.tv_stock_value)
    private val tvFollow: TextView by bindView(R.id.tv_follow)
    private val tvNext: TextView by bindView(R.id.tv_next)
    private val tvCountDown: TextView by bindView(R.id.tv_count_down)
    private val tvDescription: TextView by bindView(R.id.tv_description)

    private var countDownTimer: CountDownTimer? = null

    /**
     * Countdown length in milliseconds; bindEndText may replace it from the guide config, so it
     * must run before startContent builds the timer.
     */
    private var countTime = 5000L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide_end, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvStock.setMinTextSize(18F)
        bindEndText()
        startContent()
    }

    /**
     * The cast requires the host to be GuideInterestedActivity, otherwise it throws; when the
     * config is null this returns early, keeping the layout's own texts and the 5000 ms default.
     */
    private fun bindEndText() {
        val parent = activity as GuideInterestedActivity
        val texts = parent.getGuideConfig() ?: return
        tvTitle.text = JsonHelper.getString(texts, "endTitle", "你在云帆添加的第一只自选股")
        tvDescription.text = JsonHelper.getString(texts, "endDescription", "个股讨论与分析尽在云帆")
        countTime = JsonHelper.getLong(texts, "countTime", 5000L)
    }

    /**
     * The symbol comes from the fragment arguments and may be null; it is passed unchanged to the
     * quote request and both tracking events.
     */
    private fun startContent() {
        val stockSymbol = arguments?.getString("extra_stock_symbol")
        // The listener is bound to the host activity as a Liveness, and the non-null assertion
        // throws if the fragment has no activity at this point.
        ApiManager.getHttpClient().fetchStockQuote(stockSymbol, object : HostBoundListener<StockQuote?>((activity as Liveness?)!!), ResponseListener<StockQuote?> {

            override fun onResponse(response: StockQuote?) {
                showQuote(response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                ErrorNotifier.showError(error)
            }
        })

        // Tapping next finishes the guide immediately and reports a tracking event tagged with the
        // symbol; the running timer is not cancelled here.
        tvNext.setOnClickListener {
            listener?.onDone()
            EventFacade.report(TrackEvent(627, 1).apply {
                addProperty("symbol", stockSymbol)
            })
        }
        // The timer runs one second longer than countTime and ticks every second: with the default
        // 5000 it runs 6000 ms, and each tick shows the remaining whole seconds, truncated by the
        // integer division.
        countDownTimer = object : CountDownTimer(countTime + 1000, 1000) {
            override fun onFinish() {
                listener?.onDone()
            }

            override fun onTick(millisUntilFinished: Long) {
                tvCountDown.text = (millisUntilFinished / 1000).toString() + "s后将自动进入App"
            }
        }.start()

        // Reported once each time the content starts, separate from the tap event above, which
        // uses a second argument of 1.
        EventFacade.report(TrackEvent(627,0).apply {
            addProperty("symbol",stockSymbol)
        })
    }

    /**
     * A null quote leaves every stock view as laid out and skips the follow count request.
     */
    private fun showQuote(quote: StockQuote?) {
        quote?.let {
            tvStock.setText(it.name)
            tvStockCode.text = "("+it.symbol+")"
            tvStockPrice.text = StockUtils.formatPrice(it.tickSize, it.current)
            tvStockValue.text = TextFormatter.formatSignedPercent(it.percent.toDouble(), 2)
            // The price and the percent change both take the color that PrivilegeConfig resolves
            // from the percent value.
            tvStockPrice.setTextColor(PrivilegeConfig.getInstance().resolveCode(it.percent))
            tvStockValue.setTextColor(PrivilegeConfig.getInstance().resolveCode(it.percent))
            fetchFollowCount(it.symbol)
        }
    }

    private fun fetchFollowCount(symbol: String) {
        StockClientManager.instance().getBasicApi().checkStockInPortfolio(symbol, object : HostBoundListener<StockFollowInfo?>((activity as Liveness?)!!), ResponseListener<StockFollowInfo?> {
            override fun onResponse(response: StockFollowInfo?) {
                showFollow(response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                ErrorNotifier.showError(error)
            }
        })
    }

    /**
     * A null result or a count of zero or less leaves tvFollow unchanged. Below 10000 the raw
     * number is printed and the color span covers its digits, for example 1234 colors the first 4
     * characters; from 10000 up the number is formatted with a unit and the span covers the whole
     * formatted number.
     */
    private fun showFollow(info: StockFollowInfo?) {
        if (info == null || info.followCount <= 0) return
        val span =  ForegroundColorSpan(
                ResourceUtils.getColor(App.INSTANCE, R.color.blue_level_3))
        val spannableString: SpannableString
        if (info.followCount < 10000) {
            spannableString = SpannableString(String.format("%s位云帆用户关注",info.followCount))
            spannableString.setSpan(span, 0, info.followCount.toString().length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            val num = TextFormatter.formatWithUnit(info.followCount.toDouble())
            val value = String.format("%s云帆用户关注",num)
            spannableString = SpannableString(value)
            spannableString.setSpan(span, 0, num.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvFollow.text = spannableString
    }

    /**
     * Only cancels the timer; nothing restarts it, so after a pause the guide continues only
     * through the next button.
     */
    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
