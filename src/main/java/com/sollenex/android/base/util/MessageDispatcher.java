package com.sollenex.android.base.util;

/**
 * The name the timeline screens use for WeakHandler: delivers messages to a callback held weakly.
 */
public class MessageDispatcher<T extends MessageCallback> extends WeakHandler<T> {

    public MessageDispatcher(T target) {
        super(target);
    }
}
