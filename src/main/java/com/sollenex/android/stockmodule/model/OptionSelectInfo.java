/*
 * Carries a user's option-screen choices as plain strings: expiry date, exercise style, moneyness,
 * volume, open interest and layout. Nothing here parses or validates them.
 */
package com.sollenex.android.stockmodule.model;

import java.io.Serializable;

/**
 * Implements Serializable, and all six fields are Strings, which are serializable themselves, so
 * Java serialization can write the object, for example into a Bundle, without custom logic.
 */
public class OptionSelectInfo implements Serializable{
    private String expiration_date;         //到期日
    private String style;                   //行权方式
    private String moneyness;               //价态
    /**
     * Volume and open interest are strings here, not numbers, so any comparison against option
     * data must parse them first.
     */
    private String volumn;                  //成交量
    private String open_interest;           //持仓量
    private String layout;                  //布局视图

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getMoneyness() {
        return moneyness;
    }

    public void setMoneyness(String moneyness) {
        this.moneyness = moneyness;
    }

    public String getVolumn() {
        return volumn;
    }

    public void setVolumn(String volumn) {
        this.volumn = volumn;
    }

    public String getOpen_interest() {
        return open_interest;
    }

    public void setOpen_interest(String open_interest) {
        this.open_interest = open_interest;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }
    
}
