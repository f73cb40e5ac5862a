/*
 * Shows a horizontal list of ongoing hot events for a stock and hides itself when there are none
 * or the request fails. `update` stores the quote and then loads events. The click listener set in
 * `init` reads that stored quote, so tracking carries the symbol of the last `update`.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter.FreshEventAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.FreshEventBean
import com.sollenex.temp.stock.StockQuote

class FreshEventView : RelativeLayout {
    /**
     * Null until the first `update`; clicks before then report "null" for symbol and type.
     */
    private var stockQuote: StockQuote? = null;
    /**
     * Resolves against the layout inflated in `init`, so it must not be read before that
     * inflation.
     */
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view);
    private val adapter: FreshEventAdapter;

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    init {
        // Must run before `recyclerView` is touched below, since the list only exists once this
        // layout is inflated.
        inflate(context, R.layout.stock_detail_hot_fresh_event, this);
        this.adapter = FreshEventAdapter(context);
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@FreshEventView.context, RecyclerView.HORIZONTAL, false);
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Only the first item gets a 16dp left inset; later items get no extra
                    // spacing.
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.left = DisplayUtils.dipToPxFloat(16f).toInt()
                    }
                }
            })
            adapter = this@FreshEventView.adapter;
            // Turned off so the list does not take part in nested scrolling with its parent.
            isNestedScrollingEnabled = false;
        }
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // `adapter` here is the callback parameter, not the field; both refer to the same
                // adapter.
                val item = adapter.data[position] as FreshEventBean;
                DefaultUrlOpener.open(context, item.url);

                val event = TrackEvent(
                        1600, 215);
                event.addProperty("symbol", stockQuote?.symbol);
                event.addProperty("type", "${stockQuote?.type}");
                event.addProperty("pos", "" + position);
                event.addProperty("state", "" + item.type);
                EventFacade.report(event);
            }
        };
    }

    fun update(stockQuote: StockQuote) {
        this.stockQuote = stockQuote;
        loadEvents(stockQuote);
    }

    /**
     * Unlike `EarningsView.refresh`, visibility is not reset before the request, so the previous
     * state shows until the response arrives.
     */
    fun loadEvents(stockQuote: StockQuote) {
        StockClientManager.instance().basicApi.getUnderwayHotEvents(stockQuote.symbol, object : ResponseListener<ArrayList<FreshEventBean>> {
            override fun onResponse(response: ArrayList<FreshEventBean>) {
                if (response.size > 0) {
                    visibility = View.VISIBLE;
                    // With two or more events every item is flagged small; a single event keeps
                    // its default size.
                    if (response.size > 1) {
                        response.forEach {
                            it.isSmall = true;
                        };
                    }
                    adapter.apply {
                        setNewData(response as List<Any>);
                    };
                } else {
                    visibility = View.GONE;
                }
            }
            override fun onErrorResponse(exception: SNBFClientException?) {
                visibility = View.GONE;
            }
        });
    }
}
