/*
 * Base class for a stock-detail tab that lists statuses in a RecyclerView through TimelineAdapter;
 * this class builds the list but never fills the adapter's data itself. loadData attaches a scroll
 * listener that drives several analytics flows. Per-status exposure durations are tracked in
 * reportExposure, keyed by status id. A recommended-user exposure is reported once. Batch exposure
 * runs through RecommendExposureReporter until it reports finished. While needHotCheck is true,
 * hot-status ids are gathered and uploaded to the server. Item clicks either open a promotion's
 * target or open status detail. The visible duration of the tab is measured between the first
 * scroll after onVisible and onInvisible. Counts for a status returned from its detail screen are
 * merged back into the list.
 */
package com.sollenex.android.stock.stockdetail.tabs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.ad.AdEngine;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.SpacingItemDecoration;
import com.sollenex.android.community.timeline.TimelineAdapter;
import com.sollenex.android.community.timeline.model.TimelineAd;
import com.sollenex.android.community.timeline.provider.RecommendUserProvider;
import com.sollenex.android.community.timeline.promotion.RecommendExposureReporter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.common.ui.fragment.SimpleBaseFragment;
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;
import com.sollenex.android.stockmodule.view.CustomLoadMoreView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.tradedata.TextValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class StockTimelineFragment extends SimpleBaseFragment {

    protected RecyclerView listView;
    protected LinearLayoutManager layoutManager;
    protected TimelineAdapter adapter;

    /**
     * Zero means timing has not started. It is set at the first scroll-state change after
     * onVisible, and onInvisible reports the duration and clears it.
     */
    private long startTime;

    /**
     * Holds the latest result of RecommendExposureReporter.reportExposure, which runs on the IO
     * worker. Once it is true, idle scrolls stop scheduling that pass.
     */
    protected boolean exposeFinished = false;

    /**
     * Maps a status id to the time it was first seen visible; queryIds keeps that status's query
     * id from the same moment. Both entries are removed once the status leaves the visible range.
     */
    private androidx.collection.LongSparseArray<Long> exposeStartTimes = new androidx.collection.LongSparseArray<Long>();
    private androidx.collection.LongSparseArray<Long> queryIds = new androidx.collection.LongSparseArray<Long>();

    /**
     * Limits the recommended-user exposure event to one report per fragment instance.
     */
    private boolean recommendReported=false;

    private RecommendExposureReporter exposureHelper;

    /* 上报热帖statusId */
    int lastFirstVisible = 0;
    /**
     * lastFirstVisible and lastLastVisible are the edge positions from the previous onScrolled
     * call. updateHotStatusTimes compares against them to see which edge item moved.
     */
    int lastLastVisible = 0;
    boolean needHotCheck = false;
    /**
     * hotStatusTimes maps a hot status id to the time it became at least half visible at an edge.
     * pendingHotIds collects ids waiting to be uploaded, and reportedHotIds holds ids after a
     * successful upload.
     */
    Map<Long, Long> hotStatusTimes = new HashMap<>();
    Set<Long> pendingHotIds = new HashSet<>();
    Set<Long> reportedHotIds = new HashSet<>();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before loadData has built the list, so the exposure pass
        // runs only once both the layout manager and the adapter exist.
        if(isVisibleToUser && layoutManager!=null && adapter != null){
            reportExposure();
        }
    }

    @Override
    public void loadContent() {
        if (listView != null) {
            listView.scrollToPosition(0);
        }
    }

    @Override
    public void loadData() {
        // If the layout has no nested_list_view, nothing is set up. layoutManager and adapter then
        // stay null, which the check in setUserVisibleHint relies on.
        listView = (RecyclerView) findView(R.id.nested_list_view);
        if (listView == null) {
            return;
        }
        layoutManager = new CommonLinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        adapter = new TimelineAdapter("", (AppBaseActivity) getActivity());
        adapter.setEmptyView(R.layout.empty_view, listView);
        adapter.setHeaderAndEmpty(true);
        listView.setAdapter(adapter);
        listView.addItemDecoration(new SpacingItemDecoration());
        // stockQuote is inherited and must already be set here, because its symbol is read both
        // now and in every event this class builds.
        adapter.setRelatedStock(stockQuote.symbol);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

        // Created after the layout manager and the adapter, because the reporter reads both.
        exposureHelper = new RecommendExposureReporter(layoutManager, adapter);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The window Y of the first child at the previous onScrolled call, used to skip
            // callbacks where the list did not actually move.
            private int lastScrollY = 0;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE && needHotCheck) {
                    collectHotStatuses();
                }

                // This event is reported on every state change, so one fling can report it several
                // times.
                EventFacade.report(buildTrackEvent(1600, 127));
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops on the last data row, load-more is turned back on; that
                    // row's position is data size plus header count minus one. For example, 20
                    // items and 1 header give position 20.
                    if (!adapter.isLoadMoreEnable() && layoutManager.findLastVisibleItemPosition() == adapter.getData().size() + adapter.getHeaderLayoutCount() - 1) {
                        adapter.setEnableLoadMore(true);
                    }
                    if (!exposeFinished) {
                        RxSchedulers.ioWorker.schedule(() -> {
                            exposeFinished = exposureHelper.reportExposure("");
                        });
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Hot-status timing is updated on each scroll step, but only while needHotCheck is
                // true.
                if (needHotCheck) {
                    updateHotStatusTimes(layoutManager.findFirstVisibleItemPosition(), layoutManager.getChildCount());
                }

                int[] point = new int[2];
                View firstVisibleView = recyclerView.getChildAt(0);
                if (firstVisibleView != null) {
                    // The hook runs on every scroll callback that has a child, before the early
                    // return for an unchanged position.
                    onFirstChildVisible(firstVisibleView);
                    firstVisibleView.getLocationInWindow(point);
                    int curY = point[1];
                    if (curY == lastScrollY) {
                        return;
                    }
                    // The first movement only records the position; exposure is recomputed from
                    // the second movement onward.
                    if (lastScrollY > 0) {
                        reportExposure();
                    }
                    lastScrollY = point[1];
                }
                // Skipped whenever the early return above fires, because the first child's Y did
                // not change.
                reportRecommendShown();
            }
        });
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onStatusClick(position);
    }

    /**
     * Returns null here, so no source-name branch in onStatusClick or reportExposureDuration
     * applies unless an override changes it.
     */
    protected String getSourceName() {
        return null;
    };

    public void onStatusClick(int position) {
        // The item is cast to Status, so the adapter's data must hold only Status objects. An
        // out-of-range position gives null and ends the method early.
        Object holder = adapter.getItem(position);
        if (holder == null) {
            return;
        }
        Status status = (Status) holder;
        TrackEvent event = new TrackEvent(1600, 11);
        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("status_id", String.valueOf(status.getStatusId()));

        event.addProperty("type", String.valueOf(stockQuote.type));
        event.addProperty("tab_name", getTitle());
        event.addProperty("pos", String.valueOf(position));
        if ("".equals(getSourceName())
                || "".equals(getSourceName())
                || "".equals(getSourceName())) {
            event.addProperty("query_id", String.valueOf(status.getQueryId()));
            event.addProperty("tab_name", getSourceName());
        }

        EventFacade.report(event);

        String src = "RECOMMEND_STOCK_HOT_STATUS".equals(status.getType()) ? "" : TextUtils.equals(getTitle(), TabTitle.STATUS.value) ?
                "".equals(PreferenceHelper.getStockStatusSelectedType("")) ? "" : "".equals(PreferenceHelper.getStockStatusSelectedType("")) ? "" : "" : "";

        // 推广位
        if (status.getMark() == 2) {
            UrlRouter.open(status.getTimelineAd().getTargetUrl(), getContext());

            if (AdEngine.INSTANCE.isAdEnabled()) {
                TimelineAd ad = status.getTimelineAd();
                AdEngine.INSTANCE.trackAdImpression(2, ad.getAdType(), ad.getPageType(), ad.getPosition());
            } else {
                TrackEvent adEvent = new TrackEvent(1000, 18);
                adEvent.addProperty("", String.valueOf(status.getTimelineAd().getId()));

                if ("".equals(getSourceName())) {
                    adEvent.addProperty("pos_name", "");
                } else if ("".equals(getSourceName())) {
                    adEvent.addProperty("pos_name", "");
                }

                EventFacade.report(adEvent);
                AdClickReporter.getInstance().reportClick(status.getTimelineAd().getId());
            }

        } else {
            // A status that carries a statusRecommend does not open detail when its row is
            // clicked.
            if (status.statusRecommend == null) {
                StatusUtil.openStatusDetail(status, getActivity(), src, 1);
            }
        }

        if (status.getMark() == 2) {
            try {
                TrackEvent adEvent = new TrackEvent(1000, 18);
                adEvent.addProperty("", String.valueOf(status.getTimelineAd().getId()));
                EventFacade.report(adEvent);
            } catch (Exception e) {
                LogManager.INSTANCE.error(e);
            }
        }

        // A TextValue("5") is posted on the default EventBus after every click that reaches this
        // point, whatever kind of item it was.
        org.greenrobot.eventbus.EventBus.getDefault().post(new TextValue("5"));
    }

    /**
     * Takes a snapshot of the visible positions that fall within the data, and records each
     * status's start time and query id the first time it is seen. Any tracked id missing from the
     * snapshot has left the screen. If it was seen for more than 2000 ms, its duration is reported
     * on the IO worker; either way its entries are dropped. For example, a status first seen at
     * 10,000 and gone at 13,500 reports 3,500, while one gone at 11,500 is dropped without a
     * report.
     */
    public void reportExposure() {
        androidx.collection.ArrayMap<Long, Long> tmpExposeTime = new androidx.collection.ArrayMap<Long, Long>();
        int firstVisiableItemPos = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
        long currentTime = System.currentTimeMillis();
        try {
            for (int i = firstVisiableItemPos; i <= lastVisibleItemPos; i++) {
                if (i < adapter.getData().size()) {
                    Status status = (Status) adapter.getData().get(i);
                    tmpExposeTime.put(status.getStatusId(), currentTime);
                    if (queryIds.get(status.getStatusId()) == null) {
                        queryIds.put(status.getStatusId(), Long.valueOf(status.getQueryId()));

                    }
                    if (exposeStartTimes.get(status.getStatusId()) == null) {
                        exposeStartTimes.put(status.getStatusId(), Long.valueOf(currentTime));
                    }
                }
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }

        for (int i = 0; i < exposeStartTimes.size(); i++) {
            Long key = exposeStartTimes.keyAt(i);
            if (tmpExposeTime.get(key) == null) {
                Long exposeTime = 0l;
                if (exposeStartTimes.containsKey(key.longValue())) {
                    exposeTime = exposeStartTimes.get(key.longValue());
                }

                //有效的曝光时间需要大于2秒
                if (currentTime - exposeTime > 2000) {
                    Long queryId = 0l;
                    if (queryIds.containsKey(key.longValue())) {
                        queryId = queryIds.get(key.longValue());
                    }
                    // The lambda needs effectively final copies, because exposeTime and queryId
                    // are reassigned above.
                    Long finalExposeTime = exposeTime;
                    Long finalQueryId = queryId;
                    RxSchedulers.ioWorker.schedule(() -> {
                        reportExposureDuration(key, currentTime, finalExposeTime, finalQueryId);
                    });
                }
                exposeStartTimes.remove(key.longValue());
                queryIds.remove(key.longValue());
            }
        }
    }

    /**
     * An event of this stock tab: carries the symbol and the tab name.
     */
    protected TrackEvent buildTrackEvent(int module, int action) {
        TrackEvent event = new TrackEvent(module, action);
        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("tab_name", getTitle());
        return event;
    }

    /**
     * Runs on the IO worker. The duration is in milliseconds, from the first sighting until the
     * pass that found the status gone.
     */
    private void reportExposureDuration(Long key, long currentTime, Long exposeTime, Long queryId) {
        TrackEvent event = buildTrackEvent(1600, 119);
        event.addProperty("status_id", String.valueOf(key));
        event.addProperty("duration", String.valueOf(currentTime - exposeTime));
        event.addProperty("query_id", String.valueOf(queryId));

        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("tab_name", getTitle());

        if ("".equals(getSourceName())
                || "".equals(getSourceName())
                || "".equals(getSourceName())) {
            event.addProperty("tab_name", getSourceName());
        }

        EventFacade.report(event);
    }

    /**
     * 上报推荐曝光
     */
    private void reportRecommendShown() {
        // The walk stops at the end of the data. The first visible status with a statusRecommend
        // sends event 1600/191 with properties from RecommendUserProvider and sets the flag, so no
        // later scroll reports again. Exceptions, such as a failed cast, are logged.
        if (recommendReported) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        try {
            for (int i = first; i <= last; i++) {
                if (i >= adapter.getData().size()) {
                    return;
                }
                Status status = (Status) adapter.getData().get(i);
                if (status.statusRecommend != null) {
                    TrackEvent event = new TrackEvent(1600, 191);
                    RecommendUserProvider.Companion.addRecommendProperties(event, status.statusRecommend);
                    EventFacade.report(event);
                    recommendReported = true;
                    return;
                }
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
    }

    @Override
    public int getLayoutId() {
        // This layout must contain nested_list_view, or loadData sets nothing up.
        return R.layout.stock_detail_page_list_fragment;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reset so that the tab's duration counts from the first scroll after it becomes visible.
        startTime = 0;
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // A duration is reported only if a scroll happened while the tab was visible. For example,
        // a first scroll at 5,000 and hiding at 65,000 report 60,000.
        if (startTime > 0) {
            TrackEvent event = new TrackEvent(1600, 134);
            event.addProperty("symbol", stockQuote.symbol);
            event.addProperty("tab_name", getTitle());
            event.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTime));
            EventFacade.report(event);
            startTime = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 5 for request 1 that carries a "back_status" Parcelable is merged; anything
        // else is ignored.
        if (resultCode == 5 && requestCode == 1) {
            if (data == null) {
                return;
            }
            Status status = data.getParcelableExtra("back_status");
            if (status != null) {
                mergeStatusUpdate(status);
            }
        }
    }

    /**
     * Matches rows by status id and does not stop at the first match, so every row with that id is
     * updated. It copies the retweet, comment and like counts and the liked flag, and refreshes
     * only rows where something changed.
     */
    private void mergeStatusUpdate(Status newStatus) {
        if(adapter == null){
            return;
        }
        for(int i=0;i<adapter.getData().size();i++) {
            Status oldStatus = (Status) adapter.getItem(i);
            if (newStatus.getStatusId() == oldStatus.getStatusId()) {
                boolean updated = false;
                if (newStatus.getRetweetsCount() != oldStatus.getRetweetsCount()) {
                    oldStatus.setRetweetsCount(newStatus.getRetweetsCount());
                    updated = true;
                }
                if (newStatus.getCommentsCount() != oldStatus.getCommentsCount()) {
                    oldStatus.setCommentsCount(newStatus.getCommentsCount());
                    updated = true;
                }
                if (newStatus.getLikeCount() != oldStatus.getLikeCount()) {
                    oldStatus.setLikeCount(newStatus.getLikeCount());
                    updated = true;
                }

                if (newStatus.getLiked() != oldStatus.getLiked()) {
                    oldStatus.setLiked(newStatus.getLiked());
                    updated = true;
                }

                if(updated){
                    adapter.refreshNotifyItemChanged(i);
                }
            }
        }
    }

    /* 上报热帖statusId */

    private void updateHotStatusTimes(int first, int count) {
        // The last position is derived from the child count; for example, first 3 with 5 children
        // gives last 7.
        int last = first + count - 1;

        try {
            // When the top edge moves forward, the item that was at the previous top position is
            // checked. If it is a timed hot status shown for more than 1000 ms it becomes pending;
            // otherwise its timing is dropped. For example, timing that started at 1,000 and is
            // checked at 2,500 gives 1,500, so it becomes pending.
            if (first > lastFirstVisible) {
                Status lastFirstStatus = (Status) adapter.getItem(lastFirstVisible);
                if (lastFirstStatus != null && "RECOMMEND_STOCK_HOT_STATUS".equals(lastFirstStatus.getType())) {
                    if (hotStatusTimes.containsKey(lastFirstStatus.getStatusId())) {
                        long statusId = lastFirstStatus.getStatusId();
                        long starTime = hotStatusTimes.get(statusId);
                        if (System.currentTimeMillis() - starTime > 1000) {
                            pendingHotIds.add(statusId);
                        } else {
                            hotStatusTimes.remove(statusId);
                        }
                    }
                }
            }

            if (lastFirstVisible != first) {
                lastFirstVisible = first;
            }

            // When the bottom edge moves forward, the item at the previous bottom position is
            // checked by the same 1000 ms rule.
            if (last > lastLastVisible) {
                Status lastLastStatus = (Status) adapter.getItem(lastLastVisible);
                if (lastLastStatus != null && "RECOMMEND_STOCK_HOT_STATUS".equals(lastLastStatus.getType())) {
                    if (hotStatusTimes.containsKey(lastLastStatus.getStatusId())) {
                        long statusId = lastLastStatus.getStatusId();
                        long starTime = hotStatusTimes.get(statusId);
                        if (System.currentTimeMillis() - starTime > 1000) {
                            pendingHotIds.add(statusId);
                        } else {
                            hotStatusTimes.remove(statusId);
                        }
                    }
                }
            }

            if (lastLastVisible != last) {
                lastLastVisible = last;
            }

            // A hot status now at either edge starts timing once it is at least half visible,
            // unless it is already being timed.
            Status firstStatus = (Status) adapter.getItem(first);
            if (firstStatus != null && "RECOMMEND_STOCK_HOT_STATUS".equals(firstStatus.getType())) {
                if (isFirstItemHalfVisible() && !hotStatusTimes.containsKey(firstStatus.getStatusId())) {
                    hotStatusTimes.put(firstStatus.getStatusId(), System.currentTimeMillis());
                }
            }

            Status lastStatus = (Status) adapter.getItem(last);
            if (lastStatus != null && "RECOMMEND_STOCK_HOT_STATUS".equals(lastStatus.getType())) {
                if (isLastItemHalfVisible() && !hotStatusTimes.containsKey(lastStatus.getStatusId())) {
                    hotStatusTimes.put(lastStatus.getStatusId(), System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
    }

    /**
     * The item's bottom is top plus height, and it counts as half visible when that bottom exceeds
     * half the height. For example, height 200 and top -120 give bottom 80, which is not above
     * 100, so the result is false.
     */
    private boolean isFirstItemHalfVisible() {
        View itemView = listView.getChildAt(0);
        int height = itemView.getHeight();
        int top = itemView.getTop();
        int bottom = top + height;

        return bottom > height / 2;
    }

    /**
     * Here bottom holds the child's top, and the visible part is the list height minus that value.
     * For example, a list of 1000 with top 880 and height 200 gives 120, which is above 100, so
     * the result is true.
     */
    private boolean isLastItemHalfVisible() {
        int count = listView.getChildCount();
        View itemView = listView.getChildAt(count - 1);
        int height = itemView.getHeight();
        int bottom = itemView.getTop();

        return listView.getHeight() - bottom > height / 2;
    }

    /**
     * Runs when scrolling stops: hot statuses between the edges are always added, edge ones only
     * when more than half visible, and then the upload is attempted.
     */
    private void collectHotStatuses() {
        try {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = first + listView.getChildCount() - 1;

            for (int index = first; index <= last; index++) {
                Status status = (Status) adapter.getItem(index);
                if (status == null || !"RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                    continue;
                }
                if (index == first) {
                    if (isFirstItemHalfVisible()) {
                        pendingHotIds.add(status.getStatusId());
                    }
                } else if (index == last) {
                    if (isLastItemHalfVisible()) {
                        pendingHotIds.add(status.getStatusId());
                    }
                } else {
                    pendingHotIds.add(status.getStatusId());
                }
            }

            uploadHotStatuses();
        } catch (Exception e) {
        }
    }

    private void uploadHotStatuses() {
        // An upload is sent only when pending is non-empty and its size differs from reported. Ids
        // are joined with commas, so {11, 12} becomes "11,12" in the set's iteration order.
        // Pending is not cleared here, so each upload sends every id gathered so far; success
        // copies them all into reported.
        if (pendingHotIds.size() > 0 && pendingHotIds.size() != reportedHotIds.size()) {
            String ids = TextFormatter.join(pendingHotIds.toArray(), ",");
            ApiManager.getHttpClient().uploadHotStatusIds(ids, new ResponseListener<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    reportedHotIds.addAll(pendingHotIds);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }
            });
        }
    }

    /**
     * An empty hook, called on each scroll callback with the current first child.
     */
    protected void onFirstChildVisible(View firstVisibleView) {

    }
}
