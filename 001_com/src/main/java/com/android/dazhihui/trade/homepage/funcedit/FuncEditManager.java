package com.android.dazhihui.trade.homepage.funcedit;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.android.dazhihui.trade.homepage.HomepageConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing HomepageConstants lets this class use EMPTY_STRINGS without qualifying it.
 */
public class FuncEditManager implements HomepageConstants {

    /**
     * The result must be a drawable resource id. Android treats 0 as no resource.
     */
    @DrawableRes
    public static int getIconRes(String tag) {
        return 0;
    }

    public static void saveFuncs(Context context, int pageIndex, String json) {

    }

    public static List<FuncInfo> loadFuncsForPage(Context context, int pageIndex) {
        return null;
    }

    public static List<FuncInfo> filterFuncs(List<FuncInfo> list, String tag, String keyword) {
        return null;
    }

    public static List<FuncInfo> loadFuncsByType(Context context, int pageIndex) {
        return null;
    }

    public static ArrayList<FuncInfo> loadFuncsByName(Context context, String tag) {
        return null;
    }
}
