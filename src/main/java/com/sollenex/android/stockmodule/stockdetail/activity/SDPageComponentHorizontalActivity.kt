/*
 * Shows a stock's top-list fragment full screen in landscape, built from a quote, order and
 * orderBy passed as intent extras under the keys below. On a fresh start it creates the fragment
 * and adds it to the container. After recreation it takes back the instance the fragment manager
 * restored. A debounced tap on the rotate icon simply finishes the activity.
 */
package com.sollenex.android.stockmodule.stockdetail.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.sollenex.stock.StockModuleBaseActivity
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.StockTopListFragment
import com.sollenex.temp.stock.StockQuote

class SDPageComponentHorizontalActivity : StockModuleBaseActivity() {

    /**
     * Set in onCreate, either to the new instance or to the restored one; it stays null if the
     * container holds another fragment type.
     */
    private var subpageFragment: StockTopListFragment? = null

    companion object {
        const val KEY_QUOTE = "KEY_QUOTE"
        const val KEY_ORDER = "KEY_ORDER"
        const val KEY_ORDER_BY = "KEY_ORDER_BY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature and fullscreen flags are applied before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        setContentView(R.layout.activity_sdpage_component_horizontal)

        val quote = intent.getParcelableExtra<StockQuote>(KEY_QUOTE)
        val order = intent.getStringExtra(KEY_ORDER)
        val orderBy = intent.getStringExtra(KEY_ORDER_BY)

        // The fragment is only added on a fresh start; after recreation the fragment manager has
        // already restored it, so adding again would stack a duplicate in the container.
        if (savedInstanceState == null) {
            subpageFragment = StockTopListFragment.newInstance(quote, order, orderBy)
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, subpageFragment!!).commit()
        } else {
            subpageFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? StockTopListFragment
        }

        findViewById<View>(R.id.turn_to_portrait_image)!!.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Reports false to the base class's swipe-back hook for this screen.
     */
    override fun shouldSwipeBack() = false
}
