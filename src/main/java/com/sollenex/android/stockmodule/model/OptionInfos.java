/*
 * Holds one expiry's option chain for an underlying symbol, shaped for Gson. The outer object
 * carries the expiration date, the underlying symbol and the call/put indicator, and its items
 * list holds one CallPutBean per contract with quote, Greeks and best bid/ask fields. ItemsBean is
 * a holder that keeps calls and puts in two separate lists of the same CallPutBean type, while the
 * outer items field stores the contracts directly. Every class only carries data through getters
 * and setters, with no validation or shared state, so values come either from parsed JSON or from
 * setters called in any order.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class OptionInfos {
    @Expose
    private String expiration_date;

    @Expose
    private List<ItemsBean.CallPutBean> items;

    @Expose
    private String underlying_symbol;

    @Expose
    private String put_call_ind;

    private double price;

    public String getUnderlying_symbol() {
        return underlying_symbol;
    }

    public void setUnderlying_symbol(String underlying_symbol) {
        this.underlying_symbol = underlying_symbol;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public List<ItemsBean.CallPutBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean.CallPutBean> items) {
        this.items = items;
    }

    public String getPut_call_ind() {
        return put_call_ind;
    }

    public void setPut_call_ind(String put_call_ind) {
        this.put_call_ind = put_call_ind;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }


    /**
     * Groups contracts by side, calls in one list and puts in the other, and both use CallPutBean,
     * so a single row type serves either side.
     */
    public static class ItemsBean {

        private List<CallPutBean> exercise_price_call;
        private List<CallPutBean> exercise_price_put;


        public List<CallPutBean> getExercise_price_call() {
            return exercise_price_call;
        }

        public void setExercise_price_call(List<CallPutBean> exercise_price_call) {
            this.exercise_price_call = exercise_price_call;
        }

        public List<CallPutBean> getExercise_price_put() {
            return exercise_price_put;
        }

        public void setExercise_price_put(List<CallPutBean> exercise_price_put) {
            this.exercise_price_put = exercise_price_put;
        }

        /**
         * One option contract: its identity (symbol, name, underlying, side), last price and
         * change, contract terms, Greeks and best bid and ask. The numeric fields are primitives,
         * so any key missing from the input leaves 0 or 0.0, which cannot be told apart from a
         * real zero.
         */
        public static class CallPutBean {

            @Expose
            private long timestamp;

            @Expose
            private String symbol;

            @Expose
            private double chg;

            @Expose
            private String name;

            @Expose
            private double current;

            @Expose
            private double percent;

            /**
             * Held as an int, so a traded count above Integer.MAX_VALUE (2147483647) cannot be
             * stored here. open_interest and the bid/ask sizes share this limit.
             */
            @Expose
            private int volume;

            @Expose
            private String underlying_symbol;

            @Expose
            private String put_call_ind;

            /**
             * A long, unlike the outer string date; the setter and getter pass it through
             * unchanged, with no unit conversion.
             */
            @Expose
            private long expiration_date;

            /**
             * Each contract term and Greek is stored as given, and nothing here derives one from
             * another. For example, intrinsic_value is not recomputed from strike_price and the
             * underlying price.
             */
            @Expose
            private double strike_price;

            @Expose
            private double implied_volatility;

            @Expose
            private double delta;

            @Expose
            private double vega;

            @Expose
            private double gamma;

            @Expose
            private double theta;

            @Expose
            private double rho;

            @Expose
            private double gearing_ratio;

            @Expose
            private double intrinsic_value;

            @Expose
            private int open_interest;

            @Expose
            private double premium_rate;

            /**
             * The prices are doubles and the sizes are ints, so bp1 and sp1 can carry fractions
             * while bc1 and sc1 hold whole counts.
             */
            @Expose
            private double bp1;//买一价

            @Expose
            private int bc1;//买一量

            @Expose
            private double sp1;//卖一价

            @Expose
            private int sc1;//卖一量


            /**
             * The accessors below store and return fields unchanged and never substitute defaults
             * for missing data, so callers must treat 0 and null as possibly absent.
             */
            public String getSymbol() {
                return symbol;
            }

            public void setSymbol(String symbol) {
                this.symbol = symbol;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }

            public double getCurrent() {
                return current;
            }

            public void setCurrent(double current) {
                this.current = current;
            }

            public double getPercent() {
                return percent;
            }

            public void setPercent(double percent) {
                this.percent = percent;
            }

            public double getChg() {
                return chg;
            }

            public void setChg(double chg) {
                this.chg = chg;
            }

            public int getVolume() {
                return volume;
            }

            public void setVolume(int volume) {
                this.volume = volume;
            }

            public String getUnderlying_symbol() {
                return underlying_symbol;
            }

            public void setUnderlying_symbol(String underlying_symbol) {
                this.underlying_symbol = underlying_symbol;
            }

            public String getPut_call_ind() {
                return put_call_ind;
            }

            public void setPut_call_ind(String put_call_ind) {
                this.put_call_ind = put_call_ind;
            }

            public double getStrike_price() {
                return strike_price;
            }

            public void setStrike_price(double strike_price) {
                this.strike_price = strike_price;
            }

            public long getExpiration_date() {
                return expiration_date;
            }

            public void setExpiration_date(long expiration_date) {
                this.expiration_date = expiration_date;
            }

            public double getImplied_volatility() {
                return implied_volatility;
            }

            public void setImplied_volatility(double implied_volatility) {
                this.implied_volatility = implied_volatility;
            }

            public double getDelta() {
                return delta;
            }

            public void setDelta(double delta) {
                this.delta = delta;
            }

            public double getVega() {
                return vega;
            }

            public void setVega(double vega) {
                this.vega = vega;
            }

            public double getGamma() {
                return gamma;
            }

            public void setGamma(double gamma) {
                this.gamma = gamma;
            }

            public double getTheta() {
                return theta;
            }

            public void setTheta(double theta) {
                this.theta = theta;
            }

            public double getRho() {
                return rho;
            }

            public void setRho(double rho) {
                this.rho = rho;
            }

            public double getGearing_ratio() {
                return gearing_ratio;
            }

            public void setGearing_ratio(double gearing_ratio) {
                this.gearing_ratio = gearing_ratio;
            }

            public double getIntrinsic_value() {
                return intrinsic_value;
            }

            public void setIntrinsic_value(double intrinsic_value) {
                this.intrinsic_value = intrinsic_value;
            }

            public int getOpen_interest() {
                return open_interest;
            }

            public void setOpen_interest(int open_interest) {
                this.open_interest = open_interest;
            }

            public double getBp1() {
                return bp1;
            }

            public void setBp1(double bp1) {
                this.bp1 = bp1;
            }

            public int getBc1() {
                return bc1;
            }

            public void setBc1(int bc1) {
                this.bc1 = bc1;
            }

            public double getSp1() {
                return sp1;
            }

            public void setSp1(double sp1) {
                this.sp1 = sp1;
            }

            public int getSc1() {
                return sc1;
            }

            public void setSc1(int sc1) {
                this.sc1 = sc1;
            }

            public double getPremium_rate() {
                return premium_rate;
            }

            public void setPremium_rate(double premium_rate) {
                this.premium_rate = premium_rate;
            }
        }
    }
}
