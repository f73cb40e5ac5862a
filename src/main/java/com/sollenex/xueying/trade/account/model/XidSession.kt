/*
 * Session state for an xid login: ids, tokens, an access bitmask and a raw JSON context from which
 * the getters parse typed views on demand. Each getter checks for its key in context and parses it
 * with the shared Gson on every call, with no cache. Because of this, getFdTradeId and
 * getPaperTradeId each parse binding again. context is lateinit, so every getter throws if it was
 * never set.
 */
package com.sollenex.xueying.trade.account.model

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.foundation.log.Logger

class XidSession {
    @Expose
    lateinit var sessionId: String

    @Expose
    var authId: String? = null

    @Expose
    var xid: Long = 0

    /** The xid tokens a password reset hands back; null when the answer carries none. */
    @Expose
    var token: com.sollenex.gear.account.model.OAuthToken? = null

    @Expose
    lateinit var context: JsonObject

    @Expose
    var authService: String? = null

    @Expose
    var accessRights: Int = 0

    /**
     * Unlike the other getters, this one has no try/catch. A binding value that is not a JSON
     * object makes asJsonObject throw to the caller.
     */
    fun getBinding(): TradeBinding? {
        if (this.context.has("binding")) {
            val bindJson = this.context["binding"].asJsonObject
            return GsonHolder.gson.fromJson(bindJson, TradeBinding::class.java)
        }
        return null
    }

    /**
     * A malformed xueqiu value is logged and returned as null, the same as a missing one.
     */
    fun getXueqiuAuth(): XueqiuAuth? {
        try {
            if (this.context.has("xueqiu")) {
                val xqAuth = this.context["xueqiu"].asJsonObject
                return GsonHolder.gson.fromJson(xqAuth, XueqiuAuth::class.java)
            }
        } catch (e: Exception) {
            Logger.debug("XidSession", "XidSession xueqiu 字段服务端数据不对")
        }
        return null
    }

    fun getSettings(): Global? {
        try {
            if (this.context.has("settings")) {
                val settings = this.context["settings"].asJsonObject
                return GsonHolder.gson.fromJson(settings, Global::class.java)
            }
        } catch (e: Exception) {
            Logger.debug("XidSession", "XidSession settings 字段服务端数据不对")
        }
        return null
    }

    fun getFdTradeId(): String? {
        return getBinding()?.fdTrade
    }

    fun getPaperTradeId(): String? {
        return getBinding()?.paperTrade
    }

    /**
     * The infix and binds tighter than >, so this tests bit 5. For example, accessRights 33 gives
     * 33 and 32 = 32, which is true, and 31 gives 0, which is false.
     */
    fun hasFullAccess(): Boolean {
        // 权限位 FULL_ACCESS(1 << 5)
        return accessRights and (1 shl 5) > 0
    }

    fun getUserProfile(): Profile? {
        try {
            if (this.context.has("user_profile")) {
                val profileJson = this.context["user_profile"].asJsonObject
                return GsonHolder.gson.fromJson(profileJson, Profile::class.java)
            }
        } catch (e: Exception) {
            Logger.debug("XidSession", "XidSession user_profile 字段服务端数据不对")
        }
        return null
    }
}
