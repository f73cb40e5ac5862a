// Stand-in for the live room SDK (Tencent's MLVB LiveRoom over its IM and LiteAVSDK, which the app
// keeps under its own package and no registry serves): one shared room with the members the live
// comments call. There is no room service, so entering a room always fails with an error and no
// room event or message ever reaches the listener.
package com.sollenex.android.live.liveroom;

import android.content.Context;
import android.view.View;

public class MLVBLiveRoom {


    private static MLVBLiveRoom sharedInstance;

    private IMLVBLiveRoomListener listener;

    private MLVBLiveRoom() {
    }

    public static synchronized MLVBLiveRoom sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new MLVBLiveRoom();
        }
        return sharedInstance;
    }

    public static synchronized void destroySharedInstance() {
        sharedInstance = null;
    }

    public void setListener(IMLVBLiveRoomListener listener) {
        this.listener = listener;
    }

    public void enterRoom(String roomID, View videoView, IMLVBLiveRoomListener.EnterRoomCallback callback) {
        if (callback != null) {
            callback.onError(-1, "no live room service");
        }
    }

    public void exitRoom(IMLVBLiveRoomListener.ExitRoomCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
