/*
 * Event payload carrying a deleted Draft and an integer source code.
 */
package com.sollenex.android.community.draftbox.event

import com.sollenex.android.community.model.Draft

/**
 * 草稿删除事件
 */
data class DraftDeleteEvent(val draft: Draft, val source: Int) {
    companion object
}
