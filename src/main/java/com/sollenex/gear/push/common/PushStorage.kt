/*
 * Persists push tokens under the keys hw_token and mi_token in a BaseStorage named push_storage
 * over the application context; every method opens its own storage instance.
 */
package com.sollenex.gear.push.common

import android.content.Context
import com.rensara.framework.AppContext
import com.sollenex.android.foundation.storage.BaseStorage
import com.sollenex.android.foundation.storage.Storage

object PushStorage {

    /**
     * A new InnerStorage is built on each call; all of them use the storage name push_storage, so
     * they see the same saved values.
     */
    private fun createStorage(): Storage {
        return InnerStorage(AppContext.AppContextHolder)
    }

    @JvmStatic
    fun saveHwToken(token: String?) {
        createStorage().putString("hw_token", token)
    }

    @JvmStatic
    fun getHwToken(): String? {
        // An empty string is passed as the default for a key that was never written.
        return createStorage().getString("hw_token", "")
    }

    @JvmStatic
    fun saveMiToken(token: String) {
        createStorage().putString("mi_token", token)
    }

    @JvmStatic
    fun getMiToken(): String? {
        return createStorage().getString("mi_token", "")
    }

    class InnerStorage(context: Context?) : BaseStorage(context) {
        override fun getStorageName(): String {
            return "push_storage"
        }

    }

}
