/*
 * Shows one index's valuation detail: the valuation figures, a live quote, a PE history chart with
 * period tabs, a sortable list of related funds and a sliding description panel. onCreate gets the
 * index code from either intent extra and then requests the quote, the PE history and the related
 * funds, and each callback binds its own views. PE history is cached per period in three Growth
 * fields, so returning to a loaded tab skips the network, and the chosen period is kept in the
 * saved instance state. The related-fund list keeps the server order in originalItems and reorders
 * displayItems in place when a one-month or six-month column is sorted.
 */
package com.sollenex.android.index;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.h5.H5Client;
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.common.widget.SNBScrollView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.index.adapter.ChartAdapter;
import com.sollenex.android.index.adapter.RelateFundAdapter;
import com.sollenex.android.index.model.Growth;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.views.ChartView;
import com.sollenex.android.index.views.WrapContentListView;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.fund.FundChart.ChartPoint;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.listener.ChartGestureListener;
import com.sollenex.android.stockchart.listener.ChartTouchCallback;
import com.sollenex.android.stockchart.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Listens to clicks on its own tip, cover and list-header views, and takes the chart gesture
 * callbacks so that page scrolling gives way while a finger is on the chart.
 */
public class EvaRankItemDetailActivity extends BaseActivity implements View.OnClickListener, ChartGestureListener, ChartTouchCallback {

