package com.sollenex.xueying.trade.util

/**
 * Each constant's value equals its name; getCurrencyIcon matches incoming currency strings against
 * value.
 */
enum class Currency(val value: String) {
    USD("USD"),//美元
    HKD("HKD"),//港币
    CNH("CNH"),//离岸人民币
    JPY("JPY"),//日圆
    SGD("SGD"),//新加坡元
    GBP("GBP"),//英镑
    CHF("CHF"),//瑞士法郎
    EUR("EUR"),//欧元
    AUD("AUD"),//澳元
    NZD("NZD"),//新西兰元
    DKK("DKK"),//丹麦克朗
    NOK("NOK"),//挪威克朗
    RUB("RUB"),//俄罗斯卢布
    ZAR("ZAR"),//南非兰德
    SEK("SEK"),//瑞典克朗
    KRW("KRW"),//韩元
    MXN("MXN"),//墨西哥比索
    PLN("PLN"),//兹罗提
    HUF("HUF")//福林
}
