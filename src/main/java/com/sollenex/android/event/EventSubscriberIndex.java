/*
 * Maps each subscribing class in the app to the event-handling methods that greenrobot EventBus
 * should call on its instances. The static block fills one shared map once, when the class loads,
 * through putSubscriberInfo. After that, getSubscriberInfo only reads the map. Each entry names a
 * method by string, gives the single event type it takes and its thread mode, and marks some
 * methods sticky. When EventBus builds a method from an entry, it looks the method up by that name
 * and parameter type. Renaming a handler or changing its parameter therefore needs the matching
 * string or class here changed too.
 */
package com.sollenex.android.event;

import com.sollenex.android.base.event.AppBackgroundEvent;
import com.sollenex.android.base.event.AppForegroundEvent;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.search.SearchDefaultFragment;
import com.sollenex.android.common.search.marker.SearchMarker;
import com.sollenex.android.common.setting.ThemeSettingActivity;
import com.sollenex.android.common.widget.MainTabHost;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.draftbox.event.DraftDeleteEvent;
import com.sollenex.android.community.draftbox.event.DraftSaveSuccessEvent;
import com.sollenex.android.community.draftbox.view.DraftBoxActivity;
import com.sollenex.android.community.editor.rich.RichTextActivity;
import com.sollenex.android.community.event.CommentEditSuccess;
import com.sollenex.android.community.event.EditorialEvent;
import com.sollenex.android.community.event.StatusEditSuccess;
import com.sollenex.android.community.home.HomeFragment;
import com.sollenex.android.community.home.event.ClickEvent;
import com.sollenex.android.community.home.event.DismissEvent;
import com.sollenex.android.community.home.event.ErrorEvent;
import com.sollenex.android.community.home.event.FollowUserEvent;
import com.sollenex.android.community.home.event.PositionEvent;
import com.sollenex.android.community.home.event.RefreshEvent;
import com.sollenex.android.community.home.event.ScrollEvent;
import com.sollenex.android.community.home.event.ShowEvent;
import com.sollenex.android.community.home.event.UserGroupEvent;
import com.sollenex.android.community.home.follow.FollowTabSubscriber;
import com.sollenex.android.community.home.hot.HotTimelineFragment;
import com.sollenex.android.community.home.hot.view.HotCreatorView;
import com.sollenex.android.community.home.recommend.RecommendFragment;
import com.sollenex.android.community.my.MyHomeFragment;
import com.sollenex.android.community.my.model.HeaderConstants;
import com.sollenex.android.community.my.model.UserHolder;
import com.sollenex.android.community.my.subfragment.MyTimelineFragment;
import com.sollenex.android.community.status.comment.CommentListFragment;
import com.sollenex.android.community.status.commentdetail.CommentDetailDialogActivity;
import com.sollenex.android.community.timeline.event.AdCloseEvent;
import com.sollenex.android.community.timeline.event.AdPullDownChangedEvent;
import com.sollenex.android.community.timeline.event.AdShowEvent;
import com.sollenex.android.community.timeline.event.CommentEvent;
import com.sollenex.android.community.timeline.event.CommentPositionEvent;
import com.sollenex.android.community.timeline.event.EmptyEvent;
import com.sollenex.android.community.timeline.event.FollowStateEvent;
import com.sollenex.android.community.timeline.event.HomeTabSwitchEvent;
import com.sollenex.android.community.timeline.event.NewUserCloseEvent;
import com.sollenex.android.community.timeline.event.RecommendPersonCloseEvent;
import com.sollenex.android.community.timeline.event.RecommendStatusIdsEvent;
import com.sollenex.android.community.timeline.event.StatusDataEvent;
import com.sollenex.android.community.timeline.event.StatusEvent;
import com.sollenex.android.community.timeline.event.StatusItemEvent;
import com.sollenex.android.community.timeline.event.StatusActionEvent;
import com.sollenex.android.community.timeline.event.StatusOffsetEvent;
import com.sollenex.android.community.timeline.event.StatusPositionEvent;
import com.sollenex.android.community.timeline.TimelineEventHandler;
import com.sollenex.android.community.timeline.provider.RecommendUserProvider;
import com.sollenex.android.live.biz.home.LivePlayActivity;
import com.sollenex.android.live.biz.model.LiveMessage2;
import com.sollenex.android.live.superplayer.SuperPlayerView;
import com.sollenex.android.stock.StockTradeMenuController;
import com.sollenex.android.stock.privatedetail.PrivateDetailActivity;
import com.sollenex.android.stock.privatedetail.feed.StockStatusFragment;
import com.sollenex.android.stock.stockdetail.tabs.NoticeTabFragment;
import com.sollenex.android.stock.stockdetail.hotstatus.StockStatusItemFragment;
import com.sollenex.android.stockmodule.symbol.SymbolHolder;
import com.sollenex.android.trade.GotoNativeBrokerEvent;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.TradeAccountExpiry;
import com.sollenex.android.trade.TradeAccountExpiryItem;
import com.sollenex.android.trade.fragment.OrderLiteFragment;
import com.sollenex.android.trade.fragment.XYOrderLiteFragment;
import com.sollenex.android.trade.TradeModels.TradeItem;
import com.sollenex.gear.common.event.EventTag;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.xueying.trade.ValueContainer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * As a SubscriberInfoIndex, an instance of this class can be added to an EventBus builder. The bus
 * then calls getSubscriberInfo with the class of an object being registered, instead of scanning
 * that class for annotated methods itself.
 */
