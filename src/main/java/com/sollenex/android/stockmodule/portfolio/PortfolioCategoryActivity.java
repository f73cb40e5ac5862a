/*
 * Shows a PortfolioFragment, created with 1 and the extra_user_id value (-1 when absent), inside a
 * FrameLayout built in code with a fixed id, with the action bar hidden. The fragment is added
 * only on first creation; after recreation the FragmentManager restores it into the container with
 * the same id, and categoryFragment stays null.
 */
package com.sollenex.android.stockmodule.portfolio;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioFragment;

public class PortfolioCategoryActivity extends StockModuleBaseActivity {
    private PortfolioFragment categoryFragment;
    private long userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.fragment_container_id);

        userId = getIntent().getLongExtra("extra_user_id", -1);

        if (savedInstanceState == null) {
            categoryFragment = PortfolioFragment.newInstance(1, userId);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(layout.getId(), categoryFragment)
                    .commit();
        }


        setContentView(layout);

    }

    /**
     * The status bar always gets the default style, whatever the night-mode flag says.
     */
    @Override
    protected void applyStatusBar(boolean isNightMode) {
        StatusBarUtil2.setDefaultStatusBar(this);
    }

}
