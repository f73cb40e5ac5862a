/*
 * Shows a static help screen for a failed network connection under a fixed title, and switches to
 * the night theme when the app engine reports night mode, otherwise keeping the base theme.
 */
package com.sollenex.android.common;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.temp.AppBaseActivity;

/**
 * 网络异常帮助
 */
public class NetworkHelpActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_network_help);
        setTitle("未能连接到互联网");
    }

    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
