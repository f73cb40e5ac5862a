package com.sollenex.android.community.widget.userrecommend

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.base.util.DensityUtils

/**
 * Spacing of the horizontal list of recommended users: the cards stand 10dp apart, with 15dp
 * before the first and after the last.
 */
class RecommendItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = DensityUtils.dpToPx(if (position == 0) 15f else 10f).toInt()
        outRect.right = if (position == count - 1) DensityUtils.dpToPx(15f).toInt() else 0
    }
}
