/*
 * Contract for opening a URL: every argument except context and url has a default, and the Boolean
 * result reports whether it opened.
 */
package com.rensara.framework.router

import android.content.Context
import android.os.Bundle

/**
 * UrlOpener
 *
 *
 * 定义打开URL的访问准则
 *
 */
interface UrlOpener {

    fun open(context: Context, url: String, moduleSuffix: String = "", enterAnim: Int? = null,
             exitAnim: Int? = null, bundle: Bundle = Bundle()): Boolean
}
