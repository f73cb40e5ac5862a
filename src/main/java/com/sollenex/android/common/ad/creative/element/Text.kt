/*
 * A string with an integer size, used for titles, contents and user names.
 */
package com.sollenex.android.common.ad.creative.element

import com.google.gson.annotations.Expose

data class Text(
    @Expose val size: Int,
    @Expose val text: String
)
