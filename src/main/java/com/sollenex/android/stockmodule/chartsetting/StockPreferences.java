/*
 * Static accessors for stock and quote-screen preferences, spread over two stores. One is a
 * device-wide StockNameStorage that is created lazily and then reused. The other is an
 * AccountStockStorage, rebuilt on every call, whose module suffix is the current user id. Each
 * setter and getter pair uses one key constant with one store, so a key read through the other
 * store returns the default. Doubles are kept as their raw long bits through the store's long
 * methods.
 */
package com.sollenex.android.stockmodule.chartsetting;

import android.content.Context;

import com.rensara.framework.AppContext;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.ModuleStorage;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.account.AccountPreferences;

public class StockPreferences {

    /**
     * The first three keys are used only with the per-account store. Which store a key lives in is
     * fixed by its accessor pair below, not by where it is declared.
     */
    private static final String KEY_STOCK_PREPOST_EXPAND_STATUS = "stock_prepost_expand_status";
    private static final String KEY_STOCK_QUOTE_INDEX_MARKET_SELECTED = "stock_quote_index_market_selected";
    private static final String KEY_STOCK_TAB_SELECTED_TITLE = "stock_tab_selected_title";

    /**
     * Prefix for the keys built by formatRecordExpandedKey. No accessor in this class reads or
     * writes it directly.
     */
    private static final String RECORD_EXPANDED_KEY = "quote_center_record_expanded";

    private static final String STOCK_PRIVATE_FUND_CERTIFIED_KEY = "private_fund_certified";

    private static final String STOCK_PLATE_LIST_TIPS = "quote_center_plate_list_tips";
    private static final String STOCK_MARKET_STATE_SAVE = "quote_center_market_state_save";
    private static final String STOCK_FUTURES_STATUS = "quote_center_futures_status";
    private static final String STOCK_FUTURES_STATUS_IN_URL = "quote_center_futures_status_in_url";
    private static final String STOCK_FUTURES_STATUS_OUT_URL = "quote_center_futures_status_out_url";
    private static final String SWITCH_CHUANGYEBAN_IS_OPEN = "switch_chaungyeban_is_open";
    public static final String KEY_IS_SHOW_HISTORY_TRADE= "key_is_show_history_trade";
    public static final String KEY_STATION_NOTICE_INTERVER_TIME = "key_station_notice_interver_time";
    public static final String KEY_KLINE_HISTORY_QK= "key_kline_history_qk";
    public static final String KEY_SHOW_HK_HIGH_LEVEL_AD = "key_show_hk_high_level_ad";
    public static final String KEY_SHOW_US_HIGH_LEVEL_AD = "key_show_us_high_level_ad";
    private static final String KEY_IS_PORTFOLIO_HK_DELAY_CLOSED = "KEY_IS_PORTFOLIO_HK_DELAY_CLOSED";
    private static final String KEY_IS_CUBE_LIST_VISITED = "cube_list_visited";
    private static final String KEY_STOCK_DEATIL_LV2_LARGE_ORDER_OR_PRICE_POINTS = "stock_deatil_lv2_large_order_or_price_points";
    private static final String KEY_PORTFOLIO_PAGE_TYPE = "portfolio_page_type";
    private static final String KEY_HK_DELAY_TIP_CLOSED = "portfolio_hk_delay_tip_closed";
    private static final String KEY_LAST_SELECT_PORTFOLIO_GROUPS = "last_select_portfolio_groups";

    /**
     * Device-wide store, filled on the first getStockNameStorage call.
     */
    private static Storage defaultStorage;
    private static Storage storage;
    public static String keyShowHkHighLevelAd = "key_show_hk_high_level_ad";
    public static String keyShowUsHighLevelAd = "key_show_us_high_level_ad";

    /**
     * Store shared by all accounts: nothing in it depends on the user id.
     */
    private static class StockNameStorage extends BaseStorage {

        protected StockNameStorage(Context context) {
            super(context);
        }

        @Override
        public boolean isMmkvEnabled() {
            return "".equals(AppContext.context.getPackageName());
        }

        @Override
        protected String getStorageName() {
            return "storage_stock_name";
        }
    }

    public static Storage getStockNameStorage() {
        // Built once from AppContext.context on first use, then the same instance is returned.
        if (defaultStorage == null) {
            defaultStorage = new StockNameStorage(AppContext.context);
        }
        return defaultStorage;
    }

    private static class AccountStockStorage extends ModuleStorage {

        protected AccountStockStorage(Context context) {
            super(context);
        }

        @Override
        protected String getModuleSuffix() {
            // The suffix comes from the user id, so account data is kept apart by user.
            // getAccountStockStorage builds a new instance for each access, so no instance
            // outlives an account switch.
            return String.valueOf(AccountPreferences.getUserId());
        }

        @Override
        public boolean isMmkvEnabled() {
            return "".equals(AppContext.context.getPackageName());
        }

        @Override
        protected String getModuleName() {
            return "storage_stock_name";
        }
    }

