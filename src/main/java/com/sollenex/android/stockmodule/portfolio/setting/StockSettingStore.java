/*
 * Keeps process-wide static caches of the user's indicator list, layout list and gesture setting,
 * plus server-provided default lists, all holding IndexBean or GestureSetting values. Reads fill
 * the caches lazily from preference storage, and refreshAll then fetches remote copies through the
 * basic API. Each remote result is merged by comparing the newest updateTime on each side: the
 * remote data either replaces the local data, or the local data is uploaded. putSetting and
 * getSetting choose anonymous or per-account storage by the current session, so callers must
 * reload after the session changes. Changes to the index list and to the gesture setting send a
 * local broadcast so listeners can refresh.
 */
package com.sollenex.android.stockmodule.portfolio.setting;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.GestureSetting;
import com.sollenex.android.stockmodule.model.IndexBean;
import com.sollenex.gear.account.AccountSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * All state is static, so every caller in the process shares the same caches.
 */
public class StockSettingStore {

    /**
     * Never reassigned, only cleared and refilled, so a reference handed out by getIndexList stays
     * live and sees later updates.
     */
    private static ArrayList<IndexBean> indexList = new ArrayList<>();
    /**
     * Same in-place rule as indexList; filled by setLayoutList.
     */
    private static ArrayList<IndexBean> layoutList = new ArrayList<>();
    /**
     * Null until first read or load; getGestureSetting replaces null with a stored or default
     * value.
     */
    private static GestureSetting gestureSetting;
    /**
     * Stays null until a non-empty list is parsed from storage or the bundled asset, or arrives
     * from the server.
     */
    private static ArrayList<IndexBean> defaultIndexList;
    private static ArrayList<IndexBean> defaultLayoutList;

    /**
     * getSelectedKeys 只保留出现在此列表中的指标 key
     */
    private static final String[] indexKeys = new String[]{"pe_ttm","pe_forecast","pb","dividend_yield","volume_ratio",
            "ps","pcf","followers","total_shares","float_shares","capital_net_inflows","main_net_inflows","accer","roe_ttm","income_cagr","net_profit_cagr"};


    /**
     * Loads from storage only while the cache is empty; an empty or missing stored value leaves it
     * empty, so the result is never null but may have no items. The list is sorted in place on
     * every call, and the shared list itself is returned.
     */
    public static ArrayList<IndexBean> getIndexList(){

        if (indexList.isEmpty()) {
            loadIndexList();
        }
        sortByOrderId(indexList);
        return indexList;
    }

    /**
     * Same lazy load as getIndexList, but without sorting; the shared list itself is returned.
     */
    public static ArrayList<IndexBean> getLayoutList(){
        if (layoutList.isEmpty()) {
            loadLayoutList();
        }
        return layoutList;
    }

    /**
     * Replaces contents in place, which keeps existing references valid. It does not persist
     * anything; callers use saveIndexListLocal for that.
     */
    public static void setIndexList(ArrayList<IndexBean> indexBeanList){
        indexList.clear();
        indexList.addAll(indexBeanList);
        LocalBroadcastManager.getInstance(AppContext.AppContextHolder).sendBroadcast(new Intent("com.sollenex.android.action_PORTFOLIO_SETTING_SAVE"));
    }

    /**
     * Unlike setIndexList, it sends no broadcast and persists nothing.
     */
    public static void setLayoutList(ArrayList<IndexBean> indexBeanList){
        layoutList.clear();
        layoutList.addAll(indexBeanList);
    }

    /**
     * Never returns null: stored data is tried first, then a default with value 1 and updateTime
     * 0. loadGestureSetting also assigns the field itself, so the assignment here repeats it.
     */
    public static GestureSetting getGestureSetting(){
        if (gestureSetting == null) {
            gestureSetting = loadGestureSetting();
        }
        if (gestureSetting == null) {
            gestureSetting = createDefaultGesture();
        }
        return gestureSetting;
    }

    /**
     * updateTime 0 means any remote setting with a non-negative time is at least as new, so
     * mergeGestureSetting adopts it.
     */
    private static GestureSetting createDefaultGesture(){
        GestureSetting gestureSetting = new GestureSetting();
        gestureSetting.setValue(1);
        gestureSetting.setUpdateTime(0);
        return gestureSetting;
    }

