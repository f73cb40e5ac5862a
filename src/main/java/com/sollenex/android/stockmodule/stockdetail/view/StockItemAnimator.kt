/*
 * RecyclerView item animator that shortens every add, remove, move and change animation to 50 ms.
 * When a Level-2 deal row or order row is added with a non-zero colorValue, it also flashes that
 * row's background in that color. One BackgroundFlashAnimator is shared by all rows, so each new
 * flash cancels the previous one.
 */
package com.sollenex.android.stockmodule.stockdetail.view

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.sollenex.android.stockchart.view.pankou.BackgroundFlashAnimator
import com.sollenex.android.stockmodule.stockdetail.fragment.Level2DetailZBWTFragment
import com.sollenex.android.stockmodule.stockdetail.fragment.Level2PankouZBCJFragment

/**
 * 条目背景闪动效果
 */
class StockItemAnimator : DefaultItemAnimator() {
    private val flashHelper = BackgroundFlashAnimator()
    private val animDuration = 50L

    init {
        addDuration = animDuration
        removeDuration = animDuration
        moveDuration = animDuration
        changeDuration = animDuration
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {

        when (holder) {
            is Level2PankouZBCJFragment.PanKouHolder -> {
                val colorValue = holder.colorValue
                // A null or zero colorValue means no flash for that row.
                if (colorValue != null && colorValue != 0) {
                    flashHelper.cancel()
                    flashHelper.startFlash(holder.itemView, colorValue)
                }
            }
            is Level2DetailZBWTFragment.WeiTuoHolder -> {
                val colorValue = holder.colorValue
                if (colorValue != null && colorValue != 0) {
                    flashHelper.cancel()
                    flashHelper.startFlash(holder.itemView, colorValue)
                }
            }
        }
        // The default add animation still runs and its result is returned, so the flash is added
        // on top of it.
        return super.animateAdd(holder)
    }
}
