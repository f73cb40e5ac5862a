/*
 * Registers the App module's URL routes and theme wiring inside init. Each route pairs a path with
 * either an activity class or a handler lambda, and all of them go into the shared
 * DefaultUrlOpener singleton. The handlers read extras from the incoming Intent and then open
 * another URL or route. init also gives the stock and trade theme managers their day and night
 * styles, a MessageService intent factory and a trade controller, and subscribes to FeatureFlag
 * events on MessageBus so it can show the login prompt. createRouteProvider supplies the module's
 * RouteProvider separately.
 */
package com.sollenex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.rensara.framework.AppContext;
import com.rensara.framework.message.MessageBus;
import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.router.ModuleRouterPlugin;
import com.rensara.router.Route;
import com.rensara.router.RouteProvider;
import com.rensara.router.annotation.ModulePlugin;
import com.rensara.router.provider.AppRouterMap;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.view.GuideTutorialActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.search.SearchStockForTradeActivity;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.community.BindingPhoneNumActivity;
import com.sollenex.android.community.CountryCodeSelectActivity;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.CubeTopListActivity;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.StockQuoteHolder;
import com.sollenex.android.stock.StockSearchActivity;
import com.sollenex.android.stock.portfolio.NewsReportNoticeListActivity;
import com.sollenex.android.stock.stockdetail.StockFollowersActivity;
import com.sollenex.android.stockmodule.StockThemeProvider;
import com.sollenex.android.stockmodule.quotecenter.activity.WarrantTableActivity;
import com.sollenex.android.stockmodule.stockdetail.BrokerDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.IndexFutureActivity;
import com.sollenex.android.stockmodule.stockdetail.ShortSellingDataActivity;
import com.sollenex.android.stockmodule.stockdetail.StockBigChartActivity;
import com.sollenex.android.stockmodule.stockdetail.StockCapitalFlowListActivity;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.fund.FundBigChartActivity;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.xueying.TradeController;
import com.sollenex.gear.common.AuthModels;
import com.sollenex.stock.StockThemeManager;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.xueying.trade.TradeOrderActivity;
import com.sollenex.xueying.trade.base.ThemeManager;

import java.util.Locale;

/**
 * 模块插件初始化相关
 *
 * @see com.rensara.router.ModuleRouterPlugin
 */
@ModulePlugin(name = "App")
public class AppRouterPlugin extends ModuleRouterPlugin {

