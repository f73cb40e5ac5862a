package com.zalnolia.tools.storage;

import android.content.Context;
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

    /**
     * The store kept in the preferences named name (databaseName for the default one).
     */
    public EmpDatabase(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The value kept under key (an Integer or a String), null when none is.
     */
    public Object getObject(String key) {
        return preferences.getAll().get(key);
    }

    public String getString(String key) {
        Object value = getObject(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 0 when no whole number is kept under key.
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps value under key: an Integer as one, anything else as its text; 1 when kept, -1 when not.
     */
    private long insertRow(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        return editor.commit() ? 1 : -1;
    }

    /**
     * Static helper, so callers name the target store explicitly.
     */
    public static void saveValue(final EmpDatabase db, final String key, final Object value) {
        db.insertRow(key, value);
    }
}
