/*
 * Builds the home page of the main window and keeps it up to date. getView inflates the layout,
 * and bindViews stacks one pre-made view per content module into the refresh layout's vertical
 * container. It then attaches the presenter, which loads module data and calls back the matching
 * show method to fill each view. Clicks inside modules do not navigate directly: they post a
 * UrlEvent stamped with PAGE_UUID on EventBus. onMessageEvent, registered only between visible and
 * invisible, reports tracking by key_component_id, adds source parameters and routes the URL. A
 * hot-sale tip slides in and a Handler countdown slides it out; pull-to-refresh ends when the
 * presenter reports a load finished.
 */
package com.sollenex.fund.commonlib.mainpages.contract;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundUrlUtils;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.mainpages.mine.CouponDialog;
import com.sollenex.fund.commonlib.mainwindow.BaseMainPage;
import com.sollenex.fund.commonlib.mainwindow.MainWindowController;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.Hotbar;
import com.sollenex.fund.commonlib.model.OpenInfo;
import com.sollenex.fund.commonlib.model.appconf.HotSaleTipsRsp;
import com.sollenex.fund.commonlib.model.appconf.NewVersionRsp;
import com.sollenex.fund.commonlib.moduleService.search.ISearchService;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.dialog.PrivacyDialog;
import com.sollenex.fund.commonlib.ui.dialog.VersionUpdateDialog;
import com.sollenex.fund.commonlib.ui.index.component.ActivityDelegate;
import com.sollenex.fund.commonlib.ui.index.component.BannerDelegate;
import com.sollenex.fund.commonlib.ui.index.component.EventModule;
import com.sollenex.fund.commonlib.ui.index.component.FiscalDelegate;
import com.sollenex.fund.commonlib.ui.index.component.GiftDelegate;
import com.sollenex.fund.commonlib.ui.index.component.HotbarDelegate;
import com.sollenex.fund.commonlib.ui.index.component.IndexMarketComponent;
import com.sollenex.fund.commonlib.ui.index.component.IndexMfComponent;
import com.sollenex.fund.commonlib.ui.index.component.PopularityComponent;
import com.sollenex.fund.commonlib.ui.index.component.RelatedComponent;
import com.sollenex.fund.commonlib.ui.index.component.StarModule;
import com.sollenex.fund.commonlib.ui.index.component.SuperRankComponent;
import com.sollenex.fund.commonlib.ui.index.component.TopBannerComponent;
import com.sollenex.fund.commonlib.ui.index.component.UserInfoCheckComponent;
import com.sollenex.fund.commonlib.ui.index.component.WarbandComponent;
import com.sollenex.fund.commonlib.ui.index.component.XjbComponent;
import com.sollenex.fund.commonlib.ui.index.component.ZsModule;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.BannerView;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.commonlib.ui.widget.VerticalMarqueeLayout;
import com.sollenex.fund.commonlib.ui.widget.banner.BannerItemHolder;
import com.sollenex.fund.commonlib.ui.widget.banner.ConvenientBanner;
import com.sollenex.fund.commonlib.ui.widget.banner.c.BaseHolder;
import com.sollenex.fund.commonlib.ui.widget.banner.c.HolderCreator;
import com.sollenex.fund.commonlib.ui.widget.banner.d.PageSelectCallback;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;
import com.sollenex.fund.djbasiclib.utils.JsonValidator;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.methodProvider.AppService;
import com.logging.core.Logger;
import com.rensara.framework.router.RouterFacade;

