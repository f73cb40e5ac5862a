package com.android.dazhihui.trade.homepage.funcedit;

/**
 * One function entry of the trade home page that FuncEditManager loads and filters: its name, its
 * tag (the function it opens) and its type (the group it shows in).
 */
public class FuncInfo {
    public String name;
    public String tag;
    public int type;
}
