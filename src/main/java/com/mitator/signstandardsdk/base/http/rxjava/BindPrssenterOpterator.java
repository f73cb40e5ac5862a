/*
 * Applied with lift, this wraps the downstream subscriber and checks the presenter's
 * isViewAttached before passing on each event. Once the view is detached, the next item also
 * unsubscribes, which cancels the request.
 */
package com.mitator.signstandardsdk.base.http.rxjava;

import com.mitator.signstandardsdk.base.presenter.AbstractBasePresenter;

import rx.Observable;
import rx.Subscriber;

/**
 * Ties a request to its presenter: once the presenter's screen is gone (detached), the answer
 * and the error are dropped.
 */
public class BindPrssenterOpterator<T> implements Observable.Operator<T, T> {
    private final AbstractBasePresenter<?> mPresenter;

    public BindPrssenterOpterator(AbstractBasePresenter<?> presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        // Passing child to the Subscriber constructor shares its subscription list, so
        // unsubscribing here also unsubscribes child, and the reverse.
        return new Subscriber<T>(child) {
            @Override
            public void onCompleted() {
                if (mPresenter.isViewAttached()) {
                    child.onCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mPresenter.isViewAttached()) {
                    child.onError(e);
                }
            }

            @Override
            public void onNext(T t) {
                if (mPresenter.isViewAttached()) {
                    child.onNext(t);
                } else {
                    // Only onNext cancels; a detached onCompleted or onError is simply not passed
                    // on.
                    unsubscribe();
                }
            }
        };
    }
}
