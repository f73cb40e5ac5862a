/*
 * Turns the integer quote types into market and kind tests, feature checks, market strings and
 * finance kinds, checks the trading hours of the three markets against the device clock, and
 * formats quote numbers as display text. Many public methods only delegate to a few range tests
 * and exact-type tests, so changing one of those changes every alias and feature check built on
 * it. Number text runs through fixed, which rounds half up with BigDecimal and gives "--" for NaN
 * or infinity. scaleOf and getTickSize turn tick sizes into decimal places. The only mutable state
 * is the two public ChiNext flags, which init copies one into the other.
 */
package com.sollenex.util;

import android.text.TextUtils;

import com.sollenex.temp.stock.StockQuote;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stock type rules and number texts of quotes.
 *
 * Stock types, as the quote server sends them: 0..9 are US securities (0 stock, 2 index,
 * 3 ETF, 7 option), 10..29 and 82 are the Shanghai/Shenzhen markets (11 A share, 82 STAR board
 * share, 12 index, 13 closed fund, 14 bond, 18/21/23 funds), 30..39 Hong Kong (30 stock, 31 index,
 * 32 warrant, 33 ETF), 40..49 digital currencies, 50..59 futures, 60/61 the third board and
 * 80 the over-the-counter market.
 */
public class StockUtils {

    /**
     * Read for the mainland hours, the Hong Kong hours and isTradingDay, so all three follow
     * Beijing time whatever the device zone.
     */
    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    /**
     * A region id, not a fixed offset, so the US session follows New York's daylight saving
     * changes.
     */
    private static final TimeZone US_TIME_ZONE = TimeZone.getTimeZone("America/New_York");

    /** Whether ChiNext (创业板) quotes are open to the user; set from the account settings. */
    public static boolean chaungyebanOpen = false;
    /**
     * Copied from chaungyebanOpen by init; a later change to chaungyebanOpen reaches it only when
     * init runs again.
     */
    public static boolean cybSwitch = false;

    /**
     * Upper-case names. The market-name tests compare ignoring case, while getMarket returns the
     * lower-case "cn", "hk" and "us".
     */
    public static final String MARKET_CN = "CN";
    public static final String MARKET_HK = "HK";
    public static final String MARKET_US = "US";

    /** Finance report kinds of the finance pages. */
    public static final int FINANCE_CN = 0;
    public static final int FINANCE_HK = 1;
    public static final int FINANCE_US = 2;

    /**
     * Must run after chaungyebanOpen is set from the settings, or cybSwitch keeps its earlier
     * value.
     */
    public static void init() {
        cybSwitch = chaungyebanOpen;
    }

    // ---- markets ----

    public static boolean isUsMarket(int type) {
        // Ranges are half open: 9 is the last US type and 10 the first mainland type; -1, the
        // unknown type, is below every range.
        return type >= 0 && type < 10;
    }

    public static boolean isCnMarket(int type) {
        // 82, the STAR board share, lies outside 10..29 and is added on its own, so every mainland
        // test built on this one covers it.
        return (type >= 10 && type < 30) || type == 82;
    }

    public static boolean isHkMarket(int type) {
        return type >= 30 && type < 40;
    }

    public static boolean isFuturesMarket(int type) {
        return type >= 50 && type < 60;
    }

    public static boolean isOCMarket(int type) {
        return type == 80;
    }

    /**
     * Aliases of the range tests; each returns exactly what its target returns. isOverseasType and
     * isSecondaryMarket are the same union of the US and Hong Kong types.
     */
    public static boolean isUs(int type) { return isUsMarket(type); }
    public static boolean isUS(int type) { return isUsMarket(type); }
    public static boolean isUsType(int type) { return isUsMarket(type); }
    public static boolean isUSMarket(int type) { return isUsMarket(type); }
    public static boolean isHk(int type) { return isHkMarket(type); }
    public static boolean isHK(int type) { return isHkMarket(type); }
    public static boolean isHkType(int type) { return isHkMarket(type); }
    public static boolean isHKType(int type) { return isHkMarket(type); }
    public static boolean isHKMarket(int type) { return isHkMarket(type); }
    public static boolean isHongKong(int type) { return isHkMarket(type); }
    public static boolean isCn(int type) { return isCnMarket(type); }
    public static boolean isCnType(int type) { return isCnMarket(type); }
    public static boolean isHS(int type) { return isCnMarket(type); }
    public static boolean isHSMarket(int type) { return isCnMarket(type); }
    public static boolean isCnTradeType(int type) { return isCnMarket(type); }
    public static boolean isCnHkType(int type) { return isCnMarket(type) || isHkMarket(type); }
    public static boolean isOverseasType(int type) { return isUsMarket(type) || isHkMarket(type); }
    public static boolean isSecondaryMarket(int type) { return isHkMarket(type) || isUsMarket(type); }

    /** Types of the mainland market that are no share, fund or index (bonds, repos and such). */
    public static boolean isCnRelatedType(int type) {
        // Only 11, 82 and 12 are removed from the mainland set, so funds such as 13 and 18 pass
        // along with bonds: 14 gives true, while 11 and 12 give false.
        return isCnMarket(type) && !isCnStock(type) && !isCnIndex(type);
    }

