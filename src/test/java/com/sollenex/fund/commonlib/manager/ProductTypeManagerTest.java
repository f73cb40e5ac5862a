package com.sollenex.fund.commonlib.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The product groups the "mine" holding rows are drawn by: fund and plan show a holding gain with
 * its rate, the others an accumulated gain, private funds their net value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProductTypeManagerTest {

    @Test
    public void fundsAndPlansShowARateTheOthersAnAccumulatedGain() {
        assertFalse(ProductTypeManager.isNoRateType("fund"));
        assertFalse(ProductTypeManager.isNoRateType("PLAN"));
        for (String type : new String[]{"mf", "xjb", "fiscal", "licai"}) {
            assertTrue(type, ProductTypeManager.isTotalGainType(type));
            assertTrue(type, ProductTypeManager.isNoRateType(type));
        }
        assertTrue(ProductTypeManager.isTotalGainOnlyType("pbf"));
        assertTrue(ProductTypeManager.isTotalGainOnlyType("pf"));
        assertFalse(ProductTypeManager.isTotalGainType("fund"));
    }

    @Test
    public void privateFundsShowTheirNavAndUnknownTypesOnlyTheirAssets() {
        assertTrue(ProductTypeManager.isNavType("pf"));
        assertFalse(ProductTypeManager.isNavType("fund"));
        assertTrue(ProductTypeManager.isAssetsOnlyType("stock"));
        assertFalse(ProductTypeManager.isAssetsOnlyType("licai"));
        assertFalse(ProductTypeManager.isAssetsOnlyType("plan"));
    }
}
