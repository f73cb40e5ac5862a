/*
 * Builds a bottom sheet of tappable text rows, with an optional hint row on top, then a thin
 * spacer and a cancel row at the bottom. Builder collects the items, hint, colours, text size,
 * night-mode flag and listeners, and build() hands that same builder to the sheet. The sheet reads
 * the builder again when it fills its rows in onShown. createContentView gives the base class an
 * emptied vertical column, and onShown fills it in this order: hint, items, spacer, cancel. Item
 * taps reach the item listener with the item's position, and a cancel of the dialog is passed to
 * the cancel listener.
 */
package com.rensara.design.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.rensara.design.R
import com.rensara.design.util.ResourceUtils

class SnowballListBottomSheet(context: Context, private val builder: Builder) : BaseSnowballBottomSheet(context) {

    /**
     * The one vertical column that holds every row; it is kept in a val and reused, not made again
     * for each show.
     */
    private val container = LinearLayout(context).also {
        it.orientation = LinearLayout.VERTICAL
    }

    /**
     * position is the index into the builder's items, so the hint row is not counted; with a hint,
     * tapping the first item still reports 0.
     */
    interface OnItemClickListener {
        fun onItemClick(bottomSheet: SnowballListBottomSheet, position: Int)
    }

    interface OnCancelListener {
        fun onCancel(bottomSheet: SnowballListBottomSheet)
    }

    /**
     * Detaches the column from any earlier parent, because a view can have only one parent, and
     * removes rows left from an earlier build so that onShown starts from an empty column.
     */
    override fun createContentView(): View {
        (container.parent as? ViewGroup)?.removeView(container)
        container.removeAllViews()
        return container
    }

    override fun onShown() {
        makeBackgroundTransparent()
        // Records whether the hint row took the rounded top background, which decides the first
        // item's background below.
        var addedHint = false

        builder.getHint()?.let { hint ->
            addedHint = true

            val rl = RelativeLayout(context)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Each row is 50dp tall with 25dp padding on both sides; the fixed height replaces the
            // wrap-content value given to the params.
            val padding = ResourceUtils.dpToPx(context, 25f).toInt()
            rl.setPadding(padding, 0, padding, 0)
            lp.height = ResourceUtils.dpToPx(context, 50f).toInt()

            rl.setBackgroundResource(if (builder.isNightMode()) R.drawable.design_list_item_top_round_night_selector else R.drawable.design_list_item_top_round_selector)
            container.addView(rl, lp)

            val tv = TextView(context)
            tv.text = hint.hint
            tv.gravity = Gravity.CENTER
            val lpHeader = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lpHeader.addRule(RelativeLayout.CENTER_IN_PARENT)
            tv.textSize = hint.textSize
            tv.setTextColor(hint.textColor)

            rl.addView(tv, lpHeader)
        }

        for ((index, item) in builder.getItems().withIndex()) {
            val rl = RelativeLayout(context)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val padding = ResourceUtils.dpToPx(context, 25f).toInt()
            rl.setPadding(padding, 0, padding, 0)
            lp.height = ResourceUtils.dpToPx(context, 50f).toInt()
            container.addView(rl, lp)

            val tv = TextView(context)
            tv.text = item.content
            tv.gravity = Gravity.CENTER
            val lpTv = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lpTv.addRule(RelativeLayout.CENTER_IN_PARENT)
            // Item text size is in sp and is shared by all items and the cancel row; the hint row
            // uses its own size.
            tv.textSize = builder.getTextSize()
            tv.setTextColor(builder.getItemColor(item))
            rl.addView(tv, lpTv)

            // With no hint, item 0 gets the rounded-top selector and each later item gets the
            // rectangle selector plus a divider. With a hint, every item, item 0 included, gets
            // the rectangle and divider, because the hint row already holds the rounded top. For
            // example, a hint with three items gives one rounded row and three divided rows.
            if (index != 0) {
                //添加分隔线
                addDivider(rl)
            } else if (!addedHint) {
                // without a hint the first item is the top of the sheet
                rl.setBackgroundResource(if (builder.isNightMode()) R.drawable.design_list_item_top_round_night_selector else R.drawable.design_list_item_top_round_selector)
            } else {
                addDivider(rl)
            }

            // index is captured for each loop pass, so each row reports its own position; if no
            // listener is set, the tap does nothing.
            rl.setOnClickListener {
                builder.getOnItemClickListener()?.onItemClick(this, index)
            }
        }

        // A 7dp coloured gap that separates the items from the cancel row, in the same colours as
        // the dividers.
        val motor = View(context)
        val view = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.height = ResourceUtils.dpToPx(context, 7f)
        motor.setBackgroundResource(if (builder.isNightMode()) R.color.design_blk_16 else R.color.design_blk_249)
        container.addView(motor, view)

        val rlCancel = RelativeLayout(context)
        val lpCancel = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val paddingCancel = ResourceUtils.dpToPx(context, 25f).toInt()
        rlCancel.setPadding(paddingCancel, 0, paddingCancel, 0)
        lpCancel.height = ResourceUtils.dpToPx(context, 50f).toInt()

        rlCancel.setBackgroundResource(if (builder.isNightMode()) R.drawable.design_list_item_rectangle_night_selector else R.drawable.design_list_item_rectangle_selector)
        container.addView(rlCancel, lpCancel)

        val tvCancel = TextView(context)
        tvCancel.text = "取消"
        tvCancel.setTextColor(builder.getCancelColor())
        val lpTvCancel = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lpTvCancel.addRule(RelativeLayout.CENTER_IN_PARENT)
        tvCancel.textSize = builder.getTextSize()
        tvCancel.setTextColor(builder.getTextColor())
        rlCancel.addView(tvCancel, lpTvCancel)

        rlCancel.setOnClickListener {
            cancel()
        }

        // Passes a cancel of the underlying dialog to the builder's cancel listener; if dialog is
        // null, no listener is registered.
        dialog?.setOnCancelListener {
            builder.getOnCancelListener()?.onCancel(this)
        }
    }

