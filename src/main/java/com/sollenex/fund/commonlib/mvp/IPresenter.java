package com.sollenex.fund.commonlib.mvp;

/**
 * A presenter that a PresenterManager hands out by the interfaces (extending this one) that it
 * implements.
 */
public interface IPresenter {
}
