/*
 * Callback that receives the new AccountStatus whenever an account's status changes.
 */
package com.sollenex.xueying.trade.account

import com.sollenex.xueying.trade.account.model.AccountStatus

interface AccountStatusCallback {

    fun onAccountStatusChanged(status : AccountStatus)
}
