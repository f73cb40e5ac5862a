/*
 * Mutable holder that groups private funds, names and product cube modules for a live room.
 */
package com.sollenex.android.live.biz.home.model

import com.sollenex.android.live.superplayer.bean.ProductCubeModule
import com.sollenex.android.stockmodule.model.SimplePrivateFund

class LiveRoomExtras {
    var funds = arrayListOf<SimplePrivateFund>()
    val names = arrayListOf<String>()
    var products = arrayListOf<ProductCubeModule>()
}
