/*
 * Runs four order flows (buy, redeem, adjusted-risk buy and sale) as chains of checks on the
 * order's own fields. Each check runs in a fixed order. At the first field that is not yet filled,
 * the place method starts the step that fills it and returns. Most steps get a retry callback
 * whose onOrderReady calls the same place method again, so the chain restarts from the top and
 * passes over whatever is already set. When every check passes, a submit method sends the request
 * through getFeedApi. On success it clears the password and session token from the order and opens
 * a result page chosen by number.
 */
package com.sollenex.fund.commonlib.manager.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.LicaiBookRsp;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * Holds no state apart from the singleton itself; each flow keeps its progress in flags and fields
 * on the order it is passed.
 */
public class OrderSubmitter extends TradeOrderManager {
    private static OrderSubmitter instance = new OrderSubmitter();

    private OrderSubmitter() {
    }

    public static OrderSubmitter getInstance() {
        return instance;
    }

    /**
     * Buy chain, in this order: login, account type, product risk, page 70, amount, risk check,
     * trade-password setup, session token, password, then the coupon buy. A step that ends
     * asynchronously comes back through retryCallback into this method.
     */
    public void placeBuyOrder(final FixedOrder order, final WindowController controller) {
        // Handed to pages 70 and 67 so they receive the order under key_order.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        // onOrderReady casts the order it is given to FixedOrder, so a step must hand back a
        // FixedOrder or the cast throws. onFailed is empty, so a failed step simply ends the
        // chain.
        OrderCallback retryCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order retryOrder) {
                placeBuyOrder((FixedOrder) retryOrder, controller);
            }

