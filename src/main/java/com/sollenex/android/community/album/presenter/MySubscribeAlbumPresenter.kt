/*
 * Loads subscribed albums each time the order changes and hands the activity either the page, an
 * empty state or a failure.
 */
package com.sollenex.android.community.album.presenter

import com.sollenex.android.base.ApiManager
import com.sollenex.android.community.album.MySubscribeAlbumActivity
import com.sollenex.android.community.album.contract.AlbumOrderContract
import com.sollenex.android.community.album.model.Album
import com.sollenex.android.community.album.model.PageData
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException

class MySubscribeAlbumPresenter(val view: MySubscribeAlbumActivity) : AlbumOrderContract.OrderListener {
    /**
     * index and order go straight to fetchSubscribedAlbums. A failure reports the order that was
     * requested, a null page leads to onNoData, and any other page is shown.
     */
    override fun onOrderChanged(index: Int, order: Int) {
        ApiManager.getHttpClient().fetchSubscribedAlbums(index, order, object:ResponseListener<PageData<Album>>{
            override fun onErrorResponse(e: SNBFClientException?) {
                view.onLoadFailed(order)
            }

            override fun onResponse(page: PageData<Album>?) {
                if (page == null) {
                    view.onNoData()
                }else {
                    view.showAlbums(page)
                }
            }
        })
    }

    /**
     * Both lifecycle hooks do nothing.
     */
    override fun start() {

    }

    override fun destroy() {

    }
}