public class EventSubscriberIndex implements org.greenrobot.eventbus.meta.SubscriberInfoIndex {
    /**
     * Keys are exact subscriber classes. Every put happens inside the static initializer, which
     * finishes before any caller can reach getSubscriberInfo, so later access only reads. A second
     * put for the same class would replace the first entry, but each of the thirty classes below
     * is put once.
     */
    private static final Map<Class<?>, org.greenrobot.eventbus.meta.SubscriberInfo> subscriberInfoMap = new HashMap();

    static {
        // Entries ending in "0, true" use priority 0 and sticky delivery. On registration the
        // handler at once gets the last event of that type sent with postSticky, then later posts
        // as usual. Five of these nine methods are sticky. itemChangedEvent, statusEditSuccess,
        // commentEditSuccess and followStateChanged see only events posted after registration.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(TimelineEventHandler.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onStatusChangedEvent", StatusItemEvent.class, ThreadMode.MAIN, 0, true), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("deleteStatus", StatusEvent.class, ThreadMode.MAIN, 0, true), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("changeCubeFollowState", FollowStateEvent.class, ThreadMode.MAIN, 0, true), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("showRemoveRecommendDialogEvent", EmptyEvent.class, ThreadMode.MAIN, 0, true), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("itemChangedEvent", StatusPositionEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("statusEditSuccess", StatusEditSuccess.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("commentEditSuccess", CommentEditSuccess.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("colorChangeEvent", EventTag.class, ThreadMode.MAIN, 0, true), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("followStateChanged", FollowUserEvent.class, ThreadMode.MAIN)}));
        // DraftDeleteEvent also reaches RichTextActivity, and DraftSaveSuccessEvent also reaches
        // MainActivity. One post of either runs this activity's handler and the other class's
        // handler for each registered instance.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(DraftBoxActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDraftDelete", DraftDeleteEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDraftSaveSuccess", DraftSaveSuccessEvent.class, ThreadMode.MAIN)}));
        // ClickEvent is also taken by FollowTabSubscriber and RecommendFragment, each under the
        // same name onHomeTabIconResetEvent. Delivery goes by event type, not method name, so one
        // ClickEvent reaches every registered instance of all three.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(HotTimelineFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onHomeTabIconResetEvent", ClickEvent.class, ThreadMode.MAIN)}));
        // No thread mode is given, so this constructor uses ThreadMode.POSTING and priority 0.
        // onOrderStatusChanged runs on whatever thread posts the IntStringPair, which may not be
        // the main thread.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(XYOrderLiteFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onOrderStatusChanged", ValueContainer.IntStringPair.class)}));
        // MAIN means a post made on the Android main thread calls the handler directly. A post
        // from another thread is queued to run on the main thread. None of ScrollEvent,
        // DismissEvent or ErrorEvent has another subscriber in this table.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(HomeFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("homeTabDynamicPageChanged", ScrollEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("loadHotLiveStatus", DismissEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onPostStatusFailEvent", ErrorEvent.class, ThreadMode.MAIN)}));
        // The event type is String. Every String posted to the bus while this activity is
        // registered reaches refreshComplete, whatever the poster meant it for.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(SimulationOrderActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("refreshComplete", String.class, ThreadMode.MAIN)}));
        // Tab-host handlers: RefreshEvent and HomeTabSwitchEvent are taken only here, so a post of
        // either reaches only registered MainTabHost instances.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MainTabHost.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onHomeTabIconChangeEvent", RefreshEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onHomeTabSwitch", HomeTabSwitchEvent.class, ThreadMode.MAIN)}));
        // onExpandStatusEvent receives any posted SymbolHolder, on the main thread.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(PrivateDetailActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onExpandStatusEvent", SymbolHolder.class, ThreadMode.MAIN)}));
        // FollowUserEvent has four subscribers here: this updateFollowUser, and followStateChanged
        // in TimelineEventHandler, RecommendUserProvider and HotCreatorView. One post updates all
        // that are registered.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(UserProfileActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("updateFollowUser", FollowUserEvent.class, ThreadMode.MAIN)}));
        // All four event types are shared. AdShowEvent and AdCloseEvent also go to
        // FollowTabSubscriber and RecommendFragment. StatusOffsetEvent and RecommendStatusIdsEvent
        // also go to RecommendFragment and StockStatusFragment, whose methods have different names
        // but receive the same posts.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(StockStatusItemFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAdShowEvent", AdShowEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAdCloseEvent", AdCloseEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMyFeedBackEvent", StatusOffsetEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRecFeedBackCompleteEvent", RecommendStatusIdsEvent.class, ThreadMode.MAIN)}));
        // This is POSTING like the entry above.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(OrderLiteFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onOrderStatusChanged", TradeItem.class)}));
        // This has the same method name and TradeItem type as OrderLiteFragment, also with the
        // default POSTING mode. A TradeItem post runs both handlers, if both are registered, on
        // the posting thread.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(OrderFullActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onOrderStatusChanged", TradeItem.class)}));
        // AppBackgroundEvent is also taken by RecommendFragment and LivePlayActivity. One post of it
        // fans out to every registered instance of these classes. AppForegroundEvent works the same way
        // for the foreground handlers.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(FollowTabSubscriber.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onHomeTabIconResetEvent", ClickEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("changeUserGroup", UserGroupEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAdShowEvent", AdShowEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAdCloseEvent", AdCloseEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onPostStatusSuccessEvent", ShowEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onPullDownAdChangedEvent", AdPullDownChangedEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAppEnterBackgroundEvent", AppBackgroundEvent.class, ThreadMode.MAIN)}));
        // Gets FollowUserEvent on the main thread, beside the other FollowUserEvent subscribers.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(RecommendUserProvider.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("followStateChanged", FollowUserEvent.class, ThreadMode.MAIN)}));
        // This entry lists eleven methods, the most of any here, and none is sticky. An
        // AppForegroundEvent or AppBackgroundEvent posted before this fragment registers is never
        // replayed to it. Its feedback and ad handlers share types with StockStatusItemFragment
        // and StockStatusFragment.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(RecommendFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRecommendBannerAdShow", EditorialEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onFeedBackEvent", StatusOffsetEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onFeedBackCompleteEvent", RecommendStatusIdsEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAdCloseEvent", AdCloseEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAdShowEvent", AdShowEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onHomeTabIconResetEvent", ClickEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRemoveRecommendEvent", PositionEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAppEnterForegroundEvent", AppForegroundEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAppEnterBackgroundEvent", AppBackgroundEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onNewUserCloseEvent", NewUserCloseEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRecommendPersonCloseEvent", RecommendPersonCloseEvent.class, ThreadMode.MAIN)}));
        // onSearchBannerChanged receives each posted SearchMarker, run on the main thread.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(SearchDefaultFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSearchBannerChanged", SearchMarker.class, ThreadMode.MAIN)}));
        // StatusEditSuccess also reaches TimelineEventHandler.statusEditSuccess. Neither is
        // sticky, so only a detail screen registered at post time sees the edit.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(StatusDetailActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onStatusEditSuccess", StatusEditSuccess.class, ThreadMode.MAIN)}));
        // LiveMessage2 posts may come from any thread. MAIN mode moves onHandleOPMessage onto the
        // main thread, where the view can be touched.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(SuperPlayerView.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onHandleOPMessage", LiveMessage2.class, ThreadMode.MAIN)}));
        // This takes both app lifecycle events. A background post and a later foreground post are
        // handled in the order they are posted, each on the main thread.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(LivePlayActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAppEnterBackgroundEvent", AppBackgroundEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAppEnterForegroundEvent", AppForegroundEvent.class, ThreadMode.MAIN)}));
        // All three methods leave out the thread mode, so they get POSTING and run on the poster's
        // thread. TradeAccountExpiryItem and TradeAccountExpiry are listed as separate types for
        // separate handlers.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(StockTradeMenuController.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onGotoNativeBroker", GotoNativeBrokerEvent.class), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSwitchToXYAccountEvent", TradeAccountExpiryItem.class), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSwitchToHSAccountEvent", TradeAccountExpiry.class)}));
        // onTimelineActionEvent gets StatusActionEvent, and this is its only subscriber here.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(NoticeTabFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onTimelineActionEvent", StatusActionEvent.class, ThreadMode.MAIN)}));
        // As with the other FollowUserEvent handlers, this view gets the event only while it is
        // registered with the bus.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(HotCreatorView.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("followStateChanged", FollowUserEvent.class, ThreadMode.MAIN)}));
        // onStatusEditSuccess here takes CommentEditSuccess, not StatusEditSuccess. The string and
        // the class must both match the real method, as in CommentDetailDialogActivity.
        // CommentEditSuccess also reaches TimelineEventHandler.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(CommentListFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAdCommentShowEvent", CommentPositionEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onStatusEditSuccess", CommentEditSuccess.class, ThreadMode.MAIN)}));
        // onUpdateUserEvent is sticky: a UserHolder sent with postSticky before this fragment
        // registers is delivered on registration. onUpdateQuotationEvent is not sticky and waits
        // for the next HeaderConstants post.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MyHomeFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUpdateUserEvent", UserHolder.class, ThreadMode.MAIN, 0, true), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUpdateQuotationEvent", HeaderConstants.class, ThreadMode.MAIN)}));
        // Uses the same method name and type as CommentListFragment, so one CommentEditSuccess
        // post reaches both when both are registered.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(CommentDetailDialogActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onStatusEditSuccess", CommentEditSuccess.class, ThreadMode.MAIN)}));
        // AppForegroundEvent subscribers here are this activity, RecommendFragment,
        // LivePlayActivity and ThemeSettingActivity. DraftSaveSuccessEvent is shared with
        // DraftBoxActivity.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MainActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAppEnterForegroundEvent", AppForegroundEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDraftSaveSuccessEvent", DraftSaveSuccessEvent.class, ThreadMode.MAIN)}));
        // Both dislike handlers are sticky and onStatusChangedEvent is not. So on registration
        // this fragment can replay the last sticky StatusDataEvent and CommentEvent, but not a
        // StatusItemEvent.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MyTimelineFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onStatusDislikeEvent", StatusDataEvent.class, ThreadMode.MAIN, 0, true), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCommentDislikeEvent", CommentEvent.class, ThreadMode.MAIN, 0, true), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onStatusChangedEvent", StatusItemEvent.class, ThreadMode.MAIN)}));
        // This has the same two feedback types as StockStatusItemFragment, with the same method
        // names, plus RecommendFragment's differently named handlers.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(StockStatusFragment.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMyFeedBackEvent", StatusOffsetEvent.class, ThreadMode.MAIN), new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRecFeedBackCompleteEvent", RecommendStatusIdsEvent.class, ThreadMode.MAIN)}));
        // onDraftDeleteEvent shares DraftDeleteEvent with DraftBoxActivity.onDraftDelete.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(RichTextActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDraftDeleteEvent", DraftDeleteEvent.class, ThreadMode.MAIN)}));
        // This is the last entry. The class takes AppForegroundEvent only, with no background
        // handler, and each entry in this block passes true as the superclass-check flag.
        putSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(ThemeSettingActivity.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAppEnterForegroundEvent", AppForegroundEvent.class, ThreadMode.MAIN)}));
    }

    /**
     * This is called only from the static block. The key comes from the info object itself, so an
     * entry cannot be filed under a class other than the one it describes.
     */
    private static void putSubscriberInfo(org.greenrobot.eventbus.meta.SubscriberInfo subscriberInfo) {
        subscriberInfoMap.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    /**
     * The lookup matches the exact class given. A class that is not listed, including a subclass
     * of a listed class, gets null from this index.
     */
    @Override // org.greenrobot.eventbus.meta.SubscriberInfoIndex
    public org.greenrobot.eventbus.meta.SubscriberInfo getSubscriberInfo(Class<?> cls) {
        // HashMap.get returns null for a class with no entry, so no exception comes from here for
        // unknown classes.
        org.greenrobot.eventbus.meta.SubscriberInfo info = subscriberInfoMap.get(cls);
        // Both branches together return exactly what the map holds: the stored info, or null when
        // the class has no entry.
        if (info != null) {
            return info;
        }
        // Returning null tells EventBus that this index has nothing for cls.
        return null;
    }
}
