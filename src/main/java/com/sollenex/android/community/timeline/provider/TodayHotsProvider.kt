/*
 * Binds a horizontally scrolling, snapping grid of today's hot topics into a timeline row for a
 * Status. The Status's recommendData JSON supplies the "list" entries, an optional "style" and an
 * optional starting "scroll" position. convert first caches the holder's views in fields through
 * bindViews, then rebuilds the layout manager and adapter on every bind. A scroll listener, kept
 * in the RecyclerView's tag so it can be swapped on the next bind, updates scrollPosition and
 * shows or hides the side overlay view.
 */
package com.sollenex.android.community.timeline.provider

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.common.model.SearchTodayHots
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.adapter.TodayHotsAdapter
import com.sollenex.android.community.timeline.snap.NearestSnapHelper
import com.sollenex.gear.util.JsonFieldReader

class TodayHotsProvider(private val source: String, private val context: Context, private val fontSizeLevel: Int) : BaseItemProvider<Status, BaseViewHolder>() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var view: View
    private lateinit var tvTitle: TextView
    private lateinit var ivTitle: ImageView
    private var divider: View? = null
    private var dividerGap: View? = null
    private lateinit var todayHotsAdapter: TodayHotsAdapter
    /**
     * First fully visible adapter position, taken from "scroll" on bind and updated by the scroll
     * listener.
     */
    private var scrollPosition = 0
    private var useLargeStyle = false
    override fun convert(helper: BaseViewHolder, status: Status, position: Int) {
        bindViews(helper)
        val jsonObject = GsonHolder.getGson().fromJson(status.recommendData, JsonObject::class.java)
        // When "list" is reported absent, binding stops here, after bindViews but before any view
        // state changes.
        if (JsonFieldReader.isAbsent(jsonObject, "list")) {
            return
        }
        val jsonArray = jsonObject["list"].asJsonArray
        useLargeStyle = false
        if (jsonObject.has("style")) {
            val style = jsonObject["style"]
            // A "style" of 1 selects the large style. When "style" is absent, the normal style is
            // used.
            useLargeStyle = style.asInt == 1
        }
        // The type token keeps the element type at runtime, so Gson builds SearchTodayHots objects
        // rather than generic maps.
        var topicRecommendList = GsonHolder.getGson().fromJson<ArrayList<SearchTodayHots>>(jsonArray, TodayHotsTypeToken().type)
                ?: return
        val size = topicRecommendList.size
        // An empty list also returns before the layout manager and adapter are replaced.
        if (size == 0) return
        // With horizontal orientation the three spans are rows, so items fill columns of three
        // from top to bottom.
        val layoutManager = GridLayoutManager(context, spanCount, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        todayHotsAdapter = TodayHotsAdapter(context, topicRecommendList, useLargeStyle, fontSizeLevel)
        recyclerView.adapter = todayHotsAdapter
        recyclerView.setHasFixedSize(true)
        // SnapHelper.attachToRecyclerView sets the fling listener, and RecyclerView throws if one
        // is already set. The null check therefore attaches a helper only on the first bind of
        // this RecyclerView.
        if (recyclerView.onFlingListener == null) {
            val helper = NearestSnapHelper()
            helper.attachToRecyclerView(recyclerView)
        }
        if (jsonObject.has("scroll")) {
            val scroll = jsonObject["scroll"]
            scrollPosition = scroll.asInt
            layoutManager.scrollToPosition(scrollPosition)
        }
        (recyclerView.tag as? RecyclerView.OnScrollListener)?.let { recyclerView.removeOnScrollListener(it) }
        // Local copies are captured so the listener keeps this bind's overlay and style even after
        // a later bind reassigns the fields.
        val overlay = view
        val largeStyle = useLargeStyle
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var lastScrollState = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Acts only when scrolling settles into idle from a non-idle state.
                // lastScrollState starts at 0, which is idle.
                if (lastScrollState != 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                    if (firstVisibleItemPosition >= 0 && scrollPosition != firstVisibleItemPosition) {
                        scrollPosition = firstVisibleItemPosition
                        // The overlay stays visible only while items remain past the first three.
                        // With 10 items, position 6 gives 9 < 10, so it stays visible; position 7
                        // gives 10, so it is hidden.
                        overlay.visibility = if (scrollPosition + spanCount < topicRecommendList.size && !largeStyle) View.VISIBLE else View.GONE
                    }
                }
                lastScrollState = newState
                super.onScrollStateChanged(recyclerView, newState)
            }
        }.also { recyclerView.tag = it })
        if (useLargeStyle) {
            view.visibility = View.GONE
            ivTitle.visibility = View.VISIBLE
            tvTitle.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.background = ResourceUtil.getDrawable(if (AppEngine.getInstance().isNightMode()) R.drawable.gradient_blk_level9_night else R.drawable.gradient_blk_level9)
            // The overlay width is scaled as 120 of 375 screen units. For example, 1080 * 120 /
            // 375 = 345.6, which truncates to 345 px.
            view.layoutParams.width = (DensityUtils.getScreenWidth(context) * 120 * 1.0 / 375).toInt()
            ivTitle.visibility = View.GONE
            tvTitle.visibility = View.VISIBLE
        }

        // The gap view replaces the plain divider when the preceding item is also a
        // recommendation.
        if (status.isPreHasRecommend) {
            dividerGap?.visibility = View.VISIBLE
            divider?.visibility = View.GONE
        } else {
            dividerGap?.visibility = View.GONE
            divider?.visibility = View.VISIBLE
        }
    }

    private fun bindViews(helper: BaseViewHolder) {
        recyclerView = helper.getView(R.id.recycler_view)
        view = helper.getView(R.id.view)
        tvTitle = helper.getView(R.id.tv_title)
        ivTitle = helper.getView(R.id.iv_title)
        divider = helper.getView(R.id.divider)
        dividerGap = helper.getView(R.id.divider_gap)
    }

    /**
     * Item type 6 selects this provider. TopicRecommendProvider in this package uses 7.
     */
    override fun viewType(): Int {
        return 6
    }

    override fun layout(): Int {
        return R.layout.ugc_timeline_today_hots
    }

    class TodayHotsTypeToken : TypeToken<ArrayList<SearchTodayHots>>()
    companion object {
        /**
         * Sets both the grid row count and the visibility threshold for the overlay.
         */
        private const val spanCount = 3
    }
}
