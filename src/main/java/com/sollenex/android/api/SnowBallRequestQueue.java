package com.sollenex.android.api;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

/**
 * The app's Volley queue; it knows the app version that SnowBallClient sends with each request.
 */
public class SnowBallRequestQueue extends RequestQueue {
    private final String versionName;

    public SnowBallRequestQueue(String versionName, Cache cache, Network network) {
        super(cache, network);
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }
}
