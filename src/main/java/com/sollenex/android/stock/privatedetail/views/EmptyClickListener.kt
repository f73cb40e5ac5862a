/*
 * Stateless singleton click listener whose onClick ignores every click, for buttons needing no
 * action.
 */
package com.sollenex.android.stock.privatedetail.views

import android.view.View
import com.sollenex.android.commonui.util.OnViewClickListener

internal object EmptyClickListener : OnViewClickListener {
    override fun onClick(view: View?) {}
}
