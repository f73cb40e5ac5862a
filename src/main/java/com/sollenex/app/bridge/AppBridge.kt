/*
 * Declares the calls the fund module makes back into the host app, covering requests, theming,
 * sessions, URL routing, price text and event tracking; ComponentLoader finds the implementation
 * by this interface's simple name.
 */
package com.sollenex.app.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.sollenex.app.bridge.callback.JsonCallback

interface AppBridge {
    /**
     * Returns nothing, so the request outcome can only come back through the JsonCallback passed
     * in.
     */
    fun postRequest(callback: JsonCallback, request: Map<String, String>, url: String, tag: String)
    fun applyTheme(activity: Activity?, nightMode: Boolean)
    fun setReferrer(referrer: String?)
    fun releaseMemory(context: Context?)
    fun isProfileUrl(url: String?): Boolean
    fun refreshSession(context: Context?)
    fun getAppKeyForChannel(channel: String): String
    fun isUrlSupported(url: String?): Boolean
    fun createIntent(context: Context, url: String): Intent
    fun getAppVersion(): String?
    fun getUserId(): String?
    fun getAccessToken(): String?
    fun setPriceText(textView: TextView, price: Double)
    //支持设置string默认字号和左右间距单位dp
    fun setPriceTextStyled(textView: TextView, price: Double, defaultSize: Float, horizontalSpace: Float)

    /**
     * 用基金模块的路由打开链接，返回是否打开了
     */
    fun openUrl(context: Context?, url: String?): Boolean

    /**
     * 打开图片选择器，选中的结果按 requestCode 回到调用的页面
     */
    fun openImageSelector(context: Context?,showCamera: Boolean,multiMode: Boolean, maxCount: Int, selectedPaths: ArrayList<String>?, requestCode: Int)

    /**
     * 上报埋点事件
     */
    fun trackEvent(category: Int, action: Int)

}
