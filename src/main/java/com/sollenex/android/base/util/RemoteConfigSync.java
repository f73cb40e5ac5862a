/*
 * Fetches a fixed list of remote configuration entries from the server and caches each one locally
 * so the rest of the app can read it through the getters here. syncFromServer sends the
 * comma-joined key list along with a matching list of last-seen timestamps. It then passes each
 * entry of the response's data object to its own save method. Most save methods unwrap the entry
 * through getContentAndRecordUpdateTime, which records the server timestamp in the shared
 * updateTimes map. They then write the content to a preference store and some also notify
 * listeners through EventBus or a local broadcast. The map is written back as JSON at the end of
 * each handled response and reloaded before the next request, and getters fall back to fixed
 * defaults until a sync has stored a value.
 */
package com.sollenex.android.base.util;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.profilemenu.ProfileMenuStorage;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.community.album.model.AlbumTabStrategy;
import com.sollenex.android.community.home.event.ScrollEvent;
import com.sollenex.android.community.model.UserOrStockFollowConfig;
import com.sollenex.android.community.my.model.HeaderConstants;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.trade.TradeAccountSync;
import com.sollenex.android.trade.TradeActionConfigs;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.xueying.trade.account.AdvertisingStatusHelper;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云端配置 sync 到本地
 */
public class RemoteConfigSync {

    /**
     * Maps a sync key to the last server timestamp seen for it. buildUpdateTimes replaces it with
     * the persisted copy before each request. Save methods add entries while a response is
     * handled, and handleSyncResponse writes the whole map back to the "mpaas_update_time"
     * preference once every entry has been processed.
     */
    private HashMap<String, Long> updateTimes = new HashMap<>();

    /**
     * Holder idiom: the JVM creates the single instance the first time getInstance touches this
     * class, and class initialization makes that creation thread-safe without explicit locking.
     */
    private static class InstanceHolder {
        static final RemoteConfigSync instance = new RemoteConfigSync();
    }

    private RemoteConfigSync() {
    }

    public static RemoteConfigSync getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The order of this array matters. buildUpdateTimes walks the same joined string, so the Nth
     * timestamp it sends pairs with the Nth key here. A key added here also needs a save call in
     * handleSyncResponse that records its timestamp; otherwise it keeps being sent with whatever
     * value was stored earlier, or 0.
     */
    private String getSyncKeys() {
        String[] keys = new String[]{
                // 发表观点营销用词
                "comment_strategy_text",
                // 查看H5直播信
                "status_detail_text_h5",
                // 搜索策略配置
                "search_result_config",
                "show_search_suggest",
                "im_notice_show",
                "request_notice_show",
                // 顶部公告
                "top_notice_bar",
                // 我的页 - 功能列表，游客用，v12
                "profileMenuConfig_anonymous_V12",
                // 我的页 - 功能列表，认证用户用，v12
                "profileMenuConfig_verified_V12",
                // 我的页 - 功能列表，普通用户用，v12
                "profileMenuConfig_V12",
                // 用户名片 关注/股票名片 关注 内容配置
                "user_or_stock_config",
                // 详情页微信分享
                "status_detail_wechat_share",
                "stock_shortcut_trigger_day",
                // 交易首页菜单
                "tradeHomeMenuConfigV2",
                // 信息流详情页下方分享按钮
                "status_detail_float_bottom_share",
                "my_page_quotation",
                // 国金新系统开关
                "trade_guojin_new_system",
                // 截图功能开关
                "screen_shot_switch",
                // 信息流热帖/热点切换
                "hot_timeline_stock_config",
                "hot_timeline_status_config",
                // 周年庆活动图
                "anniversary_image",
                // 专辑tab投放策略
                "album_tab_strategy",
                // 专辑声音列表顺序调整
                "album_audiolist_sort_down_id_list",
                // 组合推荐投放策略
                "portfolio_recommend_strategy",
                // 日历入口
                "show_calendar_entrance",
                // 引导气泡
                "guide_bubble_config",
                // 推送间隔配置
                "global_topic_push_interval",
                // 是否显示历史交易
                "is_show_history_trade",
                // 新广告引擎
                "new_ad_engine",
                // 信息流新用户卡片
                "timeline_new_user_card",
                // 模拟和实盘的提示文案
                "trade_remind",
                // 交易首页 tab 配置
                "trade_home_tabs",
                // 海外绑定手机天数
                "oversea_bind_phone_days",
                // 指数衍生品配置
                "trade_index_derivative_config",
                // 期货状态链接
                "market_future_operation",
                // 模拟交易提示与广告
                "paper_analyse_tip",
                "paper_account_tip",
                "paper_account_ad",
                // 模拟交易是否可用
                "could_paper_trade",
                // 首页tab动态配置
                "home_tab_dynamic",
                // 帖子认证开关
                "timeline_attestation",
                // 基金 Tab 配置
                "fund_tab_config"};
        // Produces one comma-separated string such as
        // "comment_strategy_text,status_detail_text_h5,...", which is sent as-is and later split
        // again by buildUpdateTimes.
        return TextFormatter.join(keys, ",");
    }