    /**
     * Gives a row the rectangle selector and draws a 1px line across its top edge, since a
     * RelativeLayout child with no position rules sits at the top-left.
     */
    private fun addDivider(rl: RelativeLayout) {
        rl.setBackgroundResource(if (builder.isNightMode()) R.drawable.design_list_item_rectangle_night_selector else R.drawable.design_list_item_rectangle_selector)
        val divider = View(context)
        val dividerLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dividerLp.height = 1
        divider.setBackgroundResource(if (builder.isNightMode()) R.color.design_blk_16 else R.color.design_blk_249)
        rl.addView(divider, dividerLp)
    }

    companion object {
        /**
         * Static entry point, so Java callers can start a builder without naming the nested class.
         */
        @JvmStatic
        fun create(context: Context): SnowballListBottomSheet.Builder {
            return Builder(context)
        }
    }

    /**
     * Mutable settings holder; the sheet keeps this instance, so changes made after build() show
     * up the next time the rows are built.
     */
    class Builder(private val context: Context) {
        private val items: ArrayList<ListItem> = ArrayList()
        private  var hint: Hint? = null
        private var textSize: Float = 15f
        /**
         * Nothing in the builder assigns this, so it stays 0 and getCancelColor falls back to
         * textColor.
         */
        private var cancelColor: Int = 0
        /**
         * The default text colour is read from resources when the builder is created.
         */
        private var textColor: Int = context.resources.getColor(R.color.design_blk_136)
        private var nightMode: Boolean = false
        private var itemClickListener: OnItemClickListener? = null
        private var cancelListener: OnCancelListener? = null

        /**
         * set hint
         * @param hint String hint
         * @param textColor `@ColorInt` hint text color
         * @param textSize float hint text size
         */
        fun setHint(hint: String, @ColorInt textColor: Int, textSize: Float): Builder {
            this.hint = Hint(hint, textColor, textSize)
            return this
        }

        fun getHint(): Hint? = this.hint

        fun setTextSize(textSize: Float): Builder {
            this.textSize = textSize
            return this
        }

        fun getTextSize(): Float = this.textSize

        fun setTextColor(@ColorInt textColor: Int): Builder {
            this.textColor = textColor
            return this
        }

        fun getTextColor(): Int = this.textColor

        fun getCancelColor(): Int = if (cancelColor == 0) textColor else cancelColor

        fun setNightMode(nightMode: Boolean): Builder {
            this.nightMode = nightMode
            return this
        }

        fun isNightMode(): Boolean = this.nightMode

        /**
         * A specialColor of 0 means use textColor; any other value is used as it is, so fully
         * transparent black can't be chosen as a special colour.
         */
        fun getItemColor(item: ListItem) = if (item.specialColor == 0) textColor else item.specialColor

        fun addItem(item: ListItem): Builder {
            this.items.add(item)
            return this
        }

        fun addItems(items: List<ListItem>): Builder {
            this.items.addAll(items)
            return this
        }

        /**
         * Returns the live list, so a caller that changes it also changes what the sheet will
         * show.
         */
        fun getItems(): ArrayList<ListItem> = this.items

        fun setOnItemClickListener(listener: OnItemClickListener): Builder {
            this.itemClickListener = listener
            return this
        }

        fun getOnItemClickListener() = this.itemClickListener

        fun setOnCancelListener(listener: OnCancelListener): Builder {
            this.cancelListener = listener
            return this
        }

        fun getOnCancelListener() = this.cancelListener

        /**
         * Refuses to build with no items; a hint alone is not enough.
         */
        fun build(): SnowballListBottomSheet {
            if (this.items.isEmpty()) {
                throw IllegalStateException("you should add item first!")
            }
            return SnowballListBottomSheet(context, this)
        }
    }
}
