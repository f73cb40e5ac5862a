/*
 * Computes the vertical value ranges for the chart's price and indicator panes from lists of
 * time-sharing points or k-line bars. Each range method folds values into a running max and min,
 * mostly through fieldRange, then passes the pair through normalizeBounds or normalizeMaxBounds,
 * which turn a bound still at its starting sentinel into 0. Most methods start max at
 * Double.MIN_VALUE; the ones that finish with normalizeMaxBounds start it at -Double.MAX_VALUE, so
 * any finite value, negative ones included, can raise it. priceBoundsWithLists also makes the
 * price range symmetric around the previous close when comparison lists are given.
 */
package com.sollenex.android.stockchart.util;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.List;

public class ChartRangeCalculator {

    /**
     * Null amounts are skipped; an empty list or one with only null amounts returns [0, 0]. Every
     * result here is [max, min].
     */
    public static double[] amountRange(List<TimeSharing> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (TimeSharing ts : data) {
            if (ts.amount == null) continue;
            if (ts.amount > max) max = ts.amount;
            if (ts.amount < min) min = ts.amount;
        }
        return normalizeBounds(max, min);
    }

    /**
     * Compares volume.longValue(), so each volume counts as a whole number.
     */
    public static double[] volumeRange(List<TimeSharing> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (TimeSharing ts : data) {
            if (ts.volume == null) continue;
            if (ts.volume.longValue() > max) max = ts.volume.longValue();
            if (ts.volume.longValue() < min) min = ts.volume.longValue();
        }
        return normalizeBounds(max, min);
    }

    /**
     * Same rule as volumeRange applied to buy volumes; sellVolumeRange repeats it for sell
     * volumes.
     */
    public static double[] buyVolumeRange(List<TimeSharing> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (TimeSharing ts : data) {
            if (ts.buyVolume == null) continue;
            if (ts.buyVolume.longValue() > max) max = ts.buyVolume.longValue();
            if (ts.buyVolume.longValue() < min) min = ts.buyVolume.longValue();
        }
        return normalizeBounds(max, min);
    }

    public static double[] sellVolumeRange(List<TimeSharing> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (TimeSharing ts : data) {
            if (ts.sellVolume == null) continue;
            if (ts.sellVolume.longValue() > max) max = ts.sellVolume.longValue();
            if (ts.sellVolume.longValue() < min) min = ts.sellVolume.longValue();
        }
        return normalizeBounds(max, min);
    }

