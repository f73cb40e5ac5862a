/*
 * Collects a new trade password, checks it with the portfolio API's validation call, and only when
 * the server marks it valid sends it through the feed API's set call. After validation there are
 * two paths. If an order arrived under "key_order", the converted password is stored on the order
 * and submitted, and the page then either steps back or re-dispatches the order. Without an order,
 * only the new password is submitted, and on success the local account record is flagged. The
 * lazily created loadingDialog and the tradePwdSet flag are shared by the asynchronous callbacks
 * and by onRemoved, which reports the flag to any result listener and may continue the order flow.
 */
package com.sollenex.fund.trade.password;

import com.sollenex.fund.trade.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.password.SafeTradePasswordPage;
import com.sollenex.fund.commonlib.db.account.AccountDaoHelper;
import com.sollenex.fund.commonlib.fundutils.DialogUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.CheckPwdRsp;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.gear.common.util.StringByteConverter;

@DJRouteNode(
        pageId = 26,
        path = "/set/trade/pwd",
        desc = "设置交易密码"
)
public class SetTradePasswordPage extends SafeTradePasswordPage {
    /**
     * Created on first need in onPasswordSubmit or savePassword, then shown and dismissed by every
     * request callback below.
     */
    private Dialog loadingDialog;
    /**
     * Null when the arguments carry no "key_order", which selects the plain set-password path;
     * when present, its password and accountType are changed here before it is passed on.
     */
    Order order;

    /**
     * Becomes true only when a set-password response has modify_trade_pwd true. It gates initView
     * and is the value sent to the result listener in onRemoved.
     */
    boolean tradePwdSet = false;//是否设置成功了


    /**
     * Nothing in this class assigns this public field, so it stays null unless a caller sets it.
     * Failures in submitNewPassword notify it, and initView hands it on to the order dispatcher.
     */
    public TradeOrderManager.OrderCallback errorCallback;


