/*
 * Keeps the H5 modules under the app's files dir in step with the server's module list, as one
 * shared instance. scheduleUpgrade runs on the IO pool. It seeds the modules dir and config file
 * from bundled assets on first install, refreshes the JsProcessorRegistry, then starts
 * upgradeModules. upgradeModules fetches the module list and passes it to ModuleUpgrader on the IO
 * pool. It then clears the staging and backup dirs, saves the response as the new config on
 * success, and emits the outcome on the main pool.
 */
package com.sollenex.gear.common.js;

import android.os.Build;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.gear.common.util.ConfigStorage;
import com.sollenex.gear.common.util.FileUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;

public class H5ModuleManager {
    /**
     * Claimed by compareAndSet when an upgrade starts and cleared on each way it ends: after
     * ModuleUpgrader returns, after it throws, and on a request error. A subscription made while
     * it is set sends no request and emits nothing.
     */
    private final AtomicBoolean upgrading = new AtomicBoolean();
    /**
     * Set while a background run is pending so repeated scheduleUpgrade calls queue a single run;
     * cleared once the upgrade request has been started without an exception.
     */
    private final AtomicBoolean scheduled = new AtomicBoolean();
    /**
     * Rooted at the modules dir, except while ModuleUpgrader copies new files in, when it points
     * at the backup dir.
     */
    private JsProcessorRegistry moduleUpgrader;

    private H5ModuleManager() {
        this.initUpgrader();
    }

    public static H5ModuleManager get() {
        return getInstance();
    }

    public static H5ModuleManager getInstance() {
        return H5ModuleManager.Holder.instance;
    }

    /**
     * getModulesDir also creates the directory, so the registry's root exists before the first
     * refresh unless mkdirs fails.
     */
    private void initUpgrader() {
        this.moduleUpgrader = new JsProcessorRegistry(getModulesDir().getPath());
        this.moduleUpgrader.refresh();
    }

    private static File getAppFilesDir() {
        return AppContext.application.getFilesDir();
    }

    /**
     * Every path getter builds on this and calls mkdirs or createFile on each call, so a deleted
     * directory comes back on next use; a false result is only logged and the File is returned
     * anyway.
     */
    private static File getH5Dir() {
        File dir = new File(getAppFilesDir(), "h5");
        boolean result = FileUtils.mkdirs(dir);
        if (!result) {
            LogManager.INSTANCE.error("base dir can not mkdirs");
        }

        return dir;
    }

    public static String getH5DirPath() {
        return getH5Dir().getPath();
    }

    static File getModulesDir() {
        File dir = new File(getH5Dir(), "modules_new");
        boolean result = FileUtils.mkdirs(dir);
        if (!result) {
            LogManager.INSTANCE.error("modules dir can not mkdirs");
        }

        return dir;
    }

    static File getBackupDir() {
        File dir = new File(getH5Dir(), "modules_new_backup");
        boolean result = FileUtils.mkdirs(dir);
        if (!result) {
            LogManager.INSTANCE.error("backup dir can not mkdirs");
        }

        return dir;
    }

    /**
     * Parent of the zip and unzip staging dirs; the whole tree is deleted after each server
     * response has been processed.
     */
    private static File getTempDir() {
        File dir = new File(getH5Dir(), "modules_new_temp");
        boolean result = FileUtils.mkdirs(dir);
        if (!result) {
            LogManager.INSTANCE.error("temp dir can not mkdirs");
        }

        return dir;
    }

    static File getTempZipDir() {
        File dir = new File(getTempDir(), "zip");
        boolean result = FileUtils.mkdirs(dir);
        if (!result) {
            LogManager.INSTANCE.error("temp zip dir can not mkdirs");
        }

        return dir;
    }

    static File getTempUnzipDir() {
        File dir = new File(getTempDir(), "unzip");
        boolean result = FileUtils.mkdirs(dir);
        if (!result) {
            LogManager.INSTANCE.error("temp unzip dir can not mkdirs");
        }

        return dir;
    }

