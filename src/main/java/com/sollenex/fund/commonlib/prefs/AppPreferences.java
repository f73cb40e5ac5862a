/*
 * Process-wide store of app settings and small histories in the private SharedPreferences file
 * fund_settings, reached through getInstance. The single instance is created when the class loads
 * and takes the app context from the router's Fund plugin, so that plugin must be available first.
 * Each setter writes one key at once, and getters fall back to fixed defaults when a key is
 * absent.
 */
package com.sollenex.fund.commonlib.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.appconf.RouteTable;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.methodProvider.AppService;

import java.util.Date;

public class AppPreferences implements LoginManager.LoginListener {

    public static AppPreferences getInstance() {
        return instance;
    }

    private static AppPreferences instance = new AppPreferences();
    /**
     * Set once by initPreferences; every accessor assumes it is non-null.
     */
    private SharedPreferences preferences;

    private AppPreferences() {
        initPreferences();
    }

    private void initPreferences() {
        if (preferences != null)
            return;
        // Fails if the Fund plugin is not an AppService.
        preferences = ((AppService) RouterFacade.INSTANCE.getPlugin("Fund")).getAppContext().getSharedPreferences("fund_settings", Context.MODE_PRIVATE);
    }

    public void setSplashAd(String splashAd) {
        // commit blocks until the write finishes and returns whether it succeeded; the result is
        // dropped here and in the other commit setters.
        preferences.edit().putString("key_splash_ad", splashAd).commit();
    }

    public void setAppTips(String tips) {
        preferences.edit().putString("key_app_tips", tips).commit();
    }

    public String getAppTips() {
        return preferences.getString("key_app_tips", null);
    }

    public void setNewSale(boolean isNewSale) {
        preferences.edit().putBoolean("key_new_sale", isNewSale).commit();
    }

    public boolean isNewCashAip() {
        return preferences.getBoolean("key_new_cash_aip", true);
    }

    public void setNewCashAip(boolean isNewCashAip) {
        preferences.edit().putBoolean("key_new_cash_aip", isNewCashAip).commit();
    }

    public String getSplashAd() {
        return preferences.getString("key_splash_ad", null);
    }

    public void setCurrentVersion(int currentVersion) {
        // apply writes to disk in the background, but getCurrentVersion sees the new value at
        // once.
        preferences.edit().putInt("key_current_version", currentVersion).apply();
    }

    public int getCurrentVersion() {
        // -1 means no version has been stored yet.
        return preferences.getInt("key_current_version", -1);
    }

    /**
     * An unset key counts as true until setFirstBoot(false) is stored.
     */
    public boolean isFirstBoot() {
        return preferences.getBoolean("key_is_first_boot", true);
    }

    public void setFirstBoot(boolean isFirstBoot) {
        preferences.edit().putBoolean("key_is_first_boot", isFirstBoot).commit();
    }

    public void setChannel(String Channel) {
        preferences.edit().putString("key_channel", Channel).apply();
    }

    public void setUid(String uid) {
        preferences.edit().putString("key_uid", uid).commit();
    }

    public String getUid() {
        // Defaults to the string -1 when no uid is stored.
        return preferences.getString("key_uid", "-1");
    }

    /**
     * Both login callbacks are empty, so login and logout change no stored value here.
     */
    @Override
    public void onLogout(int reason) {

    }

    @Override
    public void onLogin(int reason) {

    }

    public void setHttps(boolean https) {
        preferences.edit().putBoolean("key_https", https).commit();
    }

    public boolean isHttps() {
        return preferences.getBoolean("key_https", true);
    }

    public long getExpiredTime() {
        return preferences.getLong("key_expired", 300000L);
    }

    public String getImServer() {
        return preferences.getString("key_im_server", "");
    }

    public String getApiServer() {
        return preferences.getString("key_api_server", "");
    }

    public void setImServer(String imServer) {
        preferences.edit().putString("key_im_server", imServer).commit();
    }

    public void setApiServer(String apiServer) {
        preferences.edit().putString("key_api_server", apiServer).commit();
    }

    public void setExpiredTime(long expiredTime) {
        preferences.edit().putLong("key_expired", expiredTime).commit();
    }

    /**
     * Reads the same key as readLatestVersionCode, with 0 when unset.
     */
    public int getLatestVersionCode() {
        return preferences.getInt("key_latest_version_code", 0);
    }

    public long getFetchTokenTime() {
        return preferences.getLong("key_fetch_token_time", 0);
    }

    public void setFetchTokenTime(long timeMillis) {
        preferences.edit().putLong("key_fetch_token_time", timeMillis).commit();
    }

    public void setStoredValue(String storedValue) {
        preferences.edit().putString("", storedValue).commit();
    }

    public String getStoredValue() {
        return preferences.getString("", "");
    }

    /**
     * Stored as epoch milliseconds from Date.getTime; a null date throws.
     */
    public void setAccessTokenRefreshDate(Date accessTokenRefreshDate) {
        preferences.edit().putLong("key_accesstoken_refresh_date", accessTokenRefreshDate.getTime()).commit();
    }

