/*
 * Loads and deletes drafts for one page scope: each load subscribes to a DraftRequest observable
 * through newTransformer and emits the result into a relay. listData receives lists and draftData
 * receives single drafts. Both the full local list and a fetched server page go into listData, so
 * its observers get whichever arrived last with no marker of which source it came from. The two
 * delete methods emit nothing into either relay, so shown lists stay as they were until another
 * load runs.
 */
package com.sollenex.android.community.draftbox.presenter

import com.sollenex.android.community.draftbox.entity.DraftListEntity
import com.sollenex.android.community.draftbox.request.DraftRequest
import com.sollenex.android.community.model.Draft
import com.sollenex.android.di.scope.Page
import com.sollenex.onion.callback.Callback
import com.sollenex.onion.callback.Subscribers
import com.sollenex.onion.core.BaseRepository
import com.sollenex.onion.core.BufferedRelay

@Page
class DraftPresenter: BaseRepository() {
    private val repository = DraftRequest()
    val listData = BufferedRelay.create<DraftListEntity>()
    val draftData = BufferedRelay.create<Draft>()

    fun loadAllDrafts() {
        repository.loadAllLocalDrafts().compose(newTransformer())
            .subscribe(Subscribers.createLogging(object : Callback<DraftListEntity> {
                override fun accept(t: DraftListEntity) {
                    listData.emit(t)
                }
            }))
    }

    fun loadDraft(id: Long) {
        repository.loadDraft(id).compose(newTransformer())
            .subscribe(Subscribers.createLogging(object : Callback<Draft> {
                override fun accept(t: Draft) {
                    draftData.emit(t)
                }
            }))
    }

    fun deleteDrafts(ids: LongArray) {
        repository.removeLocalDrafts(ids).subscribe()
    }

    public fun loadDraftPage(page: Int, pageSize: Int) {
        repository.loadDraftPage(page, pageSize).compose(newTransformer())
            .subscribe(Subscribers.createLogging(object : Callback<DraftListEntity> {
                override fun accept(t: DraftListEntity) {
                    listData.emit(t)
                }
            }))
    }

    fun deleteRemoteDrafts(ids: LongArray) {
        // The JsonObject reply is ignored here; on success DraftRequest also clears the cached
        // rich-text draft if its id is among these ids.
        repository.deleteRemoteDrafts(ids).subscribe(Subscribers.createEmpty())
    }
}
