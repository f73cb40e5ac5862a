/*
 * Shows one of three fixed explanation screens, choosing the title and layout from an integer
 * intent extra once in onCreate.
 */
package com.sollenex.android.stockmodule.fund.index;

import android.os.Bundle;

import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;

/**
 * 指数说明详情页
 * key_explain_type 1:聪明指数； 2:指数增强； 3:PE相关说明
 */
public class IndexExplainActivity extends StockModuleBaseActivity {
    int explainType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 1. Any value other than 1, 2 or 3 matches no case, so
        // neither a title nor a layout is set.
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
}
