package com.sollenex.android.base.h5;

import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.temp.AppBaseActivity;

/**
 * The "/h5" and "/h5_local_web_view" routes: opens the url of the intent as a general H5 page
 * (H5Opener) and closes itself, as the trade module's h5 screen does for trade pages.
 */
public class H5Activity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // extra_string_url takes precedence over extra_url; a route's query "url" comes last.
        String url = getIntent().getStringExtra("extra_string_url");
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("extra_url");
        }
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("url");
        }
        if (!TextUtils.isEmpty(url)) {
            H5Opener.open(this, url);
        }
        finish();
    }
}
