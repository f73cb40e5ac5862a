/*
 * Reads trader configuration lists that are stored as JSON text in the account storage.
 * loadConfigs fetches the string for a type, and parseConfigs turns the JSON array into
 * TraderConfig objects, one per element. loadAccessTokenConfigs is loadConfigs fixed to the
 * access_token_expires type.
 */
package com.sollenex.xueying.trade.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易业务相关静态配置
 */

public class TraderConfigs {
  public static List<TraderConfig> loadAccessTokenConfigs() {
    return loadConfigs("access_token_expires");
  }

  public static List<TraderConfig> loadConfigs(String type) {
    // The key is the prefix joined to the type by an underscore: type access_token_expires reads
    // snowx_trader_config_access_token_expires. A missing key yields the empty default.
    String data = XYTradeStorageHelp.getAccountStorage().getString(String.format("%s_%s", "snowx_trader_config", type), "");
    if (TextUtils.isEmpty(data)) {
      return new ArrayList<>();
    }
    return parseConfigs(data);
  }

  protected static List<TraderConfig> parseConfigs(String data) {

    List<TraderConfig> configs = new ArrayList<>();

    // Parse failures are not caught here, so they reach the caller of loadConfigs.
    for (JsonElement element : GsonHolder.getGson().fromJson(data, JsonArray.class)) {
      configs.add(GsonHolder.getGson().fromJson(element, TraderConfig.class));
    }

    return configs;
  }
}
