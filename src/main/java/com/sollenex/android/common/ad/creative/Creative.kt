/*
 * Top of the ad creative model that Gson reads from JSON: a Content payload with a numeric type
 * and id.
 */
package com.sollenex.android.common.ad.creative

import com.google.gson.annotations.Expose
import com.sollenex.android.common.ad.creative.element.Content

/**
 * Gson honours Expose only when built with excludeFieldsWithoutExposeAnnotation, and every field
 * here carries it.
 */
data class Creative(
    @Expose val content: Content,
    @Expose val creativeType: Int,
    @Expose val creativeId: Int,
    @Expose val md5: String?
)
