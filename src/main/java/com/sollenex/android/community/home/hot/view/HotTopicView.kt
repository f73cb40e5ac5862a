/*
 * Shows a horizontally scrolling strip of hot-topic cards in a RecyclerView. A banner pager helper
 * turns an over-scroll past the end into a "view more" gesture that opens topic search, and it
 * reports taps on cards. Each constructor inflates the layout, then sets up the layout manager,
 * the adapter and the pager helper. updateTopics hands the same list to this view, which looks up
 * tapped positions in it, and to the adapter, which binds cards from it. Card and stock colours
 * depend on the sign of each percentage and on ColorStyleUtil.isRedUpGreenDown.
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.ColorStyleUtil
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.TopicSearchActivity
import com.sollenex.android.community.home.hot.view.pager.BannerPager
import com.sollenex.android.community.home.hot.view.pager.BannerPagerFactory
import com.sollenex.android.community.home.hot.view.pager.OnBannerPageChangedListener
import com.sollenex.android.community.home.hot.view.pager.OnBannerScrollListener
import com.sollenex.android.community.home.hot.view.pager.OnBannerTouchListener
import com.sollenex.android.community.home.hot.view.bezier.LoadMoreView
import com.sollenex.android.community.model.HotTopic
import com.sollenex.android.community.topic.TopicWordActivity
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig

class HotTopicView : FrameLayout {

    /**
     * These bindView fields resolve against children of widget_hot_topic, so they are read only
     * after View.inflate in the constructors.
     */
    private val mRecyclerView: RecyclerView by bindView(R.id.hot_topic_rv)
    private val mLoadMoreView: LoadMoreView by bindView(R.id.load_more_view)
    private val mHotTopicAllView: TextView by bindView(R.id.hot_topic_all)
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: HotTopicAdapter

    /**
     * Holds the same list as the adapter. The touch listener indexes it by adapter position, so
     * the two must stay in step, which updateTopics ensures.
     */
    var mData: ArrayList<HotTopic>? = null

    /**
     * The order matters: inflate first so the bound views exist, and assign mLayoutManager before
     * touches can reach the listener that reads it.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_hot_topic, this)
        initLayoutManager(context)
        initAdapter(context)
        initPagerHelper()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_hot_topic, this)
        initLayoutManager(context)
        initAdapter(context)
        initPagerHelper()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_hot_topic, this)
        initLayoutManager(context)
        initAdapter(context)
        initPagerHelper()

    }

    private fun initPagerHelper() {
        val d = BannerPagerFactory.setUp(mRecyclerView, 1, false, true)
        d.setOnScrollListener(object : OnBannerScrollListener {
            override fun onScrolled(banner: BannerPager, state: Int, offset: Float) {
                // The pager's over-scroll offset drives the pull animation of the load-more view.
                mLoadMoreView.onPull(offset)
            }
        })
        d.setOnPageChangedListener(object : OnBannerPageChangedListener {
            override fun onStateChanged(banner: BannerPager, oldState: Int, newState: Int) {
                // state 3: the pager has just started bouncing back after an over-scroll
                if (newState == 3 && oldState != 3 && mLoadMoreView.isReleaseToViewMore()) {
                    mLoadMoreView.loadMore()
                    // A tracking event is reported before the search screen is opened with the
                    // same source extra that the "all" label uses.
                    EventManager.getInstance().report(TrackEvent(3700, 5))
                    val intent = Intent(context, TopicSearchActivity::class.java)
                    intent.putExtra("extra_source", "source_more_topic")
                    context.startActivity(intent)
                }
            }
        })
        // Taps are found by hit-testing screen coordinates against each visible card's topic_view,
        // not by per-item click listeners. The listener returns true for every event it receives,
        // whether or not a card was hit.
        d.setOnTouchListener(object : OnBannerTouchListener {
            override fun onTouch(event: MotionEvent): Boolean {
                val lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition()
                val firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
                // With no visible items both lookups return RecyclerView.NO_POSITION (-1). The
                // range is then -1..-1, findViewByPosition(-1) yields null, and the loop skips it.
                for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                    val topicView = mLayoutManager.findViewByPosition(i)?.findViewById<RelativeLayout>(R.id.topic_view) ?: continue
                    // rawX/rawY and getLocationOnScreen are both screen coordinates, so no offset
                    // conversion is needed.
                    if (isPointInside(topicView, event.rawX.toInt(), event.rawY.toInt())) {
                        val topicClickEvent = TrackEvent(3700, 4)
                        // The position is the adapter index, e.g. "2" for the third card.
                        topicClickEvent.addProperty("pos", i.toString())

                        val topicTitle = mData?.get(i)?.title
                        // The tracked name has one surrounding pair of hashes removed, e.g. "#AI#"
                        // becomes "AI". The intent extra below keeps the raw title.
                        topicClickEvent.addProperty("topic_name", stripHashes(topicTitle))
                        EventManager.getInstance().report(topicClickEvent)
                        val intent = Intent(context, TopicWordActivity::class.java)
                        intent.putExtra("extra_tag", mData?.get(i)?.title)
                        context.startActivity(intent)
                        // Only the first card containing the point is handled.
                        break
                    }
                }
                return true
            }
        })
        // Opens the same search screen as the over-scroll gesture but reports a different event.
        mHotTopicAllView.setOnClickListener {
            EventManager.getInstance().report(TrackEvent(3700, 17))
            val intent = Intent(context, TopicSearchActivity::class.java)
            intent.putExtra("extra_source", "source_more_topic")
            context.startActivity(intent)
        }
    }

    /**
     * Replaces the whole list, and the adapter rebinds everything through notifyDataSetChanged.
     */
    fun updateTopics(data: ArrayList<HotTopic>) {
        mData = data
        mAdapter.updateData(data)
    }

    private fun initLayoutManager(context: Context) {
        mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = RecyclerView.HORIZONTAL
        mRecyclerView.layoutManager = mLayoutManager
    }

    private fun initAdapter(context: Context) {
        mAdapter = HotTopicAdapter(context)
        mRecyclerView.adapter = mAdapter
        // Disabling nested scrolling keeps horizontal drags in this list from being passed up to a
        // scrolling parent.
        mRecyclerView.isNestedScrollingEnabled = false
    }

    /**
     * Requires topic.stocks to be non-empty because it reads stocks[0]. It is only called from the
     * branch of bindTopic that checks this. The background follows the topic's overall percentage,
     * not each stock's.
     */
    private fun bindStockGroup(topic: HotTopic, layout: LinearLayout) {
        layout.visibility = View.VISIBLE
        val firstStockName: TextView = layout.findViewById(R.id.first_stock_name)!!
        val firstStockPercentage: TextView = layout.findViewById(R.id.first_stock_percentage)!!
        val stockDivider = layout.findViewById<View>(R.id.stock_divider)!!
        val secondStockLayout: LinearLayout = layout.findViewById(R.id.second_stock)!!
        val secondStockName: TextView = layout.findViewById(R.id.second_stock_name)!!
        val secondStockPercentage: TextView = layout.findViewById(R.id.second_stock_percentage)!!

        // A zero percentage counts as up: 0 is not below 0, so red is chosen in red-up mode and
        // green otherwise.
        val bgId = if (ColorStyleUtil.isRedUpGreenDown()) {
            if (topic.percentage < 0) {
                R.drawable.bg_hot_topic_stock_group_green
            } else {
                R.drawable.bg_hot_topic_stock_group_red
            }
        } else {
            if (topic.percentage < 0) {
                R.drawable.bg_hot_topic_stock_group_red
            } else {
                R.drawable.bg_hot_topic_stock_group_green
            }
        }
        layout.setBackgroundResource(bgId)
        val firstStock = topic.stocks[0]
        bindStock(firstStock, firstStockName, firstStockPercentage)

        // At most two stocks are shown. With three stocks the third is ignored, and with one the
        // divider and second slot are hidden.
        if (topic.stocks.size > 1) {
            stockDivider.visibility = View.VISIBLE
            secondStockLayout.visibility = View.VISIBLE
            val secondStock = topic.stocks[1]
            bindStock(secondStock, secondStockName, secondStockPercentage)
        } else {
            stockDivider.visibility = View.GONE
            secondStockLayout.visibility = View.GONE
        }
    }

    /**
     * Formats to two decimals and adds "+" only for positive values: 1.234 gives "+1.23%", -0.5
     * gives "-0.50%", 0 gives "0.00%". The text colour comes from PrivilegeConfig keyed by the
     * value.
     */
    private fun bindStock(stock: Stock, stockName: TextView, stockPercentage: TextView) {
        stockName.text = stock.name
        val percentage = String.format("%.2f%%", stock.percentage)
        stockPercentage.text = if (stock.percentage > 0) "+$percentage" else percentage
        stockPercentage.setTextColor(PrivilegeConfig.getInstance().resolveCode(stock.percentage.toDouble()))
    }

    /**
     * Strips the hashes only when the string both starts and ends with "#": "#AI#" becomes "AI",
     * while "#AI" and null are returned unchanged.
     */
    private fun stripHashes(userName: String?): String? {
        if (userName != null && userName.startsWith("#") && userName.endsWith("#")) {
            return userName.subSequence(1, userName.length - 1).toString()
        }
        return userName
    }

    /**
     * Bounds are inclusive and use measured size. A view at left 100 with width 200 accepts x from
     * 100 to 300.
     */
    private fun isPointInside(view: View?, x: Int, y: Int): Boolean {
        if (view == null) {
            return false
        }
        val goal = IntArray(2)
        view.getLocationOnScreen(goal)
        val left = goal[0]
        val top = goal[1]
        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight
        return (top <= y) && (bottom >= y) && (left <= x) && (right >= x)
    }

    /**
     * Keeps its own mData, which shadows the outer field and is set alongside it by updateTopics.
     */
    inner class HotTopicAdapter(context: Context) : RecyclerView.Adapter<HotTopicViewHolder>() {

        private val mInflater: LayoutInflater = LayoutInflater.from(this@HotTopicView.context)
        private var mData: ArrayList<HotTopic>? = null
        private val mContext: Context = context

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotTopicViewHolder {
            return createHolder(parent, viewType)
        }

        override fun getItemCount(): Int {
            // Returns 0 when the list is null or empty, so bindHolder's non-null assertions are
            // reached only with data present.
            return if (mData?.isNotEmpty() == true) mData!!.size else 0
        }

        override fun onBindViewHolder(holder: HotTopicViewHolder, position: Int) {
            bindHolder(holder, position)
        }

        fun updateData(data: ArrayList<HotTopic>) {
            mData = data
            notifyDataSetChanged()
        }

        fun createHolder(parent: ViewGroup, i: Int): HotTopicViewHolder {
            val hotTopicView = mInflater.inflate(R.layout.item_hot_topic, parent, false)
            return HotTopicViewHolder(hotTopicView)
        }

        fun bindHolder(holder: HotTopicViewHolder, position: Int) {
            // lastItem is true only for the final index, e.g. position 4 of 5.
            holder.bindTopic(mData!![position], position == mData!!.size - 1)
        }
    }

    /**
     * Inner so it can call the outer bindStockGroup. Its views are looked up once per holder with
     * non-null assertions, so item_hot_topic must contain every one of them.
     */
    inner class HotTopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mBackgroundImage: NetImageView = itemView.findViewById(R.id.topic_background_image)!!
        private val mAvgPercentage: TextView = itemView.findViewById(R.id.avg_percentage)!!
        private val mTopicTag: TextView = itemView.findViewById(R.id.topic_tag)!!
        private val mReadCount: TextView = itemView.findViewById(R.id.read_count)!!
        private val mTopicTitle: TextView = itemView.findViewById(R.id.topic_title)!!
        private val mTopicContent: TextView = itemView.findViewById(R.id.topic_content)!!
        private val mStockGroup: LinearLayout = itemView.findViewById(R.id.stock_group)!!
        private val mViewTopic: TextView = itemView.findViewById(R.id.view_topic)!!
        private val mPlaceHolder: View = itemView.findViewById(R.id.place_holder)!!

        /**
         * Holders are recycled, so each branch sets the visibility of the tag, percentage, stock
         * group and view-topic views. A branch that left one unset would show state from a
         * previous topic.
         */
        fun bindTopic(data: HotTopic, lastItem: Boolean) {
            val stocks = data.stocks
            // A null or empty stock list selects the blue card with no percentage or stocks.
            if (stocks?.isNotEmpty() == true) {
                // As in bindStockGroup, zero is treated as up.
                val isDown = data.percentage < 0
                val backgroundId = when (ColorStyleUtil.isRedUpGreenDown()) {
                    true -> if (isDown) R.attr.attr_bg_hot_topic_green else R.attr.attr_bg_hot_topic_red
                    false -> if (isDown) R.attr.attr_bg_hot_topic_red else R.attr.attr_bg_hot_topic_green
                }
                val tagBgId = when (ColorStyleUtil.isRedUpGreenDown()) {
                    true -> if (isDown) R.attr.attr_bg_hot_topic_tag_green_down else R.attr.attr_bg_hot_topic_tag_red_up
                    false -> if (isDown) R.attr.attr_bg_hot_topic_tag_red_down else R.attr.attr_bg_hot_topic_tag_green_up
                }
                mBackgroundImage.loadImageResource(ResourceUtil.getThemeResourceId(backgroundId, mBackgroundImage.context.theme))
                mTopicTag.visibility = View.INVISIBLE
                mAvgPercentage.visibility = View.VISIBLE
                mAvgPercentage.setBackgroundResource(ResourceUtil.getThemeResourceId(tagBgId, mAvgPercentage.context.theme))
                // The sign is dropped and conveyed only by the tag background: -1.5 shows "1.50%".
                val percentage = String.format("%.2f%%", Math.abs(data.percentage))
                mAvgPercentage.text = percentage
                bindStockGroup(data, mStockGroup)
                mViewTopic.visibility = View.GONE
            } else {
                val backgroundId = R.attr.attr_bg_hot_topic_blue
                mBackgroundImage.loadImageResource(ResourceUtil.getThemeResourceId(backgroundId, mBackgroundImage.context.theme))
                mAvgPercentage.visibility = View.INVISIBLE
                mTopicTag.visibility = View.VISIBLE
                mStockGroup.visibility = View.GONE
                mViewTopic.visibility = View.VISIBLE
            }
            val reason = data.reason
            // Null and empty reasons both hide the line.
            if (reason.isNullOrEmpty()) {
                mReadCount.visibility = View.GONE
            } else {
                mReadCount.visibility = View.VISIBLE
                mReadCount.text = reason
            }
            // Removes every "#", not just a surrounding pair: "#A#B#" shows "AB".
            mTopicTitle.text = data.title?.replace("#", "")
            mTopicContent.text = data.content
            // The placeholder is visible only on the last card.
            mPlaceHolder.visibility = if (lastItem) View.VISIBLE else View.GONE
        }


    }


}