    /**
     * Holds the module list last accepted from the server, or the bundled copy after first
     * install; ModuleUpgrader diffs new responses against it.
     */
    static File getConfigFile() {
        File file = new File(getH5Dir(), "h5_config.json");
        boolean result = FileUtils.createFile(file);
        if (!result) {
            LogManager.INSTANCE.error("config file can not create");
        }

        return file;
    }

    /**
     * With a files dir of /data/files and '/' as separator this yields
     * /data/files/h5/modules_new/app.example.
     */
    public static String getModulesPath() {
        return getAppFilesDir() + File.separator + getModulesRelativePath();
    }

    public static String getModulesRelativePath() {
        return "h5" + File.separator + "modules_new" + File.separator + "app.example";
    }

    public static String getConfigPath() {
        return getConfigFile().getPath();
    }

    public static String getBaseUrl() {
        return "https://app.example";
    }

    public void scheduleUpgrade() {
        if (this.scheduled.get()) {
            return;
        }

        this.scheduled.set(true);
        ThreadPools.ioWorker.schedule(() -> {
            this.upgradeInBackground();
        });
    }

    /**
     * Seeding must finish first, since ModuleUpgrader needs the config file and module tree it
     * writes. subscribe() gets no callbacks, so the result is not used here.
     */
    private void upgradeInBackground() {
        try {
            this.copyH5FilesFromAssetsIfNeeded();
            this.upgradeModules(false).subscribe();
            this.scheduled.set(false);
        } catch (Throwable t) {
            LogManager.INSTANCE.exception(t);
        }

    }

    private void copyH5FilesFromAssetsIfNeeded() {
        File modulesDir = getModulesDir();
        File[] files = modulesDir.listFiles();
        // First install when the modules dir lists no entries, cannot be listed, or the h5/mark
        // file is absent.
        boolean isFirstInstall = files == null || files.length <= 0 || !(new File(getH5Dir(), "mark")).exists();

        LogManager.INSTANCE.debug("copyH5FilesFromAssetsIfNeeded() isFirstInstall = " + isFirstInstall);
        // The modules dir is wiped first so stale files do not mix with the bundled ones. mark is
        // created last, so a run stopped mid-copy finds no mark and copies again.
        if (isFirstInstall) {
            long timeStep = System.currentTimeMillis();
            FileUtils.delete(modulesDir);
            LogManager.INSTANCE.debug("copy h5 files");
            boolean copyModuleResult = AssetUtils.copyAssets("h5" + File.separator + "modules_new", modulesDir.getPath());
            LogManager.INSTANCE.debug("copy h5 files result = " + copyModuleResult);
            if (!copyModuleResult) {
                LogManager.INSTANCE.error("copy assets modules files failure");
            }

            boolean configCopyResult = AssetUtils.copyAssets("h5" + File.separator + "h5_config.json", getConfigPath());
            LogManager.INSTANCE.debug("copy config file configCopyResult = " + configCopyResult);
            if (!configCopyResult) {
                LogManager.INSTANCE.error("copy assets config file failure");
            }

            if (!FileUtils.createFile(new File(getH5Dir(), "mark"))) {
                LogManager.INSTANCE.error("create mark file failure");
            }

            LogManager.INSTANCE.debug("refresh h5 files finish, cost " + (System.currentTimeMillis() - timeStep) + " ms");
        }

        this.moduleUpgrader.refresh();
    }

    public JsProcessorRegistry getUpgrader() {
        return this.moduleUpgrader;
    }

