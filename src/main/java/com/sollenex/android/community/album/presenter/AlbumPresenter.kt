/*
 * Forwards album actions from AlbumActivity to the HTTP client and reports each result back to
 * that activity through its callbacks.
 */
package com.sollenex.android.community.album.presenter

import com.sollenex.android.base.ApiManager
import com.sollenex.android.community.album.AlbumActivity
import com.sollenex.android.community.album.contract.AlbumActions
import com.sollenex.android.community.album.model.Album
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException

class AlbumPresenter(val view: AlbumActivity) : AlbumActions.ActionListener {

    /**
     * A null album is ignored without any callback; only a failed request reaches onNetworkError.
     */
    override fun loadAlbum(id: Long) {
        ApiManager.getHttpClient().fetchAlbum(id, object :ResponseListener<Album>{
            override fun onResponse(album: Album?) {
                if (album != null) {
                    view.onAlbumLoaded(album)
                }
            }
            override fun onErrorResponse(e: SNBFClientException?) {
                view.onNetworkError()
            }

        })
    }

    override fun subscribe(id: Long) {
        // Subscribing sends 1 as the second argument; a failed request or a null body reports
        // false.
        ApiManager.getHttpClient().subscribeAlbum(id, 1, object:ResponseListener<Boolean>{
            override fun onErrorResponse(e: SNBFClientException?) {
                view.onSubscribeResult(false)
            }

            override fun onResponse(subscribed: Boolean?) {
                view.onSubscribeResult(subscribed ?: false)
            }
        })
    }

    override fun unsubscribe(id: Long) {
        // Same request as subscribe but with 0; the outcome goes to onUnsubscribeResult with the
        // same fallback to false.
        ApiManager.getHttpClient().subscribeAlbum(id, 0, object :ResponseListener<Boolean>{
            override fun onErrorResponse(e: SNBFClientException?) {
                view.onUnsubscribeResult(false)
            }

            override fun onResponse(subscribed: Boolean?) {
                view.onUnsubscribeResult(subscribed ?: false)
            }
        })
    }

    /**
     * Neither lifecycle hook does any setup or teardown, so pending listeners keep their reference
     * to the activity until each request completes.
     */
    override fun start() {
    }

    override fun destroy() {
    }
}
