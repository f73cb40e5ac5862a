package com.zalnolia.tools.androidpn.client;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

/**
 * Open helper for the pub-sub store; table names are exposed as static fields.
 */
public class PubSubDatabase extends SQLiteOpenHelper {

    public static PubSubDatabase instance;
    public static String rootTable = "ebank_root";
    public static String nodesTable = "pubsub_nodes";
    public static String itemsTable = "pubsub_items";
    public static String subscriptionsTable = "pubsub_subscriptions";
    public static String readTable = "pubsub_read";

    /**
     * Protected, so only subclasses or this package can construct it.
     */
    protected PubSubDatabase() {
        super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
    }


    public Object getSetting(String key) {
      return null;
    }

    public JSONArray queryItems(String string) {
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
