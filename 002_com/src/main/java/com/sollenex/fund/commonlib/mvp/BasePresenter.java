package com.sollenex.fund.commonlib.mvp;

/**
 * Base of the presenters that are attached to the PresenterManager subclass M.
 */
public abstract class BasePresenter<M extends PresenterManager> implements IPresenter {
}