    public static boolean isUsRelatedType(int type) {
        // Every US type except the plain stock 0, so indexes (2), ETFs (3) and options (7) all
        // count.
        return isUsMarket(type) && type != 0;
    }

    // ---- kinds ----

    public static boolean isUsStock(int type) {
        return type == 0;
    }

    public static boolean isHkStock(int type) {
        return type == 30;
    }

    public static boolean isCnStock(int type) {
        // Both the A share 11 and the STAR board share 82 count; isKcbType is the narrower test
        // for 82 alone.
        return type == 11 || type == 82;
    }

    public static boolean isUSStock(int type) { return isUsStock(type); }
    public static boolean isUsStockType(int type) { return isUsStock(type); }
    /**
     * A US stock or ETF, that is, types 0 and 3.
     */
    public static boolean isUsSecurity(int type) { return isUsStock(type) || isUsEtf(type); }
    public static boolean isHKStock(int type) { return isHkStock(type); }
    public static boolean isHkStockType(int type) { return isHkStock(type); }
    public static boolean isHsStock(int type) { return isCnStock(type); }
    public static boolean isHSStock(int type) { return isCnStock(type); }
    public static boolean isAShare(int type) { return isCnStock(type); }
    public static boolean isAStockType(int type) { return isCnStock(type); }

    /** A shares of any board; the sub type (board) does not change it */
    public static boolean isAShare(int type, String subType) { return isCnStock(type); }

    /** digital currencies (40..49) trade round the clock */
    public static boolean isAlwaysTrading(int type) {
        return type >= 40 && type < 50;
    }

    /** time sharing charts of the US, Hong Kong and mainland markets can carry a second stock */
    public static boolean supportsSuperPosition(int type) {
        return isUsMarket(type) || isHkMarket(type) || isCnMarket(type);
    }

    public static boolean isKcbType(int type) {
        return type == 82;
    }

    public static boolean isUsIndex(int type) {
        return type == 2;
    }

    public static boolean isCnIndex(int type) {
        return type == 12;
    }

    public static boolean isHkIndex(int type) {
        return type == 31;
    }

    /**
     * Exactly 2, 12 and 31; futures and digital currencies have no index type here.
     */
    public static boolean isIndex(int type) {
        return isUsIndex(type) || isCnIndex(type) || isHkIndex(type);
    }

    public static boolean isIndexType(int type) { return isIndex(type); }

    public static boolean isUsEtf(int type) {
        return type == 3;
    }

    /**
     * Only the US ETF (3) and the Hong Kong ETF (33); no mainland type counts as an ETF, so
     * mainland funds reach isFundLike through isFund.
     */
    public static boolean isEtfType(int type) {
        return type == 3 || type == 33;
    }

    public static boolean isOption(int type) {
        return type == 7;
    }

    public static boolean isOptionType(int type) { return isOption(type); }
    public static boolean isUsOptionType(int type) { return isOption(type); }

    public static boolean isWarrant(int type) {
        return type == 32;
    }

    public static boolean isWarrantType(int type) { return isWarrant(type); }

    public static boolean isFutures(int type) {
        return isFuturesMarket(type);
    }

    public static boolean isFuture(int type) { return isFutures(type); }
    public static boolean isFuturesType(int type) { return isFutures(type); }
    public static boolean isFuturesStock(int type) { return isFutures(type); }
    public static boolean isFTType(int type) { return isFutures(type); }

    public static boolean isFuturesOrOption(int type) {
        return isFutures(type) || isOption(type);
    }

    /**
     * Types 13, 18, 21 and 23. Types 18 and 23 are also isCashType, so every cash type is a fund
     * too.
     */
    public static boolean isFund(int type) {
        return type == 13 || type == 18 || type == 21 || type == 23;
    }

    public static boolean isFundType(int type) { return isFund(type); }
    public static boolean isFundStock(int type) { return isFund(type); }

    public static boolean isFundLike(int type) {
        return isFund(type) || isEtfType(type);
    }

    /** A fund quote: a fund type, an ETF, or a symbol of the fund exchange ("F" followed by digits). */
    public static boolean isFundQuote(String exchange, int type, String symbol) {
        // Checked in order: a fund or ETF type wins at once, then an exchange equal to "FUND" in
        // any case, then a symbol of exactly "F" and six digits. "F000123" matches, "F12345" and
        // "f000123" do not, and a null symbol gives false.
        if (isFundLike(type)) {
            return true;
        }
        if ("FUND".equalsIgnoreCase(exchange)) {
            return true;
        }
        return symbol != null && symbol.matches("F\\d{6}");
    }

    public static boolean isBond(int type) {
        return type == 14;
    }

    public static boolean isBondType(int type) { return isBond(type); }

    public static boolean isCashType(int type) {
        return type == 18 || type == 23;
    }

    /** ChiNext shares: A shares whose sub type is "3". */
    public static boolean isCyb(int type, String subType) {
        // The sub type must equal "3" exactly; a null sub type gives false, and so does "3" on a
        // type that is not a share.
        return isCnStock(type) && "3".equals(subType);
    }

