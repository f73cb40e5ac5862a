/*
 * Brings a trade order through the client-side steps before and around submission: login and
 * account state, fund risk level, risk match, repeat-order and holding-time checks, trade-account
 * choice, session token, and fingerprint or trade-password verification. It also maps trade error
 * codes to dialogs. Each step is asynchronous and reports through OrderCallback.onOrderReady with
 * the same Order it was given, changed in place. Callers chain steps from that callback and read
 * flags such as hasCheckRisk, hasCheckRepeatOrder and holdingTimeStatus to see which steps have
 * run. dispatchByAccountType and checkLoginAndAccount call each other: the account lookup sets
 * accountType, and dispatch routes on that value, re-entering after an account page returns. A
 * single loading dialog and a single finger dialog are kept in instance fields and shared by all
 * steps.
 */
package com.sollenex.fund.commonlib.manager.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintCanceller;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.DialogUtils;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.http.TradeErrorCodes;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.FundPageLauncher;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.soter.SoterAuthHelper;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.APISession;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.CheckUserInfo;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.AllTradeAccount;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.model.trade.CheckRepeatOrderRsp;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.moduleService.trade.ITradeService;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.dialog.AmlWarnDialog;
import com.sollenex.fund.commonlib.ui.dialog.FingerDialog;
import com.sollenex.fund.commonlib.ui.dialog.RepeatOrderDialog;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

/**
 * Plain instance class with mutable dialog fields, so one instance should drive one order flow at
 * a time. Its methods create and show Android dialogs, and Android requires that on the main
 * thread. The HTTP subscribers and SDK callbacks that reach these methods are expected to deliver
 * there too.
 */
public class TradeOrderManager {

    /**
     * onOrderReady receives the order after a step passes, and some steps pass null (see
     * checkTradeAccountOpen). Several failure paths show a dialog and call neither method, so a
     * caller can be left waiting with no callback at all.
     */
    public interface OrderCallback {
        void onOrderReady(Order order);

        void onFailed();

    }

    /**
     * Used by queryAipInfo to report a yes/no answer.
     */
    public interface ResultCallback {
        void onResult(boolean valid);
    }

    /**
     * Invoked by handleFingerprintResult once the fingerprint failure count reaches its maximum.
     * This lets each verify variant pick its own password fallback: the dialog, page 95, 142 or
     * 216, or the XJB password page.
     */
    interface MaxTryCallback {
        void onTryMaxTime();
    }

    // 定投周期选项
    public static final String[] PERIODS_ALL = {"每月", "每周", "每两周", "每日"};
    /**
     * Subsets of PERIODS_ALL that keep its order. A caller picks one of the three arrays to limit
     * which plan periods are offered.
     */
    public static final String[] PERIODS_MONTHLY_BIWEEKLY = {"每月", "每两周"};
    public static final String[] PERIODS_EXCEPT_DAILY = {"每月", "每周", "每两周"};

    /**
     * Created lazily by showFingerDialog and set to null by dismissFingerDialog, so each
     * verification builds a new dialog for the current host activity. The retry branch of
     * handleFingerprintResult calls methods on it, so it must still be set when that branch runs.
     */
    FingerDialog fingerDialog;
    /**
     * Replaced by every show, prepare and create method below. The one showing is dismissed first,
     * so at most one loading dialog built here is visible at a time.
     */
    Dialog loadingDialog;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 带遮罩的loading框，点击其他地方，dialog无响应
     */
    public void showLoadingDialogNonCancelable(Activity activity) {
        // Dismissing before the field is overwritten matters: once the reference is lost, nothing
        // in this class could close the old dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.createProgressDialog(activity, "处理中");
        // With cancelable false the back key cannot close the dialog, so it stays up until
        // dismissLoadingDialog runs.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Builds the loading dialog without showing it, so a later caller can show it through the
     * field. createLoadingDialog below does the same.
     */
    public void prepareLoadingDialog(Activity activity) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.createLoadingDialog(activity);
    }

