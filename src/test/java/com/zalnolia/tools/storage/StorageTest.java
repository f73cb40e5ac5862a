/*
 * Checks that JsonStore keeps the first key it is given and falls back to a static default key.
 * Checks that EmpDatabase stores numbers and texts per database name, converts them on read, and
 * keeps them across instances.
 */
package com.zalnolia.tools.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageTest {

    @After
    public void clearDefault() {
        // The default key is static, so it is reset after each test to keep one test's value out
        // of the next.
        JsonStore.defaultKey = null;
    }

    @Test
    public void theJsonStoreKeepsTheFirstKeyGivenAndTheDefaultOneWhenNone() {
        JsonStore store = new JsonStore();

        assertEquals("10086", new String(store.readBytesWithKey("account", "10086"), StandardCharsets.UTF_8));
        // The second key is ignored: the value from the first call stays.
        assertEquals("10086", new String(store.readBytesWithKey("account", "10010"), StandardCharsets.UTF_8));
        assertNull(store.readBytes("branch"));
        JsonStore.defaultKey = "01";
        assertEquals("01", new String(store.readBytes("branch"), StandardCharsets.UTF_8));
    }

    @Test
    public void theDatabaseKeepsNumbersAndTextsInItsOwnPreferences() {
        EmpDatabase db = new EmpDatabase(RuntimeEnvironment.getApplication(), EmpDatabase.databaseName);

        EmpDatabase.saveValue(db, "count", 3);
        EmpDatabase.saveValue(db, "name", "zhang");

        assertEquals(3, db.getObject("count"));
        assertEquals("3", db.getString("count"));
        assertEquals("zhang", db.getString("name"));
        // A text that is not a number reads as 0 through getInt. The number 3 reads as the text
        // "3" through getString.
        assertEquals(0, db.getInt("name"));
        assertNull(db.getObject("missing"));
        assertEquals("zhang", new EmpDatabase(RuntimeEnvironment.getApplication(), EmpDatabase.databaseName).getString("name"));
        assertNull(new EmpDatabase(RuntimeEnvironment.getApplication(), "other").getString("name"));
    }
}
