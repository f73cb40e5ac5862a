/*
 * Drives a fund buy or sell order through a chain of checks, one missing piece at a time: login,
 * account type, amount, risk data, session token, then password. Each step either hands off and
 * returns at once, or falls through to the next check. The handoffs go to a login window, a routed
 * page or an inherited helper. Helpers that get the OrderCallback call buy or sell again with the
 * updated order, so the next unmet check runs on re-entry. When every check passes, the order is
 * posted to the feed API. Its subscriber clears the credentials, dismisses the loading dialog,
 * then routes to a result page or to handleTradeError.
 */
package com.sollenex.fund.commonlib.manager.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class FundOrderHandler extends TradeOrderManager {
    /**
     * Created eagerly and shared by every caller; the private constructor keeps it the only
     * instance.
     */
    private static FundOrderHandler instance = new FundOrderHandler();
    private FundOrderHandler() {

    }
    public static FundOrderHandler getInstance(){
        return  instance;
    }

    /**
     * Re-entrant. Every branch before the final dispatch returns right after its handoff, so one
     * call performs at most one step of the chain.
     */
    public void buy(final Order order, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        // Lets helpers resume the chain with the order they changed; onFailed has no body, so a
        // failed step just leaves the flow where it stopped.
        final OrderCallback orderCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order updatedOrder) {
                buy(updatedOrder, controller);
            }

            @Override
            public void onFailed() {
            }
        };

        // On login success the original order object is run through buy again from the top.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    buy(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
            return;
        }

        // Account type -1 goes to dispatchByAccountType with the callback before any amount or
        // risk check runs.
        if (order.accountType == -1) {
            dispatchByAccountType(order, controller, orderCallback);

            return;
        }

        // Only a negative count opens page 14; zero passes, unlike sell. For example, count -1
        // routes to page 14, while count 0 goes on to the risk checks.
        if (order.count < 0) {
            RouteManager.getInstance().openPage(controller, 14, bundle);
            return;
        }

        // Fetching a missing risk level comes before checking it. Each helper re-enters buy via
        // the callback, so checkRiskLevel sees a filled orderRisk.
        if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, orderCallback);
            return;
        }

        // Once hasCheckRisk is true, this check is skipped on every later re-entry.
        if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, orderCallback);

            return;
        }

        // Account type 4 gets no callback here, so buy is not re-entered from this branch.
        if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);

        } else if (TextUtils.isEmpty(order.session_token)) {
            // The endpoint path tells requestSessionToken which operation the token is for.
            requestSessionToken(order, orderCallback, "/v4/fund/order/buy");
        } else if (SoterData.isClear(order.password)) {
            // Runs only once a session token exists, so verification always follows token
            // retrieval.
            verifyFingerprintOrPassword(order, controller, orderCallback);
        } else {
            // Reached only with both token and password set; this call posts the purchase.
            showOverLimitDialog(order, controller, orderCallback);
        }

    }

    private void showOverLimitDialog(final Order order, final WindowController controller, final OrderCallback callback) {

        // Dismissing first ensures a dialog left open by an earlier step is not stacked under the
        // new one.
        dismissLoadingDialog();
        createLoadingDialog(controller.getHostActivity());

        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleBuyResult((JsonObject) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                // Clearing both password and token makes a retry through buy request a fresh token
                // and fresh verification.
                order.clearAllPwd();
                order.session_token = null;

                FundOrderHandler.this.dismissLoadingDialog();
            }

            @Override
            public void onRspError(int error_code, String error_description) {
                // handle business error code
                order.clearAllPwd();

                FundOrderHandler.this.dismissLoadingDialog();
                handleTradeError(error_code, error_description, order, controller, callback);
            }

            public void handleBuyResult(JsonObject ret) {
                // Credentials are cleared before the null check, so even an empty response leaves
                // the order without them.
                FundOrderHandler.this.dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;

                if (ret == null) {
                    return;
                }

                Gson gson = new Gson();
                OrderResp resp = gson.fromJson(ret, OrderResp.class);
                resp.action = order.action;
                // Overwrites the order stored under "key_order" with the parsed response, carrying
                // the request's action, before page 16 opens.
                bundle.putParcelable("key_order", resp);

                RouteManager.getInstance().openPage(controller, 16, bundle);
            }
        };

        // The risk sent is the larger of the two levels, as a string: orderRisk 3 and userRisk 2
        // give "3". A missing coupon is sent as an empty string.
        FundHttpManager.getInstance().getFeedApi().buyFund(order.fd_code,
                order.count, order.password, order.channel, "" + Math.max(order.orderRisk, order.userRisk),
                order.action, order.session_token, order.coupon == null ? "" : order.coupon.couponId, order.source,
                order.transactionAccountId, subscriber);
    }

    /**
     * Same chain as buy, minus the risk steps, plus a required transaction account.
     */
    public void sell(final Order order, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        final OrderCallback orderCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order updatedOrder) {
                sell(updatedOrder, controller);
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

        // Selection comes before the amount check, so page 15 always sees an account.
        if (order.transactionAccountId == null) {
            selectTradeAccount(order, controller, orderCallback);
            return;
        }

        // Zero also stops here: count 0 or -5 both open page 15.
        if (order.count <= 0) {
            RouteManager.getInstance().openPage(controller, 15, bundle);
            return;
        }


        if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);

        } else if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, orderCallback, "/v4/fund/order/sale");
        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, orderCallback);
        } else {
            submitSale(order, controller, orderCallback);
        }
    }

    private void submitSale(final Order order, final WindowController controller, final OrderCallback callback) {
        // A non-cancelable dialog keeps the user waiting until a callback dismisses it.
        showLoadingDialogNonCancelable(controller.getHostActivity());

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleSaleResult((JsonObject) o);
            }

            @Override
            public void onRspError(int error_code, String error_description) {
                order.clearAllPwd();
                FundOrderHandler.this.dismissLoadingDialog();
                handleTradeError(error_code, error_description, order, controller, callback);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                FundOrderHandler.this.dismissLoadingDialog();
                // Only this HTTP error path also shows a network toast, besides clearing
                // credentials.
                Toast.makeText(controller.getHostActivity(), R.string.network_erro, Toast.LENGTH_SHORT).show();
                order.clearAllPwd();
                order.session_token = null;
            }

            public void handleSaleResult(JsonObject ret) {
                order.clearAllPwd();
                order.session_token = null;

                FundOrderHandler.this.dismissLoadingDialog();
                if (ret == null) {
                    return;
                }
                Bundle bundle = new Bundle();

                // Only the returned order id is passed to page 17, in a fresh bundle.
                bundle.putString("key_order_id", ret.get("order_id").getAsString());

                RouteManager.getInstance().openPage(controller, 17, bundle);

            }
        };

        FundHttpManager.getInstance().getFeedApi().sellFund(order.fd_code, order.count, order.password,
                order.channel, order.session_token, order.isRealtime ? "1" : "0", order.transactionAccountId, subscriber);
    }
}
