package com.sollenex.fund.djbasiclib.utils.callback;

/**
 * Result of an asynchronous load: the value, or why there is none.
 */
public interface ResultCallback<T> {
    void onSuccess(T value);

    void onFailure(Exception e);
}
