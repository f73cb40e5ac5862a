/*
 * Holds trader configuration lists (token expiry choices, entry tip types and intervals, income
 * open) and an open-account URL. updateConfig takes a server JSON object, saves each present array
 * to preferences under "snowx_trader_config_" plus its key, and refreshes the matching static
 * cache. On first access, getConfigItems loads a list from preferences. If nothing is saved it
 * uses the bundled trade_default_config.json asset, and failing that a built-in one-element array.
 * An unknown key gets a fresh empty list. TokenExpireDialog reads its choices through
 * getTokenExpiresItems.
 */
package com.sollenex.android.trade;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.trade.model.SnowxTraderConfigItem;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;
import com.sollenex.gear.util.JsonFieldReader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TradeConfigs {

  private static final String KEY_TOKEN_EXPIRES = "token_expires";
  private static final String KEY_ENTRY_TIPS_TYPE = "entry_tips_type";
  private static final String KEY_ENTRY_TIPS_INTERVAL = "entry_tips_interval";
  private static final String KEY_OPEN_ACCOUNT_URL = "trade_open_account_url";
  /**
   * The only public key. Outside callers pass it to getConfigItems to read the income-open list.
   */
  public static final String KEY_INCOME_OPEN = "income_open";

  /**
   * null means not yet loaded, not empty. getConfigItems loads lazily on the first read, and
   * updateConfig overwrites the list whenever the server sends it.
   */
  private static List<SnowxTraderConfigItem> cachedTokenExpires;
  private static List<SnowxTraderConfigItem> cachedEntryTipsTypes;
  private static List<SnowxTraderConfigItem> cachedEntryTipsIntervals;
  private static List<SnowxTraderConfigItem> cachedIncomeOpen;

  public static void updateConfig(JsonObject data) {
    // getAsJsonArray throws IllegalStateException if the field exists but is not a JSON array.
    JsonArray tokenExpires = JsonFieldReader.isAbsent(data, KEY_TOKEN_EXPIRES) ? null : data.get(KEY_TOKEN_EXPIRES).getAsJsonArray();
    JsonArray entryTipsTypes = JsonFieldReader.isAbsent(data, KEY_ENTRY_TIPS_TYPE) ? null : data.get(KEY_ENTRY_TIPS_TYPE).getAsJsonArray();
    JsonArray entryTipsIntervals = JsonFieldReader.isAbsent(data, KEY_ENTRY_TIPS_INTERVAL) ? null : data.get(KEY_ENTRY_TIPS_INTERVAL).getAsJsonArray();

    if (!JsonFieldReader.isAbsent(data, KEY_INCOME_OPEN)) {
      saveConfig(KEY_INCOME_OPEN, data.get(KEY_INCOME_OPEN).getAsJsonArray());
      cachedIncomeOpen = parseConfigItems(data.get(KEY_INCOME_OPEN).getAsJsonArray());
    }

    if (!JsonFieldReader.isAbsent(data, KEY_OPEN_ACCOUNT_URL)) {
      saveOpenAccountUrl(data.get(KEY_OPEN_ACCOUNT_URL).getAsString());
    }

    // Absent keys leave both the saved string and the cache untouched, so a partial update keeps
    // the earlier lists.
    if (null != tokenExpires) {
      saveConfig(KEY_TOKEN_EXPIRES, tokenExpires);
      cachedTokenExpires = parseConfigItems(tokenExpires);
    }

    if (null != entryTipsTypes) {
      saveConfig(KEY_ENTRY_TIPS_TYPE, entryTipsTypes);
      cachedEntryTipsTypes = parseConfigItems(entryTipsTypes);
    }

    if (null != entryTipsIntervals) {
      saveConfig(KEY_ENTRY_TIPS_INTERVAL, entryTipsIntervals);
      cachedEntryTipsIntervals = parseConfigItems(entryTipsIntervals);
    }
  }

  public static List<SnowxTraderConfigItem> getConfigItems(String key) {
    if (KEY_TOKEN_EXPIRES.equals(key)) {
      // Lazy load: the first call reads from storage, and later calls return the same list object.
      if (null == cachedTokenExpires) {
        cachedTokenExpires = parseConfigItems(loadConfig(key));
      }
      return cachedTokenExpires;
    } else if (KEY_ENTRY_TIPS_TYPE.equals(key)) {
      if (null == cachedEntryTipsTypes) {
        cachedEntryTipsTypes = parseConfigItems(loadConfig(key));
      }
      return cachedEntryTipsTypes;
    } else if (KEY_ENTRY_TIPS_INTERVAL.equals(key)) {
      if (null == cachedEntryTipsIntervals) {
        cachedEntryTipsIntervals = parseConfigItems(loadConfig(key));
      }
      return cachedEntryTipsIntervals;
    } else if (KEY_INCOME_OPEN.equals(key)) {
      if (null == cachedIncomeOpen) {
        cachedIncomeOpen = parseConfigItems(loadConfig(key));
      }
      return cachedIncomeOpen;
    }
    // Unknown keys are not cached, so each call gets a new empty list.
    return new ArrayList<>();
  }

  public static List<SnowxTraderConfigItem> getTokenExpiresItems() {
    return getConfigItems(KEY_TOKEN_EXPIRES);
  }

  public static int getTokenExpireValue(String tid) {
    // Reads the same per-tid preference that TokenExpireDialog writes, with the same default.
    return PreferenceHelper.getInt(PreferenceHelper.buildTradeWriteTokenExpiresKey(tid),
        TradeTokenExpiresTime.defaultValue().value());
  }

  private static List<SnowxTraderConfigItem> parseConfigItems(JsonArray array) {
    Type t = new TypeToken<List<SnowxTraderConfigItem>>() {
    }.getType();
    List<SnowxTraderConfigItem> items = GsonHolder.Companion.getGson().fromJson(array, t);
    // Gson returns null for a null array, which is replaced with an empty list so callers always
    // get a list.
    return null == items ? new ArrayList<SnowxTraderConfigItem>() : items;
  }

  private static void saveConfig(String key, JsonArray value) {
    if (null == value) {
      return;
    }
    // For example, key "token_expires" is stored as "snowx_trader_config_token_expires".
    SnowballPrefs.setString(AppEngine.getInstance().getContext(), String.format("%s_%s", "snowx_trader_config", key),
        GsonHolder.Companion.getGson().toJson(value));
  }

  private static JsonArray loadConfig(String key) {
    String cached = SnowballPrefs.getString(AppEngine.getInstance().getContext(), String.format("%s_%s", "snowx_trader_config", key), "");
    // The saved server copy takes priority. The bundled asset is read only when nothing is saved.
    if (!TextUtils.isEmpty(cached)) {
      return GsonHolder.Companion.getGson().fromJson(cached, JsonArray.class);
    } else {
      String defaul = AssetUtils.readAsset("trade_default_config.json");
      if (!TextUtils.isEmpty(defaul)) {
        JsonObject obj = GsonHolder.Companion.getGson().fromJson(defaul, JsonObject.class);
        // Takes the array stored under the same key in the asset's top-level object.
        return obj.get(key).getAsJsonArray();
      }
    }
    // The last fallback is a single item whose three fields are all empty. This keeps the result
    // non-null even without saved data or the asset.
    return GsonHolder.Companion.getGson().fromJson("[\n    {\n      \"tid\": \"\",\n      \"config_value\": \"\",\n      \"config_message\": \"\"\n    }\n  ]", JsonArray.class);
  }

  private static void saveOpenAccountUrl(String url) {
    if (null == url) {
      return;
    }
    SnowballPrefs.setString(AppEngine.getInstance().getContext(), String.format("%s_%s", "snowx_trader_config", KEY_OPEN_ACCOUNT_URL), url);
  }

  /**
   * Returns the URL saved by updateConfig if there is one, otherwise a built-in default.
   */
  public static String getOpenAccountUrl() {
    String cached = SnowballPrefs.getString(AppEngine.getInstance().getContext(), String.format("%s_%s", "snowx_trader_config", KEY_OPEN_ACCOUNT_URL), "");
    if (!TextUtils.isEmpty(cached)) {
      return cached;
    } else {
      return "https://broker.example/open/account";
    }
  }

  public static String buildOpenAccountUrl(String utmParams) {
    String url = getOpenAccountUrl();
    if (TextUtils.isEmpty(utmParams)) {
      return url;
    }
    // A URL that already has a query gets "&", otherwise "?". For example, "p?a=1" with "u=2"
    // gives "p?a=1&u=2", and "p" gives "p?u=2".
    return url + (url.contains("?") ? "&" : "?") + utmParams;
  }
}
