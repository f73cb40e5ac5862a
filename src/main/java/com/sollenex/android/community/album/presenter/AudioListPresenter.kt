/*
 * Requests audio items for an album and turns the outcome into one of three view calls, each given
 * the position that was passed in.
 */
package com.sollenex.android.community.album.presenter

import com.sollenex.android.base.ApiManager
import com.sollenex.android.community.album.contract.AudioListContract
import com.sollenex.android.community.album.model.PagedResult
import com.sollenex.android.community.model.AudioInfoDto
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException

class AudioListPresenter : AudioListContract.AudioListPresenter() {
    /**
     * Passes 20, the position, the album id and the playing flag to fetchAudioList. A non-null
     * page goes to showAudios, a null page to showPaused and an error to showPlaying. Because view
     * is nullable, results that arrive with no view attached are dropped.
     */
    override fun updatePlayback(position: Int, albumId: Long, isPlaying: Boolean) {
        ApiManager.getHttpClient().fetchAudioList(20, position , albumId, isPlaying, object : ResponseListener<PagedResult<AudioInfoDto>> {
            override fun onResponse(result: PagedResult<AudioInfoDto>?) {
                if (result != null) {
                    view?.showAudios(result, position)
                } else {
                    view?.showPaused(position)
                }
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                view?.showPlaying(position)
            }
        })
    }
}
