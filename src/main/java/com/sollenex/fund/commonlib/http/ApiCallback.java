package com.sollenex.fund.commonlib.http;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Result callback of the Volley calls of GeneralApi. A failed request reaches
 * {@link #errorListener}, which hands an error reply of the server to {@link #onFailure} and any
 * other failure to {@link #onError}.
 */
public abstract class ApiCallback<T> {

    public final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error.getCause() instanceof RspError) {
                RspError rspError = (RspError) error.getCause();
                onFailure(rspError.mErrorCode, rspError.mMessage);
            } else {
                onError(error);
            }
        }
    };

    public abstract void onSuccess(T result);

    public void onError(VolleyError error) {
        Log.w("ApiCallback", "request failed", error);
    }

    public void onFailure(int errorCode, String message) {
        Log.w("ApiCallback", "server error " + errorCode + ": " + message);
    }
}
