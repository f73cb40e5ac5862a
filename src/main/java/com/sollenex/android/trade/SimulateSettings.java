/*
 * Reads and writes per-market, per-stock simulated trading settings (commission type and value,
 * tax type and value) in preferences through PreferenceHelper. Each public getter or setter passes
 * its setting name to a private int or double helper. That helper builds the preference key with
 * buildSettingKey, so a value is read back only for the same market and stock code it was written
 * with. A missing int setting reads as 2 and a missing double setting reads as 0.0.
 */
package com.sollenex.android.trade;

import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.trade.model.SimulateMarket;

public class SimulateSettings {

  public static int getCommissionType(SimulateMarket market, String stockCode) {
    return getIntSetting("COMMISSION_TYPE", market, stockCode);
  }

  public static void setCommissionType(SimulateMarket market, String stockCode, int commissionType) {
    putIntSetting("COMMISSION_TYPE", market, stockCode, commissionType);
  }

  public static double getCommissionValue(SimulateMarket market, String stockCode) {
    return getDoubleSetting("COMMISSION_VALUE", market, stockCode);
  }

  public static void setCommissionValue(SimulateMarket market, String stockCode, double commission) {
    putDoubleSetting("COMMISSION_VALUE", market, stockCode, commission);
  }

  public static int getTaxType(SimulateMarket market, String stockCode) {
    return getIntSetting("TAX_TYPE", market, stockCode);
  }

  public static void setTaxType(SimulateMarket market, String stockCode, int taxTy) {
    putIntSetting("TAX_TYPE", market, stockCode, taxTy);
  }

  public static double getTaxValue(SimulateMarket market, String stockCode) {
    return getDoubleSetting("TAX_VALUE", market, stockCode);
  }

  public static void setTaxValue(SimulateMarket market, String stockCode, double tax) {
    putDoubleSetting("TAX_VALUE", market, stockCode, tax);
  }

  private static int getIntSetting(String pref, SimulateMarket market, String stockCode) {
    // 2 is the default returned when no type has been stored under this key yet. Both the
    // commission type and the tax type share this default.
    return PreferenceHelper.getInt(buildSettingKey(pref, market, stockCode), 2);
  }

  private static double getDoubleSetting(String pref, SimulateMarket market, String stockCode) {
    // 0.0 is the default returned for a commission or tax value that has never been set.
    return PreferenceHelper.getDouble(buildSettingKey(pref, market, stockCode), 0.0);
  }

  @SuppressWarnings("SameParameterValue")
  private static void putDoubleSetting(String pref, SimulateMarket market, String stockCode, double value) {
    PreferenceHelper.putDouble(buildSettingKey(pref, market, stockCode), value);
  }

  @SuppressWarnings("SameParameterValue")
  private static void putIntSetting(String pref, SimulateMarket market, String stockCode, int value) {
    PreferenceHelper.putInt(buildSettingKey(pref, market, stockCode), value);
  }

  /**
   * The parts are joined with no separator. For example, "TAX_TYPE", a market whose toString is
   * "HK" and code "00700" give "Simulate_TAX_TYPEHK00700". A null stockCode becomes the text
   * "null" through string concatenation. A null market throws NullPointerException at toString.
   */
  private static String buildSettingKey(String pref, SimulateMarket market, String stockCode) {
    return "Simulate_" + pref + market.toString() + stockCode;
  }

}
