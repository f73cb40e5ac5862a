/*
 * Contract for the cash holding presenter: load one fund's holding page.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.commonlib.mvp.IPresenter;

public interface CashHoldingView extends IPresenter {

    void loadHolding(String fundcode);
}
