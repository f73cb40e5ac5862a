/*
 * Callbacks that SnowballRecyclerView forwards from its refresh layout's refresh and load-more
 * events.
 */
package com.rensara.design.list

interface RefreshListener {
    fun onRefresh()

    fun onLoadMore()
}