    public static Storage getAccountStockStorage() {
        // Rebuilt on every call, unlike getStockNameStorage. Values written here belong to the
        // user id reported at that time.
        storage = new AccountStockStorage(AppContext.context);
        return storage;
    }

    public static void setPrepostExpandStatus(boolean expandStatus){
        // Per account, so the expand state can differ between users on one device.
        getAccountStockStorage().putBoolean(KEY_STOCK_PREPOST_EXPAND_STATUS, expandStatus);
    }

    public static boolean isPrepostExpanded(boolean defValue){
        return getAccountStockStorage().getBoolean(KEY_STOCK_PREPOST_EXPAND_STATUS, defValue);
    }

    public static void setQuoteIndexMarketSelected(int selected) {
        getAccountStockStorage().putInt(KEY_STOCK_QUOTE_INDEX_MARKET_SELECTED, selected);
    }

    public static int getQuoteIndexMarketSelected(int defValue) {
        // Per-account int; defValue is returned when this user has saved nothing.
        return getAccountStockStorage().getInt(KEY_STOCK_QUOTE_INDEX_MARKET_SELECTED, defValue);
    }

    public static void setSelectedTabTitle(String title) {
        // Per-account string, read back by getSelectedTabTitle for the same user only.
        getAccountStockStorage().putString(KEY_STOCK_TAB_SELECTED_TITLE, title);
    }

    public static String getSelectedTabTitle(String defValue) {
        return getAccountStockStorage().getString(KEY_STOCK_TAB_SELECTED_TITLE, defValue);
    }

    /**
     * 获取记录是否展开的 key
     *
     * @param positionFromIndex 页面索引
     * @param position          item position
     * @return RECORD_EXPANDED_KEY 格式类似如下：quote_center_record_expanded_page8_pos2
     */
    public static String getRecordExpandedKey(int positionFromIndex, int position) {
        return formatRecordExpandedKey(String.valueOf(positionFromIndex), position);
    }

    public static String formatRecordExpandedKey(String positionFromIndex, int position) {
        // %s turns the int position into its plain toString form, so no locale grouping is
        // applied. Keys from the two overloads match when the page string is the decimal form of
        // the int.
        return String.format("%s_page%s_pos%s", RECORD_EXPANDED_KEY, positionFromIndex, position);
    }

    public static boolean getPlateListTips(Context context, boolean defValue) {
        // Device-wide flag, shared by every user on the device.
        return getStockNameStorage().getBoolean(STOCK_PLATE_LIST_TIPS, defValue);
    }

    public static void setPlateListTips(Context context, boolean isShow) {
        getStockNameStorage().putBoolean(STOCK_PLATE_LIST_TIPS, isShow);
    }
    public static void setPrivateFundCertified(Context context, boolean isShow) {
        // Device-wide flag. isPrivateFundCertified reads the same key.
        getStockNameStorage().putBoolean(STOCK_PRIVATE_FUND_CERTIFIED_KEY, isShow);
    }

    public static void setMarketStateSave(Context context, boolean isSave) {
        getStockNameStorage().putBoolean(STOCK_MARKET_STATE_SAVE, isSave);
    }
    /**
     * The second parameter is the default returned when nothing is stored, whatever its name
     * suggests.
     */
    public static boolean isPrivateFundCertified(Context context, boolean isSave) {
        return getStockNameStorage().getBoolean(STOCK_PRIVATE_FUND_CERTIFIED_KEY, isSave);
    }

    public static String getLastSelectPortfolioGroups(Context context, String defValue) {
        // The groups are stored as one string; its format is decided by callers.
        return getStockNameStorage().getString(KEY_LAST_SELECT_PORTFOLIO_GROUPS, defValue);
    }

    public static void setLastSelectPortfolioGroups(Context context, String groups) {
        getStockNameStorage().putString(KEY_LAST_SELECT_PORTFOLIO_GROUPS, groups);
    }

    public static boolean isMarketStateSave(Context context, boolean defValue) {
        // Device-wide flag written by setMarketStateSave.
        return getStockNameStorage().getBoolean(STOCK_MARKET_STATE_SAVE, defValue);
    }

    public static void setFuturesStatus(Context context, boolean isShow) {
        // Device-wide futures status flag, read back by isFuturesStatus.
        getStockNameStorage().putBoolean(STOCK_FUTURES_STATUS, isShow);
    }

    public static boolean isFuturesStatus(Context context, boolean defValue) {
        return getStockNameStorage().getBoolean(STOCK_FUTURES_STATUS, defValue);
    }

    public static void setFuturesStatusInUrl(String inUrl) {
        // The two futures URLs are stored as separate device-wide strings under their own keys.
        getStockNameStorage().putString(STOCK_FUTURES_STATUS_IN_URL, inUrl);
    }

    public static String getFuturesStatusInUrl(String defValue) {
        return getStockNameStorage().getString(STOCK_FUTURES_STATUS_IN_URL, defValue);
    }

