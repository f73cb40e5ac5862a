/*
 * Shows one fund's detail screen. The constructor takes a fund code from the route bundle, builds
 * the view tree, shows any detail handed in with the bundle, and then fetches fresh detail over
 * HTTP. Both paths end in refreshUI, which pushes a FundDetail into the header, chart, toolbar,
 * performance, info, trade-time, subscribe and fee-rate widgets. mFundData and isCache are shared
 * between the fetch callback and firstVisible, so a response that arrives before the first show is
 * rendered then. firstVisible also loads opening tips and a coupon icon, and visible and invisible
 * keep the page on the EventBus only while it is shown.
 */
package com.sollenex.fund.quoation.detail.fund;

import com.sollenex.fund.quoation.R;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.logging.core.Logger;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.data.FundDataManager;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.ShareManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.fund.FundModel;
import com.sollenex.fund.commonlib.model.fund.FundOpenTipRsp;
import com.sollenex.fund.commonlib.moduleService.sns.ISNSService;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.BottomTips;
import com.sollenex.fund.commonlib.ui.widget.SBScrollView;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.detail.pe.PEDetailInfosView;
import com.sollenex.fund.quoation.detail.widget.FundDetailChart;
import com.sollenex.fund.quoation.detail.widget.FundDetailHeader;
import com.sollenex.fund.quoation.detail.widget.FundDetailInfo;
import com.sollenex.fund.quoation.detail.widget.FundDetailPerformance;
import com.sollenex.fund.quoation.detail.widget.FundDetailSubscribe;
import com.sollenex.fund.quoation.detail.widget.FundDetailToolbar;
import com.sollenex.fund.quoation.detail.widget.TradeTime;
import com.sollenex.fund.quoation.detail.zg.ZgDetailInfosView;
import com.sollenex.fund.quoation.detail.zg.ZgIssuerView;
import com.sollenex.fund.quoation.detail.zg.ZgManagerView;
import com.sollenex.fund.quoation.detail.zg.ZgVolumeView;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Routed as page 11 on /fund and on paths ending in digits. When key_fd_code is empty, the
 * constructor falls back to the bundle key id, which is also the name of the group in the
 * alternate patterns.
 */
@Keep
@DJRouteNode(pageId = 11, desc = "基金详情页",
        path = "/fund", alternate = {"/funding/(?<id>\\d+)$", "/fund/(?<id>\\d+)$"})
public class FundDetailPage extends FunctionPage {
    public static final String KE1Y_CACHE = "fund_info_cache_";
    public SBScrollView mContainer;
    public FundDetailChart mChart;
    public FundDetailHeader mHeader;
    public FundDetailInfo mInfo;
    public FundDetailToolbar mToolbar;
    public TradeTime mTradeTime;
    public FundDetailPerformance mPerformance;
    // Latest detail on screen. It stays null until the bundle or the fetch supplies it, and the
    // error view, share and title logic all check it for null.
    public FundDetail mFundData;
    public PEDetailInfosView mPeInfoView;
    public ZgVolumeView mZgVolumeView;
    public ZgIssuerView mZgIssuerView;
    public ZgDetailInfosView mZgInfoView;
    public ZgManagerView mZgManagerView;
    public ViewGroup mRootLayout;
    public String fd_code;
    public String productType = "fund";
    public String mSource = "";
    // Starts true and is cleared only when the network detail arrives. firstVisible re-renders
    // only when it is false, so detail that came only from the bundle is not bound twice.
    public boolean isCache = true;
    public LinearLayout llCommentContainer;
    protected BottomTips bottomTips;
    SimpleDraweeView mCoupon;
    TextView mOpenTips;
    ViewGroup vgOpenTips;
    FundDetailSubscribe mFundDetailSubscribe;
    private List mComments = new ArrayList<>();
    FrameLayout mRateContainer;
    String mXueqiuCode;

    // True from the start to the end of the banner fade, so startRateAnimantionOut does not
    // restart a fade that is already running.
    boolean rate_container_in_animation = false;
    // Re-entry flag for the share button, set around the synchronous share(null) call.
    boolean share = false;

