/*
 * Stores a stock screener strategy's chosen options as Base64-encoded Gson JSON and writes them
 * back onto a freshly loaded strategy. buildSelectionParams copies each option into a
 * CacheStrategyData, and toJson turns that into a single-line Base64 string. fromJson or parse
 * turn such a string back into the object. applyCache then matches cached entries to the
 * strategy's options by title, overwrites their fields and appends them to the caller's list.
 * fillOptions does the same for only the entries marked as selected. The two format methods build
 * a custom range's shown text and its request value.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector.util;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.sollenex.android.stockmodule.model.stockselector.CacheStrategyData;
import com.sollenex.android.stockmodule.model.stockselector.CreateStrategyData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 选股策略的缓存：已选的屏选项以JSON存放，Base64编码后作为策略的ext保存（StockSelectorHelper同样解码）
 */
public class JsonUtils {

    /**
     * Base64编码的JSON解析为对象，格式不对时抛出异常
     */
    public static <T> T parse(String base64Data, Class<T> clazz) {
        // Decoding with DEFAULT flags also reads toJson's single-line output. A null string throws
        // a NullPointerException here, bad Base64 an IllegalArgumentException, and bad JSON a Gson
        // exception.
        byte[] bytes = Base64.decode(base64Data.getBytes(), Base64.DEFAULT);
        return new Gson().fromJson(new String(bytes), clazz);
    }

    /**
     * 同parse，空串或无法解析时返回null
     */
    public static <T> T fromJson(String base64Data, Class<T> clazz) {
        // Null and empty strings return before parse, which would throw on null.
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        try {
            return parse(base64Data, clazz);
        } catch (Exception e) {
            // Every failure yields null, the same result as having no data.
            return null;
        }
    }

    /**
     * 对象转为JSON并Base64编码
     */
    public static String toJson(Object data) {
        String json = new Gson().toJson(data);
        // NO_WRAP keeps the result on one line with no trailing newline.
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /**
     * 已选的屏选项转为缓存结构
     */
    public static CacheStrategyData buildSelectionParams(List<CreateStrategyData.StrateGyData.ListBean.OptionsBean> options) {
        CacheStrategyData data = new CacheStrategyData();
        List<CacheStrategyData.SelectedOptionsBean> selected = new ArrayList<>();
        // A null list still yields a cache with an empty, non-null option list. Otherwise the
        // input order is kept.
        if (options != null) {
            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : options) {
                CacheStrategyData.SelectedOptionsBean bean = new CacheStrategyData.SelectedOptionsBean();
                bean.setTitle(option.getTitle());
                bean.setSubOptionDesc(option.getSubOptionDesc());
                bean.setMaxCustomValue(option.getMaxCustomValue());
                bean.setMinCustomValue(option.getMinCustomValue());
                bean.setPickerSelectedRow1(option.getPickerSelectedRow1());
                bean.setPickerSelectedRow2(option.getPickerSelectedRow2());
                bean.setRequestString(option.getRequestString());
                bean.setIndustriesArray(option.getIndustriesArray());
                bean.setAreaArray(option.getAreaArray());
                bean.setHasSelected(option.isHasSelected());
                bean.setHasEditedSubOption(option.isHasEditedSubOption());
                selected.add(bean);
            }
        }
        data.setSelectedOptions(selected);
        return data;
    }

    /**
     * 缓存的选项（按标题对应）写回策略，写回的选项依次加入selected
     */
    public static CreateStrategyData.StrateGyData applyCache(LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> selected,
                                                             CreateStrategyData.StrateGyData strategy, CacheStrategyData cache) {
        // Any missing part leaves the strategy as it was and adds nothing to selected.
        if (strategy == null || strategy.getList() == null || cache == null || cache.getSelectedOptions() == null) {
            return strategy;
        }
        // Cache entries drive the outer loop, so selected fills in cache order. One title matching
        // options in two groups adds both. A title cached twice adds its option twice, with the
        // later entry's values left in place.
        for (CacheStrategyData.SelectedOptionsBean cached : cache.getSelectedOptions()) {
            for (CreateStrategyData.StrateGyData.ListBean group : strategy.getList()) {
                if (group.getOptions() == null) {
                    continue;
                }
                for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : group.getOptions()) {
                    // TextUtils.equals counts two null titles as equal, so an untitled cache entry
                    // matches untitled options.
                    if (TextUtils.equals(option.getTitle(), cached.getTitle())) {
                        option.setSubOptionDesc(cached.getSubOptionDesc());
                        option.setMaxCustomValue(cached.getMaxCustomValue());
                        option.setMinCustomValue(cached.getMinCustomValue());
                        option.setPickerSelectedRow1(cached.getPickerSelectedRow1());
                        option.setPickerSelectedRow2(cached.getPickerSelectedRow2());
                        option.setRequestString(cached.getRequestString());
                        option.setIndustriesArray(cached.getIndustriesArray());
                        option.setAreaArray(cached.getAreaArray());
                        option.setHasSelected(cached.isHasSelected());
                        option.setHasEditedSubOption(cached.isHasEditedSubOption());
                        // selected is only appended to here, never cleared.
                        selected.add(option);
                    }
                }
            }
        }
        return strategy;
    }

    /**
     * 同applyCache，只取回已选的选项
     */
    public static void fillOptions(LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> selected,
                                   CreateStrategyData.StrateGyData strategy, CacheStrategyData cache) {
        CacheStrategyData chosen = null;
        if (cache != null && cache.getSelectedOptions() != null) {
            List<CacheStrategyData.SelectedOptionsBean> chosenOptions = new ArrayList<>();
            for (CacheStrategyData.SelectedOptionsBean cached : cache.getSelectedOptions()) {
                // Only entries flagged as selected are kept. For example, a cache of A (selected)
                // and B (not) writes back and adds only A.
                if (cached.isHasSelected()) {
                    chosenOptions.add(cached);
                }
            }
            chosen = new CacheStrategyData();
            chosen.setSelectedOptions(chosenOptions);
        }
        // With no usable cache, chosen stays null and applyCache returns without changes.
        applyCache(selected, strategy, chosen);
    }

    /**
     * 自定义区间的描述：a~b单位，只填一侧时为 >a单位 或 <b单位
     */
    public static String formatRangeDesc(String min, String max, String unit) {
        // min is checked first, so when both sides are empty the "<" form is returned. For
        // example, ("", "10", "%") gives "<10%", ("5", "", "%") gives ">5%" and ("5", "10", "%")
        // gives "5~10%".
        if (TextUtils.isEmpty(min)) {
            return "<" + max + unit;
        }
        if (TextUtils.isEmpty(max)) {
            return ">" + min + unit;
        }
        return min + "~" + max + unit;
    }

    /**
     * 自定义区间的请求值：min_max（数值按选项所示单位），空的一侧留空
     */
    public static String formatRangeValue(String min, String max, String unit) {
        // For example, ("5", "10") gives "5_10" and ("", "10") gives "_10".
        return min + "_" + max;
    }
}
