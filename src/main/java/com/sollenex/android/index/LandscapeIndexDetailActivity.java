/*
 * Shows one of four kinds of index detail as swipeable landscape pages, chosen by the
 * landscapeType extra (1000 to 1003). onCreate reads the intent extras, then initViews has
 * createPages build the DetailPage array, which the inner adapter hands to a ViewPager with a
 * TabPageIndicator. loadData then sends H5Client requests whose callbacks parse the response's
 * "data" object and push it into the page at the matching index. Pages are built before any
 * request is sent, so callbacks can index detailPages directly. Clicks inside the pages come back
 * through the implemented listener interfaces, are tracked, and open chart or fund detail screens.
 */
package com.sollenex.android.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.h5.H5Client;
import com.rensara.framework.base.GsonHolder;
import com.logging.core.Logger;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.model.fund.FundDetail;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.index.model.ExtraGainRsp;
import com.sollenex.android.index.model.GainListRsp;
import com.sollenex.android.index.model.IndexEnhanceDetailRsp;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.views.EvaRankDetailView;
import com.sollenex.android.index.views.EvaRankGainListDetailView;
import com.sollenex.android.index.views.IndexEnhanceLandscapeDetailView;
import com.sollenex.android.index.views.SmartIndexDetailView;
import com.sollenex.android.stock.StockBigChartActivity;
import com.sollenex.android.stock.fund.FundBigChartActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 显示详情的横屏Activity
 *
 */
