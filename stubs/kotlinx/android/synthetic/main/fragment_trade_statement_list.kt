// Stands in for the accessors that the Kotlin Android Extensions plugin generated from layout
// fragment_trade_statement_list.xml (the plugin is not part of this build): each id of the layout as a property
// of the Fragment showing it, looked up by id on each access.
package kotlinx.android.synthetic.main.fragment_trade_statement_list

import androidx.fragment.app.Fragment
import com.sollenex.xueying.trade.R

val Fragment.refreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = view!!.findViewById(R.id.refreshLayout)
val Fragment.statement_list: android.widget.ListView get() = view!!.findViewById(R.id.statement_list)
val Fragment.empty_view: android.view.View get() = view!!.findViewById(R.id.empty_view)
val Fragment.statement_filter_container: android.widget.LinearLayout get() = view!!.findViewById(R.id.statement_filter_container)
val Fragment.statement_filter_fund_type: android.view.View get() = view!!.findViewById(R.id.statement_filter_fund_type)
val Fragment.statement_filter_order_side: android.view.View get() = view!!.findViewById(R.id.statement_filter_order_side)
val Fragment.statement_filter_order_time: android.view.View get() = view!!.findViewById(R.id.statement_filter_order_time)
val Fragment.trade_history_update_bar: android.widget.TextView get() = view!!.findViewById(R.id.trade_history_update_bar)
