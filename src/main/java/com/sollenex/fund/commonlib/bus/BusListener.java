package com.sollenex.fund.commonlib.bus;

/** Receives the BusEvents sent while it is registered with a PresenterManager. */
public interface BusListener {
    void onEvent(BusEvent event);
}
