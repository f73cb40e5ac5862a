/*
 * A static slot for one AppPrefs shared across the app.
 */
package com.zalnolia.tools.prefs;

public class PrefsHolder {

    public static AppPrefs appPrefs;
}
