/*
 * Controller with one registered ShareAdapter, whose taps are forwarded to shareCallback as the
 * tapped share type.
 */
package com.rensara.design.share

import com.smilehacker.lego.c

class ShareController : c() {

    var shareCallback: ShareCallback? = null

    init {
        a(true)
        a(ShareAdapter().apply {
            listener = object : ShareAdapter.ShareClickListener {
                override fun onShareClick(type: String) {
                    // Read at tap time, so a callback set after construction still receives taps.
                    // While it is null, taps are dropped.
                    shareCallback?.onShare(type)
                }
            }
        })
    }

    interface ShareCallback {
        fun onShare(@ShareUtils.ShareType type: String)
    }

}
