/*
 * Gson-mapped description of one futures contract, held mostly as strings, with a main-contract
 * flag and a nullable expiration value. Several accessors rename their field, such as isMain for
 * is_main_continues and getExchangeName for exchange_name; with Gson's default naming only the
 * field names pick the JSON keys.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class FutureInfo {
    @Expose
    private String symbol;
    /**
     * Primitive boolean, so a missing or null key leaves false, the same as an explicit false.
     */
    @Expose
    private boolean is_main_continues;
    @Expose
    private String name;
    @Expose
    private String exchange_name;
    @Expose
    private String type_name;
    @Expose
    private String currency;
    /**
     * Held as text, so any numeric use of the tick size needs parsing by the caller.
     */
    @Expose
    private String variable_tick_size;
    @Expose
    private String trade_time;
    @Expose
    private String time_zone_desc;
    /**
     * Boxed Long, null when absent; unlike the other multi-word accessors, its getter and setter
     * keep the snake_case spelling.
     */
    @Expose
    private Long expiration_date;
    @Expose
    private String contract_scal;
    @Expose
    private String official_website_url;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Returns is_main_continues, the field that setIsMain writes.
     */
    public boolean isMain() {
        return is_main_continues;
    }

    public void setIsMain(boolean is_main) {
        this.is_main_continues = is_main;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExchangeName() {
        return exchange_name;
    }

    public void setExchangeName(String exchange_name) {
        this.exchange_name = exchange_name;
    }

    public String getTypeName() {
        return type_name;
    }

    public void setTypeName(String type_name) {
        this.type_name = type_name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getVariableTickSize() {
        return variable_tick_size;
    }

    public void setVariableTickSize(String variable_tick_size) {
        this.variable_tick_size = variable_tick_size;
    }

    public String getTradeTime() {
        return trade_time;
    }

    public void setTradeTime(String trade_time) {
        this.trade_time = trade_time;
    }

    public String getTimeZoneDesc() {
        return time_zone_desc;
    }

    public void setTimeZoneDesc(String time_zone_desc) {
        this.time_zone_desc = time_zone_desc;
    }

    public Long getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(Long expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getContractScal() {
        return contract_scal;
    }

    public void setContractScal(String contract_scal) {
        this.contract_scal = contract_scal;
    }

    /**
     * Returns the stored string as received; nothing here checks that it is a well-formed URL.
     */
    public String getOfficialWebsiteUrl() {
        return official_website_url;
    }

    public void setOfficialWebsiteUrl(String official_website_url) {
        this.official_website_url = official_website_url;
    }


}
