/*
 * Draws a timeline item of view type 5 as a horizontal strip of hot spots. convert passes the
 * holder and item to bindHotSpot, which finds the hot_spot RecyclerView and gives it a horizontal
 * LinearLayoutManager. It then parses the item's data JSON into a HotSpot list with Gson and
 * attaches a new HotSpotAdapter. The recyclerView field only holds the view of the holder bound
 * last, so bindRecyclerView must run before the field is used.
 */
package com.sollenex.android.publictimeline.ui.holder

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.R
import com.sollenex.android.community.adapter.HotSpotAdapter
import com.sollenex.android.community.model.HotSpot
import com.sollenex.android.community.model.PublicTimeline

class HotSpotHolderProvider(private val context: Context) : BaseItemProvider<PublicTimeline, BaseViewHolder>() {

    /**
     * Subclassing TypeToken keeps the generic ArrayList<HotSpot> type, which Gson needs to build
     * typed HotSpot objects rather than plain maps.
     */
    private class HotSpotListType : TypeToken<ArrayList<HotSpot>>() {

    }

    private lateinit var recyclerView: RecyclerView

    override fun layout(): Int {
        return R.layout.cmy_timeline_hotspot
    }

    override fun viewType(): Int {
        return 5
    }

    override fun convert(helper: BaseViewHolder?, publicTimeline: PublicTimeline?, position: Int) {
        bindHotSpot(helper!!, publicTimeline!!, position)
    }

    fun bindHotSpot(helper: BaseViewHolder, timeline: PublicTimeline, position: Int) {

        bindRecyclerView(helper)
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
        // A fresh adapter is built on every bind, so a recycled holder never shows the previous
        // item's hot spots.
        val hotSpotAdapter = HotSpotAdapter(context, null)
        val hotSpots = GsonHolder.getGson().fromJson<ArrayList<HotSpot>>(timeline.data, HotSpotListType().type)
        hotSpotAdapter.setData(hotSpots)

        recyclerView.adapter = hotSpotAdapter
    }

    private fun bindRecyclerView(helper: BaseViewHolder) {
        recyclerView = helper.getView(R.id.hot_spot)
    }
}
