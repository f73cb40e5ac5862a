/*
 * Lists the stored trading accounts and lets the user switch to one, delete one or add one.
 * Clicks, long clicks and the add action in AccountListAdapter call back into switchAccount,
 * confirmDelete and startAddAccount. Switching fetches a fresh session by sessionId. A result with
 * accessRights 0, or an error, opens AccountLoginActivity prefilled with that account; any other
 * result is activated, persisted, and the app returns to the main screen. The mAccountChanged flag
 * is seeded from the KEY extra and set after a RESULT_OK result, and it decides whether Back
 * reopens the main screen or just closes.
 */
package com.sollenex.xueying.trade.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.api.AccountApi as AccountRepository
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.account.storage.AccountHistoryStore
import com.sollenex.xueying.trade.account.ui.AccountActionListener
import com.sollenex.xueying.trade.account.ui.AccountListAdapter
import com.sollenex.xueying.trade.base.XYModuleBaseActivity

/**
 * 交易-账号管理
 */
class AccountManageActivity : XYModuleBaseActivity() {

    private lateinit var adapter: AccountListAdapter

    /**
     * When true, Back goes through returnToMain instead of the default handling, so the main
     * screen is reopened with the notification extra.
     */
    private var mAccountChanged = false

    companion object {
        /**
         * Intent extra read in onCreate; a caller passing true makes Back route through
         * returnToMain even if nothing changes on this screen.
         */
        val KEY = "extra_is_add_account_success"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.xy_trade_activity_manage_account)

        mAccountChanged = intent.getBooleanExtra(KEY, false)

        title = getString(R.string.account_switch_title)

        findViewById<RecyclerView>(R.id.xid_list)!!.layoutManager = LinearLayoutManager(this)
        // The adapter gets the list loaded from AccountHistoryStore, and later code clears and
        // refills adapter.sessions in place.
        adapter = AccountListAdapter(this, AccountHistoryStore.loadAccounts(), object : AccountActionListener {

            override fun onAccountClick(session: XidSession) {
                switchAccount(session)
            }

            // Returning true marks the long click as handled.
            override fun onAccountLongClick(session: XidSession): Boolean {
                confirmDelete(session)
                return true
            }

            override fun onAddAccount() {
                startAddAccount()
            }

        })

        findViewById<RecyclerView>(R.id.xid_list)!!.adapter = adapter

        adapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        if (mAccountChanged) {
            returnToMain()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * RESULT_OK with any request code reloads the whole list from the store and marks the accounts
     * as changed; other results leave the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            adapter.sessions.clear()
            adapter.sessions.addAll(AccountHistoryStore.loadAccounts())
            adapter.notifyDataSetChanged()
            mAccountChanged = true
        }
    }

    private fun confirmDelete(session: XidSession) {
        // The active account, matched by xid against AccountManager, can't be deleted; a toast is
        // shown and no dialog opens.
        if (session.xid == AccountManager.getInstance().xid) {
            ErrorNotifier.showToast("不能删除当前账号")
            return
        }
        val phoneNumber: String
        // The dialog names the mobile area code and number when the profile has a mobile, for
        // example 86 and 5550100 give "删除账号86 - 5550100"; otherwise it names the trade id, or
        // nothing if that is null too.
        phoneNumber = if (session.getUserProfile()?.mobile != null) {
            "删除账号" + session.getUserProfile()?.mobile?.areaCode + " - " + session.getUserProfile()?.mobile?.number
        } else {
            "删除账号" + (session.getFdTradeId() ?: "")
        }

        val dialog = CommonDialog.createWithListener(this, object : CommonDialog.OnItemClickListener {
            override fun click(dialog: CommonDialog, which: Int) {
                // 2 is the right-hand (confirm) button
                if (which == 2) {
                    // After removal the list is rebuilt from the store, not edited item by item,
                    // so it shows exactly what the store holds.
                    AccountHistoryStore.removeAccount(session)
                    adapter.sessions.clear()
                    adapter.sessions.addAll(AccountHistoryStore.loadAccounts())
                    adapter.notifyDataSetChanged()
                }
            }
        })
                .setContent(phoneNumber)
                .setLeftButton(getString(R.string.cancel))
                .setRightButton(getString(R.string.confirm))

        dialog.contentText?.apply {
            textSize = 18f
        }

        dialog.show()
    }

    private fun switchAccount(session: XidSession) {
        // Tapping the current account does nothing, and no loading dialog appears.
        if (session.xid == AccountManager.getInstance().xid) {
            return
        }

        showLoadingDialog(getString(R.string.account_switch_ongoing))

        // The stored session is still used on failure, because its trade id or mobile prefills the
        // login screen.
        AccountRepository.getInstance().getSession(session.sessionId,
                object : HostBoundListener<XidSession>(this) {

            override fun onResponse(result: XidSession) {
                // An accessRights of 0 is handled the same way as an error response.
                if (result.accessRights == 0) {
                    onSwitchFailed(session)
                } else {
                    onSwitchSucceeded(result)
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                onSwitchFailed(session)
            }
        })
    }

    private fun onSwitchFailed(session: XidSession) {
        hideLoading()

        ErrorNotifier.showToast(getString(R.string.account_switch_fail))

        val intent = Intent(this, AccountLoginActivity::class.java)
        intent.putExtra("extra_is_add_account", true)
        val fdTradeId = session.getFdTradeId()
        // A non-empty trade id opens login in mode 1002 with that id; otherwise mode 1000 gets the
        // mobile number and area code, either of which may be null.
        if (!TextUtils.isEmpty(fdTradeId)) {
            intent.putExtra("extra_mode", 1002)
            intent.putExtra("extra_account", fdTradeId)
        } else {
            intent.putExtra("extra_mode", 1000)
            val userProfile = session.getUserProfile()
            intent.putExtra("extra_account", userProfile?.mobile?.number)
            intent.putExtra("extra_account_area_code", userProfile?.mobile?.areaCode)
        }
        startActivity(intent)
    }

    private fun onSwitchSucceeded(session: XidSession) {
        hideLoading()

        // The fetched session is activated before the history is persisted, so the saved history
        // includes the change.
        AccountHistoryStore.activateSession(session)
        AccountHistoryStore.persistAccounts()

        ErrorNotifier.showToast(getString(R.string.account_switch_success))

        adapter.notifyDataSetChanged()
        returnToMain()
    }

    private fun startAddAccount() {
        // With exactly 20 sessions listed, adding is refused with a toast.
        if (adapter.sessions.size == 20) {
            ErrorNotifier.showToast(getString(R.string.account_switch_fail_limit))
            return
        }

        val intent = Intent(this, AccountLoginActivity::class.java)
        intent.putExtra("extra_is_add_account", true)
        startActivity(intent)
    }

    /**
     * Opens the main route with FLAG_ACTIVITY_CLEAR_TOP and extra_notification 1007, then finishes
     * this activity.
     */
    private fun returnToMain() {

        val bundle = Bundle()
        bundle.putInt("extra_notification", 1007)
        DefaultUrlOpener.open(this, "/main_activity", "",
                Intent.FLAG_ACTIVITY_CLEAR_TOP, null, bundle)

        finish()
    }

}