    /** A share quote of one of the three markets (no fund, index, bond or derivative). */
    public static boolean isStockQuote(StockQuote quote) {
        // Only 11, 82, 30 and 0 pass; a null quote gives false before any field is read.
        return quote != null && (isCnStock(quote.type) || isHkStock(quote.type) || isUsStock(quote.type));
    }

    /** A quote of the mainland market that is no fund: its menu offers the new-issue (IPO) entries. */
    public static boolean isPreIpo(StockQuote quote) {
        // A mainland quote passes unless isFundQuote holds. A mainland fund type, a FUND exchange
        // or an F-plus-six-digit symbol rules it out, while bonds (14) and indexes (12) pass.
        return quote != null && isCnMarket(quote.type) && !isFundQuote(quote.exchange, quote.type, quote.symbol);
    }

    /** Shares and ETFs of the three markets can be ordered from the quick panel. */
    public static boolean isLiteOrderSupported(StockQuote quote) {
        // Adds the ETFs 3 and 33 to the share types of isStockQuote; a null quote gives false.
        return quote != null && (isStockQuote(quote) || isEtfType(quote.type));
    }

    public static boolean isPreType(int type) {
        return isCnStock(type) || isHkStock(type);
    }

    public static boolean isPreIpoType(int type) { return isHkStock(type); }

    // ---- what a type supports ----

    public static boolean isValidType(int type) {
        // Digital currencies (40..49), the third board (60/61), the over-the-counter market (80)
        // and -1 all fail here; isUnsupportedType then treats -1 apart.
        return isUsMarket(type) || isCnMarket(type) || isHkMarket(type) || isFuturesMarket(type);
    }

    public static boolean isSupportedType(int type) { return isValidType(type); }
    /** -1 is a stock of unknown type (a Stock made from a name and symbol): not called unsupported. */
    public static boolean isUnsupportedType(int type) { return type != -1 && !isValidType(type); }
    public static boolean isQuotable(int type) { return isValidType(type); }
    public static boolean shouldFilterType(int type) { return !isValidType(type); }
    /**
     * Covers the indexes and the over-the-counter type 80; unlike the tests above it, this one
     * does not follow the market ranges.
     */
    public static boolean isExcludedType(int type) { return isIndex(type) || isOCMarket(type); }

    /**
     * Unlike isValidType, this leaves out futures (50..59), so isTradingType and
     * isSimulateSupported, which build on it, leave futures out too.
     */
    public static boolean isTradableType(int type) {
        return isUsMarket(type) || isCnMarket(type) || isHkMarket(type);
    }

    public static boolean isTradingType(int type, String subType) {
        // ChiNext shares drop out whatever the ChiNext flags say: type 11 with sub type "3" gives
        // false, and with any other sub type gives true. Indexes drop out as well.
        return isTradableType(type) && !isIndex(type) && !isCyb(type, subType);
    }

    public static boolean isSimulateSupported(int type) {
        // The tradable types minus indexes, options (7) and warrants (32); e.g. 33, a Hong Kong
        // ETF, gives true.
        return isTradableType(type) && !isIndex(type) && !isOption(type) && !isWarrant(type);
    }

    public static boolean isConditionalOrderType(int type) {
        return isUsMarket(type) || isHkMarket(type);
    }

    /**
     * Pre-, post- and extended-hours support covers only the US stock 0 and the US ETF 3, while
     * broker queues cover every Hong Kong type, indexes and warrants included.
     */
    public static boolean supportsRth(int type) { return isUsMarket(type); }
    public static boolean supportsStopLimit(int type) { return isUsMarket(type) || isHkMarket(type); }
    public static boolean supportsExtendedHours(int type) { return isUsStock(type) || isUsEtf(type); }
    public static boolean supportsPrePostMarket(int type) { return isUsStock(type) || isUsEtf(type); }
    public static boolean hasPrePostMarket(int type) { return supportsPrePostMarket(type); }
    public static boolean isExtendedType(int type) { return supportsPrePostMarket(type); }
    public static boolean supportsAuction(int type) { return isHkStock(type) || isCnStock(type); }
    public static boolean hasBrokerQueue(int type) { return isHkMarket(type); }
    public static boolean isAllTransType(int type) { return isCnStock(type) || isHkStock(type); }

    /** Level-2 quotes are sold for A shares and Hong Kong shares. */
    public static boolean isLevel2Type(int type) { return isCnStock(type) || isHkStock(type); }
    public static boolean supportsLevel2(int type) { return isLevel2Type(type); }
    public static boolean isPrivilegedType(int type) { return isLevel2Type(type); }

    /**
     * Mainland types are never delayable, so isDelayExemptType is true for them, and for -1,
     * futures and every other type outside the US and Hong Kong ranges.
     */
    public static boolean isDelayable(int type) {
        return isHkMarket(type) || isUsMarket(type);
    }

    public static boolean isDelayExemptType(int type) { return !isDelayable(type); }
    /**
     * Every Hong Kong type, plus US options (7).
     */
    public static boolean requiresQuotePermission(int type) { return isHkMarket(type) || isOption(type); }
    public static boolean isPermissionExempt(int type) { return isIndex(type); }
    /**
     * The indexes 2, 12 and 31 and the funds 13, 18, 21 and 23; ETFs are not included.
     */
    public static boolean isLimitExemptType(int type) { return isIndex(type) || isFund(type); }

