/*
 * Marker contract with no methods beyond IPresenter, implemented by ShareHoldingPresenter.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.commonlib.mvp.IPresenter;

public interface ShareHoldingView extends IPresenter {

}
