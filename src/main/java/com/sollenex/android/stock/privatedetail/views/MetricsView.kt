/*
 * Shows a fund's risk metrics beside a reference index: maximum drawdown, annualized volatility
 * and Sharpe ratio for each, plus the index name. Drawdown and volatility are multiplied by 100,
 * formatted with two fixed decimals and passed through DensityUtils.scaleText with 0.5f, while
 * Sharpe ratios are shown with two decimals as they are. Any null metric shows "--". Tapping the
 * Sharpe label opens a bottom dialog and reports a tracking event tagged with the given symbol.
 */
package com.sollenex.android.stock.privatedetail.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stock.privatedetail.model.AnalysisIndicator
import com.sollenex.gear.util.TextFormatter

class MetricsView : FrameLayout {

    /**
     * The This fields show the fund's values and the Referred fields the index's; each id must
     * exist in view_private_fund_metrics_info.
     */
    private val tvThisMaxDrawdown : TextView by bindView<TextView>(R.id.tv_this_max_drawdown)
    private val tvThisAnnualizedVolatility : TextView by bindView<TextView>(R.id.tv_this_annualized_volatility)
    private val tvThisSharpRaito : TextView by bindView<TextView>(R.id.tv_this_sharp_raito)
    private val tvReferredIndexName : TextView by bindView<TextView>(R.id.tv_referred_index_name)
    private val tvReferredMaxDrawdown : TextView by bindView<TextView>(R.id.tv_referred_max_drawdown)
    private val tvReferredAnnualizedVolatility : TextView by bindView<TextView>(R.id.tv_referred_annualized_volatility)
    private val tvReferredSharpRaito : TextView by bindView<TextView>(R.id.tv_referred_sharp_raito)
    private val tvSharpRate : TextView by bindView<TextView>(R.id.tv_sharp_rate)

    interface BannerClickInterface{

    }

    private var mBannerClickInterface : BannerClickInterface? = null

    constructor(context: Context) : super(context) {
        // Every constructor inflates the same layout, so the bindView lookups resolve however the
        // view is created.
        View.inflate(context, R.layout.view_private_fund_metrics_info, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_private_fund_metrics_info, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_private_fund_metrics_info, this)
    }

    fun setBannerClickInterface(mBannerClickInterface: BannerClickInterface) {
        this.mBannerClickInterface = mBannerClickInterface
    }

    /**
     * analysisIndicator itself must be non-null, but any metric in it may be null; each call
     * overwrites all six values and the index name, so the view can be rebound.
     */
    fun bindData(symbol: String?, analysisIndicator: AnalysisIndicator) {
        // Example: a drawdown of -0.1523 becomes about -15.23 before formatting and scaling; a
        // null value falls to the ?: branch and shows "--".
        analysisIndicator.thisMaxDrawdown?.let {
            tvThisMaxDrawdown.text = DensityUtils.scaleText(TextFormatter.formatFixed(it * 100, 2), 0.5f)
        } ?: let {
            tvThisMaxDrawdown.text = "--"
        }

        analysisIndicator.referredMaxDrawdown?.let {
            tvReferredMaxDrawdown.text = DensityUtils.scaleText(TextFormatter.formatFixed(it * 100, 2), 0.5f)
        } ?: let {
            tvReferredMaxDrawdown.text = "--"
        }

        analysisIndicator.thisAnnualizedVolatility?.let {
            tvThisAnnualizedVolatility.text = DensityUtils.scaleText(TextFormatter.formatFixed(it * 100, 2), 0.5f)
        } ?: let {
            tvThisAnnualizedVolatility.text = "--"
        }

        analysisIndicator.referredAnnualizedVolatility?.let {
            tvReferredAnnualizedVolatility.text = DensityUtils.scaleText(TextFormatter.formatFixed(it * 100, 2), 0.5f)
        } ?: let {
            tvReferredAnnualizedVolatility.text = "--"
        }

        // Sharpe ratios skip the factor of 100 and scaleText, so 1.234 is shown with two decimals.
        analysisIndicator.thisSharpRaito?.let {
            tvThisSharpRaito.text = TextFormatter.formatDoubleTwoDecimals(it)
        } ?: let {
            tvThisSharpRaito.text = "--"
        }

        analysisIndicator.referredSharpRaito?.let {
            tvReferredSharpRaito.text = TextFormatter.formatDoubleTwoDecimals(it)
        } ?: let {
            tvReferredSharpRaito.text = "--"
        }

        // The name is assigned directly, so a null name leaves the view empty rather than showing
        // "--".
        tvReferredIndexName.text = analysisIndicator.referredIndexName

        // The listener is replaced on each bind; every tap builds a new BottomDialog2 with
        // BottomDialogStyle before reporting the event.
        tvSharpRate.setOnClickListener {
            BottomDialog2(context, R.style.BottomDialogStyle).show()
            val event = TrackEvent(5500, 15)
            event.addProperty("symbol", symbol)
            EventFacade.report(event)
        }
    }

}
