/*
 * Pairs a landing page url with its click text.
 */
package com.sollenex.android.common.ad.creative.element

import com.google.gson.annotations.Expose

data class LandingPage(
    @Expose val clickText: String,
    @Expose val url: String
)
