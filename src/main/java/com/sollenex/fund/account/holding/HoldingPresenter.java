/*
 * Presenter behind the holdings view: it loads the holding data and opens detail pages for tapped
 * holding items. A single entry point checks login and then starts several independent requests,
 * each of which pushes its result to the view through its own subscriber. The holding summary is
 * shown first from a local cache and then replaced by the network response, which is written back
 * into that cache. Every request failure goes through one handler, which either shows a
 * forced-logout dialog or shows the error as a dialog or a toast, depending on the error code.
 */
package com.sollenex.fund.account.holding;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.http.RspError;
import com.sollenex.fund.commonlib.mainpages.mine.MineFundAdapter;
import com.sollenex.fund.commonlib.mainpages.mine.MinePage;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.AIPTopRsp;
import com.sollenex.fund.commonlib.model.CheckUserInfo;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.HoldUnconfirmRsp;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.model.MineWrap;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;

public class HoldingPresenter implements HoldingContract.HoldingPresenter {

    /**
     * Cache key for the holding summary, shared by the cache read and the cache write in
     * loadMineWrap, so both must keep using the same key.
     */
    private static final String mineClassName = MinePage.class.getName();
    HoldingContract.HoldingView view;
    /**
     * Kept as a field so showForceLogoutDialog can see whether a forced-logout dialog is already
     * on screen.
     */
    AlertDialog reloginDialog;
    /**
     * Replaced by each new error dialog; only the most recent one is referenced.
     */
    AlertDialog errorDialog;

    public HoldingPresenter(HoldingContract.HoldingView view) {
        this.view = view;
    }

    @Override
    public void showLoading() {
        // Reports an analytics event and then opens a page by id in the host activity; it does not
        // change any loading state.
        EventManager.getInstance().report(new DJEvent(10400, 1));
        RouteManager.getInstance().startPageById(view.getHostActivity(), 18);
    }

    @Override
    public void showSummary(MineFundAdapter.MineFundItem item) {
        // The analytics properties carry the fund code under "symbol"; the pair stays null when
        // there is no item.
        Pair pair = null;
        if (item != null) {
            pair = new Pair<>("symbol", item.fdCode);
        }
        // Chooses the target page and Bundle keys by item type; an unrecognised type falls to
        // default and opens nothing.
        switch (item.type) {
            // "xjb" is the only branch that opens page 27, and it passes the code as key_fd_code
            // instead of key_code, with no key_type or key_ts.
            case "xjb": {
                EventUtils.trackEvent(10400, 703);
                Bundle bundle = new Bundle();
                bundle.putString("key_fd_code", item.fdCode);
                bundle.putDouble("key_last_day_yield", item.dailyGain);
                bundle.putDouble("key_all_amount", item.marketValue);
                bundle.putDouble("key_total_gain", item.totalGain);
                bundle.putString("key_fd_name", item.fdName);
                // Each branch adds source only when it is non-empty, so the target page receives
                // no source key for an empty value.
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundle.putString("source", item.source);
                }
                RouteManager.getInstance().startPage(view.getHostActivity(),
                        27,
                        (Bundle) bundle);
            }
            break;

            case "fund": {
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundle = new Bundle();
                bundle.putDouble("key_last_day_yield", item.dailyGain);
                bundle.putDouble("key_all_amount", item.marketValue);
                // The "fund" and "plan" branches send holdGain under key_holg_gain, while the
                // other branches send totalGain under key_total_gain.
                bundle.putDouble("key_holg_gain", item.holdGain);
                bundle.putString("key_fd_name", item.fdName);
                bundle.putLong("key_ts", item.ts);
                bundle.putString("key_code", item.fdCode);
                bundle.putString("key_type", item.type);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundle.putString("source", item.source);
                }

                RouteManager.getInstance().startPage(view.getHostActivity(),
                        93,
                        (Bundle) bundle);
            }
            break;

