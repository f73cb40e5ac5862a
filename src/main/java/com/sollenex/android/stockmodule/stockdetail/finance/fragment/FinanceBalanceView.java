/*
 * Renders a balance-sheet card as a bar-and-line chart with a five-period table. bindQuote must be
 * called after inflation: it looks up the child views, sets the title and the report-period
 * switch, prepares the fallback legend and starts the first request. requestBalance fetches up to
 * five periods for the selected filter and stores the response's "data" object in balanceData.
 * showChart reads that object, picking field keys by market code, and builds a FinanceShowBean for
 * the common chart view. Title clicks either open a tip dialog or a web page for the full
 * statement.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.stockmodule.model.finance.FinanceShowBean;
import com.sollenex.android.stockmodule.stockdetail.finance.FinanceDataManager;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.StockDetailFinancePage;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.util.StockUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产负债表视图：包括折线柱状图及下方表格数据的呈现
 */
public class FinanceBalanceView extends FrameLayout {

    /**
     * Placeholders in order: statement type key, symbol, URL-encoded display title, and raw stock
     * type.
     */
    public static String urlFormat = "/stock/bussiness?type=%s&symbol=%s&title=%s&stock_type=%s";

    private TabTitleView tabTitleView;
    private FinanceCommonView commonView;

    private com.sollenex.temp.stock.StockQuote stockQuote;
    private StockDetailFinancePage callback;
    private ArrayList<String> legendNames;
    private ArrayList<Integer> legendImages;
    /**
     * Indexed by filterIndex, which comes from the common view's item click. The view's item order
     * must match this array and stay within its five entries.
     */
    private FinanceFilter[] filters = new FinanceFilter[]{
            FinanceFilter.Q_All,
            FinanceFilter.Q_YEAR,
            FinanceFilter.Q_MIDDLE,
            FinanceFilter.Q_ONE,
            FinanceFilter.Q_TWO};
    // 默认选择“年报”
    private int filterIndex = 1;
    /**
     * Market code derived from the quote. It selects the request market and, in showChart, whether
     * the "cn"/"us" field names or the short field names are read.
     */
    private String quoteType;
    /**
     * Last successful response payload, written by handleData and read by showChart; showChart
     * must not run before it is set.
     */
    private JsonObject balanceData;