    /**
     * Chooses which of the three profile menu keys applies to the current session. The anonymous
     * check runs first, so an anonymous session gets the anonymous key even if checkLoginState
     * would also return true. The last key is the fallback when neither check matches.
     */
    public static String getProfileMenuConfigKey() {
        String key;
        if (AccountSession.getInstance().isAnonymous()) {
            key = "profileMenuConfig_anonymous_V12";
        } else if (AccountSession.getInstance().checkLoginState()) {
            key = "profileMenuConfig_verified_V12";
        } else {
            key = "profileMenuConfig_V12";
        }

        return key;
    }

    /**
     * Returns 0 for a key with no recorded timestamp, or when the map itself is null, so keys
     * never synced before are still sent with a value.
     */
    private Long getUpdateTime(String key) {
        return (updateTimes != null && updateTimes.containsKey(key))
                ? updateTimes.get(key) : 0L;
    }

    /**
     * Rebuilds the timestamp list sent with each request. It first reloads updateTimes from the
     * persisted JSON, defaulting to an empty object, which replaces the in-memory map. It then
     * emits one timestamp per sync key in key order. Example: keys "a,b" with stored {"a":123}
     * give "123,0".
     */
    private String buildUpdateTimes() {

        String data = PreferenceHelper.getString("mpaas_update_time", "{}");
        updateTimes = GsonHolder.getGson().fromJson(data, new TypeToken<HashMap<String, Long>>() {
        }.getType());

        String keys = getSyncKeys();

        LogManager.INSTANCE.d("mpaas keys: " + keys);

        List<String> updateTimeList = new ArrayList<>();

        // Split on the same separator used by getSyncKeys, so the timestamp count equals the key
        // count.
        if (!TextUtils.isEmpty(keys)) {
            String[] keyArray = keys.split(",");
            for (String key : keyArray) {
                updateTimeList.add(String.valueOf(getUpdateTime(key)));
            }
            // This local String is separate from the updateTimes field; the field keeps the map
            // loaded above.
            String updateTimes = TextFormatter.join(updateTimeList, ",");
            LogManager.INSTANCE.d("mpaas update time: " + updateTimes);
            return updateTimes;
        } else {
            return "";
        }

    }