    /**
     * Can still return null when neither preferences nor the asset file yield a non-empty list;
     * sortByOrderId ignores null.
     */
    public static ArrayList<IndexBean> getDefaultIndexList(){
        if (defaultIndexList == null) {
            loadDefaultIndexList();
        }
        sortByOrderId(defaultIndexList);
        return defaultIndexList;
    }

    /**
     * Same lazy load as getDefaultIndexList, without sorting; may return null.
     */
    public static ArrayList<IndexBean> getDefaultLayoutList(){

        if (defaultLayoutList == null) {
            loadDefaultLayoutList();
        }
        return defaultLayoutList;
    }

    /**
     * Local loads run first so the asynchronous fetch callbacks merge against populated caches.
     * Defaults are fetched for every user, but the personal lists and the gesture setting only for
     * signed-in sessions. loadDefault* only fill fields that are still null, so existing defaults
     * in memory are kept here.
     */
    public static void refreshAll(){
        loadDefaultIndexList();
        loadDefaultLayoutList();
        loadIndexList();
        loadGestureSetting();
        loadLayoutList();

        fetchDefaultIndexList();
        fetchDefaultLayoutList();
        if (!AccountSession.getInstance().isAnonymous()) {
            fetchIndexList();
            fetchLayoutList();
            fetchGestureSetting();
        }
    }

    /**
     * Drops the in-memory personal values and reloads them from whichever storage getSetting picks
     * for the current session. Defaults are left as they are.
     */
    public static void clearCache(){
        indexList.clear();
        layoutList.clear();
        gestureSetting = null;
        loadIndexList();
        loadGestureSetting();
        loadLayoutList();
    }

    /**
     * After refreshAll, fetchLayoutList runs once more. For anonymous users that is the only
     * layout fetch, since refreshAll skips it and fetchLayoutList has no session check.
     */
    public static void resetAll(){
        indexList.clear();
        layoutList.clear();
        gestureSetting = null;
        refreshAll();
        fetchLayoutList();
    }

    /**
     * 远程接口获取 GestureSetting 并处理
     */
    public static void fetchGestureSetting() {
        // Errors are ignored, so a failed request leaves the cached gesture setting unchanged.
        StockModuleManager.getInstance().getBasicApi().getGestureSetting("", new ResponseListener<GestureSetting>() {
            @Override
            public void onResponse(GestureSetting gestureSetting) {
                onGestureLoaded(gestureSetting);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }

            // A null response is ignored; otherwise the remote setting is merged with the local
            // one.
            public void onGestureLoaded(GestureSetting result) {
                if (result != null) {
                    mergeGestureSetting(result);
                }
            }
        });
    }

    /**
     * Reads from per-session storage. When data is found it assigns the static field and
     * broadcasts; on an empty value it returns null and leaves the field untouched.
     */
    public static GestureSetting loadGestureSetting() {
        String indexListStr = getSetting(SettingKey.SETTING_GESTURE);
        if (!TextUtils.isEmpty(indexListStr)) {
            gestureSetting = GsonHolder.GsonProvider.getGson().fromJson(indexListStr, GestureSetting.class);
            LocalBroadcastManager.getInstance(AppContext.AppContextHolder).sendBroadcast(new Intent("com.sollenex.android.action_PORTFOLIO_SETTING_SAVE"));
            return gestureSetting;
        }

        return null;
    }

    /**
     * getGestureSetting never returns null, so the local branch is the one taken. Only a strictly
     * newer local time uploads the local value: local 200 against remote 150 uploads, while 150
     * against 150 caches the remote value.
     */
    private static void mergeGestureSetting(GestureSetting gestureSetting) {
        GestureSetting localGestureSetting = getGestureSetting();
        if (localGestureSetting != null) {
            if (localGestureSetting.getUpdateTime() > gestureSetting.getUpdateTime()) {
                saveGestureSetting(localGestureSetting);
            } else {
                cacheGestureSetting(gestureSetting);
            }
        } else {
            cacheGestureSetting(gestureSetting);
        }
    }

    /**
     * Anonymous sessions return before memory changes. Otherwise it updates memory and upserts to
     * the server, passing the token time as text; it does not write preferences.
     */
    public static void saveGestureSetting(GestureSetting gestureSetting) {
        if(AccountSession.getInstance().isAnonymous()){
            return;
        }
        com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore.gestureSetting = gestureSetting;
        String json = GsonHolder.GsonProvider.getGson().toJson(gestureSetting);
        if (!TextUtils.isEmpty(json)) {
            StockModuleManager.getInstance().getBasicApi().upsertGestureSetting(String.valueOf(AccountSession.getInstance().getTokenTime()), json);
        }
    }


