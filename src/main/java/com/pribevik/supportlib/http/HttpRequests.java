/*
 * Static hooks for init with a Callback and for okhttp responses or failures keyed by an action
 * name. The nested Callback reports a start and a per-action result message.
 */
package com.pribevik.supportlib.http;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;

/**
 * No-op HTTP request builder — all methods are empty stubs.
 */
public class HttpRequests {

    public static void init(Context context, Callback callback) {
    }

    public static void onResponse(String action, Call call, String data) {
    }

    public static void onFailure(String action, Call call, IOException e) {
    }

    public interface Callback {
        void onStart();
        void onResult(String action, String msg);
    }
}
