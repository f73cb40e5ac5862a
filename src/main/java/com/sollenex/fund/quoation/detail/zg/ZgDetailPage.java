/*
 * Shows the detail page for a private fund product reached by the /pbf route, and only loads its
 * data after login, account and qualification checks. On first display, loadAccount fetches the
 * account. Depending on its trade-open, risk and promise flags, it opens a promise dialog or a
 * risk tip dialog, or asks the server in checkPromiseValidity whether the product matches the
 * user. Only a valid answer or an accepted error dialog leads to loadPeDetail, whose PeDetailRsp
 * is cached and spread by bindDetail over the chart, header, toolbar and the Zg sections. The
 * fields account, isPdfPromise, riskPending and promiseConfirmed carry state between these
 * asynchronous callbacks.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonObject;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ShareManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.commonlib.ui.widget.SBScrollView;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.quoation.detail.fund.FundDetailPage;
import com.sollenex.fund.quoation.detail.widget.FundDetailToolbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pageId 204 matches getPageID(); the alternate pattern also accepts /pbf/ followed by a
 * non-whitespace segment, captured as the group id.
 */
@DJRouteNode(pageId = 204, path = "/pbf", desc = "", alternate = "^/pbf/(?<id>\\S+)")
public class ZgDetailPage extends FundDetailPage implements TradeOrderManager.OrderCallback,
        CommonStickHeader.TabClickListener, FundDetailToolbar.BuyCallback,
        ZgDetailInfosView.BaseInfoCallback, ZgDetailInfosView.TabSelectListener,
        PromiseDialog.PromiseCallback, RiskTipDialog.RiskTipCallback {
    static String[] tabTitles = new String[]{"", "", ""};
    FrameLayout tabbarContainer;
    Account account;
    /**
     * screenLocation receives the tab container's on-screen x and y on every scroll event, so one
     * array is reused instead of allocating per event.
     */
    int[] screenLocation = new int[2], tempLocation = new int[2];
    /**
     * Status bar height plus title bar height in pixels; the tab container's screen y is compared
     * with it to decide when the sticky tab bar shows.
     */
    float titleBarHeight = FundViewUtils.getFundStatusBarHeight() + ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height);
    PeDetailRsp peDetail;
    /**
     * isPdfPromise mirrors the account's promise flag; riskPending marks that the user was sent to
     * risk assessment; promiseConfirmed, once set, suppresses further error dialogs.
     */
    boolean isPdfPromise = false, riskPending = false, promiseConfirmed = false;
    CommonStickHeader stickHeader;
    float scrollOffset = 0;

    public ZgDetailPage(WindowController window, Bundle bundle) {
        super(window, bundle);
        initStickHeader();
    }

    @Override
    public void visible() {
        super.visible();
        // riskPending is set just before the risk assessment page opens, so coming back to this
        // page re-runs the whole account check.
        if (riskPending) {
            loadAccount();
        }
    }

    /**
     * Builds the sticky copy of the tab bar and places it in layout_pe_info_tabbar, whose
     * visibility the scroll listener from setFundInfo controls; clicks on it come back to
     * onTabClick.
     */
    private void initStickHeader() {
        tabbarContainer = mRootLayout.findViewById(R.id.layout_pe_info_tabbar);
        CommonStickHeader.Builder builder = new CommonStickHeader.Builder(getHostActivity());
        stickHeader = builder.setTitles(tabTitles).setTabClickListener(this).setTitleTextSize(14).setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color)).setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color)).setNormalTypeface(Typeface.DEFAULT).setSelectedTypeface(Typeface.DEFAULT_BOLD).setIndicatorWidth(ResourceUtil.dpToPx(20)).build();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stickHeader.setLayoutParams(lp);
        tabbarContainer.addView(stickHeader);


    }


    @Override
    public void setFundInfo(Object info) {
        super.setFundInfo(info);
        // Only a PeDetailRsp is bound here; any other info type gets the base class handling
        // alone.
        if (info instanceof PeDetailRsp) {
            dismissDefaultView();
            peDetail = (PeDetailRsp) info;
            bindDetail(peDetail);
            final FrameLayout tabContainer = mZgInfoView.findViewById(R.id.fl_tab_container);
            // Replaces the container's scroll listener with a check of the in-page tab container's
            // position. For example, with a 24 px status bar and a 48 px title bar (titleBarHeight
            // 72), a tab container at screen y 60 shows the sticky bar and one at y 100 hides it.
            mContainer.scrollListener = new SBScrollView.OnScrollListener() {

                @Override
                public void onScrollPositionChanged(int xValue, int yValue, int oldXValue, int oldYValue) {
                    if (tabContainer == null) return;
                    tabContainer.getLocationOnScreen(screenLocation);
                    if (screenLocation[1] < titleBarHeight) {
                        tabbarContainer.setVisibility(View.VISIBLE);
                    } else {
                        tabbarContainer.setVisibility(View.GONE);
                    }

                }
            };
        }
    }

    @Override
    public void share(Bitmap profit_bitmap) {
        // Nothing is shared before detail data exists; the share logs event 10760 with 11, the
        // same event id trackEvent uses.
        if (peDetail == null) {
            return;
        }
        EventUtils.trackEventWithProperties(10760, 11, new Pair<>("symbol", peDetail.fdCode));
        ShareManager.shareFund(getHostActivity(), peDetail.fdCode, peDetail.name, null, profit_bitmap);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Starts the account and qualification chain that eventually loads the detail.
        loadAccount();
        trackEvent(0);
    }

    /**
     * Entry point of the gate, re-entered after login, after returning from risk assessment, after
     * promise confirmation, after account opening and on refresh; when not logged in,
     * checkLoginState calls back here on success.
     */
    private void loadAccount() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            checkLoginState();
            return;
        }
        HttpSubscriber<Account> subscriber = new HttpSubscriber<Account>() {
            @Override
            public void onNext(Account account) {
                handleAccount(account);
            }

            private void handleAccount(Account account) {
                if (account == null) return;
                ZgDetailPage.this.account = account;
                ZgDetailPage.this.isPdfPromise = account.isPdfPromise();
                // Both flags must be true to go on. For example, open trade true and risk false
                // gives RiskTipDialog; both true without a promise gives PromiseDialog; both true
                // with a promise goes to the server validity check.
                if (account.getOpenTrade() && account.getRisk_status()) {
                    if (!isPdfPromise) {
                        showPromiseDialog();
                    } else {
                        checkPromiseValidity();
                    }
                } else {
                    showRiskTipDialog();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().getAccount(subscriber);
    }


    /**
     * Asks checkRiskMatch whether fd_code suits the user; only a response with valid true unlocks
     * the toolbar and loads the detail.
     */
    private void checkPromiseValidity() {
        HttpSubscriber subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject rspData) {
                handleValid(rspData);
            }

            @Override
            public void onRspError(int errCode, String errMsg) {
                // The six listed codes get a blocking dialog from showRspErrorDialog; any other
                // code only shows its message as a toast.
                switch (errCode) {
                    case 500008:
                    case 500006:
                    case 500004:
                    case 500009:
                    case 500032:
                    case 500013:
                        showRspErrorDialog(errCode, errMsg);
                        break;
                    default:
                        Toast.makeText(getHostActivity(), errMsg, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            private void handleValid(JsonObject rspData) {
                if (rspData == null) {
                    return;
                }
                // A missing valid key counts the same as false and leaves the page unchanged.
                if (rspData.has("valid") && rspData.get("valid").getAsBoolean()) {
                    Logger.log("", "");
                    mToolbar.setHasCheckAll(true);
                    loadPeDetail();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().checkRiskMatch(fd_code, true, subscriber);
    }

    /**
     * Skipped once the user has accepted one of these dialogs. It cannot be cancelled, so a button
     * decides. 500004 offers only going back; 500008 offers risk assessment or back; 500009 offers
     * risk assessment or accepting; 500013 and 500032 offer back or accepting.
     */
    private void showRspErrorDialog(int errCode, String errMsg) {
        if (promiseConfirmed) return;
        AlertDialog.Builder dialog = new AlertDialog.Builder(mWindowController.getHostActivity());
        dialog.setTitle("");
        dialog.setMessage(errMsg);
        dialog.setCancelable(false);
        switch (errCode) {
            case 500004:
                dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWindowController.showPrevious();
                    }
                });
                break;
            case 500008:
                dialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set before leaving so visible() restarts the account check when this
                        // page shows again.
                        ZgDetailPage.this.riskPending = true;
                        RouteManager.getInstance().openUrlSimple(mWindowController, "https://portal.example/risk-assessment/1");
                    }
                });
                dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWindowController.showPrevious();
                    }
                });
                break;
            case 500009:
                dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ZgDetailPage.this.riskPending = true;
                        RouteManager.getInstance().openUrlSimple(mWindowController, "https://portal.example/risk-assessment/1");
                    }
                });
                dialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting marks the promise confirmed first, so repeated checks show no
                        // more dialogs, then unlocks the toolbar and loads the detail.
                        promiseConfirmed = true;
                        mToolbar.setHasCheckAll(true);
                        loadPeDetail();
                        dialog.dismiss();
                    }
                });
                break;
            case 500013:
            case 500032:
                dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWindowController.showPrevious();
                    }
                });
                dialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        promiseConfirmed = true;
                        mToolbar.setHasCheckAll(true);
                        loadPeDetail();
                        dialog.dismiss();
                    }
                });
                break;
        }
        dialog.show();
    }

    /**
     * While the window is animating, retries every 100 ms through a Handler on the current
     * thread's Looper, then opens the login window; success re-enters loadAccount and cancel
     * leaves the page.
     */
    private void checkLoginState() {
        if (mWindowController.isInAnimation()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkLoginState();
                }
            }, 100);
        } else {
            LoginManager.getInstance().openLoginWindow(mWindowController, new LoginManager.LoginWindowCallback() {

                @Override
                public boolean onLoginSuccess() {
                    loadAccount();
                    return false;
                }

                @Override
                public boolean onLoginCancel() {
                    mWindowController.showPrevious();
                    return false;
                }
            });
        }
    }


    /**
     * The dialog calls back into this page as its PromiseCallback.
     */
    private void showPromiseDialog() {
        PromiseDialog promiseDialog = new PromiseDialog(getHostActivity(),
                ResourceUtil.getString(R.string.zg_promise));
        promiseDialog.setCallback(this);
        promiseDialog.show();
    }

    /**
     * The dialog calls back into this page as its RiskTipCallback.
     */
    private void showRiskTipDialog() {
        RiskTipDialog tipDialog = new RiskTipDialog(getHostActivity());
        tipDialog.setCallback(this);
        tipDialog.show();
    }

    /**
     * On error paths the default view is still dismissed; an HTTP error shows the error view only
     * while mFundData is null, so a page already showing data keeps it.
     */
    private void loadPeDetail() {
        HttpSubscriber<PeDetailRsp> subscriber = new HttpSubscriber<PeDetailRsp>() {
            @Override
            public void onNext(PeDetailRsp data) {
                handleDetail(data);
            }

            @Override
            public void onCompleted() {
                dismissDefaultView();
            }

            @Override
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
                dismissDefaultView();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissDefaultView();
                if (mFundData == null) {
                    showErroView(null, true);
                }
            }

            private void handleDetail(PeDetailRsp data) {
                Logger.log("", "");
                isCache = false;
                peDetail = data;
                // The views are rebound only when isfirstShow is false, while the toolbar status
                // below is updated either way.
                if (!isfirstShow) {
                    bindDetail(peDetail);
                }
                mToolbar.updatePeStatus(peDetail, isPdfPromise);
                // 更新缓存
                Context context = getHostActivity().getApplicationContext();
                // The key is the prefix plus fdCode; for example, fund code X1 is stored under
                // key_detail_page_cache_X1.
                CacheManager.getInstance(context).put("key_detail_page_cache_"+peDetail.fdCode, peDetail);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getPrivateFundDetail(fd_code, subscriber);
    }

    /**
     * Binds one PeDetailRsp to every section and ignores null; it is called from setFundInfo and
     * from a fresh detail load.
     */
    protected void bindDetail(PeDetailRsp peDetail) {
        if (peDetail == null) {
            return;
        }
        // 图表
        mChart.setFundCodeName(peDetail.fdCode, peDetail.name);
        // rateType is dereferenced, so it must be non-null. Any value other than "1" opens on
        // "all", and the same key goes to both switchTimeRange and setDayTabStatus so the chart
        // and its tab agree.
        String defaultTab = (peDetail.rateType.equals("1")) ? "" : "all";
        mChart.switchTimeRange(defaultTab, false);
        mChart.setDayTabStatus(defaultTab);
        // 设置成立日
        mChart.setLaunchDate(peDetail.launchDate);
        // 图表栏内标题
        mChart.setSingleChartTitle("");
        // 表头
        mHeader.bindAdapter(mWindowController, peDetail);
        // 底栏更新状态
        mToolbar.bindPbfBuyButton(mWindowController, peDetail, mSource);
        // 主体信息更新
        mZgInfoView.attach(fd_code, mWindowController, this);
        refreshTitlebarContent(peDetail.name);
        mZgInfoView.bindDetail(peDetail, this);
        mZgInfoView.setBaseInfoViewCallback(this);
        // 成交额排名
        mZgVolumeView.load(fd_code, this);
        // 机构信息
        mZgIssuerView.setData(peDetail);
        // 基金经理
        mZgManagerView.setData(peDetail);
        updateCollectionStatus(peDetail);
    }

    /**
     * Only when onCollection() returns true is fdStatus shown; otherwise the info view's status is
     * left as it was.
     */
    void updateCollectionStatus(PeDetailRsp peDetail) {
        if (peDetail.onCollection()) {
            mZgInfoView.setStatus(peDetail.fdStatus);
        }
    }

    /**
     * Sets up the base page's chart, header and toolbar for fd_code, makes this page the toolbar's
     * buy callback (see onBuyClick), and hides the generic sections this type does not use.
     */
    @Override
    protected void initType() {
        productType = "";
        // 图表
        mChart.setupFund(mWindowController, mContainer, fd_code, "");
        // 表头
        mHeader.updateAdapter(mWindowController, "pbf", fd_code);
        // 底栏初始化
        mToolbar.bindFundType(fd_code, "");
        mToolbar.setPeCallback(this);
        mPerformance.setVisibility(View.GONE);
        // info
        mInfo.setVisibility(View.GONE);
        // 交易日信息
        mTradeTime.setVisibility(View.GONE);
        // 底部评论
        llCommentContainer.setVisibility(View.GONE);
        // 底部介绍文案
        bottomTips.setVisibility(View.GONE);
    }

    /**
     * Detail data arrives only through loadPeDetail once the account checks pass.
     */
    @Override
    protected void getFundInfo() {} // 取消默认获取详情数据行为

    /**
     * A click on the sticky header selects the same tab in mZgInfoView, and onTabSelected moves
     * the sticky selection, so the two tab bars stay in step.
     */
    @Override
    public void onTabClick(int positon) {
        mZgInfoView.setTabbarSelect(positon);
    }

    @Override
    public void onTabSelected(int position) {
        // Positions 1, 2 and 3 log 6, 7 and 8; any other position logs nothing but still updates
        // the sticky header.
        if (position == 1) {
            trackEvent(6);
        } else if (position == 2) {
            trackEvent(7);
        } else if (position == 3) {
            trackEvent(8);
        }
        stickHeader.setSelect(position);
    }

    @Override
    public void startRateAnimantionOut() {}

    /**
     * Sends the user to the first missing prerequisite: opening a trade account, then risk
     * assessment. Nothing happens when account is null or both flags are already true.
     */
    @Override
    public void onFailed() {
        // 尝试开户
        if (account != null && !account.getOpenTrade()) {
            PeStoreManager.getInstance().checkTradeAccountOpen(mWindowController, this);
        } else if (account != null && !account.getRisk_status()) {
            riskPending = true;
            RouteManager.getInstance().openUrlSimple(mWindowController, "https://portal.example/risk-assessment/1");
        }
    }

    @Override
    public void onCancel() {
        mWindowController.showPrevious();
    }

    @Override
    public void onConfirm() {
        checkRiskInfo();
    }

    /**
     * Matches pageId in the route annotation.
     */
    @Override
    public int getPageID() {
        return 204;
    }

    /**
     * Submits qualification "5" for fd_code. A null response or one without data goes to
     * checkPromiseValidity. Otherwise loadAccount runs afterwards and re-reads isPdfPromise from
     * the account. An HTTP error only sets isPdfPromise.
     */
    private void checkRiskInfo() {
        HttpSubscriber<JSONObject> subscriber = new HttpSubscriber<JSONObject>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onNext(JSONObject rspData) {
                handleData(rspData);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                isPdfPromise = true;
            }

            private void handleData(JSONObject rspData) {
                if (rspData == null || !rspData.has("data")) {
                    checkPromiseValidity();
                } else {
                    try {
                        String data = rspData.getString("data");
                        if (data.equalsIgnoreCase("")) {
                            isPdfPromise = true;
                            mToolbar.updatePeStatus(peDetail, isPdfPromise);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadAccount();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().submitQualification(fd_code, "5", subscriber);
    }

    /**
     * All events of this page use id 10760, with the position as the second value and fd_code as
     * symbol.
     */
    private void trackEvent(int position) {
        EventUtils.trackEventWithProperties(10760, position, new Pair<>("symbol", fd_code));
    }

    /**
     * This page is the OrderCallback handed to checkTradeAccountOpen in onFailed; a top page with
     * id 87 is closed before the account check restarts.
     */
    @Override
    public void onOrderReady(Order order) {
        if (mWindowController.getCurrentPage().getPageID()== 87) {
            mWindowController.showPrevious();
        }
        loadAccount();
    }

    @Override
    public void onRefresh() {
        loadAccount();
    }

    /**
     * A vertical clamp while scrolled down stops the container from taking scroll, and a clamp at
     * scrollY 0 leaves it unchanged. Any unclamped over-scroll, like onBaseInfoReady, turns
     * scrolling back on.
     */
    @Override
    protected void onOverScrolled(boolean clampedY) {
        super.onOverScrolled(clampedY);
        if (clampedY) {
            if (mContainer.getScrollY() > 0) {
                mContainer.setNeedScroll(false);
            }
        } else {
            mContainer.setNeedScroll(true);
        }
    }

    /**
     * Shows a loading dialog for the getSignRoute request and opens the returned url through the
     * router; a response without url does nothing.
     */
    @Override
    public void onBuyClick() {
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject rspData) {
                openUrl(rspData);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
            }

            private void openUrl(JsonObject rspData) {
                if (rspData != null && rspData.has("url")) {
                    String url = rspData.get("url").getAsString();
                    RouteManager.getInstance().openUrlSimple(mWindowController, url);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getSignRoute(fd_code, subscriber);
    }
    @Override
    public void onBaseInfoReady() {
        mContainer.setNeedScroll(true);
    }
}
