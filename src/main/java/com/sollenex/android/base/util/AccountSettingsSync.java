/*
 * Fetches account, device, feature and trade settings from the server after sign-in and stores the
 * answers in local preferences and storage. startSync waits for an access token, then schedules
 * three stages on the I/O worker, at most once per instance. Each stage waits in one-second steps
 * while the network is down or a sign-in is running, and stops if the context, storage or token is
 * missing. Each sync step sends one request, and its listener stores the result, often followed by
 * a local broadcast. The static mobile-settings path compares a fingerprint of the device against
 * the stored copy, uploads again when they differ, and retries 15 seconds after a failure.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.channel.ChannelInfo;
import com.sollenex.android.base.data.prefs.ClientPrefs;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.push.PushTokenHelper;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.common.format.ClientInfoFormatter;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.User;
import com.sollenex.android.device.DeviceIdHelper;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockmodule.stockdetail.data.AlgorithmDataManager;
import com.sollenex.android.trade.SimulateAccountLoader;
import com.sollenex.android.trade.TradeAccountSync;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.common.util.StringByteConverter;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.PaperAccountManager;
import com.sollenex.xueying.trade.dispatch.TradeService;
import com.sollenex.xueying.trade.model.OrderPageSetting;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.content.ContentObservable;

/**
 * 描述：同步用户设置信息
 */
public class AccountSettingsSync {
    /**
     * Application context from AppEngine. Listeners use it for broadcasts and ClientPrefs, and a
     * null value makes every stage return early.
     */
    private Context context;
    /**
     * Storage editor from ClientPrefs. The property, trade-setting and stock-colour listeners
     * write into it.
     */
    private Storage storage;
    /**
     * Ensures startSync schedules the three stages at most once per instance, whether the
     * LOGGED_IN broadcast or another caller gets there first.
     */
    private final AtomicBoolean started = new AtomicBoolean();

