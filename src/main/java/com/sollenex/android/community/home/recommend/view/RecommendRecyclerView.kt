/*
 * Lets the three-argument awakenScrollBars pass through to RecyclerView only once after each call
 * to one of the other two overloads.
 */
package com.sollenex.android.community.home.recommend.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class RecommendRecyclerView : RecyclerView {
    private var mScrollBarsAwakened = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun awakenScrollBars(startDelay: Int): Boolean {
        mScrollBarsAwakened = true
        return super.awakenScrollBars(startDelay)
    }

    override fun awakenScrollBars(): Boolean {
        mScrollBarsAwakened = true
        return super.awakenScrollBars()
    }

    /**
     * When the flag is clear, the call is skipped and true is returned without waking the scroll
     * bars.
     */
    override fun awakenScrollBars(startDelay: Int, invalidate: Boolean): Boolean {
        return if (mScrollBarsAwakened) {
            mScrollBarsAwakened = false
            super.awakenScrollBars(startDelay, invalidate)
        } else {
            true
        }
    }

}
