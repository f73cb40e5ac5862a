/*
 * Presenter with no members of its own, implementing the empty TradeStatusView contract.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.commonlib.mvp.BasePresenter;

public class TradeStatusPresenter extends BasePresenter<HoldingPresenters> implements TradeStatusView {

}