    public void setLatestVersionCode(int latestVersionCode) {
        preferences.edit().putInt("key_latest_version_code", latestVersionCode).apply();
    }

    public int readLatestVersionCode() {
        return preferences.getInt("key_latest_version_code", 0);
    }

    public void setDownloadApkRefId(long downloadApkRefId) {
        preferences.edit().putLong("key_download_apk_ref_id", downloadApkRefId).apply();
    }

    public RouteTable getRouteTable() {
        // The route table is kept as Gson JSON; missing, empty or unparsable text all yield null.
        String routeTable = preferences.getString("key_route", "");
        if (TextUtils.isEmpty(routeTable))
            return null;
        try {
            RouteTable t = GsonHolder.getGson().fromJson(routeTable, RouteTable.class);
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    public void setRouteTable(RouteTable table) {
        // Gson writes a null table as the text null, which reads back as null.
        String json = GsonHolder.getGson().toJson(table);
        preferences.edit().putString("key_route", json).apply();
    }

    /**
     * The history is a comma-terminated list such as 111,222,. Removing 222 deletes the text 222,
     * and leaves 111,. Null or empty numbers are ignored.
     */
    public void removeHistoryTelNo(String telNo) {
        String history = getHistoryTelNo();
        if (!TextUtils.isEmpty(telNo) && history.contains(telNo)) {
            String newValue = history.replace(telNo + ",", "");
            com.logging.core.Logger.log(newValue);
            preferences.edit().putString("key_history_tel_no", newValue).commit();
        }

    }

    /**
     * Moves a number to the front: it strips every telNo, occurrence, then prepends it. Example:
     * 111,222, plus 222 becomes 111, and then 222,111,; an empty history plus 333 becomes 333,.
     */
    public void addHistoryTelNo(String telNo) {
        String history = getHistoryTelNo();
        if (!TextUtils.isEmpty(history)) {
            history = history.replaceAll(telNo + ",", "");
        }
        // The empty branch covers a first entry, or a history that held only this number.
        if (TextUtils.isEmpty(history)) {
            history = telNo + "," + history;
        } else if (!history.contains(telNo)) {
            history = telNo + "," + history;
        }
        preferences.edit().putString("key_history_tel_no", history).commit();

    }

    public boolean isSortHoldingArrowDown() {
        return preferences.getBoolean("key_sort_holding_arrow_down", true);
    }

    public void setSortHoldingArrowDown(boolean arrowDown) {
        preferences.edit().putBoolean("key_sort_holding_arrow_down", arrowDown).commit();
    }

    /**
     * These three first-show flags all default to true until their setters store false.
     */
    public boolean isFirstShowPlanTrans() {
        return preferences.getBoolean("key_first_show_plan_trans", true);
    }

    public void setFirstShowPlanTrans(boolean isFirstShowPlanTrans) {
        preferences.edit().putBoolean("key_first_show_plan_trans", isFirstShowPlanTrans).commit();
    }

    public boolean isFirstShowPrivate() {
        return preferences.getBoolean("key_first_show_private", true);
    }

    public void setFirstShowPrivate(boolean firstShowPrivate) {
        preferences.edit().putBoolean("key_first_show_private", firstShowPrivate).commit();
    }

    public boolean isFirstShowTradeDetail() {
        return preferences.getBoolean("key_first_show_trade_detail", true);
    }

    public void setFirstShowTradeDetail(boolean firstShowTradeDetail) {
        preferences.edit().putBoolean("key_first_show_trade_detail", firstShowTradeDetail).commit();
    }

    /**
     * Appends a fund to the end of a comma-terminated list when it is not already present, then
     * trims the list to 10 entries.
     */
    public void addHistoryFund(String value) {
        String history = getHistoryFund();
        // An empty history starts as the fund followed by a comma.
        if (TextUtils.isEmpty(history)) {
            history += value + ",";
        } else if (!history.contains(value)) {
            history += value + ",";
        }
        if (!TextUtils.isEmpty(history)) {
            // split drops the trailing empty entry, so a,b, gives two strings.
            String[] strings = history.split(",");
            // Trimming runs only above 10 entries, so a list of exactly 10 is kept as is.
            if (strings != null && strings.length > 10) {
                history = "";
                // Keeps strings[10] down to strings[1] in reverse order, dropping strings[0] and
                // anything past index 10. Example: a0 through a10 become a10,a9,...,a1,.
                for (int i = 10; i > 0; i--) {
                    history += strings[i] + ",";
                }
            }
        }
        preferences.edit().putString("key_history_fund", history).commit();

    }

    public String getHistoryFund() {
        return preferences.getString("key_history_fund", "");
    }

    public String getHistoryTelNo() {
        return preferences.getString("key_history_tel_no", "");
    }

    /**
     * Generic access to any string key, returning an empty string when the key is absent.
     */
    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void putValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean isNewcomer() {
        return preferences.getBoolean("key_newcomer", true);
    }

    public void setNewcomer(boolean value) {
        preferences.edit().putBoolean("key_newcomer", value).commit();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).commit();
    }

}
