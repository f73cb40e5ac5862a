/*
 * Implements the trade module's service interface by building the trade-specific pages and dialogs
 * other modules ask for. Most methods construct a dialog or page and show it. The account picker
 * writes the chosen account into the order before calling the caller's OrderCallback. The
 * over-limit path first fetches group trade info and shows its dialog only when a response
 * arrives. The XJB password method reuses an open page with id 195 instead of stacking a second
 * one.
 */
package com.sollenex.fund.trade.service;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.trade.AllTradeAccount;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.moduleService.trade.ITradeService;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.trade.password.PasswordForXJBBuyPage;
import com.sollenex.fund.trade.password.SetTradePasswordPage;
import com.sollenex.fund.trade.ui.dialog.AllocFundDetailDialog;
import com.sollenex.fund.trade.ui.dialog.SelectTradeAccountDialog;
import com.sollenex.fund.trade.ui.dialog.TradePasswordDialog;

public class TradeServiceImpl implements ITradeService {

    @Override
    public void showTradePwdDialog(FunctionPage page,
                                   Order order,
                                   TradeOrderManager.OrderCallback callback) {
        // The dialog receives the page, order and callback, and handles the outcome itself.
        TradePasswordDialog tradePasswordDialog = new TradePasswordDialog(page, order, callback);
        tradePasswordDialog.show();
    }

    @Override
    public void showSetTradePwdPage(WindowController windowController,
                                    Bundle bundle,
                                    TradeOrderManager.OrderCallback callback) {
        SetTradePasswordPage setTradePasswordPage = new SetTradePasswordPage(windowController, bundle);
        // This overload stores the callback in the page's errorCallback before showing it; the
        // isJump overload below sets no callback.
        setTradePasswordPage.errorCallback = callback;
        windowController.showNext(setTradePasswordPage);
    }

    @Override
    public void showSetTradePwdPage(WindowController windowController, Bundle bundle, boolean isJump) {
        SetTradePasswordPage setTradePasswordPage = new SetTradePasswordPage(windowController, bundle);
        windowController.showNext(setTradePasswordPage, isJump);
    }

    @Override
    public void showSelectTradeAccountDlg(final WindowController controller,
                                          final AllTradeAccount allTradeAccount,
                                          final Order order,
                                          final TradeOrderManager.OrderCallback callback) {

        SelectTradeAccountDialog dialog = new SelectTradeAccountDialog(controller,
                allTradeAccount,
                new SelectTradeAccountDialog.OnTradeAccountSelectedListener() {
                    @Override
                    public void onTradeAccountSelected(AllTradeAccount.TradeAccount tradeAccount) {
                        // The chosen transaction account id is written into the order first, so
                        // onOrderReady receives the updated order.
                        order.transactionAccountId = tradeAccount.transactionAccountId;
                        callback.onOrderReady(order);
                    }
                });
        dialog.show();
        // only on the first time the account selection is shown
        if (UserSettings.getInstance().isFirstShowSelectTradeAccount()) {
            // initWindow runs after show. Clearing the flag makes every later call skip it.
            dialog.initWindow();
            UserSettings.getInstance().setFirstShowSelectTradeAccount(false);
        }
    }

    @Override
    public void showOverLimitDlg(final WindowController controller,
                                 final Order order,
                                 final TradeOrderManager.OrderCallback callback) {
        // onNext opens an AllocFundDetailDialog with the response; the two error overrides only
        // delegate to the base subscriber, so errors show no dialog here.
        HttpSubscriber<GroupTradeInfo> subscriber = new HttpSubscriber<GroupTradeInfo>() {
            @Override
            public void onNext(GroupTradeInfo info) {
                showOverLimitDialog(info);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
            }

            @Override
            public void onRspError(int errorCode, String msg) {
                super.onRspError(errorCode, msg);
            }

            public void showOverLimitDialog(GroupTradeInfo info) {
                AllocFundDetailDialog dlg = new AllocFundDetailDialog(controller, info);
                dlg.show();
            }
        };
        // The request sends the order's fund code, action, amount and transaction account, with
        // null and "0" for the other two arguments.
        FundHttpManager.getInstance().getFeedApi().fetchGroupTradeInfo(order.fd_code, order.action, null, order.count, "0", order.transactionAccountId, subscriber);
    }

    @Override
    public void showXJBTradePasswordPage(WindowController controller,
                                         Bundle bundle,
                                         TradeOrderManager.OrderCallback callback) {
        // reuse the password page if it is already open
        if (controller.hasPage(195)) {
            // The existing page is cast to PasswordForXJBBuyPage and refreshed with the new bundle
            // and callback, so the callback from an earlier call is replaced.
            PasswordForXJBBuyPage page = (PasswordForXJBBuyPage) controller.getPageByPageId(195);
            page.refresh(controller, bundle, callback);
        } else {
            PasswordForXJBBuyPage page = new PasswordForXJBBuyPage(controller, bundle, callback);
            controller.showNext(page);
        }
    }


}
