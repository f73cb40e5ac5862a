/*
 * Exercises PrivilegeConfig's mapping from a number's sign to a code, and its version check. Each
 * test loads the shared singleton through refreshSource with a Config whose six codes are all
 * distinct, so every returned number shows which branch was taken. Because the instance is shared,
 * each call to configured overwrites whatever the previous call set.
 */
package com.sollenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrivilegeConfigTest {

    /**
     * Greater, less and equal get 1, 2 and 3; positive, negative and zero get 4, 5 and 6.
     */
    private static PrivilegeConfig configured(String current, String saved) {
        PrivilegeConfig.Config c = new PrivilegeConfig.Config();
        c.greaterCode = 1;
        c.lessCode = 2;
        c.equalCode = 3;
        c.positiveCode = 4;
        c.negativeCode = 5;
        c.zeroCode = 6;
        c.currentVersion = current;
        c.savedVersion = saved;
        PrivilegeConfig config = PrivilegeConfig.getInstance();
        config.refreshSource(c);
        return config;
    }

    @Test
    public void everyOverloadSplitsAtZero() {
        PrivilegeConfig config = configured("a", "a");
        assertEquals(1, config.resolveCode(1.0));
        assertEquals(1, config.resolveCode(0.5));
        assertEquals(2, config.resolveCode(-0.01));
        assertEquals(3, config.resolveCode(0.0));
        // NaN, and a null Double below, both land on the equal code 3, the same as 0.0.
        assertEquals(3, config.resolveCode(Double.NaN));
        assertEquals(1, config.resolveCode(Integer.valueOf(3)));
        assertEquals(2, config.resolveCode(Long.valueOf(-3)));
        assertEquals(3, config.resolveCode((Double) null));
        // The secondary overload maps the sign onto the second set of codes: 2 gives 4, -2 gives 5
        // and 0 gives 6.
        assertEquals(4, config.resolveSecondaryCode(2));
        assertEquals(5, config.resolveSecondaryCode(-2));
        assertEquals(6, config.resolveSecondaryCode(0));
    }

    @Test
    public void versionChangesWhenTheStoredChoiceDiffers() {
        // isVersionChanged is false when the current and saved strings match, and true when they
        // differ.
        assertFalse(configured("red_up", "red_up").isVersionChanged());
        assertTrue(configured("red_up", "red_down").isVersionChanged());
    }
}
