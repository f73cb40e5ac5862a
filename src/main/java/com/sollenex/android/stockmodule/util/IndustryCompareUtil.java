/*
 * Computes, for a chosen metric of an industry comparison table, each row's size relative to a
 * reference row, and sorts and ranks the company rows by that metric. A metric key, passed in or
 * obtained from a display label via labelToKey, picks the matching getter in each switch.
 * applyCompareRatios picks the row with the largest absolute value, item or average, as reference,
 * then writes compareRatio and the self flag on each item and compareRatio on the average.
 * sortAndRank sorts the caller's list in place in descending order, regroups it for pettm, then
 * numbers the ranks. The class keeps no state.
 */
package com.sollenex.android.stockmodule.util;

import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 行业对比数据的对比比率计算与排序工具类。
 *
 * <p>包含两大功能：
 * <ol>
 *   <li><b>对比比率计算</b>：以指标绝对值最大的节点（可能是平均值行）为基准，计算每家公司的对比比率 compareRatio。</li>
 *   <li><b>排序</b>：按所选指标值降序排列；指标为市盈率 TTM（pettm）时，正值升序在前，非正值其次，缺失值最后。</li>
 * </ol>
 */
public class IndustryCompareUtil {

    // =========================================================================
    // 对比比率计算
    // =========================================================================

    /**
     * 计算每家公司及平均值行的对比比率（compareRatio），并标记当前股票。
     *
     * <p>基准为指标绝对值最大的节点（可能是平均值行），
     * 比率为各自指标值与基准指标值之比的绝对值。
     *
     * @param data   行业对比数据
     * @param type   当前选中的指标 key
     * @param quote  当前报价
     */
    public static void applyCompareRatios(F10IndustryCompareBean data, String type, StockQuote quote) {
        // When there is nothing to compare, the method returns before any compareRatio or self
        // flag is touched, so the beans keep whatever values they had before.
        if (data == null || data.getItems().size() == 0) {
            return;
        }
        List<F10IndustryCompareBean.ItemBean> items = data.getItems();
        F10IndustryCompareBean.DataBean avg = data.getAvg();

        // 找出基准：绝对值最大的节点（可能是平均值行）
        F10IndustryCompareBean.DataBean ref = pickReferenceBean(items, avg, type);

        for (int i = 0; i < items.size(); i++) {
            F10IndustryCompareBean.ItemBean item = items.get(i);
            // Each item's ratio is |value / reference value|, so the reference row scores 1 and,
            // when values are present, every other row falls in 0..1. Example: items -8 and 5 with
            // an average of 6 make the -8 item the reference, giving ratios 1 and 0.625, and 6/8 =
            // 0.75 for the average.
            item.setCompareRatio(getMetricRatio(type, item, ref));
            // The self flag is recomputed on every call, so only items whose symbol equals
            // quote.symbol stay marked. TextUtils.equals also counts two null symbols as equal.
            item.setSelf(TextUtils.equals(item.getSymbol(), quote.symbol));
        }
        // The average's ratio uses getValueRatio, which does the same division through
        // getMetricValue instead of per-key getters.
        avg.setCompareRatio(getValueRatio(type, avg, ref));
    }

    /** 找出 items 中指标绝对值最大的公司，再与 avg 比较，返回绝对值较大者作为基准。 */
    private static F10IndustryCompareBean.DataBean pickReferenceBean(
            List<F10IndustryCompareBean.ItemBean> items,
            F10IndustryCompareBean.DataBean avg,
            String type) {
        // 找出 items 中绝对值最大的公司
        F10IndustryCompareBean.ItemBean bestItem = null;
        // The first item seeds bestItem unconditionally. Later items replace it only when strictly
        // larger in absolute value, so on a tie the earliest item wins. Null values count as 0
        // here, so a list whose values are all null still yields a reference: the first item.
        for (F10IndustryCompareBean.ItemBean item : items) {
            if (bestItem == null) {
                bestItem = item;
            } else {
                double curAbs = Math.abs(getMetricValue(type, item) == null ? 0 : getMetricValue(type, item));
                double bestAbs = Math.abs(getMetricValue(type, bestItem) == null ? 0 : getMetricValue(type, bestItem));
                if (curAbs > bestAbs) {
                    bestItem = item;
                }
            }
        }
        // The average row then competes with the winning item for the reference.
        return pickBetterBean(bestItem, avg, type);
    }

