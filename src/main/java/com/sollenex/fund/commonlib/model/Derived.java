/*
 * Holds a fund's NAV value, its latest date and its growth rates over several periods as Optional
 * fields that start absent, so readers check presence before use. yieldHistory has no default and
 * stays null until assigned.
 */
package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.djbasiclib.optional.Optional;

import java.util.List;

public class Derived {
    public Optional<String>  unitNav          = Optional.absent();// 基金单位净值
    public Optional<String>  endDate          = Optional.absent();// 净值最新更新日期
    public Optional<Double>  navGrtd          = Optional.absent();// 当天净值增长率，如果现在是5月15日22:30，表示5月14日净值增长率
    public Optional<Double>  navGrl1m         = Optional.absent();// 近一月增长率，当日除外
    public Optional<Double>  navGrl3m         = Optional.absent();// 近三月增长率，当日除外
    public Optional<Double>  navGrl6m         = Optional.absent();// 近六月增长率，当日除外
    public Optional<Double>  navGrlty         = Optional.absent();// 今年来增长率，当日除外
    public Optional<Double>  navGrl1y         = Optional.absent();// 近1年增长率，当日除外
    public Optional<Double>  navGrl2y         = Optional.absent();// 近2年增长率，当日除外
    public Optional<Double>  navGrl3y         = Optional.absent();// 近3年增长率，当日除外
    public Optional<Double>  navGrbase        = Optional.absent();// 成立以来增长率，当日除外
    public List<YieldHistory> yieldHistory; // 近1.3.6个月收益趋势

    public static class YieldHistory {
        /**
         * yield starts as NaN until set, so formatting or plotting code must handle Float.isNaN.
         * name starts empty rather than null.
         */
        public float  yield = Float.NaN;      // 当日年化收益
        public String name  = "";      // 描述
    }

}
