/*
 * Shows the fund statement list for the account in the intent extra by adding a
 * StatementListFragment to the container in onCreate. For paper accounts, initActionBar also shows
 * a subtitle with the account class name and icon, enlarges the title to 18dp, and hides the order
 * description button, the trade setting button and the margin header.
 */
package com.sollenex.xueying.trade

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.xueying.trade.account.model.PaperAccount
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.fragment.StatementListFragment

/**
 * 交易资金流水界面。
 */
class TradeStatementActivity : XYModuleBaseActivity(), OrderActionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_trade_activity_trade_statement)
        initActionBar()
        setTitle(getString(R.string.order_fund_statement))

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragment_container_id, StatementListFragment.newInstance(account))
        fragmentTransaction.commit()
    }

    private fun initActionBar() {
        setupActionBar()
        findViewById<View>(R.id.action_bar_back)!!.setOnClickListener { finish() }
        findViewById<TextView>(R.id.action_bar_title)!!.text = getString(R.string.order_fund_statement)

        if (account.isPtAccount()) {
            // The cast depends on isPtAccount being true only for PaperAccount instances.
            val ptAccount = account as PaperAccount

            findViewById<TextView>(R.id.action_bar_title)!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            findViewById<View>(R.id.subtitle)!!.visibility = View.VISIBLE
            (findViewById<View>(R.id.account_name) as TextView).text = ptAccount.accountClassName
            (findViewById<View>(R.id.account_icon) as ImageView).setImageResource(ptAccount.accountIconResId())

            findViewById<ImageButton>(R.id.action_bar_order_description)?.visibility = View.GONE
            findViewById<ImageButton>(R.id.action_bar_trade_setting)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.margin_header)?.visibility = View.GONE
        }
    }
    /**
     * Read from the intent on every access, so initActionBar and onCreate each fetch it
     * separately.
     */
    override val account: TradeAccount
        get() = intent.getParcelableExtra(OrderActionListener.EXTRA_ACCOUNT_VALUE)

}
