/*
 * Sends messages through the push service in two shapes: a type and title, or a title and content
 * addressed to a list of mobile numbers. Both serialize RequestParams and dispatch it with
 * SdkConfig.token.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

import java.util.List;

/**
 * 推送消息接口
 */
public class PushApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "push"; // 服务

    /**
     * 推送消息
     */
    public static void pushMessage(Context context, String type, String title, RequestCallback observer) {
        RequestParams params = new RequestParams().put("type", type).put("title", title);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    public static void pushMessageWithList(Context context, String title, String content, List<String> mobileList, RequestCallback observer) {
        RequestParams params = new RequestParams().put("title", title).put("content", content);
        // Each number is put under the same mobileList key; whether repeated puts append or
        // overwrite depends on RequestParams. A null list throws NullPointerException here, before
        // any request is sent. An empty list sends only title and content.
        for (String item : mobileList) {
            params.put("mobileList", item);
        }
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
