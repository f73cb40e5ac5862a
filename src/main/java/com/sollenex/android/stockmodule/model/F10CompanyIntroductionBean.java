/*
 * Gson model for one executive row; the two strings default to empty and the boxed numbers stay
 * null when absent.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * 公司介绍
 */
public class F10CompanyIntroductionBean {
    @Expose
    public String position_name = "";
    @Expose
    public String personal_name = "";
    @Expose
    public Long held_num;
    @Expose
    public Double annual_salary;
}
