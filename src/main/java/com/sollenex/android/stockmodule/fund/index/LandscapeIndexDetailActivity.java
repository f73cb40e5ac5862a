/*
 * A full-screen landscape activity that hosts a ViewPager of DetailPage views. An integer
 * landscape type from the intent decides which pages initPages builds, which loader
 * onRefreshRequested starts, the tab titles and which tracking event a tab change reports.
 * onCreate reads the extras, optionally replaces the default title arrays, builds the pages and
 * the adapter, then fires FundApi requests. Each request callback parses the response and hands it
 * to the page at the matching index through setDetailData. Page callbacks come back into this
 * activity to report track events and open big-chart screens, directly or after fetching a fund
 * detail.
 */
package com.sollenex.android.stockmodule.fund.index;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.index.model.ExtraGainRsp;
import com.sollenex.android.stockmodule.fund.index.model.GainListRsp;
import com.sollenex.android.stockmodule.fund.index.model.IndexEnhanceDetailRsp;
import com.sollenex.android.stockmodule.fund.index.model.IndexEvaRankRsp;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexItemRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailPage;
import com.sollenex.android.stockmodule.fund.index.views.EvaRankDetailView;
import com.sollenex.android.stockmodule.fund.index.views.EvaRankGainListDetailView;
import com.sollenex.android.stockmodule.fund.index.views.IndexEnhanceLandscapeDetailView;
import com.sollenex.android.stockmodule.fund.index.views.SmartIndexDetailView;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LandscapeIndexDetailActivity extends StockModuleBaseActivity
        implements EvaRankDetailView.OnRankItemClickListener, EvaRankGainListDetailView.ItemClickCallback,
        IndexEnhanceLandscapeDetailView.FundSelectCallback,
        IndexEnhanceLandscapeDetailView.PageSelectListener,
        SmartIndexDetailView.ItemCallback {
    /**
     * Intent extra keys read in onCreate. A caller must put its values under these exact names.
     */
    public static String landscapeTypeKey = "key_landscape_type";
    public static String codeArrayKey = "key_code_array";
    public static String indexCodeKey = "key_index_code";
    public static String relateFundKey = "key_relate_fund";
    public static String currTabKey = "key_curr_tab";
    public static String titleNamesKey = "key_title_names";

    TabPageIndicator tabIndicator;
    ViewPager viewPager;
    /**
     * One view per tab. The array length is the adapter count, and the loaders use the same index
     * i to pick fundCodes[i] and indexCodes[i].
     */
    DetailPage[] detailPages;
    PageAdapter pageAdapter;
    ImageView closeButton;
    /**
     * 1000 uses valuationTabs with two ranking pages, 1001 uses strategyNames with smart-index
     * pages, 1002 uses indexNames with enhanced pages, and 1003 builds a single related-fund page.
     * The default of -1 matches no case in any switch.
     */
    int landscapeType;

    /**
     * Read only by loadRelatedFunds, where it becomes the last path segment of the request.
     */
    private String relateFundCode;

    /**
     * Passed to an enhanced page's setSecondTab each time that page becomes the selected tab.
     */
    private int secondTab = 1;

    /**
     * The loaders read fundCodes[i] for every page index. The array must be at least as long as
     * the page count: 4 for 1001 and 9 for 1002 with the default names. indexCodes is read only by
     * loadEnhanceData and has the same length rule.
     */
    String[] fundCodes;
    String[] indexCodes;
    /**
     * Index of the tab shown first. It defaults to 0 and is applied in initViews.
     */
    int currTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and the fullscreen flag are set before super.onCreate and
        // setContentView, because a window feature cannot be requested once content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);

        setContentView(R.layout.tab_landscape_activity);

        landscapeType = getIntent().getIntExtra(landscapeTypeKey, -1);
        relateFundCode = getIntent().getStringExtra(relateFundKey);

        fundCodes = getIntent().getStringArrayExtra(codeArrayKey);
        indexCodes = getIntent().getStringArrayExtra(indexCodeKey);
        currTab = getIntent().getIntExtra(currTabKey, 0);
        // A supplied names array replaces the field defaults before initViews runs. initPages
        // sizes the page array from indexNames or strategyNames, so this extra changes the number
        // of pages as well as their titles. Other types ignore it.
        String[] nameArray = getIntent().getStringArrayExtra(titleNamesKey);
        if (nameArray != null) {
            if (landscapeType == 1002) {
                indexNames = nameArray;
            } else if (landscapeType == 1001) {
                strategyNames = nameArray;
            }
        }
        // The pages must exist before loading starts, because every loader iterates over
        // detailPages and writes into it by index.
        initViews();
        onRefreshRequested();
    }


    private void onRefreshRequested() {
        // Types with no matching case start no request, so their pages stay empty.
        switch (landscapeType) {
            case 1000:
                loadValuationData();
                break;
            case 1001:
                loadSmartIndexData();
                break;
            case 1002:
                loadEnhanceData();
                break;
            case 1003:
                loadRelatedFunds();
                break;
        }
    }

    /**
     * Type 1003 has a single page, so this sends one request. The loading dialog is shown after
     * the code check. A missing code returns without any request.
     */
    private void loadRelatedFunds() {
        if (relateFundCode == null || relateFundCode.length() == 0) {
            return;
        }
        showRequestingDialog();

        for (int i = 0; i < detailPages.length; i++) {
            JsonObject params = new JsonObject();
            final int pageIndex = i;

            FundApi.FundCallback callback = new FundApi.FundCallback() {

                @Override
                public void onSuccess(JsonElement element) {
                    // The dialog is dismissed before parsing, so it closes even when the body has
                    // no data.
                    dismissLoadingDialog();
                    SmartIndexItemRsp item = (SmartIndexItemRsp) parseResponse(element, SmartIndexItemRsp.class);

                    // The item can be null when parseResponse finds no data. It is passed to the
                    // page as it is.
                    if (detailPages[pageIndex] == null) {
                        return;
                    }
                    detailPages[pageIndex].setDetailData(item);
                }

                @Override
                public void onFailure() {
                    dismissLoadingDialog();
                    LogManager.instance.error("faild: net error");
                }
            };
            // The params object is empty here; this GET sends no page or size values.
            FundApi.requestWithClient(String.format("/index_eva/index_related_fund/%s", relateFundCode), "get", params, callback, this);
        }
    }

    /**
     * For each page, sends two requests at once: the gain list keyed by fundCodes[i] and the
     * excess gain keyed by indexCodes[i]. Both fill one shared IndexEnhanceDetailRsp for that
     * page. The page receives data only after both halves have arrived non-null. If either request
     * fails or parses to null, that page gets nothing, and failures are only logged. No loading
     * dialog is shown.
     */
    private void loadEnhanceData() {
        if (fundCodes == null || fundCodes.length == 0) {
            return;
        }
        for (int i = 0; i < detailPages.length; i++) {
            // One object is created per iteration and captured by both callbacks, so the two
            // halves for page i meet in the same instance.
            final IndexEnhanceDetailRsp detail = new IndexEnhanceDetailRsp();
            JsonObject params = new JsonObject();
            // Page 1 with size 999 asks for the whole list in one response.
            params.addProperty("page", String.valueOf(1));
            params.addProperty("size", String.valueOf(999));

            final int pageIndex = i;
            FundApi.FundCallback smartItemCallback = new FundApi.FundCallback() {
                @Override
                public void onSuccess(JsonElement element) {
                    SmartIndexItemRsp item = (SmartIndexItemRsp) parseResponse(element, SmartIndexItemRsp.class);
                    if (detailPages[pageIndex] == null) {
                        return;
                    }
                    detail.setSmartIndexItemRsp(item);
                    if (detail.getSmartIndexItemRsp() != null && detail.getExtraGainRsp() != null) {
                        detailPages[pageIndex].setDetailData(detail);
                    }
                }

                @Override
                public void onFailure() {
                    LogManager.instance.error("faild: net error");
                }
            };
            FundApi.requestWithClient(String.format("/index_eva/fund_gain_list/%s", fundCodes[i]), "get", params, smartItemCallback, this);
            FundApi.FundCallback gainCallback = new FundApi.FundCallback() {
                @Override
                public void onSuccess(JsonElement element) {
                    ExtraGainRsp item = (ExtraGainRsp) parseResponse(element, ExtraGainRsp.class);
                    if (detailPages[pageIndex] == null) {
                        return;
                    }
                    detail.setExtraGainRsp(item);
                    // Whichever callback finishes second delivers the data. For example, the gain
                    // list arrives first and only stores its half. The excess gain arrives next,
                    // finds both halves set and calls setDetailData once.
                    if (detail.getExtraGainRsp() != null && detail.getSmartIndexItemRsp() != null) {
                        detailPages[pageIndex].setDetailData(detail);
                    }
                }

                @Override
                public void onFailure() {
                    LogManager.instance.error("faild: net error");
                }
            };
            // The same params object is reused, so this request also carries page=1 and size=999.
            FundApi.requestWithClient(String.format("/index_eva/enhanced_index_fund/excess_gain/%s", indexCodes[i]), "get", params, gainCallback, this);

        }
    }

    /**
     * Sends one request per page, keyed by fundCodes[i], asking for page 1 with up to 9999 rows.
     * Each response goes only to its own page. No dialog is shown, and a failure is only logged.
     */
    private void loadSmartIndexData() {
        if (fundCodes == null || fundCodes.length == 0) {
            return;
        }
        for (int i = 0; i < detailPages.length; i++) {
            JsonObject params = new JsonObject();
            params.addProperty("page", String.valueOf(1));
            params.addProperty("size", String.valueOf(9999));

            final int pageIndex = i;
            FundApi.FundCallback callback = new FundApi.FundCallback() {
                @Override
                public void onSuccess(JsonElement element) {
                    SmartIndexItemRsp item = (SmartIndexItemRsp) parseResponse(element, SmartIndexItemRsp.class);
                    if (detailPages[pageIndex] == null) {
                        return;
                    }
                    detailPages[pageIndex].setDetailData(item);
                }

                @Override
                public void onFailure() {
                    LogManager.instance.error("faild: net error");
                }
            };
            FundApi.requestWithClient(String.format("/index_eva/fund_gain_list/%s", fundCodes[i]), "get", params, callback, this);
        }
    }


    /**
     * Returns null when the response is not a JSON object or has no non-null "data" member. A
     * "data" value that is not an object makes getAsJsonObject throw.
     */
    private Object parseResponse(JsonElement element, Type type) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("data") && !object.get("data").isJsonNull()) {
            element = object.get("data");
            JsonObject data = element.getAsJsonObject();
            // A new Gson instance maps data onto the given type. Callers cast the result back to
            // the class they passed in.
            return new Gson().fromJson(data, type);
        } else {
            return null;
        }
    }

    /**
     * Sends two independent requests: the ranking fills page 0 and the gain list fills page 1.
     * Only a failed ranking request acts on the screen, by showing a toast and finishing the
     * activity. A failed gain-list request is ignored and page 1 stays empty. A body without a
     * data member is skipped silently.
     */
    private void loadValuationData() {
        FundApi.requestWithClient("/index_eva/dj", "get", null, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement element) {
                if (!element.isJsonObject()) {
                    return;
                }

                JsonObject object = element.getAsJsonObject();
                if (object.has("data")) {
                    element = object.get("data");
                    JsonObject data = element.getAsJsonObject();
                    IndexEvaRankRsp indexEvaRankRsp = new Gson().fromJson(data, IndexEvaRankRsp.class);
                    if (detailPages == null || detailPages.length <= 0) {
                        return;
                    }
                    // For type 1000, initPages always builds exactly two pages, so indexes 0 and 1
                    // both exist.
                    detailPages[0].setDetailData(indexEvaRankRsp);
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(LandscapeIndexDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                // Finishing here closes the whole screen, including the gain tab, when the ranking
                // cannot be loaded.
                finish();
            }
        }, this);

        FundApi.requestWithClient("/index_eva/index_gain_list", "get", null, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement element) {
                if (!element.isJsonObject()) {
                    return;
                }

                JsonObject object = element.getAsJsonObject();
                if (object.has("data")) {
                    element = object.get("data");
                    JsonObject data = element.getAsJsonObject();
                    GainListRsp gainListRsp = new Gson().fromJson(data, GainListRsp.class);
                    if (detailPages == null || detailPages.length <= 0) {
                        return;
                    }
                    detailPages[1].setDetailData(gainListRsp);
                }
            }

            @Override
            public void onFailure() {

            }
        }, this);
    }

    /**
     * The order matters. Pages are built before the adapter reads their count. The indicator is
     * bound after the adapter is set so it can read the titles. The listener is added after
     * setCurrentItem, so the initial tab does not report a tracking event or call setSecondTab.
     */
    private void initViews() {
        initPages();

        viewPager = (ViewPager) findViewById(R.id.pager_landscape);
        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_layout_landscape);
        tabIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(currTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only enhanced pages receive secondTab, and only when their tab is selected.
                if (landscapeType == 1002) {
                    if (detailPages != null && detailPages.length > 0) {
                        ((IndexEnhanceLandscapeDetailView) detailPages[position]).setSecondTab(secondTab);
                    }
                }

                // 事件埋点
                if (landscapeType == 1000) {
                    TrackEvent event = new TrackEvent(2810, 5);
                    if (position == 0) {
                        event.addProperty("click", valuationTabs[0]);
                    } else if (position == 1) {
                        event.addProperty("click", valuationTabs[1]);
                    }
                    EventFacade.report(event);
                } else if (landscapeType == 1001) {
                    TrackEvent event = new TrackEvent(2810, 13);
                    // Any exception from the name lookup is logged, and the event is still
                    // reported without the click property.
                    try {
                        event.addProperty("click", strategyNames[position]);
                    } catch (Exception e) {
                        LogManager.instance.error("聪明指数 事件埋点 tab点击: " + e.toString());
                    }
                    EventFacade.report(event);
                } else if (landscapeType == 1002) {
                    TrackEvent event = new TrackEvent(2810, 17);
                    try {
                        event.addProperty("click", indexNames[position]);
                    } catch (Exception e) {
                        LogManager.instance.error("指数增强 事件埋点 tab点击: " + e.toString());
                    }
                    EventFacade.report(event);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Type 1003 has a single page, so the tab strip is hidden.
        if (landscapeType == 1003) {
            tabIndicator.setVisibility(View.GONE);
        }
        closeButton = (ImageView) findViewById(R.id.iv_btn_portrait);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Instance field initializers run before onCreate. These defaults therefore exist in time to
     * be replaced by the title-names extra, and they also fix the default page counts of 2, 9 and
     * 4.
     */
    String[] valuationTabs = {"估值", "收益"};    // 估值/收益
    String[] indexNames = {"沪深300", "中证500", "中证1000", "MSCI", "中证红利", "创业板", "深证100", "中证100", "上证50"}; //指数名
    String[] strategyNames = {"红利策略", "基本面策略", "低波动策略", "价值策略"}; //策略名

    /**
     * Builds the page views for the current type. Only the two valuation pages receive the host
     * activity, and only enhanced pages register this activity as their page-change listener.
     * Every page then gets the same orientation value and this activity as its callback, which
     * routes item clicks back into the onItemClick and onFundSelected overloads.
     */
    private void initPages() {
        switch (landscapeType) {
            case 1000:
                detailPages = new DetailPage[2];
                EvaRankDetailView view = new EvaRankDetailView(this);
                view.setNeedColor(false);
                detailPages[0] = view;
                EvaRankGainListDetailView gainView = new EvaRankGainListDetailView(this);
                gainView.setNeedColor(true);
                detailPages[1] = gainView;
                detailPages[0].setHostActivity(this);
                detailPages[1].setHostActivity(this);
                break;
            case 1001:
                detailPages = new DetailPage[strategyNames.length];
                for (int i = 0; i < detailPages.length; i++) {
                    detailPages[i] = new SmartIndexDetailView(this);
                }
                break;
            case 1002:
                detailPages = new DetailPage[indexNames.length];
                for (int i = 0; i < detailPages.length; i++) {
                    detailPages[i] = new IndexEnhanceLandscapeDetailView(this);
                    ((IndexEnhanceLandscapeDetailView) detailPages[i]).setPageChangeListener(this);
                }
                break;
            case 1003:
                detailPages = new DetailPage[1];
                for (int i = 0; i < detailPages.length; i++) {
                    detailPages[i] = new SmartIndexDetailView(this);
                }
                break;
        }

        for (int i = 0; i < detailPages.length; i++) {
            detailPages[i].setViewOriention(1001);
            detailPages[i].setCallback(this);
        }
    }

    /**
     * Called by an enhanced page when a fund is chosen. It reports event 16, then follows the same
     * fund-detail path as a gain-list click.
     */
    @Override
    public void onFundSelected(String code) {
        TrackEvent event = new TrackEvent(2810, 16);
        EventFacade.report(event);
        requestFundDetail(code);
    }

    /**
     * Opens the PE chart of the clicked ranking item over a 3-year range, passing the item itself
     * as an extra.
     */
    @Override
    public void onItemClick(IndexEvaRankRsp.ItemsBean item) {
        TrackEvent event = new TrackEvent(2810, 6);
        event.addProperty("index", item.name);
        EventFacade.report(event);

        Intent intent = new Intent();
        intent.setClass(LandscapeIndexDetailActivity.this, EvaBigChartActivity.class);
        intent.putExtra("eva_detail_data_key", item);
        intent.putExtra("eva_detail_chart_type", "pe");
        intent.putExtra("select_year", "3y");
        startActivity(intent);
    }

    /**
     * Called with a fund code from a list page. It reports event 12 and then fetches that fund's
     * detail.
     */
    @Override
    public void onItemClick(String fundCode) {
        TrackEvent event = new TrackEvent(2810, 12);
        EventFacade.report(event);

        requestFundDetail(fundCode);
    }

    /**
     * Stores a one-element quote list built from the clicked index in StockCache. It then opens
     * the big chart with stock_index 0, which points at that single entry, for a 1-day period.
     */
    @Override
    public void onItemClick(String indexCode, String indexName) {
        TrackEvent event = new TrackEvent(2810, 6);
        event.addProperty("index", indexName);
        EventFacade.report(event);

        ArrayList<StockQuote> indexLsg = new ArrayList<>();
        indexLsg.add(new StockQuote(new Stock(indexName, indexCode)));
        StockCache.getInstance().setStockQuotes(indexLsg);
        Bundle args = new Bundle();
        args.putString("extra.chart_period", "1d");
        args.putInt("extra.stock_index", 0);
        DefaultUrlOpener.INSTANCE.open(this, "/stock_big_chart", args);
    }

    /**
     * Page selection inside an enhanced page needs no action here.
     */
    @Override
    public void onDetailPageSelected(int index) {
    }

    /**
     * Shows the loading dialog and fetches the fund detail. Only a result_code of 0 is acted on.
     * If the parsed fund lacks fund_derived or nav_grtd, a "no data" toast is shown; otherwise the
     * fund big chart opens with the detail as a parcelable. A non-zero code only dismisses the
     * dialog. Any exception while handling the response is caught, dismisses the dialog and is
     * logged.
     */
    private void requestFundDetail(String code) {
        showRequestingDialog();

        StockModuleManager.getInstance().getFundApi().fetchFundDetail(code, new HostBoundListener(this) {
            @Override
            public void onResponse(Object resp) {
                onJsonResponse((JsonObject) resp);
            }

            public void onJsonResponse(JsonObject response) {
                try {
                    dismissLoadingDialog();
                    if (response.has("result_code") && response.get("result_code").getAsInt() == 0) {
                        FundDetail fundDetail = GsonHolder.INSTANCE.getGson().fromJson(response.get("data").getAsJsonObject(), FundDetail.class);
                        if (fundDetail.fund_derived == null || fundDetail.fund_derived.nav_grtd == null) {
                            Toast.makeText(LandscapeIndexDetailActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("rank_detail_data_key", fundDetail);
                        DefaultUrlOpener.INSTANCE.open(LandscapeIndexDetailActivity.this, "/fund_big_chart", bundle);
                    }
                } catch (Exception e) {
                    dismissLoadingDialog();
                    LogManager.instance.error(e);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                LogManager.instance.debug(error.getLocalizedMessage());
            }

        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // On API 27 and above, landscape is requested again on every resume. In onPause the
        // request switches to portrait, so whatever appears next is not held in landscape by this
        // activity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * The DetailPage views serve both as the pages and as their keys. instantiateItem adds the
     * prebuilt view and returns it, and isViewFromObject compares by identity. destroyItem only
     * detaches the view, which stays in detailPages so it can be added again later with its loaded
     * data.
     */
    public class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return detailPages == null ? 0 : detailPages.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (detailPages != null && detailPages.length > 0) {
                container.addView(detailPages[position]);
                return detailPages[position];
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(detailPages[position]);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The title arrays are the ones that sized the pages, so every position has a title.
            // Type 1003 falls to the default, which returns PagerAdapter's null title.
            switch (landscapeType) {
                case 1001:
                    return strategyNames[position];
                case 1000:
                    return valuationTabs[position];
                case 1002:
                    return indexNames[position];
                default:
                    return super.getPageTitle(position);
            }
        }
    }
}
