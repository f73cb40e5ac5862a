/*
 * Keeps per-user app settings in a SharedPreferences file whose name ends with the current uid
 * from LoginManager, so each signed-in user gets a separate set of values. One lazily created
 * instance holds the open preferences, and initPreferences reopens them whenever the login, logout
 * or load callback fires. Every accessor reads or writes whichever file was opened last. Most
 * accessors use a fixed key, some build the key from a date, uid, version or caller string, and
 * search history and user config are stored as JSON through Gson. Writes use commit, which saves
 * to disk before returning.
 */
package com.sollenex.fund.commonlib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.UserConfigRsp;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.loader.AccountStateListener;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserSettings implements LoginManager.LoginListener, AccountStateListener {
    /**
     * Null until the first successful initPreferences. It keeps its earlier value when the
     * AppService lookup fails, and every accessor below dereferences it.
     */
    private SharedPreferences prefs;
    private boolean initialized;
    private static UserSettings instance;

    /**
     * Creates the instance on the first call only; the constructor opens the file for whatever uid
     * LoginManager reports at that moment.
     */
    public static UserSettings getInstance() {
        if (instance == null)
            instance = new UserSettings();
        return instance;
    }

    private UserSettings() {
        if (!initialized)
            initPreferences();
    }

    // The preferences file is per user id, so it is reopened on load, login and logout.
    private void initPreferences() {
        AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (appService == null) {
            LogManager.instance.error("tempAppMethodProvider has not been registered!");
        } else {
            // The uid is read on every call, so for uid 42 the file is fund_user_settings_42.
            // After a login or logout, the new user's file replaces the old one, and values
            // written for one uid are not seen under another.
            prefs = appService.getAppContext().getSharedPreferences("fund_user_settings_" + LoginManager.getInstance().getUid(), Context.MODE_PRIVATE);
        }
        initialized = true;
    }

    public void setOnlineTime(String date, Long time) {
        prefs.edit().putLong("key_online_time_" + date, time).commit();
    }

    public long getOnlineTime(String date) {
        // The default of 60*60*1000*3 is 10,800,000 ms (three hours). It is returned for any date
        // with no stored value, and each date string gets its own key.
        return prefs.getLong("key_online_time_" + date, 60 * 60 * 1000 * 3);
    }

    public void setResLicaiPos(int pos) {
        prefs.edit().putInt("key_res_licai_pos", pos).commit();

    }

    public int getResLicaiPos() {
        return prefs.getInt("key_res_licai_pos", 1000);

    }

    public void setIndexConfig(Set<String> config) {
        prefs.edit().putStringSet("key_index_config", config).commit();
    }

    public Set<String> getIndexConfig() {
        // Returns null, not an empty set, when nothing has been stored.
        return prefs.getStringSet("key_index_config", null);
    }

    public void saveSearchHistory(SearchItemRsp item) {
        if (item == null) {
            // A null item clears the whole history by storing an empty string. The method returns
            // before reading any history, so the call from getSearchHistory cannot recurse.
            prefs.edit().putString("key_search_history", "").commit();
            return;
        }
        final GsonBuilder builder = new GsonBuilder();
        // Lets Gson write NaN or Infinity values instead of throwing on them.
        builder.serializeSpecialFloatingPointValues();
        Gson gson = builder.create();

        List<SearchItemRsp> history = getSearchHistory();
        if (history == null || history.size() <= 0)
            history = new ArrayList<>();
        else {
            for (int i = 0; i < history.size(); i++) {
                SearchItemRsp tmp = history.get(i);
                // Items match on scode. A match is removed and the new item is put at the front,
                // and the list is saved without trimming because its size is unchanged.
                if (tmp.scode.equals(item.scode)) {
                    history.remove(i);
                    history.add(0, item);
                    prefs.edit().putString("key_search_history",
                            gson.toJson(history)).commit();
                    return;
                }
            }
        }
        history.add(0, item);
        // Caps the list at the 50 newest entries: a list of 50 grows to 51 with the insert above,
        // and its last, oldest entry is dropped.
        if (history.size() > 50)
            history.remove(history.size() - 1);
        prefs.edit().putString("key_search_history",
                gson.toJson(history)).commit();
    }

    public List<SearchItemRsp> getSearchHistory() {
        // Gson parses the empty default to null, so a fresh file returns null rather than an empty
        // list.
        String str = prefs.getString("key_search_history", "");
        List<SearchItemRsp> history;
        try {
            Gson gson = new Gson();
            history = gson.fromJson(str, new TypeToken<List<SearchItemRsp>>() {
            }.getType());
        } catch (Exception e) {
            // Stored JSON that cannot be parsed is wiped so the next read does not fail again, and
            // null is returned.
            saveSearchHistory(null);
            history = null;
        }
        return history;
    }

    public void setBuyFundLastChoose(String fsCode) {
        prefs.edit().putString("key_buy_fund_last_choose", fsCode).commit();
    }

    public int getSortHolding(String key) {
        // Each key gets its own stored value; for example, key "fund" reads key_sort_holding_fund,
        // and 0 is returned when nothing was saved.
        return prefs.getInt(String.format("key_sort_holding_%s", key), 0);
    }

    public void setSortHolding(int sort, String key) {
        prefs.edit().putInt(String.format("key_sort_holding_%s", key), sort).commit();
    }

    public boolean hasCheckedIsCash() {
        return prefs.getBoolean("key_has_check_is_cash", false);
    }

    public void setHasCheckedIsCash(boolean has) {
        prefs.edit().putBoolean("key_has_check_is_cash", has).commit();
    }

    public boolean isFristShowDayGain() {
        return prefs.getBoolean("key_frist_show_day_gain", true);
    }

    public void setFristShowDayGain(boolean has) {
        prefs.edit().putBoolean("key_frist_show_day_gain", has).commit();
    }

    public void setHasShowGestureDlg(String uid, boolean isShow) {
        prefs.edit().putBoolean("key_has_show_gesture_dlg_" + uid, isShow).commit();
    }

    public boolean hasShowGestureDlg(String uid) {
        return prefs.getBoolean("key_has_show_gesture_dlg_" + uid, false);
    }

    public boolean isHideAssets() {
        return prefs.getBoolean("key_hide_assets", false);
    }

    public void setHideAssets(boolean isHide) {
        prefs.edit().putBoolean("key_hide_assets", isHide).commit();
    }

    public boolean isTencentSort() {
        return prefs.getBoolean("key_tencent_sort", false);
    }

    public void setTencentSort(boolean isTencent) {
        prefs.edit().putBoolean("key_tencent_sort", isTencent).commit();
    }

    public void setFingerprintLock(boolean isLock) {
        prefs.edit().putBoolean("key_fingerprint_lock", isLock).commit();
    }

    public void setHasBuyGroup(String uid) {
        prefs.edit().putBoolean(String.format("key_has_buy_group_%s", uid), true).commit();
    }

    public boolean hasBuyGroup(String uid) {
        return prefs.getBoolean(String.format("key_has_buy_group_%s", uid), false);
    }

    public void markFlag(String key) {
        // The caller's key is used as given, so it shares one namespace with every fixed key in
        // this file.
        prefs.edit().putBoolean(key, true).commit();
    }

    public boolean isFlag(String key) {
        return prefs.getBoolean(key,false);
    }

    public void setHasShowNewVerDlg(String ver) {
        prefs.edit().putBoolean(String.format("key_has_show_new_ver_dlg_%s", ver), true).commit();
    }

    public boolean hasShowNewVerDlg(String ver) {
        return prefs.getBoolean(String.format("key_has_show_new_ver_dlg_%s", ver), false);
    }

    public void setRemittanceMainBankName(String value) {
        prefs.edit().putString("key_remittance_main_bank_name", value).commit();
    }

    public void setRemittanceBankName(String value) {
        prefs.edit().putString("key_remittance_bank_name", value).commit();
    }

    public void setRemittanceBranchBankName(String value) {
        prefs.edit().putString("key_remittance_branch_bank_name", value).commit();
    }

    public void setRemittanceBankNo(String bankNo) {
        prefs.edit().putString("key_remittance_bank_no", bankNo).commit();
    }

    public void setRemittanceFormatBankNo(String bankNo) {
        prefs.edit().putString("key_remittance_format_bank_no", bankNo).commit();
    }

    public void setRemittanceAccountName(String value) {
        prefs.edit().putString("key_remittance_account_name", value).commit();
    }

    public void setPeRemittanceBankName(String value) {
        prefs.edit().putString("key_pe_remittance_bank_name", value).commit();
    }

    public void setPeRemittanceBankNo(String bankNo) {
        prefs.edit().putString("key_pe_remittance_bank_no", bankNo).commit();
    }

    public void setPeRemittanceAccountName(String value) {
        prefs.edit().putString("key_pe_remittance_account_name", value).commit();
    }

    public String getRemittanceMainBankName() {
        return prefs.getString("key_remittance_main_bank_name", "");
    }

    public String getRemittanceBankName() {
        return prefs.getString("key_remittance_bank_name", "");
    }

    public String getRemittanceBranchBankName() {
        return prefs.getString("key_remittance_branch_bank_name", "");
    }

    public String getRemittanceBankNo() {
        return prefs.getString("key_remittance_bank_no", "");
    }

    public String getRemittanceFormatBankNo() {
        return prefs.getString("key_remittance_format_bank_no", "");
    }

    public String getRemittanceAccountName() {
        return prefs.getString("key_remittance_account_name", "");
    }

    public String getPeRemittanceBankName() {
        return prefs.getString("key_pe_remittance_bank_name", "");
    }

    public String getPeRemittanceBankNo() {
        return prefs.getString("key_pe_remittance_bank_no", "");
    }

    public String getPeRemittanceAccountName() {
        return prefs.getString("key_pe_remittance_account_name", "");
    }


    public UserConfigRsp getUserConfig() {
        String str = prefs.getString("key_user_config", "");
        UserConfigRsp config;
        try {
            Gson gson = new Gson();
            // An empty or absent config parses to null. On a parse failure, setUserConfig(null)
            // overwrites the bad value and null is returned.
            config = gson.fromJson(str, new TypeToken<UserConfigRsp>() {
            }.getType());
        } catch (Exception e) {
            setUserConfig(null);
            config = null;
        }
        return config;
    }

    public void setUserConfig(UserConfigRsp value) {
        final GsonBuilder builder = new GsonBuilder();
        builder.serializeSpecialFloatingPointValues();
        Gson gson = builder.create();
        // Gson writes a null value as the text null, which getUserConfig reads back as null.
        prefs.edit().putString("key_user_config", gson.toJson(value)).commit();
    }

    public boolean isFirstShowSelectTradeAccount() {
        return prefs.getBoolean("key_first_show_select_trade_account", true);
    }

    public void setFirstShowSelectTradeAccount(boolean isFirst) {
        prefs.edit().putBoolean("key_first_show_select_trade_account", isFirst).commit();
    }

    @Override
    public void onLogin(int source) {
        // Reopens the file under the uid LoginManager reports after login.
        initPreferences();
    }

    @Override
    public void onLogout(int source) {
        // After logout, whatever uid LoginManager then reports picks the file; the previous user's
        // file is left as it was.
        initPreferences();
    }

    @Override
    public void load(Context ctx) {
        // The app context for the file still comes from the AppService plugin, as in every reopen.
        initPreferences();
    }
}
