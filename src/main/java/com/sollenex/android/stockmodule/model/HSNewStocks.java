/*
 * Models a Gson-read response: a list of HSNewStock records plus a separate count, items_size.
 * Each record is a flat set of fields named exactly like their JSON keys, with no SerializedName,
 * so Gson matches each key to the field with the same spelling. Boxed Double, Long, Integer and
 * String fields stay null when a key is absent or null. The three primitive fields fall back to 0
 * or false, and Object-typed fields keep whatever JSON shape arrives. No method computes anything;
 * each accessor reads or writes one field.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HSNewStocks {
    @Expose
    private List<HSNewStock> items;
    /**
     * Read from its own key and never derived from items, so it can differ from the list length; a
     * missing key or JSON null leaves it at 0.
     */
    @Expose
    private int items_size;

    /**
     * Returns the stored count as sent. For a response with three entries in items and items_size
     * of 10, this gives 10 while getItems().size() gives 3.
     */
    public int getItems_size() {
        return items_size;
    }

    public void setItems_size(int items_size) {
        this.items_size = items_size;
    }

    /**
     * Returns the held list itself rather than a copy, so adding or removing entries through the
     * result changes this object.
     */
    public List<HSNewStock> getItems() {
        return items;
    }

    public void setItems(List<HSNewStock> items) {
        this.items = items;
    }

    /**
     * Static, so Gson can build each record without an enclosing HSNewStocks instance. It relies
     * on the implicit no-argument constructor, and Gson fills the fields directly, bypassing the
     * setters.
     */
    public static class HSNewStock {
        @Expose
        private String symbol;
        @Expose
        private String name;
        /**
         * Typed Object, so Gson's default handling keeps whatever JSON shape arrives: a string as
         * String, a number as Double, an object as a Map, an array as a List. Callers must check
         * the runtime type before casting, and the same holds for every other Object field in this
         * class.
         */
        @Expose
        private Object exchange;
        @Expose
        private Object type;
        @Expose
        private String onl_subcode;
        /**
         * Long fields accept only whole JSON numbers. A number with a fractional part makes Gson
         * throw JsonSyntaxException for the whole response rather than rounding it.
         */
        @Expose
        private Long list_date;
        /**
         * Boxed Double, so an absent key or JSON null gives null rather than 0.0, which keeps a
         * missing figure distinct from a real zero.
         */
        @Expose
        private Double actissqty;
        @Expose
        private Double onl_actissqty;
        @Expose
        private Double first_open_price;
        @Expose
        private Double onl_sub_maxqty;
        @Expose
        private Object first_close_price;
        @Expose
        private Long onl_subbeg_date;
        @Expose
        private Object onl_unfrozen_date;
        @Expose
        private Object onl_refund_date;
        @Expose
        private Double iss_price;
        @Expose
        private Object onl_frozen_amt;
        /**
         * Separate from onl_lorwincode: Gson matches each field only to the key spelled exactly
         * like it, so a response using one spelling leaves the other field null.
         */
        @Expose
        private String onl_lorwin_code;
        @Expose
        private Double onl_lotwinrt;
        @Expose
        private Long onl_lotwiner_stpub_date;
        @Expose
        private String leaduwer;
        @Expose
        private String list_recomer;
        @Expose
        private Double onl_effsubqty;
        @Expose
        private Double eps_dilutedaft;
        /**
         * Primitive int and separate from the Integer field onl_effsubnum. A missing key or JSON
         * null leaves this at 0, while onl_effsubnum stays null in the same case.
         */
        @Expose
        private int onl_effsub_num;
        @Expose
        private Double napsaft;
        @Expose
        private Double onl_lotwin_amount;
        @Expose
        private Double onl_onversubrt;
        @Expose
        private Double offl_lotwinrt;
        @Expose
        private Double offl_effsubqty;
        @Expose
        private Double offl_oversubrt;
        @Expose
        private Double planissmaxqty;
        @Expose
        private Double onl_planissmaxqty;
        @Expose
        private Double acttotraiseamt;
        @Expose
        private Object issueid;
        @Expose
        private Object peaft;
        @Expose
        private Double plantotraiseamt;
        @Expose
        private Object onl_lotwin_rtpub_date;
        @Expose
        private Object totqty_aft;
        @Expose
        private Object affonleffsub_date;
        @Expose
        private Object onlissue_date;
        /**
         * Primitive, so an absent key or JSON null reads as false and cannot be told apart from an
         * explicit false.
         */
        @Expose
        private boolean has_follow;
        @Expose
        private Double current;
        @Expose
        private String onl_lorwincode;
        @Expose
        private Long onl_distrdate;
        @Expose
        private Long onl_drawlotsdate;
        @Expose
        private String onl_rdshowweb;
        @Expose
        private Double pe;
        @Expose
        private Double pb;
        @Expose
        private Double listed_percent;
        @Expose
        private Double percent;
        @Expose
        private Double stock_income;
        @Expose
        private Integer onl_effsubnum;
        @Expose
        private Integer offl_planum;
        @Expose
        private Long onl_rdshowbegdate;
        @Expose
        private Double first_percent;
        @Expose
        private Double first_turnrate;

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

        public Object getExchange() {
            return exchange;
        }

        public void setExchange(Object exchange) {
            this.exchange = exchange;
        }

        public Object getType() {
            return type;
        }

        public void setType(Object type) {
            this.type = type;
        }

        public String getOnl_subcode() {
            return onl_subcode;
        }

        public void setOnl_subcode(String onl_subcode) {
            this.onl_subcode = onl_subcode;
        }

        public Long getList_date() {
            return list_date;
        }

        public void setList_date(Long list_date) {
            this.list_date = list_date;
        }

        /**
         * Like every boxed getter in this class, this may return null. Assigning the result
         * straight to a double unboxes it and throws NullPointerException.
         */
        public Double getActissqty() {
            return actissqty;
        }

        public void setActissqty(Double actissqty) {
            this.actissqty = actissqty;
        }

        public Double getOnl_actissqty() {
            return onl_actissqty;
        }

        public void setOnl_actissqty(Double onl_actissqty) {
            this.onl_actissqty = onl_actissqty;
        }

        public Double getOnl_sub_maxqty() {
            return onl_sub_maxqty;
        }

        public void setOnl_sub_maxqty(Double onl_sub_maxqty) {
            this.onl_sub_maxqty = onl_sub_maxqty;
        }

        public Long getOnl_subbeg_date() {
            return onl_subbeg_date;
        }

        public void setOnl_subbeg_date(Long onl_subbeg_date) {
            this.onl_subbeg_date = onl_subbeg_date;
        }

        public Object getOnl_unfrozen_date() {
            return onl_unfrozen_date;
        }

        public void setOnl_unfrozen_date(Object onl_unfrozen_date) {
            this.onl_unfrozen_date = onl_unfrozen_date;
        }

        public Object getOnl_refund_date() {
            return onl_refund_date;
        }

        public void setOnl_refund_date(Object onl_refund_date) {
            this.onl_refund_date = onl_refund_date;
        }

        public Double getIss_price() {
            return iss_price;
        }

        public void setIss_price(Double iss_price) {
            this.iss_price = iss_price;
        }

        public Object getOnl_frozen_amt() {
            return onl_frozen_amt;
        }

        public void setOnl_frozen_amt(Object onl_frozen_amt) {
            this.onl_frozen_amt = onl_frozen_amt;
        }

        public Double getOnl_lotwinrt() {
            return onl_lotwinrt;
        }

        public void setOnl_lotwinrt(Double onl_lotwinrt) {
            this.onl_lotwinrt = onl_lotwinrt;
        }

        public String getOnl_lorwin_code() {
            return onl_lorwin_code;
        }

        public void setOnl_lorwin_code(String onl_lorwin_code) {
            this.onl_lorwin_code = onl_lorwin_code;
        }

        public Long getOnl_lotwiner_stpub_date() {
            return onl_lotwiner_stpub_date;
        }

        public void setOnl_lotwiner_stpub_date(Long onl_lotwiner_stpub_date) {
            this.onl_lotwiner_stpub_date = onl_lotwiner_stpub_date;
        }

        public Double getOnl_effsubqty() {
            return onl_effsubqty;
        }

        public void setOnl_effsubqty(Double onl_effsubqty) {
            this.onl_effsubqty = onl_effsubqty;
        }

        /**
         * Returns 0 both for a zero that was sent and for a missing key.
         */
        public int getOnl_effsub_num() {
            return onl_effsub_num;
        }

        public void setOnl_effsub_num(int onl_effsub_num) {
            this.onl_effsub_num = onl_effsub_num;
        }

        public Double getOnl_onversubrt() {
            return onl_onversubrt;
        }

        public void setOnl_onversubrt(Double onl_onversubrt) {
            this.onl_onversubrt = onl_onversubrt;
        }

        public Double getOffl_lotwinrt() {
            return offl_lotwinrt;
        }

        public void setOffl_lotwinrt(Double offl_lotwinrt) {
            this.offl_lotwinrt = offl_lotwinrt;
        }

        public Double getOffl_effsubqty() {
            return offl_effsubqty;
        }

        public void setOffl_effsubqty(Double offl_effsubqty) {
            this.offl_effsubqty = offl_effsubqty;
        }

        public Double getOffl_oversubrt() {
            return offl_oversubrt;
        }

        public void setOffl_oversubrt(Double offl_oversubrt) {
            this.offl_oversubrt = offl_oversubrt;
        }

        public Double getNapsaft() {
            return napsaft;
        }

        public void setNapsaft(Double napsaft) {
            this.napsaft = napsaft;
        }

        public Double getEps_dilutedaft() {
            return eps_dilutedaft;
        }

        /**
         * Takes a primitive double while the field is a Double. Passing a null Double therefore
         * throws NullPointerException on unboxing, and this setter can never put the field back to
         * null.
         */
        public void setEps_dilutedaft(double eps_dilutedaft) {
            this.eps_dilutedaft = eps_dilutedaft;
        }

        public String getLeaduwer() {
            return leaduwer;
        }

        public void setLeaduwer(String leaduwer) {
            this.leaduwer = leaduwer;
        }

        public String getList_recomer() {
            return list_recomer;
        }

        public void setList_recomer(String list_recomer) {
            this.list_recomer = list_recomer;
        }

        public Double getActtotraiseamt() {
            return acttotraiseamt;
        }

        public void setActtotraiseamt(Double acttotraiseamt) {
            this.acttotraiseamt = acttotraiseamt;
        }

        public Double getFirst_open_price() {
            return first_open_price;
        }

        public void setFirst_open_price(Double first_open_price) {
            this.first_open_price = first_open_price;
        }

        /**
         * Returns Object, unlike getFirst_open_price, so the value may be a Double, a String or
         * another JSON shape depending on what was sent.
         */
        public Object getFirst_close_price() {
            return first_close_price;
        }

        public void setFirst_close_price(Object first_close_price) {
            this.first_close_price = first_close_price;
        }

        public Double getFirst_percent() {
            return first_percent;
        }

        public void setFirst_percent(Double first_percent) {
            this.first_percent = first_percent;
        }

        public Double getFirst_turnrate() {
            return first_turnrate;
        }

        public void setFirst_turnrate(Double first_turnrate) {
            this.first_turnrate = first_turnrate;
        }

        public Double getOnl_lotwin_amount() {
            return onl_lotwin_amount;
        }

        public void setOnl_lotwin_amount(Double onl_lotwin_amount) {
            this.onl_lotwin_amount = onl_lotwin_amount;
        }

        public Double getStock_income() {
            return stock_income;
        }

        public void setStock_income(Double stock_income) {
            this.stock_income = stock_income;
        }

        public Double getPlanissmaxqty() {
            return planissmaxqty;
        }

        public void setPlanissmaxqty(Double planissmaxqty) {
            this.planissmaxqty = planissmaxqty;
        }

        public Double getOnl_planissmaxqty() {
            return onl_planissmaxqty;
        }

        public void setOnl_planissmaxqty(Double onl_planissmaxqty) {
            this.onl_planissmaxqty = onl_planissmaxqty;
        }

        public Object getIssueid() {
            return issueid;
        }

        public void setIssueid(Object issueid) {
            this.issueid = issueid;
        }

        public Object getPeaft() {
            return peaft;
        }

        public void setPeaft(Object peaft) {
            this.peaft = peaft;
        }

        public Double getPlantotraiseamt() {
            return plantotraiseamt;
        }

        public void setPlantotraiseamt(Double plantotraiseamt) {
            this.plantotraiseamt = plantotraiseamt;
        }

        public Object getOnl_lotwin_rtpub_date() {
            return onl_lotwin_rtpub_date;
        }

        public void setOnl_lotwin_rtpub_date(Object onl_lotwin_rtpub_date) {
            this.onl_lotwin_rtpub_date = onl_lotwin_rtpub_date;
        }

        public Object getTotqty_aft() {
            return totqty_aft;
        }

        public void setTotqty_aft(Object totqty_aft) {
            this.totqty_aft = totqty_aft;
        }

        public Object getAffonleffsub_date() {
            return affonleffsub_date;
        }

        public void setAffonleffsub_date(Object affonleffsub_date) {
            this.affonleffsub_date = affonleffsub_date;
        }

        public Object getOnlissue_date() {
            return onlissue_date;
        }

        public void setOnlissue_date(Object onlissue_date) {
            this.onlissue_date = onlissue_date;
        }

        public boolean isHas_follow() {
            return has_follow;
        }

        public void setHas_follow(boolean has_follow) {
            this.has_follow = has_follow;
        }

        public Double getCurrent() {
            return current;
        }

        public void setCurrent(Double current) {
            this.current = current;
        }

        public String getOnl_lorwincode() {
            return onl_lorwincode;
        }

        public void setOnl_lorwincode(String onl_lorwincode) {
            this.onl_lorwincode = onl_lorwincode;
        }

        public Long getOnl_distrdate() {
            return onl_distrdate;
        }

        public void setOnl_distrdate(Long onl_distrdate) {
            this.onl_distrdate = onl_distrdate;
        }

        public Long getOnl_drawlotsdate() {
            return onl_drawlotsdate;
        }

        public void setOnl_drawlotsdate(Long onl_drawlotsdate) {
            this.onl_drawlotsdate = onl_drawlotsdate;
        }

        public String getOnl_rdshowweb() {
            return onl_rdshowweb;
        }

        public void setOnl_rdshowweb(String onl_rdshowweb) {
            this.onl_rdshowweb = onl_rdshowweb;
        }

        public Double getPe() {
            return pe;
        }

        public void setPe(Double pe) {
            this.pe = pe;
        }

        public Double getPb() {
            return pb;
        }

        public void setPb(Double pb) {
            this.pb = pb;
        }

        public Double getListed_percent() {
            return listed_percent;
        }

        public void setListed_percent(Double listed_percent) {
            this.listed_percent = listed_percent;
        }

        public Double getPercent() {
            return percent;
        }

        public void setPercent(Double percent) {
            this.percent = percent;
        }

        /**
         * May return null, and unboxing that into an int throws NullPointerException, whereas
         * getOnl_effsub_num always yields a number.
         */
        public Integer getOnl_effsubnum() {
            return onl_effsubnum;
        }

        public void setOnl_effsubnum(Integer onl_effsubnum) {
            this.onl_effsubnum = onl_effsubnum;
        }

        public Integer getOffl_planum() {
            return offl_planum;
        }

        public void setOffl_planum(Integer offl_planum) {
            this.offl_planum = offl_planum;
        }

        public Long getOnl_rdshowbegdate() {
            return onl_rdshowbegdate;
        }

        public void setOnl_rdshowbegdate(Long onl_rdshowbegdate) {
            this.onl_rdshowbegdate = onl_rdshowbegdate;
        }

    }
}