public class LandscapeIndexDetailActivity extends BaseActivity implements EvaRankDetailView.OnItemClickListener
        ,EvaRankGainListDetailView.ItemClickCallback, IndexEnhanceLandscapeDetailView.DetailCallback
        ,IndexEnhanceLandscapeDetailView.PageListener, SmartIndexDetailView.YieldCallback{

    /**
     * Intent extra keys read in onCreate; a launcher must put its values under these names.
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
     * One view per tab, built by createPages; its length is the tab count, and every loader writes
     * results into the slot with the same index as the request that fetched them.
     */
    DetailPage[] detailPages;
    DetailPagerAdapter pagerAdapter;
    ImageView portraitButton;

    // 1000: 估值, 1001: 聪明指数, 1002: 指数增强, 1003: 关联基金
    int landscapeType;
    /**
     * Per-tab codes used as the path segment of fund_gain_list requests, so tab i is filled from
     * codes[i].
     */
    String[] codes;
    /**
     * Per-tab codes for excess_gain requests, read only for type 1002 and indexed in step with
     * codes.
     */
    String[] indexCodes;
    int initialTab;

    private String relateFundCode;
    /**
     * Handed to an enhance page on each page selection; nothing in this class changes it from 1.
     */
    private int secondTab = 1;
    String[] evaTabTitles = new String[]{ "估值", "收益" };
    /**
     * Default tab titles for type 1002; the titleNames extra replaces them, and their count sets
     * the number of pages.
     */
    String[] indexNames = new String[]{ "沪深300", "中证500", "中证1000", "MSCI", "中证红利", "创业板", "深证100", "中证100", "上证50"};
    /**
     * Default tab titles for type 1001, replaceable the same way; their count sets the page count
     * for that type.
     */
    String[] strategyNames = new String[]{ "红利策略","基本面策略","低波动策略","价值策略", };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_landscape_activity);

        // Default -1 matches none of 1000 to 1003, so loadData loads nothing.
        landscapeType = getIntent().getIntExtra(landscapeTypeKey, -1);
        relateFundCode = getIntent().getStringExtra(relateFundKey);
        codes = getIntent().getStringArrayExtra(codeArrayKey);
        indexCodes = getIntent().getStringArrayExtra(indexCodeKey);
        initialTab = getIntent().getIntExtra(currTabKey, 0);

        String[] titleNames = getIntent().getStringArrayExtra(titleNamesKey);
        // Titles are swapped in before initViews so createPages sizes the page array from them;
        // e.g. three titles sent for type 1001 give three pages instead of four.
        if (titleNames != null) {
            if (landscapeType == 1002) {
                indexNames = titleNames;
            }
            else if (landscapeType == 1001) {
                strategyNames = titleNames;
            }
        }

        getSupportActionBar().hide();

        // initViews must come first: every loader reads detailPages.length and writes into its
        // slots.
        initViews();
        loadData();
    }

    @Override
    protected void applyTheme() {
        // Night mode uses its own style; otherwise the base class picks the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        }
        else {
            super.applyTheme();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadData() {
        switch (landscapeType) {
            case 1000:
                loadEvaRank();
                break;
            case 1001:
                loadGainLists();
                break;
            case 1002:
                loadEnhanceDetails();
                break;
            case 1003:
                loadRelatedFunds();
                break;
            default:
                break;
        }
    }

    // 加载关联基金数据
    private void loadRelatedFunds() {
        // Type 1003 needs a fund code; without one no dialog is shown and the single page stays
        // empty.
        if (relateFundCode == null || relateFundCode.length() == 0) {
            return;
        }
        showRequestingDialog();

        // createPages gives type 1003 exactly one page, so this loop sends one request.
        for (int i = 0; i < detailPages.length; i++) {
            JsonObject paramsOfEnhanceDetail = new JsonObject();
            final int pageIndex = i;
            H5Client.request(String.format("/index_eva/index_related_fund/%s", relateFundCode), "get", paramsOfEnhanceDetail, new H5Client.H5Callback() {
                @Override
                public void onSuccess(JsonElement jsonElement) {
                    // The dialog is dismissed in both callbacks.
                    dismissProgressDialog();
                    // parseData can return null, and that null is passed on to the page as is.
                    SmartIndexItemRsp smartIndexItemRsp = (SmartIndexItemRsp) parseData(jsonElement, SmartIndexItemRsp.class);
                    if (detailPages[pageIndex] != null) {
                        detailPages[pageIndex].setDetailData(smartIndexItemRsp);
                    }
                }

                @Override
                public void onFailure() {
                    dismissProgressDialog();
                    Log.e("DJ_Feature", "faild: net error");
                }
            }, this);
        }
    }

    // 加载指数增强详情数据
    private void loadEnhanceDetails() {
        if (codes == null || codes.length == 0) {
            return;
        }

        // This loop runs over every page and reads codes[i] and indexCodes[i], so both arrays need
        // at least one entry per title; e.g. nine titles need nine of each.
        for (int i = 0; i < detailPages.length; i++) {
            // One holder per page is shared by the two requests below, so the page gets
            // setDetailData once per arriving half, and the second call carries both halves.
            final IndexEnhanceDetailRsp detailRsp = new IndexEnhanceDetailRsp();
            JsonObject paramsOfEnhanceDetail = new JsonObject();
            paramsOfEnhanceDetail.addProperty("page", String.valueOf(1));
            // The same params object goes with both requests for this page.
            paramsOfEnhanceDetail.addProperty("size", String.valueOf(999));
            // 主动收益排名
            final int pageIndex = i;
            H5Client.request(String.format("/index_eva/fund_gain_list/%s", codes[i]), "get", paramsOfEnhanceDetail, new H5Client.H5Callback() {
                @Override
                public void onSuccess(JsonElement jsonElement) {
                    SmartIndexItemRsp smartIndexItemRsp = (SmartIndexItemRsp) parseData(jsonElement, SmartIndexItemRsp.class);
                    if (detailPages[pageIndex] != null) {
                        detailRsp.setSmartIndexItemRsp(smartIndexItemRsp);
                        // Only pushed when this half parsed to non-null; otherwise the page keeps
                        // whatever the other request set.
                        if (detailRsp.getSmartIndexItemRsp() != null) {
                            detailPages[pageIndex].setDetailData(detailRsp);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    Log.e("DJ_Feature", "faild: net error");
                }
            }, this);
            // 超额收益排名
            H5Client.request(String.format("/index_eva/enhanced_index_fund/excess_gain/%s", indexCodes[i]), "get", paramsOfEnhanceDetail, new H5Client.H5Callback() {
                @Override
                public void onSuccess(JsonElement jsonElement) {
                    // Excess-gain half of the shared holder, handled the same way as the
                    // active-gain half above.
                    ExtraGainRsp extraGainRsp = (ExtraGainRsp) parseData(jsonElement, ExtraGainRsp.class);
                    if (detailPages[pageIndex] != null) {
                        detailRsp.setExtraGainRsp(extraGainRsp);
                        if (detailRsp.getExtraGainRsp() != null) {
                            detailPages[pageIndex].setDetailData(detailRsp);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    Log.e("DJ_Feature", "faild: net error");
                }
            }, this);

        }
    }

    // 加载智能指数数据
    private void loadGainLists() {
        if (codes == null || codes.length == 0)
            return;

        // Bounded by both lengths: titles without a code get no request and extra codes are
        // ignored; e.g. 4 pages and 3 codes send 3 requests and leave page 3 empty.
        for (int i = 0; i < Math.min(detailPages.length, codes.length); i++) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("page", String.valueOf(1));
            jsonObject.addProperty("size", String.valueOf(9999));

            // 策略收益榜
            final int pageIndex = i;
            H5Client.request(String.format("/index_eva/fund_gain_list/%s", codes[i]), "get", jsonObject, new H5Client.H5Callback() {
                @Override
                public void onSuccess(JsonElement jsonElement) {
                    SmartIndexItemRsp smartIndexItemRsp = (SmartIndexItemRsp) parseData(jsonElement, SmartIndexItemRsp.class);
                    if (detailPages[pageIndex] != null) {
                        detailPages[pageIndex].setDetailData(smartIndexItemRsp);
                    }
                }

                @Override
                public void onFailure() {
                    Log.e("DJ_Feature", "faild: net error");
                }
            }, this);
        }
    }

    /**
     * Returns null when the body is not a JSON object or has no non-null "data" field. Callers cast the
     * result, so null flows through as the typed response. Gson's getAsJsonObject throws if "data"
     * is present but not an object.
     */
    private Object parseData(JsonElement jsonElement, Type type) {
        if (jsonElement == null || !jsonElement.isJsonObject() ) {
            return null;
        }

        Object result = null;
        JsonObject jsonObject   = jsonElement.getAsJsonObject();
        if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
            JsonObject dataObj  = jsonObject.get("data").getAsJsonObject();
            // A new Gson is built per call; loadFundDetail uses the shared GsonHolder instance
            // instead.
            Gson gson = new Gson();
            result = gson.fromJson(dataObj, type);
        }
        return result;
    }



    private void loadEvaRank() {

        // Type 1000 sends two independent requests: the valuation list for page 0 and the gain
        // list for page 1.
        H5Client.request("/index_eva/dj", "get", null, new H5Client.H5Callback() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        IndexEvaRankRsp indexEvaRankRsp = gson.fromJson(dataObj, IndexEvaRankRsp.class);
                        // createPages gives type 1000 two pages, so indices 0 and 1 used by these
                        // callbacks exist.
                        if (detailPages == null || detailPages.length <= 0) {
                            return;
                        }
                        detailPages[0].setDetailData(indexEvaRankRsp);
                    }
                }
            }

            @Override
            public void onFailure() {
                // Only a failure of the valuation request closes the screen; a failed gain list
                // request leaves page 1 empty.
                Toast.makeText(LandscapeIndexDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                finish();
            }
        }, this);

        // Fills page 1 with the gain list; its failure callback does nothing.
        H5Client.request("/index_eva/index_gain_list", "get", null, new H5Client.H5Callback() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        GainListRsp gainListRsp = gson.fromJson(dataObj, GainListRsp.class);
                        if (detailPages == null || detailPages.length <= 0) {
                            return;
                        }
                        detailPages[1].setDetailData(gainListRsp);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        }, this);
    }

    private void initViews() {
        createPages();

        viewPager   = (ViewPager)findViewById(R.id.pager_landscape);
        // The adapter reads detailPages, so createPages above must already have run.
        pagerAdapter = new DetailPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator)findViewById(R.id.tab_layout_landscape);
        tabIndicator.setViewPager(viewPager);

        // The initial tab is set before the page listener is added, so no tracking event or
        // setSecondTab call is made for it.
        viewPager.setCurrentItem(initialTab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (landscapeType == 1002 && detailPages != null && detailPages.length > 0) {
                    // The cast holds because createPages fills type 1002 only with
                    // IndexEnhanceLandscapeDetailView.
                    IndexEnhanceLandscapeDetailView enhanceView = (IndexEnhanceLandscapeDetailView) detailPages[position];
                    enhanceView.setSecondTab(secondTab);
                }

                TrackEvent event;
                if (landscapeType == 1000) {       //估值事件埋点
                    event = new TrackEvent(2810, 5);
                    if (position == 0) {
                        event.addProperty("click", "估值");
                    }
                    else if (position == 1) {
                        event.addProperty("click", "收益");
                    }

                    EventTracker.getInstance().track(event);
                }
                else if (landscapeType == 1001) {       //智能指数 事件埋点
                    event = new TrackEvent(2810, 13);
                    // The name lookup is wrapped so a position outside the name array is only
                    // logged, and the event is still tracked without a click property.
                    try {
                        event.addProperty("click", strategyNames[position]);
                    }
                    catch (Exception e) {
                        Log.e("DJ_Feature", "聪明指数 事件埋点 tab点击: " + e.toString());
                    }
                    EventTracker.getInstance().track(event);
                }
                else if (landscapeType == 1002) {     //指数增强 事件埋点
                    event = new TrackEvent(2810, 17);
                    try {
                        event.addProperty("click", indexNames[position]);
                    }
                    catch (Exception e) {
                        Log.e("DJ_Feature", "指数增强 事件埋点 tab点击: " + e.toString());
                    }
                    EventTracker.getInstance().track(event);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (landscapeType == 1003) {
            // Type 1003 has a single page, so the tab strip is hidden.
            tabIndicator.setVisibility(View.GONE);
        }

        portraitButton = (ImageView) findViewById(R.id.iv_btn_portrait);
        // The portrait button simply finishes this activity, returning to the screen that launched
        // it.
        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void createPages() {
        // Each type gets its own page class and count; types 1001 and 1002 take their counts from
        // the title arrays, which onCreate may have replaced.
        switch (landscapeType) {
            case 1000:
                detailPages = new DetailPage[2];
                EvaRankDetailView evaDetailView = new EvaRankDetailView(this);
                evaDetailView.setNeedColor(false);
                detailPages[0] = evaDetailView;
                EvaRankGainListDetailView gainListView = new EvaRankGainListDetailView(this);
                gainListView.setNeedColor(true);
                detailPages[1] = gainListView;
                break;
            case 1001:
                detailPages = new DetailPage[strategyNames.length];
                for (int i = 0; i < detailPages.length; i++) {
                    SmartIndexDetailView smartIndexDetailView = new SmartIndexDetailView(this);
                    detailPages[i] = smartIndexDetailView;
                }
                break;
            case 1002:
                detailPages = new DetailPage[indexNames.length];
                for (int i = 0; i < detailPages.length; i++) {
                    IndexEnhanceLandscapeDetailView enhanceDetailView = new IndexEnhanceLandscapeDetailView(this);
                    detailPages[i] = enhanceDetailView;
                    // Enhance pages report tab changes through onPageChanged on this activity.
                    enhanceDetailView.setPageListener(this);
                }
                break;
            case 1003:
                detailPages = new DetailPage[1];
                for (int i = 0; i < detailPages.length; i++) {
                    SmartIndexDetailView smartIndexDetailView = new SmartIndexDetailView(this);
                    detailPages[i] = smartIndexDetailView;
                }
                break;
            default:
                break;
        }
        // Every page gets the same orientation value and this activity as callback, through which
        // page clicks reach the handler methods below.
        for (int i = 0; i < detailPages.length; i++) {
            detailPages[i].setViewOriention(1001);
            detailPages[i].setCallback(this);
        }
    }

    @Override
    protected void setupSwipeBack() {
        // Overridden to finish with a result in place of the base swipe-back setup.
        finishWithResult();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onPageChanged(int currTabIndex) {

    }

    @Override
    public void onCodeClick(String code) {
        // Code clicks from enhance pages are tracked, then share the fund detail flow with
        // gain-list clicks.
        TrackEvent event = new TrackEvent(2810, 16);
        EventTracker.getInstance().track(event);
        loadFundDetail(code);
    }

    /**
     * 估值点击
     */
    @Override
    public void onItemClick(IndexEvaRankRsp.ItemsBean currItem) {
        //估值 点击 埋点
        TrackEvent event = new TrackEvent(2810, 6);
        // The item's name labels the event, and the whole item is passed to the chart screen as an
        // extra, so its type must be Parcelable or Serializable for putExtra to accept it.
        event.addProperty("index", currItem.name);
        EventTracker.getInstance().track(event);

        Intent intent = new Intent();
        intent.setClass(LandscapeIndexDetailActivity.this, EvaBigChartActivity.class);
        intent.putExtra("eva_detail_data_key", currItem);
        intent.putExtra("pe_history_key", "3y");
        startActivity(intent);
    }

    /**
     * 收益 跳转到基金详情页
     */
    @Override
    public void onItemClick(String currItem) {
        //智能指数基金 点击 埋点
        TrackEvent event = new TrackEvent(2810, 12);
        EventTracker.getInstance().track(event);

        // The clicked string is used as the fund code for the detail request.
        loadFundDetail(currItem);
    }

    /**
     * 点击行情图片, 分时图表
     */
    @Override
    public void onItemClick(String symbol, String name) {
        //估值 点击 埋点
        TrackEvent event = new TrackEvent(2810, 6);
        event.addProperty("index", name);
        EventTracker.getInstance().track(event);

        // The chart screen takes a list of quotes plus a start index; here a one-element list
        // opened at index 0 with the 1d period.
        Intent intent = new Intent(this, StockBigChartActivity.class);
        ArrayList<StockQuote> stockList = new ArrayList<StockQuote>();
        Stock s = new Stock(name, symbol);
        stockList.add(new StockQuote(s));
        intent.putParcelableArrayListExtra("extra.stock_list", stockList);
        intent.putExtra("extra.chart_period", "1d");
        intent.putExtra("extra.stock_index", 0);
        startActivity(intent);
    }

    /**
     * 加载基金详情页
     */
    private void loadFundDetail(final String code) {
        // The dialog shown here is dismissed on each path below: success, caught exception and
        // error response.
        showRequestingDialog();
        AlgorithmApi.init();
        AlgorithmApi.getService().fetchFundDetail(code, new ClientCallback<JsonObject>(this){
            @Override
            public void onResponse(JsonObject jsonObject) {
                try {
                    dismissProgressDialog();
                    // A result_code other than 0, or none at all, only closes the dialog.
                    if (jsonObject.has("result_code") && jsonObject.get("result_code").getAsInt() == 0) {
                        JsonObject dataObj  = jsonObject.get("data").getAsJsonObject();
                        Gson gson = GsonHolder.getGson();
                        FundDetail fundDetail = gson.fromJson(dataObj, FundDetail.class);
                        Intent intent = new Intent(LandscapeIndexDetailActivity.this, FundBigChartActivity.class);
                        intent.putExtra("rank_detail_data_key", fundDetail);
                        // The chart screen is opened only when fund_derived and its nav_grtd are
                        // present; otherwise a short toast is shown instead.
                        if (fundDetail.fund_derived != null && fundDetail.fund_derived.nav_grtd != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(LandscapeIndexDetailActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A missing or non-object "data" or a parse failure ends here, where it is
                    // only printed.
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                dismissProgressDialog();
                // Errors are logged only, with no message shown on screen.
                Logger.log("DJ_Feature", e.getLocalizedMessage());
            }
        });
    }

    /**
     * Serves the prebuilt pages rather than creating views: instantiateItem adds the stored view
     * and returns it as the page key, so isViewFromObject can compare by identity.
     */
    public class DetailPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return  detailPages == null ? 0 : detailPages.length;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            Object view;
            // With no pages the base implementation is used; getCount then reports 0.
            if (detailPages == null || detailPages.length <= 0) {
                view = super.instantiateItem(container, position);
            }
            else {
                view = detailPages[position];
                container.addView(detailPages[position]);
            }

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing only detaches the view; the DetailPage stays in the array with its data for
            // when the pager adds it again.
            container.removeView(detailPages[position]);

        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence title;
            // Type 1003 falls to the default base title; its tab strip is hidden anyway.
            switch (landscapeType) {
                case 1000:
                    title = evaTabTitles[position];
                    break;
                case 1002:
                    title = indexNames[position];
                    break;
                case 1001:
                    title = strategyNames[position];
                    break;
                default:
                    title = super.getPageTitle(position);
                    break;
            }

            return title;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
