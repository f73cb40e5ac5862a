/*
 * Takes plan and group trades (buy, sell, convert, adjust and pay) through a chain of prerequisite
 * steps before the final server request. Each public entry method checks the order's fields in a
 * fixed order and runs the first step whose condition is not yet met, such as login, account-type
 * dispatch, risk fetch, trade-password setup, risk check, session token, fee-rate check or
 * password verification. Steps that take an OrderCallback get one whose onOrderReady calls the
 * same entry method again with the updated order, so each call moves the order one step down the
 * chain until it reaches a private request method. The request methods send the order through
 * FundHttpManager and call clearAllPwd on every outcome. They pass server errors with the callback
 * to handleTradeError and open a result page through RouteManager on success.
 */
package com.sollenex.fund.commonlib.manager.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.trade.ConfigGroupAdjustData;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustOrder;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustResult;
import com.sollenex.fund.commonlib.model.trade.GroupPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.GroupRebalanceResult;
import com.sollenex.fund.commonlib.model.trade.NormalPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

/**
 * Extends TradeOrderManager, whose helpers (dispatchByAccountType, fetchRiskLevel, checkRiskLevel,
 * requestSessionToken, the verify methods, the loading dialogs and handleTradeError) every flow
 * here calls with the current order.
 */
public class PlanOrderDispatcher extends TradeOrderManager {

    /**
     * Created in the static initializer when the class loads, so getInstance never returns null
     * and needs no locking. The private constructor stops other code from creating further
     * instances.
     */
    private static PlanOrderDispatcher instance;

    static {
        instance = new PlanOrderDispatcher();
    }

    private PlanOrderDispatcher() {
    }

    public static PlanOrderDispatcher getInstance() {
        return instance;
    }

    /**
     * Buys a plan through the virtual-plan endpoints. The else-if order is the protocol: each
     * branch assumes every branch above it is satisfied, so moving a check changes which step a
     * partly filled order stops at. Example: a logged-in order with accountType 1, orderRisk 3,
     * count 500 and hasCheckRisk false stops at checkRiskLevel. If the callback later hands it
     * back with hasCheckRisk true and no token, the next call stops at requestSessionToken.
     */
    public void buyPlan(final PlanOrder order, final WindowController controller) {
        // The order travels to any page opened below under key_order. The Bundle is built once per
        // call, although only the negative-count branch uses it.
        final Bundle args = new Bundle();
        args.putParcelable("key_order", order);

        // Asynchronous steps resume through this callback. onOrderReady re-enters buyPlan with the
        // order it receives, and onFailed does nothing, so the chain ends there.
        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order newOrder) {
                buyPlan((PlanOrder) newOrder, controller);
            }

