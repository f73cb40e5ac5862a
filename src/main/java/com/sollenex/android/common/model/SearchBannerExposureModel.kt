/*
 * Wraps a promotion id as an Exposable item.
 */
package com.sollenex.android.common.model

import com.sollenex.android.community.timeline.exposure.Exposable

class SearchBannerExposureModel(val promotionId: Long) : Exposable
