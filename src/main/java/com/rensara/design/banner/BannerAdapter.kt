package com.rensara.design.banner

import androidx.viewpager.widget.PagerAdapter

abstract class BannerAdapter<T, M> : PagerAdapter() {
    companion object {

    }
    /**
     * This is the number of distinct items. Pages map to items by position % this.
     */
    fun getRealCount() = items.size

    // A large fixed page count lets the banner keep scrolling forward through the items.
    override fun getCount(): Int {
        // An empty list yields no pages, so the banner shows nothing.
        return if (items.isNotEmpty()) 1000 else 0
    }

    private var items: MutableList<M> = arrayListOf()
    private var observer: SnowballBanner.BannerObserver? = null
    fun setBannerObserver(bannerObserver: SnowballBanner.BannerObserver) {
        this.observer = bannerObserver
    }
}
