package com.sollenex.xueying.trade.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.sollenex.xueying.trade.OrderActionListener
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.adapter.TrustDeedAdapter
import com.sollenex.xueying.trade.model.TrustDeed

/**
 * The order page's list of today's orders (trust deeds), shown from the bottom of the screen. The
 * order page seeds it with the deeds its presenter holds and hands it every reload.
 */
class OrderListBottomFragment : DialogFragment() {

    object Factory {
        @JvmStatic
        fun create(account: TradeAccount): OrderListBottomFragment {
            val fragment = OrderListBottomFragment()
            val args = Bundle()
            args.putParcelable(OrderActionListener.EXTRA_ACCOUNT_VALUE, account)
            fragment.arguments = args
            return fragment
        }
    }

    private var deeds: List<TrustDeed>? = null
    private var adapter: TrustDeedAdapter? = null

    /** Deeds given before the list is built are kept and shown when it is. */
    fun setTrustDeeds(list: List<TrustDeed>?) {
        deeds = list
        adapter?.setDeeds(list)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val account = requireArguments().getParcelable<TradeAccount>(OrderActionListener.EXTRA_ACCOUNT_VALUE)
        adapter = TrustDeedAdapter(requireContext(), account)
        adapter?.setDeeds(deeds)
        val listView = ListView(requireContext())
        listView.adapter = adapter
        return listView
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
