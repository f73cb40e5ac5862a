/*
 * Declares the presenter operations the news-flash screen uses: loading flashes of a given type,
 * loading the paged feed, and briefly blinking one row.
 */
package com.sollenex.android.community.home.hot.newsflash

import androidx.recyclerview.widget.RecyclerView

interface NewsFlashContract {

    abstract class Presenter : com.sollenex.temp.classes.Presenter {

        abstract fun loadNewsFlashes(isRefresh: Boolean, type: Long, showLoading: Boolean)

        abstract fun loadNewsFlashesPage(isRefresh: Boolean, showLoading: Boolean)

        abstract fun blinkItem(recyclerView: RecyclerView, position: Int)
    }
}
