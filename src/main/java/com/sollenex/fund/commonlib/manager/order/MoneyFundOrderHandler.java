/*
 * Runs money-fund cash orders through the same re-entrant check chain as the regular fund handler,
 * typed on CashOrder, with its own page ids and endpoint paths. Callbacks cast the updated Order
 * back to CashOrder and re-enter doBuy or sell. Purchases skip the risk-level fetch and only run
 * checkRiskLevel. Subscribers receive an OrderResp directly instead of raw JSON. A successful buy
 * routes to page 170 for remittance channels and page 29 otherwise; a successful sale also goes to
 * page 29.
 */
package com.sollenex.fund.commonlib.manager.order;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class MoneyFundOrderHandler extends TradeOrderManager {
    /**
     * Eager shared instance; the private constructor prevents others.
     */
    private static MoneyFundOrderHandler instance = new MoneyFundOrderHandler();
    private MoneyFundOrderHandler() {

    }
    public static MoneyFundOrderHandler getInstance(){
        return  instance;
    }

    public void buy(final CashOrder order, final WindowController controller) {
        // Public entry point; all re-entry goes through doBuy.
        doBuy(order, controller);
    }

    public void doBuy(final CashOrder order, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);


        // The cast requires helpers to hand back the CashOrder they were given, or a
        // ClassCastException is thrown.
        final OrderCallback orderCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order updatedOrder) {
                doBuy((CashOrder) updatedOrder, controller);
            }

            @Override
            public void onFailed() {

            }
        };


        // A successful login restarts doBuy with the same CashOrder.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    doBuy(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
            return;
        }

        // Account type is resolved before any amount check, just as for regular funds.
        if (order.accountType == -1) {
            dispatchByAccountType(order, controller, orderCallback);
            return;
        }


        // Only negative counts open page 28; a zero count proceeds to the risk check.
        if (order.count < 0) {
            RouteManager.getInstance().openPage(controller, 28, bundle);
            return;
        }

        // No risk-level fetch precedes this, unlike the regular fund buy.
        if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, orderCallback);
            return;
        }

        // Account type 4 opens the trade-password dialog with no callback, so doBuy is not resumed
        // from here.
        if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (TextUtils.isEmpty(order.session_token)) {
            // The money-fund buy path scopes the requested session token.
            requestSessionToken(order, orderCallback, "/moneyfund/order/buy");
        } else if (SoterData.isClear(order.password)) {
            // Purchases use the Xjb variant of verification.
            verifyFingerprintOrPasswordXjb(order, controller, orderCallback);
        } else {
            // Reached only with token and password both set.
            submitBuy(order, controller, orderCallback);
        }
    }


    private void submitBuy(final CashOrder order, final WindowController controller, final OrderCallback callback) {
        // Clears any earlier dialog so only one loading dialog shows.
        dismissLoadingDialog();
        showDefaultLoadingDialog(controller.getHostActivity());

        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleBuyResp((OrderResp) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                // Clearing token and password makes a retry fetch both again.
                order.clearAllPwd();
                order.session_token = null;
                MoneyFundOrderHandler.this.dismissLoadingDialog();
            }

            @Override
            public void onRspError(int error_code, String error_description) {
                // handle business error code
                order.clearAllPwd();

                MoneyFundOrderHandler.this.dismissLoadingDialog();
                handleTradeError(error_code, error_description, order, controller, callback);
            }

            public void handleBuyResp(OrderResp ret) {
                MoneyFundOrderHandler.this.dismissLoadingDialog();
                // Credentials are cleared before the null check, so they are gone even when no
                // response arrives.
                order.clearAllPwd();
                order.session_token = null;

                if (ret == null) {
                    return;
                }

                bundle.putParcelable("key_buy_cash_treasure_resp", ret);
                // The order's payment channel picks the result page: remittance goes to 170,
                // everything else to 29.
                if (PayChannel.isRemittanceChannel(order.channel)) {
                    RouteManager.getInstance().openPage(controller, 170, bundle);
                } else {
                    RouteManager.getInstance().openPage(controller, 29, bundle);
                }
            }
        };

        FundHttpManager.getInstance().getFeedApi().buyMoneyFund(order.fd_code,
                order.count, order.channel, order.password, order.source, order.transactionAccountId, subscriber);
    }

    /**
     * Same chain as the regular fund sale: login, account type, transaction account, positive
     * amount, then token and password.
     */
    public void sell(final CashOrder order, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);
        final OrderCallback orderCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order updatedOrder) {
                sell((CashOrder) updatedOrder, controller);
            }

            @Override
            public void onFailed() {

            }
        };
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    sell(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
            return;
        }

        if (order.accountType == -1) {
            dispatchByAccountType(order, controller, orderCallback);
            return;
        }

        // With no transaction account, the user must choose one before any amount is checked.
        if (order.transactionAccountId == null) {
            selectTradeAccount(order, controller, orderCallback);
            return;
        }

        // A count of zero or below opens page 56.
        if (order.count <= 0) {
            RouteManager.getInstance().openPage(controller, 56, bundle);
            return;
        }

        if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (TextUtils.isEmpty(order.session_token)) {
            // The token is requested for the money-fund sale path.
            requestSessionToken(order, orderCallback, "/moneyfund/order/sale");
        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, orderCallback);
        } else {
            submitSale(order, controller, orderCallback);
        }
    }

    private void submitSale(final CashOrder order, final WindowController controller,
                                   final OrderCallback callback) {
        // Non-cancelable, so only a subscriber callback removes the dialog.
        showLoadingDialogNonCancelable(controller.getHostActivity());

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleSaleResp((OrderResp) o);
            }

            @Override
            public void onRspError(int error_code, String error_description) {
                // The dialog is dismissed before credentials are cleared; the token is kept for a
                // resumed attempt.
                MoneyFundOrderHandler.this.dismissLoadingDialog();
                order.clearAllPwd();

                handleTradeError(error_code, error_description, order, controller, callback);
            }

            @Override
            public void onHttpError(VolleyError error) {
                // Clears credentials without a toast, unlike the regular fund sale.
                super.onHttpError(error);
                MoneyFundOrderHandler.this.dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            public void handleSaleResp(OrderResp ret) {
                order.clearAllPwd();
                order.session_token = null;
                MoneyFundOrderHandler.this.dismissLoadingDialog();

                if (ret == null){
                    return;
                }
                Bundle bundle = new Bundle();

                // The response goes in a fresh bundle under its own key for page 29.
                bundle.putParcelable("key_sale_cash_treasure_resp", ret);

                RouteManager.getInstance().openPage(controller, 29, bundle);

            }
        };

        // isRealtime is passed as a boolean, not as the string flag the fund sale uses.
        FundHttpManager.getInstance().getFeedApi().sellMoneyFund(order.fd_code, order.isRealtime, order.count,
                order.password, order.session_token, order.channel, order.transactionAccountId, subscriber);
    }
}
