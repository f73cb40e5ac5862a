/*
 * Shows a private-fund detail screen on top of the general fund detail page and holds back its
 * detail data until a chain of account checks passes. On first show, and on return after a risk
 * assessment was opened, checkAccount either opens login or fetches the account. A
 * trading-enabled, risk-assessed account then goes through the qualification dialog if it has not
 * promised, or straight to a risk-match check; only a valid match or a skipped warning calls
 * loadPeDetail. Loaded details are drawn by showDetail, cached per fund code and passed to the
 * toolbar with isPromise, while a scroll listener and the tab callbacks keep the floating tab bar
 * and the info view's tabs in step.
 */
package com.sollenex.fund.quoation.detail.pe;

import com.sollenex.fund.quoation.R;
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
import com.sollenex.fund.commonlib.config.AppConfig;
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
import com.sollenex.fund.commonlib.model.fund.FundDetail;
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

@DJRouteNode(path = "/pf", desc = "", pageId = 153, alternate = "^/pf/(?<id>\\S+)")
public class PeDetailPage extends FundDetailPage implements TradeOrderManager.OrderCallback, CommonStickHeader.TabClickListener, PEDetailInfosView.TabListener, QualificationDialog.OnConfirmListener, UserCheckDialog.UserCheckListener, FundDetailToolbar.BuyCallback {
    /**
     * Titles for the floating tab header; initTabHeader swaps in a two-entry array in simplified
     * mode, and tab positions pass unchanged between the header and the info view.
     */
    static String[] tabTitles = new String[]{"", "", "", ""};
    PeDetailRsp detailRsp;
    FrameLayout tabBarLayout;
    CommonStickHeader stickHeader;
    Account account;
    /**
     * Reused buffer that getLocationOnScreen fills on each scroll event, so the listener allocates
     * no array per call; index 1 holds the on-screen y.
     */
    int[] locationOnScreen = new int[2];
    int[] screenLocation = new int[2];


