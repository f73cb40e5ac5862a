/*
 * Shows a loading dialog when a subscription starts and hides it on the first result or on error.
 * A null view turns both off.
 */
package com.mitator.signstandardsdk.base.http.rxjava;

import com.mitator.signstandardsdk.base.view.IBaseLoadingDialogView;

import rx.Subscriber;

/**
 * 网络请求基础 loading 订阅者
 */

public abstract class BaseSubscriber<T> extends Subscriber<T> {
    private IBaseLoadingDialogView mView;

    public BaseSubscriber(IBaseLoadingDialogView mView) {
        this.mView = mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mView == null) {
            return;
        }
        mView.showLoadingDialog("");
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (mView == null) {
            return;
        }
        mView.loadingDialogDismiss();
    }

    /**
     * Subclasses that override onNext or onError must call super, or the dialog stays on screen.
     */
    @Override
    public void onNext(T t) {
        if (mView == null) {
            return;
        }
        mView.loadingDialogDismiss();
    }
}
