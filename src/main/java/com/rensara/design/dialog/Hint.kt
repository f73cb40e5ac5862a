package com.rensara.design.dialog

import androidx.annotation.ColorInt

/**
 * list bottom sheet hint which is defined by [hint], [textColor] and [textSize]
 */
data class Hint(@JvmField var hint: String, @JvmField @ColorInt var textColor: Int, @JvmField var textSize: Float) {
    /**
     * Overridden so that logs show the list-bottom-sheet name rather than Hint.
     */
    override fun toString(): String = "SnowballListBottomSheetHint(hint=$hint, textColor=$textColor, textSize=$textSize)"
}
