/*
 * Declares one Rx call that returns share-image data as raw JSON for an integer parameter.
 */
package com.sollenex.android.community;

import com.google.gson.JsonObject;

import rx.Observable;

public interface ShareImageApi {

    Observable<JsonObject> getShareImage(int param);
}