    /**
     * Memory, per-session storage and the broadcast are all updated; the broadcast is sent even if
     * the JSON is empty.
     */
    public static void cacheGestureSetting(GestureSetting gestureSetting) {
        com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore.gestureSetting = gestureSetting;
        String json = GsonHolder.GsonProvider.getGson().toJson(gestureSetting);
        if (!TextUtils.isEmpty(json)) {
            putSetting(SettingKey.SETTING_GESTURE, json);
        }
        LocalBroadcastManager.getInstance(AppContext.AppContextHolder).sendBroadcast(new Intent("com.sollenex.android.action_PORTFOLIO_SETTING_SAVE"));
    }


    /**
     * Requests the "default" group; failures are ignored.
     */
    public static void fetchDefaultIndexList() {

        StockModuleManager.getInstance().getBasicApi().getIndexGroupQuote("default", new ResponseListener<ArrayList<IndexBean>>() {
            @Override
            public void onResponse(ArrayList<IndexBean> indexBeanList){
                onIndexListLoaded(indexBeanList);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }

            // Empty results are dropped. Calling getDefaultIndexList first loads the stored
            // defaults, so the null branch is reached only when storage and the asset are both
            // empty. Storage is written only when the remote list is newer, but memory always
            // takes the remote list. If the defaults then hold more items than the user's list,
            // the user's list is replaced with copies. For example, 12 defaults against 10 user
            // items gives 12 copied items, which are broadcast but not persisted.
            public void onIndexListLoaded(ArrayList<IndexBean> result) {
                if(result == null || result.isEmpty()){
                    return;
                }
                if (getDefaultIndexList() == null) {
                    defaultIndexList = new ArrayList<>(result);
                } else {
                    if(compareUpdateTime(result, defaultIndexList) > 0) {
                        saveDefaultIndexList(result);
                    }
                    defaultIndexList.clear();
                    defaultIndexList.addAll(result);
                }
                if (getIndexList() != null && defaultIndexList.size() > getIndexList().size()) {
                    setIndexList(copyIndexList(defaultIndexList));
                }
            }
        });
    }

    /**
     * Layout counterpart of fetchDefaultIndexList, using the same "default" group.
     */
    public static void fetchDefaultLayoutList() {

        StockModuleManager.getInstance().getBasicApi().getIndexGroupLayout("default", new ResponseListener<ArrayList<IndexBean>>() {
            @Override
            public void onResponse(ArrayList<IndexBean> indexBeanList) {
                onLayoutListLoaded(indexBeanList);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }

            // Same steps as the index callback: empty results are dropped, storage is written only
            // when the remote list is newer, memory always takes the remote list, and a shorter
            // user layout is replaced with copies (without a broadcast).
            public void onLayoutListLoaded(ArrayList<IndexBean> result) {
                if(result == null || result.isEmpty()){
                    return;
                }
                if (getDefaultLayoutList() == null) {
                    defaultLayoutList = new ArrayList<>(result);
                } else {
                    if(compareUpdateTime(result, defaultLayoutList) > 0) {
                        saveDefaultLayoutList(result);
                    }
                    defaultLayoutList.clear();
                    defaultLayoutList.addAll(result);
                }
                if (getLayoutList() != null && defaultLayoutList.size() > getLayoutList().size()) {
                    setLayoutList(copyIndexList(defaultLayoutList));
                }
            }
        });
    }

    /**
     * Defaults always go to the stock-name storage, not the per-account storage, so every account
     * shares them.
     */
    private static void saveDefaultIndexList(ArrayList<IndexBean> indexBeanList) {
        if (indexBeanList == null || indexBeanList.isEmpty()){
            return;
        }
        String json = GsonHolder.GsonProvider.getGson().toJson(indexBeanList);
        if (!TextUtils.isEmpty(json)) {
            StockPreferences.getStockNameStorage().putString(SettingKey.SETTING_INDEX_LIST_DEFAULT, json);
        }
    }

