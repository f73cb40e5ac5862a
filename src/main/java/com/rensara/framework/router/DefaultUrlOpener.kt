/*
 * Singleton UrlOpener that hands a URL, with optional animations, a bundle and a module suffix, to
 * the shared Router instance. The short open overloads fill in the rest with an empty suffix, null
 * animations and, through the interface defaults, a new empty Bundle. They then go through the
 * full open, which logs its inputs before routing. An empty URL returns false at once without
 * touching the router; otherwise the router's result is returned.
 */
package com.rensara.framework.router

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.rensara.framework.log.debug.LogManager
import com.rensara.router.Route
import com.rensara.framework.router.Router

/**
 * DefaultUrlOpener
 *
 *
 * 用于处理跳转
 *
 */
object DefaultUrlOpener : UrlOpener {

    /**
     * Resolved on first use, so Router.INSTANCE is not read until a method of this object needs
     * it.
     */
    private val mRouter: Router by lazy { Router.INSTANCE }

    fun open(ctx: Context, url: String): Boolean {
        return open(ctx, url, "", null, null)
    }

    override fun open(ctx: Context, url: String, moduleSuffix: String, enterAnim: Int?, exitAnim: Int?,
                      bundle: Bundle): Boolean {
        if (url.isEmpty()) {
            return false
        }
        LogManager.info("open() url = $url")
        LogManager.info("open() bundle = " + bundle.toString())
        LogManager.info("open() moduleSuffix = $moduleSuffix")
        return mRouter.open(ctx, url, enterAnim, exitAnim, bundle, moduleSuffix)
    }

    fun open(ctx: Context, url: String, bundle: Bundle): Boolean {
        return if (url.isEmpty()) {
            false
        } else open(ctx, url, "", null, null, bundle)

    }

    /**
     * Passes only an exit animation; the enter animation stays null.
     */
    fun open(ctx: Context, url: String, exitAnim: Int?): Boolean {
        return if (url.isEmpty()) {
            false
        } else open(ctx, url, "", null, exitAnim)

    }

    /**
     * Opens url for a result: from an Activity the screen is started with requestCode; from any
     * other context it opens as open() does.
     */
    @JvmStatic
    @JvmOverloads
    fun openForResult(ctx: Context, url: String, moduleSuffix: String, requestCode: Int, exitAnim: Int?,
                      bundle: Bundle = Bundle()): Boolean {
        if (url.isEmpty()) {
            return false
        }
        return mRouter.openForResult(ctx, url, requestCode, exitAnim, bundle, moduleSuffix)
    }

    /**
     * Uses an empty suffix, no exit animation and a new empty Bundle.
     */
    @JvmStatic
    fun openForResult(ctx: Context, url: String, requestCode: Int): Boolean {
        return openForResult(ctx, url, "", requestCode, null)
    }

    fun addRoute(route: Route) {
        mRouter.addRoute(route)
    }

    fun openIntent(intent: Intent):Boolean{
        return mRouter.openIntent(intent)
    }

}
