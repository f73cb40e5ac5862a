/*
 * Receives a request's value of type T, or its failure as an SNBFClientException.
 */
package com.sollenex.android.foundation.http;

public interface ResponseListener<T> {

    void onResponse(T value);

    void onErrorResponse(SNBFClientException error);

}