    /** avg 的指标绝对值更大时返回 avg，否则返回 bestItem；空值按 0 处理。 */
    private static F10IndustryCompareBean.DataBean pickBetterBean(F10IndustryCompareBean.ItemBean bestItem,
                                                                   F10IndustryCompareBean.DataBean avg,
                                                                   String type) {
        // The comparison is a strict <, so when the average and the best item have equal absolute
        // values, the item stays the reference. Example: best item -8 and average 6 gives |−8| <
        // |6| false, so the item is returned.
        return Math.abs(getMetricValue(type, bestItem) == null ? 0 : getMetricValue(type, bestItem))
                < Math.abs(getMetricValue(type, avg) == null ? 0 : getMetricValue(type, avg))
                ? avg : bestItem;
    }

    /**
     * 获取 bean 的指标值与基准 Bean 指标值之比的绝对值。
     * 任一值为空时返回 0。
     */
    private static double getValueRatio(String type, F10IndustryCompareBean.DataBean bean, F10IndustryCompareBean.DataBean reference) {
        // A missing value on either side yields 0 rather than a quotient. For example, an average
        // row without data for this metric shows ratio 0.
        if (getMetricValue(type, bean) == null || getMetricValue(type, reference) == null) {
            return 0d;
        }
        return Math.abs(getMetricValue(type, bean) / getMetricValue(type, reference));
    }

    /**
     * 计算单个公司 Bean 与基准 Bean 在指定指标上的比率（绝对值）。
     * 任一值为空或 key 未知时返回 0。
     */
    private static double getMetricRatio(String type, F10IndustryCompareBean.DataBean bean,
                                          F10IndustryCompareBean.DataBean ref) {
        // Same arithmetic as getValueRatio, with the getter spelled out for each key. A key
        // outside the constants falls to default and yields 0.
        try {
            // type must be non-null: switching on a null String throws NullPointerException, which
            // is not an ArithmeticException and so escapes this catch.
            switch (type) {
                case KEY_PT_CY:
                    return (bean.getPtCy() != null && ref.getPtCy() != null) ? Math.abs(bean.getPtCy() / ref.getPtCy()) : 0d;
                case KEY_PT20:
                    return (bean.getPt20() != null && ref.getPt20() != null) ? Math.abs(bean.getPt20() / ref.getPt20()) : 0d;
                case KEY_PT60:
                    return (bean.getPt60() != null && ref.getPt60() != null) ? Math.abs(bean.getPt60() / ref.getPt60()) : 0d;
                case KEY_PT120:
                    return (bean.getPt120() != null && ref.getPt120() != null) ? Math.abs(bean.getPt120() / ref.getPt120()) : 0d;
                case KEY_PT250:
                    return (bean.getPt250() != null && ref.getPt250() != null) ? Math.abs(bean.getPt250() / ref.getPt250()) : 0d;
                case KEY_PT500:
                    return (bean.getPt500() != null && ref.getPt500() != null) ? Math.abs(bean.getPt500() / ref.getPt500()) : 0d;
                case KEY_PT1250:
                    return (bean.getPt1250() != null && ref.getPt1250() != null) ? Math.abs(bean.getPt1250() / ref.getPt1250()) : 0d;
                case KEY_PT_ALL:
                    return (bean.getPtAll() != null && ref.getPtAll() != null) ? Math.abs(bean.getPtAll() / ref.getPtAll()) : 0d;
                case KEY_MARKET_CAPITAL:
                    return (bean.getMarketCapital() != null && ref.getMarketCapital() != null) ? Math.abs(bean.getMarketCapital() / ref.getMarketCapital()) : 0d;
                case KEY_NETPROFIT:
                    return (bean.getNetProfitAtsopc() != null && ref.getNetProfitAtsopc() != null) ? Math.abs(bean.getNetProfitAtsopc() / ref.getNetProfitAtsopc()) : 0d;
                case KEY_TOTAL_REVENUE:
                    return (bean.getTotalRevenue() != null && ref.getTotalRevenue() != null) ? Math.abs(bean.getTotalRevenue() / ref.getTotalRevenue()) : 0d;
                case KEY_AVG_ROE:
                    return (bean.getAvgRoe() != null && ref.getAvgRoe() != null) ? Math.abs(bean.getAvgRoe() / ref.getAvgRoe()) : 0d;
                case KEY_PETTM:
                    return (bean.getPettm() != null && ref.getPettm() != null) ? Math.abs(bean.getPettm() / ref.getPettm()) : 0d;
                case KEY_GROSS_SELLING_RATE:
                    return (bean.getGrossSellingRate() != null && ref.getGrossSellingRate() != null) ? Math.abs(bean.getGrossSellingRate() / ref.getGrossSellingRate()) : 0d;
                case KEY_NET_SELLING_RATE:
                    return (bean.getNetSellingRate() != null && ref.getNetSellingRate() != null) ? Math.abs(bean.getNetSellingRate() / ref.getNetSellingRate()) : 0d;
                case KEY_OPERATING_INCOME_YOY:
                    return (bean.getOperatingIncomeYoy() != null && ref.getOperatingIncomeYoy() != null) ? Math.abs(bean.getOperatingIncomeYoy() / ref.getOperatingIncomeYoy()) : 0d;
                case KEY_NET_PROFIT_ATSOPC_YOY:
                    return (bean.getNetProfitAtsopcYoy() != null && ref.getNetProfitAtsopcYoy() != null) ? Math.abs(bean.getNetProfitAtsopcYoy() / ref.getNetProfitAtsopcYoy()) : 0d;
                case KEY_PB:
                    return (bean.getPb() != null && ref.getPb() != null) ? Math.abs(bean.getPb() / ref.getPb()) : 0d;
                case KEY_ASSET_LIAB_RATIO:
                    return (bean.getAssetLiabRatio() != null && ref.getAssetLiabRatio() != null) ? Math.abs(bean.getAssetLiabRatio() / ref.getAssetLiabRatio()) : 0d;
                case KEY_TOTAL_ASSETS:
                    return (bean.getTotalAssets() != null && ref.getTotalAssets() != null) ? Math.abs(bean.getTotalAssets() / ref.getTotalAssets()) : 0d;
                default:
                    return 0d;
            }
        } catch (ArithmeticException e) {
            return 0d;
        }
    }

