package com.sollenex.xueying.trade

import com.sollenex.xueying.trade.account.model.TradeAccount

/**
 * A screen that acts on orders of one trade account. The account travels between screens under
 * one extra/argument key ("extra_account_value", as OrderFullActivity writes it), whichever
 * constant name the screen uses.
 */
interface OrderActionListener {
    val account: TradeAccount

    companion object {
        const val EXTRA_ACCOUNT_VALUE = "extra_account_value"
        const val EXTRA_ACCOUNT = EXTRA_ACCOUNT_VALUE
        const val KEY_TRADE_ACCOUNT = EXTRA_ACCOUNT_VALUE
        const val ARG_ACCOUNT = EXTRA_ACCOUNT_VALUE
        const val ACCOUNT_ARG = EXTRA_ACCOUNT_VALUE
    }
}
