/*
 * Base callback for asynchronous chart requests: it holds a fixed tag and leaves the success and
 * error handlers to subclasses.
 */
package com.sollenex.android.stockchart.api;

public abstract class ChartCallback<T> {
    private String tag;

    public ChartCallback(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public abstract void onSuccess(T timeSharingList);

    public abstract void onError(Exception error);
}
