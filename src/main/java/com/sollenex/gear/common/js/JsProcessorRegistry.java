/*
 * Maps page URLs to JsBridge processors that serve pages from local folders or packaged assets.
 * refresh scans rootDir, treats each subfolder as a URL-encoded host and registers a FileProcessor
 * for each entry under a host_module key. It also adds every scanned host to the trusted set.
 * findProcessor turns a URL with exactly two path segments into module and view and normalises the
 * host. It then tries debug hosting, then assets, then folder processors, then assets again, in
 * that order.
 */
package com.sollenex.gear.common.js;

import androidx.collection.ArrayMap;
import android.net.Uri;
import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JsProcessor查找者
 */
public class JsProcessorRegistry {

    private String rootDir;
    /**
     * Keyed "host_module"; cleared and rebuilt on each refresh.
     */
    private final ConcurrentHashMap<String, JsBridge> processors = new ConcurrentHashMap<>();
    /**
     * Host roots matched by resolveHost; refresh only adds to it, so hosts of deleted folders stay
     * in the set.
     */
    private final Set<String> trustedHosts = new HashSet<>();

    public JsProcessorRegistry(String root) {
        rootDir = root;
        trustedHosts.add("portal.example");
        trustedHosts.add("broker.example");
    }

    /**
     * Changing the root rescans at once; the constructor does not scan, so refresh must run before
     * lookups can find folder processors.
     */
    void setRootDir(String root) {
        rootDir = root;
        refresh();
    }

    public void refresh() {
        processors.clear();
        final File dir = new File(rootDir);
        LogManager.instance.debug("refresh() dir path = " + dir.getPath());
        final File[] hostedDirs = dir.listFiles();
        if (hostedDirs == null || hostedDirs.length <= 0) {
            LogManager.instance.debug("refresh() empty dir");
            return;
        }
        // A folder "m.host" holding "cart" registers key "m.host_cart" for that entry's path;
        // plain files at the top level are skipped.
        for (File host : hostedDirs) {
            if (!host.isDirectory()) {
                continue;
            }
            String urlHost = host.getName();
            try {
                // Folder names are URL-decoded; on failure the raw name is used.
                urlHost = URLDecoder.decode(host.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogManager.instance.error(e);
            }
            trustedHosts.add(urlHost);
            File[] modules = host.listFiles();
            if (modules == null) {
                continue;
            }
            for (File m : modules) {
                String module = m.getName();
                String path = m.getPath();
                String key = combineKey(urlHost, module);
                processors.put(key, new FileProcessor(path));
            }
        }
    }

    private static String combineKey(String h, String m) {
        return h + "_" + m;
    }

    public JsBridge findProcessor(String url) {
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        final List<String> paths = uri.getPathSegments();
        if (paths == null || paths.size() != 2) {
            return null;
        }

        final String module = paths.get(0);
        // In debug mode, a host equal to the configured token is served by HostProcessor without
        // any further lookup.
        if (isDebugEnabled() && isDebugHost(host)) {
            return new HostProcessor(module);
        }
        final String viewPath = paths.get(1);

        final String resolvedHost = resolveHost(host);

        LogManager.instance.debug("find() host = " + host);
        // Assets take precedence only while no folder processors are loaded.
        if (hasNoProcessors() && AssetPageLoader.hasPageAsset(resolvedHost, module, viewPath)) {
            LogManager.instance.info("find() backup processor first");
            return new AssetPageLoader(resolvedHost, module);
        }
        final String k = combineKey(resolvedHost, module);
        final JsBridge processor = processors.get(k);
        if (null != processor) {
            // An empty view needs index.html; otherwise the processor must contain the view plus
            // ".html", for example "list.html".
            if (viewPath.length() == 0 && processor.hasModule("index.html")) {
                LogManager.instance.info("find() url processor index viewPath = " + viewPath);
                return processor;
            }
            if (processor.hasModule(viewPath + ".html")) {
                LogManager.instance.info("find() url processor viewPath = " + viewPath);
                return processor;
            }
        }

        // Assets are the last fallback before null.
        if (AssetPageLoader.hasPageAsset(resolvedHost, module, viewPath)) {
            LogManager.instance.info("find() backup processor finally");
            return new AssetPageLoader(resolvedHost, module);
        }

        LogManager.instance.info("find() no processor found");
        return null;
    }

    private static boolean isDebugHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return host.equals(SnowballWebManager.getInstance().getConfig().getToken());
    }

    /**
     * A trusted host or any of its subdomains maps to that trusted host, so "a.m.host" maps to
     * "m.host"; otherwise the config alias map decides, else null. When several trusted hosts
     * match, HashSet iteration order decides which one wins.
     */
    private String resolveHost(String host) {
        if (host == null) {
            return null;
        }
        for (String h : trustedHosts) {
            if (host.equals(h) || host.endsWith("." + h)) {
                return h;
            }
        }
        return lookupHostAlias(host);
    }

    /**
     * Looks the host up in the map from the config's getHeaders and returns its value, or null
     * when the host or the map is missing.
     */
    private static String lookupHostAlias(String host) {
        ArrayMap<String, String> hosts = SnowballWebManager.getInstance().getConfig().getHeaders();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (hosts == null) {
            return null;
        }
        if (hosts.containsKey(host)) {
            return hosts.get(host);
        }
        return null;
    }

    private boolean hasNoProcessors() {
        return processors.isEmpty();
    }

    private static boolean isDebugEnabled() {
        return SnowballWebManager.getInstance().getConfig().isDebug();
    }
}