    public FinanceBalanceView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FinanceBalanceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FinanceBalanceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.fragment_finance_balance, this);
    }

    /**
     * Must be called before requestBalance can do anything, since it sets stockQuote, quoteType
     * and the child view references that the response handlers use.
     */
    public void bindQuote(com.sollenex.temp.stock.StockQuote stockQuote, StockDetailFinancePage callback) {
        this.stockQuote = stockQuote;
        this.callback = callback;
        tabTitleView = findViewById(R.id.tab_title);
        commonView = findViewById(R.id.finance_common_view);
        // 标题“资产负债表”，无副标题
        tabTitleView.bind(getTitle(), "", true, getTitleClickListener());
        quoteType = StockUtils.getMarketCode(stockQuote.type);

        // 切换报告期后重新加载数据
        commonView.setOnItemClickListener(new FinanceCommonView.OnItemClickListener() {
            @Override
            public void onItemClick(FinanceFilter filter, int index) {
                // Storing the index before requesting makes requestBalance pick the newly selected
                // report period.
                filterIndex = index;
                requestBalance();
            }
        });

        // Fallback legend used only for the empty chart shown on errors or when no report period
        // is present. Units are fixed to plain yuan because no data is available to scale them.
        legendNames = new ArrayList<>();
        legendNames.add("总资产(元)");
        legendNames.add("总负债(元)");
        legendNames.add("负债率");

        legendImages = new ArrayList<>();
        legendImages.add(R.drawable.icon_finance_legend_square_dark_blue);
        legendImages.add(R.drawable.icon_finance_legend_square_red);
        legendImages.add(R.drawable.icon_finance_legend_circle_yellow);

        requestBalance();
    }

    public void requestBalance() {
        // Guards calls made before bindQuote.
        if (stockQuote == null) {
            return;
        }
        // Requests five periods ending at the current time for the selected report-period type.
        StockModuleManager.getInstance().getBasicApi()
                .getBalanceSheetByTimestamp(stockQuote.symbol, false, filters[filterIndex].type, System.currentTimeMillis(), 5, quoteType, new ResponseListener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject responseData) {
                        handleData(responseData);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // 出错时显示空图
                        commonView.setLegend(legendNames, legendImages);
                        // Null detail data makes the common view draw an empty chart under the
                        // fallback legend.
                        commonView.setDetailData(null);
                    }

                    // Only a payload with a non-null "last_report_name" produces a chart. Any
                    // other payload falls back to the empty chart.
                    public void handleData(JsonObject rootObject) {
                        if (rootObject != null) {
                            balanceData = rootObject.getAsJsonObject("data");

                            // 没有数据时不处理
                            if (balanceData == null
                                    | (balanceData != null
                                    && !TextUtils.isEmpty(balanceData.toString())
                                    ? false : true)) {
                                // Reached when "data" is absent or its JSON text is empty; the
                                // view keeps whatever it showed before.
                                return;
                            }
                            // 判断报告期名称是否存在
                            if (balanceData.get("last_report_name") != null && !balanceData.get("last_report_name").isJsonNull()) {
                                // The latest report name is shown as the subtitle and also
                                // forwarded to the page callback.
                                String reportName = balanceData.get("last_report_name").getAsString();
                                if (callback != null) {
                                    callback.updateLongImage(reportName);
                                }
                                // Defaults to empty so bindWithTip always gets a non-null tip when
                                // the payload has none.
                                String tip = "";
                                if (balanceData.get("tip") != null && !balanceData.get("tip").isJsonNull()) {
                                    tip = balanceData.get("tip").getAsString();
                                }
                                tabTitleView.bindWithTip(getTitle() + "(" + balanceData.get("currency").getAsString() + ")",
                                        reportName, tip, true, getTitleClickListener());
                                //得到合适的数据之后进行显示，构造FinanceShowBean数据结构
                                showChart();
                            } else {
                                // 无报告期时显示空图
                                commonView.setLegend(legendNames, legendImages);
                                commonView.setDetailData(null);
                            }
                        }
                    }
                });
    }

    /**
     * 得到合适的数据之后进行显示，构造FinanceShowBean数据结构
     */
    private void showChart() {
        // Builds the chart and table model. The table uses magnitude-detected values with their
        // unit, and the bars use separately scaled values.
        FinanceShowBean bean = new FinanceShowBean();
        StockDataUtils.ScaledValues totalAssetsConvert;
        StockDataUtils.ScaledValues totalLiabilitiesConvert;
        StockDataUtils.ScaledValues debtRatioConvert;
        // 区分股票类型
        if (TextUtils.equals(quoteType, "cn") | TextUtils.equals(quoteType, "us")) {
            // CN and US payloads use long field names, while other markets use the short keys in
            // the else branch.
            totalAssetsConvert = StockDataUtils.detectMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "total_assets", 0));
            totalLiabilitiesConvert = StockDataUtils.detectMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "total_liab", 0));
            debtRatioConvert = StockDataUtils.detectMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "asset_liab_ratio", 0));
        } else {
            totalAssetsConvert = StockDataUtils.detectMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "ta", 0));
            totalLiabilitiesConvert = StockDataUtils.detectMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "tlia", 0));
            debtRatioConvert = StockDataUtils.detectMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "ta_tlia", 0));
        }

        /*
         * 构建图例
         */
        ArrayList<String> legendNames = new ArrayList<String>();
        // Both bar legends show the assets' unit, which matches the liabilities bars being
        // rescaled to that unit below.
        legendNames.add("总资产(" + totalAssetsConvert.unit + "元)");
        legendNames.add("总负债(" + totalAssetsConvert.unit + "元)");
        legendNames.add("负债率");
        bean.setLegendNames(legendNames);

        /**
         * 图例图标
         */
        ArrayList<Integer> images = new ArrayList<Integer>();
        images.add(R.drawable.icon_finance_legend_square_dark_blue);
        images.add(R.drawable.icon_finance_legend_square_red);
        images.add(R.drawable.icon_finance_legend_circle_yellow);
        bean.setImages(images);

        /**
         * 表格单元
         * 大小为3*5，分别对应 会计科目，及其5个时间段的数据
         */
        ArrayList<List<SpannableString>> cells = new ArrayList<List<SpannableString>>();
        // One row per measure, always five cells per row, in the same order as the legend.
        List<SpannableString> cell_taList = new ArrayList<SpannableString>();
        List<SpannableString> cell_tliaList = new ArrayList<SpannableString>();
        List<SpannableString> cell_taTliaList = new ArrayList<SpannableString>();
        // 固定5列，缺少的数据在前面补“- -”
        for (int i = 0; i < 5; i++) {
            // A missing period is inserted at the front, not appended, so real values stay
            // right-aligned. With three values v0 v1 v2, steps 3 and 4 prepend, giving [- -, - -,
            // v0, v1, v2]. A null value inside the range shows "- -" in place.
            if (i < totalAssetsConvert.values.size()) {
                Float value = totalAssetsConvert.values.get(i);
                cell_taList.add(new SpannableString(value == null ? "- -" :
                        TextFormatter.formatNumber(value)));
            } else {
                cell_taList.add(0, new SpannableString("- -"));
            }

            if (i < totalLiabilitiesConvert.values.size()) {
                Float value = totalLiabilitiesConvert.values.get(i);
                cell_tliaList.add(new SpannableString(value == null ? "- -" :
                        TextFormatter.formatNumber(value)));
            } else {
                cell_tliaList.add(0, new SpannableString("- -"));
            }

            if (i < debtRatioConvert.values.size()) {
                Float value = debtRatioConvert.values.get(i);
                // The ratio is stored as a fraction, so it is multiplied by 100 before formatting:
                // 0.45 becomes 45 before the percent sign is appended.
                cell_taTliaList.add(value == null ? new SpannableString("- -") : new SpannableString(
                        TextFormatter.formatFloatTwoDecimals(value * 100) + "%"));
            } else {
                cell_taTliaList.add(0, new SpannableString("- -"));
            }
        }
        cells.add(cell_taList);
        cells.add(cell_tliaList);
        cells.add(cell_taTliaList);
        bean.setCells(cells);

        /**
         * 设置x坐标轴数据
         */
        ArrayList<String> xData = new ArrayList<String>();
        // Five index labels "0" to "4", one per period, matching the fixed table width.
        for (int i = 0; i < 5; i++) {
            xData.add(String.valueOf(i));
        }
        bean.setxData(xData);

        /**
         * 柱状图中的数据
         * 2个柱形，总资产；总负债
         */
        StockDataUtils.ScaledValues totalAssetsScaled;
        StockDataUtils.ScaledValues totalLiabilitiesScaled;
        StockDataUtils.ScaledValues debtRatioScaled;
        if (TextUtils.equals(quoteType, "cn") | TextUtils.equals(quoteType, "us")) {
            totalAssetsScaled = StockDataUtils.scaleByMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "total_assets", 0));
            totalLiabilitiesScaled = StockDataUtils.scaleByMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "total_liab", 0));
            debtRatioScaled = StockDataUtils.scaleByMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "asset_liab_ratio", 0));
        } else {
            totalAssetsScaled = StockDataUtils.scaleByMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "ta", 0));
            totalLiabilitiesScaled = StockDataUtils.scaleByMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "tlia", 0));
            debtRatioScaled = StockDataUtils.scaleByMagnitude(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "ta_tlia", 0));
        }
        // 如果总负债的单位与总资产的不同，那么按总资产的单位统一处理
        if (!TextUtils.equals(totalAssetsScaled.unit, totalLiabilitiesScaled.unit)) {
            // When the two bar series scale to different units, liabilities are recomputed in the
            // assets' unit so both bars share one axis.
            if (TextUtils.equals(quoteType, "cn") | TextUtils.equals(quoteType, "us")) {
                totalLiabilitiesScaled = StockDataUtils.scaleToUnit(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "total_liab", 0), totalAssetsScaled.unit);
            } else {
                totalLiabilitiesScaled = StockDataUtils.scaleToUnit(FinanceDataManager.getInstance().extractFloatColumn(balanceData, "tlia", 0), totalAssetsScaled.unit);
            }
        }
        // 构建柱状图数据
        ArrayList<List<Float>> yBarDatas = new ArrayList<List<Float>>();
        // 第一条数据：总资产
        List<Float> bar1Datas = totalAssetsScaled.roundedValues();
        // The first bar series is total assets and the second is total liabilities, matching the
        // first two colours and legend entries.
        yBarDatas.add(bar1Datas);
        // 第二条数据：总负债
        List<Float> bar2Datas = totalLiabilitiesScaled.roundedValues();
        yBarDatas.add(bar2Datas);
        bean.setyBarDatas(yBarDatas);

        /**
         * 折线中的数据
         * 1条，负债率
         */
        ArrayList<List<Float>> yLineDatas = new ArrayList<List<Float>>();
        // 构建折线数据，只有一条折线数据
        List<Float> line1Datas = new ArrayList<>();
        // Unlike the table rows, the ratio line pads missing periods with null at the end rather
        // than at the front.
        for (int i = 0; i < 5; i++) {
            if (i < debtRatioScaled.values.size()) {
                line1Datas.add(debtRatioScaled.values.get(i));
            } else {
                line1Datas.add(null);
            }
        }
        yLineDatas.add(line1Datas);
        bean.setyLineDatas(yLineDatas);

        /**
         * 图表颜色
         */
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Order matches the legend: assets, liabilities, then debt ratio.
        colors.add(Color.rgb(59, 126, 238));
        colors.add(Color.rgb(240, 48, 51));
        colors.add(Color.rgb(255, 174, 48));
        bean.setColors(colors);

        ArrayList<String> barNames = new ArrayList<>();
        // Three bar names and three line names are supplied although only two bars and one line
        // are drawn.
        barNames.add("直方图一");
        barNames.add("直方图二");
        barNames.add("直方图三");
        bean.setBarNames(barNames);
        ArrayList<String> lineNames = new ArrayList<>();
        lineNames.add("折线图一");
        lineNames.add("折线图二");
        lineNames.add("折线图三");
        bean.setLineNames(lineNames);

        // Column headers come from the payload's report names.
        bean.setTableHeaderNames(FinanceDataManager.getInstance().extractReportNames(balanceData));

        // Replaces whatever the common view showed before, including an earlier empty chart.
        commonView.setDetailData(bean);
    }

    /**
     * Created once and reused, so both bindQuote and bindWithTip attach the same listener
     * instance.
     */
    private TabTitleView.ClickListener titleClickListener;
    public TabTitleView.ClickListener getTitleClickListener() {
        if (titleClickListener == null) {
            titleClickListener = new TabTitleView.ClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip icon carries its text as a String tag. A missing or non-String tag
                    // does nothing.
                    if (v.getId() == R.id.iv_tip) {
                        if (v.getTag() != null && v.getTag() instanceof String) {
                            if (getContext() != null) {
                                String tip = (String) v.getTag();
                                AlertDialogBuilder.DialogBuilder.with(getContext())
                                        .setMessage((CharSequence) tip)
                                        .showWithButton("我知道了");
                            }
                        }
                    } else {
                        // Any other title click opens the full statement page and reports a
                        // tracking event with the title and stock type.
                        DefaultUrlOpener.INSTANCE.open(getContext(), SnowBall.buildUrl(getWebUrl()));
                        TrackEvent stockDetailTrackEvent = new TrackEvent(1600, 94);
                        stockDetailTrackEvent.addProperty("bar_name", getTitle());
                        stockDetailTrackEvent.addProperty("type", String.valueOf(stockQuote.type));
                        EventFacade.report(stockDetailTrackEvent);
                    }
                }
            };
        }
        return titleClickListener;
    }

    public String getWebUrl() {
        // Only the display title "name(symbol)" is URL-encoded; the symbol and type are inserted
        // as they are.
        return String.format(urlFormat, "balance", stockQuote.symbol, Uri.encode(stockQuote.name + "(" + stockQuote.symbol + ")"), stockQuote.type);
    }

    /**
     * Used as the card title, as the prefix of the currency title, and as the tracking event's bar
     * name.
     */
    public String getTitle() {
        return "资产负债表";
    }
}
