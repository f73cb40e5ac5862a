/*
 * Provides shared lookup tables from an integer risk level to its display name and descriptive
 * text, filled from string resources when the class is first loaded.
 */
package com.sollenex.fund.quoation.a;

import com.sollenex.fund.quoation.R;
import com.sollenex.fund.commonlib.ResourceUtil;

import java.util.concurrent.ConcurrentHashMap;

public class RiskLevels {
    public static ConcurrentHashMap<Integer, String> riskLevelNames = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<Integer, String> riskLevelTexts = new ConcurrentHashMap<>();

    static {
        // Levels -1, 0 and 1 all map to the first level's strings, while 2 through 5 each have
        // their own; any other key returns null from get.
        riskLevelNames.put(-1, ResourceUtil.getString(R.string.risk_lv1));
        riskLevelNames.put(0, ResourceUtil.getString(R.string.risk_lv1));
        riskLevelNames.put(1, ResourceUtil.getString(R.string.risk_lv1));
        riskLevelNames.put(2, ResourceUtil.getString(R.string.risk_lv2));
        riskLevelNames.put(3, ResourceUtil.getString(R.string.risk_lv3));
        riskLevelNames.put(4, ResourceUtil.getString(R.string.risk_lv4));
        riskLevelNames.put(5, ResourceUtil.getString(R.string.risk_lv5));
        // The text table uses the same seven keys as the name table, so both lookups succeed for
        // the same levels.
        riskLevelTexts.put(-1, ResourceUtil.getString((R.string.risk_lv1_text)));
        riskLevelTexts.put(0, ResourceUtil.getString((R.string.risk_lv1_text)));
        riskLevelTexts.put(1, ResourceUtil.getString((R.string.risk_lv1_text)));
        riskLevelTexts.put(2, ResourceUtil.getString((R.string.risk_lv2_text)));
        riskLevelTexts.put(3, ResourceUtil.getString((R.string.risk_lv3_text)));
        riskLevelTexts.put(4, ResourceUtil.getString((R.string.risk_lv4_text)));
        riskLevelTexts.put(5, ResourceUtil.getString((R.string.risk_lv5_text)));
    }
}
