/*
 * Holds a Gson-mapped, possibly null list of product cube modules.
 */
package com.sollenex.android.live.superplayer.bean

import com.google.gson.annotations.Expose

class ProductCubeItems {
    @Expose
    var items: ArrayList<ProductCubeModule>? = null
}