    /**
     * Same as showLoadingDialogNonCancelable but leaves the dialog cancelable, so the user can
     * close it with back while the request keeps running.
     */
    public void showLoadingDialog(Activity activity) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.createProgressDialog(activity, "处理中");
        loadingDialog.show();
    }

    /**
     * Used by the subscribers' onStart hooks and by fetchRiskLevel. The dialog comes from
     * DialogUtils.createRequestingDialog, which takes no activity; the activity argument is not
     * passed on.
     */
    void showDefaultLoadingDialog(Activity activity) {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = DialogUtils.createRequestingDialog();

        // The null check covers the factory returning no dialog; in that case the request simply
        // runs without a visible loader.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

    }

    /**
     * Does nothing when no dialog is showing, so error and success handlers can call it whether or
     * not a loader was started. requestSessionToken relies on this.
     */
    void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    void createLoadingDialog(Activity activity) {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = DialogUtils.createLoadingDialog(activity);
    }


    /**
     * 处理指纹支付，和密码支付的逻辑
     */
    void verifyFingerprintOrPassword(final Order order, final WindowController controller, OrderCallback callback) {
        // An order without a SoterData gets an empty one, so mode, signature and try counts can be
        // written below without null checks.
        if (order.password == null) {
            order.password = new SoterData();
        }

        // One canceller is shared by the signature request and the finger dialog's dismiss and
        // cancel listeners. Closing the dialog therefore stops the pending fingerprint
        // authentication for this request.
        SoterFingerprintCanceller canceller = new SoterFingerprintCanceller();


        // The suggested mode stored in SoterData picks the path: fingerprint signing, or straight
        // to the trade-password dialog.
        if (order.password.getSuggestMode() == SoterData.MODE_FINGER) {

            // The state listener's onStart shows the finger dialog and onSucceed closes it. The
            // AuthCallback delivers the outcome. On success, signature and info are stored on
            // order.password before onOrderReady, so the submit step that follows carries them.
            SoterAuthHelper.requestSignature(controller,
                    new SoterAuthHelper.AuthCallback() {
                        @Override
                        public void onSuccess(String info, String signature) {
                            order.password.signature = signature;
                            order.password.info = info;

                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }

                        @Override
                        public void onError(int errcode) {

                            // Every fingerprint error goes through the shared handler. For this
                            // variant, reaching the maximum number of tries falls back to the
                            // trade-password dialog for the same order and callback.
                            handleFingerprintResult(errcode, order, controller, callback, new MaxTryCallback() {
                                @Override
                                public void onTryMaxTime() {
                                    showTradePasswordDialog(order, controller, callback);
                                }
                            });
                        }
                    },
                    new SoterAuthHelper.FingerprintStateListener() {
                        @Override
                        public void onStart() {
                            Logger.log("show finger dialog");

                            showFingerDialog(controller, order, canceller, callback);
                        }

                        @Override
                        public void onSucceed() {
                            dismissFingerDialog();
                        }
                    }, canceller);


        } else {
            // Closes any finger dialog left from an earlier attempt before the password dialog
            // opens, so two verification dialogs are not stacked.
            dismissFingerDialog();
            showTradePasswordDialog(order, controller, callback);
        }
    }

    /**
     * 处理指纹返回逻辑
     */
    void handleFingerprintResult(int errcode, final Order order, final WindowController controller, final OrderCallback callback, final MaxTryCallback maxTryCallback) {

        // Error code 1 only closes the finger dialog and calls no callback, so the order goes no
        // further from here.
        if (errcode == 1) {
            dismissFingerDialog();
        } else if (errcode == 0) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            order.password.setMode(SoterData.MODE_PASSWORD);
            order.password.setTryFingerTimes(3);
            // Passing an empty message makes showFingerprintErrorDialog use its default text.
            showFingerprintErrorDialog(order, controller, "", callback);
        } else if ((errcode == 3)) {
            dismissFingerDialog();

            UserSettings.getInstance().setTencentSort(false);

            order.password.setMode(SoterData.MODE_PASSWORD);
            order.password.setTryFingerTimes(3);

            // With no dialog for codes 3 and 7, the caller gets the order back straight away with
            // mode MODE_PASSWORD already set.
            if (callback != null) {
                callback.onOrderReady(order);
            }

        } else if (errcode == 7) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            order.password.setMode(SoterData.MODE_PASSWORD);
            order.password.setTryFingerTimes(3);

            if (callback != null) {
                callback.onOrderReady(order);
            }

        } else if ((errcode == 4)) {
            dismissFingerDialog();

            UserSettings.getInstance().setTencentSort(false);
            order.password.setMode(SoterData.MODE_PASSWORD);
            order.password.setTryFingerTimes(3);
            showFingerprintErrorDialog(order, controller, "您尚未设置指纹信息，请在手机系统中添加后再开启。", callback);
        } else if ((errcode == 5)) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            order.password.setMode(SoterData.MODE_PASSWORD);
            order.password.setTryFingerTimes(3);
            showFingerprintErrorDialog(order, controller, "系统指纹已变更，指纹支付功能自动关闭，如需使用请重新开启。", callback);
        } else if ((errcode == 6)) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            order.password.setMode(SoterData.MODE_PASSWORD);
            order.password.setTryFingerTimes(3);
            showFingerprintErrorDialog(order, controller, "指纹验证错误，指纹支付功能自动关闭，如需使用请重新开启。", callback);
        } else {
            // Any other code counts as one failed attempt. At the maximum, the dialog closes and
            // maxTryCallback chooses the fallback. If tries remain, the dialog stays open with an
            // orange retry hint and a link to password entry. If neither check holds, nothing else
            // happens here.
            order.password.increaseFingerFailedTimes();
            if (order.password.hasTryMaxTimes()) {
                dismissFingerDialog();

                maxTryCallback.onTryMaxTime();
            } else if (order.password.hasTryTimes()) {
                fingerDialog.setExplain("指纹验证失败，请重试", ResourceUtil.getColor(R.color.orange));
                fingerDialog.showTradePassword(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.log(" mode password click  ");
                        // The link sets MODE_PASSWPRD_FOR_ONCE and leaves UserSettings alone,
                        // unlike the error branches above, which also clear the settings flag.
                        order.password.setMode(SoterData.MODE_PASSWPRD_FOR_ONCE);
                        callback.onOrderReady(order);
                        // Dismissing fires the listener installed in showFingerDialog, which
                        // cancels the pending fingerprint authentication through the shared
                        // canceller.
                        dismissFingerDialog();
                    }
                });
            }
        }
    }

    void showFingerprintErrorDialog(final Order order, final WindowController controller, String message, final OrderCallback callback) {
        // The dialog is built on the controller's host activity, so that activity must still be
        // alive when a fingerprint error arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
        if (TextUtils.isEmpty(message)) {
            builder.setMessage("指纹认证出错，请重新开启");
        } else {
            builder.setMessage(message);
        }

        // The only button resumes the order, so the flow continues in whatever mode the caller
        // just set. Closing with back is still allowed by the builder's default, and that calls no
        // callback.
        builder.setNegativeButton("好的,知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (callback != null) {
                    callback.onOrderReady(order);
                }
            }
        });

        builder.show();
    }

    /**
     * Setting the field to null forces the next showFingerDialog to build a new dialog instead of
     * reusing one tied to an older activity.
     */
    void dismissFingerDialog() {
        if (fingerDialog != null && fingerDialog.isShowing()) {
            fingerDialog.dismiss();
        }
        fingerDialog = null;
    }

    void showFingerDialog(final WindowController controller, final Order order, final SoterFingerprintCanceller canceller, final OrderCallback callback) {
        // A dialog that already exists is reused. This happens when the fingerprint SDK calls
        // onStart again within the same verification.
        if (fingerDialog == null) {
            fingerDialog = new FingerDialog(controller.getHostActivity());
        }

        // While tries remain, the dialog offers a switch to password entry that resumes the order
        // with MODE_PASSWPRD_FOR_ONCE. Otherwise it shows only the prompt text in the level-2 text
        // colour.
        if (order.password.hasTryTimes()) {
            fingerDialog.showTradePassword(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.log(" mode password click  ");
                    order.password.setMode(SoterData.MODE_PASSWPRD_FOR_ONCE);
                    if (callback != null) {
                        callback.onOrderReady(order);
                    }
                    dismissFingerDialog();
                }
            });
        } else {
            fingerDialog.setExplain("请验证指纹完成交易", ResourceUtil.getColor(R.color.dj_text_level2_color));
        }

        // Both dismiss and cancel call the canceller, so closing the dialog by any route stops the
        // sensor wait. The listeners are replaced on every call, so they always use the canceller
        // of the current request.
        fingerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (canceller != null) {
                    canceller.asyncCancelFingerprintAuthentication();
                }
            }
        });

        fingerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (canceller != null) {
                    canceller.asyncCancelFingerprintAuthentication();
                }
            }
        });


        // The dialog is shown and resized only when not already visible, so repeated onStart calls
        // do not show it twice. Its width comes from the finger_dialog_width dimension.
        if (!fingerDialog.isShowing()) {
            fingerDialog.show();
            Window window = fingerDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ResourceUtil.getDimensionPixelSize(R.dimen.finger_dialog_width);
            window.setAttributes(params);
        }

    }

    /**
     * 买入的不校验持有时间
     */
    protected void checkHoldingTimeThenSell(final Order order, final WindowController controller, final OrderCallback callback) {
        // Buy orders skip the holding-time check. holdingTimeStatus is set to -1, the same value a
        // sale gets when the server reports no short-held shares, and the order continues at once.
        if (Action.isBuy(order.action)) {
            order.holdingTimeStatus = -1;
            callback.onOrderReady(order);
            return;
        }

        // onStart shows the default loader. Both error hooks dismiss it and report onFailed, so a
        // failed check ends the sale flow.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);

                dismissLoadingDialog();
                callback.onFailed();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();

                callback.onFailed();
            }

            @Override
            public void onNext(Object o) {
                // The raw subscriber hands over an Object, which is cast to JsonObject. A response
                // of another shape throws a ClassCastException here.
                handleResult((JsonObject) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                showDefaultLoadingDialog(controller.getHostActivity());

            }

            //赎回金额持有时间判断
            public void handleResult(JsonObject res) {
                // The loader is dismissed before parsing, so it is gone even when parsing fails
                // below.
                dismissLoadingDialog();

                try {
                    // If "result" is missing or not a boolean, the exception is caught and only
                    // printed, and neither callback runs.
                    JsonElement jsonResult = res.get("result");
                    boolean result = jsonResult.getAsBoolean();

                    if (result) {
                        // This default text is used unless the response carries its own "msg".
                        String message = "您持仓部分基金份额持有时间少于7日，现在赎回基金公司将收取1.5%的赎回费(货基/ETF基金除外) 您确认要赎回吗";


                        if (res.has("msg")) {
                            message = res.get("msg").getAsString();
                        }


                        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
                        // Confirm records holdingTimeStatus 1 and resumes the order. Cancel only
                        // closes the dialog, which leaves the sale unsent with no callback.
                        AlertDialog alertDialog = builder.setMessage(message).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                order.holdingTimeStatus = 1;
                                callback.onOrderReady(order);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                        return;
                    } else {
                        // A false result means no warning is needed, so the order continues with
                        // status -1, the same as a buy.
                        order.holdingTimeStatus = -1;
                        callback.onOrderReady(order);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        // The check is sent through submitOrder with the whole order. The reply read above is the
        // JSON holding "result" and an optional "msg".
        FundHttpManager.getInstance().getFeedApi().submitOrder(order, subscriber);
    }


    public void queryAipInfo(String fdCode, final ResultCallback callback) {
        // Asks the rank API for automatic-investment plans on fdCode and reports whether at least
        // one exists. A null group gives false, and a group of size 2 gives true. No error hook is
        // overridden, so the callback is reached only through onNext.
        HttpSubscriber subscriber = new HttpSubscriber<PagedGroup<AIPInfoRsp>>() {
            @Override
            public void onNext(PagedGroup<AIPInfoRsp> result) {
                handleResult(result);
            }

            public void handleResult(PagedGroup<AIPInfoRsp> result) {
                if (result == null) {
                    callback.onResult(false);
                    return;
                }


                callback.onResult(result.size() > 0);
            }

        };

        FundHttpManager.getInstance().getRankApi().getPlanAutoInvests(fdCode, subscriber);
    }
    public void checkRiskLevel(final Order order, final WindowController controller, final OrderCallback callback) {
        // A normal check is the non-forced form of requestRiskCheck.
        requestRiskCheck(order, false, controller, callback);
    }

    public void requestRiskCheck(final Order order, Boolean isForce, final WindowController controller, final OrderCallback callback){
        // For a TransformOrder the risk match is checked against target_code, the fund being
        // switched into, rather than fd_code.
        String fdCode = order.fd_code;

        if (order instanceof TransformOrder) {
            fdCode = ((TransformOrder) order).target_code;
        }

        // A response with valid true sets hasCheckRisk and resumes the order. A missing or false
        // "valid" does nothing. A server error goes to showRiskDialog, whose buttons decide
        // whether the order continues.
        HttpSubscriber subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject result) {
                handleResult(result);
            }

            @Override
            public void onRspError(int code, String msg) {

                showRiskDialog(code, msg, order, controller, callback);
            }

            public void handleResult(JsonObject result) {


                if (result != null) {
                    if (result.has("valid")) {
                        if (result.get("valid").getAsBoolean()) {
                            order.hasCheckRisk = true;

                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }
                    }
                }

            }

        };

        // isForce is sent to the server unchanged; checkRiskLevel passes false.
        FundHttpManager.getInstance().getSearchApi().checkRiskMatch(fdCode, isForce, subscriber);
    }

    public void checkRepeatOrder(final Order order, final WindowController controller, final OrderCallback callback) {

        // The repeat check is keyed on fund code, count and action. A new order sets
        // hasCheckRepeatOrder and continues, and a repeat shows RepeatOrderDialog. A server error
        // reuses showRiskDialog. An HTTP error only closes the loader and calls no callback.
        HttpSubscriber subscriber = new HttpSubscriber<CheckRepeatOrderRsp>() {
            @Override
            public void onNext(CheckRepeatOrderRsp result) {
                handleResult(result);
            }

            @Override
            public void onStart() {
                super.onStart();
                showDefaultLoadingDialog(controller.getHostActivity());

            }

            @Override
            public void onRspError(int code, String msg) {

                dismissLoadingDialog();
                showRiskDialog(code, msg, order, controller, callback);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);

                dismissLoadingDialog();
            }


            public void handleResult(CheckRepeatOrderRsp result) {
                dismissLoadingDialog();

                // A null response calls no callback, so the flow stops quietly after the loader
                // closes.
                if (result != null) {
                    if (!result.getRepeat()) {
                        order.hasCheckRepeatOrder = true;
                        if (callback != null) {
                            callback.onOrderReady(order);
                        }
                    } else {
                        showRepeatOrderDialog(result, order, callback, controller);
                    }
                }

            }

        };

        FundHttpManager.getInstance().getFeedApi().checkRepeatOrder(order.fd_code, order.count, order.action, subscriber);

    }

    private void showRepeatOrderDialog(final CheckRepeatOrderRsp result, final Order order, final OrderCallback callback, final WindowController controller) {
        // Cancel clears every password on the order and its session token, so a later attempt must
        // verify again and fetch a new token. Continue marks the repeat check done and resumes.
        // Viewing the old order does neither, so the current flow stays paused.
        RepeatOrderDialog repeatOrderDialog = new RepeatOrderDialog(controller.getHostActivity(), result.getMessage(), new RepeatOrderDialog.RepeatOrderListener() {
            @Override
            public void onCancel() {
                order.clearAllPwd();
                order.session_token = null;
            }

            @Override
            public void onContinue() {
                order.hasCheckRepeatOrder = true;
                if (callback != null) {
                    callback.onOrderReady(order);
                }
            }

            @Override
            public void onOldOrder() {
                // code_type must be non-null here because equals is called on it. "plan" orders
                // open page 172 with the old order id. Other orders open a bundled local
                // trade-details page, with the type and id passed as query parameters.
                if (order.code_type.equals("plan")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_order_id", result.getOrderId());
                    RouteManager.getInstance().openPage(controller, 172, bundle);
                } else {
                    RouteManager.getInstance().openUrlSimple(controller, "file:///android_asset/djmodule/trade-details/index.html?ordertype=" + result.getType() + "&orderid=" + result.getOrderId());
                }
            }
        });
        // Not cancelable, so the user must choose one of the listener's options.
        repeatOrderDialog.setCancelable(false);
        repeatOrderDialog.show();
    }

    /**
     * 强制校验用户信息未通过时弹出提示
     */
    public void checkUserForceCheck(final Order order, final WindowController controller, final OrderCallback callback) {

        // Only shows the AmlWarnDialog when the server says the check is forced and the status
        // failed. The order and callback are not used, and the flow is not resumed.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object result) {
                handleResult((CheckUserInfo) result);
            }

            public void handleResult(CheckUserInfo result) {


                if (result.forceCheck) {
                    if (!result.status) {
                        showEmptyDialogForController(controller);
                    }
                }
            }
        };

        FundHttpManager.getInstance().getPortfolioApi().checkUserInfo(subscriber);

    }

    public void startOrder(WindowController controller) {


        // The three startOrder entry points all end in startOrderInternal with account type -1.
        startOrderWithAccountType(controller, -1, null);
    }

    public void startOrderWithCallback(WindowController controller, OrderCallback callback) {

        startOrderWithAccountType(controller, -1, callback);
    }

    public void startOrderWithListener(WindowController controller, OrderCallback callback, LoginManager.LoginWindowCallback listener) {
        // A null listener takes the same path as startOrderWithCallback. With a listener, it is
        // told about login success before the account checks start.
        if (listener == null) {
            startOrderWithAccountType(controller, -1, callback);
        } else {

            startOrderInternal(controller, -1, callback, listener);

        }
    }

    public void startOrderWithAccountType(WindowController controller, int accoutType, OrderCallback callback) {
        startOrderInternal(controller, -1, callback, null);
    }

    public void startOrderInternal(WindowController controller, int accoutType, OrderCallback callback, LoginManager.LoginWindowCallback listener) {

        // A logged-out user is sent to login. On success the listener is told and the whole start
        // is run again, so login is checked a second time. Cancelling login returns false and ends
        // the flow with no callback.
        if (!LoginManager.getInstance().isLoggedIn()) {

            if (ServiceRegistry.getInstance().getUserService() != null) {
                ServiceRegistry.getInstance().getUserService().openLogin(controller, null, new LoginManager.LoginWindowCallback() {

                    @Override
                    public boolean onLoginSuccess() {

                        if (listener != null) {
                            listener.onLoginSuccess();
                        }
                        startOrderWithAccountType(controller, accoutType, callback);
                        return true;
                    }

                    @Override
                    public boolean onLoginCancel() {
                        return false;
                    }
                });
            } else {
                // Without a registered user service, login cannot open, so the user sees a toast
                // and no callback runs.
                Toast.makeText(controller.getHostActivity(), "示例理财走丢了，重启APP试试", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (listener != null) {
                listener.onLoginSuccess();
            }
            // The order built here is a placeholder. fd_code "open_account" lets
            // dispatchByAccountType tell account setup apart from a fund trade. Both risk values
            // are preset to 1, which keeps checkLoginAndAccount from overwriting userRisk, since
            // it fills that only when negative.
            Order order = new Order();

            order.fd_code = "open_account";
            order.orderRisk = 1;
            order.userRisk = 1;
            order.accountType = accoutType;

            dispatchByAccountType(order, controller, callback);
        }
    }


    void showBindCardDialog(final Order order, final WindowController controller, final OrderCallback callback) {
        // Built on ActivityHandler's base activity rather than the controller's host, so it shows
        // even when the controller's own activity is not the one in front.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
        builder.setTitle("开户绑卡");
        builder.setMessage("你还未绑定银行卡,绑卡后就可以在示例理财上购买基金啦");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("去绑卡", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // After a successful bind, accountType becomes 3. Dispatch then sends the order to
                // proceedTradePasswordWithCallback, which opens the set-trade-password page. A
                // failure reports onFailed. The cancel button closes the dialog and calls nothing.
                FundPageLauncher.launchWithResult(controller, new FundPageLauncher.ResultListener() {
                    @Override
                    public void onSuccess() {
                        Logger.log("onSuccess ");
                        order.accountType = 3;

                        // The re-dispatch is posted to the main looper with a 5 ms delay, so it
                        // runs as a later message instead of inside the launcher's result
                        // callback.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log("showBindCardDialog  accountType   " + order.accountType);
                                dispatchByAccountType(order, controller, callback);
                            }
                        }, 5);

                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public void dispatchByAccountType(final Order order, WindowController controller, OrderCallback callback) {

        // Routes on accountType. -1 fetches the account, which sets 1, 2 or 6 and comes back here.
        // 1 starts account opening or card binding. 2 becomes 4 and returns the order. 3 opens
        // set-trade-password. 5 opens the buy page. 6 returns the order. Any other value does
        // nothing. Example: an opened account without a trade password sets 2 here, becomes 4, and
        // the caller gets onOrderReady with accountType 4.
        if (order.accountType == -1) {
            checkLoginAndAccount(order, controller, callback);

        } else if (order.accountType == 1) {

            // For the "open_account" placeholder, the opening flow runs. On success, accountType 3
            // re-enters dispatch to set the trade password; on failure the callback gets onFailed.
            if (("open_account").equals(order.fd_code)) {
                FundPageLauncher.launchWithResult(controller, new FundPageLauncher.ResultListener() {
                    @Override
                    public void onSuccess() {
                        order.accountType = 3;


                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log("accountType   : " + order.accountType);
                                dispatchByAccountType(order, controller, callback);
                            }
                        }, 5);

                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onFailed();
                        }

                    }
                });
            } else {
                // For a real fund order, page 9 is removed from the controller before the
                // bind-card dialog appears.
                removeOpenAccountPage(controller);

                showBindCardDialog(order, controller, callback);

            }

        } else if (order.accountType == 2) {
            // 2 is rewritten to 4 before the order is handed back.
            // proceedTradePasswordWithCallback treats both values as needing a trade password. The
            // fund-order branch calls the callback without a null check, so it must be non-null
            // there.
            order.accountType = 4;
            if (TextUtils.isEmpty(order.fd_code) || ("open_account").equals(order.fd_code)) {
                if (callback != null) {
                    callback.onOrderReady(order);
                }
            } else {

                callback.onOrderReady(order);
            }
        } else if (order.accountType == 3) {

            // accountType 3 is set after opening or binding succeeds. It goes straight to setting
            // the trade password with the original callback.
            proceedTradePasswordWithCallback(order, controller, callback);

        } else if (order.accountType == 5) {

            showPasswordAndBuy(order, controller, callback);

        } else if (order.accountType == 6) {
            // Both branches hand the order back; accountType 6 means the account lookup found
            // trading opened and a trade password set.
            if (TextUtils.isEmpty(order.fd_code) || ("open_account").equals(order.fd_code)) {
                if (callback != null) {
                    callback.onOrderReady(order);
                }
            } else {

                if (callback != null) {
                    callback.onOrderReady(order);
                }
            }

        }

    }

    public void checkTradeAccountOpen(final WindowController controller, final OrderCallback callback) {
        // Reports account readiness without an order. onOrderReady receives null when trading is
        // already open or the opening page succeeds, so callers must not read the argument. A null
        // account and a failed opening page both report onFailed.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object result) {
                handleResult((Account) result);
            }

            public void handleResult(Account account) {
                if (account == null) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    return;
                }

                if (account.getOpenTrade()) {
                    if (callback != null) {
                        callback.onOrderReady(null);
                    }
                } else {
                    FundPageLauncher.launchWithResult(controller, new FundPageLauncher.ResultListener() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onOrderReady(null);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    });
                }
            }
        };

        FundHttpManager.getInstance().getSearchApi().getAccount(subscriber);
    }

    public void removeOpenAccountPage(WindowController controller) {
        // The page is removed only when present, so calling this twice does no harm.
        if (controller.hasPage(9)) {
            controller.removePage(9);
        }
    }

    public void showPasswordAndBuy(Order order, WindowController controller, OrderCallback callback) {
        Logger.log(" showPasswordAndBuy  accountType   : " + order.accountType);

        Bundle bundle = new Bundle();
        // The order goes into the bundle under key_order, the key every page launch in this class
        // uses. The buy page gets the callback so it can resume the flow itself.
        bundle.putParcelable("key_order", order);
        ServiceRegistry.getInstance().getUserService().showBuyPage(controller, bundle, callback);
    }

    public void showSetTradePasswordDialog(final Order order, final WindowController controller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
        builder.setMessage("您还没有设置交易密码，请先设置交易密码");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Confirm calls proceedTradePassword with no callback. The set-password page opens only
        // for accountType 2, 3 or 4, and its result does not flow back to any order step.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                proceedTradePassword(order, controller);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //先判断是否有登陆和开户
    public void checkLoginAndAccount(final Order order, final WindowController controller, final OrderCallback callback) {
        // A logged-out user gets only a log line and no callback, so callers must have handled
        // login first; startOrderInternal does.
        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.d("has not login");
        } else {
            // The loader shows on start and closes on completion or on either error. An HTTP error
            // also shows the network error toast. Neither error path calls the callback.
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((Account) o);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showDefaultLoadingDialog(controller.getHostActivity());
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    dismissLoadingDialog();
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
                    FundToast.create(controller.getHostActivity()).setText(ResourceUtil.getString(R.string.net_error_msg)).setDuration(0).show();
                }

                public void handleResult(Account account) {
                    // A null account ends the flow without a callback.
                    if (account == null) {
                        return;
                    }

                    //风险等级
                    if (order.userRisk < 0) {
                        // userRisk is filled from the account only when still negative, so a value
                        // preset by the caller, such as 1 from startOrderInternal, is kept. A
                        // non-numeric risk string throws NumberFormatException here.
                        order.userRisk = Integer.parseInt(account.getRisk());
                    }

                    // Trading not opened gives 1, opened without a trade password gives 2, and
                    // both done gives 6. The account is saved only after dispatch returns, so any
                    // synchronous part of the next step runs before the cache is updated.
                    if (!account.getOpenTrade()) {
                        order.accountType = 1;
                        dispatchByAccountType(order, controller, callback);
                    } else if (!account.getSetTradePwd()) {
                        order.accountType = 2;
                        dispatchByAccountType(order, controller, callback);
                    } else {
                        order.accountType = 6;
                        dispatchByAccountType(order, controller, callback);
                    }
                    LoginManager.getInstance().saveAccount(account);
                }
            };

            FundHttpManager.getInstance().getSearchApi().getAccount(subscriber);
        }
    }

    public void proceedTradePassword(Order order, WindowController controller) {
        proceedTradePasswordWithCallback(order, controller, null);
    }

    public void proceedTradePasswordWithCallback(Order order, WindowController controller, OrderCallback callback) {
        Logger.log(" showPasswordAndBuy  accountType   : " + order.accountType);

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);
        // accountType 2, 3 and 4 need a trade password set. When a controller is present and the
        // trade service is registered, the set-password page gets the order and callback. Without
        // a trade service, nothing happens and no callback runs. Any other type resumes the order
        // at once.
        if ((order.accountType == 2 || order.accountType == 3 || order.accountType == 4) && controller != null) {

            ITradeService tradeService = ServiceRegistry.getInstance().getTradeService();
            if (tradeService != null) {
                tradeService.showSetTradePwdPage(controller, bundle, callback);
            }
        } else {
            if (callback != null) {
                callback.onOrderReady(order);

            }
        }
    }


    void showTradePasswordDialog(final Order order, final WindowController controller, OrderCallback callback) {
        // The password dialog is attached to the controller's last page, not its host activity. A
        // missing trade service means nothing is shown.
        ITradeService tradeService = ServiceRegistry.getInstance().getTradeService();
        if (tradeService != null) {
            tradeService.showTradePwdDialog(controller.getLastPage(), order, callback);
        }
    }


    public void showPasswordErrorTooManyDialog(int errorCode, final Order order, final WindowController controller) {
        // Clearing the password makes the next verification build a new SoterData and start over.
        order.password = null;


        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
        builder.setMessage("密码错误次数过多，请立即修改交易密码。");
        // R.string.confirm sits on the negative button and opens page 24. R.string.cancel sits on
        // the positive button and only closes the dialog. No callback is called on either path.
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                RouteManager.getInstance().openPageSimple(controller, 24);
            }
        });

        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    public void showPasswordWrongDialog(final Order order, final WindowController controller, final OrderCallback callback) {
        // The stored password is cleared, so "try again" resumes the order with password null. The
        // verify methods then create a new SoterData and ask again.
        order.password = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
        builder.setMessage("交易密码错误，请重试");
        // Forgot-password opens page 24 and leaves the order paused. Try-again resumes it through
        // the callback.
        builder.setNegativeButton("忘记密码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RouteManager.getInstance().openPageSimple(controller, 24);
            }
        });

        builder.setPositiveButton("再试一次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (callback != null) {
                    callback.onOrderReady(order);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both helpers only delegate to Action with the order's action code.
     */
    public static boolean isBuyOrder(Order order) {
        return Action.isBuy(order.action);
    }

    public static boolean isSaleOrder(Order order) {
        return Action.isSale(order.action);
    }

    /**
     * Dismissing also steps the controller back one page, so the user leaves the screen that
     * caused the error.
     */
    public void showMessageThenBack(String msg, final WindowController controller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
        builder.setMessage(msg);

        builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                controller.showPrevious();
            }
        });

        builder.show();
    }


    /**
     * Same layout as showPayErrorDialog below: a pay-failure title, the server message and a
     * single dismiss button.
     */
    public void showPayFailDialog(String message, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("支付失败");
        builder.setMessage(message);


        builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }


    public void showPayErrorDialog(String message, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("支付失败");
        builder.setMessage(message);


        builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();

    }


    /**
     * Acknowledging sends the controller to its main page rather than back to the order screen.
     */
    void showWaitingPaymentDialog(final WindowController windowController) {
        AlertDialog.Builder builder = new AlertDialog.Builder(windowController.getHostActivity());
        builder.setMessage("正在等待支付结果,稍后可在交易记录查询最新状态。");
        builder.setNegativeButton("好的,知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();


                windowController.returnToMainPage();
            }
        });
        builder.show();
    }

    /**
     * Plain acknowledgement dialog on the host activity; it does not resume anything.
     */
    void showMessageDialog(WindowController controller, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
        builder.setMessage(message);
        builder.setNegativeButton("好的,知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }


    //处理交易中的常见错误
    public void handleTradeError(int errorCode, String message, Order order, WindowController controller, OrderCallback orderCallback) {

        // Branches by error code, most specific first: fixed codes, then the TradeErrorCodes
        // classifiers, then a catch-all for codes up to 10000, then a toast. Nearly every branch
        // clears session_token, so the next submission must call requestSessionToken again. The
        // exceptions are 100008 and 3101 for non-type-three plans. Example: 9999 gets
        // showMessageThenBack, not the plain OK dialog, because its test comes first.
        if (errorCode == 500020) {
            order.session_token = null;
            showPayErrorDialog(message, controller.getHostActivity());


        } else if (errorCode == 100018) {

            //密码错误次数过多
            order.session_token = null;
            // Too many password errors also clears the stored password inside the dialog method.
            // 100008, just below, keeps the token so the retry can reuse it.
            showPasswordErrorTooManyDialog(errorCode, order, controller);
        } else if (errorCode == 100008) {
            //交易密码错误
            showPasswordWrongDialog(order, controller, orderCallback);
        } else if (errorCode == -999) {
            order.session_token = null;
            showWaitingPaymentDialog(controller);
        } else if (errorCode == 500025) {
            //支付失败
            order.session_token = null;
            showPayFailDialog(message, controller.getHostActivity());

        } else if (errorCode == 9999) {
            order.session_token = null;

            showMessageThenBack(message, controller);
        } else if (errorCode == 301007) {
            // order.password must be non-null here, because this branch switches it back to
            // password mode with try-times 3 after clearing the UserSettings flag.
            order.session_token = null;
            //指纹关闭
            UserSettings.getInstance().setTencentSort(false);
            order.password.setMode(SoterData.MODE_PASSWORD);
            order.password.setTryFingerTimes(3);

            showMessageDialog(controller, message);
        } else if (TradeErrorCodes.isBankOverLimit(errorCode)) {
            order.session_token = null;
            showBankOverLimitDialog(controller, message, order);
        } else if (TradeErrorCodes.needOpenQuickPay(errorCode)) {

            order.session_token = null;
            showOpenQuickPayDialog(controller, message, order);
        } else if (TradeErrorCodes.needOpenVisaOnline(errorCode)) {

            order.session_token = null;
            showOpenVisaOnlineDialog(controller, message, order);
        } else if (TradeErrorCodes.isBankInfoError(errorCode)) {

            order.session_token = null;
            showBankInfoErrorDialog(controller, message, order);
        } else if (TradeErrorCodes.isBankPhoneError(errorCode)) {
            order.session_token = null;
            showBankPhoneErrorDialog(controller, message, order);
        } else if (TradeErrorCodes.isRetryLater(errorCode)) {
            order.session_token = null;
            showRetryLaterDialog(controller, message, order);

        } else if (errorCode == 9527) {
            //暂停赎回
            order.session_token = null;
            showSuspendedRedeemDialog(message, controller);
        } else if (errorCode == 3101 && (order instanceof PlanOrder)) {
            if (ProductTypeManager.isTypeThree(((PlanOrder) order).type)) {
                order.session_token = null;
                showOverLimitDialog(order, controller, orderCallback);
            } else {
                showOkDialog(message, controller);
            }
        } else if (errorCode <= 10000 && errorCode != 0 && errorCode != -999) {
            order.session_token = null;
            showOkDialog(message, controller);
        } else {
            // Codes that reach here are 0 or above 10000 and unmatched by every classifier. They
            // end in the FundToast with the server message.
            order.session_token = null;

            if (errorCode <= 10000 && errorCode != 0 && errorCode != -999) {

                if (controller.getHostActivity() == null || controller.getHostActivity().isFinishing()) {

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
                    builder.setMessage(message);
                    builder.setNegativeButton(ResourceUtil.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });


                    builder.show();
                }
            } else {
                new FundToast(controller.getHostActivity()).setText(message).setDuration(1L).show();
            }
        }
    }

    private void showBankOverLimitDialog(final WindowController controller, String message, final Order order) {
        // Not cancelable, so the user must choose cancel, XJB remittance top-up or adding a new
        // card. Both action buttons log the button label through trackTradeErrorClick before
        // navigating.
        new AlertDialog.Builder(controller.getHostActivity())
                .setTitle(R.string.dlg_bank_over_limit_title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(ResourceUtil.getString(R.string.xjb_remittance_charge), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackTradeErrorClick(order, "充值现金宝");
                        openXjbRemittancePage(controller, order);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(ResourceUtil.getString(R.string.add_new_card_to_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackTradeErrorClick(order, "添加新卡支付");
                        openBindCardPage(controller, order);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showOpenQuickPayDialog(final WindowController controller, String message, final Order order) {
        // Going to open quick pay first fetches the order's pay channels, then opens the channel's
        // detail page; see openChannelDetailPage.
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
        builder.setTitle(R.string.dlg_open_quick_pay_title);
        builder.setMessage(message);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton(ResourceUtil.getString(R.string.open_quick_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                trackTradeErrorClick(order, "去开通（快捷）");
                openChannelDetailPage(controller, order);
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    private void showOpenVisaOnlineDialog(final WindowController controller, String message, final Order order) {
        // Not cancelable. The buttons offer cancel, adding a new card, or an external help page
        // for opening online card payment.
        new AlertDialog.Builder(controller.getHostActivity())
                .setTitle(R.string.dlg_open_visa_online_title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(ResourceUtil.getString(R.string.add_new_card_to_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackTradeErrorClick(order, "添加新卡支付");
                        openBindCardPage(controller, order);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(ResourceUtil.getString(R.string.open_quick_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackTradeErrorClick(order, "去开通（银联在线）");
                        RouteManager.getInstance().openUrlSimple(controller, "https://invest.example/help/open-union-pay-state");
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showBankInfoErrorDialog(final WindowController controller, String message, final Order order) {
        // Contact opens the phone dialer with the customer-service number through DeviceUtils2.
        // Adding a card opens page 104.
        new AlertDialog.Builder(controller.getHostActivity())
                .setTitle(R.string.dlg_bank_info_error_title)
                .setMessage(message)
                .setNeutralButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(ResourceUtil.getString(R.string.user_account_contact), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackTradeErrorClick(order, "联系客服");
                        dialCustomerService(controller, "4000000000");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(ResourceUtil.getString(R.string.add_new_card_to_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackTradeErrorClick(order, "添加新卡支付");
                        openBindCardPage(controller, order);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showBankPhoneErrorDialog(final WindowController controller, String message, final Order order) {
        // The positive button opens the phone-sync page (page 30) after logging the click.
        new AlertDialog.Builder(controller.getHostActivity())
                .setTitle(R.string.dlg_bank_phone_error_title)
                .setMessage(message)
                .setNegativeButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(ResourceUtil.getString(R.string.go_sync_phone_number), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackTradeErrorClick(order, "去同步手机号");
                        openPhoneSyncPage(controller);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    void openPhoneSyncPage(final WindowController controller) {
        RouteManager.getInstance().openPageSimple(controller, 30);
    }

    void openXjbRemittancePage(final WindowController controller, Order order) {
        // The failing order is not read. A new CashOrder is built with action "022", code_type
        // "xjb", isBigRemit and risk 1, and page 28 receives it with default channel "r".
        Bundle bundle = new Bundle();
        CashOrder order2 = new CashOrder();
        order2.action = "022";
        order2.source = "";
        order2.orderRisk = 1;
        order2.code_type = "xjb";
        order2.isBigRemit = true;
        bundle.putParcelable("key_order", order2);
        bundle.putString("key_default_channel", "r");

        RouteManager.getInstance().openPage(controller, 28, bundle);
    }

    void dialCustomerService(WindowController controller, String phoneNumber) {
        DeviceUtils2.dialPhone(controller.getHostActivity(), phoneNumber);
    }

    void openBindCardPage(final WindowController controller, Order order) {
        // Opens page 104 with no arguments.
        RouteManager.getInstance().openPageSimple(controller, 104);
    }

    private void trackTradeErrorClick(Order order, String string) {
        // Plan product types report event 10610, and all other orders report 10601. The pressed
        // button's label goes in the "click" property.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            Logger.log("交易错误埋点", "组合类型埋点");
            TrackEvent event = new DJEvent(10610, 2);
            event.addProperty("click", string);
            EventManager.getInstance().report(event);
        } else {
            Logger.log("交易错误埋点", "基金类型埋点");
            TrackEvent event = new DJEvent(10601, 2);
            event.addProperty("click", string);
            EventManager.getInstance().report(event);
        }
    }

    void openChannelDetailPage(final WindowController controller, final Order order) {

        // Loader on start, closed on either error or on success. Success picks the channel
        // matching order.channel from the response and opens page 135 with it. Errors end without
        // navigation.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object result) {
                handleResult((PayChannel) result);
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

            public void handleResult(PayChannel result) {
                dismissLoadingDialog();
                PayChannel.Channel channel = result.getChannel(order.channel);
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_channel", channel);
                RouteManager.getInstance().openPage(controller, 135, bundle);
            }
        };

        // The channel list is keyed on fund code, action, trade account id and trade number, so
        // all four should be filled on the order by now.
        FundHttpManager.getInstance().getFeedApi().fetchPayChannels(order.fd_code, order.action, order.transactionAccountId, order.trade_no, subscriber);
    }


    void checkSaleStatus(final PeOrder order, final WindowController controller, final OrderCallback callback) {
        // The response string is not inspected. Any successful response sets hasCheckSaleStatus
        // and resumes the order. Server errors go through handleTradeError. An HTTP error calls no
        // callback.
        HttpSubscriber subscriber = new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                handleResult(s);
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onRspError(int code, String msg) {
                handleTradeError(code, msg, order, controller, callback);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
            }

            public void handleResult(String result) {
                order.hasCheckSaleStatus = true;

                callback.onOrderReady(order);

            }
        };
        FundHttpManager.getInstance().getFundApi().getForbidRedeem(order.fd_code, subscriber);
    }

    public void requestSessionToken(final Order order, final OrderCallback callback, String fundCode) {
        // Stores the new session_token on the order and resumes it. A null session ends the flow
        // quietly. Both error hooks close a loader that an earlier step may have left open; this
        // method shows none itself.
        HttpSubscriber subscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object result) {
                handleResult((APISession) result);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                dismissLoadingDialog();
            }

            public void handleResult(final APISession result) {
                if (result == null) {
                    return;
                }

                order.session_token = result.session_token;
                if (callback != null) {
                    callback.onOrderReady(order);
                }

            }
        };

        // The token is requested for the fundCode argument, which the caller passes separately
        // from order.fd_code.
        FundHttpManager.getInstance().getFeedApi().fetchSessionToken(fundCode, subscriber);
    }

    /**
     * 处理指纹支付，和密码支付的逻辑
     */
    void verifyFingerprintOrPasswordPage95(final Order order, final WindowController controller, final OrderCallback callback) {
        // Same fingerprint path as verifyFingerprintOrPassword. The password fallback is page 95
        // instead of the dialog, used both at the try limit and when password mode is suggested.
        if (order.password == null) {
            order.password = new SoterData();
        }

        SoterFingerprintCanceller canceller = new SoterFingerprintCanceller();


        if (order.password.getSuggestMode() == SoterData.MODE_FINGER) {

            SoterAuthHelper.requestSignature(controller,
                    new SoterAuthHelper.AuthCallback() {
                        @Override
                        public void onSuccess(String info, String signature) {

                            order.password.signature = signature;
                            order.password.info = info;

                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }

                        @Override
                        public void onError(int errcode) {

                            handleFingerprintResult(errcode, order, controller, callback, new MaxTryCallback() {

                                @Override
                                public void onTryMaxTime() {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("key_order", order);
                                    // The page result bundle is not read. The original order
                                    // object is resumed, so page 95 must record its outcome on
                                    // that same order object.
                                    RouteManager.getInstance().openPageWithCallback(controller,
                                            95, bundle, new FunctionPage.ResultListener() {
                                                @Override
                                                public void onResult(Bundle bundle) {
                                                    if (callback != null) {
                                                        callback.onOrderReady(order);
                                                    }
                                                }
                                            });
                                }
                            });
                        }
                    },
                    new SoterAuthHelper.FingerprintStateListener() {
                        @Override
                        public void onStart() {
                            showFingerDialog(controller, order, canceller, callback);
                        }

                        @Override
                        public void onSucceed() {
                            dismissFingerDialog();
                        }
                    }, canceller);


        } else {
            //交易密码
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_order", order);
            RouteManager.getInstance().openPageWithCallback(controller,
                    95, bundle, new FunctionPage.ResultListener() {
                        @Override
                        public void onResult(Bundle bundle) {
                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }
                    });

        }
    }


    /**
     * 处理指纹支付，和密码支付的逻辑
     */
    void verifyFingerprintOrPasswordPage216(final Order order, final WindowController controller, final OrderCallback callback) {
        // Like the page-95 variant, but it uses page 216. The password entered there is copied
        // from the returned bundle into this order.
        if (order.password == null) {
            order.password = new SoterData();
        }

        SoterFingerprintCanceller canceller = new SoterFingerprintCanceller();


        if (order.password.getSuggestMode() == SoterData.MODE_FINGER) {

            SoterAuthHelper.requestSignature(controller,
                    new SoterAuthHelper.AuthCallback() {
                        @Override
                        public void onSuccess(String info, String signature) {
                            order.password.signature = signature;
                            order.password.info = info;

                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }

                        @Override
                        public void onError(int errcode) {

                            handleFingerprintResult(errcode, order, controller, callback, new MaxTryCallback() {

                                @Override
                                public void onTryMaxTime() {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("key_order", order);
                                    RouteManager.getInstance().openPageWithCallback(controller,
                                            216, bundle, new FunctionPage.ResultListener() {
                                                @Override
                                                public void onResult(Bundle bundle) {
                                                    if (callback != null) {
                                                        // The result bundle must contain key_order with a
                                                        // non-null password. Only password.password is
                                                        // copied, so signature, info and mode on the
                                                        // original order stay as they were.
                                                        Order fundOrder = bundle.getParcelable("key_order");

                                                        if (order.password == null) {
                                                            order.password = new SoterData();
                                                        }
                                                        order.password.password = (fundOrder).password.password;
                                                        callback.onOrderReady(order);
                                                    }
                                                }
                                            });
                                }
                            });
                        }
                    },
                    new SoterAuthHelper.FingerprintStateListener() {
                        @Override
                        public void onStart() {
                            showFingerDialog(controller, order, canceller, callback);
                        }

                        @Override
                        public void onSucceed() {
                            dismissFingerDialog();
                        }
                    }, canceller);


        } else {
            //交易密码
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_order", order);
            RouteManager.getInstance().openPageWithCallback(controller,
                    216, bundle, new FunctionPage.ResultListener() {
                        @Override
                        public void onResult(Bundle bundle) {
                            if (callback != null) {


                                // Same copy as the try-limit path: the returned order's password
                                // value replaces the one on the order, which is recreated first if
                                // it was cleared meanwhile.
                                Order fundOrder = bundle.getParcelable("key_order");

                                if (order.password == null) {
                                    order.password = new SoterData();
                                }
                                order.password.password = (fundOrder).password.password;
                                callback.onOrderReady(order);
                            }
                        }
                    });

        }
    }

    /**
     * 处理指纹支付，和密码支付的逻辑
     */
    void verifyFingerprintOrPasswordPage142(final Order order, final WindowController controller, final OrderCallback callback) {
        // Same as the page-95 variant with page 142. The returned bundle is ignored and the
        // original order is resumed.
        if (order.password == null) {
            order.password = new SoterData();
        }

        SoterFingerprintCanceller canceller = new SoterFingerprintCanceller();


        if (order.password.getSuggestMode() == SoterData.MODE_FINGER) {

            SoterAuthHelper.requestSignature(controller,
                    new SoterAuthHelper.AuthCallback() {
                        @Override
                        public void onSuccess(String info, String signature) {
                            order.password.signature = signature;
                            order.password.info = info;

                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }

                        @Override
                        public void onError(int errcode) {

                            handleFingerprintResult(errcode, order, controller, callback, new MaxTryCallback() {

                                @Override
                                public void onTryMaxTime() {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("key_order", order);
                                    RouteManager.getInstance().openPageWithCallback(controller,
                                            142, bundle, new FunctionPage.ResultListener() {
                                                @Override
                                                public void onResult(Bundle bundle) {
                                                    if (callback != null) {
                                                        callback.onOrderReady(order);
                                                    }
                                                }
                                            });
                                }
                            });
                        }
                    },
                    new SoterAuthHelper.FingerprintStateListener() {
                        @Override
                        public void onStart() {
                            showFingerDialog(controller, order, canceller, callback);
                        }

                        @Override
                        public void onSucceed() {
                            dismissFingerDialog();
                        }
                    }, canceller);


        } else {
            //交易密码
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_order", order);
            RouteManager.getInstance().openPageWithCallback(controller,
                    142, bundle, new FunctionPage.ResultListener() {
                        @Override
                        public void onResult(Bundle bundle) {
                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }
                    });

        }
    }


    /**
     * 处理指纹支付，和密码支付的逻辑
     */
    void verifyFingerprintOrPasswordXjb(final Order order, final WindowController controller, final OrderCallback callback) {
        // Variant for XJB cash orders. Both the try-limit fallback and the password path choose
        // between the XJB trade-password page and the ordinary password dialog.
        if (order.password == null) {
            order.password = new SoterData();
        }

        SoterFingerprintCanceller canceller = new SoterFingerprintCanceller();


        if (order.password.getSuggestMode() == SoterData.MODE_FINGER) {

            SoterAuthHelper.requestSignature(controller,
                    new SoterAuthHelper.AuthCallback() {
                        @Override
                        public void onSuccess(String info, String signature) {
                            order.password.signature = signature;
                            order.password.info = info;

                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }

                        @Override
                        public void onError(int errcode) {

                            // A lambda stands in for MaxTryCallback here; the fallback choice
                            // lives in the helper below.
                            handleFingerprintResult(errcode, order, controller, callback, () -> confirmXjbPassword(order, controller, callback));
                        }

                        private void confirmXjbPassword(Order order,
                                                        WindowController controller,
                                                        OrderCallback callback) {
                            // A CashOrder whose channel is a remittance channel goes to the trade
                            // service's XJB password page with the order in the bundle. Every
                            // other order gets the ordinary password dialog. Without a trade
                            // service, nothing is shown.
                            if (order instanceof CashOrder && PayChannel.isRemittanceChannel(((CashOrder) order).channel)) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("key_order", order);

                                ITradeService tradeService = ServiceRegistry.getInstance().getTradeService();
                                if (tradeService != null) {
                                    tradeService.showXJBTradePasswordPage(controller, bundle, callback);
                                }

                            } else {
                                showTradePasswordDialog(order, controller, callback);
                            }
                        }
                    },
                    new SoterAuthHelper.FingerprintStateListener() {
                        @Override
                        public void onStart() {
                            Logger.log("show finger dialog");
                            showFingerDialog(controller, order, canceller, callback);
                        }

                        @Override
                        public void onSucceed() {
                            dismissFingerDialog();
                        }
                    }, canceller);


        } else {

            // Closes any earlier finger dialog, then applies the same remittance-channel choice as
            // the helper above.
            dismissFingerDialog();

            if (order instanceof CashOrder && PayChannel.isRemittanceChannel(((CashOrder) order).channel)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_order", order);

                ITradeService tradeService = ServiceRegistry.getInstance().getTradeService();

                if (tradeService != null) {
                    tradeService.showXJBTradePasswordPage(controller, bundle, callback);
                }

            } else {
                showTradePasswordDialog(order, controller, callback);
            }
        }
    }

    /**
     * OK-only dialog shared by the error paths; it calls no callback.
     */
    private void showOkDialog(String message, WindowController controller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
        builder.setMessage(message);
        builder.setNegativeButton(ResourceUtil.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });


        builder.show();
    }

    /**
     * Titled dialog with a single "got it" button; the order is left as it was.
     */
    private void showSuspendedRedeemDialog(String msg, WindowController controller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
        builder.setTitle("暂停赎回提示");
        builder.setMessage(msg);
        builder.setNegativeButton(ResourceUtil.getString(R.string.i_do_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }


    public void showEmptyDialogForController(WindowController windowController) {
        // The listener overrides nothing, which compiles only if AmlListener declares no abstract
        // methods. The dialog just shows the warning.
        AmlWarnDialog amlWarnDialog = new AmlWarnDialog(windowController, new AmlWarnDialog.AmlListener() {
        });

        amlWarnDialog.show();
    }

    public void showEmptyDialogForActivity(Activity activity) {
        AmlWarnDialog amlWarnDialog = new AmlWarnDialog(activity, new AmlWarnDialog.AmlListener() {
        });

        amlWarnDialog.show();
    }

    private void showRetryLaterDialog(final WindowController controller, String message, final Order order) {
        // "Retry later" only closes the dialog. The other button logs the click and opens page 104
        // to add a new card.
        new AlertDialog.Builder(controller.getHostActivity())
                .setMessage(message)
                .setNegativeButton(ResourceUtil.getString(R.string.retry_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(ResourceUtil.getString(R.string.add_new_card_to_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackTradeErrorClick(order, "添加新卡支付");
                        openBindCardPage(controller, order);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // 超过每日累计购买限额
    private void showOverLimitDialog(final Order order, final WindowController controller, final OrderCallback callback) {
        // The single button passes the order and callback to the trade service's over-limit
        // dialog, so the order can be resumed from there. Closing with back calls nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());

        builder.setMessage("买入基金超过每个交易日每人累计购买限额，请查看详细基金配比情况，调整买入总金额");
        builder.setNegativeButton("查看配比及费率", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ITradeService tradeService = ServiceRegistry.getInstance().getTradeService();
                if (tradeService != null) {
                    tradeService.showOverLimitDlg(controller, order, callback);
                }
            }
        });
        builder.show();
    }


    public void showRiskDialog(final int errorCode, final String message, final Order order, final WindowController controller, final OrderCallback callback) {
        // Not cancelable, so every exit goes through a button. Event ids depend on the order
        // class, tested in the order AIPOrder (11501), TransformOrder (10613), PlanOrder (10610),
        // then 10601. An order matching several gets the first. Action 11 marks assessment or OK,
        // and 12 marks cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
        builder.setTitle("风险提示");
        builder.setMessage(message);
        builder.setCancelable(false);

        // Code 500012 offers three choices. Assessment opens the risk-assessment page. Continue
        // sets hasCheckRisk and resumes the order. Cancel only logs and closes.
        if (errorCode == 500012) {

            builder.setPositiveButton("去测评", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    // A null order gives a null pair, so the event is sent without the symbol
                    // property.
                    Pair pair = null;
                    if (order != null) {
                        pair = new Pair("symbol", order.fd_code);
                    }

                    if (order instanceof AIPOrder) {
                        EventUtils.trackEventWithProperties(11501, 11, pair);
                    } else if (order instanceof TransformOrder) {
                        EventUtils.trackEventWithProperties(10613, 11, pair);
                    } else if (order instanceof PlanOrder) {
                        EventUtils.trackEventWithProperties(10610, 11, pair);
                    } else {
                        EventUtils.trackEventWithProperties(10601, 11, pair);
                    }
                    RouteManager.getInstance().openUrlSimple(controller, "https://invest.example/risk-assessment/1");
                }
            });
            builder.setNegativeButton("继续购买", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    order.hasCheckRisk = true;
                    // order and callback must be non-null here; they are used without checks.
                    callback.onOrderReady(order);
                }
            });

            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Pair pair = null;
                    if (order != null) {
                        pair = new Pair("symbol", order.fd_code);
                    }

                    if (order instanceof AIPOrder) {
                        EventUtils.trackEventWithProperties(11501, 12, pair);
                    } else if (order instanceof TransformOrder) {
                        EventUtils.trackEventWithProperties(10613, 12, pair);
                    } else if (order instanceof PlanOrder) {
                        EventUtils.trackEventWithProperties(10610, 12, pair);
                    } else {
                        EventUtils.trackEventWithProperties(10601, 12, pair);
                    }

                    dialog.dismiss();
                }
            });
        } else if (errorCode == 500032) {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

        } else {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    Pair pair = null;
                    if (order != null) {
                        pair = new Pair("symbol", order.fd_code);
                    }

                    if (order instanceof AIPOrder) {
                        EventUtils.trackEventWithProperties(11501, 11, pair);
                    } else if (order instanceof TransformOrder) {
                        EventUtils.trackEventWithProperties(10613, 11, pair);
                    } else if (order instanceof PlanOrder) {
                        EventUtils.trackEventWithProperties(10610, 11, pair);
                    } else {
                        EventUtils.trackEventWithProperties(10601, 11, pair);
                    }


                    // After logging, the code picks the action. 500008, 500006 and 500004 open the
                    // risk-assessment page. 500009 and 500013 mark the risk checked and resume the
                    // order. Example: 500009 resumes the order once the user presses OK.
                    if (errorCode == 500008) {

                        RouteManager.getInstance().openUrlSimple(controller, "https://invest.example/risk-assessment/1");
                    } else if (errorCode == 500006) {
                        RouteManager.getInstance().openUrlSimple(controller, "https://invest.example/risk-assessment/1");
                    } else if (errorCode == 500004) {
                        RouteManager.getInstance().openUrlSimple(controller, "https://invest.example/risk-assessment/1");
                    } else if (errorCode == 500009) {

                        order.hasCheckRisk = true;

                        callback.onOrderReady(order);


                    } else if (errorCode == 500013) {

                        order.hasCheckRisk = true;

                        callback.onOrderReady(order);

                    } else {
                        // Unlisted codes fall back to the same test handleTradeError uses. A
                        // nonzero code up to 10000 other than -999 opens a second OK dialog.
                        // Anything else, such as 500001, shows a toast.
                        if (errorCode <= 10000 && errorCode != 0 && errorCode != -999) {
                            showOkDialog(message, controller);

                        } else {

                            Toast.makeText(controller.getHostActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            });

            // Cancel logs action 12 for the order class and closes the dialog without resuming, so
            // the order stays unsent.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Pair pair = null;
                    if (order != null) {
                        pair = new Pair("symbol", order.fd_code);
                    }

                    if (order instanceof AIPOrder) {
                        EventUtils.trackEventWithProperties(11501, 12, pair);
                    } else if (order instanceof TransformOrder) {
                        EventUtils.trackEventWithProperties(10613, 12, pair);
                    } else if (order instanceof PlanOrder) {
                        EventUtils.trackEventWithProperties(10610, 12, pair);
                    } else {
                        EventUtils.trackEventWithProperties(10601, 12, pair);
                    }

                    dialogInterface.dismiss();
                }
            });

        }


        builder.show();

    }

    //获取基金等级

    public void fetchRiskLevel(final Order order, final WindowController controller, final OrderCallback callback) {
        // The loader is shown directly rather than from onStart, so every result handler dismisses
        // it. A negative risk from the server is replaced by 1: riskLevel -1 becomes orderRisk 1.
        // A null result closes the loader and calls no callback.
        showDefaultLoadingDialog(controller.getHostActivity());

        // Plan orders read the plan trade info, taking risk, name and the second_buy flag, which
        // is stored in hasCheck.
        if (order instanceof PlanOrder) {
            HttpSubscriber subscriber = new HttpSubscriber<PlanTradeInfoRsp>() {
                @Override
                public void onNext(PlanTradeInfoRsp result) {
                    handleResult(result);
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    dismissLoadingDialog();

                }

                @Override
                public void onRspError(int code, String msg) {
                    super.onRspError(code, msg);
                    dismissLoadingDialog();
                }

                public void handleResult(PlanTradeInfoRsp result) {
                    dismissLoadingDialog();

                    Logger.log("交易", "检查风险等级 请求成功");
                    if (result == null) {
                        return;
                    }
                    order.orderRisk = result.riskLevel;

                    order.fd_name = result.planName;

                    if (order.orderRisk < 0) {
                        order.orderRisk = 1;
                    }
                    ((PlanOrder) order).hasCheck = result.second_buy;


                    Logger.log("FundDetail :  risk_level " + result.riskLevel);

                    if (callback != null) {
                        callback.onOrderReady(order);
                    }
                }
            };
            FundHttpManager.getInstance().getFeedApi().fetchPlanTradeInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, subscriber);
        } else if (order instanceof AIPOrder) {

            // Automatic-investment orders pick the source by code_type. Plan types use plan info
            // without hasCheck. Fund types use fund info. XJB and MF types skip the request and
            // use risk 1. Any other code_type calls no callback and leaves the loader showing.
            AIPOrder aipOrder = (AIPOrder) order;

            //按产品类型获取风险等级
            if (ProductTypeManager.isPlanType(order.code_type)) {
                HttpSubscriber subscriber = new HttpSubscriber<PlanTradeInfoRsp>() {
                    @Override

                    public void onNext(PlanTradeInfoRsp result) {
                        handleResult(result);
                    }


                    @Override
                    public void onHttpError(VolleyError error) {
                        super.onHttpError(error);
                        dismissLoadingDialog();

                    }

                    @Override
                    public void onRspError(int code, String msg) {
                        super.onRspError(code, msg);
                        dismissLoadingDialog();
                    }

                    public void handleResult(PlanTradeInfoRsp result) {

                        dismissLoadingDialog();

                        if (result == null) {
                            return;
                        }

                        order.orderRisk = result.riskLevel;

                        order.fd_name = result.planName;

                        if (order.orderRisk < 0) {
                            order.orderRisk = 1;
                        }

                        if (callback != null) {
                            callback.onOrderReady(order);
                        }
                    }
                };

                // Same plan endpoint and arguments as the PlanOrder branch.
                FundHttpManager.getInstance().getFeedApi().fetchPlanTradeInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, subscriber);

            } else if (ProductTypeManager.isFundType(order.code_type)) {
                HttpSubscriber subscriber = new HttpSubscriber<TradeFundInfo>() {
                    @Override
                    public void onNext(TradeFundInfo result) {
                        handleResult(result);
                    }

                    @Override
                    public void onHttpError(VolleyError error) {
                        super.onHttpError(error);
                        dismissLoadingDialog();

                    }

                    @Override
                    public void onRspError(int code, String msg) {
                        super.onRspError(code, msg);
                        dismissLoadingDialog();
                    }

                    public void handleResult(TradeFundInfo result) {
                        dismissLoadingDialog();

                        if (result == null) {
                            return;
                        }
                        order.orderRisk = result.risk_level;

                        order.fd_name = result.fd_name;

                        if (order.orderRisk < 0) {
                            order.orderRisk = 1;
                        }

                        Logger.log("FundDetail :  risk_level " + result.risk_level);

                        if (callback != null) {
                            callback.onOrderReady(order);
                        }
                    }
                };
                FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, subscriber);
            } else if (ProductTypeManager.isXjbType(order.code_type)
                        || ProductTypeManager.isMfType(order.code_type)) {
                // No request is made for these types, so the loader is closed at once and risk is
                // fixed at 1.
                dismissLoadingDialog();

                order.orderRisk = 1;
                if (callback != null) {
                    callback.onOrderReady(order);
                }
            }
        } else {

            // All remaining order types read the fund trade info with the same fund-code, action,
            // channel and trade-account arguments.
            HttpSubscriber subscriber = new HttpSubscriber<TradeFundInfo>() {
                @Override
                public void onNext(TradeFundInfo result) {
                    handleResult(result);
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    dismissLoadingDialog();

                }

                @Override
                public void onRspError(int code, String msg) {
                    super.onRspError(code, msg);
                    dismissLoadingDialog();
                }

                public void handleResult(TradeFundInfo result) {
                    dismissLoadingDialog();

                    if (result == null) {
                        return;
                    }
                    order.orderRisk = result.risk_level;
                    order.fd_name = result.fd_name;
                    if (order.orderRisk < 0) {
                        order.orderRisk = 1;
                    }
                    Logger.log("FundDetail :  risk_level " + result.risk_level);
                    if (callback != null) {
                        callback.onOrderReady(order);
                    }
                }
            };

            FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, subscriber);
        }
    }

    public void selectTradeAccount(final Order order, final WindowController controller, final OrderCallback callback) {
        // If the server asks for a choice, or the list is null, empty or starts with null, the
        // trade service's selection dialog gets the order and callback. Otherwise the first
        // account is used without asking. Example: two accounts and chooseAccountFlag false means
        // the first is taken. Error hooks only call the base class.
        HttpSubscriber subscriber = new HttpSubscriber<AllTradeAccount>() {
            @Override
            public void onNext(AllTradeAccount result) {
                handleResult(result);
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            public void handleResult(AllTradeAccount allTradeAccount) {

                if (allTradeAccount.chooseAccountFlag || (allTradeAccount.list == null) || allTradeAccount.list.isEmpty() || (allTradeAccount.list.get(0) == null)) {
                    ITradeService tradeService = ServiceRegistry.getInstance().getTradeService();

                    if (tradeService != null) {
                        tradeService.showSelectTradeAccountDlg(controller, allTradeAccount, order, callback);
                    }
                }
                else {
                    order.transactionAccountId = allTradeAccount.list.get(0).transactionAccountId;
                    if (callback != null) {
                        callback.onOrderReady(order);
                    }
                }

            }
        };

        // isAdjust is sent with the fund code and action, so the account list can differ for
        // adjustment orders.
        FundHttpManager.getInstance().getFeedApi().fetchAllTradeAccounts(order.fd_code, order.action, order.isAdjust, subscriber);
    }

    /**
     * 处理指纹支付，和密码支付的逻辑
     */
    void verifyFingerprintOrPasswordPage142Alt(final Order order, final WindowController controller, final OrderCallback callback) {
        // Body matches verifyFingerprintOrPasswordPage142. Both fallbacks open page 142 and resume
        // the original order without reading the returned bundle.
        if (order.password == null) {
            order.password = new SoterData();
        }

        SoterFingerprintCanceller canceller = new SoterFingerprintCanceller();


        if (order.password.getSuggestMode() == SoterData.MODE_FINGER) {

            SoterAuthHelper.requestSignature(controller,
                    new SoterAuthHelper.AuthCallback() {
                        @Override
                        public void onSuccess(String info, String signature) {
                            order.password.signature = signature;
                            order.password.info = info;

                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }

                        @Override
                        public void onError(int errcode) {

                            handleFingerprintResult(errcode, order, controller, callback, new MaxTryCallback() {

                                @Override
                                public void onTryMaxTime() {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("key_order", order);
                                    RouteManager.getInstance().openPageWithCallback(controller,
                                            142, bundle, new FunctionPage.ResultListener() {
                                                @Override
                                                public void onResult(Bundle bundle) {
                                                    if (callback != null) {
                                                        callback.onOrderReady(order);
                                                    }
                                                }
                                            });
                                }
                            });
                        }
                    },
                    new SoterAuthHelper.FingerprintStateListener() {
                        @Override
                        public void onStart() {
                            showFingerDialog(controller, order, canceller, callback);
                        }

                        @Override
                        public void onSucceed() {
                            dismissFingerDialog();
                        }
                    }, canceller);


        } else {
            //交易密码
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_order", order);
            RouteManager.getInstance().openPageWithCallback(controller,
                    142, bundle, new FunctionPage.ResultListener() {
                        @Override
                        public void onResult(Bundle bundle) {
                            if (callback != null) {
                                callback.onOrderReady(order);
                            }
                        }
                    });

        }
    }


}
