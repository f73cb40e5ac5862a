/*
 * Shows one category of a public timeline in a RecyclerView that supports pull-to-refresh and
 * load-more. loadTimeline requests pages of 8 items and either appends them, replaces the adapter
 * data or merges with it. It then inserts server-positioned "addition" items and a hot card.
 * setupViews restores a cached first screen from preferences, and onPause writes it back. For the
 * recommend category (200) it also shows an editorial banner and registers EventBus and
 * local-broadcast receivers that patch items in place. Clicks and adapter messages open other
 * screens, whose results return through onActivityResult into updateStatus, while exposureMap
 * tracks how long each post stays visible.
 */
package com.sollenex.android.publictimeline.core;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.AsyncExecutor;
import com.sollenex.android.base.util.CommentImageUtil;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.MessageCallback;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.model.parser.PublicTimelineList;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.fund.djbasiclib.utils.JsonValidator;
import com.sollenex.android.common.widget.banner.holder.HolderCreator;
import com.sollenex.android.common.widget.banner.holder.BannerViewHolder;
import com.sollenex.android.common.widget.banner.listener.OnPageChangeListener;
import com.sollenex.android.base.util.StatusRetweetHelper;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.feedback.TimelineFeedbackActivity;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.business.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineHot;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.business.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TimelineFeedback;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CubeEditorialActivity;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.feed.ui.view.FeedItemDecoration;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.event.StickyEvent;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.ui.holder.BannerHolderNew;
import com.sollenex.android.publictimeline.ui.holder.BannerItemHolder;
import com.sollenex.android.publictimeline.ui.holder.CategoryMapper;
import com.sollenex.android.publictimeline.ui.holder.CategoryType;
import com.sollenex.android.publictimeline.ui.view.AppBarStateChangeListener;
import com.sollenex.android.community.timeline.TimelineLoadMoreView;
import com.sollenex.gear.account.AccountSession;
import com.rensara.framework.base.GsonHolder;
import com.logging.core.Logger;
import com.sollenex.temp.AppBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Lifecycle order matters: onCreate reads the arguments and builds callbackHandler, onCreateView
 * binds the views once and calls setupViews, which creates the adapter. Several methods therefore
 * assume category, adapter and the bound views already exist.
 */
public class PublicTimelineItemFragmentV2 extends BaseTimelineFragment {

