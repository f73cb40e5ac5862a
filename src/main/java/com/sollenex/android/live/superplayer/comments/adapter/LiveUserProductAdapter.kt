/*
 * Binds each ShortStock to a PDRecommendStockItemView row and listens to it: a tap on the view
 * reports room event 14 with the stock's symbol, and a change in follow state shows a toast.
 */
package com.sollenex.android.live.superplayer.comments.adapter

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.R
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.community.status.ui.PDRecommendStockItemView
import com.sollenex.android.live.biz.home.LiveRoomNavigator
import com.sollenex.android.live.superplayer.comments.OnStateChangeListener
import com.sollenex.android.stockmodule.model.ShortStock

class LiveUserProductAdapter(var activity: Activity, data: List<ShortStock>?) : BaseQuickAdapter<ShortStock, BaseViewHolder>(R.layout.live_user_product_sysbol, data) {


    override fun convert(helper: BaseViewHolder, item: ShortStock) {
        val stockView = helper.getView<PDRecommendStockItemView>(R.id.p_stock)
        stockView.bind(item,"",1.toString())
        // The listener is set again on every bind so each event carries the symbol of the stock
        // now bound to this row.
        stockView.setOnFollowStateLinistener(object : OnStateChangeListener() {
            override fun viewClick(view: View?, parent: View) {
                LiveRoomNavigator.reportRoomEvent(14) {
                    it.addProperty("symbol",item.symbol)
                }
            }

            override fun followState(follow: Boolean) {
                // A follow shows the success toast and reports event 11 with the symbol; an
                // unfollow only shows its toast and reports nothing.
                if (follow){
                    SNBNoticeManager.showToast(activity, 3, R.string.ok_sysbol_follow_success)
                    LiveRoomNavigator.reportRoomEvent(11) {
                        it.addProperty("symbol",item.symbol)
                    }

                }else{
                    SNBNoticeManager.showToast(activity, 3, R.string.cancel_sysbol_follow_success)
                }
            }
        })

    }
}
