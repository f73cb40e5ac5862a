/*
 * Declares the contract for the main page. View2 is a display interface, and Presenter is an
 * abstract class bound to View2 through BasePresenter's type parameter. View2's show methods each
 * take one model type from a UI component class, and several also take a String type. Presenter's
 * actions take a module name string, and the view reports completion with that same kind of string
 * in onModuleLoadFinished. Both sides therefore agree on modules only by name.
 */
package com.sollenex.fund.commonlib.mainpages.contract;

import android.content.Context;

import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.OpenInfo;
import com.sollenex.fund.commonlib.model.appconf.HotSaleTipsRsp;
import com.sollenex.fund.commonlib.model.appconf.NewVersionRsp;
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

import java.util.ArrayList;

import rx.Subscriber;

public interface MainPagesContract {
    /**
     * Adds to BaseView2 one show method per page section, plus loading, error, unread-count and
     * refresh callbacks.
     */
    interface View2 extends BaseView2 {
        void showLoading();

        /**
         * Takes an int visibility rather than a model, so the presenter decides whether the
         * section shows at all.
         */
        void setXjbVisibility(int visibility);

        void showHotSaleTips(HotSaleTipsRsp hotSaleTipsRsp);

        void showNewVersion(NewVersionRsp newVersionRsp);

        void showBanner(BannerDelegate.BannerModule module);

        void showHotbar(HotbarDelegate.HotbarModule hotbarModule);

        /**
         * Like showGift and showWarband, this also takes a type string along with the module
         * model.
         */
        void showActivity(ActivityDelegate.ActivityModule activityModule,String type);

        void showFiscal(FiscalDelegate.FiscalModule module);

        void showGift(GiftDelegate.GiftModule module,String type);

        void showEvent(EventModule.EventConfig config);

        void showStar(StarModule.StarConfig config);

        void showZs(ZsModule.ZsConfig zsConfig);

        void showMf(IndexMfComponent.MfModule mfModule);

        void showMarket(IndexMarketComponent.MarketModule marketModule);

        void showPopularity(PopularityComponent.PopularityModule module);

        void showRelated(RelatedComponent.RelatedModule module);

        void showSuperRank(SuperRankComponent.SuperRankModule module);

        void showTopBanner(TopBannerComponent.BannerModule module);

        void showUserInfoCheck(UserInfoCheckComponent.UserInfoCheckModule module);

        void showWarband(WarbandComponent.WarbandModule info,String type);

        void showXjb(XjbComponent.XjbModule m);

        /**
         * Untyped fallback: the caller passes any Object, and the String type tells the receiver
         * what it holds.
         */
        void showObjectWithTag(Object load, String type);

        /**
         * moduleName is the same kind of name string that the Presenter's module methods take.
         */
        void onModuleLoadFinished(String moduleName);

        /**
         * Receives the whole list of OpenInfo entries in one call.
         */
        void showOpenInfo(ArrayList<OpenInfo> openInfos);

        /**
         * Takes a raw rx Subscriber, so the view side can hold subscriptions started for it.
         */
        void bindSubscription(Subscriber subscriber);

        void showUnreadCount(int count);

        /**
         * Takes the same UserInfoCheckModule type as showUserInfoCheck.
         */
        void showUserInfoCheckList(UserInfoCheckComponent.UserInfoCheckModule m);

        void showNetworkError();

        /** The module list was (re)loaded: the module views are current. */
        void refreshModules();

        /**
         * Gives the presenter side an Android Context through the view.
         */
        Context getContext();
    }
    /**
     * Abstract presenter typed on View2 through BasePresenter, so its results are expected to go
     * back through View2's methods.
     */
    abstract class Presenter extends BasePresenter<View2> {
        public abstract void loadModuleList();

        /**
         * This method and openUrl both need the caller's WindowController to act.
         */
        public abstract void openAccountSettings(WindowController windowController);

        public abstract void openUrl(WindowController windowController, String url);

        /**
         * The module actions below identify a module only by its name string.
         */
        public abstract void reloadModule(String moduleName);

        /**
         * Declared without arguments, so any count has to come back through the view, for example
         * via showUnreadCount.
         */
        public abstract void loadUnreadCount();

        /**
         * Takes a module name, like loadModule and reloadModule.
         */
        public abstract void loadUserInfoCheck(String moduleName);

        public abstract void loadModule(String moduleName);

        /**
         * Separate from loadModuleList, though both concern the set of modules.
         */
        public abstract void loadModuleOrder();

        public abstract void loadHotSaleTips();

        public abstract void loadOpenInfo();

        /**
         * Declares no return value, so any result such as NewVersionRsp has to reach the view
         * through showNewVersion.
         */
        public abstract void checkForNewVersion();

        public abstract void loadPrivacyPolicy();

    }
}
