package com.rensara.design.dialog

import androidx.annotation.ColorInt

/**
 * list bottom sheet item which is defined by [content] and [specialColor]
 */
data class ListItem(@JvmField var content: String, @JvmField @ColorInt var specialColor: Int) {
    /**
     * specialColor 0 means the builder's text colour is used. toString shows the list-bottom-sheet
     * name.
     */
    override fun toString(): String = "SnowballListBottomSheetItem(content=$content, specialColor=$specialColor)"
}
