/*
 * Shows a list of string choices with radio-style icons, followed by a separate cancel row, in a
 * bottom sheet driven by a Builder. createContentView() gives the base class an emptied vertical
 * LinearLayout, and onShown() fills it once the dialog is on screen: one row per item, then a 7dp
 * gap, then the cancel row. The Builder holds all state, including the selected index. Row clicks
 * write the index back and recolour every row from it. Item clicks report the index but leave the
 * sheet open, while cancels are passed to the builder's CancelListener.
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

/**
 * The builder is kept rather than copied, so its selected index and colours are read afresh on
 * every show and every click.
 */
class SingleChoiceBottomSheet(context: Context, private val builder: Builder): BaseSnowballBottomSheet(context) {

    /**
     * The same container is handed to every dialog this sheet creates; rows are appended to it in
     * onShown().
     */
    private val container = LinearLayout(context)
    init {
        container.orientation = LinearLayout.VERTICAL
    }

    override fun createContentView(): View {
        (container.parent as? ViewGroup)?.removeView(container)
        // Detaching it from an earlier dialog's parent and clearing the old rows lets a second
        // show() reuse the container without the "view already has a parent" error or duplicated
        // rows.
        container.removeAllViews()
        return container
    }

    /**
     * Runs after dialog.show(), so the rows are added to a container that is already attached and
     * the sheet frame can be made transparent.
     */
    override fun onShown() {
        // add item
        makeBackgroundTransparent()
        // Holds each item's TextView in item order, so a click can repaint every row by index.
        val textViewList = ArrayList<TextView>()
        builder.getItems().forEachIndexed { index, text ->
            val itemContainer = RelativeLayout(context)
            val itemParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val paddingLR = ResourceUtils.dpToPx(context, 25F).toInt()
            itemContainer.setPadding(paddingLR, 0, paddingLR, 0)
            itemParams.height = ResourceUtils.dpToPx(context, 50F).toInt()
            container.addView(itemContainer, itemParams)
            val contentParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            val contentTv = TextView(context).also {
                textViewList.add(it)
            }.apply {
                this.text = text
                gravity = Gravity.CENTER
                textSize = builder.getTextSize()
                contentParams.addRule(RelativeLayout.CENTER_VERTICAL)
                // The starting colour follows the builder's selected index; an index outside the
                // list leaves every row unselected.
                setTextColor(if (index == builder.getSelectedIndex()) builder.getSelectedTextColor() else builder.getUnselectedTextColor())
                compoundDrawablePadding = ResourceUtils.dpToPx(this@SingleChoiceBottomSheet.context, 13F)
                // The icon is drawn left of the text: the selected-radio drawable for the chosen
                // row, otherwise the day or night unselected drawable.
                setCompoundDrawablesWithIntrinsicBounds(
                    getIconRes(index),
                    0,
                    0,
                    0
                )
            }
            itemContainer.addView(contentTv, contentParams)
            // Only the first row gets the top-rounded background; each later row gets a rectangle
            // plus a divider along its top, so lines fall between rows but never above the first.
            if (index == 0) {
                itemContainer.setBackgroundResource(
                    if (builder.isNightMode()) R.drawable.design_list_item_top_round_night_selector else R.drawable.design_list_item_top_round_selector
                )
            } else {
                addDivider(itemContainer)
            }
            itemContainer.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The listener is called before the builder records the new index, so
                    // getSelectedIndex() inside onItemSelected still returns the previous choice.
                    builder.getItemListener()?.onItemSelected(this@SingleChoiceBottomSheet, index)
                    // Stored in the builder, so showing the same sheet again starts from this
                    // choice.
                    builder.setSelectedIndex(index)
                    // change normal text color
                    textViewList.forEachIndexed { i, textView ->
                        textView.setTextColor(if (i == builder.getSelectedIndex()) builder.getSelectedTextColor() else builder.getUnselectedTextColor())
                        // Every row is repainted from the stored index; for example, clicking row
                        // 2 while row 0 was selected gives row 0 the unselected colour and icon
                        // and row 2 the selected ones.
                        textView.setCompoundDrawablesWithIntrinsicBounds(
                            getIconRes(i),
                            0,
                            0,
                            0
                        )
                    }
                }
            })
        }
        // add divider
        val dividerView = View(context)
        // A full-width 7dp band separates the choices from the cancel row and uses the same colour
        // as the row dividers.
        val dividerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        dividerParams.height = ResourceUtils.dpToPx(context, 7F)
        dividerView.setBackgroundResource(
            if (builder.isNightMode()) R.color.design_blk_16 else R.color.design_blk_249
        )
        container.addView(dividerView, dividerParams)


        // add cancel
        val cancelContainer = RelativeLayout(context)
        val cancelParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val cancelPaddingLR = ResourceUtils.dpToPx(context, 25F).toInt()
        cancelContainer.setPadding(cancelPaddingLR, 0, cancelPaddingLR, 0)
        cancelParams.height = ResourceUtils.dpToPx(context, 50F).toInt()
        cancelContainer.setBackgroundResource(
            if (builder.isNightMode()) R.drawable.design_list_item_rectangle_night_selector else R.drawable.design_list_item_rectangle_selector
        )
        container.addView(cancelContainer, cancelParams)
        val cancelTvParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val cancelTv = TextView(context).apply {
            // The label is fixed and is not taken from the builder.
            setText("取消")
            cancelTvParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            textSize = builder.getTextSize()
            // Falls back to the unselected colour while the cancel colour is 0.
            setTextColor(builder.getCancelTextColor())
        }
        cancelContainer.addView(cancelTv, cancelTvParams)
        cancelContainer.setOnClickListener {
            // The base cancel() fires the cancel listener installed below, then clears the dialog
            // reference.
            cancel()
        }
        // This replaces the cancel listener set in show(), so cancels from the cancel row or from
        // back navigation go to the builder's CancelListener.
        dialog?.setOnCancelListener {
            builder.getCancelListener()?.onCancelled(this)
        }
    }

    /**
     * Recomputed from the builder on each call, so the result reflects the latest selection.
     */
    private fun getIconRes(index: Int): Int {
        val unselectedIconRes = if (builder.isNightMode()) R.drawable.design_icon_action_unselected_night else R.drawable.design_icon_action_unselected
        return if (index == builder.getSelectedIndex()) R.drawable.design_icon_action_redio_selected else unselectedIconRes
    }

    /**
     * A RelativeLayout child with no rules sits at the top-left, so the full-width line marks the
     * row's top edge; its height of 1 is raw pixels, not dp.
     */
    private fun addDivider(itemContainer: RelativeLayout) {
        itemContainer.setBackgroundResource(
            if (builder.isNightMode()) R.drawable.design_list_item_rectangle_night_selector else R.drawable.design_list_item_rectangle_selector
        )
        val divider = View(context)
        val dividerParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dividerParams.height = 1
        divider.setBackgroundResource(
            if (builder.isNightMode()) R.color.design_blk_16 else R.color.design_blk_249
        )
        itemContainer.addView(divider, dividerParams)
    }

    /**
     * The sheet keeps this same instance, so setter calls made after build() also change how an
     * existing sheet draws and behaves.
     */
    class Builder(private val context: Context) {

        private var textSize: Float = 15F
        /**
         * Colours are resolved once, when the builder is constructed.
         */
        private var unselectedTextColor = context.resources.getColor(R.color.design_blk_136)
        /**
         * 0 means "not set"; see getCancelTextColor().
         */
        private var cancelTextColor = 0
        private var selectedTextColor = context.resources.getColor(R.color.design_blk_193)
        private var nightMode: Boolean = false
        /**
         * The default of 0 shows the first item as selected.
         */
        private var selectedIndex: Int = 0
        /**
         * addItems appends and keeps duplicates, so calling it twice with the same list shows each
         * entry twice.
         */
        private val items = ArrayList<String>()
        private var itemListener: OnItemSelectedListener? = null
        private var cancelListener: CancelListener? = null

        fun setTextSize(textSize: Float): Builder {
            this.textSize = textSize
            return this
        }

        fun getTextSize(): Float = this.textSize

        fun setUnselectedTextColor(@ColorInt color: Int): Builder {
            this.unselectedTextColor = color
            return this
        }

        fun getUnselectedTextColor(): Int = this.unselectedTextColor

        /**
         * Because 0 is treated as unset, a fully transparent colour (0) can never be used for the
         * cancel text.
         */
        fun getCancelTextColor(): Int {
            return if (cancelTextColor == 0) this.unselectedTextColor else this.cancelTextColor
        }

        fun setSelectedTextColor(@ColorInt color: Int): Builder {
            this.selectedTextColor = color
            return this
        }

        fun getSelectedTextColor(): Int = this.selectedTextColor

        fun setNightMode(nightMode: Boolean): Builder {
            this.nightMode = nightMode
            return this
        }

        fun isNightMode(): Boolean = this.nightMode

        /**
         * There is no range check; a negative or too-large index simply leaves every row
         * unselected.
         */
        fun setSelectedIndex(index: Int): Builder {
            this.selectedIndex = index
            return this
        }

        fun getSelectedIndex(): Int = selectedIndex

        fun addItems(items: List<String>): Builder {
            this.items.addAll(items)
            return this
        }

        /**
         * Returns the internal list itself, so a caller's changes show up the next time onShown()
         * builds rows.
         */
        fun getItems(): ArrayList<String> = this.items

        fun setItemListener(listener: OnItemSelectedListener): Builder {
            this.itemListener = listener
            return this
        }

        fun getItemListener(): OnItemSelectedListener? = itemListener

        fun getCancelListener(): CancelListener? = cancelListener

        fun build(): SingleChoiceBottomSheet {
            // An empty list is rejected here, so a built sheet always has at least one row.
            if (items.isEmpty()) throw IllegalStateException("you should add item first!")
            return SingleChoiceBottomSheet(context, this)
        }

    }

    interface OnItemSelectedListener {
        /**
         * position is the 0-based index into the builder's items.
         */
        fun onItemSelected(bottomSheet: SingleChoiceBottomSheet, position: Int)
    }

    interface CancelListener {
        /**
         * Called whenever the dialog is cancelled, whether from the cancel row or otherwise.
         */
        fun onCancelled(bottomSheet: SingleChoiceBottomSheet)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder {
            return Builder(context)
        }
    }
}
