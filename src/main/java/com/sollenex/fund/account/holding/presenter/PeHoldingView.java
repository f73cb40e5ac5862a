/*
 * Contract implemented by PeHoldingPresenter: load one fund's holding page by code.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.commonlib.mvp.IPresenter;

public interface PeHoldingView extends IPresenter {

    void loadHolding(String fundcode);
}
