/*
 * One route entry from rn_routes.json, filled field by field by RnBundleManager.parseRoutes.
 */
package com.sollenex.android.rn;

public class RnRoute {

    private String title;
    private String path;
    private String module;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Debug form, for example {title:Home path:/a module:m}; null fields print as null.
     */
    @Override
    public String toString() {
        return "{" +
            "title:" + title +
            " path:" + path +
            " module:" + module +
            "}";
    }
}
