/*
 * Runs the auto-invest plan flows (open, change, pause, terminate, resume) through one shared
 * instance. The entry methods build an AIPOrder or IntelligentAIPOrder from a product code or a
 * plan-info response and pass it to submitOrder. submitOrder checks the order's fields in a fixed
 * sequence, performs the first missing step and returns. A login callback, page result or
 * OrderCallback then re-enters it with the updated order. When nothing is missing,
 * requestPlanOrder fetches a session token if needed and sends one of three requests. Pause,
 * terminate and resume use a shorter gate of the same kind before their own request.
 */
package com.sollenex.fund.commonlib.manager.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.IntelligentAIPOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * 开启定投逻辑处理
 */
public class AutoInvestManager extends TradeOrderManager {
    /**
     * Created when the class loads, and the constructor is private, so every caller of getInstance
     * shares this one object and whatever it inherits from TradeOrderManager.
     */
    private static AutoInvestManager instance = new AutoInvestManager();
    private AutoInvestManager() {
        super();
    }

    public static AutoInvestManager getInstance() {
        return instance;
    }

    /**
     * 提交定投
     */
    public void submitOrder(final AIPOrder order, final WindowController controller) {
        // Each guard below looks at one field of the order, performs the single missing step and
        // returns. That step re-enters submitOrder once the order is updated, so the guards must
        // stay in this sequence. A null order or empty fd_code ends the flow silently.
        if (order == null || TextUtils.isEmpty(order.fd_code)) {
            return;
        }
        // Wraps the order under key_order for the pages opened below; the bundle is built before
        // any guard runs.
        Bundle orderBundle = new Bundle();
        orderBundle.putParcelable("key_order", order);

        // Passed to the inherited helpers; when onOrderReady runs it restarts the whole flow with
        // the order it receives, which must be an AIPOrder for the cast to hold. onFailed does
        // nothing, so a failed step does not re-enter.
        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order o) {
                submitOrder((AIPOrder) o, controller);
            }

