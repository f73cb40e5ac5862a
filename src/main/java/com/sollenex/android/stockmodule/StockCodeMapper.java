/*
 * Translates screen, market, list, news and sort identifiers into fixed digit-string tracking
 * codes. Each method is a stateless lookup that matches its input against literal cases and
 * returns the matching code, with "00" as the fallback for anything unrecognised; getNewsCode can
 * also return an empty string. getSourceCode reuses getRangeCode for one source. The String-keyed
 * methods switch directly on their argument, so all but getRegionCode need it to be non-null.
 */
package com.sollenex.android.stockmodule;

import android.text.TextUtils;

/**
 * 打点码枚举
 */
public class StockCodeMapper {

    /**
     * Joins two literals into a single eight-digit code; no input affects it.
     */
    public static String getRootCode(){
        return "030502" + "03";
    }

    /**
     * 市场码
     */
    public static String getMarketCode(String market) {
        // Keys are matched case-sensitively: "HK" maps but "hk" falls to "00", and a null market
        // throws NullPointerException.
        switch (market) {
            case "GLOBAL":
                return "030801";
            case "1":
                return "030401";
            case "2":
                return "030601";
            case "LIST_TYPE_OC":
                return "031201";
            case "FUND":
                return "030901";
            case "OUTFUND":
                return "031001";
            case "HK":
                return "030501";
            case "US":
                return "030701";
            case "KCB":
                return "030301";
            case "CN":
                return "030101";
            default:
                return "00";
        }
    }

    /**
     * 指数码
     */
    public static String getIndexCode(String index) {
        // Unlisted index keys, including any other numeric string, give "00".
        switch (index) {
            case "0003":
                return "030202";
            case "AREA":
                return "030203";
            case "SW2014":
                return "030201";
            case "GICS":
                return "030703";
            case "0004":
                return "030704";
            case "HS":
                return "030503";
            default:
                return "00";
        }
    }
    /**
     * 次级市场码：市场下面的top tab
     */
    public static String getSubMarketCode(String subMarket) {
        // Only "1" and "2" are recognised; every other value, including "", gives "00".
        switch (subMarket) {
            case "1":
                return "03040201";
            case "2":
                return "03060201";
            default:
                return "00";
        }
    }

    /**
     * 次级市场码：市场下面的top tab
     */
    public static String getSubMarketDetailCode(String subMarket) {
        // Same keys as getSubMarketCode; results differ from it only in the final digits, e.g.
        // "03040201" versus "03040202".
        switch (subMarket) {
            case "1":
                return "03040202";
            case "2":
                return "03060202";
            default:
                return "00";
        }
    }
    /**
     * 交易所码
     */
    public static String getExchangeCode(String market, String subMarket) {
        // subMarket only matters for "GGT": "2" selects one code and any other value, null
        // included, selects the other, since TextUtils.equals accepts null.
        switch (market) {
            case "GGT":
                if (TextUtils.equals("2", subMarket)) {
                    return "030603";
                }else {
                    return "030403";
                }
            case "HK":
                return "030504";
            case "KCB":
                return "030303";
            case "US":
                return "030706";
            case "CN":
                return "030105";
            case "FUND":
                return "030902";
            default:
                return "00";
        }
    }

    /**
     * 模组
     */
    public static String getPortfolioCode(String addType) {
        // Matches exact portfolio module keys; e.g. "portfolio_news" gives "0206".
        switch (addType) {
            case "portfolio_multiindex":
                return "0202";
            case "portfolio_funds":
                return "0203";
            case "portfolio_changes":
                return "0204";
            case "portfolio_big_event":
                return "0205";
            case "portfolio_news":
                return "0206";
            default:
                return "00";
        }
    }


    /**
     * 地域
     */
    public static String getRegionCode(String region) {
        // The only String lookup here that tolerates null or empty input, returning "00" before
        // the switch.
        if (TextUtils.isEmpty(region)) {
            return "00";
        }
        // Keys are lower-case, unlike the upper-case market keys, so "CN" here gives "00".
        switch (region) {
            case "cn":
                return "03010203";
            case "hk":
                return "03050201";
            case "us":
                return "03070201";
            case "search":
                return "0405";
            default:
                return "00";
        }
    }

    /**
     * 原始listType
     */
    public static String getListTypeCode(String listTypeStr) {
        // Shares the "LIST_TYPE_OC" key with getMarketCode but returns a different code.
        switch (listTypeStr) {
            case "LIST_TYPE_OC":
                return "031202";
            case "LIST_TYPE_BOND":
                return "031301";
            default:
                return "00";
        }
    }
    /**
     * Source
     */
    public static String getSourceCode(String source) {
        // Keys mix lower and upper case as written, and matching is exact.
        switch (source) {
            case "source_search":
                return "0404";
            case "source_quote_center":
                return "03010202";
            case "SOURCE_PORTFOLIO_RECOMMEND":
                return "020802";
            case "source_community_hot":
                // Delegates instead of using a literal: getRangeCode(9) yields "0109", so this
                // source gets the same code as range 9.
                return getRangeCode(9);
            case "source_stock_hot_rank":
                return "0711";
            default:
                return "00";
        }
    }

    /**
     * 默认
     */
    public static String getDefaultCode() {
        return "030103";
    }


