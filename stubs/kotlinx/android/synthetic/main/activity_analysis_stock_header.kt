// Stands in for the accessors that the Kotlin Android Extensions plugin generated from layout
// activity_analysis_stock_header.xml (the plugin is not part of this build): each id of the layout as a property
// of the Activity showing it, looked up by id on each access.
package kotlinx.android.synthetic.main.activity_analysis_stock_header

import android.app.Activity
import com.sollenex.xueying.trade.R

val Activity.assetStockName: android.widget.TextView get() = findViewById(R.id.assetStockName)
val Activity.assetStockSymbol: android.widget.TextView get() = findViewById(R.id.assetStockSymbol)
val Activity.assetGainLoss: android.widget.TextView get() = findViewById(R.id.assetGainLoss)
val Activity.assetStockTotalPnl: android.widget.TextView get() = findViewById(R.id.assetStockTotalPnl)
val Activity.assetStockUnrealizedPnl: android.widget.TextView get() = findViewById(R.id.assetStockUnrealizedPnl)
val Activity.assetStockRealizedPnl: android.widget.TextView get() = findViewById(R.id.assetStockRealizedPnl)
val Activity.assetStockDays: android.widget.TextView get() = findViewById(R.id.assetStockDays)
val Activity.assetStockTransactions: android.widget.TextView get() = findViewById(R.id.assetStockTransactions)
