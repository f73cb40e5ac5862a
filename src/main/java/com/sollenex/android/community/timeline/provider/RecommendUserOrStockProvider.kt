/*
 * Renders a horizontal recommendation strip of users or stocks, under view type 2, from the JSON
 * string in `status.recommendData`. Each bind parses that JSON and sets the title from `type` and
 * `name`. It then builds a `RecommendAdapter` over `elements` and restores any saved horizontal
 * offset from `scroll`. Scroll stops and data later loaded by the adapter are written back into
 * the same `JsonObject` and re-serialised into `recommendData`. That way a row rebuilt after
 * recycling reopens at the same content and position. `LoadCallback` posts a `StatusEvent` when a
 * load returns nothing and a `StatusPositionEvent` after replacing the elements.
 */
package com.sollenex.android.community.timeline.provider

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.common.widget.SNBRecyclerView
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.event.StatusEvent
import com.sollenex.android.community.timeline.event.StatusPositionEvent
import com.sollenex.gear.util.JsonFieldReader
import org.greenrobot.eventbus.EventBus

class RecommendUserOrStockProvider(private val context: Context) : BaseItemProvider<Status, BaseViewHolder>() {

    private var titleView: TextView? = null
    private var recyclerView: SNBRecyclerView? = null
    private var dividerView: View? = null
    private var dividerGapView: View? = null

    override fun viewType(): Int {
        return 2
    }

    override fun layout(): Int {
        return R.layout.timeline_recommend_container
    }

    override fun convert(helper: BaseViewHolder?, data: Status?, position: Int) {
        bindRecommend(helper, data, position)
    }

    fun bindRecommend(helper: BaseViewHolder?, status: Status?, position: Int) {

        // Views are bound before the null check, so `helper` must be non-null even when `status`
        // is null.
        bindViews(helper!!)
        if (status == null) {
            return
        }
        // The JSON must hold an `elements` array. Gson's `get` returns null for a missing key, and
        // `asJsonArray` on that throws.
        val jsonObject = GsonHolder.GsonProvider.getGson().fromJson(status.recommendData, JsonObject::class.java)
        val type = JsonFieldReader.getString(jsonObject, "type")
        val expId = JsonFieldReader.getString(jsonObject, "id")
        val jsonArray = jsonObject.get("elements").asJsonArray
        val hasTarget = !JsonFieldReader.isAbsent(jsonObject, "target")

        // This runs before the offset restore, because it installs the `LinearLayoutManager` that
        // the restore casts to.
        bindScrollListener(status, jsonObject)
        // The type-based title is only passed as the fallback argument to the `name` lookup.
        var titleId = "你可能感兴趣的股票"
        if (type == "USER") {
            titleId = "推荐用户"
        }
        titleView?.text = JsonFieldReader.getString(jsonObject, "name", titleId)
        // A `"USER"` type gives adapter type 1001; any other type, including `"STOCK"`, gives
        // 1002.
        val adapterType = if (type == "USER")1001 else 1002
        val recommendAdapter = com.sollenex.android.community.adapter.RecommendAdapter(context, adapterType, jsonArray, expId, position)
        recommendAdapter.setCursor(status.recommendId)
        recommendAdapter.setListener(LoadCallback(jsonObject, this, status, position))
        // Only stock strips take their has-more flag from whether a `target` field is present.
        if (type == "STOCK") {
            recommendAdapter.setHasMore(hasTarget)
        }
        recyclerView?.adapter = recommendAdapter
        if (jsonObject.has("scroll")) {
            val offsetX = jsonObject.get("scroll").asInt

            // Items are assumed to be 154dp wide. At density 2 the width is 308px, so a saved
            // offset of 700 gives item n = 2 and offset 616 - 700 = -84. Item 2's left edge is
            // therefore placed 84px before the start, reproducing the saved scroll.
            val width = DensityUtils.dpToPx(154F).toInt()
            // 第 n 个 Item
            val n = offsetX / width
            // 第 n 个 Item 的左边缘相对可见区域的偏移量
            val offset = n * width - offsetX
            (recyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(n, offset)
        }
        // Exactly one of the gap spacer or the line divider is shown, chosen by the previous
        // item's flag.
        if (status!!.isPreHasRecommend) {
            dividerGapView?.visibility = View.VISIBLE
            // 无横线
            dividerView?.visibility = View.GONE
        } else {
            dividerGapView?.visibility = View.GONE
            dividerView?.visibility = View.VISIBLE
        }

    }

    private fun bindScrollListener(status: Status, jsonObject: JsonObject) {
        val rv = recyclerView
        if (rv != null) {
            rv.setInterceptTouch(true)
            // A fresh horizontal manager is set on every bind, which resets any scroll the
            // recycled view had.
            rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rv.isNestedScrollingEnabled = false
            // Old listeners are cleared so a recycled view does not keep writing scroll offsets
            // into a previously bound status.
            rv.clearOnScrollListeners()
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // The initial value 0 equals `SCROLL_STATE_IDLE`, so an offset is saved only after
                // a real move from a non-idle state back to idle.
                private var lastState: Int = 0
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // 滚动停止时保存 offsetX
                    if (lastState != RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The offset is written into the captured `JsonObject` and re-serialised,
                        // so a later bind of this status reads it back under `"scroll"`.
                        val offsetX = recyclerView.computeHorizontalScrollOffset()
                        jsonObject.addProperty("scroll", offsetX)
                        status.recommendData = GsonHolder.GsonProvider.getGson().toJson(jsonObject)
                    }
                    lastState = newState
                    super.onScrollStateChanged(recyclerView, newState)
                }
            })
        }

    }

    private fun bindViews(helper: BaseViewHolder) {
        titleView = helper.getView(R.id.recommend_title)
        recyclerView = helper.getView(R.id.recommend_container)
        dividerView = helper.getView(R.id.divider)
        dividerGapView = helper.getView(R.id.divider_gap)
    }

    /**
     * The callback shares the `JsonObject` parsed in `bindRecommend`, so the saved `scroll` value
     * survives when `elements` is replaced.
     */
    private class LoadCallback(private val jsonObject: JsonObject, private val provider: RecommendUserOrStockProvider, private val status: Status, private val position: Int) : com.sollenex.android.community.adapter.RecommendAdapter.OnDataChangedListener {
        override fun onDataChanged(cursor: Long, json: String) {
            val jsonArray = GsonHolder.GsonProvider.getGson().fromJson(json, JsonArray::class.java)
            // An empty load posts a `StatusEvent` and leaves `recommendData` unchanged.
            if (jsonArray.size() == 0) {
                // 没有数据
                EventBus.getDefault().post(StatusEvent(status))
            } else if (jsonObject.has("elements")) {
                // The new array replaces `elements` only when the key already exists; otherwise a
                // non-empty load changes nothing and posts no event.
                jsonObject.remove("elements")
                jsonObject.add("elements", jsonArray)
                status.recommendData = GsonHolder.GsonProvider.getGson().toJson(jsonObject)
                EventBus.getDefault().post(StatusPositionEvent(status, position))
            }
        }
    }

    companion object
}
