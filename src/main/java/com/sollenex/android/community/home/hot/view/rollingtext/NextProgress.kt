/*
 * Immutable value pairing an index with offset percentage and progress.
 */
package com.sollenex.android.community.home.hot.view.rollingtext

data class NextProgress(
    val currentIndex: Int,
    val offsetPercentage: Double,
    val progress: Double
)
