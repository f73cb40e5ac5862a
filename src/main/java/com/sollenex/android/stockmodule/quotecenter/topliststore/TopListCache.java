/*
 * Keeps a user's top-list settings and a default setting in static fields. Each setting holds cn,
 * hk and us lists of TopListBean. Both are loaded from local preferences, and the default can also
 * come from a bundled JSON asset; two asynchronous server requests then reconcile them. Refresh
 * and reset drop the in-memory user setting, reload defaults and then the stored setting, and fire
 * the server requests, whose answers later overwrite or merge into the same static fields. A local
 * broadcast tells listeners to re-read the lists after the user setting changes, and getters fall
 * back to copies of the defaults when nothing is cached.
 */
package com.sollenex.android.stockmodule.quotecenter.topliststore;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.TopListBean;
import com.sollenex.android.stockmodule.model.TopListSettingBean;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so every caller shares one cached setting, one default setting and the
 * fixed board lists.
 */
public class TopListCache {
    /**
     * Filled from preferences, from the bundled asset or from the server's "default" response;
     * stays null only while every one of those sources is empty.
     */
    private static TopListSettingBean defaultSetting;
    /**
     * The user's current setting; null means not yet loaded, and getCachedMarketList and
     * getSortedMarketList then build it from copies of the defaults.
     */
    private static TopListSettingBean cachedSetting;
    /**
     * This field and the two below are built on first use and returned as the same instance on
     * every later call, so a caller that edits a returned list changes what later calls see.
     */
    private static ArrayList<TopListBean> stockConnectList;
    private static ArrayList<TopListBean> rankingIndicatorList;
    private static ArrayList<TopListBean> boardTypeList;

    public static Map<String, Integer> tabIndexMap = new HashMap<>();
    public static Map<String, Integer> categoryIndexMap = new HashMap<>();

    /**
     * Only GGT keys are prefixed with the stock type, so ("GGT", "2") gives "2GGT" while ("CN",
     * "2") gives just "CN".
     */
    public static String buildMarketKey(String category, String stockType){
        if("GGT".equals(category)){
            return stockType+category;
        }
        return category;
    }

    /**
     * Plain concatenation with no separator, e.g. ("2GGT", 3) gives "2GGT3".
     */
    public static String appendIndex(String key,int index) {
        return key + index;
    }

    /** 刷新 */
    public static void refreshTopListSettings() {
        // Clearing first makes loadSetting the only in-memory source until the server answers.
        // Defaults load before the stored setting so fallbacks have something to copy. The server
        // callbacks run after this method has returned, and anonymous users never request a
        // personal setting, so theirs stays local.
        cachedSetting = null;
        loadDefaultSetting();
        loadSetting();
        fetchDefaultSettingFromServer();
        if (!AccountSession.getInstance().isAnonymous()) {
            fetchSettingFromServer();
        }
    }

    /** 重置 */
    public static void resetTopListSettings() {
        // Runs the same steps as refreshTopListSettings: drop the in-memory setting, reload
        // defaults and the stored setting, then request both from the server.
        cachedSetting = null;
        loadDefaultSetting();
        loadSetting();
        fetchDefaultSettingFromServer();
        if (!AccountSession.getInstance().isAnonymous()) {
            fetchSettingFromServer();
        }
    }
    
    /** 默认配置 */
    private static TopListSettingBean getDefaultSetting() {
        // Lazy load; if preferences and the asset are both empty, defaultSetting stays null and
        // every later call tries loading again.
        if (defaultSetting == null) {
            loadDefaultSetting();
        }
        return defaultSetting;
    }

    private static void loadDefaultSetting() {
        // Preferences take priority over the asset, and saveDefaultSetting writes the same key, so
        // once a server default has been saved it replaces the asset on later loads.
        String defaultSettingStr = StockPreferences.getStockNameStorage().getString("QUOTE_CENTER_TOP_LIST_SETTING_DEFAULT", (String) null);
        if (TextUtils.isEmpty(defaultSettingStr)) {
            // The asset text is stored after the first read, so later loads skip the asset.
            defaultSettingStr = AssetReader.readAsString(AppContext.context, "quote_center_top_list_default.json");
            if (!TextUtils.isEmpty(defaultSettingStr)) {
                StockPreferences.getStockNameStorage().putString("QUOTE_CENTER_TOP_LIST_SETTING_DEFAULT", defaultSettingStr);
            }
        }
        // When both sources are empty the previous defaultSetting is kept rather than cleared.
        if (!TextUtils.isEmpty(defaultSettingStr)) {
            defaultSetting = GsonProvider.getGson().fromJson(defaultSettingStr, TopListSettingBean.class);
        }
    }

