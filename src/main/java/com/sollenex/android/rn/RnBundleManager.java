/*
 * Downloads, verifies and installs a React Native bundle under the app's files dir at
 * rn/modules/resources, and points the shared RN config at it. Building the singleton runs, in
 * order: wipe rn/ on a cache-version change, fetch fallback rules, register any bundle already on
 * disk, then ask the server for the matching bundle. An install downloads a gzip tar, checks its
 * MD5 and extracts it to a staging dir that replaces resources. It then saves the server response
 * as rn/config.json, so an identical later response skips the download. Routes and fallback rules
 * are read back from these files and H5Storage.
 */
package com.sollenex.android.rn;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.AssetReader;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.js.H5Storage;
import com.sollenex.gear.common.util.ConfigStorage;
import com.sollenex.gear.common.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public final class RnBundleManager {

    private RnBundleManager() {
        init();
    }

    /**
     * Holder idiom: the instance, and with it init's network calls, is created on the first
     * getInstance call, and class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final RnBundleManager INSTANCE = new RnBundleManager();
    }

    public static RnBundleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * RnConfigHolder.setConfig must run first, because these steps read the config and throw
     * otherwise. Cleanup runs before loadBundle so a bundle left from another version is wiped
     * before it can be registered. loadBundle runs before checkUpdate so the current bundle is in
     * use while the update is fetched.
     */
    private void init() {
        clearStaleCache();
        fetchFallbackConfig();
        loadBundle();
        checkUpdate();
    }

    //持久化存储中rn_cache_version对应的值不是当前版本号时，删除缓存
    private void clearStaleCache() {
        final String trackedVersion = H5Storage.checkName("rn_cache_version");
        final String currentVersion = RnConfigHolder.getConfig().getVersion();
        // An empty configured version never counts as tracked, so every start then wipes the cache
        // and stores the empty value.
        if (!TextUtils.isEmpty(currentVersion) && currentVersion.equals(trackedVersion)) {
            LogManager.instance.info("check() already deleted!");
        } else {
            FileUtils.delete(getRnDir());
            H5Storage.putValue("rn_cache_version", currentVersion);
        }
    }

    /**
     * Saves data.rn_fallback.content as JSON text under rn_fallback_config for getFallbackConfig.
     * A null response or data keeps the previous value; a missing or mistyped rn_fallback object
     * throws inside the try and is only logged.
     */
    private void fetchFallbackConfig() {
        final String fallbackApiName = "rn_fallback";
        ConfigApi.fetchConfigContent(RnConfigHolder.getConfig().getAppKey(), fallbackApiName
            , new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                LogManager.instance.debug("getRnFallbackConfig onResponse response = " + response);
                if (response == null) {
                    return;
                }
                try {
                    JsonObject data = response.getAsJsonObject("data");
                    LogManager.instance.debug("getRnFallbackConfig onResponse() data = " + data);
                    if (data == null) {
                        return;
                    }
                    JsonObject apiName = data.getAsJsonObject(fallbackApiName);
                    JsonArray jsonArray = apiName.getAsJsonArray("content");
                    H5Storage.putValue("rn_fallback_config", GsonHolder.getGson().toJson(jsonArray));

                    LogManager.instance.debug("getRnFallbackConfig onResponse() jsonArray = " + GsonHolder.getGson().toJson(jsonArray));
                } catch (Exception e) {
                    LogManager.instance.error(e);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                LogManager.instance.error(e);
            }
        });
    }

    /**
     * Registers the first snb.main.jsbundle found under resources, or an empty path when there is
     * none. Either way ReactNativeHolder is re-initialized through RnConfigHolder. This is also
     * called after a successful install.
     */
    public static void loadBundle() {
        String bundlePath = findBundlePath();
        LogManager.instance.info("updateRNBundle() bundlePath = " + bundlePath);
        if (!TextUtils.isEmpty(bundlePath)) {
            RnConfigHolder.setBundlePath(bundlePath);
        } else {
            RnConfigHolder.clearBundle();
        }
    }

    public void checkUpdate() {
        // Subscribes and drops the result; subscribing is what starts the request.
        checkUpdateAsync(false).subscribe();
    }

    /**
     * Each subscription issues its own request, emits one Boolean and completes. The value is true
     * when the bundle is already current or freshly installed, and false on a request error, empty
     * data or failed install. force skips the local comparison and always attempts a download.
     */
    public Observable<Boolean> checkUpdateAsync(final boolean force) {
        return Observable.create(subscriber -> doUpgrade(force, subscriber));
    }

    private void doUpgrade(final boolean force, final Subscriber subscriber) {
        LogManager.instance.debug("upgrade() modules begin");

        // Asks the server for the bundle matching the configured app key and version; each known
        // field of the response data is copied only when present.
        ConfigApi.fetchMatchVersion(RnConfigHolder.getConfig().getAppKey(), RnConfigHolder.getConfig().getVersion(), new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                LogManager.instance.debug("onResponse() response = " + response);
                // No data is treated as nothing to install: the result is false and local files
                // are left alone.
                if (response == null || response.getAsJsonObject("data") == null) {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                    return;
                }
                JsonObject data = response.getAsJsonObject("data");
                //keep json
                saveConfig(GsonHolder.getGson().toJson(data));

                // The copy just saved under rn_config is separate from rn/config.json, which is
                // what shouldUpdate compares against.
                final BundleUpdateInfo info = new BundleUpdateInfo();
                if (data.get("download_timing") != null) {
                    info.setDownloadTiming(data.get("download_timing").getAsString());
                }

                if (data.get("version") != null) {
                    info.setVersion(data.get("version").getAsString());
                }

                if (data.get("url") != null) {
                    info.setUrl(data.get("url").getAsString());
                }

                if (data.get("checksum") != null) {
                    info.setChecksum(data.get("checksum").getAsString());
                }
                // The comparison, the blocking download and the extraction run on the io worker,
                // which also completes the subscriber.
                ThreadPools.ioWorker.schedule(() -> applyUpdate(force, subscriber, data, info));

            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                subscriber.onNext(false);
                subscriber.onCompleted();
                LogManager.instance.error("onErrorResponse() message = " + e.getMessage());
            }
        });
    }

    private void applyUpdate(boolean force, Subscriber<? super Boolean> subscriber, JsonObject data, BundleUpdateInfo info) {
        boolean updateFlag;
        // An unchanged config reports true without downloading; only a failed download reports
        // false.
        if (shouldUpdate(force, data)) {
            updateFlag = downloadModule(info.getUrl(), info.getChecksum());
            if (updateFlag) {
                // 保存本次配置，用于下次判断是否需要更新
                File configFile = new File(getRnDir(), "config.json");
                // Written only after a successful install. After a failed one, the old config
                // still mismatches a changed response, so the next check retries.
                ConfigStorage.writeFile(configFile, data.toString());

                String bundlePath = findBundlePath();
                LogManager.instance.debug("checkUpdate() bundlePath = " + bundlePath);
                // Re-registers the bundle path so ReactNativeHolder picks up the freshly extracted
                // files.
                RnBundleManager.loadBundle();
            }
        } else {
            LogManager.instance.debug("checkUpdate() already updated");
            updateFlag = true;
        }
        LogManager.instance.debug("checkUpdate() flag = " + updateFlag);
        subscriber.onNext(updateFlag);
        subscriber.onCompleted();
    }

    /**
     * Returns the path of the first file named snb.main.jsbundle in the listing of resources, or
     * an empty string when the listing is null or has no match.
     */
    private static String findBundlePath() {
        String path = "";
        File resourcesDir = getResourcesDir();
        List<File> files = FileUtils.listAllFiles(resourcesDir, true);
        if (files == null) {
            return path;
        }
        for (File file : files) {
            if ("snb.main.jsbundle".equals(file.getName()) && file.isFile() && file.exists()) {
                path = file.getPath();
                LogManager.instance.debug("getBundlePath() path = " + path);
                break;
            }
        }
        return path;
    }

    /**
     * 通过检查本地rn目录是否为空 || 比较config文件配置 来判断是否需要更新
     *
     * @param forceCheck 是否为强制检查模块版本
     * @return true 表示需要下载更新, 否则不需要
     */
    private static boolean shouldUpdate(boolean forceCheck, JsonObject data) {
        if (forceCheck) {
            return true;
        }
        File dir = getRnDir();
        File[] files = dir.listFiles();

        // An empty rn/ dir, for example right after clearStaleCache wiped it, always needs a
        // download.
        if (files == null || files.length == 0) {
            LogManager.instance.debug("shouldUpdate() 111");
            return true;
        }

        File configFile = new File(dir, "config.json");
        String configStr = ConfigStorage.readFile(configFile);
        if (TextUtils.isEmpty(configStr)) {
            LogManager.instance.debug("shouldUpdate() 222");
            return true;
        }

        // Exact text comparison. Both sides come from JsonObject.toString, so the same response
        // matches, while any changed value or key order counts as new.
        boolean same = data.toString().equals(configStr);
        LogManager.instance.debug("shouldUpdate() config = " + configStr);
        LogManager.instance.debug("shouldUpdate() response = " + data.toString());
        LogManager.instance.debug("shouldUpdate() result = " + same);
        return !same;
    }

    /**
     * Blocks on the network call, so it must run off the main thread. It downloads to
     * rn/temp/resources/modules while hashing, verifies the MD5, gunzips beside it, untars into
     * modules/resources_new, then swaps that in for resources. It returns true only after the
     * swap; any failure or exception is logged and returns false.
     */
    public static boolean downloadModule(String moduleUrl, String checksum) {
        if (TextUtils.isEmpty(moduleUrl)) {
            LogManager.instance.error("downloadModule() module url is null or empty");
            return false;
        }
        LogManager.instance.info("downloadModule() module url = " + moduleUrl);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
            .url(moduleUrl)
            .build();
        try (Response response = okHttpClient.newCall(request).execute()) {

            File tempDir = new File(getRnDir(), "temp" + File.separator + "resources");
            // A failed mkdirs is only logged; opening the temp file then throws, ends in the catch
            // below and returns false.
            if (!tempDir.exists() && !tempDir.mkdirs()) {
                LogManager.instance.error("downloadModule() create temp directory failed.");
            }

            File tempFile = new File(tempDir, "modules");
            LogManager.instance.debug("downloadModule() temp file path = " + tempFile.getPath());
            // The DigestInputStream updates this digest as the copy reads, so afterwards it covers
            // exactly the downloaded bytes.
            final MessageDigest md5 = org.apache.commons.codec.digest.DigestUtils.getMd5Digest();
            try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tempFile));
                 DigestInputStream input = new DigestInputStream(response.body().byteStream(), md5)) {
                org.apache.commons.compress.utils.IOUtils.copy(input, output);
                output.flush();
            }

            // 开始校验md5
            try {
                // Compares as numbers, so hex case and leading zeros don't matter: "0aB1" and
                // digest bytes 0x0a 0xb1 both give 2737. A null or non-hex checksum throws, and
                // the method returns false.
                if (new BigInteger(checksum, 16).equals(new BigInteger(1, md5.digest()))) {
                    // 解压操作

                    String tarPath = tempFile.getPath() + "_temp";

                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tarPath));
                         org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream gzipInput = new org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(tempFile)))) {
                        org.apache.commons.compress.utils.IOUtils.copy(gzipInput, out);
                        out.flush();
                    }

                    File resourcesDir = getResourcesDir();
                    File stagingDir = new File(getModulesDir(), "resources_new");
                    // Cleared first so the staging dir holds only this archive's entries.
                    FileUtils.delete(stagingDir);

                    LogManager.instance.info("downloadModule() 压缩文件tarFile path = " + tarPath);
                    LogManager.instance.info("downloadModule() 解压文件toFile path = " + stagingDir.getPath());

                    // Extracting into staging means that if extraction throws, resources is never
                    // touched.
                    AssetReader.extractTar(tarPath, stagingDir.getPath());

                    if (resourcesDir.exists()) {
                        // Removed first because File.renameTo does not merge into an existing
                        // directory.
                        AssetReader.deleteDirectory(resourcesDir);
                    }
                    if (!stagingDir.renameTo(resourcesDir)) {
                        LogManager.instance.error("downloadModule() move resources failed.");
                        return false;
                    }

                    FileUtils.delete(new File(tarPath));
                    // Drops the stored config so applyUpdate can write the one matching this
                    // install.
                    FileUtils.delete(new File(getRnDir(), "config.json"));
                    return true;
                } else {
                    LogManager.instance.error("%s md5 not matched.");
                }
            } finally {
                // The downloaded archive is removed whether or not the checksum matched.
                FileUtils.delete(tempFile);
            }
        } catch (Throwable e) {
            // Network errors, IO errors and checksum parse errors all end here and yield false.
            LogManager.instance.error(e);
        }
        return false;
    }

    /**
     * Creates files/rn on each call; a mkdirs failure is only logged, and the path is still
     * returned.
     */
    private static File getRnDir() {
        //noinspection ConstantConditions
        File rnDir = new File(AppContext.context.getFilesDir(), "rn");
        if (!FileUtils.mkdirs(rnDir)) {
            LogManager.instance.error("root dir can not mkdirs");
        }
        return rnDir;
    }

    private static File getModulesDir() {
        File modulesDir = new File(getRnDir(), "modules");
        if (!FileUtils.mkdirs(modulesDir)) {
            LogManager.instance.error("modules dir can not mkdirs");
        }
        return modulesDir;
    }

    /**
     * Goes through getModulesDir and getRnDir, so each call ensures the whole rn/modules/resources
     * chain.
     */
    private static File getResourcesDir() {
        File resourcesDir = new File(getModulesDir(), "resources");
        if (!FileUtils.mkdirs(resourcesDir)) {
            LogManager.instance.error("modules dir can not mkdirs");
        }
        return resourcesDir;
    }

    /**
     * Reads the first rn_routes.json under resources, and falls back to the bundled asset only
     * when the listing is null. A listing without that file, or unparseable JSON, gives null.
     */
    public static List<RnRoute> getRoutes() {
        List<RnRoute> routers = null;
        File resourcesDir = getResourcesDir();
        List<File> files = FileUtils.listAllFiles(resourcesDir, true);

        if (files == null) {
            String json = AssetReader.readAsset(AppContext.context, "rn_routes.json");
            LogManager.instance.debug("list == null getRouters() json = " + json);
            routers = parseRoutes(json);
            return routers;
        }
        for (File file : files) {
            if ("rn_routes.json".equals(file.getName())) {
                String json = ConfigStorage.readFile(file);
                LogManager.instance.debug("getRouters() json = " + json);
                routers = parseRoutes(json);
                break;
            }
        }
        return routers;
    }

    /**
     * Missing keys become empty strings through optString; any exception discards the whole list
     * and returns null.
     */
    private static List<RnRoute> parseRoutes(String json) {
        try {
            List<RnRoute> routes = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RnRoute rnRoute = new RnRoute();
                rnRoute.setModule(jsonObject.optString("module"));
                rnRoute.setTitle(jsonObject.optString("title"));
                rnRoute.setPath(jsonObject.optString("path"));
                routes.add(rnRoute);
            }
            return routes;
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        return null;
    }

    /**
     * Raw match-version data, saved by doUpgrade before each comparison.
     */
    static String getConfig() {
        return H5Storage.checkName("rn_config");
    }

    static void saveConfig(String cache) {
        H5Storage.putValue("rn_config", cache);
    }

    /**
     * @return 根据url获取本地fallback配置, 不存在或错误时返回null
     */
    public static UrlRedirectRule getFallbackConfig(@NonNull String url) {
        String fallbackConfigJson = H5Storage.checkName("rn_fallback_config");
        if (TextUtils.isEmpty(fallbackConfigJson)) {
            return null;
        }

        // Parses the stored rules on every call and returns the first one whose matchesPath
        // accepts url, so array order decides between overlapping rules. A parse error is logged
        // and gives null.
        try {
            List<UrlRedirectRule> rules = GsonHolder.getGson().fromJson(fallbackConfigJson, new TypeToken<ArrayList<UrlRedirectRule>>() {
            }.getType());
            for (UrlRedirectRule info : rules) {
                if (info.matchesPath(url)) {
                    return info;
                }
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        return null;
    }
}
