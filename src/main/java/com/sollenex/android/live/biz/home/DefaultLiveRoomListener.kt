/*
 * Gives every IMLVBLiveRoomListener callback an empty body, so a listener can be built by
 * overriding only the events it cares about; every other event, errors and warnings included, is
 * dropped without any effect.
 */
package com.sollenex.android.live.biz.home

import android.os.Bundle
import com.sollenex.android.live.biz.model.LiveMessage2
import com.sollenex.android.live.liveroom.IMLVBLiveRoomListener
import com.sollenex.android.live.liveroom.roomutil.commondef.AnchorInfo
import com.sollenex.android.live.liveroom.roomutil.commondef.AudienceInfo

/**
 * Open so it can be subclassed or extended by an anonymous object; a callback that is not
 * overridden does nothing.
 */
open class DefaultLiveRoomListener : IMLVBLiveRoomListener {

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
    }

    override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
    }

    override fun onDebugLog(log: String?) {
    }

    override fun onRoomDestroy(roomID: String?) {
    }

    override fun onAnchorEnter(anchorInfo: AnchorInfo?) {
    }

    override fun onAnchorExit(anchorInfo: AnchorInfo?) {
    }

    override fun onAudienceEnter(audienceInfo: AudienceInfo?) {
    }

    override fun onAudienceExit(audienceInfo: AudienceInfo?) {
    }

    override fun onRequestJoinAnchor(anchorInfo: AnchorInfo?, reason: String?) {
    }

    override fun onKickoutJoinAnchor() {
    }

    override fun onRequestRoomPK(anchorInfo: AnchorInfo?) {
    }

    override fun onQuitRoomPK(anchorInfo: AnchorInfo?) {
    }

    override fun onRecvRoomTextMsg(roomID: String?, userID: String?, userName: String?, userAvatar: String?, message: String?) {
    }

    override fun onRecvRoomCustomMsg(roomID: String?, userID: String?, userName: String?, userAvatar: String?, cmd: String?, message: String?) {
    }

    /**
     * Unlike the other callbacks, its parameter is non-null, so overrides need no null check on
     * message.
     */
    override fun onUserRoomTextMessage(message: LiveMessage2) {
    }
}