    /**
     * Pixel threshold made of status bar height plus title bar height; a tab row whose top is
     * above it counts as hidden under the title bar.
     */
    float titleBarHeight = FundViewUtils.getFundStatusBarHeight() + ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height);
    /**
     * Copied from the account in checkAccount, set to true by checkRiskStatus, and passed to the
     * toolbar on each updatePeStatus call.
     */
    boolean isPromise = false;
    boolean riskAssessmentPending = false;   // 已进入风险测评页面，返回时重新检查
    boolean riskSkipped = false;   // 已选择继续，不再弹出提示对话框

    float headerOffset = 0;

    @Override
    public void startRateAnimantionOut() {

    }

    public PeDetailPage(WindowController controller, Bundle param) {
        super(controller, param);
        // Builds the floating tab header into the tab bar frame found in mRootLayout.
        initTabHeader();
    }

    @Override
    public void visible() {
        super.visible();
        // Nothing here clears the flag, so once it is set each later visible() runs the whole
        // account check again, which can reopen dialogs.
        if (riskAssessmentPending) {
            // 返回页面后重新检查账户
            checkAccount();
        }
    }

    private void initTabHeader() {
        tabBarLayout = (FrameLayout) mRootLayout.findViewById(R.id.layout_pe_info_tabbar);
        if (AppConfig.getInstance().isSimplified()) {
            tabTitles = new String[]{"", ""};
        }
        // Both titles are 14 in size; the selected tab is bold and darker, and the indicator under
        // it is 20 dp wide.
        stickHeader = new CommonStickHeader.Builder(getHostActivity())
                .setTitles(tabTitles)
                .setTabClickListener(this)
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .build();
        ViewGroup.LayoutParams lyParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stickHeader.setLayoutParams(lyParams);
        // The header starts in this frame, whose visibility the scroll listener set in setFundInfo
        // switches.
        tabBarLayout.addView(stickHeader);
    }

    @Override
    public void setFundInfo(Object data) {
        super.setFundInfo(data);
        // Only a PeDetailRsp is drawn here; any other data goes to the parent implementation
        // alone.
        if (data instanceof PeDetailRsp) {
            dismissDefaultView();
            detailRsp = (PeDetailRsp) data;
            showDetail(detailRsp);
            // The in-content tab row; where it sits on screen decides whether the floating copy in
            // tabBarLayout is shown.
            final FrameLayout tabContainer = (FrameLayout) mPeInfoView.findViewById(R.id.fl_tab_container);
            mContainer.scrollListener = new SBScrollView.OnScrollListener() {
                @Override
                public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
                    if (tabContainer == null) {
                        return;
                    }

                    tabContainer.getLocationOnScreen(locationOnScreen);
                    // Example: with a 200 px threshold, a tab row scrolled to y = 150 shows the
                    // floating bar, and at y = 260 it is hidden again.
                    if (locationOnScreen[1] < titleBarHeight) {
                        tabBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        tabBarLayout.setVisibility(View.GONE);
                    }
                }
            };
        }
    }

    @Override
    public void share(Bitmap shortImage) {
        if (detailRsp == null) {
            return;
        }
        // Uses the same event id as trackClick, with 11 as the second argument and the fund code
        // as the symbol property.
        EventUtils.trackEventWithProperties(10760, 11, new Pair<>("symbol", detailRsp.fdCode));
        ShareManager.shareFund(getHostActivity(), detailRsp.fdCode, detailRsp.name, null, shortImage);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        checkAccount();
        // 添加页面景象埋点
        trackClick(0);
    }

    // 检查登录状态和账户资质
    private void checkAccount() {
        // A logged-out user gets the login window, whose success callback calls this method again.
        if (LoginManager.getInstance().isLoggedIn()) {
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object data) {
                    onAccountLoaded((Account) data);
                }

                public void onAccountLoaded(Account account) {
                    if (account == null) {
                        return;
                    }
                    PeDetailPage.this.account = account;
                    isPromise = account.isPromise();
                    // Trading must be open and the risk status set before the promise check;
                    // failing either shows the open-account dialog, whose onSubmit handles both
                    // cases.
                    if (account.getOpenTrade() && account.getRisk_status()) {
                        if (!isPromise) {
                            showPromiseDialog();
                        } else {
                            checkTradeValid();
                        }
                    } else {
                        showOpenAccountDialog();
                    }
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getSearchApi().getAccount(subscriber);
        } else {
            checkLogin();
        }
    }

    private void checkTradeValid() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onTradeValidated((JsonObject) data);
            }

            @Override
            public void onRspError(int errorCode, String errorStr) {
                // Five listed codes open showErrorDialog with their own buttons; any other code
                // only shows the server text as a short toast.
                switch (errorCode) {
                    case 500008:
                    case 500006:
                    case 500004:
                    case 500009:
                    case 500013:
                        showErrorDialog(errorCode, errorStr);
                        break;
                    default:
                        Toast.makeText(getHostActivity(), errorStr, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            public void onTradeValidated(JsonObject validResult) {
                // Needs a "valid" key holding true; a missing key or false loads nothing and
                // leaves the toolbar without the check-all mark.
                if (validResult != null && validResult.has("valid") && validResult.get("valid").getAsBoolean()) {
                    Logger.log("", "");
                    mToolbar.setHasCheckAll(true);
                    loadPeDetail();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().checkRiskMatch(fd_code, true, subscriber);
    }

    private void showErrorDialog(final int errorCode, String errorMsg) {
        // Once the user has chosen to continue past a warning, further error dialogs are
        // suppressed for the life of this page.
        if (riskSkipped) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mWindowController.getHostActivity());
        builder.setTitle("");
        builder.setMessage(errorMsg);
        builder.setCancelable(false);
        // Buttons per code: 500004 offers only going back, 500008 assessment or back, 500009
        // assessment or continue, and 500013 back or continue; the dialog cannot be cancelled
        // otherwise.
        switch (errorCode) {
            case 500004:
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWindowController.showPrevious();
                    }
                });
                break;
            case 500008:
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set before opening the assessment page so that visible() re-runs
                        // checkAccount when the user returns.
                        riskAssessmentPending = true;
                        RouteManager.getInstance().openUrlSimple(mWindowController, "https://invest.example/risk-assessment/1");
                    }
                });
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWindowController.showPrevious();
                    }
                });
                break;
            case 500009:
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        riskAssessmentPending = true;
                        RouteManager.getInstance().openUrlSimple(mWindowController, "https://invest.example/risk-assessment/1");
                    }
                });
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing marks the warning as skipped and then takes the same path as
                        // a valid risk match: check-all mark, then detail load.
                        riskSkipped = true;
                        mToolbar.setHasCheckAll(true);
                        loadPeDetail();
                        dialog.dismiss();
                    }
                });
                break;
            case 500013:
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWindowController.showPrevious();
                    }
                });
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same continue path as for 500009.
                        riskSkipped = true;
                        mToolbar.setHasCheckAll(true);
                        loadPeDetail();
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
        builder.show();

    }

    private void checkLogin() {
        // While the window is animating, the login window is not opened; the check is retried
        // every 100 ms until the animation ends.
        if (mWindowController.isInAnimation()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkLogin();
                }
            }, 100);
            return;
        }
        LoginManager.getInstance().openLoginWindow(mWindowController,
                new LoginManager.LoginWindowCallback() {
                    @Override
                    public boolean onLoginSuccess() {
                        checkAccount();
                        return false;
                    }

                    @Override
                    public boolean onLoginCancel() {
                        // Cancelling login leaves this page, because nothing is shown without an
                        // account.
                        mWindowController.showPrevious();
                        return false;
                    }
                });
    }

    private void showPromiseDialog() {
        QualificationDialog qualificationDialog = new QualificationDialog(getHostActivity());
        qualificationDialog.setListener(this);
        qualificationDialog.show();
    }

    private void showOpenAccountDialog() {
        UserCheckDialog checkDialog = new UserCheckDialog(getHostActivity());
        checkDialog.setListener(this);
        checkDialog.show();
    }

    private void loadPeDetail() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onDetailLoaded((PeDetailRsp) data);
            }

            @Override
            public void onCompleted() {
                dismissDefaultView();
            }

            public void onDetailLoaded(PeDetailRsp peRsp) {
                Logger.log("", "");
                // Marks the shown data as fresh rather than the cached copy.
                isCache = false;
                detailRsp = peRsp;
                // showDetail runs here only when isfirstShow is false; otherwise drawing comes
                // from the setFundInfo path.
                if (!isfirstShow) {
                    showDetail(peRsp);
                }
                mToolbar.updatePeStatus(peRsp, isPromise);
                // Cached under a key per fund, e.g. fdCode "ABC" is stored as
                // "key_detail_page_cache_ABC".
                CacheManager.getInstance(getHostActivity().getApplicationContext())
                        .put("key_detail_page_cache_" + detailRsp.fdCode, peRsp);
            }

            @Override
            public void onRspError(int errorCode, String errorStr) {
                super.onRspError(errorCode, errorStr);
                dismissDefaultView();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissDefaultView();
                // The error view appears only when no fund data is on screen yet, so cached
                // content stays visible after a network failure.
                if (mFundData == null) {
                    showErroView(null, true);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getPrivateFundDetail(fd_code, subscriber);
    }

    @Override
    protected void getFundInfo() {

    }

    @Override
    protected void initType() {
        // Sets up the parent's chart, header and toolbar for the "pf" route, connects toolbar and
        // info view callbacks to this page, and hides the parent sections this page does not use.
        productType = "";
        mChart.setupFund(mWindowController, mContainer, fd_code, "");
        mHeader.updateAdapter(mWindowController, "pf", fd_code);
        mToolbar.bindFundType(fd_code, "");
        mToolbar.setPeCallback(this);
        mPeInfoView.setFundInfo(fd_code, mWindowController, this);

        mPerformance.setVisibility(View.GONE);
        mInfo.setVisibility(View.GONE);
        mTradeTime.setVisibility(View.GONE);
        llCommentContainer.setVisibility(View.GONE);
        bottomTips.setVisibility(View.GONE);
    }

    /**
     * Returns quietly on null; otherwise it pushes the same response into the chart, header,
     * toolbar, title bar and info view.
     */
    protected void showDetail(PeDetailRsp detail) {
        if (detail == null) {
            return;
        }
        mChart.setFundCodeName(detail.fdCode, detail.name);
        // rateType "1" selects the empty range key; any other value selects "all". The day tab
        // status uses the same choice.
        mChart.switchTimeRange(detail.rateType.equals("1") ? "" : "all", false);
        mChart.setDayTabStatus(detail.rateType.equals("1") ? "" : "all");
        mChart.setLaunchDate(detail.launchDate);
        mHeader.bindAdapter(mWindowController, detail);
        mToolbar.bindPeBuyButton(mWindowController, detail, this.mSource);
        refreshTitlebarContent(detail.name);
        mPeInfoView.bindData(detail);
        // Status is set on the info view only when the response reports onCollection.
        updateStatus(detail);
    }

    @Override
    public int getPageID() {
        return 153;
    }

    void updateStatus(PeDetailRsp peDetailRsp) {
        if (peDetailRsp.onCollection()) {
            mPeInfoView.setStatus(peDetailRsp.fdStatus);
        }
    }

    /**
     * Clicks on the floating header are forwarded to the info view, which moves its own tabs to
     * the same position.
     */
    @Override
    public void onTabClick(int tabPosition) {
        mPeInfoView.setTabbarSelect(tabPosition);
    }

    @Override
    public void onTabSelected(int position) {
        // Positions 1 to 3 are tracked as 6 to 8; position 0 sends no event, and the floating
        // header is updated in every case.
        if (position == 1) {
            trackClick(6);
        } else if (position == 2) {
            trackClick(7);
        } else if (position == 3) {
            trackClick(8);
        }
        stickHeader.setSelect(position);
    }

    @Override
    public void onSubmit() {
        if (account == null) {
            return;
        }
        if (!account.getOpenTrade()) {
            PeStoreManager.getInstance().checkTradeAccountOpen(mWindowController, this);
        } else if (!account.getRisk_status()) {
            riskAssessmentPending = true;
            RouteManager.getInstance().openUrlSimple(mWindowController, "https://invest.example/risk-assessment/1");
        }
    }

    @Override
    public void onClose() {
        mWindowController.showPrevious();
    }

    @Override
    public void onConfirm() {
        checkRiskStatus();
    }

    private void checkRiskStatus() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onRiskStatusLoaded((JSONObject) data);
            }

            @Override
            public void onCompleted() {

            }

            public void onRiskStatusLoaded(JSONObject riskStatusJson) {
                // With a "data" field the account is fetched again through checkAccount, after
                // isPromise may be set; without it the flow goes straight to the risk-match check.
                if (riskStatusJson != null && riskStatusJson.has("data")) {
                    try {
                        String result = riskStatusJson.getString("data");
                        if (result.equalsIgnoreCase("")) {
                            isPromise = true;
                            mToolbar.updatePeStatus(detailRsp, isPromise);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    checkAccount();
                } else {
                    checkTradeValid();
                }
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                isPromise = true;
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().submitQualification(fd_code, "2", subscriber);
    }

    /**
     * Sends event 10760 with the given position and the fund code: 0 comes from firstVisible and 6
     * to 8 from tab selection.
     */
    private void trackClick(int position) {
        // 详情页tab点击埋点
        EventUtils.trackEventWithProperties(10760, position, new Pair<>("symbol", fd_code));
    }

    @Override
    public void onOrderReady(Order order) {
        // When the current page reports id 87 it is closed first, so the account check runs with
        // this page in front.
        if (mWindowController.getCurrentPage().getPageID() == 87) {
            mWindowController.showPrevious();
        }
        // Whether the account flow succeeded or failed, the account is read again to decide the
        // next step.
        checkAccount();
    }

    @Override
    public void onFailed() {
        checkAccount();
    }

    @Override
    public void onRefreshRequested() {
        mContainer.setNeedScroll(true);
    }

    @Override
    protected void onOverScrolled(boolean canOverScroll) {
        super.onOverScrolled(canOverScroll);
        // Scrolling is turned off only when over-scroll is allowed and the content is already
        // scrolled down; at scrollY 0 the flag keeps its value, and when over-scroll is not
        // allowed scrolling is turned back on.
        if (canOverScroll) {
            if (mContainer.getScrollY() > 0) {
                mContainer.setNeedScroll(false);
            }
        } else {
            mContainer.setNeedScroll(true);
        }
    }

    @Override
    protected void refreshUI(FundDetail data) { }

    @Override
    public void onBuyClick() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                openUrl((JsonObject) data);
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
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
            }

            public void openUrl(JsonObject routeJson) {
                if (routeJson != null && routeJson.has("url")) {
                    String url = routeJson.get("url").getAsString();
                    RouteManager.getInstance().openUrlSimple(mWindowController, url);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getSignRoute(fd_code, subscriber);
    }
}
