/*
 * Holds one recommended fund as Gson-mapped strings: a recommendation text, a fund code and name,
 * and a yield with its name.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class PortfolioRecommendFund {
    @Expose
    private String recommend;
    @Expose
    private String fd_code;
    @Expose
    private String fd_name;
    @Expose
    private String yield_name;
    /**
     * The yield arrives as a string, so any numeric use needs parsing by the caller, and a null
     * means the key was absent.
     */
    @Expose
    private String yield;

    public String getFd_code() {
        return fd_code;
    }

    public void setFd_code(String fd_code) {
        this.fd_code = fd_code;
    }

    public String getFd_name() {
        return fd_name;
    }

    public void setFd_name(String fd_name) {
        this.fd_name = fd_name;
    }

    public String getYield() {
        return yield;
    }

    public void setYield(String yield) {
        this.yield = yield;
    }

    public String getYield_name() {
        return yield_name;
    }

    public void setYield_name(String yield_name) {
        this.yield_name = yield_name;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }
}
