package com.zalnolia.tools.storage;

import android.content.SharedPreferences;

public class EmpDatabase {

    /**
     * Two shared stores, each holding its own preferences object.
     */
    public static EmpDatabase defaultInstance;
    public static EmpDatabase secondaryInstance;

    public static String databaseName = "emp.db";
    private static int version = 2;
    private static String tableName = "emp_table";

    private SharedPreferences preferences;

    public Object getObject(String key) {
        return null;
    }

    public String getString(String key) {
        return null;
    }

    public int getInt(String key) {
        return 0;
    }

    private long insertRow(String key, Object value) {
        return 0;
    }

    /**
     * Static helper, so callers name the target store explicitly.
     */
    public static void saveValue(final EmpDatabase db, final String key, final Object value) {
    }
}