    private static void fetchDefaultSettingFromServer() {
        // Requests the "default" setting for all three markets; the error callback does nothing,
        // so a failed request leaves the current default in place.
        StockModuleManager.getInstance().getBasicApi().getTopListSettings(String.valueOf(AccountPreferences.getUserId()),
                "default", "cn,hk,us", new ResponseListener<TopListSettingBean>() {
                    @Override
                    public void onResponse(TopListSettingBean response) {
                        onSettingLoaded(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {

                    }

                    public void onSettingLoaded(TopListSettingBean setting) {
                        // A response is accepted only when cn, hk and us are all non-empty; it
                        // then replaces the default both in memory and in preferences.
                        if (isSettingValid(setting, "cn,hk,us")) {
                            defaultSetting = setting;
                            saveDefaultSetting(defaultSetting);
                            // If a user setting is already loaded, market lists that the new
                            // default made longer are copied into it. This only changes memory
                            // until something calls saveSetting.
                            if (cachedSetting != null) {
                                mergeLongerLists(cachedSetting, defaultSetting);
                            }
                        }
                    }
                });
    }

    /**
     * Compares list sizes only. With a cached cn of 5 items and a default cn of 7, cached cn
     * becomes copies of the 7 default items and replaces the user's entries for that market. Equal
     * or shorter default lists, or a null on either side, leave that market unchanged.
     */
    private static void mergeLongerLists(TopListSettingBean cached, TopListSettingBean defaults) {
        if (cached.cn != null && defaults.cn != null && defaults.cn.size() > cached.cn.size()) {
            // copyList puts each item through copy() into a new list, so cached.cn is not the same
            // list object as defaults.cn.
            cached.cn = copyList(defaults.cn);
        }
        if (cached.hk != null && defaults.hk != null && defaults.hk.size() > cached.hk.size()) {
            cached.hk = copyList(defaults.hk);
        }
        if (cached.us != null && defaults.us != null && defaults.us.size() > cached.us.size()) {
            cached.us = copyList(defaults.us);
        }
    }

    private static void saveDefaultSetting(TopListSettingBean setting) {
        if (setting == null) {
            return;
        }
        // Written to the shared stock-name storage under the key that loadDefaultSetting reads,
        // whatever the account state.
        String json = GsonProvider.getGson().toJson(setting);
        if (!TextUtils.isEmpty(json)) {
            StockPreferences.getStockNameStorage().putString("QUOTE_CENTER_TOP_LIST_SETTING_DEFAULT", json);
        }
    }

    private static String readCachedValue(String key) {
        // The store is chosen on every call. Anonymous users read the stock-name storage and
        // signed-in users the account stock storage, so a sign-in or sign-out between a read and a
        // write switches stores.
        if (AccountSession.getInstance().isAnonymous()) {
            return StockPreferences.getStockNameStorage().getString(key, (String) null);
        }
        return StockPreferences.getAccountStockStorage().getString(key, (String) null);
    }

    private static void writeCachedValue(String key, String value) {
        // Makes the same store choice as readCachedValue, so a value written here is read back
        // only under the same account state.
        if (AccountSession.getInstance().isAnonymous()) {
            StockPreferences.getStockNameStorage().putString(key, value);
            return;
        }
        StockPreferences.getAccountStockStorage().putString(key, value);
    }

    private static void loadSetting() {
        // When nothing is stored, cachedSetting stays null and no broadcast is sent; a stored
        // setting is parsed and announced at once.
        String settingStr = readCachedValue("QUOTE_CENTER_TOP_LIST_SETTING");
        if (!TextUtils.isEmpty(settingStr)) {
            cachedSetting = GsonProvider.getGson().fromJson(settingStr, TopListSettingBean.class);
            sendSettingModifiedBroadcast();
        }
    }

    private static void fetchSettingFromServer() {
        // Same request as the default fetch, but with an empty type instead of "default", so the
        // answer is the user's own setting.
        StockModuleManager.getInstance().getBasicApi().getTopListSettings(String.valueOf(AccountPreferences.getUserId()),
                "", "cn,hk,us", new ResponseListener<TopListSettingBean>() {
                    @Override
                    public void onResponse(TopListSettingBean response) {
                        onSettingLoaded(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {

                    }

                    public void onSettingLoaded(TopListSettingBean setting) {
                        // A valid answer is merged per market by update time into an existing
                        // local setting. Otherwise it becomes the setting and is persisted.
                        // Listeners are notified in both cases.
                        if (isSettingValid(setting, "cn,hk,us")) {
                            if (cachedSetting != null) {
                                syncSettingLists(setting, cachedSetting);
                            } else {
                                saveSetting(setting);
                            }
                            sendSettingModifiedBroadcast();
                        }
                    }
                });
    }

    private static void sendSettingModifiedBroadcast() {
        // Listeners filter on this action string; the category extra is always "cn,hk,us", so
        // every market is reported as changed together.
        Intent intent = new Intent("com.sollenex.android.action_QUOTE_CENTER_TOP_LIST_SETTING_MODIFY");
        intent.putExtra("KEY_CATEGORY", "cn,hk,us");
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
    }

    private static void saveSetting(TopListSettingBean setting) {
        if (setting == null) {
            return;
        }
        // Assigning before serialising keeps memory and storage in step even when the JSON turns
        // out empty and nothing is written.
        cachedSetting = setting;
        String json = GsonProvider.getGson().toJson(setting);
        if (!TextUtils.isEmpty(json)) {
            writeCachedValue("QUOTE_CENTER_TOP_LIST_SETTING", json);
        }
    }

    private static void syncSettingLists(TopListSettingBean server, TopListSettingBean local) {
        // Each market is decided on its own, so the result can mix server lists for some markets
        // with local lists for others.
        syncMarketList(server.cn, local.cn, "cn");
        syncMarketList(server.hk, local.hk, "hk");
        syncMarketList(server.us, local.us, "us");
    }

    private static void syncMarketList(ArrayList<TopListBean> server, ArrayList<TopListBean> local, String category) {
        // Example: if the newest server item has updateTime 200 and the newest local item 150,
        // diff is 50 and the server list wins. If the local item is 300, diff is -100 and the
        // local list is uploaded. If they are equal, nothing happens.
        long diff = compareUpdateTime(server, local);
        if (diff < 0) {
            setCachedMarketList(local, category);
            // The local list is newer, so it is sent to the server; local storage is not rewritten
            // on this path.
            uploadMarketList(local, category);
        } else if (diff > 0) {
            setCachedMarketList(server, category);
            // The server list is newer, so after installing it the whole setting is persisted
            // under the current account's store.
            saveSetting(cachedSetting);
        }
    }

    /**
     * A null or empty list is never sent. Otherwise the list is sent as JSON with its category and
     * the token time as text, and the call's result is not handled here.
     */
    public static void uploadMarketList(ArrayList<TopListBean> list, String category) {
        if (list == null || list.isEmpty()) {
            return;
        }
        String json = GsonProvider.getGson().toJson(list);
        if (!TextUtils.isEmpty(json)) {
            StockModuleManager.getInstance().getBasicApi()
                    .upsertTopListSetting(String.valueOf(AccountSession.getInstance().getTokenTime()), category, json);
        }
    }

    /**
     * Writes the in-memory setting to the current account's store and does nothing when none is
     * loaded. Use it after editing lists through getCachedMarketList or setCachedMarketList, which
     * change memory only.
     */
    public static void persistCachedSetting() {
        saveSetting(cachedSetting);
    }

    /**
     * Positive means the server is newer, negative means local is newer, and 0 means equal or both
     * null. A null list always loses to a non-null one, and an empty list counts as time 0.
     */
    public static long compareUpdateTime(ArrayList<TopListBean> server, ArrayList<TopListBean> local) {
        if (server == null && local == null) {
            return 0;
        }
        if (server == null) {
            return -1;
        }
        if (local == null) {
            return 1;
        }
        // Maxima start at 0, so items with negative or zero update times never raise them.
        long serverMax = 0;
        long localMax = 0;
        for (TopListBean item : server) {
            if (serverMax < item.getUpdateTime()) {
                serverMax = item.getUpdateTime();
            }
        }
        for (TopListBean item : local) {
            if (localMax < item.getUpdateTime()) {
                localMax = item.getUpdateTime();
            }
        }
        return serverMax - localMax;
    }

    /**
     * The argument must not be null, because the for-each loop throws NullPointerException on a
     * null list.
     */
    public static ArrayList<TopListBean> copyList(ArrayList<TopListBean> list) {
        ArrayList<TopListBean> copy = new ArrayList<>();
        for (TopListBean item : list) {
            copy.add(item.copy());
        }
        return copy;
    }

    /**
     * The new setting is not persisted, and it needs a loaded default with all three lists
     * present, since copyList cannot take null.
     */
    private static void initFromDefaults() {
        cachedSetting = new TopListSettingBean();
        cachedSetting.cn = copyList(getDefaultMarketList("cn"));
        cachedSetting.hk = copyList(getDefaultMarketList("hk"));
        cachedSetting.us = copyList(getDefaultMarketList("us"));
    }

    /**
     * Both callers here pass "cn,hk,us", so for them a setting passes only when cn, hk and us are
     * each non-null and non-empty. An empty category checks only for null.
     */
    public static boolean isSettingValid(TopListSettingBean setting, String category) {
        if (TextUtils.isEmpty(category)) {
            return setting != null;
        }
        return setting != null
                && category.contains("cn") && setting.cn != null && !setting.cn.isEmpty()
                && category.contains("hk") && setting.hk != null && !setting.hk.isEmpty()
                && category.contains("us") && setting.us != null && !setting.us.isEmpty();
    }

    /**
     * Takes lowercase market codes and ignores unknown ones. Unlike the getter, it does nothing
     * when no setting is loaded, and the change stays in memory until persistCachedSetting.
     */
    public static void setCachedMarketList(ArrayList<TopListBean> list, String stockType) {
        if (cachedSetting == null) {
            return;
        }
        switch (stockType) {
            case "cn":
                cachedSetting.cn = list;
                break;
            case "hk":
                cachedSetting.hk = list;
                break;
            case "us":
                cachedSetting.us = list;
                break;
        }
    }

    /**
     * Returns the live list held by cachedSetting, so edits to it change the cached setting
     * directly. Unknown codes give null.
     */
    public static ArrayList<TopListBean> getCachedMarketList(String stockType) {
        if (cachedSetting == null) {
            initFromDefaults();
        }
        switch (stockType) {
            case "cn":
                return cachedSetting.cn;
            case "hk":
                return cachedSetting.hk;
            case "us":
                return cachedSetting.us;
            default:
                return null;
        }
    }

    /**
     * Takes uppercase board codes; a null code throws from the string switch. CN, HK and US give
     * new filtered lists, while GGT, KCB and FUND give the shared fixed lists unfiltered.
     */
    public static ArrayList<TopListBean> getSortedMarketList(String stockType) {
        if (cachedSetting == null) {
            initFromDefaults();
        }
        switch (stockType) {
            case "CN":
                return filterEnabledSorted(cachedSetting.cn);
            case "HK":
                return filterEnabledSorted(cachedSetting.hk);
            case "US":
                return filterEnabledSorted(cachedSetting.us);
            case "GGT":
                return getStockConnectList();
            case "KCB":
                return getRankingIndicatorList();
            case "FUND":
                return getBoardTypeList();
            default:
                return null;
        }
    }

    /**
     * Keeps items whose onOff is 1 and sorts them by ascending orderId. Enabled items with
     * orderIds 3, 1, 2 come back as 1, 2, 3. The list is new, but the items are the same objects
     * as in the source.
     */
    private static ArrayList<TopListBean> filterEnabledSorted(ArrayList<TopListBean> allList) {
        ArrayList<TopListBean> result = new ArrayList<>();
        for (TopListBean item : allList) {
            if (item.getOnOff() == 1) {
                result.add(item);
            }
        }
        // An exception thrown while sorting is caught, and the list is returned as it stands.
        try {
            Collections.sort(result, (a, b) -> compareOrderId(a, b));
        } catch (Exception e) {
        }
        return result;
    }

    private static int compareOrderId(TopListBean left, TopListBean right) {
        // The sign of the difference orders the items: 2 - 5 = -3, so orderId 2 sorts before 5.
        return left.getOrderId() - right.getOrderId();
    }

    /**
     * Loads the default first if needed and changes it only in memory; saveDefaultSetting is not
     * called.
     */
    public static void setDefaultMarketList(ArrayList<TopListBean> list, String stockType) {
        if (getDefaultSetting() == null) {
            return;
        }
        switch (stockType) {
            case "cn":
                defaultSetting.cn = list;
                break;
            case "hk":
                defaultSetting.hk = list;
                break;
            case "us":
                defaultSetting.us = list;
                break;
        }
    }

    /**
     * Returns the live default list, which initFromDefaults copies before the user setting uses
     * it.
     */
    public static ArrayList<TopListBean> getDefaultMarketList(String stockType) {
        if (getDefaultSetting() == null) {
            return null;
        }
        switch (stockType) {
            case "cn":
                return defaultSetting.cn;
            case "hk":
                return defaultSetting.hk;
            case "us":
                return defaultSetting.us;
            default:
                return null;
        }
    }

    /**
     * Works like getSortedMarketList but reads the default setting; GGT, KCB and FUND return the
     * same shared lists either way.
     */
    public static ArrayList<TopListBean> getSortedDefaultList(String stockType) {
        if (getDefaultSetting() == null) {
            return null;
        }
        switch (stockType) {
            case "CN":
                return filterEnabledSorted(defaultSetting.cn);
            case "HK":
                return filterEnabledSorted(defaultSetting.hk);
            case "US":
                return filterEnabledSorted(defaultSetting.us);
            case "GGT":
                return getStockConnectList();
            case "KCB":
                return getRankingIndicatorList();
            case "FUND":
                return getBoardTypeList();
            default:
                return null;
        }
    }

    /**
     * Lowercase codes give the settings-page titles; null and unknown codes give "".
     */
    public static String getMarketTitle(String stockType) {
        if (stockType == null) {
            return "";
        }
        switch (stockType) {
            case "cn":
                return "沪深榜单设置";
            case "hk":
                return "港股榜单设置";
            case "us":
                return "美股榜单设置";
            default:
                return "";
        }
    }

    /**
     * Uppercase board codes give board titles, covering the three markets and the three fixed
     * boards.
     */
    public static String getBoardTitle(String stockType) {
        if (stockType == null) {
            return "";
        }
        switch (stockType) {
            case "CN":
                return "沪深榜单";
            case "HK":
                return "港股榜单";
            case "US":
                return "美股榜单";
            case "GGT":
                return "沪深港通榜单";
            case "KCB":
                return "科创板榜单";
            case "FUND":
                return "基金榜单";
            default:
                return "";
        }
    }

    /**
     * Maps uppercase board codes to the lowercase keys used elsewhere. KCB, FUND and unknown codes
     * give "".
     */
    public static String getMarketKey(String stockType) {
        if (stockType == null) {
            return "";
        }
        switch (stockType) {
            case "CN":
                return "cn";
            case "HK":
                return "hk";
            case "US":
                return "us";
            case "GGT":
                return "ggt";
            default:
                return "";
        }
    }

    /**
     * The codes here are the hgt, sgt, ggth and ggts keys that getIndicatorName labels.
     */
    private static ArrayList<TopListBean> getStockConnectList() {
        if (stockConnectList == null) {
            stockConnectList = new ArrayList<>();
            stockConnectList.add(new TopListBean("hgt", 1, 1));
            stockConnectList.add(new TopListBean("sgt", 1, 2));
            stockConnectList.add(new TopListBean("ggth", 1, 3));
            stockConnectList.add(new TopListBean("ggts", 1, 4));
        }
        return stockConnectList;
    }

    /**
     * The codes here are indicator keys that getIndicatorName labels, such as rise and
     * volume_ratio.
     */
    private static ArrayList<TopListBean> getRankingIndicatorList() {
        if (rankingIndicatorList == null) {
            rankingIndicatorList = new ArrayList<>();
            rankingIndicatorList.add(new TopListBean("rise", 1, 1));
            rankingIndicatorList.add(new TopListBean("fall", 1, 2));
            rankingIndicatorList.add(new TopListBean("turnover_rate", 1, 3));
            rankingIndicatorList.add(new TopListBean("percent5m", 1, 4));
            rankingIndicatorList.add(new TopListBean("amplitude", 1, 5));
            rankingIndicatorList.add(new TopListBean("volume_ratio", 1, 6));
            rankingIndicatorList.add(new TopListBean("amount", 1, 7));
        }
        return rankingIndicatorList;
    }

    /**
     * The numeric strings are fund type codes that getIndicatorName maps, from "0" (全部) to "20"
     * (FOF).
     */
    private static ArrayList<TopListBean> getBoardTypeList() {
        if (boardTypeList == null) {
            boardTypeList = new ArrayList<>();
            boardTypeList.add(new TopListBean("0", 1, 1));
            boardTypeList.add(new TopListBean("12", 1, 2));
            boardTypeList.add(new TopListBean("14", 1, 3));
            boardTypeList.add(new TopListBean("15", 1, 4));
            boardTypeList.add(new TopListBean("17", 1, 5));
            boardTypeList.add(new TopListBean("13", 1, 6));
            boardTypeList.add(new TopListBean("11", 1, 7));
            boardTypeList.add(new TopListBean("18", 1, 8));
            boardTypeList.add(new TopListBean("19", 1, 9));
            boardTypeList.add(new TopListBean("16", 1, 10));
            boardTypeList.add(new TopListBean("20", 1, 11));
        }
        return boardTypeList;
    }

    /**
     * Short display label for an indicator, market segment or fund type code; empty or unknown
     * codes give "".
     */
    public static String getIndicatorName(String category) {
        if (TextUtils.isEmpty(category)) {
            return "";
        }
        switch (category) {
            case "rise":
                return "涨幅榜";
            case "fall":
                return "跌幅榜";
            case "turnover_rate":
                return "换手率";
            case "amount":
                return "成交额";
            case "pt_cy":
                return "年初至今";
            case "dividend_yield":
                return "股息率";
            case "roe_ttm":
                return "ROE";
            case "income_cagr":
                return "营收增速";
            case "net_profit_cagr":
                return "净利增速";
            case "pe_ttm":
                return "市盈率";
            case "pb":
                return "市净率";
            case "main_net_inflows":
                return "主力资金";
            case "ps":
                return "市销率";
            case "pcf":
                return "市现率";
            case "hgt":
                return "沪股通";
            case "sgt":
                return "深股通";
            case "ggth":
                return "港股通(沪)";
            case "ggts":
                return "港股通(深)";
            case "ah":
                return "AH股";
            case "ipo_listed":
                return "已上市新股";
            case "percent5m":
                return "涨速榜";
            case "amplitude":
                return "振幅榜";
            case "volume_ratio":
                return "量比榜";
            case "cyb":
                return "创业板";
            case "zxb":
                return "中小板";
            case "us_china":
                return "中概股";
            case "us_star":
                return "明星股";
            case "market_capital":
                return "总市值";
            case "followers":
                return "关注榜";
            case "hot_1h":
                return "1h热股";
            case "hot_24h":
                return "24h热股";
            case "mb":
                return "主板";
            case "hgem":
                return "创业板";
            case "0":
                return "全部";
            case "11":
                return "分级基金";
            case "12":
                return "货币型";
            case "13":
                return "股票型";
            case "14":
                return "债券型";
            case "15":
                return "混合型";
            case "16":
                return "QDII";
            case "17":
                return "指数型";
            case "18":
                return "ETF";
            case "19":
                return "LOF";
            case "20":
                return "FOF";
            default:
                return "";
        }
    }

    /**
     * Same keys as getIndicatorName; it differs only for roe_ttm, income_cagr, net_profit_cagr,
     * pe_ttm, pb, ps and pcf, which gain a suffix such as "(TTM)", "(CAGR)" or "(MRQ)".
     */
    public static String getIndicatorLongName(String category) {
        if (TextUtils.isEmpty(category)) {
            return "";
        }
        switch (category) {
            case "rise":
                return "涨幅榜";
            case "fall":
                return "跌幅榜";
            case "turnover_rate":
                return "换手率";
            case "amount":
                return "成交额";
            case "pt_cy":
                return "年初至今";
            case "dividend_yield":
                return "股息率";
            case "roe_ttm":
                return "ROE(TTM)";
            case "income_cagr":
                return "营收增速(CAGR)";
            case "net_profit_cagr":
                return "净利增速(CAGR)";
            case "pe_ttm":
                return "市盈率(TTM)";
            case "pb":
                return "市净率(MRQ)";
            case "main_net_inflows":
                return "主力资金";
            case "ps":
                return "市销率(TTM)";
            case "pcf":
                return "市现率(TTM)";
            case "hgt":
                return "沪股通";
            case "sgt":
                return "深股通";
            case "ggth":
                return "港股通(沪)";
            case "ggts":
                return "港股通(深)";
            case "ah":
                return "AH股";
            case "ipo_listed":
                return "已上市新股";
            case "percent5m":
                return "涨速榜";
            case "amplitude":
                return "振幅榜";
            case "volume_ratio":
                return "量比榜";
            case "cyb":
                return "创业板";
            case "zxb":
                return "中小板";
            case "us_china":
                return "中概股";
            case "us_star":
                return "明星股";
            case "market_capital":
                return "总市值";
            case "followers":
                return "关注榜";
            case "hot_1h":
                return "1h热股";
            case "hot_24h":
                return "24h热股";
            case "mb":
                return "主板";
            case "hgem":
                return "创业板";
            case "0":
                return "全部";
            case "11":
                return "分级基金";
            case "12":
                return "货币型";
            case "13":
                return "股票型";
            case "14":
                return "债券型";
            case "15":
                return "混合型";
            case "16":
                return "QDII";
            case "17":
                return "指数型";
            case "18":
                return "ETF";
            case "19":
                return "LOF";
            case "20":
                return "FOF";
            default:
                return "";
        }
    }

    /**
     * Only GGT gets a prefix: type "2" gives "港股沪深港通" and type "1" gives "A股沪深港通". Any other
     * board, or GGT with another type, gives the bare short name.
     */
    public static String getMarketLabel(String board, String type) {
        if (TextUtils.equals("GGT", board) && TextUtils.equals("2", type)) {
            return "港股" + getMarketShortName(board);
        }
        if (TextUtils.equals("GGT", board) && TextUtils.equals("1", type)) {
            return "A股" + getMarketShortName(board);
        }
        return getMarketShortName(board);
    }

    /**
     * Short market names for the uppercase board codes; null and unknown codes give "".
     */
    public static String getMarketShortName(String board) {
        if (board == null) {
            return "";
        }
        switch (board) {
            case "CN":
                return "沪深";
            case "HK":
                return "港股";
            case "US":
                return "美股";
            case "GGT":
                return "沪深港通";
            case "KCB":
                return "科创";
            case "FUND":
                return "场内基金";
            default:
                return "";
        }
    }

    /**
     * Keyed by 0, 1 and 2; any other value falls back to "当日成交", the same as 0.
     */
    public static String getTurnoverPeriodTitle(int type) {
        switch (type) {
            case 0:
                return "当日成交";
            case 1:
                return "30日成交";
            case 2:
                return "涨幅榜";
            default:
                return "当日成交";
        }
    }

    /**
     * Keyed by day count: only 30 gives "30日成交", and every other value, including 1, gives "当日成交".
     */
    public static String getTurnoverPeriodName(int type) {
        switch (type) {
            case 1:
            default:
                return "当日成交";
            case 30:
                return "30日成交";
        }
    }
}
