/*
 * Drives the default search screen: a flow layout of past keywords, a grid of hot searches, a grid
 * of at most six today-hot topics and an ad banner. SearchDefaultPresenter feeds data in through
 * the overridden callbacks; the fragment renders it, opens stock pages or routed URLs on taps, and
 * reports a TrackEvent for most interactions. The root view is inflated once and cached, with
 * ButterKnife binding and EventBus registration done on first creation and undone in
 * onDestroyView. A SearchMarker event flips bannerExposed, which decides whether a later banner
 * load reports an exposure, while adPromotionId keeps the last banner id for close tracking.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.BasePresenterFragment;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.common.adapter.SearchHotsAdapter;
import com.sollenex.android.common.adapter.SearchTodayHotsAdapter;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.ad.AdEngine;
import com.sollenex.android.common.model.SearchBannerExposureModel;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.search.marker.SearchMarker;
import com.sollenex.android.common.search.listener.HotSearchCallbacks;
import com.sollenex.android.common.search.presenter.SearchDefaultPresenter;
import com.sollenex.android.common.widget.CommonFlowLayout;
import com.sollenex.android.common.widget.NoScrollGridView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.community.model.HotTopicNew;
import com.sollenex.android.community.timeline.exposure.view.AdRelativeLayout;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class SearchDefaultFragment extends BasePresenterFragment implements HotSearchCallbacks.HotResultCallback {

    /**
     * Argument key read in onViewCreated; its value becomes fromPage and is sent as the "source"
     * property of hot-search click events.
     */
    private static final String EXTRA_FROM_PAGE = "extra_from_page";

    @BindView(R.id.gv_recommend)
    NoScrollGridView mSearchHotView;

    @BindView(R.id.gv_today_hot)
    NoScrollGridView todayHotView;

    @BindView(R.id.tv_retract_history)
    TextView retractHistoryView;

    /**
     * Holds one inflated TextView per history keyword; its line limit is switched between 2 and 6
     * by onRetractClick.
     */
    @BindView(R.id.fl_container)
    CommonFlowLayout mFlowLayout;

    @BindView(R.id.tv_clear_history)
    ImageView mClearHistoryView;

    @BindView(R.id.ll_history)
    LinearLayout mSearchHistoryLayout;
    @BindView(R.id.ll_search_hot)
    LinearLayout mSearchHotLayout;
    @BindView(R.id.ll_today_hot)
    LinearLayout todayHotLayout;

    /**
     * Ad-aware container whose onExposure call reports a banner exposure once bannerExposed is
     * true.
     */
    @BindView(R.id.rl_search_banner)
    AdRelativeLayout mSearchBannerLayout;

    @BindView(R.id.iv_search_banner)
    ImageView mSearchBanner;

    @BindView(R.id.mark_ad)
    TextView mMarkAdView;

    @BindView(R.id.ib_close_ad)
    ImageButton mCloseAd;

    @BindView(R.id.empty_view)
    LinearLayout mEmptyLayout;

    @BindView(R.id.tv_hot_title)
    TextView tvHotTitle;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Cached so a repeated onCreateView returns the same view instead of binding and registering
     * on EventBus twice; cleared in onDestroyView.
     */
    private View rootView;

    private SearchHotsAdapter searchHotsAdapter;
    private SearchTodayHotsAdapter todayHotsAdapter;
    private SearchListener searchListener;
    /**
     * Y of the last ACTION_DOWN on the empty area, compared with the ACTION_UP position.
     */
    private float touchDownY = 0;
    /**
     * Only ever set to true, by onSearchBannerChanged, so once a SearchMarker arrives every later
     * banner load reports exposure.
     */
    private boolean bannerExposed = false;
    /**
     * Stays null when the fragment has no arguments; an absent key yields "".
     */
    private String fromPage;
    /**
     * Updated on every banner callback, including hidden ones, and sent as "ad_id" when the banner
     * is closed.
     */
    private long adPromotionId;

    /**
     * Host hook: onKeywordSelected fires when a history chip is tapped, onTodayHotLoaded receives
     * the already trimmed topic list of at most six.
     */
    public interface SearchListener {

        void onKeywordSelected(String keyword);

        void onTodayHotLoaded(List<HotTopicNew> hots);

    }

    /**
     * Other methods cast presenter to SearchDefaultPresenter, which holds because buildPresenter
     * returns that type.
     */
    @Override
    public Presenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Runs on the main thread; the flag is set before loadAd so the banner callback it leads to
     * can report exposure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchBannerChanged(SearchMarker marker) {
        bannerExposed = true;
        ((SearchDefaultPresenter) presenter).loadAd(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view skips the bind and register below; greenrobot EventBus rejects a
        // second registration of the same subscriber.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_search_default, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        initViews();
        return rootView;
    }

    private void initViews() {
        retractHistoryView.setOnClickListener(onRetractClickListener);
        mClearHistoryView.setOnClickListener(onClearHistoryClickListener);
        mCloseAd.setOnClickListener(onCloseAdClickListener);
        searchHotsAdapter = new SearchHotsAdapter(getContext());
        mSearchHotView.setAdapter(searchHotsAdapter);
        todayHotsAdapter = new SearchTodayHotsAdapter(getContext());
        todayHotView.setAdapter(todayHotsAdapter);
        // History starts collapsed to two lines.
        mFlowLayout.setMaxLines(2);
        // The retract toggle is shown or hidden according to the flag the flow layout reports.
        mFlowLayout.setOnExpandableChangedListener(flag -> setRetractVisible(flag));
        // onEmptyAreaTouch returns true, so every touch on the empty area is consumed here.
        mEmptyLayout.setOnTouchListener((view, motionEvent) -> onEmptyAreaTouch(view, motionEvent));
    }

    private void setRetractVisible(boolean visible) {
        retractHistoryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Records the Y on ACTION_DOWN and measures the vertical travel on ACTION_UP; other actions
     * such as ACTION_MOVE are ignored. Example: down at 200 px, up at 550 px gives 350 px, which
     * beats dp2px(100) = 300 px on a 3x screen, so the keyboard hides.
     */
    private boolean onEmptyAreaTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                float touchMovedY = motionEvent.getY();
                float touchDistanceY = Math.abs(touchDownY - touchMovedY);
                // A long enough swipe over the empty area hides the keyboard
                if (touchDistanceY > DensityUtils.dp2px(100.0F)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    View focus = getActivity().getCurrentFocus();
                    // With nothing focused there is no window token to hide the keyboard from.
                    if (focus != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            fromPage = getArguments().getString(EXTRA_FROM_PAGE, "");
        }
    }

    public SearchDefaultPresenter buildPresenter() {
        return new SearchDefaultPresenter(this);
    }

    @Override
    public void onHotSearchesLoaded(final List<SearchHots> hots) {
        searchHotsAdapter.setHots(hots);
        mSearchHotView.setOnItemClickListener((
                (parent, view, position, id) -> onHotItemClick(hots, parent, view, position, id)));
    }

    /**
     * The target is parsed as a URI and its second path segment is taken as the stock symbol: a
     * path /S/ABC gives segments [S, ABC] and index 1 yields ABC. The target needs at least two
     * path segments, or get(1) throws.
     */
    private void onHotItemClick(List<SearchHots> hots, AdapterView<?> parent, View view, int position, long id) {
        String target = hots.get(position).getTarget().trim();
        List<String> pathSegments = Uri.parse(target).getPathSegments();
        Stock stock = new Stock(pathSegments.get(1));
        Intent intent = IntentFactory.createStockIntent(getContext(), stock);
        // Opens the stock page in a new task and clears any activity above it if already on the
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(
                "extra_come_from_type", StockCodeMapper.getRankCode(3));
        startActivity(intent);

        // Reported after launching; rank is the zero-based grid position and source is added only
        // for a non-empty fromPage.
        TrackEvent trackEvent = new TrackEvent(2200, 2);
        trackEvent.addProperty("url", hots.get(position).getTarget());
        trackEvent.addProperty("rank", String.valueOf(position));
        if (!TextUtils.isEmpty(fromPage)) {
            trackEvent.addProperty("source", fromPage);
        }
        EventFacade.report(trackEvent);
    }

    @Override
    public void onHistoryLoaded(List<String> data) {
        // Null or empty data leaves existing history chips untouched; otherwise each keyword is
        // appended in list order.
        if (data == null || data.size() <= 0) {
            return;
        }
        for (String keyword : data) {
            addHistoryView(keyword);
        }
    }


    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            mSearchHistoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes sure the history section is visible, then appends one chip for the keyword.
     */
    public void addHistoryView(String keyword) {
        LogManager.INSTANCE.debug("initSearchHistory keyword = " + keyword);
        if (mSearchHistoryLayout.getVisibility() != View.VISIBLE) {
            setLoading(true);
        }
        // mFlowLayout is passed as parent only to resolve layout params; attachToRoot is false
        // because addView attaches it next.
        TextView textView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.common_search_history, mFlowLayout, false);
        mFlowLayout.addView(textView);
        textView.setText(keyword);
        // The tag carries the keyword for onHistoryItemClickListener.
        textView.setTag(keyword);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(onHistoryItemClickListener);
    }

    @Override
    public void onDataEmpty() {
        // Removes every history chip but leaves the history section's visibility unchanged.
        mFlowLayout.removeAllViews();
    }

    @Override
    public void setHistoryVisible(boolean visible) {
        // Toggles the hot-search section mSearchHotLayout, not the history list.
        mSearchHotLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHotBannerLoaded(boolean visible, Bitmap image, String url, long promotionId, boolean adMark) {
        this.adPromotionId = promotionId;
        if (visible) {
            if (image == null) {
                return;
            }
            if (image.getWidth() == 0 || image.getHeight() == 0) {
                return;
            }
            mSearchBannerLayout.setVisibility(View.VISIBLE);
            float ratio = image.getWidth() * 1.0f / image.getHeight();
            int w = DensityUtils.getScreenWidth(getContext().getApplicationContext());
            int h = (int) (w / ratio);
            ViewGroup.LayoutParams layoutParams = mSearchBanner.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            mSearchBanner.setLayoutParams(layoutParams);
            mSearchBanner.setImageBitmap(image);
            // Read back under the same keys by onBannerClickListener.
            mSearchBanner.setTag("linkUrl".hashCode(), url);
            // promotionId is boxed to Long here; the click listener unboxes it with a (long) cast.
            mSearchBanner.setTag("promotionId".hashCode(), promotionId);
            mSearchBanner.setOnClickListener(onBannerClickListener);
            // Exposure is reported only after a SearchMarker event has set bannerExposed.
            if (bannerExposed) {
                mSearchBannerLayout.onExposure(4,
                        new SearchBannerExposureModel(promotionId), 1);
            }
            mMarkAdView.setVisibility(adMark ? View.VISIBLE : View.GONE);
        } else {
            mSearchBannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHotTopicsVisible(boolean visible) {
        if (visible) {
            todayHotLayout.setVisibility(View.VISIBLE);
        } else {
            todayHotLayout.setVisibility(View.GONE);
            if (mSearchHistoryLayout.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSearchHotLayout.getLayoutParams();
                layoutParams.topMargin = ResourceUtil.dpToPx(5);
                mSearchHotLayout.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSearchHotLayout.getLayoutParams();
                layoutParams.topMargin = ResourceUtil.dpToPx(0);
                mSearchHotLayout.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onHotTopicsLoaded(final List<HotTopicNew> topics) {
        // Example: 10 fresh topics become the first 6, which are saved as JSON; an empty or null
        // list falls back to the cached JSON, also capped at 6.
        List<HotTopicNew> hots = topics;
        // Show at most six topics; fresh ones are cached, otherwise the cached ones are used
        if (hots == null || hots.size() == 0) {
            hots = loadCachedTodayHot();
            if (hots != null && hots.size() > 6) {
                hots = hots.subList(0, 6);
            }
        } else {
            if (hots.size() > 6) {
                hots = hots.subList(0, 6);
            }
            SnowballPrefs.setSearchTodayHots(getContext(), new Gson().toJson(hots));
        }
        // With neither fresh nor cached topics, the today-hot section is hidden and nothing is
        // bound.
        if (hots == null || hots.size() == 0) {
            setHotTopicsVisible(false);
            return;
        }
        todayHotsAdapter.setHotTopics(hots);
        if (searchListener != null) {
            searchListener.onTodayHotLoaded(hots);
        }
        // A final copy is needed for the lambda because hots is reassigned above.
        final List<HotTopicNew> finalHots = hots;
        todayHotView.setOnItemClickListener(((parent, view, position, id) -> onTodayHotItemClick(finalHots, parent, view, position, id)));
        // RESULT_OK is set on the host activity whenever topics are shown.
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Routes to the topic's URL and reports event 17 with the zero-based rank.
     */
    private void onTodayHotItemClick(List<HotTopicNew> hots, AdapterView<?> parent, View view, int position, long id) {
        UrlRouter.route(hots.get(position).getUrl(), getContext());
        TrackEvent trackEvent = new TrackEvent(2200, 17);
        trackEvent.addProperty("rank", String.valueOf(position));
        trackEvent.addProperty("url", hots.get(position).getUrl());
        EventFacade.report(trackEvent);
    }

    /**
     * Reads the JSON that onHotTopicsLoaded saved; an empty string or any parse exception yields
     * null. The anonymous TypeToken subclass keeps the List<HotTopicNew> generic type for Gson.
     */
    private List<HotTopicNew> loadCachedTodayHot() {
        try {
            String todayHots = SnowballPrefs.getSearchTodayHots(getContext(), "");
            if (!TextUtils.isEmpty(todayHots)) {
                return new Gson().fromJson(todayHots, new TypeToken<List<HotTopicNew>>() {
                }.getType());
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Only asks the presenter to record the query; no chip is added here.
     */
    public void search(String query) {
        ((SearchDefaultPresenter) presenter).addSearchHistory(query);
    }

    /**
     * Tells the presenter to load the ad with false and reports the close. When the ad engine is
     * enabled the engine tracks it; otherwise event 6 carries adPromotionId. Exceptions from
     * tracking are logged, not thrown.
     */
    private void onCloseAdClick(View v) {
        ((SearchDefaultPresenter) presenter).loadAd(false);
        AdClickReporter.getInstance().reportClose("0x08", "ad_search_banner_json");
        try {
            if (AdEngine.INSTANCE.isAdEnabled()) {
                AdEngine.INSTANCE.trackAdImpression(5, 5, 5, 1);
            } else {
                TrackEvent trackEvent = new TrackEvent(2200, 6);
                trackEvent.addProperty("ad_id", String.valueOf(adPromotionId));
                EventFacade.report(trackEvent);
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
    }

    private View.OnClickListener onCloseAdClickListener = v ->
    {
        onCloseAdClick(v);

    };

    private View.OnClickListener onClearHistoryClickListener = v -> {
        onClearHistoryClick(v);
    };

    /**
     * Builds a confirmation dialog for deleting all search history: the negative button reports
     * state 1, the positive one reports state 2 and clears.
     */
    private void onClearHistoryClick(View v) {
        AlertDialogBuilder.Companion.create(getContext()).setTitle("删除全部搜索历史").setNegativeButton("取消", view -> {
            onRetractCancelClick(view);
        }).setPositiveButton("删除", view -> {
            onClearConfirmClick(view);
        });
    }

    /**
     * Cancel button of the clear-history dialog; it reads no instance state and only reports event
     * 32 with state 1.
     */
    private static void onRetractCancelClick(View view) {
        TrackEvent trackEvent = new TrackEvent(2200, 32);
        trackEvent.addProperty("state", "1");
        EventFacade.report(trackEvent);
    }

    /**
     * Reports the confirmation before the presenter clears the stored history.
     */
    private void onClearConfirmClick(View view) {
        TrackEvent trackEvent = new TrackEvent(2200, 32);
        trackEvent.addProperty("state", "2");
        EventFacade.report(trackEvent);
        ((SearchDefaultPresenter) presenter).clearSearchHistory();
    }

    private View.OnClickListener onRetractClickListener = v -> {
        onRetractClick(v);
    };


    /**
     * Switches the flow layout between 2 and 6 lines and swaps the label and arrow. bar_name
     * records the label the other branch sets, which is the label shown before this click.
     */
    private void onRetractClick(View view) {
        TrackEvent trackEvent = new TrackEvent(2200, 16);
        if (mFlowLayout.getMaxLine() == 2) {
            mFlowLayout.setMaxLines(6);
            retractHistoryView.setText(R.string.retract_history);
            retractHistoryView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_up, getContext().getTheme()), null);
            trackEvent.addProperty("bar_name", getString(R.string.spread_history));
        } else {
            mFlowLayout.setMaxLines(2);
            retractHistoryView.setText(R.string.spread_history);
            retractHistoryView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_down, getContext().getTheme()), null);
            trackEvent.addProperty("bar_name", getString(R.string.retract_history));
        }
        // Forces a re-measure so the new line limit takes effect.
        mFlowLayout.requestLayout();
        EventFacade.report(trackEvent);
    }

    /**
     * Reads link and id from the banner's tags and routes only a non-empty link. With the ad
     * engine enabled only the engine tracks the click; otherwise the click reporter and event 5
     * do.
     */
    private View.OnClickListener onBannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String linkUrl = (String) mSearchBanner.getTag("linkUrl".hashCode());
            long promotionId = (long) mSearchBanner.getTag("promotionId".hashCode());
            if (!TextUtils.isEmpty(linkUrl)) {
                UrlRouter.route(linkUrl, getContext());
            }
            if (AdEngine.INSTANCE.isAdEnabled()) {
                AdEngine.INSTANCE.trackAdImpression(2, 5, 5, 1);
            } else {
                AdClickReporter.getInstance().reportClick(promotionId, (AppBaseActivity) getActivity());
                try {
                    TrackEvent trackEvent = new TrackEvent(2200, 5);
                    trackEvent.addProperty("ad_id", String.valueOf(promotionId));
                    EventFacade.report(trackEvent);
                } catch (Exception e) {
                    LogManager.INSTANCE.error(e);
                }
            }
        }
    };

    /**
     * Uses the chip's tag as the keyword and ignores empty ones. The host callback and keyboard
     * hiding run only when a SearchListener is set, but event 13 is reported either way.
     */
    private View.OnClickListener onHistoryItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String queryWord = (String) v.getTag();
            if (TextUtils.isEmpty(queryWord)) {
                return;
            }
            if (searchListener != null) {
                searchListener.onKeywordSelected(queryWord);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                            getWindowToken(), 0);
                }
            }

            TrackEvent trackEvent = new TrackEvent(2200, 13);
            trackEvent.addProperty("name", queryWord);
            EventFacade.report(trackEvent);
        }
    };

    @Override
    public void onDestroyView() {
        // Releases the bindings, unregisters from EventBus and drops rootView, so the next
        // onCreateView inflates and binds a fresh view.
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        rootView = null;
    }

    /**
     * Wired by the generated binding through a debouncing listener; event 31 is reported even when
     * there is no context to launch from.
     */
    @OnClick(R.id.tv_top_list)
    public void clickTopList() {
        if (getContext() != null) {
            QuoteCenterHotStockListActivity.QuoteCenterHotStockListActivityLauncher.launch(getContext(), "source_search");
        }
        EventFacade.report(new TrackEvent(2200, 31));
    }

    /**
     * Passing null turns off keyword callbacks, today-hot callbacks and keyboard hiding on chip
     * taps.
     */
    public void setOnSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }
}