    /**
     * Overrides ModuleRouterPlugin.init and changes shared singletons (DefaultUrlOpener,
     * StockThemeManager, StockThemeProvider, ThemeManager, MessageBus), so each call repeats every
     * registration and subscribes to MessageBus again.
     */
    @Override
    public void init() {

        // Routes listed by AppRouterMap are added first, before the hand-written ones below.
        for (Route route : new AppRouterMap().getRoutes()) {
            DefaultUrlOpener.INSTANCE.addRoute(route);
        }

        // Only this Route is built with a module name, App, ahead of the path; /web is registered
        // again further down without one.
        DefaultUrlOpener.INSTANCE.addRoute(new Route("App", "/web", WebViewActivity.class));
        // Each Route from here pairs a path with an activity class, and several classes serve more
        // than one path, for example WebViewActivity for /web and /pdf_page, and H5Activity for
        // /h5 and /h5_local_web_view.
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/stock_detail", StockDetailActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/stock_search_for_trade", SearchStockForTradeActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/stock_search", StockSearchActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/status_detail", StatusDetailActivity.class));

        DefaultUrlOpener.INSTANCE.addRoute(new Route("/h5_local_web_view", H5Activity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/trade_orders", TradeOrderActivity.class));

        DefaultUrlOpener.INSTANCE.addRoute(new Route("/verify_phone_num", VerifyPhoneNumActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/binding_phone", BindingPhoneNumActivity.class));

        DefaultUrlOpener.INSTANCE.addRoute(new Route("/pdf_page", WebViewActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/broker_detail", BrokerDetailActivity.class));

        DefaultUrlOpener.INSTANCE.addRoute(new Route("/country_code_select", CountryCodeSelectActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/main_activity", MainActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/stock_big_chart", StockBigChartActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/fund_big_chart", FundBigChartActivity.class));

        DefaultUrlOpener.INSTANCE.addRoute(new Route("/stock_capital_flow_list", StockCapitalFlowListActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/short_selling_data", ShortSellingDataActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/h5", H5Activity.class));

        DefaultUrlOpener.INSTANCE.addRoute(new Route("/web", WebViewActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/recent_talk", RecentTalkActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/u_search", USearchActivity.class));

        DefaultUrlOpener.INSTANCE.addRoute(new Route("/verify_phone_num", VerifyPhoneNumActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/verify_phone_num", BindingPhoneNumActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/post_status", PostStatusActivity.class));
        // The order screen reads its values from one params bundle: the route hands on the
        // caller's bundle (with the url's query values) as that bundle.
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/simulation_order", (context, intent) -> context.startActivity(
                new Intent(context, SimulationOrderActivity.class).putExtra(SimulationOrderActivity.EXTRA_PARAMS, intent.getExtras()))));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/stock_followers", StockFollowersActivity.class));

        DefaultUrlOpener.INSTANCE.addRoute(new Route("/guide_tutorial", GuideTutorialActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/cube_top_list", CubeTopListActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/create_cube", CreateCubeActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/cube", CubeActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/news_report_notice_list", NewsReportNoticeListActivity.class));

        DefaultUrlOpener.INSTANCE.addRoute(new Route("/topic_word_activity", TopicWordActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/warrant_table_activity", WarrantTableActivity.class));
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/index_future_activity", IndexFutureActivity.class));

        // This path is handled in code rather than by a class: the intent's extra_origin_url is
        // reopened through UrlRouter, so the path only forwards to another URL.
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/quote_center",
                (context, intent) -> openOriginUrl(context, intent)));

        // 通知栏跳转
        DefaultUrlOpener.INSTANCE.addRoute(new Route("/service/snowballsecurities/home",
                (context, intent) -> openMainActivityFromNotification(context, intent)));

        // StockThemeManager gets a factory rather than an Intent, so each call of the listener
        // builds a fresh Intent for MessageService.
        StockThemeManager.getInstance().setListener(() -> createMessageServiceIntent());

        // Stock screens use these two styles for the day and night theme types.
        StockThemeProvider.getProvider()
                .setThemeColor(SNBThemeType.DAY, R.style.SNB_Stock_APP_Theme);
        StockThemeProvider.getProvider()
                .setThemeColor(SNBThemeType.NIGHT, R.style.SNB_Stock_APP_Theme_Night);

        // Every FeatureFlag posted on MessageBus after this point is passed to
        // handleSubscriptionEvent, which may show the login screen.
        MessageBus.INSTANCE.toObservable(AuthModels.FeatureFlag.class).subscribe(flag -> handleSubscriptionEvent(flag));

        //添加兜底路由
        DefaultUrlOpener.INSTANCE.addRoute(new Route("[^\\s]",
                (context, intent) -> openFullUrl(context, intent)));

        // The trade module's ThemeManager gets its own day and night styles, StockQuoteHolder as
        // theme listener, TradeController as controller and a fixed simplified-Chinese locale.
        ThemeManager.getInstance().registerTheme(SNBThemeType.DAY, R.style.SNB_APP_XYTrade_Theme);
        ThemeManager.getInstance().registerTheme(SNBThemeType.NIGHT, R.style.SNB_APP_XYTrade_Theme_Night);
        ThemeManager.getInstance().setThemeListener(new StockQuoteHolder());
        ThemeManager.getInstance().setController(new TradeController());
        ThemeManager.getInstance().setLocale(Locale.SIMPLIFIED_CHINESE);
    }

    /**
     * Backs /quote_center: it does nothing when the intent is null or extra_origin_url is null or
     * empty (TextUtils.isEmpty covers both), and otherwise opens that URL with the given context.
     */
    private static void openOriginUrl(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("extra_origin_url"))) {
            return;
        }
        UrlRouter.open(intent.getStringExtra("extra_origin_url"), context);
    }

    /**
     * Backs the notification path: the incoming context and intent are ignored, and
     * AppContext.AppContextHolder opens /main_activity with a bundle whose extra_notification is
     * 1009.
     */
    private static void openMainActivityFromNotification(Context context, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_notification", 1009);
        DefaultUrlOpener.INSTANCE.open(AppContext.AppContextHolder, "/main_activity", bundle);
    }

    /**
     * Builds the intent on AppContext.AppContextHolder rather than a caller's context; the
     * StockThemeManager listener registered in init calls it.
     */
    private static Intent createMessageServiceIntent() {
        return new Intent(AppContext.AppContextHolder, MessageService.class);
    }

    /**
     * A flag that arrives while no AppBaseActivity is current is dropped; otherwise
     * flag.isEnabled() is passed to LoginHelper.showLogin along with the current activity.
     */
    private static void handleSubscriptionEvent(AuthModels.FeatureFlag flag) throws Exception {
        if (AppBaseActivity.getCurrentActivity() != null) {
            LoginHelper.getInstance();
            LoginHelper.showLogin(
                    AppBaseActivity.getCurrentActivity(),
                    flag.isEnabled());
        }
    }

    /**
     * Backs the catch-all route registered in init: it reads key_full_url and returns when that
     * value is null or empty.
     */
    private static void openFullUrl(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("key_full_url"))) {
            return;
        }
        String fullUrl = intent.getStringExtra("key_full_url");

        if (fullUrl.contains("broker.example")) {
            com.sollenex.xueying.trade.common.UrlRouter.openLink(fullUrl, context);
        } else {
            UrlRouter.open(fullUrl, context);
        }
    }

    /**
     * Gives the framework a new AppProviderImpl on every call; no instance is cached here.
     */
    @Nullable
    @Override
    public RouteProvider createRouteProvider() {
        return new AppProviderImpl();
    }
}
