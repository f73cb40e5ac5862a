/*
 * One fund ranking row. Every field is a string filled by Gson, so yield and unitNav need parsing
 * for numeric use.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class RankItem {
    @Expose
    public String fdCode;
    @Expose
    public String fdName;
    @Expose
    public String yield;
    @Expose
    public String unitNav;
    @Expose
    public String f_type;
    @Expose
    public String url;
}
