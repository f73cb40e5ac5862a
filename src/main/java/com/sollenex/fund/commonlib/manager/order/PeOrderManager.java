/*
 * Runs several trade flows (fund buy, reservation, booking change and cancel, sale) as
 * step-by-step chains kept on a mutable order or booked item. Each public place method checks that
 * object's flags in a fixed priority order and performs only the first unmet step. Steps that
 * finish later (login, account-type dispatch, risk fetch and check, dialogs, password or
 * fingerprint entry, server queries) update the object and then call back into the same place
 * method, so the chain advances one step per call until the final request is sent. The request
 * handlers reset the entered credentials, dismiss the loading dialog owned by the base manager,
 * and open a result page with the server's response.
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
import com.sollenex.fund.commonlib.ui.dialog.TransformEnsureDialog;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.List;

public class PeOrderManager extends TradeOrderManager {
    /**
     * Eagerly created singleton whose constructor is private. The methods of this class keep
     * per-flow state on the order arguments rather than in fields of their own.
     */
    private static PeOrderManager instance = new PeOrderManager();


    private PeOrderManager() {
    }

    public static PeOrderManager getInstance() {
        return instance;
    }
    
    /**
     * 私募买入
     */
    public void placeBuyOrder(final PeOrder order, final WindowController controller) {
        // Each call performs only the first unmet step below. A step that finishes later calls
        // onOrderReady, which re-enters this method with the updated order, so the branch order is
        // the required order of checks. Example: take a logged-in order with a known accountType,
        // every unfinished-order branch false, orderRisk 3 and hasCheckRisk false. It stops at
        // checkRiskLevel, and once that resumes it, the next call falls through to the
        // repeat-order check.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        // The callback re-drives the chain. onFailed resets hasCheckRepeatOrder so that a later
        // attempt runs the repeat-order check again.
        OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                placeBuyOrder((PeOrder) order, controller);
            }

            @Override
            public void onFailed() {
                order.hasCheckRepeatOrder = false;
            }
        };

        // A successful login restarts the whole chain from the top with the same order. On cancel
        // nothing is re-run.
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
        } else if (order.accountType == -1) {
            // An accountType of -1 is handled before every check except login, by the inherited
            // dispatcher, which receives the callback to resume the chain.
            dispatchByAccountType(order, controller, callback);
        } else if (order.needCheckUnfinishOrder()) {
            checkUnfinishOrder(order, controller, callback);
        } else if (needsContinueFinish(order)) {
            // Reached only when no unfinished-order query is required. It also needs
            // needContinueFinishOrder to hold, a negative count and an empty channelView.
            showUnfinishedDialog(order, controller, callback);
        } else if (hasPendingBuy(order)) {
            // The chain ends here without a callback. Reserve-buy actions open one page with
            // key_action "buy", and other actions open a different page with the same order.
            if (Action.isReserveBuy(order.action)) {
                bundle.putString("key_action", "buy");
                RouteManager.getInstance().openPage(controller, 156, bundle);
            } else {
                RouteManager.getInstance().openPage(controller, 157, bundle);
            }
        } else if(order.orderRisk < 0) {
            // A negative orderRisk sends the order to fetchRiskLevel first. The buy request later
            // sends the larger of orderRisk and userRisk.
            fetchRiskLevel(order, controller, callback);
        } else if(!order.hasCheckRisk) {
            checkRiskLevel(order, controller, callback);
        } else if (!order.hasCheckRepeatOrder) {
            // The remaining gates run in this order: repeat-order check, confirmation dialog,
            // trade-password setup for accountType 4, session token, then password. Each records
            // its result on the order before resuming.
            checkRepeatOrder(order,controller, callback);
        } else if(!order.hasShowEnsureDlg) {
            showEnsureDialog(order, controller, callback);
        } else if (order.accountType == 4) {
            // No callback is passed here, so an accountType of 4 ends the chain at the
            // trade-password dialog.
            showSetTradePasswordDialog(order, controller);
        } else if(TextUtils.isEmpty(order.session_token)) {
            // The token is requested for the buy endpoint path. It is dropped again after a
            // successful or transport-failed buy, so a repeated purchase fetches a fresh one.
            requestSessionToken(order, callback, "/v4/fund/order/buy");
        } else if(SoterData.isClear(order.password)) {
            // An empty password leads to the verification page. Once the password is filled in,
            // the next call reaches requestBuyOrder.
            verifyFingerprintOrPasswordPage216(order, controller, callback);
        } else {
            requestBuyOrder(order, controller, callback);
        }
    }

    private void requestBuyOrder(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        createLoadingDialog(controller.getHostActivity());

        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        // Every outcome clears the password. Success and transport failure also drop the session
        // token, so a retry must pass verification again. Response errors go to the shared
        // trade-error handler together with the callback.
        HttpSubscriber<JsonObject> httpSubscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                handleOrderResult(jsonObject);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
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

            // Credentials are reset before the null check, so an empty body still leaves the order
            // ready for a new attempt. A parsed OrderResp replaces the order under key_order, and
            // a remittance pay channel picks a different result page.
            public void handleOrderResult(JsonObject json) {
                dismissLoadingDialog();

                order.clearAllPwd();
                order.session_token = null;
                if (json == null) return;

                OrderResp res = new Gson().fromJson(json, OrderResp.class);
                res.ttype = "";//下单完成 ttype 置空
                bundle.putParcelable("key_order", res);

                if (PayChannel.isRemittanceChannel(order.channel)) {
                    RouteManager.getInstance().openPage(controller, 171, bundle);
                } else {
                    RouteManager.getInstance().openPage(controller, 16, bundle);
                }
            }
        };

        // The risk argument is the higher of the two levels as a string. For example, orderRisk 2
        // and userRisk 4 send "4". A missing coupon sends an empty coupon id.
        FundHttpManager.getInstance().getFeedApi().buyFund(
                order.fd_code,
                order.count,
                order.password,
                order.channel,
                "" + Math.max(order.orderRisk, order.userRisk),
                order.action,
                order.session_token,
                order.coupon == null ? "" : order.coupon.couponId,
                order.source,
                order.transactionAccountId, httpSubscriber
        );

    }

    /**
     * Same re-entrant chain as placeBuyOrder for a reservation, but it has no repeat-order check,
     * confirmation dialog or session token. A pending buy opens the page with key_action "buy"
     * regardless of action. The last step, showOverLimitDialog, sends the reservation request.
     */
    public void placeReserveOrder(final PeOrder order, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                placeReserveOrder((PeOrder) order, controller);
            }

            // Nothing is reset on failure here, so the order keeps whatever flags the failed step
            // left.
            @Override
            public void onFailed() {

            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    placeReserveOrder(order, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if (order.needCheckUnfinishOrder()) {
            checkUnfinishOrder(order, controller, callback);
        } else if (needsContinueFinish(order)) {
            showUnfinishedDialog(order, controller, callback);
        } else if (hasPendingBuy(order)) {
            bundle.putString("key_action", "buy");
            RouteManager.getInstance().openPage(controller, 156, bundle);
        } else if (order.orderRisk < 0) {
            fetchRiskLevel(order, controller, callback);
        } else if (!order.hasCheckRisk) {
            checkRiskLevel(order, controller, callback);
        } else if (order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, callback);
        } else {
            showOverLimitDialog(order, controller, callback);
        }
    }

    /**
     * Sends the reservation purchase request for the order's fund, amount, next execute timestamp,
     * password, channel and account. On success it opens the result page with key_action
     * "action_new".
     */
    private void showOverLimitDialog(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        createLoadingDialog(controller.getHostActivity());

        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        // onCompleted dismisses the loading dialog, and each error handler dismisses it as well.
        HttpSubscriber<PeOrder> httpSubscriber = new HttpSubscriber<PeOrder>() {
            @Override
            public void onNext(PeOrder peOrder) {
                handleOrder(peOrder);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int code, String msg) {
                order.clearAllPwd();
                dismissLoadingDialog();
                handleTradeError(code, msg, order, controller, callback);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
            }

            // Credentials are reset before the null check. A null response therefore stops the
            // flow with the order ready to be re-verified.
            public void handleOrder(PeOrder peOrder) {
                order.clearAllPwd();
                order.session_token = null;
                if (peOrder == null) return;

                bundle.putParcelable("key_order", peOrder);
                bundle.putString("key_action", "action_new");
                RouteManager.getInstance().openPage(controller, 78, bundle);
            }
        };

        // The timestamp is passed as its decimal string form.
        FundHttpManager.getInstance().getFundApi().purchaseReserveByFund(
                order.fd_code,
                order.count,
                "" + order.nextExecuteDateTs,
                order.password,
                order.channel,
                order.transactionAccountId,
                httpSubscriber
        );
    }

    /**
     * Re-entrant chain for a booked item, using the same callback pattern as the order flows. The
     * risk level is fetched before the check page, and a negative count opens a page instead of
     * continuing to the request.
     */
    public void placeBookItem(final PEBookRsp.Item item, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", item);

        OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                placeBookItem((PEBookRsp.Item) order, controller);
            }

            @Override
            public void onFailed() {

            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    placeBookItem(item, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if(item.accountType == -1) {
            dispatchByAccountType(item, controller, callback);
        } else if(item.orderRisk < 0) {
            fetchRiskLevel(item, controller, callback);
        } else if (!item.hasCheck) {
            // The check page reports back through a result listener. Only resultCode 0 sets
            // hasCheck and restarts this method; any other code leaves the flow stopped.
            RouteManager.getInstance().openPageWithCallback(controller, 70, bundle, new ExFunctionPage.OnPageResultListener() {
                @Override
                public void onResult(int resultCode, Bundle bundle) {
                    if (resultCode == 0) {
                        item.hasCheck = true;
                        placeBookItem(item, controller);
                    }
                }

                @Override
                public void onResult(Bundle bundle) {

                }
            });
        } else if (item.count < 0.0) {
            // A negative count opens a separate page with the item. That page is given no
            // callback, so the chain does not resume from here.
            RouteManager.getInstance().openPage(controller, 77, bundle);
        } else if(!item.hasCheckRisk) {
            // The risk check comes after the count gate here, whereas in placeBuyOrder it comes
            // before the password steps only.
            checkRiskLevel(item, controller, callback);
        } else if(item.accountType == 4) {
            showSetTradePasswordDialog(item, controller);
        } else if(SoterData.isClear(item.password)) {
            verifyFingerprintOrPassword(item, controller, callback);
        } else {
            // Reached once the password is filled in, with every earlier gate passed.
            requestBookModify(item, controller, callback);
        }
    }

    /**
     * 修改预约
     */
    private void requestBookModify(final PEBookRsp.Item item, final WindowController controller, final OrderCallback callback) {
        // Sends the booking change keyed by the item's invest_id. On success it opens the result
        // page with key_action "modify".
        final Bundle bundle = new Bundle();
        prepareLoadingDialog(controller.getHostActivity());
        // The request below sends channel_view, so the copy must happen before the call.
        item.channel_view = item.channel;//确保channel和channel_view一致
        bundle.putParcelable("key_order", item);

        HttpSubscriber<PeOrder> httpSubscriber = new HttpSubscriber<PeOrder>() {
            @Override
            public void onNext(PeOrder peOrder) {
                handleOrder(peOrder);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            // A response error clears both the password and the session token before the shared
            // trade-error handling, which receives the callback.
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
                Logger.log("");
                item.session_token = null;
            }

            // Success resets credentials and then forwards the server's PeOrder, not the item, to
            // the result page.
            public void handleOrder(PeOrder peOrder) {
                item.clearAllPwd();
                item.session_token = null;
                if (peOrder == null) return;
                bundle.putParcelable("key_order", peOrder);
                bundle.putString("key_action", "modify");
                RouteManager.getInstance().openPage(controller, 78, bundle);
            }
        };

        FundHttpManager.getInstance().getFundApi().purchaseReserve(item.invest_id,
                item.count,
                item.password,
                item.channel_view,
                item.transactionAccountId,
                httpSubscriber
        );

    }

    /**
     * Re-entrant chain for an existing booked item that ends in requestBookCancel. Compared with
     * placeBookItem, it has no risk fetch, risk check or negative-count page.
     */
    public void placeBookItemModify(final PEBookRsp.Item item, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", item);

        OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                placeBookItemModify((PEBookRsp.Item) order, controller);
            }

            @Override
            public void onFailed() {

            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    placeBookItemModify(item, controller);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if(item.accountType == -1) {
            dispatchByAccountType(item, controller, callback);
        } else if (!item.hasCheck) {
            // Same check-page gate as placeBookItem. Only resultCode 0 sets hasCheck and restarts
            // this method.
            RouteManager.getInstance().openPageWithCallback(controller, 70, bundle, new ExFunctionPage.OnPageResultListener() {
                @Override
                public void onResult(int resultCode, Bundle bundle) {
                    if (resultCode == 0) {
                        item.hasCheck = true;
                        placeBookItemModify(item, controller);
                    }
                }

                @Override
                public void onResult(Bundle bundle) {

                }
            });
        } else if (item.accountType == 4) {
            showSetTradePasswordDialog(item, controller);
        } else if(SoterData.isClear(item.password)) {
            verifyFingerprintOrPassword(item, controller, callback);
        } else {
            requestBookCancel(item, controller, callback);
        }
    }

    /**
     * Sends the redeem-reservation request for the item's invest_id, with channel_view copied from
     * channel first. On success it opens a result page with key_action "modify".
     */
    private void requestBookCancel(final PEBookRsp.Item item, final WindowController controller, final OrderCallback callback) {
        final Bundle bundle = new Bundle();
        prepareLoadingDialog(controller.getHostActivity());
        item.channel_view = item.channel;//确保channel和channel_view一致
        bundle.putParcelable("key_order", item);

        HttpSubscriber<PeOrder> httpSubscriber = new HttpSubscriber<PeOrder>() {
            @Override
            public void onNext(PeOrder peOrder) {
                handleOrder(peOrder);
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

            // Credentials are reset before the null check. A non-null response replaces the item
            // under key_order.
            public void handleOrder(PeOrder peOrder) {
                item.clearAllPwd();
                item.session_token = null;
                if (peOrder == null) return;
                bundle.putParcelable("key_order", peOrder);
                bundle.putString("key_action", "modify");
                RouteManager.getInstance().openPage(controller, 162, bundle);
            }
        };

        FundHttpManager.getInstance().getFundApi().redeemReserve(item.invest_id, item.count, item.password, item.channel_view, item.transactionAccountId, httpSubscriber);
    }

    /**
     * Sale chain. After login and account type, it checks sale status, then asks for a trade
     * account while transactionAccountId is null. It queries unfinished sale reservations once,
     * and while count is zero or negative it opens the amount page.
     */
    public void placeSaleOrder(final PeOrder order, final WindowController controller) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);

        OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                placeSaleOrder((PeOrder) order, controller);
            }

            @Override
            public void onFailed() {
            }
        };

        if(!LoginManager.getInstance().isLoggedIn()) {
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
        } else if(order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
        } else if(!order.hasCheckSaleStatus) {
            checkSaleStatus(order, controller, callback);
        } else if(order.transactionAccountId == null) {
            selectTradeAccount(order, controller, callback);
        } else if(!order.hasCheckReserveSaleOrder) {
            queryUnfinishedSale(order, controller, callback);
        } else if (order.count <= 0) {
            // hasUnfinishedSaleOrder is set by queryUnfinishedSale. It selects "modify" when an
            // executing sale was found, and "sale" otherwise.
            if(order.hasUnfinishedSaleOrder) {
                bundle.putString("key_action","modify");
            } else {
                bundle.putString("key_action","sale");
            }
            RouteManager.getInstance().openPage(controller, 158, bundle);
        } else if(order.accountType == 4) {
            showSetTradePasswordDialog(order, controller);
        } else if(SoterData.isClear(order.password)) {
            verifyFingerprintOrPassword(order, controller, callback);
        } else {
            requestSaleOrder(order, controller, callback);
        }
    }

    /**
     * Asks for executing orders of this fund and account with the "025" code. On a response it
     * marks the check done whether or not any exist, then resumes the sale chain.
     */
    private void queryUnfinishedSale(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        HttpSubscriber<List<PeOrder>> httpSubscriber = new HttpSubscriber<List<PeOrder>>() {
            @Override
            public void onNext(List<PeOrder> peOrders) {
                handleSaleList(peOrders);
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

            // The error paths do not set hasCheckReserveSaleOrder or resume. The next
            // placeSaleOrder call therefore queries again.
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

            // Only the first executing order is used. For example, with two returned orders, the
            // volume, investId, nextExecuteDateTs and channelView (stored into channel) all come
            // from element 0.
            public void handleSaleList(List<PeOrder> peOrderList) {
                order.hasCheckReserveSaleOrder = true;
                if (peOrderList != null && peOrderList.size() > 0) {
                    order.hasUnfinishedSaleOrder = true;
                    order.volume = peOrderList.get(0).volume;
                    order.investId = peOrderList.get(0).investId;
                    order.nextExecuteDateTs = peOrderList.get(0).nextExecuteDateTs;
                    order.channel = peOrderList.get(0).channelView;
                } else {
                    order.hasUnfinishedSaleOrder = false;
                }
                // With hasCheckReserveSaleOrder now true, the resumed call moves on to the count
                // check.
                callback.onOrderReady(order);
            }
        };
        FundHttpManager.getInstance().getFundApi().getExecutingOrders(order.fd_code, "025", order.transactionAccountId, httpSubscriber);
    }

    /**
     * Sends the sale reservation for the order's fund, amount, password, channel and account. On
     * success it opens the result page with key_action "new".
     */
    private void requestSaleOrder(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        showLoadingDialogNonCancelable(controller.getHostActivity());

        HttpSubscriber<PeOrder> httpSubscriber = new HttpSubscriber<PeOrder>() {
            @Override
            public void onNext(PeOrder peOrder) {
                handleOrder(peOrder);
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

            // Credentials are reset and the dialog is dismissed before the null check. A null
            // response then ends the flow without a page.
            public void handleOrder(PeOrder peOrder) {
                order.clearAllPwd();
                order.session_token = null;
                dismissLoadingDialog();
                if (peOrder == null) return;

                Bundle bundle = new Bundle();
                bundle.putParcelable("key_order", peOrder);
                bundle.putString("key_action", "new");
                RouteManager.getInstance().openPage(controller, 162, bundle);
            }
        };

        FundHttpManager.getInstance().getFundApi().redeemReserveByFund(order.fd_code, order.count, order.password, order.channel, order.transactionAccountId, httpSubscriber);
    }

    /**
     * The page returns key_pe_process_result. An empty result or "cancel" ends the flow. Any other
     * value resumes the chain with the order the page returned, which may differ from the one
     * passed in.
     */
    private void showUnfinishedDialog(PeOrder order, WindowController controller, final OrderCallback callback) {
        final Bundle bundle = new Bundle();
        bundle.putString("", order.unfinishOrderId);
        bundle.putParcelable("key_order", order);
        bundle.putString("key_code", order.fd_code);

        RouteManager.getInstance().openPageWithCallback(controller, 146, bundle, new FunctionPage.ResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                String action = bundle.getString("key_pe_process_result");
                if (FundStringUtil.isEmpty(action) || action.equals("cancel")) {
                    return;
                }

                PeOrder resultOrder = bundle.getParcelable("key_order");
                callback.onOrderReady(resultOrder);
            }
        });
    }

    /**
     * Queries the fund's unfinished buy state and resumes along one of three paths chosen by the
     * response.
     */
    private void checkUnfinishOrder(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        HttpSubscriber<PeUnfinishedOrderRsp> httpSubscriber = new HttpSubscriber<PeUnfinishedOrderRsp>() {
            @Override
            public void onNext(PeUnfinishedOrderRsp peUnfinishedOrderRsp) {
                handleUnfinishedRsp(peUnfinishedOrderRsp);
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

            public void handleUnfinishedRsp(PeUnfinishedOrderRsp rsp) {
                dismissLoadingDialog();
                // A null response stops the flow without updating the order or resuming.
                if (rsp == null) return;

                int status = rsp.status;
                order.unfinishedBuyStatus = status;
                // reserveStatus takes precedence over status. When reserveData is present, the
                // channelView it sets makes hasPendingBuy and needsContinueFinish false on later
                // calls.
                if (rsp.reserveStatus) {
                    if (rsp.reserveData != null) {
                        order.count = rsp.reserveData.amount;
                        order.investId = rsp.reserveData.investId;
                        order.channel = rsp.reserveData.channelView;
                        order.channelView = rsp.reserveData.channelView;
                    }

                    markForModify(order, controller);
                } else if (status == 4 || status == 3) {
                    // Status 3 or 4 resumes the chain directly. The stored status remains on the
                    // order, where hasPendingBuy reads it.
                    callback.onOrderReady(order);
                } else {
                    // Any other status keeps the unfinished order's id and ifOpen for the
                    // unfinished-order page.
                    order.unfinishOrderId = rsp.orderId;
                    order.ifOpen = rsp.ifOpen;
                    showUnfinishedDialog(order, controller, callback);
                }
            }
        };

        FundHttpManager.getInstance().getFundApi().checkUnfinishedOrder(order.fd_code, httpSubscriber);
    }

    /**
     * 标记为修改预约
     */
    private void markForModify(PeOrder order, WindowController controller) {
        // Marking check and risk as done lets a later pass over this order skip them. The fund
        // code becomes planCode, and code_type is emptied before the reservation page opens in
        // modify mode.
        order.hasCheck = true;
        order.hasCheckRisk = true;
        order.planCode = order.fd_code;
        order.code_type = "";
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);
        bundle.putString("key_action","modify");
        RouteManager.getInstance().openPage(controller, 156, bundle);
    }

    /**
     * For example, a stored status of 3 with an empty channelView gives true. A status of 0, or
     * any filled channelView, gives false.
     */
    private boolean hasPendingBuy(PeOrder order) {
        return order.unfinishedBuyStatus != 0 && FundStringUtil.isEmpty(order.channelView);
    }

    private boolean needsContinueFinish(PeOrder order) {
        // All three conditions must hold. A count of 0 or more, or a non-empty channelView, makes
        // it false.
        return order.needContinueFinishOrder() && order.count < 0.0 && FundStringUtil.isEmpty(order.channelView);
    }

    /**
     * Continue sets hasShowEnsureDlg and resumes the chain when a callback is given. Cancel clears
     * credentials and leaves the flow stopped, so the next attempt shows the dialog again.
     */
    private void showEnsureDialog(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        TransformEnsureDialog ensureDialog = new TransformEnsureDialog(
                controller.getHostActivity(),
                "" + NumberFormatUtils.formatAmount(order.count),
                order.payChannel, new TransformEnsureDialog.TransformListener() {
            @Override
            public void onCancel() {
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onContinue() {
                order.hasShowEnsureDlg = true;
                if(callback != null) callback.onOrderReady(order);
            }
        });

        // With cancel disabled, the back key or an outside touch cannot close the dialog, so the
        // user must choose one of the two listener actions.
        ensureDialog.setCancelable(false);
        ensureDialog.show();
    }

}
