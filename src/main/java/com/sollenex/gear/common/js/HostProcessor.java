package com.sollenex.gear.common.js;

/**
 * In debug mode, pages of the debug host are loaded from that host as they are, not from a module folder.
 */
class HostProcessor implements JsBridge {
    private final String module;

    HostProcessor(String module) {
        this.module = module;
    }

    @Override
    public String getBridgeName() {
        return module;
    }

    @Override
    public void invoke(JsBridgeHost host, String url) {
        host.loadUrl(url);
    }

    @Override
    public boolean hasModule(String name) {
        return true;
    }
}