    /** Types with a capital flow page. */
    public static boolean supportsCapitalAnalysis(int type) { return isCnStock(type) || isHkStock(type); }
    public static boolean isCapitalAnalysisType(int type) { return supportsCapitalAnalysis(type); }
    /**
     * Only 11 and 82 pass the main flow, extra-large, large-order and margin tests that follow,
     * while the Hong Kong share 30 still has capital analysis.
     */
    public static boolean isMainCapitalFlowType(int type) { return isCnStock(type); }
    public static boolean supportsXlarge(int type) { return isCnStock(type); }
    public static boolean hasXlargeFlow(int type) { return isCnStock(type); }
    public static boolean supportsLargeOrder(int type) { return isCnStock(type); }
    public static boolean supportsMargin(int type) { return isCnStock(type); }
    public static boolean supportsPriceStatistics(int type) { return isCnStock(type) || isHkStock(type) || isUsStock(type); }
    public static boolean isPricePointsSupported(int type) { return supportsPriceStatistics(type); }
    public static boolean supportsPerformance(int type) { return isCnStock(type) || isHkStock(type) || isUsStock(type); }
    public static boolean supportsPb(int type) { return isCnStock(type) || isHkStock(type) || isUsStock(type); }
    public static boolean hasPbRatio(int type) { return supportsPb(type); }
    public static boolean isBusinessCategoryType(int type) { return isCnStock(type) || isHkStock(type) || isUsStock(type); }
    public static boolean isProductCategoryType(int type) { return isCnStock(type); }
    public static boolean isSimpleOrgType(int type) { return isFund(type) || isBond(type); }
    public static boolean hasUnderlying(int type) { return isOption(type) || isWarrant(type); }
    public static boolean hasUnderlyingSymbol(int type) { return hasUnderlying(type); }
    public static boolean matchesHoldType(int type) { return isCnStock(type) || isHkStock(type) || isUsStock(type); }
    /**
     * True for every type except 11 and 82, including -1 and the mainland types that are not
     * shares.
     */
    public static boolean isFloatSharesExcluded(int type) { return !isCnStock(type); }
    public static boolean hasFormattedName(int type) { return isOption(type) || isWarrant(type); }
    /**
     * Only options and futures lose minute history; every other type, -1 included, keeps it.
     */
    public static boolean supportsMinuteHistory(int type) { return !isOption(type) && !isFutures(type); }
    public static boolean useDefaultInterval(int type) { return !isFutures(type); }
    /**
     * Only US types and futures need the market's own zone for their times.
     */
    public static boolean needsMarketTimeZone(int type) { return isUsMarket(type) || isFutures(type); }

    /** Volume of these types is counted in shares, not in lots of 100. */
    public static boolean isVolumeInShares(int type) { return !isCnMarket(type); }
    /**
     * Only the index types 2, 12 and 31.
     */
    public static boolean isVolumeType(int type) { return isIndex(type); }
    public static boolean shouldFormatVolume(int type) { return !isOption(type); }
    /** Amount (turnover) has no meaning for options and futures. */
    public static boolean hideAmount(int type) { return isOption(type) || isFutures(type); }
    /**
     * Options (7) and futures (50..59), the same set as hideAmount.
     */
    public static boolean isAmountUnavailable(int type) { return hideAmount(type); }
    public static boolean isFreeAmountType(int type) { return isFutures(type); }

    /** Finance kinds that show profit columns: mainland reports. */
    public static boolean isProfitMarket(int financeType) { return financeType == FINANCE_CN; }
    /**
     * Only FINANCE_CN shows profit. FINANCE_HK and FINANCE_US are business markets, and any other
     * int is neither.
     */
    public static boolean shouldShowProfit(int financeType) { return isProfitMarket(financeType); }
    public static boolean isBusinessMarket(int financeType) { return financeType == FINANCE_HK || financeType == FINANCE_US; }

    // ---- markets by name ----

    public static boolean isTradableMarket(String market) {
        // Null gives false; case is ignored, so "cn" and "Us" both count.
        return market != null && (MARKET_CN.equalsIgnoreCase(market) || MARKET_HK.equalsIgnoreCase(market)
                || MARKET_US.equalsIgnoreCase(market));
    }

    /** Markets whose symbols hold letters (US). */
    public static boolean isAlphabeticMarket(String market) {
        // Null gives false, since equalsIgnoreCase returns false for a null argument.
        return MARKET_US.equalsIgnoreCase(market);
    }

    /** Hong Kong and US markets have no daily price limit. */
    public static boolean hasNoPriceLimit(String market) {
        // Null and CN give false; only HK and US, in any case, pass.
        return MARKET_HK.equalsIgnoreCase(market) || MARKET_US.equalsIgnoreCase(market);
    }

    public static boolean hasNoDailyLimit(String market) { return hasNoPriceLimit(market); }

    public static boolean isHkExchangeType(String exchange) {
        // Three accepted spellings, in any case; null gives false.
        return exchange != null && (exchange.equalsIgnoreCase("HK") || exchange.equalsIgnoreCase("SEHK")
                || exchange.equalsIgnoreCase("HKEX"));
    }