    /**
     * Maps numeric stock types onto codes other methods here also return: types 3 to 7, 102 and
     * 104 give the same code as getExchangeCode("CN"), and types 1, 2, 10 and 20 give the same
     * code as getSourceCode("source_quote_center"). Types not listed, such as 8, give "00".
     */
    public static String getStockTypeCode(int type) {
        switch (type) {
            case 1:
            case 2:
                return "03010202";
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return "030105";
            case 10:
                return "03010202";
            case 11:
            case 12:
            case 13:
                return "030706";
            case 15:
                return "030706";
            case 17:
                return "030705";
            case 20:
                return "03010202";
            case 21:
            case 22:
                return "030504";
            case 25:
            case 26:
                return "030504";
            case 27:
                return "030504";
            case 30:
                return "030902";
            case 41:
            case 42:
            case 43:
            case 44:
                return "031301";
            case 92:
                return "030403";
            case 95:
                return "030403";
            case 97:
                return "030403";
            case 99:
            case 100:
                return "030403";
            case 102:
                return "030105";
            case 104:
                return "030105";
            case 110:
                return "030706";
            case 180:
                return "030706";
            default:
                return "00";
        }

    }

    /**
     * news type 转换成打点码
     */
    public static String getNewsCode(int originType, int newsType,
                                     int bizType, boolean holdFlagOrCombineFlag) {
        // Only originType 1 and 2 are handled; inside them, any combination not matched breaks out
        // and reaches the final "00". The flag picks between two code families, and for some news
        // types the unflagged result is an empty string instead of "00".
        switch (originType) {
            case 1:
                // Example: originType 1, bizType -1, newsType -4 returns "020106" when the flag is
                // true but "" when false; newsType -2 matches nothing and gives "00".
                if (bizType == -1) {
                    if (newsType == -1) {
                        return holdFlagOrCombineFlag ? "020101" : "080101";
                    } else if (newsType == -5) {
                        return holdFlagOrCombineFlag ? "020102" : "080102";
                    } else if (newsType == -7) {
                        return holdFlagOrCombineFlag ? "020103" : "080103";
                    } else if (newsType == -6) {
                        return holdFlagOrCombineFlag ? "020104" : "080104";
                    } else if (newsType == -4) {
                        return holdFlagOrCombineFlag ? "020106" : "";
                    } else if (newsType == -8) {
                        return holdFlagOrCombineFlag ? "020107" : "";
                    }
                } else if (bizType == 1) {
                    if (holdFlagOrCombineFlag) {
                        return "020105";
                    }
                }
                break;
            case 2:
                // Example: newsType -16 with the flag false matches but returns nothing, so the
                // result is "00".
                if (bizType == -1) {
                    if (newsType == -110) {
                        return holdFlagOrCombineFlag ? "020701" : "080201";
                    } else if (newsType == -17) {
                        return holdFlagOrCombineFlag ? "020702" : "080202";
                    } else if (newsType == -16) {
                        if (holdFlagOrCombineFlag) {
                            return "020703";
                        }
                    }
                } else if (holdFlagOrCombineFlag) {
                    return "020704";
                }
                break;
            default:
                return "00";
        }
        // Reached after a break from case 1 or 2 when no inner branch returned.
        return "00";
    }
    /**
     * 投资建议名称
     */
    public static String getGradeCode(int groupType) {
        // Grades 1 to 4 map to consecutive codes "0501" through "0504".
        switch (groupType) {
            case 1:
                return "0501";
            case 2:
                return "0502";
            case 3:
                return "0503";
            case 4:
                return "0504";
            default:
                return "00";
        }
    }

    /**
     * 板块
     */
    public static String getSectorCode() {
        return "03030202";
    }

    /**
     * 排名
     */
    public static String getRankCode(int type) {
        // Types 1 to 3 only; e.g. 3 gives "0403", while 0 or 4 gives "00".
        switch (type) {
            case 1:
                return "0401";
            case 2:
                return "0402";
            case 3:
                return "0403";
            default:
                return "00";
        }
    }

    /**
     * 行业
     */
    public static String getIndustryCode() {
        return "03030203";
    }

    /**
     * 更多排行
     */
    public static String getRangeCode(int type) {
        // Type n from 1 to 10 gives "01" followed by n zero-padded to two digits, e.g. 9 gives
        // "0109".
        switch (type) {
            case 1:
                return "0101";
            case 2:
                return "0102";
            case 3:
                return "0103";
            case 4:
                return "0104";
            case 5:
                return "0105";
            case 6:
                return "0106";
            case 7:
                return "0107";
            case 8:
                return "0108";
            case 9:
                return "0109";
            case 10:
                return "0110";
            default:
                return "00";
        }
    }

    /**
     * 排序
     */
    public static String getOrderCode(int order) {
        // Orders 1 to 6 give "0706" plus the two-digit order, e.g. 4 gives "070604".
        switch (order) {
            case 1:
                return "070601";
            case 2:
                return "070602";
            case 3:
                return "070603";
            case 4:
                return "070604";
            case 5:
                return "070605";
            case 6:
                return "070606";
            default:
                return "00";
        }
    }

    /**
     * 详细排序
     */
    public static String getSortCode(int sortType) {
        // Codes here differ in length: 2 and 3 give eight-digit codes, 1 a six-digit one and 4 a
        // four-digit one.
        switch (sortType) {
            case 1:
                return "070701";
            case 2:
                return "07070201";
            case 3:
                return "07070202";
            case 4:
                return "0708";
            default:
                return "00";
        }
    }
}
