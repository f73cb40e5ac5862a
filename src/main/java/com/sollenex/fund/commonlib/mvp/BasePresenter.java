package com.sollenex.fund.commonlib.mvp;

/**
 * Base of the presenters that are attached to the PresenterManager subclass M.
 */
public abstract class BasePresenter<M extends PresenterManager> implements IPresenter {

    /** Sends type and data to the page registered with the PresenterManager. */
    protected void sendMessage(String type, Object data) {
        PresenterManager.post(new com.sollenex.fund.commonlib.bus.BusEvent(type, data));
    }
}
