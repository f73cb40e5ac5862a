package com.android.dazhihui.http;

import com.android.dazhihui.http.model.RequestParams;
import com.pribevik.supportlib.callback.RequestCallback;

public class SessionHelper {
    /**
     * Returns nothing, so any result can reach the caller only through callback.
     */
    public static void sendRequest(String url, RequestParams params, RequestCallback callback){}

}
