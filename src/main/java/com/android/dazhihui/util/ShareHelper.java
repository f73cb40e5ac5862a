/*
 * Static share and permission entry points that take a Context and a ShareCallback. ShareCallback
 * declares no methods, so it serves only as a type. In the code shown, every method has an empty
 * body and the static callback field is never set here.
 */
package com.android.dazhihui.util;

import android.content.Context;

public class ShareHelper {
    public static ShareCallback shareCallback;

    public interface ShareCallback {
    }

    /**
     * Takes the share link, image link and text, followed by the callback.
     */
    public static void requestWithCallback(Context context, String url, String imgUrl, 
        String content, ShareCallback callback){}
    
    private static void showErrorDialog(int errorCode, Context context, String title, 
        String message, String errorMsg){}
    
    public static void requestPermission(Context context, String permission, ShareCallback callback){}
    
    public static void setCallback(ShareCallback callback){}
}