    /**
     * Shared-storage counterpart for the default layout list.
     */
    private static void saveDefaultLayoutList(ArrayList<IndexBean> indexBeanList) {
        if (indexBeanList == null || indexBeanList.isEmpty()){
            return;
        }
        String json = GsonHolder.GsonProvider.getGson().toJson(indexBeanList);
        if (!TextUtils.isEmpty(json)) {
            StockPreferences.getStockNameStorage().putString(SettingKey.SETTING_LAYOUT_LIST_DEFAULT, json);
        }
    }

    /**
     * Stored defaults win over the bundled asset file. The field is set only while it is still
     * null, so later calls do not replace defaults already in memory.
     */
    private static void loadDefaultIndexList() {
        String jsonStr = StockPreferences.getStockNameStorage().getString(SettingKey.SETTING_INDEX_LIST_DEFAULT, "");
        if(TextUtils.isEmpty(jsonStr)){
            jsonStr = AssetReader.readAsset(AppContext.AppContextHolder, "stock_index_setting_default.json");
        }
        if (!TextUtils.isEmpty(jsonStr)) {
            Type type = new TypeToken<ArrayList<IndexBean>>() {
            }.getType();
            ArrayList<IndexBean> tempList = GsonHolder.GsonProvider.getGson().fromJson(jsonStr,type);
            if(tempList != null && !tempList.isEmpty() && defaultIndexList == null) {
                defaultIndexList = tempList;
            }
        }

    }

    /**
     * Same load order and null-only assignment as loadDefaultIndexList, using the layout asset.
     */
    private static void loadDefaultLayoutList() {
        String jsonStr = StockPreferences.getStockNameStorage().getString(SettingKey.SETTING_LAYOUT_LIST_DEFAULT, "");
        if(TextUtils.isEmpty(jsonStr)){
            jsonStr = AssetReader.readAsset(AppContext.AppContextHolder, "stock_layout_setting_default.json");
        }
        if (!TextUtils.isEmpty(jsonStr)) {
            Type type = new TypeToken<ArrayList<IndexBean>>() {
            }.getType();
            ArrayList<IndexBean> tempList = GsonHolder.GsonProvider.getGson().fromJson(jsonStr,type);
            if(tempList != null && !tempList.isEmpty() && defaultLayoutList == null) {
                defaultLayoutList = tempList;
            }
        }
    }

    /**
     * Passes an empty group argument rather than "default"; failures are ignored.
     */
    public static void fetchIndexList() {
        StockModuleManager.getInstance().getBasicApi().getIndexGroupQuote("", new ResponseListener<ArrayList<IndexBean>>() {
            @Override
            public void onResponse(ArrayList<IndexBean>  indexBeanList) {
                onIndexListSynced(indexBeanList);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }

            // Empty responses are dropped, so the server can never clear the local list through
            // this path.
            public void onIndexListSynced(ArrayList<IndexBean> result) {
                if(result == null || result.isEmpty()){
                    return;
                }
                mergeIndexList(result);
            }
        });
    }

    /**
     * Layout counterpart of fetchIndexList; it has no session check of its own.
     */
    public static void fetchLayoutList() {
        StockModuleManager.getInstance().getBasicApi().getIndexGroupLayout("", new ResponseListener<ArrayList<IndexBean>>() {
            @Override
            public void onResponse(ArrayList<IndexBean> indexBeanList){
                onLayoutListSynced(indexBeanList);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }

            // Empty responses are dropped before merging.
            public void onLayoutListSynced(ArrayList<IndexBean> result) {
                if(result == null || result.isEmpty()){
                    return;
                }
                mergeLayoutList(result);
            }
        });
    }

    /**
     * The remote list wins when its newest time is later, or when it simply has more items. For
     * example, remote max 500 against local 400 adopts the remote list. Remote 400 with 12 items
     * against local 400 with 10 also adopts it. Remote 300 against local 400 with no size
     * advantage uploads the local list. Equal times and no size advantage change nothing.
     */
    private static void mergeIndexList(ArrayList<IndexBean> indexBeanList) {
        ArrayList<IndexBean> localList = getIndexList();
        if (localList != null && !localList.isEmpty()) {
            long diff = compareUpdateTime(indexBeanList, localList);
            if (diff > 0 || indexBeanList.size() > localList.size()) {
                saveIndexListLocal(indexBeanList);
                setIndexList(indexBeanList);
            } else if (diff < 0 ) {
                // 本地修改的时间更晚，同步到服务器
                uploadIndexList(localList);
            }
        } else {
            // An empty local list is filled from the server and persisted.
            saveIndexListLocal(indexBeanList);
            setIndexList(indexBeanList);
        }
    }

