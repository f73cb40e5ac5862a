/*
 * Wraps a SmartRefreshLayout holding a RecyclerView inside a FrameLayout built from one inflated
 * layout, and exposes the list's adapter, layout manager and animator along with switches for
 * refresh and load-more. The enable, hasMore and listener setters pass their values to the refresh
 * layout at once, and RefreshListener receives the layout's refresh and load-more events. Header
 * and footer views can be given in code or declared as XML children, which onFinishInflate hands
 * to the refresh layout. Each may be set only once.
 */
package com.rensara.design.list

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rensara.design.R
import com.rensara.design.util.inflate

class SnowballRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Both references are assigned in init and are non-null from then on. The findViewById results
     * are forced with !!, so a layout missing either id fails at construction.
     */
    private var smartRefreshLayout: SmartRefreshLayout
    private var recyclerView: RecyclerView

    /**
     * Set to true by the first setRefreshHeader or setRefreshFooter call and never reset, so a
     * second call throws.
     */
    var hasHeader: Boolean = false
        private set
    var hasFooter: Boolean = false
        private set

    var enableRefresh: Boolean = false
        set(value) {
            field = value
            smartRefreshLayout.setEnableRefresh(value)
        }

    var enableLoadMore: Boolean = false
        set(value) {
            field = value
            smartRefreshLayout.setEnableLoadMore(value)
        }

    /**
     * Inverted for the refresh layout: hasMore = false calls setNoMoreData(true).
     */
    var hasMore: Boolean = false
        set(value) {
            field = value
            smartRefreshLayout.setNoMoreData(!value)
        }

    var listener: RefreshListener? = null
        set(value) {
            field = value
            // The wrappers read the listener property when the event fires, not the value being
            // assigned here.
            smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    listener?.onRefresh()
                }
            })

            smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    listener?.onLoadMore()
                }
            })

            // Re-applied after the listeners are installed, so the layout ends up with the values
            // held in enableRefresh and enableLoadMore.
            smartRefreshLayout.setEnableRefresh(enableRefresh)
            smartRefreshLayout.setEnableLoadMore(enableLoadMore)
        }

    init {
        val view = context.inflate<android.view.View>(R.layout.design_view_snowball_recycler, this, true)
        smartRefreshLayout = view.findViewById<SmartRefreshLayout>(R.id.layout_refresh)!!
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Header and footer views declared as children are moved into the refresh layout
        var header: BaseRefreshView? = null
        var footer: BaseLoadMoreView? = null
        for (i in 0..childCount) {
            getChildAt(i)?.let {
                // If several children are BaseRefreshView, the last one found is used. Only that
                // one is removed, and the others stay in this FrameLayout.
                if (it is BaseRefreshView) {
                    header = it
                } else if (it is BaseLoadMoreView) {
                    footer = it
                }
            }
        }

        header?.let {
            // Detached from this FrameLayout before setRefreshHeader passes its header on to the
            // refresh layout.
            removeView(it)
            setRefreshHeader(it)
        }

        footer?.let {
            removeView(it)
            setRefreshFooter(it)
        }
    }

    fun setItemAnimator(animator: RecyclerView.ItemAnimator) {
        recyclerView.itemAnimator = animator
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    /**
     * Allows one header for the view's lifetime. A header declared in XML already counts, so any
     * later call throws IllegalArgumentException.
     */
    fun setRefreshHeader(refreshView: BaseRefreshView) {
        if (hasHeader) {
            throw IllegalArgumentException("Recycler view can only have one header")
        }

        smartRefreshLayout.setRefreshHeader(refreshView.header)
        hasHeader = true
    }

    fun setRefreshFooter(loadMoreView: BaseLoadMoreView) {
        if (hasFooter) {
            throw IllegalArgumentException("Recycler view can only have one footer")
        }

        smartRefreshLayout.setRefreshFooter(loadMoreView.footer)
        hasFooter = true
    }
}
