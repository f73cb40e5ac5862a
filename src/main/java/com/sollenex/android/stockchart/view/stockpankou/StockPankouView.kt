/*
 * Hosts three tab labels above a content frame and shows one manager's view at a time, chosen by
 * tab click or restored from a stored integer (0, 1 or 2). Each constructor inflates the layout,
 * creates all three managers and wires the click handlers, but no tab is shown until
 * setShowLv2LargeAndPrice or a click runs. Every switch follows the same order: restyle the tabs,
 * pause all managers, hand the current stock to the chosen one, resume it, then swap its view into
 * the frame. The host calls registerEventBus and unregisterEventBus to resume or pause the shown
 * manager and to attach or detach the first manager's view from the default EventBus.
 */
package com.sollenex.android.stockchart.view.stockpankou

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.stockchart.R
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.util.StorageHelper
import com.sollenex.android.stockchart.view.stockpankou.manager.BaseViewManager
import com.sollenex.android.stockchart.view.stockpankou.manager.LargeOrderViewManager
import com.sollenex.android.stockchart.view.stockpankou.manager.PankouViewManager
import com.sollenex.android.stockchart.view.stockpankou.manager.PricePointsViewManager
import org.greenrobot.eventbus.EventBus

class StockPankouView : FrameLayout {

    //pan kou view
    private lateinit var stockLayout : LinearLayout
    private lateinit var contentLayout : FrameLayout
    private lateinit var wudangTextView : TextView
    private lateinit var largeOrderTextView : TextView
    private lateinit var pricePointsTextView : TextView

    /**
     * Manager whose view is in contentLayout; it stays null until a tab is first chosen, so an
     * earlier registerEventBus resumes nothing.
     */
    private var currentManager : BaseViewManager? = null
    private var panKouViewManager : PankouViewManager? = null
    private var largeOrderViewManager : LargeOrderViewManager? = null
    private var pricePointsViewManager : PricePointsViewManager? = null

    /**
     * Cached so that whichever manager a later tab switch picks gets the latest stock.
     */
    private var stock: ChartStock? = null