import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class IndexPage extends BaseMainPage implements MainPagesContract.View2 {
    boolean firstVisible = true;
    TextView mTvHotSaleTips;
    FrameLayout mFlHotSaleTip;
    FrameLayout mFlCloseTip;
    SimpleDraweeView avatar;
    TextView message_new;
    /**
     * search opens the search page from the normal nav bar; mHostSearch does the same from the bar
     * used in audit mode.
     */
    View search, mHostSearch;
    ImageView ivBack;
    View message;
    /**
     * bindViews shows mMainNavBar normally and swaps in mHostNavBar when AppConfig is in audit
     * mode.
     */
    ViewGroup mMainNavBar, mHostNavBar;
    /**
     * Each module view below is inflated once by its create method during bindViews and kept in a
     * field, so that the matching show callback can look up its children and refill them on every
     * load.
     */
    private View userInfoView;
    private View marketView;
    private View hotView;
    private View indexView;
    private View featureView;
    private View mfView;
    private View xjbView;
    private View marketHotView;
    private View groupView;
    private View activityView;
    private View warbandView;
    private View giftView;
    private View bannerView;
    private View financeView;
    private View topBannerView;
    private CommonRefreshLayout refreshLayout;
    /**
     * Built in onMessageEvent from the gift JSON payload, shown from the version dialog's close
     * callback for newcomers, and dismissed in invisible.
     */
    private CouponDialog couponDialog;
    private View popularView;

    /**
     * Holds the rows of shortcut icons; showHotbar clears and rebuilds its children on each call.
     */
    private LinearLayout containerLayout;
    /**
     * Assigned only by showTopBanner, so visible and invisible null-check it before starting or
     * stopping auto-turning.
     */
    private ConvenientBanner topBanner;
    /**
     * Static, so it is generated once when the class loads and shared by every IndexPage instance.
     * It is passed to the adapters and attached to every UrlEvent posted here; onMessageEvent
     * drops events that carry any other uuid.
     */
    private static final String PAGE_UUID = UUID.randomUUID().toString();
    private final AppService appService;

    public IndexPage(MainWindowController controller, Bundle startParams) {
        super(controller, startParams);
        // Looks up the router plugin registered under "Fund" once per page instance.
        appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
    }

    /**
     * Created with the page; getView attaches this page to it, and all loading goes through it
     * with results returning through the MainPagesContract.View2 methods.
     */
    MainPagesContract.Presenter presenter = new HomePagePresenter();

    @Override
    public View getView() {
        // Inflated with no parent and without attaching, so the caller is responsible for placing
        // the returned root.
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.page_index_v3, null, false);
        bindViews(view);
        // attachView must come before loadModuleOrder so that callbacks from that first load have
        // a view to reach.
        presenter.attachView((MainPagesContract.View2) this);
        presenter.loadModuleOrder();
        return view;
    }

    /**
     * Finds the nav-bar and tip views, switches the nav bar for audit mode, builds the module
     * stack in display order, and wires refresh, message, avatar and search clicks. It must run
     * before any show callback, because those read the module fields it assigns.
     */
    private void bindViews(@NonNull View view) {
        mMainNavBar = view.findViewById(R.id.dj_nav_bar);
        mHostNavBar = view.findViewById(R.id.xq_nav_bar);
        mFlHotSaleTip = view.findViewById(R.id.fl_hot_sale_tip);
        mFlCloseTip = view.findViewById(R.id.fl_close_tip);
        mTvHotSaleTips = view.findViewById(R.id.tv_hot_sale_tips);
        // The tip's close button reports a click event and then slides the tip out through
        // hideHotSaleTips, which ignores the call if the tip is already hidden or animating.
        mFlCloseTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DJEvent event = new DJEvent(11700, 33);
                EventManager.getInstance().report(event);
                hideHotSaleTips();
            }
        });
        avatar = view.findViewById(R.id.avatar);
        search = view.findViewById(R.id.v_search);
        mHostSearch = view.findViewById(R.id.v_search_in_xueqiu);
        ivBack = view.findViewById(R.id.iv_back);
        message = view.findViewById(R.id.message);
        message_new = view.findViewById(R.id.message_new);
        // In audit mode the main nav bar is hidden and the host-style bar is shown, with a back
        // button that finishes the host activity and its own search entry. Its status-bar spacer
        // gets the same top padding as the main one.
        if (AppConfig.getInstance().isAuditMode()) {
            ivBack.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_back, getHostActivity()));
            mHostNavBar.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_nav_color, getHostActivity()));
            view.findViewById(R.id.xq_status_bar).getLayoutParams().height = FundViewUtils.getFundTopPadding();
            view.findViewById(R.id.xq_status_bar).setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_status_bar_color, getHostActivity()));

            mMainNavBar.setVisibility(View.GONE);
            mHostSearch.setVisibility(View.VISIBLE);
            mHostNavBar.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHostActivity().finish();
                }
            });
            mHostSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISearchService searchService = ServiceRegistry.getInstance().getSearchService();
                    if (searchService != null) {
                        // Unlike the main search click, this path checks for a missing search
                        // service before opening the page, tagging the origin as "index_page".
                        searchService.openSearchPage(controller.getWindowController(), "index_page");
                    }
                }
            });
        }

        // The spacer height is set to getFundTopPadding so that the nav bar content starts below
        // the system status area.
        View statusBar = view.findViewById(R.id.status_bar);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = FundViewUtils.getFundTopPadding();
        statusBar.setLayoutParams(layoutParams);

        refreshLayout = view.findViewById(R.id.crl_content);
        // Only pull-to-refresh is used; load-more is switched off because the page is a fixed
        // stack of modules.
        refreshLayout.setEnableLoadMore(false);
        // The order of these addView calls is the on-screen order: user-info check, shortcut grid,
        // top banner, market strip, gift, popularity, hot index, activity, market hot, warband,
        // cash product, money fund, feature ranking, finance, banner, related items and the tail.
        LinearLayout linearLayout = refreshLayout.getLinearLayout();
        linearLayout.addView(createUserInfoView(getHostActivity()));
        linearLayout.addView(createContainerLayout(getHostActivity()));
        linearLayout.addView(createTopBannerView(getHostActivity()));
        // In audit mode an 8-unit margin_view spacer takes the market strip's place, so marketView
        // is never created. showMarket returns early in that mode for this reason.
        if (isAuditEnabled()) {
            linearLayout.addView(LayoutInflater.from(getHostActivity()).inflate(R.layout.margin_view, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) FundViewUtils.getFundDimension(8)));
        } else {
            linearLayout.addView(createMarketView(getHostActivity()));
        }
        linearLayout.addView(createGiftView(getHostActivity()));
        linearLayout.addView(createPopularityView(getHostActivity()));
        linearLayout.addView(createIndexHotView(getHostActivity()));
        linearLayout.addView(createActivityView(getHostActivity()));
        linearLayout.addView(createMarketHotView(getHostActivity()));
        linearLayout.addView(createWarbandView(getHostActivity()));
        linearLayout.addView(createXjbView(getHostActivity()));
        linearLayout.addView(createMfView(getHostActivity()));
        linearLayout.addView(createFeatureView(getHostActivity()));
        linearLayout.addView(createFinanceView(getHostActivity()));
        linearLayout.addView(createBannerView(getHostActivity()));
        linearLayout.addView(createHotEventView(getHostActivity()));
        linearLayout.addView(createSafeView(getHostActivity()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout1) {
                EventManager.getInstance().report(new DJEvent(11700, 35));
                presenter.loadModuleList();
                presenter.loadUnreadCount();
                mFlHotSaleTip.setVisibility(View.GONE);
                presenter.loadHotSaleTips();
            }
        });
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(11700, 5));
                Bundle msgBundle = new Bundle();
                msgBundle.putString("source", "dj_android_sy_message");
                // Opens route 25 in the host activity's window, with a source string so the
                // message page can tell where it was opened from.
                RouteManager.getInstance().openPage(ActivityHandler.getInstance().getHostActivity().getWindowController(), 25, msgBundle);
            }
        });
        // Sets the initial visibility of the message entry from login state; visible calls it
        // again each time the page returns.
        refreshMessageBadge();
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openAccountSettings(controller.getWindowController());
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEvent(11700, 1);
                ISearchService searchService = ServiceRegistry.getInstance().getSearchService();
                searchService.openSearchPage(controller.getWindowController(), "index_page");
            }
        });
    }

    /**
     * Inflates the tail block and binds its text to a fixed page URL through the shared tag click
     * listener, so the click is routed by onMessageEvent like any module click.
     */
    private View createSafeView(Context context) {
        View safeView = ViewInflater.inflate(R.layout.index_tail_component, null, false);
        TextView tvSafe = safeView.findViewById(R.id.tv_safe);
        bindClickTag(tvSafe, "https://portal.example/app/safe/index.html");
        return safeView;
    }

    private View createHotEventView(Context context) {
        // This hot-event layout instance is kept in hotView and filled by showRelated; other
        // instances of the same layout back the index, feature, finance and market-hot modules.
        hotView = ViewInflater.inflate(R.layout.index_hot_event_component, null, false);
        return hotView;
    }

    @Override
    public void showRelated(final RelatedComponent.RelatedModule relatedModule) {
        ImageView ivTag = hotView.findViewById(R.id.iv_tag);
        TextView tvTitle = hotView.findViewById(R.id.tv_title);
        TextView tvSubTitle = hotView.findViewById(R.id.tv_sub_title);
        ImageView ivChangeIcon = hotView.findViewById(R.id.iv_change_icon);
        LinearLayout llChangeContainer = hotView.findViewById(R.id.ll_change_container);
        RecyclerView rvHotEvent = hotView.findViewById(R.id.rv_hot_event);
        ImageView ivMoreIcon = hotView.findViewById(R.id.iv_more_icon);
        TextView tvMore = hotView.findViewById(R.id.tv_more);
        ivMoreIcon.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
        tvMore.setText("");
        llChangeContainer.setVisibility(View.VISIBLE);
        // If the flag is still set when new data is drawn, any spin left on the icon from the last
        // change click is cancelled.
        if (hotEventChangeClicked) {
            if (ivChangeIcon.getAnimation() != null) {
                ivChangeIcon.getAnimation().cancel();
            }
        }
        ivTag.setVisibility(View.GONE);
        tvTitle.setText(NumberFormatUtils.isEmptyString(relatedModule.module_title) ? "大家都在看" : relatedModule.module_title);
        tvSubTitle.setText(relatedModule.module_sub_title);
        final RelatedComponent.RelatedItemAdapter relatedItemAdapter = new RelatedComponent.RelatedItemAdapter(PAGE_UUID); //自定义的适配器
        relatedItemAdapter.setItems(relatedModule.items);
        rvHotEvent.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        rvHotEvent.setAdapter(relatedItemAdapter);

        // One full turn around the icon's centre in 500 ms with no repeats. It is attached now and
        // started only from the click handler.
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //设置动画
        ivChangeIcon.setAnimation(rotateAnimation);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(0);//动画重复次数
        llChangeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one change click is taken until onModuleLoadFinished clears hotEventChangeClicked.
                if (hotEventChangeClicked) return;
                ivChangeIcon.startAnimation(rotateAnimation); // 开始动画

                // For example, if columnPath has no query, this yields
                // columnPath?key_component_id=11, which selects the "11" branch in onMessageEvent.
                String url = NumberFormatUtils.appendQueryParam(RelatedComponent.RelatedModule.columnPath, "key_component_id", "11");
                postUrlEvent(url);
                hotEventChangeClicked = true;
            }
        });
    }

    @Override
    public void showStar(StarModule.StarConfig starConfig) {
        if (popularView == null) return;
        TextView tvTitle = popularView.findViewById(R.id.tv_title);
        TextView tvSubTitle = popularView.findViewById(R.id.tv_sub_title);
        ImageView ivChangeIcon = popularView.findViewById(R.id.iv_change_icon);
        LinearLayout llChangeContainer = popularView.findViewById(R.id.ll_change_container);
        RecyclerView rvHotEvent = popularView.findViewById(R.id.rv_hot_event);
        ImageView ivMoreIcon = popularView.findViewById(R.id.iv_more_icon);
        TextView tvMore = popularView.findViewById(R.id.tv_more);
        LinearLayout llMore = popularView.findViewById(R.id.ll_more);
        ivMoreIcon.setVisibility(View.VISIBLE);
        tvMore.setVisibility(View.VISIBLE);
        tvMore.setText("销量排行");
        llChangeContainer.setVisibility(View.GONE);
        tvTitle.setText(NumberFormatUtils.isEmptyString(starConfig.module_title) ? "爆款基金" : starConfig.module_title);
        tvSubTitle.setText(NumberFormatUtils.isEmptyString(starConfig.module_sub_title) ? "洞悉市场，战胜基准" : starConfig.module_sub_title);
        StarModule.StarItemAdapter starAdapter = new StarModule.StarItemAdapter();
        starAdapter.setItems(starConfig.items);
        rvHotEvent.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        rvHotEvent.setAdapter(starAdapter);
        bindClickTag(llMore, NumberFormatUtils.appendQueryParam(StarModule.StarConfig.starPath, "key_component_id", "7"));
    }

    @Override
    public void showUserInfoCheck(UserInfoCheckComponent.UserInfoCheckModule userInfoCheckModule) {
        userInfoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUserInfoCheckList(UserInfoCheckComponent.UserInfoCheckModule userInfoCheckModule) {
        userInfoView.setVisibility(View.GONE);
    }

    private View createIndexHotView(Context context) {
        indexView = ViewInflater.inflate(R.layout.index_hot_event_component, null, false);
        return indexView;
    }

    @Override
    public void showZs(final ZsModule.ZsConfig zsConfig) {
        ImageView ivTag = indexView.findViewById(R.id.iv_tag);
        TextView tvTitle = indexView.findViewById(R.id.tv_title);
        TextView tvSubTitle = indexView.findViewById(R.id.tv_sub_title);
        ImageView ivChangeIcon = indexView.findViewById(R.id.iv_change_icon);
        LinearLayout llChangeContainer = indexView.findViewById(R.id.ll_change_container);
        RecyclerView rvHotEvent = indexView.findViewById(R.id.rv_hot_event);
        ImageView ivMoreIcon = indexView.findViewById(R.id.iv_more_icon);
        TextView tvMore = indexView.findViewById(R.id.tv_more);
        LinearLayout llMore = indexView.findViewById(R.id.ll_more);
        ivMoreIcon.setVisibility(View.VISIBLE);
        tvMore.setVisibility(View.VISIBLE);
        tvMore.setText("指数排行");
        llChangeContainer.setVisibility(View.GONE);
        ivTag.setVisibility(View.GONE);
        tvTitle.setText(NumberFormatUtils.isEmptyString(zsConfig.module_title) ? "热门指数" : zsConfig.module_title);
        tvSubTitle.setText(NumberFormatUtils.isEmptyString(zsConfig.module_sub_title) ? "投资指数 紧跟市场趋势" : zsConfig.module_sub_title);
        final ZsModule.ZsItemAdapter zsAdapter = new ZsModule.ZsItemAdapter(PAGE_UUID);
        zsAdapter.setItems(zsConfig.items);
        rvHotEvent.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        rvHotEvent.setAdapter(zsAdapter);
        bindClickTag(llMore, NumberFormatUtils.appendQueryParam(ZsModule.ZsConfig.zsPath, "key_component_id", "6"));
    }

    private View createBannerView(Context context) {
        // Inflates the image banner block whose BannerView and empty placeholder showBanner
        // toggles.
        bannerView = ViewInflater.inflate(R.layout.item_template_banner, null, false);
        return bannerView;
    }

    @Override
    public void showBanner(BannerDelegate.BannerModule bannerModule) {
        BannerView banner = bannerView.findViewById(R.id.banner);
        ImageView ivEmptyHolder = bannerView.findViewById(R.id.iv_empty_holder);
        // A null or empty banner list shows the placeholder image instead of the banner and skips
        // setting a click listener.
        if (bannerModule.banners == null || bannerModule.banners.size() == 0) {
            banner.setVisibility(View.GONE);
            ivEmptyHolder.setVisibility(View.VISIBLE);
            return;
        }
        ivEmptyHolder.setVisibility(View.GONE);
        banner.setVisibility(View.VISIBLE);
        // The aspect ratio is width over height, computed in float so integer sizes do not
        // truncate. For example, w=750 and h=300 give 2.5. Without an imageWrapper the ratio 3.2
        // is used.
        banner.setData((bannerModule.imageWrapper != null ? bannerModule.imageWrapper.w * 1.0f / (float) bannerModule.imageWrapper.h : 3.2f), bannerModule.banners);
        banner.setOnBannerClickListener(new BannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(String url) {
                DJEvent event = new DJEvent(11700, 4);
                EventManager.getInstance().report(event);

                // Banner clicks are tagged with component id -1, which onMessageEvent reports as a
                // banner click, and with their own source parameter before posting.
                url = NumberFormatUtils.appendQueryParam(url, "key_component_id", "-1");

                url = NumberFormatUtils.appendQueryParam(url, "source", "dj_android_banner_new");
                postUrlEvent(url);
                Logger.debug("banner  url = " + NumberFormatUtils.appendQueryParam(url, "key_component_id", "-1"));
            }
        });
    }

    @Override
    public void showTopBanner(final TopBannerComponent.BannerModule bannerModule) {
        topBanner = topBannerView.findViewById(R.id.banner);
        topBanner.setPages(new HolderCreator() {
            @Override
            public BaseHolder createHolder(View itemView) {
                return new BannerItemHolder(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_banner;
            }
        }, bannerModule.banners);
        topBanner.setOnItemClickListener(new PageSelectCallback() {
            @Override
            public void onPageSelected(int index) {
                // The index from the callback selects the banner entry; its optional url is read
                // with get() and tagged before it is posted.
                String url = NumberFormatUtils.appendQueryParam(bannerModule.banners.get(index).url.get(), "key_component_id", "-1");
                url = NumberFormatUtils.appendQueryParam(url, "source", "dj_android_banner_new");
                postUrlEvent(url);
            }
        });
        // With zero or one banner, looping is turned off, so the isCanLoop check below skips
        // startTurning, and visible will not restart it either.
        if (bannerModule.banners != null && bannerModule.banners.size() > 1) {
            topBanner.setPageIndicator(new int[]{R.drawable.circle_white_50p, R.drawable.circle_white});
            topBanner.setCanLoop(true);
        } else {
            topBanner.setCanLoop(false);

        }

        if (topBanner.isCanLoop()) {
            topBanner.startTurning();
        }
    }

    private View createFinanceView(Context context) {
        financeView = ViewInflater.inflate(R.layout.index_hot_event_component, null, false);
        return financeView;
    }

    @Override
    public void showFiscal(FiscalDelegate.FiscalModule fiscalModule) {
        LinearLayout layout = financeView.findViewById(R.id.ll_more);
        TextView titleTxt = financeView.findViewById(R.id.tv_title);
        RecyclerView recyclerView = financeView.findViewById(R.id.rv_hot_event);
        ImageView ivTag = financeView.findViewById(R.id.iv_tag);
        TextView tvSub = financeView.findViewById(R.id.tv_sub_title);
        TextView tvMore = financeView.findViewById(R.id.tv_more);
        ImageView ivIcon = financeView.findViewById(R.id.iv_more_icon);
        ivTag.setVisibility(View.GONE);
        titleTxt.setText(NumberFormatUtils.isEmptyString(fiscalModule.module_title) ? "短期理财" : fiscalModule.module_title);
        tvSub.setText(NumberFormatUtils.isEmptyString(fiscalModule.module_sub_title) ? "期限灵活，收益稳健" : fiscalModule.module_sub_title);

        tvMore.setText(ResourceUtil.getString(R.string.sort_more));
        tvMore.setVisibility(View.VISIBLE);
        ivIcon.setVisibility(View.VISIBLE);
        final FiscalDelegate.FiscalAdapter fundAdapter = new FiscalDelegate.FiscalAdapter(PAGE_UUID);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        fundAdapter.setItems(fiscalModule.items);
        recyclerView.setAdapter(fundAdapter);
        // For example, the prefix plus "12", then ?key_component_id=12 appended by
        // appendQueryParam.
        String url = FiscalDelegate.FiscalModule.columnPathPrefix + "12";
        url = NumberFormatUtils.appendQueryParam(url, "key_component_id", "12");
        bindClickTag(layout, url);
    }

    //基金特色
    private View createFeatureView(Context c) {
        featureView = ViewInflater.inflate(R.layout.index_hot_event_component, null, false);
        return featureView;
    }

    private View createPopularityView(Context context) {
        // The popularity layout is kept in groupView, which showPopularity fills.
        groupView = ViewInflater.inflate(R.layout.index_popularity_component, null, false);
        return groupView;
    }

    private View createWarbandView(Context context) {
        warbandView = ViewInflater.inflate(R.layout.index_warband_component, null, false);
        return warbandView;
    }

    private View createActivityView(Context context) {
        activityView = ViewInflater.inflate(R.layout.index_activity_component, null, false);
        return activityView;
    }

    /**
     * Each change button takes one click, then ignores further clicks until onModuleLoadFinished resets
     * both flags.
     */
    boolean featureChangeClicked = false;
    boolean hotEventChangeClicked = false;
    //特色基金
    @Override
    public void showSuperRank(final SuperRankComponent.SuperRankModule featureModule) {
        ImageView ivTag = featureView.findViewById(R.id.iv_tag);
        TextView tvTitle = featureView.findViewById(R.id.tv_title);
        TextView tvSubTitle = featureView.findViewById(R.id.tv_sub_title);
        final ImageView ivChangeIcon = featureView.findViewById(R.id.iv_change_icon);
        LinearLayout llChangeContainer = featureView.findViewById(R.id.ll_change_container);
        RecyclerView rvHotEvent = featureView.findViewById(R.id.rv_hot_event);
        ivTag.setVisibility(View.GONE);
        llChangeContainer.setVisibility(View.VISIBLE);
        tvTitle.setText(NumberFormatUtils.isEmptyString(featureModule.module_title) ? "特色榜单" : featureModule.module_title);
        tvSubTitle.setText(NumberFormatUtils.isEmptyString(featureModule.module_sub_title) ? "跟着大V买指数" : featureModule.module_sub_title);
        // The change icon drawable is set again on every fill, so the button looks the same after
        // each reload.
        ivChangeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.dj_icon_change));
        if (featureChangeClicked) {
            if (ivChangeIcon.getAnimation() != null) {
                ivChangeIcon.getAnimation().cancel();
            }
        }

