package com.sollenex.gear.common.js;

import android.net.Uri;

import com.rensara.framework.log.debug.LogManager;

import java.io.File;

/**
 * Loads the pages of one downloaded module, kept as html files in a folder under the modules root.
 */
class FileProcessor implements JsBridge {
    private final String path;

    FileProcessor(String path) {
        this.path = path;
    }

    @Override
    public String getBridgeName() {
        return path;
    }

    @Override
    public void invoke(JsBridgeHost host, String urlPath) {
        Uri uri = Uri.parse(urlPath);
        // As for asset pages, the query of the request is passed on to the page.
        String params = urlPath.contains("?") ? urlPath.substring(urlPath.split("\\?")[0].length()) : "";
        String page = uri.getLastPathSegment();
        if (page == null || page.length() == 0) {
            page = "index";
        }
        String url = Uri.fromFile(new File(path, page + ".html")).toString() + params;
        LogManager.instance.debug("display() url = " + url);
        host.loadUrl(url);
    }

    @Override
    public boolean hasModule(String name) {
        return new File(path, name).isFile();
    }
}
