/*
 * Shows a stock's capital-flow breakdown as a pie chart, two item lists (one on each side), a
 * trend chart and two title rows that each have a tip icon. bindQuote fills the lists and pie
 * centre with placeholders before data arrives, and bindData fills them with values built by
 * CapitalChartHelper from a CapitalDistribution. Both bind methods store the quote, and the
 * distribution tip listener reads its type and symbol when tapped. The trend container is visible
 * only when StockUtils.isHsStock holds for the quote type. setupTitles runs once with default
 * subtitles and again from bindData with subtitles derived from the distribution's extreme values.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.view.PieChart;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.CapitalDistribution;
import com.sollenex.android.stockmodule.util.CapitalChartHelper;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

public class CapitalDistributionContainerView extends LinearLayout {
    /**
     * Kept for inflation and for the resource lookups made inside the tip listener.
     */
    private Context context;
    /**
     * Singleton whose isVersionChanged flag is passed to every item and slice builder call.
     */
    private PrivilegeConfig dataManager;

    private PieChart pieChart;
    private View tendercyContainer;
    private CapitalTendercyView tendercyView;
    private CapitalDistributionView leftDistributionView;
    private CapitalDistributionView rightDistributionView;

    /**
     * Set by bindData or bindQuote and read later by the distribution tip click handler.
     */
    private StockQuote quote;
    private TabTitleView distributionTitle;
    private TabTitleView tendercyTitle;

    public CapitalDistributionContainerView(Context context) {
        this(context, null);
    }

    public CapitalDistributionContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here; the orientation is set before inflation so the
     * inflated sections stack vertically.
     */
    public CapitalDistributionContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);

        initViews();
    }

    private void initViews() {
        dataManager = PrivilegeConfig.getInstance();

        // Inflating with this view as root attaches the layout's children directly, so the lookups
        // below search this view's own hierarchy.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_capital_distribution, this);

        distributionTitle = view.findViewById(R.id.capital_distribution_title);
        tendercyTitle = view.findViewById(R.id.capital_tendercy_title);
        tendercyContainer = view.findViewById(R.id.capital_tendercy_container);
        pieChart = view.findViewById(R.id.capital_distribution_chart);
        tendercyView = view.findViewById(R.id.capital_tendercy_chart);
        leftDistributionView = view.findViewById(R.id.left_capital_distribution);
        rightDistributionView = view.findViewById(R.id.right_capital_distribution);

        // Default subtitles shown until bindData computes unit labels from real values.
        setupTitles("单位：万元", "单位：万元");
    }

    /**
     * Rebinds both title rows and replaces their listeners on each call, so a later call
     * overwrites the subtitles from an earlier one.
     */
    private void setupTitles(String distributionSubTitle, String tendercySubTitle) {
        distributionTitle.bindWithTip("资金成交分布", distributionSubTitle, "资金成交分布", false, new TabTitleView.ClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Only the tip icon reacts, and other clicks on the title row do nothing.
                if (id == R.id.iv_tip) {
                    if (getContext() == null) {
                        return;
                    }
                    String msg = "";
                    // The tip text resource is chosen by market type, using the same isHsStock
                    // test that controls the trend container.
                    if(StockUtils.isHsStock(quote.type)) {
                        msg = context.getResources().getString(R.string.capital_distribution_tips_hs);
                    }else {
                        msg = context.getResources().getString(R.string.capital_distribution_tips_other);
                    }
                    AlertDialogBuilder.DialogBuilder.from(getContext())
                            .setTitle("资金成交分布类型")//窗口标题
                            .setMessage(msg)//正文描述
                            .setNote("注：仅提供客观统计结果，不构成任何投资建议")//注释内
                            .setConfirmText("我知道了");//确认按钮文案

                    //埋点
                    TrackEvent trackEvent = new TrackEvent(1600, 82);
                    trackEvent.addProperty("symbol", quote.symbol);
                    trackEvent.addProperty("type", String.valueOf(quote.type));
                    EventFacade.report(trackEvent);
                }
            }
        });
        tendercyTitle.bindWithTip(
                "主力动向",
                tendercySubTitle,
                "主力动向",
                false,
                new TabTitleView.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // The trend tip has a fixed message and, unlike the distribution tip,
                        // reports no tracking event.
                        if (id == R.id.iv_tip) {
                            AlertDialogBuilder.DialogBuilder.from(getContext())
                                    .setTitle("主力动向")//窗口标题
                                    .setMessage("主力 = 特大单 + 大单<br>" +
                                            "主力净流入 = 主力流入 - 主力流出<br><br>" +
                                            "右侧柱状图为净流入量")//正文描述
                                    .setNote("注：仅提供客观统计结果，不构成任何投资建议")//注释内
                                    .setConfirmText("我知道了");//确认按钮文案
                        }
                    }
                });
    }

    /**
     * The quote is stored before the null check, so a null distribution still updates what the tip
     * handler reads but leaves every chart showing its previous content.
     */
    public void bindData(StockQuote quote, CapitalDistribution distribution) {
        this.quote = quote;
        if (distribution == null) {
            return;
        }

        tendercyContainer.setVisibility(StockUtils.isHsStock(quote.type)? VISIBLE : GONE);

        // The boolean passed to the builder selects which half of the items it returns, and the
        // second argument to setItems tells each list which row layout to use.
        leftDistributionView.setItems(CapitalChartHelper.buildDistributionItems(distribution, quote,dataManager.isVersionChanged(),  true), false);
        rightDistributionView.setItems(CapitalChartHelper.buildDistributionItems(distribution, quote,dataManager.isVersionChanged(),  false), true);

        // The first extreme value formats the distribution subtitle and the pie centre amount; the
        // second scales the trend chart and formats its subtitle.
        Pair<Double, Double> extremeValues = CapitalChartHelper.getExtremeValues(distribution);

        if(StockUtils.isHsStock(quote.type)) {
            // For other markets the trend chart is not rebound, because its container was just
            // hidden.
            tendercyView.bindDistribution(distribution, extremeValues.second);
        }

        // A null extreme fails instanceof, so that subtitle falls back to the default unit text.
        setupTitles(
                (extremeValues.first instanceof Double) ? TextFormatter.unitLabelYi(extremeValues.first) : "单位：万元",
                (extremeValues.second instanceof Double) ? TextFormatter.unitLabelYi(extremeValues.second) : "单位：万元");

        // 设置饼图中间的数值
        pieChart.setCenterText(!StockUtils.isHsStock(quote.type), "净流入", CapitalChartHelper.formatNetAmount(distribution, extremeValues.first));
        // Pie slices use the same quote and version flag as the side lists, so both show the same
        // split.
        pieChart.setChartData(CapitalChartHelper.buildPieSlices(distribution,quote,dataManager.isVersionChanged()));
    }

    /**
     * Placeholder state: the pie centre shows "--" and both lists get empty items built for this
     * quote's type.
     */
    public void bindQuote(StockQuote quote) {
        this.quote = quote;

        pieChart.setCenterText(!StockUtils.isHsStock(quote.type), "净流入", "--");
        // A redraw is forced because the centre text changes without new chart data.
        pieChart.invalidate();

        tendercyContainer.setVisibility(StockUtils.isHsStock(quote.type)? VISIBLE : GONE);

        leftDistributionView.setItems(CapitalChartHelper.buildEmptyDistributionItems(quote,dataManager.isVersionChanged(), true), false);
        rightDistributionView.setItems(CapitalChartHelper.buildEmptyDistributionItems(quote,dataManager.isVersionChanged(), false), true);
    }
}
