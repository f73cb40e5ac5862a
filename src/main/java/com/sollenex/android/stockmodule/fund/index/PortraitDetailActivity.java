/*
 * Shows a portrait, tabbed set of detail pages in one of two modes picked by the
 * "key_explain_type" extra. Type 1001 builds one SmartIndexDetailView per strategy title, and type
 * 1002 builds one IndexEnhancePortraitDetailView per index title. onCreate reads the extras,
 * builds the title bar, pages, ViewPager and MagicIndicator tab strip, and only then starts one
 * network request per page. Each response's "data" object is parsed and handed to the page at the
 * same index. currentTab is shared state: it seeds the first visible page, follows swipes, and is
 * forwarded with the codes and titles when the landscape screen is opened.
 */
package com.sollenex.android.stockmodule.fund.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.SnbTipsView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.android.stockmodule.fund.index.model.IndexEnhanceRsp;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexItemRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailPage;
import com.sollenex.android.stockmodule.fund.index.views.IndexEnhancePortraitDetailView;
import com.sollenex.android.stockmodule.fund.index.views.SmartIndexDetailView;

import java.lang.reflect.Type;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Acts as the click listener and callback for every page it creates, so page clicks come back here
 * to be tracked and turned into navigation.
 */
public class PortraitDetailActivity extends StockModuleBaseActivity implements IndexEnhancePortraitDetailView.OnItemClickListener, SmartIndexDetailView.ItemCallback {

    private TextView titleView;
    private ImageView backButton;
    ImageView fullScreenButton;

    int explainType; //指数增强 & 智能指数类型
    int currentTab; //当前展示tab的索引
    String[] fundCodes; //基金代码
    String[] indexCodes; //指数代码
    DetailPage[] detailPages; //各个tab页内容
    ViewPager pager;
    MagicIndicator tabIndicator;
    DetailPagerAdapter pagerAdapter;
    SnbTipsView pollingHelper;

    String[] defaultTitles = new String[]{"估值", "收益"};

    //指数增强
    String[] indexTitles = new String[]{"沪深300", "中证500", "中证1000", "MSCI", "中证红利", "创业板", "深证100", "中证100", "上证50"};