    /**
     * Same rules as mergeIndexList, but setLayoutList sends no broadcast.
     */
    private static void mergeLayoutList(ArrayList<IndexBean> layoutList) {
        ArrayList<IndexBean> localList = getLayoutList();
        if (localList != null && !localList.isEmpty()) {
            long diff = compareUpdateTime(layoutList, localList);
            if (diff > 0 || layoutList.size() > localList.size()) {
                saveLayoutListLocal(layoutList);
                setLayoutList(layoutList);
            } else if (diff < 0 ) {
                // 本地修改的时间更晚，同步到服务器
                uploadLayoutList(localList);
            }
        } else {
            saveLayoutListLocal(layoutList);
            setLayoutList(layoutList);
        }
    }

    /**
     * Returns null when nothing usable is stored, and the in-memory list then keeps its current
     * contents. A non-empty result goes through setIndexList and therefore broadcasts.
     */
    public static ArrayList<IndexBean> loadIndexList() {
        String indexListStr = getSetting(SettingKey.SETTING_INDEX_LIST);
        if (!TextUtils.isEmpty(indexListStr)) {
            Type type = new TypeToken<ArrayList<IndexBean>>() {
            }.getType();
            ArrayList<IndexBean> tempList = GsonHolder.GsonProvider.getGson().fromJson(indexListStr, type);
            if(tempList != null && !tempList.isEmpty()) {
                setIndexList(tempList);
                return tempList;
            }
        }
        return null;
    }

    /**
     * Same as loadIndexList, but without a broadcast.
     */
    public static ArrayList<IndexBean> loadLayoutList() {
        String layoutListStr = getSetting(SettingKey.SETTING_LAYOUT_LIST);
        if (!TextUtils.isEmpty(layoutListStr)) {
            Type type = new TypeToken<ArrayList<IndexBean>>() {
            }.getType();
            ArrayList<IndexBean> tempList = GsonHolder.GsonProvider.getGson().fromJson(layoutListStr, type);
            if(tempList != null && !tempList.isEmpty()) {
                setLayoutList(tempList);
                return tempList;
            }
        }
        return null;
    }


    /**
     * Skipped for anonymous sessions and for empty lists; the token time is sent as text alongside
     * the JSON.
     */
    public static void uploadIndexList(ArrayList<IndexBean> indexBeanList) {
        if(AccountSession.getInstance().isAnonymous()){
            return;
        }
        if (indexBeanList == null || indexBeanList.isEmpty()){
            return;
        }
        String json = GsonHolder.GsonProvider.getGson().toJson(indexBeanList);
        if (!TextUtils.isEmpty(json)) {
            StockModuleManager.getInstance().getBasicApi().upsertIndexGroupQuote(String.valueOf(AccountSession.getInstance().getTokenTime()), json);
        }
    }

    /**
     * Same guards as uploadIndexList, sent to the layout endpoint.
     */
    public static void uploadLayoutList(ArrayList<IndexBean> layoutList) {
        if(AccountSession.getInstance().isAnonymous()){
            return;
        }
        if (layoutList == null || layoutList.isEmpty()){
            return;
        }
        String json = GsonHolder.GsonProvider.getGson().toJson(layoutList);
        if (!TextUtils.isEmpty(json)) {
            StockModuleManager.getInstance().getBasicApi().upsertIndexGroupLayout(String.valueOf(AccountSession.getInstance().getTokenTime()), json);
        }
    }

    /**
     * Persists only; memory and listeners are untouched, so callers pair it with setIndexList.
     */
    public static void saveIndexListLocal(ArrayList<IndexBean> indexBeanList) {
        if (indexBeanList == null || indexBeanList.isEmpty()){
            return;
        }
        String json = GsonHolder.GsonProvider.getGson().toJson(indexBeanList);
        if (!TextUtils.isEmpty(json)) {
            putSetting(SettingKey.SETTING_INDEX_LIST, json);
        }
    }

    /**
     * Persists the layout list to per-session storage only.
     */
    public static void saveLayoutListLocal(ArrayList<IndexBean> layoutList) {
        if (layoutList == null || layoutList.isEmpty()){
            return;
        }
        String json = GsonHolder.GsonProvider.getGson().toJson(layoutList);
        if (!TextUtils.isEmpty(json)) {
            putSetting(SettingKey.SETTING_LAYOUT_LIST, json);
        }
    }


