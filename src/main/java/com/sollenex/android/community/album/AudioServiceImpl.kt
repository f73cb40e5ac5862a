/*
 * Implements the AudioPlayer callbacks for the shared audio module using the app's screens, HTTP
 * client and event reporting. Navigation calls start activities or route URLs, and reportEvent
 * maps player codes onto TrackEvents. setPlaylist fetches the next page of a playlist and appends
 * it to the current audio's courses. setCourseState drives AudioPlayTracker so that play time is
 * reported for each audio. bindPlayerService may show a dialog about background limits, and the
 * prefs in SnowballPrefs record whether it was shown or settled.
 */
package com.sollenex.android.community.album

import android.content.Context
import android.content.Intent
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.album.model.PagedResult
import com.sollenex.android.community.model.AudioInfoDto
import com.sollenex.android.community.model.User
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.general.audio.AudioPlayer
import com.sollenex.general.audio.AudioQueue
import com.sollenex.general.audio.SystemUiUtils
import com.sollenex.general.audio.model.AudioInfo
import com.sollenex.general.audio.model.AudioPlayList

/**
 * audio 具体实现类
 */
object AudioServiceImpl : AudioPlayer {

    override fun setPlaybackMode(playbackMode: Int) {
        ToastUtils.show(playbackMode)
    }

    /**
     * Only 39008, 39009 and 390010 map to TrackEvent(3900, 8), (3900, 9) and (3900, 10). Any other
     * code leaves trackEvent null, so its properties are dropped and report receives null.
     */
    override fun reportEvent(eventCode: Int, property: Map<String, String>?) {
        var trackEvent: TrackEvent? = null
        when (eventCode) {
            39008 ->
                trackEvent = TrackEvent(3900, 8)
            39009 ->
                trackEvent = TrackEvent(3900, 9)
            390010 ->
                trackEvent = TrackEvent(3900, 10)
            else -> {
            }
        }
        property?.forEach { (key, value) ->
            trackEvent?.apply { addProperty(key, value) }
        }
        EventFacade.report(trackEvent)
    }

    /**
     * The album id travels as a Long under "extra_id" to AlbumActivity.
     */
    override fun playAudio(context: Context, id: Long) {
        val intent = Intent(context, AlbumActivity::class.java)
        intent.putExtra("extra_id", id)
        context.startActivity(intent)
    }

    /**
     * The play count report's result is handled by JsonResultCallback, which ignores errors.
     */
    override fun seekCourse(audioId: String, time: Long) {
        ApiManager.getHttpClient()
                .reportPlayCount(audioId, time,
                        JsonResultCallback())
    }

    override fun openAudioPage(url: String, context: Context) {
        UrlRouter.open(url, context)
    }

    override fun bindPlayerService(context: Context) {
        // Once the setting is marked, either by the second showing or by the positive button, the
        // dialog never appears again.
        if (SnowballPrefs.isAudioBackgroundLimitSetting()) return
        // Other devices never see the dialog and never write these prefs.
        if (SystemUiUtils.isHuaweiOrHonor()) {
            val showedDay = SnowballPrefs.getAudioBackgroundLimitShowedDay()
            // 以小时为单位记录弹窗时间
            val today = System.currentTimeMillis() / 1000 / 60 / 60
            // 同一小时内弹过窗则不再弹出
            if (showedDay == today) {
                return
            }
            // 之前弹过一次则标记为已设置，之后不再弹出
            if (showedDay > 0 && showedDay != today) {
                // Worked case: the first call finds showedDay 0, stores the current hour (say
                // 480000) and shows the dialog. Later calls in hour 480000 return early. A call in
                // hour 480001 marks the setting and shows the dialog one last time.
                SnowballPrefs.markAudioBackgroundLimitSetting()
            } else {
                SnowballPrefs.setAudioBackgroundLimitShowedDay(today)
            }
            MaterialDialog.Builder(context)
                    .title(context.getString(R.string.general_audio_limit_dialog_title))
                    .content(R.string.general_audio_limit_dialog_content, true)
                    .positiveText(context.getString(R.string.general_audio_limit_dialog_to_set))
                    .negativeText(context.getString(R.string.cancel))
                    .positiveColor(context.resources.getColor(R.color.org))
                    .onPositive(LimitDialogListener(context))
                    .onNegative(EmptyDialogListener)
                    .show()
        }

    }

