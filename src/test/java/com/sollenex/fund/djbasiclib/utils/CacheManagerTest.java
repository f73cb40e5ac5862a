/*
 * Puts a SupportBank under a key in the CacheManager singleton and reads it back at once from
 * memory. It then clears memory and polls until the same key reads back from disk, since the disk
 * write happens in the background. A key never stored reads as null.
 */
package com.sollenex.fund.djbasiclib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sollenex.fund.commonlib.model.SupportBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fund module's JSON cache: in memory at once, on disk (a DiskLruCache) after a background write.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aStoredValueIsReadBackFromMemoryAndLaterFromDisk() throws Exception {
        CacheManager cache = CacheManager.getInstance(context);
        SupportBank bank = new SupportBank();
        bank.name = "招商银行";
        cache.put("support_bank_zs", bank);
        assertEquals("招商银行", cache.<SupportBank>get("support_bank_zs", SupportBank.class).name);

        // From here on, only the disk copy can answer a read.
        cache.clearMemory();
        SupportBank fromDisk = null;
        // Each round drains the main looper, waits 10 ms and reads again, for up to 300 rounds;
        // the loop stops at the first non-null read.
        for (int i = 0; i < 300 && fromDisk == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            fromDisk = cache.get("support_bank_zs", SupportBank.class);
        }
        assertNotNull("not written to disk", fromDisk);
        assertEquals("招商银行", fromDisk.name);
    }

    @Test
    public void anUnknownKeyIsAMiss() {
        assertNull(CacheManager.getInstance(context).get("never_stored", SupportBank.class));
    }
}
