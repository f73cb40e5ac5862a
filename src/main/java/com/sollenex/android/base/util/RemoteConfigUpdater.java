/*
 * Fetches a batch of named remote configuration sections in one request and stores each updated
 * section locally. buildConfigKeys and buildTimestamps build two comma-joined lists that pair each
 * key with its last stored update time by position. requestRemoteConfigs sends both lists and
 * hands the returned object to handleResponse, which passes each section to its own apply method.
 * An apply method acts only when its section reports has_update, then saves the content and the
 * new updated time. Some sections also change runtime state: the auto-unlock switch, a preloaded
 * upgrade image, and a silent logout with a prompt when the degraded rank changes to 2.
 */
package com.sollenex.android.base.util;

import com.rensara.framework.base.GsonHolder.GsonProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.update.UpdateManager;
import com.sollenex.android.base.update.VersionInfo;
import com.sollenex.android.common.format.AppEnv;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeConfigs;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取各种远程配置并保存
 */
public class RemoteConfigUpdater {

    /**
     * Application context taken from AppEngine when the object is built; it is used for every
     * SnowballPrefs read and write and for the local broadcast.
     */
    private Context context;
    public RemoteConfigUpdater() {
        context = AppEngine.getInstance().getContext();
    }

    /**
     * Keys are sent in a fixed order that must match the timestamp order in buildTimestamps, since
     * the server pairs the two lists by position. For an anonymous user, position 5 asks for the
     * anonymous profile menu instead of profile_menu_v11.5, which is why handleResponse tries both
     * keys.
     */
    private String buildConfigKeys() {
        String[] keys = new String[]{
                "trade_module_config",
                "stk_quote_type_field7",
                "stk_quote_main_type_field",
                "feature_grayscale_config",
                "trade_support_brokers",
                "profile_menu_v11.5",
                "stk_cata",
                "stk_hqzx_menu",
                "android_upgrade_config",
                "xueying_degraded"
        };
        if (AccountSession.getInstance().isAnonymous()) {
            keys[5] = "profile_menu_v10.9_anonymous";
        }
        return TextFormatter.join(keys, ",");
    }

    /**
     * The grayscale update time is kept per app version because the key has the current version
     * name appended. After an upgrade the stored time therefore reads 0.
     */
    private long getGrayConfigUpdatedTime() {
        String CONFIG_UPDATED_KEY = "feature_gray_scale_config_config_updated_key";
        return PreferenceHelper.getLong(CONFIG_UPDATED_KEY + AppEnv.getVersionName(), 0);
    }

    /**
     * Each position holds the last stored updated time for the key at the same position in
     * buildConfigKeys, defaulting to 0 when none is saved; positions 6 and 9 always send 0.
     */
    private String buildTimestamps() {
        long[] tses = {
                SnowballPrefs.getSnowxTraderConfigUpdateTime(context, 0),
                SnowballPrefs.getQuoteTypeFiledMapConfigUpdated(context, 0),
                SnowballPrefs.getQuoteTypeSimpleFiledMapConfigUpdated(context, 0),
                getGrayConfigUpdatedTime(),
                SnowballPrefs.getTradeSupportBrokerConfigUpdated(context, 0),
                PreferenceHelper.getProfileMenuConfigUpdatedAlt(0),
                0L,
                SnowballPrefs.getQuotesCenterGlobalCategoryUpdated(context, 0),
                SnowballPrefs.getAndroidApkVersionConfigUpdate(context, 0),
                0L,
        };
        // Position 5 follows the same choice as in buildConfigKeys. Anonymous users send the
        // anonymous menu time, logged-in users send the logged-in one, and anyone else keeps the
        // value from getProfileMenuConfigUpdatedAlt.
        if (AccountSession.getInstance().isAnonymous()) {
            tses[5] = PreferenceHelper.getProfileMenuConfigUpdatedAnonymous(0);
        } else if (AccountSession.getInstance().checkLoginState()) {
            tses[5] = PreferenceHelper.getProfileMenuConfigUpdated(0);
        }
        return TextFormatter.join(tses, ",");
    }