    // =========================================================================
    // 排序
    // =========================================================================

    /**
     * 根据 key 对 items 进行排序并更新 compareRank（从 1 开始）。
     */
    public static void sortAndRank(List<F10IndustryCompareBean.ItemBean> items, String type) {
        // An empty list or a null key leaves the items untouched, including any compareRank values
        // they already hold.
        if (items.size() == 0) {
            return;
        }
        if (type == null) {
            return;
        }
        try {
            // The sort is in place on the caller's list, so that list must be mutable.
            // Collections.sort is stable, so items that compare equal keep their incoming order.
            // This covers two nulls, or an unknown key where every comparison is 0.
            Collections.sort(items, (o1, o2) -> compareItems(type, o1, o2));
        } catch (Exception e) {
            // A comparator failure is logged and the method carries on, so partitioning and
            // ranking still run on the list as it stands.
            LogManager.INSTANCE.error(e);
        }
        // This must run after the sort: for pettm it relies on the descending order to set the
        // order inside the non-positive group. It also replaces the list contents before ranks are
        // assigned.
        partitionByPettm(items, type);
        for (int i = 0; i < items.size(); ) {
            // The loop has no update clause. The ++i here both advances the index and yields the
            // 1-based rank, so items.get(0) gets rank 1 and the last item gets items.size().
            items.get(i).setCompareRank(++i);
        }
    }

    /** 按 pettm 升序比较。 */
    private static int comparePettm(F10IndustryCompareBean.ItemBean o1, F10IndustryCompareBean.ItemBean o2) {
        // Both pettm values are unboxed with no null check. The only caller passes members of the
        // positive group, whose pettm is known to be non-null.
        return Double.compare(o1.getPettm().doubleValue(), o2.getPettm().doubleValue());
    }

    /**
     * Comparator body for sortAndRank. Because ItemBean arguments are passed where compareMetric
     * takes DataBean, ItemBean is a DataBean subtype.
     */
    private static int compareItems(String key, F10IndustryCompareBean.ItemBean o1, F10IndustryCompareBean.ItemBean o2) {
        return compareMetric(key, o1, o2);
    }