//设置旋转动画
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(0);
        // The animation is attached before the click listener, so the click only needs
        // startAnimation on the same instance.
        ivChangeIcon.setAnimation(rotateAnimation);
        llChangeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one change click is taken until onModuleLoadFinished clears featureChangeClicked.
                if (featureChangeClicked) return;
                ivChangeIcon.startAnimation(rotateAnimation); // 开始动画
                // The component id sent is moduleCode itself, so which branch onMessageEvent takes
                // depends on that code rather than on a fixed number.
                String url = NumberFormatUtils.appendQueryParam(SuperRankComponent.SuperRankModule.superRankPath + SuperRankComponent.SuperRankModule.moduleCode, "key_component_id", SuperRankComponent.SuperRankModule.moduleCode);
                postUrlEvent(url);
                featureChangeClicked = true;
            }
        });

        final SuperRankComponent.SuperRankItemAdapter superRankItemAdapter = new SuperRankComponent.SuperRankItemAdapter(PAGE_UUID); //自定义的适配器
        rvHotEvent.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        superRankItemAdapter.setItems(featureModule.items);
        rvHotEvent.setAdapter(superRankItemAdapter);
    }

    //人气组合
    @Override
    public void showPopularity(PopularityComponent.PopularityModule popularityModuleGroup) {
        ImageView ivTag = groupView.findViewById(R.id.iv_tag);
        TextView tvTitle = groupView.findViewById(R.id.tv_title);
        TextView tvSubTitle = groupView.findViewById(R.id.tv_sub_title);
        LinearLayout llMore = groupView.findViewById(R.id.ll_more);
        TextView tvMore = groupView.findViewById(R.id.tv_more);
        RecyclerView rvHotEvent = groupView.findViewById(R.id.rv_hot_event);
        ImageView ivMoreIcon = groupView.findViewById(R.id.iv_more_icon);
        ivTag.setVisibility(View.GONE);
        tvTitle.setText(NumberFormatUtils.isEmptyString(popularityModuleGroup.module_title) ? "人气组合" : popularityModuleGroup.module_title);
        tvSubTitle.setText(NumberFormatUtils.isEmptyString(popularityModuleGroup.module_sub_title) ? "跟着大V买指数" : popularityModuleGroup.module_sub_title);
        tvMore.setText("更多");
        tvMore.setVisibility(View.VISIBLE);
        ivMoreIcon.setVisibility(View.VISIBLE);
        final PopularityComponent.PopularityItemAdapter recommendItemAdapter = new PopularityComponent.PopularityItemAdapter(PAGE_UUID);
        rvHotEvent.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        recommendItemAdapter.setItems(popularityModuleGroup.items);
        rvHotEvent.setAdapter(recommendItemAdapter);
        bindClickTag(llMore, popularityModuleGroup.module_link);
    }

    @Override
    public void showWarband(WarbandComponent.WarbandModule warbandModule, String s) {
        warbandView.setVisibility(View.VISIBLE);
        ImageView ivTag = warbandView.findViewById(R.id.iv_tag);
        TextView tvTitle = warbandView.findViewById(R.id.tv_title);
        TextView tvSubTitle = warbandView.findViewById(R.id.tv_sub_title);
        LinearLayout llMore = warbandView.findViewById(R.id.ll_more);
        RecyclerView rvHotEvent = warbandView.findViewById(R.id.rv_hot_event);
        ivTag.setVisibility(View.GONE);
        tvTitle.setText(NumberFormatUtils.isEmptyString(warbandModule.module_title) ? "基金战队" : warbandModule.module_title);
        tvSubTitle.setText(NumberFormatUtils.isEmptyString(warbandModule.module_sub_title) ? "王牌集结 精选优质好基金" : warbandModule.module_sub_title);
        bindClickTag(llMore, warbandModule.module_link);
        WarbandComponent.RankAdapter rankAdapter = new WarbandComponent.RankAdapter(PAGE_UUID);
        rvHotEvent.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        if (warbandModule.items != null) {
            rankAdapter.setItems(warbandModule.items);
        }
        rvHotEvent.setAdapter(rankAdapter);
    }

    @Override
    public void showActivity(ActivityDelegate.ActivityModule giftModule, String s) {
        activityView.setVisibility(View.VISIBLE);
        SimpleDraweeView image = activityView.findViewById(R.id.iv_activity);
        // Null titles are replaced with empty strings on the module object itself, so later
        // readers of this module see "" rather than null.
        if (giftModule.module_title == null) giftModule.module_title = "";
        if (giftModule.module_sub_title == null) giftModule.module_sub_title = "";
        if (giftModule.items == null || giftModule.items.size() <= 0 || giftModule.items == null || giftModule.items.size() <= 0) {
            return;
        }
        JsonObject jsonObject = giftModule.items.get(0);
        // Each key is checked with has() before it is read, so an item lacking image_link or
        // image_url just leaves that part unset.
        if (jsonObject.has("image_link")) {
            final String link = jsonObject.get("image_link").getAsString();
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventManager.getInstance().report(new TrackEvent(11700, 50));
                    RouteManager.getInstance().openUrlSimple(ActivityHandler.getInstance().getHostActivity().getWindowController(), link);
                }
            });
        }
        if (jsonObject.has("image_url")) {
            image.setImageURI(jsonObject.get("image_url").getAsString());
        }
        if (AppPreferences.getInstance().isNewcomer()) {
            JsonObject modeJson = new JsonObject();
            modeJson.addProperty("key_component_id", "14");
            modeJson.add("key_index_json", jsonObject);
        }
    }

    private View createMfView(Context context) {
        // Inflates the money-fund block with a title row and two fund cards.
        mfView = ViewInflater.inflate(R.layout.index_mf_component, null, false);
        return mfView;
    }

    //货币基金
    @Override
    public void showMf(IndexMfComponent.MfModule mfModule) {
        TextView mTvMf = mfView.findViewById(R.id.tv_mf_title);
        TextView mTvMfSubtitle = mfView.findViewById(R.id.tv_mf_subtitle);
        LinearLayout title_layout = mfView.findViewById(R.id.ll_mf_title);
        TextView mTvLeftGain = mfView.findViewById(R.id.tv_left_gain_per);
        TextView mTvRightGain = mfView.findViewById(R.id.tv_right_gain_per);
        TextView tv_left_fund_name = mfView.findViewById(R.id.tv_left_fund_name);
        TextView mTvRightGain1 = mfView.findViewById(R.id.tv_right_gain_per);
        TextView tv_right_fund_name = mfView.findViewById(R.id.tv_right_fund_name);
        TextView tv_left_gain_title = mfView.findViewById(R.id.tv_left_gain_title);
        TextView tv_right_gain_title = mfView.findViewById(R.id.tv_right_gain_title);

        FrameLayout fl_left = mfView.findViewById(R.id.fl_left);
        FrameLayout fl_right = mfView.findViewById(R.id.fl_right);

        mTvMf.setText(NumberFormatUtils.isEmptyString(mfModule.module_title) ? "货币基金" : mfModule.module_title);
        mTvMfSubtitle.setText(NumberFormatUtils.isEmptyString(mfModule.module_sub_title) ? "稳健收益,申赎免费" : mfModule.module_sub_title);

        String urlTitle = NumberFormatUtils.appendQueryParam(IndexMfComponent.MfModule.columnUrl, "key_component_id", IndexMfComponent.MfModule.componentId);
        bindClickTag(title_layout, urlTitle);

        if (mfModule.items == null || mfModule.items.size() == 0) {
            mfView.setVisibility(View.GONE);
        } else {
            mfView.setVisibility(View.VISIBLE);
        }

        // Index 0 fills the left card and index 1 the right. With one item, the right card is
        // left as it was.
        try {
            JsonObject leftJson = mfModule.items.get(0);
            JsonObject rightJson = mfModule.items.size() > 1 ? mfModule.items.get(1) : new JsonObject();
            if (leftJson.has("yield")) {
                // The yield is formatted to 4 places with "%" added, and the "%" is shrunk to 0.6
                // size. For example, if parseAndFormat returns "2.3456", the text is "2.3456%".
                // indexOf finds "%" at 6, so characters 0 to 5 stay full size and 6 to 7 covers
                // the sign.
                String text = NumberFormatUtils.parseAndFormat(leftJson.get("yield").getAsString(), 4) + "%";
                SpannableString spanString = new SpannableString(text);
                int size = spanString.toString().indexOf("%");
                Logger.debug("span:0/" + size + "/" + (size + 1));
                spanString.setSpan(new RelativeSizeSpan(1f), 0, size, Spannable.SPAN_INCLUSIVE_INCLUSIVE);  //设置首字符占比
                spanString.setSpan(new RelativeSizeSpan(0.6f), size, size + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mTvLeftGain.setText(spanString);
            }
            if (leftJson.has("yield_name")) {
                tv_left_gain_title.setText(leftJson.get("yield_name").getAsString());
            }
            if (leftJson.has("fd_name")) {
                tv_left_fund_name.setText(leftJson.get("fd_name").getAsString());
            }
            if (rightJson.has("yield")) {
                String text = NumberFormatUtils.parseAndFormat(rightJson.get("yield").getAsString(), 4) + "%";
                SpannableString spanString = new SpannableString(text);
                int size = spanString.toString().indexOf("%");
                Logger.debug("span:0/" + size + "/" + (size + 1));
                spanString.setSpan(new RelativeSizeSpan(1f), 0, size, Spannable.SPAN_INCLUSIVE_INCLUSIVE);  //设置首字符占比
                spanString.setSpan(new RelativeSizeSpan(0.6f), size, size + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mTvRightGain1.setText(spanString);
            }
            if (rightJson.has("yield_name")) {
                tv_right_gain_title.setText(rightJson.get("yield_name").getAsString());
            }
            if (rightJson.has("fd_name")) {
                tv_right_fund_name.setText(rightJson.get("fd_name").getAsString());
            }
            if (leftJson.has("fd_code")) {
                // Each card opens mfUrlPrefix plus its fd_code and a trailing "/", tagged with
                // componentId. A card without fd_code keeps whatever click binding it had before.
                String url = IndexMfComponent.MfModule.mfUrlPrefix + leftJson.get("fd_code").getAsString() + "/";
                url = NumberFormatUtils.appendQueryParam(url, "key_component_id", IndexMfComponent.MfModule.componentId);
                bindClickTag(fl_left, url);
            }
            if (rightJson.has("fd_code")) {
                String url = IndexMfComponent.MfModule.mfUrlPrefix + rightJson.get("fd_code").getAsString() + "/";
                url = NumberFormatUtils.appendQueryParam(url, "key_component_id", IndexMfComponent.MfModule.componentId);
                bindClickTag(fl_right, url);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    private View createGiftView(Context context) {
        // Inflates the gift block that showGift fills with an image and a link.
        giftView = ViewInflater.inflate(R.layout.index_gift_component, null, false);
        return giftView;
    }

    private View createTopBannerView(Context context) {
        // Inflates the block whose ConvenientBanner showTopBanner fills.
        topBannerView = ViewInflater.inflate(R.layout.index_topbanner_component, null, false);
        return topBannerView;
    }

    @Override
    public void showGift(GiftDelegate.GiftModule giftModule, final String s) {
        giftView.setVisibility(View.VISIBLE);
        SimpleDraweeView image = giftView.findViewById(R.id.iv_gift);
        if (giftModule.module_title == null) giftModule.module_title = "";
        if (giftModule.module_sub_title == null) giftModule.module_sub_title = "";
        if (giftModule.items == null || giftModule.items.size() <= 0 || giftModule.items == null || giftModule.items.size() <= 0) {
            return;
        }
        JsonObject jsonObject = giftModule.items.get(0);
        if (jsonObject.has("image_link")) {
            final String link = jsonObject.get("image_link").getAsString();
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().openUrlSimple(ActivityHandler.getInstance().getHostActivity().getWindowController(), link);
                }
            });
        }
        if (jsonObject.has("image_url")) {
            image.setImageURI(jsonObject.get("image_url").getAsString());
        }
        if (AppPreferences.getInstance().isNewcomer()) {
            JsonObject modeJson = new JsonObject();
            modeJson.addProperty("key_component_id", "14");
            modeJson.add("key_index_json", jsonObject);
            // The JSON with key_component_id 14 travels as the UrlEvent's url. onMessageEvent
            // recognises it with JsonValidator and builds a CouponDialog from image_link and
            // popup_image_url. The dialog is shown later, when the version dialog closes.
            postUrlEvent(modeJson.toString());
        }
    }

    @Override
    public Context getContext() {
        return getHostActivity();
    }

    private View createXjbView(Context c) {
        // Inflates the cash-product block; setXjbVisibility can hide it from the presenter side.
        xjbView = ViewInflater.inflate(R.layout.index_xjb_component, null, false);
        return xjbView;
    }

    private View createMarketHotView(Context context) {
        // This hot-event instance backs the market-hot list that showEvent fills.
        marketHotView = ViewInflater.inflate(R.layout.index_hot_event_component, null, false);
        return marketHotView;
    }

    @Override
    public void showXjb(XjbComponent.XjbModule xjbModule) {
        TextView mTvXjb = xjbView.findViewById(R.id.tv_xjb_title);
        TextView mTvXjbSubtitle = xjbView.findViewById(R.id.tv_xjb_subtitle);
        TextView mTvLeftGain = xjbView.findViewById(R.id.tv_left_gain_per);
        TextView mTvRightGain = xjbView.findViewById(R.id.tv_right_gain_per);
        Button mBtnBuyXjb = xjbView.findViewById(R.id.btn_buy_xjb);
        TextView mTvLeftGainTitle = xjbView.findViewById(R.id.tv_left_gain_title);
        TextView mTvRightGainTitle = xjbView.findViewById(R.id.tv_right_gain_title);

        try {
            mTvXjb.setText(NumberFormatUtils.isEmptyString(xjbModule.module_title) ? "现金宝 新手必备" : xjbModule.module_title);
            mTvXjbSubtitle.setText(NumberFormatUtils.isEmptyString(xjbModule.module_sub_title) ? "货基现金 100元起存 随存随取" : xjbModule.module_sub_title);

            if (xjbModule.items == null || xjbModule.items.size() == 0) {
                return;
            }
            JsonObject jsonObject = xjbModule.items.get(0);
            // The 7-day figure is formatted to 4 places, parsed back to a Double and drawn as a
            // coloured percent. The integer part is at size 1.0 and the smaller part at 0.5, with
            // 4 decimals.
            FundViewUtils.setPercentSpansWithColor(mTvLeftGain, Double.valueOf(NumberFormatUtils.parseAndFormat(jsonObject.get("annual_yield7d").getAsString(), 4)), 1.0f, 0.5f, 4);
            mTvLeftGainTitle.setText(jsonObject.get("annual_yield7d_name").getAsString());
            mTvRightGain.setText(jsonObject.get("annual_gain").getAsString());
            mTvRightGainTitle.setText(jsonObject.get("annual_gain_name").getAsString());
            String url = NumberFormatUtils.appendQueryParam(XjbComponent.XjbModule.routeUrl, "key_component_id", XjbComponent.XjbModule.componentId);
            bindClickTag(xjbView, url);
            bindClickTag(mBtnBuyXjb, url);
        } catch (Exception e) {
            Logger.error("首页改版", e.toString());
        }
    }

    @Override
    public void showEvent(EventModule.EventConfig config) {
        TextView title = marketHotView.findViewById(R.id.tv_title);
        RecyclerView event_recyclerview = marketHotView.findViewById(R.id.rv_hot_event);
        ImageView ivTag = marketHotView.findViewById(R.id.iv_tag);
        TextView tvSubTitle = marketHotView.findViewById(R.id.tv_sub_title);
        if (config.module_title == null) config.module_title = "";
        if (config.module_sub_title == null) config.module_sub_title = "";

        ivTag.setVisibility(View.GONE);
        ivTag.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_touziredian));
        title.setText(NumberFormatUtils.isEmptyString(config.module_title) ? "市场热点" : config.module_title);
        tvSubTitle.setText(config.module_sub_title);
        EventModule.EventItemAdapter eventAdapter = new EventModule.EventItemAdapter(PAGE_UUID);
        event_recyclerview.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        eventAdapter.setItems(config.items);
        event_recyclerview.setAdapter(eventAdapter);
    }

    /**
     * One listener is shared by every view bound through bindClickTag. It reads the URL tag,
     * reports event 200 under the page-id tag only when that tag is set and positive, and then
     * posts the URL for onMessageEvent to route.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = (String) view.getTag(R.string.key_url);
            int pageId = -1;
            if (view.getTag(R.string.key_page_id) != null) {
                pageId = (int) view.getTag(R.string.key_page_id);
            }
            if (pageId > 0) {
                //上报
                EventManager.getInstance().report(new DJEvent(pageId, 200));
            }
            postUrlEvent(url);
        }
    };

    /**
     * Stamps the URL with PAGE_UUID. onMessageEvent receives it only while the page is registered
     * on EventBus, from visible until invisible.
     */
    private void postUrlEvent(String url) {
        EventBus.getDefault().post(new UrlEvent(url, PAGE_UUID));
    }

    private void bindClickTag(View view, String value) {
        bindClickTagWithPage(view, value, -1);
    }

    /**
     * Stores the URL in a view tag and attaches the shared listener. With pageId -1, no page-id
     * tag is written, so one left by an earlier call on the same view stays.
     */
    private void bindClickTagWithPage(View view, String value, int pageId) {
        view.setTag(R.string.key_url, value);
        if (pageId != -1) {
            view.setTag(R.string.key_page_id, pageId);
        }
        view.setOnClickListener(tagClickListener);
    }

    /**
     * Checks login through LoginManager, while refreshAvatar checks LoginManager2.
     */
    void refreshMessageBadge() {
        if (LoginManager.getInstance().isLoggedIn()) {
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }
    }

    /**
     * The check block's button opens a fixed profile-edit URL directly through RouteManager, not
     * through the EventBus path.
     */
    private View createUserInfoView(Context c) {
        userInfoView = ViewInflater.inflate(R.layout.index_user_info_check_component, null, false);
        userInfoView.findViewById(R.id.btn_aml).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteManager.getInstance().openUrlSimple(controller.getWindowController(), "https://portal.example/ccount/infoEdit");
                    }
                });
        return userInfoView;
    }

    @Override
    public void showHotbar(final HotbarDelegate.HotbarModule hotbarGroup) {
        containerLayout.removeAllViews();
        int itemCount = hotbarGroup.hotbars == null ? 0 : hotbarGroup.hotbars.size();
        int numPerRow = 5;//一行5个
        int rowCount = itemCount % numPerRow > 0 ? itemCount / numPerRow + 1 : itemCount / numPerRow;
        for (int i = 0; i < rowCount; i++) {
            LinearLayout rowWrap = new LinearLayout(containerLayout.getContext());
            rowWrap.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowWrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerLayout.addView(rowWrap, rowWrapParams);

            for (int j = 0; j < numPerRow; j++) {
                int index = i * numPerRow + j;
                if (index >= itemCount) {
                    View rowItem = ViewInflater.inflate(R.layout.hotbar_item, rowWrap, false);
                    rowItem.setVisibility(View.INVISIBLE);
                    rowWrap.addView(rowItem);
                } else {
                    final Hotbar bar = hotbarGroup.hotbars.get(index);
                    View rowItem = ViewInflater.inflate(R.layout.hotbar_item, rowWrap, false);
                    TextView title = rowItem.findViewById(R.id.name);
                    // name and linkUrl are optional values; or("") substitutes an empty string
                    // when absent.
                    title.setText(bar.name.or(""));
                    ImageView image = rowItem.findViewById(R.id.image);
                    image.setImageDrawable(bar.icon);
                    String linkUrl = bar.linkUrl.or("");
                    // Shortcuts carry component id -2. onMessageEvent then picks tracking and a
                    // source parameter by route id and URL substrings.
                    bindClickTag(rowItem, NumberFormatUtils.appendQueryParam(linkUrl, "key_component_id", "-2"));
                    if (bar.isNew) {
                        rowItem.findViewById(R.id.new_image).setVisibility(View.VISIBLE);
                    } else {
                        rowItem.findViewById(R.id.new_image).setVisibility(View.GONE);
                    }
                    rowWrap.addView(rowItem);
                }
            }
        }
    }

    /**
     * Creates the vertical container for shortcut rows, with a white background, 16dp top padding
     * and 10dp bottom padding.
     */
    private View createContainerLayout(Context c) {
        containerLayout = new LinearLayout(c);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        containerLayout.setPadding(0, ResourceUtil.getDimensionPixelSize(R.dimen.common_16dp), 0, ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp));
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(containerParams);
        return containerLayout;
    }

    private View createMarketView(Context c) {
        marketView = ViewInflater.inflate(R.layout.index_market_component, null, false);
        return marketView;
    }

    private boolean isAuditEnabled() {
        return AppConfig.getInstance().isAuditMode();
    }

    @Override
    public void showMarket(IndexMarketComponent.MarketModule marketModule) {
        if (isAuditEnabled()) return;
        VerticalMarqueeLayout vmlMarquee = marketView.findViewById(R.id.market_banner);
        LinearLayout margin_container = marketView.findViewById(R.id.margin_view_container);
        margin_container.removeAllViews();
        if (marketModule.marketItems != null && marketModule.marketItems.size() > 0) {
            vmlMarquee.setData(marketModule.marketItems, R.layout.index_market_item).setItemHolder(new MarketItemHolder(this, vmlMarquee)).build();
            vmlMarquee.setOnItemClickListener(new VerticalMarqueeLayout.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String url = "https://portal.example/quotes-center";
                    postUrlEvent(url);
                }
            });
            vmlMarquee.start();
        }
        bindClickTag(marketView, "https://portal.example/quotes-center");
        ViewInflater.inflate(R.layout.margin_view, margin_container, true);
    }

    @Override
    public void visible() {
        super.visible();
        refreshMessageBadge();
        presenter.loadUnreadCount();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshAvatar();
        if (topBanner != null && topBanner.isCanLoop()) {
            topBanner.startTurning();
        }
        EventUtils.trackEvent(11700, 0);
    }

    /**
     * Stays -1 until the tip first finishes sliding in; showHotSaleTips then records
     * elapsedRealtime here for the countdown.
     */
    long lastHotSaleShowTime = -1;
    // Polls until the hot-sale tip has been shown for 10 seconds, then hides it.
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Message 0 drops any queued 0 and checks the elapsed time. If it is not yet
                    // past 10 seconds, it queues another 0 with no delay, so the check repeats on
                    // each pass of the message queue. For example, a tip shown at 5000 ms is
                    // hidden once elapsedRealtime exceeds 15000.
                    countdownHandler.removeMessages(0);
                    if (lastHotSaleShowTime > 0 && SystemClock.elapsedRealtime() - lastHotSaleShowTime > 10 * 1000) {
                        countdownHandler.sendEmptyMessage(1);
                    } else {
                        sendEmptyMessage(0);
                    }
                }
                break;
                case 1: {
                    // Message 1 stops the polling loop and slides the tip out.
                    countdownHandler.removeMessages(0);
                    hideHotSaleTips();
                }
            }
        }
    };

    /**
     * Returns while an animation is attached or the tip is not visible; both show and hide use
     * these same guards. The tip slides 110dp down in 500 ms, and fillAfter holds it there until
     * onAnimationEnd sets it GONE. Clearing the animation then lets the next showHotSaleTips pass
     * its guard.
     */
    private void hideHotSaleTips() {
        if (mFlHotSaleTip.getAnimation() != null || mFlHotSaleTip.getVisibility() != View.VISIBLE) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, ResourceUtil.dpToPx(110));
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        mFlHotSaleTip.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFlHotSaleTip.setVisibility(View.GONE);
                mFlHotSaleTip.clearAnimation();
                mFlHotSaleTip.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Logged-in users get their profile image, or a default drawable when the URL is empty;
     * logged-out users get a different default.
     */
    private void refreshAvatar() {
        if (LoginManager2.getInstance().isLoggedIn()) {
            String url = LoginManager2.getInstance().getProfileOriginImageUrl();
            if (!TextUtils.isEmpty(url)) {
                avatar.setImageURI(url);
            } else {
                avatar.setImageURI("res:///" + R.drawable.homepage_avatar_default);
            }
        } else {
            avatar.setImageURI("res:///" + R.drawable.find_avatar_default);
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        if (!AppConfig.getInstance().isAuditMode() && AppPreferences.getInstance().isFirstShowPrivate()) {
            showAgreementDialog();
        } else {
            if (!AppConfig.getInstance().isAuditMode()) {
                presenter.checkForNewVersion();
            }
            presenter.loadOpenInfo();
        }
        presenter.loadModuleList();
        presenter.loadHotSaleTips();
    }


    private void showAgreementDialog() {
        // The privacy dialog cannot be cancelled, so its confirm is the only way to continue.
        // Confirm loads the policy, checks for a new version outside audit mode and loads the open
        // info.
        PrivacyDialog privacyDialog = new PrivacyDialog(getHostActivity(), new PrivacyDialog.PrivacyListener() {
            @Override
            public void onConfirm() {
                presenter.loadPrivacyPolicy();
                if (!AppConfig.getInstance().isAuditMode()) {
                    presenter.checkForNewVersion();
                }
                presenter.loadOpenInfo();
            }
        });
        privacyDialog.setCancelable(false);
        privacyDialog.show();
    }

    @Override
    public void onRevisible() {
        super.onRevisible();
        presenter.loadModule("MODULE_MARKET");
        presenter.loadUserInfoCheck("MODULE_USER_INFO_CHECK");
    }

    @Override
    public void onTabDoubleClick() {
        super.onTabDoubleClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UrlEvent event) {
        // Events from other pages are dropped here. Because PAGE_UUID is static, every IndexPage
        // instance accepts events posted by any other instance.
        if (!event.uuid.equals(PAGE_UUID)) return;

        Logger.debug("index_url = " + event.url);
        // parseRoute gives a route id and parameter bundle, or null. On null, all component
        // branches are skipped and only the URL checks below run.
        androidx.core.util.Pair<Integer, Bundle> route = FundUrlUtils.parseRoute(event.url);
        if (route != null) {
            int route_id = route.first;
            Bundle routeBundle = route.second;
            // A missing component id becomes "", which matches no branch, so the URL goes straight
            // to the checks below.
            String componentId = routeBundle.getString("key_component_id", "");
            String fundCode = routeBundle.getString("id");
            if (componentId.equalsIgnoreCase("-1")) {
                EventManager.getInstance().report(new DJEvent(10100, 2));
            } else if (componentId.equalsIgnoreCase("-2")) {  //热点入口
                Logger.debug("event url : " + event.url);
                if (route_id == 27) {
                    EventManager.getInstance().report(new DJEvent(11700, 6));
                    event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdxjb_new");
                } else if (route_id == 50 && event.url.contains("column") && event.url.contains("3")) {
                    EventManager.getInstance().report(new DJEvent(11700, 7));
                    event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdlc_new");
                } else if (route_id == 50 && event.url.contains("column") && event.url.contains("4")) {
                    EventManager.getInstance().report(new DJEvent(11700, 8));
                    event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdcl_new");
                } else if (route_id == 59 && event.url.contains("aip")) {
                    EventManager.getInstance().report(new DJEvent(11700, 9));
                    event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gddtph_new");
                } else if (route_id == 59 && event.url.contains("yield")) {
                    EventManager.getInstance().report(new DJEvent(11700, 10));
                    event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdjjph_new");
                } else if (route_id == 59 && event.url.contains("zsph")) {
                    EventManager.getInstance().report(new DJEvent(11700, 11));
                    event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdzsph_new");
                } else if (route_id == 59 && event.url.contains("qdph")) {
                }
            } else if (componentId.equalsIgnoreCase("1")) {
                // Component 1 only records the clicked id as symbol and leaves the URL unchanged.
                EventUtils.trackEventWithProperties(11700, 14, new Pair<String, String>("symbol", fundCode));
            } else if (componentId.equalsIgnoreCase("2")) {
                EventManager.getInstance().report(new DJEvent(11700, 15));
                event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_syxjb_new");
            } else if (componentId.equalsIgnoreCase("3")) {
                // Component 3 reports only for a route-50 column URL or route 71, but appends its
                // source parameter in every case.
                if (route_id == 50 && event.url.contains("column") && event.url.contains("3")) {
                    EventManager.getInstance().report(new DJEvent(10100, 10));
                } else if (route_id == 71) {
                    EventManager.getInstance().report(new DJEvent(10100, 9));
                }
                event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_sylc_new");
            } else if (componentId.equalsIgnoreCase("4")) {//策略组合
                if (route_id == 50 && event.url.contains("column") && event.url.contains("4")) {
                    EventManager.getInstance().report(new DJEvent(11700, 28));
                } else if (route_id == 42) {
                    TrackEvent trackEvent = new DJEvent(11700, 27);
                    trackEvent.addProperty("symbol", fundCode);
                    trackEvent.addProperty("type", "plan");
                    EventManager.getInstance().report(trackEvent);
                }
                event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_clzh_new");
            } else if (componentId.equalsIgnoreCase("5")) {
                if (route_id == 50 && event.url.contains("topics") && event.url.contains("all")) {
                    EventManager.getInstance().report(new DJEvent(10100, 14));
                } else if (route_id == 50 && event.url.contains("topic")) {
                    EventManager.getInstance().report(new DJEvent(10100, 13));
                }
            } else if (componentId.equalsIgnoreCase("6")) {//热门指数
                // A route-50 column URL for component 6 opens the index ranking list under
                // RouteManager.baseUrl and returns, skipping the URL checks below. Route 11 is
                // tracked as a fund click.
                if (route_id == 50 && event.url.contains("column") && event.url.contains("6")) {
                    EventManager.getInstance().report(new DJEvent(11700, 24));
                    String url = "/ranklist?source=dj_android_syzs&type=zsph";
                    url = RouteManager.baseUrl + url;
                    presenter.openUrl(controller.getWindowController(), url);
                    return;
                } else if (route_id == 11) {
                    TrackEvent trackEvent = new DJEvent(11700, 23);
                    trackEvent.addProperty("symbol", fundCode);
                    trackEvent.addProperty("type", "fund");
                    EventManager.getInstance().report(trackEvent);
                    event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_rmzs_new");
                }
            } else if (componentId.equalsIgnoreCase("7")) {//爆款基金
                if (route_id == 59) {
                    EventManager.getInstance().report(new DJEvent(10100, 16));
                } else if (route_id == 11) {
                    TrackEvent trackEvent = new DJEvent(11700, 25);
                    trackEvent.addProperty("symbol", fundCode);
                    trackEvent.addProperty("type", "fund");
                    EventManager.getInstance().report(trackEvent);
                }
                event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_bkjj_new");
            } else if (componentId.equalsIgnoreCase("9")) {
                if (event.url.contains("column")) {
                    TrackEvent trackEvent = new DJEvent(11700, 16);
                    trackEvent.addProperty("symbol", fundCode);
                    EventManager.getInstance().report(trackEvent);
                } else {
                    DJEvent djEvent = new DJEvent(11700, 17);
                    EventManager.getInstance().report(djEvent);
                }
                event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_syhb_new");
            } else if (componentId.equalsIgnoreCase("10")) { //榜中榜
                // Component 10 with no key_rank_id is the change request: it reloads MODULE_BZB
                // and returns. With a rank id, it opens page 133 with the parsed bundle and
                // returns.
                String rankId = routeBundle.getString("key_rank_id");
                Logger.debug("榜中榜点击 rankID = " + rankId);
                if (NumberFormatUtils.isEmptyString(rankId)) {
                    DJEvent djEvent = new DJEvent(11700, 20);
                    EventManager.getInstance().report(djEvent);
                    Logger.debug("换一换");
                    presenter.reloadModule("MODULE_BZB");
                    return;
                } else {
                    TrackEvent trackEvent = new DJEvent(11700, 19);
                    trackEvent.addProperty("symbol", fundCode);
                    EventManager.getInstance().report(trackEvent);
                    Logger.debug("跳转详情");
                    event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_sybd_new");
                    Logger.debug("榜中榜跳转", routeBundle.toString());
                    RouteManager.getInstance().openPage(controller.getWindowController(), 133, routeBundle);
                    return;
                }

            } else if (componentId.equalsIgnoreCase("11")) {//dajiadouzaikan
                // Component 11 with id "11" is the related block's change button: it reloads
                // MODULE_RELATED and returns. Any other id is tracked as an item click and
                // continues to the URL checks.
                if (!NumberFormatUtils.isEmptyString(fundCode) && fundCode.equalsIgnoreCase("11")) {
                    DJEvent djEvent = new DJEvent(11700, 31);
                    presenter.reloadModule("MODULE_RELATED");
                    EventManager.getInstance().report(djEvent);
                    return;
                } else {
                    TrackEvent trackEvent = new DJEvent(11700, 30);
                    trackEvent.addProperty("symbol", fundCode);
                    EventManager.getInstance().report(trackEvent);
                }
            } else if (componentId.equalsIgnoreCase("12")) {//定期理财2
                if (event.url.contains("column")) {
                    TrackEvent trackEvent = new DJEvent(11700, 36);
                    trackEvent.addProperty("symbol", fundCode);
                    EventManager.getInstance().report(trackEvent);
                } else {
                    DJEvent djEvent = new DJEvent(11700, 37);
                    EventManager.getInstance().report(djEvent);
                }
                event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_dqlc_new");
            } else if (componentId.equalsIgnoreCase("15")) {
                if (event.url.contains("column")) {
                    TrackEvent trackEvent = new DJEvent(11700, 51);
                    trackEvent.addProperty("symbol", fundCode);
                    EventManager.getInstance().report(trackEvent);
                } else {
                    DJEvent djEvent = new DJEvent(11700, 52);
                    EventManager.getInstance().report(djEvent);
                }
                event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_dqlc_new");
            } else if (componentId.equalsIgnoreCase("13")) {
                EventUtils.trackEventWithProperties(11700, 38, new Pair<String, String>("symbol", fundCode));
            }
        }

        // These checks run after any component branch has rewritten event.url, so they see the URL
        // with the added parameters.
        if (event.url.contains("file:///android_asset/djmodule/value-center/index.html")) {
            EventManager.getInstance().report(new DJEvent(11700, 13));
        }

        if (event.url.contains("https://portal.example/index-mass")) {
            EventUtils.trackEvent(11700, 55);
        }
        // Only an exact, case-insensitive match reaches here, such as the bare URL posted by the
        // market strip. It opens in a window with the source in both the URL and the bundle.
        if ("https://portal.example/quotes-center".equalsIgnoreCase(event.url)) {
            EventManager.getInstance().report(new DJEvent(11700, 34));
            event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_sshq");
            Bundle bundle = new Bundle();
            bundle.putString("source", "dj_android_sshq");
            RouteManager.getInstance().openUrlInWindow(controller.getWindowController(), event.url, bundle);
        } else if (!TextUtils.isEmpty(event.url) && event.url.contains("https://portal.example/sales-rank")) {
            if (event.url.contains("key_component_id")) {
                EventManager.getInstance().report(new DJEvent(11700, 26));
                RouteManager.getInstance().openUrlSimple(controller.getWindowController(), event.url);
            } else {
                EventManager.getInstance().report(new DJEvent(11700, 12));
                Bundle bundle = new Bundle();
                bundle.putString("source", "dj_android_gdyzrx_new");
                RouteManager.getInstance().openUrlInWindow(controller.getWindowController(), event.url, bundle);
            }
            AppPreferences.getInstance().setNewSale(false);
        } else {
            String url = event.url;
            // A JSON "url" is the gift payload posted by showGift.
            if (JsonValidator.isValidJson(url)) {
                JsonParser parse = new JsonParser();
                //解析拿到JsonObject
                JsonObject asJsonObject = parse.parse(url).getAsJsonObject();
                // Only a payload with component id 14 is used. A new CouponDialog is built when
                // none exists or the current one is not showing, and only if both image_link and
                // popup_image_url are present. It is not shown here.
                if ("14".equalsIgnoreCase(asJsonObject.get("key_component_id").getAsString())) {

                    if (couponDialog == null || !couponDialog.isShowing()) {
                        JsonObject indexModeJson = asJsonObject.getAsJsonObject("key_index_json");
                        if (indexModeJson.has("image_link") && indexModeJson.has("popup_image_url")) {
                            String imageUrl = null;
                            String imageLink = indexModeJson.get("image_link").getAsString();
                            imageUrl = indexModeJson.get("popup_image_url").getAsString();
                            couponDialog = new CouponDialog(getHostActivity(), imageLink, imageUrl);
                        }
                    }
                }
            } else {
                // Any other plain URL gets optional tracking for two specific pages and is then
                // opened through the presenter.
                if (event.url.contains("https://portal.example/private-rank?type=dj_android_gdcl")) {
                    EventUtils.trackEvent(11700, 40);
                } else if (event.url.contains("https://portal.example/mk-topic/3373505")) {
                    EventUtils.trackEvent(11700, 39);
                }
                presenter.openUrl(controller.getWindowController(), event.url);
            }
        }
    }

    @Override
    public void showHotSaleTips(final HotSaleTipsRsp hotSaleTips) {
        if (mFlHotSaleTip.getAnimation() != null || mFlHotSaleTip.getVisibility() == View.VISIBLE) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0, ResourceUtil.dpToPx(110), 0);
        animation.setDuration(500);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (hotSaleTips != null) {
                    mTvHotSaleTips.setText(hotSaleTips.title);
                    mTvHotSaleTips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click appends the source parameter to link_url on the response
                            // object, then reports and opens it.
                            hotSaleTips.link_url = NumberFormatUtils.appendQueryParam(hotSaleTips.link_url, "source", "dj_android_ssrm_new");
                            DJEvent event = new DJEvent(11700, 32);
                            EventManager.getInstance().report(event);
                            RouteManager.getInstance().openUrlSimple(controller.getWindowController(), hotSaleTips.link_url);
                        }
                    });
                }
                mFlHotSaleTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFlHotSaleTip.setVisibility(View.VISIBLE);
                mFlHotSaleTip.clearAnimation();
                mFlHotSaleTip.requestLayout();
                lastHotSaleShowTime = SystemClock.elapsedRealtime();
                countdownHandler.sendEmptyMessage(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFlHotSaleTip.startAnimation(animation);
    }

    @Override
    public void showLoading() {
        refreshLayout.finishRefreshWithDelay();
    }

    @Override
    public void showOpenInfo(ArrayList<OpenInfo> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            final OpenInfo openInfo = arrayList.get(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setTitle(openInfo.data.title);
            builder.setMessage(openInfo.data.text);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    EventManager.getInstance().report(new DJEvent(10000, 11));
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RouteManager.getInstance().openUrlSimple(controller.getWindowController(), openInfo.data.action);
                    EventManager.getInstance().report(new DJEvent(10000, 12));
                }

            });
            EventManager.getInstance().report(new DJEvent(10000, 13));
            builder.show();
        }
    }

    @Override
    public void showUnreadCount(int count) {
        if (count <= 0) {
            message_new.setVisibility(View.GONE);
        } else if (count <= 99) {
            message_new.setVisibility(View.VISIBLE);
            message_new.setText("" + count);
        } else {
            message_new.setVisibility(View.VISIBLE);
            message_new.setText("•••");
        }
    }

    @Override
    public void setXjbVisibility(int visibility) {
        if (xjbView != null) {
            xjbView.setVisibility(visibility);
        }
    }

    @Override
    public void onModuleLoadFinished(String moduleName) {
        featureChangeClicked = false;
        hotEventChangeClicked = false;
        refreshLayout.finishRefreshWithDelay();
    }

    @Override
    public void refreshModules() {
        // Each module view is filled by its own show call; the module list only ends the refresh.
        refreshLayout.finishRefreshWithDelay();
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getHostActivity(), "网络异常", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNewVersion(NewVersionRsp data) {
        if (data.showLevel == 1) {
            return;
        }
        if (data.showLevel == 2
                && UserSettings.getInstance().hasShowNewVerDlg(data.version)) {
            return;
        }
        VersionUpdateDialog dlg = new VersionUpdateDialog(getHostActivity(), data.version, data.feature, data.upgradeUrl, new VersionUpdateDialog.UpdateListener() {
            @Override
            public void onClose() {
                if (couponDialog != null && !couponDialog.isShowing() && AppPreferences.getInstance().isNewcomer()) {
                    couponDialog.show();
                    AppPreferences.getInstance().setNewcomer(false);
                }
            }
        });
        dlg.setCancelable(data.showLevel != 4);
        dlg.show();
    }

    @Override
    public void bindSubscription(Subscriber subscriber) {
        super.addSubscription(subscriber);
    }

    @Override
    public void invisible() {
        super.invisible();
        if (couponDialog != null) {
            if (couponDialog.isShowing()) {
                couponDialog.dismiss();
                AppPreferences.getInstance().setNewcomer(false);
            }
        }
        EventBus.getDefault().unregister(this);
        if (topBanner != null) {
            topBanner.stopTurning();
        }
    }

    @Override
    public void showObjectWithTag(Object data, String tag) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefreshWithDelay();
            }
        }, 800);
    }

    @Override
    public int getPageID() {
        return 10003;
    }
}
