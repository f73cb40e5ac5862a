/*
 * RxJava subscriber base that ignores completion and reports any error through ErrorNotifier;
 * subclasses supply onNext.
 */
package com.sollenex.gear.common;

import com.sollenex.android.commonui.util.ErrorNotifier;

import rx.Subscriber;

public abstract class LoggingSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {
        ErrorNotifier.reportError(throwable);
    }
}