    // With a null bundle the constructor returns before initUI, so no views are built and getView
    // returns null.
    public FundDetailPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        if (bundle == null) return;
        fd_code = bundle.getString("key_fd_code");
        mSource = bundle.getString("source");
        Logger.info("source : " + mSource);
        if (TextUtils.isEmpty(fd_code)) {
            fd_code = bundle.getString("id");
        }
        // Views must exist before setFundInfo and getFundInfo, because both write into them.
        initUI();
        // Detail passed in by the caller is rendered at once while the fresh copy loads.
        // setFundInfo ignores a value that is not a FundDetail.
        if (bundle.containsKey("key_data")) {
            setFundInfo(bundle.getParcelable("key_data"));
        }
        if (mFundData != null && productType.equals("fund")) {
            renderCommentView("fund", mFundData, productType);
        }
        getFundInfo();
        FundDataManager.getInstance().onFundOpened(fd_code);
    }

    // Takes Object so any parcelable from the bundle can be passed. It passes false to
    // applyFundDetail, where the network path and firstVisible pass true.
    public void setFundInfo(Object object) {
        if (object instanceof FundDetail) {
            FundDetail data = (FundDetail) object;
            mFundData = data;
            dismissDefaultView();
            refreshUI(data);
            mChart.applyFundDetail(data, false);
        }
    }

    void initUI() {
        mRootLayout = (ViewGroup) ViewInflater.inflate(R.layout.fund_detail_layout, null);
        mContainer = (SBScrollView) mRootLayout.findViewById(R.id.scroll_container);
        // Reaching a scroll edge fades the fee-rate banner, then calls onOverScrolled, an empty
        // hook that subclasses can override.
        mContainer.overScrollListener = new SBScrollView.OnOverScrollListener() {
            @Override
            public void onEdgeOverScroll(boolean isOver) {
                if (isOver) {
                    startRateAnimantionOut();
                }
                FundDetailPage.this.onOverScrolled(isOver);
            }
        };

        mRateContainer = (FrameLayout) mRootLayout.findViewById(R.id.rate_container);
        mTradeTime = (TradeTime) mContainer.findViewById(R.id.trade_time);
        mChart = (FundDetailChart) mContainer.findViewById(R.id.chart);
        mHeader = (FundDetailHeader) mContainer.findViewById(R.id.header);
        mInfo = (FundDetailInfo) mContainer.findViewById(R.id.info);
        mPerformance = (FundDetailPerformance) mContainer.findViewById(R.id.performance);
        mToolbar = (FundDetailToolbar) mRootLayout.findViewById(R.id.toolbar);
        mToolbar.setParentPage(this);
        mCoupon = (SimpleDraweeView) mRootLayout.findViewById(R.id.coupon);
        mFundDetailSubscribe = (FundDetailSubscribe) mRootLayout.findViewById(R.id.subscribe);
        mFundDetailSubscribe.setCallback(new FundDetailSubscribe.Callback() {
            @Override
            public void onWarnClick() {
                // The warning link in the subscribe widget opens a fixed article page through the
                // router.
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://funds.example/app/article-detail/921.html");
            }
        });
        mPeInfoView = (PEDetailInfosView) mRootLayout.findViewById(R.id.pe_detail_infos);
        mZgVolumeView = (ZgVolumeView) mRootLayout.findViewById(R.id.zg_volume);
        mZgIssuerView = (ZgIssuerView) mRootLayout.findViewById(R.id.zg_issuer);
        mZgManagerView = (ZgManagerView) mRootLayout.findViewById(R.id.zg_manager);
        mZgInfoView = (ZgDetailInfosView) mRootLayout.findViewById(R.id.zg_detail_infos);
        mOpenTips = (TextView) mRootLayout.findViewById(R.id.tv_open_tips);
        vgOpenTips = (ViewGroup) mRootLayout.findViewById(R.id.vg_open_tips);
        bottomTips = (BottomTips) mRootLayout.findViewById(R.id.bottom_tips);
        llCommentContainer = (LinearLayout) mRootLayout.findViewById(R.id.ll_comment_container);
        // initType reads mChart, mHeader, mToolbar, mPerformance, mInfo and mTradeTime, so it must
        // run after every lookup above.
        initType();
    }

    // Hands comment rendering into llCommentContainer to the SNS service. Nothing is rendered when
    // that service is not registered or when AppConfig.isEnabled() returns true.
    private void renderCommentView(String type, FundDetail jjxqInfo, String productType) {
        ISNSService snsService = ServiceRegistry.getInstance().getSnsService();
        if (snsService == null || AppConfig.getInstance().isEnabled()) return;
        snsService.renderDetailCommentView(llCommentContainer, jjxqInfo, productType, mWindowController);
    }

    // Protected so a subclass can rebind the widgets. Here every widget gets the literal fund type
    // and the code from the bundle.
    protected void initType() {
        mChart.setupFund(mWindowController, mContainer, fd_code, "fund");
        mHeader.updateHeaderLayout(mWindowController, "fund", fd_code);
        mToolbar.bindFundType(fd_code, "fund");
        mPerformance.setFundCode("fund");
        mInfo.setFundCode("fund");

        // Falls back to status 0 and an empty name when no detail is loaded. This is the case in
        // the constructor, where initUI runs before key_data is applied.
        mTradeTime.setFundStatus(mFundData == null ? 0 : mFundData.fd_status);
        mTradeTime.bind(fd_code, mFundData == null ? "" : mFundData.fd_name, "fund",  true, mWindowController);
    }

    protected void onOverScrolled(boolean isOver) {
    }

    // Fades the fee-rate banner from opaque to transparent over 2.8 seconds with acceleration,
    // then sets it to GONE at the end. It is called after refreshDiscount and on edge overscroll.
    public void startRateAnimantionOut() {
        if (rate_container_in_animation) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(2800);
        animation.setInterpolator(new AccelerateInterpolator());

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRateContainer.setVisibility(View.VISIBLE);
                rate_container_in_animation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRateContainer.setVisibility(View.GONE);
                rate_container_in_animation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRateContainer.startAnimation(animation);
    }

    protected void getFundInfo() {
        // The answer is the fund's detail (TradeApi2 parses a FundDetail, as its other callers
        // read it): it is carried on as the model's src, with no trade status beside it.
        HttpSubscriber<FundDetail> subscriber = new HttpSubscriber<FundDetail>() {
            @Override
            public void onNext(FundDetail fundDetail) {
                FundModel fundModel = new FundModel();
                fundModel.src = fundDetail;
                onFundModelLoaded(fundModel);
            }

            @Override
            public void onHttpError(VolleyError e) {
                // The retry view replaces the content only when nothing has been shown yet; bundle
                // data or earlier data stays on screen. Each retry calls getFundInfo again, which
                // adds a new subscription.
                super.onHttpError(e);
                if (mFundData == null) {
                    showErroView(new WindowController.RetryListener() {
                        @Override
                        public void onRetry() {
                            getFundInfo();
                        }
                    }, true);
                }
            }

            @Override
            public void onRspError(int rspCode, String errString) {
                super.onRspError(rspCode, errString);
                // A response-level error only removes the loading placeholder and leaves whatever
                // was already on screen.
                dismissDefaultView();
            }

            public void onFundModelLoaded(FundModel model) {
                if (model == null) {
                    return;
                }
                // Cleared before rendering so that firstVisible knows real network data is
                // present.
                isCache = false;
                mFundData = model.src;
                if (mFundData != null && productType.equals("fund")) {
                    renderCommentView("fund", mFundData, productType);
                }
                dismissDefaultView();
                // When isfirstShow is false, the widgets are bound here. Otherwise binding waits
                // for firstVisible, which now sees isCache as false.
                if (!isfirstShow) {
                    refreshUI(mFundData);
                    mChart.applyFundDetail(model.src, true);
                }

                mToolbar.updateTradeStatus(model.trade_info);
                if (mFundData != null) {
                    // The cache key uses the fd_code of the response, not the requested fd_code,
                    // so both must match for a later lookup by request code to find it.
                    CacheManager.getInstance(getHostActivity()).put("key_detail_page_cache_" + mFundData.fd_code, model.src);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().fetchFundDetail(fd_code, subscriber);
    }

    // Null-safe entry point for all widget binding. refreshDiscount runs after
    // mToolbar.bindFundDetail, because it reads the toolbar's orderAction.
    protected void refreshUI(FundDetail fund) {
        if (fund == null) {
            return;
        }
        mChart.setFundCodeName(fund.fd_code, fund.fd_name);
        mHeader.bindFundDetail(mWindowController, fund);
        mToolbar.bindFundDetail(mWindowController, fund, mSource);
        refreshTitlebarContent(fund.fd_name);
        mPerformance.bindDetail(mWindowController, fund);
        mInfo.bindDetail(mWindowController, fund);
        refreshFundStatus(fund);
        mTradeTime.setFundStatus(fund.fd_status);
        mTradeTime.setName(fund.fd_name);
        refreshDiscount(fund);
    }

    // Status 4 swaps the chart and performance blocks for the subscribe panel. Any other status
    // only hides the panel; chart and performance keep whatever visibility they already had.
    void refreshFundStatus(FundDetail fund) {
        if (fund.fd_status == 4) {
            mChart.setVisibility(View.GONE);
            mPerformance.setVisibility(View.GONE);
            mFundDetailSubscribe.setVisibility(View.VISIBLE);
            mFundDetailSubscribe.setData(fund);
        } else {
            mFundDetailSubscribe.setVisibility(View.GONE);
        }
    }

    // Fills the fee-rate banner with the discounted rate and, when a discount applies, the
    // original rate struck through. It ends by starting the fade.
    void refreshDiscount(FundDetail fund) {

        if (fund.fund_rates != null) {

            SpannableString value;
            // Order action 022 selects declareRate; any other action selects subscribeRate.
            String subRate = mToolbar.orderAction.equals("022")?fund.fund_rates.declareRate:fund.fund_rates.subscribeRate;
            if (!TextUtils.isEmpty(subRate)) {
                // A zero rate shows a waiver label instead of a number. Status 4 gets the 认购
                // wording and every other status the 申购 wording; status 1 sets the same text as
                // the default.
                if (Float.valueOf(subRate) == 0.0f) {
                    value = new SpannableString("免申购费");
                    if (fund.fd_status == 4) {
                        value = new SpannableString("免认购费");
                    } else if (fund.fd_status == 1) {
                        value = new SpannableString("免申购费");
                    }
                } else {
                    // The shown rate is rate times discount, with two decimals, and an empty
                    // discount counts as 1. For example, subRate 1.5 with discount 0.1 gives
                    // 0.15%, and the % sign alone is shrunk to the 12 size.
                    value = new SpannableString(String.format("%.2f", Float.valueOf(subRate) * (TextUtils.isEmpty(fund.fund_rates.discount) ? 1.0f : Float.valueOf(fund.fund_rates.discount))) + "%");
                    value.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12), false), value.toString().indexOf("%"), value.toString().indexOf("%") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ((TextView) mRateContainer.findViewById(R.id.subscribe_rate)).setText(value);
            } else {
                ((TextView) mRateContainer.findViewById(R.id.subscribe_rate)).setText("--");
            }

            // The original rate is shown only when the discount is non-empty and not 1 and the
            // rate is non-zero. For example, 1.5 with 0.1 puts the label followed by 1.5% next to
            // the 0.15% figure.
            if (!TextUtils.isEmpty(subRate) && !TextUtils.isEmpty(fund.fund_rates.discount) && Float.valueOf(fund.fund_rates.discount) != 1.0f) {
                if (Float.valueOf(subRate) == 0.0f) {
                    mRateContainer.findViewById(R.id.discount).setVisibility(View.GONE);
                } else {
                    String originString = subRate + "%";
                    SpannableString origin = new SpannableString("申购费  " + originString);

                    if (fund.fd_status == 4) {
                        origin = new SpannableString("认购费  " + originString);
                    } else if (fund.fd_status == 1) {
                        origin = new SpannableString("申购费  " + originString);

                    }

                    // The strikethrough spans only the rate text located by indexOf, not the label
                    // in front of it.
                    origin.setSpan(new StrikethroughSpan(), origin.toString().indexOf(originString), origin.toString().indexOf(originString) + originString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ((TextView) mRateContainer.findViewById(R.id.discount)).setText(origin);
                    mRateContainer.findViewById(R.id.discount).setVisibility(View.VISIBLE);
                }

            } else if (!NumberFormatUtils.isEmptyString(fund.fund_rates.discount) && Float.valueOf(fund.fund_rates.discount).floatValue() == 1.0 && !NumberFormatUtils.isEmptyString(subRate) && Float.valueOf(subRate) != 0) {
                // A discount of exactly 1 with a non-zero rate shows only the label, with no
                // struck price, because nothing was reduced.
                SpannableString value1 = new SpannableString("申购费  ");
                if (fund.fd_status == 4) {
                    value1 = new SpannableString("认购费  ");
                } else if (fund.fd_status == 1) {
                    value1 = new SpannableString("申购费  ");

                }
                ((TextView) mRateContainer.findViewById(R.id.discount)).setText(value1);
                mRateContainer.findViewById(R.id.discount).setVisibility(View.VISIBLE);
            } else {
                // Every other case hides the discount view, including an empty rate, an empty
                // discount, or a zero rate with discount 1.
                mRateContainer.findViewById(R.id.discount).setVisibility(View.GONE);
            }
        }
        // The fade also runs when fund_rates is null, so the banner still shows and then hides
        // with whatever text it already holds.
        startRateAnimantionOut();
    }

    // Updates the title bar that is already showing, and returns quietly when the controller has
    // no config for this page. Names longer than 11 characters get the 12 size and others the 16
    // size, and the code becomes the subtitle. It relies on index 0 of centerItems being the
    // title, as getTitlebarParams builds it.
    public void refreshTitlebarContent(String fd_name) {
        TitleBar.TitleBarConfig params = mWindowController.getTitlebarParams(this);
        if (params == null) {
            return;
        }

        params.centerItems.get(0).title = fd_name;
        if (!TextUtils.isEmpty(fd_name) && fd_name.length() > 11) {
            params.centerItems.get(0).titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12);
        } else {
            params.centerItems.get(0).titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);
        }
        params.centerItems.get(0).subtitle = fd_code;

        mWindowController.refreshTitleBar(params, this);
    }

    @Override
    public int getPageID() {
        return 11;
    }

    @Override
    public View getView() {
        return mRootLayout;
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();

        TitleBar.TitleBarItem back = TitleBar.createBackItem();
        config.leftItems.add(back);

        // A fixed title until detail exists. Once mFundData is set, the same rules as
        // refreshTitlebarContent apply: the length threshold and the code as subtitle.
        TitleBar.TitleBarItem title = TitleBar.createTitleItem("基金详情");
        if (mFundData != null) {
            title.title = mFundData.fd_name;
            if (!TextUtils.isEmpty(mFundData.fd_name) && mFundData.fd_name.length() > 11) {
                title.titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12);
            } else {
                title.titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);
            }
            title.subtitle = fd_code;
        }
        config.centerItems.add(title);

        TitleBar.TitleBarItem share = null;
        TitleBar.TitleBarItem search = null;

        // The icon source depends on AppConfig.isEnabled(): plain drawables when it is false,
        // theme attributes resolved against the host activity when it is true.
        if (!AppConfig.getInstance().isEnabled()) {
            share = TitleBar.createIconItem(ResourceUtil.getDrawable(R.drawable.icon_nav_share));
            search = TitleBar.createIconItem(ResourceUtil.getDrawable(R.drawable.icon_nav_search));
        } else {
            share = TitleBar.createIconItem(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_share, getHostActivity()));
            search = TitleBar.createIconItem(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_search, getHostActivity()));
        }
        share.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips a nested click while share is still running; the flag is reset right after
                // the synchronous call.
                if (FundDetailPage.this.share) {
                    return;
                }
                FundDetailPage.this.share = true;
                share(null);
                FundDetailPage.this.share = false;
            }
        };


        search.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the search tap with the fund code as the symbol, then opens search tagged
                // with productType plus _detail_page.
                EventUtils.trackEventWithProperties(10700, 20,
                        new Pair<String, String>("symbol", fd_code));
                ServiceRegistry.getInstance().getSearchService().openSearchPage(mWindowController, productType + "_detail_page");
            }
        };

        // Search is added before share, which fixes their order in the right-hand group.
        config.rightItems.add(search);
        config.rightItems.add(share);
        return config;
    }

    // Does nothing until detail is loaded. bmp is passed straight to ShareManager, and the title
    // bar passes null. The recommendation text is turned from HTML into plain text when present.
    public void share(Bitmap bmp) {
        if (mFundData == null) {
            return;
        }
        EventUtils.trackEventWithProperties(10700, 13,
                new Pair<String, String>("symbol", fd_code));

        String recom_desc = null;
        if (mFundData.op_fund != null && mFundData.op_fund.recom_desc != null) {
            recom_desc = Html.fromHtml(mFundData.op_fund.recom_desc).toString();
        }
        ShareManager.shareFund(getHostActivity(), mFundData.fd_code, mFundData.fd_name, recom_desc, bmp);
    }

    @Override
    public void visible() {
        super.visible();
        // EventBus throws when the same subscriber registers twice, so this check lets visible run
        // repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void invisible() {
        super.invisible();
        // Because of this unregister, posted UrlEvents reach the page only while it is visible.
        EventBus.getDefault().unregister(this);
    }

    // Delivered on the main thread; opens each posted URL in this page's window controller.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UrlEvent urlEvent) {
        RouteManager.getInstance().openUrlSimple(mWindowController, urlEvent.url);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        mToolbar.refreshLikeState();
        // Binds the network detail if it arrived before the first show, matching the deferral in
        // onFundModelLoaded.
        if (!isCache) {
            refreshUI(mFundData);
            mChart.applyFundDetail(mFundData, true);
        }
        // fd_code is null when the bundle held neither key_fd_code nor id, and then the tips
        // request is skipped.
        if (fd_code != null) {
            getFundOpenTips(fd_code);
        }

        getFundCoupon();

        // Tracks the page view with an event id chosen by productType. Other product types send
        // nothing.
        Pair pair = new Pair<>("symbol", fd_code);
        if (productType.equals("fund")) {
            EventUtils.trackEventWithProperties(10700, 0, pair);
        } else if (productType.equals("mf") || productType.equals("fiscal")) {
            EventUtils.trackEventWithProperties(10730, 0, pair);

        } else if (productType.equals("licai")) {
            EventUtils.trackEventWithProperties(10720, 0, pair);

        }
    }

    private void getFundOpenTips(String fd_code) {
        Logger.info("fd_code = " + fd_code);
        HttpSubscriber<FundOpenTipRsp> subscriber = new HttpSubscriber<FundOpenTipRsp>() {
            @Override
            public void onNext(FundOpenTipRsp fundOpenTipRsp) {
                onOpenTipRspLoaded(fundOpenTipRsp);
            }

            public void onOpenTipRspLoaded(FundOpenTipRsp fundOpenTipRsp) {
                // Null, missing or empty item lists leave the tips area as the layout defined it.
                if (fundOpenTipRsp == null || fundOpenTipRsp.getItems() == null || fundOpenTipRsp.getItems().size() == 0) {
                    return;
                }

                showOpenTips(fundOpenTipRsp);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getFundOpenTip(fd_code, subscriber);
    }

    // Joins every non-empty tip with two trailing spaces each, so tips A, empty and B give "A  B
    // ". When no tip has text, both tip views are set to GONE.
    private void showOpenTips(FundOpenTipRsp fundOpenTipRsp) {
        boolean isExist = false;
        StringBuffer tipsStr = new StringBuffer();
        for (FundOpenTipRsp.Item item : fundOpenTipRsp.getItems()) {
            if (item.getTip() != null && !NumberFormatUtils.isEmptyString(item.getTip())) {
                isExist = true;
                tipsStr.append(item.getTip() + "  ");
            }
        }
        if (isExist) {
            String tips = tipsStr.toString();
            Logger.info("tips : " + tips);
            vgOpenTips.setVisibility(View.VISIBLE);
            mOpenTips.setVisibility(View.VISIBLE);
            mOpenTips.setText(tips);
        } else {
            vgOpenTips.setVisibility(View.GONE);
            mOpenTips.setVisibility(View.GONE);
        }
    }

    // Acts only on a coupon with a url field. After opening it, a main-thread handler removes page
    // 9 from the controller 800 ms later, if that page is present.
    void goToCoupon(JsonObject coupon) {
        if (coupon != null && coupon.has("url")) {
            EventManager.getInstance().report(new DJEvent(10700, 27));
            RouteManager.getInstance().openUrlSimple(mWindowController, coupon.get("url").getAsString());
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWindowController.hasPage(9)) {
                        mWindowController.removePage(9);
                    }
                }
            }, 800);
        }
    }

    // Any successful response shows the red-bag icon, even one without a url. Tapping it opens the
    // coupon, after a login first when the user is signed out. The empty onRspError override skips
    // the base handling of response errors.
    void getFundCoupon() {
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                onCouponLoaded(jsonObject);
            }

            @Override
            public void onRspError(int rspCode, String errString) {
            }

            public void onCouponLoaded(final JsonObject coupon) {
                mCoupon.setVisibility(View.VISIBLE);
                mCoupon.setImageURI("res://com.sollenex.fund/" + R.drawable.icon_redbag);
                mCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginManager.getInstance().isLoggedIn()) {
                            goToCoupon(coupon);
                        } else {
                            LoginManager.getInstance().openLoginWindow(mWindowController, new LoginManager.LoginWindowCallback() {
                                @Override
                                public boolean onLoginSuccess() {
                                    goToCoupon(coupon);
                                    return true;
                                }

                                @Override
                                public boolean onLoginCancel() {
                                    return false;
                                }
                            });
                        }
                    }
                });
            }

        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getLogApi().fetchProductCoupon(fd_code, subscriber);
    }
}
