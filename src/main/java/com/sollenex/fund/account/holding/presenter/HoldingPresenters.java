/*
 * Static lookups that return the registered presenter for three holding contracts, casting
 * PresenterManager.getPresenter's result to the requested interface; shareHoldingPresenter returns
 * the FundHoldingView contract.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.commonlib.mvp.PresenterManager;

public class HoldingPresenters extends PresenterManager {
    public  static PeHoldingView peHoldingPresenter(){
        return (PeHoldingView) getPresenter(PeHoldingView.class);
    }

    public  static FundHoldingView shareHoldingPresenter(){
        return (FundHoldingView) getPresenter(FundHoldingView.class);
    }

    public  static CashHoldingView cashHoldingPresenter(){
        return (CashHoldingView) getPresenter(CashHoldingView.class);
    }

}
