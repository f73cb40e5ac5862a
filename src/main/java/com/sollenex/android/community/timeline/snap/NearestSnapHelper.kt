/*
 * Snaps a RecyclerView so that an item's leading edge lines up with the start of the padded area.
 * findSnapView picks the first visible item if at least half of it still shows; otherwise it picks
 * the next item, or the next row in a grid. calculateDistanceToFinalSnap returns the offset that
 * moves the chosen item into place. findTargetSnapPosition moves a fling by exactly one item or
 * one row in the fling direction. Once the last item is fully visible, no snap target is chosen.
 */
package com.sollenex.android.community.timeline.snap

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

class NearestSnapHelper : LinearSnapHelper() {
    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null
    
    /**
     * Returns pixel offsets as x then y. An axis the layout cannot scroll gets 0.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val out: IntArray = intArrayOf(0, 0)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager))
        } else {
            out[0] = 0
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager))
        } else {
            out[1] = 0
        }
        return out
    }
    
    private fun distanceToCenter(targetView:View, helper: OrientationHelper): Int {
        // The result is negative when the item starts before the padding edge, and scrolling by it
        // brings the start onto that edge. For example, a start of 20 with padding 40 gives -20.
        val childCenter: Int = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        return childCenter
    }
    
    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return horizontalHelper
            ?: OrientationHelper.createHorizontalHelper(layoutManager)
    }
    
    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return verticalHelper
            ?: OrientationHelper.createVerticalHelper(layoutManager)
    }
    
    /**
     * Layout managers that are not linear fall back to LinearSnapHelper's own choice.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        when (layoutManager) {
            is LinearLayoutManager -> {
                return if (layoutManager.canScrollHorizontally()) {
                    findCenterView(layoutManager, getHorizontalHelper(layoutManager))
                } else {
                    findCenterView(layoutManager, getVerticalHelper(layoutManager))
                }
            }
            else -> return super.findSnapView(layoutManager)
        }
    }
    
    private fun findCenterView(layoutManager: RecyclerView.LayoutManager,  helper: OrientationHelper): View? {
        if (layoutManager is LinearLayoutManager) {
            val first: Int = layoutManager.findFirstVisibleItemPosition()
            // The last position counts only items that are wholly on screen, while the first
            // position also counts partly visible ones.
            val last: Int = layoutManager.findLastCompletelyVisibleItemPosition()
            //到到底了
            if (last == layoutManager.itemCount - 1) {
                // No snap view means no adjusting scroll, so the list stays where it stopped at
                // its end.
                return null
            }
            if (first != RecyclerView.NO_POSITION) {
                // Assumes that a visible position always has a laid-out view.
                val child :View = layoutManager.findViewByPosition(first)!!
                // For example, an item 200 px tall whose end sits at 120 px still shows more than
                // half (120 ≥ 100) and is chosen. At 60 px it is passed over for the next one.
                return if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2
                    && helper.getDecoratedEnd(child) > 0) {
                     child
                } else {
                    // the first item is mostly scrolled out, so snap to the next one
                    if (layoutManager.findLastCompletelyVisibleItemPosition() != layoutManager.itemCount - 1) {
                        // In a grid the next row starts spanCount positions later; for example,
                        // first 6 with 3 spans gives 9.
                        layoutManager.findViewByPosition(first + if (layoutManager is GridLayoutManager) layoutManager.spanCount else 1)
                    } else {
                        null
                    }
                }
            }
            return null
        }
        return super.findSnapView(layoutManager)
    }
    
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val itemCount = layoutManager.itemCount
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION
        }
        
        var currentView :View? = null
        if (layoutManager.canScrollHorizontally()) {
            currentView = findCenterView(layoutManager, getHorizontalHelper(layoutManager))
        } else if (layoutManager.canScrollVertically()) {
            currentView = findCenterView(layoutManager, getVerticalHelper(layoutManager))
        }
        // Returning NO_POSITION here leaves the fling to RecyclerView without a snap target,
        // including the case where the end has been reached.
        if (currentView == null) {
            return RecyclerView.NO_POSITION
        }
        
        val currentPosition = layoutManager.getPosition(currentView)
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION
        }
        
        val vDeltaJump :Int
        if (layoutManager.canScrollHorizontally()) {
            vDeltaJump = velocityX
        } else {
            vDeltaJump = velocityY
        }
        
        // A zero or negative velocity counts as backward, and a backward fling returns the current
        // position instead of stepping back.
        val forwardDirection = vDeltaJump > 0
        
        val step = if (layoutManager is GridLayoutManager)
            layoutManager.spanCount
        else
            1
        
        val reverseLayout = if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            val vectorProvider = layoutManager as RecyclerView.SmoothScroller.ScrollVectorProvider
            // The sign of the scroll vector toward this near-end position tells whether the end
            // lies in the negative direction, which marks a reversed layout.
            val vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - step)
            if (vectorForEnd != null) {
                vectorForEnd.x < 0 || vectorForEnd.y < 0
            } else {
                false
            }
        } else {
            false
        }
        
        if (reverseLayout) {
            if (forwardDirection) {
                // For example, in a grid with 3 spans at position 4, a forward fling gives 1 in a
                // reversed layout and 7 otherwise.
                return currentPosition - step
            }
        } else {
            if (forwardDirection) {
                return currentPosition + step
            }
        }
        return currentPosition
    }
}
