/*
 * Runs a search screen that shows one of three panels at a time: a default panel
 * (SearchDefaultFragment), a suggestion panel (SearchSuggestFragment), or a tabbed result pager
 * whose pages come from SearchPagerAdapter and whose tab strip is a MagicIndicator. Typing drives
 * the flow. The TextWatcher opens either suggestions or results, and clearing the text schedules a
 * reset back to the default panel. Results are debounced through runnables on mainHandler.
 * doSearch then hands the keyword to the adapter and to the fragment at currentTabIndex. Flags
 * such as allowSuggest, isFirstSearch and savedPageIndex carry state between these callbacks. When
 * the input is empty, the search hint and the IME search action both use ad data.
 */
package com.sollenex.android.common.search;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AdViewTracker;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder;
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerTitleViewBuilder;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.home.searchad.SearchAdData;
import com.sollenex.android.community.home.searchad.SearchAdManager;
import com.sollenex.android.community.model.HotTopicNew;
import com.sollenex.android.community.model.SearchConfig;
import com.sollenex.android.common.ad.AdEngine;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.common.AnalyticsHelper;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import rx.android.content.ContentObservable;

public class USearchActivity extends AppBaseActivity {

    @BindView(R.id.search_input_text)
    EditText mSearchInput;

    @BindView(R.id.action_close)
    TextView actionCloseView;

    @BindView(R.id.action_upload)
    ImageView mButton;

    @BindView(R.id.action_delete_text)
    ImageView mDeleteTxtButton;

    @BindView(R.id.ti_tab_indicator)
    MagicIndicator mIndicator;

    @BindView(R.id.btn_search_status)
    TextView mSearchStatus;

    @BindView(R.id.vp_view_pager)
    SNBViewPager mViewPager;

    @BindView(R.id.iv_search_bar_loading)
    ImageView mSearchBarLoading;

    @BindView(R.id.fl_default)
    FrameLayout defaultLayout;

    @BindView(R.id.fl_suggest)
    FrameLayout suggestLayout;

    private SearchDefaultFragment defaultFragment;

    private SearchSuggestFragment suggestFragment;

    @BindView(R.id.ll_search_result)
    LinearLayout mResultLayout;

    /**
     * Pager position whose fragment receives dispatchSearch. onPageSelected updates it, and it
     * starts at 0 to match setCurrentItem(0) in setupViewPager.
     */
    private int currentTabIndex = 0;

    private long lastActionTime = 0;
    /**
     * Stays true until searchWithQuery runs after the text becomes non-empty. While it is true,
     * the loading spinner is skipped and the pager jumps back to savedPageIndex. The text watcher
     * sets it to true again when the input is cleared.
     */
    private boolean isFirstSearch = true;

    private SearchPagerAdapter pagerAdapter;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the activity. It holds every delayed search, reset and upload-tip runnable, and onDestroy
     * removes them.
     */
    private Handler mainHandler = new Handler();
    /**
     * Page to restore when results come back. It is captured when the input is cleared and applied
     * by searchWithQuery on the first search afterwards.
     */
    private int savedPageIndex = 0;

    private String fromPage;

    /**
     * Kept in fields so they can be cancelled. showSearchResult replaces searchRunnable on each
     * call, so only the most recent pending search runs.
     */
    private Runnable searchRunnable;
    private Runnable resetSearchRunnable;
    private Runnable uploadTipRunnable;
    private Runnable dismissUploadTipRunnable;

    /**
     * Set to false just before text is written into the input from history or a suggestion. The
     * afterTextChanged that follows then goes straight to results instead of reopening
     * suggestions. That same callback sets it back to true.
     */
    private boolean allowSuggest = true;
    /**
     * Holds the remote-config suggestion flag. When it is false, typed text never opens the
     * suggestion panel, in the watcher or in inputClick.
     */
    private boolean isLoggedIn = false;

    /**
     * True when the activity was started with a non-empty symbol extra. showUploadButton returns
     * early on it, so the upload tip is never scheduled.
     */
    private boolean hasSymbolExtra;

    /**
     * The ad whose title is currently shown as the input hint. onResume reports an impression
     * whenever it is non-null.
     */
    private SearchAdData hintAdData = null;
    /**
     * Ad passed in through the "extra_ad_data" extra. It takes priority over SearchAdManager's
     * first ad for both the hint and the empty-query IME action.
     */
    private SearchAdData searchAdData;

    private SearchConfig searchConfig;

