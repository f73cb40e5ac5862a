/*
 * Mutable holder for one H5 page's title, URL, tag and the bridge host used to call its
 * JavaScript.
 */
package com.sollenex.android.base.h5;

import com.sollenex.gear.common.js.JsBridgeHost;

public class H5PageState {
    private String pageTitle;
    private String pageUrl;
    private String pageTag;
    /**
     * Kept so that code holding only this state object can reach the page's bridge host.
     */
    private JsBridgeHost jsBridge;

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public void setJsBridge(JsBridgeHost jsBridge) {
        this.jsBridge = jsBridge;
    }

    public JsBridgeHost getJsBridge() {
        return jsBridge;
    }
}