    // =========================================================================
    // 指标值访问
    // =========================================================================

    // ── 指标 key 常量定义 ──────────────────────────────────────────────────────
    private static final String KEY_PT_CY              = "pt_cy";
    private static final String KEY_PT20               = "pt20";
    private static final String KEY_PT60               = "pt60";
    private static final String KEY_PT120              = "pt120";
    private static final String KEY_PT250              = "pt250";
    private static final String KEY_PT500              = "pt500";
    private static final String KEY_PT1250             = "pt1250";
    private static final String KEY_PT_ALL             = "pt_all";
    private static final String KEY_MARKET_CAPITAL     = "market_capital";
    /**
     * The netprofit key reads getNetProfitAtsopc in every switch; no separate net-profit getter is
     * used.
     */
    private static final String KEY_NETPROFIT          = "netprofit";
    private static final String KEY_TOTAL_REVENUE      = "total_revenue";
    private static final String KEY_AVG_ROE            = "avg_roe";
    private static final String KEY_PETTM              = "pettm";
    private static final String KEY_GROSS_SELLING_RATE = "gross_selling_rate";
    private static final String KEY_NET_SELLING_RATE   = "net_selling_rate";
    private static final String KEY_OPERATING_INCOME_YOY    = "operating_income_yoy";
    private static final String KEY_NET_PROFIT_ATSOPC_YOY   = "net_profit_atsopc_yoy";
    private static final String KEY_PB                 = "pb";
    private static final String KEY_ASSET_LIAB_RATIO   = "asset_liab_ratio";
    private static final String KEY_TOTAL_ASSETS       = "totalassets";

    /**
     * 根据指标 key 获取节点的指标值。
     *
     * @param key  指标 key
     * @param bean 节点 Bean
     * @return 指标值（可能为 null），key 未知时返回 0
     */
    public static Double getMetricValue(String key, F10IndustryCompareBean.DataBean bean) {
        // Returns null when the bean lacks the value. An unrecognised key returns 0 instead, which
        // pickReferenceBean treats like a zero value. A null key throws from the String switch.
        switch (key) {
            case KEY_PT_CY:              return bean.getPtCy();
            case KEY_PT20:               return bean.getPt20();
            case KEY_PT60:               return bean.getPt60();
            case KEY_PT120:              return bean.getPt120();
            case KEY_PT250:              return bean.getPt250();
            case KEY_PT500:              return bean.getPt500();
            case KEY_PT1250:             return bean.getPt1250();
            case KEY_PT_ALL:             return bean.getPtAll();
            case KEY_MARKET_CAPITAL:     return bean.getMarketCapital();
            case KEY_NETPROFIT:          return bean.getNetProfitAtsopc();
            case KEY_TOTAL_REVENUE:      return bean.getTotalRevenue();
            case KEY_AVG_ROE:            return bean.getAvgRoe();
            case KEY_PETTM:              return bean.getPettm();
            case KEY_GROSS_SELLING_RATE: return bean.getGrossSellingRate();
            case KEY_NET_SELLING_RATE:   return bean.getNetSellingRate();
            case KEY_OPERATING_INCOME_YOY:    return bean.getOperatingIncomeYoy();
            case KEY_NET_PROFIT_ATSOPC_YOY:   return bean.getNetProfitAtsopcYoy();
            case KEY_PB:                 return bean.getPb();
            case KEY_ASSET_LIAB_RATIO:   return bean.getAssetLiabRatio();
            case KEY_TOTAL_ASSETS:       return bean.getTotalAssets();
            default:                     return 0D;
        }
    }

