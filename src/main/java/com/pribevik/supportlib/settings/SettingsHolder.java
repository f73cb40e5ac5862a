/*
 * Mutable static arrays of empty strings and a debug flag shared across the process.
 */
package com.pribevik.supportlib.settings;

public class SettingsHolder {
    public static String[] defaultHeaders = {"", "", "", ""};

    public static String[] placeholders = {"", "", ""};

    public static boolean debugEnabled = false;
}
