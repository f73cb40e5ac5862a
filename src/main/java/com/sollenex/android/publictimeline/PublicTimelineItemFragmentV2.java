/*
 * Shows one category of the public timeline in a pull-to-refresh list, with a cached first screen,
 * server refresh and load-more, and extra rows mixed into the list. The fragment keeps one
 * `PublicTimelineAdapter` whose mutable timeline list is edited in place by the loaders, the
 * broadcast receivers and the row helpers, followed by `notifyDataSetChanged`. `onResume` or a
 * click starts `refreshTimeline`, which triggers the list's refresh listener, then `refresh`, then
 * `loadTimeline`, whose callback merges results and then calls `insertAddition`, `updateHotCard`
 * and `updateReadMarker` in that order. For category -3 it also runs the editorial banner, the hot
 * card and the read marker, and listens for local broadcasts; for category 6 it keeps a date
 * header in step with the top visible row.
 */
package com.sollenex.android.publictimeline;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.AdTracker;
import com.sollenex.android.base.storage.prefs.LongPrefs;
import com.sollenex.android.base.storage.prefs.PrefsHelper;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ThemeUtil;
import com.sollenex.android.base.util.ErrorHandler;
import com.sollenex.android.base.util.Schedulers;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DateUtil;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.base.util.JsonUtil;
import com.logging.core.Logger;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.model.parser.PublicTimelineList;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.community.adapter.PublicTimelineAdapter;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.business.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineHot;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.adapter.EditorialAdapter;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.publictimeline.holder.BannerHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * Fragment for a single `PublicTimelineCategory`; its inflated view, adapter and list contents
 * outlive view recreation because `onCreateView` reuses `rootView`.
 */
public class PublicTimelineItemFragmentV2 extends BaseTimelineFragment {

    /**
     * Kept across `onCreateView` calls so the view is inflated, bound and set up only once per
     * fragment instance.
     */
    private View rootView;

    @BindView(R.id.list)
    SNBPullToRefreshListView listView;
    @BindView(R.id.market_live_refresh)
    ImageView animateView;

    private PublicTimelineCategory category;

    private PublicTimelineAdapter adapter;

    /**
     * Banner pager and indicator; it is attached as a list header only for category -3 when the
     * banner preference is on, but `showEditorialBanner` fills it regardless.
     */
    BannerHolder banner;

    private PublicTimelineItemFragmentV2.TimelineCallback callback;
    /**
     * Entries that `insertAddition` placed by server position; they are removed before the next
     * insertion and are left out of the saved cache.
     */
    private List<PublicTimeline> insertedTimelines = new ArrayList<>();
    private boolean isResumed;
    /**
     * `SystemClock.uptimeMillis()` of the last banner page change; `autoScrollBanner` skips its
     * tick for 3 s after it.
     */
    private long lastBannerTouchTime;
    /**
     * One shared marker object, created only for category -3; `updateReadMarker` moves it within
     * the list and switches its category between 9997 and 9998.
     */
    private PublicTimeline readMarkTimeline;
    /**
     * Cleared when any request is issued and set back to true in both callbacks; only refreshes
     * check it, so a second refresh is dropped while one is in flight, but load-more is not.
     */
    private boolean canLoadMore = true;
    /**
     * Refresh page size: 16 when the last refresh was more than an hour ago, otherwise 8.
     */
    private int pageSize = 16;
    /**
     * Status id mapped to the time it was first seen on screen; entries are added and dropped by
     * `reportExposure`.
     */
    private LongSparseArray<Long> statusExposureTimes = new LongSparseArray<>();
    private PublicTimelineHot hotData;
    /**
     * Last first-visible list position reported by `onScroll`, header rows included;
     * `refreshTimeline` waits until it is 0.
     */
    private int firstVisibleItem = 0;
    /**
     * Seeded from the arguments and then from `onAppBarStateChanged`; decides whether
     * pull-to-refresh stays enabled after a refresh completes.
     */
    private AppBarStateChangeListener.State appBarState = AppBarStateChangeListener.State.EXPANDED;
    /**
     * Banner page restored into the indicator whenever `showEditorialBanner` rebuilds the pager.
     */
    private int bannerPosition = 0;
    /**
     * Sent with every timeline request until a refresh returns at least one item; it is cleared
     * there.
     */
    private String pendingSymbol;
    /**
     * Makes the refresh hint show at most once per successful refresh; it is reset in the
     * `loadTimeline` success path.
     */
    private boolean tabHintShown = false;
    /**
     * Read by `loadHotData` and consumed by `loadTimeline`; `refresh` calls `loadHotData` first,
     * so both requests see the tag before it is cleared.
     */
    private HotTag selectedTag;
    @BindView(R.id.market_live_container)
    LinearLayout marketLiveContainer;
    @BindView(R.id.timeline_placeholder)
    FrameLayout timelinePlaceHolder;

