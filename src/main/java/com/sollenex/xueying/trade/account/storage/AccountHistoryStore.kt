/*
 * Keeps recent login histories per login type and the list of saved XID sessions in trade storage.
 * Histories are JSON lists, newest first and capped at five on save, while sessions are JSON
 * turned into bytes by StringByteConverter. Each change reads the whole stored list, edits it and
 * writes it back, so storage is the only shared state. Account list writes go through
 * loadAccounts, which puts the manager's current session first. activateSession hands a session to
 * the account manager and then posts the outcome on the message bus.
 */
package com.sollenex.xueying.trade.account.storage

import android.text.TextUtils

import com.google.gson.reflect.TypeToken
import com.rensara.framework.message.MessageBus
import com.rensara.framework.base.GsonHolder
import com.sollenex.gear.common.AuthModels
import com.sollenex.gear.common.util.StringByteConverter
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.model.LoginHistory
import com.sollenex.xueying.trade.account.model.LoginType
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp

object AccountHistoryStore {

    /**
     * Moves the entry to the front: an equal existing entry is removed first so it is not listed
     * twice, then the list is cut to five. E.g. five stored plus a new one gives six, and
     * subList(0, 5) drops the oldest.
     */
    fun saveHistory(history: LoginHistory) {
        val storageKey = storageKey(history.type)
        val exists = loadHistory(history.type)
        if (exists.contains(history)) {
            exists.remove(history)
        }
        exists.add(0, history)
        val maxSize = if (exists.size < 5) exists.size else 5
        val json = GsonHolder.defaultGson().toJson(exists.subList(0, maxSize))
        XYTradeStorageHelp.getTradeStorage().putString(storageKey, json)
    }

    fun removeHistory(history: LoginHistory) {
        val storageKey = storageKey(history.type)
        val exists = loadHistory(history.type)
        if (exists.contains(history)) {
            exists.remove(history)
        }
        val json = GsonHolder.defaultGson().toJson(exists)
        XYTradeStorageHelp.getTradeStorage().putString(storageKey, json)
    }

    fun loadHistory(loginType: LoginType): ArrayList<LoginHistory> {
        // The "[]" default makes a missing key parse to an empty list; a stored empty string skips
        // parsing and also gives an empty list.
        val json = XYTradeStorageHelp.getTradeStorage().getString(storageKey(loginType), "[]")!!
        if (json.isNotEmpty()) {
            return GsonHolder.defaultGson().fromJson(json, object: TypeToken<ArrayList<LoginHistory>>(){}.type)
        }
        return ArrayList()
    }

    /**
     * Each of the three known types gets its own key so their histories stay apart; any other type
     * shares the fallback key.
     */
    private fun storageKey(type: LoginType): String {
        return when (type) {
            LoginType.PASSWORD -> "xid_accounts_password_list"
            LoginType.FOREIGN_MOBILE -> "xid_accounts_foreign_password_list"
            LoginType.MOBILE -> "xid_accounts_code_list"
            else -> "xid_accounts_code_nothing"
        }
    }

    /**
     * The manager is updated before either event is posted; a null session or one without auth
     * posts a PlaceholderResult, otherwise the uid and token go out as UserCredentials.
     */
    fun activateSession(session: XidSession?, isFromRegister: Boolean = true) {
        XYTradeAccountManager.getInstance().updateSession(session, isFromRegister)
        if (session == null || session.getXueqiuAuth() == null) {
            MessageBus.post(AuthModels.PlaceholderResult())
        } else {
            val auth = session.getXueqiuAuth()
            auth?.let {
                MessageBus.post(AuthModels.UserCredentials(it.uid, it.xqAToken))
            }
        }
    }

    fun loadAccounts(): MutableList<XidSession> {
        val sessions: MutableList<XidSession> = ArrayList()
        val currentAccount = XYTradeAccountManager.getInstance().session
        // Any failure reading or parsing the stored list is swallowed, leaving only the current
        // session in the result.
        try {
            val bytes = XYTradeStorageHelp.getTradeStorage().getBytes("xid_account_list")
            val json = StringByteConverter.getInstance().bytesToString(bytes)
            if (!TextUtils.isEmpty(json)) {
                val allSessions = GsonHolder.defaultGson().fromJson<ArrayList<XidSession>>(json, object: TypeToken<ArrayList<XidSession>>() {}.type)
                for (item in allSessions) {
                    if (item.xid != currentAccount.xid) {
                        sessions.add(item)
                    }
                }
            }
        } catch (e: Exception) {

        }
        // The current session always comes first, whether or not it was stored; e.g. stored [A, B]
        // with current B gives [B, A].
        sessions.add(0, currentAccount)
        return sessions
    }

    fun persistAccounts() {
        try {
            val saveSessions = loadAccounts()
            val json = GsonHolder.defaultGson().toJson(saveSessions)
            val bytes = StringByteConverter.getInstance().stringToBytes(json)
            XYTradeStorageHelp.getTradeStorage().putBytes("xid_account_list", bytes)
        } catch (e: Exception) {

        }
    }
    fun removeAccount(session: XidSession) {
        try {
            val saveSessions = loadAccounts()
            for (item in saveSessions) {
                if (item.xid == session.xid) {
                    saveSessions.remove(item)
                    // Stop right after removing so the loop does not go on over the changed list.
                    break
                }
            }
            val json = GsonHolder.defaultGson().toJson(saveSessions)
            val bytes = StringByteConverter.getInstance().stringToBytes(json)
            XYTradeStorageHelp.getTradeStorage().putBytes("xid_account_list", bytes)
        } catch (e: Exception) {

        }
    }
}
