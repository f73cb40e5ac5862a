/*
 * Joins a live room's message group and routes its text messages to the comments view.
 * startPolling logs in through ApiClient, then enterRoom clears both lists, enters the group and
 * installs RoomMessageListener, and EnterRoomCallback sets inRoom once entry succeeds. Incoming
 * messages either reach the view at once or wait in pendingMessages until loadMore flushes them.
 * stopPolling sets stopped, clears both lists and exits only when inRoom is set, so an entry still
 * pending is exited by its own callback. initComments must run first, because liveRoom is
 * lateinit.
 */
package com.sollenex.android.live.biz.home.comments

import android.content.Context
import android.os.Bundle
import com.rensara.framework.log.debug.LogManager
import com.tencent.rtmp.TXLog
import com.sollenex.android.live.biz.api.ApiClient
import com.sollenex.android.live.biz.common.callback.LiveCallbacks
import com.sollenex.android.live.biz.home.DefaultLiveRoomListener
import com.sollenex.android.live.biz.home.LiveHomeContract
import com.sollenex.android.live.biz.home.model.LiveCommentsRoomParams
import com.sollenex.android.live.biz.model.LiveMessage2
import com.sollenex.android.live.liveroom.IMLVBLiveRoomListener
import com.sollenex.android.live.liveroom.MLVBLiveRoom
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class CommentsPresenter : LiveHomeContract.CommentsPresenter() {
    private lateinit var liveRoom: MLVBLiveRoom
    var roomParams: LiveCommentsRoomParams? = null
        private set
    private var messages: ArrayList<LiveMessage2> = arrayListOf()
    private val pendingMessages = arrayListOf<LiveMessage2>()
    var kicked = false
    private var inRoom = false
    private var stopped = false
    private var roomId: String = ""

    override fun initComments(context: Context?, params: LiveCommentsRoomParams?) {
        liveRoom = MLVBLiveRoom.sharedInstance(context)
        roomParams = params
    }

    fun getMessages(): List<LiveMessage2> {
        return ArrayList(messages)
    }

    override fun setComments(comments: ArrayList<LiveMessage2>) {
        // The list is kept by reference, so later clears in enterRoom and stopPolling also empty
        // the caller's list.
        messages = comments
    }

    fun enterRoom() {
        // Does nothing when initComments received null params.
        roomParams?.let { params ->
            stopped = false
            pendingMessages.clear()
            messages.clear()

            liveRoom.enterRoom(params.mGroupId, null, EnterRoomCallback(params))
            liveRoom.setListener(RoomMessageListener(params))
        }
    }

    override fun loadMore() {
        // Passes a copy, so clearing the buffer on the next line does not empty what the view
        // received.
        view?.showComments(ArrayList(pendingMessages))
        pendingMessages.clear()
    }

    override fun stopPolling() {
        stopped = true
        pendingMessages.clear()
        messages.clear()
        // Without a completed entry there is nothing to exit, and EnterRoomCallback handles an
        // entry that finishes later.
        if (!inRoom) {
            return
        }
        inRoom = false

        liveRoom.exitRoom(object : IMLVBLiveRoomListener.ExitRoomCallback {
            override fun onError(errCode: Int, errInfo: String) {
                TXLog.w("LivePlayActivityTAG", "exit room error : $errInfo")
            }

            override fun onSuccess() {
                TXLog.d("LivePlayActivityTAG", "exit room success ")
                inRoom = false
            }
        })

        liveRoom.setListener(null)
    }

    override fun startPolling() {
        // When already joined there is no new login, and the view only shows loading.
        if (inRoom) {
            view?.showLoading()
            return
        }
        ApiClient.getInstance().login(SNBAccountManager.getInstance().tokenTime.toString(), "", object : LiveCallbacks.ResponseCallback {
            override fun onSuccess(obj: JSONObject?) {
                enterRoom()
            }

            override fun onError(i: Int, s: String?) {
                inRoom = false
                view?.showError()
            }
        })
    }

    override fun refreshComments() {
        stopPolling()
        // liveRoom keeps the instance it was given until initComments fetches the shared instance
        // again.
        MLVBLiveRoom.destroySharedInstance()
    }

    inner class EnterRoomCallback(private val params: LiveCommentsRoomParams) : IMLVBLiveRoomListener.EnterRoomCallback {

        override fun onError(errCode: Int, errInfo: String) {
            LogManager.debug(errCode.toString() + errInfo)
            view?.showError()
        }

        override fun onSuccess() {
            // stopPolling ran while entry was pending and skipped the exit because inRoom was
            // false, so setting inRoom first lets it exit the room now.
            if (stopped) {
                inRoom = true
                stopPolling()
                return
            }
            view?.showEmpty()
            inRoom = true
        }
    }

    inner class RoomMessageListener(private val params: LiveCommentsRoomParams) : DefaultLiveRoomListener() {
        override fun onUserRoomTextMessage(message: LiveMessage2) {

            // ignore messages sent by the room's own user
            if (params.mUserId == message.uid.toString()) {
                return
            }

            when (message.type) {
                0, 1 -> {
                    // Messages with textType 1 are shown at once; for example, type 0 with
                    // textType 0 is buffered until the next loadMore.
                    if (message.textType == 1) {
                        view?.addComment(message)
                    } else {
                        pendingMessages.add(message)
                    }
                }

                3 -> {
                    // Type 3 goes to EventBus subscribers instead of the list, and all other types
                    // are dropped.
                    EventBus.getDefault().post(message)
                }
                else -> {
                }
            }
        }

        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            when (errCode) {
                -7 -> {
                    // kicked is public for callers to read, and this class never clears it.
                    kicked = true
                    view?.hideProgress()
                }
                else -> {
                }
            }
        }
    }

}
