/*
 * Plain record of a bank that can be used, with its limits and display fields all kept as strings.
 */
package com.sollenex.fund.commonlib.model;

public class SupportBank {
    public String name;
    public String serial;
    public String onceLimit;
    public String dayLimit;
    public String monthLimit;
    public String icon;
    public String tag;
    public String displayFlag;

}
