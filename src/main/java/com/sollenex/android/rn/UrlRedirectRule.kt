/*
 * Describes one URL redirect rule read from JSON through Gson. A path regex decides whether the
 * rule applies, and a redirect URL replaces the original, carrying over the original's query
 * parameters. Callers check matchesPath first and then call rewriteUrl. An empty redirect leaves
 * the URL unchanged.
 */
package com.sollenex.android.rn

import android.net.Uri
import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rensara.framework.log.debug.LogManager

class UrlRedirectRule {

    /**
     * Both fields default to empty and no method writes them, so only deserialization fills them.
     * An empty regex matches nothing.
     */
    @SerializedName("path_reg")
    @Expose
    private var pathRegex: String = ""

    @SerializedName("redirect_url")
    @Expose
    private var redirectUrl: String = ""

    fun matchesPath(path: String): Boolean {
        if (TextUtils.isEmpty(pathRegex)) {
            return false
        }
        // The whole path must fit the pattern, not just a substring of it.
        return Regex(pathRegex).matches(path)
    }

    private val hasRedirectUrl: Boolean
        get() = !TextUtils.isEmpty(redirectUrl)

    fun rewriteUrl(originUrl: String): String {
        if (hasRedirectUrl) {
            return appendQueryToRedirect(originUrl)
        }
        return originUrl
    }

    private fun appendQueryToRedirect(originUrl: String): String {
        try {
            val originUri = Uri.parse(originUrl)
            val originQuery = originUri.encodedQuery
            val redirectUri = Uri.parse(redirectUrl)
            val redirectQuery = redirectUri.query
            val queryParamsMap = parseQuery(originQuery)
            return joinUrlWithParams(redirectQuery, redirectUrl, queryParamsMap)
        } catch (e: Exception) {
            LogManager.error(e)
        }

        return redirectUrl
    }

    private fun joinUrlWithParams(query: String?, redirect: String, params: Map<String, String>): String {
        if (params.isEmpty()) {
            return redirect
        }

        val sb : StringBuilder = if (query != null) {
             StringBuilder("$redirect&")
        } else {
            StringBuilder("$redirect?")
        }

        for ((key, value) in params) {
            sb.append(key)
            sb.append("=")
            sb.append(value)
            sb.append("&")
        }
        // Drops the trailing & left by the loop.
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    /**
     * Splits on & and then at the first =. Empty pieces are skipped, a piece without = gets an
     * empty value, and a repeated key keeps its first position but its last value.
     */
    private fun parseQuery(query: String?): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        if (query != null) {
            val array = query.split("&")
            for (pair in array) {
                if (pair.isEmpty()) continue
                val separatorIndex = pair.indexOf("=")
                val key = if (separatorIndex < 0) pair else pair.substring(0, separatorIndex)
                val value = if (separatorIndex < 0) "" else pair.substring(separatorIndex + 1)
                params[key] = value
            }
        }

        return params
    }
}
