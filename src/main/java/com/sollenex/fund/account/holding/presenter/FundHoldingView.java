/*
 * Contract returned by shareHoldingPresenter; declares loading holdings by fund code.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.commonlib.mvp.IPresenter;

public interface FundHoldingView extends IPresenter {

    void loadHolding(String fundcode);

}
