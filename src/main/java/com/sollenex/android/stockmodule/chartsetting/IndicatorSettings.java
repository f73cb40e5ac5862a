/*
 * Builds the indicator lists for the K-line and time-sharing charts from JSON saved through
 * ChartSettingStorage. When nothing is saved, it falls back to defaults made from parallel
 * label-id and key arrays. Each reader parses the stored list with Gson; when the list's length
 * differs from its label array, it runs mergeIndicators to put back default entries whose keys are
 * missing. createKlineSetting and createTimeSharingSetting gather these lists, plus the stored
 * candle style and qk flag, into the chart setting models. The label, key and enabled arrays of a
 * group are read by the same index, so they must stay aligned.
 */
package com.sollenex.android.stockmodule.chartsetting;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockmodule.R;

import java.util.ArrayList;
import java.util.List;

public class IndicatorSettings {
    /**
     * Label resource ids, paired by index with primaryKeys. The default builders loop over the
     * label array's length, so they never use a key beyond it.
     */
    private static int[] primaryLabelIds = {R.string.label_primary_chart_kline_average, R.string.label_primary_chart_BOLL};
    private static String[] primaryKeys = {"", ""};

    private static int[] secondaryLabelIds = {};
    private static String[] secondaryKeys = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    private static int[] timeSharingLabelIds = {};
    private static String[] timeSharingKeys = {"", "", "", "", "", "", ""};
    /**
     * Enabled flags by index for the time-sharing defaults. The primary and secondary builders
     * always enable their items, while defaultTimeSharingIndicators reads each flag from here.
     */
    private static Boolean[] timeSharingEnabled = {true, true, true, true, true, true, true};

    public static List<IndicatorSettingItem> defaultPrimaryIndicators(Context context) {
        List<IndicatorSettingItem> list = new ArrayList<>();
        // Without a context no label string can be resolved, so an empty list is returned instead
        // of defaults.
        if (context == null) {
            return list;
        }
        for (int i = 0; i < primaryLabelIds.length; i++) {
            IndicatorSettingItem item = new IndicatorSettingItem();
            item.setName(context.getString(primaryLabelIds[i]));
            item.setKey(primaryKeys[i]);
            item.setEnable(true);
            list.add(item);
        }
        return list;
    }

    public static List<IndicatorSettingItem> defaultSecondaryIndicators(Context context) {
        List<IndicatorSettingItem> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        for (int i = 0; i < secondaryLabelIds.length; i++) {
            IndicatorSettingItem item = new IndicatorSettingItem();
            item.setName(context.getString(secondaryLabelIds[i]));
            item.setKey(secondaryKeys[i]);
            item.setEnable(true);
            list.add(item);
        }
        return list;
    }
	public static List<IndicatorSettingItem> primaryIndicators(Context context){
	    String json = ChartSettingStorage.getPrimaryChartSetting("");
	    // An empty stored string means nothing has been saved, so defaults are built. Otherwise
	    // the saved order, names and enabled flags are kept.
	    if (!TextUtils.isEmpty(json)) {
            ArrayList<IndicatorSettingItem> list = GsonProvider.getGson().fromJson(json,
                    new TypeToken<ArrayList<IndicatorSettingItem>>(){}.getType());
            // This is only a length check. A stored list of the right size is returned untouched,
            // even if its keys differ from the current key array.
            if (list.size() != primaryLabelIds.length) {
                list = mergeIndicators(context, list, primaryLabelIds, primaryKeys);
            }
            return list;
        } else {
            return defaultPrimaryIndicators(context);
        }
	}

	public static List<IndicatorSettingItem> secondaryIndicators(Context context){
        String json = ChartSettingStorage.getSecondaryChartSetting("");
        if (!TextUtils.isEmpty(json)) {
            ArrayList<IndicatorSettingItem> list = GsonProvider.getGson().fromJson(json,
                    new TypeToken<ArrayList<IndicatorSettingItem>>(){}.getType());
            // Same size test as primaryIndicators, here against the secondary label array.
            if (list.size() != secondaryLabelIds.length) {
                list = mergeIndicators(context, list, secondaryLabelIds, secondaryKeys);
            }
            return list;
        } else {
            return defaultSecondaryIndicators(context);
        }
	}