    /**
     * 监听收到feedback的删除广播
     */
    private BroadcastReceiver feedbackDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // When the extra is missing the id is -1. Returning right after the removal means the
            // for-each iterator is never advanced over the changed list.
            long feedbackId = intent.getLongExtra("extra_feedback_id", -1);
            for (PublicTimeline timeline : adapter.getTimelines()) {
                if (timeline.getTimelineId() == feedbackId) {
                    adapter.getTimelines().remove(timeline);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    };

    /**
     * 监听关注用户时发送的广播
     */
    private BroadcastReceiver followUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter updates follow state by user id using the following flag carried in the
            // broadcast.
            User user = intent.getParcelableExtra("extra_user");
            if (adapter != null && user != null) {
                adapter.updateUserFollowing(user.getUserId(), user.isFollowing());
            }
        }
    };

    /**
     * 监听股票关注的广播
     */
    private BroadcastReceiver followStockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The symbol may be null when the extra is absent; it is passed on unchanged, and the
            // flag defaults to not followed.
            String symbol = intent.getStringExtra("extra_symbol");
            boolean isFollowed = intent.getBooleanExtra("extra_followed", false);
            if (adapter != null) {
                adapter.updateStockExistence(symbol, isFollowed);
            }
        }
    };


    /**
     * Stores the arguments that `onCreate` reads back: the category as a Parcelable and the app
     * bar state as a Serializable.
     */
    public static PublicTimelineItemFragmentV2 newInstance(AppBarStateChangeListener.State appbar, PublicTimelineCategory category) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_category", category);
        bundle.putSerializable("extra_appbar_state", appbar);
        PublicTimelineItemFragmentV2 fragment = new PublicTimelineItemFragmentV2();
        fragment.setArguments(bundle);
        return fragment;

    }

    public void setCallback(PublicTimelineItemFragmentV2.TimelineCallback callback) {
        this.callback = callback;
    }

    public PublicTimelineItemFragmentV2.TimelineCallback getCallback() {
        return callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments `category` stays null, so `isSpecialCategory` is false, while methods
        // such as `setupViews` and `cacheKey` read `category.getCategory()` directly.
        if (getArguments() != null) {
            category = getArguments().getParcelable("extra_category");
            appBarState = (AppBarStateChangeListener.State) getArguments().getSerializable("extra_appbar_state");
        }
        // The banner timer, the read marker and all three receivers exist only for category -3;
        // other categories skip this whole block.
        if (isSpecialCategory()) {
            // 每隔3s自动滚动banner
            addSubscription(Schedulers.mainThread.schedulePeriodically(new Action0() {
                @Override public void call() {
                    autoScrollBanner();
                }
            }, 3L, 3L, TimeUnit.SECONDS));
            // Created once here, so `updateReadMarker` can always find and remove the same object
            // by reference.
            readMarkTimeline = new PublicTimeline();
            readMarkTimeline.setCategory(9997);
            IntentFilter filterFeedbackDeleted = new IntentFilter("com.sollenex.android.user.FEEDBACK_DELETE");
            IntentFilter filterFollowedUser = new IntentFilter("intent_action_follow_status_update");
            IntentFilter filterFollowedStock = new IntentFilter("com.sollenex.android.action.followStock");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(
                    feedbackDeleteReceiver, filterFeedbackDeleted);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    followUserReceiver, filterFollowedUser);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    followStockReceiver, filterFollowedStock);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First call inflates, creates the banner, binds views and runs `setupViews`; later calls
        // reuse the view, which keeps the adapter, listeners and scroll state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cmy_public_timeline_item_v2, container, false);
            banner = new BannerHolder(getContext());
            ButterKnife.bind(this, rootView);
            setupViews();
        } else {
            // A view can have only one parent, so the reused root is detached from its old
            // container before being returned for the new one.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // A refresh is forced when the list is empty or the last successful refresh was more than
        // 3600000 ms ago; e.g. a stored time of 0 always qualifies.
        long lastloadtime = LongPrefs.get("last_refresh_time", 0L, getContext());
        boolean isEmpty = adapter == null || adapter.getTimelines().size() == 0;
        if (isEmpty || System.currentTimeMillis() - lastloadtime > 3600000L) {
            if (listView != null) {
                ((ListView) listView.getRefreshableView()).setSelection(0);
            }
            // The list is scrolled to top first and the refresh runs 600 ms later; the
            // `getContext` check skips it if the fragment has been detached by then.
            Schedulers.mainThread.schedule(new Action0() {
                @Override public void call() {
                    if (getContext() != null) {
                        refreshTimeline();
                    }
                }
            }, 600, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // 缓存数据
        saveCachedTimeline();
    }

    @Override
    public void onDestroy() {
        // 反注册监听的广播
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(feedbackDeleteReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(followUserReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(followStockReceiver);
        super.onDestroy();
    }

    @OnClick(R.id.market_live_refresh)
    void onClickRefreshMarket() {
        // Spins the refresh icon from 120 to 360 degrees over 400 ms with deceleration while the
        // refresh starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animateView, "rotation", 120, 360).setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        refreshTimeline();
        TrackEvent event = new TrackEvent(1100, 45);
        EventTracker.getInstance().track(event);
    }

    private void setupViews() {
        // The adapter must exist before the banner header and `listView.setAdapter`, and
        // `loadCachedTimeline` runs last because it fills the adapter and touches the placeholder.
        adapter = new PublicTimelineAdapter(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ListView) listView.getRefreshableView()).setNestedScrollingEnabled(true);
        }
        // 设置banner的布局参数
        if (PrefsHelper.isBannerEnabled() && isSpecialCategory()) {
            // Card width is the screen width minus 32 dp and height is 0.32 of that; e.g. a 1080
            // px screen at density 3 gives 984 px by 314 px, with 16 dp side margins using up the
            // 32 dp.
            FrameLayout.LayoutParams bannerParams =
                    new FrameLayout.LayoutParams(getCardWidth(), (int) (getCardWidth() * .32));
            int margin16 = (int) DensityUtil.dpToPx(16);
            int margin10 = (int) DensityUtil.dpToPx(10);
            bannerParams.setMargins(margin16, margin10, margin16, margin10);
            banner.pager.setLayoutParams(bannerParams);
            ((ListView) listView.getRefreshableView()).removeHeaderView(banner.itemView);
            ((ListView) listView.getRefreshableView()).addHeaderView(banner.itemView);
        }
        // Only category 6 shows the market-live date header; `updateMarketLive` toggles it again
        // for each row shown on top.
        if (category.getCategory() == 6) {
            marketLiveContainer.setVisibility(View.VISIBLE);
        } else {
            marketLiveContainer.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override public void onRefresh() {
                refresh();
            }
        });
        listView.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load-more asks for items older than the last row: sinceId 0 and maxId equal to
                // the last timeline id.
                loadTimeline(0, getLastTimelineId(), true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // List positions include headers, so the adapter index is the list position minus
                // the header count; e.g. 1 header and first visible 4 gives the 4th row (index 3).
                int headerCount = ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                if (firstVisibleItem >= headerCount
                        && category.getCategory() == 6) {
                    int timelineItemIndex = firstVisibleItem - headerCount;
                    if (callback != null && adapter.getTimelines().size() > timelineItemIndex) {
                        updateMarketLive(adapter.getTimelines().get(timelineItemIndex));
                    }
                }
                // 标记下滑至 已经阅读 之后
                boolean passed = false;
                // Checks the row just below the first visible one; with 1 header and first visible
                // 5, adapter index 5 is tested for the 9997 marker. Rows at index 0 never trigger
                // it.
                if (firstVisibleItem - headerCount > 0
                        && adapter.getTimelines().size() > firstVisibleItem - headerCount + 1) {
                    passed = adapter.getTimelines().get(firstVisibleItem - headerCount + 1)
                            .getCategory() == 9997;
                }
                // The activity hint is shown once; only a successful refresh in `loadTimeline`
                // resets `tabHintShown`.
                if (passed && !tabHintShown) {
                    tabHintShown = true;
                    ((MainActivity)getActivity()).setRefreshHintVisible(true);
                }
                PublicTimelineItemFragmentV2.this.firstVisibleItem = firstVisibleItem;
                // log status access time
                final int first = firstVisibleItem;
                final int last = visibleItemCount;
                // Posted with zero delay so exposure logging runs after this scroll callback
                // returns instead of inside it.
                Schedulers.mainThread.schedule(new Action0() {
                    @Override public void call() {
                        reportExposure(first, last);
                    }
                }, 0, TimeUnit.MILLISECONDS);
            }
        });
        ((ListView) listView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // convert list position to adapter position
                int adpPos = i - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                if (adpPos < 0 || adpPos >= adapter.getCount()) {
                    return;
                }
                PublicTimeline timeline = adapter.getTimelines().get(adpPos);
                if (timeline == null) {
                    return;
                }
                // Tapping either marker row jumps to the top and refreshes 100 ms later, recording
                // event 1100/44.
                if (timeline.getCategory() == 9997
                        || timeline.getCategory() == 9998) {
                    ((ListView) listView.getRefreshableView()).setSelection(0);
                    Schedulers.mainThread.schedule(new Action0() {
                        @Override
                        public void call() {
                            refreshTimeline();
                        }
                    }, 100, TimeUnit.MILLISECONDS);
                    TrackEvent event = new TrackEvent(1100, 44);
                    EventTracker.getInstance().track(event);
                }
            }
        });
        // Pull-to-refresh stays enabled only while the app bar is expanded; after any refresh
        // finishes the setting is reapplied from `appBarState`.
        listView.setOnRefreshCompleteListener(new PullToRefreshBase.OnRefreshCompleteListener() {
            @Override
            public void onRefreshComplete() {
                if (appBarState != AppBarStateChangeListener.State.EXPANDED) {
                    setPullToRefreshEnabled(false);
                }
            }
        });
        // Starts disabled even when the arguments say EXPANDED; only `onAppBarStateChanged` turns
        // it on.
        setPullToRefreshEnabled(false);
        loadCachedTimeline();
    }

    public void onAppBarStateChanged(AppBarStateChangeListener.State state) {
        this.appBarState = state;
        if (state == AppBarStateChangeListener.State.EXPANDED) {
            setPullToRefreshEnabled(true);
        } else {
            setPullToRefreshEnabled(false);
        }
    }

    private void setPullToRefreshEnabled(boolean enabled) {
        if (listView != null) {
            listView.setPullToRefreshEnabled(enabled);
        }
    }

    private void loadCachedTimeline() {
        // Timeline cache keys carry the category number through `cacheKey`, while the editorial
        // cache uses one key shared by all categories.
        String cachedData = PrefsHelper.getString(getContext(), cacheKey("cached_timeline_recommend"), "");
        String cachedEditorials = PrefsHelper.getString(getContext(), "cached_editorials", "");
        if (cachedEditorials.length() > 0) {
            showEditorialBanner(GsonProvider.getGson().fromJson(cachedEditorials, new TypeToken<List<Editorial>>() {
            }.getType()));
        }
        if (cachedData.length() > 0) {
            // Cached rows are shown straight away; `updateFooter` and hiding the placeholder make
            // the list look as it would after a network load.
            ArrayList<PublicTimeline> list =
                    GsonProvider.getGson().fromJson(cachedData, new TypeToken<ArrayList<PublicTimeline>>(){}.getType());
            adapter.setTimelines(list);
            adapter.notifyDataSetChanged();
            if (category.getCategory() == 6) {
                updateMarketLive(adapter.getTimelines().get(0));
            }
            listView.updateFooter();
            timelinePlaceHolder.setVisibility(View.GONE);
        } else {
            timelinePlaceHolder.setVisibility(View.VISIBLE);
        }
    }

    private void saveCachedTimeline() {
        // Saves at most the first 16 rows, skipping hot cards (9999) and server-inserted
        // additions, so the cache may hold fewer than 16.
        final int cacheNum = 16;
        List<PublicTimeline> timelines = adapter.getTimelines();
        // An empty list writes nothing, so the previous cache survives.
        if (timelines != null && timelines.size() > 0) {
            List<PublicTimeline> list = new ArrayList<>();
            List<PublicTimeline> dmpList = timelines.subList(0, timelines.size() <= cacheNum ? timelines.size() : cacheNum);
            for (PublicTimeline t : dmpList) {
                if (t.getCategory() != 9999
                        && !insertedTimelines.contains(t)) {
                    list.add(t);
                }
            }
            PrefsHelper.putString(getContext(), cacheKey("cached_timeline_recommend"), GsonProvider.getGson().toJson(list));
        }
        if (adapter != null) {
            adapter.pause();
        }
    }

    public void refreshTimeline() {
        // Ignored while a refresh is running. At the top it starts the list's refreshing state,
        // which calls `refresh` through the listener; otherwise it scrolls up and tries again
        // after 600 ms.
        if (listView != null && !listView.isRefreshing()) {
            MainActivity activity = (MainActivity)getActivity();
            if (activity != null) {
                activity.updateTabBadge(0);
            }
            // `firstVisibleItem` is updated by `onScroll`, so the retry succeeds once the list has
            // reported the top position.
            if (firstVisibleItem == 0) {
                listView.setRefreshing();
            } else {
                ((ListView) listView.getRefreshableView()).setSelection(0);
                // 等待列表回到顶部后再刷新
                Schedulers.mainThread.schedule(new Action0() {
                    @Override public void call() {
                        if (getContext() != null) {
                            refreshTimeline();
                        }
                    }
                }, 600, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void refresh() {
        // Editorials and hot data are fetched only for category -3; the timeline request uses the
        // current first id as sinceId to ask for newer items.
        if (getApiClient() != null) {
            if (isSpecialCategory()) {
                loadEditorials();
                loadHotData();
            }
            loadTimeline(getFirstTimelineId(), 0, false);
        }
    }

    /**
     * 自动滚动banner
     */
    private void autoScrollBanner() {
        // 3s内切换过页面则不自动滚动
        if (SystemClock.uptimeMillis() - lastBannerTouchTime < TimeUnit.SECONDS.toMillis(3)) {
            return;
        }
        // Only advances when the pager is on screen, has pages and the fragment is resumed.
        if (banner != null && banner.pager != null
                && banner.pager.isShown() && banner.pager.getChildCount() > 0
                && isResumed) {
            banner.pager.setCurrentItem(banner.pager.getCurrentItem() + 1, true);
        }
    }

    private void showEditorialBanner(final List<Editorial> editorials) {
        if (getContext() == null) {
            return;
        }
        // The old listener is dropped before the pager is rebuilt, so restoring `bannerPosition`
        // does not reach the tracking listener below.
        banner.indicator.setOnPageChangeListener(null);
        // 文章推荐
        banner.pager.setAdapter(new EditorialAdapter(getActivity(), editorials));
        banner.indicator.setViewPager(banner.pager);
        banner.indicator.setCurrentItem(bannerPosition);
        banner.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override public void onPageSelected(int position) {
                // Records the time so `autoScrollBanner` pauses, remembers the page for the next
                // rebuild, and reports the 1-based position with the editorial id.
                lastBannerTouchTime = SystemClock.uptimeMillis();
                bannerPosition = position;
                TrackEvent event = new TrackEvent(1100, 2);
                event.addProperty("ad_id", String.valueOf(editorials.get(position).getId()));
                event.addProperty("pos", String.valueOf(position + 1));
                EventTracker.getInstance().track(event);
                AdTracker.getInstance().trackBannerView(editorials.get(position).getId(), PublicTimelineItemFragmentV2.this);
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadEditorials() {
        if (getApiClient() != null) {
            // Requests page 1 with 6 editorials; the result is shown and cached for
            // `loadCachedTimeline`.
            getApiClient().getEditorials(1, 6, new HttpCallback<ArrayList<Editorial>>() {
                @Override public void onResponse(ArrayList<Editorial> editorials) {
                    showEditorialBanner(editorials);
                    PrefsHelper.putString(getContext(),
                            "cached_editorials",
                            GsonProvider.getGson().toJson(editorials));
                }

                @Override public void onErrorResponse(SNBFClientException error) {
                    ErrorHandler.handle(error);
                }
            });
        }
    }

    private void loadHotData() {
        if (getApiClient() != null) {
            // -1 means no tag.
            long tagId = selectedTag == null ? -1L : selectedTag.getId();
            getApiClient().getTimelineHot(tagId, new ApiCallback<PublicTimelineHot>(this) {
                @Override public void onErrorResponse(SNBFClientException error) {
                    ErrorHandler.handle(error);
                }

                @Override public void onResponse(PublicTimelineHot data) {
                    // Stored so `insertAddition` can place the card again after each refresh, once
                    // the list has at least 15 rows.
                    hotData = data;
                    if (isSpecialCategory()) {
                        updateHotCard();
                    }
                }
            });
        }
    }

    /**
     * `sinceId` asks for newer items (refresh) and `maxId` for older ones (load-more). A refresh
     * takes 8 rows when the last refresh was within the hour and 16 otherwise; load-more always
     * takes 16.
     */
    private void loadTimeline(long sinceId, long maxId, final boolean loadMore) {
        int limit;
        if (!loadMore) {
            // A refresh is dropped while another request is pending; load-more skips this check.
            if (!canLoadMore) return;
            long lastloadtime = LongPrefs.get("last_refresh_time", 0L, getContext());
            if (System.currentTimeMillis() - lastloadtime > 3600000L) {
                pageSize = 16;
            } else {
                pageSize = 8;
                TrackEvent event = new TrackEvent(1100, 29);
                EventTracker.getInstance().track(event);
            }
            limit = pageSize;
        } else {
            TrackEvent event = new TrackEvent(1100, 30);
            EventTracker.getInstance().track(event);
            limit = 16;
        }
        // A selected tag applies to this one request only and is cleared right away.
        long tagId = -1L;
        if (selectedTag != null) {
            tagId = selectedTag.getId();
            selectedTag = null;
        }

        getApiClient().getPublicTimeline(sinceId, maxId, limit, category.getCategory(), pendingSymbol, tagId,
                new ApiCallback<PublicTimelineList>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // Load-more errors go to the footer. Refresh errors show a tip and either
                        // the full error view when the list is empty, or hide it when cached rows
                        // are present.
                        canLoadMore = true;
                        if (listView != null) {
                            if (loadMore) {
                                listView.showLoadMoreError(error);
                            } else {
                                showTip(getString(R.string.network_error));
                                if (adapter.getCount() == 0) {
                                    timelinePlaceHolder.setVisibility(View.GONE);
                                    listView.showError(error);
                                } else {
                                    listView.hideErrorView();
                                }
                            }
                            listView.completeRefresh();
                        }
                    }

                    @Override
                    public void onResponse(PublicTimelineList data) {
                        // Empty and error views and the placeholder are hidden before merging,
                        // whatever the result size.
                        canLoadMore = true;
                        listView.hideEmptyView();
                        listView.hideErrorView();
                        timelinePlaceHolder.setVisibility(View.GONE);
                        JsonArray addition = data.getAddition();
                        boolean displayTip = data.isDisplayTip();
                        if (data.getList().size() > 0) { // if the return list has at least one timeline
                            if (loadMore) {
                                // Older rows are appended; a negative next max id means the server
                                // has no more, so the footer shows the end and the marker is
                                // refreshed.
                                adapter.getTimelines().addAll(data.getList());
                                if (data.getNextMaxId() < 0) {
                                    listView.setNoMoreData();
                                    updateReadMarker(data.getList().size(), true);
                                }
                            } else { // refresh
                                // For category -3, when at least 5 new rows arrive, the current
                                // top id (before merging) is saved as the last read id; e.g. top
                                // 500 and 6 new rows: 500 is saved, and the marker later lands at
                                // index 6.
                                if (data.getList().size() >= 5 && isSpecialCategory()) {
                                    PrefsHelper.putLong(getContext(), cacheKey("last_read_status_id"),
                                            getFirstTimelineId());
                                }
                                // A next id above the current top id means the new page does not
                                // join the old list, so the list is replaced; otherwise the new
                                // rows are prepended.
                                if (data.getNextId() > getFirstTimelineId()) { // has new status since last
                                    adapter.getTimelines().clear();
                                    adapter.getTimelines().addAll(data.getList());
                                } else {
                                    adapter.getTimelines().addAll(0, data.getList());
                                }
                                if (callback != null && adapter.getTimelines().size() > 0) {
                                    updateMarketLive(adapter.getTimelines().get(0));
                                }
                                // Runs after the merge so hot card and server positions apply to
                                // the final list.
                                insertAddition(addition, displayTip);
                                // The tip carries the number of returned rows; when
                                // `pendingSymbol` is set a longer text is used and the symbol is
                                // cleared.
                                String tip = String.format(Locale.CHINA, "更新%d篇文章", data.getList().size());
                                if (!TextUtils.isEmpty(pendingSymbol)) {
                                    tip = String.format(Locale.CHINA, "添加成功，更新%d篇文章", data.getList().size());
                                    pendingSymbol = null;
                                }
                                showTip(tip);
                                // Only a refresh that returned rows updates this time, which
                                // drives both the one-hour check in `onResume` and the page size.
                                LongPrefs.put("last_refresh_time", System.currentTimeMillis(),
                                        getContext());
                            }
                            // Runs for every non-empty result, after any end-of-list call above,
                            // so with new rows the marker goes before the last read id.
                            updateReadMarker(data.getList().size(), false);
                        } else {
                            // An empty refresh still re-places additions and the hot card; an
                            // empty load-more with a negative next max id puts the marker at the
                            // end.
                            if (!loadMore) {
                                insertAddition(addition, displayTip);
                                TrackEvent event = new TrackEvent(1100, 46);
                                EventTracker.getInstance().track(event);
                            }
                            if (loadMore && data.getNextMaxId() < 0) {
                                updateReadMarker(0, true);
                                listView.setNoMoreData();
                            }
                        }
                        listView.updateFooter();
                        adapter.notifyDataSetChanged();
                        listView.completeRefresh();
                        // Makes sure the list is visible once the first reply has been handled.
                        if (listView.getVisibility() != View.VISIBLE) {
                            listView.setVisibility(View.VISIBLE);
                        }
                        if (!loadMore) {
                            // After a successful refresh the activity hint is hidden and may be
                            // shown again once the marker is passed.
                            tabHintShown = false;
                            ((MainActivity)getActivity()).setRefreshHintVisible(false);
                        }
                    }
                });
        // Set after the request is issued and reset by either callback.
        canLoadMore = false;
    }

    /**
     * Removes the previous additions, re-places the hot card, tells the callback, then inserts
     * each addition at its "location" index.
     */
    private void insertAddition(JsonArray addition, boolean updateTabVisible) {
        if (insertedTimelines.size() > 0) {
            for (PublicTimeline t : insertedTimelines) {
                adapter.getTimelines().remove(t);
            }
            insertedTimelines.clear();
        }
        if (isSpecialCategory()) {
            updateHotCard();
        }
        notifyRefreshState(updateTabVisible);
        if (addition != null && addition.size() > 0) {
            for (int i = 0; i < addition.size(); ++i) {
                JsonObject obj = addition.get(i).getAsJsonObject();
                int pos = obj.get("location").getAsInt();
                PublicTimeline insttl = GsonProvider.getGson().fromJson(obj.get("item").getAsJsonObject(), PublicTimeline.class);
                insttl.setTarget(JsonUtil.getString(obj, "target"));
                // Any equal row already in the list is removed first, so an addition never appears
                // twice.
                adapter.getTimelines().remove(insttl);
                // Positions must be inside the current list; e.g. with 10 rows a location of 10 or
                // more is dropped and not tracked.
                if (pos >= 0 && pos < adapter.getTimelines().size()) {
                    adapter.getTimelines().add(pos, insttl);
                    insertedTimelines.add(insttl);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only category -3 uses the marker. It is removed, then put back before the row whose id
     * equals the saved last read id, unless that row is at index 0.
     */
    private void updateReadMarker(int newSize, boolean isEnd) {
        if (!isSpecialCategory()) {
            return;
        }
        long lastReadId = PrefsHelper.getLong(getContext(), cacheKey("last_read_status_id"), -1L);
        // 更新已阅读的标记位置
        if (adapter.getTimelines().contains(readMarkTimeline)) {
            adapter.getTimelines().remove(readMarkTimeline);
        }
        for (int i = 0; i < adapter.getTimelines().size(); i++) {
            if (adapter.getTimelines().get(i).getTimelineId() == lastReadId && i != 0) {
                readMarkTimeline.setCategory(9997);
                adapter.getTimelines().add(i, readMarkTimeline);
                break;
            }
        }
        // At the end of the list with no new rows, the same object becomes the 9998 end marker and
        // is moved to the last position.
        if (isEnd && newSize == 0) {
            if (adapter.getTimelines().contains(readMarkTimeline)) {
                adapter.getTimelines().remove(readMarkTimeline);
            }
            readMarkTimeline.setCategory(9998);
            adapter.getTimelines().add(readMarkTimeline);
        }
    }

    /**
     * Needs at least 15 rows; the first existing hot card (9999 or 9996) is removed, then a new
     * one is placed at index 14, the 15th row.
     */
    private void updateHotCard() {
        if (hotData == null || adapter == null || adapter.getTimelines().size() < 15) {
            return;
        }
        for (PublicTimeline t : adapter.getTimelines()) {
            if (t.getCategory() == 9999
                    || t.getCategory() == 9996) {
                adapter.getTimelines().remove(t);
                break;
            }
        }
        PublicTimeline timeline = new PublicTimeline();

        // Type 0 with at least one item makes a 9999 card; type 1 with exactly 8 tags makes a 9996
        // card; anything else leaves no card, since the old one is already gone.
        if (hotData.getType() == 0 && hotData.getItems().size() > 0) {
            timeline.setCategory(9999);
            timeline.setData(GsonProvider.getGson().toJson(hotData.getItems()));
        } else if (hotData.getType() == 1 && hotData.getTags().size() == 8) {
            timeline.setCategory(9996);
            timeline.setData(GsonProvider.getGson().toJson(hotData.getTags()));
        } else {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter.getTimelines().add(14, timeline);
        adapter.notifyDataSetChanged();
    }

    private void notifyRefreshState(boolean updateTabVisible) {
        if (callback != null) {
            callback.onRefreshStateChanged(updateTabVisible);
        }
    }

    /**
     * Shows the header only when the given row has category 6, then parses its data as `LiveNews`
     * to fill month name, day and full date.
     */
    private void updateMarketLive(@NonNull PublicTimeline timeline) {
        if (timeline.getCategory() != 6) {
            marketLiveContainer.setVisibility(View.GONE);
            return;
        } else {
            marketLiveContainer.setVisibility(View.VISIBLE);
        }
        LiveNews news = GsonProvider.getGson().fromJson(timeline.getData(), LiveNews.class);
        TextView month = (TextView) marketLiveContainer.findViewById(R.id.market_live_month);
        TextView day = (TextView) marketLiveContainer.findViewById(R.id.market_live_day);
        TextView time = (TextView) marketLiveContainer.findViewById(R.id.market_live_time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(news.getCreatedAt());
        String m = DateUtil.getMonthName(calendar.get(Calendar.MONTH));
        int d = calendar.get(Calendar.DATE);
        // The day is zero-padded to two digits; e.g. 7 becomes "07" and 23 stays "23".
        String ds = d >= 10 ? String.valueOf(d) : "0" + d;
        String ts = new SimpleDateFormat("yyyy.MM.dd").format(news.getCreatedAt());
        month.setText(m);
        day.setText(ds);
        time.setText(ts);
    }

    /**
     * The tag is stored for the next requests and a refresh starts, recording the tag name with
     * event 1100/59.
     */
    @Override public void onHotTagSelected(HotTag tag) {
        selectedTag = tag;
        refreshTimeline();
        TrackEvent event = new TrackEvent(1100, 59);
        event.addProperty("name", tag.getName());
        EventTracker.getInstance().track(event);
    }

    /**
     * Tips go to the callback with the category number; nothing is shown without a callback.
     */
    private void showTip(String tip) {
        if (callback != null) {
            callback.onTipShown(tip, category.getCategory());
        }
    }

    /**
     * 0 when the adapter or list is empty, so a first refresh asks with sinceId 0.
     */
    private long getFirstTimelineId() {
        return adapter == null || adapter.getTimelines().size() <= 0 ? 0 : adapter.getTimelines().get(0).getTimelineId();
    }

    private long getLastTimelineId() {
        if (adapter == null || adapter.getTimelines().size() == 0) {
            return 0;
        } else {
            int size = adapter.getTimelines().size();
            return adapter.getTimelines().get(size - 1).getTimelineId();
        }
    }

    /**
     * Appends the category number to the key; e.g. "cached_timeline_recommend" with category -3
     * gives "cached_timeline_recommend-3".
     */
    private String cacheKey(String key) {
        return String.format(Locale.CHINA, "%s%d", key, category.getCategory());
    }

    private boolean isSpecialCategory() {
        return category != null && category.getCategory() == -3;
    }

    /**
     * Screen width minus 32 dp, rounded, used as the banner card width.
     */
    private int getCardWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int desiredWidth = Math.round(display.getWidth() - DensityUtil.dpToPx(32));
        return desiredWidth;
    }

    /**
     * Set by the host; tips and refresh-state changes go through it, and some list updates check
     * it before updating the market-live header.
     */
    public interface TimelineCallback {
        void onTipShown(String tip, int category);

        void onRefreshStateChanged(boolean updateTab);
    }

    /**
     * Empty symbols are ignored; otherwise the symbol goes out with the next request and a refresh
     * starts.
     */
    public void setPendingSymbol(String symbol) {
        if (!TextUtils.isEmpty(symbol)) {
            pendingSymbol = symbol;
            refreshTimeline();
        }
    }

    /**
     * Finds the first today-topic row whose data id matches the status, writes reply and retweet
     * counts into its JSON, and recolors the row if visible.
     */
    public void updateStatusCounts(Status status) {
        if (status == null || adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getTimelines().size(); i++) {
            PublicTimeline t = adapter.getTimelines().get(i);
            if (adapter.isTodayTopic(adapter.toUiType(t.getCategory()))) {
                JsonObject obj = GsonProvider.getGson().fromJson(t.getData(), JsonObject.class);
                long id = obj.get("id").getAsLong();
                if (id == status.getStatusId()) {
                    obj.addProperty("reply_count", status.getCommentsCount());
                    obj.addProperty("retweet_count", status.getRetweetsCount());
                    t.setData(GsonProvider.getGson().toJson(obj));
                    updateTopicTextColor(i);
                    return;
                }
            }
        }
    }

    private boolean updateTopicTextColor(int position) {
        // The adapter index is shifted by the header count to a list position; only rows on screen
        // are recolored, since only they have child views.
        final int listPos = position + ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
        int firstPos = ((ListView)listView.getRefreshableView()).getFirstVisiblePosition();
        int lastPos = ((ListView)listView.getRefreshableView()).getLastVisiblePosition();
        if (listPos < 0 && listPos >= adapter.getCount()) {
            return false;
        }
        if (listPos < firstPos || listPos > lastPos) {
            return false;
        }
        // get visible view
        int idx = listPos - firstPos;
        View view = ((ListView) listView.getRefreshableView()).getChildAt(idx);
        TextView tv = (TextView) view.findViewById(R.id.topic_text);
        int textColor = ThemeUtil.getColor(R.attr.attr_text_level4_color, getContext().getTheme());
        if (tv != null) {
            tv.setTextColor(textColor);
        }
        return true;
    }

    /**
     * 更新指定timeline的elements数据，elements为空时移除该timeline
     */
    @Override
    public void updateTimelineData(long timelineId, String newData) {
        // Handles only the first row with this id. An empty array removes the row; otherwise
        // "elements" is replaced only when the row's data already has it.
        for (PublicTimeline t : adapter.getTimelines()) {
            if (t.getTimelineId() != timelineId) {
                continue;
            }
            JsonObject obj = GsonProvider.getGson().fromJson(t.getData(), JsonObject.class);
            JsonArray elements = GsonProvider.getGson().fromJson(newData, JsonArray.class);
            if (elements.size() == 0) {
                adapter.getTimelines().remove(t);
                adapter.notifyDataSetChanged();
            } else if (obj.has("elements")) {
                obj.remove("elements");
                obj.add("elements", elements);
                t.setData(GsonProvider.getGson().toJson(obj));
            }
            // 找到后即中断循环
            break;
        }

    }

    /**
     * Only request code 1 with result code 5 and a `back_status` extra updates the counts.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode != 5 || data == null) {
                    return;
                }
                Status publicTimeline = data.getParcelableExtra("back_status");
                if (publicTimeline == null) {
                    return;
                }
                updateStatusCounts(publicTimeline);
                break;
            }
        }

    }

    /**
     * Runs on the main thread from onScroll. Statuses (category 0) on screen get a
     * first-seen time in statusExposureTimes. Any tracked status not on screen this time is
     * dropped from the map, and an event is sent once if it stayed visible for more than 2000 ms.
     */
    private void reportExposure(int firstVisibleItem, int visibleItemCount) {
        if (listView == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        // One timestamp is used for this pass, both for new first-seen times and for duration
        // checks.
        long nowMills = System.currentTimeMillis();
        // mark exposed statuses
        Map<Long, Long> statuses = new ArrayMap<>();
        int startPos = ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
        // With 1 header, first visible 3 and 5 visible items, first becomes 2 and last becomes 5 -
        // 1 + 3 - 1 = 6, capped at count - 1.
        int first = 0;
        if (firstVisibleItem - startPos > 0) {
            first = firstVisibleItem - startPos;
        }
        int last = 0;
        last = visibleItemCount - startPos + firstVisibleItem - 1;
        if (last > adapter.getCount() - 1) {
            last = adapter.getCount() - 1;
        }
        int count = adapter.getCount();
        if (count == 0 || last >= count) {
            return;
        }
        // A row that fails to parse is logged and ends the marking loop; the cleanup loop below
        // still runs.
        try {
            for (int i = first; i <= last; i++) {
                PublicTimeline timeline = adapter.getTimelines().get(i);
                if (timeline.getCategory() == 0) {
                    PublicTimelineStatus s = GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
                    statuses.put(s.getStatusId(), nowMills);
                    // store at first
                    if (statusExposureTimes.get(s.getStatusId()) == null) {
                        statusExposureTimes.put(s.getStatusId(), nowMills);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("logStatusTime", e.getMessage());
        }
        // adapter list moving, remove invisible item and report
        for (int i = statusExposureTimes.size() - 1; i >= 0; i--) {
            Long statusId = statusExposureTimes.keyAt(i);
            Long t = statuses.get(statusId);
            // A status missing from this pass has left the screen; it is reported only when it
            // stayed visible for more than 2000 ms.
            if (t == null) {
                long statusExposureTime = statusExposureTimes.get(statusId);
                if (nowMills - statusExposureTime > 2000) {
                    TrackEvent event = new TrackEvent(1100, 60);
                    event.addProperty("status_id", String.valueOf(statusId));
                    event.addProperty("duration", String.valueOf(nowMills - statusExposureTime));
                    EventTracker.getInstance().track(event);
                }
                statusExposureTimes.remove(statusId);
            }
        }
    }
}