    /**
     * Nothing happens until subscription; the outcome is emitted as true or false, then the
     * subscriber completes. With force true, every module in the response is downloaded.
     */
    public Observable<Boolean> upgradeModules(boolean force) {
        return Observable.create((subscriber) -> {
            LogManager.INSTANCE.debug("upgrade() modules 111");
            if (this.upgrading.compareAndSet(false, true)) {
                LogManager.INSTANCE.debug("upgrade() modules begin");
                ResponseListener<JsonObject> mUpgradeListener = new ResponseListener<JsonObject>() {
                    public void handleResponse(JsonObject response) {
                        // ModuleUpgrader blocks until all downloads finish, so the work leaves the
                        // response callback thread.
                        ThreadPools.ioWorker.schedule(() -> {
                            try {
                                long time = System.currentTimeMillis();
                                LogManager.INSTANCE.debug("upgrade response = " + response);
                                boolean result = ModuleUpgrader.upgradeModules(H5ModuleManager.this.moduleUpgrader, force, response);
                                long costTime = System.currentTimeMillis() - time;
                                LogManager.INSTANCE.debug("upgrade modules cost time = " + costTime);
                                H5ModuleManager.this.upgrading.set(false);
                                LogManager.INSTANCE.debug("upgrade modules success end");

                                //清理未删除的文件
                                FileUtils.delete(H5ModuleManager.getTempDir());
                                // ModuleUpgrader has already restored from the backup when copying
                                // failed, so staging and backup files are not needed whatever
                                // result it returned.
                                FileUtils.delete(H5ModuleManager.getBackupDir());

                                //覆盖配置文件
                                if (result) {
                                    // Saving only on true makes the next run diff against this
                                    // list; after false the old config remains and the same
                                    // modules are queued again.
                                    ConfigStorage.writeFile(H5ModuleManager.getConfigFile(), response.toString());
                                }

                                // notifyResult creates a WebView, which Android requires on the
                                // main thread.
                                ThreadPools.mainWorker.schedule(() -> {
                                    notifyResult(subscriber, result);
                                });
                            } catch (Throwable t) {
                                LogManager.INSTANCE.exception(t);
                                H5ModuleManager.this.upgrading.set(false);
                                ThreadPools.mainWorker.schedule(() -> {
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                });
                            }

                        });
                    }

                    public void onResponse(JsonObject response) {
                        this.handleResponse(response);
                    }

                    // This path emits on the listener's thread and leaves the staging and backup
                    // dirs untouched.
                    public void onErrorResponse(SNBFClientException error) {
                        LogManager.INSTANCE.error("upgrade modules error end", error);
                        H5ModuleManager.this.upgrading.set(false);
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                        H5ModuleManager.this.moduleUpgrader.setRootDir(H5ModuleManager.getModulesDir().getPath());
                    }
                };
                ModuleListRequest.requestModules(mUpgradeListener, getParam());
            }

        });
    }

    /**
     * Keeps the fixed order of the three names and includes each one found in the configured
     * domains, comma-separated; e.g. with xueqiu and danjuan configured the result is
     * xueqiu,danjuan, and with none it is empty.
     */
    private static String getParam() {
        final String[] domains = {"xueqiu", "xueying", "danjuan"};
        final StringBuilder param = new StringBuilder();
        for (String domain : domains) {
            if (SnowballWebManager.getInstance().getConfig().getDomains().contains(domain)) {
                if (param.length() > 0) {
                    param.append(",");
                }
                param.append(domain);
            }
        }
        LogManager.INSTANCE.debug("getParam() param = " + param.toString());
        return param.toString();
    }

    // 清除WebView缓存后再通知升级结果
    private static void notifyResult(Subscriber<? super Boolean> subscriber, boolean result) {
        // Safe browsing is turned off on API 26 and above before clearing. If the WebView throws,
        // the result is still emitted and the subscriber completed.
        try {
            WebView mWebView = new WebView(AppContext.application);
            if (Build.VERSION.SDK_INT >= 26) {
                mWebView.getSettings().setSafeBrowsingEnabled(false);
            }

            mWebView.clearCache(true);
            mWebView.destroy();
            subscriber.onNext(result);
            subscriber.onCompleted();
        } catch (Throwable t) {
            LogManager.INSTANCE.exception(t);
            subscriber.onNext(result);
            subscriber.onCompleted();
        }

    }

    /**
     * Holder idiom: the instance is built when getInstance first loads Holder, and class
     * initialization makes that happen once.
     */
    private static class Holder {
        private static final H5ModuleManager instance = new H5ModuleManager();
    }
}
