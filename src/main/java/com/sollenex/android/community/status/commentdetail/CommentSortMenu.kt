/*
 * Shows a popup menu for choosing the comment sort order, anchored to a TextView. The popup is
 * built the first time it is shown and reused after that. Each TextView child of type_list carries
 * its order number as its tag. Tapping a different order recolours the items, passes the order to
 * the view through showOrder, saves it to preferences, closes the popup and reports a tracking
 * event. show opens the popup below the anchor, or flips it above when there is too little room
 * below.
 */
package com.sollenex.android.community.status.commentdetail

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.community.status.commentdetail.CommentDetailContract.CommentDetailView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

class CommentSortMenu(private val context: Context, private val viewer: CommentDetailView) {
    /**
     * This stays null until the first show call builds it.
     */
    private var popupWindow: PopupWindowWithMask? = null

    private fun createPopup() {
        val view = LayoutInflater.from(context).inflate(R.layout.comment_detail_comment_sort_menu, null) as ViewGroup
        popupWindow = PopupWindowWithMask(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // This local copy shadows the nullable property so the setup below can use it without null
        // checks.
        val popupWindow = popupWindow!!
        popupWindow.contentView = view
        // show centres the popup using this fixed 90dp width.
        popupWindow.width = DensityUtils.dp2px(90f).toInt()
        // Setting a background drawable together with isOutsideTouchable lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        val menuList = view.findViewById<ViewGroup>(R.id.type_list)!!
        // Highlights the order the view holds when the menu is built. After that, the click
        // handler keeps the colours in step with each selection.
        updateOrderColors(menuList, viewer.order)
        for (i in 0 until menuList.childCount) {
            val menuItem = menuList.getChildAt(i)
            // Only TextView children act as menu items, and every other child is skipped.
            if (menuItem is TextView) {
                menuItem.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(item: View) {
                        // Each item's tag must be a number, and that number is the order it
                        // selects.
                        val order = item.tag.toString().toInt()
                        // Choosing the order that is already active does nothing and leaves the
                        // popup open.
                        if (order != viewer.order) {
                            var str = ""
                            // The label is used only as the tracking property. Order 2 and order 1
                            // get their own labels, and any other value gets the third label.
                            if (order == 2) {
                                str = "赞"
                            } else if (order == 1) {
                                str = "最新"
                            } else {
                                str = "最早"
                            }
                            // The colours are updated before the view and preferences hear about
                            // the change, so the menu shows the choice immediately.
                            updateOrderColors(menuList, order)
                            viewer.showOrder(order)
                            SnowballPrefs.setCommentDetailSort(context, order)
                            popupWindow?.dismiss()
                            val event = TrackEvent(1703, 3)
                            event.addProperty("option_name", str)
                            EventFacade.report(event)
                        }
                    }
                })
            }
        }
    }

    fun show(event: TextView) {
        if (popupWindow == null) {
            createPopup()
        }
        val xy = IntArray(2)
        event.getLocationInWindow(xy)
        val popupWindow = this.popupWindow!!
        val view = popupWindow.contentView
        // The popup needs 140dp of room below the anchor.
        var yOffset = DensityUtils.dp2px(140f).toInt()
        val ivUp: View = view.findViewById(R.id.iv_up)!!
        val ivDown: View = view.findViewById(R.id.iv_down)!!
        val buttonHeight = event.measuredHeight
        // For example, take an anchor at y=2000 with height 100, a 3x density that makes the
        // offset 420px, and a screen 2340px tall. Since 2000 + 100 + 420 = 2520, which is more
        // than 2340, yOffset becomes -(420 + 100) = -520. The popup then opens above the anchor
        // with the down arrow showing.
        if (xy[1] + buttonHeight + yOffset > DensityUtils.getScreenHeight(context)) {
            yOffset = -(yOffset + buttonHeight)
            ivUp.visibility = View.GONE
            ivDown.visibility = View.VISIBLE
        } else {
            // When there is enough room, the popup drops directly under the anchor and shows the
            // up arrow.
            yOffset = 0
            ivUp.visibility = View.VISIBLE
            ivDown.visibility = View.GONE
        }
        // On API level 23 and below, both arrows are hidden whichever side the popup opens on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            ivUp.visibility = View.GONE
            ivDown.visibility = View.GONE
        }
        // This centres the popup over the anchor. For example, a 270px popup over a 150px anchor
        // gives x = -(120)/2 = -60.
        val x = -(popupWindow.width - event.width) / 2
        popupWindow.showAsDropDown(event, x, yOffset)
    }

    /**
     * The item whose tag equals order gets the blu_level2 colour, and every other item gets the
     * theme's level-1 text colour.
     */
    private fun updateOrderColors(container: ViewGroup, order: Int) {
        for (childIndex in 0 until container.childCount) {
            if (container.getChildAt(childIndex) !is TextView) {
                continue
            }
            val menuItem = container.getChildAt(childIndex) as TextView
            val tag = menuItem.tag.toString().toInt()

            if (tag != order) {
                menuItem.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme))
            } else {
                menuItem.setTextColor(ResourceUtil.getColor(R.color.blu_level2))
            }
        }
    }


}
