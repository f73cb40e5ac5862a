package com.android.dazhihui.trade.homepage.funcedit;

/**
 * One function entry of the trade home page that FuncEditManager loads and filters.
 */
public class FuncInfo {
}
