/*
 * Runs the multi-step submission flows for Pe buy, direct buy, reservation change, new reservation
 * and sale orders, ending in one network request and a result page. Each public submit method
 * picks the first step the order still lacks and starts it. Most steps finish by calling
 * OrderCallback.onOrderReady, which calls the same submit method again with the updated order. The
 * order object is shared across these passes and holds the progress flags, password and session
 * token that decide the next branch. Request subscribers clear the password, and usually the
 * session token, once a response or failure arrives, so a later attempt must collect both again.
 */
package com.sollenex.fund.commonlib.manager.order;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.pe.PEBookRsp;
import com.sollenex.fund.commonlib.model.pe.PeUnfinishedOrderRsp;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import java.util.List;

/**
 * Holds no per-order state of its own; all progress lives on the order or item passed in, so one
 * instance can serve every flow.
 */
public class PeOrderHandler extends TradeOrderManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static PeOrderHandler instance = new PeOrderHandler();

    /**
     * Private so the static instance is the only one.
     */
    private PeOrderHandler() {
    }

    public static PeOrderHandler getInstance() {
        return instance;
    }

    /**
     * Each call performs at most one missing step and returns, so the else-if order sets the step
     * priority. For example, a logged-in order with a known accountType and hasCheckRisk false
     * goes to requestRiskCheck; when that step calls onOrderReady, submitBuy runs again and moves
     * on to the unfinished-order check.
     */
    public void submitBuy(final PeOrder order, final WindowController controller) {
        Bundle map = new Bundle();
        map.putParcelable("key_order", order);

        // onOrderReady re-enters submitBuy with the order the step hands back. onFailed resets
        // hasCheckRepeatOrder, so the next attempt runs the repeat-order check again.
        OrderCallback orderCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                submitBuy((PeOrder) order, controller);
            }

            @Override
            public void onFailed() {
                order.hasCheckRepeatOrder = false;
            }
        };
        // Login is checked first because every later step needs a session. A successful login
        // restarts the whole chain with the same order and controller; cancelling does nothing
        // further here.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    submitBuy(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            // accountType -1 is handled before any branch that reads the account type, such as the
            // value 4 test further down.
            dispatchByAccountType(order, controller, orderCallback);
        } else if (!order.hasCheckRisk) {
            // The true flag is passed through to the inherited risk-check request.
            requestRiskCheck(order, true, controller, orderCallback);
        } else if (order.needCheckUnfinishOrder()) {
            // checkUnfinishedOrder either reports the order ready (status 3 or 4), opens the
            // modify page, or opens the unfinished-order page, so this branch can end the flow
            // without coming back here.
            checkUnfinishedOrder(order, controller, orderCallback);
        } else if (isContinueSale(order)) {
            // Runs before hasUnfinishedBuy. It only matches orders with a negative count and no
            // channelView.
            showUnfinishOrderPage(order, controller, orderCallback);
        } else if (hasUnfinishedBuy(order)) {
            // Neither page gets a callback, so control leaves submitBuy here and the opened page
            // decides what happens next.
            if (Action.isReserveBuy(order.action)) {
                map.putString("key_action", "buy");
                RouteManager.getInstance().openPage(controller, 212, map);
            } else {
                RouteManager.getInstance().openPage(controller, 211, map);
            }
        } else if (order.orderRisk < 0) {
            // A negative orderRisk means the order's risk level has not been loaded yet. It must
            // be known before the risk comparison and before requestBuy sends the larger of the
            // two levels.
            fetchRiskLevel(order, controller, orderCallback);
        } else if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, orderCallback);
        } else if (!order.hasCheckRepeatOrder) {
            // hasCheckRepeatOrder goes back to false through onFailed, so a failed attempt brings
            // the flow back to this check.
            checkRepeatOrder(order, controller, orderCallback);
        } else if (order.accountType == 4) {
            // No callback is passed, so the flow stops after the password dialog until submitBuy
            // is called again.
            showSetTradePasswordDialog(order, controller);
        } else if (TextUtils.isEmpty(order.session_token)) {
            // The token is requested for the buy path. requestBuy later sends it and then nulls
            // it, so each buy needs a fresh token.
            requestSessionToken(order, orderCallback, "/v4/fund/order/buy");
        } else if (SoterData.isClear(order.password)) {
            // Password or fingerprint comes after the session token, so both are present when the
            // final branch is reached.
            verifyFingerprintOrPassword(order, controller, orderCallback);
        } else {
            // Reached only when every earlier condition is satisfied.
            requestBuy(order, controller, orderCallback);
        }
    }


    /**
     * Shows a loading dialog, sends the buy request, and on success turns the JSON body into an
     * OrderResp with Gson for the result page. Route 210 is used for remittance channels and 16
     * for all others.
     */
    private void requestBuy(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        createLoadingDialog(controller.getHostActivity());
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);
        HttpSubscriber subscriber = new HttpSubscriber<JsonObject>() {

            @Override
            public void onNext(JsonObject t) {
                handleJsonResult(t);
            }

            // Clears the password and token so that the next submitBuy pass asks for a new token
            // (empty session_token branch) and a new password.
            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
            }

            // Keeps session_token but clears passwords. handleTradeError gets the callback so it
            // can send the order back into submitBuy.
            @Override
            public void onRspError(int code, String msg) {
                order.clearAllPwd();
                dismissLoadingDialog();
                handleTradeError(code, msg, order, controller, callback);
            }

            // Password and token are cleared before the null check, so even an empty body leaves
            // the order needing both again. A null body opens no page.
            public void handleJsonResult(JsonObject result) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;

                if (result == null) return;

                OrderResp bean = new Gson().fromJson(result, OrderResp.class);
                bean.ttype = "";
                bundle.putParcelable("key_order", bean);
                // The channel is read from the submitted order, not from the response, to choose
                // the result page.
                if (PayChannel.isRemittanceChannel(order.channel)) {
                    RouteManager.getInstance().openPage(controller, 210, bundle);
                } else {
                    RouteManager.getInstance().openPage(controller, 16, bundle);
                }
            }
        };

        // The risk argument is the larger of orderRisk and userRisk, as a string. For example,
        // orderRisk 3 and userRisk 2 send "3"; equal values send userRisk. The coupon id is sent
        // as an empty string when no coupon is attached.
        FundHttpManager.getInstance().getFeedApi().buyFund(
                order.fd_code, order.count, order.password, order.channel,
                order.orderRisk > order.userRisk ? order.orderRisk + "" : order.userRisk + "",
                order.action, order.session_token, order.coupon == null ? "" : order.coupon.couponId,
                order.source, order.transactionAccountId, subscriber);
    }

    /**
     * A shorter chain than submitBuy: no risk-check request, repeat-order check or session token.
     * Its final step calls purchaseReserveByFund through showOverLimitDialog instead of buyFund.
     * onFailed is empty, so a failure resets no flag.
     */
    public void submitBuyDirect(final PeOrder order, final WindowController controller) {
        final Bundle map = new Bundle();
        map.putParcelable("key_order", order);

        OrderCallback orderCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                submitBuyDirect((PeOrder) order, controller);
            }

            @Override
            public void onFailed() {

            }
        };
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    submitBuyDirect(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, orderCallback);
        } else if (order.needCheckUnfinishOrder()) {
            checkUnfinishedOrder(order, controller, orderCallback);
        } else if (isContinueSale(order)) {
            showUnfinishOrderPage(order, controller, orderCallback);
        } else if (hasUnfinishedBuy(order)) {
            // Unlike submitBuy, route 212 with action "buy" is used whatever the order's action
            // is.
            map.putString("key_action", "buy");
            RouteManager.getInstance().openPage(controller, 212, map);
        } else if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, orderCallback);
        } else if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, orderCallback);
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, orderCallback);
        } else {
            // Reached only with a logged-in, checked order that already holds a password.
            showOverLimitDialog(order, controller, orderCallback);
        }
    }

    /**
     * Sends a reservation purchase by fund code, amount, next execution timestamp, password,
     * channel and account. On success it opens route 78 with the returned order and action
     * "action_new". The loading dialog comes from createLoadingDialog and is closed in onCompleted
     * or in the error handlers.
     */
    private void showOverLimitDialog(Order order, final WindowController controller, final OrderCallback callback) {
        final PeOrder peOrder = (PeOrder) order;
        createLoadingDialog(controller.getHostActivity());
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);
        HttpSubscriber subscriber = new HttpSubscriber<PeOrder>() {
            @Override
            public void onNext(PeOrder t) {
                handleOrderResult(t);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int code, String msg) {
                order.clearAllPwd();
                dismissLoadingDialog();
                // handleTradeError gets the original order and callback, so a recoverable error
                // can loop back into submitBuyDirect.
                handleTradeError(code, msg, order, controller, callback);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
            }

            // Does not close the loading dialog itself; that is left to onCompleted. The returned
            // order, not the submitted one, replaces key_order in the bundle.
            public void handleOrderResult(PeOrder result) {
                order.clearAllPwd();
                order.session_token = null;
                if (result == null) return;
                bundle.putParcelable("key_order", result);
                bundle.putString("key_action", "action_new");
                RouteManager.getInstance().openPage(controller, 78, bundle);
            }
        };
        // nextExecuteDateTs is sent as its decimal string form.
        FundHttpManager.getInstance().getFundApi().purchaseReserveByFund(
                peOrder.fd_code, peOrder.count, String.valueOf(peOrder.nextExecuteDateTs), peOrder.password,
                peOrder.channel,peOrder.transactionAccountId,subscriber);
    }

    /**
     * Drives a change to an existing reservation item. Besides login and account type, it adds a
     * confirmation page (route 70) gated by hasCheck and an amount page (route 77) for a negative
     * count, ahead of risk, password and the final request.
     */
    public void submitItemChange(final PEBookRsp.Item item, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", item);

        OrderCallback orderCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                submitItemChange((PEBookRsp.Item) order, controller);
            }

            @Override
            public void onFailed() {

            }
        };
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    submitItemChange(item, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (item.accountType == -1) {
            // Runs before fetchRiskLevel, so the account is settled before the risk level is
            // loaded.
            dispatchByAccountType(item, controller, orderCallback);
        } else if (item.orderRisk < 0) {
            fetchRiskLevel(item, controller, orderCallback);
        } else if (!item.hasCheck) {
            RouteManager.getInstance()
                    .openPageWithCallback(controller, 70, bundle,
                            new ExFunctionPage.OnPageResultListener() {
                                @Override
                                public void onResult(int resultCode, Bundle options) {
                                    // Only result code 0 sets hasCheck and restarts the chain. Any
                                    // other code leaves the item unchanged and the flow stops.
                                    if (resultCode == 0) {
                                        item.hasCheck = true;
                                        submitItemChange(item, controller);
                                    }
                                }

                                @Override
                                public void onResult(Bundle bundle) {
                                }
                            });
        } else if (item.count < 0) {
            // Opened without a callback, so the chain does not resume here by itself.
            RouteManager.getInstance().openPage(controller, 77, bundle);
        } else if (!item.hasCheckRisk) {
            // The risk check runs after the amount branch, so it only sees items with a count of
            // zero or more.
            checkRiskLevel(item, controller, orderCallback);
        } else if (item.accountType == 4) {
            showSetTradePasswordDialog(item, controller);
        } else if (SoterData.isClear(item.password)) {
            verifyFingerprintOrPassword(item, controller, orderCallback);
        } else {
            requestItemChange(item, controller, orderCallback);
        }
    }

    /**
     * Copies channel into channel_view before the item is bundled and sent, so the request and the
     * bundle carry the same channel. Success opens route 78 with action "modify".
     */
    private void requestItemChange(final PEBookRsp.Item item, final WindowController controller, final OrderCallback callback) {
        final Bundle bundle = new Bundle();
        prepareLoadingDialog(controller.getHostActivity());
        item.channel_view = item.channel;
        bundle.putParcelable("key_order", item);
        HttpSubscriber subscriber = new HttpSubscriber<PeOrder>() {
            @Override
            public void onNext(PeOrder t) {
                handleOrderResult(t);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int code, String msg) {
                item.clearAllPwd();
                item.session_token = null;
                dismissLoadingDialog();
                // Passes the item as the order so handleTradeError can hand it back through the
                // callback into submitItemChange.
                handleTradeError(code, msg, item, controller, callback);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
                Logger.log("");
                // Nulling the token here means the next attempt starts without the old session
                // token.
                item.session_token = null;
            }

            // Credentials are cleared before the null check, so an empty result still needs a new
            // password next time.
            public void handleOrderResult(PeOrder result) {
                item.clearAllPwd();
                item.session_token = null;
                if (result == null) return;
                bundle.putParcelable("key_order", result);
                bundle.putString("key_action", "modify");
                RouteManager.getInstance().openPage(controller, 78, bundle);
            }
        };
        // The existing reservation is addressed by invest_id rather than fund code.
        FundHttpManager.getInstance().getFundApi().purchaseReserve(
                item.invest_id, item.count, item.password, item.channel_view,item.transactionAccountId
                , subscriber);
    }

    /**
     * Chain for a new reservation item: no risk fetch, risk check or amount page. It goes straight
     * from confirmation (route 70) to password and requestItemNew.
     */
    public void submitItemNew(final PEBookRsp.Item item, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", item);

        OrderCallback orderCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                submitItemNew((PEBookRsp.Item) order, controller);
            }

            @Override
            public void onFailed() {

            }
        };
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    submitItemNew(item, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (item.accountType == -1) {
            dispatchByAccountType(item, controller, orderCallback);
        } else if (!item.hasCheck) {
            RouteManager.getInstance()
                    .openPageWithCallback(controller, 70, bundle,
                            new ExFunctionPage.OnPageResultListener() {
                                @Override
                                public void onResult(int resultCode, Bundle options) {
                                    // Only result code 0 marks the item confirmed and resubmits.
                                    // Other codes end the flow with hasCheck still false.
                                    if (resultCode == 0) {
                                        item.hasCheck = true;
                                        submitItemNew(item, controller);
                                    }
                                }

                                @Override
                                public void onResult(Bundle bundle) {
                                }
                            });
        } else if (item.accountType == 4) {
            showSetTradePasswordDialog(item, controller);
        } else if (SoterData.isClear(item.password)) {
            verifyFingerprintOrPassword(item, controller, orderCallback);
        } else {
            requestItemNew(item, controller, orderCallback);
        }
    }

    /**
     * Mirrors requestItemChange but calls redeemReserve. On success it opens route 213 with action
     * "modify". Both error paths clear the token.
     */
    private void requestItemNew(final PEBookRsp.Item item, final WindowController controller, final OrderCallback callback) {
        final Bundle bundle = new Bundle();
        prepareLoadingDialog(controller.getHostActivity());
        item.channel_view = item.channel;
        bundle.putParcelable("key_order", item);
        HttpSubscriber subscriber = new HttpSubscriber<PeOrder>() {
            @Override
            public void onNext(PeOrder t) {
                handleOrderResult(t);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int code, String msg) {
                item.clearAllPwd();
                item.session_token = null;
                dismissLoadingDialog();
                handleTradeError(code, msg, item, controller, callback);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
                item.clearAllPwd();
                item.session_token = null;
            }

            public void handleOrderResult(PeOrder result) {
                item.clearAllPwd();
                item.session_token = null;
                if (result == null) return;
                bundle.putParcelable("key_order", result);
                bundle.putString("key_action", "modify");
                RouteManager.getInstance().openPage(controller, 213, bundle);
            }
        };
        FundHttpManager.getInstance().getFundApi().redeemReserve(
                item.invest_id, item.count, item.password, item.channel_view,item.transactionAccountId
                , subscriber);
    }

    /**
     * Sale chain. The trade account is chosen first, then any executing reserved sale is fetched
     * once, and then a count of zero or less sends the user to route 209 to enter the details
     * before password and the final request.
     */
    public void submitSale(final PeOrder order,
                           final WindowController controller) {
        Bundle map = new Bundle();
        map.putParcelable("key_order", order);

        OrderCallback orderCallback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                submitSale((PeOrder) order, controller);
            }

            @Override
            public void onFailed() {

            }
        };
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    submitSale(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, orderCallback);
        } else if (order.transactionAccountId == null) {
            // A null transactionAccountId has to be resolved first because the reserve check sends
            // it.
            selectTradeAccount(order, controller, orderCallback);
        } else if (!order.hasCheckReserveSaleOrder) {
            requestReserveCheck(order, controller, orderCallback);
        } else if (order.count <= 0) {
            // A "modify" or "sale" action tells route 209 whether an executing sale order was
            // found by requestReserveCheck.
            if (order.hasUnfinishedSaleOrder) {
                map.putString("key_action", "modify");
            } else {
                map.putString("key_action", "sale");
            }
            // Opened without a callback, so the flow stops here until submitSale is called again.
            RouteManager.getInstance().openPage(controller, 209, map);
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, orderCallback);
        } else {
            requestNewOrder(order, controller, orderCallback);
        }
    }

    /**
     * Loads executing orders for the fund and account. The loading dialog is shown in onStart, and
     * hasCheckReserveSaleOrder is only set on success. After an error the callback is not called,
     * so the flag stays false and the next submitSale repeats this check.
     */
    private void requestReserveCheck(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        HttpSubscriber subscriber = new HttpSubscriber<List<PeOrder>>() {
            @Override
            public void onNext(List<PeOrder> t) {
                handleReserveResult(t);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDefaultLoadingDialog(controller.getHostActivity());
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            public void handleReserveResult(List<PeOrder> result) {
                order.hasCheckReserveSaleOrder = true;
                // A null or empty list means no executing sale. Only the first order's volume,
                // investId, execution time and channel are copied onto the sale order.
                if (result != null && result.size() > 0) {
                    order.hasUnfinishedSaleOrder = true;
                    order.volume = result.get(0).volume;
                    order.investId = result.get(0).investId;
                    order.nextExecuteDateTs = result.get(0).nextExecuteDateTs;
                    order.channel = result.get(0).channelView;
                } else {
                    order.hasUnfinishedSaleOrder = false;
                }
                // Re-enters submitSale, which now skips this check because the flag is true.
                callback.onOrderReady(order);
            }
        };
        FundHttpManager.getInstance().getFundApi().getExecutingOrders(order.fd_code, "025",
                order.transactionAccountId, subscriber);
    }

    /**
     * Sends a reserved sale by fund code with amount, password, channel and account. On success it
     * opens route 213 with action "new". A non-cancelable dialog is shown at once, and onStart
     * shows the default dialog as well.
     */
    private void requestNewOrder(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        showLoadingDialogNonCancelable(controller.getHostActivity());
        HttpSubscriber subscriber = new HttpSubscriber<PeOrder>() {
            @Override
            public void onNext(PeOrder t) {
                handleOrderResult(t);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDefaultLoadingDialog(controller.getHostActivity());
            }

            @Override
            public void onRspError(int code, String msg) {
                // The session token is kept on a response error and only the password is cleared
                // before handleTradeError decides whether to retry.
                order.clearAllPwd();
                dismissLoadingDialog();
                handleTradeError(code, msg, order, controller, callback);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            // Builds a new bundle here, so only the returned order and the action reach route 213.
            public void handleOrderResult(PeOrder result) {
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                if (result == null) return;
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_order", result);
                bundle.putString("key_action", "new");
                RouteManager.getInstance().openPage(controller, 213, bundle);
            }
        };
        FundHttpManager.getInstance().getFundApi().redeemReserveByFund(
                order.fd_code, order.count, order.password, order.channel,
                order.transactionAccountId, subscriber);
    }

    /**
     * Opens route 208 with the order and its fund code, and waits for its result. An empty or
     * "cancel" result ends the flow. Any other result resumes the chain with the order parcelled
     * back by the page, not the original instance.
     */
    private void showUnfinishOrderPage(PeOrder order, final WindowController controller, final OrderCallback callback) {
        Bundle args = new Bundle();
        args.putString("", order.unfinishOrderId);
        args.putParcelable("key_order", order);
        args.putString("key_code", order.fd_code);

        RouteManager.getInstance()
                .openPageWithCallback(controller, 208, args, new FunctionPage.ResultListener() {
                    @Override
                    public void onResult(Bundle bundle) {
                        String result = bundle.getString("key_pe_process_result");
                        if (FundStringUtil.isEmpty(result) || result.equals("cancel")) return;
                        PeOrder order = bundle.getParcelable("key_order");
                        callback.onOrderReady(order);
                    }
                });
    }

    /**
     * Queries unfinished orders for the fund, stores the status on the order and picks the next
     * step. A null result, or any request error, calls nothing further, so the flow stops there.
     */
    private void checkUnfinishedOrder(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        HttpSubscriber subscriber = new HttpSubscriber<PeUnfinishedOrderRsp>() {
            @Override
            public void onNext(PeUnfinishedOrderRsp result) {
                handleUnfinishedResult(result);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDefaultLoadingDialog(controller.getHostActivity());
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            public void handleUnfinishedResult(PeUnfinishedOrderRsp result) {
                if (result != null) {
                    int status = result.status;
                    order.unfinishedBuyStatus = status;
                    // A pending reservation overrides the status. Amount, investId and channels
                    // are copied from reserveData when present, and the modify page takes over
                    // without the callback.
                    if (result.reserveStatus) {
                        if (result.reserveData != null) {
                            order.count = result.reserveData.amount;
                            order.investId = result.reserveData.investId;
                            order.channel = result.reserveData.channelView;
                            order.channelView = result.reserveData.channelView;
                        }
                        openModifyPage(order, controller);
                    } else {
                        // Statuses 4 and 3 both resume the chain directly. Every other status
                        // first records the order id and ifOpen for the unfinished-order page.
                        if (status == 4) {
                            callback.onOrderReady(order);
                        } else if (status == 3) {
                            callback.onOrderReady(order);
                        } else {
                            order.unfinishOrderId = result.orderId;
                            order.ifOpen = result.ifOpen;
                            showUnfinishOrderPage(order, controller, callback);
                        }
                    }
                }
            }
        };
        FundHttpManager.getInstance().getFundApi().checkUnfinishedOrder(order.fd_code, subscriber);
    }

    /**
     * Marks the order as confirmed and risk-checked, and sets planCode to the fund code, so the
     * modify flow on route 212 does not repeat those steps. This changes the shared order before
     * the page opens.
     */
    private void openModifyPage(PeOrder order, WindowController controller) {
        order.hasCheck = true;
        order.hasCheckRisk = true;
        order.planCode = order.fd_code;
        order.code_type = "";
        Bundle args = new Bundle();
        args.putParcelable("key_order", order);
        args.putString("key_action", "modify");
        RouteManager.getInstance().openPage(controller, 212, args);
    }


    /**
     * True for any nonzero unfinishedBuyStatus while channelView is empty. For example, status 3
     * with no channelView is true and sends submitBuy to route 211 or 212.
     */
    private boolean hasUnfinishedBuy(PeOrder order) {
        return order.unfinishedBuyStatus != 0 && FundStringUtil.isEmpty(order.channelView);
    }

    /**
     * All three conditions must hold. A count of 0 or more, or a filled channelView, makes this
     * false even when needContinueFinishOrder returns true.
     */
    private boolean isContinueSale(PeOrder order) {
        return order.needContinueFinishOrder() && order.count < 0 &&
                FundStringUtil.isEmpty(order.channelView);

    }
}