    private var preferences: StorageHelper? = null
    private var listener: StockPankouListener? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(context)
    }

    /**
     * The !! calls in these getters succeed once construction finishes, because every constructor
     * runs initViews.
     */
    fun getPanKouViewManager(): PankouViewManager {
        return panKouViewManager!!
    }

    fun getLargeOrderViewManager(): LargeOrderViewManager{
        return largeOrderViewManager!!
    }

    fun getPricePointsViewManagerr() : PricePointsViewManager {
        return pricePointsViewManager!!
    }

    fun initViews(context: Context) {
        View.inflate(context, R.layout.stock_pankou_view, this)

        stockLayout = findViewById<LinearLayout>(R.id.ll_stock)!!
        contentLayout = findViewById<FrameLayout>(R.id.fl_content)!!
        wudangTextView = findViewById<TextView>(R.id.tv_wudang)!!
        largeOrderTextView = findViewById<TextView>(R.id.tv_large_order)!!
        pricePointsTextView = findViewById<TextView>(R.id.tv_price_points)!!

        panKouViewManager = PankouViewManager(context)
        largeOrderViewManager = LargeOrderViewManager(context)
        pricePointsViewManager = PricePointsViewManager(context)

        preferences = StorageHelper.getInstance(context.applicationContext)

        bindTabClickListeners()

    }

    /**
     * Reads the saved tab, but honours 1 or 2 only while stockLayout is visible. For example, if 2
     * is saved and stockLayout is GONE, the first tab is shown and the stored 2 is kept, so
     * showing the layout again brings the price points tab back.
     */
    private fun restoreSelectedTab() {
        // Pausing every manager first ensures that none of the previously shown managers keeps
        // running alongside the new one.
        pauseManagers()
        val changeState = preferences?.getInt("stock_pan_kou_change_state", 0)
        if (changeState == 1 && stockLayout.visibility == View.VISIBLE){
            setDefaultState(largeOrderTextView)
            currentManager = largeOrderViewManager
            largeOrderViewManager?.setStock(stock)
            largeOrderViewManager?.onResume()
            setRLContentChildView(largeOrderViewManager?.viewPanKou)
        } else if (changeState == 2 && stockLayout.visibility == View.VISIBLE){
            setDefaultState(pricePointsTextView)
            currentManager = pricePointsViewManager
            pricePointsViewManager?.setStock(stock)
            pricePointsViewManager?.onResume()
            setRLContentChildView(pricePointsViewManager?.viewPanKou)
        } else {
            setDefaultState(wudangTextView)
            currentManager = panKouViewManager
            panKouViewManager?.setStock(stock)
            panKouViewManager?.onResume()
            setRLContentChildView(panKouViewManager?.viewPanKou)
        }
    }

    /**
     * Showing or hiding stockLayout changes which saved tabs may be restored, so the shown tab is
     * re-evaluated on every call.
     */
    fun setShowLv2LargeAndPrice(isShow: Boolean) {
        if (isShow) {
            stockLayout.visibility = View.VISIBLE
        } else {
            stockLayout.visibility = View.GONE
        }
        restoreSelectedTab()
    }


    /**
     * The three handlers differ only in the manager they pick, the enum passed to the listener,
     * and the integer saved under the same key that restoreSelectedTab reads.
     */
    private fun bindTabClickListeners() {
        wudangTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setDefaultState(v)
                pauseManagers()
                currentManager = panKouViewManager
                panKouViewManager?.setStock(stock)
                panKouViewManager?.onResume()
                setRLContentChildView(panKouViewManager?.viewPanKou)
                listener?.onTabClick(v,StockPankouEnum.WUDANG)
                // Saved after the switch, so the next restoreSelectedTab reopens this tab.
                preferences?.putInt("stock_pan_kou_change_state", 0)
            }
        })

        largeOrderTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setDefaultState(v)
                pauseManagers()
                currentManager = largeOrderViewManager
                largeOrderViewManager?.setStock(stock)
                largeOrderViewManager?.onResume()
                setRLContentChildView(largeOrderViewManager?.viewPanKou)
                listener?.onTabClick(v,StockPankouEnum.LARGEORDER)
                preferences?.putInt("stock_pan_kou_change_state", 1)
            }
        })

        pricePointsTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setDefaultState(v)
                pauseManagers()
                currentManager = pricePointsViewManager
                pricePointsViewManager?.setStock(stock)
                pricePointsViewManager?.onResume()
                setRLContentChildView(pricePointsViewManager?.viewPanKou)
                listener?.onTabClick(v,StockPankouEnum.PRICEPOINTS)
                preferences?.putInt("stock_pan_kou_change_state", 2)
            }
        })
    }

    /**
     * Pauses all three managers whatever is shown; the shown manager is resumed afterwards where a
     * view is switched in or registerEventBus runs.
     */
    fun pauseManagers() {
        panKouViewManager?.onPause()
        largeOrderViewManager?.onPause()
        pricePointsViewManager?.onPause()
    }

    private fun setRLContentChildView(view: View?) {
        // Clearing first keeps exactly one manager view in the frame, which is then stretched to
        // fill it.
        contentLayout.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentLayout?.addView(view, layoutParams)
    }

    /**
     * Resets the selected state and bold face of all three labels, then marks only the given one.
     * The argument has to be a TextView for the final cast to succeed.
     */
    private fun setDefaultState(defaultTab: View?) {
        wudangTextView.setSelected(false)
        largeOrderTextView.setSelected(false)
        pricePointsTextView.setSelected(false)
        defaultTab?.setSelected(true)
        wudangTextView.setTypeface(null, Typeface.NORMAL)
        largeOrderTextView.setTypeface(null, Typeface.NORMAL)
        pricePointsTextView.setTypeface(null, Typeface.NORMAL)
        (defaultTab as TextView).setTypeface(null, Typeface.BOLD)
    }

    /**
     * Pushes the stock to every manager, not only the shown one, so the other tabs hold it too.
     */
    fun setStock(stock: ChartStock){
        this.stock = stock
        panKouViewManager?.setStock(this.stock)
        largeOrderViewManager?.setStock(this.stock)
        pricePointsViewManager?.setStock(this.stock)
    }

    fun setOnTabClickLinistener(listener: StockPankouListener){
        this.listener = listener
    }

    /**
     * Only the first manager's view is put on the bus. The isRegistered check is needed because
     * EventBus throws when the same subscriber is registered twice, and this method can be called
     * repeatedly.
     */
    fun registerEventBus(){
        currentManager?.onResume()
        if (panKouViewManager?.viewPanKou != null){
            val eventBus = EventBus.getDefault()
            if (!eventBus.isRegistered(panKouViewManager?.viewPanKou)) {
                val eventBus = EventBus.getDefault()
                eventBus.register(panKouViewManager?.viewPanKou)
            }
        }
    }

    /**
     * Pauses every manager before detaching the first manager's view from the bus.
     */
    fun unregisterEventBus() {
        pauseManagers()
        if (panKouViewManager?.viewPanKou != null) {
            val eventBus = EventBus.getDefault()
            eventBus.unregister(panKouViewManager?.viewPanKou)
        }
    }


}
