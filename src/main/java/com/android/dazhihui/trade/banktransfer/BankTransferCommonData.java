/*
 * Holds bank-transfer state in public static fields: paging values (page 0, two per page), lists
 * of bank models and account infos, the selected bank and account indexes with the selected bank
 * name, and two lookup maps between two-digit bank codes and bank names. Every field is mutable
 * and reachable from any class, with no accessor or synchronization around it, so one writer's
 * change is seen by every later reader.
 */
package com.android.dazhihui.trade.banktransfer;

import com.android.dazhihui.trade.banktransfer.model.AccountInfo;
import com.android.dazhihui.trade.banktransfer.model.NonThreePartyBankModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankTransferCommonData {
    public static int pageIndex = 0;
    public static int pageSize = 2;

    /**
     * Both lists start empty rather than null, so iterating them before anything fills them yields
     * nothing.
     */
    public static List<NonThreePartyBankModel> bankModelList = new ArrayList<>();
    public static List<AccountInfo> accountInfoList = new ArrayList<>();

    public static int selectedBankIndex = 0;
    public static int selectedAccountIndex = 0;
    /**
     * Unlike the indexes, which start at 0, this starts null until a caller assigns it.
     */
    public static String selectedBankName;

    /**
     * Double-brace initialization builds each map as an anonymous HashMap subclass; looking up a
     * code absent here, such as "02", returns null.
     */
    public static Map<String, String> bankNameMap = new HashMap<String, String>() {{
        put("00", "中国工商银行");
        put("01", "中国农业银行");
        put("03", "中国建设银行");
        put("04", "中国银行");
        put("05", "上海浦东发展银行");
        put("07", "中国光大银行");
        put("09", "兴业银行");
        put("10", "招商银行");
        put("11", "中国民生银行");
        put("12", "华夏银行");
        put("14", "广东发展银行");
        put("15", "中国邮政储蓄银行");
        put("16", "深圳发展银行");
        put("17", "厦门市商业银行");
        put("18", "宁波市商业银行");
        put("19", "南京市商业银行");
        put("20", "北京市商业银行");
        put("21", "青岛市商业银行");
        put("22", "德州市商业银行");
        put("23", "济宁市商业银行");
        put("24", "福州市商业银行");
        put("26", "广州市商业银行");
        put("30", "北京农村商业银行");
        put("31", "杭州银行股份有限公司");
        put("32", "上海浦东发展银行");
        put("33", "宁波银行股份有限公司");
        put("34", "上海农村商业银行");
        put("35", "平安银行股份有限公司");
        put("36", "上海银行");
        put("38", "嘉定桃花源村镇银行");
        put("39", "厦门农村合作银行");
        put("41", "温州市区农村信用合作社");
        put("42", "北京市农村信用合作社联社");
    }};

    /**
     * The inverse of bankNameMap, but a name put twice keeps its later code, so the name listed
     * under both "05" and "32" maps to "32", and this map has one key fewer than bankNameMap.
     */
    public static Map<String, String> bankCodeMap = new HashMap<String, String>() {{
        put("中国工商银行", "00");
        put("中国农业银行", "01");
        put("中国建设银行", "03");
        put("中国银行", "04");
        put("上海浦东发展银行", "05");
        put("中国光大银行", "07");
        put("兴业银行", "09");
        put("招商银行", "10");
        put("中国民生银行", "11");
        put("华夏银行", "12");
        put("广东发展银行", "14");
        put("中国邮政储蓄银行", "15");
        put("深圳发展银行", "16");
        put("厦门市商业银行", "17");
        put("宁波市商业银行", "18");
        put("南京市商业银行", "19");
        put("北京市商业银行", "20");
        put("青岛市商业银行", "21");
        put("德州市商业银行", "22");
        put("济宁市商业银行", "23");
        put("福州市商业银行", "24");
        put("广州市商业银行", "26");
        put("北京农村商业银行", "30");
        put("杭州银行股份有限公司", "31");
        put("上海浦东发展银行", "32");
        put("宁波银行股份有限公司", "33");
        put("上海农村商业银行", "34");
        put("平安银行股份有限公司", "35");
        put("上海银行", "36");
        put("嘉定桃花源村镇银行", "38");
        put("厦门农村合作银行", "39");
        put("温州市区农村信用合作社", "41");
        put("北京市农村信用合作社联社", "42");
    }};
}
