/*
 * Holds two Long ids: a recommendation id and a status id.
 */
package com.sollenex.android.community.timeline.event

class RecommendStatusIdsEvent constructor(
    val recommendId: Long,
    val statusId: Long
)
