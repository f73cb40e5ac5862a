/*
 * Event payload holding only an integer from value, compared by value.
 */
package com.sollenex.android.community.draftbox.event

data class DraftSaveSuccessEvent(val from: Int) {
    companion object
}
