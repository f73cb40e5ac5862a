/*
 * Same index, offset and progress values, plus a character and width that default to zero.
 */
package com.sollenex.android.community.home.hot.view.rollingtext

data class PreviousProgress(
    val currentIndex: Int,
    val offsetPercentage: Double,
    val progress: Double,
    val currentChar: Char = 0.toChar(),
    val currentWidth: Float = 0f
)
