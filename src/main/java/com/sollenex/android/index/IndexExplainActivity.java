/*
 * Shows one of three static explanation layouts, each with a matching title, chosen by the
 * key_explain_type extra; the night theme is applied when night mode is on.
 */
package com.sollenex.android.index;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.common.BaseActivity;

public class IndexExplainActivity extends BaseActivity {

    int explainType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 1. A value other than 1, 2 or 3 sets no title and no layout.
        explainType = getIntent().getIntExtra("key_explain_type", 1);

        switch (explainType) {
            case 1:
                setTitle("聪明指数");
                setContentView(R.layout.smart_explain_layout);
                break;
            case 2:
                setTitle("指数增强");
                setContentView(R.layout.enhance_explain_layout);
                break;
            case 3:
                setTitle("PE相关说明");
                setContentView(R.layout.pe_explain_layout);
                break;
        }


    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
