/*
 * Builds the home screen's module list and feeds each module its data through the view.
 * loadModuleList asks the server for the module config, and its handler rebuilds moduleOrder.
 * logModuleOrder then calls loadModule for every name, which turns the name into an /index/...
 * path and hands off to a per-module loader. Each loader binds an HttpSubscriber to the view,
 * fires one request, and on a response stores the model in moduleCache under the module name and
 * calls the matching show method. loadModuleOrder and buildModuleModels rebuild the order and the
 * cache from saved or bundled config, and the remaining methods make standalone requests for
 * unread count, version, privacy policy, hot-sale tips and open reminders.
 */
package com.sollenex.fund.commonlib.mainpages.contract;

import android.view.View;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.model.Banner;
import com.sollenex.fund.commonlib.model.CheckUserInfo;
import com.sollenex.fund.commonlib.model.Hotbar;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.model.OpenInfo;
import com.sollenex.fund.commonlib.model.StockMarketItemRsp;
import com.sollenex.fund.commonlib.model.appconf.HotSaleTipsRsp;
import com.sollenex.fund.commonlib.model.appconf.NewVersionRsp;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.index.component.ActivityDelegate;
import com.sollenex.fund.commonlib.ui.index.component.BannerDelegate;
import com.sollenex.fund.commonlib.ui.index.component.EventModule;
import com.sollenex.fund.commonlib.ui.index.component.FiscalDelegate;
import com.sollenex.fund.commonlib.ui.index.component.GiftDelegate;
import com.sollenex.fund.commonlib.ui.index.component.HotbarDelegate;
import com.sollenex.fund.commonlib.ui.index.component.IndexHotEventComponent;
import com.sollenex.fund.commonlib.ui.index.component.IndexMarketComponent;
import com.sollenex.fund.commonlib.ui.index.component.IndexMfComponent;
import com.sollenex.fund.commonlib.ui.index.component.PopularityComponent;
import com.sollenex.fund.commonlib.ui.index.component.RelatedComponent;
import com.sollenex.fund.commonlib.ui.index.component.StarModule;
import com.sollenex.fund.commonlib.ui.index.component.SuperRankComponent;
import com.sollenex.fund.commonlib.ui.index.component.TailComponent;
import com.sollenex.fund.commonlib.ui.index.component.TopBannerComponent;
import com.sollenex.fund.commonlib.ui.index.component.TopicComponent;
import com.sollenex.fund.commonlib.ui.index.component.UserInfoCheckComponent;
import com.sollenex.fund.commonlib.ui.index.component.WarbandComponent;
import com.sollenex.fund.commonlib.ui.index.component.XjbComponent;
import com.sollenex.fund.commonlib.ui.index.component.ZsModule;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.optional.Optional;
import com.sollenex.fund.djbasiclib.utils.AssetUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscriber;

/**
 * 首页module显示逻辑
 */
public class HomePagePresenter extends MainPagesContract.Presenter {
    private final String tag = HomePagePresenter.class.getSimpleName();  //可以用于调试

    //需要判断是否为空
    private Map moduleCache = new LinkedHashMap();

    /**
     * Display order of module names. loadModuleOrder replaces the list object and handleModuleList
     * clears and refills it in place, so a reference held across those calls may point at a stale
     * or changed list.
     */
    public ArrayList<String> moduleOrder = new ArrayList<>();
    List<Object> cachedItems = new ArrayList<>();
    /**
     * Kept in a field, unlike the other subscribers, so loadMarket can see whether a quote request
     * is still subscribed before starting another.
     */
    private Subscriber quoteSubscriber;

    @Override
    public void loadModuleList() {
        // The whole module pipeline hangs off the config response: the order list, the cache
        // rebuild and the per-module loads all start from its handler.
        loadModuleConfig();  //获得module的列表
    }

