package com.sollenex.temp.page

/**
 * A page that its host can refresh: scroll back to the top and reload, reload in place, or load
 * the header shown above the page for a page id ("quote").
 */
interface PageRefreshListener {
    fun scrollToTopAndRefresh()

    fun refreshData()

    fun loadPageHeader(pageId: String)
}
