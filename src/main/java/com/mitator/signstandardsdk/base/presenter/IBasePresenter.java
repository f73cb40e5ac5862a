package com.mitator.signstandardsdk.base.presenter;

/**
 * The presenter of a signing screen whose view is T; the screens' contracts name their own
 * requests on top of it. The screen attaches itself when created and detaches when destroyed.
 */
public interface IBasePresenter<T> {
    void attachView(T view);

    void detachView();
}