            @Override
            public void onFailed() {
            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            // After a successful login the same order is replayed from the top, so every remaining
            // check runs in full. The booleans are what LoginManager gets back from each outcome.
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    buyPlan(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, callback);
        } else if (order.accountType == 4) {
            // accountType 4 ends the chain at showSetTradePasswordDialog. That helper gets no
            // callback, so this call cannot resume itself from here.
            showSetTradePasswordDialog(order, controller);
        } else if (order.count < 0) {
            if (isBuyOrder(order)) {
                if (order.isGroupPlan()) {
                    RouteManager.getInstance().openPage(controller, 140, args);
                } else {
                    RouteManager.getInstance().openPage(controller, 47, args);
                }
            }
        } else if (!order.hasCheckRisk) {
            // checkRiskLevel is reached only with count zero or more and hasCheckRisk false, after
            // account and risk level are settled.
            checkRiskLevel(order, controller, callback);
        } else if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, callback, "/v4/virtual_plan/order/buy");
        } else if (ProductTypeManager.isTypeTwo(order.type) && (!order.hasCheckFeeRate)) {
            checkFeeRate(order, controller, callback);
        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, callback);
        } else {
            requestBuy(order, controller, callback);
        }
    }

    /**
     * Asks the server through checkDiscount whether the fee for fd_code, tradeRequest and count is
     * accepted. Code 100 sets hasCheckFeeRate and resumes at once. Any other code with non-empty
     * tips shows them in a dialog: the positive button sets the flag and resumes, and the negative
     * button calls onFailed. A null response, a missing code or empty tips only show a toast and
     * leave the flow stopped.
     */
    private void checkFeeRate(final PlanOrder order, final WindowController controller, final OrderCallback callback) {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleFeeRateResponse((JsonObject) o);
            }

            public void handleFeeRateResponse(JsonObject object) {
                if (object == null) {
                    FundToast.create(controller.getHostActivity()).setText("").setDuration(0L).show();
                    return;
                }
                if (object.has("code")) {
                    int code = object.get("code").getAsInt();
                    if (code == 100) {
                        //费率校验通过
                        final PlanOrder newOrder = order;
                        newOrder.hasCheckFeeRate = true;
                        callback.onOrderReady(newOrder);
                    } else {
                        //弹框提示，用户确认后继续下单
                        if (!FundStringUtil.isEmpty(object.get("tips").getAsString())) {
                            // Both buttons dismiss the dialog first. Only the positive button sets
                            // hasCheckFeeRate, so the re-entered flow moves past this step instead
                            // of asking again.
                            new AlertDialog.Builder(controller.getHostActivity()).setMessage(object.get("tips").getAsString()).
                                    setPositiveButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            order.hasCheckFeeRate = true;
                                            callback.onOrderReady(order);
                                        }
                                    }).setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    callback.onFailed();
                                }
                            }).create().show();
                        } else {
                            FundToast.create(controller.getHostActivity()).setText("").setDuration(0L).show();
                        }
                    }
                } else {
                    FundToast.create(controller.getHostActivity()).setText("").setDuration(0L).show();
                }
            }
        };
        // Only onNext is overridden here. HTTP and server errors fall to HttpSubscriber's own
        // handling, and the callback is not called for them.
        FundHttpManager.getInstance().getRankApi().checkDiscount(httpSubscriber, order.fd_code, order.tradeRequest, order.count);
    }

    /**
     * Buy flow for the non-virtual plan endpoints. It adds a hasCheck step served by page 52,
     * which comes before the accountType 4 check, and it has no fee-rate step. It fetches its
     * token for the plan buy path and ends in requestBuyWithRisk.
     */
    public void buyPlanWithCheck(final PlanOrder order, final WindowController controller) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order newOrder) {
                buyPlanWithCheck((PlanOrder) newOrder, controller);
            }

            @Override
            public void onFailed() {
            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    buyPlanWithCheck(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, callback);
        } else if (!order.hasCheck) {
            removeOpenAccountPage(controller);
            // Page 52 reports back through the ResultListener. Only a Bundle with hasCheck true
            // resumes the flow; a null Bundle or a false value leaves the order where it is.
            RouteManager.getInstance().openPageWithCallback(controller, 52,
                    arguments, new FunctionPage.ResultListener() {
                        @Override
                        public void onResult(Bundle result) {
                            if (result != null && result.getBoolean("hasCheck", false)) {
                                order.hasCheck = true;
                                // The order keeps the higher of the two risk levels. Example:
                                // orderRisk 2 with userRisk 4 becomes 4, while orderRisk 5 with
                                // userRisk 3 stays 5. userRisk itself is unchanged.
                                order.orderRisk = Math.max(order.orderRisk, order.userRisk);
                                // Re-entry with hasCheck true skips this branch and continues with
                                // the checks below it.
                                PlanOrderDispatcher.this.buyPlanWithCheck(order, controller);
                            }
                        }
                    });
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (order.count < 0) {
            if (isBuyOrder(order)) {
                if (order.isGroupPlan()) {
                    RouteManager.getInstance().openPage(controller, 140, arguments);
                } else {
                    RouteManager.getInstance().openPage(controller, 47, arguments);
                }
            }
        } else if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, callback);
        } else if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, callback, "/v4/plan/order/buy");
        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, callback);
        } else {
            requestBuyWithRisk(order, controller, callback);
        }
    }

    /**
     * Converts a holding from originCode to targetCode on the plan endpoints, with the same step
     * order as buyPlanWithCheck. Its negative-count branch always opens page 47, without the
     * isBuyOrder or group checks. The last step is requestNormalTransform.
     */
    public void transformNormalPlan(final NormalPlanTransformOrder order, final WindowController controller) {
        final Bundle args = new Bundle();
        args.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order newOrder) {
                transformNormalPlan((NormalPlanTransformOrder) newOrder, controller);
            }

            @Override
            public void onFailed() {
            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    transformNormalPlan(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, callback);
        } else if (!order.hasCheck) {
            removeOpenAccountPage(controller);
            // Of the two onResult overrides, only the Bundle form drives the flow; the resultCode
            // form has an empty body.
            RouteManager.getInstance().openPageWithCallback(controller, 52,
                    args, new ExFunctionPage.OnPageResultListener() {
                        @Override
                        public void onResult(int resultCode, Bundle data) {

                        }

                        @Override
                        public void onResult(Bundle result) {
                            if (result != null && result.getBoolean("hasCheck", false)) {
                                order.hasCheck = true;
                                order.orderRisk = Math.max(order.orderRisk, order.userRisk);
                                transformNormalPlan(order, controller);
                            }
                        }
                    });
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (order.count < 0) {
            RouteManager.getInstance().openPage(controller, 47, args);
        } else if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, callback);
        } else if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, callback, "/v4/plan/order/convert");
        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, callback);
        } else {
            requestNormalTransform(order, controller, callback);
        }
    }

    /**
     * Conversion between group plans on the virtual-plan endpoints. Its step order matches
     * buyPlan, including the type-two fee-rate check, and it ends in requestGroupTransform.
     */
    public void transformGroupPlan(final GroupPlanTransformOrder order, final WindowController controller) {
        final Bundle args = new Bundle();
        args.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order newOrder) {
                transformGroupPlan((GroupPlanTransformOrder) newOrder, controller);
            }

            @Override
            public void onFailed() {
            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    transformGroupPlan(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, callback);
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (order.count < 0) {
            if (isBuyOrder(order)) {
                if (order.isGroupPlan()) {
                    RouteManager.getInstance().openPage(controller, 140, args);
                } else {
                    RouteManager.getInstance().openPage(controller, 47, args);
                }
            }
        } else if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, callback);
        } else if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, callback, "/v4/virtual_plan/order/convert");
        } else if (ProductTypeManager.isTypeTwo(order.type) && (!order.hasCheckFeeRate)) {
            // checkFeeRate sets hasCheckFeeRate on this same order object and resumes through this
            // method's callback, so the next call continues with the password step.
            checkFeeRate((PlanOrder) order, controller, (OrderCallback) callback);
        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, callback);
        } else {
            requestGroupTransform(order, controller, callback);
        }
    }

    /**
     * Sends the conversion with transVolume as the amount, together with tradeRequest, userRisk,
     * session_token and transactionAccountId. On success, page 73 receives the order itself, with
     * the server's comment copied onto it, rather than the response object.
     */
    private void requestGroupTransform(final GroupPlanTransformOrder order, final WindowController controller, final OrderCallback callback) {
        showLoadingDialog(controller.getHostActivity());
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleOrderResponse((OrderResp) o);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
                // An HTTP failure resets the password fields and the token. Nothing here calls the
                // callback, so the flow does not continue on its own.
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int code, String msg) {
                // A server error keeps session_token and hands the order and callback to
                // handleTradeError, which decides how the flow goes on.
                dismissLoadingDialog();
                order.clearAllPwd();
                handleTradeError(code, msg, order, controller, callback);
            }

            public void handleOrderResponse(OrderResp result) {
                order.clearAllPwd();
                order.session_token = null;
                order.comment = result.comment;
                dismissLoadingDialog();
                if (result == null) {
                    return;
                }

                final Bundle args = new Bundle();
                args.putParcelable("key_order", order);
                RouteManager.getInstance().openPage(controller, 73, args);
            }

        };
        FundHttpManager.getInstance().getRankApi().convertVirtualPlan(order.originCode, order.targetCode, String.valueOf(order.transVolume), order.password,
                order.tradeRequest, String.valueOf(order.userRisk), order.session_token, order.transactionAccountId, subscriber);
    }

    /**
     * Handles outcomes the same way as requestGroupTransform. The convertPlan call sends count
     * instead of transVolume and carries no tradeRequest.
     */
    private void requestNormalTransform(final NormalPlanTransformOrder order, final WindowController controller, final OrderCallback callback) {
        showLoadingDialog(controller.getHostActivity());

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleOrderResponse((OrderResp) o);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int code, String msg) {
                dismissLoadingDialog();
                order.clearAllPwd();
                handleTradeError(code, msg, order, controller, callback);
            }

            public void handleOrderResponse(OrderResp result) {
                order.clearAllPwd();
                order.session_token = null;
                order.comment = result.comment;
                dismissLoadingDialog();
                if (result == null) {
                    return;
                }

                final Bundle args = new Bundle();
                args.putParcelable("key_order", order);
                RouteManager.getInstance().openPage(controller, 73, args);
            }
        };
        FundHttpManager.getInstance().getRankApi().convertPlan(order.originCode, order.targetCode, String.valueOf(order.count), order.password,
                String.valueOf(order.userRisk), order.session_token, order.transactionAccountId, subscriber);
    }

    /**
     * Sells a plan through the plan endpoints. Unlike the buy flows it has no risk steps; instead,
     * a null transactionAccountId sends the order to selectTradeAccount before the password-setup
     * check. A negative count opens page 141 when isAipPlan holds and page 48 otherwise. The last
     * step is requestSellNoCoupon.
     */
    public void sellPlan(final PlanOrder order, final WindowController controller) {
        final Bundle args = new Bundle();
        args.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order newOrder) {
                sellPlan((PlanOrder) newOrder, controller);
            }

            @Override
            public void onFailed() {

            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    sellPlan(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (order.transactionAccountId == null) {
            selectTradeAccount(order, controller, callback);
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (order.count < 0) {
            if (order.isAipPlan()) {
                RouteManager.getInstance().openPage(controller, 141, args);
            } else {
                RouteManager.getInstance().openPage(controller, 48, args);
            }

        } else if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, callback, "/v4/plan/order/sale");

        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, callback);
        } else {
            requestSellNoCoupon(order, controller, callback);
        }

    }

    /**
     * Virtual-plan counterpart of sellPlan with the same step order. For AIP plans, the password
     * step uses verifyFingerprintOrPasswordPage142 instead of the usual verification. The last
     * step is requestSell.
     */
    public void sellPlanVirtual(final PlanOrder order, final WindowController controller) {
        final Bundle args = new Bundle();
        args.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order newOrder) {
                sellPlanVirtual((PlanOrder) newOrder, controller);
            }

            @Override
            public void onFailed() {

            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    sellPlanVirtual(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (order.transactionAccountId == null) {
            selectTradeAccount(order, controller, callback);
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (order.count < 0) {
            if (order.isAipPlan()) {
                RouteManager.getInstance().openPage(controller, 141, args);
            } else {
                RouteManager.getInstance().openPage(controller, 48, args);
            }
        } else if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, callback, "/v4/virtual_plan/order/sale");
        } else if (SoterData.isClear(order.password)) {
            if (order.isAipPlan()) {
                verifyFingerprintOrPasswordPage142(order, controller, callback);
            } else {
                verifyFingerprintOrPassword(order, controller, callback);
            }
        } else {
            requestSell(order, controller, callback);
        }

    }

    /**
     * Sends the virtual-plan buy with count, tradeRequest, password, channel, coupon id (an empty
     * string when there is no coupon), source, token, account id and buyUsedPercent. On success it
     * records fd_code through UserSettings.setHasBuyGroup and opens page 16 with the server's
     * OrderResp, not the order.
     */
    private void requestBuy(final PlanOrder order, final WindowController controller, final OrderCallback callback) {
        createLoadingDialog(controller.getHostActivity());

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleOrderResponse((OrderResp) o);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int code, String msg) {
                dismissLoadingDialog();
                order.clearAllPwd();
                handleTradeError(code, msg, order, controller, callback);
            }

            // The password and token are dropped before the null check, so even an empty success
            // response leaves the order without a token for any retry.
            public void handleOrderResponse(OrderResp result) {
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                if (result == null) {
                    return;
                }

                final Bundle args = new Bundle();
                args.putParcelable("key_order", result);
                UserSettings.getInstance().setHasBuyGroup(order.fd_code);
                RouteManager.getInstance().openPage(controller, 16, args);
            }

        };
        FundHttpManager.getInstance().getFeedApi().buyVirtualPlan(
                order.fd_code, String.valueOf(order.count),
                order.tradeRequest,
                order.password, order.channel, order.coupon == null ? "" : order.coupon.couponId, order.source, order.session_token, order.transactionAccountId,
                order.buyUsedPercent, subscriber);
    }

    /**
     * Shows the non-cancelable loading dialog while the sale is in flight. For AIP plans the
     * amount is sent as an empty string instead of count. Page 17 receives the response together
     * with the order's sellMoney and type.
     */
    private void requestSell(final PlanOrder order, final WindowController controller, final OrderCallback callback) {
        showLoadingDialogNonCancelable(controller.getHostActivity());

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleOrderResponse((OrderResp) o);
            }

            @Override

            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int code, String msg) {
                dismissLoadingDialog();
                order.clearAllPwd();
                handleTradeError(code, msg, order, controller, callback);
            }

            // Unlike the buy handlers, this one dismisses the dialog before resetting state. The
            // Bundle takes only sellMoney and type from the order; the rest comes from the
            // response.
            public void handleOrderResponse(OrderResp result) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
                if (result == null) {
                    return;
                }

                final Bundle args = new Bundle();
                args.putParcelable("key_order", result);
                args.putDouble("key_sale_money", order.sellMoney);
                args.putString("key_type", order.type);
                RouteManager.getInstance().openPage(controller, 17, args);
            }
        };

        FundHttpManager.getInstance().getFeedApi().sellVirtualPlan(
                order.fd_code, order.isAipPlan() ? "" : String.valueOf(order.count), order.tradeRequest,
                order.password, order.channel, order.session_token, order.transactionAccountId, subscriber);
    }

    /**
     * Plan-endpoint sale through sellPlan. It always sends count, carries no tradeRequest, and its
     * result Bundle has key_sale_money but no key_type.
     */
    private void requestSellNoCoupon(final PlanOrder order, final WindowController controller, final OrderCallback callback) {
        showLoadingDialogNonCancelable(controller.getHostActivity());

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleOrderResponse((OrderResp) o);
            }

            @Override

            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int code, String msg) {
                dismissLoadingDialog();
                order.clearAllPwd();
                handleTradeError(code, msg, order, controller, callback);
            }

            public void handleOrderResponse(OrderResp result) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
                if (result == null) {
                    return;
                }

                final Bundle args = new Bundle();
                args.putParcelable("key_order", result);
                args.putDouble("key_sale_money", order.sellMoney);
                RouteManager.getInstance().openPage(controller, 17, args);
            }
        };

        FundHttpManager.getInstance().getFeedApi().sellPlan(order.fd_code, String.valueOf(order.count), order.channel,
                order.password, order.session_token, order.transactionAccountId, subscriber);
    }

    /**
     * Plan-endpoint buy through buyPlan, which includes userRisk as a string along with the coupon
     * id (empty when absent) and source. On success it opens page 16 with the response. Unlike
     * requestBuy, it sends no tradeRequest or buyUsedPercent and does not call setHasBuyGroup.
     */
    private void requestBuyWithRisk(final PlanOrder order, final WindowController controller, final OrderCallback callback) {
        createLoadingDialog(controller.getHostActivity());

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleOrderResponse((OrderResp) o);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int code, String msg) {
                dismissLoadingDialog();
                order.clearAllPwd();
                handleTradeError(code, msg, order, controller, callback);
            }

            public void handleOrderResponse(OrderResp result) {
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                if (result == null) {
                    return;
                }

                final Bundle args = new Bundle();
                args.putParcelable("key_order", result);
                RouteManager.getInstance().openPage(controller, 16, args);
            }

        };
        FundHttpManager.getInstance().getFeedApi().buyPlan(
                order.fd_code, String.valueOf(order.count), order.channel, order.password,
                String.valueOf(order.userRisk), order.session_token, order.coupon == null ? "" : order.coupon.couponId, order.source, order.transactionAccountId, subscriber);
    }

    /**
     * Adjusts a group order. When tradeRequest is empty per NumberFormatUtils.isEmptyString, the
     * flow stops before any risk step: type-two products open page 181 directly, type-three
     * products first load configuration through fetchAdjustConfig, and other types do nothing.
     * Otherwise it runs the usual chain plus a holding-time step and ends in requestAdjust or
     * requestGroupAdjust by product type. An order of neither type reaches no request.
     */
    public void adjustGroup(final GroupAdjustOrder order, final WindowController controller) {
        final Bundle args = new Bundle();
        args.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order o) {
                adjustGroup((GroupAdjustOrder) o, controller);
            }

            @Override
            public void onFailed() {
            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    adjustGroup(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (NumberFormatUtils.isEmptyString(order.tradeRequest)) {
            if (ProductTypeManager.isTypeTwo(order.type)) {
                RouteManager.getInstance().openPage(controller, 181, args);
            } else if (ProductTypeManager.isTypeThree(order.type)) {
                fetchAdjustConfig(order, controller);
            }
        } else if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, callback);
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, callback);
        } else if (order.holdingTimeStatus == 0) {
            checkHoldingTimeThenSell(order, controller, callback);
        } else if (TextUtils.isEmpty(order.session_token)) {
            // The token is requested with the same path string that buyPlanWithCheck uses.
            requestSessionToken(order, callback, "/v4/plan/order/buy");
        } else if (ProductTypeManager.isTypeTwo(order.type) && (!order.hasCheckFeeRate)) {
            checkFeeRate((PlanOrder) order, controller, (OrderCallback) callback);
        } else if (SoterData.isClear(order.password)) {
            // Password verification here goes through verifyFingerprintOrPasswordPage142Alt for
            // both product types.
            verifyFingerprintOrPasswordPage142Alt(order, controller, callback);
        } else if (ProductTypeManager.isTypeTwo(order.type)) {
            requestAdjust(order, controller, callback);
        } else if (ProductTypeManager.isTypeThree(order.type)) {
            requestGroupAdjust(order, controller, callback);
        }
    }

    /**
     * Type-three rebalance through rebalanceVirtualPlan, which carries only fd_code, password and
     * token. Every outcome resets the token, including server errors, which the buy and transform
     * handlers do not do. On success, page 185 opens 300 ms after the dialog is dismissed.
     */
    private void requestGroupAdjust(final GroupAdjustOrder order, final WindowController controller, final OrderCallback callback) {
        createLoadingDialog(controller.getHostActivity());
        final HttpSubscriber subscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object o) {
                handleRebalanceResult((GroupRebalanceResult) o);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int code, String msg) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
                handleTradeError(code, msg, order, controller, callback);
            }

            public void handleRebalanceResult(final GroupRebalanceResult result) {
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                if (result == null) {
                    return;
                }
                // new Handler() binds to the Looper of the thread running this callback, so that
                // thread must have one; the delayed Runnable opens the page there with the
                // captured result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Bundle args = new Bundle();
                        args.putParcelable("key_order", result);
                        RouteManager.getInstance().openPage(controller, 185, args);
                    }
                }, 300);
            }
        };

        FundHttpManager.getInstance().getFeedApi().rebalanceVirtualPlan(order.fd_code, order.password, order.session_token, subscriber);
    }

    /**
     * Loads rebalance configuration for fd_code and hands it to openAdjustResult. The loading
     * dialog appears in onStart and is dismissed on a response or a server error. onRspError also
     * calls the superclass handler after dismissing. A null payload opens nothing.
     */
    private void fetchAdjustConfig(final GroupAdjustOrder order, final WindowController controller) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                handleAdjustConfig((ConfigGroupAdjustData) data);
            }

            @Override
            public void onStart() {
                super.onStart();
                showDefaultLoadingDialog(controller.getHostActivity());
            }

            @Override
            public void onRspError(int code, String msg) {
                dismissLoadingDialog();
                super.onRspError(code, msg);
            }

            public void handleAdjustConfig(ConfigGroupAdjustData data) {
                dismissLoadingDialog();
                if (data == null) {
                    return;
                }
                openAdjustResult(controller, order, data);
            }
        };

        FundHttpManager.getInstance().getFeedApi().fetchRebalanceInfo(order.fd_code, subscriber);
    }

    /**
     * Page 181 receives both the order and the loaded configuration. The type-two branch in
     * adjustGroup opens the same page with the order alone.
     */
    private void openAdjustResult(WindowController controller, GroupAdjustOrder order, ConfigGroupAdjustData data) {
        Bundle args = new Bundle();
        args.putParcelable("key_order", order);
        args.putParcelable("key_data", data);
        RouteManager.getInstance().openPage(controller, 181, args);
    }

    /**
     * Type-two adjustment through buyAndSellVirtualPlan. It sends code and targetCode with amount,
     * separate buy and sale channels and account ids, tradeRequest, password, userRisk, token,
     * coupon id (empty when absent), source and buyUsedPercent. Outcomes are handled as in
     * requestGroupAdjust, with page 185 opening 300 ms after success.
     */
    private void requestAdjust(final GroupAdjustOrder order, final WindowController controller, final OrderCallback callback) {
        createLoadingDialog(controller.getHostActivity());

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleAdjustResult((GroupAdjustResult) o);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int code, String msg) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
                handleTradeError(code, msg, order, controller, callback);
            }

            public void handleAdjustResult(final GroupAdjustResult result) {
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                if (result == null) {
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Bundle args = new Bundle();
                        args.putParcelable("key_order", result);
                        RouteManager.getInstance().openPage(controller, 185, args);
                    }
                }, 300);
            }
        };
        // tradeRequest is written to the log before the request is sent.
        Logger.log("", order.tradeRequest);
        FundHttpManager.getInstance().getFeedApi().buyAndSellVirtualPlan(
                order.code, order.targetCode, String.valueOf(order.amount), order.buyChannel, order.saleChannel, order.buyAccountId, order.saleAccountId, order.tradeRequest,
                order.password, String.valueOf(order.userRisk), order.session_token, order.coupon == null ? "" : order.coupon.couponId, order.source, order.buyUsedPercent, subscriber);
    }

    /**
     * Short flow that hands the order to a page reporting to the caller's listener. After login
     * and account-type dispatch, buy actions per Action.isBuy open page 183. Other actions need a
     * transactionAccountId: null or empty per FundStringUtil.isEmpty runs selectTradeAccount, and
     * otherwise page 184 opens. No risk, token or password step runs here.
     */
    public void buyPlanWithCallback(final PlanOrder order, final WindowController controller, final FunctionPage.ResultListener listener) {
        final Bundle args = new Bundle();
        args.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order o) {
                buyPlanWithCallback((PlanOrder) o, controller, listener);
            }

            @Override
            public void onFailed() {
            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    buyPlanWithCallback(order, controller, listener);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (Action.isBuy(order.action)) {
            // The caller's listener goes to the page directly, so that page's result reaches the
            // caller without passing back through this dispatcher.
            RouteManager.getInstance().openPageWithCallback(controller, 183, args, listener);
        } else if (FundStringUtil.isEmpty(order.transactionAccountId)) {
            selectTradeAccount(order, controller, callback);
        } else {
            RouteManager.getInstance().openPageWithCallback(controller, 184, args, listener);
        }
    }

    /**
     * Runs the login, account-type, risk-fetch, password-setup and risk-check steps, then returns
     * the order and the chosen channel to the listener instead of sending any request. With a null
     * listener, the final branch does nothing and the window stays open.
     */
    public void payOrderWithChannel(final Order order, final WindowController controller,
                                    final FunctionPage.ResultListener listener, final PayChannel.Channel channel) {
        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order newOrder) {
                payOrderWithChannel((PlanOrder) newOrder, controller, listener, channel);
            }

            @Override
            public void onFailed() {
            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    // Login success goes through the callback rather than a direct call, so the
                    // replay uses the same re-entry path as the other steps.
                    callback.onOrderReady(order);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, callback);
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, callback);
        } else {
            if (listener != null) {
                Bundle result = new Bundle();
                result.putParcelable("key_order", order);
                result.putParcelable("key_channel", channel);
                listener.onResult(result);
                // showPrevious runs only after the listener has received the result Bundle.
                controller.showPrevious();
            }
        }
    }
}