    /**
     * Starts one asynchronous sync round. Keys and timestamps are sent together, and the reply is
     * handled in the listener below. On failure the error is only logged, so cached values and
     * timestamps stay as they were and the next call resends the same timestamps.
     */
    public void syncFromServer() {

        LogManager.INSTANCE.d("mpaas start sync");

        String keys = getSyncKeys();

        // buildUpdateTimes is evaluated while the request arguments are built, so the field is
        // reloaded from preferences before the response handler starts writing into it.
        ApiManager.getHttpClient()
                .fetchMpaasConfig(keys, buildUpdateTimes(),
                        new ResponseListener<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject response) {
                                handleSyncResponse(response);
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                LogManager.INSTANCE.d("mpaas sync fail");
                            }

                            // Processes the response. It returns early when the body or its data
                            // member is missing; in that case the timestamp map is not persisted.
                            // Each entry sits in its own try block, so a malformed entry, such as
                            // one missing update_type or with content of the wrong JSON type, is
                            // skipped silently while the remaining entries are still saved.
                            public void handleSyncResponse(JsonObject json) {

                                LogManager.INSTANCE.d("mpaas sync success");

                                JsonObject data;

                                if (json == null || JsonFieldReader.isAbsent(json, "data")) {
                                    return;
                                } else {
                                    // getAsJsonObject casts the member, so a data value that is
                                    // not an object throws here, outside the per-entry try blocks.
                                    data = json.getAsJsonObject("data");
                                }

                                try {
                                    //发表观点营销用词
                                    saveCommentStrategyText(data.getAsJsonObject("comment_strategy_text"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    // 查看H5直播信
                                    saveStatusDetailTextH5(data.getAsJsonObject("status_detail_text_h5"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    // 搜索策略配置
                                    saveSearchResultConfig(data.getAsJsonObject("search_result_config"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveShowSearchSuggest(data.getAsJsonObject("show_search_suggest"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveShowCalendarEntrance(data.getAsJsonObject("show_calendar_entrance"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveImNoticeShow(data.getAsJsonObject("im_notice_show"));
                                } catch (Throwable ignore) {
                                }

                                try {
                                    saveRequestNoticeShow(data.getAsJsonObject("request_notice_show"));
                                } catch (Throwable ignore) {
                                }

                                try {
                                    saveTopNoticeBar(data.getAsJsonObject("top_notice_bar"));
                                } catch (Throwable ignore) {
                                }

                                // The three profile menu variants share one saver that takes the
                                // key, because their content is a JSON array rather than an
                                // object.
                                try {
                                    saveProfileMenuConfig("profileMenuConfig_anonymous_V12", data.getAsJsonObject("profileMenuConfig_anonymous_V12"));
                                } catch (Throwable ignore) {
                                }

                                try {
                                    saveProfileMenuConfig("profileMenuConfig_verified_V12", data.getAsJsonObject("profileMenuConfig_verified_V12"));
                                } catch (Throwable ignore) {
                                }

                                try {
                                    saveProfileMenuConfig("profileMenuConfig_V12", data.getAsJsonObject("profileMenuConfig_V12"));
                                } catch (Throwable ignore) {
                                }

                                try {
                                    saveUserOrStockConfig(data.getAsJsonObject("user_or_stock_config"));
                                } catch (Throwable ignore) {
                                }

                                try {
                                    saveStatusDetailWechatShare(data.getAsJsonObject("status_detail_wechat_share"));
                                } catch (Throwable ignore) {
                                }

                                try {
                                    saveStockShortcutTriggerDay(data.getAsJsonObject("stock_shortcut_trigger_day"));
                                } catch (Throwable ignore) {
                                }

                                try {
                                    saveTradeHomeMenuConfig(data.getAsJsonObject("tradeHomeMenuConfigV2"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveStatusDetailFloatBottomShare(data.getAsJsonObject("status_detail_float_bottom_share"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveMyPageQuotation(data.getAsJsonObject("my_page_quotation"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveTradeGuojinNewSystem(data.getAsJsonObject("trade_guojin_new_system"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveScreenShotSwitch(data.getAsJsonObject("screen_shot_switch"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveHotTimelineStatusConfig(data.getAsJsonObject("hot_timeline_status_config"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveHotTimelineStockConfig(data.getAsJsonObject("hot_timeline_stock_config"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveAnniversaryImage(data.getAsJsonObject("anniversary_image"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveAlbumTabStrategy(data.getAsJsonObject("album_tab_strategy"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveAlbumAudiolistSortDownIdList(data.getAsJsonObject("album_audiolist_sort_down_id_list"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    savePortfolioRecommendStrategy(data.getAsJsonObject("portfolio_recommend_strategy"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveIsShowHistoryTrade(data.getAsJsonObject("is_show_history_trade"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveGuideBubbleConfig(data.getAsJsonObject("guide_bubble_config"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveGlobalTopicPushInterval(data.getAsJsonObject("global_topic_push_interval"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveNewAdEngine(data.getAsJsonObject("new_ad_engine"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveTimelineNewUserCard(data.getAsJsonObject("timeline_new_user_card"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveTradeRemind(data.getAsJsonObject("trade_remind"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveTradeHomeTabs(data.getAsJsonObject("trade_home_tabs"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveOverseaBindPhoneDays(data.getAsJsonObject("oversea_bind_phone_days"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveTradeIndexDerivativeConfig(data.getAsJsonObject("trade_index_derivative_config"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveMarketFutureOperation(data.getAsJsonObject("market_future_operation"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    // Paper-trading tips share savePaperTip, which turns the key
                                    // into a numeric type for AdvertisingStatusHelper.
                                    savePaperTip("paper_analyse_tip", data.getAsJsonObject("paper_analyse_tip"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    savePaperTip("paper_account_tip", data.getAsJsonObject("paper_account_tip"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    savePaperTip("paper_account_ad", data.getAsJsonObject("paper_account_ad"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    savePaperTradeEnable(data.getAsJsonObject("could_paper_trade"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveTimelineAttestation(data.getAsJsonObject("timeline_attestation"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    saveHomeTabDynamic(data.getAsJsonObject("home_tab_dynamic"));
                                } catch (Throwable ignore) {
                                }
                                try {
                                    // Runs last, after every saver has had a chance to add
                                    // timestamps to updateTimes.
                                    saveFundTabConfig(data.getAsJsonObject("fund_tab_config"));
                                } catch (Throwable ignore) {
                                }

                                // Persisting after all savers means the next buildUpdateTimes call
                                // sends every timestamp recorded in this round; the timestamps are
                                // also kept when individual entries threw.
                                PreferenceHelper.putString("mpaas_update_time", GsonHolder.getGson().toJson(updateTimes));
                            }
                        });

    }

    /**
     * 新广告引擎
     */
    private void saveNewAdEngine(JsonObject targetObj) {
        // Reads the "value" member of the content, defaulting to false when it is absent.
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "new_ad_engine");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putBoolean("new_ad_engine", JsonFieldReader.getBoolean(data, "value", false));
        }
    }

    /**
     * Returns false until a sync has stored the flag.
     */
    public boolean isNewAdEngineEnabled() {
        return PreferenceHelper.getBoolean("new_ad_engine", false);
    }

    /**
     * 周年庆活动图
     */
    private void saveAnniversaryImage(JsonObject targetObj) {
        // The whole content object is cached as a JSON string, and getAnniversaryImage parses it
        // back.
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "anniversary_image");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("anniversary_image", GsonHolder.getGson().toJson(data));
        }
    }

    /**
     * Returns an empty JsonObject, parsed from "{}", when nothing has been stored.
     */
    public JsonObject getAnniversaryImage() {
        String json = PreferenceHelper.getString("anniversary_image", "{}");
        return GsonHolder.getGson().fromJson(json, JsonObject.class);
    }

    /**
     * 信息流热点开关
     */
    private void saveHotTimelineStatusConfig(JsonObject targetObj) {
        // Stored as a boolean from "value", defaulting to false when it is absent. No getter for
        // this flag appears in this class.
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "hot_timeline_status_config");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putBoolean("hot_timeline_status_config", JsonFieldReader.getBoolean(data, "value", false));
        }
    }

    /**
     * 信息流热帖开关
     */
    private void saveHotTimelineStockConfig(JsonObject targetObj) {
        // Same layout as the status flag above; isHotTimelineStockEnabled reads this one back.
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "hot_timeline_stock_config");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putBoolean("hot_timeline_stock_config", JsonFieldReader.getBoolean(data, "value", false));
        }
    }

    /**
     * 是否显示热帖Topic, true 显示，false未显示
     */
    public boolean isHotTimelineStockEnabled() {
        return PreferenceHelper.getBoolean("hot_timeline_stock_config", false);
    }


    /**
     * After storing the content, posts a HeaderConstants event so EventBus subscribers can pick up
     * the new quotation. No event is posted when the entry carries no content.
     */
    private void saveMyPageQuotation(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "my_page_quotation");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("my_page_quotation", GsonHolder.getGson().toJson(data, JsonObject.class));
            EventBus.getDefault().post(new HeaderConstants());
        }
    }

    public JsonObject getMyPageQuotation() {
        String json = PreferenceHelper.getString("my_page_quotation", "{}");
        return GsonHolder.getGson().fromJson(json, JsonObject.class);
    }

    /**
     * The content object is cached verbatim; getUserOrStockFollowConfig deserializes it with Gson,
     * so its member names must match the fields of UserOrStockFollowConfig.
     */
    private void saveUserOrStockConfig(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "user_or_stock_config");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("user_or_stock_config", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    /**
     * Reads the cached config. Gson maps the cached JSON onto the model when a value exists. Until
     * a value has been cached, it builds the object from the fixed constructor arguments below
     * instead.
     */
    public UserOrStockFollowConfig getUserOrStockFollowConfig() {
        String value = PreferenceHelper.getString("user_or_stock_config", "");
        if (TextUtils.isEmpty(value)) {
            //兜底
            return new UserOrStockFollowConfig(60, 15, 3, 3,
                    "关注TA，发现更多精彩内容",
                    "及时获知股价异动提醒");
        } else {
            return GsonHolder.getGson().fromJson(value, UserOrStockFollowConfig.class);
        }
    }

    /**
     * Handles the three profile menu keys. It does not use getContentAndRecordUpdateTime because
     * content here is a JSON array, and getAsJsonObject would throw on it. The timestamp rule is
     * the same: it is recorded only when update_type is positive.
     */
    private void saveProfileMenuConfig(String key, JsonObject data) {

        LogManager.INSTANCE.d("syncProfileMenu() data = " + data);

        if (data == null || data.isJsonNull() || JsonFieldReader.isAbsent(data, "content")) {
            return;
        }

        // update_type and timestamp must both be present; a missing member makes get return null
        // and the call throws, which the caller's try block swallows.
        int updateType = data.get("update_type").getAsInt();

        long timestamp = data.get("timestamp").getAsLong();
        if (updateType > 0) {
            updateTimes.put(key, timestamp);
        }

        // The array is serialized back to a JSON string before it is handed to ProfileMenuStorage.
        JsonArray content = data.getAsJsonArray("content");
        String resourceStr = GsonHolder.getGson().toJson(content);

        LogManager.INSTANCE.d("syncProfileMenu() content = " + resourceStr);

        // The key selects the storage slot. Any key other than the anonymous and verified ones
        // falls to the plain slot. The timestamp is passed to PreferenceHelper whatever
        // update_type is, unlike the updateTimes entry above.
        if (key.equals("profileMenuConfig_anonymous_V12")) {
            ProfileMenuStorage.setAnonymousProfileMenuConfig(resourceStr);
            PreferenceHelper.setProfileMenuConfigUpdatedAnonymous(timestamp);
        } else if (key.equals("profileMenuConfig_verified_V12")) {
            ProfileMenuStorage.setCreatorProfileMenuConfig(resourceStr);
            PreferenceHelper.touchProfileMenuConfigUpdated(timestamp);
        } else {
            ProfileMenuStorage.setProfileMenuConfig(resourceStr);
            PreferenceHelper.setProfileMenuConfigUpdated(timestamp);
        }
    }

    /**
     * 评论区营销推广话题
     */
    private void saveCommentStrategyText(JsonObject targetObj) {
        // Only a non-empty "name" is stored, so an empty or missing name leaves the previously
        // cached text in place.
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "comment_strategy_text");
        if (data != null && !data.isJsonNull()) {
            String text = JsonFieldReader.getString(data, "name");
            if (!TextUtils.isEmpty(text)) {
                PreferenceHelper.putString("comment_strategy_text", text);
            }
        }
    }

    /**
     * Returns null when no text has been stored.
     */
    public String getCommentStrategyText() {
        return PreferenceHelper.getString("comment_strategy_text", null);
    }

    /**
     * Reads "value", defaulting to false when it is absent; isShowSearchSuggest reads it back with
     * the same default.
     */
    private void saveShowSearchSuggest(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "show_search_suggest");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putBoolean("show_search_suggest",
                    JsonFieldReader.getBoolean(data, "value", false));
        }
    }

    public boolean isShowSearchSuggest() {
        return PreferenceHelper.getBoolean("show_search_suggest", false);
    }

    /**
     * This flag is written through SnowballPrefs rather than PreferenceHelper, so
     * isShowCalendarEntrance must read it from the same editor.
     */
    private void saveShowCalendarEntrance(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "show_calendar_entrance");
        if (data != null && !data.isJsonNull()) {
            boolean value = JsonFieldReader.getBoolean(data, "value", false);
            SnowballPrefs.getEditor().putBoolean("show_calendar_entrance", value);
        }
    }

    public boolean isShowCalendarEntrance() {
        return SnowballPrefs.getEditor().getBoolean("show_calendar_entrance", false);
    }

    /**
     * The content is cached as JSON under its own key. No getter for it appears in this class.
     */
    private void saveSearchResultConfig(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "search_result_config");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("search_result_config", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    /**
     * Reads "open", defaulting to false when the member is absent. Before any sync has stored it,
     * isLiveStatusDetailEnabled reads this key with a default of true.
     */
    private void saveStatusDetailTextH5(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "status_detail_text_h5");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putBoolean("status_detail_text_h5",
                    JsonFieldReader.getBoolean(data, "open", false));
        }
    }

    /**
     * Acts only when the flag changes. It compares the cached value (true when never stored) with
     * the new "open" (false when absent), then stores the new value and calls
     * TradeAccountSync.syncBroker. Example: a first sync with open=false differs from the default
     * true, so it stores false and triggers the resync. A first sync with open=true matches, so
     * nothing is written.
     */
    private void saveTradeGuojinNewSystem(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "trade_guojin_new_system");
        if (data != null && !data.isJsonNull()) {
            boolean prev = PreferenceHelper.getBoolean("feature_guojin_new_system", true);
            boolean cur = JsonFieldReader.getBoolean(data, "open", false);
            if (prev != cur) {
                PreferenceHelper.putBoolean("feature_guojin_new_system", cur);
                TradeAccountSync.syncBroker("GJZQ");
            }
        }
    }

    /**
     * Each of the three remind objects is stored as its JSON text under a differently named
     * preference, or as an empty string when the member is absent. A member that exists but is not
     * an object throws, which stops the remaining writes, although writes that already ran stay in
     * place.
     */
    private void saveTradeRemind(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "trade_remind");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("trade_simulate_home_remind", JsonFieldReader
                    .isAbsent(data, "simulate_home_remind") ? "" : data.get("simulate_home_remind").getAsJsonObject().toString());
            PreferenceHelper.putString("trade_hs_home_remind", JsonFieldReader
                    .isAbsent(data, "cn_home_remind") ? "" : data.get("cn_home_remind").getAsJsonObject().toString());
            PreferenceHelper.putString("trade_hkus_home_remind", JsonFieldReader
                    .isAbsent(data, "hk_us_home_remind") ? "" : data.get("hk_us_home_remind").getAsJsonObject().toString());
        }
    }

    /**
     * Caches the derivative_items array as text in the trade storage, or "[]" when it is absent.
     */
    private void saveTradeIndexDerivativeConfig(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "trade_index_derivative_config");
        if (data != null && !data.isJsonNull()) {
            String value = JsonFieldReader.isAbsent(data, "derivative_items") ?
                    "[]" : data.get("derivative_items").getAsJsonArray().toString();
            XYTradeStorageHelp.getTradeStorage().putString("trade_index_derivative_config", value);
        }
    }

    /**
     * Caches the items array as text under "trade_home_pages_config", or "[]" when it is absent.
     * It then sends a local broadcast so trade home receivers reload their tabs; the broadcast is
     * sent even when "[]" is stored.
     */
    private void saveTradeHomeTabs(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "trade_home_tabs");
        if (data != null && !data.isJsonNull()) {
            String value = JsonFieldReader.isAbsent(data, "items") ?
                    "[]" : data.get("items").getAsJsonArray().toString();
            PreferenceHelper.putString("trade_home_pages_config", value);
            LocalBroadcastManager.getInstance(AppContext.context)
                    .sendBroadcast(new Intent("com.sollenex.android.action.update_trade_home_tabs"));
        }
    }

    /**
     * Stores the "days" integer that getOverseaBindPhoneDays reads back with a default of 0.
     */
    private void saveOverseaBindPhoneDays(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "oversea_bind_phone_days");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putInt("oversea_bind_phone_days", JsonFieldReader.getInt(data, "days"));
        }
    }

    /**
     * Both URLs default to an empty string, and both setters run whenever content is present, so a
     * missing URL replaces any earlier one with "".
     */
    private void saveMarketFutureOperation(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "market_future_operation");
        if (data != null && !data.isJsonNull()) {
            String inlandUrl = JsonFieldReader.getString(data, "inland_url", "");
            String internationUrl = JsonFieldReader.getString(data, "internation_url", "");

            StockPreferences.setFuturesStatusInUrl(inlandUrl);
            StockPreferences.setFuturesStatusOutUrl(internationUrl);
        }
    }

    /**
     * Unlike most savers, this one does not require content. Only the three tip keys map to a type
     * (1, 2 or 3); any other key returns before the object is inspected.
     */
    private void savePaperTip(String key, JsonObject targetObj) {
        int type = -1;
        if ("paper_analyse_tip".equals(key)) {
            type = 1;
        } else if ("paper_account_tip".equals(key)) {
            type = 2;
        } else if ("paper_account_ad".equals(key)) {
            type = 3;
        }
        // 仅处理这三类提示
        if (type == -1) {
            return;
        }
        if (targetObj == null || targetObj.isJsonNull()) {
            return;
        }

        // Nothing is saved unless update_type is positive, even when content is present. When it
        // is positive, the timestamp is recorded and AdvertisingStatusHelper receives the content
        // object, or null when content is absent. Example: {"update_type":1,"timestamp":50} with
        // no content saves null for its type.
        int updateType = targetObj.get("update_type").getAsInt();
        long timestamp = targetObj.get("timestamp").getAsLong();
        if (updateType > 0) {
            updateTimes.put(key, timestamp);
            JsonObject data = null;
            if (!JsonFieldReader.isAbsent(targetObj, "content")) {
                data = targetObj.getAsJsonObject("content");
            }
            AdvertisingStatusHelper.saveStatusInfo(type, data);
        }
    }

    /**
     * Reads "can_trade" (false when absent) into the account storage. It then sends the same
     * trade-home-tabs broadcast as saveTradeHomeTabs, since that flag can change which tabs are
     * shown.
     */
    private void savePaperTradeEnable(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "could_paper_trade");
        if (data != null && !data.isJsonNull()) {
            boolean canTrade = JsonFieldReader.getBoolean(data, "can_trade", false);
            XYTradeStorageHelp.getAccountStorage().putBoolean("paper_trade_feature_enable", canTrade);
            LocalBroadcastManager.getInstance(AppContext.context)
                    .sendBroadcast(new Intent("com.sollenex.android.action.update_trade_home_tabs"));
        }
    }

    /**
     * Only a non-empty album_list array is cached, so an empty or missing list keeps the previous
     * strategy. getAlbumTabIndex parses this cached array.
     */
    private void saveAlbumTabStrategy(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "album_tab_strategy");
        if (data != null && !data.isJsonNull()) {
            JsonArray albumListArray = data.getAsJsonArray("album_list");
            if (albumListArray != null && albumListArray.size() > 0) {
                SnowballPrefs.getEditor().putString("album_tab_strategy", albumListArray.toString());
            }
        }
    }

    /**
     * Reads "isShowHistory", defaulting to false when it is absent, and hands it to
     * StockPreferences instead of the preference stores used elsewhere in this class.
     */
    private void saveIsShowHistoryTrade(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "is_show_history_trade");
        if (data != null && !data.isJsonNull()) {
            boolean isShowHistory = JsonFieldReader.getBoolean(data, "isShowHistory", false);
            StockPreferences.setShowHistoryTrade(isShowHistory);
        }
    }

    /**
     * The two values go to different stores. The interval (300 when absent) is written through
     * StockPreferences and the delay (5 when absent) through SnowballPrefs. Both are written
     * whenever content is present.
     */
    private void saveGlobalTopicPushInterval(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "global_topic_push_interval");
        if (data != null && !data.isJsonNull()) {
            int intervalTime = JsonFieldReader.getInt(data, "interval", 300);
            StockPreferences.setStationNoticeIntervalTime(intervalTime);

            int delayTime = JsonFieldReader.getInt(data, "delay", 5);
            SnowballPrefs.getEditor().putInt("station_notice_delay_time", delayTime);
        }
    }

    /**
     * 直播信H5开关（和 systemWebview 开关联动）
     *
     * @return true 展示H5直播信
     */
    public boolean isLiveStatusDetailEnabled() {
        // True only when a system webview is installed and the flag is on. The flag defaults to
        // true until a sync stores "open".
        return SnowballPrefs.isWebviewInstalled() && PreferenceHelper.getBoolean("status_detail_text_h5", true);
    }

    /**
     * Same rule as the album tab strategy: only a non-empty albumIdList array replaces the cached
     * one.
     */
    private void saveAlbumAudiolistSortDownIdList(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "album_audiolist_sort_down_id_list");
        if (data != null && !data.isJsonNull()) {
            JsonArray albumIdListArray = data.getAsJsonArray("albumIdList");
            if (albumIdListArray != null && albumIdListArray.size() > 0) {
                PreferenceHelper.putString("album_audiolist_sort_down_id_list", albumIdListArray.toString());
            }
        }
    }

    /**
     * Stores the "tabs" string under "stock_status_tabs", a preference name that differs from the
     * sync key.
     */
    private void savePortfolioRecommendStrategy(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "portfolio_recommend_strategy");
        if (data != null && !data.isJsonNull()) {
            String tabs = JsonFieldReader.getString(data, "tabs");
            PreferenceHelper.putString("stock_status_tabs", tabs);
        }
    }

    /**
     * Shared unwrapping step for most savers. It returns null for a null entry, a JSON null or a
     * missing content member, which callers treat as "leave the cache unchanged". The timestamp is
     * recorded only when update_type is above zero; otherwise the content is still returned and
     * saved, but the old timestamp is resent next time. Example:
     * {"update_type":1,"timestamp":123,"content":{"value":true}} records 123 and returns
     * {"value":true}.
     */
    private JsonObject getContentAndRecordUpdateTime(JsonObject targetObj, String key) {
        if (targetObj == null || targetObj.isJsonNull() || JsonFieldReader.isAbsent(targetObj, "content")) {
            return null;
        }
        // A missing update_type or timestamp makes get return null and throws here. Content that
        // is not an object throws at the final cast, after the timestamp has already been
        // recorded.
        int updateType = targetObj.get("update_type").getAsInt();
        long timestamp = targetObj.get("timestamp").getAsLong();
        if (updateType > 0) {
            updateTimes.put(key, timestamp);
        }
        return targetObj.getAsJsonObject("content");
    }

    /**
     * The content object is cached as JSON text, and getImNoticeShow parses it back.
     */
    private void saveImNoticeShow(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "im_notice_show");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("im_notice_show", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    /**
     * Returns an empty object when nothing has been stored.
     */
    public JsonObject getImNoticeShow() {
        String json = PreferenceHelper.getString("im_notice_show", "{}");
        return GsonHolder.getGson().fromJson(json, JsonObject.class);
    }

    private void saveRequestNoticeShow(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "request_notice_show");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("request_notice_show", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    /**
     * Package-private, unlike the other getters; it returns an empty object when nothing has been
     * stored.
     */
    JsonObject getRequestNoticeShow() {
        String json = PreferenceHelper.getString("request_notice_show", "{}");
        return GsonHolder.getGson().fromJson(json, JsonObject.class);
    }

    /**
     * The content object is cached as JSON text for getTopNoticeBar.
     */
    private void saveTopNoticeBar(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "top_notice_bar");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("top_notice_bar", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    public JsonObject getTopNoticeBar() {
        String json = PreferenceHelper.getString("top_notice_bar", "{}");
        return GsonHolder.getGson().fromJson(json, JsonObject.class);
    }

    /**
     * The content object is cached as JSON text for getStatusDetailWechatShare, which returns an
     * empty object when nothing has been stored.
     */
    private void saveStatusDetailWechatShare(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "status_detail_wechat_share");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("status_detail_wechat_share", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    public JsonObject getStatusDetailWechatShare() {
        String json = PreferenceHelper.getString("status_detail_wechat_share", "{}");
        return GsonHolder.getGson().fromJson(json, JsonObject.class);
    }

    /**
     * Stores the "day" integer that getStockShortcutTriggerDay reads back.
     */
    private void saveStockShortcutTriggerDay(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "stock_shortcut_trigger_day");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putInt("stock_shortcut_trigger_day", JsonFieldReader.getInt(data, "day"));
        }
    }

    /**
     * Order matters here. The raw content is stored first, then TradeActionConfigs reloads from
     * it, and only then does the broadcast go out, so receivers see the new button configuration
     * when they react.
     */
    private void saveTradeHomeMenuConfig(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "tradeHomeMenuConfigV2");
        if (data != null && !data.isJsonNull()) {
            SnowballPrefs.setTradeActionButton(AppContext.context, data.toString());
            TradeActionConfigs.loadActionConfigs();
            LocalBroadcastManager.getInstance(AppContext.context)
                    .sendBroadcast(new Intent("intent_action_trade_home_action_button_updated"));
        }
    }

    /**
     * Returns 0 when no sync has stored a day.
     */
    public int getStockShortcutTriggerDay() {
        return PreferenceHelper.getInt("stock_shortcut_trigger_day", 0);
    }

    /**
     * The content object is cached as JSON text for getStatusDetailFloatBottomShare.
     */
    private void saveStatusDetailFloatBottomShare(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "status_detail_float_bottom_share");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("status_detail_float_bottom_share", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    public JsonObject getStatusDetailFloatBottomShare() {
        String json = PreferenceHelper.getString("status_detail_float_bottom_share", "{}");
        return GsonHolder.getGson().fromJson(json, JsonObject.class);
    }

    /**
     * Reads "isOpen" with a default of true, matching the getter's default, so screenshots stay
     * enabled unless the server turns them off.
     */
    private void saveScreenShotSwitch(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "screen_shot_switch");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putBoolean("screen_shot_switch",
                    JsonFieldReader.getBoolean(data, "isOpen", true));
        }
    }

    public boolean isScreenShotEnabled() {
        return PreferenceHelper.getBoolean("screen_shot_switch", true);
    }


    /**
     * Looks up the tab index for an album in the cached strategy array. The first entry whose
     * album id matches wins. It returns -1 when nothing is cached, when parsing throws, or when no
     * entry matches. Example: cached [{albumId:7, tabIndex:2}] returns 2 for id 7 and -1 for id 8.
     */
    public int getAlbumTabIndex(long albumId) {
        String albumStrategy = SnowballPrefs.getEditor().getString("album_tab_strategy", null);
        if (albumStrategy != null) {
            Type type = new TypeToken<List<AlbumTabStrategy>>() {
            }.getType();
            try {
                // Parsed with a fresh Gson instance, and the result is assigned to ArrayList; a
                // parse failure lands in the catch below and yields -1.
                ArrayList<AlbumTabStrategy> list = new Gson().fromJson(albumStrategy, type);
                for (AlbumTabStrategy item : list) {
                    if (item.getAlbumId() == albumId) {
                        return item.getTabIndex();
                    }
                }
            } catch (Exception e) {
                return -1;
            }
        }

        //没有匹配的投放策略时返回 -1
        return -1;
    }


    /**
     * The content object is cached as JSON text for getGuideBubbleConfig.
     */
    private void saveGuideBubbleConfig(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "guide_bubble_config");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("guide_bubble_config", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    public JsonObject getGuideBubbleConfig() {
        String json = PreferenceHelper.getString("guide_bubble_config", "{}");
        return GsonHolder.getGson().fromJson(json, JsonObject.class);
    }

    /**
     * The content is cached as JSON text. No getter for it appears in this class.
     */
    private void saveTimelineNewUserCard(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "timeline_new_user_card");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("timeline_new_user_card", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    /**
     * Returns 0 when no sync has stored the day count.
     */
    public int getOverseaBindPhoneDays() {
        return PreferenceHelper.getInt("oversea_bind_phone_days", 0);
    }

    /**
     * The content object is cached as JSON text for getHomeTabDynamic.
     */
    private void saveHomeTabDynamic(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "home_tab_dynamic");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("home_tab_dynamic", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
        // Posted even when the entry had no content and nothing was stored. It is not posted if
        // unwrapping the entry threw.
        EventBus.getDefault().post(new ScrollEvent());
    }

    /**
     * The whole content object is cached; isFundTabShown later reads only its "show" member.
     */
    private void saveFundTabConfig(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "fund_tab_config");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putString("fund_tab_config", GsonHolder.getGson().toJson(data, JsonObject.class));
        }
    }

    /**
     * Parses the cached config, "{}" when none is stored, and returns its "show" member, so the
     * tab stays hidden until a sync sets show to true.
     */
    public boolean isFundTabShown() {
        String json = PreferenceHelper.getString("fund_tab_config", "{}");
        JsonObject config = GsonHolder.getGson().fromJson(json, JsonObject.class);
        return JsonFieldReader.getBoolean(config, "show", false);
    }

    /**
     * Returns an empty object when nothing has been stored.
     */
    public JsonObject getHomeTabDynamic() {
        String json = PreferenceHelper.getString("home_tab_dynamic", "{}");
        return GsonHolder.getGson().fromJson(json, JsonObject.class);
    }

    /**
     * Reads "open" with a default of true, matching isTimelineAttestationEnabled, so the feature
     * stays on unless the server sends false.
     */
    private void saveTimelineAttestation(JsonObject targetObj) {
        JsonObject data = getContentAndRecordUpdateTime(targetObj, "timeline_attestation");
        if (data != null && !data.isJsonNull()) {
            PreferenceHelper.putBoolean("timeline_attestation", JsonFieldReader.getBoolean(data, "open", true));
        }
    }

    public boolean isTimelineAttestationEnabled() {
        return PreferenceHelper.getBoolean("timeline_attestation", true);
    }
}
