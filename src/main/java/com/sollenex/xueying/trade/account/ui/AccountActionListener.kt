/*
 * Callbacks the account list raises for a row tap, a row long press and the add-account footer.
 */
package com.sollenex.xueying.trade.account.ui

import com.sollenex.xueying.trade.account.model.XidSession

interface AccountActionListener {
    fun onAccountClick(session: XidSession)

    fun onAddAccount()

    fun onAccountLongClick(session: XidSession): Boolean
}