    public AccountSettingsSync() {
        // Both values are read once here, so a stage that finds either one null will stop on every
        // later run as well.
        context = AppEngine.getInstance().getContext();
        storage = ClientPrefs.getEditor();
        // The sign-in screens send LOGGED_IN once a sign-in is saved whole: a sync still waiting
        // for its token starts then.
        if (context != null) {
            // first() completes the subscription after the first matching broadcast, so later
            // sign-ins do not call startSync again through this path.
            ContentObservable.fromLocalBroadcast(context, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
                    .first().subscribe(intent -> startSync());
        }
    }

    /**
     * First stage, run at once: remote configs, mobile settings, user list, feature switches,
     * profile, user info and trade accounts.
     */
    private void syncStageOne() {
        // Waiting is done by rescheduling this same method one second later, not by blocking. The
        // wait lasts as long as the network is missing or LoginHelper reports a sign-in in
        // progress.
        if (!NetworkUtil.isNetworkAvailable() || LoginHelper.getInstance().isLoggingIn()) {
            RxSchedulers.ioWorker.schedule(this::syncStageOne, 1, TimeUnit.SECONDS);
            return;
        }

        // Unlike the wait above, this check drops the stage for good. No retry is scheduled when
        // the token is gone.
        if (context == null || storage == null || AccountSession.getInstance().getAccessToken() == null) {
            return;
        }
        // Each call below only sends its request or starts its own work. None of them waits for
        // the one before it to answer.
        new RemoteConfigUpdater().requestRemoteConfigs();
        RemoteConfigSync.getInstance().syncFromServer();
        checkMobileSettings();
        syncUserList();
        syncFeatureSwitches();
        syncUserProfile();
        // User info is refreshed only for a non-anonymous session. An anonymous session gets every
        // other step of this stage.
        if (!AccountSession.getInstance().isAnonymous()) {
            AccountSession.getInstance().refreshUserInfo();
        }
        syncTradeAccounts();
        AdClickReporter.getInstance().uploadPending();
    }

    /**
     * Second stage, scheduled 5 seconds after startSync: follow groups, ad-click refresh and the
     * trading session. It uses the same waiting and stopping rules as the first stage.
     */
    private void syncStageTwo() {
        if (!NetworkUtil.isNetworkAvailable() || LoginHelper.getInstance().isLoggingIn()) {
            RxSchedulers.ioWorker.schedule(this::syncStageTwo, 1, TimeUnit.SECONDS);
            return;
        }

        if (context == null || storage == null || AccountSession.getInstance().getAccessToken() == null) {
            return;
        }
        syncUserGroups();
        AdClickReporter.getInstance().refresh();
        syncTradeSession();
    }

    /**
     * Third stage, scheduled 10 seconds after startSync. It gets the same network, sign-in and
     * token checks before its requests.
     */
    private void syncStageThree() {
        if (!NetworkUtil.isNetworkAvailable() || LoginHelper.getInstance().isLoggingIn()) {
            RxSchedulers.ioWorker.schedule(this::syncStageThree, 1, TimeUnit.SECONDS);
            return;
        }

        if (context == null || storage == null || AccountSession.getInstance().getAccessToken() == null) {
            return;
        }
        syncCubeRankUpdate();
        syncPropertySettings();
        syncStockColorSettings();
        syncShareContent();
        refreshStrategyCache();
        syncAlgorithmDetail();
        // The time-zone offset is uploaded only for a non-anonymous session.
        if (!AccountSession.getInstance().isAnonymous()) {
            syncTimeZoneOffset();
        }
        initAnalytics();
    }


    /**
     * Only calls StockUtils.init(). It is the last step of the third stage.
     */
    private void initAnalytics() {
        StockUtils.init();
    }

    /**
     * 同步交易类接口
     */
    public void syncTradeAccounts() {
        // An anonymous session skips the cookie refresh, encrypted settings and the simulated and
        // paper account loads. Trade settings and TradeAccountSync.syncAll run for every session.
        if (!AccountSession.getInstance().isAnonymous()) {
            syncTradeAccountsInfo();
            syncEncryptedSettings();
            SimulateAccountLoader.loadAccounts();
            PaperAccountManager.getInstance().fetchAccountList();
        }
        syncTradeSettings();
        TradeAccountSync.syncAll();
    }


    /**
     * 等待登录凭证就绪后分三批错开执行同步
     */
    public void startSync() {
        // Checks once per second until an access token exists (or a sign-in is saved). After that
        // the three stages start once, at 0, 5 and 10 seconds, spreading the requests over time.
        if (!AccountSession.getInstance().hasAccessToken()) {
            RxSchedulers.ioWorker.schedule(this::startSync, 1, TimeUnit.SECONDS);
            return;
        }
        // getAndSet returns the old value, so only the first caller that gets past the token check
        // schedules the stages. Any other polling loop that reaches this point just returns.
        if (started.getAndSet(true)) {
            return;
        }
        // Delays count from this call. Stage two starts 5 seconds after stage one, but it does not
        // wait for stage one's requests to finish.
        RxSchedulers.ioWorker.schedule(this::syncStageOne);
        RxSchedulers.ioWorker.schedule(this::syncStageTwo, 5, TimeUnit.SECONDS);
        RxSchedulers.ioWorker.schedule(this::syncStageThree, 10, TimeUnit.SECONDS);
    }

    /**
     * 同步功能开关
     */
    private void syncFeatureSwitches() {
        // All switches are read and written inside one try block. An exception part-way leaves the
        // earlier preferences updated, skips the later ones and skips the completion broadcast.
        ApiManager.getHttpClient().getFeatureSwitches(new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                try {
                    boolean isPaid = JsonFieldReader.getBoolean(result, "paid_mention", true);
                    boolean isBonus = JsonFieldReader.getBoolean(result, "bonus", false);
                    boolean isShareBonus = JsonFieldReader.getBoolean(result, "share_bonus", true);
                    boolean isOpportunity = JsonFieldReader.getBoolean(result, "opportunity", true);
                    boolean originalColumn = JsonFieldReader.getBoolean(result, "original", false);
                    boolean homeBanner = JsonFieldReader.getBoolean(result, "public_timeline_banner", true);
                    boolean shareH5ToTimeline = JsonFieldReader.getBoolean(result, "share_h5", true);
                    boolean shareH5ToFriend = JsonFieldReader.getBoolean(result, "wx_friend_share_h5", false);
                    boolean statusAdSwitch = JsonFieldReader.getBoolean(result, "ad_fixed_position", false);
                    boolean showShareButton = JsonFieldReader.getBoolean(result, "fixed_share_button", false);
                    boolean ptlRefreshNewStrategy = JsonFieldReader.getBoolean(result, "ptl_refresh_new_strategy", false);
                    boolean quickReplyComment = JsonFieldReader.getBoolean(result, "quick_reply_comment", false);
                    boolean hotSearchStockColorful = JsonFieldReader.getBoolean(result, "hot_search_stock_colorful", false);
                    boolean nativeNews = JsonFieldReader.getBoolean(result, "native_news", true);
                    PreferenceHelper.setPaidMentionAvailability(isPaid);
                    PreferenceHelper.setBonusSwitch(isBonus);
                    PreferenceHelper.setBonusShareSwitch(isShareBonus);
                    PreferenceHelper.setTradingOpportunitySwitch(isOpportunity);
                    PreferenceHelper.setOriginalColumn(originalColumn);
                    PreferenceHelper.setPublicTimelineBanner(homeBanner);
                    PreferenceHelper.setShareH5ToWechatTimeline(shareH5ToTimeline);
                    PreferenceHelper.setShareH5ToWechatFriend(shareH5ToFriend);
                    PreferenceHelper.setStatusAdSwitch(statusAdSwitch);
                    PreferenceHelper.setShowShareButton(showShareButton);
                    PreferenceHelper.setPtlRefreshNewStrategy(ptlRefreshNewStrategy);
                    PreferenceHelper.setQuickReplyComment(quickReplyComment);
                    PreferenceHelper.setHotSearchStockColorful(hotSearchStockColorful);
                    // This flag is read after the first group of writes but inside the same try
                    // block. An exception before it leaves it unchanged.
                    boolean homeFab = JsonFieldReader.getBoolean(result, "status_update_fab", false);
                    PreferenceHelper.setEnableHomeFriend(homeFab);
                    PreferenceHelper.setNativeNews(nativeNews);
                    // Both timeline configs are stored as the raw JSON text of their field. An
                    // empty string is stored when the field is absent, which replaces any earlier
                    // config.
                    PreferenceHelper.setHomeTimelineConfig(result.has("home_timeline") ? result.get("home_timeline").toString() : "");
                    PreferenceHelper.setPublicTimelineConfigTypeface(result.has("public_timeline") ? result.get("public_timeline").toString() : "");
                    // The broadcast is sent only after every preference above has been written, so
                    // receivers read the new values.
                    Intent mIntentSpecial = new Intent("intent_action_switch_sync_completed");
                    LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(mIntentSpecial);
                } catch (Exception e) {
                    LogManager.instance.error(e);
                }
            }

            // Errors are ignored, and the switches keep whatever was stored before.
            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    private void syncUserProfile() {
        // The value from getTokenTime is sent as the profile id string. The same value is used as
        // the uid by the mobile-settings and algorithm steps.
        long uid = AccountSession.getInstance().getTokenTime();
        ApiManager.getHttpClient().getUserProfile(String.valueOf(uid), new ResponseListener<User>() {
            @Override
            public void onResponse(User user) {
                // The screen name goes into AccountPreferences before the whole User is saved in
                // the user cache.
                AccountPreferences.setUserName(user.getScreenName());
                UserCacheManager.getInstance().saveUser(user);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });
    }

    /**
     * Example: channel "store" with event "promo" gives "store:promo". An empty event, or one
     * equal to "none", gives just "store".
     */
    private static String buildDeviceIdentity() {
        String channel = ChannelInfo.getChannel();
        String channelEvent = ChannelInfo.getChannelEvent();

        if (TextUtils.isEmpty(channelEvent) || "none".equals(channelEvent)) {
            return channel;
        }

        return String.format("%s:%s", channel, channelEvent);
    }

    /**
     * Static so that uploadMobileSettings can schedule it as its retry step. An upload happens
     * only when the device fingerprint has changed since the last successful upload.
     */
    private static void checkMobileSettings() {
        String osInfo = ClientInfoFormatter.getPlatformInfo();
        String platformInfo = buildDeviceIdentity();
        String currentUid = String.valueOf(AccountSession.getInstance().getTokenTime());

        // The three parts are joined with no separator. For example, "android-14", "store:promo"
        // and "123" give "android-14store:promo123".
        String userMobileSettings = String.format("%s%s%s", osInfo, platformInfo, currentUid);

        // The empty default means that when nothing has been stored yet the comparison fails,
        // unless the fingerprint is empty too, so an upload follows.
        String storedUserMobileSettings = ClientPrefs.getMobileSettings(AppContext.context, "");

        LogManager.instance.debug("syncMobileClientSetting() userMobileSetting = " + userMobileSettings);
        LogManager.instance.debug("syncMobileClientSetting() storedUserMobileSetting = " + storedUserMobileSettings);

        if (!storedUserMobileSettings.equals(userMobileSettings)) {
            // The push token is read fresh on every check, so a retry picks up a token that
            // arrived in the meantime.
            String pushDeviceToken = PushTokenHelper.getPushToken();
            uploadMobileSettings(pushDeviceToken);
        }
    }

    /**
     * 上传设备及推送设置，成功后记录本次上传的内容，失败则 15 秒后重新检查。
     */
    public static void uploadMobileSettings(String pushDeviceToken) {
        LogManager.instance.debug("updateMobileSettings()");

        // The push token is sent first, on its own request with its own retry. It goes out even
        // when the mobile-settings post below is skipped.
        uploadPushToken(pushDeviceToken);

        final String osInfo = ClientInfoFormatter.getPlatformInfo();
        final String platformInfo = buildDeviceIdentity();
        String currentUid = String.valueOf(AccountSession.getInstance().getTokenTime());
        // The fingerprint is built exactly as in checkMobileSettings, so storing it on success
        // makes the next check find no change.
        final String userMobileSettings = String.format("%s%s%s", osInfo, platformInfo, currentUid);
        final String deviceId = DeviceIdHelper.getDeviceId();

        String pushDeviceId = FoundationConfig.getInstance().getToken();

        // Without an access token this returns without storing anything and without scheduling a
        // retry. The next first-stage run checks again.
        if (TextUtils.isEmpty(AccountSession.getInstance().getAccessToken())) {
            return;
        }

        ApiManager.getHttpClient().postMobileSettings(pushDeviceId, deviceId, osInfo, platformInfo,
                NetworkUtil.getNetworkType(),
                NetworkUtil.getNetworkOperator(),
                new ResponseListener<RequestResult2>() {
                    @Override
                    public void onResponse(RequestResult2 result) {
                        // A false success flag is treated like a network error: nothing is stored
                        // and a recheck is scheduled.
                        if (result.getSuccess()) {
                            // The device id is reset only when a non-empty id was actually sent.
                            if (!TextUtils.isEmpty(deviceId)) {
                                DeviceIdHelper.resetDeviceId();
                            }
                            // The fingerprint is stored only after a confirmed success. This is
                            // what stops later checks from uploading the same settings again.
                            ClientPrefs.setMobileSettings(AppContext.context, userMobileSettings);
                            LogManager.instance.debug("updateMobileSettings() onResponse" + userMobileSettings);
                        } else {
                            LogManager.instance.debug("updateMobileSettings() onResponse failure");
                            // The retry calls checkMobileSettings, not this method, so the
                            // fingerprint is compared again and skipped if a parallel upload
                            // already stored it.
                            RxSchedulers.ioWorker.schedule(AccountSettingsSync::checkMobileSettings, 15, TimeUnit.SECONDS); // 15s 后重试
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        LogManager.instance.debug("updateMobileSettings() failed. retry in 15 seconds.");
                        RxSchedulers.ioWorker.schedule(AccountSettingsSync::checkMobileSettings, 15, TimeUnit.SECONDS); // 15s 后重试
                    }
                }
        );
    }

    /**
     * Skipped when either the push token or the access token is empty. Any answer is only logged;
     * the response body is not checked.
     */
    private static void uploadPushToken(final String pushDeviceToken) {
        if (TextUtils.isEmpty(pushDeviceToken) || TextUtils.isEmpty(AccountSession.getInstance().getAccessToken())) {
            return;
        }

        ApiManager.getHttpClient()
                .postPushToken(
                        pushDeviceToken,
                        PushTokenHelper.getPushDeviceId(),
                        new ResponseListener<RequestResult2>() {
                            @Override
                            public void onResponse(RequestResult2 result) {
                                LogManager.instance.debug("updateMobilePushToken() onResponse response = " + result.toString());
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                LogManager.instance.error("updateMobilePushToken() failed. retry in 15 seconds.", error);
                                // Each error schedules another attempt with the same token after
                                // 15 seconds. Attempts continue for as long as errors keep coming.
                                RxSchedulers.ioWorker.schedule(() -> uploadPushToken(pushDeviceToken), 15, TimeUnit.SECONDS); // 15s 后重试
                            }
                        }
                );
    }

    private void syncShareContent() {
        ApiManager.getHttpClient().fetchShareContent(8, 0L, 0L, null, new ResponseListener<ShareContent>() {
            @Override
            public void onResponse(ShareContent mShareContent) {
                if (mShareContent != null) {
                    String content = mShareContent.getContent();
                    // split takes a regular expression, so the pipe is escaped. "Title|Sub" stores
                    // "Title" as text and "Sub" as sub text. Content with no pipe updates only the
                    // text and keeps the old sub text.
                    String[] values = content.split("\\|");
                    ClientPrefs.setShareText(context, values[0]);
                    if (values.length > 1) {
                        ClientPrefs.setShareSubText(context, values[1]);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.error(error);
            }
        });
    }

    /**
     * 同步策略王过滤器信息
     */
    private void syncCubeRankUpdate() {
        // The last stored update time is sent, starting at 0 when none has been saved.
        final long updateTime = PreferenceHelper.getCubeRankFilterUpdated(0);
        ApiManager.getHttpClient().fetchCubeRankFilter(updateTime, 0, null, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The filter is replaced only when the server's updateTime differs from the one
                // sent. For example, stored 100 and received 120 means the filter JSON and 120 are
                // saved and listeners are told. An equal time or a missing field changes nothing.
                if (result.has("updateTime") && result.get("updateTime").getAsLong() != updateTime) {
                    // This local variable shadows the captured updateTime, which is used only in
                    // the comparison above.
                    long updateTime = result.get("updateTime").getAsLong();
                    PreferenceHelper.setCubeRankFilter(result.toString());
                    PreferenceHelper.setCubeRankFilterUpdated(updateTime);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_action_cube_rank_filter_update"));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.error(error);
            }
        });
    }


    /**
     * 同步用户用户属性
     */
    private void syncPropertySettings() {
        final String key_begin_time = ResourceUtil.getString(R.string.server_key_begin_time);
        final String key_end_time = ResourceUtil.getString(R.string.server_key_end_time);
        final String key_water_mark = ResourceUtil.getString(R.string.server_key_water_mark);
        final String key_public_timeline = ResourceUtil.getString(R.string.server_key_public_timeline);
        final String key_praise_shake = ResourceUtil.getString(R.string.server_key_praise_shake);

        // The requested keys come from a resource array. An empty array means no request is made.
        final String[] settings = ResourceUtil.getStringArray(R.array.property_setting_keys);
        if (settings.length <= 0) {
            return;
        }
        ApiManager.getInstance();
        ApiManager.getHttpClient().fetchPropertySettings(settings, new ResponseListener<List<LinkedTreeMap<String, String>>>() {
            @Override
            public void onResponse(List<LinkedTreeMap<String, String>> result) {
                if (result != null && result.size() > 0) {
                    LinkedHashTreeMap<String, String> valuesByType = new LinkedHashTreeMap<>();
                    // Builds a type-to-value map. Entries missing either field are skipped, and a
                    // repeated type keeps the value that comes last.
                    for (LinkedTreeMap m : result) {
                        if (m.containsKey("type") && m.containsKey("value")) {
                            valuesByType.put((String) m.get("type"), (String) m.get("value"));
                        }
                    }
                    // 开始时间和结束时间同时处理
                    if (valuesByType.containsKey(key_begin_time) && valuesByType.containsKey(key_end_time)) {
                        // Stored as "begin,end". For example, begin "22" and end "8" give "22,8".
                        // If only one of the two is present, the stored period is left alone.
                        String period = valuesByType.get(key_begin_time) + "," + valuesByType.get(key_end_time);
                        String periodKey = ResourceUtil.getString(R.string.key_push_receive_period);
                        String preValue = storage.getString(periodKey,
                                ResourceUtil.getString(R.string.receive_period_default_value));
                        // The period is written only when it differs from the stored value, or
                        // from the resource default when nothing is stored.
                        if (!period.equals(preValue)) {
                            storage.putString(periodKey, period);
                        }
                    }
                    if (valuesByType.containsKey(key_water_mark)) {
                        String watermark = valuesByType.get(key_water_mark).toString();
                        PreferenceHelper.putString(ResourceUtil.getString(R.string.key_water_mark), watermark);
                    }
                    if (valuesByType.containsKey(key_public_timeline)) {
                        String timelineValue = valuesByType.get(key_public_timeline).toString();
                        // Only the string "1" turns the reminder on; any other value turns it off.
                        // The broadcast carries the same flag so open screens can update.
                        PreferenceHelper.setTimeLineRemindSwitch("1".equals(timelineValue));
                        Intent timelineSwitchIntent = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
                        timelineSwitchIntent.putExtra("EXTRA_TIMELINE_UNREAD_REMIND", "1".equals(timelineValue));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(timelineSwitchIntent);
                    }
                    if (valuesByType.containsKey(key_praise_shake)) {
                        String value = valuesByType.get(key_praise_shake).toString();
                        // Same rule as above: "1" is true and anything else is false.
                        PreferenceHelper.putBoolean(ResourceUtil.getString(R.string.key_thumb_up_shock), "1".equals(value));
                    }
                    // The remaining requested keys become booleans, true only for "1", stored
                    // under the local key from mapServerKey. A key missing from the response keeps
                    // its old stored value.
                    for (String key : settings) {
                        if (!key.equals(key_begin_time) && !key.equals(key_end_time) && !key.equals(key_water_mark)
                                && !key.equals(key_praise_shake) && !key.equals(key_public_timeline)) {
                            if (valuesByType.containsKey(key)) {

                                storage.putBoolean(mapServerKey(key), "1".equals(valuesByType.get(key)));
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });
    }


    /**
     * 同步交易相关的配置项（持仓卡片功能）
     */
    private void syncTradeSettings() {
        // Only the position-card key is requested.
        String[] settingKeys = new String[]{
                ResourceUtil.getString(R.string.trade_setting_position_card)
        };
        ApiManager.getHttpClient().fetchPositionCardSettings(settingKeys, new ResponseListener<HashMap<String, String>>() {
            @Override
            public void onResponse(HashMap<String, String> result) {
                // Each returned pair is stored as a string under the type name the server
                // returned, without any key mapping.
                for (String type : result.keySet()) {
                    String value = result.get(type);
                    storage.putString(type, value);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });
    }


    /**
     * 获取股票颜色和我的状态的评论默认设置
     */
    private void syncStockColorSettings() {

        ApiManager.getHttpClient().fetchStockColor(new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A null body returns before the colour-change broadcast.
                if (data == null) {
                    return;
                }

                if (data.has("st_color")) { //股票颜色设置
                    storage.putString(ResourceUtil.getString(R.string.key_stock_color),
                            data.get("st_color").getAsString());
                    // Runs after the colour is stored, so the rebuilt colour config reads the new
                    // value.
                    PrivilegeConfig.getInstance().refreshSource(StockColorConfig.buildStockColorConfig());
                }

                if (data.has("comment")) { //我的状态的评论转发设置
                    storage.putString(ResourceUtil.getString(R.string.key_comment_my_status),
                            data.get("comment").getAsString());
                }

                // Sent for every non-null body, even when neither field was present.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sollenex.android.action.stockColorChanged"));
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });

    }

    /**
     * 同步关注分组列表
     */
    private void syncUserGroups() {
        ApiManager.getInstance();
        // The group list is compared as serialized JSON against the stored copy. Only a non-empty
        // list that differs is saved and broadcast, so an empty answer keeps the stored groups.
        ApiManager.getHttpClient().fetchUserGroups(new ResponseListener<List<LinkedTreeMap<String, String>>>() {
            @Override
            public void onResponse(List<LinkedTreeMap<String, String>> results) {
                if (results != null && results.size() > 0) {
                    String newUserGroupsJson = GsonHolder.getGson().toJson(results);
                    String oldUserGroupsJson = PreferenceHelper.getFriendshipGroups(null);
                    if (newUserGroupsJson != null && !newUserGroupsJson.equals(oldUserGroupsJson)) {
                        PreferenceHelper.setFriendshipGroups(newUserGroupsJson);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sollenex.android.action.USER_GROUP_UPDATED"));
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });
    }

    private void syncTradeAccountsInfo() {
        List<TradeAccount> tradeAccounts = TradeUtils.getTradeAccounts();
        // Nothing to refresh when there are no trade accounts.
        if (tradeAccounts == null || tradeAccounts.isEmpty()) {
            return;
        }
        Map<String, String> accounts = new HashMap<>();
        // Keeps one aid per tid, the first one met. For example, two accounts with tid T and aids
        // A1 then A2 refresh only T with A1.
        for (TradeAccount account : tradeAccounts) {
            if (!accounts.containsKey(account.getTid())) {
                accounts.put(account.getTid(), account.getAid());
            }
        }
        for (Map.Entry<String, String> entry : accounts.entrySet()) {
            TradeUtils.refreshAccountCookie(entry.getKey(), entry.getValue(), context);
        }
    }

    private void syncEncryptedSettings() {

        ApiManager.getInstance();
        // The response string is converted to bytes by StringByteConverter and stored as Base64
        // text as the trade key. Base64.DEFAULT adds line breaks to that text.
        ApiManager.getHttpClient().fetchEncryptedSettings(new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    String originalString = response;
                    PreferenceHelper.setTradeKey(Base64.encodeToString(StringByteConverter.getInstance().encode(originalString), Base64.DEFAULT));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });
    }

    private void syncTimeZoneOffset() {
        // The raw offset leaves out daylight saving and is in milliseconds. Integer division
        // truncates toward zero: UTC+8 gives 28,800,000 / 3,600,000 = 8, UTC+5:30 gives 5, and
        // UTC−3:30 gives −3.
        final int offsetInHours = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
        // Nothing is sent when the stored offset already matches.
        if (ClientPrefs.getTimeZoneOffset(context) == offsetInHours) {
            return;
        }
        ApiManager.getHttpClient().postTimeZoneOffset(offsetInHours,
                new ResponseListener<RequestResult2>() {
                    @Override
                    public void onResponse(RequestResult2 result) {
                        if (result.getSuccess()) {
                            // The offset is stored only on success, so a failed or rejected post
                            // is tried again on a later third stage.
                            ClientPrefs.setTimeZoneOffset(context, offsetInHours);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {


                    }
                });
    }

    private void syncUserList() {
        ApiManager.getHttpClient().fetchUserList(new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Only the "list" field is kept, stored as its JSON text.
                if (result != null && result.has("list")) {
                    PreferenceHelper.setPublicTimelineConfigV95(result.get("list").toString());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });

    }

    private void refreshStrategyCache() {
        // Only refreshes user privileges through UserPrivilegeManager.
        UserPrivilegeManager.getInstance().refreshPrivileges();
    }

    /**
     * 用于服务器返回的key和app本地定义的为不同的时候转换
     *
     * @param key 服务器返回的key
     * @return 本地使用的key，无对应时原样返回
     */
    private String mapServerKey(String key) {
        // Each branch compares the key with a server key name from resources and picks the
        // matching local name. A key with no match is returned unchanged, so its value is stored
        // under the server's name.
        String newKey;

        if (key.equals(ResourceUtil.getString(R.string.server_key_is_open))) {
            newKey = ResourceUtil.getString(R.string.key_push_is_open);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_comment))) {
            newKey = ResourceUtil.getString(R.string.key_push_comment);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_mention_me))) {
            newKey = ResourceUtil.getString(R.string.key_push_mention_me);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_paid_mention_me))) {
            newKey = ResourceUtil.getString(R.string.key_push_paid_mention_me);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_new_follower))) {
            newKey = ResourceUtil.getString(R.string.key_push_new_follower);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_news_message))) {
            newKey = ResourceUtil.getString(R.string.key_push_news_message);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_trade_message))) {
            newKey = ResourceUtil.getString(R.string.key_push_trade_message);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_like_receive))) {
            newKey = ResourceUtil.getString(R.string.key_like_receive);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_mart_message))) {
            newKey = ResourceUtil.getString(R.string.key_push_mart_message);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_follow))) {
            newKey = ResourceUtil.getString(R.string.key_push_follow);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_reject_stranger_msg))) {
            newKey = ResourceUtil.getString(R.string.key_reject_stranger_msg);
        } else if (key.equals(ResourceUtil.getString(R.string.server_key_stock_notice))) {
            newKey = ResourceUtil.getString(R.string.key_push_stock_notice);
        } else {
            newKey = key;
        }
        return newKey;
    }

    private void syncAlgorithmDetail() {
        ApiManager.getHttpClient().fetchAlgorithmDetail(AccountSession.getInstance().getTokenTime() + "", new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Possible outcomes: both the server and local details exist, giving a merge, an
                // upload and a save of the merged copy; only the server detail exists, which is
                // saved; the parse gives null, and nothing is saved.
                AlgorithmDetailBean serverDetailBean = AlgorithmSettings.getInstance().parseDetail(result);
                String uid = String.valueOf(AccountSession.getInstance().getTokenTime());
                AlgorithmDetailBean detailBeanMemory = AlgorithmSettings.getInstance().loadDetail(AppEngine.getInstance().getContext(), uid);
                if (detailBeanMemory != null && serverDetailBean != null) {
                    AlgorithmDetailBean mergedBean = AlgorithmSettings.getInstance().merge(detailBeanMemory, serverDetailBean);
                    if (mergedBean != null) {
                        // Both the merged and the server beans are passed to AlgorithmDataManager
                        // before the merged bean takes the server bean's place for saving.
                        AlgorithmDataManager.getInstance().uploadAlgorithms(mergedBean, serverDetailBean);
                        serverDetailBean = mergedBean;
                    }
                }
                if (serverDetailBean != null) {
                    AlgorithmSettings.getInstance().save(serverDetailBean);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On error the local copy for this uid is saved again when there is one. Otherwise
                // the algorithm settings are cleared.
                String uid = String.valueOf(AccountSession.getInstance().getTokenTime());
                AlgorithmDetailBean detailBeanMemory = AlgorithmSettings.getInstance().loadDetail(AppEngine.getInstance().getContext(), uid);
                if (detailBeanMemory != null) {
                    AlgorithmSettings.getInstance().save(detailBeanMemory);
                } else {
                    AlgorithmSettings.getInstance().clear();
                }
            }
        });
    }

    private void syncTradeSession() {

        // The account refreshes run only when AccountManager has a session. The order-page sync
        // below runs either way.
        if (AccountManager.getInstance().getSession() != null) {
            AccountManager.getInstance().refreshAccountStatus(true, null);
            AccountManager.getInstance().refreshProfile();
            AccountManager.getInstance().refreshSettings();
            AccountManager.getInstance().bindXueqiuRelation("JtXbaMn7eP");
        }
        syncOrderPageSetting();
    }

    private void syncOrderPageSetting() {
        String cache = XYTradeStorageHelp.getInstance().getString("order_page_setting", "");
        // Gson returns null for an empty string, so the first run, with nothing cached, sends an
        // update time of 0.
        List<OrderPageSetting> settings = GsonProvider.getGson().fromJson(cache, new TypeToken<ArrayList<OrderPageSetting>>() {
        }.getType());
        long utime = 0;
        if (settings != null && settings.size() != 0) {
            // The update time of the first cached entry is sent with the request.
            utime = settings.get(0).getUtime();
        }
        TradeService.getInstance().getOrderPageSettings(utime, new ResponseListener<List<OrderPageSetting>>() {
            @Override
            public void onResponse(List<OrderPageSetting> result) {
                // A null or empty answer keeps the cached settings. A non-empty one replaces the
                // whole cached list.
                if (result != null && result.size() > 0) {
                    String json = GsonProvider.getGson().toJson(result);
                    XYTradeStorageHelp.getInstance().putString("order_page_setting", json);

                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });

    }
}
