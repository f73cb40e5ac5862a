/*
 * Presenter with no members of its own, implementing the empty HoldingView contract.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.commonlib.mvp.BasePresenter;

public class FundHoldingPresenter extends BasePresenter<HoldingPresenters> implements HoldingView {

}