    public static List<IndicatorSettingItem> timeSharingIndicators(Context context) {
        String json = ChartSettingStorage.getTimeSharingChartSetting("");
        if (!TextUtils.isEmpty(json)) {
            ArrayList<IndicatorSettingItem> list = GsonProvider.getGson().fromJson(json,
                    new TypeToken<ArrayList<IndicatorSettingItem>>(){}.getType());
            // Same size test again, against the time-sharing label array.
            if (list.size() != timeSharingLabelIds.length) {
                list = mergeIndicators(context, list, timeSharingLabelIds, timeSharingKeys);
            }
            return list;
        } else {
            return defaultTimeSharingIndicators(context);
        }
    }



    public static List<IndicatorSettingItem> defaultTimeSharingIndicators(Context context) {
        List<IndicatorSettingItem> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        for (int i = 0; i < timeSharingLabelIds.length; i++) {
            IndicatorSettingItem item = new IndicatorSettingItem();
            item.setName(context.getString(timeSharingLabelIds[i]));
            item.setKey(timeSharingKeys[i]);
            item.setEnable(timeSharingEnabled[i]);
            list.add(item);
        }
        return list;
    }
	
	public static KlineTimeSharingSetting createTimeSharingSetting(Context context){
		KlineTimeSharingSetting klineSetting = new KlineTimeSharingSetting();
		// Only a bottom list is set; the time-sharing model gets no top list here.
		klineSetting.setBottomIndicatorList(timeSharingIndicators(context));
		return klineSetting;
	}
	
	public static KlineSetting createKlineSetting(Context context){
		KlineSetting klineSetting = new KlineSetting();
		klineSetting.setTopIndicatorList(primaryIndicators(context));
		klineSetting.setBottomIndicatorList(secondaryIndicators(context));
		// Style 0 is used when none has been saved. The qk flag defaults to false through
		// isQkEnabled.
		klineSetting.candleStyle = ChartSettingStorage.getKlineStyle(0);
		klineSetting.qkEnable = isQkEnabled();
		return klineSetting;
	}
	

    // Adds default items whose keys are missing from the stored list
    private static ArrayList<IndicatorSettingItem> mergeIndicators(Context context, ArrayList<IndicatorSettingItem> items, int[] labelIds,
            String[] keys) {
        // Returns the stored list unchanged when there is no context, since a new item needs
        // getString to get its name.
        if (context == null) {
            return items;
        }

        // Walks the default keys in order. For each key i, a linear scan of the current items
        // decides whether to add it, so the cost is keys times items. Added items also count in
        // later scans.
        for (int i = 0; i < keys.length; i++) {
            boolean find = false;
            for (IndicatorSettingItem item : items) {
                // Matching compares key text only. A stored item with a matching key keeps its
                // saved name and enabled flag.
                if (item.getKey().equals(keys[i])) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                IndicatorSettingItem item = new IndicatorSettingItem();
                item.setName(context.getString(labelIds[i]));
                item.setKey(keys[i]);
                item.setEnable(true);
                // A new item whose key is the blank literal is inserted at i + 1. If the scan
                // below finds a blank-keyed item, the new item goes right after that one instead.
                if ("".equals(item.getKey())) {
                    int insertPosition = i + 1;
                    for (int j = 0; j < items.size(); j++) {
                        if ("".equals(items.get(j).getKey())) {
                            insertPosition = j + 1;
                            break;
                        }
                    }
                    items.add(insertPosition, item);
                } else {
                    // Any other missing key goes back at its default index i. ArrayList.add needs
                    // i to be no larger than the list's current size.
                    items.add(i, item);
                }
            }
        }
        return items;
    }

    public static boolean isQkEnabled() {
        // Reads the stored qk flag, which is false when never set; setQkEnabled writes the same
        // key.
        return ChartSettingStorage.getKlineQk(false);
    }
    
    public static void setQkEnabled(boolean qkEnabled) {
        ChartSettingStorage.setKlineQk(qkEnabled);
    }
}
