/*
 * Loads a map from a string key to lists of TradeActionConfig, parsed with Gson from JSON saved in
 * preferences. When nothing is saved it uses TradeUtils' default JSON, and it keeps the parsed map
 * in a static cache. getActionConfigs returns the cache once it is set. loadActionConfigs always
 * re-reads and replaces it.
 */
package com.sollenex.android.trade;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.xueying.trade.model.TradeActionConfig;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class TradeActionConfigs {

  private static Map<String, List<TradeActionConfig>> cachedActionConfigs;

  public static Map<String, List<TradeActionConfig>> getActionConfigs() {
    if (null != cachedActionConfigs) {
      return cachedActionConfigs;
    }
    return loadActionConfigs();
  }

  public static Map<String, List<TradeActionConfig>> loadActionConfigs() {
    String json = SnowballPrefs.getTradeActionButton(AppEngine.getInstance().getContext(), null);
    // Both a null and an empty stored string fall back to the default JSON.
    if (TextUtils.isEmpty(json)) {
      json = TradeUtils.getDefaultActionConfigJson();
    }
    Type typeToken = new TypeToken<Map<String, List<TradeActionConfig>>>() {
    }.getType();
    // If Gson yields null, the cache stays null, and the next getActionConfigs call parses again.
    cachedActionConfigs = GsonHolder.Companion.getGson().fromJson(json, typeToken);
    return cachedActionConfigs;
  }
}
