package com.android.dazhihui.trade.homepage.funcedit;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.android.dazhihui.trade.homepage.HomepageConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

    /**
     * Keeps the functions of the page pageIndex: json is their array of {"name", "tag", "type"}.
     */
    public static void saveFuncs(Context context, int pageIndex, String json) {
        context.getSharedPreferences("func_edit", Context.MODE_PRIVATE).edit().putString("page" + pageIndex, json).apply();
    }

    /**
     * The functions kept for the page, in their order; none when none are kept or they do not read.
     */
    public static List<FuncInfo> loadFuncsForPage(Context context, int pageIndex) {
        return read(context.getSharedPreferences("func_edit", Context.MODE_PRIVATE).getString("page" + pageIndex, null));
    }

    private static ArrayList<FuncInfo> read(String json) {
        ArrayList<FuncInfo> funcs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json == null ? "[]" : json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FuncInfo func = new FuncInfo();
                func.name = item.optString("name");
                func.tag = item.optString("tag");
                func.type = item.optInt("type");
                funcs.add(func);
            }
        } catch (JSONException e) {
            funcs.clear();
        }
        return funcs;
    }

    /**
     * The functions of list with the tag (any, when empty) whose name holds keyword (any, when empty).
     */
    public static List<FuncInfo> filterFuncs(List<FuncInfo> list, String tag, String keyword) {
        List<FuncInfo> found = new ArrayList<>();
        for (FuncInfo func : list) {
            if ((tag == null || tag.isEmpty() || tag.equals(func.tag)) && (keyword == null || func.name.contains(keyword))) {
                found.add(func);
            }
        }
        return found;
    }

    /**
     * The functions kept for the page, ordered by type.
     */
    public static List<FuncInfo> loadFuncsByType(Context context, int pageIndex) {
        List<FuncInfo> funcs = loadFuncsForPage(context, pageIndex);
        Collections.sort(funcs, Comparator.comparingInt(func -> func.type));
        return funcs;
    }

    /**
     * The functions of every page kept with the tag, ordered by name.
     */
    public static ArrayList<FuncInfo> loadFuncsByName(Context context, String tag) {
        ArrayList<FuncInfo> funcs = new ArrayList<>();
        for (Object json : context.getSharedPreferences("func_edit", Context.MODE_PRIVATE).getAll().values()) {
            funcs.addAll(filterFuncs(read(String.valueOf(json)), tag, null));
        }
        Collections.sort(funcs, Comparator.comparing(func -> func.name));
        return funcs;
    }
}