    /**
     * Each non-null macd block contributes all non-null entries of its field array; the running
     * bounds go into fieldRange and are read back after each point.
     */
    public static double[] macdRange(List<TimeSharing> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (TimeSharing ts : data) {
            if (ts.macd == null) continue;
            double[] bounds = fieldRange(ts.macd.macdFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] kdjRange(List<TimeSharing> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (TimeSharing ts : data) {
            if (ts.kdj == null) continue;
            double[] bounds = fieldRange(ts.kdj.kdjFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] qrRange(List<TimeSharing> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (TimeSharing ts : data) {
            if (ts.ratio == null) continue;
            double[] bounds = fieldRange(ts.ratio.qrFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] volumeCompareRange(List<TimeSharing> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (TimeSharing ts : data) {
            if (ts.volumeCompare == null) continue;
            double[] bounds = fieldRange(ts.volumeCompare.fields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] capitalRange(List<TimeSharing> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (TimeSharing ts : data) {
            if (ts.capital == null) continue;
            double[] bounds = fieldRange(ts.capital.fields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    /**
     * Passes no comparison lists, so slots 0 and 1 hold the plain extremes and slots 2 and 3 are
     * 0.
     */
    public static float[] priceBounds(List<TimeSharing> data, int kind,
            double lastClose, ChartStock realtime, int padding) {
        return priceBoundsWithLists(data, null, kind, lastClose, realtime, padding);
    }

    /**
     * Returns four floats: the main pane's max and min, then the same percentage band expressed
     * against the first comparison list's previous close.
     */
    public static float[] priceBoundsWithLists(List<TimeSharing> data,
            List<TimeSharingList> allLists, int kind,
            double lastClose, ChartStock realtime, int padding) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        // A null current price is skipped, but the average price of the same point may still
        // count.
        for (TimeSharing ts : data) {
            if (ts.current != null) {
                if (ts.current > max) max = ts.current;
                if (ts.current < min) min = ts.current;
            }
            // Average price counts toward the range except for minute kinds.
            if (!ChartUtils.isMinuteKind(kind) && ts.avgPrice != null) {
                if (ts.avgPrice > max) max = ts.avgPrice;
                if (ts.avgPrice < min) min = ts.avgPrice;
            }
        }
        // For day, week and month kinds the previous close is included so it lies inside the
        // range.
        if (ChartUtils.isDayKind(kind) || ChartUtils.isWeekKind(kind)
                || ChartUtils.isMonthKind(kind)) {
            if (lastClose > max) max = lastClose;
            if (lastClose < min) min = lastClose;
        }
        // A zero high or low in the realtime quote is ignored instead of pulling the bound to 0.
        if (realtime != null) {
            if (realtime.getHigh() != 0 && realtime.getHigh() > max) {
                max = realtime.getHigh();
            }
            if (realtime.getLow() != 0 && realtime.getLow() < min) {
                min = realtime.getLow();
            }
        }

        // Largest distance of either bound from lastClose, with an untouched sentinel counting as
        // 0; for lastClose 10, max 10.8 and min 9.5 this is max(0.5, 0.8) = 0.8, so percentMax is
        // 0.08.
        double max1 = Math.max(min == Double.MAX_VALUE ? 0D : Math.abs(min - lastClose),
                max == Double.MIN_VALUE ? 0D : Math.abs(max - lastClose));
        double percentMax = max1 / lastClose;
        // Catches a NaN or negative ratio, such as lastClose 0 with no data giving 0/0, and treats
        // it as no movement.
        if (!(percentMax > 0D)) {
            percentMax = 0D;
        }

        // The shared pair stays at 0 and Double.MIN_VALUE, which normalizeBounds turns into [0,
        // 0], unless the comparison block below sets it.
        double sharedMax = 0D;
        double sharedMin = Double.MIN_VALUE;
        double sharedMinFinal = sharedMin;
        // The widest move of any comparison list, measured against that list's own previous close,
        // replaces percentMax when larger; a list whose items have no non-null current leaves
        // sharedDataMin at its sentinel and is skipped.
        if (allLists != null && allLists.size() > 0) {
            double primaryLastClose = allLists.get(0).lastClose;
            for (TimeSharingList tsl : allLists) {
                List<TimeSharing> items = tsl.totalItems;
                if (items != null && items.size() > 0) {
                    double sharedDataMax = Double.MIN_VALUE;
                    double sharedDataMin = Double.MAX_VALUE;
                    for (TimeSharing ts : items) {
                        if (ts.current != null) {
                            if (ts.current > sharedDataMax) sharedDataMax = ts.current;
                            if (ts.current < sharedDataMin) sharedDataMin = ts.current;
                        }
                    }
                    double subPercent = Math.max(
                            Math.abs(sharedDataMin - tsl.lastClose),
                            Math.abs(sharedDataMax - tsl.lastClose)) / tsl.lastClose;
                    if (sharedDataMin != Double.MAX_VALUE && subPercent > percentMax) {
                        percentMax = subPercent;
                    }
                }
            }

            // Makes the main range symmetric around lastClose: with lastClose 10 and percentMax
            // 0.1, main bounds become 11 and 9; if the first list's previous close is 5, the
            // shared bounds are 5.5 and 4.5. When percentMax is 0 the main bounds keep their raw
            // extremes.
            if (percentMax != 0D) {
                sharedMax = percentMax + 1;
                max = sharedMax * lastClose;
                sharedMin = 1 - percentMax;
                min = sharedMin * lastClose;
                sharedMax = sharedMax * primaryLastClose;
                sharedMinFinal = sharedMin * primaryLastClose;
            }
        }

        double[] mainBounds = normalizeBounds(max, min);
        double[] sharedBounds = normalizeBounds(sharedMax, sharedMinFinal);
        return new float[]{(float) mainBounds[0], (float) mainBounds[1],
                (float) sharedBounds[0], (float) sharedBounds[1]};
    }

    /**
     * Every bar's k-line fields always count; "MA" adds the moving-average fields and "BOLL" the
     * band fields, while any other name, null included, adds nothing more.
     */
    public static double[] indicatorRange(List<KlineData> list, String indicatorName) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.klineFields(), max, min);
            max = bounds[0];
            min = bounds[1];
            if ("MA".equals(indicatorName)) {
                bounds = fieldRange(kd.maFields(), max, min);
                max = bounds[0];
                min = bounds[1];
            } else if ("BOLL".equals(indicatorName)) {
                bounds = fieldRange(kd.bollFields(), max, min);
                max = bounds[0];
                min = bounds[1];
            }
        }
        return normalizeBounds(max, min);
    }

    /**
     * Wraps the single close in an array so fieldRange's null check applies to it.
     */
    public static double[] closeRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(new Double[]{kd.close}, max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] mavolRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.mavolFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] maAmountRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.maAmountFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] macdKlineRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.macdFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] kdjKlineRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.kdjFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] rsiRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.rsiFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] wrRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.wrFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] biasRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.biasFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] cciRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.cciFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] psyRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.psyFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    public static double[] zhuliRange(List<KlineData> list) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.zhuliFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeBounds(max, min);
    }

    /**
     * Starting max at -Double.MAX_VALUE lets an all-negative series report its largest negative
     * value as max; an empty list gives [0, 0].
     */
    public static double[] peRange(List<KlineData> list) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.peFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeMaxBounds(max, min);
    }

    public static double[] pbRange(List<KlineData> list) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.pbFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeMaxBounds(max, min);
    }

    public static double[] psRange(List<KlineData> list) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.psFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeMaxBounds(max, min);
    }

    public static double[] pcfRange(List<KlineData> list) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.pcfFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeMaxBounds(max, min);
    }

    /**
     * Indexed loop with the same folding as the others, so an empty list also gives [0, 0].
     */
    public static double[] marketCapitalRange(List<KlineData> list) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            KlineData kd = list.get(i);
            double[] bounds = fieldRange(kd.marketCapitalFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeMaxBounds(max, min);
    }

    public static double[] holdRatioCnRange(List<KlineData> list) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.holdRatioCnFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeMaxBounds(max, min);
    }

    public static double[] holdRatioHkRange(List<KlineData> list) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.holdRatioHkFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeMaxBounds(max, min);
    }

    public static double[] balanceRange(List<KlineData> list) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData kd : list) {
            double[] bounds = fieldRange(kd.balanceFields(), max, min);
            max = bounds[0];
            min = bounds[1];
        }
        return normalizeMaxBounds(max, min);
    }

    /**
     * Iterate a field array and update max/min, return [max, min].
     */
    public static double[] fieldRange(Double[] fields, double max, double min) {
        for (Double v : fields) {
            if (v == null) continue;
            if (v > max) max = v;
            if (v < min) min = v;
        }
        return new double[]{max, min};
    }

    /**
     * Normalize bounds: replace Double.MIN_VALUE with 0, Double.MAX_VALUE with 0.
     */
    public static double[] normalizeBounds(double max, double min) {
        // Either sentinel in either slot becomes 0, so a real bound exactly equal to
        // Double.MIN_VALUE or Double.MAX_VALUE is also reported as 0.
        return new double[]{
                (max == Double.MIN_VALUE || max == Double.MAX_VALUE) ? 0 : max,
                (min == Double.MAX_VALUE || min == Double.MIN_VALUE) ? 0 : min
        };
    }

    /**
     * Normalize bounds for ranges that start with -Double.MAX_VALUE as max sentinel.
     */
    private static double[] normalizeMaxBounds(double max, double min) {
        // Checks only the two sentinels these ranges start with; a max equal to Double.MIN_VALUE
        // is kept.
        return new double[]{
                (max == -Double.MAX_VALUE) ? 0 : max,
                (min == Double.MAX_VALUE) ? 0 : min
        };
    }
}
