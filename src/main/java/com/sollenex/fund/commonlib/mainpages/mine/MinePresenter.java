/*
 * Drives the "mine" page: it takes lifecycle and click calls from the view, starts network
 * requests through FundHttpManager, and pushes each result back through the MineContract.View2
 * callbacks. The view is also cast to BaseMainPage, which holds every subscription added here, and
 * it supplies the WindowController used for routing and for the application context. onResume is
 * the main entry: it shows the account mask and loads the mine data, and when logged in also
 * starts five more independent requests whose results can arrive in any order. openFundWindow maps
 * a holding's type to an analytics event and a Bundle of its figures, then opens a detail page.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.os.Bundle;
import android.util.Pair;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.mainwindow.BaseMainPage;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.AIPTopRsp;
import com.sollenex.fund.commonlib.model.CheckUserInfo;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.HoldUnconfirmRsp;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.model.MineWrap;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;

public class MinePresenter implements MineContract.Presenter {

    /**
     * Several methods cast this to BaseMainPage, so the view passed in must also extend that class
     * or those calls throw ClassCastException.
     */
    private MineContract.View2 view;

    /**
     * Cache key for the mine data in loadMine, used both to read the cached copy and to store the
     * fresh one.
     */
    private static final String TAG = MinePage.class.getName();

    public MinePresenter(MineContract.View2 view) {
        this.view = view;
    }

    /**
     * Reports an analytics event, then asks the router to open page id 18 in the view's window; no
     * data is reloaded here.
     */
    @Override
    public void refresh() {
        EventManager.getInstance().report(new DJEvent(10400, 1));
        RouteManager.getInstance().openPageSimple(view.getWindowController(),18);
    }

    /**
     * Each case builds its own Bundle from the item's fields and opens a page; every case except
     * xjb opens page 93 through the view's window controller, while xjb uses the window argument
     * through FundRouter. A type not listed falls through the switch and does nothing, with no
     * event tracked.
     */
    @Override
    public void openFundWindow(final WindowController window, MineFundAdapter.MineFundItem item) {

        // pair stays null when item is null, and a null item or type returns before anything is
        // tracked or opened.
        Pair pair = null;

        if (item != null) {
            pair = new Pair<>("symbol", item.fdCode);
        }
        if (item == null || item.type == null) {
            return;
        }
        // Tracking differs by type: mf, fund, plan, fiscal and licai report event 3 with the fund
        // code as the symbol property, xjb reports event 703 with no properties, and pbf and pf
        // report nothing.
        switch (item.type) {
            case "mf":
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundleMf = new Bundle();
                bundleMf.putDouble("key_last_day_yield", item.dailyGain);
                bundleMf.putDouble("key_all_amount", item.marketValue);
                bundleMf.putDouble("key_total_gain", item.totalGain);
                bundleMf.putString("key_fd_name", item.fdName);
                bundleMf.putLong("key_ts", item.ts);
                bundleMf.putString("key_code", item.fdCode);
                bundleMf.putString("key_type", item.type);
                // source is added only when non-empty, so the receiving page sees no source key at
                // all rather than an empty value.
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundleMf.putString("source", item.source);
                }
                RouteManager.getInstance().openPage(view.getWindowController(), 93, bundleMf);
                break;
            case "fund":
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundle = new Bundle();
                bundle.putDouble("key_last_day_yield", item.dailyGain);
                bundle.putDouble("key_all_amount", item.marketValue);
                // Unlike mf, this case sends holdGain under key_holg_gain and no totalGain, so the
                // receiving page has to read that key for this type.
                bundle.putDouble("key_holg_gain", item.holdGain);
                bundle.putString("key_fd_name", item.fdName);
                bundle.putLong("key_ts", item.ts);
                bundle.putString("key_code", item.fdCode);
                bundle.putString("key_type", item.type);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundle.putString("source", item.source);
                }
                RouteManager.getInstance().openPage(view.getWindowController(), 93, bundle);
                break;
            case "plan":
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundlePlan = new Bundle();
                bundlePlan.putString("key_code", item.fdCode);
                bundlePlan.putString("key_type", item.type);
                // plan puts the fund code twice, as key_code and as key_plan_ref_id, and like fund
                // sends holdGain rather than totalGain.
                bundlePlan.putString("key_plan_ref_id", item.fdCode);
                bundlePlan.putDouble("key_last_day_yield", item.dailyGain);
                bundlePlan.putDouble("key_all_amount", item.marketValue);
                bundlePlan.putDouble("key_holg_gain", item.holdGain);
                bundlePlan.putString("key_fd_name", item.fdName);
                bundlePlan.putLong("key_ts", item.ts);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundlePlan.putString("source", item.source);
                }
                RouteManager.getInstance().openPage(view.getWindowController(), 93, bundlePlan);
                break;
            case "xjb":
                EventUtils.trackEvent(10400, 703);
                Bundle bundleXjb = new Bundle();
                // xjb keys the code as key_fd_code rather than key_code and sends neither key_ts
                // nor key_type.
                bundleXjb.putString("key_fd_code", item.fdCode);
                bundleXjb.putDouble("key_last_day_yield", item.dailyGain);
                bundleXjb.putDouble("key_all_amount", item.marketValue);
                bundleXjb.putDouble("key_total_gain", item.totalGain);
                bundleXjb.putString("key_fd_name", item.fdName);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundleXjb.putString("source", item.source);
                }
                FundRouter.openSourcedPage(window, bundleXjb, "");
                break;
            case "fiscal":
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundleFiscal = new Bundle();
                bundleFiscal.putDouble("key_last_day_yield", item.dailyGain);
                bundleFiscal.putDouble("key_all_amount", item.marketValue);
                bundleFiscal.putDouble("key_total_gain", item.totalGain);
                bundleFiscal.putString("key_fd_name", item.fdName);
                bundleFiscal.putLong("key_ts", item.ts);
                bundleFiscal.putString("key_code", item.fdCode);
                bundleFiscal.putString("key_type", item.type);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundleFiscal.putString("source", item.source);
                }
                RouteManager.getInstance().openPage(view.getWindowController(), 93, bundleFiscal);
                break;
            case "licai":
                EventUtils.trackEventWithProperties(10400, 3, pair);
                Bundle bundleLicai = new Bundle();
                // When dailyGain is NaN the key is left out, so the receiving page finds it absent
                // instead of reading NaN; the other cases put it unconditionally. licai also sends
                // no key_ts.
                if (!Double.isNaN(item.dailyGain)) {
                    bundleLicai.putDouble("key_last_day_yield", item.dailyGain);
                }
                bundleLicai.putDouble("key_all_amount", item.marketValue);
                bundleLicai.putDouble("key_total_gain", item.totalGain);
                bundleLicai.putString("key_fd_name", item.fdName);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundleLicai.putString("source", item.source);
                }
                bundleLicai.putString("key_code", item.fdCode);
                bundleLicai.putString("key_type", item.type);
                RouteManager.getInstance().openPage(view.getWindowController(), 93, bundleLicai);
                break;
            case "pbf":
                Bundle bundlePbf = new Bundle();
                bundlePbf.putDouble("key_last_day_yield", item.dailyGain);
                bundlePbf.putDouble("key_all_amount", item.marketValue);
                bundlePbf.putDouble("key_total_gain", item.totalGain);
                bundlePbf.putString("key_fd_name", item.fdName);
                bundlePbf.putLong("key_ts", item.ts);
                bundlePbf.putString("key_code", item.fdCode);
                bundlePbf.putString("key_type", item.type);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundlePbf.putString("source", item.source);
                }
                RouteManager.getInstance().openPage(view.getWindowController(), 93, bundlePbf);
                break;
            case "pf":
                Bundle bundlePf = new Bundle();
                bundlePf.putDouble("key_last_day_yield", item.dailyGain);
                bundlePf.putDouble("key_all_amount", item.marketValue);
                bundlePf.putDouble("key_total_gain", item.totalGain);
                bundlePf.putString("key_fd_name", item.fdName);
                bundlePf.putLong("key_ts", item.ts);
                bundlePf.putString("key_code", item.fdCode);
                bundlePf.putString("key_type", item.type);
                if (!FundStringUtil.isEmpty(item.source)) {
                    bundlePf.putString("source", item.source);
                }
                RouteManager.getInstance().openPage(view.getWindowController(), 93, bundlePf);
                break;
        }
    }

    /**
     * Whenever the mask callback reports a name, it clears the view's refreshing indicator,
     * whatever the login state.
     */
    @Override
    public void onResume() {
        LoginManager.getInstance().showAccountMask(new LoginManager.MaskCallback() {
            @Override
            public void showName(String s, int requestType) {
                view.setRefreshing(false);
            }
        }, (BaseMainPage) view);
        // Logged in, the loading flag is raised before the six requests start; logged out, it is
        // lowered and only the logged-out form of the mine data is loaded.
        if (LoginManager.getInstance().isLoggedIn()) {
            view.setLoading(true);
            loadMine(true);
            loadAipTop();
            loadInnerMsg();
            // loadUserInfoCheck here issues the user-info check request and shows its result.
            loadUserInfoCheck();
            loadHoldUnconfirmed();
            loadResultCode();
        } else {
            view.setLoading(false);
            loadMine(false);
        }

    }

    /**
     * Sends the mark-read request for one message and ignores the body: handleResult is empty, and
     * the error overrides only defer to HttpSubscriber's own handling. The subscription is added
     * to the page before the request is issued, tying it to the page's other subscriptions.
     */
    @Override
    public void markMessageRead(String messageId) {

        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>(){
            @Override
            public void onNext(JsonObject jsonObject) {
                handleResult(jsonObject);
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
            }

            @Override
            public void onCompleted() {
                //啥都不做
            }
            public void handleResult(JsonObject json) {
            }
        };
        ((BaseMainPage) view).addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().markMessageRead(messageId,subscriber);
    }

    /**
     * Fetches the unread count and passes it to showCount; a response without a result member
     * shows 0, so {} gives 0 and {"result":3} gives 3. Gson's getAsInt throws if result is present
     * but not numeric.
     */
    void loadResultCode() {
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                handleResult(jsonObject);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
            }
            public void handleResult(JsonObject json) {
                int res = 0;
                if(json.has("result")){
                    res = json.get("result").getAsInt();
                }
                view.showCount(res);
            }
        };
        ((BaseMainPage) view).addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUnreadCount(subscriber);
    }

    /**
     * Passes the unconfirmed-holdings response to showUnconfirmed unchanged; no error callback is
     * overridden, so failures take HttpSubscriber's default handling.
     */
    void loadHoldUnconfirmed() {
        HttpSubscriber<HoldUnconfirmRsp> subscriber = new HttpSubscriber<HoldUnconfirmRsp>() {
            @Override
            public void onNext(HoldUnconfirmRsp mineOrderRsp) {
                handleResult(mineOrderRsp);
            }

            public void handleResult(HoldUnconfirmRsp mineOrderRsp) {
                view.showUnconfirmed(mineOrderRsp);
            }
        };
        ((BaseMainPage) view).addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchUnconfirmedCount(subscriber);
    }

    /**
     * Forwards the inner-message response to showInnerMsg as received; both error overrides only
     * defer to the base class.
     */
    void loadInnerMsg() {
        HttpSubscriber<InnerMsg> subscriber = new HttpSubscriber<InnerMsg>() {
            @Override
            public void onNext(InnerMsg innerMsg) {
                handleResult(innerMsg);
            }

            public void handleResult(InnerMsg innerMsg) {
                view.showInnerMsg(innerMsg);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
            }
        };
        ((BaseMainPage) view).addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchInnerMessages(subscriber);
    }

    /**
     * Unlike the other loaders this one is part of the contract, so it can be called from outside
     * as well as from onResume; it forwards the response to showUserInfo.
     */
    @Override
    public void loadUserInfoCheck() {
        HttpSubscriber<CheckUserInfo> subscriber = new HttpSubscriber<CheckUserInfo>() {
            @Override
            public void onNext(CheckUserInfo checkUserInfo) {
                handleResult(checkUserInfo);
            }

            public void handleResult(CheckUserInfo checkUserInfo) {
                view.showUserInfo(checkUserInfo);
            }
        };
        ((BaseMainPage) view).addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().checkUserInfo(subscriber);
    }

    /**
     * Requests the AIP top data from the search API and forwards it to showAipTop.
     */
    void loadAipTop() {
        HttpSubscriber<AIPTopRsp> subscriber = new HttpSubscriber<AIPTopRsp>() {
            @Override
            public void onNext(AIPTopRsp commonRsp) {
                handleResult(commonRsp);
            }

            public void handleResult(AIPTopRsp commonRsp) {
                view.showAipTop(commonRsp);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
            }
        };
        ((BaseMainPage) view).addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().getAipTop(subscriber);
    }

    /**
     * The view can receive data twice: first whatever the cache holds under TAG, then the network
     * response, which also replaces the cache. A cache miss or read failure is ignored, so the
     * page then waits for the network result.
     */
    private void loadMine(final boolean login) {
        CacheManager.getInstance(view.getWindowController()
                .getHostActivity().getApplicationContext()).getWithCallback(TAG, MineWrap.class, new ResultCallback<MineWrap>() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onSuccess(MineWrap mx) {
                showMine(mx);
            }
        });
        HttpSubscriber<MineWrap> subscriber = new HttpSubscriber<MineWrap>() {
            @Override
            public void onNext(MineWrap mineWrap) {
                handleResult(mineWrap);
            }

            public void handleResult(MineWrap mineWrap) {
                showMine(mineWrap);
                CacheManager.getInstance(view.getWindowController()
                        .getHostActivity().getApplicationContext()).put(TAG, mineWrap);
            }
        };
        ((BaseMainPage) view).addSubscription(subscriber);
        // login selects the logged-in or logged-out form of the request; both forms share one
        // cache key, so the cache holds whichever result arrived last.
        FundHttpManager.getInstance().getSearchApi().getMine(login, subscriber);
    }

    /**
     * Single path by which mine data reaches the view, shared by the cache and network callbacks.
     */
    private void showMine(MineWrap mineWrap) {
        view.showMine(mineWrap);
    }
}
