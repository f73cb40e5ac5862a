/*
 * An SQLite store for pub-sub state. It holds five tables: root key-value settings, nodes,
 * published items, subscriptions and read ids. onCreate builds the schema on first open, and
 * getSetting and queryItems read from it through the readable database.
 */
package com.zalnolia.tools.androidpn.client;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

public class PubSubDatabase extends SQLiteOpenHelper {

    /**
     * A shared instance that this class itself never assigns.
     */
    public static PubSubDatabase instance;
    public static String rootTable = "ebank_root";
    public static String nodesTable = "pubsub_nodes";
    public static String itemsTable = "pubsub_items";
    public static String subscriptionsTable = "pubsub_subscriptions";
    public static String readTable = "pubsub_read";

    /**
     * Protected, so only subclasses or this package can construct it. Without a name the store
     * is kept in memory.
     */
    protected PubSubDatabase() {
        // Schema version 1, with no context and null open parameters otherwise left at their
        // defaults.
        super((Context) null, (String) null, 1, new SQLiteDatabase.OpenParams.Builder().build());
    }


    /**
     * The value stored under key in the root table, null when none is.
     */
    public Object getSetting(String key) {
      // Try-with-resources closes the cursor even when the read throws.
      try (Cursor c = getReadableDatabase().query(rootTable, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
          // Since key is the primary key, at most one row matches, so the first row is the only
          // one.
          return c.moveToFirst() ? c.getString(0) : null;
      }
    }

    /**
     * The items published to the node named string, oldest first.
     */
    public JSONArray queryItems(String string) {
        JSONArray items = new JSONArray();
        // Ordering by the autoincrement id returns items in the order they were inserted.
        try (Cursor c = getReadableDatabase().query(itemsTable, new String[]{"item"}, "node = ?", new String[]{string}, null, null, "id")) {
            while (c.moveToNext()) {
                items.put(c.getString(0));
            }
        }
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A table name is concatenated into the SQL, so a name changed in the public static fields
        // must still be a valid identifier before the first open.
        db.execSQL("CREATE TABLE " + rootTable + " (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE " + nodesTable + " (node TEXT PRIMARY KEY)");
        // The AUTOINCREMENT id is what gives items their oldest-first order in queryItems.
        db.execSQL("CREATE TABLE " + itemsTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, node TEXT, item TEXT)");
        db.execSQL("CREATE TABLE " + subscriptionsTable + " (node TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + readTable + " (id INTEGER PRIMARY KEY)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
