/*
 * Sorts, ranks and renders stocks of one industry by a metric chosen with a string key, where each
 * key maps to one getter on IndustryComparisonStock. Callers run sortStocks first, which orders by
 * value descending and reorders PE TTM separately, then updateComparisonRanks, which assigns ranks
 * 1..n in list order and a bar ratio against the stock with the largest absolute value from
 * findLargestRatioStock. The view builders inflate one list row, fill rank, name and value text,
 * and size a coloured bar as a fixed dimension times that ratio. The same key switch is repeated
 * in getMetricValue, computeRatio, compareByMetric and getMetricUnit, so a new metric must be
 * added to each of them.
 */
package com.sollenex.android.stockmodule.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.IndustryComparisonStock;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndustryComparison {

    /**
     * Passes isAvg as true, so the row is always drawn as the industry-average entry in the blue
     * style.
     */
    public static View createComparisonItemView(Context context, IndustryComparisonStock stock, IndustryComparisonStock largest, String metric) {
        return bindBlueComparisonItem(context, stock, largest, metric, true);
    }

    /**
     * Also passes isAvg as true, producing the average row in the yellow style.
     */
    public static View createComparisonItemViewAlt(Context context, IndustryComparisonStock stock, IndustryComparisonStock largest, String metric) {
        return bindYellowComparisonItem(context, stock, largest, metric, true);
    }

    /**
     * 蓝色样式的对比条目
     */
    private static View bindBlueComparisonItem(Context context, IndustryComparisonStock stock, IndustryComparisonStock largest, String metric, boolean isAvg) {
        View view = LayoutInflater.from(context).inflate(R.layout.stock_list_item_industry_comparison, null, false);
        TextView rank = (TextView) view.findViewById(R.id.rank);
        TextView stockName = (TextView) view.findViewById(R.id.stock_name);
        View ratioView = view.findViewById(R.id.ratio_view);
        TextView value = (TextView) view.findViewById(R.id.value);

        // The value may be null when the stock has no data for the metric, and an unrecognized key
        // yields 0.
        Double metricVal = getMetricValue(metric, stock);

        // The average row hides the rank but keeps its space, so the name and bar stay aligned
        // with the ranked rows.
        if (isAvg) {
            rank.setVisibility(View.INVISIBLE);
            ratioView.setBackgroundColor(DrawableUtil.getColor(context, R.color.primary_blue));

            stockName.setText(R.string.industry_avg);
            stockName.setTextColor(DrawableUtil.getColor(context, R.color.primary_blue));

            value.setTextColor(DrawableUtil.getColor(context, R.color.primary_blue));
        } else {
            rank.setText(formatRank(stock.getComparisonRank()));
            stockName.setText(stock.getName());

            // Bar colour priority: the stock flagged by markSelfStock is highlighted first, then
            // non-positive values are greyed from the theme, and everything else is blue.
            if (stock.isSelf()) {
                ratioView.setBackgroundColor(DrawableUtil.getColor(context, R.color.colorFF6D00));
            } else if (metricVal <= 0d) {
                ratioView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_primary_gray, context.getTheme()));
            } else {
                ratioView.setBackgroundColor(DrawableUtil.getColor(context, R.color.primary_blue));
            }
        }

        // formatMetricValue supplies "--" for null and the special texts for a negative PE TTM or
        // zero total share.
        value.setText(formatMetricValue(metric, metricVal));

        ViewGroup.LayoutParams params = ratioView.getLayoutParams();
        // Bar width is the base dimension scaled by the ratio to the largest absolute value: with
        // a 200 px base, a value of 5 against a largest of -10 gives |5 / -10| = 0.5, so 100 px.
        params.width = (int) (DisplayUtils.getDimenPixelSize(context, R.dimen.industry_comparison_ratio_view_width) * computeRatio(metric, stock, largest));
        ratioView.setLayoutParams(params);

        return view;
    }

    private static View bindYellowComparisonItem(Context context, IndustryComparisonStock stock, IndustryComparisonStock largest, String metric, boolean isAvg) {
        View view = LayoutInflater.from(context).inflate(R.layout.stock_list_item_industry_comparison, null, false);
        TextView rank = (TextView) view.findViewById(R.id.rank);
        TextView stockName = (TextView) view.findViewById(R.id.stock_name);
        View ratioView = view.findViewById(R.id.ratio_view);
        TextView value = (TextView) view.findViewById(R.id.value);

        Double metricVal = getMetricValue(metric, stock);

        // Unlike the blue variant, the average row keeps the layout's default text colours for
        // name and value.
        if (isAvg) {
            rank.setVisibility(View.INVISIBLE);
            ratioView.setBackgroundColor(DrawableUtil.getColor(context, R.color.primary_yellow));
            stockName.setText(R.string.industry_avg);
        } else {
            rank.setText(formatRank(stock.getComparisonRank()));
            stockName.setText(stock.getName());

            // The stock flagged as self is drawn red here instead of the orange used in the blue
            // variant.
            if (stock.isSelf()) {
                ratioView.setBackgroundColor(DrawableUtil.getColor(context, R.color.primary_red));
            } else if (metricVal <= 0d) {
                ratioView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_primary_gray, context.getTheme()));
            } else {
                ratioView.setBackgroundColor(DrawableUtil.getColor(context, R.color.primary_blue));
            }
        }

        // Formats the value inline, so the PE TTM and total share special texts of
        // formatMetricValue are not applied in this style.
        if (metricVal == null) {
            value.setText("--");
        } else {
            value.setText(TextFormatter.formatTwoDecimals(metricVal) + getMetricUnit(metric));
        }

        ViewGroup.LayoutParams params = ratioView.getLayoutParams();
        params.width = (int) (DisplayUtils.getDimenPixelSize(context, R.dimen.industry_comparison_ratio_view_width) * computeRatio(metric, stock, largest));
        ratioView.setLayoutParams(params);

        return view;
    }

    /**
     * Sorts in place, largest value first, with entries lacking a value placed last by
     * compareByMetric; returns without change for an empty list or null metric, since a null key
     * would throw inside the string switch.
     */
    public static void sortStocks(List<IndustryComparisonStock> stocks, final String metric) {

        if (stocks.size() == 0 || metric == null) return;

        try {
            Collections.sort(stocks, new Comparator<IndustryComparisonStock>() {
                @Override
                public int compare(IndustryComparisonStock lhs, IndustryComparisonStock rhs) {
                    return IndustryComparison.compareByMetric(metric, lhs, rhs);
                }
            });
        } catch (Exception e) {
            LogManager.instance.error(e);
        }

        // Must come after the descending sort, since the non-positive group keeps the order this
        // sort gave it.
        partitionByPeTTM(stocks, metric);
    }

    /**
     * 仅当指标为市盈率（TTM）时重新分组：正值按数值升序排在前，非正值其次，无数据的排在最后。
     */
    private static void partitionByPeTTM(List<IndustryComparisonStock> stocks, final String metric) {
        // Any other metric keeps the plain descending order.
        if (!TextUtils.equals(metric, "pettm") || stocks == null || stocks.size() <= 0) return;
        List<IndustryComparisonStock> plusList = new ArrayList<>();
        List<IndustryComparisonStock> minusList = new ArrayList<>();
        List<IndustryComparisonStock> zeroList = new ArrayList<>();

        List<IndustryComparisonStock> resultList = new ArrayList<>();

        // Collections.sort is stable and each group is filled in list order, so non-positive
        // values stay descending from the first sort: for values 12, 0, -3, null, -8 the result is
        // 12, 0, -3, -8, null.
        for (IndustryComparisonStock stock : stocks) {
            if (stock.getPeTTM() != null && stock.getPeTTM() > 0) {
                plusList.add(stock);
            } else if (stock.getPeTTM() != null && stock.getPeTTM() <= 0) {
                minusList.add(stock);
            } else {
                // Despite its name, this list collects only entries whose PE TTM is null, because
                // zero already went to minusList.
                zeroList.add(stock);
            }
        }

        if (plusList.size() > 0) {
            //排序
            Collections.sort(plusList, new Comparator<IndustryComparisonStock>() {

                @Override
                public int compare(IndustryComparisonStock lhs, IndustryComparisonStock rhs) {
                    // Reverses the earlier descending order for positive values only, so the
                    // lowest positive PE ranks first: 8, 15, 30.
                    return Double.compare(lhs.getPeTTM(), rhs.getPeTTM());
                }
            });
            resultList.addAll(plusList);
        }
        if (minusList.size() > 0) {
            resultList.addAll(minusList);
        }
        if (zeroList.size() > 0) {
            resultList.addAll(zeroList);
        }

        // Refills the caller's list rather than returning a new one, so references held by
        // adapters see the new order.
        stocks.clear();
        stocks.addAll(resultList);
    }

    /**
     * Flags the first stock whose name equals updateName exactly and returns its index, or -1 when
     * none matches; other stocks' flags are never cleared here.
     */
    public static int markSelfStock(List<IndustryComparisonStock> stocks, String updateName) {
        for (int i = 0; i < stocks.size(); i++) {
            IndustryComparisonStock stock = stocks.get(i);
            if (stock.getName().equals(updateName)) {
                stock.setSelf(true);
                return i;
            }
        }
        return -1;
    }

    /**
     * Ranks follow the current list order, so sortStocks has to run first for the ranks to reflect
     * the metric.
     */
    public static void updateComparisonRanks(List<IndustryComparisonStock> stocks, String metric) {

        if (stocks.size() == 0) return;

        // Computed once before the loop so every ratio shares the same denominator.
        IndustryComparisonStock largest = findLargestRatioStock(stocks, metric);

        for (int i = 0; i < stocks.size(); i ++) {
            IndustryComparisonStock stock = stocks.get(i);
            // Ranks are 1-based; formatRank later pads them to two digits.
            stock.setComparisonRank(i+1);
            stock.setComparisonRatio(computeRatio(metric, stock, largest));
        }
    }

    /**
     * Returns the stock with the largest absolute metric value, treating null as 0; ties keep the
     * earlier stock, and an empty list returns null. For values 3, -7, 5 the stock with -7 wins,
     * because |-7| is the largest.
     */
    public static IndustryComparisonStock findLargestRatioStock(List<IndustryComparisonStock> stocks, String metric) {
        IndustryComparisonStock ret = null;
        for (IndustryComparisonStock stock : stocks) {
            // The first stock is taken as the initial candidate without inspecting its value.
            if (ret == null) {
                ret = stock;
                continue;
            }

            Double stockMetric = getMetricValue(metric, stock);
            if (stockMetric == null) {
                stockMetric = 0d;
            } else {
                stockMetric = getMetricValue(metric, stock);
            }

            double stockMVal = Math.abs(stockMetric);
            double retMVal = Math.abs(getMetricValue(metric, ret) != null ? getMetricValue(metric, ret) : 0d);

            // Strictly greater is required, so with an unrecognized key every value is 0 and the
            // first stock stays the result.
            if (stockMVal> retMVal) {
                ret = stock;
            }
        }
        return ret;
    }

    /**
     * Returns |stock value / largest value|, which lies between 0 and 1 when largest comes from
     * findLargestRatioStock; a null on either side or an unknown key gives 0.
     */
    public static double computeRatio(String metric, IndustryComparisonStock stock, IndustryComparisonStock largest) {
        try {
            switch (metric) {
                case "basiceps": {
                    if (stock.getBasiceps() == null || largest.getBasiceps() == null) return 0d;
                    return Math.abs(stock.getBasiceps() / largest.getBasiceps());
                }
                case "naps": {
                    if (stock.getNaps() == null || largest.getNaps() == null) return 0d;
                    return Math.abs(stock.getNaps() / largest.getNaps());
                }
                case "peropecashpershare" : {
                    if (stock.getPeropecashpershare() == null || largest.getPeropecashpershare() == null) return 0d;
                    return Math.abs(stock.getPeropecashpershare() / largest.getPeropecashpershare());
                }
                case "netprofit": {
                    if (stock.getNetprofit() == null || largest.getNetprofit() == null) return 0d;
                    return Math.abs(stock.getNetprofit() / largest.getNetprofit());
                }
                case "mainbusiincome": {
                    if (stock.getMainbusiincome() == null || largest.getMainbusiincome() == null) return 0d;
                    return Math.abs(stock.getMainbusiincome() / largest.getMainbusiincome());
                }
                case "totalassets": {
                    if (stock.getTotalassets() == null || largest.getTotalassets() == null) return 0d;
                    return Math.abs(stock.getTotalassets() / largest.getTotalassets());
                }
                case "totalshare": {
                    if (stock.getTotalshare() == null || largest.getTotalshare() == null) return 0d;
                    return Math.abs(stock.getTotalshare() / largest.getTotalshare());
                }
                case "weightedroe": {
                    if (stock.getWeightedroe() == null || largest.getWeightedroe() == null) return 0d;
                    return Math.abs(stock.getWeightedroe() / largest.getWeightedroe());
                }
                case "salegrossprofitrto": {
                    if (stock.getSalegrossprofitrto() == null || largest.getSalegrossprofitrto() == null) return 0d;
                    return Math.abs(stock.getSalegrossprofitrto() / largest.getSalegrossprofitrto());
                }
                case "pettm": {
                    if (stock.getPeTTM() == null || largest.getPeTTM() == null) return 0d;
                    return Math.abs(stock.getPeTTM() / largest.getPeTTM());
                }
            }
            return 0d;
        } catch (ArithmeticException e) {
            return 0d;
        }
    }

    /**
     * Maps a metric key to the stock's getter; metric must not be null, because a switch on a null
     * String throws NullPointerException.
     */
    public static Double getMetricValue(String metric, IndustryComparisonStock stock) {
        switch (metric) {
            case "basiceps": {
                return stock.getBasiceps();
            }
            case "naps": {
                return stock.getNaps();
            }
            case "peropecashpershare": {
                return stock.getPeropecashpershare();
            }
            case "netprofit": {
                return stock.getNetprofit();
            }
            case "mainbusiincome": {
                return stock.getMainbusiincome();
            }
            case "totalassets": {
                return stock.getTotalassets();
            }
            case "totalshare": {
                return stock.getTotalshare();
            }
            case "weightedroe": {
                return stock.getWeightedroe();
            }
            case "salegrossprofitrto": {
                return stock.getSalegrossprofitrto();
            }
            case "pettm": {
                return stock.getPeTTM();
            }
            // Unknown keys return 0 rather than null, so callers treat them as present but zero.
            default:
                return 0d;
        }
    }

    /**
     * Comparator that orders by value descending: lhs 3.2 against rhs 1.5 gives a difference of
     * 1.7 and returns -1, so lhs sorts first. An unknown key leaves the difference at 0, so every
     * pair compares equal and a stable sort keeps the input order.
     */
    public static int compareByMetric(String metric, IndustryComparisonStock lhs, IndustryComparisonStock rhs) {
        double diff = 0d;
        try {
            switch (metric) {
                case "basiceps": {
                    diff = differenceOf(lhs.getBasiceps(), rhs.getBasiceps());
                    break;
                }
                case "naps": {
                    diff = differenceOf(lhs.getNaps(), rhs.getNaps());
                    break;
                }
                case "peropecashpershare": {
                    diff = differenceOf(lhs.getPeropecashpershare(), rhs.getPeropecashpershare());
                    break;
                }
                case "netprofit": {
                    diff = differenceOf(lhs.getNetprofit(), rhs.getNetprofit());
                    break;
                }
                case "mainbusiincome": {
                    diff = differenceOf(lhs.getMainbusiincome(), rhs.getMainbusiincome());
                    break;
                }
                case "totalassets": {
                    diff = differenceOf(lhs.getTotalassets(), rhs.getTotalassets());
                    break;
                }
                case "totalshare": {
                    diff = differenceOf(lhs.getTotalshare(), rhs.getTotalshare());
                    break;
                }
                case "weightedroe": {
                    diff = differenceOf(lhs.getWeightedroe(), rhs.getWeightedroe());
                    break;
                }
                case "salegrossprofitrto": {
                    diff = differenceOf(lhs.getSalegrossprofitrto(), rhs.getSalegrossprofitrto());
                    break;
                }
                case "pettm": {
                    diff = differenceOf(lhs.getPeTTM(), rhs.getPeTTM());
                    break;
                }
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
            return 0;
        }

        // Only the sign of the difference is used, so large values cannot overflow an int result
        // and fractional differences such as 0.3 still order correctly.
        if (diff > 0d) {
            return -1;
        }

        if (diff < 0d) {
            return 1;
        }

        return 0;
    }

    /**
     * A null value counts as smaller than any number, so in the descending comparator entries
     * without data sort after those with data, and two nulls compare equal.
     */
    public static double differenceOf(Double lhs, Double rhs) {
        if (lhs == null && rhs == null) {
            return 0d;
        } else if (lhs == null) {
            return -1d;
        } else if (rhs == null) {
            return 1d;
        } else if (lhs == rhs) {
            return 0d;
        }
        return lhs - rhs;
    }

    /**
     * Only the two ratio metrics get a "%" suffix; every other key, known or unknown, gets no
     * unit.
     */
    public static String getMetricUnit(String metric) {
        switch (metric) {
            case "basiceps": {
                return "";
            }
            case "naps": {
                return "";
            }
            case "peropecashpershare": {
                return "";
            }
            case "netprofit": {
                return "";
            }
            case "mainbusiincome": {
                return "";
            }
            case "totalassets": {
                return "";
            }
            case "totalshare": {
                return "";
            }
            case "weightedroe": {
                return "%";
            }
            case "salegrossprofitrto": {
                return "%";
            }
            case "pettm": {
                return "";
            }
            default:
                return "";
        }
    }

    /**
     * Pads single-digit ranks with a leading zero, so 7 becomes "07" and 12 stays "12".
     */
    public static String formatRank(int rank) {

        if (rank < 10) {
            return "0" + rank;
        } else {
            return String.valueOf(rank);
        }
    }

    /**
     * True for exactly the two keys that formatMetricValue replaces with fixed texts.
     */
    public static boolean isSpecialMetric(String metric) {
        return TextUtils.equals(metric, "pettm") || TextUtils.equals(metric, "totalshare");
    }

    /**
     * Null becomes "--", a negative PE TTM and a zero total share become fixed texts, and any
     * other value is shown with two decimals plus the unit from getMetricUnit, for example
     * weightedroe yields the formatted number followed by "%".
     */
    public static String formatMetricValue(String metric, Double value) {
        if (value == null) {
            return "--";
        }

        // Only strictly negative PE values take this branch; a PE of exactly 0 is still printed as
        // a number.
        if (metric.equals("pettm") && value < 0) {
            return "亏损";
        }

        if (metric.equals("totalshare") && value == 0d) {
            return "暂无";
        }

        return TextFormatter.formatTwoDecimals(value) + getMetricUnit(metric);
    }
}