            // Same extras as the "mf" and "fiscal" branches, but this branch records no analytics
            // event before opening page 93.
            case "pf": {
                Bundle bundle = new Bundle();
                bundle.putDouble("key_last_day_yield", item.dailyGain);
                bundle.putDouble("key_all_amount", item.marketValue);
                bundle.putDouble("key_total_gain", item.totalGain);
                bundle.putString("key_fd_name", item.fdName);
                bundle.putLong("key_ts", item.ts);
                bundle.putString("key_code", item.fdCode);
                bundle.putString("key_type", item.type);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundle.putString("source", item.source);
                }
                RouteManager.getInstance().startPage(view.getHostActivity(), 93, (Bundle) bundle);
            }
            break;

            case "mf": {
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundle = new Bundle();
                bundle.putDouble("key_last_day_yield", item.dailyGain);
                bundle.putDouble("key_all_amount", item.marketValue);
                bundle.putDouble("key_total_gain", item.totalGain);
                bundle.putString("key_fd_name", item.fdName);
                bundle.putLong("key_ts", item.ts);
                bundle.putString("key_code", item.fdCode);
                bundle.putString("key_type", item.type);

                if (!FundStringUtil.isEmpty(item.source)) {
                    bundle.putString("source", item.source);
                }

                RouteManager.getInstance().startPage(view.getHostActivity(),
                        93,
                        (Bundle) bundle);
            }
            break;
            case "fiscal": {
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundle = new Bundle();
                bundle.putDouble("key_last_day_yield", item.dailyGain);
                bundle.putDouble("key_all_amount", item.marketValue);
                bundle.putDouble("key_total_gain", item.totalGain);
                bundle.putString("key_fd_name", item.fdName);
                bundle.putLong("key_ts", item.ts);
                bundle.putString("key_code", item.fdCode);
                bundle.putString("key_type", item.type);

                if (!FundStringUtil.isEmpty(item.source)) {
                    bundle.putString("source", item.source);
                }

                RouteManager.getInstance().startPage(view.getHostActivity(),
                        93,
                        (Bundle) bundle);
            }
            break;
            case "licai": {
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundle = new Bundle();
                // lastday yield
                if (!Double.isNaN(item.dailyGain)) {
                    bundle.putDouble("key_last_day_yield", item.dailyGain);
                }
                bundle.putDouble("key_all_amount", item.marketValue);
                bundle.putDouble("key_total_gain", item.totalGain);
                bundle.putString("key_fd_name", item.fdName);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundle.putString("source", item.source);
                }
                bundle.putString("key_code", item.fdCode);
                bundle.putString("key_type", item.type);

                RouteManager.getInstance().startPage(view.getHostActivity(),
                        93,
                        (Bundle) bundle);
            }
            break;
            case "plan": {
                // 定投
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundle = new Bundle();
                bundle.putString("key_code", item.fdCode);
                bundle.putString("key_type", item.type);
                // The plan reference id is the same fdCode value that is also sent as key_code.
                bundle.putString("key_plan_ref_id", item.fdCode);
                bundle.putDouble("key_last_day_yield", item.dailyGain);
                bundle.putDouble("key_all_amount", item.marketValue);
                bundle.putDouble("key_holg_gain", item.holdGain);
                bundle.putString("key_fd_name", item.fdName);
                bundle.putLong("key_ts", item.ts);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundle.putString("source", item.source);
                }
                RouteManager.getInstance().startPage(view.getHostActivity(),
                        93,
                        (Bundle) bundle);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void hideLoading() {
        // Logged in: turns loading on and starts five independent requests whose results reach the
        // view in any order. Logged out: requests only the summary in logged-out mode.
        if (LoginManager.getInstance().isLoggedIn()) {
            view.setLoading(true);
            loadMineWrap(true);
            loadAipTop();
            loadInnerMsg();
            loadUserInfo();
            loadHoldUnconfirmed();
        } else {
            view.setLoading(false);
            loadMineWrap(false);
        }
    }

    /**
     * Fetches the user check info and hands it to view.showUserCheck; failures go to handleError.
     */
    public void loadUserInfo() {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((CheckUserInfo) o);
            }

            @Override
            public void onError(Throwable e) {
                HoldingPresenter.this.handleError(e);
            }

            public void handleResult(CheckUserInfo checkUserInfo) {
                view.showUserCheck(checkUserInfo);
            }
        };
        // The subscriber is given to the view before the request is made, so the view holds a
        // reference to it before any callback can fire.
        view.addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getPortfolioApi().checkUserInfo(httpSubscriber);
    }

    /**
     * Only RspError failures produce UI; any other Throwable is dropped without feedback.
     */
    private void handleError(Throwable e) {
        if (e instanceof RspError) {
            int errCode = ((RspError) e).mErrorCode;
            String errMsg = ((RspError) e).mMessage;
            // Example: an RspError with code 300001 opens the logout/re-login dialog; any other
            // code, such as 500, goes to showErrorCode.
            if (errCode == 300001) {
                // 强制登出的消息
                showForceLogoutDialog(errMsg);
            } else {
                showErrorCode(errCode, errMsg);
            }
        }
    }

    /**
     * Fetches inner messages for view.showInnerMsg; follows the same subscribe-then-request
     * pattern as loadUserInfo.
     */
    void loadInnerMsg() {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object v) {
                handleResult((InnerMsg) v);
            }

            @Override
            public void onError(Throwable e) {
                HoldingPresenter.this.handleError(e);
            }

            public void handleResult(InnerMsg aipTopRsp) {
                view.showInnerMsg(aipTopRsp);
            }
        };
        view.addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchInnerMessages(httpSubscriber);
    }

    @Override
    public void showError(String errMsg) {

    }

    /**
     * Fetches the AIP top data through the search API and passes it to view.showAipTop.
     */
    void loadAipTop() {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object v) {
                handleResult((AIPTopRsp) v);
            }

            @Override
            public void onError(Throwable e) {
                HoldingPresenter.this.handleError(e);
            }

            public void handleResult(AIPTopRsp aipTopRsp) {
                view.showAipTop(aipTopRsp);
            }
        };
        view.addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getSearchApi().getAipTop(httpSubscriber);
    }

    /**
     * Fetches the unconfirmed-holding count through the feed API and passes it to
     * view.showHoldUnconfirm.
     */
    void loadHoldUnconfirmed() {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object v) {
                handleResult((HoldUnconfirmRsp) v);
            }

            @Override
            public void onError(Throwable e) {
                HoldingPresenter.this.handleError(e);
            }

            public void handleResult(HoldUnconfirmRsp aipTopRsp) {
                view.showHoldUnconfirm(aipTopRsp);
            }
        };
        view.addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getFeedApi().fetchUnconfirmedCount(httpSubscriber);
    }

    private void loadMineWrap(boolean isLogin) {
        // 这个是为了配合缓存才用的
        CacheManager.getInstance(view.getHostActivity().getApplicationContext()).getWithCallback(
                mineClassName, MineWrap.class, new ResultCallback<MineWrap>() {
                    // A cached summary is shown first so the screen is not empty while the network
                    // request is running; a cache failure is ignored.
                    @Override
                    public void onSuccess(MineWrap mineRsp) {
                        if (view != null) {
                            view.showMineWrap(mineRsp);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
        // The network result is shown and then written to the same cache key, so the next load
        // starts from the newest data.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((MineWrap) o);
            }

            @Override
            public void onError(Throwable e) {
                HoldingPresenter.this.handleError(e);
            }

            public void handleResult(MineWrap mineRsp) {
                if (view != null) {
                    view.showMineWrap(mineRsp);
                    // Stored only after a successful response; errors leave the previous cached
                    // value in place.
                    CacheManager.getInstance(view.getHostActivity().getApplicationContext()).put(mineClassName, mineRsp);
                }
            }
        };
        view.addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().getMine(isLogin, subscriber);
    }

    /**
     * Example traces: -9999 shows nothing; 999 shows the empty dialog for the activity; -5 or 500
     * show an alert; 0, -999 or 20001 fall through to a toast.
     */
    public void showErrorCode(int code, String msg) {
        Activity activity = view.getHostActivity();
        if (code == -9999) {
            return;
        }
        // codes up to 10000 (except 0 and -999) get a dialog, all others a toast
        if (code == 999) {
            PeStoreManager.getInstance().showEmptyDialogForActivity(activity);
        } else if (code <= 10000 &&
                code != 0 &&
                code != -999) {
            // The alert is skipped when the host activity is null or finishing, because a dialog
            // needs a live window.
            if (activity != null && !activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(msg);
                builder.setNegativeButton(ResourceUtil.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                errorDialog = builder.create();
                errorDialog.show();
            }
        } else {
            // A missing or finishing activity is replaced by null before the toast is built, so
            // the toast never receives a finishing activity.
            if (activity == null || activity.isFinishing()) {
                activity = null;
            }
            new FundToast(activity).setText(msg).setDuration(1L).show();
        }
    }

    /**
     * Offers two choices: log out and reload as a guest, or start the login flow from the host
     * activity.
     */
    private void showForceLogoutDialog(String msg) {
        final Activity activity = view.getHostActivity();
        // No dialog is built when the host activity is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(msg);
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any exception from dismissing, logging out or reloading is logged, so the
                    // click handler does not throw.
                    try {
                        dialog.dismiss();
                        // do logout
                        LoginManager.getInstance().logout();
                        // Repeats the logged-out branch of hideLoading so the screen matches the
                        // new logged-out state.
                        view.setLoading(false);
                        loadMineWrap(false);
                    } catch (Exception e) {
                        LogManager.instance.error(e);
                    }
                }
            });

            // 增加重新登录功能的按钮
            builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Starts the login flow from the captured host activity, with 1001 as the
                    // request code.
                    ServiceRegistry.getInstance().getUserService().startLogin(activity, 1001);
                }
            });
            // When up to five requests fail with 300001 together, only the first creates a dialog;
            // later calls return while it is still showing.
            if (reloginDialog != null && reloginDialog.isShowing()) {
                return;
            }
            reloginDialog = builder.create();
            reloginDialog.show();
        }
    }
}
