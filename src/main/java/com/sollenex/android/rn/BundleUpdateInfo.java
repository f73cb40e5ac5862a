/*
 * Holds the fields parsed from the match-version response for the install step. Only url and
 * checksum have getters; they are used to download and verify the bundle archive.
 */
package com.sollenex.android.rn;

class BundleUpdateInfo {

    private String url;
    private String version;
    private String checksum;
    private String downloadTiming;

    public void setDownloadTiming(String timing) {
        downloadTiming = timing;
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