    /**
     * Secondary query of the last chosen suggestion. Only onSuggestSelected assigns it. The value
     * then goes with every later search that the watcher sends straight to results.
     */
    private String selectedSuggestQuery = null;
    private String lastInputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_common_usearch);
        // Views must be bound before any of the field accesses below, all of which assume non-null
        // views.
        ButterKnife.bind(this);
        mSearchInput.setTextSize(14);
        mSearchInput.setSingleLine(true);
        mSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchInput.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);
        mSearchInput.setOnEditorActionListener(editorActionListener);
        mSearchInput.addTextChangedListener(textWatcher);
        // Clears anything already queued on this handler before the first runnable is posted.
        mainHandler.removeCallbacksAndMessages(null);
        mSearchInput.requestFocus();
        isLoggedIn = RemoteConfigSync.getInstance().isShowSearchSuggest();
        // Must run before setupIndicator, because the indicator's adapter reads searchConfig,
        // which only setupViewPager creates.
        setupViewPager();
        //indicator
        setupIndicator();
        actionCloseView.setOnClickListener(closeClickListener);
        setupSymbolStatus();
        // Runs after setupSymbolStatus so that hasSymbolExtra is already set when it decides
        // whether to schedule the upload tip.
        showUploadButton();
        //订阅搜索中的广播
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.closeAllSearch"))
                .subscribe(new DefaultSubscriber() {

                    @Override
                    public void onNext(Object event) {
                        // ContentObservable.fromLocalBroadcast emits the received Intent, so the
                        // cast matches what the observable produces.
                        Intent intent = (Intent) event;
                        onCloseAllSearch(intent);
                    }

                    public void onCloseAllSearch(Intent intent) {
                        finishWithAnimation(0, 0);
                    }
                }));
        // Read before setupDefaultFragment, which copies it into the default fragment's arguments,
        // and before the open event that tags it as "source".
        fromPage = getIntent().getStringExtra("extra_from_page");
        initSearchHint();
        TrackEvent openEvent = new TrackEvent(2200, 0);
        if (!TextUtils.isEmpty(fromPage)) {
            openEvent.addProperty("source", fromPage);
        }
        EventFacade.report(openEvent);
        setupDefaultFragment();
        setupSuggestFragment();
    }

    /**
     * The status button appears only when a non-empty symbol is passed. The tip is posted to the
     * button so it runs after layout, when showAsDropDown has a positioned anchor. The tip is
     * shown only while the preference flag reads true, and showStatusTips calls the reset method
     * on that flag.
     */
    private void setupSymbolStatus() {
        String symbol = getIntent().getStringExtra("extra_symbol");
        if (!TextUtils.isEmpty(symbol)) {
            hasSymbolExtra = true;
            mSearchStatus.setVisibility(View.VISIBLE);
            mSearchStatus.setOnClickListener((v) -> openStockStatusSearch(symbol, v));
            if (SnowballPrefs.isSearchStatusTipsShowed()) {
                mSearchStatus.post(this::showStatusTips);
            }
        }
    }

    /**
     * Opens the status search for the same symbol with an empty status type, sliding in from the
     * bottom. The clicked view is ignored.
     */
    private void openStockStatusSearch(String symbol, View v) {
        Intent intent = new Intent();
        intent.setClass(this, StockStatusSearchActivity.class);
        intent.putExtra("extra_symbol", symbol);
        intent.putExtra("extra_status_type", "");
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim);
    }

    /**
     * Shows a non-focusable popup below the status button that closes on outside touch. Its 5000
     * ms dismissal is posted on the button's own queue rather than on mainHandler, so onDestroy
     * does not remove it.
     */
    private void showStatusTips() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_search_status_tips, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PopupWindow pop = new PopupWindow(this);
        pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setContentView(view);
        pop.setOutsideTouchable(true);
        pop.setFocusable(false);
        pop.showAsDropDown(mSearchStatus, 0, 0);
        SnowballPrefs.resetSearchStatusTipsShowed();
        mSearchStatus.postDelayed(() -> dismissStatusTips(pop), 5000);
    }

    private void dismissStatusTips(PopupWindow pop) {
        dismissPopup(pop);
    }

    /**
     * The listener is set before commit so suggestion callbacks reach this activity as soon as the
     * fragment is attached.
     */
    private void setupSuggestFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        suggestFragment = new SearchSuggestFragment();
        suggestFragment.setListener(suggestFragmentListener);
        fragmentTransaction.replace(R.id.fl_suggest, suggestFragment).commit();
    }

    /**
     * The hint comes from ad data in priority order: the fixed string first, then the intent ad if
     * its title is non-empty, else the first ad from SearchAdManager. For example, with no intent
     * ad and manager ads [A, B], the hint becomes A's title and hintAdData becomes A. The manager
     * branch does not check the title.
     */
    private void updateSearchHint(List<HotTopicNew> result, boolean broadcast) {
        mSearchInput.setHint(R.string.search_input_hint);

        if (searchAdData != null && !TextUtils.isEmpty(searchAdData.getTitle())) {
            hintAdData = searchAdData;
            mSearchInput.setHint(hintAdData.getTitle());

        } else if (SearchAdManager.INSTANCE.getSearchAds() != null && SearchAdManager.INSTANCE.getSearchAds().size() > 0) {
            hintAdData = SearchAdManager.INSTANCE.getSearchAds().get(0);
            mSearchInput.setHint(hintAdData.getTitle());
        }

    }

    private void setupDefaultFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        defaultFragment = new SearchDefaultFragment();
        defaultFragment.setOnSearchListener(defaultFragmentListener);
        Bundle bundle = new Bundle();
        bundle.putString("extra_from_page", fromPage);
        defaultFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fl_default, defaultFragment).commit();
    }

    /**
     * For the IME search action with blank text, no search runs. Instead it opens the intent ad's
     * link if there is one, else the manager's first ad, and consumes the action even when there
     * is no ad. With text, it hides the keyboard, schedules a debounced result search with no
     * secondary query, and reports the trimmed query. Any other action returns false so default
     * handling continues.
     */
    private TextView.OnEditorActionListener editorActionListener = (v, actionId, e) -> {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                CharSequence text = v.getText();
                if (TextUtils.isEmpty(text.toString().trim())) {
                    mSearchInput.requestFocus();
                    if (searchAdData != null && !TextUtils.isEmpty(searchAdData.getLink())) {
                        handleAdClick(searchAdData);
                    } else if (SearchAdManager.INSTANCE.getSearchAds() != null && SearchAdManager.INSTANCE.getSearchAds().size() > 0) {
                        SearchAdData ad = SearchAdManager.INSTANCE.getSearchAds().get(0);
                        handleAdClick(ad);
                    }
                    return true;
                }
                hideKeyboard();
                showSearchResult(null);
                AnalyticsHelper.logEventFromResource(this, R.string.uea_my_search);
                TrackEvent trackEvent = new TrackEvent(2200, 19);
                trackEvent.addProperty("query", text.toString().trim());
                trackEvent.addProperty("type", "keyboard");
                EventFacade.report(trackEvent);
                return true;
        }
        return false;
    };

    /**
     * Takes the ad from the launch extras when present, then builds the hint. The cached topic
     * list is parsed and passed along.
     */
    public void initSearchHint() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchAdData = bundle.getParcelable("extra_ad_data");
        }

        updateSearchHint(loadCachedTopics(), true);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records the full text only when the change replaced no characters, which means pure
            // insertion. Deletions and replacements leave the previous value.
            if (before == 0) {
                lastInputText = s.toString();
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Trimmed, so input made only of spaces takes the empty branch and resets the screen.
            final String query = s.toString().trim();
            if (query.length() > 0) {
                // When allowSuggest is false because text was set from history or a suggestion, or
                // when the suggestion flag is off, the watcher goes straight to a debounced result
                // search.
                if (allowSuggest && isLoggedIn) {
                    showSuggest(query);
                } else {
                    showSearchResult(selectedSuggestQuery);
                }
                showClearButton();
                // Resetting here means only the first change after a programmatic setText skips
                // suggestions. Later keystrokes open them again.
                allowSuggest = true;//默认为true
            } else {
                //show current tab will reset current tab to last tab, when mResultLayout is hidden
                savedPageIndex = mViewPager.getCurrentItem();
                isFirstSearch = true;
                // doSearch with an empty query clears the adapter keyword and the current page.
                // The screen then returns to the default panel with the upload button, and the
                // suggestion keyword is emptied.
                resetSearchRunnable = () -> {
                    doSearch(query, null);
                    showDefaultLayout();
                    showUploadButton();
                    suggestFragment.setKeyword("");
                };
                // The 400 ms delay matches the result debounce. Earlier reset runnables are not
                // removed before this one is posted.
                mainHandler.postDelayed(resetSearchRunnable, 400);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending searches, resets and tips are dropped so that none run against a destroyed
        // activity.
        mainHandler.removeCallbacks(searchRunnable);
        mainHandler.removeCallbacks(resetSearchRunnable);
        mainHandler.removeCallbacks(uploadTipRunnable);
        mainHandler.removeCallbacks(dismissUploadTipRunnable);
        searchFromHistory = false;
    }

    //清空按钮
    private void showClearButton() {
        mDeleteTxtButton.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.GONE);
        mDeleteTxtButton.setOnClickListener(clearClickListener);
    }

    /**
     * The upload tip is scheduled 1000 ms later, and only when there is no symbol extra and the
     * first-upload preference reads true.
     */
    private void showUploadButton() {
        mDeleteTxtButton.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        mButton.setOnClickListener(uploadClickListener);
        if (hasSymbolExtra) {
            return;
        }
        if (PreferenceHelper.getFirstUploadPortfolioImage(true)) {
            uploadTipRunnable = this::showUploadTip;
            mainHandler.postDelayed(uploadTipRunnable, 1000);
        }
    }

    private void showUploadTip() {
        showUploadPopup();
    }

    /**
     * The popup is measured with UNSPECIFIED specs before showing, so its width is known for the
     * offset. An offset of button width minus popup width lines up the right edges, and 55 dp
     * shifts it further right. For example, an 80 px button, a 200 px popup and 55 dp at 110 px
     * give 80 - 200 + 110 = -10. The preference is set to false after showing, so the tip appears
     * once.
     */
    private void showUploadPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_upload_layout, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PopupWindow pop = new PopupWindow(this);
        pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(false);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setContentView(view);
        pop.setOutsideTouchable(false);
        pop.setFocusable(false);
        int xOffset = (int) (mButton.getWidth() - view.getMeasuredWidth() + DensityUtils.dpToPx(55));
        pop.showAsDropDown(mButton, xOffset, 0);
        view.findViewById(R.id.iv_close).setOnClickListener((v) -> onPopupCloseClick(pop, v));
        dismissUploadTipRunnable = () -> dismissUploadPopup(pop);
        mainHandler.postDelayed(dismissUploadTipRunnable, 5000);
        PreferenceHelper.setFirstUploadPortfolioImage(false);
    }

    private void onPopupCloseClick(PopupWindow pop, View v) {
        dismissPopup(pop);
    }

    private void dismissUploadPopup(PopupWindow pop) {
        dismissPopup(pop);
    }

    public void dismissPopup(PopupWindow pop) {
        pop.dismiss();
    }

    //输入框的清空按钮点击事件
    private View.OnClickListener clearClickListener = (v) -> {
        mSearchInput.setText("");
        mSearchInput.clearComposingText();
        savedPageIndex = mViewPager.getCurrentItem();
        showDefaultLayout();
    };

    //上传持仓点击事件
    private View.OnClickListener uploadClickListener = this::onOptionImportClick;

    //全局的关闭按钮点击事件
    private View.OnClickListener closeClickListener = USearchActivity::broadcastCloseAll;

    //搜索结果的事件跟踪
    private SearchPagerAdapter.SearchPagerListener searchResultListener = new SearchPagerAdapter.SearchPagerListener() {
        @Override
        public void onTabSelected(int selectedTab) {
            TrackEvent event = new TrackEvent(2200, 21);
            switch (selectedTab) {
                case 2:
                    mViewPager.setCurrentItem(1);
                    event.addProperty("type", "");
                    break;
                case 5:
                    mViewPager.setCurrentItem(2);
                    event.addProperty("type", "");
                    break;
                case 3:
                    mViewPager.setCurrentItem(3);
                    event.addProperty("type", "");
                    break;
                case 6:
                    mViewPager.setCurrentItem(5);
                    event.addProperty("type", "");
                    break;
            }
            EventFacade.report(event);
        }

        @Override
        public void onTrackEvent(int pageType, int position, String stockCode, long queryId, int rank) {
            if (!TextUtils.isEmpty(getInputText())) {
                if (defaultFragment != null) {
                    defaultFragment.search(getInputText());
                }
                // 搜索结果的点击事件
                TrackEvent e = new TrackEvent(2200, 1);
                e.addProperty("key", getInputText());
                String tab = "";
                switch (pageType) {
                    case 1:
                        tab = "";
                        break;
                    case 2:
                        tab = "";
                        break;
                    case 3:
                        tab = "";
                        break;
                    case 4:
                        tab = "";
                        break;
                    case 6:
                        tab = "";
                        break;
                    case 7:
                        tab = "";
                        break;
                }
                e.addProperty("search_tab_name", tab);
                e.addProperty("click_area", getClickAreaName(position));
                e.addProperty("rank", String.valueOf(rank));
                if (!TextUtils.isEmpty(fromPage)) {
                    e.addProperty("source", fromPage);
                }
                switch (position) {
                    case 5:
                        e.addProperty("query_id", String.valueOf(queryId));
                        e.addProperty("status_id", String.valueOf(stockCode));
                        break;
                    default:
                        e.addProperty("click_symbol", stockCode);
                        break;
                }
                EventFacade.report(e);
            }
        }

        // Positions that no case lists return the initial value.
        private String getClickAreaName(int position) {
            String areaName = "";
            switch (position) {
                case 2:
                    areaName = "";
                    break;
                case 3:
                    areaName = "";
                    break;
                case 4:
                    areaName = "";
                    break;
                case 5:
                    areaName = "";
                    break;
                case 6:
                    areaName = "";
                    break;
                case 7:
                    areaName = "";
                    break;
                case 8:
                    areaName = "";
                    break;
                case 9:
                    areaName = "";
                    break;
            }
            return areaName;
        }

        @Override
        public void onSearchLoading(boolean start) {
            resetSearchIcon();
        }
    };

    //切换tab的事件跟踪
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentTabIndex = position;
            doSearch(mSearchInput.getText().toString().trim(), null);
            TrackEvent event = null;
            switch (position) {
                default:
                    event = new TrackEvent(2200, 10);
                    event.addProperty("search_tab_name", searchConfig.getTab().get(position).getName());
                    EventFacade.report(event);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    private SearchDefaultFragment.SearchListener defaultFragmentListener = new SearchDefaultFragment.SearchListener() {

        @Override
        public void onTodayHotLoaded(List<HotTopicNew> results) {
            updateSearchHint(results, false);
        }

        @Override
        public void onKeywordSelected(String keyword) {
            //从历史中进行选择的时候禁用suggest
            allowSuggest = false;
            searchFromHistory = true;
            mSearchInput.setText(keyword);
            mSearchInput.setSelection(keyword.length());
        }
    };

    /**
     * Adjust mode spreads the titles across the strip. Each title view gets mViewPager so it can
     * switch pages. ViewPagerHelper.bind forwards page scroll and selection to the indicator.
     */
    private void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return searchConfig.getTab().size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                return RightCornerMarkerTitleViewBuilder.create(context)
                        .setIndex(index)
                        .setTitle(searchConfig.getTab().get(index).getName())
                        .setTextSize(15)
                        .setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getTheme()))
                        .setSelectedColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getTheme()))
                        .setScaleEnable(false)
                        .setViewPager(mViewPager)
                        .build();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return LinePagerIndicatorBuilder
                        .create(context)
                        .setMode(2)
                        .setLineHeight((int) DensityUtils.dpToPx(context, 3))
                        .setLineWidth((int) DensityUtils.dpToPx(context, 8))
                        .setRoundRadius(DensityUtils.dpToPx(context, 3))
                        .setStartInterpolator(new AccelerateInterpolator())
                        .setEndInterpolator(new DecelerateInterpolator(2.0f))
                        .setColors(new Integer[]{ResourceUtil.getThemeColor(R.attr.attr_my_viewpager_indicator_color, USearchActivity.this)})
                        .setYOffset(DensityUtils.dpToPx(1))
                        .build();
            }
        });
        mIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mIndicator, mViewPager);
    }

    /**
     * The adapter gets the input view, the listener and the config before setAdapter. With six
     * tabs and an offscreen limit of 5, every page stays retained from any current position, so
     * swiping does not rebuild result fragments.
     */
    private void setupViewPager() {
        searchConfig = createSearchConfig();
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setInputView(mSearchInput);
        pagerAdapter.setListener(searchResultListener);
        pagerAdapter.setSearchConfig(searchConfig);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * When the new config has no tabs, it falls back to six tabs in the order of types 1, 2, 5, 3,
     * 4, 6. onTabSelected's position mapping depends on this order.
     */
    private SearchConfig createSearchConfig() {
        SearchConfig searchConfig = new SearchConfig();
        if (searchConfig.getTab() == null || searchConfig.getTab().size() == 0) {
            List<SearchConfig.Tab> tabs = new ArrayList<>();
            tabs.add(new SearchConfig.Tab(1, ""));
            tabs.add(new SearchConfig.Tab(2, ""));
            tabs.add(new SearchConfig.Tab(5, ""));
            tabs.add(new SearchConfig.Tab(3, ""));
            tabs.add(new SearchConfig.Tab(4, ""));
            tabs.add(new SearchConfig.Tab(6, ""));
            searchConfig.setTab(tabs);
        }
        return searchConfig;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (mSearchInput != null && mSearchInput.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
            mSearchInput.clearFocus();
        }
    }

    /**
     * Returns null when nothing is cached. The TypeToken keeps the generic element type so Gson
     * builds HotTopicNew items instead of untyped maps.
     */
    private List<HotTopicNew> loadCachedTopics() {
        String hotStr = SnowballPrefs.getSearchTodayHots(this, "");
        if (!TextUtils.isEmpty(hotStr)) {
            TypeToken<List<HotTopicNew>> token = new TypeToken<List<HotTopicNew>>() {
            };
            Gson gson = new Gson();
            List<HotTopicNew> topics = gson.fromJson(hotStr, token.getType());
            return topics;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventFacade.reportPosition(1001, 0x08);
        //搜索提示广告的曝光
        if (hintAdData != null) {
            if (AdEngine.INSTANCE.isAdEnabled()) {
                AdEngine.INSTANCE.trackAdImpression(1, 4, 2, 1);
            } else {
                AdViewTracker.getInstance().trackView(hintAdData.getId());
            }
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    /**
     * The link opens first. Click tracking and the event run only for ids above 0. The event
     * report is wrapped so that an exception is logged instead of escaping the IME callback.
     */
    private void handleAdClick(SearchAdData ad) {
        UrlRouter.open(ad.getLink(), this);

        if (ad.getId() > 0) {
            if (AdEngine.INSTANCE.isAdEnabled()) {
                AdEngine.INSTANCE.trackAdImpression(2, 4, 2, 1);
            } else {
                AdViewTracker.getInstance().trackClick(ad.getId());
            }

            try {
                TrackEvent trackEvent = new TrackEvent(2200, 3);
                trackEvent.addProperty("", String.valueOf(ad.getId()));
                EventFacade.report(trackEvent);
            } catch (Exception ex) {
                LogManager.INSTANCE.error(ex);
            }
        }
    }

    /**
     * Untrimmed text. It returns null only when the EditText yields no Editable.
     */
    public String getInputText() {
        return mSearchInput.getText() != null ? mSearchInput.getText().toString() : null;
    }

    private void onOptionImportClick(View v) {
        UrlRouter.open("http://stocks.example/stock/option-import", this);
        EventFacade.report(new TrackEvent(2200, 7));
    }

    private static void broadcastCloseAll(View view) {
        Intent intent = new Intent("com.sollenex.android.action.closeAllSearch");
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    protected boolean shouldSwipeBack() {
        return true;
    }

    @OnClick(R.id.search_input_text)
    public void inputClick(View view) {
        if (!TextUtils.isEmpty(mSearchInput.getText().toString()) && isLoggedIn) {
            //show suggest
            showSuggest(mSearchInput.getText().toString());
        }
        EventFacade.report(new TrackEvent(2200, 15));
    }

    /**
     * setCompoundDrawables uses the drawable's bounds as given, so they are set to 20 dp first.
     * The spinner view is hidden, which ends the loading look.
     */
    private void resetSearchIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.search_icon);
        drawable.setBounds(0, 0, (int) DensityUtils.dpToPx(20), (int) DensityUtils.dpToPx(20));
        mSearchInput.setCompoundDrawables(drawable, null, null, null);
        mSearchBarLoading.setVisibility(View.GONE);
    }

    /**
     * After the first search, it swaps in a placeholder icon and spins the loader. A repeat count
     * of 4 gives five 500 ms turns, 2500 ms in all. On the first search it restores savedPageIndex
     * instead. The raw, untrimmed text arrives here from runSearch.
     */
    private void searchWithQuery(String query, String secondary) {
        if (!isFirstSearch) {//第一次查询不做Loading动画
            Drawable drawable = null;
            if (AppEngine.getInstance().isNightMode()) {
                drawable = getResources().getDrawable(R.drawable.search_bar_icon_place_holder_night);
            } else {
                drawable = getResources().getDrawable(R.drawable.search_bar_icon_place_holder);
            }
            drawable.setBounds(0, 0, (int) DensityUtils.dpToPx(20), (int) DensityUtils.dpToPx(20));
            mSearchInput.setCompoundDrawables(drawable, null, null, null);
            mSearchBarLoading.setVisibility(View.VISIBLE);
            //loading动画
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(mSearchBarLoading, "rotation", 0, 360).setDuration(500);
            rotateAnim.setRepeatCount(4);
            rotateAnim.start();
            LogManager.INSTANCE.debug("start search bar loading");
        }
        if (isFirstSearch) {
            mViewPager.setCurrentItem(savedPageIndex);
            isFirstSearch = false;
        }
        doSearch(query, secondary);
    }

    /**
     * allowSuggest and selectedSuggestQuery are set before setText, so the watcher sends the
     * suggestion text to results together with its secondary query. The event records the chosen
     * suggestion, its rank, the text the user had typed and queryId.
     */
    private SearchSuggestFragment.SuggestListener suggestFragmentListener = new SearchSuggestFragment.SuggestListener() {
        @Override
        public void onSuggestSelected(String suggestion, String secondaryQuery, int rank, String query, long queryId) {
            //选择suggest的时候禁用suggest
            allowSuggest = false;
            searchFromHistory = false;
            selectedSuggestQuery = secondaryQuery;
            mSearchInput.setText(suggestion);
            mSearchInput.setSelection(suggestion.length());
            if (defaultFragment != null && !TextUtils.isEmpty(suggestion)) {
                defaultFragment.search(getInputText());
            }
            hideKeyboard();
            //添加搜索导航中suggest点击埋点
            TrackEvent trackEvent = new TrackEvent(2200, 19);
            trackEvent.addProperty("rank", String.valueOf(rank));
            trackEvent.addProperty("query", suggestion);
            trackEvent.addProperty("type", "");
            trackEvent.addProperty("input", query);
            trackEvent.addProperty("query_id", String.valueOf(queryId));
            EventFacade.report(trackEvent);
        }

        @Override
        public void onSuggestionsChanged() {
            resetSearchIcon();
        }

    };

    /**
     * Switches to the result panel immediately but debounces the search itself. Each call removes
     * the pending runnable and posts a new one 400 ms later. Three keystrokes within 400 ms
     * therefore produce one search, and the input text is read only when it runs.
     */
    private void showSearchResult(String selectedKeyword) {
        mResultLayout.setVisibility(View.VISIBLE);
        defaultLayout.setVisibility(View.GONE);
        suggestLayout.setVisibility(View.GONE);
        mainHandler.removeCallbacks(searchRunnable);
        searchRunnable = () -> runSearch(selectedKeyword);
        mainHandler.postDelayed(searchRunnable, 400);
    }

    private void runSearch(String selectedKeyword) {
        searchWithQuery(mSearchInput.getText().toString(), selectedKeyword);
    }

    /**
     * The adapter keeps the keyword, and the current page is searched right away.
     */
    private void doSearch(String query, String secondary) {
        pagerAdapter.setKeyword(query);
        dispatchSearch(query, secondary);
    }

    /**
     * Does nothing when the adapter has no fragment array or the current slot is still empty. Only
     * CompositeSearchFragment receives the secondary query; other pages get the plain query.
     */
    private void dispatchSearch(String query, String secondary) {
        if (pagerAdapter.getFragments() != null && pagerAdapter.getFragments()[currentTabIndex] != null) {
            BaseSearchFragment fragment = pagerAdapter.getFragments()[currentTabIndex];
            if (fragment instanceof CompositeSearchFragment) {
                fragment.searchWithSecondary(query, secondary);
            } else {
                fragment.search(query);
            }
        }
    }

    private void showDefaultLayout() {
        defaultLayout.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);
        suggestLayout.setVisibility(View.GONE);
    }

    private void showSuggest(String suggest) {
        suggestLayout.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.GONE);
        suggestFragment.setKeyword(suggest);
    }

    /**
     * True after a keyword is picked from the default fragment's history. It becomes false after a
     * suggestion is picked or the activity is destroyed, and isSearchFromHistory exposes it.
     */
    protected boolean searchFromHistory;

    public boolean isSearchFromHistory() {
        return searchFromHistory;
    }
}