            @Override
            public void onFailed() {

            }
        };

        // When logged out, the same order is resubmitted only from onLoginSuccess; cancelling
        // returns false and leaves the order where it was.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {

                @Override
                public boolean onLoginCancel() {
                    return false;
                }

                @Override
                public boolean onLoginSuccess() {

                    Logger.log(" openAIPFund  :  onLogin");

                    submitOrder(order, controller);

                    return true;
                }
            });
            return;
        }

        // checkAIP -1 is replaced by 2 and the flow re-enters immediately, so this guard runs at
        // most once per order.
        if (order.checkAIP == -1) {
            showDefaultLoadingDialog(controller.getHostActivity());
            dismissLoadingDialog();
            order.checkAIP = 2;

            submitOrder(order, controller);
            return;
        }

        // 如果accountType还未设置, 则设置他
        if (order.accountType == -1) {
            dismissLoadingDialog();

            // dispatchByAccountType receives the callback, so its onOrderReady brings the order
            // back through submitOrder from the top.
            dispatchByAccountType(order, controller, callback);
            return;
        }


        // 如果为定投计划类型 并且未检查, 则先打开检查页面
        if (ProductTypeManager.isPlanType(order.code_type) && !order.hasCheck) {
            dismissLoadingDialog();
            // Page 52 receives the bundle built at entry. Only a result bundle with hasCheck true
            // continues the flow. It also raises orderRisk to at least userRisk: orderRisk 2 and
            // userRisk 4 give 4. A null bundle or a false flag leaves the order stopped here.
            RouteManager.getInstance().openPageWithCallback(controller, 52,
                    orderBundle, new FunctionPage.ResultListener() {

                        @Override
                        public void onResult(Bundle bundle) {
                            if (bundle != null && bundle.getBoolean("hasCheck", false)) {
                                order.hasCheck = true;
                                order.orderRisk = Math.max(order.orderRisk, order.userRisk);
                                submitOrder(order, controller);
                            }
                        }

                    });
            return;
        }

        // 如果定投日还未设置, 则需要进入定投信息设置页面进行设置
        if (order.date < 0 ||
                order.aip_type == 1 ||
                (order.aip_type == 6 && !order.confirmBetweenNormalAndIntelligent)) {
            // Reached when the day is negative, when aip_type is 1, or when aip_type is 6 without
            // confirmBetweenNormalAndIntelligent. openFromPlanInfo sets aip_type 1, so such orders
            // stop here on each pass while it stays 1. Nothing in this method re-enters from the
            // page opened.
            dismissLoadingDialog();
            // IntelligentAIPOrder instances go to page 124 and plain orders to page 35, whichever
            // entry method built them.
            if (order instanceof IntelligentAIPOrder) {
                RouteManager.getInstance().openPage(controller, 124, orderBundle);
            } else {
                RouteManager.getInstance().openPage(controller, 35, orderBundle);
            }
            return;
        }


        //风险评级未检查
        if (order.orderRisk < 0 && order.aip_type != 5 && order.aip_type != 4 && order.aip_type != 3) {
            // Runs only while orderRisk is negative and aip_type is not 3, 4 or 5. Those three
            // types never fetch a level and are settled by the merge in the next guard.
            dismissLoadingDialog();
            fetchRiskLevel(order, controller, callback);
            return;
        }

        // For aip_type 1 to 5 the check is settled locally: both levels become the larger of the
        // two and hasCheckRisk is set. For example, orderRisk -1 and userRisk 3 both become 3,
        // then the flow re-enters. Other types, including 6, go through checkRiskLevel with the
        // callback.
        if (!order.hasCheckRisk) {//需要检查风险等级
            if(order.aip_type == 1 || order.aip_type == 2 || order.aip_type == 3||order.aip_type == 4||order.aip_type == 5){
                order.orderRisk = Math.max(order.orderRisk, order.userRisk);
                order.userRisk = Math.max(order.orderRisk, order.userRisk);
                order.hasCheckRisk = true;
                submitOrder(order, controller);
            }else{
                checkRiskLevel(order, controller, callback);
            }
            return;
        }

        //根据accountType来分发消息
        if(order.accountType == 4){
            // accountType 4 opens the trade-password dialog without the callback, so this method
            // does not re-enter from here.
            showSetTradePasswordDialog(order,controller);
            return;
        }

        // 已输入密码, 直接下单
        if (!SoterData.isClear(order.password)) {
            requestPlanOrder(order, controller, callback);
            return;
        }

        // aip_type 3, 4 and 5 use verifyFingerprintOrPasswordPage95; every other type falls
        // through to verifyFingerprintOrPassword. Both receive the callback, so the flow resumes
        // from onOrderReady.
        if(order.aip_type == 4){
            verifyFingerprintOrPasswordPage95(order, controller, callback);
            return;
        }else if(order.aip_type == 3){
            verifyFingerprintOrPasswordPage95(order, controller, callback);
            return;
        }else if(order.aip_type == 5){
            verifyFingerprintOrPasswordPage95(order, controller, callback);
            return;
        }


        verifyFingerprintOrPassword(order, controller, callback);
    }

    /**
     * Runs the same guards as submitOrder for an IntelligentAIPOrder, with login and callbacks
     * re-entering this method. The settings step always opens page 124 here, and verification is
     * split the same way: aip_type 3, 4 or 5 versus the rest.
     */
    public void submitIntelligentOrder(final IntelligentAIPOrder order, final WindowController controller) {
        Bundle orderBundle = new Bundle();
        orderBundle.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order o) {
                submitIntelligentOrder((IntelligentAIPOrder) o, controller);
            }

            @Override
            public void onFailed() {

            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {

                @Override
                public boolean onLoginCancel() {
                    return false;
                }

                @Override
                public boolean onLoginSuccess() {

                    Logger.log(" openAIPFund  :  onLogin");

                    submitIntelligentOrder(order, controller);

                    return true;
                }
            });
            return;
        }

        if (order.checkAIP == -1) {
            showDefaultLoadingDialog(controller.getHostActivity());
            dismissLoadingDialog();
            order.checkAIP = 2;

            submitIntelligentOrder(order, controller);
            return;
        }

        // 如果accountType还未设置, 则设置他
        if (order.accountType == -1) {
            dismissLoadingDialog();

            dispatchByAccountType(order, controller, callback);
            return;
        }


        // 如果为定投计划类型 并且未检查, 则先打开检查页面
        if (ProductTypeManager.isPlanType(order.code_type) && !order.hasCheck) {
            dismissLoadingDialog();
            RouteManager.getInstance().openPageWithCallback(controller, 52,
                    orderBundle, new FunctionPage.ResultListener() {

                        @Override
                        public void onResult(Bundle bundle) {
                            if (bundle != null && bundle.getBoolean("hasCheck", false)) {
                                order.hasCheck = true;
                                order.orderRisk = Math.max(order.orderRisk, order.userRisk);
                                // A passed plan check re-enters submitOrder rather than this
                                // method, so later steps use submitOrder's callbacks. The order is
                                // still an IntelligentAIPOrder, so submitOrder also routes it to
                                // page 124 at the settings step.
                                submitOrder(order, controller);
                            }
                        }

                    });
            return;
        }

        // 如果定投日还未设置, 则需要进入定投信息设置页面进行设置
        if (order.date < 0 ||
                order.aip_type == 1 ||
                (order.aip_type == 6 && !order.confirmBetweenNormalAndIntelligent)) {
            dismissLoadingDialog();
            RouteManager.getInstance().openPage(controller, 124, orderBundle);
            return;
        }


        //风险评级未检查
        if (order.orderRisk < 0 && order.aip_type != 5 && order.aip_type != 4 && order.aip_type != 3) {
            dismissLoadingDialog();
            fetchRiskLevel(order, controller, callback);
            return;
        }

        if (!order.hasCheckRisk) {//需要检查风险等级
            if(order.aip_type == 1 || order.aip_type == 2 || order.aip_type == 3||order.aip_type == 4||order.aip_type == 5){
                order.orderRisk = Math.max(order.orderRisk, order.userRisk);
                order.userRisk = Math.max(order.orderRisk, order.userRisk);
                order.hasCheckRisk = true;
                submitIntelligentOrder(order, controller);
            }else{
                checkRiskLevel(order, controller, callback);
            }
            return;
        }

        //根据accountType来分发消息
        if(order.accountType == 4){
            showSetTradePasswordDialog(order,controller);
            return;
        }

        // 已输入密码, 直接下单
        if (!SoterData.isClear(order.password)) {
            requestPlanOrder(order, controller, callback);
            return;
        }

        // The same split as submitOrder's three separate branches, written as one condition.
        if(order.aip_type == 4 || order.aip_type == 3 || order.aip_type == 5){
            verifyFingerprintOrPasswordPage95(order, controller, callback);
        }else{
            verifyFingerprintOrPassword(order,controller,callback);
        }
    }

    /**
     * Chooses the request by aip_type. 6 calls changeAutoInvestRunMode, 2 calls modifyAutoInvest
     * with invest_id, and any other value calls createAutoInvest. Each branch first needs a
     * session token; with none, requestSessionToken gets the branch's path and the callback, and
     * this method returns so the request is sent on a later pass.
     */
    void requestPlanOrder(final AIPOrder order, final WindowController controller, final OrderCallback callback) {

        showLoadingDialog(controller.getHostActivity());
        if (order.aip_type == 6) {
            if (TextUtils.isEmpty(order.session_token)) {
                requestSessionToken(order, callback, "/plan/order/autoinvest/change_runmode");
                return;
            }

            // Every outcome calls clearAllPwd and nulls session_token, so a token and password
            // serve one request only. Any retry needs a new token and a new verification.
            HttpSubscriber<AIPInfoRsp> subscriber = new HttpSubscriber<AIPInfoRsp>() {
                @Override
                public void onNext(AIPInfoRsp rsp) {
                    handleRsp(rsp);
                }

                @Override
                public void onHttpError(VolleyError e) {
                    super.onHttpError(e);
                    order.clearAllPwd();
                    order.session_token = null;
                    dismissLoadingDialog();
                }

                // Response errors go to handleTradeError with the order and callback after
                // cleanup. HTTP errors run the default handling and only clean up and dismiss the
                // dialog.
                @Override
                public void onRspError(int errorCode, String desc) {
                    order.clearAllPwd();
                    order.session_token = null;
                    dismissLoadingDialog();
                    handleTradeError(errorCode, desc, order, controller, callback);
                }

                // On success, page 37 opens with the response and the buy_now flag. A null
                // response ends after cleanup without opening a page.
                public void handleRsp(AIPInfoRsp rsp) {
                    dismissLoadingDialog();
                    order.clearAllPwd();
                    order.session_token = null;

                    if (rsp == null) return;

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_buy_now", order.buy_now);
                    bundle.putParcelable("key_order", rsp);

                    RouteManager.getInstance().openPage(controller, 37, bundle);
                }
            };

            // The day sent is date + 1 for cycle 1 or 2 and date unchanged otherwise, which
            // reverses the shift in the FromInfo methods. investDay 15 with cycle 1 is stored as
            // 14 and sent as 15, while cycle 3 keeps 15 both ways. intelligentType is 0 for plain
            // orders, and a missing coupon is sent as an empty string.
            FundHttpManager.getInstance().getRankApi().changeAutoInvestRunMode(order.fd_code, order.channel, order.count, order.cycle,
                    (order.cycle == 1 || order.cycle == 2) ? order.date + 1 : order.date,
                    order.password, order.buy_now, order.session_token, order.source,
                    order instanceof IntelligentAIPOrder ? ((IntelligentAIPOrder) order).intelligentType : 0,
                    order.scope, order.inflation, order.invest_id, (order.coupon == null ? "" : order.coupon.couponId), subscriber);
            return;
        }
        // aip_type 2 uses the same token and cleanup handling as the branch above. It identifies
        // the plan by invest_id and sends transactionAccountId instead of fd_code, source,
        // intelligentType or coupon.
        if (order.aip_type == 2) {
            if (TextUtils.isEmpty(order.session_token)) {
                requestSessionToken(order, callback, "/plan/order/autoinvest");
                return;
            }

            HttpSubscriber<AIPInfoRsp> subscriber = new HttpSubscriber<AIPInfoRsp>() {
                @Override
                public void onNext(AIPInfoRsp rsp) {
                    handleRsp(rsp);
                }

                @Override
                public void onHttpError(VolleyError e) {
                    super.onHttpError(e);
                    order.clearAllPwd();
                    order.session_token = null;
                    dismissLoadingDialog();
                }

                @Override
                public void onRspError(int errorCode, String desc) {
                    order.clearAllPwd();
                    order.session_token = null;
                    dismissLoadingDialog();
                    handleTradeError(errorCode, desc, order, controller, callback);
                }

                public void handleRsp(AIPInfoRsp rsp) {
                    dismissLoadingDialog();
                    order.clearAllPwd();
                    order.session_token = null;

                    if (rsp == null) return;

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_buy_now", order.buy_now);
                    bundle.putParcelable("key_order", rsp);

                    RouteManager.getInstance().openPage(controller, 37, bundle);
                }
            };

            FundHttpManager.getInstance().getRankApi().modifyAutoInvest(order.invest_id, order.channel,
                    order.count, order.cycle,
                    (order.cycle == 1 || order.cycle == 2) ? order.date + 1 : order.date,
                    order.password, order.buy_now, order.session_token, order.scope,
                    order.inflation, order.transactionAccountId, subscriber);
            return;
        }
        // Any other aip_type reaches the create request, using the same token path as aip_type 2.
        if (TextUtils.isEmpty(order.session_token)) {
            requestSessionToken(order, callback, "/plan/order/autoinvest");
            return;
        }

        HttpSubscriber<AIPInfoRsp> subscriber = new HttpSubscriber<AIPInfoRsp>() {
            @Override
            public void onNext(AIPInfoRsp rsp) {
                handleRsp(rsp);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onRspError(int errorCode, String desc) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;
                handleTradeError(errorCode, desc, order, controller, callback);
            }

            public void handleRsp(AIPInfoRsp rsp) {
                dismissLoadingDialog();
                order.clearAllPwd();
                order.session_token = null;

                if (rsp == null) return;

                Bundle bundle = new Bundle();
                bundle.putBoolean("key_buy_now", order.buy_now);
                bundle.putParcelable("key_order", rsp);

                RouteManager.getInstance().openPage(controller, 37, bundle);
            }
        };

        // Sends the same day conversion, intelligentType and coupon rule as the run-mode request,
        // plus transactionAccountId, but no invest_id.
        FundHttpManager.getInstance().getRankApi().createAutoInvest(order.fd_code, order.channel,
                order.count, order.cycle,
                (order.cycle == 1 || order.cycle == 2) ? order.date + 1 : order.date,
                order.password, order.buy_now, order.session_token,order.source, order instanceof IntelligentAIPOrder ? ((IntelligentAIPOrder) order).intelligentType : 0,
                order.scope, order.inflation,  (order.coupon == null ? "" : order.coupon.couponId),order.transactionAccountId, subscriber);
    }

    /**
     * Queries queryAipInfo for fdCode after login if needed, and acts on the result 800 ms later
     * through mainHandler, where the loading dialog is dismissed. True opens page 64 with code,
     * type, name and canAip. False calls routeByCodeType with an empty source.
     */
    public void openFundAfterCheck(final String fdCode, final String codeType, final String name, final boolean canAip,final String transactionAccountId, final WindowController controller) {
        if (LoginManager.getInstance().isLoggedIn()) {

            showDefaultLoadingDialog(controller.getHostActivity());

            queryAipInfo(fdCode, new ResultCallback() {

                @Override
                public void onResult(final boolean aip) {

                    mainHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            if (aip) {
                                Bundle bundle = new Bundle();
                                bundle.putString("key_code", fdCode);
                                bundle.putString("key_type", codeType);
                                bundle.putString("key_name", name);
                                bundle.putBoolean("key_can_aip", canAip);
                                RouteManager.getInstance().openPage(controller, 64, bundle);
                            } else {
                                routeByCodeType(fdCode, codeType,"",transactionAccountId ,controller);
                            }
                        }
                    }, 800);
                }
            });

        } else {
            // The logged-out path repeats the same query and routing after login succeeds. Its
            // onLoginSuccess returns false, unlike the submit flows, which return true.
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {

                @Override
                public boolean onLoginCancel() {
                    return false;
                }

                @Override
                public boolean onLoginSuccess() {

                    showDefaultLoadingDialog(controller.getHostActivity());

                    queryAipInfo(fdCode, new ResultCallback() {

                        @Override
                        public void onResult(final boolean aip) {

                            mainHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    if (aip) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("key_code", fdCode);
                                        bundle.putString("key_type", codeType);
                                        bundle.putString("key_name", name);
                                        bundle.putBoolean("key_can_aip", canAip);
                                        RouteManager.getInstance().openPage(controller, 64, bundle);
                                    } else {
                                        routeByCodeType(fdCode, codeType ,"",transactionAccountId,controller);
                                    }
                                }
                            }, 800);
                        }
                    });

                    return false;
                }
            });

        }
    }

    /**
     * An empty type is looked up from the code. The predicates are tried in the order fund, mf,
     * fiscal, plan, xjb and the first match wins; if none match, nothing happens.
     */
    public void routeByCodeType(String code, String type,String source,String transactionAccountId, WindowController controller) {

        String productType = type;
        if(TextUtils.isEmpty(productType)){
            productType = ProductTypeManager.getProductType(code);
        }

        if (ProductTypeManager.isFundType(productType)) {
            openFund(code,source,transactionAccountId,controller);
        } else if (ProductTypeManager.isMfType(productType)) {
            openMutualFund(code,source,transactionAccountId,controller);
        } else if (ProductTypeManager.isFiscalType(productType)) {
            openFiscalOrder(code ,source,transactionAccountId,controller);
        } else if (ProductTypeManager.isPlanType(productType)) {
            openPlanOrder(code,source,transactionAccountId, controller);
        } else if (ProductTypeManager.isXjbType(productType)) {
            openXjbOrder(code,source,transactionAccountId, controller);
        }
    }

    public void openFund(String fundCode,String source,String transactionAccountId,WindowController controller){
        openFundOrder(fundCode,source,transactionAccountId,controller,true);
    }

    /**
     * An empty code is logged and dropped. canTransform becomes titleCanTransform, and openFund
     * always passes true.
     */
    public void openFundOrder(String fundCode,String source,String transactionAccountId,WindowController controller,boolean canTransform){
        if (TextUtils.isEmpty(fundCode)) {
            Logger.log(" is empty code");
            return;
        }

        // hasCheck true skips the plan check page. transactionAccountId is copied onto the order.
        AIPOrder order = new AIPOrder();
        order.fd_code = fundCode;
        order.code_type = "fund";
        order.transactionAccountId = transactionAccountId;
        order.hasCheck = true;
        order.action = "039";
        order.source = source;
        order.titleCanTransform = canTransform;
        submitOrder(order, controller);
    }

    public void openMutualFund(String mfCode ,String source,String transactionAccountId,WindowController controller) {
        openMutualFundOrder(mfCode,source,transactionAccountId,controller,true);
    }

    /**
     * Same as openFundOrder but with code_type mf; openMutualFund always passes canTransform true.
     */
    public void openMutualFundOrder(String mfCode ,String source,String transactionAccountId,WindowController controller,boolean canTransform) {
        if (TextUtils.isEmpty(mfCode)) {
            Logger.log(" is empty code");
            return;
        }

        AIPOrder order = new AIPOrder();
        order.fd_code = mfCode;
        order.code_type = "mf";
        order.hasCheck = true;
        order.action = "039";
        order.source = source;
        order.titleCanTransform = canTransform;
        order.transactionAccountId = transactionAccountId;
        submitOrder(order, controller);
    }

    /**
     * Fiscal orders use action 023 instead of 039 and always allow title transform.
     */
    public void openFiscalOrder(String fdCode ,String source,String transactionAccountId,WindowController controller) {
        if (TextUtils.isEmpty(fdCode)) {
            Logger.log(" is empty code");
            return;
        }

        AIPOrder order = new AIPOrder();
        order.fd_code = fdCode;
        order.code_type = "fiscal";
        order.hasCheck = true;
        order.action = "023";
        order.source = source;
        order.titleCanTransform = true;
        order.transactionAccountId = transactionAccountId;
        submitOrder(order, controller);
    }

    /**
     * hasCheck false makes submitOrder open page 52 once login and account type are settled. An
     * empty code returns without logging.
     */
    public void openPlanOrder(String planCode,String source,String transactionAccountId, WindowController controller) {
        if (TextUtils.isEmpty(planCode)) return;

        AIPOrder order = new AIPOrder();
        order.code_type = "plan";
        order.fd_code = planCode;
        order.hasCheck = false;
        order.action = "039";
        order.source = source;
        order.transactionAccountId = transactionAccountId;
        submitOrder(order, controller);
    }

    /**
     * No empty-code check here, but submitOrder's first guard still drops an order with empty
     * fd_code.
     */
    public void openXjbOrder(String xjbCode ,String source, String transactionAccountId ,WindowController controller) {
        AIPOrder order = new AIPOrder();
        order.fd_code = xjbCode;
        order.code_type = "xjb";
        order.hasCheck = true;
        order.action = "039";
        order.source = source;
        order.transactionAccountId = transactionAccountId;
        submitOrder(order, controller);
    }

    /**
     * runMode equal to TYPE_NORMAL gives a plain AIPOrder. Any other runMode gives an
     * IntelligentAIPOrder carrying runMode as intelligentType, which is sent later and routes the
     * settings step to page 124. A null rsp returns at once.
     */
    public void openFromPlanInfo(AIPInfoRsp rsp,WindowController controller) {
        if(rsp == null) return ;

        AIPOrder order;
        if(rsp.runMode == IntelligentAIPOrder.TYPE_NORMAL){//正常定投
            order = new AIPOrder();
        }else{
            order = new IntelligentAIPOrder();
            ((IntelligentAIPOrder) order).intelligentType = rsp.runMode;
        }

        // An empty amount leaves count at its default; otherwise rsp.amount must parse as a float.
        if (!FundStringUtil.isEmpty(rsp.amount)) {
            order.count = Float.valueOf(rsp.amount).floatValue();
        }
        order.code_type = rsp.atype;
        order.fd_code = rsp.planCode;
        order.fd_name = rsp.planName;
        order.invest_id = rsp.invest_id;
        order.action =  "039";
        order.cycle = rsp.cycle;
        order.channel = rsp.channel_view;
        // checkAIP 1 skips submitOrder's checkAIP -1 step.
        order.checkAIP=1;
        // investDay is stored one lower for cycles other than 3 and 0: cycle 2 with investDay 10
        // gives date 9. requestPlanOrder adds the 1 back for cycles 1 and 2.
        order.date = (rsp.cycle == 3 || rsp.cycle == 0)?rsp.investDay:rsp.investDay - 1;
        // aip_type 1 keeps submitOrder at the settings page on every pass while it stays 1, and
        // lets the risk check be settled locally.
        order.aip_type = 1;
        order.scope = rsp.scope;
        order.inflation = rsp.inflation;
        order.coupon = rsp.couponItem;
        submitOrder(order,controller);
    }

    /**
     * Builds an IntelligentAIPOrder with aip_type 6 and hasCheck true, so submitOrder skips the
     * plan check. It stops at page 124 until confirmBetweenNormalAndIntelligent is set, and once
     * the remaining steps pass it sends changeAutoInvestRunMode. rsp must be non-null, and a
     * non-empty amount must parse as a double.
     */
    public void openIntelligentFromInfo(AIPInfoRsp rsp,WindowController controller) {
        IntelligentAIPOrder order = new IntelligentAIPOrder();
        order.fd_code = rsp.planCode;
        order.code_type = rsp.atype;
        order.hasCheck = true;
        order.date = (rsp.cycle == 3 || rsp.cycle == 0)?rsp.investDay:rsp.investDay - 1;
        order.cycle = rsp.cycle;
        order.action =  "039";
        order.invest_id = rsp.invest_id;
        order.aip_type = 6;
        if (!FundStringUtil.isEmpty(rsp.amount)) {
            order.count = Double.valueOf(rsp.amount);
        }
        order.channel = rsp.channel;
        order.titleCanTransform = false;

        submitOrder(order,controller);
    }

    /**
     * Same as openIntelligentFromInfo but with a plain AIPOrder, so the settings step opens page
     * 35 and intelligentType is sent as 0.
     */
    public void openPlanFromInfo(AIPInfoRsp rsp,WindowController controller) {
        AIPOrder order = new AIPOrder();
        order.fd_code = rsp.planCode;
        order.code_type = rsp.atype;
        order.date = (rsp.cycle == 3 || rsp.cycle == 0)?rsp.investDay:rsp.investDay - 1;
        order.cycle = rsp.cycle;
        order.hasCheck = true;
        order.invest_id = rsp.invest_id;
        order.action =  "039";
        order.titleCanTransform = false;
        order.aip_type = 6;
        if (!FundStringUtil.isEmpty(rsp.amount)) {
            order.count = Double.valueOf(rsp.amount);
        }

        order.channel = rsp.channel;

        submitOrder(order,controller);
    }

    /**
     * Gate runs in order: login, account type, the accountType 4 dialog, then verification through
     * the Page95 helper, each re-entering pauseAIP. Only with a password present is
     * pauseAutoInvest sent for invest_id; fd_code must still be non-empty to pass the first check.
     */
    public void pauseAIP(final AIPOrder order, final WindowController controller, final PlanStatusListener listener) {
        if (order == null || TextUtils.isEmpty(order.fd_code)) {
            return;
        }

        Bundle orderBundle = new Bundle();
        orderBundle.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order o) {
                pauseAIP((AIPOrder) o,controller,listener);
            }

            @Override
            public void onFailed() {

            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {

                @Override
                public boolean onLoginCancel() {
                    return false;
                }

                @Override
                public boolean onLoginSuccess() {

                    Logger.log(" openAIPFund  :  onLogin");

                    pauseAIP(order,controller,listener);

                    return true;
                }
            });
            return;
        }

        // 如果accountType还未设置, 则设置他
        if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
            return;
        }

        //根据accountType来分发消息
        if(order.accountType == 4){
            showSetTradePasswordDialog(order,controller);
            return;
        }

        // 尚未输入密码, 先进行验证
        if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPasswordPage95(order, controller, callback);
            return;
        }

        HttpSubscriber<AIPInfoRsp> subscriber = new HttpSubscriber<AIPInfoRsp>() {
            @Override
            public void onNext(AIPInfoRsp rsp) {
                handleRsp(rsp);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);

                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int errorCode, String desc) {
                dismissLoadingDialog();
                // handleTradeError gets a null callback, so errors cannot resume this flow through
                // an OrderCallback.
                handleTradeError(errorCode, desc, order, controller, null);
            }

            public void handleRsp(AIPInfoRsp rsp) {
                dismissLoadingDialog();

                if(listener!=null){
                    listener.onStatusChanged(rsp);
                }
                // The toast uses the host activity's application context, so the controller must
                // still have a host activity when the response arrives.
                Toast.makeText(controller.getHostActivity().getApplicationContext(), "定投计划已暂停", Toast.LENGTH_LONG).show();
            }
        };

        FundHttpManager.getInstance().getRankApi().pauseAutoInvest(order.invest_id, order.password, subscriber);
    }

    /**
     * Same gate and request shape as pauseAIP, sending closeAutoInvest. On success the listener is
     * notified before the dialog is dismissed.
     */
    public void terminateAIP(final AIPOrder order, final WindowController controller, final PlanStatusListener listener) {
        if (order == null || TextUtils.isEmpty(order.fd_code)) {
            return;
        }

        Bundle orderBundle = new Bundle();
        orderBundle.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order o) {
                terminateAIP((AIPOrder) o,controller,listener);
            }

            @Override
            public void onFailed() {

            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {

                @Override
                public boolean onLoginCancel() {
                    return false;
                }

                @Override
                public boolean onLoginSuccess() {

                    Logger.log(" openAIPFund  :  onLogin");

                    terminateAIP(order,controller,listener);

                    return true;
                }
            });
            return;
        }

        // 如果accountType还未设置, 则设置他
        if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
            return;
        }

        //根据accountType来分发消息
        if(order.accountType == 4){
            showSetTradePasswordDialog(order,controller);
            return;
        }

        // 尚未输入密码, 先进行验证
        if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPasswordPage95(order, controller, callback);
            return;
        }

        HttpSubscriber<AIPInfoRsp> subscriber = new HttpSubscriber<AIPInfoRsp>() {
            @Override
            public void onNext(AIPInfoRsp rsp) {
                handleRsp(rsp);
            }

            @Override
            public void onHttpError(VolleyError e) {
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int errorCode, String desc) {
                dismissLoadingDialog();
                handleTradeError(errorCode, desc, order, controller, null);
            }

            public void handleRsp(AIPInfoRsp rsp) {
                if(listener!=null){
                    listener.onStatusChanged(rsp);
                }
                dismissLoadingDialog();
                Toast.makeText(controller.getHostActivity().getApplicationContext(), "定投计划已终止", Toast.LENGTH_LONG).show();
            }
        };

        FundHttpManager.getInstance().getRankApi().closeAutoInvest(order.invest_id, order.password, subscriber);
    }

    /**
     * Same gate as pauseAIP, sending renewAutoInvest. Response errors are handed to
     * handleTradeError before the dialog is dismissed.
     */
    public void resumeAIP(final AIPOrder order, final WindowController controller, final PlanStatusListener listener) {
        if (order == null || TextUtils.isEmpty(order.fd_code)) {
            return;
        }

        Bundle orderBundle = new Bundle();
        orderBundle.putParcelable("key_order", order);

        final OrderCallback callback = new OrderCallback() {
            @Override
            public void onOrderReady(Order o) {
                resumeAIP((AIPOrder) o,controller,listener);
            }

            @Override
            public void onFailed() {

            }
        };

        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(controller, new LoginManager.LoginWindowCallback() {

                @Override
                public boolean onLoginCancel() {
                    return false;
                }

                @Override
                public boolean onLoginSuccess() {

                    Logger.log(" openAIPFund  :  onLogin");

                    resumeAIP(order,controller,listener);

                    return true;
                }
            });
            return;
        }

        // 如果accountType还未设置, 则设置他
        if (order.accountType == -1) {
            dispatchByAccountType(order, controller, callback);
            return;
        }

        //根据accountType来分发消息
        if(order.accountType == 4){
            showSetTradePasswordDialog(order,controller);
            return;
        }

        // 尚未输入密码, 先进行验证
        if (SoterData.isClear(order.password)) {
            verifyFingerprintOrPasswordPage95(order, controller, callback);
            return;
        }

        HttpSubscriber<AIPInfoRsp> subscriber = new HttpSubscriber<AIPInfoRsp>() {
            @Override
            public void onNext(AIPInfoRsp rsp) {
                handleRsp(rsp);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int errorCode, String desc) {
                handleTradeError(errorCode, desc, order, controller, null);
                dismissLoadingDialog();
            }

            public void handleRsp(AIPInfoRsp rsp) {
                if(listener!=null){
                    listener.onStatusChanged(rsp);
                }

                dismissLoadingDialog();

                Toast.makeText(controller.getHostActivity().getApplicationContext(), "定投计划已恢复", Toast.LENGTH_LONG).show();
            }
        };

        FundHttpManager.getInstance().getRankApi().renewAutoInvest(order.invest_id, order.password, subscriber);
    }

    /**
     * Receives the response after a successful pause, terminate or resume. The three methods
     * accept a null listener and skip the call.
     */
    public interface PlanStatusListener{
        public void onStatusChanged(AIPInfoRsp rsp);
    }
}