    /**
     * Returns the newest updateTime of the first list minus that of the second; a null list
     * compares as older (-1 or 1), and both null gives 0. The maxima start at 0, so an empty list
     * or negative times count as 0. For example, times [100, 300] against [250] return 300 - 250 =
     * 50.
     */
    private static long compareUpdateTime(ArrayList<IndexBean> indexBeanList, ArrayList<IndexBean> indexBeanList2) {

        long maxTime = 0;
        long maxTime2 = 0;

        if (indexBeanList == null && indexBeanList2 == null){
            return 0;
        }
        if(indexBeanList == null){
            return -1;
        }

        if(indexBeanList2 == null){
            return 1;
        }

        for (IndexBean item : indexBeanList) {
            if(maxTime < item.getUpdateTime()){
                maxTime = item.getUpdateTime();
            }
        }

        for (IndexBean item2 : indexBeanList2) {
            if(maxTime2 < item2.getUpdateTime()){
                maxTime2 = item2.getUpdateTime();
            }
        }
        // diff > 0 indexBeanList  的修改时间更晚，服务器数据更新
        // diff < 0 indexBeanList2  的修改时间更晚，本地需要同步到服务器
        // diff == 0  不需要用户处理
        long diff = maxTime - maxTime2;
        return diff;
    }


    /**
     * The same key therefore holds separate values for anonymous and signed-in use.
     */
    private static void putSetting(String key, String value) {
        if (AccountSession.getInstance().isAnonymous()) {
            StockPreferences.getStockNameStorage().putString(key, value);
        } else {
            StockPreferences.getAccountStockStorage().putString(key, value);
        }
    }

    /**
     * Mirrors putSetting and returns an empty string when the key is absent.
     */
    private static String getSetting(String key) {
        if (AccountSession.getInstance().isAnonymous()) {
            return StockPreferences.getStockNameStorage().getString(key, "");
        } else {
            return StockPreferences.getAccountStockStorage().getString(key, "");
        }
    }

    /**
     * Copies each item with copy(), so later edits to the user's list do not alter the default
     * list it came from.
     */
    private static ArrayList<IndexBean> copyIndexList(ArrayList<IndexBean> list){
        ArrayList<IndexBean> copyList = new ArrayList();
        for(IndexBean item : list){
            copyList.add(item.copy());
        }
        return copyList;
    }

    /**
     * Null, empty and unknown types map to an empty string. It covers more types than indexKeys.
     */
    public  static String getIndexLabel(String type) {
        if(TextUtils.isEmpty(type)){
            return "";
        }
        switch (type) {
            case "chg":
                return "涨跌额";
            case "turnover_rate":
                return "换手率";
            case "amplitude":
                return "振幅";
            case "volume_ratio":
                return "量比";
            case "dividend_yield":
                return "股息率";
            case "pt_cy":
                return "年初至今";
            case "pt5":
                return "5日涨幅";
            case "pt10":
                return "10日涨幅";
            case "pt20":
                return "20日涨幅";
            case "pt60":
                return "60日涨幅";
            case "pt120":
                return "120日涨幅";
            case "pt250":
                return "250日涨幅";
            case "followers":
                return "关注数";
            case "market_capital":
                return "总市值";
            case "pb":
                return "市净率";
            case "ps":
                return "市销(TTM)";
            case "pcf":
                return "市现(TTM)";
            case "pe_ttm":
                return "市盈(TTM)";
            case "pe_forecast":
                return "市盈(动)";
            case "amount":
                return "成交额";
            case "volume":
                return "成交量";
            case "total_shares":
                return "总股本";
            case "float_shares":
                return "流通股本";
            case "capital_net_inflows":
                return "资金净流入";
            case "main_net_inflows":
                return "主力净流入";
            case "accer":
                return "涨速";
            case "roe_ttm":
                return "ROE(TTM)";
            case "income_cagr":
                return "营收增速(CAGR)";
            case "net_profit_cagr":
                return "净利增速(CAGR)";
            default:
                return "";
        }
    }