    public void requestRemoteConfigs() {
        // Keys and times go out in a single call, and stored configuration is changed only from
        // onResponse.
        ApiManager.getHttpClient().fetchMpaasConfig(buildConfigKeys(), buildTimestamps(), new ResponseListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                handleResponse(jsonObject);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }

            // getAsJsonObject yields null for an absent key, which every apply method ignores, and
            // throws when the value is not an object. Each section sits in its own try so that one
            // malformed or failing section neither stops the later ones nor escapes the callback.
            public void handleResponse(JsonObject json) {
                if (json == null) {
                    return;
                }
                try {
                    applyTradeModuleConfig(json.getAsJsonObject("trade_module_config"));
                } catch (Throwable th) {

                }
                try {
                    applyStockQuoteTypeConfig(json.getAsJsonObject("stk_quote_type_field7"));
                } catch (Throwable th) {

                }
                try {
                    applyStockQuoteMainType(json.getAsJsonObject("stk_quote_main_type_field"));
                } catch (Throwable th) {

                }
                try {
                    applyGrayScaleConfig(json.getAsJsonObject("feature_grayscale_config"));
                } catch (Throwable th) {

                }
                try {
                    applyTradeSupportBrokers(json.getAsJsonObject("trade_support_brokers"));
                } catch (Throwable th) {

                }
                try {
                    applyProfileMenu(json.getAsJsonObject("profile_menu_v11.5"));
                } catch (Throwable th) {

                }
                try {
                    // Both profile keys are tried because buildConfigKeys requests only one of
                    // them, depending on the anonymous state.
                    applyProfileMenu(json.getAsJsonObject("profile_menu_v10.9_anonymous"));
                } catch (Throwable th) {

                }
                try {
                    applyStockCata(json.getAsJsonObject("stk_cata"));
                } catch (Throwable th) {

                }
                try {
                    applyStockHqzxMenu(json.getAsJsonObject("stk_hqzx_menu"));
                } catch (Throwable th) {

                }
                try {
                    applyUpgradeConfig(json.getAsJsonObject("android_upgrade_config"));
                } catch (Throwable th) {

                }
                try{
                    applyXueyingDegraded(json.getAsJsonObject("xueying_degraded"));
                }catch (Throwable th){

                }
            }
        });
    }

    private void applyTradeModuleConfig(JsonObject config) {
        if (config == null) {
            return;
        }
        // When has_update is true, updated must be present or getAsLong fails and the caller's
        // catch drops the section. The update time is saved even when content is absent, so the
        // newer time is sent on the next request.
        if (config.has("has_update") && config.get("has_update").getAsBoolean()) {
            long updated = config.get("updated").getAsLong();
            if (!JsonHelper.isAbsent(config, "content")) {
                JsonObject contentObj = config.get("content").getAsJsonObject();
                TradeConfigs.updateConfig(contentObj);
            }
            SnowballPrefs.setSnowxTraderConfigUpdateTime(context, updated);
        }
    }

    private void applyStockQuoteTypeConfig(JsonObject param) {
        // If nothing is stored yet, or the stored text is empty, the bundled asset seeds the map
        // first. The asset passes through storeStockQuoteType, so it is stored only if it carries
        // has_update true and an updated time. A server section then overwrites it in the same
        // call.
        if (!SnowballPrefs.hasQuoteTypeFiledMapConfig(context) || TextUtils.isEmpty(SnowballPrefs.getQuoteTypeFiledMapConfig(context, ""))) {
            try (InputStream is = AppEngine.getInstance().getContext().getAssets().open("stk_quote_type_field.json")) {
                ByteArrayOutputStream aos = new ByteArrayOutputStream();
                byte[] bytes = new byte[512];
                int readBuff;
                // Bytes are collected in 512-byte chunks and decoded as UTF-8 only once all are
                // read, so a multi-byte character split across chunks is not garbled.
                while ((readBuff = is.read(bytes)) != -1) {
                    aos.write(bytes, 0, readBuff);
                }
                String json = new String(aos.toByteArray(), "utf-8");
                JsonObject stc = GsonHolder.GsonProvider.getGson().fromJson(json, JsonObject.class);
                storeStockQuoteType(stc);
            } catch (IOException ex) {
                LogManager.INSTANCE.error(ex);

            }
        }
        if (param == null) {
            return;
        }
        storeStockQuoteType(param);
    }

    private void storeStockQuoteType(JsonObject param) {
        if (param.has("has_update") && param.get("has_update").getAsBoolean()) {
            long updated = param.get("updated").getAsLong();
            // content is stored as its JSON text through toString, whatever its JSON type, and the
            // time is written after it.
            String content = param.get("content").toString();
            SnowballPrefs.setQuoteTypeFiledMapConfig(context, content);
            SnowballPrefs.setQuoteTypeFiledMapConfigUpdated(context, updated);
        }
    }

    private void applyStockQuoteMainType(JsonObject param) {
        if (param == null) {
            return;
        }
        // Only the update time is saved for this section; its content is never read.
        if (param.has("has_update") && param.get("has_update").getAsBoolean()) {
            long updated = param.get("updated").getAsLong();
            SnowballPrefs.setQuoteTypeSimpleFiledMapConfigUpdated(context, updated);
        }
    }

    private void applyGrayScaleConfig(JsonObject param) {
        if (param == null) {
            return;
        }
        if (param.has("has_update")) {
            boolean hasUpdate = param.get("has_update").getAsBoolean();
            // The auto-unlock switch is recomputed on every update. A missing content object, or
            // one without trade_auto_unlock, turns the switch off.
            if (hasUpdate) {
                JsonObject contentObj = param.getAsJsonObject("content");
                applyAutoUnlock(AccountSession.getInstance().getTokenTime(), contentObj);
                long updated = param.get("updated").getAsLong();
                // Must match the key built in getGrayConfigUpdatedTime, including the version
                // suffix, or the stored time is never read back.
                String CONFIG_UPDATED_KEY = "feature_gray_scale_config_config_updated_key";
                PreferenceHelper.putLong(CONFIG_UPDATED_KEY +
                        AppEnv.getVersionName(), updated);
            }
        }
    }

    private void applyAutoUnlock(long tokentime, JsonObject cfg) {
        boolean isHit = cfg != null && cfg.has("trade_auto_unlock") ? isAutoUnlockHit(tokentime, cfg.getAsJsonObject("trade_auto_unlock")) : false;
        PreferenceHelper.setFeatureSwitchTradeAutoUnlock(isHit);
    }

    /**
     * tokentime % 100 places the user in one of 100 buckets, and target is how many of the lowest
     * buckets are included. With target 30, token time 1234 falls in bucket 34 and misses, while
     * 1229 falls in bucket 29 and hits if the version check passes. min_version and target must
     * both exist, or the call throws.
     */
    private boolean isAutoUnlockHit(long tokentime, JsonObject modelCfg) {
        boolean isAppVersionSupport = isAppVersionSupported(modelCfg.get("min_version").getAsString());
        int target = modelCfg.get("target").getAsInt();
        return isAppVersionSupport && tokentime % 100 < target;
    }

    /**
     * An empty minimum accepts every version. Any suffix after '-' is dropped first, so
     * 11.5.0-beta compares as 11.5.0.
     */
    private boolean isAppVersionSupported(String minVersion) {
        if (TextUtils.isEmpty(minVersion))
            return true;
        String curVer = AppEnv.getVersionName();
        if (curVer.contains("-")) {
            curVer = curVer.split("-")[0];
        }
        try {
            String[] tmpVlist = curVer.split("\\.");
            String[] tmpAppVerlist = minVersion.split("\\.");
            int loop = Math.min(tmpVlist.length, tmpAppVerlist.length);
            // Components compare numerically from the left, and the first difference decides.
            // Current 11.5 against minimum 11.4.2 returns true at 5 > 4.
            for (int i = 0; i < loop; i++) {
                if (Integer.parseInt(tmpVlist[i]) > Integer.parseInt(tmpAppVerlist[i])) {
                    return true;
                } else if (Integer.parseInt(tmpVlist[i]) < Integer.parseInt(tmpAppVerlist[i])) {
                    return false;
                }
            }
            // When all shared components are equal, a current version with fewer components fails.
            // 11.5 against 11.5.1 is false, while 11.5.1 against 11.5 is true.
            return tmpVlist.length < tmpAppVerlist.length ? false : true;
        } catch (Exception e) {
            return true;
        }
    }

    private void applyTradeSupportBrokers(JsonObject param) {
        if (param == null) {
            return;
        }
        if (param.has("has_update") && param.get("has_update").getAsBoolean()) {
            // updated is read before anything is written, so a section without it throws and
            // leaves both the stored content and the stored time unchanged.
            long updated = param.get("updated").getAsLong();
            String content = param.get("content").toString();
            SnowballPrefs.setTradeSupportBrokerConfig(context, content);
            SnowballPrefs.setTradeSupportBrokerConfigUpdated(context, updated);
        }
    }

    /**
     * Profile 菜单配置
     */
    public void applyProfileMenu(JsonObject paramMap) {
        if (paramMap == null) {
            return;
        }
        if (paramMap.has("has_update") && paramMap.get("has_update").getAsBoolean()) {
            long update = paramMap.get("updated").getAsLong();
            String jsonStr = paramMap.get("content").toString();
            String cfgKey = "profile_menu_config";
            String tskey = "profile_menu_config_updated";
            // Anonymous users get separate preference keys, so the anonymous and logged-in menus
            // do not overwrite each other. The broadcast is sent only after both values are
            // written, so listeners reload the menu from complete data.
            if (AccountSession.getInstance().isAnonymous()) {
                cfgKey = "profile_menu_config_anonymous";
                tskey = "profile_menu_config_updated_anonymous";
            }
            PreferenceHelper.putString(cfgKey, jsonStr);
            PreferenceHelper.putLong(tskey, update);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_action_profile_menu_config_updated"));
        }
    }

    private void applyStockCata(JsonObject paramMap) {
        if (paramMap == null) {
            return;
        }
        if (paramMap.has("has_update")) {
            boolean hasUpdate = paramMap.get("has_update").getAsBoolean();
        }
    }

    private void applyStockHqzxMenu(JsonObject paramMap) {
        if (paramMap == null) {
            return;
        }
        if (paramMap.has("has_update") && paramMap.get("has_update").getAsBoolean()) {
            // Content text and update time are saved as a pair, following the same pattern as the
            // broker list.
            long updated = paramMap.get("updated").getAsLong();
            String content = paramMap.get("content").toString();
            SnowballPrefs.setQuotesCenterGlobalCategory(context, content);
            SnowballPrefs.setQuotesCenterGlobalCategoryUpdated(context, updated);
        }
    }

    private void applyUpgradeConfig(JsonObject paramMap) {
        if (paramMap == null) {
            return;
        }
        if (paramMap.has("has_update") && paramMap.get("has_update").getAsBoolean()) {
            long updated = paramMap.get("updated").getAsLong();
            // The content is parsed twice: into VersionInfo for UpdateManager, and into a
            // JsonObject only to read image_url. The time is saved after saveVersionInfo, so if
            // parsing throws, the older time is still sent on the next request.
            String jsontStr = paramMap.get("content").toString();
            VersionInfo updateVersionInfo = GsonHolder.GsonProvider.getGson().fromJson(jsontStr, VersionInfo.class);
            UpdateManager.INSTANCE.saveVersionInfo(updateVersionInfo);
            SnowballPrefs.setAndroidApkVersionConfigUpdate(context, updated);
            //升级配置中的图片url,预加载到缓存。
            JsonObject contentObj = GsonHolder.GsonProvider.getGson().fromJson(jsontStr, JsonObject.class);
            String imageUrl = JsonHelper.getStringOrNull(contentObj,"image_url");

            // With no image_url nothing is preloaded, although the version info and the time are
            // already saved.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageRequest2 request2 = new ImageRequest2().url(imageUrl);
                ImageLoader.INSTANCE.preload(request2);
            }
        }
    }

    private void applyXueyingDegraded(JsonObject map){
        if(map==null){
            return;
        }
        if(map.has("has_update")&&map.get("has_update").getAsBoolean()){
            JsonObject content = map.getAsJsonObject("content");
            // When content lacks rank, the method returns before writing, so the stored rank is
            // kept.
            if(JsonHelper.isAbsent(content,"rank")){
                return;
            }
            int oldRank = XYTradeStorageHelp.getTradeStorage().getInt("xueying_degraded_rank",0);
            int newRank = JsonHelper.getIntOrZero(content,"rank");
            XYTradeStorageHelp.getTradeStorage().putInt("xueying_degraded_rank",newRank);
            // The rank is always stored, but logout and the prompt happen only on a change into 2.
            // Going from 0 to 2 triggers them, a repeated 2 does not, so the prompt appears once
            // per change and only when a session exists.
            if(oldRank != newRank &&newRank == 2){
               if(AccountManager.getInstance().getSession()!=null){
                   AccountManager.getInstance().logoutSilently();
                   // The logout happens even when no activity is current; only the dialog and the
                   // tracking event are then skipped.
                   if(AppBaseActivity.getCurrentActivity() ==null){
                       return;
                   }
                   AppBaseActivity activity = AppBaseActivity.getCurrentActivity();
                   CommonDialog dialog = CommonDialog.create(activity);
                   dialog.setDialogTitle(activity.getString(R.string.service_change_prompt_title));
                   dialog.setMessage(activity.getString(R.string.xueying_offline_prompt_content));
                   dialog.setRightButton(activity.getString(R.string.btn_label_use_xueying_app));
                   dialog.setLeftButton(activity.getString(R.string.close));
                   // The listener receives which button was pressed, and openSnowballApp acts only
                   // on the right one.
                   dialog.setListener((clickedDialog, which)->openSnowballApp(activity,clickedDialog,which));
                   dialog.show();
                   EventFacade.reportEvent(new TrackEvent(7100,1));
               }
            }
        }
    }

    private static void openSnowballApp(AppBaseActivity activity, CommonDialog dialog, int which) {
        // 2: right button
        if (which == 2) {
            PackageManager pm = activity.getPackageManager();
            boolean hasApp = true;
            try {
                pm.getPackageInfo("com.zalrino.android", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException exp) {
                hasApp = false;
            }
            if (hasApp) {
                PackageManager pm2 = activity.getPackageManager();
                Intent it = pm2.getLaunchIntentForPackage("com.zalrino.android");
                if (it != null) {
                    activity.startActivity(it);
                }
            } else {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("market://details?id=" + "com.zalrino.android"));
                activity.startActivity(it);
            }
        }
    }
}
