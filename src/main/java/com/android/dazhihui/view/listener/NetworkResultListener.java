/*
 * Callbacks on a NetRequest's outcome: a tagged result, completion, or error; result and
 * completion also carry a forceInterrupt flag.
 */
package com.android.dazhihui.view.listener;

import com.android.dazhihui.net.NetRequest;

public interface NetworkResultListener {

    void onResult(NetRequest request,int tag,boolean forceInterrupt);

    void onComplete(NetRequest request,boolean forceInterrupt);

    void onError(NetRequest request);
}
