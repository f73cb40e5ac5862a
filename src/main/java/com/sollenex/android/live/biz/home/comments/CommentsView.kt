/*
 * Callbacks for room entry, each incoming message, exit and failure.
 */
package com.sollenex.android.live.biz.home.comments

import com.sollenex.android.live.biz.model.LiveMessage2

interface CommentsView {

    fun onEnter()

    fun onMessage(m: LiveMessage2)

    fun onExit()

    fun onFailure()

}
