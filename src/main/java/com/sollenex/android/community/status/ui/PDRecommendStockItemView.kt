/*
 * Renders one recommended stock row with name, symbol, a US or HK tag, price, percent change, a
 * mini chart and a follow button, and turns taps into tracking events, navigation and portfolio
 * calls. bind fills every view from a ShortStock and installs both click listeners, which capture
 * that stock and the source and status ids passed in. The follow button calls follow or unfollow
 * depending on the stock's hasFollow flag. On a successful response, the callback flips that flag
 * on the stored stock, notifies the optional OnStateChangeListener and redraws the button through
 * updateFollowButton. bind must run before updateFollowButton, which dereferences the stored
 * stock.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.common.listener.DebouncedClickListener
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.superplayer.comments.OnStateChangeListener
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.StockEventReporter
import com.sollenex.android.stockmodule.model.ShortStock
import com.sollenex.android.stockmodule.view.MiniStockChartView
import com.sollenex.gear.common.net.RequestResult2
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

class PDRecommendStockItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val tvName: TextView by bindView(R.id.tv_name)
    private val ivTag: ImageView by bindView(R.id.iv_tag)
    private val tvSymbol: TextView by bindView(R.id.tv_symbol)
    private val tvCurrent: TextView by bindView(R.id.tv_current)
    private val tvChange: TextView by bindView(R.id.tv_change)
    private val tvAdd: TextView by bindView(R.id.tv_add)
    private val miniStockChartView: MiniStockChartView by bindView(R.id.recommend_stock_view)

    /**
     * Set by bind and read with !! by follow, unfollow and updateFollowButton, so these throw if
     * called before the first bind. Network callbacks read this field when they complete, not the
     * stock captured when the button was tapped.
     */
    private var stock: ShortStock? = null
    /**
     * Optional; set through setOnFollowStateLinistener and told about row clicks and successful
     * follow changes. While it is null those notifications are skipped.
     */
    private var onStateChangeListener: OnStateChangeListener? = null

    /**
     * Selects the button styling in updateFollowButton: 1 gives the variant with a background
     * drawable, and any other value only sets the text color.
     */
    private var mode = 0

    companion object {}

    init {
        inflate(context, R.layout.cmy_status_reference_stock_item, this)
    }

    /**
     * from and statusId may be null; they go unchanged into event properties. Both listeners are
     * replaced on each call, so binding the view again does not stack handlers.
     */
    fun bind(stock: ShortStock, from: String?, statusId: String?) {
        this.stock = stock
        this.mode = mode

        tvName.text = stock.name
        tvSymbol.text = stock.symbol
        tvCurrent.text = StockUtils.formatPrice(stock.tickSize, stock.current)
        // Price and change text share one color, resolved from the percent value rather than from
        // the price.
        tvCurrent.setTextColor(PrivilegeConfig.getInstance().resolveCode(stock.percent))
        tvChange.text = StockUtils.formatNumber(stock.percent, 2, true, true) + "%"
        tvChange.setTextColor(PrivilegeConfig.getInstance().resolveCode(stock.percent))
        updateFollowButton()
        miniStockChartView.setData(stock.list)

        // US is tested before HK, so a type matching both gets the US tag. The GONE branch clears
        // a tag left over from an earlier bind of this view.
        if (StockUtils.isUSStock(stock.type)) {
            ivTag.visibility = View.VISIBLE
            ivTag.setImageResource(R.drawable.tag_us)
        } else if (StockUtils.isHKStock(stock.type)) {
            ivTag.visibility = View.VISIBLE
            ivTag.setImageResource(R.drawable.tag_hk)
        } else {
            ivTag.visibility = View.GONE
        }

        setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                // Tracking is reported before navigation, and the listener is told last, after the
                // detail screen has been requested.
                val event = TrackEvent(1700, 6)
                event.addProperty("symbol", stock.symbol)
                event.addProperty("source", from)
                event.addProperty("status_id", statusId)
                EventFacade.reportEvent(event)
                StockDetailNavigator.openStockDetail(context, Stock(stock.name, stock.symbol), "extra_come_from_type", StockCodeMapper.getRangeCode(7), null)
                onStateChangeListener?.viewClick(v, this@PDRecommendStockItemView)
            }

        })

        tvAdd.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                // The state property records the requested action (1 for follow, 2 for unfollow).
                // It is reported at once, before the network result is known, so it is sent even
                // when the request later fails.
                val event = TrackEvent(1700, 74)
                // hasFollow is read at tap time, so the chosen action reflects the last successful
                // response rather than a request still in flight.
                if (stock.hasFollow) {
                    unfollow()
                    event.addProperty("state", "2")
                } else {
                    follow()
                    event.addProperty("state", "1")
                }
                event.addProperty("symbol", stock.symbol)
                event.addProperty("source", from)
                EventFacade.reportEvent(event)
            }

        })

    }

    /**
     * Asks the portfolio API to remove the stock. Only a success response changes local state. A
     * failed response or a client exception leaves hasFollow and the button as they were;
     * exceptions are only printed and no message is shown.
     */
    private fun unfollow() {
        StockClientManager.instance().basicApi.cancelPortfolioStocks(stock!!.symbol, object : ResponseListener<RequestResult2> {
            override fun onResponse(response: RequestResult2) {
                if (response.success) {
                    stock!!.hasFollow = false
                    onStateChangeListener?.followState(false)
                    updateFollowButton()
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                exception.printStackTrace()
            }
        })
    }

    /**
     * Adds the stock to the portfolio and, on success, updates state the same way unfollow does,
     * then reports a stock event with the symbol and type. On a failed response a toast with the
     * server message appears only when the message is non-empty and the view's context is an
     * Activity; otherwise nothing is shown.
     */
    private fun follow() {
        StockClientManager.instance().basicApi.addStocksToPortfolio(stock!!.symbol, 1, object : ResponseListener<RequestResult2> {
            override fun onResponse(response: RequestResult2) {
                if (response.success) {
                    stock!!.hasFollow = true
                    onStateChangeListener?.followState(true)
                    updateFollowButton()
                    StockEventReporter.reportStockEvent(stock!!.symbol, stock!!.type, "0301")
                } else if (!TextUtils.isEmpty(response.message) && context is Activity) {
                    SNBNoticeManager.showToast(context as Activity, 3, response.message)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                exception.printStackTrace()
            }
        })
    }

    /**
     * The label follows hasFollow. In the followed case with mode 1, the background and text color
     * also depend on night mode. In every other mode only the text color changes, so any
     * background set earlier stays in place. Like follow and unfollow, this requires a prior bind.
     */
    fun updateFollowButton() {
        if (stock!!.hasFollow) {
            tvAdd.text = "已添加"
            if (mode == 1) {
                if (AppEngine.getInstance().isNightMode) {
                    tvAdd.setBackgroundResource(R.drawable.bg_common_followed_btn_night)
                    tvAdd.setTextColor(ContextCompat.getColor(context, R.color.color666666))
                } else {
                    tvAdd.setBackgroundResource(R.drawable.bg_feed_tag_corner_20dp_day)
                    tvAdd.setTextColor(ContextCompat.getColor(context, R.color.color_DDDDDD))
                }
            } else {
                tvAdd.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level4, context.theme))
            }
        } else {
            tvAdd.text = "加自选"
            if (mode == 1) {
                tvAdd.setTextColor(ResourceUtil.getColor(R.color.blu_level3))
                tvAdd.setBackgroundResource(R.drawable.bg_common_followed_btn_night)
            } else {
                tvAdd.setTextColor(ResourceUtil.getColor(R.color.blu_level3))
            }
        }
    }

    /**
     * Replaces any earlier listener. The parameter is non-null, so this setter cannot clear it.
     */
    fun setOnFollowStateLinistener(followStateLinistener: OnStateChangeListener) {
        this.onStateChangeListener = followStateLinistener
    }

}
