/*
 * Gathers one module object per home-page section into a single holder, each typed by a class
 * nested in a UI component, module or delegate class. All fields start null and the class has no
 * logic, so every reader must allow for a missing section.
 */
package com.sollenex.fund.commonlib.model;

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
import com.sollenex.fund.commonlib.ui.index.component.XjbComponent;
import com.sollenex.fund.commonlib.ui.index.component.ZsModule;

public class IndexCache {
    public BannerDelegate.BannerModule module_banner;
    public HotbarDelegate.HotbarModule module_hotbar;
    public TopicComponent.TopicModule module_topic;
    public UserInfoCheckComponent.UserInfoCheckModule module_user_info_check;
    public GiftDelegate.GiftModule module_gift;
    public FiscalDelegate.FiscalModule module_fiscal;
    /**
     * Here the field name does not follow its type's enclosing class name, as also with
     * module_plan below, so match these fields by type and not by name.
     */
    public SuperRankComponent.SuperRankModule module_bzb;
    public XjbComponent.XjbModule module_xjb;
    public IndexMarketComponent.MarketModule module_market;
    public IndexHotEventComponent.HotEventModule module_plan;
    public ZsModule.ZsConfig module_zs;
    public StarModule.StarConfig module_star;
    public EventModule.EventConfig module_event;
    public PopularityComponent.PopularityModule module_popularity;
    public TailComponent.TailModule module_tail;
    public IndexMfComponent.MfModule module_mf;
    /**
     * A different BannerModule class from the one in module_banner; the two are told apart only by
     * their enclosing classes.
     */
    public TopBannerComponent.BannerModule module_topbanner;
    public RelatedComponent.RelatedModule module_related;
    public ActivityDelegate.ActivityModule module_activity;
}
