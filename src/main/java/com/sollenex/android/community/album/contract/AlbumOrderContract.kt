/*
 * Declares a presenter callback that receives an id and its new order.
 */
package com.sollenex.android.community.album.contract

import com.sollenex.temp.classes.Presenter

class AlbumOrderContract {
    interface OrderListener : Presenter {
        fun onOrderChanged(id: Int, order: Int)
    }
}
