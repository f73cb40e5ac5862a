/*
 * Shows a two-column grid of up to six stocks fetched from the "hot_1h" ranking, each with a check
 * mark that starts ticked, and adds the ticked ones to the portfolio in one request. onViewCreated
 * wires the views, fetches the ranking and binds the quote service. applyHotStocks pads or trims
 * the response to six entries in beanList and then starts polling quotes through
 * HeartbeatController. Live QuoteUpdateEvent posts patch the percent values in beanList. beanList
 * and selectList are matched by index, and polling is started or stopped as the fragment becomes
 * visible, resumes, hides or stops.
 */
package com.sollenex.android.stockmodule.portfolio.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockEventReporter
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.android.stockmodule.common.ui.fragment.BaseLazyFragment
import com.sollenex.android.stockmodule.model.ResultBean
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteTextFormatter
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.util.RecyclerDecorations
import com.sollenex.gear.common.PayloadBinder
import com.sollenex.gear.common.event.EventTag
import com.sollenex.stock.cache.StockCache
import com.sollenex.temp.stock.HeartbeatController
import com.sollenex.temp.stock.MessageChannel
import com.sollenex.temp.stock.QuoteRequestParams
import com.sollenex.temp.stock.QuoteSnapshot
import com.sollenex.temp.stock.QuoteUpdateEvent
import com.sollenex.temp.stock.QuoteUpdateHours
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.TradeDetailLoader
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import com.sollenex.privilege.model.UserPrivilegeManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StockPortfolioItemEmptyRecommendFragment : BaseLazyFragment(), LifecycleObserver {
    private lateinit var recyclerView: RecyclerView
    private var subscribeButton: TextView? = null

    /**
     * Sets the grid size in three places: the fetch page size, the padding target, and the
     * adapter's item count.
     */
    private val maxItems = 6
    private val beanList = arrayListOf<TopListQuote>()
    /**
     * Holds one tick flag per grid slot at the same index as in beanList. initArguments fills it
     * with maxItems true values, and nothing ever removes entries.
     */
    private val selectList = arrayListOf<Boolean>()
    private val adapter = ItemAdapter()

    private var quoteService: MessageChannel? = null
    private var serviceBound = false
    /**
     * A null params on this controller means polling is off. startQuotePolling uses that as its
     * guard, so repeated start calls do not rebuild the request.
     */
    private val quoteController = HeartbeatController(TradeDetailLoader(2000L))

    override fun onDestroyView() {
        super.onDestroyView()
        // Unbinds only if bindService was actually issued, because unbinding a connection that was
        // never bound makes Android throw IllegalArgumentException.
        if (serviceBound) {
            context?.unbindService(serviceConnection)
            serviceBound = false
        }
        lifecycle.removeObserver(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.stock_portfolio_item_empty_recommend
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
        loadHotStocks()
        bindQuoteService()
        // The view can be created again for the same instance, while unregistering happens only in
        // onDestroy, so registering twice must be avoided; EventBus throws if a subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        lifecycle.addObserver(this)
    }

    private fun bindQuoteService() {
        // Binding is skipped when there is no context or no launch intent, and serviceBound then
        // stays false, so onDestroyView does not unbind.
        if (context != null && AppRouter.getLaunchIntent() != null) {
            context!!.bindService(AppRouter.getLaunchIntent(), serviceConnection, Context.BIND_AUTO_CREATE)
            serviceBound = true
        }
    }

    /**
     * Clearing params as well as stopping lets the next startQuotePolling rebuild the symbol list
     * from the current beanList.
     */
    fun stopQuotePolling() {
        quoteController.stop()
        quoteController.params = null
    }

    fun startQuotePolling() {
        // Runs only once stocks are loaded and polling is off. Privileged-type symbols are added
        // only for privileged users. For example, with six entries, two of privileged types and a
        // user without privilege, four symbols are requested.
        if (beanList.isNotEmpty() && quoteController.params == null) {
            val list = arrayListOf<QuoteRequestParams.SymbolItem>()
            beanList.forEach { item ->
                if (StockUtils.isPrivilegedType(item.type)) {
                    if (UserPrivilegeManager.getInstance().isPrivileged()) {
                        list.add(QuoteRequestParams.SymbolItem(item.symbol, item.type))
                    }
                } else {
                    list.add(QuoteRequestParams.SymbolItem(item.symbol, item.type))
                }
            }
            val quoteParams = QuoteRequestParams(list, -1)
            quoteController.params = quoteParams
            quoteController.start()
        }
    }

    /**
     * Any EventTag post, whatever its content, ticks every slot again and refetches the ranking.
     */
    @Subscribe
    fun colorChange(eventTab: EventTag) {
        selectAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs from onViewCreated before any data arrives, so the final updateSubmitButton leaves the
     * button disabled until applyHotStocks or the error path calls it again.
     */
    override fun loadData() {
        subscribeButton = view?.findViewById(R.id.subscribe)
        subscribeButton?.setOnClickListener {
            submitFollow()
        }
        findView(R.id.see_all)?.setOnClickListener {
            openQuoteCenter()
        }
        findView(R.id.search)?.setOnClickListener {
            openSearch()
        }
        recyclerView = findView(R.id.recycler_view) as RecyclerView
        // Two columns with 12dp spacing, so six items give three rows.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.addItemDecoration(RecyclerDecorations.GridSpacingDecoration(0, DisplayUtils.dipToPxInt(12f), 2))
        recyclerView.adapter = adapter
        updateSubmitButton()
    }

    override fun initArguments() {
        // Adds maxItems flags, so every slot starts ticked.
        for (i in 1..maxItems) {
            selectList.add(true)
        }
    }

    private fun toggleSelect(position: Int, imageView: ImageView) {
        // Out-of-range positions change nothing, but the button state is still refreshed.
        if (position < selectList.size) {
            selectList[position] = !selectList[position]
            setSelectIcon(imageView, selectList[position])
        }
        updateSubmitButton()
    }

    private fun setSelectIcon(imageView: ImageView, select: Boolean) {
        if (select) {
            imageView.setImageResource(R.drawable.portfolio_recommend_item_selected)
        } else {
            // Only the unticked icon has day and night variants; the ticked icon is the same in
            // both modes.
            if (ThemeManager.getInstance().isNightModeLegacy(context)) {
                imageView.setImageResource(R.drawable.portfolio_recommend_item_unselected_night)
            } else {
                imageView.setImageResource(R.drawable.portfolio_recommend_item_unselected_day)
            }
        }
    }

    private fun updateSubmitButton() {
        // Padded placeholder entries count as content here, so after a failed fetch the six
        // placeholders still leave the button enabled while any slot is ticked.
        if (countSelected() > 0 && beanList.size > 0) {
            subscribeButton?.isEnabled = true
            subscribeButton?.alpha = 1f
            subscribeButton?.setBackgroundResource(R.drawable.shape_blue_lv3_radius_max)
        } else {
            subscribeButton?.isEnabled = false
            subscribeButton?.alpha = 0.3f
            subscribeButton?.setBackgroundResource(R.drawable.shape_blue_lv3_alpha50_radius_max)
        }
    }

    private fun submitFollow() {
        // Nothing is sent when no slot is ticked.
        if (selectList.isEmpty()) {
            return
        }
        val symbols = getSelectedSymbols()
        if (symbols.isEmpty()) {
            return
        }

        // Only a non-null result with isData true switches to the custom group, shows the toast
        // and reports each added stock; an error response does nothing.
        StockClientManager.instance().basicApi.addStocksToPortfolioResult(symbols, 1, object : ResponseListener<ResultBean<*>> {
            override fun onResponse(result: ResultBean<*>?) {
                if (result != null
                        && result.isData
                ) {
                    openCustomGroup()
                    activity?.let { SNBNoticeManager.showToast(it, 3, getString(R.string.ok_follow_success)) }
                    reportSelectedStocks()
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
            }
        })
        // These run right after the request is sent, not in its callback, so the count event and
        // the preference flag are written whether or not the add succeeds.
        val event = TrackEvent(1200, 29).apply {
            addProperty("count", countSelected().toString())
        }
        EventFacade.report(event)
        StockPreferences.getStockNameStorage().putBoolean("timeline_new_user_add_stock", true)
    }

    private fun openCustomGroup() {
        // Broadcasts locally with portfolio category 1, then calls initView on the parent if it is
        // a BaseLazyFragment.
        val intent = Intent("com.sollenex.android.action.CUSTOM_STOCK_GROUP")
        intent.putExtra("extra_portfolio_category", 1)
        context?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
            val parent = parentFragment
            if (parent is BaseLazyFragment) {
                parent.initView()
            }
        }
    }

    /**
     * Builds a compact array in grid order that is sized by countSelected. For example, flags
     * [T,F,T,T,F,F] over six stocks give the symbols at positions 0, 2 and 3. The loop assumes
     * selectList is at least as long as beanList, which holds while both have maxItems entries.
     */
    private fun getSelectedSymbols(): Array<String> {
        if (beanList.isEmpty()) {
            return arrayOf()
        }
        val array = Array(countSelected()) {
            ""
        }
        if (array.isEmpty()) {
            return array
        }
        var index = 0
        for (i in 0 until beanList.size) {
            if (selectList[i]) {
                array[index++] = beanList[i].symbol
            }
        }
        return array
    }

    /**
     * Uses the same walk as getSelectedSymbols, so types[i] belongs to symbols[i]. Entries can be
     * null where a bean has no type.
     */
    private fun getSelectedTypes(): Array<Int?> {
        if (beanList.isEmpty()) {
            return arrayOfNulls(0)
        }
        val types = arrayOfNulls<Int>(countSelected())
        if (types.isEmpty()) {
            return types
        }
        var index = 0
        for (i in 0 until beanList.size) {
            if (selectList[i]) {
                types[index++] = beanList[i].type
            }
        }
        return types
    }

    private fun countSelected(): Int {
        var count = 0
        selectList.forEach {
            if (it) {
                count++
            }
        }
        return count
    }

    private fun openQuoteCenter() {
        context?.let {
            // The tracking event is sent only when a context is present to launch the list screen.
            QuoteCenterHotStockListActivity.launch(it, "SOURCE_PORTFOLIO_RECOMMEND")
            EventFacade.report(TrackEvent(1200, 42))
        }
    }

    private fun openSearch() {
        val bundle = Bundle()
        // Tags the search screen with the page it was opened from and plays the pop-in transition
        // over this activity.
        bundle.putString("extra_from_page", "otl")
        DefaultUrlOpener.open(context!!, "/u_search", bundle)
        activity!!.overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out)
        EventFacade.report(TrackEvent(1200, 31))
    }

    private fun openStockDetail(position: Int) {
        // Taps on grid slots that beanList has not filled yet are ignored.
        if (position >= beanList.size) {
            return
        }
        // Caches the whole list of shown stocks together with the tapped index before opening the
        // detail screen.
        StockCache.getInstance().setStocks(buildStockList(), position)
        val intent = Intent(context, StockDetailActivity::class.java)
        intent.putExtra("extra_come_from_type", "020801")
        startActivity(intent)
        EventFacade.report(TrackEvent(1200, 30).apply {
            addProperty("symbol", beanList[position].symbol)
        })
    }

    private fun buildStockList(): ArrayList<Stock> {
        val list = arrayListOf<Stock>()
        beanList.forEach {
            list.add(Stock(it.name, it.symbol))
        }
        return list
    }

    private fun selectAll() {
        // Resets every flag to true; the grid is redrawn only when the new fetch calls back.
        selectList.forEachIndexed { index, _ ->
            selectList[index] = true
        }
        loadHotStocks()
    }

    private fun loadHotStocks() {
        // Stops polling first so that params is cleared and applyHotStocks can start a fresh
        // request for the new symbols.
        stopQuotePolling()
        StockClientManager.instance().basicApi.screenStockQuotesByOrder("hot_1h", null, null, "desc", "desc", 1, maxItems, object : ResponseListener<ArrayList<TopListQuote>> {
            override fun onResponse(response: ArrayList<TopListQuote>) {
                applyHotStocks(response)
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                // On failure the list is padded with placeholders only if nothing is shown yet, so
                // the grid shows "--" cells instead of staying blank; existing data is kept.
                if (beanList.isEmpty()) {
                    padList(beanList)
                    adapter.notifyDataSetChanged()
                    updateSubmitButton()
                }
            }
        })
    }

    /**
     * Modifies the list it is given. An empty response keeps the current data if there is any,
     * otherwise it becomes six placeholders. A response of 4 gets 2 placeholders added; a response
     * of 8 has its last 2 removed.
     */
    private fun applyHotStocks(list: ArrayList<TopListQuote>) {
        if (list.isEmpty()) {
            if (beanList.isNotEmpty()) {
                return
            }
            padList(list)
        }
        if (list.size < maxItems) {
            padList(list)
        }
        while (list.size > maxItems) {
            list.removeAt(list.size - 1)
        }
        beanList.clear()
        beanList.addAll(list)
        adapter.notifyDataSetChanged()
        updateSubmitButton()
        startQuotePolling()
    }

    private fun padList(list: ArrayList<TopListQuote>) {
        while (list.size < maxItems) {
            list.add(TopListQuote())
        }
    }

    /**
     * Delivered on the main thread. Updates with a known session other than TRADING are dropped;
     * updates with null hours are applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuotecUpdate(event: QuoteUpdateEvent) {
        val quote = event.quote
        if (quote != null && quote.percent != null && quote.symbol != null) {
            if (event.hours != null && event.hours != QuoteUpdateHours.TRADING) {
                return
            }
            applyQuoteUpdate(quote)
        }
    }

    /**
     * Matches beans by symbol and redraws only when the value differs after float conversion, so
     * repeated identical ticks do not refresh the grid.
     */
    private fun applyQuoteUpdate(q1: QuoteSnapshot) {
        beanList.forEach {
            if (q1.symbol == it.symbol) {
                LogManager.d("DebugRecommend| QuotecUpdate: ${q1.symbol} - ${q1.percent}")
                if (q1.percent!!.toFloat() != it.percent?.toFloat()) {
                    LogManager.d("DebugRecommend| ${q1.symbol} - ${q1.percent!!.toDouble()}")
                    it.percent = q1.percent!!.toDouble()
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Polling follows visibility: onVisible and onResume start it, onInvisible and onStop stop it.
     */
    override fun onVisible() {
        super.onVisible()
        startQuotePolling()
    }

    override fun onInvisible() {
        super.onInvisible()

        stopQuotePolling()
    }

    override fun onResume() {
        super.onResume()
        startQuotePolling()
    }

    override fun onStop() {
        super.onStop()
        stopQuotePolling()
    }

    /**
     * Observes the fragment's own lifecycle (registered in onViewCreated), so this runs on ON_STOP
     * in addition to the onStop override.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop(owner: LifecycleOwner) {
        stopQuotePolling()
    }

    override fun initView() {
    }

    /**
     * Always reports maxItems rows. Rows beyond beanList keep their inflated layout, because
     * onBindViewHolder returns before setting anything.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.stock_portfolio_item_empty_recommend_item, parent, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            if (position >= beanList.size) {
                return
            }
            val data = beanList[position]

            if (TextUtils.isEmpty(data.name)) {
                holder.nameTextView.text = "--"
            } else {
                holder.nameTextView.text = data.name
            }

            // Sets the signed percent text, then colours it from the percent field under the
            // current PrivilegeConfig.
            QuoteTextFormatter.run { holder.percentTextView.setSignedPercent(data.percent) }
            QuoteTextFormatter.bindTopListColor(holder.percentTextView, PrivilegeConfig.instance(), data, "percent")

            // Appends the "热度" label and colours only the number. For example, a formatted value
            // of "12.35" colours characters 0 to 4 with blu_level3.
            if (data.value == null) {
                holder.valueTextView.text = "--"
            } else {
                val value: String = QuoteTextFormatter.run { data.value!!.formatNumber(2) }
                holder.valueTextView.text = "$value 热度"

                val span = SpannableString(holder.valueTextView.text)
                span.setSpan(ForegroundColorSpan(ResourceUtil.getColor(R.color.blu_level3)), 0, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.valueTextView.text = span
            }

            setSelectIcon(holder.selectImageView, selectList[position])

            // Both listeners capture the position at bind time, and the row relies on the next
            // notifyDataSetChanged to rebind them.
            holder.itemView.setOnClickListener {
                openStockDetail(position)
            }

            holder.selectImageView.setOnClickListener {
                toggleSelect(position, holder.selectImageView)
            }
        }

        override fun getItemCount(): Int {
            return maxItems
        }
    }

    /**
     * The non-null assertions require the item layout to contain all four ids; binding crashes
     * otherwise.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById<TextView>(R.id.name)!!
        val percentTextView: TextView = itemView.findViewById<TextView>(R.id.percent)!!
        val valueTextView: TextView = itemView.findViewById<TextView>(R.id.value)!!
        val selectImageView: ImageView = itemView.findViewById<ImageView>(R.id.select)!!
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            quoteService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Accepts only a PayloadBinder whose payload is a MessageChannel. It calls close on
            // that channel, then hands it to the quote controller.
            if (service is PayloadBinder<*>) {
                val payload = service.payload
                if (payload is MessageChannel) {
                    quoteService = payload
                    quoteService?.close()
                    quoteController.bindConnection(quoteService)
                }
            }
        }
    }

    private fun reportSelectedStocks() {
        // Reports each selected symbol with code "0401" together with its type. Entries whose type
        // is null are skipped, and index i lines up across both arrays.
        if (selectList.isNotEmpty()) {
            val symbols = getSelectedSymbols()
            if (symbols.isNotEmpty()) {
                val types = getSelectedTypes()
                if (types.isNotEmpty()) {
                    val symbols = getSelectedSymbols()
                    val types = getSelectedTypes()
                    for (i in symbols.indices) {
                        val type = types[i]
                        if (type != null) {
                            StockEventReporter.reportStockEvent(symbols[i], type, "0401")
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments; initArguments builds the selection state itself.
         */
        fun newInstance(): StockPortfolioItemEmptyRecommendFragment {
            return StockPortfolioItemEmptyRecommendFragment()
        }
    }
}