            @Override
            public void onFailed() {
            }
        };

        // Re-enters with the same order only after a successful login; a cancel returns false and
        // the chain does not continue.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    placeBuyOrder(order, controller);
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
            // 获取用户账户类型
            dispatchByAccountType(order, controller, retryCallback);
            return;
        }

        // A negative orderRisk counts as not yet loaded. Once it is set, this check passes and the
        // chain moves on to page 70.
        if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, retryCallback);
            return;
        }

        // hasCheck records that page 70 has passed, so later re-entries go straight past it.
        if (!order.hasCheck) {
            RouteManager.getInstance().openPageWithCallback(controller,
                    70,
                    bundle, new FunctionPage.ResultListener() {
                        @Override
                        public void onResult(Bundle resultBundle) {
                            // getInt falls back to 1, so a page that closes without setting
                            // result_code counts as not passed. Only 0 sets hasCheck and
                            // re-enters; any other code ends the chain here.
                            String code = resultBundle.getInt("result_code", 1) + "";
                            if (code.equals("0")) {
                                order.hasCheck = true;
                                placeBuyOrder(order, controller);
                            }
                        }
                    });
            return;
        }


        // Only a count below zero means no amount yet. For example, -1 with a buy order opens page
        // 67 so the amount can be entered. A count of 0 gets past this check, and an order that is
        // not a buy stops here with no page shown.
        if (order.count < 0) {
            if (isBuyOrder(order)) {
                // 打开购买页
                RouteManager.getInstance().openPage(controller, 67, bundle);
            }
            return;
        }

        if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, retryCallback);
            return;
        }

        // Account type 4 gets the set-password dialog with no retryCallback, so this call does not
        // re-enter the chain by itself.
        if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
            return;
        }

        // The token is requested before the password step. Each submit clears it on success or on
        // an HTTP error, so a later pass has to fetch a new one.
        if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, retryCallback, "/broker/reserve");
            return;
        }

        // Submits clear the password, so when the chain is run again after a send it comes back
        // here and asks for the password again.
        if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, retryCallback);
            return;
        }

        submitOrderWithCoupon(order, controller, retryCallback);
    }

    /**
     * Same chain as placeBuyOrder, except that page 77 takes the amount and showOverLimitDialog
     * sends the request.
     */
    public void placeRedeemOrder(final FixedOrder order, final WindowController controller) {

        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        OrderCallback retryCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order retryOrder) {
                placeRedeemOrder((FixedOrder) retryOrder, controller);
            }

            @Override
            public void onFailed() {
            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    placeRedeemOrder(order, controller);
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
            // 获取用户账户类型
            dispatchByAccountType(order, controller, retryCallback);
            return;
        }

        if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, retryCallback);
            return;
        }

        if (!order.hasCheck) {
            RouteManager.getInstance().openPageWithCallback(controller,
                    70,
                    bundle, new FunctionPage.ResultListener() {
                        @Override
                        public void onResult(Bundle resultBundle) {
                            String code = resultBundle.getInt("result_code", 1) + "";
                            if (code.equals("0")) {
                                order.hasCheck = true;
                                placeRedeemOrder(order, controller);
                            }
                        }
                    });
            return;
        }


        // Only a buy order with no amount gets a page (77); any other type stops here with no page
        // shown.
        if (order.count < 0) {
            if (isBuyOrder(order)) {
                RouteManager.getInstance().openPage(controller, 77, bundle);
            }
            return;
        }

        if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, retryCallback);
            return;
        }

        if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
            return;
        }

        if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, retryCallback, "/broker/reserve");
            return;
        }

        if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, retryCallback);
            return;
        }

        // Ends in the broker reserve request and page 78, not in the coupon buy.
        showOverLimitDialog(order, controller, retryCallback);
    }

    /**
     * Sends the order through buyBrokerReserve with the larger of the two risk levels as text; for
     * example, orderRisk 3 and userRisk 2 send "3". Page 78 gets the order back under key_order.
     */
    private void showOverLimitDialog(final Order order, final WindowController controller, final OrderCallback callback) {
        final Bundle bundle = new Bundle();
        prepareLoadingDialog(controller.getHostActivity());
        bundle.putParcelable("key_order", order);

        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                onSuccess(jsonObject);
            }

            @Override
            public void onHttpError(VolleyError exception) {
                // Clears the password and token so that the next run of the chain asks for both
                // again. No callback is given, so the chain ends here.
                super.onHttpError(exception);
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();

            }

            @Override
            public void onRspError(int code, String msg) {
                order.clearAllPwd();
                dismissLoadingDialog();
                handleTradeError(code, msg, order, controller, callback);
            }

            // Not an override; onNext forwards here. A null body only closes the dialog and opens
            // no page.
            public void onSuccess(JsonObject response) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
                if (response == null) {
                    return;
                }
                bundle.putParcelable("key_order", order);

                RouteManager.getInstance().openPage(controller,
                        78,
                        bundle);
            }
        };
        FundHttpManager.getInstance().getFeedApi()
                .buyBrokerReserve(order.fd_code,
                        order.count,
                        order.password,
                        order.channel,
                        "" + Math.max(order.orderRisk, order.userRisk),
                        order.action,
                        order.session_token,
                        order.source,
                        order.transactionAccountId,
                        subscriber
                );
    }

    /**
     * Final buy request. The coupon id goes as "" when the order has no coupon, and the risk goes
     * as max(orderRisk, userRisk), as in the reserve send.
     */
    private void submitOrderWithCoupon(final Order order, final WindowController controller, final OrderCallback callback) {
        final Bundle bundle = new Bundle();
        prepareLoadingDialog(controller.getHostActivity());
        bundle.putParcelable("key_order", order);

        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                onSuccess(jsonObject);
            }

            @Override
            public void onHttpError(VolleyError exception) {
                super.onHttpError(exception);
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();

            }

            @Override
            public void onRspError(int code, String msg) {
                order.clearAllPwd();
                dismissLoadingDialog();
                handleTradeError(code, msg, order, controller, callback);
            }

            public void onSuccess(JsonObject response) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
                if (response == null) {
                    return;
                }
                // Page 16 gets the parsed OrderResp in place of the order under key_order, with
                // the order's action copied into it.
                OrderResp item = new Gson().fromJson(response, OrderResp.class);
                item.action = order.action;
                bundle.putParcelable("key_order", item);

                RouteManager.getInstance().openPage(controller,
                        16,
                        bundle);
            }
        };
        FundHttpManager.getInstance().getFeedApi()
                .buyFund(order.fd_code,
                        order.count,
                        order.password,
                        order.channel,
                        "" + Math.max(order.orderRisk, order.userRisk),
                        order.action,
                        order.session_token,
                        order.coupon == null ? "" : order.coupon.couponId,
                        order.source,
                        order.transactionAccountId,
                        subscriber
                );

    }

    /**
     * Same chain as placeBuyOrder with three differences: the page 70 listener takes a result int,
     * the amount page is 77, and there is no session-token step before the password.
     */
    public void placeBuyOrderAdjustRisk(final FixedOrder order, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        OrderCallback retryCallback = new OrderCallback() {

            @Override
            public void onOrderReady(Order retryOrder) {
                placeBuyOrderAdjustRisk((FixedOrder) retryOrder, controller);

            }

            @Override
            public void onFailed() {
            }
        };
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    placeBuyOrderAdjustRisk(order, controller);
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
            // 获取用户账户类型
            dispatchByAccountType(order, controller, retryCallback);
            return;
        }

        if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, retryCallback);
            return;
        }

        if (!order.hasCheck) {
            RouteManager.getInstance().openPageWithCallback(controller,
                    70,
                    bundle, new ExFunctionPage.OnPageResultListener() {
                        @Override
                        public void onResult(int result, Bundle resultBundle) {
                            if (result == 0) {
                                // Both fields end up at the larger value; for example, orderRisk 2
                                // and userRisk 4 become 4 and 4. The second line reads the
                                // orderRisk already raised, which is the maximum by then.
                                order.orderRisk = Math.max(order.orderRisk, order.userRisk);
                                order.userRisk = Math.max(order.orderRisk, order.userRisk);
                                order.hasCheck = true;
                                // Goes on in the redeem chain, so after this page the request sent
                                // is showOverLimitDialog's broker reserve, not submitLicaiOrder.
                                placeRedeemOrder(order, controller);
                            }
                        }

                        // This overload is left empty; only the int result moves this chain
                        // forward.
                        @Override
                        public void onResult(Bundle resultBundle) {

                        }
                    });
            return;
        }

        if (order.count < 0) {
            if (isBuyOrder(order)) {
                RouteManager.getInstance().openPage(controller, 77, bundle);
            }
            return;
        }

        if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, retryCallback);
            return;
        }

        if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
            return;
        }

        if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, retryCallback);
            return;
        }

        // Reached only when the order came in with hasCheck already true, because a pass through
        // page 70 hands over to placeRedeemOrder.
        submitLicaiOrder(order, controller, retryCallback);
    }

    /**
     * The order must be a LicaiBookRsp.Item at runtime, or the cast throws ClassCastException
     * before any request goes out. channel is copied to channel_view because the request sends
     * channel_view.
     */
    private void submitLicaiOrder(final Order order, final WindowController controller, final OrderCallback callback) {
        final Bundle bundle = new Bundle();
        prepareLoadingDialog(controller.getHostActivity());
        final LicaiBookRsp.Item item = (LicaiBookRsp.Item) order;
        item.channel_view = order.channel;
        bundle.putParcelable("key_order", order);

        HttpSubscriber<LicaiBookRsp.Item> subscriber = new HttpSubscriber<LicaiBookRsp.Item>() {
            @Override
            public void onNext(LicaiBookRsp.Item reservation) {
                onSuccess(reservation);
            }

            @Override
            public void onHttpError(VolleyError exception) {
                // On an HTTP error only the token is dropped; the password stays on the order.
                super.onHttpError(exception);
                dismissLoadingDialog();
                Logger.log("");
                order.session_token = null;
            }

            @Override
            public void onRspError(int code, String msg) {
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                // The password and token are both cleared before handleTradeError gets the retry
                // callback.
                handleTradeError(code, msg, order, controller, callback);
            }

            public void onSuccess(LicaiBookRsp.Item reservation) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
                if (reservation == null) {
                    return;
                }
                // Page 78 gets the order, not the returned reservation.
                bundle.putParcelable("key_order", order);

                RouteManager.getInstance().openPage(controller,
                        78,
                        bundle);

            }
        };
        // Sends invest_id and count from the item, plus the string inside order.password, where
        // the other sends pass the password object itself.
        FundHttpManager.getInstance().getFeedApi()
                .createReserve(item.invest_id,
                        item.count,
                        order.password.password,
                        item.channel_view,
                        subscriber
                );

    }

    /**
     * Sale chain: login, account type, trade account, amount, trade-password setup, session token,
     * password, then the sale. It has no risk steps and no page 70, and it asks for its token with
     * the sale path.
     */
    public void placeSaleOrder(final FixedOrder order, final WindowController controller) {

        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        OrderCallback retryCallback = new OrderCallback() {

            @Override
            public void onOrderReady(Order retryOrder) {
                placeSaleOrder((FixedOrder) retryOrder, controller);

            }

            @Override
            public void onFailed() {
            }
        };
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    placeSaleOrder(order, controller);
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
            // 获取用户账户类型
            dispatchByAccountType(order, controller, retryCallback);
            return;
        }

        // With no trade account chosen, selectTradeAccount gets the retry callback so that the
        // chain comes back with one set.
        if (order.transactionAccountId == null) {
            selectTradeAccount(order, controller, retryCallback);
            return;
        }

        // Zero also counts as no amount here; for example, a count of 0 on a sale order opens page
        // 68, while the buy chains let 0 through. A buy order stops here with no page shown.
        if (order.count <= 0) {
            if (!isBuyOrder(order)) {
                // 打开卖出页
                RouteManager.getInstance().openPage(controller, 68, bundle);
            }
            return;
        }

        if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
            return;
        }

        if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, retryCallback, "/v4/fund/order/sale");
            return;
        }

        if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, retryCallback);
            return;
        }

        submitSaleOrder(order, controller, retryCallback);
    }

    /**
     * The loading dialog cannot be cancelled by the user while the sale runs. isRealtime is sent
     * as "1" or "0", and no risk level is sent.
     */
    private void submitSaleOrder(final Order order, final WindowController controller, final OrderCallback callback) {
        showLoadingDialogNonCancelable(controller.getHostActivity());

        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                onSuccess(jsonObject);
            }

            @Override
            public void onHttpError(VolleyError exception) {
                super.onHttpError(exception);
                dismissLoadingDialog();
                // Of the four sends, only this one shows a network toast on an HTTP error.
                Toast.makeText(controller.getHostActivity(), R.string.network_erro, Toast.LENGTH_SHORT).show();
                order.clearAllPwd();
                order.session_token = null;
            }


            @Override
            public void onRspError(int code, String msg) {
                // The token is kept on a server error, as in the buy sends; only the password is
                // cleared before handleTradeError.
                order.clearAllPwd();
                dismissLoadingDialog();
                handleTradeError(code, msg, order, controller, callback);
            }

            public void onSuccess(JsonObject response) {
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                if (response == null) {
                    return;
                }

                // Page 17 gets only order_id from the response, under key_order_id, and not the
                // order.
                Bundle orderBundle = new Bundle();
                orderBundle.putString("key_order_id", response.get("order_id").getAsString());

                RouteManager.getInstance().openPage(controller,
                        17,
                        orderBundle);
            }
        };
        FundHttpManager.getInstance().getFeedApi()
                .sellFund(order.fd_code,
                        order.count,
                        order.password,
                        order.channel,
                        order.session_token,
                        order.isRealtime ? "1" : "0",
                        order.transactionAccountId,
                        subscriber
                );
    }

}
