/*
 * Bottom-sheet dialog that shows the full big-event list for one stock. The quote arrives in the
 * arguments under "arg_param_stock". It is passed on to a child BigEventFragment placed in
 * fl_content, along with extend mode "all" and a height cap. Two header views dismiss the sheet.
 */
package com.sollenex.android.stockmodule.stockdetail.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sollenex.android.commonui.widget.CommonBottomSheetFragment
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.fragment.BigEventFragment
import com.sollenex.android.stockmodule.util.DisplayUtils
import com.sollenex.temp.stock.StockQuote

class StockBigEventDialogFragment : CommonBottomSheetFragment() {

    private var stockQuote: StockQuote? = null

    private lateinit var bigEventFragment: BigEventFragment

    private var contentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached in contentView, so if the view is created again the same
        // view is returned instead of being inflated a second time.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.view_big_event_dialog, container, false)
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The caller must set arguments before the sheet is shown, or the !! throws;
        // StockBigEventView.openEventDialog does this.
        stockQuote = arguments!!.getParcelable("arg_param_stock")
        bigEventFragment = BigEventFragment()
        val bundle = Bundle()
        bundle.putParcelable("arg_param_stock", stockQuote)
        bundle.putString("arg_param_extend", "all")
        // The cap is 480 dp converted to pixels for the current display.
        bundle.putInt("max_height", DisplayUtils.dpToPx(context, 480f))
        bigEventFragment.arguments = bundle

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_content, bigEventFragment)
        // This commit does not throw if the host has already saved its state, so the child can
        // still be attached late.
        transaction.commitAllowingStateLoss()

        contentView?.findViewById<View>(R.id.iv_left)?.setOnClickListener {
            dismiss()
        }
        contentView?.findViewById<View>(R.id.tv_cancel)?.setOnClickListener {
            dismiss()
        }
    }

    companion object {
    }
}