    /**
     * 判断登录状态
     */
    @Override
    public void loadUnreadCount() {
        // The unread count is fetched only for logged-in users; otherwise nothing happens.
        if (LoginManager.getInstance().isLoggedIn()) {
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((JsonObject) o);
                }

                public void handleResult(JsonObject result) {
                    // A response without "result" counts as 0 unread.
                    int unreadCount = result.has("result") ? result.get("result").getAsInt() : 0;
                    getView().showUnreadCount(unreadCount);
                }
            };
            // The subscriber is handed to the view before the request starts; every request in
            // this class follows the same bind-then-fetch order.
            getView().bindSubscription(subscriber);
            FundHttpManager.getInstance().getPortfolioApi().fetchUnreadCount(subscriber);
        }
    }

    @Override
    public void reloadModule(String moduleName) {
        // Re-runs one module's loader through the same dispatch. For MODULE_MARKET nothing new
        // starts while the previous quote subscriber is still subscribed.
        loadModule(moduleName);
    }

    @Override
    public void openAccountSettings(WindowController windowController) {
        RouteManager.getInstance().openPageWithFlag(windowController, 3, null, false);
    }

    @Override
    public void openUrl(WindowController windowController, String url) {
        RouteManager.getInstance().openUrlSimple(windowController, url);
    }

    /**
     * Each key is passed to loadModule, so this method also starts the load for every module in
     * moduleOrder, in list order. The responses can arrive in any order. The logged text is space
     * separated with a trailing space, e.g. "MODULE_HOTBAR MODULE_MARKET ".
     */
    public void logModuleOrder() {
        String logOrder = "";
        for (String key : moduleOrder) {
            // Names with no case in loadModule's switch still appear in the log but start no
            // request.
            loadModule(key);

            logOrder = logOrder + key + " ";
        }
        Logger.log("首页改版", "线上顺序：" + logOrder);
    }

    /**
     * 按模块名加载对应模块数据
     * @param moduleName
     */
    @Override
    public void loadModule(String moduleName) {
        // buildIndexPath maps, for example, MODULE_STAR to "/index/module/star". It returns null
        // only for a null or empty name. Returning here also keeps a null name away from the
        // String switch, which would throw NullPointerException.
        String logUrl = buildIndexPath(moduleName);
        if (logUrl == null) {
            return;
        }

        // Matching is case-sensitive, so a lower-case or unlisted name falls through and starts
        // nothing. MODULE_BANNER, MODULE_TOPBANNER and MODULE_MARKET ignore the path and call
        // endpoints of their own.
        switch (moduleName) {
            case "MODULE_FISCAL":
                loadFiscal(logUrl, moduleName);
                break;
            case "MODULE_BANNER":
                loadBanner();
                break;
            case "MODULE_TOPBANNER":
                loadTopBanner();
                break;
            case "MODULE_TOPIC":
                loadTopic(logUrl, moduleName);
                break;
            case "MODULE_MARKET":
                loadMarket(moduleName);
                break;
            case "MODULE_ZS":
                loadZs(logUrl, moduleName);
                break;
            case "MODULE_STAR":
                loadStar(logUrl, moduleName);
                break;
            case "MODULE_HOTBAR":
                loadHotbar(logUrl, moduleName);
                break;
            case "MODULE_RELATED":
                loadRelated(logUrl, moduleName);
                break;
            case "MODULE_PLAN":
                loadPlan(logUrl, moduleName);
                break;
            case "MODULE_MF":
                loadMf(logUrl, moduleName);
                break;
            case "MODULE_BZB":
                loadBzb(logUrl, moduleName);
                break;
            case "MODULE_TAIL":
                loadTail(logUrl, moduleName);
                break;
            case "MODULE_USER_INFO_CHECK":
                // The user-info module has no loader of its own; loadUserInfoCheck runs its check
                // request.
                loadUserInfoCheck(moduleName);
                break;
            case "MODULE_XJB":
                loadXjb(logUrl, moduleName);
                break;
            case "MODULE_EVENT":
                loadEvent(logUrl, moduleName);
                break;
            case "MODULE_GIFT":
                loadGift(logUrl, moduleName);
                break;
            case "MODULE_WARBAND":
                loadWarband(logUrl, moduleName);
                break;
            case "MODULE_ACTIVITY":
                loadActivity(logUrl, moduleName);
                break;
            case "MODULE_POPULARITY":
                loadPopularity(logUrl, moduleName);
                break;

        }
    }

    private void loadFiscal(String pageUrl, String moduleName) {
        // The response is cached and shown as it is, with no emptiness check, unlike the two
        // banner loaders. onNext casts without checking, so a response of another type throws
        // ClassCastException inside the callback.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onLoaded((FiscalDelegate.FiscalModule) o);
            }


            public void onLoaded(FiscalDelegate.FiscalModule fiscalModule) {
                moduleCache.put(moduleName, fiscalModule);
                getView().showFiscal(fiscalModule);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getFiscalModule(pageUrl, subscriber);
    }

    /**
     * Calls a fixed banner endpoint, so no module path is needed.
     */
    private void loadBanner() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onLoaded((ArrayList<Banner>) o);
            }


            public void onLoaded(ArrayList<Banner> banners) {
                // A null or empty list leaves the previous cache entry and the current display
                // untouched. Only a non-empty list replaces them.
                if (banners != null && banners.size() > 0) {
                    BannerDelegate.BannerModule bannerModule = new BannerDelegate.BannerModule();
                    bannerModule.banners = banners;
                    // The literal key matches the name loadModule dispatched on, so
                    // buildModuleModels finds this model under MODULE_BANNER.
                    moduleCache.put("MODULE_BANNER", bannerModule);
                    getView().showBanner(bannerModule);
                }
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getBanners(subscriber);
    }

    /**
     * 首页顶部banner
     */
    private void loadTopBanner() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onLoaded((ArrayList<Banner>) o);
            }


            public void onLoaded(ArrayList<Banner> banners) {
                // Same non-empty rule as loadBanner. The top banner is cached under its own key,
                // so the two banner modules never overwrite each other.
                if (banners != null && banners.size() > 0) {
                    TopBannerComponent.BannerModule topBannerModule = new TopBannerComponent.BannerModule();
                    topBannerModule.banners = banners;
                    moduleCache.put("MODULE_TOPBANNER", topBannerModule);
                    getView().showTopBanner(topBannerModule);
                }
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getTopBanners(subscriber);
    }

    private void loadMarket(String moduleName) {
        // A new quote request starts only when there is no subscriber yet or the last one has
        // unsubscribed. A call while one is still subscribed returns without doing anything, so
        // repeated reloads never stack up parallel quote requests.
        if (quoteSubscriber == null || quoteSubscriber.isUnsubscribed()) {
            quoteSubscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    onLoaded((List<StockMarketItemRsp>) o);
                }

                public void onLoaded(List<StockMarketItemRsp> list) {
                    Logger.log("onNext quote");
                    // Each response gets a fresh model object. The list itself is stored by
                    // reference, not copied.
                    IndexMarketComponent.MarketModule marketModule = new IndexMarketComponent.MarketModule();
                    marketModule.marketItems = list;
                    // The market model is cached under its module name, "MODULE_MARKET", like the
                    // other modules.
                    moduleCache.put(moduleName, marketModule);
                    getView().showMarket(marketModule);
                }
            };

            getView().bindSubscription(quoteSubscriber);
            FundHttpManager.getInstance().getSnsApi().loadIndexQuote(quoteSubscriber);
        }
    }

    /**
     * Same pattern as loadFiscal: the path chooses the data, and the response is cached under
     * moduleName and shown with no checks.
     */
    private void loadZs(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onLoaded((ZsModule.ZsConfig) o);
            }


            public void onLoaded(ZsModule.ZsConfig zsModule) {
                moduleCache.put(moduleName, zsModule);
                getView().showZs(zsModule);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getZsModule(pageUrl, subscriber);
    }

    /**
     * Same fetch-cache-show pattern, using the star endpoint and showStar.
     */
    private void loadStar(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onLoaded((StarModule.StarConfig) o);
            }


            public void onLoaded(StarModule.StarConfig starModule) {
                moduleCache.put(moduleName, starModule);
                getView().showStar(starModule);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getStarModule(pageUrl, subscriber);
    }

    /**
     * The only loader here that calls onModuleLoadFinished on its error paths as well as after
     * success. On success the view gets showRelated first and then, at completion, the finish
     * call.
     */
    private void loadRelated(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onLoaded((RelatedComponent.RelatedModule) o);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                // super runs first, so the base class's own error handling happens before the view
                // is told loading ended.
                super.onHttpError(volleyError);
                getView().onModuleLoadFinished(moduleName);
            }

            @Override
            public void onRspError(int code, String messaging) {
                super.onRspError(code, messaging);
                getView().onModuleLoadFinished(moduleName);
            }

            // onModuleLoadFinished(moduleName) runs on normal completion and on both error paths, so the
            // module gets the call whether or not data arrived.
            @Override
            public void onCompleted() {
                super.onCompleted();
                getView().onModuleLoadFinished(moduleName);
            }

            public void onLoaded(RelatedComponent.RelatedModule relatedModule) {
                moduleCache.put(moduleName, relatedModule);
                getView().showRelated(relatedModule);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getRelatedModule(pageUrl, subscriber);
    }

    /**
     * Plan, gift, activity and warband results go through the generic showObjectWithTag, with the
     * module name as the tag, rather than a dedicated show method.
     */
    private void loadPlan(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            public void onNext(Object o) {
                onLoaded((IndexHotEventComponent.HotEventModule) o);
            }

            public void onLoaded(IndexHotEventComponent.HotEventModule planModule) {
                moduleCache.put(moduleName, planModule);
                getView().showObjectWithTag(planModule, moduleName);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getPlanModule(pageUrl, subscriber);
    }

    /**
     * Fetch-cache-show pattern with showMf; errors reach only the base HttpSubscriber handling.
     */
    private void loadMf(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            public void onNext(Object o) {
                onLoaded((IndexMfComponent.MfModule) o);
            }

            public void onLoaded(IndexMfComponent.MfModule mfModule) {
                moduleCache.put(moduleName, mfModule);
                getView().showMf(mfModule);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getMfModule(pageUrl, subscriber);
    }

    /**
     * Unlike loadRelated, onModuleLoadFinished fires only after a response arrives, right after
     * showSuperRank. A failed request never sends the finish call for this module.
     */
    private void loadBzb(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onLoaded((SuperRankComponent.SuperRankModule) o);
            }


            public void onLoaded(SuperRankComponent.SuperRankModule bzbModule) {

                moduleCache.put(moduleName, bzbModule);
                getView().showSuperRank(bzbModule);
                getView().onModuleLoadFinished(moduleName);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getBzbModule(pageUrl, subscriber);
    }

    private void loadPopularity(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onLoaded((PopularityComponent.PopularityModule) o);
            }


            public void onLoaded(PopularityComponent.PopularityModule popularityModule) {

                moduleCache.put(moduleName, popularityModule);
                // showPopularity runs before onModuleLoadFinished, so the view already has the
                // data when it is told the module finished. As with loadBzb, errors send no finish
                // call.
                getView().showPopularity(popularityModule);
                getView().onModuleLoadFinished(moduleName);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getPopularityModule(pageUrl, subscriber);
    }

    private void loadTail(String pageUrl, String moduleName) {
        TailComponent.TailModule tailModule = new TailComponent.TailModule();
    }

    /**
     * Whether this module appears at all is decided in handleModuleList, which sets the XJB
     * visibility from the server list. This loader only supplies its data.
     */
    private void loadXjb(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onLoaded((XjbComponent.XjbModule) o);
            }

            public void onLoaded(XjbComponent.XjbModule xjbModule) {
                moduleCache.put(moduleName, xjbModule);
                getView().showXjb(xjbModule);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getXjbModule(pageUrl, subscriber);
    }

    /**
     * Fetch-cache-show pattern with showEvent; no emptiness check on the response.
     */
    private void loadEvent(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            public void onNext(Object o) {
                onLoaded((EventModule.EventConfig) o);
            }

            public void onLoaded(EventModule.EventConfig eventModule) {
                moduleCache.put(moduleName, eventModule);
                getView().showEvent(eventModule);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getEventModule(pageUrl, subscriber);
    }

    private void loadTopic(String pageUrl, String moduleName) {
    }

    private void loadHotbar(String pageUrl, String moduleName) {
        // Builds five fixed entry points locally, makes no request and does not touch moduleCache.
        // This list is separate from the eight-entry model that buildModuleModels stores under
        // MODULE_HOTBAR.
        HotbarDelegate.HotbarModule hotbarModule = new HotbarDelegate.HotbarModule();

        hotbarModule.hotbars = new ArrayList<>();
        {
            // Each brace block scopes its own hotBar local, so every entry can reuse the same
            // variable name.
            Hotbar hotBar = new Hotbar();
            hotBar.name = Optional.of("现金宝");
            hotBar.linkUrl = Optional.of("https://portal.example/fund/000730");
            // imgUrl carries the drawable resource id as a decimal string, while icon holds the
            // drawable itself. Both refer to the same resource.
            hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_xjb + "");
            hotBar.icon = ResourceUtil.getDrawable(R.drawable.icon_home_enterpoint_xjb);
            hotbarModule.hotbars.add(hotBar);
        }

        {
            Hotbar hotBar = new Hotbar();
            hotBar.name = Optional.of("指数估值");
            hotBar.linkUrl = Optional.of("file:///android_asset/djmodule/value-center/index.html");
            hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_value + "");
            hotBar.icon = ResourceUtil.getDrawable(R.drawable.icon_home_enterpoint_value);
            hotbarModule.hotbars.add(hotBar);
        }

        {
            Hotbar hotBar = new Hotbar();
            // This entry's name comes from a string resource; the other four use literal text.
            hotBar.name = Optional.of(ResourceUtil.getString(R.string.index_mass));
            hotBar.linkUrl = Optional.of("https://portal.example/index-mass");
            hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_zhishujijie + "");
            hotBar.icon = ResourceUtil.getDrawable(R.drawable.icon_home_enterpoint_zhishujijie);
            hotbarModule.hotbars.add(hotBar);
        }

        {
            Hotbar hotBar = new Hotbar();
            hotBar.name = Optional.of("基金组合");
            hotBar.linkUrl = Optional.of("https://portal.example/activity/GroupBigV?channel=1100106158");
            hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_v + "");
            hotBar.icon = ResourceUtil.getDrawable(R.drawable.icon_home_enterpoint_v);
            hotbarModule.hotbars.add(hotBar);
        }

        {
            Hotbar hotBar = new Hotbar();
            hotBar.name = Optional.of("高端理财");
            hotBar.linkUrl = Optional.of("https://portal.example/private-rank?type=dj_android_gdcl");
            hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_pf + "");
            hotBar.icon = ResourceUtil.getDrawable(R.drawable.icon_home_enterpoint_pf);
            hotbarModule.hotbars.add(hotBar);
        }
        // Shown without caching. A later buildModuleModels pass puts its own hotbar model into the
        // cache regardless of this call.
        getView().showHotbar(hotbarModule);
    }

    /**
     * Fetch-cache-show pattern through showObjectWithTag; failures reach only the base class.
     */
    private void loadGift(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            public void onNext(Object o) {
                onLoaded((GiftDelegate.GiftModule) o);
            }

            public void onLoaded(GiftDelegate.GiftModule planModule) {
                moduleCache.put(moduleName, planModule);
                getView().showObjectWithTag(planModule, moduleName);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getGiftModule(pageUrl, subscriber);
    }

    /**
     * The only module loader that adds logging to both failure paths. On error it does not update
     * the view, so whatever was displayed stays.
     */
    private void loadActivity(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            public void onNext(Object o) {
                onLoaded((ActivityDelegate.ActivityModule) o);
            }

            public void onLoaded(ActivityDelegate.ActivityModule planModule) {
                moduleCache.put(moduleName, planModule);
                getView().showObjectWithTag(planModule, moduleName);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // toString gives the exception class name and its message, so the log keeps the
                // type even when the message is null.
                Logger.logError(e.toString());
            }


            @Override
            public void onRspError(int status, String messages) {
                super.onRspError(status, messages);
                Logger.logError(messages);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getActivityModule(pageUrl, subscriber);
    }

    /**
     * Warband data is cached and shown through the generic tagged show method, like plan, gift and
     * activity.
     */
    private void loadWarband(String pageUrl, String moduleName) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            public void onNext(Object o) {
                onLoaded((WarbandComponent.WarbandModule) o);
            }

            public void onLoaded(WarbandComponent.WarbandModule warbandModule) {
                moduleCache.put(moduleName, warbandModule);
                getView().showObjectWithTag(warbandModule, moduleName);
            }
        };

        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getWarbandModule(pageUrl, subscriber);
    }

    @Override
    public void loadUserInfoCheck(String moduleName) {

        // Every outcome shown here reaches the view. A failed request, or a response whose status
        // is true, calls showUserInfoCheckList(null). A false status calls
        // showUserInfoCheck(null).
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleUserInfo((CheckUserInfo) o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().showUserInfoCheckList(null);
            }

            @Override
            public void onRspError(int status, String messages) {
                super.onRspError(status, messages);
                getView().showUserInfoCheckList(null);
            }

            public void handleUserInfo(CheckUserInfo checkUserInfo) {
                if (!checkUserInfo.status) {
                    // Putting null keeps the key in the LinkedHashMap with a null value.
                    // buildModuleModels then sees get() return null and substitutes a new empty
                    // UserInfoCheckModule.
                    moduleCache.put(moduleName, null);
                    getView().showUserInfoCheck((UserInfoCheckComponent.UserInfoCheckModule) null);
                } else {
                    getView().showUserInfoCheckList(null);
                }

            }
        };
        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().checkUserInfo(subscriber); //用户信息确认
    }

    /**
     * 从本地保存的配置或默认配置加载module列表
     */
    @Override
    public void loadModuleOrder() {
        // A saved set is used only when it is non-null and non-empty; otherwise the names come
        // from the bundled asset.
        Set<String> savedConfig = UserSettings.getInstance().getIndexConfig();
        // A new list replaces the old one rather than clearing it, so references to the previous
        // list keep their old contents.
        moduleOrder = new ArrayList<>();
        if (savedConfig != null && savedConfig.size() > 0) {
            moduleOrder.addAll(savedConfig);
        } else {
            Set<String> defaultConfig = new LinkedHashSet<>();
            // The "index_config" asset is read as one string of comma-separated names. Each piece
            // goes through NumberFormatUtils.normalize, and the LinkedHashSet keeps the first
            // occurrence of a duplicate in file order.
            String[] names = AssetUtils.readString(getView().getContext().getApplicationContext(), "index_config")
                    .split(",");
            for (String name : names) {
                defaultConfig.add(NumberFormatUtils.normalize(name));
            }
            moduleOrder.addAll(defaultConfig);
            // Saving the asset-derived set makes the next call take the saved branch instead of
            // reading the asset again.
            UserSettings.getInstance().setIndexConfig(defaultConfig);
        }
        Logger.log("首页改版", "默认配置加载完毕 长度：" + moduleOrder.size());
        // 行情和热门入口固定在最前，尾部固定在最后
        moduleOrder.remove("MODULE_MARKET");
        moduleOrder.remove("MODULE_HOTBAR");
        moduleOrder.remove("MODULE_TAIL");
        moduleOrder.add(0, "MODULE_MARKET");
        moduleOrder.add(0, "MODULE_HOTBAR");
        moduleOrder.add(moduleOrder.size(), "MODULE_TAIL");
        // Must run after the order is final, because it walks moduleOrder to create one cache
        // entry per name.
        buildModuleModels();
    }

    /**
     * 根据moduleOrder构建各模块数据
     */
    private void buildModuleModels() {
        // Declared as the common base type, so every model class assigned below is an
        // IndexModuleBaseRsp subtype. Every branch assigns it, so it is never null when module_id
        // is written.
        IndexModuleBaseRsp moduleModel = null;
        for (String name : moduleOrder) {

            // Lookups use name.toUpperCase(), while module_id and the final put use name
            // unchanged. The two keys agree only for names already in upper case, as every name in
            // loadModuleConfig's default list is.
            switch (name.toUpperCase()) {

                case "MODULE_FISCAL":
                    // A cached non-null model is reused, so data from an earlier loader response
                    // survives a rebuild. Otherwise an empty placeholder of the same type takes
                    // its place.
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (FiscalDelegate.FiscalModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new FiscalDelegate.FiscalModule();
                    }
                    break;

                case "MODULE_TOPIC":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (TopicComponent.TopicModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new TopicComponent.TopicModule();
                    }
                    break;

                case "MODULE_RELATED":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (RelatedComponent.RelatedModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new RelatedComponent.RelatedModule();
                    }
                    break;
                case "MODULE_TAIL":
                    // The tail always gets a fresh model; any cached tail entry is replaced.
                    moduleModel = new TailComponent.TailModule();
                    break;
                case "MODULE_STAR":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (StarModule.StarConfig) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new StarModule.StarConfig();
                    }
                    break;
                case "MODULE_ZS":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (ZsModule.ZsConfig) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new ZsModule.ZsConfig();
                    }
                    break;

                case "MODULE_XJB":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (XjbComponent.XjbModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new XjbComponent.XjbModule();
                    }
                    break;

                case "MODULE_HOTBAR":
                    // The hotbar is rebuilt from a fixed list of eight entries on every pass and
                    // is never read from the cache. Unlike loadHotbar, these entries set imgUrl
                    // but leave icon unset.
                    HotbarDelegate.HotbarModule hotbarModule = new HotbarDelegate.HotbarModule();
                    moduleModel = hotbarModule;
                    hotbarModule.hotbars = new ArrayList<>();
                    {
                        Hotbar hotBar = new Hotbar();
                        hotBar.name = Optional.of("现金宝");
                        hotBar.linkUrl = Optional.of("https://portal.example/fund/000730");
                        hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_xjb + "");
                        hotbarModule.hotbars.add(hotBar);
                    }

                    {
                        Hotbar hotBar = new Hotbar();
                        hotBar.name = Optional.of("新发基金");
                        // appendQueryParam adds key_component_id with the value "5" to the topic
                        // link; the other links are used as written.
                        hotBar.linkUrl = Optional.of(NumberFormatUtils.appendQueryParam("https://portal.example/mk-topic/5971698", "key_component_id", "5"));
                        hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_new + "");
                        hotbarModule.hotbars.add(hotBar);
                    }

                    {
                        Hotbar hotBar = new Hotbar();
                        hotBar.name = Optional.of("一周热销");
                        hotBar.linkUrl = Optional.of("https://portal.example/sales-rank");
                        hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_hotsell + "");
                        hotbarModule.hotbars.add(hotBar);
                    }

                    {
                        Hotbar hotBar = new Hotbar();
                        hotBar.name = Optional.of("私募");
                        hotBar.linkUrl = Optional.of("https://portal.example/private-rank?type=dj_android_gdcl");
                        hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_pf + "");
                        hotbarModule.hotbars.add(hotBar);
                    }

                    {
                        Hotbar hotBar = new Hotbar();
                        hotBar.name = Optional.of("基金排行");
                        hotBar.linkUrl = Optional.of("https://portal.example/ranklist?type=yield");
                        hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_fund + "");
                        hotbarModule.hotbars.add(hotBar);
                    }


                    {
                        Hotbar hotBar = new Hotbar();
                        hotBar.name = Optional.of("指数排行");
                        hotBar.linkUrl = Optional.of("https://portal.example/ranklist?type=zsph");
                        hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_index + "");
                        hotbarModule.hotbars.add(hotBar);
                    }

                    {
                        Hotbar hotBar = new Hotbar();
                        hotBar.name = Optional.of("定投排行");
                        hotBar.linkUrl = Optional.of("https://portal.example/ranklist?type=aip");
                        hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_aip + "");
                        hotbarModule.hotbars.add(hotBar);
                    }

                    {
                        Hotbar hotBar = new Hotbar();
                        hotBar.name = Optional.of("估值排行");
                        hotBar.linkUrl = Optional.of("file:///android_asset/djmodule/value-center/index.html");
                        hotBar.imgUrl = Optional.of(R.drawable.icon_home_enterpoint_value + "");
                        hotbarModule.hotbars.add(hotBar);
                    }

                    break;

                case "MODULE_MF":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (IndexMfComponent.MfModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new IndexMfComponent.MfModule();
                    }
                    break;

                case "MODULE_BANNER":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        BannerDelegate.BannerModule bannerModule = (BannerDelegate.BannerModule) moduleCache.get(name.toUpperCase());
                        moduleModel = bannerModule;
                    } else {
                        moduleModel = new BannerDelegate.BannerModule();
                    }

                    break;

                case "MODULE_TOPBANNER":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        TopBannerComponent.BannerModule topBannerModule = (TopBannerComponent.BannerModule) moduleCache.get(name.toUpperCase());
                        moduleModel = topBannerModule;
                    } else {
                        moduleModel = new TopBannerComponent.BannerModule();
                    }
                    break;

                case "MODULE_PLAN":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (IndexHotEventComponent.HotEventModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new IndexHotEventComponent.HotEventModule();
                    }
                    break;

                case "MODULE_MARKET":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (IndexMarketComponent.MarketModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new IndexMarketComponent.MarketModule();
                    }
                    break;

                case "MODULE_GIFT":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (GiftDelegate.GiftModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new GiftDelegate.GiftModule();
                    }
                    break;

                case "MODULE_EVENT":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (EventModule.EventConfig) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new EventModule.EventConfig();
                    }
                    break;

                case "MODULE_USER_INFO_CHECK":
                    // Because loadUserInfoCheck may store null under this key, that case lands in
                    // the else branch and gets a new empty module.
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (UserInfoCheckComponent.UserInfoCheckModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new UserInfoCheckComponent.UserInfoCheckModule();
                    }
                    break;

                case "MODULE_BZB":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (SuperRankComponent.SuperRankModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new SuperRankComponent.SuperRankModule();
                    }
                    break;

                case "MODULE_ACTIVITY":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (ActivityDelegate.ActivityModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new ActivityDelegate.ActivityModule();
                    }
                    break;

                case "MODULE_WARBAND":
                    if (moduleCache.get(name.toUpperCase()) != null) {
                        moduleModel = (WarbandComponent.WarbandModule) moduleCache.get(name.toUpperCase());
                    } else {
                        moduleModel = new WarbandComponent.WarbandModule();
                    }
                    break;
                default:
                    // Any name without a case, MODULE_POPULARITY included, gets a plain
                    // IndexModuleBaseRsp, which replaces whatever model was cached under that
                    // name.
                    moduleModel = new IndexModuleBaseRsp();
                    break;
            }

            // Every entry, reused or new, gets module_id set to its name and is written back.
            // After the loop each name in moduleOrder has a non-null cache entry.
            moduleModel.module_id = name;
            moduleCache.put(name, moduleModel);
        }

    }

    /**
     * 获得module的列表，名称,放到moduleOrder里面
     */
    public void loadModuleConfig() {
        // The success path and both error paths end in refreshModules. On failure the cache is
        // first rebuilt from the current moduleOrder and a network error is shown.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleModuleList((List<String>) o);
            }

            @Override
            public void onCompleted() {
                getView().refreshModules();
            }

            @Override
            public void onRspError(int status, String messages) {
                super.onRspError(status, messages);
                // Builds from whatever moduleOrder holds at this point, such as the list
                // loadModuleOrder produced earlier, or an empty list if nothing filled it.
                buildModuleModels();
                getView().showNetworkError();
                getView().refreshModules();
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                buildModuleModels();
                getView().showNetworkError();
                getView().refreshModules();
            }

            public void handleModuleList(List<String> moduleList) {
                // A null list leaves moduleOrder and the cache exactly as they were.
                if (moduleList == null) {
                    return;
                }

                // The server list does not choose the base modules. moduleOrder is reset to this
                // fixed fourteen-name order every time; the server list only decides the branch
                // below and which optional modules are appended.
                moduleOrder.clear();
                // default module list
                moduleOrder.add("MODULE_USER_INFO_CHECK");
                moduleOrder.add("MODULE_HOTBAR");
                moduleOrder.add("MODULE_MARKET");
                moduleOrder.add("MODULE_EVENT");
                moduleOrder.add("MODULE_MF");
                moduleOrder.add("MODULE_BZB");
                moduleOrder.add("MODULE_FISCAL");
                moduleOrder.add("MODULE_BANNER");
                moduleOrder.add("MODULE_TOPBANNER");
                moduleOrder.add("MODULE_ZS");
                moduleOrder.add("MODULE_STAR");
                moduleOrder.add("MODULE_RELATED");
                moduleOrder.add("MODULE_POPULARITY");
                moduleOrder.add("MODULE_TAIL");

                // After the fourteen adds, moduleOrder is non-null and non-empty. This branch is
                // therefore taken exactly when the server list equals the default list: the same
                // names in the same order.
                if (moduleOrder != null && moduleOrder.size() != 0 && moduleList.equals(moduleOrder)) {
                    // Only this branch rebuilds the cache. The else branch loads the modules
                    // without calling buildModuleModels and instead saves the order for
                    // loadModuleOrder.
                    buildModuleModels();
                    //  log 模块排布
                    logModuleOrder();
                } else {                                                                                   //服务器返回的modulelist。除此之外还又默认的modulelist.
                    // Only four optional names are taken from the server list, each appended after
                    // MODULE_TAIL in the order they appear; any other name is ignored. A name
                    // repeated in the server list is appended once per occurrence. Example:
                    // [MODULE_XJB, MODULE_GIFT] yields the fourteen defaults followed by
                    // MODULE_XJB, MODULE_GIFT.
                    for (String moduleId : moduleList) {
                        if (moduleId.equals("MODULE_GIFT")) {
                            moduleOrder.add("MODULE_GIFT");
                        }
                        if (moduleId.equals("MODULE_ACTIVITY")) {
                            moduleOrder.add("MODULE_ACTIVITY");
                        }
                        if (moduleId.equals("MODULE_XJB")) {
                            moduleOrder.add("MODULE_XJB");
                        }

                        if (moduleId.equals("MODULE_WARBAND")) {
                            moduleOrder.add("MODULE_WARBAND");
                        }
                    }

                    // The XJB visibility is set only in this branch. When the server list matches
                    // the default exactly, it is left as it was.
                    getView().setXjbVisibility(moduleOrder.contains("MODULE_XJB") ? View.VISIBLE : View.GONE);
                    //  log 模块排布
                    logModuleOrder();
                    // The LinkedHashSet keeps the final order while dropping duplicates;
                    // loadModuleOrder reads this set back.
                    Set<String> moduleListSet = new LinkedHashSet<>();
                    moduleListSet.addAll(moduleOrder);
                    UserSettings.getInstance().setIndexConfig(moduleListSet);
                }
            }
        };
        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getIndexConfig(subscriber);
    }

    @Override
    public void checkForNewVersion() {
        // Only a non-null response with hasNewVersion set reaches the view, and here getView() is
        // checked for null before use. Completion and error callbacks add nothing beyond the base
        // class.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleVersion((NewVersionRsp) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onRspError(int status, String messages) {
                super.onRspError(status, messages);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
            }

            public void handleVersion(NewVersionRsp version) {
                // The success log is written before the null check, so it appears even for an
                // empty response.
                Logger.log("version check succ");
                if (version == null) {
                    return;
                }
                if (version.hasNewVersion && getView() != null) {
                    getView().showNewVersion(version);
                }
            }
        };
        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().checkNewVersion(subscriber);
    }


    @Override
    public void loadPrivacyPolicy() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onRspError(int status, String messages) {
                super.onRspError(status, messages);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
            }

            public void handleResult(String version) {
                // The flag is cleared on any delivered response, a null one included, because it
                // is set before the null check. A failed request leaves the flag as it was, since
                // the error overrides only call super.
                AppPreferences.getInstance().setFirstShowPrivate(false);
                if (version == null) {
                    return;
                }

            }
        };
        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getPrivacyPolicy(subscriber);
    }

    /**
     * Only the first tip of a non-empty list is shown. A null or empty list leaves the view
     * unchanged.
     */
    @Override
    public void loadHotSaleTips() {        /**
         * 热门基金
         */
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {

                handleTips((List<HotSaleTipsRsp>) o);
            }

            public void handleTips(List<HotSaleTipsRsp> message) {
                if (message == null || message.size() == 0) {
                    return;
                }
                getView().showHotSaleTips(message.get(0));
            }
        };
        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getAccountApi().getHotSaleTips(subscriber);
    }

    @Override
    public void loadOpenInfo() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleOpenInfo((ArrayList<OpenInfo>) o);
            }

            // Requires the attached view to implement MainPagesContract.View2. Any other view
            // makes this cast throw ClassCastException inside the callback.
            public void handleOpenInfo(ArrayList<OpenInfo> openInfos) {
                ((MainPagesContract.View2) HomePagePresenter.this.getView()).showOpenInfo(openInfos);
            }

        };
        getView().bindSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchOpenReminders(subscriber);    //openInfoList
    }


    /**
     * 将模块名转换为index路径
     *
     * @param moduleName 模块名词，用下划线隔开
     * @return 模块名词作为路径
     */
    private String buildIndexPath(String moduleName) {
        // A null or empty name yields null, which loadModule treats as "do nothing".
        if (moduleName == null || moduleName.length() == 0) {
            return null;
        }

        // The newline replacement and trim apply only to the module part, before the prefix is
        // joined, so inner spaces survive and only leading or trailing whitespace is stripped.
        return "/index/" + moduleName.replace("_", "/").toLowerCase().replace('\n', ' ').trim();
    }

}
