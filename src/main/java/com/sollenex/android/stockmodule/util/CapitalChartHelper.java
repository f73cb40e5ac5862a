/*
 * Turns a capital-distribution model (buy and sell amounts split into extra-large, large, medium
 * and small orders) into display data for three views: pie slices, distribution bars for one side,
 * and net-bias bars. It also formats the net amount and finds the scaling extremes. Every builder
 * follows the same path: reject a model whose distribution or either side is missing, read the
 * eight amounts with null taken as 0, then derive ratios, differences or maxima. The class keeps
 * no state, so its static methods can be called in any order. The empty builders return
 * placeholder items with the same count as the real builders, so a view can draw its frame before
 * data arrives.
 */
package com.sollenex.android.stockmodule.util;

import android.graphics.Color;
import android.util.Pair;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.stockchart.view.PieChart;
import com.sollenex.android.stockmodule.model.CapitalDistribution;
import com.sollenex.android.stockmodule.stockdetail.fund.view.CapitalDistributionView;
import com.sollenex.android.stockmodule.stockdetail.fund.view.CapitalTendercyBarChart;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 资金分布图数据转换工具类
 */
public class CapitalChartHelper {

    /**
     * 构建饼图扇形数据
     *
     * @param data         资金分布数据
     * @param stockQuote     股票行情
     * @param isLightUI     是否为亮色UI
     * @return 饼图扇形列表
     */
    public static List<PieChart.Slice> buildPieSlices(
            CapitalDistribution data,
            StockQuote stockQuote,
            boolean isLightUI) {

        // An empty list, never null, is returned on every early exit, so the caller can pass the
        // result straight to the chart.
        List<PieChart.Slice> pieSlices = new ArrayList<>();

        // The nested getters are all checked before use, so only a model with both sides present
        // goes on to the arithmetic.
        if (data == null || data.getDistribution() == null
                || data.getDistribution().getBuy() == null
                || data.getDistribution().getSell() == null) {
            return pieSlices;
        }

        CapitalDistribution.CapitalDistributionItem buyData = data.getDistribution().getBuy();
        CapitalDistribution.CapitalDistributionItem sellData = data.getDistribution().getSell();

        // A missing amount counts as 0 here, so a partly filled side still yields slices instead
        // of failing on unboxing.
        double xlargeBuy = buyData.getXlarge() == null ? 0 : buyData.getXlarge();
        double largeBuy = buyData.getLarge() == null ? 0 : buyData.getLarge();
        double mediumBuy = buyData.getMedium() == null ? 0 : buyData.getMedium();
        double smallBuy = buyData.getSmall() == null ? 0 : buyData.getSmall();
        double xlargeSell = sellData.getXlarge() == null ? 0 : sellData.getXlarge();
        double largeSell = sellData.getLarge() == null ? 0 : sellData.getLarge();
        double mediumSell = sellData.getMedium() == null ? 0 : sellData.getMedium();
        double smallSell = sellData.getSmall() == null ? 0 : sellData.getSmall();

        // Ratios below are shares of all eight amounts. For example, buys of 40, 30, 20 and 10
        // with sells of 25 each give a total of 200, so the extra-large buy slice is 40 / 200 =
        // 0.2.
        double totalAmount = xlargeBuy + largeBuy + mediumBuy + smallBuy + (xlargeSell + largeSell + mediumSell + smallSell);

        // 避免除零
        if (totalAmount == 0) {
            // With a zero total, every division would be 0/0 and give NaN ratios, so an empty list
            // is returned instead.
            return pieSlices;
        }

        // 买方（特大单、大单、中单、小单）
        if (StockUtils.supportsXlarge(stockQuote.type)) {
            // stockQuote must be non-null here because its type is read. The extra-large buy slice
            // is added only for quote types that StockUtils.supportsXlarge accepts, and the same
            // test gates the extra-large sell slice at the end.
            pieSlices.add(createPieSlice(getFlowColor("", isLightUI), xlargeBuy / totalAmount));
        }
        pieSlices.add(createPieSlice(getFlowColor("", isLightUI), largeBuy / totalAmount));
        pieSlices.add(createPieSlice(getFlowColor("", isLightUI), mediumBuy / totalAmount));
        pieSlices.add(createPieSlice(getFlowColor("", isLightUI), smallBuy / totalAmount));

        // 卖方（小单、中单、大单、特大单）
        pieSlices.add(createPieSlice(getFlowColor("", isLightUI), smallSell / totalAmount));
        pieSlices.add(createPieSlice(getFlowColor("", isLightUI), mediumSell / totalAmount));
        pieSlices.add(createPieSlice(getFlowColor("", isLightUI), largeSell / totalAmount));
        if (StockUtils.supportsXlarge(stockQuote.type)) {
            pieSlices.add(createPieSlice(getFlowColor("", isLightUI), xlargeSell / totalAmount));
        }

        // The list holds 8 slices when extra-large is supported and 6 otherwise, with buys first.
        return pieSlices;
    }

