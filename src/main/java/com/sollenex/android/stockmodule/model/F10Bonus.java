/*
 * Describes one dividend and bonus-share plan row as decoded by Gson: record and ex-right dates,
 * cash and stock dividends before and after tax, listing and crediting dates for bonus and
 * transferred shares, plan progress, and several further fields. Gson writes the fields directly
 * by reflection, so the getters and setters serve other code and are not needed for decoding. Date
 * fields are kept as raw strings or Object values exactly as the source sends them, with no
 * parsing here.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class F10Bonus {

    /**
     * 登记日
     */
    @Expose
    private String recorddate;
    /**
     * 除息日
     */
    @Expose
    private String exrightdate;
    /**
     * 派息
     */
    @Expose
    private Double cdividend;
    /**
     * 送股
     */
    @Expose
    private Double fdividendbh;
    /**
     * 红股上市日
     */
    @Expose
    private Object bonussklistdate;
    /**
     * 红股入账日
     */
    @Expose
    private Object bonusskaccday;
    /**
     * 转增股上市日
     */
    @Expose
    private Object tranaddsklistdate;
    /**
     * 转增股入账日
     */
    @Expose
    private Object tranaddskaccday;
    /**
     * 所属代码
     */
    @Expose
    private Object symbol;
    /**
     * Typed String, unlike symbol which is Object, so Gson coerces a JSON number or boolean here
     * to its text form.
     */
    @Expose
    private String secode;
    /**
     * 方案进度
     */
    @Expose
    private String divitype;
    /**
     * 纳税后送股
     */
    @Expose
    private Double taxfdividendbh;
    /**
     * 纳税后派息
     */
    @Expose
    private Double taxcdividend;
    /**
     * divibegdate, summarize, bonusimpdate, bonusyear and cur are plain strings with no further
     * processing; each stays null when its key is absent.
     */
    @Expose
    private String divibegdate;
    @Expose
    private String summarize;
    @Expose
    private String bonusimpdate;
    @Expose
    private String bonusyear;
    @Expose
    private String cur;
    /**
     * Typed Object, so Gson's default handling yields a String, Double, Boolean, list or map
     * depending on the JSON value; a numeric ratio arrives as Double, and callers must check the
     * runtime type before casting.
     */
    @Expose
    private Object bonusskratio;
    @Expose
    private Object tranaddskraio;

    public String getBonusimpdate() {
        return bonusimpdate;
    }

    public void setBonusimpdate(String bonusimpdate) {
        this.bonusimpdate = bonusimpdate;
    }

    public String getBonusyear() {
        return bonusyear;
    }

    public void setBonusyear(String bonusyear) {
        this.bonusyear = bonusyear;
    }

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public Object getBonusskratio() {
        // Returns whatever runtime type Gson chose for the value, possibly null; cast only after
        // an instanceof check.
        return bonusskratio;
    }

    public void setBonusskratio(Object bonusskratio) {
        // Any object is accepted; nothing checks that it matches the type Gson would produce.
        this.bonusskratio = bonusskratio;
    }

    public Object getTranaddskraio() {
        return tranaddskraio;
    }

    public void setTranaddskraio(Object tranaddskraio) {
        this.tranaddskraio = tranaddskraio;
    }

    /**
     * @return The recorddate
     */
    public String getRecorddate() {
        return recorddate;
    }

    /**
     * @param recorddate
     *            The recorddate
     */
    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    /**
     * @return The exrightdate
     */
    public String getExrightdate() {
        return exrightdate;
    }

    /**
     * @param exrightdate
     *            The exrightdate
     */
    public void setExrightdate(String exrightdate) {
        this.exrightdate = exrightdate;
    }

    /**
     * @return The cdividend
     */
    public Double getCdividend() {
        // Boxed, so a plan without a cash dividend returns null; unbox only after a null check.
        return cdividend;
    }

    /**
     * @param cdividend
     *            The cdividend
     */
    public void setCdividend(Double cdividend) {
        this.cdividend = cdividend;
    }

    /**
     * @return The fdividendbh
     */
    public Double getFdividendbh() {
        // The same boxed Double rule as cdividend applies to the stock figure.
        return fdividendbh;
    }

    /**
     * @param fdividendbh
     *            The fdividendbh
     */
    public void setFdividendbh(Double fdividendbh) {
        this.fdividendbh = fdividendbh;
    }

    /**
     * @return The tranaddsklistdate
     */
    public Object getTranaddsklistdate() {
        // Same Object typing as bonusskratio: a date may come back as String, Double or null
        // depending on the source.
        return tranaddsklistdate;
    }

    /**
     * @param tranaddsklistdate
     *            The tranaddsklistdate
     */
    public void setTranaddsklistdate(Object tranaddsklistdate) {
        this.tranaddsklistdate = tranaddsklistdate;
    }

    /**
     * @return The bonussklistdate
     */
    public Object getBonussklistdate() {
        return bonussklistdate;
    }

    /**
     * @param bonussklistdate
     *            The bonussklistdate
     */
    public void setBonussklistdate(Object bonussklistdate) {
        this.bonussklistdate = bonussklistdate;
    }

    /**
     * @return The tranaddskaccday
     */
    public Object getTranaddskaccday() {
        return tranaddskaccday;
    }

    /**
     * @param tranaddskaccday
     *            The tranaddskaccday
     */
    public void setTranaddskaccday(Object tranaddskaccday) {
        this.tranaddskaccday = tranaddskaccday;
    }

    /**
     * @return The bonusskaccday
     */
    public Object getBonusskaccday() {
        return bonusskaccday;
    }

    /**
     * @param bonusskaccday
     *            The bonusskaccday
     */
    public void setBonusskaccday(Object bonusskaccday) {
        this.bonusskaccday = bonusskaccday;
    }

    /**
     * @return The symbol
     */
    public Object getSymbol() {
        // symbol is Object-typed, so this can return a non-String value; use a type check before
        // treating it as text.
        return symbol;
    }

    /**
     * @param symbol
     *            The symbol
     */
    public void setSymbol(Object symbol) {
        this.symbol = symbol;
    }

    /**
     * @return The secode
     */
    public String getSecode() {
        return secode;
    }

    /**
     * @param secode
     *            The secode
     */
    public void setSecode(String secode) {
        this.secode = secode;
    }

    /**
     * @return The divitype
     */
    public String getDivitype() {
        return divitype;
    }

    /**
     * @param divitype
     *            The divitype
     */
    public void setDivitype(String divitype) {
        this.divitype = divitype;
    }

    /**
     * @return The taxfdividendbh
     */
    public Double getTaxfdividendbh() {
        // Tax-adjusted amounts are stored separately from cdividend and fdividendbh; neither pair
        // is computed from the other here.
        return taxfdividendbh;
    }

    /**
     * @param taxfdividendbh
     *            The taxfdividendbh
     */
    public void setTaxfdividendbh(Double taxfdividendbh) {
        this.taxfdividendbh = taxfdividendbh;
    }

    /**
     * @return The taxcdividend
     */
    public Double getTaxcdividend() {
        return taxcdividend;
    }

    /**
     * @param taxcdividend
     *            The taxcdividend
     */
    public void setTaxcdividend(Double taxcdividend) {
        this.taxcdividend = taxcdividend;
    }

    /**
     * @return The divibegdate
     */
    public String getDivibegdate() {
        // Returned as the raw string; no date parsing or validation happens in this class.
        return divibegdate;
    }

    /**
     * @param divibegdate
     *            The divibegdate
     */
    public void setDivibegdate(String divibegdate) {
        this.divibegdate = divibegdate;
    }

    /**
     * @return The summarize
     */
    public String getSummarize() {
        return summarize;
    }

    /**
     * @param summarize
     *            The summarize
     */
    public void setSummarize(String summarize) {
        this.summarize = summarize;
    }

}
