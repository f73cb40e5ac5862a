/*
 * Drives a fund or plan conversion order through login, account, target selection, checks and
 * submission, one step per call. placeOrder is the only entry point and works as a state machine
 * over a shared TransformOrder. It tests conditions in a fixed order and acts on the first one
 * that is unmet. Each step then calls placeOrder again, either through a login callback, a page
 * result or an OrderCallback, so the order moves forward. The two submit methods send the finished
 * order over HTTP and open the result page.
 */
package com.sollenex.fund.commonlib.manager.order;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class OrderDispatcher extends TradeOrderManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one dispatcher.
     */
    private static OrderDispatcher instance = new OrderDispatcher();

    private OrderDispatcher() {
    }

    public static OrderDispatcher getInstance() {
        return instance;
    }

    /**
     * Each call advances the order by at most one step. The first unmet condition below wins, and
     * later checks assume that all earlier ones already passed.
     */
    public void placeOrder(final TransformOrder order, final WindowController controller) {

        Bundle extras = new Bundle();
        extras.putParcelable("key_order", order);

        // Inherited helpers report back through this callback. onOrderReady casts to
        // TransformOrder, so the Order it receives must be one.
        OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                placeOrder((TransformOrder) order, controller);
            }

            @Override
            public void onFailed() {

            }
        };

        // Runs on every pass, so pages that read fd_code and fd_name see the chosen target once
        // one is set.
        if (!TextUtils.isEmpty(order.target_code)) {
            order.fd_code = order.target_code;
        }

        if (!TextUtils.isEmpty(order.target_name)) {
            order.fd_name = order.target_name;
        }

        if (!LoginManager.getInstance().isLoggedIn()) {// 1 检查是否登录

            // A successful login replays the same order from the top.
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    placeOrder(order, controller);
                    return false;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {//2 判断是否开户
            removeOpenAccountPage(controller);
            dispatchByAccountType(order, controller, callback);
        } else if (order.transactionAccountId == null) {//3 选择账号

            selectTradeAccount(order, controller, callback);
        } else if (TextUtils.isEmpty(order.target_code)) {// 4 选择目标基金

            // A fund or MF origin with an MF target opens page 121, and a fund or MF origin with
            // any other target opens 125. Every other origin opens 75.
            if (ProductTypeManager.isMfType(order.origin_type) || ProductTypeManager.isFundType(order.origin_type)) {
                if (ProductTypeManager.isMfType(order.target_type)) {
                    RouteManager.getInstance().openPage(controller, Integer.valueOf(121), extras);
                } else {
                    RouteManager.getInstance().openPage(controller, Integer.valueOf(125), extras);
                }
            } else {
                RouteManager.getInstance().openPage(controller, Integer.valueOf(75), extras);
            }

        } else if (!order.hasCheck) {// 5 自检

            RouteManager.getInstance().openPageWithCallback(controller, Integer.valueOf(74), extras, new FunctionPage.ResultListener() {
                @Override
                public void onResult(Bundle result) {

                    // A null result, or one without hasCheck set to true, leaves the order
                    // unchanged, and placeOrder is not called again.
                    if (result == null) {
                        return;
                    }

                    if (result.getBoolean("hasCheck", false)) {
                        order.hasCheck = true;
                        // Keeps the higher risk level. For example, orderRisk 2 and userRisk 3
                        // give 3, which the risk step then uses.
                        order.orderRisk = Math.max(order.orderRisk, order.userRisk);
                        placeOrder(order, controller);
                    }

                }
            });

        } else if (order.count <= 0) {//6 下单

            RouteManager.getInstance().openPage(controller, Integer.valueOf(72), extras);

        } else if (!order.hasCheckRisk) {//7 风险检测

            checkRiskLevel(order, controller, callback);

        } else if (order.accountType == 4) {
            //8 未设置密码

            showSetTradePasswordDialog(order, controller);

        } else if (TextUtils.isEmpty(order.session_token)) {//9 获取 token
            // The token endpoint depends on the origin type. An origin that is neither fund, MF
            // nor plan gets no request, so the chain stops here.
            if (ProductTypeManager.isMfType(order.origin_type) || ProductTypeManager.isFundType(order.origin_type)) {
                requestSessionToken(order, callback, "/v4/fund/order/convert");
            } else if (ProductTypeManager.isPlanType(order.origin_type)) {
                requestSessionToken(order, callback, "/v4/plan/order/convert");
            }
        } else if (SoterData.isClear(order.password)) {//10 验证密码

            verifyFingerprintOrPassword(order, controller, callback);
        } else if (ProductTypeManager.isMfType(order.origin_type) || ProductTypeManager.isFundType(order.origin_type)) {
            submitConvertOrder(order, controller, callback);
        } else if (ProductTypeManager.isPlanType(order.origin_type)) {
            submitPlanOrder(order, controller, callback);
        }
    }

    void submitConvertOrder(final TransformOrder order, final WindowController controller, OrderCallback callback) {

        // The loading dialog opened here is dismissed on each of the three outcomes below.
        prepareLoadingDialog(controller.getHostActivity());
        HttpSubscriber subscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object o) {
                handleResponse((OrderResp) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);

                // The password and token are cleared, so a later placeOrder call goes back to the
                // token step before it submits again.
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int errorCode, String errorMessage) {
                // The session token is kept here. The error, the order and the callback go to
                // handleTradeError, which can continue the flow through the callback.
                dismissLoadingDialog();
                order.clearAllPwd();

                handleTradeError(errorCode, errorMessage, order, controller, callback);
            }

            public void handleResponse(OrderResp resp) {
                // Password and token are cleared before the null check, so even an empty response
                // leaves neither of them on the order.
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                if (resp == null) {
                    return;
                }

                // The server comment is copied onto the order so the result page can show it.
                order.comment = resp.comment;

                Bundle result = new Bundle();
                result.putParcelable("key_order", order);
                RouteManager.getInstance().openPage(controller, Integer.valueOf(73), result);

            }
        };

        // The count and userRisk values are sent as strings, and the session token must come from
        // the earlier convert token request.
        FundHttpManager.getInstance().getTradeApi2().convertOrder(order.origin_code, order.target_code, String.valueOf(order.count),
                order.password, String.valueOf(order.userRisk), order.session_token, order.transactionAccountId, subscriber);
    }

    void submitPlanOrder(final TransformOrder order, final WindowController controller, OrderCallback callback) {

        prepareLoadingDialog(controller.getHostActivity());
        HttpSubscriber subscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object o) {
                handleResponse((OrderResp) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);

                // Same cleanup as the convert path.
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int errorCode, String errorMessage) {
                dismissLoadingDialog();
                order.clearAllPwd();

                handleTradeError(errorCode, errorMessage, order, controller, callback);
            }

            // Matches the convert handler, except that no comment is copied from the response.
            public void handleResponse(OrderResp resp) {
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                if (resp == null) {
                    return;
                }

                Bundle result = new Bundle();
                result.putParcelable("key_order", order);
                RouteManager.getInstance().openPage(controller, Integer.valueOf(73), result);

            }
        };

        // Plan orders go through the rank API's convertPlan, with the same argument order as
        // convertOrder.
        FundHttpManager.getInstance().getRankApi().convertPlan(order.origin_code, order.target_code, String.valueOf(order.count),
                order.password, String.valueOf(order.userRisk), order.session_token, order.transactionAccountId, subscriber);
    }

}
