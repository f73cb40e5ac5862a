/*
 * Runs an index evaluation screen with three pager pages: a valuation ranking, enhanced index
 * funds and smart index funds. Each page is a RefreshableView in the shared views array, and a
 * MagicIndicator tab bar is bound to the pager. When a page asks for data through its callback,
 * loadCategory fetches it through FundApi and parses the JSON "data" object with Gson. A type list
 * then starts one gain request per type, and each gain or ranking result starts a coupon batch
 * request that is routed back to the same page by its array index. The parallel code and name
 * arrays filled from those responses are read later to open detail screens, and a bottom
 * description panel slides open and shut with a translate animation.
 */
package com.sollenex.android.stockmodule.fund.index;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder;
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.SnbTipsView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.fund.index.model.IndexEnhanceRsp;
import com.sollenex.android.stockmodule.fund.index.model.IndexEnhanceTitleRsp;
import com.sollenex.android.stockmodule.fund.index.model.IndexEvaRankRsp;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexItemRsp;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexTitleRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.RefreshableView;
import com.sollenex.android.stockmodule.fund.index.views.EvaIndexEnhanceView;
import com.sollenex.android.stockmodule.fund.index.views.EvaRankView;
import com.sollenex.android.stockmodule.fund.index.views.EvaSmartIndexView;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.gear.util.TextFormatter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Acts as the callback target for all three page views, so their refresh, item click, header click
 * and show-more events all come back to this activity.
 */
