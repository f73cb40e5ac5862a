/*
 * Static entry point that sends a request with parameters and a callback. The body shown does
 * nothing and returns at once.
 */
package com.android.dazhihui.http;

import com.pribevik.supportlib.http.RequestParams;
import com.pribevik.supportlib.http.RequestCallback;

public class SessionHelper {
    public static void sendRequest(String url, RequestParams params, RequestCallback callback){}

}
