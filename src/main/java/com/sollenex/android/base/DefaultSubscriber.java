/*
 * Rx subscriber base that ignores completion and shows any error as a toast; subclasses supply
 * onNext.
 */
package com.sollenex.android.base;

import com.sollenex.android.base.util.ToastUtils;

import rx.Subscriber;

public abstract class DefaultSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.showError(e);
    }
}
