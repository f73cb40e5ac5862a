package com.sollenex.android.foundation.http;

/**
 * Turns the body of a response into the value handed to the ResponseListener. A parser that finds
 * an error in the body throws an SNBFClientException (usually an SNBFApiError).
 */
public interface ErrorListener<T> {

    T parse(String response);
}
