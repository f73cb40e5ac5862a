// Stands in for the accessors that the Kotlin Android Extensions plugin generated from layout
// fragment_trade_statement_list_footer.xml (the plugin is not part of this build): each id of the layout as a property
// of the Fragment showing it, looked up by id on each access.
package kotlinx.android.synthetic.main.fragment_trade_statement_list_footer

import androidx.fragment.app.Fragment
import com.sollenex.xueying.trade.R

val Fragment.statement_list_footer: android.widget.FrameLayout get() = view!!.findViewById(R.id.statement_list_footer)
