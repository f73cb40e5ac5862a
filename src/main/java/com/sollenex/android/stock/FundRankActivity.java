/*
 * Hosts a FundRankFragment in a FrameLayout built in code and passes it the fund type id and title
 * taken from the intent; the type id defaults to 1. The activity switches to the night theme when
 * ThemeManager reports night mode.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.common.BaseActivity;

/**
 * Fund rank list activity
 */
public class FundRankActivity extends BaseActivity {

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("extra_rank_title");
        setTitle(title);
        int fundTypeId = getIntent().getIntExtra("extra_fund_type_id", 1);
        FrameLayout container = new FrameLayout(this);
        // The fixed id lets the transaction and the fragment manager's later restore find this
        // container.
        container.setId(R.id.fragment_container_id);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one into the same container id, which avoids a duplicate.
        if (savedInstanceState == null) {
            FundRankFragment fragment = FundRankFragment.newInstance(fundTypeId, title);
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment)
                    .commit();
        }

        setContentView(container);
    }

}
