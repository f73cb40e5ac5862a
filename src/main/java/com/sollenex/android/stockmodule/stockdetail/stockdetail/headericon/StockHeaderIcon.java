/*
 * Holds one header icon entry as a Serializable object whose fields carry Gson's Expose
 * annotation. HeaderIconAdapter uses type to choose the text view and tap action; title and
 * content default to empty strings.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StockHeaderIcon implements Serializable {

    /**
     * Numeric. Icon类型
     */
    @Expose
    public int type;

    /**
     * String. Icon标题
     */
    @Expose
    public String title = "";

    /**
     * String. Icon内容
     */
    @Expose
    public String content = "";

    @Expose
    public long begin;

    @Override
    public String toString() {
        return type + "--" + title + "--" + content;
    }
}
