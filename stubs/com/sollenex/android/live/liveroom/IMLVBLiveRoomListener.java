// Stand-in for the listener of the live room SDK (Tencent's MLVB LiveRoom, which the app keeps
// under its own package and no registry serves): the room events the live screens handle, with
// the text message callback the app's room adds. The stand-in room never calls any of them.
package com.sollenex.android.live.liveroom;

import android.os.Bundle;

import com.sollenex.android.live.biz.model.LiveMessage2;
import com.sollenex.android.live.liveroom.roomutil.commondef.AnchorInfo;
import com.sollenex.android.live.liveroom.roomutil.commondef.AudienceInfo;

public interface IMLVBLiveRoomListener {

    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onWarning(int warningCode, String warningMsg, Bundle extraInfo);

    void onDebugLog(String log);

    void onRoomDestroy(String roomID);

    void onAnchorEnter(AnchorInfo anchorInfo);

    void onAnchorExit(AnchorInfo anchorInfo);

    void onAudienceEnter(AudienceInfo audienceInfo);

    void onAudienceExit(AudienceInfo audienceInfo);

    void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason);

    void onKickoutJoinAnchor();

    void onRequestRoomPK(AnchorInfo anchorInfo);

    void onQuitRoomPK(AnchorInfo anchorInfo);

    void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message);

    void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message);

    void onUserRoomTextMessage(LiveMessage2 message);

    /** Outcome of MLVBLiveRoom.enterRoom. */
    interface EnterRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    /** Outcome of MLVBLiveRoom.exitRoom. */
    interface ExitRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }
}
