package com.mitator.signstandardsdk.base.presenter;

/**
 * The presenter of a signing screen whose view is T; the screens' contracts name their own
 * requests on top of it.
 */
public interface IBasePresenter<T> {
}