public class IndexEvaluateActivity extends StockModuleBaseActivity implements View.OnClickListener,
        EvaIndexEnhanceView.Callback, EvaRankView.EvaRankCallback, EvaSmartIndexView.Callback
{

    // 底部提示容器
    LinearLayout bottomDescLayout;
    /**
     * Header strip of the bottom panel; the difference between its height and bottomDescLayout's
     * height is the distance the panel moves and the collapsed bottom margin.
     */
    LinearLayout tipExpandContainer;
    /**
     * These three level layouts are hidden while the panel animates and shown again only when it
     * finishes collapsing.
     */
    LinearLayout evaLowLayout;
    LinearLayout evaMidLayout;
    LinearLayout evaHighLayout;
    ViewPager indexPager;
    MagicIndicator indexTab;
    ImageView expandIcon;
    /**
     * Backdrop behind the open panel: visible only while expanded, and tapping it collapses the
     * panel.
     */
    View bottomDescBgView;
    /**
     * Shown as soon as expansion starts and hidden as soon as collapsing starts, before the
     * animation runs.
     */
    View tipsShadowView;
    ImageView actionBack;
    TextView titleView;
    TextView descTitleView;
    ImageView descChartView;
    /**
     * indexCodes, fundCodes and enhanceTitleNames are filled from the same enhanced-types
     * response, so entry i of each belongs to type i; they stay null until that response arrives.
     */
    String[] indexCodes;
    String[] fundCodes;
    /**
     * smartFundCodes and smartTitleNames are parallel in the same way, filled from the smart-types
     * response.
     */
    String[] smartFundCodes;
    String[] smartTitleNames;
    String[] enhanceTitleNames;

    /**
     * Hidden when page 1 or 2 is selected and on pause; on resume it is hidden and the reference
     * is dropped.
     */
    SnbTipsView pendingTask;

    /**
     * Tab 标题
     */
    private String[] tabNames;
    /**
     * Slot 0 holds the ranking view, slot 1 the enhanced view and slot 2 the smart view, matching
     * both pager positions and the loadCategory indexes; the slots are filled in setupPager.
     */
    RefreshableView[] views = new RefreshableView[3];

    /***
     *  底部提示容器是否展开
     */
    boolean descExpanded = false;

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.index_evaluation_activity);
        // The layout supplies its own back button and title, so the support action bar is hidden;
        // this assumes the theme provides one, since getSupportActionBar is dereferenced directly.
        getSupportActionBar().hide();
        // 绑定控件
        bindViews();
        // 配置tabNames
        setupTabs();
    }

    /**
     * 绑定控件
     */
    private void bindViews()
    {
        // bottomDescLayout's params are later cast to FrameLayout.LayoutParams, so in the layout
        // its parent must be a FrameLayout.
        bottomDescLayout = (LinearLayout) findViewById(R.id.ll_bottom_desc);
        tipExpandContainer = (LinearLayout) findViewById(R.id.ll_tip_expand_container);
        evaLowLayout = (LinearLayout) findViewById(R.id.ll_eva_low);
        evaMidLayout = (LinearLayout) findViewById(R.id.ll_eva_mid);
        evaHighLayout = (LinearLayout) findViewById(R.id.ll_eva_high);
        indexPager = (ViewPager) findViewById(R.id.index_pager);
        indexTab = (MagicIndicator) findViewById(R.id.index_tab);
        expandIcon = (ImageView) findViewById(R.id.iv_expand);
        bottomDescBgView = findViewById(R.id.bottom_desc_bg_view);
        tipsShadowView = findViewById(R.id.tips_shadow_view);
        actionBack = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        descTitleView = (TextView) findViewById(R.id.tv_desc_title);
        descChartView = (ImageView) findViewById(R.id.iv_desc_chart);

    }

    /**
     * Order matters here: setupPager fills views before refreshViews uses them, and the navigator
     * is bound only after the pager has its adapter.
     */
    private void setupTabs()
    {
        // 顶部 Tab 的标题
        tabNames = getResources().getStringArray(R.array.tab_index_evaluate_activity);
        titleView.setText(getString(R.string.index_evaluation));
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexEvaluateActivity.this.finish();
            }
        });


        /**
         * 设置 Pager
         */
        setupPager();
        // Must stay after setupPager, because views holds nulls until then and refresh would
        // throw.
        refreshViews();

        // 构建标题导航器
        CommonNavigator naviator = new CommonNavigator(this);
        naviator.setAdapter(new CommonNavigatorAdapter()
        {
            // 标题总数
            @Override
            public int getCount()
            {
                // The tab count comes from the string array, while the pager adapter has a fixed
                // count of 3, so the array is expected to hold three names.
                return tabNames.length;
            }

            // 创建标题
            @Override
            public IPagerTitleView getTitleView(Context context, final int index)
            {
                // Each title is tied to indexPager and its index, so tapping it switches to that
                // page; the text uses the level-1 theme color when selected and level 3 otherwise.
                return TitleViewBuilder.with(context).index(index).viewPager(indexPager)
                        .title(tabNames[index]).textSize(15)
                        .selectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                        .normalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
                        .build();
            }

            @Override
            public IPagerIndicator getIndicator(Context context)
            {
                return LinePagerIndicatorBuilder.create(context)
                        .setLineWidth((int) DisplayUtils.dipToPx(context, 8))
                        .setLineHeight((int) DisplayUtils.dipToPx(context, 3))
                        .setRoundRadius(DisplayUtils.dipToPxFloat(6f))
                        .setColors(new Integer[]{DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context)})
                        .setMode(2)
                        .build();
            }

        });
        // Adjust mode spreads the titles evenly across the indicator's width instead of letting
        // them scroll.
        naviator.setAdjustMode(true);
        indexTab.setNavigator(naviator);
        // MagicIndicator 与 ViewPager 的绑定方式如下
        ViewPagerHelper.bind(indexTab, indexPager);
        // This listener runs alongside the tracking listener added in setupPager; both fire on
        // every page selection.
        indexPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                switch (position)
                {
                    case 1:
                    case 2:
                        // Moving to page 1 or 2 hides pendingTask but keeps the reference, unlike
                        // onResume, which also clears it; selecting page 0 leaves it as it is.
                        if (pendingTask != null)
                            pendingTask.hide();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

        });
        /**
         * 底部提示信息栏点击展开
         */
        tipExpandContainer.setOnClickListener(this);
        // Both the header strip and the backdrop are routed to onClick, where each one toggles the
        // panel.
        bottomDescBgView.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Any tip still held is hidden and released before the screen is shown again.
        if (pendingTask != null)
        {
            pendingTask.hide();
            pendingTask = null;
        }
        // Portrait is re-requested on every resume, so it is restored when returning from other
        // screens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /**
         * 埋点：进入指数评估
         */
        EventFacade.report(new TrackEvent(2810, 1));
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        if (pendingTask != null)
            pendingTask.hide();
    }


    /**
     * Index 0 loads the ranking, 1 the enhanced-type list and 2 the smart-type list; any other
     * index does nothing. Each response is used only if it is a JSON object with a "data" member,
     * otherwise it is silently ignored.
     */
    private void loadCategory(int tabIndex)
    {
        switch (tabIndex)
        {
            case 0:
                // 加载估值排行
                FundApi.requestWithClient(
                        "/index_eva/dj",
                        "get",
                        null,
                        new FundApi.FundCallback()
                        {
                            @Override
                            public void onSuccess(JsonElement jsonElement)
                            {
                                Log.d("IndexEva_Feature", "succ: " + jsonElement.toString());
                                if (jsonElement.isJsonObject())
                                {
                                    JsonObject ret = jsonElement.getAsJsonObject();
                                    if (ret.has("data"))
                                    {
                                        JsonObject data = ret.get("data").getAsJsonObject();

                                        // Gson maps the "data" object onto IndexEvaRankRsp; fields
                                        // absent from the JSON stay at their defaults.
                                        IndexEvaRankRsp resultData = new Gson().fromJson(data, IndexEvaRankRsp.class);

                                        // 填充UI控件
                                        views[0].updateExtra(null, resultData);

                                        // The coupon request runs only when the ranking has at
                                        // least one item, so an empty or missing list never
                                        // produces a coupon call.
                                        if (resultData.items != null && resultData.items.size() > 0) {
                                            requestRankCoupons(resultData);
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onFailure()
                            {
                                // On failure the ranking view receives a null result instead of
                                // data.
                                views[0].updateExtra(null, null);
                            }
                        },this
                );
                break;
            // 加载指数增强
            case 1:
                FundApi.requestWithClient(
                        "/index_eva/enhanced_index_fund/types",
                        "get",
                        null,

                        new FundApi.FundCallback()
                        {
                            @Override
                            public void onSuccess(JsonElement jsonElement)
                            {
                                if (views[2] == null)
                                    return;
                                if (jsonElement.isJsonObject())
                                {
                                    JsonObject ret = jsonElement.getAsJsonObject();
                                    if (ret.has("data"))
                                    {
                                        JsonObject data = ret.get("data").getAsJsonObject();

                                        IndexEnhanceTitleRsp resultData = new Gson().fromJson(data, IndexEnhanceTitleRsp.class);
                                        // An empty or missing type list clears the titles and
                                        // returns early, leaving the arrays from any earlier load
                                        // in place.
                                        if (resultData.items == null || resultData.items.size() == 0)
                                        {
                                            views[1].setTitles(null);
                                            return;
                                        }

                                        views[1].setTitles(resultData.items);
                                        // All three arrays are reallocated at the list size, so a
                                        // reload with a different number of types replaces them
                                        // entirely.
                                        indexCodes = new String[resultData.items.size()];
                                        fundCodes = new String[resultData.items.size()];
                                        enhanceTitleNames = new String[resultData.items.size()];
                                        // Starts one gain request per type, so N types produce N
                                        // separate requests whose replies can arrive in any order.
                                        for (int i = 0; i < resultData.items.size(); i++) {
                                            IndexEnhanceTitleRsp.ItemsBean itemsBean = resultData.items.get(i);
                                            String indexCode = itemsBean.index_code;
                                            String fd_code_array = itemsBean.fd_code_array;

                                            enhanceTitleNames[i] = itemsBean.name;
                                            indexCodes[i] = indexCode;
                                            fundCodes[i] = fd_code_array;
                                            // 请求table 的数据
                                            loadFundGain(indexCode, 1, fd_code_array);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure()
                            {
                                // A failed type request clears the enhanced view's titles.
                                views[1].setTitles(null);
                            }
                        },this
                );
                break;
            case 2:
                // 请求聪明指数
                FundApi.requestWithClient(
                        "/index_eva/smart_index_fund/types",
                        "get",
                        null,

                        new FundApi.FundCallback()
                        {
                            @Override
                            public void onSuccess(JsonElement jsonElement)
                            {

                                if (views[1] == null)
                                    return;
                                Log.d("IndexEva_Feature", "succ: " + jsonElement.toString());

                                if (jsonElement.isJsonObject())
                                {
                                    JsonObject ret = jsonElement.getAsJsonObject();
                                    if (ret.has("data"))
                                    {
                                        JsonObject data = ret.get("data").getAsJsonObject();

                                        final SmartIndexTitleRsp resultData = new Gson().fromJson(data, SmartIndexTitleRsp.class);

                                        // As with the enhanced list, an empty list clears the
                                        // titles and keeps the previous smart arrays.
                                        if (resultData.items == null || resultData.items.size() == 0)
                                        {
                                            views[2].setTitles(null);
                                            return;
                                        }

                                        views[2].setTitles(resultData.items);
                                        smartTitleNames = new String[resultData.items.size()];
                                        smartFundCodes = new String[resultData.items.size()];

                                        // Smart types have no index code, so loadFundGain receives
                                        // null and builds its request from the fund code string
                                        // alone.
                                        for (int i = 0;i<resultData.items.size();i++) {
                                            smartTitleNames[i] = resultData.items.get(i).name;
                                            String fdCodes = resultData.items.get(i).fd_code_array;
                                            smartFundCodes[i] = fdCodes;
                                            loadFundGain(null, 2, fdCodes);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure()
                            {
                                // A failed smart-type request clears the smart view's titles.
                                views[2].setTitles(null);
                            }
                        },this
                );
                break;
            default:
                break;
        }

    }

    /**
     * Joins the ranking's index codes and requests their coupons for page 0; if the joined string
     * is empty, no request is made.
     */
    private void requestRankCoupons(IndexEvaRankRsp resultData)
    {
        String indexCode = joinIndexCodes(resultData);
        if (TextFormatter.isEmpty(indexCode))
            return;
        // 获取coupons
        loadIndexEvaCoupons(indexCode,0);
    }

    /**
     * The position chooses which page receives the raw coupon JSON; failures are ignored without
     * any message.
     */
    private void loadProductCoupons(String fundCode,final int position)
    {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("codes",fundCode);
        FundApi.requestWithClient("/coupon/product/batch", "get", jsonObject,
                new FundApi.FundCallback()
                {
                    @Override
                    public void onSuccess(JsonElement jsonElement)
                    {
                        // A null body is dropped, so the page keeps whatever coupon data it
                        // already had.
                        if (jsonElement == null) {
                            return ;
                        }
                        views[position].setCouponData(jsonElement);
                    }

                    @Override
                    public void onFailure()
                    {

                    }
                }, this
        );
    }
    /**
     * Same as loadProductCoupons but uses the index-evaluation coupon endpoint, and this is the
     * only request here that shows a network-error toast on failure.
     */
    private void loadIndexEvaCoupons(String indexCode,final int position) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("codes",indexCode);
        FundApi.requestWithClient("/coupon/indexeva/batch", "get", jsonObject,
                new FundApi.FundCallback()
                {
                    @Override
                    public void onSuccess(JsonElement jsonElement)
                    {
                        if (jsonElement == null) {
                            return ;
                        }
                        views[position].setCouponData(jsonElement);
                    }

                    @Override
                    public void onFailure()
                    {
                        Toast.makeText(IndexEvaluateActivity.this, ResourceUtil.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }, this
        );
    }

    /**
     * 拼接indexCode
     */
    private String joinIndexCodes(IndexEvaRankRsp resultData)
    {
        // Produces a comma-separated list; for items with codes X, Y and Z, the first two get "X,"
        // and "Y," and the last gets "Z", giving "X,Y,Z".
        StringBuffer buffer = new StringBuffer();
        for (IndexEvaRankRsp.ItemsBean item : resultData.items)
        {
            // The comma is left off only for the element whose indexOf equals the last position.
            if (resultData.items.indexOf(item) < resultData.items.size() - 1)
            {
                buffer.append(item.index_code + ",");
            }
            else
                buffer.append(item.index_code);
        }
        return buffer.toString();
    }


    /**
     * @param type      1:指数增强 2:聪明指数
     */
    private void loadFundGain(final String indexCode, final int type, final String fdCodes)
    {
        // Both types ask for page 1 with a size of 5, sent as strings.
        JsonObject jsonObject = null;
        switch (type)
        {
            case 1:
                jsonObject = new JsonObject();
                jsonObject.addProperty("page", String.valueOf(1));
                jsonObject.addProperty("size", String.valueOf(5));
                // The index code is placed in the URL path, so each enhanced type hits its own
                // gain endpoint.
                FundApi.requestWithClient(
                        String.format("/index_eva/enhanced_index_fund/gain_contrast/%s", indexCode),
                        "get",
                        jsonObject,
                        new FundApi.FundCallback()
                        {
                            @Override
                            public void onSuccess(JsonElement jsonElement)
                            {

                                if (jsonElement != null) {
                                    if (jsonElement.isJsonObject())
                                    {
                                        JsonObject ret = jsonElement.getAsJsonObject();
                                        if (ret.has("data"))
                                        {
                                            JsonObject data = ret.get("data").getAsJsonObject();

                                            IndexEnhanceRsp resultData = new Gson().fromJson(data, IndexEnhanceRsp.class);
                                            // 更新UI
                                            views[1].updateExtra(indexCode, resultData);
                                            // 优惠券
                                            loadProductCoupons(fdCodes,1);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure()
                            {

                            }
                        },this
                );
                break;
            case 2:
                jsonObject = new JsonObject();
                jsonObject.addProperty("page", String.valueOf(1));
                jsonObject.addProperty("size", String.valueOf(5));
                // The whole fd_code_array string for the type becomes the last path segment,
                // exactly as received.
                String url = String.format("/index_eva/fund_gain_list/%s", fdCodes);
                FundApi.requestWithClient(url, "get", jsonObject,
                        new FundApi.FundCallback()
                        {
                            @Override
                            public void onSuccess(JsonElement jsonElement)
                            {
                                if (jsonElement != null) {
                                    if (jsonElement.isJsonObject()) {
                                        JsonObject ret = jsonElement.getAsJsonObject();
                                        if (ret.has("data")) {
                                            JsonObject data = ret.get("data").getAsJsonObject();

                                            SmartIndexItemRsp resultData = new Gson().fromJson(data, SmartIndexItemRsp.class);

                                            // 更新UI
                                            views[2].updateExtra(fdCodes, resultData);

                                            // Each smart type's reply triggers its own product
                                            // coupon batch for page 2.
                                            loadProductCoupons(fdCodes,2);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure()
                            {

                            }
                        },this
                );
            default:
                break;
        }

    }

    /**
     * Refreshes page 0, then 2, then 1.
     */
    private void refreshViews()
    {
        views[0].refresh();
        views[2].refresh();
        views[1].refresh();
    }

    /**
     * 设置ViewPager
     */
    private void setupPager()
    {
        // 指数评估排行
        EvaRankView rankView = new EvaRankView(this);
        // Every page reports to this activity, which is what ties page events to loadCategory and
        // the detail screens.
        rankView.setCallBack(this);
        views[0] = rankView;
        // 指数增强
        EvaIndexEnhanceView enhanceView = new EvaIndexEnhanceView(this);
        enhanceView.setCallBack(this);
        views[1] = enhanceView;
        // 聪明指数
        EvaSmartIndexView smartIndexView = new EvaSmartIndexView(this);
        smartIndexView.setCallBack(this);
        views[2] = smartIndexView;
        // 初始化pager
        IndexPagerAdapter adapter = new IndexPagerAdapter();
        // The adapter keeps the same array reference, so its positions and views stay identical to
        // this activity's slots.
        adapter.setViews(views);
        indexPager.setAdapter(adapter);
        // Reports a tracking event on every selection, labelled with the tab name; position 0 and
        // 2 are named explicitly, and every other position is labelled as the enhanced tab.
        indexPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                /**
                 * 自然浏览埋点：tab切换
                 */
               TrackEvent event = new TrackEvent(2810,2);
               if (position == 0 ) {
                   event.addProperty("click","估值排行");
               }else if (position == 2) {
                   event.addProperty("click","聪明指数");

               }else {
                   event.addProperty("click","指数增强");
               }
               EventFacade.report(event);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    /**
     * 刷新
     */
    @Override
    public void onRefreshRequested()
    {
        // 重新加载
        loadBanner();
        // 估值排行
        loadCategory(0);
    }

    /**
     * Loads the banner for the ranking page; the cast holds because setupPager always puts an
     * EvaRankView in slot 0, and on failure null is passed.
     */
    private void loadBanner()
    {
        FundApi.requestWithClient(
                "/index_eva/banner",
                "get",
                null,
                new FundApi.FundCallback()
                {
                    @Override
                    public void onSuccess(JsonElement jsonElement)
                    {
                        // 刷新视图
                        if (views[0] != null)
                        {
                            ((EvaRankView) views[0]).setBannerData(jsonElement);
                        }
                    }

                    @Override
                    public void onFailure()
                    {
                        // 刷新视图
                        if (views[0] != null)
                        {
                            ((EvaRankView) views[0]).setBannerData(null);
                        }
                    }
                },this
        );

    }

    /**
     * 估值排名Item被点击
     */
    @Override
    public void onItemClick(Object item)
    {
        /**
         * 自然浏览埋点:查看指数详情
         */
        TrackEvent event = new TrackEvent(2810,4);
        // The ranking page passes its list items, so the object must be an
        // IndexEvaRankRsp.ItemsBean; its name is sent with the tracking event before the detail
        // screen opens.
        IndexEvaRankRsp.ItemsBean evaRankItemBean = (IndexEvaRankRsp.ItemsBean) item;
        event.addProperty("index", evaRankItemBean.name);
        EventFacade.report(event);
        if (item != null)
        {
            // 进入指数估值详情
            EvaRankItemDetailActivity.start(IndexEvaluateActivity.this, (IndexEvaRankRsp.ItemsBean) item);
        }
    }

    /***
     *  估值排行 底部全屏展开按钮：查看指数走势（点击进入横屏页面）
     */
    @Override
    public void onFullScreenClick()
    {
        // 埋点：查看指数走势（点击进入横屏页面）
        EventFacade.report(new TrackEvent(2810, 3));
        // The landscapeTypeKey extra selects what LandscapeIndexDetailActivity shows.
        Intent intent = new Intent(IndexEvaluateActivity.this, LandscapeIndexDetailActivity.class);
        intent.putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, 1000);
        startActivity(intent);
    }

    /**
     * 聪明指数刷新
     */
    @Override
    public void onSmartIndexRefresh()
    {
        // Re-fetches only the smart-type list, which in turn chains into one gain request and one
        // coupon request per type.
        loadCategory(2);
    }

    /**
     * 聪明指数子项点击 -> 详情页
     */
    @Override
    public void onItemClick(String code) {
        /**
         * 自然浏览埋点:页面进入
         */
        EventFacade.report(new TrackEvent(2810,12));
        // The fund code is inserted into the portal info URL as is, followed by a fixed source
        // parameter.
        String url = "https://portal.example/info/" + code + "?source=android_index";
        DefaultUrlOpener.INSTANCE.open(this, url);
    }

    /**
     * 聪明指数提示框点击
     */
    @Override
    public void onHeaderClick() {
        // Explain type 1 is used for the smart header and 2 for the enhanced header.
        Intent intent = new Intent(this, IndexExplainActivity.class);
        intent.putExtra("key_explain_type", 1);
        startActivity(intent);
    }

    /**
     * 聪明指数 更多 点击
     */
    @Override
    public void onShowMore(String code, String name,int position) {
        /**
         * 自然浏览埋点:查看更多
         */
        TrackEvent event = new TrackEvent(2810,11);
        event.addProperty("click",code);
        EventFacade.report(event);

        // PortraitDetailActivity gets 1001 for smart funds and 1002 for enhanced funds.
        Intent intent = new Intent(this, PortraitDetailActivity.class);
        intent.putExtra("key_explain_type", 1001);
        // The current tab and code list are sent only once the smart types have loaded; the title
        // names are checked and sent separately.
        if (smartFundCodes != null) {
            intent.putExtra("key_curr_tab", position);
            intent.putExtra("key_fund_codes", smartFundCodes);
        }
        if (smartTitleNames != null) {
            intent.putExtra("key_title_names", smartTitleNames);
        }
        startActivity(intent);
    }

    /**
     * 指数增强刷新
     */
    @Override
    public void onEnhanceRefresh()
    {
        loadCategory(1);
    }

    /**
     * 指数增强子项点击 -> 基金详情页
     */
    @Override
    public void onEnhanceItemClick(String code) {
        /**
         * 自然浏览埋点:页面进入
         */
        EventFacade.report(new TrackEvent(2810,16));

        String url = "https://portal.example/info/" + code + "?source=android_index";

        DefaultUrlOpener.INSTANCE.open(this, url);

    }


    /**
     * 指数增强提示框点击
     */
    @Override
    public void onEnhanceHeaderClick() {
        Intent intent = new Intent(this, IndexExplainActivity.class);
        intent.putExtra("key_explain_type", 2);
        startActivity(intent);
    }


    /**
     * 指数增强 - 更多 点击
     */
    @Override
    public void onEnhanceShowMore(String code, String name, int position) {

        /**
         * 自然浏览埋点:查看全部
         */
        TrackEvent event = new TrackEvent(2810,15);
        event.addProperty("click",code);
        EventFacade.report(event);

        // Until the enhanced types have loaded, the tap is tracked but opens nothing.
        if (indexCodes == null || indexCodes.length == 0)
            return;

        if (fundCodes == null || fundCodes.length == 0)
            return;
        Intent intent = new Intent(this, PortraitDetailActivity.class);
        intent.putExtra("key_explain_type", 1002);

        // The guard above has already returned on null, so this branch always runs here.
        if (indexCodes != null) {
            intent.putExtra("key_fund_codes", fundCodes);
            intent.putExtra("key_index_codes", indexCodes);
            intent.putExtra("key_curr_tab", position);
        }
        if (enhanceTitleNames != null) {
            intent.putExtra("key_title_names", enhanceTitleNames);
        }
        startActivity(intent);

    }

    // 处理底部提示容器展开
    @Override
    public void onClick(View v)
    {
        // The header also reports a tracking event, while a backdrop tap only toggles the panel.
        int viewId = v.getId();
        if (viewId == R.id.ll_tip_expand_container)
        {
            toggleDescPanel();

            /**
             * 埋点：底部说明栏
             */
            EventFacade.report(new TrackEvent(2810, 9));
        } else if (viewId == R.id.bottom_desc_bg_view) {
            toggleDescPanel();
        }
    }

    /**
     * 展开或收起底部描述容器，动画进行中时忽略
     */
    private void toggleDescPanel()
    {
        // startAnimation attaches the animation, and onAnimationEnd clears it, so taps during the
        // 300 ms run are ignored and cannot stack animations.
        if (bottomDescLayout.getAnimation() != null || bottomDescLayout.getLayoutAnimation() != null) {
            return;
        }
        TranslateAnimation translateAnimation;
        if (!descExpanded) {
            // 展开底部描述容器
            tipsShadowView.setVisibility(View.VISIBLE);
            // The move is the header height minus the panel height; for example, with a 40 px
            // header and a 200 px panel it is -160, so the panel slides 160 px up and only the
            // header was visible before.
            translateAnimation = new TranslateAnimation(0, 0, 0, tipExpandContainer.getHeight() - bottomDescLayout.getHeight());
        } else {
            // 收起底部描述容器
            tipsShadowView.setVisibility(View.GONE);
            // This is the opposite of the expand offset; in the example above it is +160, sliding
            // the panel back down so only the header stays visible.
            translateAnimation = new TranslateAnimation(0, 0, 0, -tipExpandContainer.getHeight() + bottomDescLayout.getHeight());

        }
        translateAnimation.setDuration(300);
        // fillAfter holds the panel at its end position until onAnimationEnd swaps the transform
        // for a real margin change.
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The arrow is set to point down at the start of both directions, and only the end
                // of a collapse sets it back to point up.
                evaHighLayout.setVisibility(View.INVISIBLE);
                evaLowLayout.setVisibility(View.INVISIBLE);
                evaMidLayout.setVisibility(View.INVISIBLE);
                expandIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_arrow_down, IndexEvaluateActivity.this));
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The animation must be cleared before the margin changes; this removes the
                // fill-after transform, and because the new margin lands in the same frame the
                // panel does not jump, while the re-entry guard is opened again.
                bottomDescLayout.clearAnimation();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomDescLayout.getLayoutParams();
                if (!descExpanded) {
                    // 展开
                    layoutParams.bottomMargin = 0;
                    bottomDescBgView.setVisibility(View.VISIBLE);
                }
                else {
                    // 收起
                    layoutParams.bottomMargin = tipExpandContainer.getHeight() - bottomDescLayout.getHeight();
                    evaHighLayout.setVisibility(View.VISIBLE);
                    evaLowLayout.setVisibility(View.VISIBLE);
                    evaMidLayout.setVisibility(View.VISIBLE);
                    bottomDescBgView.setVisibility(View.GONE);
                    expandIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_arrow_up, IndexEvaluateActivity.this));
                }

                bottomDescLayout.requestLayout();
                // The flag flips only at the end, so every branch above, and any tap ignored by
                // the guard, sees the state from before the toggle.
                descExpanded = !descExpanded;// 切换收起展开状态
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        bottomDescLayout.startAnimation(translateAnimation);

    }
    /**
     * Pager Adapter
     */
    public class IndexPagerAdapter extends PagerAdapter
    {
        public RefreshableView[] views;

        public void setViews(RefreshableView[] views)
        {
            this.views = views;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            // A view is added directly and returned as its own key, which is why isViewFromObject
            // can compare by identity.
            container.addView(views[position]);
            return views[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            if (object != null)
            {
                // Only detaches the view from the container; the instance stays in the array and
                // keeps its content for the next instantiateItem call.
                container.removeView((View) object);
            }
        }

        /**
         * Tab 标题
         */
        @Nullable
        @Override
        public CharSequence getPageTitle(int position)
        {
            // These titles come from individual strings and are separate from the tabNames array
            // that the indicator shows.
            switch (position)
            {
                case 0:
                    return ResourceUtil.getString(R.string.index_tab_evaluate_rank);
                case 1:
                    return ResourceUtil.getString(R.string.index_tab_index_enhance);
                case 2:
                    return ResourceUtil.getString(R.string.index_tab_smart_index);
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount()
        {
            // Fixed at three pages, so the views array must have exactly three filled slots.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        {
            // Identity check that matches the keys returned by instantiateItem.
            return view == object;
        }
    }


}
