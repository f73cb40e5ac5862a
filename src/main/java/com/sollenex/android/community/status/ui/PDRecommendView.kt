/*
 * Shows one of three recommendation sections under a status: an answer-square entry, a list of
 * related stock rows, or a pager of recommended cards, chosen by which fields the Status carries.
 * bind hides every section first and then calls one show method, or hides the whole view when
 * nothing applies. The stock list is built from PDRecommendStockItemView rows and collapses to
 * three rows by sizing its container. A tip toggle flips the expanded flag, resizes the list and
 * reports a tracking event.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.widget.StatusDetailViewPager
import com.sollenex.android.base.util.DensityUtil
import com.sollenex.android.community.adapter.RelatedArticlePagerAdapter
import com.sollenex.android.community.model.Status
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

class PDRecommendView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val viewPager: StatusDetailViewPager
    private val answerSquareContainer: View
    private val recommendTitle: TextView
    private val stocksLayout: LinearLayout
    private val tipText: TextView
    private val tipLayout: View

    /**
     * lateinit: the show methods and click handlers read it, so bind must run before any of them.
     */
    private lateinit var status: Status
    /**
     * Kept across binds because showStocks does not reset it, so a rebound list starts in the last
     * toggle state.
     */
    private var expanded = false

    init {
        inflate(getContext(), R.layout.cmy_status_reference_stocks, this)
        viewPager = findViewById<StatusDetailViewPager>(R.id.reference_stocks_view_pager)!!
        answerSquareContainer = findViewById<View>(R.id.answer_square_container)!!
        recommendTitle = findViewById<TextView>(R.id.recommend_title)!!
        stocksLayout = findViewById<LinearLayout>(R.id.ll_stocks)!!
        tipText = findViewById<TextView>(R.id.tv_tip)!!
        tipLayout = findViewById<View>(R.id.rl_tip)!!
    }

    fun bind(status: Status) {
        this.status = status
        // hideAll runs first so sections from an earlier bind do not stay visible next to the new
        // one.
        hideAll()

        // Priority: a paid mention or offer always wins, then a non-empty stock list, then a card
        // with at least one element. For example, a status with both stocks and cards shows only
        // the stocks.
        if (status.paidMention == null && status.offer == null) {
            if (status.recommendStockItemBeans != null && status.recommendStockItemBeans.size > 0){
                showStocks()
            } else if (status.recommendStatusCard != null && status.recommendStatusCard.elements != null &&
                status.recommendStatusCard.elements.size > 0
            ) {
                showCards()
            } else {
                setVisibility(View.GONE)
            }
        } else {
            showAnswerSquare()
        }
    }

    private fun showAnswerSquare() {
        answerSquareContainer.visibility = View.VISIBLE
        recommendTitle.text = "更多问答"

        // The offer check runs at click time, against the Status stored by the latest bind, and
        // selects the offer variant of the square page.
        answerSquareContainer.setOnClickListener(object :OnClickListener {
            override fun onClick(v: View?) {
                UrlRouter.open(
                    if(status.offer != null) "https://community.example/ask/square?type=offer" else "https://community.example/ask/square",
                    context
                )
            }

        })
    }

    private fun showStocks() {
        stocksLayout.visibility = View.VISIBLE
        // Clearing first keeps a rebind from appending duplicate rows.
        stocksLayout.removeAllViews()

        for (stock in status.recommendStockItemBeans) {
            var item = PDRecommendStockItemView(context)
            item.bind(stock,status.from,status.statusId.toString())
            stocksLayout.addView(item)
        }
        val size = status.recommendStockItemBeans.size
        // The title shows the count and the toggle appears only above three stocks, because three
        // rows is the collapsed cap in updateExpandText.
        if (size > 3) {
            recommendTitle.text = "相关股票 $size"
            tipLayout.visibility = View.VISIBLE
            tipLayout.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    expanded = !expanded
                    updateExpandText()
                    val event = TrackEvent(1700, 73)
                    event.addProperty("state", if(expanded)"1" else "2")
                    EventFacade.reportEvent(event)
                }

            })
        } else {
            recommendTitle.text = "相关股票"
            tipLayout.visibility = View.GONE
        }
        // Runs for every size, so the container height is set even when the toggle is hidden.
        updateExpandText()
    }
    /**
     * Sizes the list container instead of hiding rows: the height is 56dp times the number of rows
     * to show, capped at three while collapsed. For example, with 5 stocks the collapsed height is
     * 3 × 56dp = 168dp and the expanded height is 5 × 56dp = 280dp. The dp value is truncated to
     * whole pixels once and then multiplied, and the height assumes every row is 56dp tall.
     */
    private fun updateExpandText() {
        var childCount = stocksLayout.childCount
        if (expanded) {
            tipText.text = "收起"
        } else {
            childCount = if(childCount > 3) 3 else childCount
            tipText.text = "展开"
        }
        var params = stocksLayout.layoutParams
        params.height = DensityUtil.dp2px(context, 56f).toInt()*childCount
        stocksLayout.layoutParams = params
    }


    private fun showCards() {
        viewPager.visibility = View.VISIBLE
        recommendTitle.text = "相关推荐"
        setupViewPager()
        viewPager.adapter = RelatedArticlePagerAdapter(context, status)
    }

    /**
     * 12dp side padding with clipToPadding off lets neighbouring pages show inside the padding.
     * The negative page margin pulls pages 16dp closer so they overlap that gap.
     */
    private fun setupViewPager() {
        viewPager.setPadding(DensityUtils.dpToPx(12f).toInt(), 0, DensityUtils.dpToPx(12f).toInt(), 0)
        viewPager.clipToPadding = false
        viewPager.pageMargin = DensityUtils.dpToPx(-16f).toInt()
    }


    /**
     * The title is not hidden here; each show method overwrites its text.
     */
    private fun hideAll() {
        answerSquareContainer.visibility = View.GONE
        viewPager.visibility = View.GONE
        stocksLayout.visibility = View.GONE
        tipLayout.visibility = View.GONE
    }
}
