/*
 * Groups int constants by name prefix and comment: data types, request kinds, entrust and transfer
 * kinds, and market list codes, for classes that implement or name the interface. Values repeat
 * across groups (0 is NULL_DATA, SYNCH_UNION, STOCK_EXPLAIN, TYPE_INDEX, ENTRUST_BUY and more), so
 * a value only has meaning together with its group, and one switch over values from two groups
 * would collide.
 */
package com.android.dazhihui.trade.constants;

public interface DataTypes {
    int NULL_DATA = 0;
    int INIT_DATA = 1000;
    int SYNCH_CODES = 1902;
    int SYNCH_UNION = 0;
    int SYNCH_UPLOAD = 1;
    int SYNCH_DOWNLOAD = 2;
    int MOBILE_DATA = 1904;

    int STOCK_EXPLAIN = 0;
    int STOCK_NOTICE = 1;
    int STOCK_BASIC = 2;
    int STOCK_INVENT = 3;

    int STOCK_DATA = 2200;
    int STOCK_MINUTE = 2201;
    int STOCK_KLINE = 2202;
    int STOCK_PRICE = 2203;
    int STOCK_ORDER = 2204;//委托买卖
    int STOCK_BARGAIN = 2205; //成交明细
    int STOCK_NUMBER = 2206;
    int STOCK_LIST = 2100;
    int MATCH_LIST = 2000;

    int INFO_DATA = 2710;
    int INFO_LIST = 2701;
    int INFO_MENU = 2702;
    int STOCK_INFO = 2600;

    int SERVICE_INFO = 1903; //系统消息

    int POPUP_DATA = 2900; //弹出窗消息类型

    int TYPE_INDEX = 0;
    int TYPE_NORMAL = 1;

    int ENTRUST_BUY = 0;
    int ENTRUST_SELL = 1;

    int GGT_ENTRUST_TYPE_JJXJ = 0; //竞价限价
    int GGT_ENTRUST_TYPE_ZQXJ = 1; //增强限价
    int GGT_ENTRUST_TYPE_LGXJ = 2; //零股限价

    int THREE_Y_BUY = 0;
    int THREE_Y_SELL = 1;
    int THREE_D_BUY = 2;
    int THREE_D_SELL = 3;
    int THREE_C_BUY = 4;
    int THREE_C_SELL = 5;
    int THREE_H_BUY = 6;
    int THREE_H_SELL = 7;

    // 国债回购
    int BOND_RZ = 0;
    int BOND_CZ = 1;

    /**
     * TRANSFER_B2T is 0 and TRANSFER_T2B is 1, the reverse of their listed order, so code must not
     * assume T2B has the lower value.
     */
    int TRANSFER_T2B = 1;
    int TRANSFER_B2T = 0;
    int TRANSFER_MSERCH = 2;

    //基金申赎
    int FUND_ENTRUST_RG = 0;
    int FUND_ENTRUST_SG = 1;
    int FUND_ENTRUST_HG = 2;

    /**
     * These reuse the three FUND_ENTRUST names but assign 0 to 2 in a different order, so values
     * from the two groups cannot be exchanged.
     */
    int IFUND_ENTRUST_SG = 0;
    int IFUND_ENTRUST_HG = 1;
    int IFUND_ENTRUST_RG = 2;

    // 港股
    int ARRAY_HKP = 30;
    int ARRAY_HKGQ = 31;
    int ARRAY_HKHC = 32;
    int ARRAY_HKLC = 33;
    int ARRAY_HKAH = 34;
    int ARRAY_HKZB = 35;

    int ARRAY_HSA = 0;
    int ARRAY_ZXQY = 1;

    // 沪市
    int ARRAY_HA = 11;
    int ARRAY_HB = 12;
    int ARRAY_HGZ = 13;
    int ARRAY_HJJ = 14;

    // 深市
    int ARRAY_SA = 21;
    int ARRAY_SB = 22;
    int ARRAY_SGZ = 23;
    int ARRAY_SJJ = 24;

    int ARRAY_DP = 101;
    int ARRAY_WP = 102;
    int ARRAY_QH = 103;
    int ARRAY_WH = 104;
}
