package com.sollenex.gear.common.js;

import android.net.Uri;

import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loader for the pages which are included in the app's assets.
 */
public class AssetPageLoader implements JsBridge {
    private static final String ASSET_ROOT = H5Paths.MODULES_DIR;
    private static final String BASE_URL = "file:///android_asset/" + ASSET_ROOT;

    /**
     * Static and concurrent, so entries added by any instance or by hasPageAsset are seen by all
     * of them; each value is the raw asset file name.
     */
    private static final Map<String, String> PAGE_FILES = new ConcurrentHashMap<>();

    private String section;
    private String pageName;

    AssetPageLoader(String section, String pageName) {
        this.section = section;
        this.pageName = pageName;
        initPathMap();
    }

    private void initPathMap() {
        try {
            String path = ASSET_ROOT + File.separator + section + File.separator + pageName;
            LogManager.instance.debug("initPathMap() path = " + path);
            String[] htmlFiles = AppContext.context.getAssets().list(path);
            if (htmlFiles != null) {
                for (String fileName: htmlFiles) {
                    LogManager.instance.debug("initPathMap() name = " + fileName);
                    if (fileName.endsWith(".html")) {
                        PAGE_FILES.put(URLDecoder.decode(fileName, "UTF-8"), fileName);
                    }
                }
            }
        } catch (IOException e) {
            LogManager.instance.error("initPathMap failed" + pageName);
        }
    }

    @Override
    public void invoke(JsBridgeHost currFragment, String urlPath) {
        LogManager.instance.debug("display() urlPath = " + urlPath);
        Uri uri = Uri.parse(urlPath);
        // Keeps the query with its leading '?'. For "app/detail?id=3" the part before '?' is 10
        // characters, so params is "?id=3", the last path segment is "detail", and the page loaded
        // is .../detail.html?id=3.
        String params = urlPath.contains("?") ? urlPath.substring(urlPath.split("\\?")[0].length()) : "";

        String url = String.format(BASE_URL + "/%s/%s/%s.html%s", section, pageName, uri.getLastPathSegment(), params);
        LogManager.instance.debug("display() url = " + url);
        currFragment.loadUrl(url);
    }

    @Override
    public boolean hasModule(String urlPath) {
        // Matches only an exact key, meaning a full decoded file name that ends in ".html".
        return PAGE_FILES.containsKey(urlPath);
    }

    /**
     * Falls back to listing the directory when the map has no entry. Every .html file seen on the
     * way is added to the map, and the name without ".html" is compared with assetFileName,
     * returning at the first match.
     */
    static boolean hasPageAsset(String section, String page, String assetFileName) {
        // 首先尝试在内存 Map 查找
        if (PAGE_FILES.get(assetFileName) != null) {
            return true;
        }

        try {
            // 尝试从Assets里查找
            String path = ASSET_ROOT + File.separator + section + File.separator + page;
            String[] htmlFiles = AppContext.context.getAssets().list(path);
            if (htmlFiles != null) {
                for (String fileName: htmlFiles) {
                    if (fileName.endsWith(".html")) {
                        String realName = fileName.substring(0, fileName.indexOf(".html"));
                        LogManager.instance.info("canBackup() realName = " + realName);
                        PAGE_FILES.put(URLDecoder.decode(fileName, "UTF-8"), fileName);
                        if (realName.equals(assetFileName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogManager.instance.error(e);
        }
        return false;
    }

    @Override
    public String getBridgeName() {
        return BASE_URL + File.separator + section + File.separator + pageName;
    }
}
