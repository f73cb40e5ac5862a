/*
 * Declares trade-flow screens: setting a trade password, entering it, choosing an account, an
 * over-limit warning and a separate XJB password page. All but the showTrade overload take a
 * TradeOrderManager.OrderCallback, and all but showTradePwdDialog, which takes a FunctionPage,
 * open inside a WindowController.
 */
package com.sollenex.fund.commonlib.moduleService.trade;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.trade.AllTradeAccount;
import com.sollenex.fund.commonlib.model.trade.Order;

@Keep
public interface ITradeService {
    @Keep
    void showSetTradePwdPage(WindowController controller, Bundle bundle, TradeOrderManager.OrderCallback orderCallback);

    @Keep
    void showTradePwdDialog(FunctionPage fundPage, Order mTempOrd, TradeOrderManager.OrderCallback callback);

    /**
     * This overload swaps the order callback for a showTrade flag.
     */
    @Keep
    void showSetTradePwdPage(WindowController controller, Bundle bundle, boolean showTrade);

    @Keep
    void showSelectTradeAccountDlg(WindowController controller, AllTradeAccount account, Order mTempOrd, TradeOrderManager.OrderCallback callback);

    @Keep
    void showOverLimitDlg(WindowController controller, Order mTempOrd, TradeOrderManager.OrderCallback callback);

    @Keep
    void showXJBTradePasswordPage(WindowController controller, Bundle params, TradeOrderManager.OrderCallback callback);
}