    public static void setFuturesStatusOutUrl(String outUrl) {
        getStockNameStorage().putString(STOCK_FUTURES_STATUS_OUT_URL, outUrl);
    }

    public static String getFuturesStatusOutUrl(String defValue) {
        return getStockNameStorage().getString(STOCK_FUTURES_STATUS_OUT_URL, defValue);
    }

    public static void setChaungyebanOpen(boolean isOpen) {
        // Device-wide switch; isChaungyebanOpen returns defValue until this is first called.
        getStockNameStorage().putBoolean(SWITCH_CHUANGYEBAN_IS_OPEN, isOpen);
    }

    public static boolean isChaungyebanOpen(boolean defValue) {
        return getStockNameStorage().getBoolean(SWITCH_CHUANGYEBAN_IS_OPEN, defValue);
    }

    public static void putDouble(String key,double value){
        // The store is used here only through long, so the double is kept as its IEEE 754 bit
        // pattern. For example, 1.0 is stored as 0x3FF0000000000000.
        getStockNameStorage().putLong(key,Double.doubleToLongBits(value));
    }

    public static double getDouble(String key,double defaultValue){
        // The default is encoded the same way, so an absent key decodes back to defaultValue. A
        // key that holds a long written by other code comes back as that long's bits read as a
        // double.
        return Double.longBitsToDouble(getStockNameStorage().getLong(key,Double.doubleToLongBits(defaultValue)));
    }

    public static void setPortfolioPageType(int pageType){
        // Per account, so each user keeps their own portfolio page type.
        getAccountStockStorage().putInt(KEY_PORTFOLIO_PAGE_TYPE, pageType);
    }

    public static int getPortfolioPageType(int defValue){
        return getAccountStockStorage().getInt(KEY_PORTFOLIO_PAGE_TYPE, defValue);
    }

    public static boolean isCubeListVisited(boolean defValue){
        // Device-wide flag, not tied to the logged-in user.
        return getStockNameStorage().getBoolean(KEY_IS_CUBE_LIST_VISITED, defValue);
    }

    public static void setCubeListVisited(boolean isShow){
        getStockNameStorage().putBoolean(KEY_IS_CUBE_LIST_VISITED, isShow);
    }

    public static boolean isHKDelayTipClosed(boolean defValue){
        // Device-wide HK delay tip flag. Its key and store differ from the per-account
        // isPortfolioHkDelayClosed below.
        return getStockNameStorage().getBoolean(KEY_HK_DELAY_TIP_CLOSED, defValue);
    }

    public static void setHKDelayTipClosed(boolean closed){
        getStockNameStorage().putBoolean(KEY_HK_DELAY_TIP_CLOSED, closed);
    }

    public static void setPortfolioHkDelayClosed(boolean shouldShow){
        // The parameter is stored as the closed flag as it is. isPortfolioHkDelayClosed reads it
        // back for the current account only.
        getAccountStockStorage().putBoolean(KEY_IS_PORTFOLIO_HK_DELAY_CLOSED, shouldShow);
    }

    public static boolean isPortfolioHkDelayClosed(boolean defValue){
        return getAccountStockStorage().getBoolean(KEY_IS_PORTFOLIO_HK_DELAY_CLOSED, defValue);
    }

    public static int getLargeOrderOrPricePoints(Context context, int defValue) {
        // Device-wide int; the meaning of its values is set by callers.
        return getStockNameStorage().getInt(KEY_STOCK_DEATIL_LV2_LARGE_ORDER_OR_PRICE_POINTS, defValue);
    }

    public static void setLargeOrderOrPricePoints(Context context, int res) {
        getStockNameStorage().putInt(KEY_STOCK_DEATIL_LV2_LARGE_ORDER_OR_PRICE_POINTS, res);
    }

    public static void setShowHistoryTrade(boolean isShow){
        // Per-account flag, read back by isShowHistoryTrade.
        getAccountStockStorage().putBoolean(KEY_IS_SHOW_HISTORY_TRADE, isShow);
    }

    public static boolean isShowHistoryTrade(boolean def){
        return getAccountStockStorage().getBoolean(KEY_IS_SHOW_HISTORY_TRADE, def);
    }

    public static void setStationNoticeIntervalTime(int time) {
        // Per-account int; this class does not fix its unit.
        getAccountStockStorage().putInt(KEY_STATION_NOTICE_INTERVER_TIME, time);
    }

    public static int getStationNoticeIntervalTime(int defValue) {
        return getAccountStockStorage().getInt(KEY_STATION_NOTICE_INTERVER_TIME, defValue);
    }

    public static void setKlineHistoryQk(boolean qk) {
        // Per-account history qk flag. It is separate from ChartSettingStorage's qk key, whose
        // store is not keyed by user id.
        getAccountStockStorage().putBoolean(KEY_KLINE_HISTORY_QK, qk);
    }

    public static boolean isKlineHistoryQk(boolean defValue) {
        return getAccountStockStorage().getBoolean(KEY_KLINE_HISTORY_QK, defValue);
    }
}
