package com.sollenex.fund.commonlib.http;

import android.util.Log;

import com.android.volley.VolleyError;

import rx.Subscriber;

/**
 * Subscriber of the fund API calls. A failure is handed on by kind: an error reply of the server
 * ({@link RspError}) to {@link #onRspError}, a network or HTTP failure (and any other) to
 * {@link #onHttpError}.
 */
public class HttpSubscriber<T> extends Subscriber<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof RspError) {
            onRspError(((RspError) e).mErrorCode, ((RspError) e).mMessage);
        } else if (e instanceof VolleyError) {
            onHttpError((VolleyError) e);
        } else {
            onHttpError(new VolleyError(e));
        }
    }

    public void onHttpError(VolleyError error) {
        Log.w("HttpSubscriber", "request failed", error);
    }

    public void onRspError(int code, String msg) {
        Log.w("HttpSubscriber", "server error " + code + ": " + msg);
    }
}
