/*
 * Keeps the on/off list for price-movement alert types in two static caches, one for the user's
 * list and one for the default list. Load methods parse JSON from preferences, and the defaults
 * fall back to a bundled asset. Fetch methods request both lists from the server under the
 * "dynamic" category and reconcile them with the local copies by comparing each list's newest
 * update time and its item count. A newer local list is uploaded instead. Replacing the user cache
 * through saveUserSettings broadcasts a modify intent.
 */
package com.sollenex.android.stockmodule.portfolio.setting;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.ItemSwitchBean;
import com.sollenex.gear.account.AccountSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class AbnormalInfoSettings {
    //用户配置缓存列表
    private static ArrayList<ItemSwitchBean> settingsCache = new ArrayList<>();
    //服务端默认配置缓存
    private static ArrayList<ItemSwitchBean> defaultSettings;

    /**
     * Local reads run first so both caches hold stored data before the two requests return; their
     * callbacks then reconcile the server lists against what was loaded.
     */
    private static void reloadAll(){
        loadDefaultSettings();
        loadUserSettings();
        fetchDefaultSettings();
        fetchUserSettings();
    }

    /**
     * 重新载入用户配置
     */
    public static void reloadUserSettings(){
        // Clearing matters because loadUserSettings only fills the cache when storage yields a
        // non-empty list; otherwise the cache would keep its old entries.
        if(!settingsCache.isEmpty()){
            settingsCache.clear();
        }
        loadUserSettings();
    }

    /**
     * 重新载入系统&用户配置列表（清除内存缓存，使新配置起效）
     */
    public static void reloadAllSettings(){
        // Only the user cache is cleared. defaultSettings stays in memory and loadDefaultSettings
        // never overwrites a non-null list, so loaded defaults change only when
        // fetchDefaultSettings replies.
        if(!settingsCache.isEmpty()){
            settingsCache.clear();
        }
        reloadAll();
    }

    /**
     * Never returns null. It returns the shared cache list itself, filled lazily from storage and
     * still empty when nothing is stored, so any change a caller makes alters the cache.
     */
    public static ArrayList<ItemSwitchBean> getUserSettings() {
        if(settingsCache.isEmpty()){
            loadUserSettings();
        }
        return settingsCache;
    }

    /**
     * Returns null when neither preferences nor the asset produced a non-empty list, and each
     * later call tries the load again.
     */
    public static ArrayList<ItemSwitchBean> getDefaultSettings() {
        if(defaultSettings == null){
            loadDefaultSettings();
        }
        return defaultSettings;
    }

    /**
     * Copies the elements into the existing list rather than reassigning the field, so lists
     * already returned by getUserSettings see the new contents; nothing is written to storage
     * here.
     */
    public static void saveUserSettings(ArrayList<ItemSwitchBean> settings) {
        settingsCache.clear();
        settingsCache.addAll(settings);

        //Send setting change brd.
        LocalBroadcastManager.getInstance(AppContext.context)
                .sendBroadcast(new Intent("com.sollenex.android.action_ABNORMAL_INFO_SETTING_MODIFY"));
    }

    /**
     * 读取用户配置（登录用户从account sp读&匿名用户从非自选sp读）
     */
    public static ArrayList<ItemSwitchBean> loadUserSettings(){
        // The anonymous flag picks the store: anonymous sessions read the stock-name storage and
        // signed-in sessions the account storage, the same choice persistUserSettings makes when
        // writing.
        String jsonListCache = readSetting("ABNORMAL_INFO_SETTING_LIST", AccountSession.getInstance().isAnonymous());
        ArrayList<ItemSwitchBean> cacheList;
        if(!TextUtils.isEmpty(jsonListCache)){
            cacheList = GsonHolder.getInstance().fromJson(jsonListCache, new TypeToken<ArrayList<ItemSwitchBean>>(){}.getType());
            // A parsed non-empty list also replaces the cache and broadcasts. A missing or empty
            // stored value returns null and leaves the cache untouched.
            if(cacheList != null && !cacheList.isEmpty()){
                saveUserSettings(cacheList);
                return cacheList;
            }
        }
        return null;
    }

    /**
     * 读取系统默认配置列表
     */
    private static void loadDefaultSettings() {
        // Defaults always live in the stock-name storage, whatever the session; the bundled asset
        // is read only when nothing is stored there.
        String jsonListCache = readSetting("ABNORMAL_INFO_SETTING_LIST_DEFAULT", true);
        if (TextUtils.isEmpty(jsonListCache)) {
            jsonListCache = AssetReader.readAsset(AppContext.context, "abnormal_info_setting_default.json");
        }
        if (!TextUtils.isEmpty(jsonListCache)) {
            ArrayList<ItemSwitchBean> cacheList = GsonHolder.getInstance().fromJson(jsonListCache, new TypeToken<ArrayList<ItemSwitchBean>>() {}.getType());
            if (cacheList != null && !cacheList.isEmpty() && defaultSettings == null) {
                defaultSettings = cacheList;
            }
        }
    }

    public static void fetchDefaultSettings(){
        requestSettings("default",new ResponseListener<ArrayList<ItemSwitchBean>>() {
            @Override
            public void onResponse(ArrayList<ItemSwitchBean> response) {
                if(response == null || response.isEmpty()){
                    return;
                }
                // getDefaultSettings first tries storage and the asset, so the response is copied
                // in here only when no local default exists; in that case it is not persisted.
                if(getDefaultSettings() == null){
                    defaultSettings = new ArrayList<>(response);
                }else{
                    // Storage is updated only when the server's newest item time is later (for
                    // example 2000 against 1500 gives 500). The in-memory list is replaced either
                    // way.
                    if(compareUpdateTime(response,defaultSettings) > 0){
                        persistDefaultSettings(response);
                    }
                    defaultSettings.clear();
                    defaultSettings.addAll(response);
                }
                //若默认配置的项目多于用户配置,用默认配置更新用户配置
                if(getUserSettings() != null && defaultSettings.size() > getUserSettings().size()) {
                    saveUserSettings(copyList(defaultSettings));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }

    public static void fetchUserSettings(){
        // Passes an empty user type where fetchDefaultSettings passes "default"; a non-empty reply
        // is reconciled against the local user list.
        requestSettings("",new ResponseListener<ArrayList<ItemSwitchBean>>() {
            @Override
            public void onResponse(ArrayList<ItemSwitchBean> response) {
                if(response == null || response.isEmpty()){
                    return;
                }
                syncUserSettings(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }

    /**
     * The remote list wins when the local list is empty, when its newest update time is later, or
     * when it has more items; it is then persisted and cached.
     */
    private static void syncUserSettings(ArrayList<ItemSwitchBean> remoteSettings){
        final ArrayList<ItemSwitchBean> localSettings = getUserSettings();
        if(localSettings == null || localSettings.isEmpty()){
            persistUserSettings(remoteSettings);
            saveUserSettings(remoteSettings);
            return;
        }
        long updateTimeDiff = compareUpdateTime(remoteSettings,localSettings);
        // 线上记录更新时间较晚,或项目条目较多,使用服务器记录的数据更新本地项目
        if(updateTimeDiff > 0 || remoteSettings.size() > localSettings.size()){
            persistUserSettings(remoteSettings);
            saveUserSettings(remoteSettings);
            return;
        }
        //本地最新,把本地数据往线上同步
        if(updateTimeDiff < 0){
            uploadSettings(localSettings);
        }
    }

    public static void uploadSettings(ArrayList<ItemSwitchBean> settingsList){
        if(settingsList == null|| settingsList.isEmpty()){
            return;
        }
        // The upload reply only triggers a broadcast; it never changes the local cache.
        String jsonString = GsonHolder.getInstance().toJson(settingsList);
        uploadSettingsJson(jsonString);
    }

    public static void persistUserSettings(ArrayList<ItemSwitchBean> jsonList){
        if(jsonList == null|| jsonList.isEmpty()){
            return;
        }
        String jsonString = GsonHolder.getInstance().toJson(jsonList);
        if(!TextUtils.isEmpty(jsonString)){
            writeSetting("ABNORMAL_INFO_SETTING_LIST",jsonString, AccountSession.getInstance().isAnonymous());
        }
    }

    private static void persistDefaultSettings(ArrayList<ItemSwitchBean> jsonList){
        if(jsonList == null|| jsonList.isEmpty()){
            return;
        }
        String jsonString = GsonHolder.getInstance().toJson(jsonList);
        if(!TextUtils.isEmpty(jsonString)){
            writeSetting("ABNORMAL_INFO_SETTING_LIST_DEFAULT",jsonString, true);
        }
    }

    /**
     * 比较两个表中项目更新的时间（毫秒）
     * 0：相等或都为null；
     * 正数：source较晚；
     * 负数：target较晚
     */
    private static long compareUpdateTime(ArrayList<ItemSwitchBean> source,ArrayList<ItemSwitchBean> target){
        // Each list's value is its largest getUpdateTime, starting from 0, so an empty list counts
        // as 0. For example, source times {5, 9} and target {7} give 9 - 7 = 2, so the source is
        // newer.
        if(source == null && target == null){
            return 0;
        }
        if(source == null){
            return -1;
        }
        if(target == null){
            return 1;
        }
        long sourceUpdateTime = 0;
        for(ItemSwitchBean item : source){
            sourceUpdateTime = sourceUpdateTime >= item.getUpdateTime() ? sourceUpdateTime : item.getUpdateTime();
        }
        long targetUpdateTime = 0;
        for(ItemSwitchBean item : target){
            targetUpdateTime = targetUpdateTime >= item.getUpdateTime() ? targetUpdateTime : item.getUpdateTime();
        }
        return sourceUpdateTime - targetUpdateTime;
    }

    /**
     * 从线上拉取配置
     */
    private static void requestSettings(String userType, ResponseListener<ArrayList<ItemSwitchBean>> listener){
        // Both this request and upsertSetting use the "dynamic" category, while
        // ImportantEventSettings uses "event".
        StockModuleManager.getInstance().getBasicApi().getItemSwitchList(userType,"dynamic", listener);
    }
    /**
     * 把配置上传到线上
     */
    private static void uploadSettingsJson(String jsonSettings){
        if(TextUtils.isEmpty(jsonSettings)){
            return;
        }
        String tokenTime = String.valueOf(AccountSession.getInstance().getTokenTime());
        StockModuleManager.getInstance().getBasicApi().upsertSetting(tokenTime, "dynamic",
                jsonSettings, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                boolean saveSuccess;
                try {
                    // A null response or a missing "data" field throws here and the exception is
                    // swallowed, so no broadcast is sent. ImportantEventSettings sends the same
                    // success action.
                    saveSuccess = response.get("data").getAsBoolean();
                    if(saveSuccess){
                        //“上传成功”广播
                        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.sollenex.android.action_ABNORMAL_INFO_IMPORTANT_EVENT_SETTING_UPSERT_SUCCESS"));
                    }
                }catch (Exception ignore){

                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {}
        });
    }

    /**
     * true selects the stock-name storage and false the account storage. A missing key yields "",
     * which the callers treat as nothing stored.
     */
    private static String readSetting(String key, boolean fromStockNameSp) {
        if (fromStockNameSp) {
            return StockPreferences.getStockNameStorage().getString(key, "");
        } else {
            return StockPreferences.getAccountStockStorage().getString(key,"");
        }
    }

    private static void writeSetting(String key, String value,boolean fromStockNameSp) {
        if (fromStockNameSp) {
            StockPreferences.getStockNameStorage().putString(key, value);
        } else {
            StockPreferences.getAccountStockStorage().putString(key, value);
        }
    }

    private static ArrayList<ItemSwitchBean> copyList(ArrayList<ItemSwitchBean> sourceList){
        ArrayList<ItemSwitchBean> copyList = new ArrayList<ItemSwitchBean>();
        for(ItemSwitchBean item : sourceList){
            copyList.add(item.copy());
        }
        return copyList;
    }


    /**
     * “notice”项是否开启（无该项时视为开启）
     */
    public static boolean isNoticeEnabled() {
        // Reads the user cache directly without triggering a load, falling back to the defaults.
        // The result is true when there is no list or no "notice" item; otherwise only an onOff of
        // 1 counts as on, so 0 returns false.
        ArrayList<ItemSwitchBean> list;
        if (settingsCache != null && !settingsCache.isEmpty()) {
            list = settingsCache;
        } else {
            list = AbnormalInfoSettings.getDefaultSettings();
        }
        if (list == null) {
            return true;
        }
        for (ItemSwitchBean item : list) {
            if ("notice".equals(item.getType())) {
                return item.getOnOff() == 1;
            }
        }
        return true;
    }

    /**
     * Maps a movement type code to its Chinese display label. Null, empty and unknown codes all
     * return an empty string.
     */
    public static String getTypeLabel(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        switch (type) {
            case "rise": return "涨幅";
            case "fall": return "跌幅";
            case "rise_quick": return "急速拉升";
            case "fall_quick": return "快速下跌";
            case "limit_up": return "涨停";
            case "limit_down": return "跌停";
            case "limit_up_open": return "打开涨停";
            case "limit_down_open": return "打开跌停";
            case "history_high": return "历史新高";
            case "history_low": return "历史新低";
            case "high_60d": return "60日新高";
            case "low_60d": return "60日新低";
            case "issue_price_below": return "首次破发";
            case "pre_rise": return "盘前涨幅";
            case "pre_fall": return "盘前跌幅";
            case "after_rise": return "盘后涨幅";
            case "after_fall": return "盘后跌幅";
        }
        return "";
    }
}
