/*
 * Describes one module to fetch: the archive URL, the host and module name that become its
 * directory names, and the hex MD5 the download must match. toString renders it as JSON through
 * the shared Gson instance, for logging.
 */
package com.sollenex.gear.common.js;

import androidx.annotation.NonNull;

import com.rensara.framework.base.GsonHolder;

public class ModuleInfo {
    private String url;
    private String host;
    private String modName;
    private String checksum;

    ModuleInfo(String url, String host, String modName, String checksum) {
        this.url = url;
        this.host = host;
        this.modName = modName;
        this.checksum = checksum;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public String getModName() {
        return modName;
    }

    public String getChecksum() {
        return checksum;
    }

    @Override
    public @NonNull String toString() {
        return GsonHolder.GsonProvider.getGson().toJson(this);
    }
}