    @BindView(R.id.tv_type)
    DINTextView tvType;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.ll_eva_high)
    LinearLayout llEvaHigh;

    @BindView(R.id.ll_eva_low)
    LinearLayout llEvaLow;

    @BindView(R.id.ll_eva_mid)
    LinearLayout llEvaMid;

    @BindView(R.id.tv_scope)
    TextView tvScope;

    @BindView(R.id.tv_scope_percent)
    TextView tvScopePercent;

    @BindView(R.id.tv_current)
    TextView tvCurrent;


    @BindView(R.id.tv_lastpe)
    TextView tvLastpe;

    @BindView(R.id.tv_pe_percent)
    DINTextView tvPePercent;

    @BindView(R.id.tv_pe)
    DINTextView tvPe;

    @BindView(R.id.tv_pb_percent)
    DINTextView tvPbPercent;

    @BindView(R.id.tv_pb)
    DINTextView tvPb;

    @BindView(R.id.tv_rate)
    DINTextView tvRate;

    @BindView(R.id.tv_roe)
    DINTextView tvRoe;

    @BindView(R.id.tv_create_time)
    TextView tvCreateTime;

    @BindView(R.id.ll_to_index)
    LinearLayout llToIndex;


    private TextView tvThreeYear;
    private TextView tvFiveYear;
    private TextView tvTenYear;


    @BindView(R.id.ll_container)
    LinearLayout llContainer;


    /**
     * Rows the fund list shows, in their current sort order; it is the same list object as
     * relateFundRsp.items and is reordered in place.
     */
    List<SmartIndexItemRsp.ItemsBean> displayItems;
    /**
     * Copy of the server order, taken once when the funds load and used to restore the unsorted
     * order.
     */
    List<SmartIndexItemRsp.ItemsBean> originalItems;


    @BindView(R.id.rv_relate_fund)
    WrapContentListView rvRelateFund;


    @BindView(R.id.iv_desc_chart)
    ImageView ivDescChart;

    @BindView(R.id.iv_tip)
    ImageView ivTip;

    @BindView(R.id.tips_shadow_view)
    View tipsShadowView;

    @BindView(R.id.iv_expand)
    ImageView ivExpand;

    @BindView(R.id.tv_desc_title)
    TextView tvDescTitle;

    @BindView(R.id.ll_bottom_desc)
    LinearLayout llBottomDesc;

    @BindView(R.id.ll_tip_expand_container)
    LinearLayout llTipExpandContainer;


    /**
     * True while the bottom description panel is open; it flips only when the slide animation
     * ends.
     */
    private boolean bottomDescExpanded;
    @BindView(R.id.v_cover)
    View vCover;

    /**
     * Sort state per column: 0 keeps the server order, 1 sorts descending, 2 sorts ascending. At
     * most one of the two is non-zero.
     */
    int sortMonthState = 0;
    int sortHalfYearState = 0;

    @BindView(R.id.load_more_progress)
    ProgressBar loadMoreProgress;

    @BindView(R.id.sv_container)
    SNBScrollView svContainer;

    @BindView(R.id.small_chart_fragment_container)
    FrameLayout smallChartFragmentContainer;

    private TextView tvChange;
    private TextView tvMid;
    private TextView tvDanger;

    /**
     * Cached PE history per chart period, filled by loadPeHistory and reused on later tab clicks.
     */
    private Growth growthThreeYear;

    private Growth growthFiveYear;

    private Growth growthTenYear;
    private ChartView chartView;


    private ChartAdapter chartAdapter;

    private LinearLayout labelContainer;
    private TextView tvX;
    private TextView tvY;

    private TypedArray chartAttrs;


    private TextView tvRelateTitle;
    private LinearLayout llSortMonth;
    private LinearLayout llSortHalfYear;
    private ImageView ivCancelSort;
    private RelateFundAdapter relateFundAdapter;

    private View headerView;

    /**
     * Chart period last requested; it is saved across recreation and passed on to the big chart
     * screen.
     */
    private String selectedYear = "";
    /**
     * Most recent tracking event; each tracked action replaces it.
     */
    private TrackEvent lastEvent;
    private LinearLayout touchContainer;
    /**
     * Valuation item shown in the header, either from the intent or parsed from the detail
     * response.
     */
    private IndexEvaRankRsp.ItemsBean evaItem;
    private ImageView ivFullScreen;
    private ImageView ivSortMonth;
    private ImageView ivSortHalfYear;
    /**
     * Parsed related-fund response; it stays null until that request returns a data object, which
     * keeps the chart's full-screen button inactive.
     */
    private SmartIndexItemRsp relateFundRsp;

    /**
     * Opens the screen with a complete item, which is bound at once without a detail request.
     */
    public static void startWithItem(Context context, IndexEvaRankRsp.ItemsBean detail) {
        Intent i = new Intent(context, EvaRankItemDetailActivity.class);
        i.putExtra("extra_eva_detail", detail);
        context.startActivity(i);
    }

    /**
     * Opens the screen with only an index code; the detail is then fetched by loadDetailBySymbol.
     */
    public static void startWithSymbol(Context context, String symbol) {
        Intent i = new Intent(context, EvaRankItemDetailActivity.class);
        i.putExtra("extra_eva_symbol", symbol);
        context.startActivity(i);
    }

    /**
     * Code from the symbol extra, or null when the screen was opened with a full item.
     */
    private String symbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eva_rank_item_detail);

        ButterKnife.bind(this);

        // A saved period replaces the default only when it is non-empty, so requestPeHistory
        // reopens the tab chosen before recreation.
        if (savedInstanceState != null && !NumberFormatUtil.isEmpty(savedInstanceState.getString("selectYear"))) {
            selectedYear = savedInstanceState.getString("selectYear");
        }

        // Gives the outer container focus at start so that no child view takes the initial focus.
        llContainer.setFocusable(true);
        llContainer.setFocusableInTouchMode(true);
        llContainer.requestFocus();

        // One of the two extras is required. A symbol makes the item load from the server;
        // otherwise evaItem must be non-null, because its index_code is read straight away.
        evaItem = getIntent().getParcelableExtra("extra_eva_detail");
        symbol = getIntent().getStringExtra("extra_eva_symbol");
        // This local shadows the field and holds the code that the three loads below share.
        String symbol;
        if (this.symbol != null) {
            loadDetailBySymbol();
            symbol = this.symbol;
        } else {
            symbol = evaItem.index_code;
            bindItemDetail();
        }
        // These requests need only the code, so they start without waiting for the detail request
        // to return.
        loadQuote(symbol);
        setupChart(symbol);
        loadRelatedFunds(symbol);

        llTipExpandContainer.setOnClickListener(this);
        ivTip.setOnClickListener(this);
        vCover.setOnClickListener(this);

        // Records the screen-open tracking event.
        lastEvent = new TrackEvent(2811, 1);
        EventTracker.getInstance().track(lastEvent);
    }


    /**
     * Fetches the item by code, parses the "data" object of the reply with Gson and binds it. A
     * reply without "data" leaves the header unbound, and a request failure only shows a
     * network-error toast.
     */
    private void loadDetailBySymbol() {
        H5Client.get(String.format("/index_eva/detail/%s", symbol), "", null, new H5Client.H5Callback() {
            @Override
            public void onSuccess(JsonElement response) {
                if (response != null && response.isJsonObject()) {
                    JsonObject resultObj = response.getAsJsonObject();
                    if (resultObj.has("data")) {
                        JsonObject dataObj = resultObj.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        evaItem = gson.fromJson(dataObj, IndexEvaRankRsp.ItemsBean.class);
                        bindItemDetail();
                    }
                }
            }


            @Override
            public void onError() {
                ToastUtil.show(R.string.net_error);
            }
        }, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the chart period so that onCreate can restore it.
        outState.putString("selectYear", selectedYear);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void applyTheme() {
        // Night mode sets its own theme; any other mode uses the base activity's theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * The link to the index page is shown only after a non-null quote arrives. An error or a null
     * quote hides it.
     */
    private void loadQuote(String code) {

        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        // The algorithm client is initialised before getClient on every call.
        AlgorithmApi.init();
        AlgorithmApi.getClient().getQuote(code, new ClientCallback<StockQuote>(EvaRankItemDetailActivity.this) {
            @Override
            public void onError(SNBFClientException error) {
                llToIndex.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(StockQuote quote) {
                if (quote == null) {
                    llToIndex.setVisibility(View.GONE);
                    return;
                }
                llToIndex.setVisibility(View.VISIBLE);
                bindQuote(quote);
            }
        });
    }

    /**
     * Colours the price, change and percent by the sign of percent. Only a negative percent is
     * green, so a flat day of 0 shows in the rising red.
     */
    private void bindQuote(StockQuote quote) {
        if (quote.percent < 0) {
            tvCurrent.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_green_color, this));
            tvScope.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_green_color, this));
            tvScopePercent.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_green_color, this));
        } else {
            tvCurrent.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_red_color, this));

            tvScope.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_red_color, this));
            tvScopePercent.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_red_color, this));
        }
        tvCurrent.setText(NumberFormatUtil.formatNumber(quote.current, 2));
        // The plus sign is added only for a change strictly above zero. A change of 0 gets no
        // prefix, while 1.5 gets "+" in front of its two-decimal text.
        tvScope.setText((quote.change > 0 ? "+" : "") + NumberFormatUtil.formatNumber(quote.change, 2));
        tvScopePercent.setText(NumberFormatUtil.formatSignedPercent(quote.percent, 2));

    }


    /**
     * Builds the fund-list header and the row listener, then requests the index's related funds.
     * The header's sort, cancel and full-screen views get their click listeners here, but the
     * header joins the list only after a non-empty response.
     */
    private void loadRelatedFunds(final String indexCode) {
        // Inflated without a parent because it is attached later as a list header view.
        headerView = LayoutInflater.from(this).inflate(R.layout.relate_fund_yield_header, null, false);
        llSortMonth = headerView.findViewById(R.id.ll_sort_month);
        llSortMonth.setOnClickListener(this);
        tvRelateTitle = headerView.findViewById(R.id.tv_title_fd_name);
        llSortHalfYear = headerView.findViewById(R.id.ll_sort_half_year);
        llSortHalfYear.setOnClickListener(this);
        ivCancelSort = headerView.findViewById(R.id.iv_cancel_sort);
        ivCancelSort.setOnClickListener(this);
        ivFullScreen = headerView.findViewById(R.id.iv_full_screen);
        ivFullScreen.setOnClickListener(this);
        ivSortMonth = headerView.findViewById(R.id.iv_sort_month);
        ivSortHalfYear = headerView.findViewById(R.id.iv_sort_half_year);
        // Row actions record a tracking event and then open a web page for the fund code or the
        // landscape fund view. The same listener also serves the header's full-screen button
        // through onClick.
        fundListener = new FundActionListener() {
            @Override
            public void onPurchaseClick(String fundCode, String originPageId) {
                lastEvent = new TrackEvent(2811, 7);
                EventTracker.getInstance().track(lastEvent);
                WebRouter.open(String.format("https://funds.example/fund/%s/purchase?source=dj_android_xqzsgz", fundCode), EvaRankItemDetailActivity.this);
            }

            @Override
            public void onInfoClick(String fundCode, String originPageId) {
                lastEvent = new TrackEvent(2811, 6);
                EventTracker.getInstance().track(lastEvent);
                WebRouter.open(String.format("https://funds.example/info/%s", fundCode + "?source=dj_android_xqzsgz"), EvaRankItemDetailActivity.this);
            }

            @Override
            public void onFullScreenClick() {
                Intent intent = new Intent(EvaRankItemDetailActivity.this, LandscapeIndexDetailActivity.class);
                // Landscape type 1003 and the index code tell the landscape screen what to show.
                intent.putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, 1003);
                intent.putExtra(LandscapeIndexDetailActivity.relateFundKey, indexCode);
                startActivity(intent);
            }
        };
        H5Client.get(String.format("/index_eva/index_related_fund/%s", indexCode), "", null, new H5Client.H5Callback() {
            @Override
            public void onSuccess(JsonElement response) {
                if (response != null && response.isJsonObject()) {
                    JsonObject resultObj = response.getAsJsonObject();
                    if (resultObj.has("data")) {
                        JsonObject dataObj = resultObj.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        relateFundRsp = gson.fromJson(dataObj, SmartIndexItemRsp.class);
                        // displayItems points at the response's own list, so later sorting
                        // reorders relateFundRsp.items as well.
                        displayItems = relateFundRsp.items;
                        if (displayItems != null && displayItems.size() > 0) {
                            // The snapshot is taken before any sort, so it holds the server order.
                            originalItems = new ArrayList<>();
                            originalItems.addAll(displayItems);
                            relateFundAdapter = new RelateFundAdapter(EvaRankItemDetailActivity.this, displayItems);
                            relateFundAdapter.setListener(fundListener);
                            // The header is added only in this branch. This is what lets onClick's
                            // sort and cancel cases rely on displayItems, originalItems and
                            // relateFundAdapter being set.
                            rvRelateFund.addHeaderView(headerView);
                            rvRelateFund.setAdapter(relateFundAdapter);
                            rvRelateFund.setVisibility(View.VISIBLE);
                        } else {
                            // With no funds, the whole list, header included, stays hidden.
                            rvRelateFund.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                ToastUtil.show(R.string.net_error);
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        // Tip and cover clicks come from bound views; the sort, cancel and full-screen ids belong
        // to the fund-list header.
        switch (v.getId()) {
            case R.id.iv_tip:
                Intent intent = new Intent(this, IndexExplainActivity.class);
                // Explain type 3 selects which explanation the explain screen shows.
                intent.putExtra("key_explain_type", 3);
                startActivity(intent);
                break;
            case R.id.v_cover:
            // Tapping either the cover or the panel's tab opens or closes the description panel.
            case R.id.ll_tip_expand_container:
                toggleBottomDesc();
                break;
            case R.id.iv_cancel_sort:
                lastEvent = new TrackEvent(2811, 9);
                EventTracker.getInstance().track(lastEvent);
                // Cancelling clears both column states, so the next click on either column starts
                // again at descending.
                sortMonthState = 0;
                sortHalfYearState = 0;
                // Removing the list from itself empties it. Refilling it from the snapshot
                // restores the server order while keeping the same list object.
                displayItems.removeAll(displayItems);
                displayItems.addAll(originalItems);
                relateFundAdapter.notifyDataSetChanged();
                // The title comes back in place of the cancel icon, and both sort arrows return to
                // their default icon.
                tvRelateTitle.setVisibility(View.VISIBLE);
                ivCancelSort.setVisibility(View.GONE);
                ivSortMonth.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
                ivSortHalfYear.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
                break;
            case R.id.iv_full_screen:
                //切换到横屏页面
                lastEvent = new TrackEvent(2811, 8);
                EventTracker.getInstance().track(lastEvent);
                // Delegates to the listener that loadRelatedFunds built, so this button and the
                // row action open the same landscape screen.
                if (fundListener != null)
                    fundListener.onFullScreenClick();
                break;
            case R.id.ll_sort_month:
                lastEvent = new TrackEvent(2811, 9);
                EventTracker.getInstance().track(lastEvent);
                // cycles: 0 original order, 1 descending, 2 ascending
                sortMonthState++;
                // Sorting one column resets the other, so only one column is ever sorted.
                sortHalfYearState = 0;
                if (sortMonthState > 2) {
                    sortMonthState = 0;
                }

                // After a full cycle of three clicks the state is 0 again, and the server order is
                // copied back.
                if (sortMonthState == 0) {
                    displayItems.removeAll(displayItems);
                    displayItems.addAll(originalItems);
                } else {
                    // The comparator reads sortMonthState while it runs, so the state must be
                    // updated before this call. Values are parsed with Double.valueOf, so a
                    // non-numeric, non-empty value throws NumberFormatException out of the sort.
                    Collections.sort(displayItems, new Comparator<SmartIndexItemRsp.ItemsBean>() {
                        @Override
                        public int compare(SmartIndexItemRsp.ItemsBean o1, SmartIndexItemRsp.ItemsBean o2) {
                            // The default of 1 decides the mixed cases. For a = "2.5", b = "-1.0"
                            // and c empty, descending gives c, a, b and ascending gives b, a, c.
                            // Empty values therefore come first when descending and last when
                            // ascending.
                            int result = 1;
                            if (sortMonthState == 1) {
                                if (NumberFormatUtil.isEmpty(o1.fund_derived.nav_grl1m)) {
                                    result = NumberFormatUtil.isEmpty(o2.fund_derived.nav_grl1m) ? 0 : -1;
                                } else if (!NumberFormatUtil.isEmpty(o2.fund_derived.nav_grl1m)) {
                                    result = Double.compare(Double.valueOf(o2.fund_derived.nav_grl1m), Double.valueOf(o1.fund_derived.nav_grl1m));
                                }
                            } else {
                                if (!NumberFormatUtil.isEmpty(o1.fund_derived.nav_grl1m)) {
                                    if (NumberFormatUtil.isEmpty(o2.fund_derived.nav_grl1m)) {
                                        result = -1;
                                    } else {
                                        result = Double.compare(Double.valueOf(o1.fund_derived.nav_grl1m), Double.valueOf(o2.fund_derived.nav_grl1m));
                                    }
                                } else if (NumberFormatUtil.isEmpty(o2.fund_derived.nav_grl1m)) {
                                    result = 0;
                                }
                            }
                            return result;
                        }
                    });
                }
                // The adapter is notified on both paths because the list content changed in place.
                relateFundAdapter.notifyDataSetChanged();
                // The other column's arrow is reset so that only the active column shows a
                // direction.
                ivSortHalfYear.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
                if (sortMonthState == 1) {
                    ivSortMonth.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, this));
                } else if (sortMonthState == 2) {
                    ivSortMonth.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, this));
                } else {
                    ivSortMonth.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
                }
                // A sorted list swaps the title for the cancel icon; the unsorted state swaps them
                // back.
                if (sortMonthState == 0) {
                    tvRelateTitle.setVisibility(View.VISIBLE);
                    ivCancelSort.setVisibility(View.GONE);
                } else {
                    tvRelateTitle.setVisibility(View.GONE);
                    ivCancelSort.setVisibility(View.VISIBLE);
                }
                break;
            // Works the same way as the month column, but sorts on nav_grl6m and resets the month
            // state.
            case R.id.ll_sort_half_year:
                lastEvent = new TrackEvent(2811, 9);
                EventTracker.getInstance().track(lastEvent);
                sortHalfYearState++;
                sortMonthState = 0;
                if (sortHalfYearState > 2) {
                    sortHalfYearState = 0;
                }

                if (sortHalfYearState == 0) {
                    displayItems.removeAll(displayItems);
                    displayItems.addAll(originalItems);
                } else {
                    // Same ordering as the month comparator. Empty six-month values go first when
                    // descending and last when ascending, and it reads sortHalfYearState while it
                    // runs.
                    Collections.sort(displayItems, new Comparator<SmartIndexItemRsp.ItemsBean>() {
                        @Override
                        public int compare(SmartIndexItemRsp.ItemsBean o1, SmartIndexItemRsp.ItemsBean o2) {
                            int result = 1;
                            if (sortHalfYearState == 1) {
                                if (NumberFormatUtil.isEmpty(o1.fund_derived.nav_grl6m)) {
                                    result = NumberFormatUtil.isEmpty(o2.fund_derived.nav_grl6m) ? 0 : -1;
                                } else if (!NumberFormatUtil.isEmpty(o2.fund_derived.nav_grl6m)) {
                                    result = Double.compare(Double.valueOf(o2.fund_derived.nav_grl6m), Double.valueOf(o1.fund_derived.nav_grl6m));
                                }
                            } else {
                                if (!NumberFormatUtil.isEmpty(o1.fund_derived.nav_grl6m)) {
                                    if (NumberFormatUtil.isEmpty(o2.fund_derived.nav_grl6m)) {
                                        result = -1;
                                    } else {
                                        result = Double.compare(Double.valueOf(o1.fund_derived.nav_grl6m), Double.valueOf(o2.fund_derived.nav_grl6m));
                                    }
                                } else if (NumberFormatUtil.isEmpty(o2.fund_derived.nav_grl6m)) {
                                    result = 0;
                                }
                            }
                            return result;
                        }
                    });
                }
                relateFundAdapter.notifyDataSetChanged();
                ivSortMonth.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
                if (sortHalfYearState == 1) {
                    ivSortHalfYear.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, this));
                } else if (sortHalfYearState == 2) {
                    ivSortHalfYear.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, this));
                } else {
                    ivSortHalfYear.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this));
                }
                if (sortHalfYearState == 0) {
                    tvRelateTitle.setVisibility(View.VISIBLE);
                    ivCancelSort.setVisibility(View.GONE);
                } else {
                    tvRelateTitle.setVisibility(View.GONE);
                    ivCancelSort.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Created in loadRelatedFunds and shared by the fund adapter and the header's full-screen
     * button; it is null until then.
     */
    FundActionListener fundListener;

    @Override
    protected void setupSwipeBack() {
        // Swipe-back is turned off for this screen.
        disableSwipeBack();
    }

    /**
     * Callbacks for related-fund rows and for the header's full-screen button.
     */
    public interface FundActionListener {
        void onPurchaseClick(String fundCode, String originPageId);

        void onInfoClick(String fundCode, String originPageId);

        void onFullScreenClick();
    }


    /**
     * Fills the header from evaItem, so evaItem must be set. With a symbol, this runs from the
     * detail callback after onCreate has returned.
     */
    private void bindItemDetail() {
        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        this.setTitle("" + evaItem.name);
        tvLastpe.setText(DateFormatUtil.formatDate(evaItem.ts));
        tvPe.setText(NumberFormatUtil.formatNumber(evaItem.pe, 2));
        // Percentiles arrive as fractions and are scaled to percent first: 0.2345 becomes 23.45
        // before formatting to two decimals.
        tvPePercent.setText(NumberFormatUtil.formatPercent(evaItem.pe_percentile * 100, 2));

        // PB is formatted with formatPrice, while PE goes through formatNumber with two decimals.
        tvPb.setText(NumberFormatUtil.formatPrice(evaItem.pb));
        tvPbPercent.setText(NumberFormatUtil.formatPercent(evaItem.pb_percentile * 100, 2));

        tvRoe.setText(NumberFormatUtil.formatPercent(evaItem.roe * 100, 2));
        // ROE and yield are fractions too and are scaled by 100 in the same way.
        tvRate.setText(NumberFormatUtil.formatPercent(evaItem.yeild * 100, 2));

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // begin_at is read as epoch milliseconds and shown as a year-month-day date.
        tvCreateTime.setText("" + df.format(new Date(evaItem.begin_at)));

        tvName.setText(evaItem.name + "");

        String evaType = "";
        int evaTypeColor = 0;
        // Maps the valuation type code to a text colour resource: 0 green, 1 orange, 2 red, 99 the
        // second-level black.
        switch (evaItem.eva_type_int) {
            case 0:
                evaType = "";
                evaTypeColor = R.color.grn;
                break;
            case 1:
                evaType = "";
                evaTypeColor = R.color.org;
                break;
            case 2:
                evaType = "";
                evaTypeColor = R.color.red;
                break;
            case 99:
                evaType = "";
                evaTypeColor = R.color.blk_level2;
            default:
                break;
        }
        tvType.setText(evaType);
        tvType.setTextColor(getResources().getColor(evaTypeColor));
        // This listener needs the item's name and code, so the index link does nothing until the
        // detail is bound, even if the quote has already shown it.
        llToIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastEvent = new TrackEvent(2811, 2);
                EventTracker.getInstance().track(lastEvent);
                StockDetailActivity.start(EvaRankItemDetailActivity.this, new Stock(evaItem.name, evaItem.index_code));
            }
        });
    }

    /**
     * setupChartTabs runs first because it sets chartView.pointListener and creates the tab views
     * that loadPeHistory updates. The chart therefore has to exist before that call, and the tabs
     * before requestPeHistory.
     */
    private void setupChart(String symbol) {
        chartView = new ChartView(this);
        chartView.addFullscreenButton();
        setupChartTabs(symbol);


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The strip from setupChartTabs is the container's first child. The chart added after it
        // would cover it, so the 55dp top margin starts the chart below the strip.
        layoutParams.topMargin = (int) DensityUtil.dpToPx(this, 55);
        layoutParams.leftMargin = (int) DensityUtil.dpToPx(this, 0);
        layoutParams.rightMargin = (int) DensityUtil.dpToPx(this, 0);
        smallChartFragmentContainer.addView(chartView, layoutParams);

        chartAdapter = new ChartAdapter(this);
        chartView.setAdapter(chartAdapter);
        // Loads the restored or default period only after the adapter is attached, because
        // renderGrowth writes into chartAdapter.
        requestPeHistory(symbol);

        chartView.fullscreenListener = new ChartView.OnFullscreenClickListener() {
            @Override
            public void onFullscreenClick() {
                // Full screen opens only after the related-fund request has returned a data
                // object. It passes the item and the current period on to the big chart screen.
                if (null != relateFundRsp) {


                    lastEvent = new TrackEvent(2811, 4);
                    EventTracker.getInstance().track(lastEvent);

                    Intent i = new Intent();
                    i.setClass(EvaRankItemDetailActivity.this, EvaBigChartActivity.class);
                    i.putExtra("eva_detail_data_key", evaItem);
                    i.putExtra("pe_history_key", selectedYear);
                    startActivity(i);
                }
            }
        };
    }


    /**
     * Inflates the period strip with three tabs, the PE band labels and the touch readout, styles
     * the tabs from theme attributes, and connects the chart's point callbacks to the readout.
     */
    void setupChartTabs(final String symbol) {

        LinearLayout smallChartTop = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pe_history_chart_top, smallChartFragmentContainer, false);
        // Values are read by position, so this order matters: index 3 is the selected tab
        // background and index 5 is the tab text colour list.
        chartAttrs = getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_selected_bg_unify,
                R.attr.attr_text_level1_color,
                R.attr.attr_chart_tab_text_color
        });


        tvThreeYear = (TextView) smallChartTop.findViewById(R.id.tv_thr);

        tvThreeYear.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        tvThreeYear.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));


        tvFiveYear = (TextView) smallChartTop.findViewById(R.id.tv_five);
        tvFiveYear.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        tvFiveYear.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));

        tvTenYear = (TextView) smallChartTop.findViewById(R.id.tv_ten);
        tvTenYear.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        tvTenYear.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));
        // The ten-year tab starts selected; the first loadPeHistory then resets the selection to
        // match selectedYear.
        tvTenYear.setSelected(true);
        tvTenYear.setTypeface(null, Typeface.BOLD);

        tvTenYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastEvent = new TrackEvent(2811, 3);
                lastEvent.addProperty("click", "");
                EventTracker.getInstance().track(lastEvent);

                // The "all" period is the one cached in growthTenYear.
                loadPeHistory(symbol, "all");
            }
        });

        tvFiveYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastEvent = new TrackEvent(2811, 3);
                lastEvent.addProperty("click", "");
                EventTracker.getInstance().track(lastEvent);

                loadPeHistory(symbol, "");
            }
        });

        tvThreeYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastEvent = new TrackEvent(2811, 3);
                lastEvent.addProperty("click", "");
                EventTracker.getInstance().track(lastEvent);
                loadPeHistory(symbol, "");
            }
        });


        tvDanger = (TextView) smallChartTop.findViewById(R.id.tv_danger);
        tvMid = (TextView) smallChartTop.findViewById(R.id.tv_mid);
        tvChange = (TextView) smallChartTop.findViewById(R.id.tv_changce);

        touchContainer = smallChartTop.findViewById(R.id.touch_container);
        labelContainer = smallChartTop.findViewById(R.id.label_container);
        tvX = smallChartTop.findViewById(R.id.tv_x);
        tvY = smallChartTop.findViewById(R.id.tv_y);

        smallChartFragmentContainer.addView(smallChartTop);

        // The chart reports touch state here. An off-edge touch shows the touch container,
        // otherwise the date and value label container is shown.
        chartView.pointListener = new ChartView.OnPointSelectListener() {
            @Override
            public void onPointValuesChanged(String dateStr, String xTitle, double dataX, String yTitle, double dataY, boolean offEdge) {


                if (offEdge) {
                    touchContainer.setVisibility(View.VISIBLE);
                    labelContainer.setVisibility(View.GONE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    labelContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPointSelected(String date, String result) {
                lastEvent = new TrackEvent(2811, 5);
                EventTracker.getInstance().track(lastEvent);
                tvX.setText(date);
                tvY.setText(result);
            }
        };


        // Recycled only after the last getResourceId call, because reading chartAttrs after
        // recycle is not allowed.
        chartAttrs.recycle();
    }


    /**
     * Reopens whichever period selectedYear holds, which may come from the saved state.
     */
    private void requestPeHistory(String symbol) {
        loadPeHistory(symbol, selectedYear);
    }

    /**
     * Marks the tab for the period and shows the progress bar. It draws the cached Growth if there
     * is one and returns; otherwise it requests that period, caches the reply and draws it.
     */
    private void loadPeHistory(final String symbol, final String day) {
        showLoading();
        // The period is stored before the request, so a recreation during loading still restores
        // this choice.
        selectedYear = day;
        if (day.equals("")) {

            tvThreeYear.setSelected(true);
            tvThreeYear.setTypeface(null, Typeface.BOLD);
            tvFiveYear.setSelected(false);
            tvFiveYear.setTypeface(null, Typeface.NORMAL);
            tvTenYear.setSelected(false);
            tvTenYear.setTypeface(null, Typeface.NORMAL);
            if (growthThreeYear != null) {
                renderGrowth(growthThreeYear);
                return;
            }
        } else if (day.equals("")) {
            tvThreeYear.setSelected(false);
            tvThreeYear.setTypeface(null, Typeface.NORMAL);
            tvFiveYear.setSelected(true);
            tvFiveYear.setTypeface(null, Typeface.BOLD);
            tvTenYear.setSelected(false);
            tvTenYear.setTypeface(null, Typeface.NORMAL);
            if (growthFiveYear != null) {
                renderGrowth(growthFiveYear);
                return;
            }
        } else if (day.equals("all")) {
            tvThreeYear.setSelected(false);
            tvThreeYear.setTypeface(null, Typeface.NORMAL);
            tvFiveYear.setSelected(false);
            tvFiveYear.setTypeface(null, Typeface.NORMAL);
            tvTenYear.setSelected(true);
            tvTenYear.setTypeface(null, Typeface.BOLD);
            if (growthTenYear != null) {
                renderGrowth(growthTenYear);
                return;
            }
        }
        // The period goes into the query string unchanged. A failure only shows a toast, leaving
        // the progress bar and the previous chart in place.
        H5Client.get(String.format("/index_eva/pe_history/%s?day=%s", symbol, day), "", null, new H5Client.H5Callback() {
            @Override
            public void onSuccess(JsonElement response) {
                if (response != null && response.isJsonObject()) {
                    JsonObject resultObj = response.getAsJsonObject();
                    if (resultObj.has("data")) {
                        JsonObject dataObj = resultObj.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        Growth growth = gson.fromJson(dataObj, Growth.class);
                        // The same period test as above decides which cache field keeps the reply.
                        if (day.equals("")) {
                            growthThreeYear = growth;
                        } else if (day.equals("")) {
                            growthFiveYear = growth;
                        } else if (day.equals("all")) {
                            growthTenYear = growth;
                        }
                        renderGrowth(growth);
                    }
                }
            }

            @Override
            public void onError() {
                ToastUtil.show(R.string.net_error);
            }
        }, this);

        // This tracking event is sent only when a request goes out; the cached paths return before
        // reaching it.
        TrackEvent poSnbEvent = new TrackEvent(1600, 100);
        poSnbEvent.addProperty("symbol", symbol);
        poSnbEvent.addProperty("type", "fund");
        EventTracker.getInstance().track(poSnbEvent);
    }


    /**
     * Fills up to three band labels from horizontal_lines, then draws the PE series with first and
     * last date labels. Empty history or no lines clears the chart.
     */
    private void renderGrowth(Growth growth) {
        List<Growth.HorizontalLinesBean> horizontal_lines = growth.horizontal_lines;
        if (horizontal_lines != null) {
            for (int i = 0; i < horizontal_lines.size(); i++) {
                Growth.HorizontalLinesBean horizontal_line = horizontal_lines.get(i);
                // Lines map by position: the first to tvChange, the second to tvMid and the third
                // to tvDanger. Any further lines are ignored.
                switch (i) {
                    case 0:
                        tvChange.setText(horizontal_line.line_name + ":" + NumberFormatUtil.formatNumber(horizontal_line.line_value, 2));
                        // Color.parseColor throws IllegalArgumentException if line_color is not a
                        // colour string it accepts.
                        tvChange.setTextColor(Color.parseColor(horizontal_line.line_color));
                        break;
                    case 1:
                        tvMid.setText(horizontal_line.line_name + ":" + NumberFormatUtil.formatNumber(horizontal_line.line_value, 2));
                        tvMid.setTextColor(Color.parseColor(horizontal_line.line_color));
                        break;
                    case 2:
                        tvDanger.setText(horizontal_line.line_name + ":" + NumberFormatUtil.formatNumber(horizontal_line.line_value, 2));
                        tvDanger.setTextColor(Color.parseColor(horizontal_line.line_color));
                        break;
                }
            }
        }
        if (growth == null || growth.index_eva_pe_growths == null || growth.index_eva_pe_growths.size() == 0 || growth.horizontal_lines == null || growth.horizontal_lines.size() == 0) {

            // Clearing the points and refreshing removes the previous period's line from the
            // chart.
            chartAdapter.setPoints((List<ChartPoint>) null);
            chartView.refresh();
        } else {

            int size = growth.index_eva_pe_growths.size();

            // The chart draws a single PE series.
            ChartPoint[] charts = new ChartPoint[1];


            for (int i = 0; i < 1; i++) {
                charts[i] = new ChartPoint();
                if (i == 0) {
                    charts[i].color = getResources().getColor(R.color.chart_line_color);
                } else {
                    charts[i].color = getResources().getColor(R.color.chart_average_color);
                }

                if (i == 0) {
                    charts[i].lineWidth = 2;
                } else {
                    charts[i].lineWidth = 2;
                }

                // values is sized to the number of history points.
                charts[i].values = new ArrayList<>(size);
                charts[i].name = "";
            }

            // Each history entry adds its PE to both points and values, and its date to labels.
            // Entries with PE 12.5, 13.0 and 11.8 give points [12.5, 13.0, 11.8] and three date
            // labels in the same order.
            for (int i = 0; i < size; i++) {
                Growth.IndexEvaPeGrowthsBean bean = growth.index_eva_pe_growths.get(i);
                charts[0].points.add(bean.pe);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                // ts is read as epoch milliseconds and shown as a year-month-day label.
                charts[0].labels.add(df.format(new Date(bean.ts)));
                charts[0].values.add(bean.pe);
            }

            List<ChartPoint> chartPoints = new ArrayList<>();
            for (int i = 0; i < 1; i++) {
                chartPoints.add(charts[i]);
            }
            // The band lines are set alongside the points so that the chart draws them over the
            // same series.
            chartAdapter.setHorizontalLines(growth.horizontal_lines);
            chartAdapter.setPoints(chartPoints);

            try {
                // Only the first and last dates become axis labels. If reading them throws, both
                // labels fall back to empty text.
                chartAdapter.setLabels(charts[0].labels.get(0), charts[0].labels.get(charts[0].labels.size() - 1));
            } catch (Exception e) {
                e.printStackTrace();

                chartAdapter.setLabels("", "");
            }

            chartView.refresh();
            // The progress bar is hidden here, after the points have been drawn.
            hideLoading();
        }

    }

    /**
     * While a chart gesture is in progress, the outer scroll view may not intercept the touch, so
     * dragging along the chart does not scroll the page.
     */
    @Override
    public void onGestureBegin(float w, float h) {
        svContainer.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onGestureScroll(float w, float h) {

    }

    @Override
    public void onGestureFling(float w, float h) {

    }

    @Override
    public void onGestureEnd() {
        // Lets the scroll view intercept touches again once the gesture ends.
        svContainer.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onGestureDoubleTap(float w, float h) {

    }

    @Override
    public void onGestureLongPress(float w, float h) {

    }

    @Override
    public void onGestureTap(float w, float h) {

    }

    /**
     * Slides the description panel up or down. The slide is a translate animation, and when it
     * ends the final position is fixed through the panel's bottom margin.
     */
    private void toggleBottomDesc() {
        // Taps during a running slide are ignored. This works because onAnimationEnd clears the
        // animation.
        if (llBottomDesc.getAnimation() != null || llBottomDesc.getLayoutAnimation() != null) {
            return;
        }

        TranslateAnimation animation = null;
        if (!bottomDescExpanded) {
            vCover.setVisibility(View.VISIBLE);
            tipsShadowView.setVisibility(View.VISIBLE);
            llBottomDesc.requestFocus();
            // Opening moves the panel by the tab height minus the panel height. A 48px tab and a
            // 300px panel move it up by 252px.
            animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, llTipExpandContainer.getHeight() - llBottomDesc.getHeight()
            );
        } else {
            vCover.setVisibility(View.GONE);
            tipsShadowView.setVisibility(View.GONE);
            // Closing moves it back down by the same distance, 252px in that example.
            animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, -llTipExpandContainer.getHeight() + llBottomDesc.getHeight()
            );
        }
        animation.setDuration(300);
        // fillAfter holds the last frame until onAnimationEnd sets the margin that keeps the panel
        // in place.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The three valuation rows are hidden and the arrow switched at the start of
                // either slide. Only a finished close shows the rows again and sets the up arrow.
                llEvaHigh.setVisibility(View.INVISIBLE);
                llEvaLow.setVisibility(View.INVISIBLE);
                llEvaMid.setVisibility(View.INVISIBLE);
                ivExpand.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_arrow_down, EvaRankItemDetailActivity.this));
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The animation is cleared before the margin changes, so its translation is not
                // added on top of the new margin.
                llBottomDesc.clearAnimation();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llBottomDesc.getLayoutParams();
                // The flag still holds its old value here. When it was closed, a margin of 0
                // leaves the panel fully open; when it was open, the margin pushes it back until
                // only the tab shows, -252px in the example.
                if (!bottomDescExpanded) {
                    layoutParams.bottomMargin = 0;
                } else {
                    layoutParams.bottomMargin = llTipExpandContainer.getHeight() - llBottomDesc.getHeight();
                    llEvaHigh.setVisibility(View.VISIBLE);
                    llEvaLow.setVisibility(View.VISIBLE);
                    llEvaMid.setVisibility(View.VISIBLE);
                    ivExpand.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_arrow_up, EvaRankItemDetailActivity.this));
                }
                llBottomDesc.requestLayout();

                // The flag flips only after the margin is set, so it matches what is on screen.
                bottomDescExpanded = !bottomDescExpanded;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llBottomDesc.startAnimation(animation);


    }

    /**
     * Shown by loadPeHistory each time a period is chosen.
     */
    private void showLoading() {
        loadMoreProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Hidden by renderGrowth after a non-empty series has been drawn.
     */
    private void hideLoading() {
        loadMoreProgress.setVisibility(View.GONE);
    }
}
