package com.sollenex.android.api;

import com.android.volley.Response;

/**
 * One object takes both the result and the error of a request sent through SnowBallClient.
 */
public abstract class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {
}