    /**
     * 根据 label 文本映射对应的 key。
     *
     * @param label 指标 label
     * @return 对应的 key 字符串，未找到返回空字符串
     */
    public static String labelToKey(String label) {
        // Both 阶段涨幅 and 今年以来 map to pt_cy. An unmatched label gives a key that matches no case
        // elsewhere, so the other methods fall to their defaults: 0 from getMetricValue, "--" from
        // formatMetricValue, 0 item ratios, and an unchanged sort order.
        switch (label) {
            case "阶段涨幅":
            case "今年以来": return KEY_PT_CY;
            case "近1月":  return KEY_PT20;
            case "近3月":  return KEY_PT60;
            case "近6月":  return KEY_PT120;
            case "近1年":  return KEY_PT250;
            case "近2年":  return KEY_PT500;
            case "近5年":  return KEY_PT1250;
            case "上市以来": return KEY_PT_ALL;
            case "净利润":  return KEY_NETPROFIT;
            case "营业收入": return KEY_TOTAL_REVENUE;
            case "总市值":  return KEY_MARKET_CAPITAL;
            case "市盈率":  return KEY_PETTM;
            case "净资产收益率": return KEY_AVG_ROE;
            case "毛利率":  return KEY_GROSS_SELLING_RATE;
            case "净利率":  return KEY_NET_SELLING_RATE;
            case "营收同比": return KEY_OPERATING_INCOME_YOY;
            case "净利润同比": return KEY_NET_PROFIT_ATSOPC_YOY;
            case "市净率":  return KEY_PB;
            case "负债率":  return KEY_ASSET_LIAB_RATIO;
            case "总资产":  return KEY_TOTAL_ASSETS;
            default:     return "";
        }
    }

