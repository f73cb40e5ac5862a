/*
 * Shows a pull indicator whose state follows a signed pull distance passed to onPull. onPull shows
 * or hides the curve view and the label, picks the label text from two dp thresholds, and sets the
 * curve progress to the pull as a share of the release distance. isReleaseToViewMore reports the
 * flag left by the last pull. loadMore freezes onPull for 500 ms, then resets the view through
 * onPull(0f).
 */
package com.sollenex.android.community.home.hot.view.bezier

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtil
import com.sollenex.android.community.home.hot.view.BethelMoreView
import kotlin.math.abs

class LoadMoreView : FrameLayout {
    private val bezierMoreViewProperty = bindView<BethelMoreView>(R.id.bezier_more_view)

    private val mBezierMoreView: BethelMoreView by bezierMoreViewProperty

    private val loadMoreTvProperty = bindView<TextView>(R.id.load_more_tv)

    private val mLoadMoreTv: TextView by loadMoreTvProperty

    private val releaseDistance = DensityUtil.dp2px(context, 24f)

    /**
     * Pulls shorter than this show an empty label. From here up to releaseDistance, inclusive,
     * show the view-more text.
     */
    private val minPullDistance = DensityUtil.dp2px(context, 12f)

    private var releaseToViewMore = false

    private var loading = false

    constructor(context: Context) : super(context) {

        View.inflate(context, R.layout.widget_bezier_load_more_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        View.inflate(context, R.layout.widget_bezier_load_more_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        View.inflate(context, R.layout.widget_bezier_load_more_view, this)
    }

    fun onPull(sum: Float) {
        // While loading, pulls change nothing, so the flag keeps its last value.
        if (loading) return
        if (abs(sum) <= 0f) {
            mBezierMoreView.visibility = View.GONE
            mLoadMoreTv.visibility = View.GONE
        } else {
            mBezierMoreView.visibility = View.VISIBLE
            mLoadMoreTv.visibility = View.VISIBLE
        }
        when {
            abs(sum) < minPullDistance -> {
                mLoadMoreTv.text = ""
                releaseToViewMore = false
            }
            abs(sum) > releaseDistance -> {
                mLoadMoreTv.text = "松开查看"
                releaseToViewMore = true
            }
            else -> {
                mLoadMoreTv.text = "查看更多"
                releaseToViewMore = false
            }
        }
        LogManager.debug(sum.toString())
        // The progress is not clamped. At 2x density the release distance is 48 px, so a pull of
        // -60 gives 1.25.
        mBezierMoreView.setProgress((abs(sum) / releaseDistance))
    }

    fun isReleaseToViewMore(): Boolean {

        return releaseToViewMore
    }

    fun loadMore() {
        loading = true
        // After 500 ms, the reset pull of 0 hides both views, blanks the text and clears the flag.
        postDelayed({
            loading = false
            onPull(0f)
        }, 500)
    }
}