    /**
     * Set from the arguments in onCreate. setupViews, buildCacheKey and loadTimeline call
     * getCategory() on it without a null check, so the fragment must be built through newInstance.
     */
    public PublicTimelineCategory category; // 所属分类
    @BindView(R.id.list)
    RecyclerView listView;
    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.timeline_placeholder)
    FrameLayout timelinePlaceHolder;
    @BindView(R.id.market_live_container)
    LinearLayout marketLiveContainer;
    @BindView(R.id.market_live_refresh)
    ImageView animateView;
    /**
     * Created in setupViews; the scroll listener and collectExposedIds read visible positions from
     * it.
     */
    private LinearLayoutManager layoutManager;
    private PublicTimelineAdapterV2 adapter;
    private View rootView;
    private BannerHolderNew bannerHolder;
    private PublicTimelineHot hotData;
    /**
     * Written by openTimelineItem for category 0 items, and read later by fetchCard when the
     * sticky event for that post arrives.
     */
    private long statusId; // 最近打开的帖子 id，作为插入卡片的 timeline id
    /**
     * Written by itemClickListener on every click, before the position is validated; insertCard
     * puts the card right after the item with this id.
     */
    private long clickedTimelineId; // 点击条目的 timeline id
    /**
     * Kept from the last item click so that insertCard can measure where the new card lands; it
     * holds a view, not an adapter position.
     */
    private View clickedView; // 点击的view
    /**
     * Maps a status id to the time in milliseconds when it was first seen visible. A refresh
     * replaces it with an empty map, and reportExposure removes entries once they are settled.
     */
    private LongSparseArray<Long> exposureMap = new LongSparseArray<>();
    private AppBarStateChangeListener.State appBarState = AppBarStateChangeListener.State.EXPANDED;
    /**
     * One instance is reused for the whole fragment and found by identity with contains and
     * removeTimeline. showEmptyTip switches its category from 9997 to 9998 and gives it the tip
     * text.
     */
    private PublicTimeline placeholderTimeline;
    /**
     * Not assigned in this class; sendUpdateMessage and sendStatusMessage send nothing while it is
     * null.
     */
    public MessageDispatcher messageHandler;
    /**
     * Wraps the handler callback below and is passed to the adapter in setupViews, so the
     * adapter's item views report actions through it.
     */
    public MessageDispatcher callbackHandler;
    /**
     * Sent with every timeline request. A successful non-empty refresh clears it after choosing
     * the "added" message over the "refreshed" one.
     */
    private String pendingAddHint;
    /**
     * Holds the items that applyAddition inserted. They are removed before the next batch is
     * placed and are left out of the cache.
     */
    private List<PublicTimeline> additionTimelines = new ArrayList<>(); // 记录所有插入的卡片
    /**
     * Page index last selected by the user; setupBanner returns the pager to it when the banner is
     * rebuilt.
     */
    private int bannerPosition = 0;
    private long bannerTouchTime = 0;
    private int lastPosition = 0;
    /**
     * Guards loadTimeline against overlapping requests. Both API callbacks reset it in a finally
     * block under the fragment's monitor, and onResume also forces it back to false.
     */
    private boolean loading = false;
    /**
     * Starts true and is set true again by forceRefresh. When it is true, a refresh sends no
     * tracking event; loadTimeline always sets it back to false.
     */
    private boolean needRefresh = true;
    private boolean resumed;
    /**
     * Set when the pager reports scroll state 0 and cleared on the next page selection, so each
     * gesture is tracked once.
     */
    private boolean bannerDragging = false;
    /**
     * Set at the start of each loadTimeline call, and used by onResponse to report the request
     * duration.
     */
    private long requestStartTime; // 记录请求开始时间
    /**
     * One-shot filter set by setHotTag. loadHotTags reads it at call time, and loadTimeline then
     * takes its id and clears it. Because loadData calls loadHotTags before loadTimeline, both
     * requests see the same tag.
     */
    private HotTag hotTag;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A drag start is tracked on every gesture, not once per session.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                EventTracker.track(createTrackEvent(1100, 65));
            }

            // The remaining work runs only when scrolling settles, to avoid per-frame adapter
            // lookups.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // For the market-live category, the header follows the first visible item. The
                // size check keeps getItem inside the data when the first visible position lies
                // past the data, for example on the load-more footer.
                if (category.getCategory() == 6 && adapter.getData().size() > firstVisible) {
                    updateMarketLive((PublicTimeline) adapter.getItem(firstVisible));
                }

                // For the recommend tab, settling with position 1 at the top sends the tab icon a
                // "refresh" state with animation. onResponse sends the same action with refresh
                // set to false after a refresh.
                if (firstVisible == 1) {
                    if (isRecommendCategory()) {
                        Intent intent = new Intent("SWITCH_TIMELINE_TAB_ICON_STATE");
                        intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_REFRESH", true);
                        intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_ANIMATION", true);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }
                lastPosition = firstVisible;

                // Load-more can be turned off by an empty page, for five seconds, or by
                // showEmptyTip. Scrolling to the last data item turns it back on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !adapter.isLoadMoreEnable()) {
                    if (layoutManager.findLastVisibleItemPosition() >= adapter.getData().size() - 1) {
                        adapter.setEnableLoadMore(true);
                    }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Called for every scroll frame. Each call posts an exposure report with pause false,
            // so ids that have left the screen are settled while the user scrolls.
            AsyncExecutor.immediate.post(this::reportExposureOnScroll);
        }

        private void reportExposureOnScroll() {
            reportExposure(false);
        }
    };
    private MessageCallback handler = new MessageCallback() {
        @Override
        public void onMessage(Message msg) {

            // Messages may arrive after the fragment has left its activity, so every case is
            // skipped then.
            Activity activity = getActivity();
            if (activity == null) return;

            switch (msg.what) {
                // 打开反馈
                case 102:
                    // Opens the feedback screen. arg1 carries the horizontal offset passed as
                    // extra_offset.
                    PublicTimeline timeline = (PublicTimeline) msg.obj;
                    int x = msg.arg1;
                    int y = msg.arg2;
                    PublicTimelineStatus timelineStatus = GsonHolder.get().fromJson(timeline.getData(), PublicTimelineStatus.class);

                    TrackEvent trackEvent = createTrackEvent(1100, 47);
                    trackEvent.addProperty("status_id", String.valueOf(timelineStatus.getStatusId()));
                    EventTracker.track(trackEvent);

                    // A promotion, or a post without feedback options, has no menu to show, so it
                    // is removed from the list directly and no screen is opened.
                    if (adapter.getData().contains(timeline)) {
                        if (timelineStatus.isPromotion() || timelineStatus.getFeedback() == null) {
                            // The following item is removed before item i so that index i still
                            // points at the timeline. A card (category 99) directly after the post
                            // is removed with it.
                            long timelineId = timeline.getTimelineId();
                            for (int i = 0; i < adapter.getData().size(); i++) {
                                if (adapter.getItem(i).getTimelineId() == timelineId) {
                                    if (i < adapter.getData().size() - 1) {
                                        if (adapter.getItem(i + 1).getCategory() == 99) {
                                            adapter.remove(i + 1);
                                        }
                                    }
                                    adapter.remove(i);
                                    break;
                                }
                            }
                            return;
                        }
                    }

                    Intent intent = new Intent(activity, TimelineFeedbackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putFloat("extra_offset", x);
                    bundle.putLong("extra_timeline_id", timeline.getTimelineId());
                    bundle.putInt("extra_strategy_id", timelineStatus.getStrategyId());
                    bundle.putLong("extra_status_id", timelineStatus.getStatusId());
                    bundle.putString("extra_symbol", timelineStatus.getLinkStockSymbol());
                    bundle.putParcelableArrayList("extra_feedback", buildFeedbackList(timelineStatus));

                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    // Passing 0 and 0 turns off the activity transition, so the feedback screen
                    // appears in place.
                    activity.overridePendingTransition(0, 0);
                    break;

                // 转发
                case 103:
                    // Repost: openPostStatus asks for login when needed. The event is tracked in
                    // either case.
                    Status status = (Status) msg.obj;
                    openPostStatus(status);
                    TrackEvent repostEvent = new TrackEvent(1002, 3);
                    repostEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                    repostEvent.addProperty("tab_name", "转发");
                    repostEvent.addProperty("source", "ptl");
                    EventTracker.track(repostEvent);
                    break;

                case 104:
                    // A post with no comments opens straight into the comment editor. Otherwise
                    // the detail screen opens positioned at the comments.
                    status = (Status) msg.obj;
                    if (status.getCommentsCount() == 0) {
                        openCommentEditor(status);
                    } else {
                        openCommentList(status);
                    }

                    // 统计评论点击
                    TrackEvent commentEvent = new TrackEvent(1002, 3);
                    commentEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                    commentEvent.addProperty("tab_name", "评论");
                    commentEvent.addProperty("source", "ptl");
                    EventTracker.track(commentEvent);
                    break;

                case 105:
                    // Operation 2 tells updateStatus to change the data but not to notify the
                    // adapter.
                    Status updateStatus = (Status) msg.obj;
                    if (updateStatus != null) {
                        updateStatus(updateStatus, 2);
                    }
                    break;

                case 107:
                    openFeedbackFromMessage(activity, msg);
                    break;

                case 108:
                    // The image browser reads the current URL, the URL list and the image
                    // positions from this bundle.
                    Bundle data = msg.getData();
                    openImageBrowser(data);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 过滤已删除的帖子
     */
    private BroadcastReceiver feedbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no extra, id is -1. The removal matches the first item whose timeline id equals
            // it and takes a directly following card along, as in the feedback message case.
            if (null != intent) {
                long id = intent.getLongExtra("extra_feedback_id", -1L);

                if (null == adapter) return;
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (adapter.getItem(i).getTimelineId() == id) {
                        if (i < adapter.getData().size() - 1) {
                            if (adapter.getItem(i + 1).getCategory() == 99) {
                                adapter.remove(i + 1);
                            }
                        }

                        adapter.remove(i);

                        break;
                    }
                }
            }
        }
    };
    private BroadcastReceiver followUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the following flag of the parcelled user is forwarded; the adapter applies it
            // to that user's items.
            User user = intent.getParcelableExtra("extra_user");
            if (null == adapter || null == user) return;

            adapter.updateUserFollowState(user.getUserId(), user.isFollowing());
        }
    };
    private BroadcastReceiver followStockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra_followed reads as false, the same value customStockReceiver always
            // passes.
            String stock = intent.getStringExtra("extra_symbol");
            boolean followed = intent.getBooleanExtra("extra_followed", false);

            if (null == adapter) return;

            adapter.updateStockExistState(stock, followed);
        }
    };
    private BroadcastReceiver customStockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stock = intent.getStringExtra("extra_symbol");

            if (null == adapter) return;

            // Every broadcast on this action marks the symbol as not existing, whatever list
            // change was sent.
            adapter.updateStockExistState(stock, false);
        }
    };
    private BroadcastReceiver stockColorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A colour change repaints only the first category 9 item; see refreshSpecialItem.
            refreshSpecialItem();
        }
    };
    private BroadcastReceiver commentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a comment that was also a retweet updates the list, and the update targets the
            // retweeted original, with operation 3.
            Status status = intent.getParcelableExtra("extra_status");
            Boolean isRetweet = intent.getBooleanExtra("extra_is_retweet", false);
            if (null != status && null != status.getRetweetedStatus() && isRetweet) {
                updateStatus(status.getRetweetedStatus(), 3);
            }
        }
    };

    public static PublicTimelineItemFragmentV2 newInstance(AppBarStateChangeListener.State appBarState, PublicTimelineCategory category) {
        // The category is parcelled and the app bar state is serialised. onCreate reads both back,
        // and the fragment depends on the category being present.
        Bundle args = new Bundle();
        args.putParcelable("extra_category", category);
        args.putSerializable("extra_appbar_state", appBarState);
        PublicTimelineItemFragmentV2 fragment = new PublicTimelineItemFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the non-view state. The recommend category also subscribes to sticky card events and
     * to the six local broadcasts whose receivers are declared above.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before setupViews runs, because the adapter is constructed with it.
        callbackHandler = new MessageDispatcher<>(handler);

        if (getArguments() != null) {
            category = getArguments().getParcelable("extra_category");
            appBarState = (AppBarStateChangeListener.State) getArguments().getSerializable("extra_appbar_state");
        }

        if (isRecommendCategory()) {
            // Registration is limited to the recommend category and guarded by isRegistered(this).
            // onDestroy unregisters under the same category check, so keep both conditions
            // in step.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        // Starts as the "tap to refresh" placeholder (9997); showEmptyTip may later turn it into a
        // tip entry.
        placeholderTimeline = new PublicTimeline();
        placeholderTimeline.setCategory(9997); // 这个category是用用于显示占位数据的

        if (isRecommendCategory()) {
            IntentFilter deleteIntent = new IntentFilter("com.sollenex.android.user.FEEDBACK_DELETE");
            IntentFilter followUserIntent = new IntentFilter("intent_action_follow_status_update");
            IntentFilter followStockIntent = new IntentFilter("com.sollenex.android.action.followStock");
            IntentFilter stockColorIntent = new IntentFilter("com.sollenex.android.action.stockColorChanged");
            IntentFilter customStockIntent = new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
            IntentFilter commentSuccessIntent = new IntentFilter("com.sollenex.android.action.commentSuccess");
            // LocalBroadcastManager keeps one instance per application, so registering through
            // getContext() and unregistering through getAppContext() in onDestroy reach the same
            // manager.
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(feedbackReceiver, deleteIntent);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(followUserReceiver, followUserIntent);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(followStockReceiver, followStockIntent);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(stockColorReceiver, stockColorIntent);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(customStockReceiver, customStockIntent);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(commentSuccessReceiver, commentSuccessIntent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, so ButterKnife binding, the banner
        // holder and setupViews run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cmy_public_timeline_item_v2, container, false);
            bannerHolder = new BannerHolderNew(getContext());
            ButterKnife.bind(this, rootView);

            setupViews();
        } else {
            // A reused root may still be attached to the previous container; it is detached first,
            // because a view cannot be added while it already has a parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any load flag left over from before the pause, so the refresh below cannot be
        // blocked by it.
        loading = false;
        resumed = true;
        // Reads the time saved by the last successful response. A first run reads 0, which makes
        // the data always count as expired.
        long lastRefreshTime = SnowballPrefs.getLong(getContext(), "last_refresh_time", 0L);
        boolean empty = adapter == null || adapter.getData().size() == 0;
        boolean hourPass = System.currentTimeMillis() - lastRefreshTime > 60 * 60 * 1000;
        // A pending skip request is used up here. It also returns before the banner is restarted.
        if (PreferenceHelper.shouldSkipTimelineRefresh(false)) {
            PreferenceHelper.setSkipTimelineRefresh(false);
            return;
        }
        // The new strategy allows two hours and the default one hour. For example, with the last
        // refresh 90 minutes ago the list is expired under the default but not under the new
        // strategy.
        boolean expired = PreferenceHelper.getPtlRefreshNewStrategy(false)
                ? System.currentTimeMillis() - lastRefreshTime > 60 * 60 * 2 * 1000 : hourPass;
        if (empty || expired) {
            if (listView != null) {
                listView.scrollToPosition(0);
            }

            // The refresh waits 600 ms after the jump to the top. forceRefresh checks getContext()
            // again, because the fragment may be detached by then.
            AsyncExecutor.delayed.postDelayed(this::forceRefresh, 600, TimeUnit.MILLISECONDS);
        }
        if (isRecommendCategory()) {
            if (bannerHolder != null && bannerHolder.pager != null) {
                bannerHolder.pager.startTurning();
            }
        }
    }

    /**
     * Marks the refresh as forced, so loadTimeline sends no refresh tracking event for it, and
     * then runs the scripted pull-down.
     */
    private void forceRefresh() {
        if (getContext() == null) return;
        needRefresh = true;
        refreshTimeline();
    }

    @Override
    public void onPause() {
        // The load-more spinner is stopped before pausing so that it does not stay visible on
        // return.
        adapter.loadMoreComplete();
        super.onPause();

        resumed = false;
        // cacheRecommendData also saves the adapter's read ids.
        cacheRecommendData();

        // Only the recommend category has a banner pager, so only it stops auto-turning here;
        // onResume restarts it.
        if (isRecommendCategory()) {
            if (bannerHolder != null && bannerHolder.pager != null) {
                bannerHolder.pager.stopTurning();
            }
        }
        // Posted with pause true, which settles the ids that are still on screen.
        AsyncExecutor.immediate.post(this::reportExposureOnPause);
    }

    private void reportExposureOnPause() {
        reportExposure(true);
    }

    /**
     * @param event 携带卡片对应的 status_id, 如果超过一小时更新了列表则不会再插入卡片了
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StickyEvent event) {
        // Sticky delivery can hand over an event long after it was posted. If the list was last
        // refreshed more than an hour ago, no card is inserted.
        long lastRefreshTime = SnowballPrefs.getLong(getContext(), "last_refresh_time", 0L);
        if (System.currentTimeMillis() - lastRefreshTime > 60 * 60 * 1000) return;

        fetchCard(event.getStatusId());
    }

    /**
     * A card comes back under the "card" key. It is wrapped as a category 99 item whose timeline
     * id is the last opened status id, so that updateStatus and updateElements can find it later.
     * Errors are ignored.
     */
    private void fetchCard(long status_id) {
        ApiManager.ensureInitialized();
        ApiManager.getClient().fetchStatusCard(status_id, new ApiCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                if (null == response) return;
                if (response.has("card") && !response.get("card").isJsonNull()) {
                    PublicTimeline cardTimeline = new PublicTimeline();
                    cardTimeline.setCategory(99);
                    cardTimeline.setTimelineId(statusId);
                    cardTimeline.setData(response.get("card").toString());
                    insertCard(cardTimeline);
                }
            }

            @Override
            public void onError(SNBFClientException e) {
            }
        });
    }

    private void insertCard(PublicTimeline cardTimeline) {
        // The target scroll offset is the bottom edge of the clicked view plus 188 dp, the room
        // the new card will take below it.
        int offset = (int) (clickedView.getY() + clickedView.getHeight() + DensityUtils.dpToPx(getContext(), 188.0F));
        int index = 0, cardIndex = -1;
        // Only one card is shown at a time: the first existing card is removed and its index kept.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getItem(i).getCategory() == 99) {
                adapter.remove(i);
                cardIndex = i;
                break;
            }
        }
        boolean found = false;
        for (index = 0; index < adapter.getData().size(); index++) {
            if (clickedTimelineId == adapter.getItem(index).getTimelineId()) {
                adapter.addData(index + 1, cardTimeline);

                // If the removed card sat above the insertion point, the content above the clicked
                // view moved up by one card height, so 188 dp are taken back. A card removed from
                // index 0 is not counted.
                if (cardIndex > 0) {
                    if (cardIndex < index + 1) {
                        offset = (int) (offset - DensityUtils.dpToPx(getContext(), 188.0F));
                    }
                }
                found = true;
                break;
            }
        }
        // If the clicked item is gone, the card is not added and index falls back to 0 for the
        // scroll below.
        if (!found) {
            index = 0;
        }
        int rOffset = listView.getHeight();
        // With the app bar expanded, the list sits 75 dp lower on screen, so that much is added to
        // the offset.
        if (appBarState == AppBarStateChangeListener.State.EXPANDED) {
            offset += DensityUtils.dpToPx(75.0F);
        }
        // For example, an offset of 1,900 px against a list height of 1,800 px passes 100 to
        // smoothScrollBy.
        if (offset > rOffset) { // 添加在可见区域,滚动到固定位置, 否则滚动到点击的view顶部
            listView.smoothScrollBy(0, offset - rOffset, new AccelerateDecelerateInterpolator());
        } else {
            // When the card already fits, the list scrolls only if the clicked view's top is above
            // the list, bringing that item back into view.
            if (clickedView.getY() < 0) {
                listView.smoothScrollToPosition(index);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus only under the same category check used for registration in
        // onCreate.
        if (isRecommendCategory()) {
            EventBus.getDefault().unregister(this);
        }
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(feedbackReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(followUserReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(followStockReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(stockColorReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(customStockReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(commentSuccessReceiver);
        super.onDestroy();
    }

    /**
     * Builds the adapter and list for this category, wires refresh and load-more, then fills the
     * list from the cache. It runs once, from the first onCreateView.
     */
    protected void setupViews() {

        adapter = new PublicTimelineAdapterV2(this, category, callbackHandler);
        if (PreferenceHelper.getPublicTimelineBanner(true) && isRecommendCategory()) {
            // The banner keeps an aspect ratio of 0.32. For example, a 1080 px screen at density 3
            // gives a width of 1080 − 96 = 984 px and a height of 314 px.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getBannerWidth(), (int) (getBannerWidth() * 0.32));
            final int offset = (int) DensityUtils.dpToPx(16.0F);
            final int marginVertical = (int) DensityUtils.dpToPx(10.0F);
            layoutParams.setMargins(offset, marginVertical, offset, marginVertical);
            bannerHolder.pager.setLayoutParams(layoutParams);

            // The header is removed before it is added, so the banner view is never attached
            // twice.
            adapter.removeHeaderView(bannerHolder.bannerView);
            adapter.addHeaderView(bannerHolder.bannerView);
        }

        if (category.getCategory() == 6) {
            marketLiveContainer.setVisibility(View.VISIBLE);
        } else {
            marketLiveContainer.setVisibility(View.GONE);
        }

        layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        listView.addOnScrollListener(scrollListener);
        listView.addItemDecoration(createItemDecoration());
        // The adapter shows this layout while its data is empty.
        adapter.setEmptyView(R.layout.empty_view_timeline, listView);

        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);

        // Load-more starts when two items are left below the visible area.
        adapter.setEnableLoadMore(true);
        adapter.setPreLoadNumber(2);
        adapter.setLoadMoreView(new TimelineLoadMoreView());
        adapter.setOnLoadMoreListener(this::loadMore, listView);

        // Pull-to-refresh stays off until setAppBarState reports an expanded app bar, or until
        // finishRefresh turns it on for a scripted refresh.
        setRefreshEnabled(false);
        restoreCache();
    }

    /**
     * Runs for both user pulls and autoRefresh calls, and then goes through loadData.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        loadData();
    }

    private void loadMore() {
        // While a load is running, the load-more request is acknowledged without a new request, so
        // the footer does not spin forever.
        if (loading) {
            adapter.loadMoreComplete();
            return;
        }

        // 拉取更多前移除末尾的提示条目
        int size = adapter.getData().size();
        // A trailing tip entry (9998) would otherwise become the anchor for the next page. It is
        // removed only when the list holds more than that one item.
        if (size > 1) {
            if (adapter.getItem(size - 1).getCategory() == 9998) {
                adapter.remove(size - 1);
            }
        }
        // A load-more request sends no since-id and the last real timeline id as the index id.
        loadTimeline(0L, getLastTimelineId(), true);
    }

    /**
     * The decoration style follows the category: recommend, market live (6) or anything else.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        String category;
        if (isRecommendCategory()) {
            category = "timeline";
        } else if (this.category.getCategory() == 6) {
            category = "724";
        } else {
            category = "normal";
        }
        return new FeedItemDecoration(category);
    }

    public void setAppBarState(AppBarStateChangeListener.State state) {
        this.appBarState = state;
        // Pull-to-refresh is allowed only while the app bar is fully expanded, which keeps it from
        // competing with the collapsing header.
        if (state == AppBarStateChangeListener.State.EXPANDED) {
            setRefreshEnabled(true);
        } else {
            setRefreshEnabled(false);
        }
    }

    protected void setRefreshEnabled(boolean enabled) {
        // listView stands in for "views are bound": refreshLayout is bound in the same ButterKnife
        // call.
        if (listView != null) {
            refreshLayout.setEnableRefresh(enabled);
        }
    }

    private void restoreCache() {
        // Timeline caches are kept per category, through buildCacheKey, while the banner cache
        // uses one shared key.
        String data = PreferenceHelper.getString(buildCacheKey("cached_timeline_recommend"), "");
        String banners = PreferenceHelper.getString("cached_editorials", "");

        if (banners.length() > 0) {
            List<Editorial> editorials = GsonHolder.get().fromJson(banners, new TypeToken<List<Editorial>>() {}.getType());
            setupBanner(editorials);
        }

        if (data.length() > 0) {
            ArrayList<PublicTimeline> timelines = GsonHolder.get().fromJson(data, new TypeToken<ArrayList<PublicTimeline>>() {}.getType());

            for (int i = 0; i < timelines.size(); i++) {
                // Cached today-topic items hide their follow button, because the cached following
                // state may be stale.
                if (adapter.isTodayTopic(CategoryMapper.toCategoryType(timelines.get(i).getCategory()))) {
                    JsonObject userSelf = GsonHolder.get().fromJson(timelines.get(i).getData(), JsonObject.class);
                    if (!JsonFieldReader.isAbsent(userSelf, "user")) {
                        userSelf.getAsJsonObject("user").addProperty("show_followed_button", false);
                        timelines.get(i).setData(GsonHolder.get().toJson(userSelf));
                    }
                }

                // Today-hots items with a "scroll" field start again at 0; items without one are
                // left unchanged.
                if (CategoryMapper.toCategoryType(timelines.get(i).getCategory()) == CategoryType.TODAY_HOTS) {
                    JsonObject userSelf = GsonHolder.get().fromJson(timelines.get(i).getData(), JsonObject.class);
                    if (!JsonFieldReader.isAbsent(userSelf, "scroll")) {
                        userSelf.addProperty("scroll", 0);
                        timelines.get(i).setData(GsonHolder.get().toJson(userSelf));
                    }
                }
            }

            adapter.setNewData(timelines);
            if (category.getCategory() == 6) {
                updateMarketLive((PublicTimeline) adapter.getItem(0));
            }
            // With cached data the placeholder is hidden at once. Without it, the placeholder
            // stays until the first response or error.
            timelinePlaceHolder.setVisibility(View.GONE);
        } else {
            timelinePlaceHolder.setVisibility(View.VISIBLE);
        }
    }

    private void cacheRecommendData() {
        // Stores at most the first 8 items. The cut is made before filtering, so fewer may be
        // saved: for example, 8 items that include one 9999 hot card save 7.
        List<PublicTimeline> timelines = adapter.getData();
        if (timelines != null && timelines.size() > 0) {
            List<PublicTimeline> cacheList = new ArrayList<>();
            int cnt = timelines.size() <= 8 ? timelines.size() : 8;

            for (PublicTimeline item : timelines.subList(0, cnt)) {
                // Hot cards (9999), the placeholder (9997), tip entries (9998) and server
                // additions are left out, because a later response re-inserts those.
                if (item.getCategory() != 9999 && item.getCategory() != 9997 && item.getCategory() != 9998) {
                    if (!additionTimelines.contains(item)) {
                        cacheList.add(item);
                    }
                }
            }
            PreferenceHelper.putString(buildCacheKey("cached_timeline_recommend"), GsonHolder.get().toJson(cacheList));
        }
        if (null != adapter) {
            // The read ids are saved whether or not there was anything to cache.
            adapter.saveReadedIds();
        }
    }

    /**
     * 模拟下拉刷新动画
     */
    public void refreshTimeline() {
        // Does nothing before the views exist or while a request is running. Otherwise it scrolls
        // to the top and triggers the refresh layout, whose listener then calls loadData.
        if (listView == null || loading) return;

        resetRefreshCount();
        listView.scrollToPosition(0);
        // Posting with zero delay runs autoRefresh after the current main-thread work, so the
        // scroll to the top has been applied first.
        AsyncExecutor.delayed.postDelayed(this::finishRefresh, 0, TimeUnit.MILLISECONDS);
    }

    private void finishRefresh() {
        // Refresh may be turned off by setupViews or a collapsed app bar, so it is turned on
        // before autoRefresh is called.
        if (getContext() == null) return;
        setRefreshEnabled(true);
        refreshLayout.autoRefresh();
    }

    /**
     * 重置刷新计数
     */
    private void resetRefreshCount() {
        // Broadcasts a refresh-count reset with value 0 to the listener that counts timeline
        // refreshes.
        Intent intent = new Intent("INTENT_TIME_LINE_RESET_REFRESH_COUNT");
        intent.putExtra("EXTRA_TIME_LINE_RESET_REFRESH_COUNT", 0);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void loadData() {
        // Returns quietly while the API client is not available. The refresh spinner started by
        // the caller is then not finished here.
        ApiManager.ensureInitialized();
        if (ApiManager.getClient() == null) return;
        if (isRecommendCategory()) {
            loadEditorials();
            loadHotTags();
        }

        // A refresh sends the newest local timeline id as since-id, or 0 for an empty list, with
        // no index id.
        loadTimeline(getFirstTimelineId(), 0L, false);
    }

    private void setupBanner(List<Editorial> editorials) {
        // Applies only to the recommend category. The check on getContext() skips callbacks that
        // arrive after the fragment is detached.
        if (getContext() == null || !isRecommendCategory()) return;

        // An empty or null list hides the banner and removes the header, so no blank band is left
        // above the list.
        if (editorials == null || editorials.size() == 0) {
            bannerHolder.bannerView.setVisibility(View.GONE);
            adapter.removeHeaderView(bannerHolder.bannerView);
            return;
        }

        // The pager is built once with its holder factory and indicator drawables; later calls
        // only swap the pages.
        if (bannerHolder.pager.getPageAdapter() == null) {
            bannerHolder.pager.setPages(new HolderCreator() {
                @Override
                public BannerViewHolder createHolder(View view) {
                    return new BannerItemHolder(getContext(), view);
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_head_image;
                }
            }, editorials).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
        } else {
            bannerHolder.pager.updatePages(editorials);
        }

        bannerHolder.pager.startTurning();
        bannerHolder.pager.setCurrentItem(bannerPosition, true);
        // The old listener is cleared first because it captured the previous editorials list.
        bannerHolder.pager.setOnPageChangeListener(null);
        bannerHolder.pager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // State 0 arms the flag, so the next onPageSelected is treated as a user choice,
                // stored in bannerPosition and tracked once.
                if (state == 0) {
                    bannerDragging = true;
                }
            }

            @Override
            public void onPageSelected(int index) {
                if (bannerDragging) {
                    bannerDragging = false;

                    bannerTouchTime = SystemClock.uptimeMillis();
                    bannerPosition = index;

                    if (isRecommendCategory()) {
                        TrackEvent trackEvent = createTrackEvent(1001, 1);
                        trackEvent.addProperty("pos", String.valueOf(index));
                        EventTracker.track(trackEvent);
                        // Looks up the id in the list passed to this setupBanner call, which the
                        // listener captured.
                        AdClickReporter.getInstance().reportShow(editorials.get(index).getId());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        bannerHolder.pager.setOnItemClickListener(position -> onEditorialClick(editorials, position));
    }

    private void onEditorialClick(List editorials, int position) {
        Editorial editorial = (Editorial) editorials.get(position);
        String url = editorial.getUrl();

        // A guest opening a URL that needs login sees the login screen instead of the link. The
        // click is tracked after the branch in every case.
        if (AccountSession.getInstance().isGuest() && UrlRouter.requiresLogin(url) && getActivity() != null) {
            LoginHelper.showLogin(getActivity());
        } else if (url.split("\\?")[0].contains("/p/discover")) { // discover 链接用原生页面打开
            Intent intent = new Intent(getActivity(), CubeEditorialActivity.class);
            intent.putExtra("extra_show_footer", true);
            intent.putExtra("extra_editorial_id", editorial.getId());
            getActivity().startActivity(intent);
        } else {
            UrlRouter.open(editorial.getUrl(), getActivity());
        }

        TrackEvent eventHandler = new TrackEvent(1100, 3);
        eventHandler.addProperty("ad_id", String.valueOf(editorial.getId()));
        eventHandler.addProperty("pos", String.valueOf(position));
        EventTracker.track(eventHandler);
        AdClickReporter.getInstance().reportClick(editorial.getId());
    }

    private void loadEditorials() {
        ApiManager.ensureInitialized();
        if (ApiManager.getClient() == null) return;

        ApiManager.ensureInitialized();
        ApiManager.getClient().fetchEditorials(1, 6, new HttpCallback<ArrayList<Editorial>>() {
            @Override
            public void onResponse(ArrayList<Editorial> editorials) {
                // If the response serialises to exactly the cached JSON, the banner is left as
                // restoreCache built it, with no rebuild.
                if (PreferenceHelper.getString("cached_editorials", "").equals(GsonHolder.get().toJson(editorials))) return;
                setupBanner(editorials);
                // The cache is written after setupBanner, so restoreCache shows this list the next
                // time the fragment is created.
                PreferenceHelper.putString("cached_editorials", GsonHolder.get().toJson(editorials));
            }

            @Override
            public void onError(SNBFClientException e) {
                ErrorHandler2.handle(e);
            }
        });
    }

    private void loadHotTags() {
        ApiManager.ensureInitialized();
        if (ApiManager.getClient() == null) return;

        // -1 stands for "no tag selected".
        long hotTagId = hotTag == null ? -1 : hotTag.getId();
        ApiManager.ensureInitialized();
        ApiManager.getClient().fetchTimelineHot(hotTagId, new ApiCallback<PublicTimelineHot>(this) {
            @Override
            public void onError(SNBFClientException e) {
                ErrorHandler2.handle(e);
            }

            @Override
            public void onResponse(PublicTimelineHot publicTimelineHot) {
                // Kept in hotData because insertHotCard also runs from applyAddition. Whichever of
                // the two finishes last places the card.
                hotData = publicTimelineHot;
                if (isRecommendCategory()) {
                    insertHotCard();
                }
            }
        });
    }

    private void sendUpdateMessage() {
        if (null == messageHandler) return;
        Message msg = new Message();
        // What 101 is sent to the host before each timeline request.
        msg.what = 101;
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    private void sendStatusMessage(String animateMessage) {
        Message msg = new Message();
        // What 104 carries this fragment's category as obj and the status text under the bundle
        // key.
        msg.what = 104;
        Bundle data = new Bundle();
        data.putString("TIMER_HANDLER_MSG_ANIMATE_MESSAGE_PARAM_MESSAGE_STRING", animateMessage);
        msg.obj = category;
        msg.setData(data);
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * synchronized together with the blocks in the callbacks that reset loading, so the
     * check-and-set of loading cannot interleave with them.
     */
    private synchronized void loadTimeline(final long sinceId, final long indexId, final boolean loadMore) {
        // Every refresh call starts a new exposure window, including one that returns early below.
        if (!loadMore) exposureMap = new LongSparseArray<>();
        requestStartTime = System.currentTimeMillis();
        if (loading) {
            // A refresh that cannot start must still close the spinner that autoRefresh opened;
            // load-more has its own handling in loadMore.
            if (!loadMore) refreshLayout.finishRefresh(false);
            return;
        }
        loading = true;

        TrackEvent trackEvent = null;
        long maxIndexId = indexId;
        // A refresh that was not forced is tracked with event 29 and sends index id 0. Load-more
        // is tracked with event 30. A forced refresh has no event.
        if (!loadMore && !needRefresh) {
            trackEvent = createTrackEvent(1100, 29);
            maxIndexId = 0;
        } else if (loadMore) {
            trackEvent = createTrackEvent(1100, 30);
        }
        needRefresh = false;

        // The tag is cleared as soon as its id is taken, so only this one request is filtered by
        // it.
        long defaultHotId = -1;
        if (hotTag != null) {
            defaultHotId = hotTag.getId();
            hotTag = null;
        }

        sendUpdateMessage();
        ApiManager.ensureInitialized();
        TrackEvent finalTrackEvent = trackEvent;
        // The page size is 8, and the category decides which timeline is requested.
        ApiManager.getClient().fetchPublicTimeline(sinceId, maxIndexId, 8, category.getCategory(), pendingAddHint, defaultHotId, new ApiCallback<PublicTimelineList>(this) {
            @Override
            public void onError(SNBFClientException e) {
                // The load-more footer switches to its failed state; a refresh stops its spinner
                // and marks it unsuccessful.
                if (loadMore) {
                    adapter.loadMoreComplete();
                    adapter.loadMoreFail();
                } else {
                    refreshLayout.finishRefresh(false);
                }

                try {
                    e.printStackTrace();
                    if (getContext() == null) return;
                    if (listView != null) {
                        if (loadMore) {
                            // A failed load-more appends the "check network" tip through
                            // showEmptyTip, which also turns load-more off.
                            showEmptyTip(0, true, "文章暂时无法载入，请检查网络设置 >");
                        } else {
                            refreshLayout.finishRefresh(false);
                            sendStatusMessage(ToastUtils.getErrorMessage(e));
                            timelinePlaceHolder.setVisibility(View.GONE);
                            adapter.showNetworkError(e);
                        }
                    }
                } finally {
                    // loading is cleared in finally, so an early return or an exception above
                    // cannot leave the fragment unable to load.
                    synchronized (PublicTimelineItemFragmentV2.this) {
                        PublicTimelineItemFragmentV2.this.loading = false;
                    }
                }
            }

            @Override
            public void onResponse(PublicTimelineList publicTimelineList) {
                try {
                    Context context = getContext();
                    if (context == null) return;

                    timelinePlaceHolder.setVisibility(View.GONE);
                    // Recommendation exposures are counted from the raw response list, before any
                    // merging or insertion.
                    trackRecommendExposure(publicTimelineList.getList());

                    JsonArray addition = publicTimelineList.getAddition();
                    boolean showTip = publicTimelineList.isDisplayTip();

                    if (publicTimelineList.getList().size() > 0) {
                        if (loadMore) {
                            adapter.addData(publicTimelineList.getList());
                        } else {
                            // For other categories, a response whose next id is at most the
                            // current first id is put in front of the existing items instead of
                            // replacing them. For example, local first id 500 and next id 480
                            // merge.
                            if (!isRecommendCategory() && publicTimelineList.getNextId() <= getFirstTimelineId()) {
                                adapter.setNewData(mergeTimelines(publicTimelineList.getList(), adapter.getData()));
                            } else {
                                adapter.setNewData(publicTimelineList.getList());
                            }
                            // The market-live header is updated from the new top item.
                            // updateMarketLive hides it when that item is not category 6.
                            if (adapter.getData().size() > 0) updateMarketLive((PublicTimeline) adapter.getItem(0));
                            // Runs after the data is set, so the addition locations and the hot
                            // card index refer to the new list.
                            applyAddition(addition, showTip);

                            String animateMessage = String.format(Locale.CHINA,
                                    context.getResources().getString(R.string.timeline_refresh_list_count),
                                    publicTimelineList.getList().size());

                            if (!TextUtils.isEmpty(pendingAddHint)) {
                                animateMessage = String.format(Locale.CHINA,
                                        context.getResources().getString(R.string.timeline_add_list_count),
                                        publicTimelineList.getList().size());

                                pendingAddHint = null;
                            }
                            sendStatusMessage(animateMessage);
                        }
                    } else {
                        if (loadMore) {
                            adapter.loadMoreComplete();
                            // An empty page turns load-more off for five seconds to stop repeated
                            // requests. The scroll listener can turn it back on sooner when the
                            // end is reached.
                            adapter.setEnableLoadMore(false);

                            AsyncExecutor.delayed.postDelayed(this::enableLoadMore, 5000, TimeUnit.MILLISECONDS);
                        } else {
                            // An empty refresh keeps the current items, and merging with an empty
                            // list only removes a trailing tip or placeholder.
                            adapter.setNewData(mergeTimelines(new ArrayList<PublicTimeline>(), adapter.getData()));
                            applyAddition(addition, showTip);
                            EventTracker.track(createTrackEvent(1100, 46));
                        }
                    }

                    // The list is made visible after any response, in case it was hidden.
                    if (listView.getVisibility() != View.VISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                    }

                    if (!loadMore) {
                        Intent intent = new Intent("SWITCH_TIMELINE_TAB_ICON_STATE");
                        intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_REFRESH", false);
                        intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_ANIMATION", true);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }

                    if (finalTrackEvent != null) {
                        // The duration is measured from requestStartTime, which the next
                        // loadTimeline call overwrites.
                        finalTrackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - requestStartTime));
                        finalTrackEvent.addProperty("count", String.valueOf(publicTimelineList.getList().size()));
                        EventTracker.track(finalTrackEvent);
                    }
                } finally {
                    synchronized (PublicTimelineItemFragmentV2.this) {
                        PublicTimelineItemFragmentV2.this.loading = false;
                    }

                    if (loadMore) {
                        adapter.loadMoreComplete();
                    } else {
                        // Only a completed refresh updates last_refresh_time, which onResume and
                        // onMessageEvent use to judge staleness.
                        refreshLayout.finishRefresh(0);
                        SnowballPrefs.setLong(getContext(), "last_refresh_time", System.currentTimeMillis());
                        // Once the new data is laid out, ids that are no longer on screen are
                        // settled.
                        AsyncExecutor.immediate.post(this::reportExposureAfterRefresh);
                    }
                }
            }

            private void enableLoadMore() {
                adapter.setEnableLoadMore(true);
            }

            private void reportExposureAfterRefresh() {
                reportExposure(false);
            }
        });
    }

    /**
     * 将请求回来的时间线数据和本地的合并，并去掉末尾的占位数据
     *
     * @param originalRequestTimelineList
     * @param localAdapterData
     * @return
     */
    private List<PublicTimeline> mergeTimelines(ArrayList<PublicTimeline> originalRequestTimelineList, List<PublicTimeline> localAdapterData) {
        // Mutates and returns the first list, with the local items appended after the requested
        // ones. Only the last element is checked, so at most one trailing tip (9998) or
        // placeholder (9997) is removed.
        originalRequestTimelineList.addAll(localAdapterData);
        if (!originalRequestTimelineList.isEmpty()
                && (originalRequestTimelineList.get(originalRequestTimelineList.size() - 1).getCategory() == 9998
                || originalRequestTimelineList.get(originalRequestTimelineList.size() - 1).getCategory() == 9997)) {
            originalRequestTimelineList.remove(originalRequestTimelineList.size() - 1);
        }
        return originalRequestTimelineList;
    }

    private void trackRecommendExposure(ArrayList<PublicTimeline> timelines) {
        for (int position = 0; position < timelines.size(); position++) {
            PublicTimeline timeline = timelines.get(position);
            if (CategoryMapper.toCategoryType(timeline.getCategory()) == CategoryType.RECOMMEND) {
                JsonObject object = GsonHolder.get().fromJson(timeline.getData(), JsonObject.class);
                // A recommend item must carry a "type" string. Only USER and STOCK types are
                // tracked, with their position in the response.
                String type = object.get("type").getAsString();
                if ("USER".equals(type) || "STOCK".equals(type)) {
                    TrackEvent eventHandler = createTrackEvent(1100, 63);
                    eventHandler.addProperty("type", type.toLowerCase());
                    eventHandler.addProperty("pos", String.valueOf(position));
                    EventTracker.track(eventHandler);
                }
            }
        }
    }

    private void applyAddition(JsonArray addition, boolean showTip) {
        // The previous batch is taken out first, so the additions are not stacked across
        // refreshes.
        if (additionTimelines.size() > 0) {
            for (PublicTimeline item : additionTimelines) {
                adapter.removeTimeline(item);
            }
            additionTimelines.clear();
        }

        if (isRecommendCategory()) {
            // The hot card goes in before the additions, so their locations are counted against a
            // list that already holds it.
            insertHotCard();
        }

        if (null != addition && addition.size() > 0) {
            for (int i = 0; i < addition.size(); i++) {
                JsonObject object = addition.get(i).getAsJsonObject();
                int location = object.get("location").getAsInt();
                JsonObject itemObject = object.get("item").getAsJsonObject();
                PublicTimeline timeline = GsonHolder.get().fromJson(itemObject, PublicTimeline.class);
                timeline.setTarget(JsonFieldReader.getString(object, "target"));
                // An earlier copy of the same item is removed before the insertion, which keeps it
                // from appearing twice.
                adapter.removeTimeline(timeline);

                // Only indexes inside the current data are used. For example, with 20 items,
                // location 20 is skipped and not recorded in additionTimelines.
                if (location >= 0 && location < adapter.getData().size()) {
                    adapter.addData(location, timeline);
                    additionTimelines.add(timeline);
                }
            }
        }
    }

    private void showEmptyTip(int position, boolean preData, String word) {
        PreferenceHelper.getLong(buildCacheKey("last_read_status_id"), -1L);
        // The single placeholder instance is taken out wherever it sits before it is reused.
        if (adapter.getData().contains(placeholderTimeline)) {
            adapter.removeTimeline(placeholderTimeline);
        }

        // Only position 0 with preData set turns the placeholder into a tip entry at the end. It
        // also turns load-more off, so the tip stays the last item until loadMore removes it.
        if (preData && position == 0) {
            if (adapter.getData().contains(placeholderTimeline)) {
                adapter.removeTimeline(placeholderTimeline);
            }
            placeholderTimeline.setCategory(9998);
            placeholderTimeline.setData(word);

            adapter.addData(placeholderTimeline);
            adapter.setEnableLoadMore(false);
        }
    }

    /**
     * 在第 15 条的位置插入热门卡片
     */
    private void insertHotCard() {
        // Needs at least 15 items, so the card can sit at data index 14, the 15th row. Until hot
        // data has arrived there is nothing to insert.
        if (hotData == null || adapter == null || adapter.getData().size() < 15) return;

        // Only the first hot card of either kind is removed, so at most one card is replaced per
        // call.
        for (PublicTimeline timeline : adapter.getData()) {
            if (timeline.getCategory() == 9999 || timeline.getCategory() == 9996) {
                adapter.removeTimeline(timeline);
                break;
            }
        }

        PublicTimeline hotTimeline = new PublicTimeline();
        // Type 0 with at least one item becomes a 9999 card. Type 1 with exactly 8 tags becomes a
        // 9996 card. Any other result adds nothing, although an existing card has already been
        // removed.
        if (hotData.getType() == 0 && hotData.getItems().size() > 0) {
            hotTimeline.setCategory(9999);
            hotTimeline.setData(GsonHolder.get().toJson(hotData.getItems()));
        } else if (hotData.getType() == 1 && hotData.getTags().size() == 8) {
            hotTimeline.setCategory(9996);
            hotTimeline.setData(GsonHolder.get().toJson(hotData.getTags()));
        } else {
            return;
        }

        adapter.addData(14, hotTimeline);
    }

    /**
     * 市场动态头部
     */
    private void updateMarketLive(@NonNull PublicTimeline timeline) {
        // The header is shown only for a market-live (category 6) item and is hidden for anything
        // else.
        if (timeline.getCategory() != 6) {
            marketLiveContainer.setVisibility(View.GONE);
            return;
        }
        marketLiveContainer.setVisibility(View.VISIBLE);
        String data = timeline.getData();
        LiveNews liveNews = GsonHolder.get().fromJson(data, LiveNews.class);

        TextView monthTextView = marketLiveContainer.findViewById(R.id.market_live_month);
        TextView dayTextView = marketLiveContainer.findViewById(R.id.market_live_day);
        TextView timeTextView = marketLiveContainer.findViewById(R.id.market_live_time);

        Calendar cal = Calendar.getInstance();
        cal.setTime(liveNews.getCreatedAt());

        // Calendar.MONTH is zero-based, so January arrives at formatMonth as 0.
        String monthStr = DateUtil.formatMonth(cal.get(Calendar.MONTH));
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The day is padded to two digits, so 7 becomes "07".
        String dayStr = day >= 10 ? String.valueOf(day) : "0" + String.valueOf(day);
        // Formats the full date in the default locale, for example "2020.03.07" style.
        String yearStr = new SimpleDateFormat("yyyy.MM.dd").format(liveNews.getCreatedAt());

        monthTextView.setText(monthStr);
        dayTextView.setText(dayStr);
        timeTextView.setText(yearStr);
    }

    /**
     * 按热门标签刷新列表
     *
     * @param hotTag
     */
    public void setHotTag(HotTag hotTag) {
        // Stores the tag before refreshTimeline, which does not start while a load is running. The
        // tag is then held until the next loadTimeline call takes it. The name is read below, so
        // the tag must not be null.
        this.hotTag = hotTag;
        refreshTimeline();

        TrackEvent trackEvent = createTrackEvent(1100, 59);
        trackEvent.addProperty("name", hotTag.getName());
        EventTracker.track(trackEvent);
    }

    @OnClick(R.id.market_live_refresh)
    void onClickRefreshMarket() {
        // The icon spins from 120 to 360 degrees over 400 ms while the refresh starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animateView, "rotation", 120, 360).setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        refreshTimeline();

        EventTracker.track(createTrackEvent(1100, 45));
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Stored before the bounds check, so insertCard uses the view of the latest click.
            clickedView = view;
            if (position < 0 || position >= adapter.getData().size()) return;
            PublicTimeline timeline = (PublicTimeline) adapter.getData().get(position);
            if (timeline == null) return;

            clickedTimelineId = timeline.getTimelineId();
            // Tapping the placeholder scrolls to the top and starts a refresh 100 ms later, after
            // the scroll has taken effect.
            if (timeline.getCategory() == 9997) {
                listView.scrollToPosition(0);
                AsyncExecutor.delayed.postDelayed(this::refreshAfterScroll, 100, TimeUnit.MILLISECONDS);

                EventTracker.track(createTrackEvent(1100, 44));
                return;
            }

            // Category 0 posts are opened through openTimelineItem. Categories 15 and 16 open the
            // detail screen for their embedded status, and any other category ignores the tap
            // here.
            if (timeline.getCategory() == 0) {
                openTimelineItem(timeline, position);
            } else if (timeline.getCategory() == 15
                        || timeline.getCategory() == 16
            ) {
                JsonObject data = GsonHolder.get().fromJson(timeline.getData(), JsonObject.class);
                PublicTimelineStatus timelineStatus = GsonHolder.get().fromJson(timeline.getData(), PublicTimelineStatus.class);
                PublicTimelineStatus orig = parseStatus(timeline, data);

                // For 15 the item's own status id is used and the retweeted status is the
                // fallback. For 16 the "status" object's id is used, and the comment id comes from
                // the data's "id" field.
                long statusId = timeline.getCategory() == 15 ? timelineStatus.getStatusId() : 0;
                long originId = orig != null ? orig.getStatusId() : 0;
                Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                intent.putExtra("extra_long_id", statusId == 0 ? originId : statusId);
                intent.putExtra("extra_source", "ptl");
                intent.putExtra("extra_recommend", true);
                if (timeline.getCategory() == 16) {
                    intent.putExtra("extra_comment_id", data.get("id").getAsLong());
                }
                // Request code 1 brings the edited status back through onActivityResult, so the
                // counts shown here get updated.
                startActivityForResult(intent, 1);
                ((PublicTimelineAdapterV2) adapter).markReaded(statusId != 0 ? statusId : originId, false);
            }
        }

        private void refreshAfterScroll() {
            refreshTimeline();
        }
    };

    private long getFirstTimelineId() {
        // Used as the since-id for a refresh; 0 when there is nothing to compare with.
        if (adapter != null && adapter.getData().size() > 0) {
            return adapter.getItem(0).getTimelineId();
        } else {
            return 0;
        }
    }

    private long getLastTimelineId() {
        // A trailing tip or placeholder is skipped, because its id is not a real timeline
        // position. For example, [A, B, tip] gives B's id and [tip] alone gives 0.
        if (adapter == null || adapter.getData().size() == 0) return 0;
        int lastIndex = adapter.getData().size() - 1;
        PublicTimeline timeline;

        timeline = adapter.getItem(lastIndex);
        if (timeline.getCategory() == 9998 || timeline.getCategory() == 9997) {
            if (adapter.getData().size() >= 2) {
                return adapter.getItem(lastIndex - 1).getTimelineId();
            } else {
                return 0;
            }
        }
        return timeline.getTimelineId();
    }

    private String buildCacheKey(String key) {
        // Appends the category number to the key, for example "cached_timeline_recommend200" for
        // the recommend tab.
        return String.format(Locale.CHINA, "%s%d", key, category.getCategory());
    }

    public boolean isRecommendCategory() {
        return category != null && category.getCategory() == 200;
    }

    private int getBannerWidth() {
        // Screen width minus 32 dp, which matches the 16 dp left and right margins given to the
        // pager in setupViews.
        return Math.round(DensityUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(32.0F));
    }

    /**
     * 更新条目的评论、转发、点赞及关注信息
     *
     * @param status
     */
    public void updateStatus(Status status, int operation) {
        // operation comes from the callers: 0 from onActivityResult, 2 from message 105 and 3 from
        // a comment broadcast. Only 2 suppresses the adapter notification. Parsing errors, such as
        // a missing "id" or "elements", are logged and the update is dropped.
        try {
            if (null == status || null == adapter) return;
            boolean fromData = false;
            boolean needUpdate = false;
            for (int i = 0; i < adapter.getData().size(); i++) {
                PublicTimeline tempTimeline = adapter.getItem(i);
                // 卡片内的帖子
                if (tempTimeline.getCategory() == 99) {
                    JsonObject newObject = GsonHolder.get().fromJson(tempTimeline.getData(), JsonObject.class);
                    JsonArray elements = newObject.get("elements").getAsJsonArray();
                    for (int j = 0; j < elements.size(); j++) {
                        JsonObject element = elements.get(j).getAsJsonObject();

                        if (element.get("id").getAsLong() == status.getStatusId()) {
                            element.addProperty("reply_count", status.getCommentsCount());
                            tempTimeline.setData(GsonHolder.get().toJson(newObject));
                            fromData = true;
                            break;
                        }
                    }
                    if (fromData) {
                        adapter.refreshNotifyItemChanged(i);
                        return;
                    }
                }

                // Today-topic items with valid JSON are compared by their "id". Each count, the
                // liked flag and the author's following flag are written only when they differ,
                // and needUpdate records whether anything changed.
                if (adapter.isTodayTopic(CategoryMapper.toCategoryType(tempTimeline.getCategory())) && JsonValidator.isValidJson(tempTimeline.getData())) {
                    JsonObject newObject = GsonHolder.get().fromJson(tempTimeline.getData(), JsonObject.class);
                    Status origStatus = tempTimeline.getOriginalStatus();
                    if (origStatus == null) origStatus = new Status();

                    if (newObject.get("id").getAsLong() == status.getStatusId()) {
                        if (!newObject.has("reply_count") || newObject.get("reply_count").getAsInt() != status.getCommentsCount()) {
                            newObject.addProperty("reply_count", status.getCommentsCount());
                            origStatus.setCommentsCount(status.getCommentsCount());
                            needUpdate = true;
                        }

                        if (!newObject.has("retweet_count") || newObject.get("retweet_count").getAsInt() != status.getRetweetsCount()) {
                            newObject.addProperty("retweet_count", status.getRetweetsCount());
                            origStatus.setRetweetsCount(status.getRetweetsCount());
                            needUpdate = true;
                        }

                        if (!newObject.has("like_count") || newObject.get("like_count").getAsInt() != status.getLikeCount()) {
                            newObject.addProperty("like_count", status.getLikeCount());
                            origStatus.setLikeCount(status.getLikeCount());
                            needUpdate = true;
                        }

                        if (!newObject.has("liked") || newObject.get("liked").getAsBoolean() != status.getLiked()) {
                            newObject.addProperty("liked", status.getLiked());
                            origStatus.setLiked(status.getLiked());
                            needUpdate = true;
                        }

                        JsonObject userObj = newObject.getAsJsonObject("user");
                        if (!userObj.has("following") || userObj.get("following").getAsBoolean() != status.getUser().getFollowing()) {
                            userObj.addProperty("following", status.getUser().getFollowing());
                            // A changed following state also shows the follow button again, which
                            // restoreCache hides for cached items.
                            userObj.addProperty("show_followed_button", true);
                            needUpdate = true;
                        }

                        tempTimeline.setData(GsonHolder.get().toJson(newObject));
                        if (tempTimeline.getOriginalStatus() != null) {
                            tempTimeline.setOriginalStatus(origStatus);
                        }

                        if (needUpdate && operation != 2) {
                            adapter.refreshNotifyItemChanged(i);
                        }
                        // Only the first matching item is updated.
                        return;
                    }
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 更新卡片的 elements 数据
     *
     * @param status_id
     * @param eMsg
     */
    public void updateElements(long status_id, String eMsg) {
        // The item is matched by timeline id, which for a card is the status id set in fetchCard.
        // An empty elements array removes the item. Otherwise "elements" is replaced only if the
        // item already had that key.
        for (int i = 0; i < adapter.getData().size(); i++) {
            PublicTimeline tempTimeline = adapter.getItem(i);
            if (tempTimeline.getTimelineId() == status_id) {
                JsonObject newObject = GsonHolder.get().fromJson(tempTimeline.getData(), JsonObject.class);
                JsonArray newElements = GsonHolder.get().fromJson(eMsg, JsonArray.class);

                // 数组为空直接清除这一个item
                if (newElements.size() == 0) {
                    adapter.removeTimeline(tempTimeline);
                    return;
                }
                if (newObject.has("elements")) {
                    newObject.remove("elements");
                    newObject.add("elements", newElements);

                    tempTimeline.setData(GsonHolder.get().toJson(newObject));
                    adapter.refreshNotifyItemChanged(i);
                }
                break;
            }
        }
    }

    /**
     * 推广帖跳转目标链接，带引用卡片的走卡片逻辑，否则展示详情页
     */
    private void openTimelineItem(PublicTimeline timeline, int position) {
        // Records the opened status id for a later card insertion. Promotions open their target
        // URL and return, so they skip the click event at the end.
        PublicTimelineStatus timelineStatus = GsonHolder.get().fromJson(timeline.getData(), PublicTimelineStatus.class);
        if (timelineStatus == null) return;
        statusId = timelineStatus.getStatusId();

        if (timelineStatus.isPromotion()) {
            UrlRouter.open(timelineStatus.getTarget(), getContext());

            TrackEvent trackEvent = createTrackEvent(1100, 42);
            trackEvent.addProperty("dan_id", String.valueOf(timeline.getDanId()));
            trackEvent.addProperty("url", String.valueOf(timelineStatus.getTarget()));
            EventTracker.track(trackEvent);
            return;
        } else {
            // A post with quote cards goes through openQuoteCard; any other post opens the detail
            // screen with request code 1.
            if (timelineStatus.getQuoteCards() != null && timelineStatus.getQuoteCards().size() > 0) {
                openQuoteCard(timelineStatus, timeline);
            } else {
                Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                intent.putExtra("extra_long_id", timelineStatus.getStatusId());
                // The recommend category (200) is reported with its own source string and the
                // recommend flag.
                intent.putExtra("extra_source", category.getCategory() == 200 ? "ptl_recommend" : "ptl");
                intent.putExtra("extra_recommend", category.getCategory() == 200);
                intent.putExtra("extra_show_cover", !TextUtils.isEmpty(timelineStatus.getCoverPic()));
                startActivityForResult(intent, 1);
            }
        }

        TrackEvent eventHandler = createTrackEvent(1100, 43);
        eventHandler.addProperty("status_id", String.valueOf(timelineStatus.getStatusId()));
        eventHandler.addProperty("category_id", String.valueOf(timeline.getCategory()));
        eventHandler.addProperty("recommend_strategy_id", String.valueOf(timelineStatus.getStrategyId()));
        eventHandler.addProperty("position", String.valueOf(position));
        if (!TextUtils.isEmpty(timelineStatus.getLinkStockDesc())) {
            eventHandler.addProperty("link_stock_desc", timelineStatus.getLinkStockDesc());
        }
        EventTracker.track(eventHandler);
    }

    private void openQuoteCard(PublicTimelineStatus timelineStatus, PublicTimeline timeline) {
        // Uses the first quote card's URL. The native screen is used when the preference allows it
        // and the URL does not end in ".pdf" or ".PDF". For example, "a/b.pdf" opens in the web
        // view with request code 2.
        boolean italicModeIsNative = PreferenceHelper.getNativeNews(true);
        List<QuoteCards> quoteCards = timelineStatus.getQuoteCards();
        String url = quoteCards.get(0).getTargetUrl();

        if (italicModeIsNative && !url.matches("^.*?\\.(pdf|PDF)$")) {
            Intent intent = new Intent(getContext(), StatusDetailActivity.class);
            // An author id of 0 or less gets the whole status parsed from the item's data as well
            // as the id.
            if (timelineStatus.getUser() != null && timelineStatus.getUser().getUserId() <= 0) {
                Status status = GsonHolder.get().fromJson(timeline.getData(), Status.class);
                intent.putExtra("status", status);
            }
            intent.putExtra("extra_long_id", timelineStatus.getStatusId());
            intent.putExtra("extra_source", "ptl");
            intent.putExtra("extra_recommend", category.getCategory() == 200);
            intent.putExtra("extra_news_url", url);
            startActivityForResult(intent, 1);
        } else {
            Intent webIntent = new Intent(getContext(), WebViewActivity.class);
            webIntent.putExtra("extra_status_id", timelineStatus.getStatusId());
            webIntent.putExtra("extra_url_path", CommentImageUtil.buildUrl(url, timelineStatus.getStatusId()));
            webIntent.putExtra("extra_title", category.getCategory() == 200);
            webIntent.putExtra("extra_source", "ptl");
            startActivityForResult(webIntent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // The detail screen reports changes with result code 5, and the web view with
                // RESULT_OK. Both send the returned status to updateStatus with operation 0, which
                // notifies the adapter when something changed.
                if (resultCode == 5) {
                    if (null != data) {
                        Status status = data.getParcelableExtra("back_status");
                        if (null != status) {
                            updateStatus(status, 0);
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        Status status = data.getParcelableExtra("back_status");
                        if (null != status) {
                            updateStatus(status, 0);
                        }
                    }
                }
                break;
            // Code 6 carries a user whose following state may have changed.
            case 6:
                Activity activity = (Activity) getContext();
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        User changedUser = data.getParcelableExtra("extra_user");
                        if (null != changedUser) {
                            updateFollowState(changedUser);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新用户的关注状态
     *
     * @param changedUser
     */
    private void updateFollowState(User changedUser) {

        // Checks every today-topic item, because one author can appear more than once. Each item
        // whose following state changed is updated and refreshed.
        int index = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            PublicTimeline t = adapter.getItem(i);

            if (adapter.isTodayTopic(CategoryMapper.toCategoryType(t.getCategory()))) {
                JsonObject userSelf = GsonHolder.get().fromJson(t.getData(), JsonObject.class);
                if (!JsonFieldReader.isAbsent(userSelf, "user")) {
                    JsonObject user = userSelf.getAsJsonObject("user");
                    if (user.get("id").getAsLong() == changedUser.getUserId()) {
                        if (!user.has("following") || user.get("following").getAsBoolean() != changedUser.getFollowing()) {
                            user.addProperty("following", changedUser.getFollowing());
                            user.addProperty("show_followed_button", true);
                            t.setData(GsonHolder.get().toJson(userSelf));
                            index = i;
                            adapter.refreshNotifyItemChanged(i);
                        }
                    }
                }
            }
        }

        if (index != -1) {
            adapter.refreshNotifyItemChanged(index);
        }
    }

    /**
     * 记录当前可见的帖子，返回本次可见的 id
     */
    private LongSparseArray<Long> collectExposedIds() {
        // Builds a map of the status ids visible right now, all stamped with the same time. In
        // exposureMap, a first-seen time is added only for ids it does not already hold.
        LongSparseArray<Long> exposedMap = new LongSparseArray<>();
        long currentTime = System.currentTimeMillis();
        int first = layoutManager.findFirstVisibleItemPosition();
        // The scanned range starts one below the first visible position, but never below 0. It
        // ends one below the last visible position. For example, first 3 and last 7 scan items 2
        // to 6.
        if (first > 0) {
            first--;
        }
        int last = layoutManager.findLastVisibleItemPosition() - 1;
        Logger.debug("first " + first + "last: " + last);
        // Returns an empty map when the scan range would pass the data, for example when the last
        // visible row is the load-more footer.
        if (adapter.getData().size() != 0 && last < adapter.getData().size()) {
            for (; first <= last; first++) {
                PublicTimeline item = (PublicTimeline) adapter.getItem(first);
                // Only category 0 posts are timed.
                if (item != null && item.getCategory() == 0) {
                    PublicTimelineStatus timelineStatus = GsonHolder.get().fromJson(item.getData(), PublicTimelineStatus.class);
                    exposedMap.put(timelineStatus.getStatusId(), Long.valueOf(currentTime));
                    if (exposureMap.get(timelineStatus.getStatusId()) == null) {
                        exposureMap.put(timelineStatus.getStatusId(), Long.valueOf(currentTime));
                    }
                }
            }
            return exposedMap;
        }
        return exposedMap;
    }

    /**
     * 上报帖子曝光时长
     *
     * @param pause
     */
    private void reportExposure(boolean pause) {
        // Example: an id first seen at time t and settled at t + 2500 ms sends event 60 with
        // duration 2500. At t + 1500 ms it is removed without an event.
        try {
            if (null == listView || null == adapter) return;
            if (adapter.getData().size() == 0) return;

            LongSparseArray<Long> exposedMap = collectExposedIds();
            long currentTime = System.currentTimeMillis();
            for (int i = exposureMap.size() - 1; i >= 0; i--) {
                Long key = exposureMap.keyAt(i);

                // Each tracked id is settled only when the pause flag equals exposedMap.containsKey(key). A
                // pause call and a scroll call therefore settle different sets of ids. Whichever
                // set is settled, exposureMap.remove(key) runs for it whether or not an event was sent.
                if (pause == exposedMap.containsKey(key)) {
                    Long debutTime = exposureMap.get(key);
                    if (currentTime - debutTime > 2000) {
                        TrackEvent trackEvent = createTrackEvent(1100, 60);
                        trackEvent.addProperty("status_id", String.valueOf(key));
                        trackEvent.addProperty("duration", String.valueOf(currentTime - debutTime));
                        EventTracker.track(trackEvent);
                    }
                    exposureMap.remove(key);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Category 15 keeps the original post under "retweeted_status", and any other category under
     * "status".
     */
    private PublicTimelineStatus parseStatus(PublicTimeline timeline, JsonObject status) {
        if (timeline.getCategory() == 15) {
            return GsonHolder.get().fromJson(status.get("retweeted_status"), PublicTimelineStatus.class);
        } else {
            return GsonHolder.get().fromJson(status.get("status"), PublicTimelineStatus.class);
        }
    }

    private void openFeedbackFromMessage(Activity activity, Message msg) {
        Status status = (Status) msg.obj;
        int x = msg.arg1;
        int y = msg.arg2;
        PublicTimeline holdTimeline = new PublicTimeline();

        // Searches for the item whose original status matches. If none matches, the loop ends with
        // the last item, and on an empty list the new empty timeline is used.
        for (int i = 0; i < adapter.getData().size(); i++) {
            holdTimeline = (PublicTimeline) adapter.getData().get(i);
            if (holdTimeline.getOriginalStatus() != null && status.getStatusId() == holdTimeline.getOriginalStatus().getStatusId()) {
                break;
            }
        }

        PublicTimelineStatus timelineStatus = GsonHolder.get().fromJson(holdTimeline.getData(), PublicTimelineStatus.class);

        // The event is tracked before the checks below, so it is sent even when no feedback screen
        // opens.
        TrackEvent trackEvent = createTrackEvent(1100, 47);
        trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
        EventTracker.track(trackEvent);

        Intent intent = new Intent(activity, TimelineFeedbackActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("extra_offset", x);
        bundle.putLong("extra_timeline_id", holdTimeline.getTimelineId());
        bundle.putInt("extra_strategy_id", status.getStrategyId());
        bundle.putLong("extra_status_id", status.getStatusId());
        bundle.putString("extra_symbol", status.getLinkStockSymbol());

        // Feedback options are taken from the message's status first and from the item's data
        // second. When neither has any, the screen is not opened.
        if (status.getFeedback() != null && status.getFeedback().size() != 0) {
            bundle.putParcelableArrayList("extra_feedback", buildFeedbackList(status));
        } else if (timelineStatus.getFeedback() != null && timelineStatus.getFeedback().size() != 0) {
            bundle.putParcelableArrayList("extra_feedback", buildFeedbackList(timelineStatus));
        } else return;

        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private void openImageBrowser(Bundle data) {
        // The bundle keys are the ones the adapter fills for message 108; the browser fades in
        // with no exit animation.
        ImageBrowse.Companion.fromContext(getActivity()).builder().setCurrentUrl(data.getString("extra_current_url")).setUrl(data.getString("extra_urls")).setPositions(data.getParcelableArrayList("extra_image_position")).setAnimResIds(R.anim.default_fade_in, 0).start();
    }

    /**
     * 转发
     *
     * @param status
     */
    public void openPostStatus(Status status) {
        // Reposting needs a signed-in account; otherwise the login screen is shown instead.
        if (AccountSession.getInstance().isLoginRequired()) {
            LoginHelper.showLogin(getActivity());
        } else {
            StatusRetweetHelper.Companion.startRetweet(status, getActivity());
        }
    }

    /**
     * 评论
     *
     * @param status
     */
    public void openCommentEditor(Status status) {
        // Writing a comment needs login. The detail screen opens in comment mode with request code
        // 1, so the updated counts come back.
        if (AccountSession.getInstance().isLoginRequired()) {
            LoginHelper.showLogin(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
            intent.putExtra("status", status);
            intent.putExtra("extra_write_comment", true);
            startActivityForResult(intent, 1);
        }
    }

    public void openCommentList(Status status) {
        // Unlike the editor, this opens without a login check and without a result, so the counts
        // here are not updated on return.
        Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "rptl");
        intent.putExtra("extra_position_to_comment", true);
        getActivity().startActivity(intent);
    }

    private ArrayList<TimelineFeedback> buildFeedbackList(Object timelineStatus) {
        // A type other than the two status classes returns an empty list, with no spam entry.
        ArrayList<TimelineFeedback> feedbackList = new ArrayList<>();
        User user;
        List<TimelineFeedback> statusFeedback;

        if (timelineStatus instanceof PublicTimelineStatus) {
            PublicTimelineStatus status = (PublicTimelineStatus) timelineStatus;
            user = status.getUser();
            statusFeedback = status.getFeedback();
        } else if (timelineStatus instanceof Status) {
            Status status = (Status) timelineStatus;
            user = status.getUser();
            statusFeedback = status.getFeedback();
        } else {
            return feedbackList;
        }
        ArrayList<TimelineFeedback> userFeedbackList = new ArrayList<>();

        if (null != statusFeedback && statusFeedback.size() != 0)
            userFeedbackList.addAll(statusFeedback);
        // A signed-in viewer looking at a real author (id above 0) gets the last server option
        // replaced by a block entry. For example, [A, B, C] becomes [A, B, block, spam], while a
        // guest gets [A, B, C, spam].
        if (!AccountSession.getInstance().isGuest() && user.getUserId() > 0) {
            if (userFeedbackList.size() > 0) {
                userFeedbackList.remove(userFeedbackList.size() - 1);
            }
            userFeedbackList.add(new TimelineFeedback(user.getUserId(), String.format("拉黑：%s", user.getScreenName()), 1));
        }
        // The spam report entry is always added last, with user id 0 and type 2.
        userFeedbackList.add(new TimelineFeedback(0L, "反馈垃圾内容", 2));

        return userFeedbackList;
    }

    private void refreshSpecialItem() {
        // 刷新股票颜色的那一个条目
        if (adapter == null || adapter.getData().size() == 0) return;

        // Only the first category 9 item is refreshed.
        for (int i = 0; i < adapter.getData().size(); i++) {
            PublicTimeline timeline = adapter.getItem(i);
            if (timeline.getCategory() == 9) {
                adapter.refreshNotifyItemChanged(i);
                return;
            }
        }
    }
}