    /**
     * 格式化指标值（百分比、金额等）。值为空或 key 未知时返回 "--"。
     *
     * @param key  指标 key
     * @param bean 节点 Bean
     */
    public static String formatMetricValue(String key, F10IndustryCompareBean.DataBean bean) {
        // Range returns and year-on-year growth are signed percents with 2 decimals. Rates and ROE
        // are plain percents with 2 decimals. Amounts, pettm and pb are in 万/亿 units.
        switch (key) {
            // Each case checks its getter for null and returns "--" before calling TextFormatter,
            // so the Nullable formatters only ever receive non-null values from here.
            case KEY_PT_CY:
                return bean.getPtCy() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getPtCy(), 2);
            case KEY_PT20:
                return bean.getPt20() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getPt20(), 2);
            case KEY_PT60:
                return bean.getPt60() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getPt60(), 2);
            case KEY_PT120:
                return bean.getPt120() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getPt120(), 2);
            case KEY_PT250:
                return bean.getPt250() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getPt250(), 2);
            case KEY_PT500:
                return bean.getPt500() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getPt500(), 2);
            case KEY_PT1250:
                return bean.getPt1250() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getPt1250(), 2);
            case KEY_PT_ALL:
                return bean.getPtAll() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getPtAll(), 2);
            case KEY_MARKET_CAPITAL:
                return bean.getMarketCapital() == null ? "--" : TextFormatter.formatLargeNumber(bean.getMarketCapital());
            case KEY_NETPROFIT:
                return bean.getNetProfitAtsopc() == null ? "--" : TextFormatter.formatLargeNumber(bean.getNetProfitAtsopc());
            case KEY_TOTAL_REVENUE:
                return bean.getTotalRevenue() == null ? "--" : TextFormatter.formatLargeNumber(bean.getTotalRevenue());
            case KEY_AVG_ROE:
                return bean.getAvgRoe() == null ? "--" : TextFormatter.formatPercentNullable(bean.getAvgRoe(), 2);
            case KEY_PETTM:
                return bean.getPettm() == null ? "--" : TextFormatter.formatLargeNumber(bean.getPettm());
            case KEY_GROSS_SELLING_RATE:
                return bean.getGrossSellingRate() == null ? "--" : TextFormatter.formatPercentNullable(bean.getGrossSellingRate(), 2);
            case KEY_NET_SELLING_RATE:
                return bean.getNetSellingRate() == null ? "--" : TextFormatter.formatPercentNullable(bean.getNetSellingRate(), 2);
            case KEY_OPERATING_INCOME_YOY:
                return bean.getOperatingIncomeYoy() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getOperatingIncomeYoy(), 2);
            case KEY_NET_PROFIT_ATSOPC_YOY:
                return bean.getNetProfitAtsopcYoy() == null ? "--" : TextFormatter.formatSignedPercentNullable(bean.getNetProfitAtsopcYoy(), 2);
            case KEY_PB:
                return bean.getPb() == null ? "--" : TextFormatter.formatLargeNumber(bean.getPb());
            case KEY_ASSET_LIAB_RATIO:
                return bean.getAssetLiabRatio() == null ? "--" : TextFormatter.formatPercentNullable(bean.getAssetLiabRatio(), 2);
            case KEY_TOTAL_ASSETS:
                return bean.getTotalAssets() == null ? "--" : TextFormatter.formatLargeNumber(bean.getTotalAssets());
            // An unknown key displays the same "--" as a missing value, so the two cases look
            // identical on screen.
            default:
                return "--";
        }
    }

    // =========================================================================
    // 内部辅助
    // =========================================================================

    /** 按指标值降序比较：值较大者排前，空值视为较小。 */
    private static int compareMetric(String key, F10IndustryCompareBean.DataBean o1, F10IndustryCompareBean.DataBean o2) {
        try {
            // diff stays 0 for keys outside the constants, so every pair compares equal and the
            // stable sort keeps the input order.
            double diff = 0;
            switch (key) {
                case KEY_PT_CY:
                    diff = safeDiff(o1.getPtCy(), o2.getPtCy());
                    break;
                case KEY_PT20:
                    diff = safeDiff(o1.getPt20(), o2.getPt20());
                    break;
                case KEY_PT60:
                    diff = safeDiff(o1.getPt60(), o2.getPt60());
                    break;
                case KEY_PT120:
                    diff = safeDiff(o1.getPt120(), o2.getPt120());
                    break;
                case KEY_PT250:
                    diff = safeDiff(o1.getPt250(), o2.getPt250());
                    break;
                case KEY_PT500:
                    diff = safeDiff(o1.getPt500(), o2.getPt500());
                    break;
                case KEY_PT1250:
                    diff = safeDiff(o1.getPt1250(), o2.getPt1250());
                    break;
                case KEY_PT_ALL:
                    diff = safeDiff(o1.getPtAll(), o2.getPtAll());
                    break;
                case KEY_NETPROFIT:
                    diff = safeDiff(o1.getNetProfitAtsopc(), o2.getNetProfitAtsopc());
                    break;
                case KEY_TOTAL_REVENUE:
                    diff = safeDiff(o1.getTotalRevenue(), o2.getTotalRevenue());
                    break;
                case KEY_MARKET_CAPITAL:
                    diff = safeDiff(o1.getMarketCapital(), o2.getMarketCapital());
                    break;
                case KEY_PETTM:
                    diff = safeDiff(o1.getPettm(), o2.getPettm());
                    break;
                case KEY_AVG_ROE:
                    diff = safeDiff(o1.getAvgRoe(), o2.getAvgRoe());
                    break;
                case KEY_GROSS_SELLING_RATE:
                    diff = safeDiff(o1.getGrossSellingRate(), o2.getGrossSellingRate());
                    break;
                case KEY_NET_SELLING_RATE:
                    diff = safeDiff(o1.getNetSellingRate(), o2.getNetSellingRate());
                    break;
                case KEY_OPERATING_INCOME_YOY:
                    diff = safeDiff(o1.getOperatingIncomeYoy(), o2.getOperatingIncomeYoy());
                    break;
                case KEY_NET_PROFIT_ATSOPC_YOY:
                    diff = safeDiff(o1.getNetProfitAtsopcYoy(), o2.getNetProfitAtsopcYoy());
                    break;
                case KEY_PB:
                    diff = safeDiff(o1.getPb(), o2.getPb());
                    break;
                case KEY_ASSET_LIAB_RATIO:
                    diff = safeDiff(o1.getAssetLiabRatio(), o2.getAssetLiabRatio());
                    break;
                case KEY_TOTAL_ASSETS:
                    diff = safeDiff(o1.getTotalAssets(), o2.getTotalAssets());
                    break;
                default:
                    break;
            }
            // Only the sign of diff is used, reversed to give descending order. For o1=10 and
            // o2=4, diff is 6 and the result is -1, so o1 sorts first. Fractional differences such
            // as 0.4 still order the pair.
            if (diff > 0) return -1;
            if (diff < 0) return 1;
            return 0;
        } catch (Exception e) {
            // Any exception is logged and the pair is treated as equal, so the sort can go on.
            LogManager.INSTANCE.error(e);
            return 0;
        }
    }

    /**
     * Nulls rank below any number: (null, 3) gives -1 and (3, null) gives 1, which compareMetric
     * turns into nulls-last ordering. Two nulls give 0, and equal values return 0 through
     * Double.equals before any subtraction.
     */
    private static double safeDiff(Double a, Double b) {
        if (a == null && b == null) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return a.equals(b) ? 0 : a - b;
    }

    /**
     * 当排序指标为 pettm 时，对 items 进行分区重排：
     * <ol>
     *   <li><b>正值</b>：按 pettm 升序排在最前</li>
     *   <li><b>非正值</b>：保持原有顺序排在其后</li>
     *   <li><b>缺失值</b>：pettm 为空的排在最后</li>
     * </ol>
     */
    private static void partitionByPettm(List<F10IndustryCompareBean.ItemBean> items, String key) {
        // Only the pettm key is regrouped. Every other key keeps the plain descending order from
        // the sort.
        if (!TextUtils.equals(key, KEY_PETTM) || items == null || items.size() <= 0) {
            return;
        }

        // 按 pettm 值分区
        List<F10IndustryCompareBean.ItemBean> positiveItems = new ArrayList<>();
        List<F10IndustryCompareBean.ItemBean> negativeItems = new ArrayList<>();
        List<F10IndustryCompareBean.ItemBean> naItems = new ArrayList<>();

        // A single pass keeps each group in its current, descending, order, and zero counts as
        // non-positive. Example: after the sort, 30, 12, 0, -5, null split into positive [30, 12],
        // non-positive [0, -5] and missing [null].
        for (F10IndustryCompareBean.ItemBean item : items) {
            if (item.getPettm() != null && item.getPettm() > 0) {
                positiveItems.add(item);
            } else if (item.getPettm() != null && item.getPettm() <= 0) {
                negativeItems.add(item);
            } else {
                naItems.add(item);
            }
        }

        // 仅正值区间按 pettm 升序排列
        if (positiveItems.size() > 0) {
            // Only the positive group is re-sorted, ascending, so [30, 12] becomes [12, 30].
            // Continuing the example, the final order is 12, 30, 0, -5, null.
            Collections.sort(positiveItems, (o1, o2) -> comparePettm(o1, o2));
        }

        // 先正值，再非正值，最后缺失值
        List<F10IndustryCompareBean.ItemBean> reordered = new ArrayList<>();
        reordered.addAll(positiveItems);
        reordered.addAll(negativeItems);
        reordered.addAll(naItems);

        // 将重排后的结果写回 items 列表
        items.clear();
        // items is cleared and refilled rather than replaced, so the caller's own list object
        // carries the new order. Because reordered is a separate list, clearing items does not
        // lose any elements.
        items.addAll(reordered);
    }

    /**
     * 判断是否为涨幅类指标（阶段涨幅、近1月~近5年、上市以来）或同比增速指标。
     *
     * @param key 指标 key
     * @return true 表示为涨幅类或同比增速指标
     */
    public static boolean isTrendMetric(String key) {
        // A superset of isPtMetric: the eight range-return keys plus the two year-on-year keys.
        // These are exactly the keys that formatMetricValue shows as signed percents.
        return TextUtils.equals(key, KEY_PT_CY)
                || TextUtils.equals(key, KEY_PT20)
                || TextUtils.equals(key, KEY_PT60)
                || TextUtils.equals(key, KEY_PT120)
                || TextUtils.equals(key, KEY_PT250)
                || TextUtils.equals(key, KEY_PT500)
                || TextUtils.equals(key, KEY_PT1250)
                || TextUtils.equals(key, KEY_PT_ALL)
                || TextUtils.equals(key, KEY_OPERATING_INCOME_YOY)
                || TextUtils.equals(key, KEY_NET_PROFIT_ATSOPC_YOY);
    }

    /**
     * 判断是否为区间涨幅指标（阶段涨幅、近1月~近5年、上市以来）。
     *
     * @param key 指标 key
     * @return true 表示为区间涨幅类指标
     */
    public static boolean isPtMetric(String key) {
        // TextUtils.equals accepts a null key, in which case this simply returns false.
        return TextUtils.equals(key, KEY_PT_CY)
                || TextUtils.equals(key, KEY_PT20)
                || TextUtils.equals(key, KEY_PT60)
                || TextUtils.equals(key, KEY_PT120)
                || TextUtils.equals(key, KEY_PT250)
                || TextUtils.equals(key, KEY_PT500)
                || TextUtils.equals(key, KEY_PT1250)
                || TextUtils.equals(key, KEY_PT_ALL);
    }

}
