// Stands in for the accessors that the Kotlin Android Extensions plugin generated from layout
// xy_trade_activity_analysis_stock.xml (the plugin is not part of this build): each id of the layout as a property
// of the Activity showing it, looked up by id on each access.
package kotlinx.android.synthetic.main.xy_trade_activity_analysis_stock

import android.app.Activity
import com.sollenex.xueying.trade.R

val Activity.assetStockList: com.sollenex.xueying.trade.view.LoadingMoreListView get() = findViewById(R.id.assetStockList)
val Activity.stockUpdateBar: android.widget.TextView get() = findViewById(R.id.stockUpdateBar)
val Activity.action_bar_back: android.view.View get() = findViewById(R.id.action_bar_back)
val Activity.action_bar_title: android.widget.TextView get() = findViewById(R.id.action_bar_title)
val Activity.account_name: android.widget.TextView get() = findViewById(R.id.account_name)
val Activity.account_icon: android.widget.ImageView get() = findViewById(R.id.account_icon)