    /**
     * 创建单个饼图扇形
     */
    private static PieChart.Slice createPieSlice(int color, double ratio) {
        // Copies colour and ratio into a new Slice. The ratio is a fraction between 0 and 1, not a
        // percentage.
        PieChart.Slice slice = new PieChart.Slice();
        slice.color = color;
        slice.ratio = ratio;
        return slice;
    }

    /**
     * 创建分布项
     */
    private static CapitalDistributionView.DistributionItem createDistributionItem(
            int color, Double percent, Double value, String name, double maxValue) {
        // percent and amount stay boxed, so null can mark a missing value apart from zero. base is
        // the shared maximum that the view scales against.
        CapitalDistributionView.DistributionItem item = new CapitalDistributionView.DistributionItem();
        item.color = color;
        item.percent = percent;
        item.amount = value;
        item.label = name;
        item.base = maxValue;
        return item;
    }

    /**
     * 获取资金流向对应的颜色
     *
     * @param flowType 资金流向类型
     * @param isLightUI 是否为亮色UI
     * @return 对应的颜色值
     */
    private static int getFlowColor(String flowType, boolean isLightUI) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse. That lands
        // in the catch, is logged, and falls through to the neutral colour.
        try {
            if (isLightUI) {
                // A switch on a null String throws NullPointerException. That is also caught here,
                // so a null flowType yields the neutral colour rather than a crash.
                switch (flowType) {
                    case "特大单流入":
                        return Color.parseColor("");
                    case "大单流入":
                        return Color.parseColor("");
                    case "中单流入":
                        return Color.parseColor("");
                    case "小单流入":
                        return Color.parseColor("");
                    case "小单流出":
                        return Color.parseColor("");
                    case "中单流出":
                        return Color.parseColor("");
                    case "大单流出":
                        return Color.parseColor("");
                    case "特大单流出":
                        return Color.parseColor("");
                }
            } else {
                switch (flowType) {
                    case "特大单流入":
                        return Color.parseColor("");
                    case "大单流入":
                        return Color.parseColor("");
                    case "中单流入":
                        return Color.parseColor("");
                    case "小单流入":
                        return Color.parseColor("");
                    case "小单流出":
                        return Color.parseColor("");
                    case "中单流出":
                        return Color.parseColor("");
                    case "大单流出":
                        return Color.parseColor("");
                    case "特大单流出":
                        return Color.parseColor("");
                }
            }
        } catch (Exception e) {
            // Only logs. Control continues to the neutral-colour return below, so this method
            // never throws to its caller.
            LogManager.INSTANCE.error(e);
        }
        // the code holds no colour string for this type: the neutral colour
        return PrivilegeConfig.getInstance().getEqualCode();
    }

    /**
     * 构建分布图条形数据
     *
     * @param data           资金分布数据
     * @param stockQuote     股票行情
     * @param isLightUI     是否为亮色UI
     * @param showSellSide 是否显示流出侧
     * @return 分布项列表
     */
    public static List<CapitalDistributionView.DistributionItem> buildDistributionItems(
            CapitalDistribution data,
            StockQuote stockQuote,
            boolean isLightUI,
            boolean showSellSide) {

        // Returned empty when data is missing or the total is zero. Callers wanting a visible
        // frame in that case can use buildEmptyDistributionItems.
        List<CapitalDistributionView.DistributionItem> items = new ArrayList<>();

        // Same guard as buildPieSlices. stockQuote is not read until after this check and the
        // zero-total check.
        if (data == null || data.getDistribution() == null
                || data.getDistribution().getBuy() == null
                || data.getDistribution().getSell() == null) {
            return items;
        }

        CapitalDistribution.CapitalDistributionItem buyData = data.getDistribution().getBuy();
        CapitalDistribution.CapitalDistributionItem sellData = data.getDistribution().getSell();

        // The zero-defaulted copies feed only the maximum and the total. The raw getters are
        // checked again below to decide whether an item gets null or a number.
        double xlargeBuy = buyData.getXlarge() == null ? 0 : buyData.getXlarge();
        double largeBuy = buyData.getLarge() == null ? 0 : buyData.getLarge();
        double mediumBuy = buyData.getMedium() == null ? 0 : buyData.getMedium();
        double smallBuy = buyData.getSmall() == null ? 0 : buyData.getSmall();
        double xlargeSell = sellData.getXlarge() == null ? 0 : sellData.getXlarge();
        double largeSell = sellData.getLarge() == null ? 0 : sellData.getLarge();
        double mediumSell = sellData.getMedium() == null ? 0 : sellData.getMedium();
        double smallSell = sellData.getSmall() == null ? 0 : sellData.getSmall();

// 所有值
        List<Double> values = new ArrayList<>();
        // The maximum is taken over both sides, not only the side shown. Inflow and outflow bars
        // therefore share one scale and stay comparable when the user switches sides.
        values.add(xlargeBuy); // 特大单流入
        values.add(largeBuy);  // 大单流入
        values.add(mediumBuy); // 中单流入
        values.add(smallBuy);  // 小单流入

        values.add(xlargeSell); // 特大单流出
        values.add(largeSell);  // 大单流出
        values.add(mediumSell); // 中单流出
        values.add(smallSell);  // 小单流出

// 找出最大值
        double maxValue = Collections.max(values);

        // The maximum above is computed before this zero check. That is harmless because
        // Collections.max on eight zeros simply returns 0 and the list is then discarded.
        double totalAmount = xlargeBuy + largeBuy + mediumBuy + smallBuy + (xlargeSell + largeSell + mediumSell + smallSell);
        // 避免除零
        if (totalAmount == 0) {
            // Returning here avoids 0/0 percentages. For a non-zero total, percent is a fraction
            // of all eight amounts, e.g. 30 out of 200 gives 0.15.
            return items;
        }


        if (showSellSide) {
            // 显示卖方（流出）

            if (StockUtils.supportsXlarge(stockQuote.type)) {
                // 特大单流出
                items.add(createDistributionItem(
                        getFlowColor("", isLightUI),
                        sellData.getXlarge() == null ? null : (xlargeSell / totalAmount),
                        sellData.getXlarge() == null ? null : xlargeSell,
                        "",
                        maxValue
                ));
            }

            // 大单流出
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    sellData.getLarge() == null ? null : (largeSell / totalAmount),
                    sellData.getLarge() == null ? null : largeSell,
                    "",
                    maxValue));
            // 中单流出
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    sellData.getMedium() == null ? null : (mediumSell / totalAmount),
                    sellData.getMedium() == null ? null : mediumSell, "",
                    maxValue));
            // 小单流出
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    sellData.getSmall() == null ? null : (smallSell / totalAmount),
                    sellData.getSmall() == null ? null : smallSell,
                    "",
                    maxValue));
        } else {
            // 显示买方（流入）

            if (StockUtils.supportsXlarge(stockQuote.type)) {
                // 特大单流入
                items.add(createDistributionItem(
                        getFlowColor("", isLightUI),
                        buyData.getXlarge() == null ? null : (xlargeBuy / totalAmount),
                        buyData.getXlarge() == null ? null : xlargeBuy,
                        "",
                        maxValue));
            }

            // 大单流入
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    buyData.getLarge() == null ? null : (largeBuy / totalAmount),
                    buyData.getLarge() == null ? null : largeBuy,
                    "",
                    maxValue
            ));
            // 中单流入
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    buyData.getMedium() == null ? null : (mediumBuy / totalAmount),
                    buyData.getMedium() == null ? null : mediumBuy,
                    "",
                    maxValue
            ));
            // 小单流入
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    buyData.getSmall() == null ? null : (smallBuy / totalAmount),
                    buyData.getSmall() == null ? null : smallBuy,
                    "",
                    maxValue
            ));
        }

        // Holds 4 items with extra-large support or 3 without, matching the count from
        // buildEmptyDistributionItems for the same quote and side.
        return items;
    }

    /**
     * 构建空的分布图条形数据（用于显示框线）
     *
     * @param stockQuote     股票行情
     * @param isLightUI     是否为亮色UI
     * @param showSellSide 是否显示流出侧
     * @return 分布项列表
     */
    public static List<CapitalDistributionView.DistributionItem> buildEmptyDistributionItems(
            StockQuote stockQuote,
            boolean isLightUI,
            boolean showSellSide) {

        // Needs no model, so it can run before any data is loaded. stockQuote must still be
        // non-null because its type decides whether the extra-large slot exists.
        List<CapitalDistributionView.DistributionItem> items = new ArrayList<>();

        // Mirrors the branch structure of buildDistributionItems, so the empty frame and the later
        // real bars line up slot by slot.
        if (showSellSide) {
            // 显示卖方（流出）
            // 特大单流出
            if (StockUtils.supportsXlarge(stockQuote.type)) {
                // Null percent and null amount mark the slot as having no value. A base of 0 gives
                // the view no scale to fill against.
                items.add(createDistributionItem(
                        getFlowColor("", isLightUI),
                        null, null, "", 0
                ));
            }


            // 大单流出
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    null, null, "", 0
            ));
            // 中单流出
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    null, null, "", 0
            ));
            // 小单流出
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    null, null, "", 0
            ));
        } else {
            // 显示买方（流入）
            // 特大单流入
            if (StockUtils.supportsXlarge(stockQuote.type)) {
                // Same placeholder as the outflow side. Only the colour lookup differs between the
                // two branches.
                items.add(createDistributionItem(
                        getFlowColor("", isLightUI),
                        null, null, "", 0
                ));
            }
            // 大单流入
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    null, null, "", 0
            ));
            // 中单流入
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    null, null, "", 0
            ));
            // 小单流入
            items.add(createDistributionItem(
                    getFlowColor("", isLightUI),
                    null, null, "", 0
            ));
        }

        // The item count depends only on quote type, not on the side shown.
        return items;
    }

    /**
     * 构建资金偏向条形图数据
     *
     * @param data           资金分布数据
     * @param isLightUI     是否为亮色UI
     * @param maxAbsAmount  最大绝对值
     * @return 条形图数据列表
     */
    public static List<CapitalTendercyBarChart.BarItem> buildBarItems(
            CapitalDistribution data,
            boolean isLightUI,
            double maxAbsAmount) {

        // Unlike the other builders, this one takes no quote. The extra-large bar is therefore
        // never dropped here.
        List<CapitalTendercyBarChart.BarItem> items = new ArrayList<>();

        // The same model guard applies. A missing side returns an empty list rather than bars of
        // zero.
        if (data == null || data.getDistribution() == null
                || data.getDistribution().getBuy() == null
                || data.getDistribution().getSell() == null) {
            return items;
        }

        // Sell is read before buy here. That has no effect, because the two sides are only
        // combined by subtraction below.
        CapitalDistribution.CapitalDistributionItem sellData = data.getDistribution().getSell();
        CapitalDistribution.CapitalDistributionItem buyData = data.getDistribution().getBuy();

        // A null amount counts as 0, so a bar's difference still comes out when only one side
        // reports that size.
        double xlargeBuy = buyData.getXlarge() == null ? 0 : buyData.getXlarge();
        double largeBuy = buyData.getLarge() == null ? 0 : buyData.getLarge();
        double mediumBuy = buyData.getMedium() == null ? 0 : buyData.getMedium();
        double smallBuy = buyData.getSmall() == null ? 0 : buyData.getSmall();
        double xlargeSell = sellData.getXlarge() == null ? 0 : sellData.getXlarge();
        double largeSell = sellData.getLarge() == null ? 0 : sellData.getLarge();
        double mediumSell = sellData.getMedium() == null ? 0 : sellData.getMedium();
        double smallSell = sellData.getSmall() == null ? 0 : sellData.getSmall();

        // 计算买卖差额
        double xlargeBiased = xlargeBuy - xlargeSell;
        // Each difference is buy minus sell, so a positive value means net inflow. For example, a
        // large buy of 50 against a large sell of 80 gives -30.
        double largeBiased = largeBuy - largeSell;
        double mediumBiased = mediumBuy - mediumSell;
        double smallBiased = smallBuy - smallSell;

        // Exactly four bars, ordered extra-large to small. maxAbsAmount is passed unchanged to
        // every bar, so all four share the scale the caller supplies.
        items.add(new CapitalTendercyBarChart.BarItem("", xlargeBiased, getBarColor("", xlargeBiased, isLightUI), maxAbsAmount));
        items.add(new CapitalTendercyBarChart.BarItem("", largeBiased, getBarColor("", largeBiased, isLightUI), maxAbsAmount));
        items.add(new CapitalTendercyBarChart.BarItem("", mediumBiased, getBarColor("", mediumBiased, isLightUI), maxAbsAmount));
        items.add(new CapitalTendercyBarChart.BarItem("", smallBiased, getBarColor("", smallBiased, isLightUI), maxAbsAmount));

        // The list always has 4 items once the guard passes.
        return items;
    }

    /**
     * 构建空的资金偏向条形图数据（用于显示框线）
     *
     * @param boxColor  框线颜色
     * @return 条形图数据列表
     */
    public static List<CapitalTendercyBarChart.BarItem> buildEmptyBarItems(int boxColor) {
        // Four zero-valued bars in the frame colour, matching the count and order of
        // buildBarItems. A base of 0 leaves them with no scale.
        List<CapitalTendercyBarChart.BarItem> items = new ArrayList<>();
        // Each placeholder bar repeats the same value, colour and base, so the frame looks the
        // same for every order size.
        items.add(new CapitalTendercyBarChart.BarItem("", 0.0, boxColor, 0));
        items.add(new CapitalTendercyBarChart.BarItem("", 0.0, boxColor, 0));
        items.add(new CapitalTendercyBarChart.BarItem("", 0.0, boxColor, 0));
        items.add(new CapitalTendercyBarChart.BarItem("", 0.0, boxColor, 0));
        return items;
    }

    /**
     * 获取条形图的颜色
     *
     * @param type    单类型
     * @param value   值
     * @param isLightUI 是否为亮色UI
     * @return 颜色值
     */
    private static int getBarColor(String type, double value, boolean isLightUI) {
        // Works like getFlowColor: a parse failure or a null type is caught, logged, and replaced
        // by the neutral colour.
        try {
            // The UI mode picks the branch first, then the order size within it.
            if (isLightUI) {
                switch (type) {
                    case "特大单":
                        // Only a strictly positive difference takes the first colour. A difference
                        // of exactly 0 takes the same colour as a net outflow.
                        return Color.parseColor(value > 0 ? "" : "");
                    case "大单":
                        return Color.parseColor(value > 0 ? "" : "");
                    case "中单":
                        return Color.parseColor(value > 0 ? "" : "");
                    case "小单":
                        return Color.parseColor(value > 0 ? "" : "");
                }
            } else {
                switch (type) {
                    case "特大单":
                        return Color.parseColor(value > 0 ? "" : "");
                    case "大单":
                        return Color.parseColor(value > 0 ? "" : "");
                    case "中单":
                        return Color.parseColor(value > 0 ? "" : "");
                    case "小单":
                        return Color.parseColor(value > 0 ? "" : "");
                }
            }
        } catch (Exception e) {
            // Only logs. The method always returns a colour, so bar building never fails on colour
            // lookup.
            LogManager.INSTANCE.error(e);
        }
        // the code holds no colour string for this type: the neutral colour
        return PrivilegeConfig.getInstance().getEqualCode();
    }

    /**
     * 创建空数据模型
     */
    public static CapitalDistribution createEmptyDistribution() {
        // Builds a placeholder model for showing before real data arrives. Only the analysis list
        // is set here.
        CapitalDistribution toShow = new CapitalDistribution();
        List<String> lightWeightEmptyAnalysisData = new ArrayList<>();

        // The analysis list gets exactly one entry, so a view reading the first analysis line
        // finds an element.
        lightWeightEmptyAnalysisData.add("");
        // The list is passed straight to the setter.
        toShow.setAnalysis(lightWeightEmptyAnalysisData);
        return toShow;
    }

    /**
     * 计算净额
     *
     * @param data         资金分布数据
     * @param totalPureFlow 总金额
     * @return 格式化后的净额
     */
    public static String formatNetAmount(CapitalDistribution data, double totalPureFlow) {
        // An empty string, rather than a formatted zero, is returned when the model or either side
        // is missing.
        if (data == null || data.getDistribution() == null
                || data.getDistribution().getBuy() == null
                || data.getDistribution().getSell() == null) {
            return "";
        }

        CapitalDistribution.CapitalDistributionItem sellData = data.getDistribution().getSell();
        CapitalDistribution.CapitalDistributionItem buyData = data.getDistribution().getBuy();

        // A null amount counts as 0 in the sums. The raw getters are checked again below to tell
        // missing data apart from real zeros.
        double xlargeBuy = buyData.getXlarge() == null ? 0 : buyData.getXlarge();
        double largeBuy = buyData.getLarge() == null ? 0 : buyData.getLarge();
        double mediumBuy = buyData.getMedium() == null ? 0 : buyData.getMedium();
        double smallBuy = buyData.getSmall() == null ? 0 : buyData.getSmall();
        double xlargeSell = sellData.getXlarge() == null ? 0 : sellData.getXlarge();
        double largeSell = sellData.getLarge() == null ? 0 : sellData.getLarge();
        double mediumSell = sellData.getMedium() == null ? 0 : sellData.getMedium();
        double smallSell = sellData.getSmall() == null ? 0 : sellData.getSmall();

        // Unlike getExtremeValues, the totals here cover all four order sizes on each side.
        double totalBuy = xlargeBuy + largeBuy + mediumBuy + smallBuy;
        double totalSell = xlargeSell + largeSell + mediumSell + smallSell;
        // Net is total buy minus total sell. For example, buys totalling 300 and sells totalling
        // 180 give a net of 120.
        double netAmount = totalBuy - totalSell;
        // An empty string comes back only when all eight amounts are null. If any one amount is
        // present, even 0, the net is formatted.
        if (buyData.getXlarge() == null && buyData.getLarge() == null && buyData.getMedium() == null && buyData.getSmall() == null
                && sellData.getXlarge() == null && sellData.getLarge() == null && sellData.getMedium() == null && sellData.getSmall() == null) {
            return "";
        } else {
            // The threshold is tested on the totalPureFlow argument, not on the net. The unit of
            // the result therefore follows the caller's total, even when the net itself is small.
            if (totalPureFlow > (1 * 1e9)) {
                // Above 1e9, the net is divided by 1e8 and kept to 2 decimals. For example, a net
                // of 2.5e8 becomes a quotient of 2.5.
                return StockDataUtils.formatDivided(netAmount, 2, (1 * 1e8));
            } else {
                // At or below the threshold, including exactly 1e9, StockDataUtils.formatWan
                // formats the net with 2 decimals.
                return StockDataUtils.formatWan(netAmount, 2);
            }
        }
    }

    /**
     * Returns a raw Pair: first is the largest single amount, second is the largest absolute net
     * or sum. Both are boxed Doubles, so callers must cast.
     */
    public static Pair getExtremeValues(CapitalDistribution data) {
        if (data == null || data.getDistribution() == null
                || data.getDistribution().getBuy() == null
                || data.getDistribution().getSell() == null) {
            // A missing model or side gives (0.0, 0.0) rather than null, so callers can unbox both
            // values without a null check.
            return new Pair<>(0.0, 0.0);
        }

// 所有值的存储列表
        List<Double> allValues = new ArrayList<>();
        // netValues collects the two sums and the absolute differences that the second extreme is
        // taken from.
        List<Double> netValues = new ArrayList<>();

        CapitalDistribution.CapitalDistributionItem sellData = data.getDistribution().getSell();
        CapitalDistribution.CapitalDistributionItem buyData = data.getDistribution().getBuy();

        double xlargeBuy = buyData.getXlarge() == null ? 0 : buyData.getXlarge();
        double largeBuy = buyData.getLarge() == null ? 0 : buyData.getLarge();
        double mediumBuy = buyData.getMedium() == null ? 0 : buyData.getMedium();
        double smallBuy = buyData.getSmall() == null ? 0 : buyData.getSmall();
        double xlargeSell = sellData.getXlarge() == null ? 0 : sellData.getXlarge();
        double largeSell = sellData.getLarge() == null ? 0 : sellData.getLarge();
        double mediumSell = sellData.getMedium() == null ? 0 : sellData.getMedium();
        double smallSell = sellData.getSmall() == null ? 0 : sellData.getSmall();
        // These totals add only extra-large and large orders, unlike formatNetAmount, which sums
        // all four sizes.
        double totalBuy = xlargeBuy + largeBuy;
        double totalSell = xlargeSell + largeSell;
        // 计算净额
        double xlargeBiased = xlargeBuy - xlargeSell;
        // Each difference is buy minus sell per size. Only their absolute values enter netValues
        // below.
        double largeBiased = largeBuy - largeSell;
        double mediumBiased = mediumBuy - mediumSell;
        double smallBiased = smallBuy - smallSell;

        // 差额及合计添加到netValues
        netValues.add(Math.abs(totalBuy - totalSell));
        // The raw sums enter as well, so the second extreme is at least as large as the larger of
        // the two totals. For example, with extra-large 100/30, large 50/40, medium 10/5 and small
        // 8/20, the totals are 150 and 70, and the result is (100, 150).
        netValues.add(totalBuy);
        netValues.add(totalSell);
        netValues.add(Math.abs(xlargeBiased));
        netValues.add(Math.abs(largeBiased));
        netValues.add(Math.abs(mediumBiased));
        netValues.add(Math.abs(smallBiased));

// 买卖方向各自添加（原始数据，非绝对值）
        allValues.add(xlargeBuy);   // 特大单流入
        // Raw amounts are stored without Math.abs, so the first extreme is the largest signed
        // value among the eight.
        allValues.add(largeBuy);    // 大单流入
        allValues.add(mediumBuy);   // 中单流入
        allValues.add(smallBuy);    // 小单流入
        allValues.add(xlargeSell);  // 特大单流出
        allValues.add(largeSell);   // 大单流出
        allValues.add(mediumSell);  // 中单流出
        allValues.add(smallSell);   // 小单流出

// 找出最大值
        double maxValue = Collections.max(allValues);
        // Both lists always hold entries at this point, so Collections.max cannot throw
        // NoSuchElementException.
        double netMaxValue = Collections.max(netValues);

        // The order is (maximum single amount, maximum net or sum). Swapping it would change which
        // scale each caller receives.
        return new Pair(maxValue, netMaxValue);
    }

}