    public static boolean isOptionEtype(String etype) {
        // Locale.US keeps the upper-casing independent of the device language; "option" and
        // "OPT_CALL" both pass.
        return etype != null && etype.toUpperCase(Locale.US).startsWith("OPT");
    }

    public static boolean isWarrantEtype(String etype) {
        return etype != null && etype.toUpperCase(Locale.US).startsWith("WAR");
    }

    /** US symbols are letters (with dots), Hong Kong symbols five digits. */
    public static boolean isUsStock(String symbol) {
        // The first character must be a letter, followed by letters, dots or hyphens: "XYZ.A"
        // passes, while "600000" and "" do not.
        return symbol != null && symbol.matches("[A-Za-z][A-Za-z.\\-]*");
    }

    public static boolean isHkStock(String symbol) {
        // Exactly five digits; four or six digits fail.
        return symbol != null && symbol.matches("\\d{5}");
    }

    /** A shares: six digits, with or without the SH/SZ market letters. */
    public static boolean isAShare(String symbol) {
        // Six digits with an optional SH or SZ prefix, upper case only; a BJ prefix does not pass
        // here, though displayName and parseSymbol accept it.
        return symbol != null && symbol.matches("(SH|SZ)?\\d{6}");
    }

    public static String getMarket(int type) {
        // Lower case, and "" for every type outside the three markets, futures and -1 included.
        if (isCnMarket(type)) {
            return "cn";
        } else if (isHkMarket(type)) {
            return "hk";
        } else if (isUsMarket(type)) {
            return "us";
        }
        return "";
    }

    /**
     * Aliases of getMarket, each returning the same lower-case text.
     */
    public static String getFinanceMarket(int type) { return getMarket(type); }
    public static String toMarketParam(int type) { return getMarket(type); }
    public static String marketType(int type) { return getMarket(type); }
    public static String toMarketType(int type) { return getMarket(type); }
    public static String convertType(int type) { return getMarket(type); }
    public static String convertStockType(int type) { return getMarket(type); }
    public static String stockTypeToParam(int type) { return getMarket(type); }
    public static String toApiType(int type) { return getMarket(type); }
    public static String getStockTypeParam(int type) { return getMarket(type); }
    public static String getSymbolType(int type) { return getMarket(type); }

    public static String getMarketType(int type) {
        // The upper-case form of getMarket: 11 gives "CN", and futures keep "".
        return getMarket(type).toUpperCase(Locale.US);
    }

    public static String getMarketCode(int type) { return getMarketType(type); }
    public static String getStockTypeCode(int type) { return getMarketType(type); }
    public static String typeToCategory(int type) { return getMarketType(type); }

    /** The market part of the F10 paths (/v5/stock/f10/{market}/...), "cn" as the other F10 requests. */
    public static String getExchange(int type) { return getMarket(type); }

    public static String getExchangeByType(int type) { return getExchange(type); }

    public static int toFinanceType(int type) {
        // Hong Kong and US types map to their kinds; every other type, futures and -1 included,
        // falls to FINANCE_CN.
        if (isHkMarket(type)) {
            return FINANCE_HK;
        } else if (isUsMarket(type)) {
            return FINANCE_US;
        }
        return FINANCE_CN;
    }

    public static int getFinanceType(int type) { return toFinanceType(type); }

    public static String getTypeName(int type) {
        // The tested sets do not overlap, so the order only decides the fallback: shares, digital
        // currencies, -1 and any other type get the last label.
        if (isIndex(type)) {
            return "指数";
        } else if (isFund(type)) {
            return "基金";
        } else if (isBond(type)) {
            return "债券";
        } else if (isOption(type)) {
            return "期权";
        } else if (isWarrant(type)) {
            return "窝轮";
        } else if (isFutures(type)) {
            return "期货";
        } else if (isEtfType(type)) {
            return "ETF";
        }
        return "股票";
    }

    // ---- trading time ----

    private static int minuteOfDay(Calendar c) {
        // Minutes since local midnight in the calendar's zone: 9:30 gives 570, and 15:00 gives
        // 900.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static boolean isWeekday(Calendar c) {
        // Only Saturday and Sunday are excluded; no holiday calendar is consulted.
        int day = c.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }

    /** Shanghai/Shenzhen: 9:30-11:30 and 13:00-15:00 Beijing time on weekdays. */
    public static boolean isCnTradingTime() {
        Calendar c = Calendar.getInstance(TIME_ZONE);
        int m = minuteOfDay(c);
        // Both ends are inclusive at minute precision: 11:30 (690) counts and 11:31 (691) does
        // not; the afternoon runs from 780 to 900.
        return isWeekday(c) && ((m >= 9 * 60 + 30 && m <= 11 * 60 + 30) || (m >= 13 * 60 && m <= 15 * 60));
    }

    /** Hong Kong: 9:30-12:00 and 13:00-16:00 on weekdays. */
    public static boolean isHkTradingTime() {
        Calendar c = Calendar.getInstance(TIME_ZONE);
        int m = minuteOfDay(c);
        // Uses the same Beijing zone as the mainland check; the morning runs from 570 to 720 and
        // the afternoon from 780 to 960, both ends inclusive.
        return isWeekday(c) && ((m >= 9 * 60 + 30 && m <= 12 * 60) || (m >= 13 * 60 && m <= 16 * 60));
    }

