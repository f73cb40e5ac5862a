/*
 * Converts the app's quote, portfolio, ranking, plate and fund models into one another and into
 * the chart library's models, scales and formats numbers with Chinese magnitude suffixes, and
 * answers level-2 feature checks for a quote. Every member is static. The only shared state is
 * configList, which the level-2 checks fill once from stored preference JSON and then reuse. The
 * series helpers work in pairs: detectMagnitude or scaleByMagnitude picks a unit from a whole
 * list's largest absolute value, and scaleToUnit divides a list by a unit the caller names, such
 * as one already returned by those two.
 */
package com.sollenex.android.stockmodule.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.F10ChartBean;
import com.sollenex.android.stockmodule.model.F10ChartHoldBean;
import com.sollenex.android.stockmodule.model.F10ChartShareNumberBean;
import com.sollenex.android.stockmodule.model.IndustryItem;
import com.sollenex.android.stockmodule.model.IndustryPlateBean;
import com.sollenex.android.stockmodule.model.OldPortFolio;
import com.sollenex.android.stockmodule.model.StockConfigListBean;
import com.sollenex.android.stockmodule.model.TopListQuote;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.QuoteResponse;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteV4;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class StockDataUtils {

    /**
     * A null input returns null rather than an empty list. Each element is wrapped through the
     * StockQuote(Stock) constructor, so the output keeps input order and size.
     */
    public static ArrayList<StockQuote> toStockQuotes(List<Stock> stocks) {
        if (stocks == null) return null;
        ArrayList<StockQuote> stockQuotes = new ArrayList<>();
        for (Stock stock :stocks) {
             stockQuotes.add(new StockQuote(stock));
        }
        return stockQuotes;
    }

    /**
     * Unlike toStockQuotes, a null list throws NullPointerException from the loop. Only name and
     * symbol are carried over.
     */
    public static ArrayList<Stock> portfolioToStocks(List<OldPortFolio> portFolios) {
        ArrayList<Stock> stocks = new ArrayList<>();
        for (OldPortFolio portFolio: portFolios) {
            stocks.add(new Stock(portFolio.getName(), portFolio.getSymbol()));
        }
        return stocks;
    }

    public static ArrayList<Stock> topListToStocks(List<TopListQuote> topListQuotes) {
        ArrayList<Stock> stocks = new ArrayList<>();
        for (TopListQuote topListQuote : topListQuotes) {
            stocks.add(new Stock(topListQuote.getName(), topListQuote.getSymbol()));
        }
        return stocks;
    }

    /**
     * Builds each Stock through its setters instead of the two-argument constructor used above;
     * only symbol and name are copied.
     */
    public static ArrayList<Stock> quotesToStocks(List<StockQuote> quotes) {
        ArrayList<Stock> stocks = new ArrayList<>();
        for (StockQuote item : quotes) {
            Stock stock = new Stock();
            stock.setSymbol(item.getSymbol());
            stock.setName(item.getName());
            stocks.add(stock);
        }
        return stocks;
    }

    /**
     * A null indClass throws NullPointerException, because a switch on a String dereferences it.
     * Unknown classes give an empty title rather than null.
     */
    public static String getPlateTitle(String indClass) {
        String title;
        switch (indClass) {
            case "HS":
            case "SW2014":
            case "GICS":
                title = "行业板块";
                break;
            case "0003":
            case "0004":
                title = "概念板块";
                break;
            case "AREA":
                title = "地区板块";
                break;
            default:
                title = "";
        }
        return title;
    }

    /**
     * The mapping is not one-to-one: "SW2014", "0003" and "AREA" all give 105, and "GICS" and
     * "0004" both give 107, so a code cannot be turned back into its class. Any other class falls
     * to 61, and null throws as in getPlateTitle.
     */
    public static int getPlateTypeCode(String indClass) {
        int typeCode;
        switch (indClass) {
            case "HS":
                typeCode = 106;
                break;
            case "SW2014":
                typeCode = 105;
                break;
            case "GICS":
                typeCode = 107;
                break;
            case "0003":
                typeCode = 105;
                break;
            case "0004":
                typeCode = 107;
                break;
            case "AREA":
                typeCode = 105;
                break;
            default:
                typeCode = 61;
        }
        return typeCode;
    }

    /**
     * Field-by-field copy from the plate response bean into IndustryItem; percent5d goes to
     * setPercentFive, while percent5m keeps its name.
     */
    public static IndustryItem toIndustryItem(IndustryPlateBean.IndustryPlate item) {
        IndustryItem plateItem = new IndustryItem();
        plateItem.setIndCode(item.getInd_code());
        plateItem.setIndClass(item.getInd_class());
        plateItem.setIndName(item.getName());
        plateItem.setPercent(item.getPercent());
        plateItem.setInsuboutl(item.getInsuboutl());
        plateItem.setTopStockSymbol(item.getTop_stock_symbol());
        plateItem.setTopStockName(item.getTop_stock_name());
        plateItem.setRiseCount(item.getRise_count());
        plateItem.setFlatCount(item.getFlat_count());
        plateItem.setFallCount(item.getFall_count());
        plateItem.setTurnoverRate(item.getTurnover_rate());
        plateItem.setPercentFive(item.getPercent5d());
        plateItem.setPercent5m(item.getPercent5m());
        plateItem.setVolumeRatio(item.getVolume_ratio());
        plateItem.setTopStockPercent(item.getTop_stock_percent());
        plateItem.setTopStockCurrent(item.getTop_stock_current());
        return plateItem;
    }

    /**
     * Builds a ChartStock from a full quote for the chart library.
     */
    public static ChartStock toChartStock(StockQuote stockQuote) {
        ChartStock chartStock = new ChartStock();
        chartStock.setName(stockQuote.name);
        chartStock.setSymbol(stockQuote.symbol);
        chartStock.setVolume(stockQuote.volume);
        // The extended volume and amount are set only when present, so a missing value leaves
        // whatever the new ChartStock already holds instead of writing null over it.
        if (stockQuote.volumeExt != null) {
            chartStock.setVolumeExt(stockQuote.volumeExt);
        }
        if (stockQuote.tradedAmountExt != null) {
            chartStock.setAmountExt(stockQuote.tradedAmountExt);
        }
        chartStock.setAmount(stockQuote.amount);
        chartStock.setCurrent(stockQuote.current);
        chartStock.setLastClose(stockQuote.lastClose);
        chartStock.setPercent(stockQuote.percent);
        chartStock.setTickSize(stockQuote.tickSize);
        chartStock.setLotSize(stockQuote.lotSize);
        chartStock.setFlag(stockQuote.status);
        chartStock.setTime(stockQuote.timestamp);
        chartStock.setType(stockQuote.type);
        chartStock.setLow(stockQuote.low);
        chartStock.setHigh(stockQuote.high);
        // Each tag is reduced to String.valueOf its value; with no tags, setTags is never called.
        if( stockQuote.getTags() != null && stockQuote.getTags().size()>0){
            List<String> tags=new ArrayList<>();
            for (StockQuote.Tag tag: stockQuote.getTags()){
                tags.add(String.valueOf(tag.value));
            }
            chartStock.setTags(tags);
        }
        // Time zone and after-hours state come from the market object, so both stay unset when
        // market is null.
        if (stockQuote.market != null) {
            chartStock.setTimeZone(stockQuote.market.timeZone);
            chartStock.setAfterDisc(stockQuote.isAfterDisc());
        }
        chartStock.sybType = stockQuote.subType;
        chartStock.setDelayedTradingTime(stockQuote.isDelayTradingTime());
        return chartStock;
    }

    /**
     * Maps the lighter QuoteResponse, which carries no amount. percent is unboxed with floatValue,
     * so a null percent throws NullPointerException.
     */
    public static ChartQuotec toChartQuote(QuoteResponse quoteResponse){
        ChartQuotec chartQuotec = new ChartQuotec();
        chartQuotec.current = quoteResponse.current;
        chartQuotec.change = quoteResponse.change;
        chartQuotec.percent = quoteResponse.percent.floatValue();
        chartQuotec.volume = quoteResponse.volume;
        chartQuotec.high = quoteResponse.high;
        chartQuotec.low = quoteResponse.low;
        return chartQuotec;
    }

    /**
     * Same mapping as toChartQuote but from a StockQuote, adding amount and the extended volume
     * and amount; the extended fields are copied only when non-null.
     */
    public static ChartQuotec toChartQuoteFull(StockQuote stockQuote) {
        ChartQuotec chartQuotec = new ChartQuotec();
        chartQuotec.current = stockQuote.current;
        chartQuotec.change = stockQuote.change;
        chartQuotec.percent = stockQuote.percent;
        chartQuotec.volume = stockQuote.volume;
        chartQuotec.amount = stockQuote.amount;
        if (stockQuote.volumeExt != null) {
            chartQuotec.volumeExt = stockQuote.volumeExt;
        }
        if (stockQuote.tradedAmountExt != null) {
            chartQuotec.amountExt = stockQuote.tradedAmountExt;
        }
        chartQuotec.high = stockQuote.high;
        chartQuotec.low = stockQuote.low;
        return chartQuotec;
    }

    /**
     * The V4 daily gain fills two fields: cubeDailyGain as returned, and percent narrowed to
     * float, so code that reads percent sees the gain.
     */
    public static StockQuote fromQuoteV4(StockQuoteV4 quote) {
        StockQuote result = new StockQuote();
        result.symbol = quote.getSymbol();
        result.name = quote.getName();
        result.type = quote.getType();
        result.cubeDailyGain = quote.getDailyGain();
        result.cubeMarket = quote.getMarket();
        result.cubeClosedAt = quote.getClosedAt();
        result.cubeBadgesExist = quote.getBadgesExist();
        result.percent = (float) quote.getDailyGain();
        result.current = quote.getCurrent();
        return result;
    }

    /**
     * 按行情的类型和每手股数格式化成交量
     */
    public static String formatVolume(long volume, StockQuote stockQuote) {
        ChartStock chartStock = new ChartStock();
        chartStock.setType(stockQuote.type);
        double volumeValue = volume;
        chartStock.setVolume(volumeValue);
        chartStock.setLotSize(stockQuote.lotSize);
        return ChartUtils.formatVolume(chartStock, volumeValue);
    }

    /**
     * Same as formatVolume but takes a double and appends the unit text that ChartUtils gives for
     * the quote type.
     */
    public static String formatVolumeWithUnit(double volume, StockQuote stockQuote) {
        ChartStock stockQuoteDetail = new ChartStock();
        stockQuoteDetail.setType(stockQuote.type);
        stockQuoteDetail.setVolume(volume);
        stockQuoteDetail.setLotSize(stockQuote.lotSize);
        return ChartUtils.formatVolume(stockQuoteDetail, volume) + ChartUtils.getVolumeUnit(stockQuote.type);
    }

    /**
     * A list of scaled numbers plus the suffix they are expressed in; unit is empty when no
     * scaling applies.
     */
    public static class ScaledValues {
        public ArrayList<Float> values = new ArrayList<>();
        public String unit = "";

        /**
         * Null entries stay null at the same index, so the result lines up with values.
         */
        public ArrayList<Float> roundedValues() {
            ArrayList<Float> roundedValues = new ArrayList<>();
            for (Float value : values) {
                roundedValues.add(value == null ? null : NumberFormatUtils.roundToTwoDecimals(value.floatValue()));
            }
            return roundedValues;
        }
    }

    /**
     * Picks one unit for the whole list from the largest absolute value and divides every entry by
     * it. Example: [12000, null, -300000] has a maximum of 300000, which is above 1e4 but not 1e8,
     * giving unit 万 and values [1.2, null, -30.0].
     */
    public static ScaledValues scaleByMagnitude(List<Float> list) {
        final String unit700 = "万";
        final String unit800 = "亿";
        final String unit900 = "万亿";
        ScaledValues res = new ScaledValues();
        // Null or empty input returns an empty result with an empty unit.
        if (list == null || list.size() == 0) {
            return res;
        }
        // Float.MIN_VALUE is the smallest positive float, so a list of only nulls or zeros leaves
        // maxVal below every threshold and ends with no unit and a factor of 1.
        float maxVal = Float.MIN_VALUE;
        for(Float curVal : list) {
            if (curVal == null) {
                continue;
            }

            if (Math.abs(curVal) > maxVal) {
                maxVal = Math.abs(curVal);
            }
        }
        float dividenFactor = 1f;
        // The bounds are strict: exactly 1e8 stays in 万 and becomes 10000.
        if (maxVal > 1e12) {
            //万亿
            res.unit = unit900;
            dividenFactor = 1e12f;
        } else if (maxVal > 1e8) {
            //亿
            res.unit = unit800;
            dividenFactor = 1e8f;
        } else if (maxVal > 1e4) {
            //万
            res.unit = unit700;
            dividenFactor = 1e4f;
        } else {
            //个
            res.unit = "";
            dividenFactor = 1;
        }

        for(Float curVal : list) {
            if (curVal == null) {
                res.values.add(null);
                continue;
            }

            res.values.add(curVal / dividenFactor);
        }
        return res;
    }

    /**
     * Chooses the unit with the same thresholds as scaleByMagnitude but returns the values
     * unscaled; e.g. a maximum of 2.5e9 gives unit 亿 with the original numbers.
     */
    public static ScaledValues detectMagnitude(List<Float> list) {
        final String unit700 = "万";
        final String unit800 = "亿";
        final String unit900 = "万亿";
        ScaledValues res = new ScaledValues();
        if (list == null || list.size() == 0) {
            return res;
        }
        // just copy values
        for(Float curVal : list) {
            if (curVal == null) {
                res.values.add(null);
                continue;
            }
            res.values.add(curVal);
        }
        float maxVal = Float.MIN_VALUE;
        for(Float curVal : list) {
            if (curVal == null) {
                continue;
            }

            if (Math.abs(curVal) > maxVal) {
                maxVal = Math.abs(curVal);
            }
        }
        if (maxVal > 1e12) {
            //万亿
            res.unit = unit900;
        } else if (maxVal > 1e8) {
            //亿
            res.unit = unit800;
        } else if (maxVal > 1e4) {
            //万
            res.unit = unit700;
        } else {
            //个
            res.unit = "";
        }

        return res;
    }

    /**
     * The unit is taken from the caller rather than from the data; any string other than the three
     * suffixes, including null, means no division. Example: unit 亿 turns 3.5e8 into 3.5.
     */
    public static ScaledValues scaleToUnit(List<Float> list, String unit) {
        final String unit700 = "万";
        final String unit800 = "亿";
        final String unit900 = "万亿";
        ScaledValues res = new ScaledValues();
        if (list == null || list.size() == 0) {
            return res;
        }
        float maxVal = Float.MIN_VALUE;
        for(Float curVal : list) {
            if (curVal == null) {
                continue;
            }

            if (Math.abs(curVal) > maxVal) {
                maxVal = Math.abs(curVal);
            }
        }
        float dividenFactor = 1f;
        if (TextUtils.equals(unit, unit900)) {
            //万亿
            res.unit = unit900;
            dividenFactor = 1e12f;
        } else if (TextUtils.equals(unit, unit800)) {
            //亿
            res.unit = unit800;
            dividenFactor = 1e8f;
        } else if (TextUtils.equals(unit, unit700)) {
            //万
            res.unit = unit700;
            dividenFactor = 1e4f;
        } else {
            //个
            res.unit = "";
            dividenFactor = 1;
        }

        for(Float curVal : list) {
            if (curVal == null) {
                res.values.add(null);
                continue;
            }

            res.values.add(curVal / dividenFactor);
        }
        return res;
    }

    /**
     * Chooses the suffix by absolute value, so negative numbers scale the same way. Example with
     * precision 2: 123456789 becomes 1.23亿 and 12345 becomes 1.23万; values up to 1e4 get no
     * suffix. A null num throws NullPointerException.
     */
    public static String formatCompactNumber(Number num, int precision) {
        double val = num.doubleValue();
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(precision);
        formatter.setMinimumFractionDigits(0);
        String valStr = "";
        if (Math.abs(val) > 1e8) {
            valStr = formatter.format(val / 1e8) + "亿";
        } else if (Math.abs(val) > 1e4) {
            valStr = formatter.format(val / 1e4) + "万";
        } else {
            valStr = formatter.format(val);
        }
        // The locale-dependent NumberFormat can insert grouping commas, e.g. 12,345亿 above 1e12;
        // they are removed here.
        valStr = valStr.replace(",", "");
        return valStr;
    }

    /**
     * String.format rounds to exactly precision decimals with no suffix; e.g. 15000 with precision
     * 2 gives "1.50".
     */
    public static String formatWan(double val, int precision) {
        return String.format("%." + precision + "f", val / 1e4);
    }

    public static String formatWanWithSuffix(double val, int precision) {
        return formatWan(val, precision) + "万";
    }

    public static String formatDivided(double val, int precision, double factor) {
        return String.format("%." + precision + "f", val / factor);
    }

    /**
     * Both branches use two decimals but neither adds a suffix: when maxAmount is above 1e9 the
     * amount is in units of 1e8 (2.5e9 gives "25.00"), otherwise in units of 1e4 (35000 gives
     * "3.50"). The caller must know which unit applies.
     */
    public static String formatAmount(double amount, double maxAmount) {
        if (maxAmount > 1e9) {
            return formatDivided(amount, 2, 1e8);
        }

        return formatWan(amount, 2);
    }

    /**
     * Holding charts get a percent sign and share-count charts get 万 formatting; any other bean
     * type, or null, gives an empty string.
     */
    public static String formatF10Value(F10ChartBean bean, float value) {
        if (bean instanceof F10ChartHoldBean) {
            return NumberFormatUtils.formatNumber(Float.valueOf(value)) + "%";
        }
        if (bean instanceof F10ChartShareNumberBean) {
            return TextFormatter.formatWan(value, false);
        }

        return "";
    }

    /**
     * The same split as formatF10Value without the percent sign; share counts are shown at two
     * fixed decimals.
     */
    public static String formatF10ValueText(F10ChartBean bean, float value) {
        if (bean instanceof F10ChartHoldBean) {
            return 	"" + NumberFormatUtils.formatNumber(Float.valueOf(value));
        }
        if (bean instanceof F10ChartShareNumberBean) {
            return TextFormatter.formatFixed(value, 2);
        }

        return "";
    }

    public static String formatPeriod(int period) {
        return ChartUtils.getVolumeUnit(period);
    }

    /**
     * Cache shared by every level-2 check. It stays null until stored JSON is first parsed, and
     * then it is never cleared or reloaded.
     */
    private static StockConfigListBean configList;
    // 判断是否是l2的标的
    public static boolean isL2Supported(StockQuote quote, Context context) {
        // Once an entry has been loaded, matchesEntry reads quote fields, so quote must be
        // non-null whenever the config holds the l2Support entry.
        loadConfigIfNeeded(quote, context);

        if (configList != null) {
            return matchesEntry(configList.l2Support, quote);
        }
        return false;
    }

    public static boolean isL2AdEnabled(StockQuote quote, Context context) {
        loadConfigIfNeeded(quote, context);

        if (configList != null) {
            return matchesEntry(configList.l2Ad, quote);
        }
        return false;
    }

    /**
     * Parses only when the stored string is non-empty and quote is non-null; otherwise configList
     * stays null and the callers report false, so a later call can still load it. Gson throws on
     * malformed JSON, and that exception reaches the caller.
     */
    private static void loadConfigIfNeeded(StockQuote quote, Context context) {
        if (configList == null) {
            String json = StockPreferences.getStockNameStorage().getString("stock_config_list_data", "");
            if (!TextUtils.isEmpty(json) && quote != null) {
                configList = GsonHolder.GsonProvider.getGson().fromJson(json,StockConfigListBean.class);
            }
        }
    }

    /**
     * Returns the raw l2Ad entry with no match check against the quote; the quote only gates the
     * first load.
     */
    public static StockConfigListBean.DateEntry getL2AdEntry(StockQuote quote, Context context) {
        loadConfigIfNeeded(quote, context);

        if (configList != null && configList.l2Ad != null) {
            return configList.l2Ad;
        }
        return null;
    }

    public static boolean isL2FspankouSupported(StockQuote quote, Context context) {
        loadConfigIfNeeded(quote, context);
        if (configList != null) {
            return matchesEntry(configList.l2Fspankou, quote);
        }
        return false;
    }

    // 按 type、exchange、subType 匹配配置项，未配置的条件视为匹配
    private static boolean matchesEntry(StockConfigListBean.DateEntry entry, StockQuote quote) {
        return entry != null &&
                (entry.type == null || entry.type.size() == 0 || entry.type.contains(quote.type)) &&
                (entry.exchange == null || entry.exchange.size() == 0 || entry.exchange.contains(quote.exchange)) &&
                (entry.subType == null || entry.subType.size() == 0 || entry.subType.contains(quote.subType));
    }

    /**
     * Unlike getPlateTitle, a null code is handled and gives an empty string. fullName chooses
     * between the long label and the short one.
     */
    public static String getPlateCategoryName(String industryCode, boolean fullName) {
        if (industryCode == null) {
            return "";
        }
        switch (industryCode) {
            case "AREA":
            case "SW2014":
            case "0003":
                // A股
                return fullName ? "A股板块" : "板块";
            case "GICS" :
            case "0004" :
                // 美股
                return fullName ? "美股板块" : "美股";
            case "HS" :
                return fullName ? "港股板块" : "港股";
            default:
                return "";
        }
    }

    /**
     * Every 'f' in the lowercased symbol is removed, not only a prefix: "F000001" becomes
     * "000001". A null symbol throws NullPointerException.
     */
    public static ArrayList<FundDetail> toFundDetails(ArrayList<StockQuote> funds) {
        ArrayList<FundDetail> result = new ArrayList<>();
        for(StockQuote q : funds) {
            FundDetail f = new FundDetail();
            f.fd_code = q.symbol.toLowerCase().replace("f", "");
            f.fd_name = q.name;
            result.add(f);
        }

        return result;
    }
}
