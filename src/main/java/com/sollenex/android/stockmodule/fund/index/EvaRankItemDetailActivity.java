/*
 * Shows the valuation detail of one index: headline metrics from a rank item, the index's live
 * quote, a history chart of PE, PB or ROE over one of three ranges, and a sortable list of related
 * funds. onCreate resolves the index code either from the parcelable item or from a symbol, then
 * starts separate requests whose callbacks fill their own part of the screen, so they may finish
 * in any order. Chart state is chartType plus a remembered range per metric, with selectYear
 * mirroring the range buttons; each fetched history is cached in one of nine Growth fields so
 * revisiting a metric and range skips the network. The fund list keeps a backup copy in server
 * order that is restored whenever sorting is cleared, and a bottom description panel slides open
 * and shut with a translate animation.
 */
package com.sollenex.android.stockmodule.fund.index;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.stockchart.listener.DragEventListener;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.common.widget.StockSNBScrollView;
import com.sollenex.android.stockmodule.fund.FundChart.FundChartData;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.android.stockmodule.fund.index.adapter.ChartAdapter;
import com.sollenex.android.stockmodule.fund.index.adapter.RelateFundAdapter;
import com.sollenex.android.stockmodule.fund.index.model.Growth;
import com.sollenex.android.stockmodule.fund.index.model.IndexEvaRankRsp;
import com.sollenex.android.stockmodule.fund.index.model.IndexQuotation;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexItemRsp;
import com.sollenex.android.stockmodule.fund.index.views.ChartView;
import com.sollenex.android.stockmodule.fund.index.views.WrapContentListView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.Stock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EvaRankItemDetailActivity extends StockModuleBaseActivity implements View.OnClickListener, DragEventListener, PressListener {

    /**
     * Intent extra keys. A launch carries either the parcelable rank item or a plain symbol
     * string, and onCreate chooses its loading path by whether the symbol extra is null.
     */
    private static final String EXTRA_EVA_DETAIL = "extra_eva_detail";
    private static final String EXTRA_EVA_SYMBOL = "extra_eva_symbol";
    /**
     * Set from the intent on the item path, or replaced asynchronously by loadDetail on the symbol
     * path; bindDetail, the index row click and the full-screen chart launch all read it.
     */
    private IndexEvaRankRsp.ItemsBean evaItem;

    private SmartIndexItemRsp relateFundRsp;
    /**
     * relateFunds is the list handed to the adapter and is reordered in place by the sort headers;
     * relateFundsBackup is a separate copy in server order used to undo any sort.
     */
    List<SmartIndexItemRsp.ItemsBean> relateFunds;
    List<SmartIndexItemRsp.ItemsBean> relateFundsBackup;
    private RelateFundAdapter relateFundAdapter;
    /**
     * One of "pe", "pb" or "roe". It picks the history loader, the range field consulted, the bean
     * list renderChart reads and the prefix shown in the touch readout.
     */
    private String chartType = "pe";
    private ChartView chartView;
    private ChartAdapter chartAdapter;
    /**
     * Holds the most recently reported track event; every handler that reports one overwrites it.
     */
    private TrackEvent lastEvent;
    /**
     * Non-null only when the screen was started through the symbol overload of start.
     */
    private String symbol;

    // views
    TextView lastPe;
    TextView createTime;
    DINTextView pe;
    DINTextView evaType;
    DINTextView pePercent;
    DINTextView pb;
    DINTextView pbPercent;
    DINTextView rate;
    DINTextView roe;
    TextView name;
    TextView current;
    TextView scope;
    TextView scopePercent;
    LinearLayout toIndexLayout;
    TextView descTitle;
    ImageView descChartIcon;
    ImageView tipIcon;
    FrameLayout chartContainer;
    WrapContentListView relateFundList;
    LinearLayout container;
    StockSNBScrollView scrollView;
    View coverView;
    View tipsShadowView;
    LinearLayout evaLowLayout;
    LinearLayout evaMidLayout;
    LinearLayout evaHighLayout;
    ImageView expandIcon;
    LinearLayout bottomDesc;
    LinearLayout tipExpandContainer;
    ProgressBar progressBar;

    // chart views
    private Button btnThree;
    private Button btnFive;
    private Button btnTen;
    private TextView tvThree;
    private TextView tvFive;
    private TextView tvTen;
    private TextView tvDanger;
    private TextView tvMid;
    private TextView tvChance;
    private TextView tvX;
    private TextView tvY;
    private TextView touchValueName;
    private LinearLayout touchContainer;
    private LinearLayout labelContainer;

    // header
    private View headerView;
    private TextView fundNameTitle;
    private LinearLayout sortMonthLayout;
    private LinearLayout sortHalfYearLayout;
    private ImageView cancelSortIcon;
    private ImageView fullScreenIcon;
    private ImageView sortMonthIcon;
    private ImageView sortHalfYearIcon;

    /**
     * Flipped only when a panel animation ends, so during an animation it still describes the
     * state being left.
     */
    private boolean descExpanded;

    /**
     * Mirrors the selected range button as "3y", "5y" or "all"; written by setYearRange and on
     * restore, saved in onSaveInstanceState and passed to the big-chart screen.
     */
    private String selectYear = "3y";

    /**
     * Cached PE histories per range; null means not fetched yet. The loaders fill them from
     * responses and nothing in this class clears them.
     */
    private Growth pe3yGrowth;
    private Growth pe5yGrowth;
    private Growth peAllGrowth;
    /**
     * Range last chosen while PE was shown. Each metric keeps its own range so switching tabs
     * brings back the range used there; e.g. PE at "5y" and PB at "3y" stay independent.
     */
    private String peRange = "3y";

    private Growth pb3yGrowth;
    private Growth pb5yGrowth;
    private Growth pbAllGrowth;
    private String pbRange = "3y";

    private Growth roe3yGrowth;
    private Growth roe5yGrowth;
    private Growth roeAllGrowth;
    private String roeRange = "3y";
    /**
     * Obtained and recycled inside initChartHeader; the attribute order given there fixes the
     * indexes 3 and 5 read from it.
     */
    private TypedArray chartAttrs;

    /**
     * Opens the screen with an already loaded rank item, so the headline values bind at once
     * without a detail request.
     */
    public static void start(Context context, IndexEvaRankRsp.ItemsBean detail) {
        Intent intent = new Intent(context, EvaRankItemDetailActivity.class);
        intent.putExtra(EXTRA_EVA_DETAIL, detail);
        context.startActivity(intent);
    }

    /**
     * Opens the screen from a symbol only; the headline values arrive later through loadDetail.
     */
    public static void start(Context context, String symbol){
        Intent intent = new Intent(context, EvaRankItemDetailActivity.class);
        intent.putExtra(EXTRA_EVA_SYMBOL, symbol);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eva_rank_item_detail);
        // Views must be bound before the restore block and the loaders below touch any of these
        // fields.
        this.initViews();

        // The saved range is applied only to the metric that was showing. Example: saved "pb" and
        // "5y" sets pbRange to "5y" while peRange and roeRange keep "3y". This has to run before
        // initChart, which reads chartType and the ranges to choose the first load.
        if (savedInstanceState != null){
            if(!TextFormatter.isEmpty(savedInstanceState.getString("selectYear"))){
                this.selectYear = savedInstanceState.getString("selectYear");
                this.chartType = savedInstanceState.getString("selectType");
                if ("pb".equals(chartType)) {
                    pbRange = selectYear;
                } else if ("roe".equals(chartType)) {
                    roeRange = selectYear;
                } else {
                    peRange = selectYear;
                }
            }
        }

        // Makes the container itself focusable and gives it focus, so focus starts there rather
        // than on a child view.
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.requestFocus();
        evaItem = getIntent().getParcelableExtra(EXTRA_EVA_DETAIL);
        symbol = getIntent().getStringExtra(EXTRA_EVA_SYMBOL);
        String code;
        // On the item path evaItem must be non-null because its index_code is read directly. On
        // the symbol path the symbol doubles as the index code, and the quote, chart and fund
        // requests start alongside the detail request instead of waiting for it.
        if (symbol == null){
            code = evaItem.index_code;
            bindDetail();
            loadQuotation(code);
            initChart(code);
            initRelateFunds(code);
        }else {
            code = symbol;
            this.loadDetail();
            loadQuotation(code); // 查看指数
            initChart(code);
            initRelateFunds(code); // 其他基金
        }

        // The expand bar and the dimming cover both toggle the description panel, so tapping
        // outside the open panel closes it.
        tipExpandContainer.setOnClickListener(this);
        coverView.setOnClickListener(this);

        // Reports the screen-open event; later handlers reuse lastEvent for their own events.
        lastEvent = new TrackEvent(2811, 1);
        EventFacade.report(lastEvent);
    }

    /**
     * Binds only views from the activity layout; the chart header views are found in
     * initChartHeader and the fund header views in initRelateFunds, each from its own inflated
     * layout.
     */
    private void initViews() {
        this.lastPe = findViewById(R.id.tv_lastpe);
        this.createTime = findViewById(R.id.tv_create_time);
        this.pe = findViewById(R.id.tv_pe);
        this.evaType = findViewById(R.id.tv_type);
        this.pePercent = findViewById(R.id.tv_pe_percent);
        this.pb = findViewById(R.id.tv_pb);
        this.pbPercent = findViewById(R.id.tv_pb_percent);
        this.rate = findViewById(R.id.tv_rate);
        this.roe = findViewById(R.id.tv_roe);
        this.name = findViewById(R.id.tv_name);
        this.current = findViewById(R.id.tv_current);
        this.scope = findViewById(R.id.tv_scope);
        this.scopePercent = findViewById(R.id.tv_scope_percent);
        this.toIndexLayout = findViewById(R.id.ll_to_index);
        this.chartContainer = findViewById(R.id.small_chart_fragment_container);
        this.relateFundList = findViewById(R.id.rv_relate_fund);
        this.container = findViewById(R.id.ll_container);
        this.scrollView = findViewById(R.id.sv_container);
        this.coverView = findViewById(R.id.v_cover);
        this.progressBar = findViewById(R.id.load_more_progress);
        this.tipsShadowView = findViewById(R.id.tips_shadow_view);
        this.evaLowLayout = findViewById(R.id.ll_eva_low);
        this.evaMidLayout = findViewById(R.id.ll_eva_mid);
        this.evaHighLayout = findViewById(R.id.ll_eva_high);
        this.expandIcon = findViewById(R.id.iv_expand);
        this.tipExpandContainer = findViewById(R.id.ll_tip_expand_container);

        this.descTitle = findViewById(R.id.tv_desc_title);
        this.descChartIcon = findViewById(R.id.iv_desc_chart);
        this.bottomDesc = findViewById(R.id.ll_bottom_desc);
    }

    /**
     * Fetches the detail for symbol and parses the "data" object into evaItem before binding it. A
     * response without "data" leaves the headline views unbound, and a failed request only shows
     * the network error toast.
     */
    private void loadDetail () {
        FundApi.requestWithClient(String.format("/index_eva/detail/%s", this.symbol), "get", null, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                if (result != null && result.isJsonObject()){
                    JsonObject bigObject = result.getAsJsonObject();
                    if (bigObject.has("data")) {
                        JsonObject dataJson = bigObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        evaItem = gson.fromJson(dataJson, IndexEvaRankRsp.ItemsBean.class);

                        bindDetail();
                    }
                }
            }

            @Override
            public void onFailure() {
                ErrorNotifier.showToast(R.string.net_error);
            }
        }, this);
    }

    /**
     * Only the chart type and range survive recreation; cached histories, fund sort states and the
     * panel state are rebuilt or reset when the screen is created again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("selectYear", this.selectYear);
        outState.putString("selectType", this.chartType);
        super.onSaveInstanceState(outState);
    }

    /**
     * The listener is tied to this activity through HostBoundListener. Both a failed request and a
     * null response hide the row that leads to the index page, so it only appears once a usable
     * quote has been shown.
     */
    private void loadQuotation(String code) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        StockModuleManager.getInstance().getBasicApi().getIndexQuote(code, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleQuotation((IndexQuotation) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                toIndexLayout.setVisibility(View.GONE);
            }

            public void handleQuotation(IndexQuotation rsp) {
                if (rsp == null){
                    toIndexLayout.setVisibility(View.GONE);
                }else {
                    showQuotation(rsp);
                }

            }
        });
    }

    /**
     * A NaN in any of the three quote fields hides the row rather than showing partial numbers.
     */
    private void showQuotation(IndexQuotation rsp) {

        if(Double.isNaN(rsp.current) || Double.isNaN(rsp.change) || Float.isNaN(rsp.percent)){
            toIndexLayout.setVisibility(View.GONE);
            return;
        }

        this.current.setText(TextFormatter.formatFixed(rsp.current, 2));
        // A "+" prefix is added only when change is strictly positive; a change of exactly 0 gets
        // no sign.
        this.scope.setText(String.format("%s%s", rsp.change > 0?"+":"",TextFormatter.formatFixed(rsp.change, 2)));
        this.scopePercent.setText(TextFormatter.formatSignedPercent(rsp.percent, 2));
        // Colour follows the percent alone: below zero uses the theme's green stock colour, zero
        // or above the red one. Example: percent -0.5 paints all three fields green, percent 0
        // paints them red.
        if (rsp.percent < 0){
            this.current.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_green_color, (Context) this));
            this.scope.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_green_color, (Context) this));
            this.scopePercent.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_green_color, (Context) this));
        }else {
            this.current.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_red_color, (Context) this));
            this.scope.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_red_color, (Context) this));
            this.scopePercent.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_red_color, (Context) this));
        }

        // The row is made visible only after every field has been filled.
        toIndexLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the fund list header and the listener first, then requests the related funds for
     * code; the list is only given its adapter and header once a non-empty response arrives.
     */
    private void initRelateFunds(String code) {
        headerView = LayoutInflater.from(this).inflate(R.layout.relate_fund_yield_header, null, false);
        sortMonthLayout = headerView.findViewById(R.id.ll_sort_month);
        // The sort headers, cancel icon and full-screen icon route to this activity's onClick,
        // which tells them apart by view id.
        sortMonthLayout.setOnClickListener(this);
        fundNameTitle = headerView.findViewById(R.id.tv_title_fd_name);
        sortHalfYearLayout = headerView.findViewById(R.id.ll_sort_half_year);
        sortHalfYearLayout.setOnClickListener(this);
        cancelSortIcon = headerView.findViewById(R.id.iv_cancel_sort);
        cancelSortIcon.setOnClickListener(this);
        fullScreenIcon = headerView.findViewById(R.id.iv_full_screen);
        fullScreenIcon.setOnClickListener(this);
        sortMonthIcon = headerView.findViewById(R.id.iv_sort_month);
        sortHalfYearIcon = headerView.findViewById(R.id.iv_sort_half_year);
        // Name and action clicks open the same fund page and differ only in the event reported;
        // full screen opens the landscape screen with type 1003 and this index code.
        relateFundListener = new RankItemListener() {
            @Override
            public void onFundNameClick(String code,String name) {
                lastEvent = new TrackEvent(2811, 7);
                EventFacade.report(lastEvent);
                // The source query is appended to the code before formatting, so it lands after
                // the code in the URL path.
                String jumpUrl = String.format("https://funds.example/info/%s", code+"?source=dj_android_xqzsgz");
                DefaultUrlOpener.INSTANCE.open(EvaRankItemDetailActivity.this, jumpUrl);
            }

            @Override
            public void onFundActionClick(String code,String name) {
                lastEvent = new TrackEvent(2811, 6);
                EventFacade.report(lastEvent);
                String jumpUrl = String.format("https://funds.example/info/%s", code+"?source=dj_android_xqzsgz");
                DefaultUrlOpener.INSTANCE.open(EvaRankItemDetailActivity.this, jumpUrl);
            }

            @Override
            public void onFullScreen() {
                Intent intent = new Intent(EvaRankItemDetailActivity.this, LandscapeIndexDetailActivity.class);
                intent.putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, 1003);
                intent.putExtra(LandscapeIndexDetailActivity.indexCodeKey, code);
                startActivity(intent);
            }
        };

        FundApi.requestWithClient(String.format("/index_eva/index_related_fund/%s", code), "get", null, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                if (result != null && result.isJsonObject()){
                    JsonObject bigObject = result.getAsJsonObject();
                    if (bigObject.has("data")) {
                        JsonObject dataJson = bigObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        relateFundRsp = gson.fromJson(dataJson, SmartIndexItemRsp.class);
                        relateFunds = relateFundRsp.items;
                        // A null or empty items list hides the fund list entirely and skips the
                        // coupon request.
                        if (relateFunds != null && relateFunds.size() > 0) {
                            // The backup is a separate list, so sorting relateFunds in place never
                            // disturbs the server order kept here.
                            relateFundsBackup = new ArrayList<>();
                            relateFundsBackup.addAll(relateFunds);
                            // The coupon request starts before relateFundAdapter is assigned
                            // below; its callback runs later and checks the adapter for null at
                            // that point.
                            loadCoupons();
                            relateFundAdapter = new RelateFundAdapter(EvaRankItemDetailActivity.this, relateFunds);
                            relateFundAdapter.setListener(relateFundListener);
                            // The header is only attached when there are funds, so an empty result
                            // shows neither header nor rows.
                            relateFundList.addHeaderView(headerView);
                            relateFundList.setAdapter(relateFundAdapter);
                            relateFundList.setVisibility(View.VISIBLE);
                        } else {
                            relateFundList.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                ErrorNotifier.showToast(R.string.net_error);
            }
        }, this);
    }

    /**
     * Assigned in initRelateFunds; onClick checks it for null before forwarding a full-screen tap.
     */
    RankItemListener relateFundListener;

    /**
     * Requests coupon data for every related fund in one call, with the codes joined by
     * getCodesParam. A failure is ignored, so the list still shows, just without coupon data.
     */
    private void loadCoupons() {
        String codes = relateFundRsp.getCodesParam();
        JsonObject params = new JsonObject();
        params.addProperty("codes", codes);
        FundApi.requestWithClient("/coupon/product/batch", "get", params, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                if (result != null && result.isJsonObject()){
                    JsonObject bigObject = result.getAsJsonObject();
                    if (bigObject.has("data")) {
                        JsonObject dataJson = bigObject.getAsJsonObject("data");
                        // The adapter must already exist and the response must carry a "coupons"
                        // entry; otherwise the result is dropped.
                        if (relateFundAdapter != null && dataJson != null){
                            if (dataJson.has("coupons")){
                                Gson gson = new Gson();
                                // The empty map only supplies a class for Gson, so coupons are
                                // parsed into a raw HashMap whose values take Gson's default
                                // types, such as Double for numbers.
                                HashMap map = new HashMap<>();
                                HashMap coupons = gson.fromJson(dataJson.get("coupons"), map.getClass());
                                relateFundAdapter.setCheckedFundCodes(coupons);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        }, this);
    }

    /**
     * Dispatches taps by view id: the tip icon opens the explain screen, the two sort headers
     * cycle their sort, the cancel icon clears sorting, the expand bar and cover toggle the panel,
     * and the full-screen icon forwards to the fund listener.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_tip) {
            Intent intent = new Intent(this, IndexExplainActivity.class);
            // Explain type 3 is passed as an extra for IndexExplainActivity to read.
            intent.putExtra("key_explain_type", 3);
            startActivity(intent);

        } else if (viewId == R.id.ll_sort_month) {
            lastEvent = new TrackEvent(2811, 9);
            EventFacade.report(lastEvent);
            // Each tap advances the month sort through 0 (server order), 1 (descending) and 2
            // (ascending), then back to 0. The half-year state is reset so only one column is
            // sorted at a time; e.g. two taps on month leave state 2, ascending.
            monthSortState++;
            halfYearSortState = 0;
            if (monthSortState > 2) {
                monthSortState = 0;
            }
            if (monthSortState == 0) {
                // Removing the list from itself empties it, and the backup then restores the
                // server order.
                relateFunds.removeAll(relateFunds);
                relateFunds.addAll(relateFundsBackup);
            } else {
                // The comparator reads monthSortState at sort time and parses nav_grl1m as a
                // double. Empty values sort first when descending and last when ascending.
                // Example: values "3.2", "" and "1.5" give "", 3.2, 1.5 in state 1 and 1.5, 3.2,
                // "" in state 2.
                Collections.sort(relateFunds, new Comparator() {
                    public int compareByMonth(SmartIndexItemRsp.ItemsBean item1, SmartIndexItemRsp.ItemsBean item2) {
                        if (monthSortState == 1) {
                            if (TextFormatter.isEmpty(item1.fund_derived.nav_grl1m)){
                                return TextFormatter.isEmpty(item2.fund_derived.nav_grl1m) ? 0 : -1;
                            }
                            if (TextFormatter.isEmpty(item2.fund_derived.nav_grl1m)){
                                return 1;
                            }
                            return Double.compare(Double.valueOf(item2.fund_derived.nav_grl1m),
                                    Double.valueOf(item1.fund_derived.nav_grl1m));
                        }
                        if (TextFormatter.isEmpty(item1.fund_derived.nav_grl1m)){
                            return TextFormatter.isEmpty(item2.fund_derived.nav_grl1m) ? 0 : 1;
                        }
                        if (TextFormatter.isEmpty(item2.fund_derived.nav_grl1m)){
                            return -1;
                        }
                        return Double.compare(Double.valueOf(item1.fund_derived.nav_grl1m),
                                Double.valueOf(item2.fund_derived.nav_grl1m));
                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByMonth((SmartIndexItemRsp.ItemsBean) lhs, (SmartIndexItemRsp.ItemsBean) rhs);
                    }
                });
            }
            // After refreshing the rows the other column's icon goes back to default, and this
            // column shows down for state 1, up for state 2 and default for 0.
            relateFundAdapter.notifyDataSetChanged();
            sortHalfYearIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
            if (monthSortState == 1) {
                sortMonthIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, this));
            } else if (monthSortState == 2) {
                sortMonthIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, this));
            } else {
                sortMonthIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
            }
            // While any sort is active the fund name title gives way to the cancel icon; returning
            // to state 0 swaps them back.
            if (monthSortState == 0) {
                fundNameTitle.setVisibility(View.VISIBLE);
                cancelSortIcon.setVisibility(View.GONE);
            } else {
                fundNameTitle.setVisibility(View.GONE);
                cancelSortIcon.setVisibility(View.VISIBLE);
            }

        } else if (viewId == R.id.ll_sort_half_year) {
            lastEvent = new TrackEvent(2811, 9);
            EventFacade.report(lastEvent);
            // Same three-state cycle as the month column, with the month state reset to 0.
            halfYearSortState++;
            monthSortState = 0;
            if (halfYearSortState > 2) {
                halfYearSortState = 0;
            }
            if (halfYearSortState == 0) {
                relateFunds.removeAll(relateFunds);
                relateFunds.addAll(relateFundsBackup);
            } else {
                // Same ordering rules as the month comparator, applied to nav_grl6m and driven by
                // halfYearSortState.
                Collections.sort(relateFunds, new Comparator() {
                    public int compareByHalfYear(SmartIndexItemRsp.ItemsBean item1, SmartIndexItemRsp.ItemsBean item2) {
                        if (halfYearSortState == 1) {
                            if (TextFormatter.isEmpty(item1.fund_derived.nav_grl6m)){
                                return TextFormatter.isEmpty(item2.fund_derived.nav_grl6m) ? 0 : -1;
                            }
                            if (TextFormatter.isEmpty(item2.fund_derived.nav_grl6m)){
                                return 1;
                            }
                            return Double.compare(Double.valueOf(item2.fund_derived.nav_grl6m),
                                    Double.valueOf(item1.fund_derived.nav_grl6m));
                        }
                        if (TextFormatter.isEmpty(item1.fund_derived.nav_grl6m)){
                            return TextFormatter.isEmpty(item2.fund_derived.nav_grl6m) ? 0 : 1;
                        }
                        if (TextFormatter.isEmpty(item2.fund_derived.nav_grl6m)){
                            return -1;
                        }
                        return Double.compare(Double.valueOf(item1.fund_derived.nav_grl6m),
                                Double.valueOf(item2.fund_derived.nav_grl6m));

                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByHalfYear((SmartIndexItemRsp.ItemsBean) lhs, (SmartIndexItemRsp.ItemsBean) rhs);
                    }
                });
            }
            relateFundAdapter.notifyDataSetChanged();
            sortMonthIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
            if (halfYearSortState == 1) {
                sortHalfYearIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, this));
            } else if (halfYearSortState == 2) {
                sortHalfYearIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, this));
            } else {
                sortHalfYearIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
            }
            if (halfYearSortState == 0) {
                fundNameTitle.setVisibility(View.VISIBLE);
                cancelSortIcon.setVisibility(View.GONE);
            } else {
                fundNameTitle.setVisibility(View.GONE);
                cancelSortIcon.setVisibility(View.VISIBLE);
            }

        }else if (viewId == R.id.iv_cancel_sort) {
            // Clears both sort states at once, restores the server order and resets both icons and
            // the title.
            lastEvent = new TrackEvent(2811, 9);
            EventFacade.report(lastEvent);
            monthSortState = 0;
            halfYearSortState = 0;
            relateFunds.removeAll(relateFunds);
            relateFunds.addAll(relateFundsBackup);
            relateFundAdapter.notifyDataSetChanged();

            fundNameTitle.setVisibility(View.VISIBLE);
            cancelSortIcon.setVisibility(View.GONE);
            sortMonthIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
            sortHalfYearIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));

        } else if (viewId == R.id.ll_tip_expand_container) {
            toggleDescExpand();

        } else if (viewId == R.id.v_cover) {
            toggleDescExpand();

        } else if (viewId == R.id.iv_full_screen) {
            lastEvent = new TrackEvent(2811, 8);
            EventFacade.report(lastEvent);
            // The listener exists only after initRelateFunds has run, so the null check guards
            // taps before that.
            if (this.relateFundListener != null) {
                relateFundListener.onFullScreen();
            }
        }
    }

    /**
     * Sort states shared by onClick and both comparators: 0 unsorted, 1 descending, 2 ascending.
     * At most one of them is non-zero after any click.
     */
    int monthSortState = 0;
    int halfYearSortState = 0;

    /**
     * Needs a non-null evaItem. Percentile, ROE and yield values are fractions multiplied by 100
     * before percent formatting; e.g. pe_percentile 0.2345 becomes 23.45 formatted to 2 places.
     * begin_at is read as epoch milliseconds and shown as a yyyy-MM-dd date.
     */
    private void bindDetail() {
        this.setTitle("估值-"+this.evaItem.name);
        lastPe.setText(DateUtil.formatTime(this.evaItem.ts));
        this.pe.setText(TextFormatter.formatFixed(this.evaItem.pe, 2));
        this.pePercent.setText(TextFormatter.formatPercentZero(this.evaItem.pe_percentile * 100, 2));
        this.pb.setText(TextFormatter.formatLargeNumber(this.evaItem.pb));
        this.pbPercent.setText(TextFormatter.formatPercentZero(this.evaItem.pb_percentile * 100, 2));
        this.roe.setText(TextFormatter.formatPercentZero(this.evaItem.roe * 100, 2));
        this.rate.setText(TextFormatter.formatPercentZero(this.evaItem.yeild * 100, 2));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.createTime.setText("成立时间 "+sdf.format(new Date(this.evaItem.begin_at)));
        this.name.setText(this.evaItem.name + "：");
        int colorId = 0;
        String evaTypeStr = "";
        // Codes 0, 1 and 2 map to the low, moderate and high valuation labels in green, orange and
        // red, and 99 to the no-valuation label in a secondary black.
        switch (this.evaItem.eva_type_int) {
            case 0:
                evaTypeStr = "估值偏低";
                colorId = R.color.grn;
                break;

            case 1:
                evaTypeStr = "估值适中";
                colorId = R.color.org;
                break;

            case 2:
                evaTypeStr = "估值偏高";
                colorId = R.color.red;
                break;

            case 99:
                evaTypeStr = "暂无估值";
                colorId = R.color.blk_level2;
                break;
        }

        this.evaType.setText(evaTypeStr);
        this.evaType.setTextColor(getResources().getColor(colorId));

        // Attached here because the click needs evaItem's name and index code to build the Stock
        // passed under "extra_stock" to the stock detail route; the debounced listener drops rapid
        // repeat taps.
        toIndexLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                lastEvent = new TrackEvent(2811, 2);
                EventFacade.report(lastEvent);
                Bundle bundle = new Bundle();
                Stock indexStock = new Stock(evaItem.name, evaItem.index_code);
                bundle.putParcelable("extra_stock", indexStock);
                DefaultUrlOpener.INSTANCE.open(EvaRankItemDetailActivity.this, "/stock_detail", bundle);
            }
        });
    }

    /**
     * The chart sits 106 dp below the top of the container, leaving room for the tab and range
     * header that initChartHeader adds to the same container. The current metric's history loads
     * first.
     */
    private void initChart(String code) {
        chartView = new ChartView(this);
        // The full-screen button is added to the chart before its listener is set further down.
        chartView.addFullscreenButton();
        // Must follow the ChartView creation because the header setup calls the chart's mode
        // setters and assigns its point listener. The header is added to the container first, so
        // the chart added after it is laid on top in the FrameLayout.
        initChartHeader(code);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        params.topMargin = (int) ChartUtils.dip2px(this, 106.0f);
        // Zero side margins let the chart span the full container width.
        params.leftMargin = (int) ChartUtils.dip2px(this, 0.0f);
        params.rightMargin = (int) ChartUtils.dip2px(this, 0.0f);
        chartContainer.addView(chartView, params);

        chartAdapter = new ChartAdapter(this);
        chartView.setAdapter(chartAdapter);

        // Loads the range belonging to the current metric. Example: a restored chartType "roe"
        // with roeRange "all" starts with the all-time ROE history.
        loadHistory(code, chartType, "pb".equals(chartType) ? pbRange : "roe".equals(chartType) ? roeRange : peRange);

        // The big chart only opens once the related-fund response has arrived; it receives the
        // item, the shown range and the metric so it can open in the same state.
        chartView.fullscreenListener = new ChartView.FullscreenListener() {
            @Override
            public void onFullscreenClick() {
                if (relateFundRsp != null) {
                    lastEvent = new TrackEvent(2811, 4);
                    EventFacade.report(lastEvent);
                    Intent intent = new Intent();
                    intent.setClass(EvaRankItemDetailActivity.this, EvaBigChartActivity.class);
                    intent.putExtra("eva_detail_data_key", evaItem);
                    intent.putExtra("select_year", selectYear);
                    intent.putExtra("eva_detail_chart_type", chartType);
                    startActivity(intent);
                }
            }
        };

    }

    /**
     * Builds the header above the chart: tvThree, tvFive and tvTen switch the metric to PE, PB and
     * ROE, while btnThree, btnFive and btnTen pick the ranges "3y", "5y" and "all". It also wires
     * the chart's touch readout and the three level labels.
     */
    void initChartHeader(String code) {
        LinearLayout top = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pe_history_chart_top, chartContainer, false);
        // The order of this array fixes the indexes read below: 3 is the selected-period
        // background, 5 the tab text colour state list.
        chartAttrs = getTheme().obtainStyledAttributes(new int[]{
                com.sollenex.android.stockchart.R.attr.attr_chart_border_color,
                com.sollenex.android.stockchart.R.attr.attr_chart_split_color,
                com.sollenex.android.stockchart.R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_selected_bg_unify,
                com.sollenex.android.stockchart.R.attr.attr_text_level1_color,
                com.sollenex.android.stockchart.R.attr.attr_chart_tab_text_color});
        tvThree = top.findViewById(R.id.tv_thr);
        tipIcon = top.findViewById(R.id.iv_tip);
        tipIcon.setOnClickListener(this);
        tvFive = top.findViewById(R.id.tv_five);
        tvTen = top.findViewById(R.id.tv_ten);
        btnThree = top.findViewById(R.id.btn_thr);
        btnFive = top.findViewById(R.id.btn_five);
        btnTen = top.findViewById(R.id.btn_ten);

        // Index 3 gives the tab background and index 5 the text colour state list; a missing
        // attribute yields resource id 0.
        tvThree.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        tvThree.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));
        tvFive.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        tvFive.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));
        tvTen.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        tvTen.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));

        // The initial selection reflects restored state. Example: selectYear "5y" selects the
        // second range button and chartType "pb" highlights the second tab.
        setYearRange("5y".equals(selectYear) ? 2 : "all".equals(selectYear) ? 3 : 1);
        updateTabStyle("pb".equals(chartType) ? 2 : "roe".equals(chartType) ? 3 : 1);
        // ROE is drawn as percentages: percent mode, zoom factor 13.5 and values times 100, with
        // the tip icon hidden. The ROE tab click applies the same settings.
        if ("roe".equals(chartType)) {
            chartView.setPercentMode(true);
            chartView.setZoomFactor(13.5);
            chartView.setValueMultiplier(100);
            tipIcon.setVisibility(View.INVISIBLE);
        }
        tvTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartView.setPercentMode(true);
                chartView.setZoomFactor(13.5);
                chartView.setValueMultiplier(100);
                tipIcon.setVisibility(View.INVISIBLE);
                lastEvent = new TrackEvent(2811, 3);
                lastEvent.addProperty("click","roe");
                EventFacade.report(lastEvent);
                updateTabStyle(3);

                if (chartType.equals("roe")) return;
                chartType = "roe";

                switch (roeRange) {
                    case "3y":
                        setYearRange(1);
                        break;

                    case "5y":
                        setYearRange(2);
                        break;

                    case "all":
                        setYearRange(3);
                        break;
                }

                loadHistory(code, chartType, roeRange);
            }
        });
        tvFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartView.setPercentMode(false);
                chartView.setZoomFactor(1.0);
                chartView.setValueMultiplier(1);
                tipIcon.setVisibility(View.VISIBLE);
                lastEvent = new TrackEvent(2811, 3);
                lastEvent.addProperty("click","pb");
                EventFacade.report(lastEvent);
                updateTabStyle(2);
                if (chartType.equals("pb")) return;
                chartType = "pb";

                switch (pbRange) {
                    case "3y":
                        setYearRange(1);
                        break;

                    case "5y":
                        setYearRange(2);
                        break;

                    case "all":
                        setYearRange(3);
                        break;
                }

                loadHistory(code, chartType, pbRange);
            }
        });
        tvThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartView.setPercentMode(false);
                chartView.setZoomFactor(1.0);
                chartView.setValueMultiplier(1);
                tipIcon.setVisibility(View.VISIBLE);
                lastEvent = new TrackEvent(2811, 3);
                lastEvent.addProperty("click","pe");
                EventFacade.report(lastEvent);
                updateTabStyle(1);
                if (chartType.equals("pe")) return;
                chartType = "pe";

                switch (peRange) {
                    case "3y":
                        setYearRange(1);
                        break;

                    case "5y":
                        setYearRange(2);
                        break;

                    case "all":
                        setYearRange(3);
                        break;
                }

                loadHistory(code, chartType, peRange);
            }
        });
        btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastEvent = new TrackEvent(2811, 3);
                lastEvent.addProperty("click","近3年");
                EventFacade.report(lastEvent);
                setYearRange(1);
                switch (chartType) {
                    case "pe":
                        if (peRange.equals("3y")) return;
                        peRange = "3y";
                        loadHistory(code, chartType, peRange);
                        break;

                    case "pb":
                        if (pbRange.equals("3y")) return;
                        pbRange = "3y";
                        loadHistory(code, chartType, pbRange);
                        break;

                    case "roe":
                        if (roeRange.equals("3y")) return;
                        roeRange = "3y";
                        loadHistory(code, chartType, roeRange);
                        break;
                }

            }
        });
        btnFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastEvent = new TrackEvent(2811, 3);
                lastEvent.addProperty("click","近5年");
                EventFacade.report(lastEvent);
                setYearRange(2);
                switch (chartType) {
                    case "pe":
                        if (peRange.equals("5y")) return;
                        peRange = "5y";
                        loadHistory(code, chartType, peRange);
                        break;

                    case "pb":
                        if (pbRange.equals("5y")) return;
                        pbRange = "5y";
                        loadHistory(code, chartType, pbRange);
                        break;

                    case "roe":
                        if (roeRange.equals("5y")) return;
                        roeRange = "5y";
                        loadHistory(code, chartType, roeRange);
                        break;
                }

            }
        });
        btnTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastEvent = new TrackEvent(2811, 3);
                lastEvent.addProperty("click","近10年");
                EventFacade.report(lastEvent);
                setYearRange(3);
                switch (chartType) {
                    case "pe":
                        if (peRange.equals("all")) return;
                        peRange = "all";
                        loadHistory(code, chartType, peRange);
                        break;

                    case "pb":
                        if (pbRange.equals("all")) return;
                        pbRange = "all";
                        loadHistory(code, chartType, pbRange);
                        break;

                    case "roe":
                        if (roeRange.equals("all")) return;
                        roeRange = "all";
                        loadHistory(code, chartType, roeRange);
                        break;
                }
            }
        });

        tvDanger = top.findViewById(R.id.tv_danger);
        tvMid = top.findViewById(R.id.tv_mid);
        tvChance = top.findViewById(R.id.tv_changce);

        touchContainer = top.findViewById(R.id.touch_container);
        labelContainer = top.findViewById(R.id.label_container);
        touchValueName = top.findViewById(R.id.tv_touch_value_name);
        tvX = top.findViewById(R.id.tv_x);
        tvY = top.findViewById(R.id.tv_y);
        chartContainer.addView(top);

        // While the chart is pressed the touch readout replaces the level labels; on release the
        // readout hides and the labels return, except under ROE where they stay hidden.
        chartView.pointListener = new ChartView.PointSelectListener() {
            @Override
            public void onSelectedDetail(String label, String xLabel, double x, String yLabel, double y, boolean isPressing) {
                if (isPressing){
                    touchContainer.setVisibility(View.VISIBLE);
                    labelContainer.setVisibility(View.INVISIBLE);
                }else {
                    touchContainer.setVisibility(View.GONE);
                    if (!chartType.equals("roe")){
                        labelContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onSelected(String x, String y) {
                lastEvent = new TrackEvent(2811, 5);
                EventFacade.report(lastEvent);
                tvX.setText(x);
                String name = "";
                switch (chartType) {
                    case "pe":
                        name = "PE ";
                        break;

                    case "pb":
                        name = "PB ";
                        break;

                    case "roe":
                        name = "ROE ";
                        break;
                }
                tvY.setText(y);
                touchValueName.setText(name);
            }
        };

        // Recycled after all reads; chartAttrs must not be used again after this point.
        chartAttrs.recycle();

    }

    /**
     * 1, 2 and 3 select the PE, PB and ROE tabs; the selected tab is also set bold. Other values
     * change nothing.
     */
    private void updateTabStyle(int i) {
        switch (i) {
            case 1:
                tvThree.setSelected(true);
                tvThree.setTypeface(null, Typeface.BOLD);
                tvFive.setSelected(false);
                tvFive.setTypeface(null, Typeface.NORMAL);
                tvTen.setSelected(false);
                tvTen.setTypeface(null, Typeface.NORMAL);
                break;

            case 2:
                tvThree.setSelected(false);
                tvThree.setTypeface(null, Typeface.NORMAL);
                tvFive.setSelected(true);
                tvFive.setTypeface(null, Typeface.BOLD);
                tvTen.setSelected(false);
                tvTen.setTypeface(null, Typeface.NORMAL);
                break;

            case 3:
                tvThree.setSelected(false);
                tvThree.setTypeface(null, Typeface.NORMAL);
                tvFive.setSelected(false);
                tvFive.setTypeface(null, Typeface.NORMAL);
                tvTen.setSelected(true);
                tvTen.setTypeface(null, Typeface.BOLD);
                break;
        }
    }

    /**
     * 1, 2 and 3 select the "3y", "5y" and "all" buttons and set selectYear to match. Other values
     * leave both unchanged.
     */
    private void setYearRange(int id) {
        switch (id) {
            case 1:
                selectYear = "3y";
                btnThree.setSelected(true);
                btnFive.setSelected(false);
                btnTen.setSelected(false);
                break;

            case 2:
                selectYear = "5y";
                btnThree.setSelected(false);
                btnFive.setSelected(true);
                btnTen.setSelected(false);
                break;

            case 3:
                selectYear = "all";
                btnThree.setSelected(false);
                btnFive.setSelected(false);
                btnTen.setSelected(true);
                break;
        }

    }

    /**
     * Routes by metric; a type other than "pe", "pb" or "roe" loads nothing.
     */
    private void loadHistory(String code, String type, String range) {
        if (type.equals("pe")) {
            loadPeHistory(code, range);

        } else if (type.equals("pb")) {
            loadPbHistory(code, range);

        } else if (type.equals("roe")) {
            loadRoeHistory(code, range);
        }
    }

    /**
     * Shows the spinner, then serves a cached history synchronously, where renderChart hides the
     * spinner. Otherwise it requests the range and caches the result even if the user has moved
     * on; the chart is drawn only if PE and that range are still selected when the response
     * arrives.
     */
    private void loadPeHistory(String code, String range) {
        showLoading();

        if (range.equals("3y")) {
            if (pe3yGrowth != null) {
                renderChart(pe3yGrowth);
                return;
            }

        } else if (range.equals("5y")) {
            if (pe5yGrowth != null) {
                renderChart(pe5yGrowth);
                return;
            }

        } else if (range.equals("all")) {
            if (peAllGrowth != null) {
                renderChart(peAllGrowth);
                return;
            }
        }

        FundApi.requestWithClient(String.format("/index_eva/pe_history/%s?day=%s", code, range), "get", null, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                hideLoading();
                if (result != null && result.isJsonObject()){
                    JsonObject responseObject = result.getAsJsonObject();
                    if (responseObject.has("data")) {
                        JsonObject dataJson = responseObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        final Growth growth = gson.fromJson(dataJson, Growth.class);

                        // A range other than the three known values is fetched but not cached.
                        if (range.equals("3y")) {
                            pe3yGrowth = growth;

                        } else if (range.equals("5y")) {
                            pe5yGrowth = growth;

                        } else if (range.equals("all")) {
                            peAllGrowth = growth;
                        }

                        // A late response for a metric or range no longer showing is kept in the
                        // cache but not drawn. Example: PE "5y" requested, then the PB tab tapped
                        // before it returns; pe5yGrowth is stored and the chart keeps PB.
                        if (chartType.equals("pe") && range.equals(peRange)) {
                            renderChart(growth);
                        }
                    }

                }else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure() {
                hideLoading();
                ErrorNotifier.showToast(R.string.net_error);
            }
        }, this);

        // Placed after the early returns, so it is reported only for network loads, never for
        // cache hits.
        TrackEvent eventQuotation = new TrackEvent(1600, 100);
        eventQuotation.addProperty("symbol", code);
        eventQuotation.addProperty("type", "fund");
        EventFacade.report(eventQuotation);
    }

    /**
     * Same cache-then-fetch flow as the PE loader, for ROE histories and the roe fields.
     */
    private void loadRoeHistory(String code, String range) {
        showLoading();

        if (range.equals("3y")) {
            if (roe3yGrowth != null) {
                renderChart(roe3yGrowth);
                return;
            }

        } else if (range.equals("5y")) {
            if (roe5yGrowth != null) {
                renderChart(roe5yGrowth);
                return;
            }

        } else if (range.equals("all")) {
            if (roeAllGrowth != null) {
                renderChart(roeAllGrowth);
                return;
            }
        }

        FundApi.requestWithClient(String.format("/index_eva/roe_history/%s?day=%s", code, range), "get", null, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                hideLoading();
                if (result != null && result.isJsonObject()){
                    JsonObject responseObject = result.getAsJsonObject();
                    if (responseObject.has("data")) {
                        JsonObject dataJson = responseObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        final Growth growth = gson.fromJson(dataJson, Growth.class);

                        if (range.equals("3y")) {
                            roe3yGrowth = growth;

                        } else if (range.equals("5y")) {
                            roe5yGrowth = growth;

                        } else if (range.equals("all")) {
                            roeAllGrowth = growth;
                        }

                        // Draws only while ROE and this range are still the selection; otherwise
                        // the response is only cached.
                        if (chartType.equals("roe") && range.equals(roeRange)) {
                            renderChart(growth);
                        }
                    }
                }else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure() {
                hideLoading();
                ErrorNotifier.showToast(R.string.net_error);
            }
        }, this);

        TrackEvent eventQuotation = new TrackEvent(1600, 100);
        eventQuotation.addProperty("symbol", code);
        eventQuotation.addProperty("type", "fund");
        EventFacade.report(eventQuotation);
    }

    /**
     * Same cache-then-fetch flow as the PE loader, for PB histories and the pb fields.
     */
    private void loadPbHistory(String code, String range) {
        showLoading();

        if (range.equals("3y")) {
            if (pb3yGrowth != null) {
                renderChart(pb3yGrowth);
                return;
            }

        } else if (range.equals("5y")) {
            if (pb5yGrowth != null) {
                renderChart(pb5yGrowth);
                return;
            }

        } else if (range.equals("all")) {
            if (pbAllGrowth != null) {
                renderChart(pbAllGrowth);
                return;
            }
        }

        FundApi.requestWithClient(String.format("/index_eva/pb_history/%s?day=%s", code, range), "get", null, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                hideLoading();
                if (result != null && result.isJsonObject()){
                    JsonObject responseObject = result.getAsJsonObject();
                    if (responseObject.has("data")) {
                        JsonObject dataJson = responseObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        final Growth growth = gson.fromJson(dataJson, Growth.class);

                        if (range.equals("3y")) {
                            pb3yGrowth = growth;

                        } else if (range.equals("5y")) {
                            pb5yGrowth = growth;

                        } else if (range.equals("all")) {
                            pbAllGrowth = growth;
                        }

                        // Draws only while PB and this range are still the selection; otherwise
                        // the response is only cached.
                        if (chartType.equals("pb") && range.equals(pbRange)) {
                            renderChart(growth);
                        }
                    }

                }else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure() {
                hideLoading();
                ErrorNotifier.showToast(R.string.net_error);
            }
        }, this);

        TrackEvent eventQuotation = new TrackEvent(1600, 100);
        eventQuotation.addProperty("symbol", code);
        eventQuotation.addProperty("type", "fund");
        EventFacade.report(eventQuotation);
    }

    /**
     * Turns a Growth into one chart series and its level labels. A null body clears the series and
     * redraws an empty chart.
     */
    private void renderChart(Growth body) {
        if (body == null){
            chartAdapter.setChartSeries(null);
            chartView.updateChart();
            hideLoading();
            return;
        }
        List<Growth.HorizontalLinesBean> horizontalLines = body.horizontalLinesBeans;
        // Up to three horizontal lines fill the labels in order: the first goes to tvChance, the
        // second to tvMid, the third to tvDanger; any further lines get no label. Each colour
        // string goes through Color.parseColor.
        if (horizontalLines != null && horizontalLines.size() != 0) {
            labelContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < horizontalLines.size(); i++) {
                Growth.HorizontalLinesBean horizontalLine = horizontalLines.get(i);
                switch (i) {
                    case 0:
                        tvChance.setText(horizontalLine.lineName + ":" + TextFormatter.formatFixed(horizontalLine.lineValue.doubleValue(), 2));
                        tvChance.setTextColor(Color.parseColor(horizontalLine.lineColor));
                        break;

                    case 1:
                        tvMid.setText(horizontalLine.lineName + ":" + TextFormatter.formatFixed(horizontalLine.lineValue.doubleValue(), 2));
                        tvMid.setTextColor(Color.parseColor(horizontalLine.lineColor));
                        break;

                    case 2:
                        tvDanger.setText(horizontalLine.lineName + ":" + TextFormatter.formatFixed(horizontalLine.lineValue.doubleValue(), 2));
                        tvDanger.setTextColor(Color.parseColor(horizontalLine.lineColor));
                        break;
                }
            }

        } else {
            // With no horizontal lines the level labels are hidden; the series is set again
            // further down.
            chartAdapter.setChartSeries(null);
            labelContainer.setVisibility(View.INVISIBLE);
        }

        // Reads the point count from the list matching chartType, so that list must be present in
        // the response for the current metric.
        int size = 0;
        switch (chartType) {
            case "pe":
                size = body.indexEvaPeGrowthsBeans.size();
                break;

            case "pb":
                size = body.indexEvaPbGrowthsBeans.size();
                break;

            case "roe":
                size = body.indexEvaRoeGrowthsBeans.size();
                break;

        }
        // Builds exactly one series; with i only ever 0 it takes the chart line colour and line
        // style 2.
        FundChartData[] data = new FundChartData[1];
        for (int i = 0; i < data.length; i++) {
            data[i] = new FundChartData();
            if (i == 0) {
                data[i].lineColor = getResources().getColor(com.sollenex.android.stockchart.R.color.chart_line_color);
            } else {
                data[i].lineColor = getResources().getColor(com.sollenex.android.stockchart.R.color.chart_average_color);
            }
            if (i == 0) {
                data[i].lineStyle = 2;
            } else {
                data[i].lineStyle = 2;
            }
            data[i].values = new ArrayList<>(size);
            data[i].name = "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Each point's ts is read as epoch milliseconds and shown as yyyy-MM-dd; the same value
        // goes into both rawValues and values.
        for (int i = 0; i < size; i++) {
            double value = 0;
            String dateText = "";

            switch (chartType) {
                case "pe":
                    Growth.IndexEvaPeGrowthsBean peBean = body.indexEvaPeGrowthsBeans.get(i);
                    dateText = sdf.format(new Date(peBean.ts));
                    value = peBean.pe;
                    break;

                case "pb":
                    Growth.IndexEvaPbGrowthsBean pbBean = body.indexEvaPbGrowthsBeans.get(i);
                    dateText = sdf.format(new Date(pbBean.ts));
                    value = pbBean.pb;
                    break;

                case "roe":
                    Growth.IndexEvaRoeGrowthsBean roeBean = body.indexEvaRoeGrowthsBeans.get(i);
                    dateText = sdf.format(new Date(roeBean.ts));
                    value = roeBean.roe;
                    break;
            }

            data[0].rawValues.add(value);
            data[0].dates.add(dateText);
            data[0].values.add(value);
        }

        ArrayList<FundChartData> lines = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            lines.add(data[i]);
        }
        // Level lines and series go to the adapter together, so the chart draws lines and data
        // from the same response.
        chartAdapter.setHorizontalLines(body.horizontalLinesBeans);
        chartAdapter.setChartSeries(lines);

        // An empty history makes get(0) throw, which is logged and replaced by blank start and end
        // labels so the chart still redraws.
        try{
            chartAdapter.setDateLabels(data[0].dates.get(0), data[0].dates.get(data[0].dates.size() - 1));
        }catch (Exception e){
            LogManager.INSTANCE.error(e);
            chartAdapter.setDateLabels("", "");
        }

        chartView.updateChart();
        hideLoading();
    }

    /**
     * Locks portrait on every resume, including after returning from the landscape index screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * While the chart is dragged the scroll view may not intercept touches, so a horizontal drag
     * is not taken over as a page scroll; onDragEnd releases this again.
     */
    @Override
    public void onDragStart(float x, float y) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDrag(float x, float y) {

    }

    @Override
    public void onPressStart(float x, float y) {

    }

    @Override
    public void onPressMove(float x, float y) {

    }

    @Override
    public void onPressPause(float x, float y) {

    }

    @Override
    public void onPressEnd() {

    }

    @Override
    public void onDragEnd(float x, float y) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Slides the bottom panel by the height difference between the tip bar and the panel, and
     * ignores taps while an animation is still attached. Example: a 40 px tip bar and a 300 px
     * panel give -260 px, moving the panel up 260 px to expand and down 260 px to collapse.
     */
    private void toggleDescExpand() {
        if (bottomDesc.getAnimation() != null || bottomDesc.getLayoutAnimation() != null) {
            return;
        }

        TranslateAnimation animation;
        if (!descExpanded) {
            // Opening shows the dimming cover and shadow and moves focus onto the panel.
            coverView.setVisibility(View.VISIBLE);
            tipsShadowView.setVisibility(View.VISIBLE);
            bottomDesc.requestFocus();
            animation = new TranslateAnimation(0, 0, 0, tipExpandContainer.getHeight() - bottomDesc.getHeight());
        } else {
            coverView.setVisibility(View.GONE);
            tipsShadowView.setVisibility(View.GONE);
            animation = new TranslateAnimation(0, 0, 0, -tipExpandContainer.getHeight() + bottomDesc.getHeight());
        }
        // fillAfter keeps the panel at its moved position until onAnimationEnd replaces the
        // transform with a real margin.
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At the start of either direction the three valuation level rows hide and the
                // arrow points down.
                evaHighLayout.setVisibility(View.INVISIBLE);
                evaLowLayout.setVisibility(View.INVISIBLE);
                evaMidLayout.setVisibility(View.INVISIBLE);
                expandIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_arrow_down, EvaRankItemDetailActivity.this));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation lets the next toggle pass the guard; the margin set next
                // makes the layout match where the transform left the panel: 0 when open, tip
                // height minus panel height when closed.
                bottomDesc.clearAnimation();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomDesc.getLayoutParams();
                if (!descExpanded) {
                    lp.bottomMargin = 0;
                } else {
                    // Still the old value here, so this branch is the collapse: the level rows
                    // return and the arrow points up.
                    lp.bottomMargin = tipExpandContainer.getHeight() - bottomDesc.getHeight();
                    evaHighLayout.setVisibility(View.VISIBLE);
                    evaLowLayout.setVisibility(View.VISIBLE);
                    evaMidLayout.setVisibility(View.VISIBLE);
                    expandIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_arrow_up, EvaRankItemDetailActivity.this));
                }
                bottomDesc.requestLayout();
                // Flipped last so the branches above see the state that existed before the
                // animation.
                descExpanded = !descExpanded;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomDesc.startAnimation(animation);
    }

    /**
     * Spinner shown by every history loader; hidden by renderChart or by the request callbacks.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Callbacks for the related-fund list; implemented anonymously in initRelateFunds and passed
     * to the adapter, while onFullScreen is also called from this activity's full-screen icon.
     */
    public interface RankItemListener {

        void onFullScreen();

        void onFundNameClick(String fundCode, String fundName);

        void onFundActionClick(String fundCode, String fundName);
    }
}
