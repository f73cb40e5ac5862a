/*
 * Checks a SQLite store under Robolectric: rows go straight into its items and root tables through
 * the writable database, then come back through queryItems and getSetting. Each test builds one
 * store, and the store is closed after the test.
 */
package com.zalnolia.tools.androidpn.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PubSubDatabaseTest {

    private final PubSubDatabase store = new PubSubDatabase();

    @After
    public void close() {
        store.close();
    }

    /**
     * Inserts one row with node and item columns, the shape queryItems reads. The row id returned
     * by insert is ignored, so a failed insert shows up only as a wrong count later.
     */
    private void publish(SQLiteDatabase db, String node, String item) {
        ContentValues values = new ContentValues();
        values.put("node", node);
        values.put("item", item);
        db.insert(PubSubDatabase.itemsTable, null, values);
    }

    @Test
    public void itemsInsertedUnderANodeAreQueriedOldestFirst() throws Exception {
        SQLiteDatabase db = store.getWritableDatabase();
        publish(db, "news", "{\"id\":1}");
        publish(db, "quotes", "600000");
        publish(db, "news", "{\"id\":2}");

        JSONArray news = store.queryItems("news");

        assertEquals(2, news.length());
        assertEquals("{\"id\":1}", news.getString(0));
        assertEquals("{\"id\":2}", news.getString(1));
        // A node text holding quotes is matched as a literal name, so it finds no rows instead of
        // widening the query to every row.
        assertEquals(0, store.queryItems("news' OR '1'='1").length());
    }

    @Test
    public void aSettingIsReadFromTheRootTableAndAMissingOneIsNull() {
        ContentValues values = new ContentValues();
        values.put("key", "server");
        values.put("value", "push.example");
        store.getWritableDatabase().insert(PubSubDatabase.rootTable, null, values);

        assertEquals("push.example", store.getSetting("server"));
        assertNull(store.getSetting("port"));
    }
}
