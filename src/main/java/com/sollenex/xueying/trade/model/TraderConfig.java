/*
 * Holds one configuration entry read by Gson, with a value, a message and tid; only the value and
 * the message have getters.
 */
package com.sollenex.xueying.trade.model;

import com.google.gson.annotations.Expose;

/**
 * 交易业务相关静态配置
 */

public class TraderConfig {
  @Expose private String configValue;
  @Expose private String configMessage;
  @Expose private String tid;
  public String getConfigValue() {
    return configValue;
  }

  public String getConfigMessage() {
    return configMessage;
  }

}
