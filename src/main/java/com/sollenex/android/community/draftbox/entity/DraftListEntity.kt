/*
 * Holds one page of drafts with its page counters; hasMore is true only while page is below
 * maxPage.
 */
package com.sollenex.android.community.draftbox.entity

import com.sollenex.android.community.model.Draft

class DraftListEntity: ArrayList<Draft>() {

    var page = 1
    var maxPage = 1

    fun hasMore(): Boolean {
        return page < maxPage
    }
}
