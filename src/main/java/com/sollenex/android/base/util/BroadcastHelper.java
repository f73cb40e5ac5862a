/*
 * Wraps LocalBroadcastManager to send in-process broadcasts, each an Intent carrying an action and
 * at most one extra.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.community.model.Talk;

import java.util.ArrayList;

public class BroadcastHelper {

    /**
     * 讨论所有状态设置广播
     * @param localBroadcastManager 本地广播管理器
     */
    public static void sendTalkStateBroadcast(LocalBroadcastManager localBroadcastManager, Talk talk) {
        // Receivers of this fixed action read the talk under the key extra_talk, and the caller
        // supplies the manager instead of one being looked up from a Context.
        Intent intent = new Intent("com.sollenex.android.action.setTalkState");
        intent.putExtra("extra_talk", talk);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void sendLocalBroadcast(Context context, String action, String extraName, Parcelable value) {
        Intent intent = new Intent(action);
        // A null value still sends the broadcast, just with no extra attached.
        if (value != null) {
            intent.putExtra(extraName, value);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendLocalBroadcastList(Context context, String action, String extraName, Parcelable value) {
        Intent intent = new Intent(action);
        if (value != null) {
            // The single value is wrapped in a one-element list so receivers can read it with
            // getParcelableArrayListExtra.
            ArrayList<Parcelable> list = new ArrayList<>();
            list.add(value);
            intent.putParcelableArrayListExtra(extraName, list);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
