/*
 * Presenter with no members of its own, implementing the empty ShareHoldingView contract.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.commonlib.mvp.BasePresenter;

public class ShareHoldingPresenter extends BasePresenter<HoldingPresenters> implements ShareHoldingView {


}
