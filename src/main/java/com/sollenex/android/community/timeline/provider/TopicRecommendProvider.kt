/*
 * Binds a Status's recommended topics into a vertical two-column grid. The "list" array from
 * recommendData is parsed into TopicRecommend entries. Each bind installs a new layout manager and
 * a new TopicRecommendAdapter, then picks between the gap view and the plain divider.
 */
package com.sollenex.android.community.timeline.provider

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.R
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.TopicRecommend
import com.sollenex.android.community.timeline.adapter.TopicRecommendAdapter

class TopicRecommendProvider(private val source: String, private val context: Context, private val fontSizeLevel: Int) : BaseItemProvider<Status, BaseViewHolder>() {
    /**
     * Number of grid columns.
     */
    private var spanCount = 2
    override fun convert(helper: BaseViewHolder, status: Status, position: Int) {
        val jsonObject = GsonHolder.getGson().fromJson(status.recommendData, JsonObject::class.java)
        // A missing "list" gives a null array, which Gson turns into a null list, so an empty
        // list is bound.
        val topicRecommendList = GsonHolder.getGson().fromJson<ArrayList<TopicRecommend>>(jsonObject.getAsJsonArray("list"), TopicRecommendTypeToken().type)
                ?: ArrayList()
        val size = topicRecommendList.size
        // An empty list is still bound, so the holder does not keep its previous
        // contents.
        val view:RecyclerView = helper.getView(R.id.recycler_view)
        // The two spans are columns, so five topics fill three rows, and the last row holds one
        // item.
        view.layoutManager = GridLayoutManager(context, spanCount, LinearLayoutManager.VERTICAL, false)
        view.adapter = TopicRecommendAdapter(context, topicRecommendList)
        view.setHasFixedSize(true)

        // When the previous item was also a recommendation, the gap view is shown in place of the
        // divider.
        if (status.isPreHasRecommend) {
            helper.getView<View>(R.id.divider_gap).visibility = View.VISIBLE
            helper.getView<View>(R.id.divider).visibility = View.GONE
        } else {
            helper.getView<View>(R.id.divider_gap).visibility = View.GONE
            helper.getView<View>(R.id.divider).visibility = View.VISIBLE
        }
    }

    override fun viewType(): Int {
        // Item type 7 selects this provider. TodayHotsProvider uses 6.
        return 7
    }

    override fun layout(): Int {
        return R.layout.ugc_timeline_topic_recommend
    }

    /**
     * Preserves the generic element type so Gson builds TopicRecommend objects.
     */
    class TopicRecommendTypeToken : TypeToken<ArrayList<TopicRecommend>>()
}
