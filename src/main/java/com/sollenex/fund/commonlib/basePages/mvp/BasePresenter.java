/*
 * Keeps the view given to attachView until detachView clears it; getView returns null before
 * attach and after detach.
 */
package com.sollenex.fund.commonlib.basePages.mvp;

public abstract class BasePresenter<V extends BaseView2> {
    V view;

    public void attachView(V v) {
        view = v;
    }

    public void detachView() {
        if (view != null) {
            view = null;
        }
    }

    public V getView() {
        if (view != null) {
            return view;
        }
        return null;
    }
}
