/*
 * Holds one bar of a candlestick series as read through Gson. Each bar carries prices, volume and
 * amount, moving averages, indicator values, valuation ratios, holding and flow figures, signals
 * and trades. The *Fields methods pack related values into Double arrays in a fixed order.
 * maFields, mavolFields and maAmountFields read the shared AlgorithmSettings instance on every
 * call, so their length follows whichever lines are switched on at that moment. The PE, PB, PS and
 * PCF intervals are stored once per list, on its first element, so setIndicatorsInterval has to
 * run before the list-based getters can return them.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.temp.stock.TransactionDataOneDay;

import java.util.ArrayList;
import java.util.List;

public class KlineData extends ChartData {

    /**
     * open, high, low, volume and amount are primitives, so a value missing from the JSON leaves 0
     * rather than null; close and the other boxed fields can be null.
     */
    @Expose public double open;
    @Expose public double high;
    @Expose public double low;
    @Expose public Double close;
    @Expose public double chg;
    @Expose public double percent;
    @Expose @SerializedName("turnoverrate") public Double turnoverRate;
    @Expose public long volume;
    @Expose @SerializedName("volume_post") public Long volumePost;
    @Expose public double amount;
    @Expose @SerializedName("amount_post") public Double amountPost;

    @Expose public Double ma1;
    @Expose public Double ma2;
    @Expose public Double ma3;
    @Expose public Double ma4;
    @Expose public Double ma5;
    @Expose public Double ma6;
    @Expose public Double ma7;
    @Expose public Double mavol1;
    @Expose public Double mavol2;
    @Expose public Double maAmount1;
    @Expose public Double maAmount2;

    @Expose public Double ub; //BOLL
    @Expose public Double lb;
    public Double md;

    @Expose public Double kdjk; //KDJ
    @Expose public Double kdjd;
    @Expose public Double kdjj;

    @Expose public Double dif; //MACD
    @Expose public Double dea;
    @Expose public Double macd;

    @Expose public Double rsi1; //RSI
    @Expose public Double rsi2;
    @Expose public Double rsi3;

    @Expose public Double wr6; //WR
    @Expose public Double wr10;

    @Expose public Double bias1; //BIAS
    @Expose public Double bias2;
    @Expose public Double bias3;

    @Expose public Double cci; //CCI

    @Expose public Double psy;
    @Expose public Double psyma;

    @Expose public Double pe;
    @Expose public Double pb;
    @Expose public Double ps;
    @Expose public Double pcf;

    @Expose public Double market_capital;// 总市值
    @Expose public Double hold_volume_cn; // 沪深陆股通持股
    @Expose public Double hold_ratio_cn;// 沪深陆股通占流通股比例
    @Expose public Double net_volume_cn; // 沪深陆股通净流入
    @Expose public Double hold_volume_hk;// 港股通持股
    @Expose public Double hold_ratio_hk; // 港股通占流通股比例
    @Expose public Double net_volume_hk; // 港股通净流入
    @Expose public Double balance; // 融资融券余额
    @Expose public Double active_buy_volume; // 主动买入
    @Expose public Double un_active_buy_Volume;
    @Expose public Double active_sell_volume; // 主动卖出
    @Expose public Double un_active_sell_volume;

    // 买卖信号
    @Expose public boolean bb;
    @Expose public boolean bs;
    @Expose public boolean longhu;

    // 交易情况
    @Expose
    public Enum transactionType; // 交易类型
    @Expose
    public List<TransactionDataOneDay.TransactionOrder> transactionItemList; // 交易列表

    @Expose
    public long tradeDateTimestamp;

    public List<LongHuEvent> exitRights;
    public List<Interval> QKs;

    /**
     * Autoboxes the three primitive prices, in the order open, high, low, close; close may still
     * be null.
     */
    public Double[] klineFields() {
        return new Double[]{this.open, this.high, this.low, this.close};
    }

    /**
     * The array length equals the number of MA lines whose onOff is 1, from 0 to 7. Entries keep
     * ma1..ma7 order with the gaps closed: with only ma2 and ma5 on, the result is {ma2, ma5}, so
     * index 0 holds ma2. Entries can be null when a value is missing.
     */
    public Double[] maFields() {
        AlgorithmDetailBean.MaBean maSetting = AlgorithmSettings.getInstance().getMaBean();
        List<Double> fieldsList = new ArrayList<>();

        if (maSetting.getMa1().getOnOff() == 1) {
            fieldsList.add(ma1);
        }
        if (maSetting.getMa2().getOnOff() == 1) {
            fieldsList.add(ma2);
        }
        if (maSetting.getMa3().getOnOff() == 1) {
            fieldsList.add(ma3);
        }
        if (maSetting.getMa4().getOnOff() == 1) {
            fieldsList.add(ma4);
        }
        if (maSetting.getMa5().getOnOff() == 1) {
            fieldsList.add(ma5);
        }
        if (maSetting.getMa6().getOnOff() == 1) {
            fieldsList.add(ma6);
        }
        if (maSetting.getMa7().getOnOff() == 1) {
            fieldsList.add(ma7);
        }

        return fieldsList.toArray(new Double[fieldsList.size()]);
    }

    /**
     * Volume always comes first, widened from long to double. mavol1 and mavol2 follow only when
     * V1 and V2 are on: V1 on and V2 off gives {volume, mavol1}, length 2.
     */
    public Double[] mavolFields() {

        AlgorithmDetailBean.VolumeBean setting = AlgorithmSettings.getInstance().getVolumeBean();
        List<Double> fieldsList = new ArrayList<>();

        // 成交量必须要画
        fieldsList.add((double) volume);

        if (setting.getV1().getOnOff() == 1) {
            fieldsList.add(mavol1);
        }
        if (setting.getV2().getOnOff() == 1) {
            fieldsList.add(mavol2);
        }

        return fieldsList.toArray(new Double[fieldsList.size()]);
    }

    /**
     * Same layout as mavolFields, but for money: amount comes first, then maAmount1 and maAmount2
     * as A1 and A2 are switched on, giving a length of 1 to 3.
     */
    public Double[] maAmountFields() {
        AlgorithmDetailBean.AmountBean setting = AlgorithmSettings.getInstance().getAmountBean();
        List<Double> fieldsList = new ArrayList<>();

        // 成交额必须要画
        fieldsList.add(amount);

        if (setting.getA1().getOnOff() == 1) {
            fieldsList.add(maAmount1);
        }
        if (setting.getA2().getOnOff() == 1) {
            fieldsList.add(maAmount2);
        }

        return fieldsList.toArray(new Double[fieldsList.size()]);
    }

    /**
     * The order is ub, lb, then ma2 as the third value.
     */
    public Double[] bollFields() {
        return new Double[]{ub, lb, ma2};
    }

    public Double[] kdjFields() {
        return new Double[]{kdjk, kdjd, kdjj};
    }

    public Double[] macdFields() {
        return new Double[]{dif, dea, macd};
    }

    public Double[] rsiFields() {
        return new Double[]{rsi1, rsi2, rsi3};
    }

    public Double[] wrFields() {
        return new Double[]{wr6, wr10};
    }

    public Double[] biasFields() {
        return new Double[]{bias1, bias2, bias3};
    }

    public Double[] cciFields() {
        return new Double[]{cci};
    }

    public Double[] psyFields() {
        return new Double[]{psy, psyma};
    }

    public Double[] peFields() {
        return new Double[]{pe};
    }

    public Double[] pbFields() {
        return new Double[]{pb};
    }

    public Double[] psFields() {
        return new Double[]{ps};
    }

    public Double[] pcfFields() {
        return new Double[]{pcf};
    }

    public Double[] marketCapitalFields() {
        return new Double[]{market_capital};
    }

    public Double[] holdVolumeCnFields() {
        return new Double[]{hold_volume_cn};
    }

    public Double[] holdRatioCnFields() {
        return new Double[]{hold_ratio_cn};
    }

    public Double[] netVolumeCnFields() {
        return new Double[]{net_volume_cn};
    }

    public Double[] holdVolumeHkFields() {
        return new Double[]{hold_volume_hk};
    }

    public Double[] holdRatioHkFields() {
        return new Double[]{hold_ratio_hk};
    }

    public Double[] netVolumeHkFields() {
        return new Double[]{net_volume_hk};
    }

    public Double[] balanceFields() {
        return new Double[]{balance};
    }

    /**
     * Returns two values, buy side then sell side, each the sum of that side's active and
     * un-active volume.
     */
    public Double[] zhuliFields() {
        //主力
        return new Double[]{plusDouble(active_buy_volume, un_active_buy_Volume), plusDouble(active_sell_volume, un_active_sell_volume)};
    }

    /**
     * Adds while tolerating null: a null operand is ignored, so (100, null) gives 100 and (null,
     * null) gives null; only two non-null values are unboxed and summed.
     */
    private Double plusDouble(Double a, Double b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a + b;
    }

    @Expose public Double pe_percentile;
    @Expose public Double pb_percentile;
    @Expose public Double ps_percentile;
    @Expose public Double pcf_percentile;

    public Double getPe_percentile() {
        return pe_percentile;
    }

    public Double getPb_percentile() {
        return pb_percentile;
    }

    public Double getPs_percentile() {
        return ps_percentile;
    }

    public Double getPcf_percentile() {
        return pcf_percentile;
    }

    /**
     * setIndicatorsInterval writes these fields only on a list's first element. The private
     * accessors let the list-based methods reach that other instance's fields.
     */
    private IndicatorsInterval peInterval;
    private IndicatorsInterval pbInterval;
    private IndicatorsInterval psInterval;
    private IndicatorsInterval pcfInterval;

    private void setPeInterval(IndicatorsInterval peInterval) {
        this.peInterval = peInterval;
    }

    private void setPbInterval(IndicatorsInterval pbInterval) {
        this.pbInterval = pbInterval;
    }

    private void setPsInterval(IndicatorsInterval psInterval) {
        this.psInterval = psInterval;
    }

    private void setPcfInterval(IndicatorsInterval pcfInterval) {
        this.pcfInterval = pcfInterval;
    }

    private IndicatorsInterval getPeInterval() {
        return peInterval;
    }

    private IndicatorsInterval getPbInterval() {
        return pbInterval;
    }

    private IndicatorsInterval getPsInterval() {
        return psInterval;
    }

    private IndicatorsInterval getPcfInterval() {
        return pcfInterval;
    }

    /**
     * Reads from list.get(0) rather than from this bar, so every bar in the same list returns the
     * same interval. For a null or empty list, or a null first element, it falls back to this
     * instance's own field. That field stays null unless this instance was the first element of an
     * earlier setIndicatorsInterval call.
     */
    public IndicatorsInterval getPeInterval(List<KlineData> list) {
        if (list != null && list.size() > 0 && list.get(0) != null) {
            return list.get(0).getPeInterval();
        }
        return peInterval;
    }

    /**
     * Same lookup as getPeInterval(List), for PB.
     */
    public IndicatorsInterval getPbInterval(List<KlineData> list) {
        if (list != null && list.size() > 0 && list.get(0) != null) {
            return list.get(0).getPbInterval();
        }
        return pbInterval;
    }

    /**
     * Same lookup as getPeInterval(List), for PS.
     */
    public IndicatorsInterval getPsInterval(List<KlineData> list) {
        if (list != null && list.size() > 0 && list.get(0) != null) {
            return list.get(0).getPsInterval();
        }
        return psInterval;
    }

    /**
     * Same lookup as getPeInterval(List), for PCF.
     */
    public IndicatorsInterval getPcfInterval(List<KlineData> list) {
        if (list != null && list.size() > 0 && list.get(0) != null) {
            return list.get(0).getPcfInterval();
        }
        return pcfInterval;
    }

    /**
     * Writes all four intervals onto list.get(0), not onto this instance unless it is that
     * element. For a three-bar list, bar 0 receives them and bars 1 and 2 read them back through
     * the list getters. A null or empty list, or a null first element, makes the call do nothing,
     * and null arguments overwrite earlier values.
     */
    public void setIndicatorsInterval(List<KlineData> list, IndicatorsInterval peInterval, IndicatorsInterval pbInterval,
                                      IndicatorsInterval psInterval, IndicatorsInterval pcfInterval
    ) {
        if (list != null && list.size() > 0 && list.get(0) != null) {
            KlineData klineData = list.get(0);
            klineData.setPeInterval(peInterval);
            klineData.setPbInterval(pbInterval);
            klineData.setPsInterval(psInterval);
            klineData.setPcfInterval(pcfInterval);
        }
    }

    public void parse(JsonElement json) {

    }


    /**
     * volumePost, amountPost and turnoverRate are boxed and stay null when absent from the JSON.
     */
    public Long getVolumePost() {
        return volumePost;
    }

    public Double getAmountPost() {
        return amountPost;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }
}