    /** US: 9:30-16:00 New York time on weekdays. */
    public static boolean isUsTradingTime() {
        Calendar c = Calendar.getInstance(US_TIME_ZONE);
        int m = minuteOfDay(c);
        // One session, from 570 to 960 minutes in New York time, so 16:00 still counts while pre-
        // and post-market hours do not.
        return isWeekday(c) && m >= 9 * 60 + 30 && m <= 16 * 60;
    }

    public static boolean isAStockTradingTime() { return isCnTradingTime(); }
    public static boolean isHsMarketTrading() { return isCnTradingTime(); }
    public static boolean isHkMarketTrading() { return isHkTradingTime(); }
    public static boolean isUsMarketTrading() { return isUsTradingTime(); }
    /**
     * Mainland hours only, not Hong Kong or US.
     */
    public static boolean isTradingTime() { return isCnTradingTime(); }

    public static boolean isMarketOpen() {
        // True when any one of the three sessions is open; each check reads the clock anew.
        return isCnTradingTime() || isHkTradingTime() || isUsTradingTime();
    }

    public static boolean shouldRefresh() { return isMarketOpen(); }
    public static boolean shouldRefreshQuotes() { return isMarketOpen(); }
    public static boolean shouldAutoRefresh() { return isMarketOpen(); }
    public static boolean isRefreshAllowed() { return isMarketOpen(); }

    public static boolean isTradingDay() {
        // A weekday in Beijing time; the hours are not checked.
        return isWeekday(Calendar.getInstance(TIME_ZONE));
    }

    // ---- numbers ----

    /** Decimal places of a tick size: 0.01 gives 2, 0.005 gives 3, 1 gives 0, 0 gives 2. */
    public static int scaleOf(double tickSize) {
        // Zero, negative, NaN and infinite ticks all fall back to 2 decimals.
        if (tickSize <= 0 || Double.isNaN(tickSize) || Double.isInfinite(tickSize)) {
            return 2;
        }
        // String.valueOf gives the shortest decimal text of the double, so 0.1 yields scale 1
        // instead of the long binary expansion that new BigDecimal(0.1) would carry; 100 strips to
        // 1E+2 with scale -2, which Math.max raises to 0.
        return Math.max(0, new BigDecimal(String.valueOf(tickSize)).stripTrailingZeros().scale());
    }

