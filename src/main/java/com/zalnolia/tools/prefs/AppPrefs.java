/*
 * App-level preferences built on PrefsBase, adding only a no-argument constructor.
 */
package com.zalnolia.tools.prefs;

public class AppPrefs extends PrefsBase {

    public AppPrefs() {
    }
}
