/*
 * Turns remote draft API calls and local draft database work into observables, each built by
 * createObservable from a Creator. The remote creators pass a wrapped subscriber to the HTTP
 * client. The local creators read or delete through DraftDaoClient inside subscribe, so that work
 * happens only when something subscribes. deleteRemoteDrafts also removes the rich-text draft
 * cached in preferences under "rich_draft" when its id is among the ids deleted on the server.
 */
package com.sollenex.android.community.draftbox.request

import android.text.TextUtils
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.data.db.dao.client.DraftDaoClient
import com.sollenex.android.community.draftbox.entity.DraftListEntity
import com.sollenex.android.community.editor.rich.draft.RichTextDraft
import com.sollenex.android.community.model.Draft
import com.sollenex.onion.core.BaseHttpModel
import rx.Observable
import rx.Subscriber

class DraftRequest: BaseHttpModel() {

    fun loadDraftPage(page: Int, size: Int): Observable<DraftListEntity> {
        return createObservable(object : BaseHttpModel.Creator<DraftListEntity> {
            override fun subscribe(subscriber: Subscriber<in DraftListEntity>) {
                ApiManager.getHttpClient().getDraftList(page, size, wrapSubscriber(subscriber))
            }
        })
    }

    fun loadDraft(id: Long): Observable<Draft> {
        return createObservable(object : BaseHttpModel.Creator<Draft> {
            override fun subscribe(subscriber: Subscriber<in Draft>) {
                ApiManager.getHttpClient().getDraft(id, wrapSubscriber(subscriber))
            }
        })
    }

    fun deleteRemoteDrafts(ids: LongArray): Observable<JsonObject> {
        return createObservable(object : BaseHttpModel.Creator<JsonObject> {
            override fun subscribe(subscriber: Subscriber<in JsonObject>) {
                // The cached rich-text draft below is checked only once the server has answered
                // the delete request successfully.
                ApiManager.getHttpClient().deleteDrafts(ids, wrapSubscriber(object : Subscriber<JsonObject>(subscriber) {
                    override fun onNext(t: JsonObject?) {
                        // Drop the locally cached rich-text draft if it is among the deleted ones
                        val json = PreferenceHelper.getString("rich_draft", "")
                        if (!TextUtils.isEmpty(json)) {
                            val draft = GsonHolder.provide().fromJson(json, RichTextDraft::class.java)
                            // Example: for ids [4, 7], a cached draft with id 7 empties the cache,
                            // and a cached draft with id 5 leaves it as it is.
                            if (ids.contains(draft.id)) {
                                PreferenceHelper.putString("rich_draft", "")
                            }
                        }
                        subscriber.onNext(t)
                    }

                    // Errors and completion pass straight through, so the cached draft is kept
                    // when the server call fails.
                    override fun onError(e: Throwable) {
                        subscriber.onError(e)
                    }

                    override fun onCompleted() {
                        subscriber.onCompleted()
                    }
                }))
            }
        })
    }

    fun loadAllLocalDrafts(): Observable<DraftListEntity> {
        return createObservable(
            DraftLoadAll())
    }

    fun removeLocalDrafts(ids: LongArray): Observable<Boolean> {
        return createObservable(
            DraftBatchDelete(ids)
        )
    }

    class DraftLoadAll: BaseHttpModel.Creator<DraftListEntity> {
        override fun subscribe(subscriber: Subscriber<in DraftListEntity>) {
            // Copies every row of allDraft into a new list; page and maxPage keep their default of
            // 1, so hasMore on the result is false.
            val entityList = DraftListEntity()
            val dao = DraftDaoClient.getInstance()
            for (i in dao.allDraft) {
                entityList.add(i)
            }
            subscriber.onNext(entityList)
        }
    }

    class DraftBatchDelete(private val ids: LongArray): BaseHttpModel.Creator<Boolean> {
        override fun subscribe(subscriber: Subscriber<in Boolean>) {
            // Deletes one id at a time; an empty array deletes nothing, and true is emitted in
            // every case regardless of what the dao calls did.
            for (id in ids) {
                DraftDaoClient.getInstance().delete(id)
            }
            subscriber.onNext(true)
        }
    }
}