    public SetTradePasswordPage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        order = arguments.getParcelable("key_order");
    }


    /**
     * The emptiness check applies to the argument, but the value actually validated is
     * getInputPassword() from the base page.
     */
    @Override
    protected void onPasswordSubmit(String password) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getHostActivity(), R.string.trade_input_right_pwd, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog must exist before onKeyInput, because that subscriber's onStart shows it.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createRequestingDialog();
        }

        onKeyInput(getInputPassword());

        EventManager.getInstance().report(new DJEvent(10800, 5));
    }

    /**
     * The subscriber shows the dialog on start and dismisses it on completion, HTTP error or
     * response error; a successful response goes to onVerifyResult. The subscriber is registered
     * with the page before the request is sent.
     */
    private void onKeyInput(final String password) {
        HttpSubscriber<CheckPwdRsp> subscriber = new HttpSubscriber<CheckPwdRsp>() {

            @Override
            public void onNext(CheckPwdRsp checkPwdRsp) {
                onVerifyResult(checkPwdRsp);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                loadingDialog.dismiss();
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                loadingDialog.dismiss();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                loadingDialog.dismiss();
            }

            // A valid check moves on to savePassword with the captured plaintext; an invalid one
            // shows the server's message and stops, so nothing is set.
            public void onVerifyResult(CheckPwdRsp checkPwdRsp) {
                if (checkPwdRsp.trade_password_valid){
                    savePassword(password);
                }else{
                    Toast.makeText(getHostActivity(), checkPwdRsp.message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().validateTradePassword(password, subscriber);
    }

    /**
     * Shows the dialog again for the set request. Both branches pass the password through
     * StringByteConverter.convert, so the server receives the converted form, never the typed
     * text.
     */
    private void savePassword(String password) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createRequestingDialog();
        }
        loadingDialog.show();

        if (order != null) {//有订单，存储order
            // A fresh SoterData holds the converted password on the order; submitOrderPassword
            // reads it back from there.
            order.password = new SoterData();
            order.password.password = StringByteConverter.convert(password);
            submitOrderPassword(order);

        } else {//无订单，直接提交新密码
            submitNewPassword(StringByteConverter.convert(password));
        }
    }


    /**
     * Each failure here (network error, response error, null body, or modify_trade_pwd false) gets
     * the same handling: the same error toast, the dialog dismissed, and errorCallback notified
     * when it is set.
     */
    private void submitNewPassword(String password) {
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {

            @Override
            public void onNext(JsonObject jsonObject) {
                onModifyResult(jsonObject);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                Toast.makeText(getHostActivity().getApplicationContext(),
                        R.string.trade_set_pwd_erro, Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();

                if (errorCallback != null) {
                    errorCallback.onFailed();
                }
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                Toast.makeText(getHostActivity().getApplicationContext(),
                        R.string.trade_set_pwd_erro, Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();

                if (errorCallback != null) {
                    errorCallback.onFailed();
                }
            }

            public void onModifyResult(JsonObject response) {
                if (response == null) {
                    Toast.makeText(getHostActivity().getApplicationContext(),
                            R.string.trade_set_pwd_erro, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();

                    if (errorCallback != null) {
                        errorCallback.onFailed();
                    }
                    return;
                }

                // Counts as success only when the field is a non-null JSON value and true; a JSON
                // null or false takes the error branch.
                boolean modify_trade_pwd = (!response.get("modify_trade_pwd").isJsonNull()
                        && response.get("modify_trade_pwd").getAsBoolean());

                if (modify_trade_pwd) {
                    tradePwdSet = true;

                    Toast.makeText(getHostActivity().getApplicationContext(),
                            R.string.trade_set_pwd_succ, Toast.LENGTH_SHORT).show();

                    // On success the stored account for the logged-in uid is marked as having a
                    // trade password and saved. Lock checking is switched on, and the page then
                    // returns to the previous one.
                    Account currAccount = AccountDaoHelper.getInstance().getAccount(LoginManager.getInstance().getUid());
                    currAccount.setSetTradePwd(true);
                    AccountDaoHelper.getInstance().saveAccount(currAccount);
                    LockManager.getInstance().setNeedCheckLock(true);
                    loadingDialog.dismiss();

                    mWindowController.showPrevious();
                } else {
                    Toast.makeText(getHostActivity().getApplicationContext(),
                            R.string.trade_set_pwd_erro, Toast.LENGTH_SHORT).show();

                    loadingDialog.dismiss();

                    if (errorCallback != null) {
                        errorCallback.onFailed();
                    }
                }
            }
        };

        FundHttpManager.getInstance().getFeedApi().setTradePassword("", password, subscriber);
    }

    /**
     * Sends the converted password stored on the order. Unlike submitNewPassword, failures here
     * show a toast and dismiss the dialog but never call errorCallback.
     */
    private void submitOrderPassword(Order order) {
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {

            @Override
            public void onNext(JsonObject jsonObject) {
                onOrderPasswordResult(jsonObject);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                Toast.makeText(getHostActivity().getApplicationContext(),
                        R.string.trade_set_pwd_erro, Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                Toast.makeText(getHostActivity().getApplicationContext(),
                        R.string.trade_set_pwd_erro, Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }

            public void onOrderPasswordResult(JsonObject jsonObject) {
                if (jsonObject == null) {
                    Toast.makeText(getHostActivity().getApplicationContext(),
                            R.string.trade_set_pwd_erro, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    return;
                }

                boolean modify_trade_pwd = (!jsonObject.get("modify_trade_pwd").isJsonNull()
                        && jsonObject.get("modify_trade_pwd").getAsBoolean());

                if (modify_trade_pwd) {
                    tradePwdSet = true;

                    Toast.makeText(getHostActivity().getApplicationContext(),
                            R.string.trade_set_pwd_succ, Toast.LENGTH_SHORT).show();
                    // For account type 3, initView dismisses the dialog and re-dispatches the
                    // order after changing its type; any other type simply steps back, and
                    // onRemoved may continue the flow later.
                    if (order.accountType == 3) {
                        initView();
                    } else {
                        mWindowController.showPrevious();
                    }
                } else {
                    Toast.makeText(getHostActivity().getApplicationContext(),
                            R.string.trade_set_pwd_erro, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }
        };

        FundHttpManager.getInstance().getFeedApi().setTradePassword("", order.password.password, subscriber);
    }

    /**
     * Removes the page from the controller as soon as it becomes invisible, so it is never kept in
     * the back stack.
     */
    @Override
    public void invisible() {
        super.invisible();
        mWindowController.removePage(this);
    }

    /**
     * Does nothing unless the password was set. It dismisses the dialog and, after a 20 ms delay
     * on a Handler for the current thread's looper, rewrites the order and dispatches it by
     * account type. Example: an order of type 3 becomes type 5 with its passwords cleared. An
     * order reaching here from onRemoved with type 1 is cleared and becomes type 6.
     */
    private void initView() {
        if (tradePwdSet) {
            loadingDialog.dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 切换账户类型并清除已保存的密码
                    if (order.accountType == 3) {
                        order.accountType = 5;
                        order.clearAllPwd();
                    } else {
                        order.clearAllPwd();
                        order.accountType = 6;
                    }
                    PeStoreManager.getInstance().dispatchByAccountType(order, mWindowController, errorCallback);
                }
            }, 20);
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();

        // Type 3 orders are already handled in onOrderPasswordResult and end up as type 5, so
        // skipping both types stops a second dispatch. A type 1 order that stepped back comes
        // through here and, if the password was set, is re-dispatched as type 6.
        if (order != null && order.accountType != 3
                && order.accountType != 5) {
            initView();
        }

        // The listener receives "result" false when the password was never set, including when the
        // user left through the back dialog.
        if (mResultListener != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("result", tradePwdSet);
            mResultListener.onResult(bundle);
        }
    }

    /**
     * Always consumes the back press and only asks for confirmation; the page is left only when
     * the positive button is tapped. An analytics event is reported on each press.
     */
    @Override
    public boolean onBackPressed() {
        EventManager.getInstance().report(new DJEvent(10800, 6));

        // The dialog is built on the base activity from ActivityHandler, not on this page's host
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
        builder.setMessage("为了保障账户安全，设置交易密码才能交易。确定退出吗？");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mWindowController.showPrevious();
            }
        });
        builder.create().show();

        return true;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.trade_set_pwd_title_and_buy));
    }

    @Override
    public int getPageID() {
        // Must match the pageId in the route annotation above.
        return 26;
    }
}
