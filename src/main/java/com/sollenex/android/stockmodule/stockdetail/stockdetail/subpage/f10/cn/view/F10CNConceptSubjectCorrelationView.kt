/*
 * Renders one concept's correlation card. It shows either an expandable explanation or an empty
 * view, the concept name title, a rank badge and an arrow, and a row of top-ranked stocks built at
 * bind time. Callers drive it through bind, which handles the explanation, the title click, the
 * rank and the top list, in that order, all from the same ConceptSubjectCorrelation. Because the
 * card is rebound each time another concept is chosen, every step sets visibility explicitly and
 * the top-list row is cleared before it is refilled. Tapping the title or a top-list item opens a
 * stock detail page.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.HSF10ConceptTopRank
import com.sollenex.android.stockmodule.model.f10.ConceptSubjectCorrelation
import com.sollenex.android.stockmodule.view.ExpandableTextView
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.gear.util.TextFormatter
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig as StockColor

class F10CNConceptSubjectCorrelationView : FrameLayout {

    /**
     * Inflating in init attaches the layout whichever constructor runs, so the views the bindView
     * delegates look up exist by the time bind is called.
     */
    init {
        View.inflate(context, R.layout.widget_f10_cn_concept_subject_correlation, this)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Supplies the percent text colors and decides which way the rise and fall backgrounds map in
     * setRankBackground.
     */
    private val stockColor: StockColor = StockColor.instance()

    private val correlationExpandEmptyView: StockEmptyView by bindView(R.id.correlation_intro_empty)

    private val correlationExpandTv: ExpandableTextView by bindView(R.id.correlation_intro)

    private val topRankContainer: LinearLayout by bindView(R.id.top_rank_container)
    private val conceptFittingRankTv: TextView by bindView(R.id.concept_fitting_rank)

    private val conceptNameTv: TextView by bindView(R.id.concept_name)

    private val titleRootView: View by bindView(R.id.title_root)

    private val moreArrowIv: ImageView by bindView(R.id.iv_arrow)

    private val correlationLeaderTitle: TextView by bindView(R.id.subject_correlation_leader_title)

    /**
     * The title click listener is replaced on every call, so a tap always uses the correlation
     * from the latest bind. When showArrowIcon is true, both the arrow and the rank badge are
     * hidden (see bindFittingRank).
     */
    fun bind(conceptSubjectCorrelation: ConceptSubjectCorrelation, conceptName: String, showArrowIcon: Boolean) {
        bindCorpExplain(conceptSubjectCorrelation)
        conceptNameTv.text = conceptName
        titleRootView.setOnClickListener {
            // Without both an industry code and an industry name there is no stock to open, so the
            // tap does nothing and no event is reported.
            if (TextUtils.isEmpty(conceptSubjectCorrelation.indCode) || TextUtils.isEmpty(conceptSubjectCorrelation.indName)) {
                return@setOnClickListener
            }
            StockDetailNavigator.openStockDetail(
                context,
                Stock(conceptSubjectCorrelation.indName, conceptSubjectCorrelation.indCode),
                "extra_come_from_type",
                "0713",
                null
            )
            EventFacade.report(TrackEvent(1600, 246))
        }
        bindFittingRank(conceptSubjectCorrelation, showArrowIcon)
        bindTopRank(conceptSubjectCorrelation)
    }

    /**
     * A null or empty corpExplain shows the empty view instead of the text. Otherwise the text is
     * set, and each tap on it toggles the expanded state.
     */
    private fun bindCorpExplain(conceptSubjectCorrelation: ConceptSubjectCorrelation) {
        if (TextUtils.isEmpty(conceptSubjectCorrelation.corpExplain)) {
            correlationExpandEmptyView.visibility = View.VISIBLE
            correlationExpandTv.visibility = View.GONE
        } else {
            correlationExpandEmptyView.visibility = View.GONE
            correlationExpandTv.visibility = View.VISIBLE
            correlationExpandTv.setText(conceptSubjectCorrelation.corpExplain)
            correlationExpandTv.setOnClickListener {
                correlationExpandTv.toggle()
            }
        }
    }

    private fun bindFittingRank(conceptSubjectCorrelation: ConceptSubjectCorrelation, showArrowIcon: Boolean) {
        // The badge appears only when fittingRank is 1 and showArrowIcon is false. For example,
        // rank 1 with showArrowIcon true stays hidden, and rank 2 is hidden in either case.
        if (conceptSubjectCorrelation.fittingRank == 1 && !showArrowIcon) {
            conceptFittingRankTv.visibility = View.VISIBLE
        } else {
            conceptFittingRankTv.visibility = View.GONE
        }

        // The flag works inversely on the arrow: true hides it and false shows it.
        if (showArrowIcon) {
            moreArrowIv.visibility = View.GONE
        } else {
            moreArrowIv.visibility = View.VISIBLE
        }
    }

    private fun bindTopRank(conceptSubjectCorrelation: ConceptSubjectCorrelation) {
        // Removing the previous rows first keeps a rebind from appending a second set of items
        // after the last concept's.
        if (topRankContainer != null && topRankContainer.childCount > 0) {
            topRankContainer.removeAllViews()
        }
        fillTopRank(topRankContainer, conceptSubjectCorrelation.conceptTopList)
    }

    private fun fillTopRank(container: LinearLayout, rankList: List<HSF10ConceptTopRank>?) {
        // A null or empty list hides both the leaders title and the row, so no empty header is
        // left on screen.
        if (rankList == null || rankList.isEmpty()) {
            correlationLeaderTitle.visibility = View.GONE
            topRankContainer.visibility = View.GONE
        } else {
            correlationLeaderTitle.visibility = View.VISIBLE
            topRankContainer.visibility = View.VISIBLE
            for (index in 0 until rankList.size) {
                // Inflating against the container without attaching gives the item
                // LinearLayout.LayoutParams, which makes the cast below valid. The item is added
                // only after its params are adjusted.
                val v: View = LayoutInflater.from(context)
                    .inflate(R.layout.widget_f10_cn_concept_subject_correlation_top_item, container, false)
                val layoutParams = v.layoutParams as LinearLayout.LayoutParams
                // A weight of 1 on every item splits the row width equally among them.
                layoutParams.weight = 1f
                // Only the last item of a list longer than two has no right margin
                layoutParams.rightMargin = if (index != rankList.size - 1 || index <= 1) {
                    DisplayUtils.dipToPx(context, 10f).toInt()
                } else {
                    0
                }
                v.layoutParams = layoutParams
                container.addView(v)
                val percentTv = v.findViewById<TextView>(R.id.percent_change)
                val conceptTopRank = rankList[index]
                val nameTv = v.findViewById<TextView>(R.id.name)
                nameTv!!.text = conceptTopRank.name ?: "--"
                // A null current shows "--". Otherwise the value is printed as a Double, so 12
                // becomes "12.0".
                val price = conceptTopRank.current?.toDouble()?.toString() ?: "--"
                val rate = if (conceptTopRank.percent == null) {
                    "--"
                } else {
                    // The rate is formatted as a signed percent with 2 decimal places.
                    TextFormatter.formatSignedPercent(conceptTopRank.percent, 2)
                }
                percentTv!!.text = String.format(resources.getString(R.string.stock_detail_f10_concept_subject), price, rate)
                // A null percent gets the equal color and is passed as 0.0, so it falls through to
                // the gray background.
                if (conceptTopRank.percent != null) {
                    percentTv.setTextColor(stockColor.resolveCode(conceptTopRank.percent))
                    setRankBackground(v, conceptTopRank.percent)
                } else {
                    percentTv.setTextColor(stockColor.equalCode)
                    setRankBackground(v, 0.0)
                }
                // Unlike the title tap, this opens the stock detail without checking symbol or
                // name for emptiness.
                v.setOnClickListener {
                    val symbol = conceptTopRank.symbol
                    val name = conceptTopRank.name
                    StockDetailNavigator.openStockDetail(
                        context,
                        Stock(name, symbol),
                        "extra_come_from_type",
                        "0713",
                        null
                    )
                }
            }
        }
    }

    /**
     * Backgrounds follow the sign of percent. When stockColor.isVersionChanged is true, a positive
     * value gets the red background and a negative one gets green; otherwise the two are swapped.
     * Zero gets gray in both cases.
     */
    private fun setRankBackground(conceptRankView: View, percent: Double) {
        if (stockColor.isVersionChanged) {
            if (percent > 0) {
                conceptRankView.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_red_bg, conceptRankView.context)
            } else if (percent < 0) {
                conceptRankView.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_grn_bg, conceptRankView.context)
            } else {
                conceptRankView.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_gray_bg, conceptRankView.context)
            }
        } else if (percent > 0) {
            conceptRankView.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_grn_bg, conceptRankView.context)
        } else if (percent < 0) {
            conceptRankView.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_red_bg, conceptRankView.context)
        } else {
            conceptRankView.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_gray_bg, conceptRankView.context)
        }
    }
}
