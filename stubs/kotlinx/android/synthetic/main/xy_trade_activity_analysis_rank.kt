// Stands in for the accessors that the Kotlin Android Extensions plugin generated from layout
// xy_trade_activity_analysis_rank.xml (the plugin is not part of this build): each id of the layout as a property
// of the Activity showing it, looked up by id on each access.
package kotlinx.android.synthetic.main.xy_trade_activity_analysis_rank

import android.app.Activity
import com.sollenex.xueying.trade.R

val Activity.assetRankList: com.sollenex.xueying.trade.view.LoadingMoreListView get() = findViewById(R.id.assetRankList)
val Activity.action_bar_back: android.view.View get() = findViewById(R.id.action_bar_back)
val Activity.action_bar_title: android.widget.TextView get() = findViewById(R.id.action_bar_title)
val Activity.subtitle: android.widget.LinearLayout get() = findViewById(R.id.subtitle)
val Activity.account_name: android.widget.TextView get() = findViewById(R.id.account_name)
val Activity.account_icon: android.widget.ImageView get() = findViewById(R.id.account_icon)
val Activity.action_bar_order_description: android.widget.ImageButton get() = findViewById(R.id.action_bar_order_description)
val Activity.action_bar_trade_setting: android.widget.ImageButton get() = findViewById(R.id.action_bar_trade_setting)
val Activity.margin_header: android.widget.RelativeLayout get() = findViewById(R.id.margin_header)
