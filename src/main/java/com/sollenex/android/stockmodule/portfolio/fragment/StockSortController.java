/*
 * Keeps the sort state of a quote list and reorders lists of StockQuote by a chosen column. The
 * constructor and refreshColumns build the visible column names from the list type and, for type
 * 1, from the labels held by StockSettingStore. toggleSort cycles sortColumn and sortDirection,
 * broadcasts them as a sticky SortChangeEvent on EventBus, then reports a TrackEvent. A caller
 * passes a column and direction to sortQuotes, which picks a comparator by column name; each
 * comparator multiplies Double.compare by the direction, so -1 sorts high to low and 1 low to
 * high. Most comparators push unusable values (zero, null, "--" or a blocking status) to the end
 * whichever direction is chosen.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;
import com.sollenex.util.StockUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StockSortController {

    /**
     * Selects the column set, the tracking ids in toggleSort and the branch taken in
     * compareChangePercent; 1, 2 and 3 each get three fixed columns, and any other value leaves
     * columns empty.
     */
    private int listType;
    /**
     * Only passed on to convertCurrency when the market cap column is sorted precisely.
     */
    private Context context;
    /**
     * When true, type 1 lists show the selected labels even outside gesture mode,
     * notifyGroupSelected does nothing, and the value travels in the flag field of the sort event.
     */
    private boolean showAll;

    /**
     * getColumns hands out this same instance, and refreshColumns clears and refills it in place,
     * so a caller holding the reference sees each rebuild.
     */
    private ArrayList<String> columns = new ArrayList<>();

    /**
     * toggleSort only stores -1 (descending, since comparators multiply by it), 1 (ascending) or 0
     * (unsorted); setSelection may write any value.
     */
    public int sortDirection = 0;
    /**
     * The empty string means no column is sorted; toggleSort and refreshColumns reset it together
     * with sortDirection.
     */
    public String sortColumn = "";

    /**
     * refreshColumns(true) fills the columns and starts with no sort selected.
     */
    public StockSortController(Context context, int listType, boolean showAll) {
        this.showAll = showAll;
        this.listType = listType;
        this.context = context;

        refreshColumns(true);
    }

    /**
     * Tapping the sorted column again moves -1 to 1, and 1 to no sort (column "" and direction 0);
     * a direction of 0 on the same name goes to -1. A different column always starts at -1. For
     * example, tapping "最新价" three times from no sort gives -1, then 1, then clears the sort.
     */
    public void toggleSort(String name) {
        if (TextUtils.equals(name, sortColumn)) {
            if (sortDirection == -1) {
                sortDirection = 1;
            } else if (sortDirection == 1) {
                sortColumn = "";
                sortDirection = 0;
            } else if (sortDirection == 0) {
                sortDirection = -1;
            }
        } else {
            sortColumn = name;
            sortDirection = -1;
        }

        // Posted after the state change so the event carries the new column and direction; the
        // tapped name goes in as text even when the sort was just cleared.
        notifySortChanged(name);

        flipDirection(sortDirection);

        // 以下为埋点

        TrackEvent event;
        // The id pair is picked by list type, with every type other than 1 and 2 sharing the last
        // pair; the tapped name is attached as the "name" property.
        if (listType == 1) {
            event = new TrackEvent(1200, 34);
        } else if (listType == 2) {
            event = new TrackEvent(3500, 7);
        } else {
            event = new TrackEvent(1400, 13);
        }
        event.addProperty("name", name);

        EventFacade.report(event);
    }

    /**
     * A sticky post keeps the latest event on the bus, so a subscriber that registers later still
     * receives the current sort. The five-argument constructor sets kind 2 and maps listType to
     * code, sortColumn to key, sortDirection to count and showAll to flag.
     */
    public void notifySortChanged(String text) {
        EventBus.getDefault().postSticky(new SortChangeEvent(listType, sortColumn, sortDirection, text, showAll));
    }

    /**
     * Returns the live list rather than a copy; changes made through it affect renameColumn and
     * containsColumn.
     */
    public ArrayList<String> getColumns() {
        return columns;
    }

    /**
     * Rebuilds the column names for the list type. With isAll true the sort is dropped first; with
     * false a type 1 sort survives unless its column has left the selected labels.
     */
    public void refreshColumns(boolean isAll) {
        columns.clear();
        if(isAll) {
            sortColumn = "";
            sortDirection = 0;
        }
        // Type 1 always starts with the three fixed columns that isDefaultColumn recognises.
        if (listType == 1) {
            columns.add("名称");
            columns.add("最新价");
            columns.add("涨跌幅");

            // Labels are appended only in gesture mode or when showAll is set; otherwise the list
            // stays at exactly three columns, the only size renameColumn and containsColumn act
            // on.
            if (StockSettingStore.isGestureMode() || showAll) {
                ArrayList<String> values = StockSettingStore.getSelectedLabels();
                if (values != null && values.size() > 0) {
                    columns.addAll(values);
                }
            }

            // 排序列已不在所选标签中时重置排序
            if (!isAll && !isDefaultColumn(sortColumn)) {
                // The labels are read again even when they were not appended above. A non-empty
                // label list that lacks the sorted column clears the sort; a null or empty list
                // keeps it. An empty sortColumn also reaches this point, and clearing it again
                // changes nothing.
                ArrayList<String> values = StockSettingStore.getSelectedLabels();
                if (values != null && values.size() > 0 && !values.contains(sortColumn)) {
                    sortColumn = "";
                    sortDirection = 0;
                }
            }
        }
        else if (listType == 2) {
            // Type 2 gets three fixed columns and no labels.
            columns.add("名称");
            columns.add("最新净值");
            columns.add("涨跌幅");
        }
        else if (listType == 3) {
            // Type 3 gets three fixed columns; "净值" and "日收益" are sorted by compareCurrent and
            // compareChangePercent.
            columns.add("名称");
            columns.add("净值");
            columns.add("日收益");
        }
    }

    /**
     * For a CN-market quote with a non-zero lot size the volume is divided by the lot size, e.g.
     * volume 12000 with lot size 100 gives 120; other markets and a zero lot size use the raw
     * volume, and a null quote counts as 0.
     */
    private double getVolumeValue(StockQuote quote) {
        if (quote != null && StockUtils.isCnMarket(quote.getType()) && quote.getLotSize() != 0) {
            return quote.getVolume() / quote.getLotSize();
        }

        return quote == null ? 0 : quote.getVolume();
    }

    /**
     * True for any non-zero direction, so a direction set through setSelection also counts.
     */
    public boolean isSorted() {
        return sortDirection != 0;
    }

    /**
     * Sorts the given list in place with the column and direction passed in, not the fields, so a
     * caller may sort by any selection. isPrecise matters only for "总市值". Any exception raised
     * while sorting, such as a turnover text that fails to parse, is caught and printed, and the
     * method returns normally.
     */
    public void sortQuotes(List<StockQuote> list, String column, int direction, boolean isPrecise) {
        try {
            switch (column) {
                // "净值" and "最新净值" below also route to compareCurrent.
                case "最新价":
                    compareCurrent(list, direction);
                    break;
                // Both names share one comparator, which switches on listType rather than on the
                // column.
                case "涨跌幅":
                case "日收益":
                    compareChangePercent(list, direction);
                    break;
                case "涨跌额":
                    compareChange(list, direction);
                    break;
                case "成交量":
                    compareVolume(list, direction);
                    break;
                case "成交额":
                    compareAmount(list, direction);
                    break;
                case "换手率":
                    compareTurnoverRate(list, direction);
                    break;
                case "振幅":
                    compareAmplitude(list, direction);
                    break;
                case "总市值":
                    compareMarketCap(list, isPrecise, direction);
                    break;
                case "流通市值":
                    compareFloatMarketCap(list, direction);
                    break;
                case "年初至今":
                    comparePtCy(list, direction);
                    break;
                case "量比":
                    compareVolumeRatio(list, direction);
                    break;
                case "市盈(TTM)":
                    comparePeTtm(list, direction);
                    break;
                case "市净率":
                    comparePb(list, direction);
                    break;
                case "股息率":
                    compareDividendYield(list, direction);
                    break;
                case "关注数":
                    compareFollowers(list, direction);
                    break;
                case "市现(TTM)":
                    comparePcf(list, direction);
                    break;
                case "市销(TTM)":
                    comparePs(list, direction);
                    break;
                case "市盈(动)":
                    comparePeForecast(list, direction);
                    break;
                case "资金净流入":
                    compareCapitalNetInflows(list, direction);
                    break;
                case "主力净流入":
                    compareMainNetInflows(list, direction);
                    break;
                case "总股本":
                    compareTotalShares(list, direction);
                    break;
                case "流通股本":
                    compareFloatShares(list, direction);
                    break;
                case "净值":
                    compareCurrent(list, direction);
                    break;
                case "净利增速":
                    compareNetProfitCagr(list, direction);
                    break;
                case "营收增速":
                    compareIncomeCagr(list, direction);
                    break;
                case "ROE(TTM)":
                    compareRoeTtm(list, direction);
                    break;
                case "最新净值":
                    compareCurrent(list, direction);
                    break;
                case "涨速":
                    compareAccer(list, direction);
                    break;
                case "10日涨幅":
                    comparePt10(list, direction);
                    break;
                case "20日涨幅":
                    comparePt20(list, direction);
                    break;
                case "60日涨幅":
                    comparePt60(list, direction);
                    break;
                case "120日涨幅":
                    comparePt120(list, direction);
                    break;
                case "250日涨幅":
                    comparePt250(list, direction);
                    break;

                case "5日涨幅":
                    comparePt5(list, direction);
                    break;
                // Every unmatched name, including "名称" and the empty string, orders by filterIndex
                // ascending; the direction is ignored here.
                default:
                    Collections.sort(list, (s1, s2) -> {
                        return compareFilterIndex(s1, s2);
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders by latest price, but status wins first: unlisted quotes go last, then suspended, then
     * delisted, whatever the direction. For example, with s1 suspended and s2 unlisted, the s1
     * check fails and the s2 unlisted check returns -1, so the suspended quote comes before the
     * unlisted one. Two quotes with the same blocking status compare as 0.
     */
    private void compareCurrent(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s1.getStatus() == StockStatus.UNLISTED.value()) {
                return s2 != null && s2.getStatus() == StockStatus.UNLISTED.value() ? 0 : 1;
            }

            if (s2 != null && s2.getStatus() == StockStatus.UNLISTED.value()) {
                return -1;
            }

            if (s1 != null && s1.getStatus() == StockStatus.SUSPEND.value()) {
                return s2 != null && s2.getStatus() == StockStatus.SUSPEND.value() ? 0 : 1;
            }

            if (s2 != null && s2.getStatus() == StockStatus.SUSPEND.value()) {
                return -1;
            }

            if (s1 != null && s1.getStatus() == StockStatus.DELIST.value()) {
                return s2 != null && s2.getStatus() == StockStatus.DELIST.value() ? 0 : 1;
            }

            if (s2 != null && s2.getStatus() == StockStatus.DELIST.value()) {
                return -1;
            }

            // Two zero prices count as equal; otherwise a null quote counts as 0. With prices 10
            // and 12 and direction -1, Double.compare gives -1 and the product is 1, so 12 is
            // placed before 10.
            if (s1 != null && s2 != null && s1.getCurrent() == 0 && s2.getCurrent() == 0) {
                return 0;
            } else {
                return Double.compare(s1 != null ? s1.getCurrent() : 0, s2 != null ? s2.getCurrent() : 0) * direction;
            }
        });
    }

    /**
     * List types 1 and 2 compare the day's percent change; every other list type compares the cube
     * daily gain. Both branches keep unusable entries at the end regardless of direction.
     */
    private void compareChangePercent(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            // 自选股
            if (listType == 1 || listType == 2) {

                // Same status precedence as compareCurrent: unlisted, then suspended, then
                // delisted entries are moved to the end.
                if (s1 != null && s1.getStatus() == StockStatus.UNLISTED.value()) {
                    return s2 != null && s2.getStatus() == StockStatus.UNLISTED.value() ? 0 : 1;
                }

                if (s2 != null && s2.getStatus() == StockStatus.UNLISTED.value()) {
                    return -1;
                }

                if (s1 != null && s1.getStatus() == StockStatus.SUSPEND.value()) {
                    return s2 != null && s2.getStatus() == StockStatus.SUSPEND.value() ? 0 : 1;
                }

                if (s2 != null && s2.getStatus() == StockStatus.SUSPEND.value()) {
                    return -1;
                }

                if (s1 != null && s1.getStatus() == StockStatus.DELIST.value()) {
                    return s2 != null && s2.getStatus() == StockStatus.DELIST.value() ? 0 : 1;
                }

                if (s2 != null && s2.getStatus() == StockStatus.DELIST.value()) {
                    return -1;
                }

                // Two zero percentages count as equal; otherwise a null quote counts as 0 and the
                // result follows the direction.
                if (s1 != null && s2 != null && s1.getPercent() == 0 && s2.getPercent() == 0) {
                    return 0;
                } else {
                    return Double.compare(s1 != null ? s1.getPercent() : 0, s2 != null ? s2.getPercent() : 0) * direction;
                }
            }
            // 组合
            else {

                // A quote whose cube close date is set and is not the epoch (new Date(0)) goes
                // last; two such quotes compare as 0.
                if (s1 != null && !(s1.getCubeClosedAt() == null) && !s1.getCubeClosedAt().equals(new Date(0))) {
                    return s2 != null && !(s2.getCubeClosedAt() == null) && !s2.getCubeClosedAt().equals(new Date(0)) ? 0 : 1;
                }

                if (s2 != null && !(s2.getCubeClosedAt() == null) && !s2.getCubeClosedAt().equals(new Date(0))) {
                    return -1;
                }

                // Among quotes still open, daily gains are compared with the direction, two zero
                // gains being equal.
                if (s1 != null && s2 != null && s1.getCubeDailyGain() == 0 && s2.getCubeDailyGain() == 0) {
                    return 0;
                } else {
                    return Double.compare(s1 != null ? s1.getCubeDailyGain() : 0, s2 != null ? s2.getCubeDailyGain() : 0) * direction;
                }
            }
        });
    }

    /**
     * Zero changes are not pushed to the end: they sort as ordinary numbers, and only two zeros
     * compare as equal. A null quote counts as 0.
     */
    private void compareChange(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s2 != null && s1.getChange() == 0 && s2.getChange() == 0) {
                return 0;
            } else {
                return Double.compare(s1 != null ? s1.getChange() : 0, s2 != null ? s2.getChange() : 0) * direction;
            }
        });
    }

    /**
     * The zero test uses the raw volume, while the order uses getVolumeValue, so CN volumes are
     * compared in lots.
     */
    private void compareVolume(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getVolume() == 0 && s2.getVolume() == 0) {
                return 0;
            } else {
                return Double.compare(s1 != null ? getVolumeValue(s1) : 0, s2 != null ? getVolumeValue(s2) : 0) * direction;
            }
        });
    }

    /**
     * Like compareChange, a zero amount sorts as a number rather than being moved to the end.
     */
    private void compareAmount(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s2 != null && s1.getAmount() == 0 && s2.getAmount() == 0) {
                return 0;
            } else {
                return Double.compare(s1 != null ? s1.getAmount() : 0, s2 != null ? s2.getAmount() : 0) * direction;
            }
        });
    }

    /**
     * A null or "--" turnover rate goes last whichever way the list is sorted; two such entries
     * compare as 0.
     */
    private void compareTurnoverRate(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            // 这里按照字符串进行过处理

            if (s1 != null && s1.getTurnoverRate() == null | TextUtils.equals(s1.getTurnoverRate(), "--")) {
                return s2 != null && s2.getTurnoverRate() == null | TextUtils.equals(s2.getTurnoverRate(), "--") ? 0 : 1;
            }

            if (s2 != null && s2.getTurnoverRate() == null | TextUtils.equals(s2.getTurnoverRate(), "--")) {
                return -1;
            }

            // The text before the first "%" is parsed, so "3.25%" compares as 3.25; text that is
            // not a number throws a NumberFormatException, which sortQuotes catches.
            return Double.compare(s1 != null ? Double.valueOf(s1.getTurnoverRate().split("%")[0]) : 0, s2 != null ? Double.valueOf(s2.getTurnoverRate().split("%")[0]) : 0) * direction;
        });
    }

    /**
     * Two zero amplitudes compare as equal, a zero on either side goes last regardless of
     * direction, and the rest follow the direction. A null quote is not moved to the end; it
     * compares as 0 against a non-zero value.
     */
    private void compareAmplitude(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getAmplitude() == 0 && s2.getAmplitude() == 0) {
                return 0;
            }
            if (s1 != null && s1.getAmplitude() == 0) {
                return 1;
            }
            if (s2 != null && s2.getAmplitude() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getAmplitude() : 0, s2 != null ? s2.getAmplitude() : 0) * direction;
            }
        });
    }

    /**
     * With isPrecise each market cap is converted by convertCurrency before comparing, so quotes
     * from different markets share one currency. For example, with currency type 1 and an
     * exchange_USDCNY rate of 7, a US cap of 100 and a CN cap of 700 compare as equal. Zero caps
     * sort as numbers here.
     */
    private void compareMarketCap(List<StockQuote> list, boolean isPrecise, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getMarketCapital() == 0 && s2.getMarketCapital() == 0) {
                return 0;
            } else {
                if (isPrecise) {
                    return Double.compare(s1 != null ? convertCurrency(context ,s1.getMarketCapital(),s1.type) : 0, s2 != null ? convertCurrency(context,s2.getMarketCapital(),s2.type) : 0) * direction;
                } else {
                    return Double.compare(s1 != null ? s1.getMarketCapital() : 0, s2 != null ? s2.getMarketCapital() : 0) * direction;
                }
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to the float market cap.
     */
    private void compareFloatMarketCap(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s2 != null && s1.getFloatMarketCapital() == 0 && s2.getFloatMarketCapital() == 0) {
                return 0;
            }
            if (s1 != null && s1.getFloatMarketCapital() == 0) {
                return 1;
            }
            if (s2 != null && s2.getFloatMarketCapital() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getFloatMarketCapital() : 0, s2 != null ? s2.getFloatMarketCapital() : 0) * direction;
            }
        });
    }

    /**
     * A missing year-start value goes last; otherwise quotes compare by percentChange from that
     * value to the current price, e.g. 10 then 11 gives 10.0. A zero base yields 0 through
     * percentChange.
     */
    private void comparePtCy(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s1.getPt_cy() == null) {
                return s2 != null && s2.getPt_cy() == null ? 0 : 1;
            }
            if (s2 != null && s2.getPt_cy() == null) {
                return -1;
            }
            return Double.compare(s1 != null ? percentChange(s1.current, s1.getPt_cy()): 0, s2 != null ? percentChange(s2.current, s2.getPt_cy()): 0) * direction;
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to the volume ratio.
     */
    private void compareVolumeRatio(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getVolumeRatio() == 0 && s2.getVolumeRatio() == 0) {
                return 0;
            }
            if (s1 != null && s1.getVolumeRatio() == 0) {
                return 1;
            }
            if (s2 != null && s2.getVolumeRatio() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getVolumeRatio() : 0, s2 != null ? s2.getVolumeRatio() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude; a zero TTM value goes to the end in both
     * directions.
     */
    private void comparePeTtm(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getPeTtm() == 0 && s2.getPeTtm() == 0) {
                return 0;
            }
            if (s1 != null && s1.getPeTtm() == 0) {
                return 1;
            }
            if (s2 != null && s2.getPeTtm() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getPeTtm() : 0, s2 != null ? s2.getPeTtm() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to getPb.
     */
    private void comparePb(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getPb() == 0 && s2.getPb() == 0) {
                return 0;
            }
            if (s1 != null && s1.getPb() == 0) {
                return 1;
            }
            if (s2 != null && s2.getPb() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getPb() : 0, s2 != null ? s2.getPb() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to the dividend yield.
     */
    private void compareDividendYield(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getDividendYield() == 0 && s2.getDividendYield() == 0) {
                return 0;
            }
            if (s1 != null && s1.getDividendYield() == 0) {
                return 1;
            }
            if (s2 != null && s2.getDividendYield() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getDividendYield() : 0, s2 != null ? s2.getDividendYield() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to the follower count.
     */
    private void compareFollowers(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getFollowers() == 0 && s2.getFollowers() == 0) {
                return 0;
            }
            if (s1 != null && s1.getFollowers() == 0) {
                return 1;
            }
            if (s2 != null && s2.getFollowers() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getFollowers() : 0, s2 != null ? s2.getFollowers() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to getPeForecast.
     */
    private void comparePeForecast(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getPeForecast() == 0 && s2.getPeForecast() == 0) {
                return 0;
            }
            if (s1 != null && s1.getPeForecast() == 0) {
                return 1;
            }
            if (s2 != null && s2.getPeForecast() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getPeForecast() : 0, s2 != null ? s2.getPeForecast() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to getPs.
     */
    private void comparePs(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getPs() == 0 && s2.getPs() == 0) {
                return 0;
            }
            if (s1 != null && s1.getPs() == 0) {
                return 1;
            }
            if (s2 != null && s2.getPs() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getPs() : 0, s2 != null ? s2.getPs() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to getPcf.
     */
    private void comparePcf(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getPcf() == 0 && s2.getPcf() == 0) {
                return 0;
            }
            if (s1 != null && s1.getPcf() == 0) {
                return 1;
            }
            if (s2 != null && s2.getPcf() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getPcf() : 0, s2 != null ? s2.getPcf() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to the total shares.
     */
    private void compareTotalShares(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getTotalShares() == 0 && s2.getTotalShares() == 0) {
                return 0;
            }
            if (s1 != null && s1.getTotalShares() == 0) {
                return 1;
            }
            if (s2 != null && s2.getTotalShares() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getTotalShares() : 0, s2 != null ? s2.getTotalShares() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to the float shares.
     */
    private void compareFloatShares(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getFloatShares() == 0 && s2.getFloatShares() == 0) {
                return 0;
            }
            if (s1 != null && s1.getFloatShares() == 0) {
                return 1;
            }
            if (s2 != null && s2.getFloatShares() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getFloatShares() : 0, s2 != null ? s2.getFloatShares() : 0) * direction;
            }
        });
    }

    /**
     * Only an exact zero goes last; negative inflows still sort as numbers by the direction.
     */
    private void compareCapitalNetInflows(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getCapitalNetInflows() == 0 && s2.getCapitalNetInflows() == 0) {
                return 0;
            }
            if (s1 != null && s1.getCapitalNetInflows() == 0) {
                return 1;
            }
            if (s2 != null && s2.getCapitalNetInflows() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getCapitalNetInflows() : 0, s2 != null ? s2.getCapitalNetInflows() : 0) * direction;
            }
        });
    }

    /**
     * Same rule as compareCapitalNetInflows: exact zeros last, negatives ordered normally.
     */
    private void compareMainNetInflows(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getMainNetInflows() == 0 && s2.getMainNetInflows() == 0) {
                return 0;
            }
            if (s1 != null && s1.getMainNetInflows() == 0) {
                return 1;
            }
            if (s2 != null && s2.getMainNetInflows() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getMainNetInflows() : 0, s2 != null ? s2.getMainNetInflows() : 0) * direction;
            }
        });
    }

    /**
     * Null quotes go last, and among present quotes one with an acceleration value comes before
     * one without, regardless of direction; only two present values are compared with the
     * direction.
     */
    private void compareAccer(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s2 != null) {
                if (s1.getAccer() != null && s2.getAccer() != null) {
                    return Double.compare(s1.getAccer(), s2.getAccer()) * direction;
                } else if (s1.getAccer() != null) {
                    return -1;
                } else if (s2.getAccer() != null) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (s1 != null) {
                //全部置底
                return -1;
            } else if (s2 != null) {
                return 1;
            } else {
                //都为空
                return 0;
            }
        });
    }

    /**
     * Same pattern as comparePtCy: a null 120-day base goes last, otherwise percentChange from
     * that base to the current price is compared.
     */
    private void comparePt120(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s1.getPt120() == null) {
                return s2 != null && s2.getPt120() == null ? 0 : 1;
            }
            if (s2 != null && s2.getPt120() == null) {
                return -1;
            }
            return Double.compare(s1 != null ? percentChange(s1.current, s1.getPt120()): 0, s2 != null ? percentChange(s2.current, s2.getPt120()): 0) * direction;
        });
    }

    /**
     * Same pattern as comparePtCy, using the 250-day base.
     */
    private void comparePt250(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s1.getPt250() == null) {
                return s2 != null && s2.getPt250() == null ? 0 : 1;
            }
            if (s2 != null && s2.getPt250() == null) {
                return -1;
            }
            return Double.compare(s1 != null ? percentChange(s1.current, s1.getPt250()): 0, s2 != null ? percentChange(s2.current, s2.getPt250()): 0) * direction;
        });
    }

    /**
     * Same pattern as comparePtCy, using the 10-day base.
     */
    private void comparePt10(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s1.getPt10() == null) {
                return s2 != null && s2.getPt10() == null ? 0 : 1;
            }
            if (s2 != null && s2.getPt10() == null) {
                return -1;
            }

            return Double.compare(s1 != null ? percentChange(s1.current, s1.getPt10()) : 0, s2 != null ? percentChange(s2.current, s2.getPt10()) : 0) * direction;
        });
    }
    /**
     * Same pattern as comparePtCy, using the 20-day base.
     */
    private void comparePt20(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s1.getPt20() == null) {
                return s2 != null && s2.getPt20() == null ? 0 : 1;
            }
            if (s2 != null && s2.getPt20() == null) {
                return -1;
            }
            return Double.compare(s1 != null ? percentChange(s1.current, s1.getPt20()): 0, s2 != null ? percentChange(s2.current, s2.getPt20()): 0) * direction;
        });
    }
    /**
     * Same pattern as comparePtCy, using the 60-day base.
     */
    private void comparePt60(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s1.getPt60() == null) {
                return s2 != null && s2.getPt60() == null ? 0 : 1;
            }
            if (s2 != null && s2.getPt60() == null) {
                return -1;
            }
            return Double.compare(s1 != null ? percentChange(s1.current, s1.getPt60()): 0, s2 != null ? percentChange(s2.current, s2.getPt60()): 0) * direction;
        });
    }
    /**
     * Same pattern as comparePtCy, using the 5-day base.
     */
    private void comparePt5(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {
            if (s1 != null && s1.getPt5() == null) {
                return s2 != null && s2.getPt5() == null ? 0 : 1;
            }
            if (s2 != null && s2.getPt5() == null) {
                return -1;
            }
            return Double.compare(s1 != null ? percentChange(s1.current, s1.getPt5()): 0, s2 != null ? percentChange(s2.current, s2.getPt5()): 0) * direction;
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to getRoeTtm.
     */
    private void compareRoeTtm(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getRoeTtm() == 0 && s2.getRoeTtm() == 0) {
                return 0;
            }
            if (s1 != null && s1.getRoeTtm() == 0) {
                return 1;
            }
            if (s2 != null && s2.getRoeTtm() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getRoeTtm() : 0, s2 != null ? s2.getRoeTtm() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to getIncomeCagr.
     */
    private void compareIncomeCagr(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getIncomeCagr() == 0 && s2.getIncomeCagr() == 0) {
                return 0;
            }
            if (s1 != null && s1.getIncomeCagr() == 0) {
                return 1;
            }
            if (s2 != null && s2.getIncomeCagr() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getIncomeCagr() : 0, s2 != null ? s2.getIncomeCagr() : 0) * direction;
            }
        });
    }

    /**
     * Same zero-last rule as compareAmplitude, applied to getNetProfitCagr.
     */
    private void compareNetProfitCagr(List<StockQuote> list, final int direction) {
        Collections.sort(list, (s1, s2) -> {

            if (s1 != null && s2 != null && s1.getNetProfitCagr() == 0 && s2.getNetProfitCagr() == 0) {
                return 0;
            }
            if (s1 != null && s1.getNetProfitCagr() == 0) {
                return 1;
            }
            if (s2 != null && s2.getNetProfitCagr() == 0) {
                return -1;
            } else {
                return Double.compare(s1 != null ? s1.getNetProfitCagr() : 0, s2 != null ? s2.getNetProfitCagr() : 0) * direction;
            }
        });
    }

    /**
     * Orders by filterIndex ascending; used by sortQuotes for every column it does not recognise.
     */
    private static int compareFilterIndex(StockQuote q1, StockQuote q2) {
        return Double.compare(q1.filterIndex, q2.filterIndex);
    }

    /**
     * Acts only for type 1 lists outside gesture mode and without showAll. It finds the column
     * after the given group in the label list with "涨跌幅" placed first, and posts that name as a
     * kind-1 sticky event.
     */
    public void notifyGroupSelected(String group) {
        if (listType == 1 && !StockSettingStore.isGestureMode() && !showAll) {
            ArrayList<String> values = StockSettingStore.getSelectedLabels();

            if (values != null && values.size() > 0) {
                // Makes "涨跌幅" the wrap-around target: with labels [A, B] the list becomes ["涨跌幅",
                // A, B].
                values.add(0, "涨跌幅");
                // Continuing the example, group A gives index 2 and so B; group B gives 3, which
                // is past the end and wraps to 0, "涨跌幅". A group not in the list has indexOf -1,
                // so it also yields "涨跌幅".
                int index = values.indexOf(group) + 1;
                if (index > values.size() - 1)
                    index = 0;

                String next = values.get(index);

                // The two-argument constructor sets kind 1 and leaves key, count and flag at their
                // defaults.
                EventBus.getDefault().postSticky(new SortChangeEvent(listType, next));
            }
        }
    }

    /**
     * Replaces the third column only when exactly three columns are shown; if that column was the
     * sorted one, the sort moves to the new name so it stays selected.
     */
    public void renameColumn(String name) {
        if (columns.size() == 3) {
            if (TextUtils.equals(sortColumn, columns.get(2))) {
                sortColumn = name;
            }

            columns.set(2, name);
        }
    }

    /**
     * Writes both fields directly without checking that the column is shown and without posting an
     * event.
     */
    public void setSelection(String column, int direction) {
        sortColumn = column;
        sortDirection = direction;
    }

    /**
     * refreshColumns(true) already clears the sort; the two assignments repeat that before nothing
     * else reads the fields.
     */
    public void reset() {
        refreshColumns(true);
        sortDirection = 0;
        sortColumn = "";
    }

    /**
     * True only when exactly three columns are shown and the name is one of them; with labels
     * appended it returns false.
     */
    public boolean containsColumn(String column) {
        return columns.size() == 3 && columns.contains(column);
    }

    /**
     * 是否为默认显示的栏目
     */
    private boolean isDefaultColumn(String column) {
        // Matches the three fixed type 1 names. The empty string is none of them, so
        // refreshColumns runs its label check even when nothing is sorted.
        return column.equals("名称") || column.equals("最新价") || column.equals("涨跌幅");
    }

    /**
     * Converts a value by market and PortfolioListFragment.currencyType. With type 1, CN values
     * are kept and US and HK values are multiplied by exchange_USDCNY and exchange_HKDCNY; with
     * type 2, CN values are divided by exchange_USDCNY, US values are kept and HK values are
     * multiplied by exchange_HKDUSD. A missing rate defaults to 1.0, and any other market or
     * currency type returns the value unchanged.
     */
    public static double convertCurrency(Context context,double value,int typeinteger){
        if(StockUtils.isCnMarket(typeinteger)){
            if(PortfolioListFragment.currencyType == 1){
                return value;
            }
            if(PortfolioListFragment.currencyType == 2){
                return value/ StockPreferences.getDouble("exchange_USDCNY", 1.0);
            }
        }else if(StockUtils.isUsMarket(typeinteger)){
            if(PortfolioListFragment.currencyType == 1){
                return value * StockPreferences.getDouble("exchange_USDCNY", 1.0);
            }
            if(PortfolioListFragment.currencyType == 2){
                return value;
            }

        }else if(StockUtils.isHkMarket(typeinteger)){
            if(PortfolioListFragment.currencyType == 1){
                return value * StockPreferences.getDouble("exchange_HKDCNY", 1.0);
            }
            if(PortfolioListFragment.currencyType == 2){
                return value * StockPreferences.getDouble("exchange_HKDUSD", 1.0);
            }
        }
        return value;
    }

    /**
     * Carrier posted on EventBus; kind tells which constructor filled it: 2 for a full sort state,
     * 1 for a column name only, 0 for code only, or any value through the last constructor.
     */
    public static class SortChangeEvent {

        public int code;
        public int kind;

        public String key;
        public int count;
        public String text;
        public boolean flag;

        /**
         * Built by notifySortChanged with the list type, sort column, sort direction, tapped name
         * and showAll in that order.
         */
        public SortChangeEvent(int code, String key, int count, String text, boolean flag) {
            this.kind = 2;
            this.code = code;
            this.key = key;
            this.count = count;
            this.text = text;
            this.flag = flag;
        }

        /**
         * Built by notifyGroupSelected; text holds the next column name.
         */
        public SortChangeEvent(int code, String text) {
            this.kind = 1;
            this.code = code;
            this.text = text;
        }

        /**
         * Sets only code, with kind 0.
         */
        public SortChangeEvent(int code) {
            this.code = code;
            kind = 0;
        }

        /**
         * Lets a caller choose kind freely; key and text stay null.
         */
        public SortChangeEvent(int code, int kind) {
            this.code = code;
            this.kind = kind;
        }
    }

    /**
     * 变化率
     */
    public static double percentChange(double newValue, double oldValue) {
        // Returns the change as a percentage of oldValue, e.g. 11 against 10 gives 10.0, and
        // returns 0 when oldValue is 0 so no division by zero happens.
        return oldValue != 0 ? (newValue - oldValue)*100f / oldValue : 0;
    }

    /**
     * Maps 1 to 2 and -1 to 1; 0 and every other value give 0.
     */
    private int flipDirection(int direction) {
        if(direction == 1) {
            return 2;
        } else if(direction == -1) {
            return 1;
        } else {
            return 0;
        }
    }
}
