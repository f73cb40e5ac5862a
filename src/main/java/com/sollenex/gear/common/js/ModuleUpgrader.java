/*
 * Applies a server module list to the modules dir and reports whether disk now matches it. A diff
 * against the saved config, per host and module, selects the archives to fetch, then the modules
 * dir is backed up. Each archive is downloaded in parallel into the temp zip dir, checked against
 * its MD5 and unpacked into the temp unzip dir. Matching host/module folders are then copied into
 * the modules dir, and the backup is restored if any step failed. The static sCount is shared by
 * the download tasks and the copy filter, so calls must not overlap, which H5ModuleManager's
 * upgrading flag ensures.
 */
package com.sollenex.gear.common.js;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.gear.common.util.ConfigStorage;
import com.sollenex.gear.common.util.FileUtils;
import com.sollenex.gear.diagnosis.core.TaskExecutor;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class ModuleUpgrader {

    /**
     * 同步方法调用
     */
    static boolean upgradeModules(JsProcessorRegistry moduleUpgrader, boolean force, JsonObject response) {
        // Returns false without touching files when either config is missing. Returns true when
        // nothing needs updating or every module installed. After a failed copy, it returns
        // whether restoring the backup succeeded.
        final JsonObject origin = GsonHolder.GsonProvider.getGson().fromJson(
                ConfigStorage.readFile(H5ModuleManager.getConfigFile()),
                JsonObject.class
        );

        if (origin == null || response == null) {
            LogManager.INSTANCE.info("origin is null or response is null");
            return false;
        }

        // Without force, the equality shortcut below is skipped when no file under the modules dir
        // has .html in its name; e.g. an emptied dir sets isFileVersionChanged to true and goes
        // straight to the per-module diff.
        boolean isFileVersionChanged = true;
        if (!force) {

            //简单检验：如果文件目录下没有任何html文件，则需要全量更新
            final List<File> files = FileUtils.listAllFiles(H5ModuleManager.getModulesDir(), true);
            boolean noHtmlFile = true;
            if (files != null) {
                for (File file : files) {
                    if (file.getName().contains(".html")) {
                        noHtmlFile = false;
                        break;
                    }
                }
            }
            isFileVersionChanged = noHtmlFile;
        }


        //简单校验3：如果配置文件和缓存的配置文件完全一致，则不用更新
        if (!isFileVersionChanged) {
            final String originMd5 = GsonHolder.GsonProvider.getGson().toJson(origin);
            final String responseMd5 = GsonHolder.GsonProvider.getGson().toJson(response);
            if (originMd5.equals(responseMd5)) {
                LogManager.INSTANCE.info("upgradeModules() no need to update");
                return true;
            }
        }

        /**
         * 增量检测流程
         *
         * 1. 从初始配置文件中获取文件信息 map, map格式为：<域名, content对象>
         * 2. 依次比较 response 中的文件 与 初始配置文件的文件 存在差异
         * 3. 差集的模块需要被更新
         */

        // 准备工作
        //1. 解析initial file
        final Map<String, JsonObject> originMap = new HashMap<>();
        // Each top-level key is a host; a host without a content object maps to null, which makes
        // every response module under it count as new.
        for (Map.Entry<String, JsonElement> entry : origin.entrySet()) {
            final String host = entry.getKey();
            originMap.put(host, entry.getValue().getAsJsonObject().getAsJsonObject("content"));
            LogManager.INSTANCE.debug("upgradeModules() origin modName = " + host);
        }

        //2. 依次比较
        final ArrayList<ModuleInfo> downloadList = new ArrayList<>();
        // Every response host needs prefix and content, and every module needs url and checksum; a
        // missing one throws here, and the caller reports false.
        for (Map.Entry<String, JsonElement> entry : response.entrySet()) {
            String host = entry.getKey();

            JsonObject pack = entry.getValue().getAsJsonObject();
            String prefix = pack.get("prefix").getAsString();

            LogManager.INSTANCE.debug("upgradeModules() prefix = " + prefix);
            LogManager.INSTANCE.debug("upgradeModules() host = " + host);

            //拿到每个模块数据 <域名, <content>>
            for (Map.Entry<String, JsonElement> entryInner : pack.getAsJsonObject("content").entrySet()) {
                final String modName = entryInner.getKey();
                final JsonObject mod = entryInner.getValue().getAsJsonObject();

                LogManager.INSTANCE.debug("upgradeModules() modName = " + modName);
                LogManager.INSTANCE.debug("upgradeModules() mod = " + mod);

                // Stays 0 for a module absent from the saved config.
                long lasUpdateTime = 0;
                //从原始数据中找到模块，并校验md5, 并将需要更新的模块入DownloadList中
                JsonObject originObject = originMap.get(host);
                // Queued when the host or module is missing from the saved config, when the
                // checksums differ, or always under force.
                if (originObject == null || originObject.getAsJsonObject(modName) == null) {
                    LogManager.INSTANCE.debug("upgradeModules() originObject is null or " + "modName is null = " + prefix);
                    downloadList.add(new ModuleInfo(
                            mod.get("url").getAsString(),
                            host,
                            modName,
                            mod.get("checksum").getAsString()
                    ));
                } else {
                    final JsonObject originMod = originObject.getAsJsonObject(modName);
                    LogManager.INSTANCE.debug("upgradeModules() originMod = " + originMod);
                    // A module already in the saved config must carry timestamp and checksum, or
                    // this throws.
                    lasUpdateTime = originMod.get("timestamp").getAsLong();

                    String checkSumOrigin = originMod.get("checksum").getAsString();
                    String checkSumConfig = mod.get("checksum").getAsString();
                    LogManager.INSTANCE.debug("upgradeModules() checkSumOrigin = " + checkSumOrigin);
                    LogManager.INSTANCE.debug("upgradeModules() checkSumConfig = "+checkSumConfig);
                    //更新逻辑
                    if (!checkSumOrigin.equals(checkSumConfig) || force) {
                        downloadList.add(new ModuleInfo(
                                mod.get("url").getAsString(),
                                host,
                                modName,
                                mod.get("checksum").getAsString()
                        ));
                    }
                }

                // The key is per host, so each module overwrites it; e.g. a host with saved module
                // A (timestamp 100) then new module B ends up storing 0.
                H5Storage.putUpdateTime(host, String.valueOf(lasUpdateTime));
            }
        }

        LogManager.INSTANCE.debug("upgradeModules() download list = " + GsonHolder
                .GsonProvider
                .getGson()
                .toJson(downloadList)
        );

        // All checksums matched, so no files are touched and the run counts as success.
        if (downloadList.isEmpty()) {
            LogManager.INSTANCE.info("upgradeModules() no need to update");
            return true;
        }

        // The backup is taken before any download so the current modules can be put back if a
        // later step fails; if it cannot be made, nothing is downloaded.
        long time = System.currentTimeMillis();
        /**
         * 模块化更新流程：
         *
         * 1. 将现在正在引用的模块文件夹拷贝到一个备份位置
         * 2. 下载所有的模块文件，并放到指定的下载路径
         * 3. 解压所有下载下来的模块，并放到指定的原始路径
         * 4. 将所有模块与下载列表比对，看是否都有解压下来，这一步可以用下载的数量来做简单的校验，就会知道成功列表是不是又有残缺，如果有残缺，则启用备份
         */
        //1. 将现在正在引用的模块文件夹拷贝到一个备份位置
        boolean backupResult = FileUtils.copyDirectory(H5ModuleManager.getModulesDir(), H5ModuleManager.getBackupDir());
        long costTime = System.currentTimeMillis() - time;
        LogManager.INSTANCE.debug("upgradeModules() copy modules into backup cost time = " + costTime);
        LogManager.INSTANCE.debug("upgradeModules() copy modules into backup result = " + backupResult);
        if (!backupResult) {
            LogManager.INSTANCE.error("upgradeModules() copy modules into backup failed");
            return false;
        }

        //2. 下载所有的模块文件
        time = System.currentTimeMillis();
        int count = downloadList.size();
        // sCount starts at the queue size and drops by one for each failed download, unpack or
        // copy, so any value below count means a failure; e.g. three queued with one MD5 mismatch
        // leaves 2.
        sCount = count;

        // Each task counts the latch down in a finally block, so await returns once every task has
        // ended, however it ended.
        CountDownLatch statusLatch = new CountDownLatch(count);
        for (ModuleInfo info : downloadList) {
            TaskExecutor.execute(() -> downloadModuleTask(info, statusLatch)
            );
        }

        // An interrupt ends the wait early; the interrupt is kept and the update counts as failed.
        try {
            statusLatch.await();
        } catch (InterruptedException e) {
            LogManager.INSTANCE.exception(e);
            Thread.currentThread().interrupt();
            return false;
        }

        // A failed download stops the run here, before anything is copied into the modules dir.
        costTime = System.currentTimeMillis() - time;
        LogManager.INSTANCE.debug("upgradeModules() download all modules cost time = " + costTime);

        //检查
        if (sCount < count) {
            LogManager.INSTANCE.error("upgradeModules() upload or unzip failed");
            return false;
        }

        //5. 匹配模块
        LogManager.INSTANCE.debug("upgradeModules() matching h5 modules begin!");

        // While the modules dir is overwritten, the registry reads from the backup, which holds
        // the files from before this upgrade.
        moduleUpgrader.setRootDir(H5ModuleManager.getBackupDir().getPath());

        time = System.currentTimeMillis();
        // Walks the unzip dir; filterDir copies each queued host/module folder into the modules
        // dir and decrements sCount when that fails.
        FileUtils.copyFiltered(
                H5ModuleManager.getTempUnzipDir(),
                file -> filterDir(downloadList, file),
                true
        );

        costTime = System.currentTimeMillis() - time;
        boolean result = sCount == count;

        LogManager.INSTANCE.debug("upgradeModules() copy unzip modules cost time = " + costTime);
        LogManager.INSTANCE.debug("upgradeModules() copy unzip modules into base modules dir result = " + result);

        //6. 检查，如果失败，恢复备份的文件
        if (!result) {
            // The backup is copied back over the modules dir, and the result becomes whether that
            // restore succeeded.
            result = FileUtils.copyDirectory(H5ModuleManager.getBackupDir(), H5ModuleManager.getModulesDir());
            LogManager.INSTANCE.info("upgradeModules() copy backup into modules result = " + result);
        }

        LogManager.INSTANCE.debug("upgradeModules() matching h5 modules over!");

        //7. 重新指向模块目录
        moduleUpgrader.setRootDir(H5ModuleManager.getModulesDir().getPath());
        return result;
    }

    // 成功处理的模块数，下载、解压或拷贝失败时递减
    private static int sCount;

    /**
     * Runs on TaskExecutor threads. downloadModule catches its own errors and returns false, which
     * decrements sCount; the latch is released in every case.
     */
    private static void downloadModuleTask(ModuleInfo module, CountDownLatch statusLatch) {
        try {
            long time = System.currentTimeMillis();
            boolean downloadResult = downloadModule(module);
            long costTime = System.currentTimeMillis() - time;
            LogManager.INSTANCE.debug("upgradeModules() download module " + module.toString() + " cost time = " + costTime);
            LogManager.INSTANCE.debug("upgradeModules() download and unzip result = " + downloadResult);

            //下载失败
            if (!downloadResult) {
                LogManager.INSTANCE.error("upgradeModules() download or unzip failure bean = " + module.toString());
                sCount--;
            }
        } catch (Exception e) {
            LogManager.INSTANCE.exception(e);
        } finally {
            statusLatch.countDown();
        }
    }

    /**
     * Returns whether file is a queued host/module folder and copies it into the modules dir when
     * it is; a missing parent or failed copy decrements sCount.
     */
    private static boolean filterDir(ArrayList list, File file) {
        //满足匹配项，拷贝文件
        boolean matched = matchFile(list, file);

        if (matched) {
            File toDir = getTargetDir(file);
            if (toDir == null) {
                sCount--;
                return false;
            }

            boolean copyResult = FileUtils.copyDirectory(file, toDir);

            if (!copyResult) {
                sCount--;
            }
        }

        return matched;
    }

    /**
     * Matches directories only, by both their own name (module) and their parent's name (host);
     * e.g. unzip/h1/m1 matches host h1 and modName m1, but unzip/h2/m1 does not.
     */
    private static boolean matchFile(ArrayList<ModuleInfo> list, File file) {

        if (file.isFile()) {
            return false;
        }

        LogManager.INSTANCE.debug("matchFile() file path = " + file.getPath());

        final boolean match;

        boolean matchSuccess = false;
        for (ModuleInfo info : list) {
            if (file.isDirectory()
                    && file.getParentFile().getName().equals(info.getHost())
                    && file.getName().equals(info.getModName())) {
                LogManager.INSTANCE.debug("matchFile() matched path = " + file.getPath());
                matchSuccess = true;
                break;
            }
        }

        match = matchSuccess;
        return match;
    }

    /**
     * Maps unzip/host/module to modules/host/module, creating both levels; returns null only when
     * srcDir has no parent.
     */
    private static File getTargetDir(File srcDir) {

        /**
         * 非根目录拷贝策略:
         * 拷贝根目录为 {@code H5ModuleManager.getModulesDir()}，
         * 目标目录为 根目录 + domain + modulename，
         * 其中 domain = srcDir.getParentFile().getName()，modulename = srcDir.getName()
         */
        LogManager.INSTANCE.debug("getTargetDir() srcDir path = " + srcDir.getPath());
        File toDir = H5ModuleManager.getModulesDir();
        File parentFile = srcDir.getParentFile();
        if (parentFile == null) {
            return null;
        }
        String domain = parentFile.getName();
        LogManager.INSTANCE.debug("getTargetDir() srcDir domain = " + domain);
        toDir = new File(toDir, domain);
        FileUtils.mkdirs(toDir);
        String modeName = srcDir.getName();
        LogManager.INSTANCE.debug("getTargetDir() srcDir modeName = " + modeName);
        toDir = new File(toDir, modeName);

        FileUtils.mkdirs(toDir);
        LogManager.INSTANCE.debug("getTargetDir() destDir path = " + toDir.getPath());
        return toDir;
    }


    /**
     * Canonical paths resolve '..' and links first, and the trailing separator stops a sibling
     * such as zip2 from passing as inside zip.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 根据模块的url、name、域名、checksum，同步下载并解压这个模块
     */
    private static boolean downloadModule(@NonNull ModuleInfo info) {
        // Returns false for an empty URL, a name that resolves outside the staging dirs, a null
        // body, an MD5 mismatch or any thrown error. It returns true only after unpacking.
        if (TextUtils.isEmpty(info.getUrl())) {
            LogManager.INSTANCE.error("downloadModule() empty url!");
            return false;
        }
        String url = info.getUrl();
        String host = info.getHost();
        String modName = info.getModName();
        String checkSum = info.getChecksum();
        LogManager.INSTANCE.debug(String.format("downloadModule() module [%s :%s :%s]", host, modName, url));

        LogManager.INSTANCE.debug("downloadModule() module url = " + url);
        //下载文件
        final Request request = new Request.Builder().url(url).build();
        try {
            File zipBaseDir = H5ModuleManager.getTempZipDir();
            File unzipBaseDir = H5ModuleManager.getTempUnzipDir();
            File moduleDir = new File(zipBaseDir, host);
            File unzipFile = new File(moduleDir, modName);
            // The check runs before the network call, so host or module names such as '..' from
            // the response never reach the file system.
            if (!isInsideDir(zipBaseDir, unzipFile)
                    || !isInsideDir(unzipBaseDir, new File(new File(unzipBaseDir, host), modName))) {
                LogManager.INSTANCE.error("downloadModule() invalid module path = " + host + File.separator + modName);
                return false;
            }
            final Response response = new OkHttpClient().newCall(request).execute();
            FileUtils.mkdirs(moduleDir);
            FileUtils.createFile(unzipFile);
            LogManager.INSTANCE.debug("downloadModule() temp file path = " + unzipFile.getPath());

            // DigestInputStream hashes the body as it streams to disk, so the file need not be
            // read twice.
            MessageDigest digest = DigestUtils.getMd5Digest();

            ResponseBody body = response.body();
            if (body == null) {
                LogManager.INSTANCE.error("downloadModule() body is null");
                return false;
            }
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(unzipFile));
                 DigestInputStream in = new DigestInputStream(body.byteStream(), digest)) {
                IOUtils.copy(in, out);

                out.flush();
            }

            LogManager.INSTANCE.debug("downloadModule() success url = " + url);
            // The checksum is parsed as hex and the digest as an unsigned number, so case and
            // leading zeros do not matter: 00ab equals AB. A non-hex checksum throws and yields
            // false.
            BigInteger output = new BigInteger(checkSum, 16);

            BigInteger input = new BigInteger(1, digest.digest());

            if (output.equals(input)) {
                //解压缩文件
                String tarFile = unzipFile.getPath() + ".tar.gz";
                try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tarFile));
                     org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream gzipIn = new org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(unzipFile)))) {

                    IOUtils.copy(gzipIn, out);

                    out.flush();
                }


                //解压目标文件夹
                File toDir = new File(H5ModuleManager.getTempUnzipDir(), host);
                File destFile = new File(toDir, modName);
                FileUtils.mkdirs(toDir);
                FileUtils.mkdirs(destFile);
                LogManager.INSTANCE.debug("downloadModule() 压缩文件tarFile path = " + tarFile);
                LogManager.INSTANCE.debug("downloadModule() 解压文件toFile path = " + destFile.getPath());
                AssetReader.extract(tarFile, destFile.getPath());

                return true;
            }

            LogManager.INSTANCE.error(String.format("%s md5 not matched.", modName));
        } catch (Throwable throwable) {
            LogManager.INSTANCE.exception(throwable);
        }

        return false;
    }
}
