/*
 * Calls the AppConfig singleton to check which domain a relative path maps to, which hosts get the
 * environment suffix, and how getIp uses the host cache. The instance is shared across tests, so
 * tests that change it put it back afterwards.
 */
package com.sollenex.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Where relative API paths go, and the host suffix of a test environment.
 */
public class AppConfigTest {

    @Test
    public void stockPathsGoToTheStockDomain() {
        AppConfig config = AppConfig.getInstance();
        // A /v5/stock path goes to the stock domain but /stock/v5 does not, so merely containing
        // stock does not decide the domain.
        assertEquals(AppConfig.STOCK_DOMAIN, config.getDomain("/v5/stock/quote.json"));
        assertEquals(AppConfig.API_DOMAIN, config.getDomain("/statuses/show.json"));
        assertEquals(AppConfig.API_DOMAIN, config.getDomain("/stock/v5/x"));
    }

    @Test
    public void onlyTheAppsDomainsGetTheEnvironmentSuffix() {
        AppConfig config = AppConfig.getInstance();
        // The finally block restores the production environment even when an assertion fails,
        // since later tests use the same singleton.
        try {
            config.setEnvironment("staging");
            assertEquals(".staging", config.getHostSuffix(AppConfig.API_DOMAIN));
            // A host outside the app's domains gets no suffix, and null is returned.
            assertNull(config.getHostSuffix("api.weixin.qq.com"));
            config.setEnvironment(null);
            assertNull(config.getHostSuffix(AppConfig.API_DOMAIN));
        } finally {
            config.setEnvironment(AppConfig.PRODUCTION);
        }
    }

    @Test
    public void ipFallsBackToTheHostName() {
        AppConfig config = AppConfig.getInstance();
        // A cached host resolves to its stored IP, while an uncached host comes back unchanged.
        // The entry is removed at the end so it does not stay in the shared cache.
        config.getHostCache().put("h.example", "10.0.0.1");
        assertEquals("10.0.0.1", config.getIp("h.example"));
        assertEquals("other.example", config.getIp("other.example"));
        config.getHostCache().remove("h.example");
    }
}