    private static String fixed(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "--";
        }
        // BigDecimal.valueOf goes through the double's decimal text, so 2.345 at scale 2 rounds
        // half up to "2.35"; a negative scale is raised to 0, and toPlainString keeps exponents
        // out of the text.
        return BigDecimal.valueOf(value).setScale(Math.max(0, scale), RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * value with scale decimals; without fixedScale trailing zeros are dropped; withSign puts
     * "+" before a positive value.
     */
    public static String formatNumber(double value, int scale, boolean fixedScale, boolean withSign) {
        String s = fixed(value, scale);
        // Zeros are stripped only from text with a dot: 1.50 at scale 2 gives "1.5", 2.00 gives
        // "2", and "--" stays as it is.
        if (!fixedScale && s.contains(".")) {
            s = new BigDecimal(s).stripTrailingZeros().toPlainString();
        }
        // Tests the raw value, so 0 and negatives get no "+", and a negative keeps its own minus.
        if (withSign && value > 0) {
            s = "+" + s;
        }
        return s;
    }

    public static String formatNumber(Double value, int scale, boolean fixedScale, boolean withSign) {
        // A null value gives "--" before any rounding.
        return value == null ? "--" : formatNumber(value.doubleValue(), scale, fixedScale, withSign);
    }

    public static String formatNumber(double value, int scale) {
        return fixed(value, scale);
    }

    public static String formatNumber(Double value, int scale) {
        return value == null ? "--" : fixed(value, scale);
    }

    /** A quantity: whole numbers without fraction, "2.5" as given. */
    public static String formatNumber(double value) {
        // Up to 4 decimals, rounded half up, with zeros dropped: 2.50 gives "2.5", 3.0 gives "3",
        // and 0.123456 gives "0.1235".
        return formatNumber(value, 4, false, false);
    }

    /** value at the precision of tickSize. */
    public static String formatNumber(double tickSize, double value) {
        // Keeps the zeros of the tick's scale: tick 0.005 and value 1.2 give "1.200". Unlike
        // formatPrice, 0 prints as digits, not "--".
        return fixed(value, scaleOf(tickSize));
    }

    public static String formatNumber(int tickSize, double value) {
        // Tick 1 gives no decimals; tick 0 falls back to 2 through scaleOf.
        return formatNumber((double) tickSize, value);
    }

    /**
     * Aliases of formatNumber. None of the formatChange, formatPercent or formatSignedNumber
     * variants below scales the value or appends a percent sign.
     */
    public static String format(Double value, int scale) { return formatNumber(value, scale); }
    public static String format(double value, int scale) { return formatNumber(value, scale); }

    public static String format(Double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String format(double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatDecimal(double value, int scale) { return formatNumber(value, scale); }
    public static String formatDecimal(Double value, int scale) { return formatNumber(value, scale); }
    public static String formatDecimal(double tickSize, double value) { return formatNumber(tickSize, value); }
    public static String formatDecimal(int tickSize, double value) { return formatNumber(tickSize, value); }
    public static String numberFormat(double value, int scale) { return formatNumber(value, scale); }

    public static String formatValue(double value) { return formatNumber(value, 2); }
    public static String formatValue(double value, int scale) { return formatNumber(value, scale); }

    public static String formatValue(double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatSignedNumber(double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatSignedNumber(Double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatChange(double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatChange(Double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatChangePercent(double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatChangePercent(Double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatPercent(double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatPercent(Double value, int scale, boolean fixedScale, boolean withSign) {
        return formatNumber(value, scale, fixedScale, withSign);
    }

    public static String formatPercent(double tickSize, double value) { return formatNumber(tickSize, value); }

    /** A change at the precision of the tick size (the type is not needed for that). */
    public static String formatChange(double change, int type, double tickSize) {
        return formatNumber(tickSize, change);
    }

    public static String formatChange(double tickSize, double change) { return formatNumber(tickSize, change); }
    /** a change at the precision of the tick size, a rise led by "+" when withSign is set */
    public static String formatChangeText(double tickSize, double change, boolean withSign) {
        // The sign test reads the raw change, not the rounded text: at tick 0.01, a change of
        // 0.001 prints "0.00" with a leading "+".
        String text = formatNumber(tickSize, change);
        return withSign && change > 0 ? "+" + text : text;
    }
    public static String formatChange(int tickSize, double change) { return formatNumber(tickSize, change); }

    /** A price at the precision of the tick size; a price of 0 shows "--". */
    public static String formatPrice(double tickSize, double price) {
        // Only an exact 0 shows "--": 0.001 at tick 0.01 prints "0.00", and NaN reaches "--"
        // through fixed.
        if (price == 0) {
            return "--";
        }
        return fixed(price, scaleOf(tickSize));
    }

    public static String formatPrice(double tickSize, Double price) {
        return price == null ? "--" : formatPrice(tickSize, price.doubleValue());
    }

    public static String formatPrice(Double tickSize, Double price) {
        // A null tick counts as 0, which scaleOf turns into 2 decimals.
        return formatPrice(tickSize == null ? 0 : tickSize, price);
    }

    public static String formatPrice(double tickSize, float price) {
        return formatPrice(tickSize, (double) price);
    }

    public static String formatPrice(double price) {
        // Always 2 decimals, and 0 prints as "0.00" rather than "--".
        return fixed(price, 2);
    }

    /** A price with the usual decimals of its market: 3 for Hong Kong, else 2. */
    public static String formatPrice(double price, int type) {
        // Hong Kong types get 3 decimals, e.g. 12.5 gives "12.500"; every other type, -1 included,
        // gets 2.
        return fixed(price, isHkMarket(type) ? 3 : 2);
    }

    /**
     * Aliases of formatPrice(tickSize, price).
     */
    public static String formatByTickSize(double tickSize, double price) { return formatPrice(tickSize, price); }
    public static String formatByTickSize(Double tickSize, double price) { return formatPrice(tickSize == null ? 0 : tickSize, price); }
    public static String formatWithTickSize(double tickSize, double price) { return formatPrice(tickSize, price); }
    public static String formatCurrentPrice(double tickSize, double price) { return formatPrice(tickSize, price); }
    public static String convertPrice(double tickSize, double price) { return formatPrice(tickSize, price); }
    public static String convertPriceWith(double tickSize, double price) { return formatPrice(tickSize, price); }

    /** value at the precision of the step, zeros kept. */
    public static String formatWithStep(double step, double value) { return formatNumber(step, value); }
    public static String formatByStep(double step, double value) { return formatNumber(step, value); }

    /**
     * Rounds half up at the given scale and keeps zeros; a negative scale counts as 0.
     */
    public static String formatByScale(int scale, double value) { return fixed(value, scale); }

    /** Large amounts with 万 / 亿. */
    public static String formatAmount(Number value, int scale) {
        // Null gives "--".
        if (value == null) {
            return "--";
        }
        double v = value.doubleValue();
        double abs = Math.abs(v);
        // Units are chosen on the absolute value, so a negative amount gets the same unit as its
        // positive: -250000000 at scale 2 gives "-2.50" with the 亿 suffix, 12345 gives "1.23" with
        // 万, and 9999 stays "9999.00" with no unit.
        if (abs >= 1e8) {
            return fixed(v / 1e8, scale) + "亿";
        } else if (abs >= 1e4) {
            return fixed(v / 1e4, scale) + "万";
        }
        return fixed(v, scale);
    }

    /**
     * Tick of a price in a variable tick table: "threshold:tick" pairs separated by ";" or ",",
     * the tick of the highest threshold not above the price applies. Without a table, or when the
     * table cannot be read, tickSize applies.
     */
    public static double getTickSize(String variableTickSize, double tickSize, double price) {
        // A null or empty table returns tickSize at once.
        if (TextUtils.isEmpty(variableTickSize)) {
            return tickSize;
        }
        double result = tickSize;
        // best holds the highest threshold matched so far; starting at negative infinity lets any
        // threshold at or below the price win on the first match.
        double best = Double.NEGATIVE_INFINITY;
        try {
            // Entry order does not matter. With "0:0.001;100:0.05,1:0.01", a price of 50 matches 0
            // and 1 and takes 0.01, a price of 0.5 takes 0.001, and a price below every threshold
            // keeps tickSize.
            for (String entry : variableTickSize.split("[;,]")) {
                String[] pair = entry.trim().split(":");
                // Entries without exactly one colon, including blanks from a trailing separator,
                // are skipped rather than failing the table.
                if (pair.length != 2) {
                    continue;
                }
                double threshold = Double.parseDouble(pair[0].trim());
                double tick = Double.parseDouble(pair[1].trim());
                // The test is strictly greater, so of two entries with the same threshold, the
                // first keeps its tick.
                if (threshold <= price && threshold > best) {
                    best = threshold;
                    result = tick;
                }
            }
        } catch (NumberFormatException e) {
            // One unreadable number discards the whole table, even entries that matched before it.
            return tickSize;
        }
        return result;
    }

    public static double computeStep(String variableStepSize, double stepSize, double limitValue, double value) {
        // The same lookup as getTickSize, with value standing in for the price.
        return getTickSize(variableStepSize, stepSize, value);
    }

    public static int getStepScale(String variableStepSize, double stepSize, double value) {
        // Decimal places of the step in force at value; e.g. a step of 0.05 gives 2.
        return scaleOf(getTickSize(variableStepSize, stepSize, value));
    }

    // ---- names and symbols ----

    /** "name(symbol)" for the security rows of the trade pages. */
    public static String formatSymbol(String name, String symbol, int type) {
        // A null or empty name falls back to the symbol, or to "" when the symbol is null. "A" and
        // "B" give "A(B)", and an empty symbol leaves the name alone.
        if (TextUtils.isEmpty(name)) {
            return symbol == null ? "" : symbol;
        }
        return TextUtils.isEmpty(symbol) ? name : name + "(" + symbol + ")";
    }

    /** A symbol with the days left before it expires (options, warrants). */
    public static String formatSymbol(int type, String symbol, int remainDays) {
        // Only options and warrants with remainDays of 0 or more get the days-left suffix; a
        // negative count returns the symbol unchanged.
        if (hasUnderlying(type) && remainDays >= 0) {
            return symbol + " 剩" + remainDays + "天";
        }
        return symbol;
    }

    public static String formatSecurityTitle(String name, String symbol, int type) { return formatSymbol(name, symbol, type); }
    public static String getDisplaySymbol(String name, String symbol, int type) { return formatSymbol(name, symbol, type); }

    public static String getDisplaySymbol(String name, String symbol, String market) {
        return formatSymbol(name, symbol, 0);
    }

    public static String formatName(String name, int type) {
        // Null gives ""; otherwise the name is only trimmed.
        return name == null ? "" : name.trim();
    }

    public static String formatSecurityName(String name, int type) { return formatName(name, type); }
    public static String getDisplayName(String name, int type) { return formatName(name, type); }

    public static String getDisplayName(String name, String market) {
        return name == null ? "" : name.trim();
    }

    public static String formatDisplay(String name, String currency) {
        // A null or empty currency leaves the name alone, with a null name as ""; otherwise the
        // result is "name(currency)".
        if (TextUtils.isEmpty(currency)) {
            return name == null ? "" : name;
        }
        return (name == null ? "" : name) + "(" + currency + ")";
    }

    public static String formatSymbolDisplay(String symbol, String market, String currency) {
        // A null or empty market gives the symbol alone; otherwise the market is upper-cased with
        // Locale.US, so "us" and "X" give "US:X".
        if (TextUtils.isEmpty(market)) {
            return symbol == null ? "" : symbol;
        }
        return market.toUpperCase(Locale.US) + ":" + (symbol == null ? "" : symbol);
    }

    /** No name is kept by symbol: "", so that the callers show the quote's own name. */
    public static String getStockName(String symbol) {
        return "";
    }

    /** The bare code of a symbol: "SH600000" gives "600000", "AAPL" stays. */
    public static String displayName(String symbol) {
        if (symbol == null) {
            return "";
        }
        // Only an upper-case SH, SZ or BJ followed by six digits is cut; "sh600000" and "600000"
        // come back as given.
        if (symbol.matches("(SH|SZ|BJ)\\d{6}")) {
            return symbol.substring(2);
        }
        return symbol;
    }

    /** Market and currency sign of a symbol. */
    public static SymbolInfo parseSymbol(String symbol) {
        SymbolInfo info = new SymbolInfo();
        info.symbol = symbol;
        // Tested in order: a prefixed mainland symbol first, then five digits for Hong Kong.
        // Anything else, including null and a bare six-digit code, is taken as US with "$".
        if (symbol != null && symbol.matches("(SH|SZ|BJ)\\d{6}")) {
            info.market = MARKET_CN;
            info.unit = "¥";
        } else if (isHkStock(symbol)) {
            info.market = MARKET_HK;
            info.unit = "HK$";
        } else {
            info.market = MARKET_US;
            info.unit = "$";
        }
        return info;
    }

    /**
     * A plain holder filled by parseSymbol; symbol is the input as given, null included.
     */
    public static class SymbolInfo {
        public String symbol;
        public String market;
        public String unit;
    }
}