    //智能指数
    String[] strategyTitles = new String[]{"红利策略", "基本面策略", "低波动策略", "价值策略"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portrait_detail_activity);
        // A missing extra falls back to 1001, so the activity opens in the strategy-title mode by
        // default.
        explainType = getIntent().getIntExtra("key_explain_type", 1001);
        currentTab = getIntent().getIntExtra("key_curr_tab", 0);
        fundCodes = getIntent().getStringArrayExtra("key_fund_codes");
        indexCodes = getIntent().getStringArrayExtra("key_index_codes");
        getSupportActionBar().hide();
        // Must run before loadData, because loadData reads detailPages.length and detailPages is
        // only created inside this call; in the other order it would still be null.
        onRefreshRequested();
        loadData();
    }


    /**
     * Builds the whole screen: title text, pages, adapter, back button, pager, tab strip and
     * full-screen button, in that order.
     */
    private void onRefreshRequested() {
        titleView = findViewById(R.id.tv_title);
        // Default title, kept only when explainType is neither 1001 nor 1002.
        titleView.setText(getString(R.string.index_evaluation));
        String[] titleNames = getIntent().getStringArrayExtra("key_title_names");
        if (explainType == 1001){
            titleView.setText("示例-聪明指数");
            // Caller-supplied names replace the built-in list, and since the page count is taken
            // from this array, the extra also decides how many tabs exist; passing two names gives
            // two pages.
            strategyTitles = titleNames != null ? titleNames: strategyTitles;
        }else if (explainType == 1002){
            titleView.setText("示例-指数增强");
            indexTitles = titleNames != null ? titleNames: indexTitles;
        }
        // Runs after the title arrays are final because it sizes detailPages from whichever array
        // the mode uses.
        createPages();
        pagerAdapter = new DetailPagerAdapter();

        backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pager = findViewById(R.id.pager_detail);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentTab in step with the visible page so the full-screen button
                // forwards the tab the user is actually on.
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabIndicator = findViewById(R.id.tab_layout);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Uses the same count as DetailPagerAdapter so every tab has a matching page.
                return detailPages == null ? 0 : detailPages.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                return com.sollenex.android.commonui.magicindicator.TitleViewBuilder.create(context).setIndex(index)
                        .setViewPager(pager)
                        .setText(getTabTitle(explainType, index))
                        .setTextSize(15)
                        .setPadding((int) DisplayUtils.dipToPxFloat(16.0F), (int) DisplayUtils.dipToPxFloat(16.0F))
                        .setSelectedColor((DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context)))
                        .setNormalColor((DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context)))
                        .build();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder.create(context)
                        .setLineWidth((int) DisplayUtils.dipToPx(context, 8.0F))
                        .setLineHeight((int) DisplayUtils.dipToPx(context, 3.0F))
                        .setRoundRadius(100.0F).setYOffset(DisplayUtils.dipToPxFloat(6.0F))
                        .setColors(new Integer[]{DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context)})
                        .setMode(2)
                        .build();
            }
        });
        // With adjust mode off, tabs keep their own width and the strip scrolls instead of
        // splitting the screen width evenly.
        commonNavigator.setAdjustMode(false);
        tabIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow the pager's scrolling and selection, and tapping a
        // tab title moves the pager through setViewPager above.
        ViewPagerHelper.bind(tabIndicator, pager);

        // Set after binding so both the pager and the indicator start on the requested tab;
        // ViewPager clamps an out-of-range index to the last page.
        pager.setCurrentItem(currentTab);
        fullScreenButton = findViewById(R.id.iv_to_full_screen);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PortraitDetailActivity.this, LandscapeIndexDetailActivity.class);
                intent.putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, explainType);
                intent.putExtra(LandscapeIndexDetailActivity.codeArrayKey, fundCodes);
                intent.putExtra(LandscapeIndexDetailActivity.indexCodeKey, indexCodes);
                intent.putExtra(LandscapeIndexDetailActivity.currTabKey, currentTab);
                // Titles are forwarded only for the two known types, matching the array the tabs
                // were built from.
                if (explainType == 1001){
                    intent.putExtra(LandscapeIndexDetailActivity.titleNamesKey, strategyTitles);
                }else if (explainType == 1002){
                    intent.putExtra(LandscapeIndexDetailActivity.titleNamesKey, indexTitles);
                }
                startActivity(intent);
            }
        });
    }


    /**
     * Returns the title for a tab from the array of the current mode, or an empty string for any
     * other type; index must be within that array's length.
     */
    public String getTabTitle(int explainType, int index){
        if (explainType == 1001){
            return strategyTitles[index];
        }else if (explainType == 1002){
            return indexTitles[index];
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pollingHelper != null) {
            pollingHelper.hide();
        }
    }

    /**
     * Serves the views already held in detailPages rather than inflating new ones, so a page
     * removed by destroyItem keeps its data and is re-added as the same instance.
     */
    public class DetailPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return detailPages == null ? 0 : detailPages.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Mirrors getTabTitle, falling back to the default null title for other types.
            if (explainType == 1001){
                return strategyTitles[position];
            }else if (explainType == 1002){
                return indexTitles[position];
            }
            return super.getPageTitle(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity test works because instantiateItem returns the page view itself as the key
            // object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(detailPages[position]);
            return detailPages[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }
    }

    /**
     * For a type other than 1001 or 1002, detailPages stays null and both the adapter and the tab
     * strip report zero pages.
     */
    private void createPages() {
        if (explainType == 1001){
            createSmartIndexPages();
        }else if (explainType == 1002){
            createIndexEnhancePages();
        }
    }


    private void createIndexEnhancePages() {
        detailPages = new DetailPage[indexTitles.length];
        // A mismatch is only logged; the page count still follows the title array.
        if (fundCodes != null && fundCodes.length != detailPages.length) {
            LogManager.INSTANCE.error("generateSmartDetailPages: tabs count error");
        }
        for (int i = 0; i < detailPages.length; ++i) {
            detailPages[i] = new IndexEnhancePortraitDetailView(this);
            detailPages[i].setHostActivity(this);
            detailPages[i].setCallback(this);
        }
    }


    private void createSmartIndexPages() {
        detailPages = new DetailPage[strategyTitles.length];
        Log.d("DJ_Feature", "pages长度：" + detailPages.length);
        if (fundCodes != null && fundCodes.length != detailPages.length) {
            LogManager.INSTANCE.error("generateSmartDetailPages: tabs count error");
        }
        for (int i = 0; i < detailPages.length; ++i) {
            detailPages[i] = new SmartIndexDetailView(this);
            // The same setup as the other mode, with an extra orientation setting applied before
            // the host and callback.
            detailPages[i].setViewOriention(1000);
            detailPages[i].setHostActivity(this);
            detailPages[i].setCallback(this);
        }
    }

    /**
     * Chooses the loader by the same type test as createPages, so requests go to the page kind
     * that was built.
     */
    private void loadData(){
        if (explainType == 1001){
            loadSmartIndexData();
        }else if (explainType == 1002){
            loadIndexEnhanceData();
        }
    }

    private void loadIndexEnhanceData(){
        // With no codes, no request is made and the pages stay without data.
        if (indexCodes == null || indexCodes.length == 0) {
            return;
        }
        // Bounded by both lengths: with 9 pages and 5 codes only pages 0 to 4 are requested, and
        // pages 5 to 8 get no data.
        for (int i = 0; i < detailPages.length && i < indexCodes.length; i++) {
            JsonObject jsonObject = new JsonObject();
            // Asks for page 1 with a size of 9999 in a single request.
            jsonObject.addProperty("page", String.valueOf(1));
            jsonObject.addProperty("size", String.valueOf(9999));
            // Copied into a final local so each callback writes to its own page, whatever order
            // the responses arrive in.
            final int pageIndex = i;
            FundApi.requestWithClient(String.format("/index_eva/enhanced_index_fund/gain_contrast/%s", indexCodes[i]), "get", jsonObject, new FundApi.FundCallback() {

                @Override
                public void onSuccess(@Nullable JsonElement json) {
                    // parseResponse can return null, in which case null is passed to the page as
                    // its data.
                    final Object rsp = parseResponse(json, IndexEnhanceRsp.class);
                    if (detailPages[pageIndex] != null){
                        detailPages[pageIndex].setDetailData((IndexEnhanceRsp) rsp);
                    }
                }

                @Override
                public void onFailure() {
                    // A failed request is only logged; the page is left as it was.
                    LogManager.INSTANCE.error("faild: net error");
                }
            }, PortraitDetailActivity.this);
        }
    }


    private void loadSmartIndexData() {
        if (fundCodes == null || fundCodes.length == 0) {
            return;
        }
        // Same bounding rule as the other loader, using fundCodes instead of indexCodes.
        for (int i = 0; i < detailPages.length && i < fundCodes.length; i++) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("page", String.valueOf(1));
            jsonObject.addProperty("size", String.valueOf(9999));
            final int pageIndex = i;
            // The fund code for this tab is put into the request path.
            FundApi.requestWithClient(String.format("/index_eva/fund_gain_list/%s", fundCodes[i]), "get", jsonObject, new FundApi.FundCallback() {
                @Override
                public void onSuccess(@Nullable JsonElement json) {
                    final Object rsp = parseResponse(json, SmartIndexItemRsp.class);
                    if (detailPages[pageIndex] != null){
                        detailPages[pageIndex].setDetailData((SmartIndexItemRsp) rsp);
                    }
                }

                @Override
                public void onFailure() {
                    LogManager.INSTANCE.error("faild: net error");
                }
            }, PortraitDetailActivity.this);
        }
    }


    /**
     * Returns null when the payload is null, is not a JSON object, or has no "data" key; otherwise
     * Gson maps the "data" object onto the given type. For example, {"data":{...}} yields an
     * instance, while {"code":0} yields null.
     */
    private Object parseResponse(@Nullable JsonElement json, Type type) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject jsonObject = json.getAsJsonObject();
        if (!jsonObject.has("data")) {
            return null;
        }

        JsonObject data = jsonObject.get("data").getAsJsonObject();
        return new Gson().fromJson(data, type);
    }

    @Override
    public void onItemClick(String code) {
        EventFacade.report(new TrackEvent(2810, 12));
        String url = "https://funds.example/info/" + code + "?source=dj_android_xqzsgz";
        DefaultUrlOpener.INSTANCE.open(this, url);
    }

    @Override
    public void onEnhanceItemClick(String code) {
        EventFacade.report(new TrackEvent(2810, 16));
        String url = "https://funds.example/info/" + code + "?source=dj_android_xqzsgz";
        DefaultUrlOpener.INSTANCE.open(this, url);
    }
}
