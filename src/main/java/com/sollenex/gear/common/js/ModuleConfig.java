/*
 * Plain holder for a module's name, version and path with no validation; each field stays null
 * until its setter is called.
 */
package com.sollenex.gear.common.js;

public class ModuleConfig {
    private String name;
    private String version;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