    /**
     * Cancel runs no extra action.
     */
    private object EmptyDialogListener : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        }
    }

    /**
     * The positive button marks the setting first, so leaving for the system startup manager
     * cannot lead to the dialog showing again.
     */
    class LimitDialogListener internal constructor(private val context: Context)
        : MaterialDialog.SingleButtonCallback {

        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            SnowballPrefs.markAudioBackgroundLimitSetting()
            SystemUiUtils.openStartupManager(this.context)
        }
    }

    /**
     * The User passed under "extra_user" carries only the userId.
     */
    override fun resumeAt(context: Context, userId: Long) {
        val user = User()
        user.userId = userId
        val intent = Intent(context, UserProfileActivity::class.java)
        intent.putExtra("extra_user", user)
        context.startActivity(intent)
    }

    private class JsonResultCallback : ResponseListener<JsonObject> {
        override fun onResponse(result: JsonObject?) {
            checkSuccess(result)
        }

        override fun onErrorResponse(error: SNBFClientException?) {}

        private fun checkSuccess(result: JsonObject?) {
            if (result != null && result.has("success")) {
                result.get("success")
            }
        }
    }

    /**
     * With no playlist, nothing is requested.
     */
    override fun setPlaylist(playList: AudioPlayList?) {
        playList ?: return
        val playingIndex = playList.playIndex
        // Requests 20 items of the page after playIndex: a playlist at index 2 asks for page 3.
        // The index at call time is captured so the callback can detect a stale reply.
        ApiManager.getHttpClient().fetchAudioList(20, playList.playIndex + 1,
                playList.playListId, playList.isShuffle, AudioListCallback(playList, playingIndex))
    }

    /**
     * Network errors are ignored, so a failed page leaves playIndex unchanged and the same page
     * can be requested again.
     */
    private class AudioListCallback(val playlist: AudioPlayList, val playIndex: Int) : ResponseListener<PagedResult<AudioInfoDto>> {
        override fun onResponse(response: PagedResult<AudioInfoDto>?) {
            handleAudioList(response)
        }

        override fun onErrorResponse(error: SNBFClientException?) {}

        private fun handleAudioList(response: PagedResult<AudioInfoDto>?) {
            val audioList = response?.list
            // A reply is applied only if it has items, no other page advanced playIndex meanwhile,
            // and the playlist still matches the queue's current playlist id. Otherwise it is
            // discarded.
            if (audioList != null && audioList.isNotEmpty() &&
                    playlist.playIndex == playIndex && playlist.createdAt == AudioQueue.getPlaylistId()) {
                val courseList = ArrayList<AudioInfo.Course>()
                for (i in audioList.indices) {
                    var authorPath = ""
                    // Author fields fall back to "" when the item has no users or no verified
                    // flags. Only the first user and its first flag are read.
                    if (audioList[i].users != null && audioList[i].users!!.size > 0) {
                        authorPath = audioList[i].users!![0].screenName ?: ""
                    }

                    var authorVFDescription = ""
                    if (audioList[i].users != null && audioList[i].users!!.size > 0 &&
                            audioList[i].users!![0].verifiedFlags != null &&
                            audioList[i].users!![0].verifiedFlags!!.size > 0) {
                        authorVFDescription = audioList[i].users!![0].verifiedFlags!![0].verifiedDescription ?: ""
                    }
                    var authorProfileImageUrlPath = ""
                    if (audioList[i].users != null && audioList[i].users!!.size > 0) {
                        authorProfileImageUrlPath = audioList[i].users!![0].profileDefaultImageUrl
                    }
                    val course = AudioInfo.Course.CourseBuilder()
                            .withCourseId(audioList[i].id)
                            .withAudioUrl(authorPath)
                            .withImageUrl(authorVFDescription)
                            .withSubject(authorProfileImageUrlPath)
                            .withTitle(audioList[i].title)
                            .withTeacher(audioList[i].filename)
                            .build()
                    courseList.add(course)
                }

                // 拼接列表数据
                AudioQueue.getCurrentAudio()?.courses?.addAll(courseList)

                // Advancing the index marks the page as consumed: after page 3 lands, playIndex
                // becomes 3 and the next request asks for page 4.
                playlist.playIndex = playlist.playIndex + 1
                // The non-null assertion holds because a non-null list implies a non-null
                // response. isLoop mirrors whether the server has more pages.
                playlist.isLoop = response!!.isHasNextPage
            }
        }

    }

    /**
     * Playing state is taken from AppEngine's active flag, not from the queue.
     */
    override fun isPlaying() = AppEngine.getInstance().isActive()

    override fun setCourseState(audioId: String?, state: Int) {
        audioId ?: return
        when (state) {
            -2, -1, 0, 5, 7 -> {
                // Each of these states ends tracking. The tracker reports only if this id matches
                // the one being timed.
                AudioPlayTracker.stopTracking(audioId)
            }
            4 -> {
                val albumId = AudioQueue.getCurrentAudio()?.audioId
                // The string template turns a missing current audio into the text "null", so
                // tracking still starts with that album value.
                AudioPlayTracker.startTracking("$albumId", audioId)
            }
            else -> {
            }
        }
    }
}
