package com.sollenex.android.base;

import android.content.Context;
import android.view.View;

/**
 * Picks the pull-to-refresh header of a list by the list's key. No file stores a header type per
 * key, so every key gets the default type, whose header is the one the app's pull-to-refresh
 * lists draw themselves (createHeader gives no other view for it).
 */
public class RefreshHeaderManager {

    public static final String TYPE_DEFAULT = "default";

    private static final RefreshHeaderManager INSTANCE = new RefreshHeaderManager();

    public static RefreshHeaderManager getInstance() {
        return INSTANCE;
    }

    public String getHeaderType(String key) {
        return TYPE_DEFAULT;
    }

    /** The header view of a type; null for the default type: the list keeps its own header. */
    public View createHeader(String type, Context context) {
        return null;
    }
}
