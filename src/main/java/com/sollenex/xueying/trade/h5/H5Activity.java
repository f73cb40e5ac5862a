/*
 * Forwards an H5 page request and then closes itself. It reads the URL from "extra_string_url",
 * falling back to "extra_url", and finishes when neither is set. It picks the title bar mode from
 * the URL, then hands the URL, the "extra_event" H5Event and the ad flag to TradeH5Launcher before
 * finishing.
 */
package com.sollenex.xueying.trade.h5;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.gear.common.js.H5Event;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * h5 Activity.
 */
@Deprecated
public class H5Activity extends AppBaseActivity {

    protected String url = "";
    private boolean closeOnRestart = false;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        if (onRefreshRequested() != null) {
            onRefreshRequested().setVisibility(View.GONE);
        }
        // "extra_string_url" takes precedence; "extra_url" is read only when the first extra is
        // missing or empty.
        if (getIntent().getStringExtra("extra_string_url") != null) {
            url = getIntent().getStringExtra("extra_string_url");
        }
        if (url == null || url.length() == 0) {
            url = getIntent().getStringExtra("extra_url");
        }
        // finish does not return from onCreate, so the later steps still run; their isEmpty checks
        // keep an empty URL from being launched.
        if (url == null || url.length() == 0) {
            finish();
        }
        // The title bar is disabled for exactly "ipo/list" or any URL containing
        // "stock/bussiness". The non-short-circuit | evaluates both sides, and contains is safe
        // because isEmpty has already ruled out null.
        if (!TextUtils.isEmpty(url) && (TextUtils.equals(url, "ipo/list") | url.contains("stock/bussiness"))) {
            setTitleBarEnabled(false);
        } else {
            setTitleBarEnabled(true);
        }

        H5Event event = getIntent().getParcelableExtra("extra_event");
        // Launching and finishing together make this activity a pass-through: it never shows its
        // own page once a URL is found.
        if (!TextUtils.isEmpty(url)) {
            TradeH5Launcher.openPageWithEventAndFlag(this, url, event, isFromAd());
            finish();
        }
    }

    /**
     * Returns false when there is no intent or the "extra_from_ad" extra is absent.
     */
    public boolean isFromAd() {
        return getIntent() != null && getIntent().getBooleanExtra("extra_from_ad", false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Finishes on restart only when the activity came from an ad and closeOnRestart is true.
        if (isFromAd() && closeOnRestart) {
            finish();
        }
    }

}