    /**
     * Source order is the user's list if non-empty, then the defaults, then three fixed labels.
     * Only items with onOff equal to 1 are kept, and unknown types add empty strings. Calling
     * getIndexList here may load storage and re-sort the list.
     */
    public static ArrayList<String> getSelectedLabels() {


        ArrayList<String> temps = new ArrayList<>();
        if(getIndexList().size() > 0) {
            for (IndexBean item : getIndexList()) {
                if (item.getOnOff() == 1) {
                    temps.add(getShortIndexLabel(item.getType()));
                }
            }
        } else if(getDefaultIndexList() != null && getDefaultIndexList().size() > 0){
            for (IndexBean item : getDefaultIndexList()) {
                if (item.getOnOff() == 1) {
                    temps.add(getShortIndexLabel(item.getType()));
                }
            }
        } else {
            //兜底数据：涨跌额 总市值 年初至今
            temps.add(getIndexLabel("chg"));
            temps.add(getIndexLabel("market_capital"));
            temps.add(getIndexLabel("pt_cy"));
        }
        return temps;
    }

    /**
     * The same source order as getSelectedLabels, but it collects raw types and keeps only those
     * in indexKeys. None of the three fallback keys is in indexKeys, so that branch always ends
     * with an empty list.
     */
    public static ArrayList<String> getSelectedKeys() {

        // ["pe_ttm", "pe_forecast"...]
        ArrayList<String> indexSettingKeyList = new ArrayList<>(indexKeys.length);
        Collections.addAll(indexSettingKeyList, indexKeys);

        ArrayList<String> temps = new ArrayList<>();
        if(getIndexList().size() > 0) {
            for (IndexBean item : getIndexList()) {
                if (item.getOnOff() == 1) {
                    temps.add(item.getType());
                }
            }
        } else if(getDefaultIndexList() != null && getDefaultIndexList().size() > 0){
            for (IndexBean item : getDefaultIndexList()) {
                if (item.getOnOff() == 1) {
                    temps.add(item.getType());
                }
            }
        } else {
            temps.add("chg");
            temps.add("market_capital");
            temps.add("pt_cy");
        }

        // 过滤出交集
        int size = temps.size();
        // After a removal, size and i both step back so the element that shifted into slot i is
        // checked next. For example, [chg, pb, amount] loses chg, checks pb at index 0 again,
        // keeps it, then drops amount, leaving [pb]. remove(key) drops the first match, which is
        // at i because earlier matches were already removed.
        for (int i = 0; i < size; i++) {
            String key = temps.get(i);
            if (!indexSettingKeyList.contains(key)) {
                temps.remove(key);
                size--;
                i--;
            }
        }

        return temps;
    }

    /**
     * Only value 2 counts; the default value 1 keeps this false until stored or remote data says
     * otherwise.
     */
    public static boolean isGestureMode(){

        if(getGestureSetting() != null && getGestureSetting().getValue() == 2){
            return true;
        }

        return false;
    }

    /**
     * Sorts ascending by orderId, in place. Collections.sort is stable, so items with equal ids
     * keep their order. Any exception is printed and swallowed.
     */
    private static void sortByOrderId(ArrayList<IndexBean> indexBeanArrayList){
        if(indexBeanArrayList == null || indexBeanArrayList.size() <= 0){
            return;
        }
        try {
            Collections.sort(indexBeanArrayList, new Comparator<IndexBean>() {
                @Override
                public int compare(IndexBean o1, IndexBean o2) {
                    return o1.getOrderId() - o2.getOrderId();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * type must be non-null, since equals is called on it. Only the two CAGR types get shorter
     * labels than getIndexLabel.
     */
    private static String getShortIndexLabel(String type) {
        if(type.equals("income_cagr")){
            return "营收增速";
        } else if(type.equals("net_profit_cagr")){
            return "净利增速";
        } else{
            return getIndexLabel(type);
        }
    }
    /**
     * The list and gesture keys go through putSetting and getSetting per session, while the two
     * DEFAULT keys are always read and written in the stock-name storage.
     */
    private static class SettingKey {
        static final String SETTING_INDEX_LIST = "STOCK_SETTING_INDEX_LIST";
        static final String SETTING_LAYOUT_LIST = "STOCK_SETTING_LAYOUT_LIST";
        static final String SETTING_INDEX_LIST_DEFAULT = "STOCK_SETTING_INDEX_LIST_DEFAULT";
        static final String SETTING_LAYOUT_LIST_DEFAULT = "STOCK_SETTING_LAYOUT_LIST_DEFAULT";
        static final String SETTING_GESTURE = "STOCK_SETTING_GESTURE";
    }
}
