package com.mitator.signstandardsdk.base.presenter;

/**
 * A presenter bound to its screen (mView) from attachView to detachView.
 */
public abstract class AbstractBasePresenter<T> implements IBasePresenter<T> {
    protected T mView;

    @Override
    public void attachView(T view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    public boolean isViewAttached() {
        return mView != null;
    }
}
